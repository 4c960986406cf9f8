/*
 * Launches the app through EngineHost against a ScreenHarness server whose replies come from files
 * in the temporary folder. The engine's start scene ends at the first request that has no reply
 * file, so each test picks which files exist before launch. The cases are: the full start replies,
 * the start without its first reply followed by a sign-in result, an invite action after the
 * start, a login answered with ecode 6001, and a maintenance answer. The server starts empty
 * before each test and is stopped after it.
 */
package jp.elbeza.pocketcolony.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import jp.elbeza.pocketcolony.PocketColonyApplication;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.StartupHelper;

/** The start: the launcher activity through PocketColonyApplication and the engine's start scene, with the stand-in server's replies. */
@RunWith(RobolectricTestRunner.class)
public class AvatarActivityStartTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ScreenHarness server;

	@Before
	public void startServer() throws Exception {
		// Starts with no replies; each test serves or writes the ones it needs.
		server = ScreenHarness.server(tmp.getRoot());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void startupRepliesLeadToTheMainScreen() throws Exception {
		server.serve(EngineHost.START_REPLIES);
		Activity a = EngineHost.launch();

		assertTrue(RuntimeEnvironment.getApplication() instanceof PocketColonyApplication);
		assertTrue(a instanceof AvatarActivity);
		// The request log is the failure message, so a failed start shows how far it got.
		assertTrue(server.requests(), EngineHost.started((AvatarActivity) a));
		assertTrue(PocketColonyDirector.getInstance().checkInfoExists());
		// The player's mid comes from the start replies.
		assertEquals(1001, PocketColonyDirector.getInstance().getMyMid());
		// Nothing else was started: the main screen stays inside AvatarActivity.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void googleSignInResultLogsInAndLeadsToTheMainScreen() throws Exception {
		// the start's replies but the first: the engine's start scene ends there, the sign-in goes on from the login
		server.serve(EngineHost.START_REPLIES);
		// Without the noauth reply the start scene stops, and the start has to go on from the
		// login.
		Files.delete(tmp.getRoot().toPath().resolve("rpc/startup/noauth.json"));
		Activity a = EngineHost.launch();
		// Called directly, as the engine would call it; the sign-in screen starts asynchronously,
		// hence the wait of up to 5000 ms.
		StartupHelper.startGoogleLogin(); // as the engine asks for it
		EngineHost.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);
		Intent signIn = shadowOf(a).getNextStartedActivity();
		assertEquals(StartupActivity.class.getName(), signIn.getComponent().getClassName());
		// Returns the email and idToken extras that the login request must carry.
		shadowOf(a).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("email", "player").putExtra("idToken", "t1"));

		assertTrue(server.requests(), EngineHost.started((AvatarActivity) a));
		// Each lookahead checks one parameter within the login line's non-space text, so their
		// order does not matter.
		assertTrue(server.requests(), server.requests().matches("(?s).*/rpc/usr/login (?=\\S*idsource=GL)(?=\\S*email=player)(?=\\S*token=t1).*"));
	}

	@Test
	public void theInviteScreenOpensAfterTheStart() throws Exception {
		server.serve(EngineHost.START_REPLIES);
		AvatarActivity a = (AvatarActivity) EngineHost.launch();
		assertTrue(server.requests(), EngineHost.started(a));
		// Fires the invite action as the engine's invite button would, with an empty string and 0
		// as its arguments.
		JNIInterface.onLayerActionFromJNI("", ALSL_ACTION_ID.TMP_OPEN_INVITE.value(), 0); // as the engine's invite button
		EngineHost.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);

		// The test passes only if the invite screen runs through its lifecycle without throwing.
		Robolectric.buildActivity(FriendInviteActivity.class, shadowOf(a).getNextStartedActivity()).setup();
	}

	@Test
	public void serverMessageOfEcode6001IsShown() throws Exception {
		// the start's login is answered with ecode 6001 and the server's message
		server.serve(EngineHost.START_REPLIES).serve(Paths.get("src/test/resources/servermessage"));
		EngineHost.launch();

		// The server's message is shown as a toast; the test polls for up to 10000 ms.
		ScreenHarness.waitFor(() -> "Please sign in again".equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	@Test
	public void maintenanceAnswerOpensTheMaintenanceScreen() throws Exception {
		// no start replies: the engine's start scene ends at its first request
		Files.write(Files.createDirectories(tmp.getRoot().toPath().resolve("monitor")).resolve("maintenance.txt"),
				"{\"success\":true,\"message\":\"Back at 15:00\"}".getBytes(StandardCharsets.UTF_8));
		Activity a = EngineHost.launch();

		// The maintenance screen is started asynchronously, so the test polls for up to 5000 ms.
		EngineHost.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 5000);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MaintenanceActivity.class.getName(), next.getComponent().getClassName());
		// The server's message reaches MaintenanceActivity as the ba_mtnc_msg extra.
		assertEquals("Back at 15:00", next.getStringExtra("ba_mtnc_msg"));
	}
}
