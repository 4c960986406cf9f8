/*
 * Acts as a screenless step that turns an alarm intent into a system notification and then closes
 * itself. It reads the title and message from extras. It drops the full-power message when the
 * colonian-info notification preference is off, and posts everything else unless ALARM_SHOW_NOTI
 * is false. After posting the full-power message it records the current time in preferences.
 */
package jp.elbeza.pocketcolony.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.common.util.CommonUtil;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;

public class PocketColonyAlarmActivity extends FragmentActivity {

    /**
     * Extra keys the sender uses to pass the alarm's title, message and display flags.
     */
    public static final String ALARM_TITLE = "alm_title";
    public static final String ALARM_MESSAGE = "alm_message";
    public static final String ALARM_SHOW_NOTI = "alm_show_noti";
    public static final String ALARM_SHOW_EXT = "alm_show_ext";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras there is nothing to show, so the activity closes at once.
        if (extras == null) {
            finish();
            return;
        }

        String title = extras.getString(ALARM_TITLE);
        String message = extras.getString(ALARM_MESSAGE);

        // full power alarm is skipped when colonian info notifications are off
        if (getString(R.string.m_alarm_full_power_svc).equals(message)
                && !ResourcesUtil.loadBoolPreference("pk_notification_colonian_info_flag")) {

            finish();
            return;
        }

        // A null or empty message posts nothing. ALARM_SHOW_NOTI defaults to true when the sender
        // leaves it out.
        if (!TextUtils.isEmpty(message)) {
            if (extras.getBoolean(ALARM_SHOW_NOTI, true)) {
                showNotification(title, message);
            }
        }
        // Every path ends in finish, so this activity never stays on screen.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void showNotification(String title, String message) {
        NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, AvatarActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        // A missing or empty title falls back to the app name.
        if (CommonUtil.isEmptyString(title)) {
            title = getString(R.string.app_name);
        }

        Notification.Builder builder = new Notification.Builder(this)
                .setTicker(message).setContentTitle(title).setContentText(message).setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ico_notification)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setWhen(Calendar.getInstance().getTimeInMillis()).setAutoCancel(true)
                .setStyle(new Notification.BigTextStyle().bigText(message));

        // On Android 8.0 and later a notification must name a channel; this one uses the
        // "pocketcolony" channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("pocketcolony");
        }

        Notification notification = builder.build();

        // 진동 켜질때만.
        if (!ResourcesUtil.isContainPreference("pk_push_vibration")
                || ResourcesUtil.loadBoolPreference("pk_push_vibration")) {

            // Reached when the vibration preference was never saved or is true, so vibration is on
            // by default.
            notification.defaults = Notification.DEFAULT_VIBRATE;
        }
        // 소리 켜질때만.
        if (!ResourcesUtil.isContainPreference("pk_push_sound")
                || ResourcesUtil.loadBoolPreference("pk_push_sound")) {

            // Same default-on rule as vibration: the bundled alarm sound plays unless the user
            // turned sound off.
            notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.alm_sound);
        }

        // The id is always 0, so a new alarm replaces the previous notification instead of
        // stacking.
        notiManager.notify(0, notification);

        if (getString(R.string.m_alarm_full_power_svc).equals(message)) {
            // save last full power time
            DebugManager.printLog("-------- save last pop time " + System.currentTimeMillis() + " ----------");
            // Saved only for the full-power message and only after it has been posted, not when it
            // was skipped earlier.
            ResourcesUtil.saveLongPreference("pk_last_full_power_review", System.currentTimeMillis());
        }
    }

}
