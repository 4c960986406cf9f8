/*
 * Static helpers for the app's screens: SDK level checks, a network gate that opens a check
 * screen, a background maintenance poll that ends on the UI thread, repost throttling, support
 * mail, and store or share intents. Nothing is stored between calls; each method works from its
 * arguments, Build, CommonServiceLocator or PocketColonyDirector. checkMaintenance is the only
 * method that starts a thread, and its screen start and listener call are posted back to the
 * activity's UI thread.
 */
package jp.elbeza.pocketcolony.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import org.json.JSONObject;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.MaintenanceActivity;
import jp.elbeza.pocketcolony.activity.sub.ConnectCheckActivity;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.util.CommonServiceLocator;
import jp.elbeza.pocketcolony.common.util.HttpUtils;
import jp.elbeza.pocketcolony.service.userinfo.ProfileM;

public class Util {

	/** maintenance notice of the game server: JSON {"success":true, "message" or "messagehtml"} while in maintenance */
	public static final String MODULE_CHK_MAINTENANCE = "/monitor/maintenance.txt";

	/**
	 * Package name used both to open its store page and to address the share intent directly, so
	 * no chooser appears.
	 */
	private static final String LINE_PACKAGE = "jp.naver.line.android";

	/**
	 * Called once per checkMaintenance on the UI thread, after the maintenance screen (if any) was
	 * started; isMaintenance is true only when a message was found.
	 */
	public interface maintenanceCompleteListener {
		void onCompleteAction(boolean isMaintenance);
	}

	/**
	 * Each has* method compares the running SDK level with a fixed version code and is true on
	 * that version and any later one.
	 */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static boolean hasKitKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean hasLollipop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static boolean hasMarshmallow() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/**
	 * Same as the two-argument form with notifyRestore false, so no extras are put and the check
	 * screen uses its defaults.
	 */
	public static boolean checkNetworkStatus(Context context) {
		return checkNetworkStatus(context, false);
	}

	/**
	 * Without a network, opens the network check screen: it stays until the network is back, or
	 * with notifyRestore it may be closed and then tells the engine the network is back.
	 *
	 * @return whether the network is connected
	 */
	public static boolean checkNetworkStatus(Context context, boolean notifyRestore) {
		if (CommonServiceLocator.getInstance().isNetworkConnected()) {
			return true;
		}
		Intent intent = new Intent(context, ConnectCheckActivity.class);
		if (notifyRestore) {
			intent.putExtra(ConnectCheckActivity.CLOSE_YN, false);
			intent.putExtra("ba_network", true);
		}
		// Starting an activity from a non-activity context such as the application needs
		// FLAG_ACTIVITY_NEW_TASK; an activity context keeps the new screen in its own task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return false;
	}

	/**
	 * Asks the game server's maintenance notice (checkUrl, or MODULE_CHK_MAINTENANCE on the RPC host
	 * when null) off the main thread; in maintenance it opens the maintenance screen with the
	 * notice's message. The listener (may be null) is told on the UI thread.
	 */
	public static void checkMaintenance(final Activity activity, final maintenanceCompleteListener listener, final String checkUrl) {
		new Thread() {
			@Override
			public void run() {
				// A null checkUrl falls back to the module path built by HttpUtils.makeUrl, and
				// the post carries no body; this blocking network call is why the work runs on its
				// own thread.
				String res = HttpUtils.postData(checkUrl != null ? checkUrl : HttpUtils.makeUrl(MODULE_CHK_MAINTENANCE, false, false), null);
				String message = null;
				try {
					// Any reply that is not a JSON object, a failed request included, lands in the
					// catch and counts as no maintenance.
					JSONObject json = new JSONObject(res);
					if (json.optBoolean("success", false)) {
						// messagehtml wins over message, and isNull is also true for a missing
						// key. Example: {"success":true} alone gives null and so no maintenance,
						// while {"success":true,"message":"x"} gives "x".
						message = !json.isNull("messagehtml") ? json.getString("messagehtml") : json.optString("message", null);
					}
				} catch (Exception e) {
					message = null;
				}
				final String mtncMsg = message;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mtncMsg != null) {
							Intent intent = new Intent(activity, MaintenanceActivity.class);
							intent.putExtra("ba_mtnc_msg", mtncMsg);
							// A maintenance screen already in the stack is brought back rather
							// than opened a second time.
							addActivityFlagForSingleActivity(intent);
							activity.startActivity(intent);
						}
						if (listener != null) {
							listener.onCompleteAction(mtncMsg != null);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * @return true when limitSec seconds have passed since lastPostTime (milliseconds)
	 */
	public static boolean checkRepostWithLimitSec(int limitSec, long lastPostTime) {
		// Multiplying by 1000L keeps the product a long, so a large limitSec cannot overflow int.
		// Example: limitSec 30 with lastPostTime 29999 ms ago gives false, and 30000 ms ago gives
		// true.
		return System.currentTimeMillis() - lastPostTime >= limitSec * 1000L;
	}

	public static String getDanaStageDetailUrl() {
		return CommonServiceLocator.getInstance().getApplication().getString(R.string.DONASTAGE_DETAIL_URL);
	}

	/**
	 * e.g. "Google Pixel 8 / Android 14 (34)"
	 */
	public static String getDeviceInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL + " / Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
	}

	/**
	 * The user's invitation code, "" before the profile is loaded.
	 */
	public static String getMyCodeForHockey() {
		ProfileM profile = PocketColonyDirector.getInstance().getMyUserProfile();
		return profile != null && profile.invitecode != null ? profile.invitecode : "";
	}

	/**
	 * Mail to the support with note, the device and the user's code in the body; the user picks the
	 * address in the mail app.
	 */
	public static Intent getLoginInquiryMailIntent(String note) {
		// ACTION_SENDTO with a bare mailto: lets only mail apps answer the intent.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		// Body layout: note, a blank line, the device line, then the code, e.g. "help\n\nMaker
		// Model / Android 14 (34)\nABC"; the last line is empty before the profile loads.
		intent.putExtra(Intent.EXTRA_TEXT, note + "\n\n" + getDeviceInfo() + "\n" + getMyCodeForHockey());
		return intent;
	}

	/**
	 * Opens the app's page in the market app.
	 */
	public static void goToReviewPage(Context context) {
		try {
			// With no store app, ActivityNotFoundException is only logged, so the call then does
			// nothing.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void goToLineMarketPage(Context context) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + LINE_PACKAGE)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends text with the LINE app.
	 *
	 * @return false when LINE isn't installed
	 */
	public static boolean inviteViaLine(Context context, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// setPackage pins the share to that one app; if it is not installed, startActivity throws
		// and false is returned.
		intent.setPackage(LINE_PACKAGE);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/**
	 * Brings an existing instance of the activity to the top instead of stacking another one.
	 */
	public static void addActivityFlagForSingleActivity(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}
}
