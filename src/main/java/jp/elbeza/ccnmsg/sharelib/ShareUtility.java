/*
 * Starts other apps with Android intents to pass on an invitation text, and reports whether the
 * device has certain apps or an accelerometer. The per-app invite methods hand a package name to
 * share. share checks that package with isInstalled, then sends an ACTION_SEND text/plain intent
 * bound to it. The mail and SMS methods build ACTION_SENDTO intents instead. Every launch goes
 * through start, which picks the task flag by context type and turns a missing activity into
 * false.
 */
package jp.elbeza.ccnmsg.sharelib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;

/**
 * Invitations through other apps (mail, SMS, LINE, KakaoTalk, Facebook, Twitter) with plain
 * Android intents, and checks of what the device has.
 */
public class ShareUtility
{
	/**
	 * Package names that isInstalled looks up and that share sets on the intent, so only that app
	 * can take it.
	 */
	private static final String PACKAGE_LINE = "jp.naver.line.android";
	private static final String PACKAGE_KAKAO = "com.kakao.talk";
	private static final String PACKAGE_FACEBOOK = "com.facebook.katana";
	private static final String PACKAGE_TWITTER = "com.twitter.android";

	public static boolean hasLine(Context context) {
		return isInstalled(context, PACKAGE_LINE);
	}

	public static boolean hasKakao(Context context) {
		return isInstalled(context, PACKAGE_KAKAO);
	}

	public static boolean supportAccelerometer(Context context) {
		// getSystemService can return null when the service is absent; the check below then
		// reports false instead of throwing.
		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		return manager != null && manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
	}

	public static void inviteViaEmal(Context context, String body) {
		inviteViaEmal(context, body, null);
	}

	/**
	 * Opens a mail app with body, to address when given.
	 */
	public static void inviteViaEmal(Context context, String body, String address) {
		// With a null address the URI is just "mailto:", so the mail app opens with no recipient.
		// The result of start is dropped, so a device without a mail app does nothing here.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (address == null ? "" : address)));
		intent.putExtra(Intent.EXTRA_TEXT, body);
		start(context, intent);
	}

	public static void inviteViaSMS(Context context, String body) {
		inviteViaSMS(context, body, null);
	}

	/**
	 * Opens an SMS app with body, to number when given.
	 */
	public static void inviteViaSMS(Context context, String body, String number) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (number == null ? "" : number)));
		// SMS apps read the body from the "sms_body" extra, not from EXTRA_TEXT.
		intent.putExtra("sms_body", body);
		start(context, intent);
	}

	public static boolean inviteViaLine(Context context, String message) {
		return share(context, PACKAGE_LINE, message);
	}

	/**
	 * Sends message (and url after it) to KakaoTalk; false when it is not installed.
	 */
	public static boolean inviteViaKakao(Context context, String message, String url) {
		String text = message;
		// The url is appended on its own line only when it is non-empty and not already in
		// message: "Join us" with url "abc" becomes "Join us\nabc", while "Join us abc" goes out
		// unchanged.
		if (url != null && url.length() > 0 && (message == null || !message.contains(url))) {
			text = message + "\n" + url;
		}
		return share(context, PACKAGE_KAKAO, text);
	}

	public static boolean inviteViaFacebook(Context context, String message) {
		return share(context, PACKAGE_FACEBOOK, message);
	}

	public static boolean inviteViaTwitter(Context context, String message) {
		return share(context, PACKAGE_TWITTER, message);
	}

	private static boolean isInstalled(Context context, String packageName) {
		try {
			// Only the thrown NameNotFoundException marks the package as absent; flags 0 asks for
			// no extra package details.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** plain text to the app packageName; false when it is not installed */
	private static boolean share(Context context, String packageName, String text) {
		// Checked first, so an absent app gives false without starting anything.
		if (!isInstalled(context, packageName)) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// setPackage makes the intent explicit. If the app is installed but has no activity for
		// text/plain ACTION_SEND, start returns false.
		intent.setPackage(packageName);
		return start(context, intent);
	}

	private static boolean start(Context context, Intent intent) {
		// A context that is not an Activity has no task to start into, so FLAG_ACTIVITY_NEW_TASK
		// is required there; an Activity keeps the new screen in its own task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			// No activity answers the intent; false lets callers fall back.
			return false;
		}
	}
}
