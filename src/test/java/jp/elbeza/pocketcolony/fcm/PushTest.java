/*
 * Feeds hand-built data maps straight into a freshly created CustomFirebaseMessagingService and
 * checks what comes out: the notifications posted, read back through Robolectric's shadow
 * NotificationManager, the broadcasts ScreenHarness collects, the activities started and the talk
 * message database. setUp reports a launcher as the front task and starts the harness server over
 * the push resources; tests that need another device state, an empty task list or a screen that is
 * off, override it before calling receive. Each receive builds a new service instance, so no
 * service object is shared between pushes.
 */
package jp.elbeza.pocketcolony.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.elbeza.ccnmsg.activity.CmsgForceLogoutActivity;
import jp.elbeza.ccnmsg.activity.CmsgPushAlarmActivity;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkMessageModel;
import jp.elbeza.ccnmsg.service.talk.TalkMsgDbManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AvatarActivity;
import jp.elbeza.pocketcolony.activity.ScreenHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A push as Firebase hands it to the app's messaging service: a game notice, a messenger talk message and a
 * messenger log-out notice (screen off and on), each with the notification (and pop-up) the service makes of its data.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = getApplication();
    /**
     * The shadow of this manager keeps every posted notification, which is what lets
     * onlyNotification count them.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private ScreenHarness server;

    @Before
    public void setUp() throws Exception {
        // another app is in front, as the activity manager reports it
        ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
        // A launcher component on top means no screen of this app is reported in front when the
        // push arrives.
        home.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Home");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(home));

        // Started per test and stopped in tearDown; the talk message test needs it so the room's
        // new message can be fetched.
        server = ScreenHarness.server(tmp.getRoot()).serve(Paths.get("src/test/resources/push"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Arguments alternate key and value, so receive("msg", "out") gives the map {msg=out}; an odd
     * count would throw at keyValues[i + 1] on the last pass.
     */
    private static void receive(String... keyValues) {
        Map<String, String> data = new HashMap<String, String>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        Robolectric.buildService(CustomFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    /**
     * Fails unless exactly one notification was posted, so both a missing and a duplicated
     * notification are caught.
     */
    private Notification onlyNotification() {
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    @Test
    public void gameNoticeIsNotifiedAndOpensTheGameAtItsInnerLink() {
        // The title is the literal string "null", and the expected title is the app name; loc-key
        // c.m.2 with the argument Ann is expected as R.string.cm2 formatted with "Ann".
        receive("pattern", "{\"loc-key\":\"c.m.2\",\"loc-args\":[\"Ann\"]}", "title", "null", "inner_link", "shop:5");

        String text = app.getString(R.string.cm2, "Ann");
        Notification n = onlyNotification();
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, n.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent reads the intent held inside the PendingIntent, the one a tap on the
        // notification would start.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AvatarActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("shop:5", open.getStringExtra("launch_from_push_inner_link"));
        // the open game screens hear of it too
        List<Intent> told = ScreenHarness.broadcasts("br_push_r");
        assertEquals(1, told.size());
        assertEquals(text, told.get(0).getStringExtra("alm_message"));
        assertEquals("c.m.2", told.get(0).getStringExtra(CustomFirebaseMessagingService.PUSH_CODE));
    }

    @Test
    public void talkMessageWithNoTaskOfTheAppOpenIsNotified() {
        // no app task: the activity manager reports none
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());

        // The same push as the next test; only the empty task list differs, and it must still be
        // notified.
        receive("cm-m", "{\"c\":\"cm-m.a\",\"tid\":\"T1\"}", "pattern", "{\"loc-key\":\"P_7201\",\"loc-args\":[\"Ann\"]}",
                "msg", "Ann: hi", "title", "Ann");

        assertEquals(app.getString(R.string.m_push_P_7201, "Ann"), onlyNotification().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void talkMessageIsNotifiedAndTheRoomsNewMessageFetched() throws Exception {
        receive("cm-m", "{\"c\":\"cm-m.a\",\"tid\":\"T1\"}", "pattern", "{\"loc-key\":\"P_7201\",\"loc-args\":[\"Ann\"]}",
                "msg", "Ann: hi", "title", "Ann");

        Notification n = onlyNotification();
        assertEquals("Ann", n.extras.getString(Notification.EXTRA_TITLE));
        // the text names the sender (loc-args)
        String text = n.extras.getString(Notification.EXTRA_TEXT);
        assertEquals(app.getString(R.string.m_push_P_7201, "Ann"), text);
        // Checks that the loc-args value reaches the text independently of how the resource string
        // is worded.
        assertTrue(text, text.contains("Ann"));
        assertEquals(AvatarActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        List<Intent> added = ScreenHarness.broadcasts("jp.elbeza.ccnmsg.broadcast.message_add_push");
        assertEquals(1, added.size());
        // The tid in the broadcast's meta comes from the cm-m JSON of the push.
        assertEquals("T1", ((PushMetaData) added.get(0).getSerializableExtra("meta")).tid);

        // the room's new message comes from the server into its message database
        ScreenHarness.waitFor(() -> !mids("T1").isEmpty(), 10000);
        // waitFor only proves the list is non-empty; this also catches extra or wrong rows.
        assertEquals(Collections.singletonList("M2"), mids("T1"));
    }

    /** The mids of the room's messages in its message database. */
    private List<String> mids(String tid) {
        List<String> mids = new ArrayList<String>();
        // A new manager is opened for each call and closed after reading, since waitFor calls this
        // repeatedly while polling; at most 30 recent messages are read.
        TalkMsgDbManager db = new TalkMsgDbManager(app, tid);
        for (TalkMessageModel m : db.getRecentMsgs(-1, 30)) {
            mids.add(m.mid);
        }
        db.close();
        return mids;
    }

    @Test
    public void logoutNoticeWithTheScreenOffPopsUpAnAlarmThatCloses() {
        // The only difference from the next test: the power manager reports a non-interactive
        // screen.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);

        receive("cm-m", "{\"c\":\"cm-out\"}", "msg", "out");

        String text = app.getString(R.string.m_registration_logged_in_from_other);
        assertEquals(text, onlyNotification().extras.getString(Notification.EXTRA_TEXT));
        // getNextStartedActivity takes the first activity started since the push, here the alarm
        // pop-up.
        Intent popUp = shadowOf(app).getNextStartedActivity();
        assertEquals(CmsgPushAlarmActivity.class.getName(), popUp.getComponent().getClassName());

        // The pop-up is built from the very intent the service started, so its text comes from the
        // service's own extras.
        ActivityController<CmsgPushAlarmActivity> shown = Robolectric.buildActivity(CmsgPushAlarmActivity.class, popUp).setup();
        CmsgPushAlarmActivity alarm = shown.get();
        assertEquals(text, ((TextView) alarm.findViewById(R.id.i_txt_alarm_message)).getText().toString());
        assertEquals(View.GONE, alarm.findViewById(R.id.i_btn_go).getVisibility());
        alarm.findViewById(R.id.i_btn_close).performClick();
        assertTrue(alarm.isFinishing());
        // closed, it no longer listens for message pushes
        shown.pause().stop().destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("jp.elbeza.ccnmsg.broadcast.message_add_push")));
    }

    @Test
    public void logoutNoticeWithTheScreenOnOpensTheLogoutScreen() {
        // No setIsInteractive(false) here, unlike the previous test, so the screen-on path is
        // taken.
        receive("cm-m", "{\"c\":\"cm-out\"}", "msg", "out");

        Intent out = shadowOf(app).getNextStartedActivity();
        assertEquals(CmsgForceLogoutActivity.class.getName(), out.getComponent().getClassName());
        assertTrue(out.getBooleanExtra("kill", false));
    }
}
