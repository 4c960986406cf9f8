/*
 * Runs the app's alarm paths under Robolectric, reading the shadow alarm and notification
 * managers. The first test puts a maintenance answer in a temporary folder, starts the
 * ScreenHarness server over it and launches AvatarActivity through EngineHost. It then registers
 * and cancels a local push through JNIInterface.onLayerActionFromJNI as the engine would, passing
 * the alarm's saved intent to AlarmStaminaBroadcastReceiver in between. The other two tests call
 * AlarmBroadcastReceiver.onReceive directly, with the pk_notification_colonian_info_flag
 * preference set through ResourcesUtil, and count what the notification manager holds.
 */
package jp.elbeza.pocketcolony.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AvatarActivity;
import jp.elbeza.pocketcolony.activity.EngineHost;
import jp.elbeza.pocketcolony.activity.ScreenHarness;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The app's alarms: a local push the engine registers on the game screen is set with the alarm manager and,
 * when it goes off, notified; the full-power alarm the game sets is notified under its own rules.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * A fresh folder for each test, removed afterwards; it is the root the harness server is
     * given.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = getApplication();
    /**
     * Taken from the application, the same context both receivers are given, so their
     * notifications show up in this manager's shadow.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Set only in the first test; tearDown stops it even when an assertion has failed.
     */
    private ScreenHarness server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void localPushTheEngineRegistersGoesOffAsANotificationAndCanBeCancelled() throws Exception {
        File maintenance = new File(tmp.getRoot(), "monitor/maintenance.txt");
        maintenance.getParentFile().mkdirs();
        Files.write(maintenance.toPath(), "{\"success\":false}".getBytes(StandardCharsets.UTF_8));
        server = ScreenHarness.server(tmp.getRoot());
        AvatarActivity game = (AvatarActivity) EngineHost.launch();
        // the game screen sets its alarms through its own context's alarm manager
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);

        // firesec 60 asks for the push 60 seconds ahead; the same key is all that the later cancel
        // sends.
        String push = "{\"key\":\"CG_L_NOTIFICATION_KEY\",\"firesec\":60,\"msg\":\"Stamina is full\"}";
        long asked = System.currentTimeMillis();
        JNIInterface.onLayerActionFromJNI(push, ALSL_ACTION_ID.REGIST_LOCAL_PUSH.value(), 0);
        // Runs what the call posted to the main looper before the alarm manager is read.
        shadowOf(Looper.getMainLooper()).idle();

        List<ScheduledAlarm> set = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, set.size());
        ScheduledAlarm alarm = set.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // A bracket, because the exact clock is unknown: if asked is 1000000 ms, the trigger must
        // lie between 1060000 and the current time plus 60000, so the 60 seconds became 60000 ms
        // added to the clock at registration.
        assertTrue(alarm.getTriggerAtMs() >= asked + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);

        // it goes off: the system hands the alarm's intent to its receiver
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmStaminaBroadcastReceiver.class.getName(), fired.getComponent().getClassName());
        new AlarmStaminaBroadcastReceiver().onReceive(app, fired);
        // One notification, with msg as its text and a tap intent that opens AvatarActivity.
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Stamina is full", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(AvatarActivity.class.getName(), shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        // The receiver also sends exactly one br_push_r broadcast, with the same message in the
        // alm_message extra.
        List<Intent> told = ScreenHarness.broadcasts("br_push_r");
        assertEquals(1, told.size());
        assertEquals("Stamina is full", told.get(0).getStringExtra("alm_message"));

        // The same action path with CANCEL_LOCAL_PUSH and only the key; once the looper has run,
        // no alarm is left.
        JNIInterface.onLayerActionFromJNI("{\"key\":\"CG_L_NOTIFICATION_KEY\"}", ALSL_ACTION_ID.CANCEL_LOCAL_PUSH.value(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        game.finish();
    }

    @Test
    public void fullPowerAlarmIsNotifiedOnlyWithColonianNoticesOnAndOncePerFiveHours() {
        // the alarm as the game sets it (setFullPowerAlarm)
        Intent fullPower = new Intent(app, AlarmBroadcastReceiver.class)
                .putExtra("title", app.getString(R.string.m_alarm_title))
                .putExtra("msg", app.getString(R.string.m_alarm_full_power_svc));

        // Flag off: the full-power alarm is dropped and nothing is shown.
        ResourcesUtil.saveBoolPreference("pk_notification_colonian_info_flag", false);
        new AlarmBroadcastReceiver().onReceive(app, fullPower);
        assertEquals(0, shadowOf(notifications).size());

        // Flag on: one notification whose title and text are the intent's title and msg extras.
        ResourcesUtil.saveBoolPreference("pk_notification_colonian_info_flag", true);
        new AlarmBroadcastReceiver().onReceive(app, fullPower);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(app.getString(R.string.m_alarm_title), shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.m_alarm_full_power_svc), shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        // After clearing, the same alarm sent again at once shows nothing, so a full-power notice
        // just shown holds the next one back.
        notifications.cancelAll();
        new AlarmBroadcastReceiver().onReceive(app, fullPower);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void otherAlarmIsNotifiedWithinFiveHoursOfTheFullPowerOne() {
        ResourcesUtil.saveBoolPreference("pk_notification_colonian_info_flag", true);
        new AlarmBroadcastReceiver().onReceive(app, new Intent(app, AlarmBroadcastReceiver.class)
                .putExtra("title", app.getString(R.string.m_alarm_title)).putExtra("msg", app.getString(R.string.m_alarm_full_power_svc)));
        assertEquals(1, shadowOf(notifications).size());
        assertTrue(ResourcesUtil.isContainPreference("pk_last_full_power_review"));

        // a local push a web page set (NativeWebView.setLocalPushAlarm) goes off right after
        notifications.cancelAll();
        // Typed event_start and carrying its own title and message, this alarm is still shown
        // right after the full-power notice, so the hold-back does not apply to it.
        new AlarmBroadcastReceiver().onReceive(app, new Intent(app, AlarmBroadcastReceiver.class).setType("event_start")
                .putExtra("title", "\u30dd\u30b1\u30b3\u30ed").putExtra("msg", "The event starts"));
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("The event starts", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
