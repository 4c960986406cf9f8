/*
 * Shared base for the app's activities: a passcode lock for the whole process driven by the
 * activity lifecycle, a broadcast that finishes every open base activity, and pausing and resuming
 * of background music. Both nested base activities route onPause, onResume, onStop and onRestart
 * into the same static helpers, so every live activity shares one lock state. The passcode screen
 * is started with a fixed request code, and onActivityResult consumes its result before any
 * subclass sees it. Moving between the app's own activities keeps the lock open, while leaving the
 * app relocks it.
 */
package jp.elbeza.ccnmsg.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.List;

import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.pocketcolony.jni.SoundHelper;

public class CmsgBaseClass {

	/**
	 * True once the passcode was accepted or none was required; static, so every activity sees the
	 * same state.
	 */
	private static boolean unlocked = false;
	/**
	 * Set on each pause and cleared on the next resume; if it is still set when an activity stops,
	 * the app is treated as left. Example: A pauses (true), B resumes (false), A stops, so nothing
	 * relocks; Home pauses A (true) and stops it with no resume in between, so unlocked becomes
	 * false.
	 */
	private static boolean about_to_lock = false;
	/**
	 * While true, onAppStop never clears unlocked, whatever about_to_lock holds.
	 */
	private static boolean dont_lock = false;

	public static void unlockTemporarily() {
		dont_lock = true;
	}

	public static void removeTemporaryUnlock() {
		dont_lock = false;
	}
	
	private static void closeAllActivities(Activity context) {

		// Each base activity registers for this action in onCreate and finishes on receipt, so
		// this closes all live ones, including the sender.
		context.sendBroadcast(new Intent(
				"jp.elbeza.ccnmsg.broadcast.close_activity"));
	}

	private static void onAppRestart() {
	}

	private static void onAppPause() {

		about_to_lock = true;
	}

	private static void onAppResume(Activity context) {

		// With no passcode configured, a locked app unlocks at once and runs the maintenance
		// check. With a passcode, the passcode screen is started and unlocked stays false until
		// its result arrives.
		if (!unlocked) {
			if (!checkPasscode(context)) {
				unlocked = true;
				CocoDirector.getInstance().checkMaintenance();
				return;
			}
		}

		about_to_lock = false;
	}

	private static void onAppStop() {
		
		if (!dont_lock) {
			if (about_to_lock) {
				unlocked = false;
			}
		}
	}

	private static boolean checkPasscode(Activity activity) {

		if (CocoDirector.getInstance().passcodeLocked()) {
			Intent intent = new Intent(activity, CmsgInputPasscodeActivity.class);
			intent.putExtra("ba_for_pass", true);
			// This request code must match the one processUnlockResult checks; otherwise the
			// result goes to the regular handler.
			activity.startActivityForResult(intent, 37681);
			return true;
		} else {
			return false;
		}
	}

	private static boolean processUnlockResult(Activity activity, int requestCode, int resultCode, Intent data) {

		if (requestCode == 37681) {
			if (resultCode == Activity.RESULT_CANCELED) {
				// Cancelling the passcode screen sends the whole task to the background instead of
				// showing the locked activity.
				activity.moveTaskToBack(true);
			} else {
				String passcode = data.getStringExtra("ba_passcode");

				if (CocoDirector.getInstance().checkPasscode(passcode)) {
					unlocked = true;
					about_to_lock = false;
					CocoDirector.getInstance().checkMaintenance();
				} else {
					// A wrong passcode also hides the task; unlocked stays false, so the next
					// resume asks again.
					activity.moveTaskToBack(true);
				}
			}

			return true;
		} else {
			return false;
		}
	}

	// ***********************************************
	// Task stuff
	// ***********************************************

	private static List<ActivityManager.RunningTaskInfo> getRunningTaskInfo(Activity activity) {
		final ActivityManager activityManager = (ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Inspects at most 100 running tasks.
		return activityManager.getRunningTasks(100);
	}

	private static boolean isLastActivity(Activity activity) {
		List<ActivityManager.RunningTaskInfo> taskList = getRunningTaskInfo(activity);
		String packageName = activity.getPackageName();
		for (ActivityManager.RunningTaskInfo task : taskList) {
			// Matches tasks whose base activity's package starts with this app's package name;
			// returns true as soon as one such task holds exactly one activity.
			if (task.baseActivity.getPackageName().startsWith(packageName)) {
				if (task.numActivities == 1) {
					return true;
				}
			}
		}
		return false;
	}

	// ************************************************
	// Inner Classes
	// ************************************************

	private static class TimeOutCountDownTimer extends CountDownTimer {

		/**
		 * Both values are in milliseconds, so the timer finishes after half a second; its tick
		 * callback does nothing.
		 */
		private final static long FLURRY_AD_TIMEOUT = 500;
		private final static long TICK_INTERVAL = 500;

		/**
		 * Held weakly so a pending timer does not keep a finished activity alive; onFinish skips
		 * an activity that was already collected.
		 */
		WeakReference<Activity> mActivityReference;

		public TimeOutCountDownTimer(Activity activity) {
			super(FLURRY_AD_TIMEOUT, TICK_INTERVAL);
			mActivityReference = new WeakReference<Activity>(activity);
		}

		@Override
		public void onFinish() {
			Activity activity = mActivityReference.get();
			if (activity != null) {
				activity.finish();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

	};

	public static class CocoBaseActivity extends Activity {

		private BroadcastReceiver closeMe = null;

		private void registerToCloseAll() {

			closeMe = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					finish();
				}
			};

			IntentFilter filter = new IntentFilter(
					"jp.elbeza.ccnmsg.broadcast.close_activity");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				// From Android 13 the receiver is registered as not exported, so only broadcasts
				// from this app reach it.
				registerReceiver(closeMe, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(closeMe, filter);
			}
		}

		protected void closeAll() {

			closeAllActivities(this);
		}

		protected boolean isLocked() {

			return !unlocked;
		}

		@Override
		protected void onDestroy() {

			super.onDestroy();

			// closeMe is null only if onCreate never ran, and then there is nothing to unregister.
			if (closeMe != null) {
				unregisterReceiver(closeMe);
			}
		}

		protected void onCreate(Bundle savedInstanceState) {

			registerToCloseAll();
			
			super.onCreate(savedInstanceState);
		}

		protected void onPause() {

			onAppPause();
			
			SoundHelper.pauseBgm();

			super.onPause();
		}

		protected void onResume() {

			onAppResume(this);
			
			SoundHelper.resumeBgm();

			super.onResume();
		}

		protected void onStop() {

			super.onStop();

			// Runs after super.onStop and relocks only if no other activity of the app resumed
			// since the last pause.
			onAppStop();
		}

		protected void onStart() {

			super.onStart();
		}

		protected void onRestart() {

			onAppRestart();

			super.onRestart();
		}

		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {

			if (processUnlockResult(this, requestCode, resultCode, data)) {
				// nothing to be done here.
			} else {

				super.onActivityResult(requestCode, resultCode, data);
			}
		}

		@Override
		public void onBackPressed() {
			// When this seems to be the app's last activity, a 500 ms timer is started that
			// finishes it if it is still referenced then; super.onBackPressed runs either way.
			if (isLastActivity(this)) {
				new TimeOutCountDownTimer(this).start();
			}
			super.onBackPressed();
		}

	}

	/**
	 * Same lifecycle hooks as CocoBaseActivity, built on FragmentActivity; its back key goes
	 * straight to the framework with no timeout timer.
	 */
	public static class CocoBaseFragmentActivity extends FragmentActivity {

		private BroadcastReceiver closeMe = null;

		private void registerToCloseAll() {

			closeMe = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					finish();
				}
			};

			IntentFilter filter = new IntentFilter(
					"jp.elbeza.ccnmsg.broadcast.close_activity");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(closeMe, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(closeMe, filter);
			}
		}

		protected void closeAll() {

			closeAllActivities(this);
		}

		protected boolean isLocked() {

			return !unlocked;
		}

		@Override
		protected void onDestroy() {

			super.onDestroy();

			if (closeMe != null) {
				unregisterReceiver(closeMe);
			}
		}

		protected void onCreate(Bundle savedInstanceState) {

			registerToCloseAll();

			super.onCreate(savedInstanceState);
		}

		protected void onPause() {

			onAppPause();
			
			SoundHelper.pauseBgm();

			super.onPause();
		}

		protected void onResume() {

			onAppResume(this);
			
			SoundHelper.resumeBgm();

			super.onResume();
		}

		protected void onStop() {

			super.onStop();

			onAppStop();
		}

		protected void onStart() {

			super.onStart();
		}

		protected void onRestart() {

			onAppRestart();

			super.onRestart();
		}

		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {

			if (processUnlockResult(this, requestCode, resultCode, data)) {
				// nothing to be done here.
			} else {

				super.onActivityResult(requestCode, resultCode, data);
			}
		}
		
		@Override
		public void onBackPressed() {
		    super.onBackPressed();
		}

	}

}
