package jp.elbeza.ccnmsg.activity.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import jp.elbeza.ccnmsg.activity.main.MainScreenWithPager;
import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkMessageModel;
import jp.elbeza.ccnmsg.service.talk.TalkMsgDbManager;
import jp.elbeza.pocketcolony.R;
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
        PocketColonyDirector.getInstance().setStartUpAuth(null);
    }

    @Test
    public void textSentInTheRoomTheGameOpensIsStoredAndShown() throws Exception {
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

        CmsgTalkActivity talk = Robolectric.buildActivity(CmsgTalkActivity.class, opened[0]).setup().get();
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

    private static int indexOfMid(ArrayList<TalkMessageModel> list, String mid) {
        for (int i = 0; i < list.size(); i++) {
            if (mid.equals(list.get(i).mid)) {
                return i;
            }
        }
        return -1;
    }
}
