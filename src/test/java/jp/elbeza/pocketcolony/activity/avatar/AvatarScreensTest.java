package jp.elbeza.pocketcolony.activity.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.elbeza.pocketcolony.PC_Variables.ScreenId;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AvatarActivity;
import jp.elbeza.pocketcolony.activity.EngineHost;
import jp.elbeza.pocketcolony.activity.PetNShopActivity;
import jp.elbeza.pocketcolony.activity.ScreenHarness;
import jp.elbeza.pocketcolony.activity.avatar.pet.FoodToyChangeUIHandler;
import jp.elbeza.pocketcolony.activity.avatar.pet.PetChangeUIHandler;
import jp.elbeza.pocketcolony.activity.avatar.pet.PetFashionUIHandler;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.ServiceHelper;
import jp.elbeza.pocketcolony.service.quest.QuestTaskM;
import jp.elbeza.pocketcolony.view.LoadingBlockFragment;
import jp.elbeza.pocketcolony.view.QuestTaskNoticeFragment;

/**
 * The avatar screens over the main screen: each opens as the engine (a layer action) or the app (the activity's
 * pushUserInterface, with the extras the opener sends) opens it, shows its layout, and back returns to the main
 * screen. The start's replies are stubs/server-data; the lists the screens ask for first are answered 404.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarScreensTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ScreenHarness server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	@Test
	public void eachScreenOpensFromTheMainScreenAndGoesBack() throws Exception {
		server = ScreenHarness.server(tmp.getRoot()).serve(EngineHost.START_REPLIES);
		AvatarActivity a = (AvatarActivity) EngineHost.launch();
		assertTrue(EngineHost.started(a));
		layerAction(ALSL_ACTION_ID.ON_SEND_PET_INFO, "{}", 3); // the engine's pet of the dog planet

		// PetNShopActivity's extras for its food button; nothing in the code opens the fashion screen
		Bundle food = new Bundle();
		food.putBoolean("ba_shop_mode", true);
		food.putString("ba_pet_shop_type", "food");
		food.putInt("ba_pet_planet_no", 3);
		food.putString("json", "3");

		Bundle dog = new Bundle();
		dog.putInt("ba_pet_planet_no", 3);

		List<String> failures = new ArrayList<>();
		open(a, failures, EditDiaryUIHandler.class, () -> layerAction(ALSL_ACTION_ID.ON_DISP_EDIT_DIARY_VIEW, "{}", 0));
		open(a, failures, CameraUIHandler.class, () -> layerAction(ALSL_ACTION_ID.ON_OPEN_CAMERA, "{}", 0));
		open(a, failures, GachaShopUIHandler.class, () -> layerAction(ALSL_ACTION_ID.TMP_OPEN_GTOPIC_SHOP, "", 0));
		open(a, failures, PetChangeUIHandler.class, () -> layerAction(ALSL_ACTION_ID.ON_SHOW_PET_INVENTORY, "", 3));
		open(a, failures, FoodToyChangeUIHandler.class, () -> a.pushUserInterface(ScreenId.PET_CHANGE_FOOD_TOY, food));
		open(a, failures, PetFashionUIHandler.class, () -> a.pushUserInterface(ScreenId.PET_CHANGE_FASHION, dog));
		assertTrue(String.join("\n", failures) + "\nserver log:\n" + server.requests(), failures.isEmpty());
	}

	/** The engine's diary book opens an entry to edit: the editor shows its text, in update mode with delete. */
	@Test
	public void diaryEntryOpensForEditing() throws Exception {
		server = ScreenHarness.server(tmp.getRoot()).serve(EngineHost.START_REPLIES);
		AvatarActivity a = (AvatarActivity) EngineHost.launch();
		assertTrue(EngineHost.started(a));
		layerAction(ALSL_ACTION_ID.ON_DISP_EDIT_DIARY_VIEW,
				"{\"articleno\":42,\"bodytext\":\"Picnic by the lake\",\"frameid\":3,\"framepath\":\"d/42.jpg\"}", 0);
		EngineHost.settle(300, 5000);
		View diary = a.getCurrentUIHandler().getView();
		assertEquals("Picnic by the lake", ((EditText) diary.findViewById(R.id.comment_edit_text)).getText().toString());
		assertEquals(View.VISIBLE, diary.findViewById(R.id.delete_button).getVisibility());
	}

	@Test
	public void petShopMenuOpensTheScreenItNames() throws Exception {
		server = ScreenHarness.server(tmp.getRoot()).serve(EngineHost.START_REPLIES);
		AvatarActivity a = (AvatarActivity) EngineHost.launch();
		assertTrue(EngineHost.started(a));
		layerAction(ALSL_ACTION_ID.ON_SEND_PET_INFO, "{}", 3);

		ServiceHelper.openNShop(3, ""); // the engine opens the pet shop of the dog planet
		ShadowActivity.IntentForResult opened = shadowOf(a).getNextStartedActivityForResult();
		assertTrue("started for a result", opened.requestCode >= 0);
		PetNShopActivity shop = Robolectric.buildActivity(PetNShopActivity.class, opened.intent).setup().get();
		shop.findViewById(R.id.i_lay_btn_1_2).performClick(); // food
		ScreenHarness.waitFor(shop::isFinishing); // it closes through the app's close broadcast
		shadowOf(a).receiveResult(opened.intent, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
		EngineHost.settle(300, 5000);

		assertTrue(a.getCurrentUIHandler() instanceof FoodToyChangeUIHandler);
	}

	/** A notice queued for a screen that has closed since is dropped; the notices after it still show. */
	@Test
	public void questNoticeOfAClosedScreenDoesNotStopTheQueue() throws Exception {
		server = ScreenHarness.server(tmp.getRoot()).serve(EngineHost.START_REPLIES);
		AvatarActivity a = (AvatarActivity) EngineHost.launch();
		assertTrue(EngineHost.started(a));
		Activity closed = Robolectric.buildActivity(Activity.class).setup().get();

		layerAction(ALSL_ACTION_ID.ON_SHOW_QUEST_R3_TASKS, "{\"title\":\"first\",\"tasks\":[]}", 0);
		QuestTaskM second = new QuestTaskM();
		second.title = "second";
		second.tasks = new ArrayList<>();
		QuestTaskNoticeFragment.showQuestTask(closed, second);
		layerAction(ALSL_ACTION_ID.ON_SHOW_QUEST_R3_TASKS, "{\"title\":\"third\",\"tasks\":[]}", 0);
		closed.finish();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500)); // the first notice's two seconds

		String shown = shownNoticeTitle(a);
		QuestTaskNoticeFragment.showNextQuestTask(); // closes it, so no notice is left for later tests
		assertEquals("third", shown);
	}

	/** A notice with no data, from the engine or re-created with its screen, shows nothing; the next one shows. */
	@Test
	public void questNoticeWithoutDataIsSkipped() throws Exception {
		server = ScreenHarness.server(tmp.getRoot()).serve(EngineHost.START_REPLIES);
		AvatarActivity a = (AvatarActivity) EngineHost.launch();
		assertTrue(EngineHost.started(a));
		ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
		QuestTaskM kept = new QuestTaskM();
		kept.title = "kept";
		kept.tasks = new ArrayList<>();
		QuestTaskNoticeFragment.showQuestTask(other.get(), kept);
		shadowOf(Looper.getMainLooper()).idle();
		other.recreate(); // the system re-creates the notice without its fields
		shadowOf(Looper.getMainLooper()).idle();

		layerAction(ALSL_ACTION_ID.ON_SHOW_QUEST_R3_TASKS, "null", 0);
		layerAction(ALSL_ACTION_ID.ON_SHOW_QUEST_R3_TASKS, "{\"title\":\"first\",\"tasks\":[]}", 0);
		shadowOf(Looper.getMainLooper()).idle();

		String shown = shownNoticeTitle(a);
		QuestTaskNoticeFragment.showNextQuestTask(); // closes it, so no notice is left for later tests
		assertEquals("first", shown);
	}

	/** A notice closed before it came up leaves the next one current: a later notice waits for it. */
	@Test
	public void questNoticeClosedBeforeItShowsKeepsTheNextCurrent() throws Exception {
		server = ScreenHarness.server(tmp.getRoot()).serve(EngineHost.START_REPLIES);
		AvatarActivity a = (AvatarActivity) EngineHost.launch();
		assertTrue(EngineHost.started(a));

		layerAction(ALSL_ACTION_ID.ON_SHOW_QUEST_R3_TASKS, "{\"title\":\"first\",\"tasks\":[]}", 0);
		layerAction(ALSL_ACTION_ID.ON_SHOW_QUEST_R3_TASKS, "{\"title\":\"second\",\"tasks\":[]}", 0);
		layerAction(ALSL_ACTION_ID.ON_SHOWNEXT_QUEST_R3_TASKS, "", 0); // before the first is added
		shadowOf(Looper.getMainLooper()).idle();
		layerAction(ALSL_ACTION_ID.ON_SHOW_QUEST_R3_TASKS, "{\"title\":\"third\",\"tasks\":[]}", 0);
		shadowOf(Looper.getMainLooper()).idle();

		String shown = shownNoticeTitle(a);
		QuestTaskNoticeFragment.showNextQuestTask(); // closes the second and shows the third
		QuestTaskNoticeFragment.showNextQuestTask(); // closes the third, so no notice is left for later tests
		assertEquals("second", shown);
	}

	/** A loading screen re-created with its screen is still the one that hiding the loading hides. */
	@Test
	public void loadingScreenReCreatedWithItsScreenStillHides() throws Exception {
		server = ScreenHarness.server(tmp.getRoot()).serve(EngineHost.START_REPLIES);
		AvatarActivity a = (AvatarActivity) EngineHost.launch();
		assertTrue(EngineHost.started(a));
		ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
		LoadingBlockFragment.showLoading(other.get(), "pink_sky", "", true);
		shadowOf(Looper.getMainLooper()).idle();
		other.recreate(); // the system re-creates the loading screen without its fields

		LoadingBlockFragment.hideLoading();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(other.get().getFragmentManager().findFragmentByTag(LoadingBlockFragment.TAG_LOADING_BLOCK_DIALOG));
	}

	private static void layerAction(ALSL_ACTION_ID id, String json, int tag) {
		JNIInterface.onLayerActionFromJNI(json, id.value(), tag);
	}

	/** Opens a screen, checks it shows, goes back with the back key; a failure goes to failures. */
	private static void open(AvatarActivity a, List<String> failures, Class<?> screen, Runnable opener) {
		String name = screen.getSimpleName();
		try {
			opener.run();
			EngineHost.settle(300, 5000);
			// the engine's scene of the screen has come in
			layerAction(ALSL_ACTION_ID.ON_ENTER_TRANSITION_DID_FINISH, "", 0);
			EngineHost.settle(300, 5000);
			AbstractBaseUIHandler h = a.getCurrentUIHandler();
			if (!screen.isInstance(h)) {
				failures.add(name + ": not opened, current " + h.getClass().getSimpleName());
				return;
			}
			if (!h.getView().isAttachedToWindow())
				failures.add(name + ": root view not attached");
			long end = System.currentTimeMillis() + 5000;
			while (a.getCurrentUIHandler() == h && System.currentTimeMillis() < end) {
				a.onBackPressed();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				EngineHost.settle(300, 2000);
			}
			if (!(a.getCurrentUIHandler() instanceof MainUIHandler))
				failures.add(name + ": back leaves " + a.getCurrentUIHandler().getClass().getSimpleName());
		} catch (Throwable t) {
			failures.add(name + ": " + t);
			for (StackTraceElement e : t.getStackTrace())
				if (e.getClassName().startsWith("jp.elbeza")) {
					failures.set(failures.size() - 1, failures.get(failures.size() - 1) + " at " + e);
					break;
				}
		}
	}

	/** The title of the quest notice the screen shows, or null when it shows none. */
	private static String shownNoticeTitle(Activity a) {
		Fragment shown = a.getFragmentManager().findFragmentByTag("showTask");
		return shown == null ? null : ((QuestTaskNoticeFragment) shown).mTaskData.title;
	}
}
