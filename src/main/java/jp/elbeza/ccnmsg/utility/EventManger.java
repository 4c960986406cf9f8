/*
 * Shows the event confirmation dialog only when two things hold. The event key stored in default
 * shared preferences must match the requested key, and the current time must lie strictly inside
 * the stored start and end window.
 */
package jp.elbeza.ccnmsg.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import java.util.Calendar;

import jp.elbeza.ccnmsg.activity.dialog.CmsgEventConfirmDialogFragment;
import jp.elbeza.ccnmsg.service.event.EventThread;

public class EventManger {

	private static final String TAG = EventManger.class.getSimpleName();

	public static void showEventDialog(Context ctx, FragmentManager fragmentManager, EventThread.EventKey key) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		String dbKey = prefs.getString("jp.elbeza.ccnmsg.pref.event_key", "");
		long start = prefs.getLong("jp.elbeza.ccnmsg.pref.event_start_time", -1);
		long end = prefs.getLong("jp.elbeza.ccnmsg.pref.event_end_time", -1);

		Calendar now = Calendar.getInstance();
		long nowTime = now.getTimeInMillis();

		// With nothing stored, the key defaults to an empty string and end to -1, so nowTime < end
		// fails and no dialog is shown.
		if (TextUtils.equals(dbKey, key.getKey()) && nowTime > start && nowTime < end) {
			CmsgEventConfirmDialogFragment.showMe(fragmentManager);
		}
	}

	public static void showInviteFriendEventDialog(Context ctx, FragmentManager fragmentManager) {
		showEventDialog(ctx, fragmentManager, EventThread.EventKey.FRIEND_INVITE);
	}

}
