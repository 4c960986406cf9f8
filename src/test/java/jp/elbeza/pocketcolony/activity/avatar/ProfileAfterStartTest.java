/*
 * Brings the app up through the start with the profile replies added, waits until the start has
 * asked for the player's profile, then opens the camera screen. All of this happens in @Before, so
 * each test begins on the camera over a started game. The tests fire engine layer actions and
 * check what the app sends out: the messenger's registration request in the server log, the QR
 * image in InviteActivity, and the share intent's text and content URI. The preferences and the
 * messenger calls come before launch, so the app's start finds the messenger already set up.
 */
package jp.elbeza.pocketcolony.activity.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AvatarActivity;
import jp.elbeza.pocketcolony.activity.EngineHost;
import jp.elbeza.pocketcolony.activity.ScreenHarness;
import jp.elbeza.pocketcolony.activity.invite.InviteActivity;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface;

/**
 * After the start (the start's replies plus src/test/resources/profile: the player's profile, the messenger's
 * version check and service token, the share texts) the player's profile and the place owner's are there for
 * the messenger's start, my QR code and the camera's shares, and a shared shot goes as a content URI.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileAfterStartTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ScreenHarness server;
	private AvatarActivity a;

	@Before
	public void start() throws Exception {
		// the messenger is on, its tutorial done, the player not registered with it yet
		getApplication().getSharedPreferences("CmsgConfig", Context.MODE_PRIVATE).edit()
				.putBoolean("jp.elbeza.ccnmsg.pref.datasave.tutorialdone", true).commit();
		CmsgServiceLocator.getInstance().CmsgLoadAndAutoLogin_3();
		CmsgServiceLocator.getInstance().CmsgDoChkRPC_URL_5("http://game/", true);
		// Later serve calls overwrite files with the same path, so the profile replies win over
		// the start replies where both have a file.
		server = ScreenHarness.server(tmp.getRoot()).serve(EngineHost.START_REPLIES).serve(Paths.get("src/test/resources/profile"));
		a = (AvatarActivity) EngineHost.launch();
		assertTrue(EngineHost.started(a));
		// the start asks for the player's profile
		ScreenHarness.waitFor(() -> server.requests().contains("/rpc/userinfo/profile"), 10000);
		EngineHost.settle(300, 5000);
		// openCamera asserts that the camera is current, so a start that never reaches it fails
		// every test here in @Before.
		openCamera();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void theMessengerAndMyQrStartWithThePlayersProfile() throws Exception {
		// the camera's share to the messenger starts it, which registers the player under the profile's nickname
		layerAction(ALSL_ACTION_ID.ON_CAMERA_DECO_SHARE, "{\"data\":{\"decopicpath\":\"files/shot.png\"}}", 0);
		ScreenHarness.waitFor(() -> server.requests().contains("/rpc/user/registmember"), 10000);
		// (?s) lets .* cross line breaks. nickname=Me must still appear on the same log line as
		// the registmember request, because each log line holds one request.
		assertTrue(server.requests(), server.requests().matches("(?s).*POST /rpc/user/registmember [^\\n]*nickname=Me.*"));

		// The invite screen is built straight to resumed from newIntent's QR intent, not started
		// from a.
		InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, InviteActivity.newIntent(a, InviteActivity.InviteSource.QR)).setup().get();
		invite.findViewById(R.id.my_qr_button).performClick();
		// The QR image appears asynchronously, so the wait polls until the image view has a
		// drawable.
		ScreenHarness.waitFor(() -> {
			ImageView qr = invite.findViewById(R.id.qr_image_view);
			return qr != null && qr.getDrawable() != null;
		}, 10000);
	}

	@Test
	public void theCameraShareNamesThePlaceOwnerAndSendsTheShotAsContent() throws Exception {
		// the engine lands on the player's own place, then visits another player's, whose nickname has a '$'
		layerAction(ALSL_ACTION_ID.ON_SET_CURRENT_PLACE_OWNER_INFO, "{\"mid\":1001,\"nickname\":\"Me\"}", 0);
		// The second owner replaces the first, so the share names Ho$t; the '$' checks that the
		// nickname's text comes through unchanged.
		layerAction(ALSL_ACTION_ID.ON_SET_CURRENT_PLACE_OWNER_INFO, "{\"mid\":2002,\"nickname\":\"Ho$t\"}", 0);
		EngineHost.settle(300, 5000);

		File shot = new File(a.getFilesDir(), "files/shot.png");
		shot.getParentFile().mkdirs();
		// Three bytes, so the provider's size column below can be checked against 3.
		Files.write(shot.toPath(), new byte[] { 1, 2, 3 });
		// An activity that takes ACTION_SEND with an image type, so the app's share list has a
		// target. Its package matches the snstype in the action below.
		ComponentName sns = new ComponentName("com.example.sns", "com.example.sns.Post");
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addDataType("image/*");
		shadowOf(a.getPackageManager()).addActivityIfNotPresent(sns);
		shadowOf(a.getPackageManager()).addIntentFilterForActivity(sns, send);

		layerAction(ALSL_ACTION_ID.ON_CAMERA_DECO_SHARE_CAMPAIGN, "{\"data\":{\"decopicpath\":\"deco/shot.png\",\"eventid\":\"E1\","
				+ "\"snsinfo\":[{\"snstype\":\"com.example.sns\",\"message\":\"#MYNICKNAME# visits #HOSTNICKNAME# #MYCODE#\"}]}}", 0);
		EngineHost.settle(300, 5000);
		// Picks the first entry of the list dialog the share action shows, which starts the share
		// activity.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Intent shared = shadowOf(a).getNextStartedActivity();

		// #MYNICKNAME# becomes Me, #HOSTNICKNAME# becomes Ho$t, and #MYCODE# becomes PC1001 from
		// the own place's mid 1001. The trailing space is part of what is expected.
		assertEquals("Me visits Ho$t PC1001 ", shared.getStringExtra(Intent.EXTRA_TEXT));
		Uri uri = shared.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shot goes out as a content URI under the app's file provider authority, not as a
		// file path.
		assertEquals("jp.elbeza.pocketcolony.fileprovider", uri.getAuthority());
		// the provider finds the shot under the URI
		try (Cursor c = a.getContentResolver().query(uri, null, null, null, null)) {
			assertTrue(c.moveToFirst());
			// DISPLAY_NAME is the file's own name, and SIZE is the 3 bytes written above.
			assertEquals("shot.png", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			assertEquals(3, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
		}
	}

	private void openCamera() throws InterruptedException {
		// The same two steps as the avatar sweep: open the camera, settle, then report that the
		// transition has finished.
		layerAction(ALSL_ACTION_ID.ON_OPEN_CAMERA, "{}", 0);
		EngineHost.settle(300, 5000);
		layerAction(ALSL_ACTION_ID.ON_ENTER_TRANSITION_DID_FINISH, "", 0);
		EngineHost.settle(300, 5000);
		assertTrue(a.getCurrentUIHandler() instanceof CameraUIHandler);
	}

	private static void layerAction(ALSL_ACTION_ID id, String json, int tag) {
		// value() gives the numeric id the JNI entry point takes; json and tag pass through
		// unchanged.
		JNIInterface.onLayerActionFromJNI(json, id.value(), tag);
	}
}
