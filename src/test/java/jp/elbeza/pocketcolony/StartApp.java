/*
 * Runs the app's start in Robolectric for a person to read, with no assertions. It starts
 * GameServer on the port from pocketcolony.host with the data folder, launches through EngineHost
 * and follows every activity the app starts. It then prints the final screen, any dialog that is
 * showing and the server requests made during this run. print walks a view tree and returns how
 * many lines it wrote.
 */
package jp.elbeza.pocketcolony;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.elbeza.pocketcolony.activity.AvatarActivity;
import jp.elbeza.pocketcolony.activity.EngineHost;
import standin.GameServer;

/**
 * Starts the app as Android does, in Robolectric (not a test: surefire runs it only when named):
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dpocketcolony.data=stubs/server-data
 * The game server stand-in answers from the data folder on the port of pocketcolony.host (default
 * localhost:18080); the launcher activity starts through PocketColonyApplication (EngineHost), the engine stand-in
 * plays its start scene while the host waits for the main screen, activities the app starts are started, then the
 * screen and the server log are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		String host = System.getProperty("pocketcolony.host", "localhost:18080");
		File data = new File(System.getProperty("pocketcolony.data", "stubs/server-data"));
		File log = new File(data, "requests.log");
		// The log's size before the run: only bytes written after it are printed later.
		long logStart = log.length();
		// The port is the text after the last colon, for example "localhost:18080" gives 18080.
		GameServer server = GameServer.start(Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)), data);
		try {
			Activity activity = EngineHost.launch();
			// Only the launcher AvatarActivity has the engine's start to wait for.
			if (activity instanceof AvatarActivity)
				EngineHost.started((AvatarActivity) activity);
			// Stops at an intent with no component, such as an implicit one, since there is no
			// class to build.
			for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null; ) {
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				// Lets the new activity's queued work run before the loop looks for the next
				// started activity.
				EngineHost.settle(500, 5000);
			}

			System.out.println("activity: " + activity.getClass().getName());
			if (activity instanceof AvatarActivity)
				System.out.println("screen:   " + ((AvatarActivity) activity).getCurrentUIHandler().getClass().getName());
			// Zero means nothing printable is over the engine's scene.
			if (print(activity.getWindow().getDecorView()) == 0)
				System.out.println("  (no text or control over the engine's scene)");
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("dialog:");
				print(dialog.getWindow().getDecorView());
			}
		} finally {
			server.stop();
		}
		System.out.println("server log:");
		// If there is no log, nothing is printed.
		byte[] all = log.exists() ? Files.readAllBytes(log.toPath()) : new byte[0];
		// Prints from the saved offset; min keeps the offset in range if the log is shorter. For
		// example, 2000 bytes at the start and 2600 after prints the last 600.
		System.out.print(new String(all, (int) Math.min(logStart, all.length), all.length - (int) Math.min(logStart, all.length), StandardCharsets.UTF_8));
	}

	/** Prints the visible texts, and controls as [label] or [id name], under v; returns how many. */
	private static int print(View v) {
		// A hidden view and its whole subtree are skipped.
		if (!v.isShown())
			return 0;
		int n = 0;
		// Buttons are kept out of this branch so they print as bracketed controls.
		if (v instanceof TextView && !(v instanceof Button) && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
			n++;
		} else if (v.isClickable() && !(v instanceof ViewGroup) && (v instanceof Button || v.getId() != View.NO_ID)) {
			System.out.println("  [" + (v instanceof Button ? ((Button) v).getText() : v.getResources().getResourceEntryName(v.getId())) + "]");
			n++;
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				n += print(((ViewGroup) v).getChildAt(i));
		return n;
	}
}
