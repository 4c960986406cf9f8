/*
 * Turns an alarm broadcast into a notification that opens AvatarActivity when tapped, using the
 * title and msg extras and doing nothing when the message is missing or empty. A message equal to
 * the m_alarm_full_power_svc string gets extra checks. It is dropped while its preference flag
 * reads false, or within five hours of the last one shown, and its show time is saved after
 * posting.
 */
package jp.elbeza.pocketcolony.utility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AvatarActivity;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    private Context alarmReceiverContext;
    private String  title;
    private String  msg;

    @Override
    public void onReceive(Context context, Intent intent) {
        alarmReceiverContext = context;

        title = intent.getStringExtra("title");
        msg = intent.getStringExtra("msg");

        if(msg != null && !"".equals(msg)){
            // Full-power alarms stop here while pk_notification_colonian_info_flag reads false;
            // other messages are not affected by this flag.
            if(alarmReceiverContext.getString(R.string.m_alarm_full_power_svc).equals(msg) && !ResourcesUtil.loadBoolPreference("pk_notification_colonian_info_flag")) {
                return;
            }
            DebugManager.printLog("---------- AlarmBroadcastReceiver onReceive ----------");
            // レビュー誘導アラーム受信

            if(alarmReceiverContext.getString(R.string.m_alarm_full_power_svc).equals(msg) && ResourcesUtil.isContainPreference("pk_last_full_power_review")){
                // The throttle applies only once a previous show time has been stored, so the
                // first full-power alarm is never held back by it.
                long lastpoptime = ResourcesUtil.loadLongPreference("pk_last_full_power_review");
                // Five hours in milliseconds: 5 × 60 × 60 × 1000 = 18,000,000, so a previous show
                // at time T suppresses this alarm until T + 18,000,000.
                long limittime = lastpoptime + (5*60*60*1000);//5h
                DebugManager.printLog("------------ lastpoptime = " + lastpoptime + " limittime = " + limittime + " -------------");
                if(System.currentTimeMillis() < limittime){
                    //前回アラームから時間が経っていない場合は通知しない
                    return;
                }
            }

            NotificationManager manager = (NotificationManager) alarmReceiverContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent_none = new Intent(alarmReceiverContext, AvatarActivity.class);
            // CLEAR_TOP together with SINGLE_TOP reuses an AvatarActivity already at the top of
            // the task instead of stacking a new copy.
            intent_none.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(alarmReceiverContext, 0, intent_none, 0);

            Notification notification = new NotificationCompat.Builder(alarmReceiverContext)
                    .setTicker(msg)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.ico_notification)
                    .setLargeIcon(BitmapFactory.decodeResource(alarmReceiverContext.getResources(), R.drawable.ic_launcher))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .build();

            // A missing preference counts as on, so only a stored false turns vibration off; sound
            // below follows the same rule.
            if(!ResourcesUtil.isContainPreference("pk_push_vibration") || ResourcesUtil.loadBoolPreference("pk_push_vibration")){
                notification.defaults = Notification.DEFAULT_VIBRATE;
            }

            if (!ResourcesUtil.isContainPreference("pk_push_sound") || ResourcesUtil.loadBoolPreference("pk_push_sound")) {
                notification.sound = Uri.parse("android.resource://" + alarmReceiverContext.getPackageName() + "/2131492880");
            }

            // With the fixed id 0, each new alarm replaces any notification with id 0 still
            // showing, including one posted by AlarmStaminaBroadcastReceiver.
            manager.notify(0, notification);
            if(alarmReceiverContext.getString(R.string.m_alarm_full_power_svc).equals(msg)) {
                // The time is saved only after posting, so skipped or suppressed full-power alarms
                // do not restart the five-hour window.
                ResourcesUtil.saveLongPreference("pk_last_full_power_review", System.currentTimeMillis());
            }
        }
    }
}
