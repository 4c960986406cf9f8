/*
 * Launches the game activity against canned server replies, fires each engine layer action from
 * WAYS_IN and walks what opens. open() takes whichever screen or dialog the last action started,
 * check() walks its view tree to gather clickable controls while recording geometry faults, and
 * touchAll() clicks each gathered control and passes what opens back to open() with one touch
 * fewer. All faults go into one shared list that is asserted only at the end, so a single run
 * reports every screen rather than stopping at the first.
 */
package jp.elbeza.pocketcolony.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * On a phone of 360 x 740 dp: from the start, each way in that the engine's main screen offers (its layer actions)
 * opens a screen, and each touch on that screen's controls what it opens, whose shown controls have a size, lie on
 * the screen (or in a scrolling list) apart from each other, and take a touch at their middle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
public class PhoneScreensWalkTest {

	/** The engine's buttons on the main screen: the layer action, its text and tag. */
	private static final Object[][] WAYS_IN = {
			{ALSL_ACTION_ID.TMP_OPEN_INVITE, "", 0},
			{ALSL_ACTION_ID.TMP_OPEN_NOTICE, "", 0},
			{ALSL_ACTION_ID.TMP_OPEN_OPTION, "", 0},
			{ALSL_ACTION_ID.TMP_OPEN_FRIEND_LIST, "", 0},
			{ALSL_ACTION_ID.TMP_OPEN_MY_NEWS, "", 0},
			{ALSL_ACTION_ID.TMP_OPEN_BBS, "", 0},
			{ALSL_ACTION_ID.TMP_OPEN_NSHOP, "", 3},
			{ALSL_ACTION_ID.TMP_OPEN_PLANET_SHOPPING_LIST, "{\"itemno\":5,\"itemtype\":\"chair\",\"price\":30,\"btype\":\"R\"}", 0},
			{ALSL_ACTION_ID.TMP_OPEN_DONA_SHOP, "", 0},
			{ALSL_ACTION_ID.TMP_OPEN_PRESENT_LIST, "", 0},
			{ALSL_ACTION_ID.TMP_OPEN_GACHA_TICKET_LIST, "", 0},
			{ALSL_ACTION_ID.TMP_OPEN_EDIT_PETNAME, "pet", 3},
			{ALSL_ACTION_ID.ON_OPEN_COLLABO_TICKET_SHOP, "", 0},
	};

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Assigned by the test itself and stopped after each test.
	 */
	private ScreenHarness server;

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void everyWayInFromTheStartShowsItsControlsWithinTheScreen() throws Exception {
		// Replies come from the start set, then each list folder, then the sweep folder under
		// src/test/resources.
		server = ScreenHarness.server(tmp.getRoot()).serve(EngineHost.START_REPLIES);
		for (String list : new String[] {"START", "NOTICE_LIST", "FRIENDS_LIST", "MYNEWS_LIST", "GIFT_BOX_LIST", "GACHA_TICKET_LIST", "PET_SHOPPING_PLANET_LIST"})
			server.serve(Paths.get("src/test/resources/lists", list));
		server.serve(Paths.get("src/test/resources/sweep"));
		AvatarActivity game = (AvatarActivity) EngineHost.launch();
		// On failure the message is what the server recorded as requests, showing where the start
		// stalled.
		assertTrue(server.requests(), EngineHost.started(game));
		PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.shop = true; // the pet shop on, as the startup may give it

		List<String> faults = new ArrayList<>();
		for (Object[] way : WAYS_IN) {
			// The table holds action, text and tag, but the call takes text first, then the
			// action's number, then the tag.
			JNIInterface.onLayerActionFromJNI((String) way[1], ((ALSL_ACTION_ID) way[0]).value(), (Integer) way[2]);
			EngineHost.settle(500, 4000);
			// With one touch left, the screen a way in opens gets each control touched, and what
			// those touches open is checked but not touched (1 - 1 = 0); a null before lets any
			// showing dialog count.
			if (!open(way[0].toString(), game, null, 1, faults))
				faults.add(way[0] + ": opened no screen");
		}
		assertTrue(faults.size() + " faults:\n" + String.join("\n", faults), faults.isEmpty());
	}

	/**
	 * Opens what the last touch on from started, a screen or a dialog, checks it and, while touches are left, touches
	 * each of its controls in turn; then closes it. Whether anything opened.
	 */
	private static boolean open(String path, Activity from, Dialog before, int touchesLeft, List<String> faults) throws Exception {
		// Robolectric removes the intent from the queue here, so each started screen is handled
		// once.
		Intent next = shadowOf(from).getNextStartedActivity();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A started screen wins over a dialog, and intents naming no component are passed over.
		if (next != null && next.getComponent() != null) {
			// setup() takes the screen through create, start and resume, as a launch would.
			Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			EngineHost.settle(500, 4000);
			path += " > " + screen.getClass().getSimpleName();
			View root = screen.getWindow().getDecorView();
			List<View> controls = new ArrayList<>();
			check(path, root, root, controls, faults);
			if (touchesLeft > 0)
				touchAll(path, screen, controls, touchesLeft - 1, faults);
			screen.finish();
			// back on the screen it came from, as when the opened screen closes
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
			// Hands the canceled result to from, as when the opened screen is closed with back.
			shadowOf(from).receiveResult(next, Activity.RESULT_CANCELED, null);
			InstrumentationRegistry.getInstrumentation().callActivityOnResume(from);
			EngineHost.settle(300, 3000);
			return true;
		}
		// Only a dialog newer than the one showing before the touch counts; its controls are
		// checked but never touched.
		if (dialog != null && dialog != before && dialog.isShowing()) {
			View root = dialog.getWindow().getDecorView();
			check(path + " > " + dialog.getClass().getSimpleName(), root, root, new ArrayList<>(), faults);
			dialog.dismiss();
			return true;
		}
		return false;
	}

	/** Touches each control of the screen in turn, opening what each touch starts. */
	private static void touchAll(String path, Activity screen, List<View> controls, int touchesLeft, List<String> faults) throws Exception {
		for (View v : controls) {
			// A touch may have closed the screen; the rest of its controls cannot be reached.
			if (screen.isFinishing())
				return;
			// An earlier touch may have hidden this control since it was gathered.
			if (!v.isShown())
				continue;
			// Noted before the click so open() can tell a dialog this touch raised from an older
			// one.
			Dialog before = ShadowDialog.getLatestDialog();
			v.performClick();
			EngineHost.settle(300, 3000);
			open(path + " > " + name(v), screen, before, touchesLeft, faults);
		}
	}

	/**
	 * Adds a line for each shown control under v that is 0 px, off the screen, overlaps another, or that a touch at
	 * its middle misses; controls are gathered in controls.
	 */
	private static void check(String screen, View root, View v, List<View> controls, List<String> faults) {
		if (!v.isShown())
			return;
		// A list takes touches through its items, so the list itself is skipped but its children
		// are still visited below.
		if (v.hasOnClickListeners() && v.isEnabled() && !(v instanceof AbsListView)) {
			String name = name(v);
			Rect r = bounds(v);
			View touched = touched(root, r.centerX(), r.centerY());
			// Only the first fault applies, in this order: empty, then off the screen (not judged
			// inside lists), then covered, which a scrolled control is only judged on when its
			// middle is in view.
			if (r.isEmpty())
				faults.add(screen + ": " + name + " is 0 px");
			else if (!scrolled(v) && !new Rect(0, 0, root.getWidth(), root.getHeight()).contains(r))
				faults.add(screen + ": " + name + " lies off the screen at " + r.toShortString());
			else if ((!scrolled(v) || shownAt(v, r.centerX(), r.centerY())) && !isOrUnder(touched, v))
				faults.add(screen + ": " + name + " is covered by " + name(touched));
			// Controls come in tree order, so an enclosing control is already gathered;
			// isOrUnder(v, c) spares v from clashing with it.
			for (View c : controls)
				if (!scrolled(v) && !scrolled(c) && !isOrUnder(v, c) && overlap(r, bounds(c)))
					faults.add(screen + ": " + name + " overlaps " + name(c));
			controls.add(v);
		}
		// Clickable views are descended too, so controls nested in them are checked.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				check(screen, root, ((ViewGroup) v).getChildAt(i), controls, faults);
	}

	/** The view that takes a touch at (x, y) in the window, as ViewGroup hands it on: the topmost child first. */
	private static View touched(View v, int x, int y) {
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			// The last child is drawn on top, so it is asked first; a child with nothing clickable
			// at the point lets lower siblings have it.
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				View c = g.getChildAt(i);
				if (c.getVisibility() == View.VISIBLE && bounds(c).contains(x, y)) {
					View t = touched(c, x, y);
					if (t != null)
						return t;
				}
			}
		}
		// Null when nothing here takes the touch, which name() reports as no control.
		return v.isClickable() || v.isLongClickable() ? v : null;
	}

	private static String name(View v) {
		// Views without an id have no entry name, so their toString is shown.
		return v == null ? "no control" : v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.toString();
	}

	/** Whether a and b share more than the few pixels that scaled places round off to (3 dp at this density). */
	private static boolean overlap(Rect a, Rect b) {
		Rect both = new Rect();
		// Both sides must exceed 9 px, so a strip 9 px thin either way is ignored.
		return both.setIntersect(a, b) && both.width() > 9 && both.height() > 9;
	}

	private static Rect bounds(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// In window pixels, the same space as the point that touched() is given.
		return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
	}

	private static boolean isOrUnder(View v, View control) {
		// The walk ends above the decor view, whose parent is not a View.
		for (Object p = v; p instanceof View; p = ((View) p).getParent())
			if (p == control)
				return true;
		return false;
	}

	/** Whether the point of the window is in the part of v that its lists and scroll views show. */
	private static boolean shownAt(View v, int x, int y) {
		Rect shown = new Rect();
		// False when v is clipped away completely.
		return v.getGlobalVisibleRect(shown) && shown.contains(x, y);
	}

	/** Whether v lies in a list or a scroll view, where it may lie beyond the screen. */
	private static boolean scrolled(View v) {
		// Starts at the parent, so a list or scroll view is not counted as scrolled itself.
		for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent())
			if (p instanceof AbsListView || p instanceof ScrollView || p instanceof HorizontalScrollView)
				return true;
		return false;
	}
}
