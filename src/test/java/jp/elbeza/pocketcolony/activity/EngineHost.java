/*
 * Launches the app under Robolectric, then runs the main looper from the test thread while the
 * engine and the HTTP work run on their own threads. launch finds the launcher activity through
 * the package manager and builds it up to resumed, and for the game screen it runs the renderer's
 * surface callback on the GL thread, which starts the engine. started, idleUntil and settle share
 * one loop: idle the main looper, sleep 10 ms, and check a condition or a quiet period against
 * wall-clock time. That loop is what lets posts from other threads run on the test thread, so call
 * started or settle after launch.
 */
package jp.elbeza.pocketcolony.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import jp.elbeza.pocketcolony.activity.avatar.MainUIHandler;

/**
 * The host's (Robolectric's) part in the start, for StartApp and the tests: launch the manifest's launcher
 * activity, show the game screen's GL surface as Android's GLSurfaceView does (GLBaseRenderer.onSurfaceCreated on
 * the GL thread; Robolectric draws no GL), and run the main looper while the engine stand-in (standin.Engine) plays
 * its start scene on its own thread.
 */
public final class EngineHost {

	/** The server's replies to the start's requests, the example data the README's run uses. */
	public static final Path START_REPLIES = Paths.get("stubs/server-data");

	private EngineHost() {
	}

	/** Starts the package's ACTION_MAIN/CATEGORY_LAUNCHER activity as Android does, up to resumed, with its GL surface. */
	public static Activity launch() throws ClassNotFoundException {
		Context app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// resolveActivity returns null when no activity matches the launcher intent, so a manifest
		// without a launcher activity fails here with a NullPointerException.
		ActivityInfo info = app.getPackageManager().resolveActivity(main, 0).activityInfo;
		// Naming the class on the intent makes the built activity's getIntent carry an explicit
		// component.
		main.setClassName(info.packageName, info.name);
		// setup() takes the activity through create, start, postCreate, resume and visible. The
		// class is loaded by the manifest's name because that name is all that is known here.
		Activity a = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), main).setup().get();
		// Only the game screen has a GL surface to bring up; any other launcher activity is
		// returned as built.
		if (a instanceof AvatarActivity)
			surface((AvatarActivity) a);
		return a;
	}

	/** The game screen's GL surface appears: its renderer's onSurfaceCreated on the GL thread, which starts the engine. */
	public static void surface(AvatarActivity a) {
		// Both arguments are null because Robolectric has no GL10 or EGLConfig to pass.
		a.runOnGLThread(() -> a.mRenderer.onSurfaceCreated(null, null));
	}

	/** Runs the main looper until the engine's start scene has shown the main screen on a (at most 20 s); whether it did. */
	public static boolean started(AvatarActivity a) throws InterruptedException {
		boolean shown = runUntil(() -> a.getCurrentUIHandler() instanceof MainUIHandler, 20000);
		// Posts keep coming after the main screen shows. This waits for 1 s with no posts (5 s at
		// most) so they run before the caller goes on. The result still reflects only the first
		// wait.
		settle(1000, 5000);
		return shown;
	}

	/** Runs the main looper while other threads work, until done holds or maxMs pass. */
	public static void idleUntil(BooleanSupplier done, long maxMs) throws InterruptedException {
		runUntil(done, maxMs);
		// One more idle runs anything posted just as done turned true, or after a timeout; the
		// timeout itself is not reported.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while other threads work, until done holds or maxMs pass; whether it holds. */
	static boolean runUntil(BooleanSupplier done, long maxMs) throws InterruptedException {
		// The deadline is on the wall clock, not the looper clock, because the work happens on
		// real threads. Example: maxMs 20000 allows at most about 2000 rounds of 10 ms.
		long end = System.currentTimeMillis() + maxMs;
		while (!done.getAsBoolean()) {
			// done is checked before the deadline, so a condition that already holds returns true
			// even with maxMs 0.
			if (System.currentTimeMillis() >= end)
				return false;
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return true;
	}

	/** Runs the main looper until nothing was posted to it for quietMs, at most maxMs. */
	public static void settle(long quietMs, long maxMs) throws InterruptedException {
		settle(quietMs, maxMs, Duration.ZERO);
	}

	/** The same with the looper's clock going on by step each round, so that delayed posts come due. */
	public static void settle(long quietMs, long maxMs, Duration step) throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + maxMs;
		// quietSince restarts in every round that finds the looper busy. The loop ends once
		// quietMs pass with it idle, or at maxMs. Example: settle(300, 5000) returns 300 ms after
		// the last busy round, or after 5 s if posts never stop.
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < quietMs) {
			if (!main.isIdle())
				quietSince = System.currentTimeMillis();
			// idle() runs only tasks already due on the looper's clock. idleFor(step) moves that
			// clock forward, so with a 100 ms step a post delayed 250 ms runs in the third round.
			if (step.isZero())
				main.idle();
			else
				main.idleFor(step);
			Thread.sleep(10);
		}
	}
}
