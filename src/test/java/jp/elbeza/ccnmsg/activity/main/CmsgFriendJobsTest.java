package jp.elbeza.ccnmsg.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.elbeza.ccnmsg.activity.righthidden.FragmentSearchResult;
import jp.elbeza.ccnmsg.activity.righthidden.FragmentSearchShakeCmsg;
import jp.elbeza.ccnmsg.activity.talk.CmsgTalkActivity;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.common.MrConnect;
import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkMessageModel;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkMsgReadInfo;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkRoomModel;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkRoomModel.ParticipantDetail;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.EngineHost;
import jp.elbeza.pocketcolony.activity.ScreenHarness;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * A new messenger user's first jobs: adding or blocking the user of a talk room who is no friend yet, the friend list,
 * the recommend tab's list from the server and its shake search (also when the app is left during it), and Mr Connect's
 * room with its greeting.
 */
@RunWith(RobolectricTestRunner.class)
public class CmsgFriendJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ScreenHarness server;

    @Before
    public void setUp() throws Exception {
        ScreenHarness.messengerSignedIn();
        server = ScreenHarness.server(tmp.getRoot()).serve(Paths.get("src/test/resources/cmsgfriends"));
    }

    @After
    public void tearDown() {
        server.stop();
        // the messenger's databases (the rooms and friends a test made) are closed, so the next test starts with none
        CocoDirector.getInstance().clearDirector();
        PocketColonyDirector.getInstance().setStartUpAuth(null);
    }

    @Test
    public void nonFriendOfATalkRoomIsAddedAndTheBarHides() throws Exception {
        CmsgTalkActivity talk = roomWithBob("T2", "uk");
        View bar = talk.findViewById(R.id.i_lay_unknown_user);
        assertEquals(View.VISIBLE, bar.getVisibility());
        talk.findViewById(R.id.i_btn_add).performClick();

        ScreenHarness.waitFor(() -> bar.getVisibility() == View.GONE, 10000);
        String log = server.requests();
        assertTrue(log, log.contains("POST /rpc/friends/recommendlist "));
        // Bob is not among the recommended (Carol, Dave): the add goes out as an address book update
        assertTrue(log, log.matches("(?s).*POST /rpc/friends/updatefriendinfo [^\\n]*uk.*"));
        assertEquals(10, CocoDirector.getInstance().getRelation("uk"));
    }

    @Test
    public void nonFriendOfATalkRoomIsBlockedAndTheFieldIsShut() throws Exception {
        // its own room and key: the messenger's databases outlive a test, and the add test makes "uk" a friend
        CmsgTalkActivity talk = roomWithBob("T3", "bk");
        View bar = talk.findViewById(R.id.i_lay_unknown_user);
        assertEquals(View.VISIBLE, bar.getVisibility());
        talk.findViewById(R.id.i_btn_block).performClick();

        // the server answers the block with Bob's row at relation 0
        ScreenHarness.waitFor(() -> bar.getVisibility() == View.GONE, 10000);
        String log = server.requests();
        assertTrue(log, log.matches("(?s).*POST /rpc/friends/changefriendstate/v2 [^\\n]*bk.*"));
        assertFalse(talk.findViewById(R.id.i_edt_message).isEnabled());
        assertFalse(talk.findViewById(R.id.i_btn_send).isEnabled());
    }

    /** A one-to-one room with Bob, who is in no friend list of this user, opened. */
    private static CmsgTalkActivity roomWithBob(String tid, String userkey) {
        addRoomWithBob(tid, userkey);
        return Robolectric.buildActivity(CmsgTalkActivity.class,
                CmsgTalkActivity.newIntent(getApplication(), tid)).setup().get();
    }

    /** The one-to-one room with Bob in the talk list (not opened). */
    /** A friend (relation 10) in the local friend table. */
    private static FriendModel addFriend(String userkey, String nickname) {
        FriendModel friend = new FriendModel();
        friend.userkey = userkey;
        friend.nickname = nickname;
        friend.relation = 10;
        CocoDirector.getInstance().addNewFriendsToDb(new ArrayList<FriendModel>(Arrays.asList(friend)));
        return friend;
    }

    private static void addRoomWithBob(String tid, String userkey) {
        TalkRoomModel room = new TalkRoomModel();
        room.tid = tid;
        room.type = "N";
        room.mxm = "2";
        room.szdetail = new ArrayList<ParticipantDetail>();
        room.rz = new ArrayList<TalkMsgReadInfo>();
        for (String[] user : new String[][] {{"me1", "Me"}, {userkey, "Bob"}}) {
            ParticipantDetail p = new ParticipantDetail();
            p.uidenc = user[0];
            p.nickname = user[1];
            p.suid = "0"; // the block reads it as a number
            room.szdetail.add(p);
            TalkMsgReadInfo read = new TalkMsgReadInfo();
            read.uidenc = user[0];
            room.rz.add(read);
        }
        CocoDirector.getInstance().getTalkListDbManager().addTalkData(room);
    }

    @Test
    public void recommendTabShowsTheServersRecommendedRows() throws Exception {
        MainScreenWithPager main = Robolectric.buildActivity(MainScreenWithPager.class).setup().get();
        main.findViewById(R.id.i_btn_recommend).performClick();

        ScreenHarness.waitFor(() -> {
            ListView list = main.findViewById(R.id.recommend_list);
            return list != null && list.getAdapter().getCount() == 2;
        }, 10000);
        ListView list = main.findViewById(R.id.recommend_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(ScreenHarness.hasText(list.getAdapter().getView(0, null, list), "Carol"));
        assertTrue(ScreenHarness.hasText(list.getAdapter().getView(1, null, list), "Dave"));
        assertTrue(main.findViewById(R.id.i_btn_recommend).isSelected());
    }

    @Test
    public void friendTapAfterAFailedRoomCreateOpensTheRoom() throws Exception {
        addFriend("zk", "Zed");
        MainScreenWithPager main = Robolectric.buildActivity(MainScreenWithPager.class).setup().get();
        main.findViewById(R.id.i_btn_friend_list).performClick();
        ScreenHarness.waitFor(() -> rowOf(main, "Zed") >= 0, 10000);

        // the server has no answer to the room's creation yet: the first tap's try fails
        tapRow(main, "Zed");
        ScreenHarness.waitFor(() -> server.requests().contains("POST /rpc/talk/thread/create "), 10000);
        EngineHost.settle(1000, 5000);
        server.serve(Paths.get("src/test/resources/cmsg"));
        tapRow(main, "Zed");

        Intent[] opened = new Intent[1];
        ScreenHarness.waitFor(() -> (opened[0] = shadowOf(main).getNextStartedActivity()) != null, 10000);
        assertEquals(CmsgTalkActivity.class.getName(), opened[0].getComponent().getClassName());
        String log = server.requests();
        assertTrue(log, log.matches("(?s).*POST /rpc/talk/thread/create .*POST /rpc/talk/thread/create .*"));
    }

    @Test
    public void friendListLeavesNoRoomsMessageDatabaseOpen() throws Exception {
        addFriend("lk", "Bob");
        addRoomWithBob("T4", "lk");
        MainScreenWithPager main = Robolectric.buildActivity(MainScreenWithPager.class).setup().get();
        main.findViewById(R.id.i_btn_friend_list).performClick();
        // the friend tab in place of the talk tab (which lists the room under Bob's name too)
        shadowOf(Looper.getMainLooper()).idle();
        ScreenHarness.waitFor(() -> rowOf(main, "Bob") >= 0, 10000);

        // the row's message count is read from the room's message database, which is closed again
        ArrayList<SQLiteDatabase> open = ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
        for (SQLiteDatabase db : open) {
            assertFalse(db.getPath(), db.isOpen() && db.getPath().endsWith("talk_msg_T4.db"));
        }
    }

    private static int rowOf(MainScreenWithPager main, String nickname) {
        ListView list = main.findViewById(R.id.i_lst_friend_list);
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            if (ScreenHarness.hasText(list.getAdapter().getView(i, null, list), nickname)) return i;
        }
        return -1;
    }

    /** Taps the friend's row as the list does (not its block button): the row's position and item id. */
    private static void tapRow(MainScreenWithPager main, String nickname) {
        ListView list = main.findViewById(R.id.i_lst_friend_list);
        int row = rowOf(main, nickname);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The recommend tab's shake search, with the location allowed, an accelerometer and a fix at 35.68, 139.76. */
    private ActivityController<MainScreenWithPager> openShakeSearch() throws InterruptedException {
        shadowOf(getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SensorManager sensors = (SensorManager) getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        ActivityController<MainScreenWithPager> screen = Robolectric.buildActivity(MainScreenWithPager.class).setup();
        MainScreenWithPager main = screen.get();
        main.findViewById(R.id.i_btn_recommend).performClick();
        ScreenHarness.waitFor(() -> main.findViewById(R.id.search_by_huruhuru_button) != null, 10000);
        main.findViewById(R.id.search_by_huruhuru_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the screen's own LocationManager (one per context)
        ShadowLocationManager locations = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.68);
        fix.setLongitude(139.76);
        fix.setAccuracy(10);
        locations.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void shakeSendsTheFixAndSearchesNearIt() throws Exception {
        openShakeSearch();
        // a still sample, then one 300 apart 150 ms later: a shake
        shake(0, 100);
        ScreenHarness.waitFor(() -> server.requests().contains("/rpc/friends/geo/send "), 10000);
        // geo/near follows the send's reply after the wait for the other phone's broadcast (5 s on the looper's clock)
        ScreenHarness.waitWithClock(() -> server.requests().contains("/rpc/friends/geo/near "));
        String log = server.requests();
        // the fix's longitude as x, latitude as y: sent first, then searched near
        assertTrue(log, log.matches("(?s).*POST /rpc/friends/geo/send [^\\n]*&x=139\\.76&y=35\\.68\\n"
                + ".*POST /rpc/friends/geo/near [^\\n]*&x=139\\.76&y=35\\.68\\n.*"));
    }

    @Test
    public void shakeRoundsAfterTheFirstSearchToo() throws Exception {
        openShakeSearch();

        // the first round ends with the other phone's broadcast of this round's id: searched at once
        shake(0, 100);
        ScreenHarness.waitFor(() -> count(server.requests(), "/rpc/friends/geo/send ") == 1, 10000);
        Matcher id = Pattern.compile("geoid=([^&\\s]+)").matcher(server.requests());
        assertTrue(id.find());
        shakeReceived(id.group(1));
        ScreenHarness.waitFor(() -> count(server.requests(), "/rpc/friends/geo/near ") == 1, 10000);

        // a shake more than 10 s later starts a new round; a stale broadcast in it leaves the wait to search
        Thread.sleep(10000);
        shake(100, 0);
        ScreenHarness.waitFor(() -> count(server.requests(), "/rpc/friends/geo/send ") == 2, 10000);
        shakeReceived(id.group(1));
        ScreenHarness.waitWithClock(() -> count(server.requests(), "/rpc/friends/geo/near ") == 2);
    }

    @Test
    public void shakeSentJustBeforeTheScreenStopsSearchesNothing() throws Exception {
        ActivityController<MainScreenWithPager> screen = openShakeSearch();
        shake(0, 100);
        // the shake's geo/send goes out, and the user leaves the app before its reply
        shadowOf(Looper.getMainLooper()).idle();
        screen.pause().stop();
        ScreenHarness.waitFor(() -> server.requests().contains("/rpc/friends/geo/send "), 10000);

        // well past the 5 s wait for the other phone's broadcast
        EngineHost.settle(2000, 5000, Duration.ofSeconds(1));
        assertEquals(0, count(server.requests(), "/rpc/friends/geo/near "));
    }

    @Test
    public void searchWithNoMatchEndingWhileTheScreenIsStoppedLeavesTheShakeScreen() throws Exception {
        ActivityController<MainScreenWithPager> screen = searchWhileTheScreenStops();
        screen.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().getSupportFragmentManager().findFragmentById(R.id.i_lay_content) instanceof FragmentSearchShakeCmsg);
    }

    @Test
    public void searchWithAMatchEndingWhileTheScreenIsStoppedShowsItOnReturn() throws Exception {
        Files.write(tmp.getRoot().toPath().resolve("rpc/friends/geo/near.json"),
                "{\"response\": {\"success\": true, \"data\": [{\"userkey\": \"gk\", \"nickname\": \"Gus\"}]}}"
                        .getBytes(StandardCharsets.UTF_8));
        ActivityController<MainScreenWithPager> screen = searchWhileTheScreenStops();
        screen.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().getSupportFragmentManager().findFragmentById(R.id.i_lay_content) instanceof FragmentSearchResult);
    }

    /** A shake matched by the other phone's broadcast, the screen stopped while geo/near is out, and its reply taken. */
    private ActivityController<MainScreenWithPager> searchWhileTheScreenStops() throws Exception {
        ActivityController<MainScreenWithPager> screen = openShakeSearch();
        shake(0, 100);
        ScreenHarness.waitFor(() -> count(server.requests(), "/rpc/friends/geo/send ") == 1, 10000);
        Matcher id = Pattern.compile("geoid=([^&\\s]+)").matcher(server.requests());
        assertTrue(id.find());
        shakeReceived(id.group(1));
        screen.pause().stop();
        ScreenHarness.waitFor(() -> count(server.requests(), "/rpc/friends/geo/near ") == 1, 10000);
        EngineHost.settle(1000, 5000);
        return screen;
    }

    /** Accelerometer samples 150 ms apart (real time, as onSensorChanged times them). */
    private static void shake(float... values) throws InterruptedException {
        SensorManager sensors = (SensorManager) getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (float v : values) {
            Thread.sleep(150);
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {v, v, v}).build());
        }
    }

    /** The other phone's shake push, as the messenger's push service broadcasts it. */
    private static void shakeReceived(String geoid) {
        getApplication().sendBroadcast(new Intent("jp.elbeza.ccnmsg.broadcast.shake_received")
                .setPackage(getApplication().getPackageName()).putExtra("ba_locationinfo", geoid));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int count(String log, String path) {
        return log.split(Pattern.quote(path), -1).length - 1;
    }

    @Test
    public void rankingTabAfterTheScreenIsRecreatedKeepsTheShownTab() throws Exception {
        ActivityController<MainScreenWithPager> screen = Robolectric.buildActivity(MainScreenWithPager.class).setup();
        screen.recreate();
        MainScreenWithPager main = screen.get();
        main.findViewById(R.id.i_btn_ranking).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(main.findViewById(R.id.i_btn_ranking).isSelected());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.i_lay_content) instanceof CmsgTalkRoomListFragment);
    }

    @Test
    public void anUnhiddenFriendIsAFriendAndNoLongerHidden() throws Exception {
        FriendModel yan = addFriend("yk", "Yan");
        CocoDirector director = CocoDirector.getInstance();
        assertTrue(director.hideFriend(yan));
        assertTrue(director.getFriendsDbManager().isHiddenMember("yk"));

        assertTrue(director.unhideFriend(yan));
        assertFalse(director.getFriendsDbManager().isHiddenMember("yk"));
        assertEquals(10, director.getRelation("yk"));
    }

    @Test
    public void mrConnectsRoomOpensAndShowsItsFirstLines() throws Exception {
        // the messenger's first setting makes Mr Connect's room (as the tutorial does), with its welcome
        MrConnect.createNewMrConnectThread(getApplication());
        ScreenHarness.waitFor(() -> !ScreenHarness.broadcasts("jp.elbeza.ccnmsg.broadcast.thread_updated").isEmpty(), 5000);
        // the room's creation starts the first script; it is resumed once the script has run to its end (the next
        // one waits for a knock), as Robolectric hands one receiver an ordered broadcast and another at once with
        // one shared result, which a device does not
        ActivityController<CmsgTalkActivity> room = Robolectric.buildActivity(CmsgTalkActivity.class,
                CmsgTalkActivity.newIntent(getApplication(), MrConnect.MR_CONNECT_ID)).create();
        ScreenHarness.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(getApplication())
                .getInt(MrConnect.PREF_LAST_DISPLAYED_SCRIPT, 0) == 1, 20000);
        CmsgTalkActivity talk = room.start().resume().visible().get();

        String[] script = getApplication().getResources().getStringArray(R.array.a_mr_connect_script_0);
        String first = script[0].split(";")[1];
        String second = script[1].split(";")[1];
        int row = indexOfText(talk.msg_list, first);
        assertTrue(row >= 0 && row < indexOfText(talk.msg_list, second));
        assertTrue(ScreenHarness.hasText(talk.messageTimeline.getAdapter().getView(row, null, talk.messageTimeline), first));
    }

    private static int indexOfText(ArrayList<TalkMessageModel> list, String txt) {
        for (int i = 0; i < list.size(); i++) {
            if (txt.equals(list.get(i).txt)) {
                return i;
            }
        }
        return -1;
    }
}
