package jp.elbeza.ccnmsg.activity.talk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import jp.elbeza.ccnmsg.activity.main.MainScreenWithPager;
import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.ccnmsg.base.CmsgVariables;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.common.security.CmsgAes128CryptUtil;
import jp.elbeza.ccnmsg.common.security.CmsgAesCryptUtil;
import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkMessageModel;
import jp.elbeza.ccnmsg.service.talk.TalkMsgDbManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.ScreenHarness;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.fcm.PushMetaData;
import jp.elbeza.pocketcolony.service.startup.StartUpNoAuthM;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The game hands a friend's mid to the messenger (as ProfileDialog does before startCmsg); the main
 * screen creates the one-to-one room on the server and opens it; a text typed and sent there goes to
 * the server, and the message the server confirms is stored in the room's message database and shown.
 */
@RunWith(RobolectricTestRunner.class)
public class CmsgTalkJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ScreenHarness server;

    @Before
    public void setUp() throws Exception {
        // a game player logged in to the messenger (the session it saved) with the tutorial done; the game's
        // startup turned the messenger on; a messenger friend (relation 10) whose game mid is 123
        ScreenHarness.messengerSignedIn();
        // the hosts came from string resources: the stand-in starts with them pointed at it
        server = ScreenHarness.server(tmp.getRoot()).serve(Paths.get("src/test/resources/cmsg"));
        FriendModel friend = new FriendModel();
        friend.userkey = "fk";
        friend.nickname = "Ann";
        friend.serviceuserid = "123";
        friend.relation = 10;
        ArrayList<FriendModel> friends = new ArrayList<FriendModel>();
        friends.add(friend);
        CocoDirector.getInstance().addNewFriendsToDb(friends);
    }

    @After
    public void tearDown() {
        server.stop();
        // the messenger's databases (the room T1 it knows) are closed, so the next test starts with none
        CocoDirector.getInstance().clearDirector();
        CmsgVariables.cmsgSetting = null;
        PocketColonyDirector.getInstance().setStartUpNoAuth(null);
        PocketColonyDirector.getInstance().setStartUpAuth(null);
    }

    @Test
    public void textSentInTheRoomTheGameOpensIsStoredAndShown() throws Exception {
        CmsgTalkActivity talk = openRoom();
        assertEquals("T1", talk.talk_data.tid);
        ((EditText) talk.findViewById(R.id.i_edt_message)).setText("hello");
        talk.findViewById(R.id.i_btn_send).performClick();

        ScreenHarness.waitFor(() -> indexOfMid(talk.msg_list, "M1") >= 0, 10000);
        // the temp bubble gave way to the confirmed message, shown once though the server sent it twice
        ArrayList<String> mids = new ArrayList<String>();
        for (TalkMessageModel m : talk.msg_list) {
            if (m.mid != null) {
                mids.add(m.mid);
            }
        }
        assertEquals(Arrays.asList("M1"), mids);
        int row = indexOfMid(talk.msg_list, "M1");
        assertTrue(ScreenHarness.hasText(talk.messageTimeline.getAdapter().getView(row, null, talk.messageTimeline), "hello"));
        String log = server.requests();
        assertTrue(log, log.contains("POST /rpc/talk/thread/create "));
        assertTrue(log, log.matches("(?s).*POST /rpc/talk/msg/add [^\\n]*txt=hello.*"));

        TalkMsgDbManager db = new TalkMsgDbManager(getApplication(), "T1");
        ArrayList<TalkMessageModel> stored = db.getRecentMsgs(-1, 30);
        db.close();
        assertEquals("hello", stored.get(indexOfMid(stored, "M1")).txt);
    }

    @Test
    public void cameraShotChosenWithPlusIsUploadedAndSent() throws Exception {
        // a camera shot where the game keeps them: the picture and the thumbnail the shots list lists
        Path camera = getApplication().getFilesDir().toPath().resolve("files/resources/ja/image2/camera");
        Path shot = Files.createDirectories(camera.resolve("screenshot")).resolve("1700000000@shot.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", shot.toFile());
        ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "png",
                Files.createDirectories(camera.resolve("thumb")).resolve("1700000000@shot.png").toFile());
        // the messenger setting (fetched after its friend list update) with S3 keys encrypted as the app decrypts them
        String key = CmsgAesCryptUtil.getPrivateKey();
        Path setting = Files.createDirectories(tmp.getRoot().toPath().resolve("rpc/app/config/info")).resolve("v2.json");
        Files.write(setting, String.format("{\"response\": {\"success\": true, \"uploads3setting\": {\"s3region\": \"ap-northeast-1\","
                + " \"s3bucket\": \"bucket\", \"s3accesskey\": \"%s\", \"s3secret\": \"%s\"}}}",
                CmsgAes128CryptUtil.encryptAes(key, "access"), CmsgAes128CryptUtil.encryptAes(key, "secret")).getBytes());

        // the game up behind the messenger: its startup data (the list screens need it) and its screen, whose engine
        // carries the messenger's friend list update, after which the messenger fetches its setting
        PocketColonyDirector.getInstance().setStartUpNoAuth(new StartUpNoAuthM());
        server.openGame();
        CmsgTalkActivity talk = openRoom();
        ScreenHarness.waitFor(() -> CmsgVariables.cmsgSetting != null, 10000);
        talk.findViewById(R.id.i_btn_more).performClick();
        Intent listed = shadowOf(talk).getNextStartedActivity();
        CommonListActivity list = Robolectric.buildActivity(CommonListActivity.class, listed).setup().get();
        ListView rows = ScreenHarness.find(list.getWindow().getDecorView(), ListView.class, l -> l.getCount() > 0);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_1).performClick();
        // the detail dialog with the args the list's tap gave showDialog; its send button returns the shot
        Bundle args = new Bundle();
        args.putInt("pokeshow_id", 0);
        args.putStringArrayList("pokeshow_list", new ArrayList<>(Arrays.asList("1700000000@shot.png")));
        args.putInt("userdata", 37770);
        args.putBoolean("viewtype", true);
        Button send = ScreenHarness.showLastDialog(list, args).findViewById(R.id.i_btn_go_select_friend);
        assertEquals("no layout text over the send face's word", "", send.getText().toString());
        send.performClick();
        assertTrue(list.isFinishing());
        shadowOf(talk).receiveResult(listed, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        // the photo's and the thumbnail's PUTs (one line each in the log), and the message
        ScreenHarness.waitFor(() -> server.requests().split("\nPUT /bucket/").length == 3
                && server.requests().contains("POST /rpc/talk/msg/add "), 10000);
        String log = server.requests();
        Matcher put = Pattern.compile("(?md)^PUT /(bucket/\\S+) ").matcher(log);
        List<String> puts = new ArrayList<>();
        while (put.find()) puts.add(put.group(1));
        String photo = puts.stream().filter(p -> !p.contains("/t-")).findFirst().get();
        String thumb = puts.stream().filter(p -> p.contains("/t-")).findFirst().get();
        assertArrayEquals(Files.readAllBytes(shot), Files.readAllBytes(tmp.getRoot().toPath().resolve(photo)));
        Matcher add = Pattern.compile("POST /rpc/talk/msg/add (\\S*)").matcher(log);
        assertTrue(log, add.find());
        Uri sent = Uri.parse("?" + add.group(1));
        assertEquals("12", sent.getQueryParameter("mtype"));
        JSONObject pokeshot = new JSONObject(sent.getQueryParameter("mdata")).getJSONObject("pokeshot");
        assertEquals("https://" + photo, pokeshot.getString("imgurl"));
        assertEquals("https://" + thumb, pokeshot.getString("t_imgurl"));
    }

    @Test
    public void textLinkWithoutEventTitleIsShownInTheRoom() throws Exception {
        // a text-link message (type 14) of Ann's stored in the room, its link with an event kind but no event title
        TalkMessageModel link = new TalkMessageModel();
        link.mid = "M9";
        link.tid = "T1";
        link.txt = "see";
        link.mtype = 14;
        link.mdata = "{\"txtlink\": {\"link\": \"a&eventkind=2\", \"linktitle\": \"go\"}}";
        link.sndenc = "fk";
        link.sta = "V";
        link.rd = link.md = 1700000000500L;
        TalkMsgDbManager db = new TalkMsgDbManager(getApplication(), "T1");
        db.addTalkMsgData(link);
        db.close();

        CmsgTalkActivity talk = openRoom();
        int row = indexOfMid(talk.msg_list, "M9");
        assertTrue(ScreenHarness.hasText(talk.messageTimeline.getAdapter().getView(row, null, talk.messageTimeline), "see"));
    }

    @Test
    public void olderPageTakesTheLoaderRowsPlaceOnTheUiThread() throws Exception {
        TalkMsgDbManager db = new TalkMsgDbManager(getApplication(), "T1");
        db.addTalkMsgData(message("M9", "new", 1700000000500L));
        db.close();
        CmsgTalkActivity talk = openRoom();
        // an older message of the room than the page shown, and the loader row over the page
        TalkMessageModel older = message("M0", "old", 1600000000500L);
        talk.mTalkMsgDbManager.addTalkMsgData(older);
        TalkMessageModel loader = new TalkMessageModel();
        loader.ui_loader = true;
        loader.sta = "V";
        talk.msg_list.add(0, loader);
        shadowOf(Looper.getMainLooper()).idle();

        talk.adapter.getView(0, null, talk.messageTimeline);
        // the page is read on the adapter's thread, which hands the change to the UI thread: until that runs, the
        // list shows the same rows
        String reader = CmsgTalkActivity.TalkTimelineAdapter.class.getName() + "$";
        long end = System.currentTimeMillis() + 10000;
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().startsWith(reader))
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertSame(loader, talk.msg_list.get(0));
        ScreenHarness.waitFor(() -> indexOfMid(talk.msg_list, "M0") >= 0, 10000);
        assertFalse(talk.msg_list.contains(loader));
        assertTrue(indexOfMid(talk.msg_list, "M0") < indexOfMid(talk.msg_list, "M9"));
    }

    @Test
    public void backgroundIdWithoutItsDataOpensTheRoomWithDefaultColours() throws Exception {
        // the background last chosen for all rooms, and then the one chosen for this room, are ids the list lacks
        PreferenceManager.getDefaultSharedPreferences(getApplication()).edit()
                .putInt("jp.elbeza.ccnmsg.pref.talk_bg_id", 9).commit();
        CmsgTalkActivity talk = openRoom();
        assertNull(talk.bg_theme);
        talk.talk_data.bg_id = 9;
        talk.applyTalkRoomBg();
        assertNull(talk.bg_theme);
    }

    @Test
    public void countdownMessageThatRunsOutLeavesTheOpenRoom() throws Exception {
        // a message of Ann's with a countdown of one second, which starts when the room shows it
        TalkMessageModel brief = message("M8", "gone soon", 1700000000500L);
        brief.ui_rtime = 1;
        TalkMsgDbManager db = new TalkMsgDbManager(getApplication(), "T1");
        db.addTalkMsgData(brief);
        db.close();

        CmsgTalkActivity talk = openRoom();
        assertTrue(indexOfMid(talk.msg_list, "M8") >= 0);
        ScreenHarness.waitWithClock(() -> indexOfMid(talk.msg_list, "M8") < 0);
    }

    @Test
    public void roomRemovedWhileOpenTakesLaterThreadUpdates() throws Exception {
        CmsgTalkActivity talk = openRoom();
        // the room leaves the local list (as leaving it does); then Ann's profile update, and the room's thread
        // update twice
        CocoDirector.getInstance().getTalkListDbManager().deleteTalkData("T1");
        PushMetaData ann = new PushMetaData();
        ann.sukey = "fk";
        getApplication().sendBroadcast(new Intent("jp.elbeza.ccnmsg.broadcast.friends_updated").putExtra("ba_push_meta", ann));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 2; i++) {
            Intent updated = new Intent("jp.elbeza.ccnmsg.broadcast.thread_updated");
            updated.putExtra("ba_tid", "T1");
            getApplication().sendBroadcast(updated);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("T1", talk.talk_data.tid);
    }

    @Test
    @Config(qualifiers = "w360dp-h598dp-xxhdpi")
    public void videoPreviewOnADisplayLessItsBarsTakesTheCameraSizeOfItsShape() throws Exception {
        // a 1080x1920 phone whose display reports 1080x1794 without its navigation bar; the camera's 16:9 sizes
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("preview-size-values", "1920x1080,1280x720,640x480");
        camera.release();

        CmsgVideoCaptureActivity capture = Robolectric.buildActivity(CmsgVideoCaptureActivity.class).setup().get();
        SurfaceView preview = capture.findViewById(R.id.camera_preview_surface_view);
        capture.surfaceCreated(preview.getHolder());
        capture.surfaceChanged(preview.getHolder(), 0, 1080, 1794);
        assertEquals(1280, parameters.getPreviewSize().width);
        assertEquals(720, parameters.getPreviewSize().height);
    }

    /** A text message of Ann's in the room. */
    private static TalkMessageModel message(String mid, String txt, long rd) {
        TalkMessageModel m = new TalkMessageModel();
        m.mid = mid;
        m.tid = "T1";
        m.txt = txt;
        m.mtype = 1;
        m.mdata = "{\"txt\": {\"fontsize\": 14}, \"rtime\": 0}";
        m.sndenc = "fk";
        m.sta = "V";
        m.rd = m.md = rd;
        return m;
    }

    /** The room the messenger opens for Ann once the game hands over her mid (as ProfileDialog does before startCmsg). */
    private CmsgTalkActivity openRoom() throws Exception {
        Bundle b = new Bundle();
        b.putString("CMSG_2_POKETOMOMID", "123");
        CmsgServiceLocator.getInstance().setStartUpBundle(b);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        CmsgServiceLocator.getInstance().startCmsg(game);
        Intent entered = shadowOf(game).getNextStartedActivity();
        assertEquals(MainScreenWithPager.class.getName(), entered.getComponent().getClassName());
        MainScreenWithPager main = Robolectric.buildActivity(MainScreenWithPager.class, entered).setup().get();

        Intent[] opened = new Intent[1];
        ScreenHarness.waitFor(() -> (opened[0] = shadowOf(main).getNextStartedActivity()) != null, 10000);
        assertEquals(CmsgTalkActivity.class.getName(), opened[0].getComponent().getClassName());
        return Robolectric.buildActivity(CmsgTalkActivity.class, opened[0]).setup().get();
    }

    private static int indexOfMid(ArrayList<TalkMessageModel> list, String mid) {
        for (int i = 0; i < list.size(); i++) {
            if (mid.equals(list.get(i).mid)) {
                return i;
            }
        }
        return -1;
    }
}
