/*
 * Handles a stamina-recovery alarm in two independent steps. When the key extra is
 * CG_L_NOTIFICATION_KEY, it forwards the title and message as an in-app br_push_r broadcast. When
 * the message is non-empty, it posts a notification that opens AvatarActivity. A matching key with
 * an empty message therefore still sends the broadcast, and a message without that key still gets
 * a notification. Unlike AlarmBroadcastReceiver, there is no throttling and no saved timestamp.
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
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AvatarActivity;
import jp.elbeza.pocketcolony.common.util.CommonServiceLocator;

public class AlarmStaminaBroadcastReceiver extends BroadcastReceiver {

    private Context alarmReceiverContext;
    private String title;
    private String msg;
    private String key;

    @Override
    public void onReceive(Context context, Intent intent) {
        alarmReceiverContext = context;

        title = intent.getStringExtra("title");
        msg = intent.getStringExtra("msg");
        key = intent.getStringExtra("key");

        // 体力回復通知
        if(!TextUtils.isEmpty(key) && key.equals("CG_L_NOTIFICATION_KEY")) {
            // The broadcast carries the alarm under alm_title and alm_message, with alm_show_ext
            // false and p_code "c.m". It is sent through the application context from
            // CommonServiceLocator, not the receiver's context.
            Intent itnt = new Intent("br_push_r");
            itnt.putExtra("alm_title", title);
            itnt.putExtra("alm_show_ext", false);
            itnt.putExtra("alm_message", msg);
            itnt.putExtra("p_code", "c.m");
            CommonServiceLocator.getInstance().getApplication().getApplicationContext().sendBroadcast(itnt);
        }


        // This check is separate from the key test above, so the broadcast has already gone out
        // whether or not a notification follows.
        if(msg != null && !"".equals(msg)){

            NotificationManager manager = (NotificationManager) alarmReceiverContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent_none = new Intent(alarmReceiverContext, AvatarActivity.class);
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

            // As in AlarmBroadcastReceiver, vibration and sound stay on unless false has been
            // stored for their preference keys.
            if(!ResourcesUtil.isContainPreference("pk_push_vibration") || ResourcesUtil.loadBoolPreference("pk_push_vibration")){
                notification.defaults = Notification.DEFAULT_VIBRATE;
            }
            if(!ResourcesUtil.isContainPreference("pk_push_sound") || ResourcesUtil.loadBoolPreference("pk_push_sound")){
                notification.sound = Uri.parse("android.resource://" + alarmReceiverContext.getPackageName() + "/2131492880");
            }

            // Id 0 is shared with AlarmBroadcastReceiver, so each post replaces the other's
            // notification if one is showing.
            manager.notify(0, notification);
        }
    }
}
