package jp.elbeza.pocketcolony.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import jp.elbeza.pocketcolony.common.ServiceLocator;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.StartupHelper;
import standin.Engine;

/**
 * The host's part in the start, for StartApp and the tests: Android's (launch the manifest's launcher activity,
 * run the main looper) and the native engine's start scene, which the engine stand-in does not drive. The scene
 * goes through the code's own paths: the GL surface appears (GLBaseRenderer.onSurfaceCreated on the GL thread:
 * JNIInterface.initializeNDK, AvatarActivity.createdSurface); the engine's requests go out through
 * JNIInterface.request (the current screen's RequestThread, to the game server) and their replies come back to
 * the engine through JNIInterface.receive (kept by standin.Engine); each reply is handed to Java through the
 * entry points the engine calls: StartupHelper.bindNoauthInfo, bindAuthInfo, and the layer action
 * ON_SUCCESS_MOVE_PLANET, on which the current screen shows the main screen. The engine's own request paths are
 * not in the Java code; these are the host's: /rpc/startup/noauth (no auth), /rpc/usr/login (no auth),
 * /rpc/startup/auth and /rpc/planet/home.
 */
public final class EngineHost {

	/** The server's replies to the start's requests, the example data the README's run uses. */
	public static final Path START_REPLIES = Paths.get("stubs/server-data");

	/** the engine's request ids; the stand-in keeps replies for the whole run */
	private static int lastRequestId = 0;

	private EngineHost() {
	}

	/** Starts the package's ACTION_MAIN/CATEGORY_LAUNCHER activity as Android does, up to resumed. */
	public static Activity launch() throws ClassNotFoundException {
		Context app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ActivityInfo info = app.getPackageManager().resolveActivity(main, 0).activityInfo;
		main.setClassName(info.packageName, info.name);
		return Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), main).setup().get();
	}

	/** Plays the engine's start scene on a, up to the main screen; false when a step's reply is not a success. */
	public static boolean start(AvatarActivity a) throws Exception {
		a.runOnGLThread(() -> a.mRenderer.onSurfaceCreated(null, null));
		idleUntil(a::isReadyDraw, 5000);

		JSONObject noauth = request("/rpc/startup/noauth", ServiceLocator.getInstance().getStartupInfo(), true);
		if (!noauth.optBoolean("success"))
			return false;
		StartupHelper.bindNoauthInfo(noauth.getJSONObject("resultData").toString());

		if (!request("/rpc/usr/login", "{}", true).optBoolean("success"))
			return false;
		JSONObject auth = request("/rpc/startup/auth", "{}", false);
		if (!auth.optBoolean("success"))
			return false;
		StartupHelper.bindAuthInfo(auth.getJSONObject("resultData").toString());

		JSONObject planet = request("/rpc/planet/home", "{}", false);
		if (!planet.optBoolean("success"))
			return false;
		JNIInterface.onLayerActionFromJNI(planet.getJSONObject("resultData").toString(),
				ColonyInterfaceDef.ALSL_ACTION_ID.ON_SUCCESS_MOVE_PLANET.value(), 0);
		settle(1000, 5000);
		return true;
	}

	/** The engine's request through JNIInterface.request; the reply the engine got, {} when none in time. */
	private static JSONObject request(String uri, String json, boolean noauth) throws Exception {
		final int id = ++lastRequestId;
		JNIInterface.request("", uri, id, json, noauth, false);
		idleUntil(() -> Engine.received(id) != null, 15000);
		byte[] reply = Engine.received(id);
		return new JSONObject(reply == null || reply.length == 0 ? "{}" : new String(reply, StandardCharsets.UTF_8));
	}

	/** Runs the main looper while other threads work, until done holds or maxMs pass. */
	public static void idleUntil(BooleanSupplier done, long maxMs) throws InterruptedException {
		runUntil(done, maxMs);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while other threads work, until done holds or maxMs pass; whether it holds. */
	static boolean runUntil(BooleanSupplier done, long maxMs) throws InterruptedException {
		long end = System.currentTimeMillis() + maxMs;
		while (!done.getAsBoolean()) {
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
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < quietMs) {
			if (!main.isIdle())
				quietSince = System.currentTimeMillis();
			if (step.isZero())
				main.idle();
			else
				main.idleFor(step);
			Thread.sleep(10);
		}
	}
}
