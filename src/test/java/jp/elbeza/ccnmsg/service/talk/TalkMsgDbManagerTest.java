package jp.elbeza.ccnmsg.service.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.elbeza.ccnmsg.activity.talk.CmsgMessageList;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkMessageModel;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkRoomModel.ParticipantDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TalkMsgDbManagerTest {

    private Context context;
    private TalkMsgDbManager db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = new TalkMsgDbManager(context, "u1:u2");
    }

    @After
    public void tearDown() {
        db.close();
    }

    private static TalkMessageModel msg(String mid, long rd, String sndenc, String txt) {
        TalkMessageModel m = new TalkMessageModel();
        m.mid = mid;
        m.tid = "u1:u2";
        m.rd = rd;
        m.md = rd;
        m.sndenc = sndenc;
        m.txt = txt;
        m.sta = "V";
        m.mdata = "{}";
        m.mtype = 1;
        return m;
    }

    private static List<Long> rds(List<TalkMessageModel> list) {
        List<Long> out = new ArrayList<Long>();
        for (TalkMessageModel m : list) {
            out.add(m.rd);
        }
        return out;
    }

    @Test
    public void aMessageIsStoredOnceAndReadBackWithAllFields() {
        TalkMessageModel m = msg("m1", 100, "u1", "hello");
        m.ui_rtime = 10;
        assertTrue(db.addTalkMsgData(m));
        // the server sends the same message again (messages list and msg): not stored twice
        assertFalse(db.addTalkMsgData(msg("m1", 100, "u1", "changed")));
        assertEquals(1, db.countMessages());

        TalkMessageModel back = db.getRecentMsgs(-1, 30).get(0);
        assertEquals("m1", back.mid);
        assertEquals("u1:u2", back.tid);
        assertEquals("hello", back.txt);
        assertEquals("{}", back.mdata);
        assertEquals(1, back.mtype);
        assertEquals("u1", back.sndenc);
        assertEquals("V", back.sta);
        assertEquals(100, back.rd);
        assertEquals(100, back.md);
        assertEquals(10, back.ui_rtime);
    }

    @Test
    public void recentMessagesPageBackwardsOldestFirst() {
        for (int i = 1; i <= 50; i++) {
            db.addTalkMsgData(msg("m" + i, i, "u1", "t" + i));
        }
        CmsgMessageList newest = db.getRecentMsgs(-1, 30);
        assertEquals(30, newest.size());
        assertEquals(21, newest.get(0).rd);
        assertEquals(50, newest.get(29).rd);

        CmsgMessageList older = db.getRecentMsgs(21, 30);
        assertEquals(20, older.size());
        assertEquals(1, older.get(0).rd);
        assertEquals(20, older.get(19).rd);

        assertEquals(Arrays.asList(49L, 50L), rds(db.getTalkMsgFrom(48)));
        assertTrue(db.getTalkMsgFrom(50).isEmpty());
    }

    @Test
    public void countdownDeletionAndClearing() {
        db.addTalkMsgData(msg("m1", 1, "u1", "a"));
        db.addTalkMsgData(msg("m2", 2, "u2", "b"));
        db.addTalkMsgData(msg("temp3", 3, "u1", "c"));

        assertTrue(db.updateMsgRtime("m2", 5010000L));
        assertEquals(5010000L, db.getTalkMsgFrom(1).get(0).ui_rtime);

        db.deleteMsgs(new ArrayList<String>(Arrays.asList("temp3", "nothing")));
        assertEquals(Arrays.asList(1L, 2L), rds(db.getTalkMsgFrom(0)));
        assertTrue(db.deleteMsg("m1"));
        assertFalse(db.deleteMsg("m1"));
        assertEquals(1, db.countMessages());

        db.clearDb();
        assertEquals(0, db.countMessages());
    }

    @Test
    public void eachRoomHasItsOwnFileThatCanBeDeleted() {
        db.addTalkMsgData(msg("m1", 1, "u1", "a"));
        TalkMsgDbManager other = new TalkMsgDbManager(context, "G100");
        other.addTalkMsgData(msg("g1", 1, "u3", "x"));
        assertEquals(1, other.countMessages());
        other.close();
        // a database that is not a room's stays
        context.openOrCreateDatabase("friends_list.db", Context.MODE_PRIVATE, null).close();

        assertTrue(TalkMsgDbManager.deleteDbFile(context, "G100"));
        TalkMsgDbManager reopened = new TalkMsgDbManager(context, "G100");
        assertEquals(0, reopened.countMessages());
        reopened.close();

        db.close();
        TalkMsgDbManager.deleteDbFiles(context);
        assertFalse(Arrays.asList(context.databaseList()).contains("talk_msg_u1:u2.db"));
        assertTrue(Arrays.asList(context.databaseList()).contains("friends_list.db"));
        db = new TalkMsgDbManager(context, "u1:u2");
        assertEquals(0, db.countMessages());
    }

    @Test
    public void historyTextNamesTheSenders() {
        db.addTalkMsgData(msg("m1", 1000, "u1", "hi"));
        db.addTalkMsgData(msg("m2", 2000, "u2", "yo"));
        db.addTalkMsgData(msg("m3", 3000, "u9", null));

        ParticipantDetail me = new ParticipantDetail();
        me.uidenc = "u1";
        me.nickname = "Ann";
        ParticipantDetail friend = new ParticipantDetail();
        friend.uidenc = "u2";
        friend.nickname = "Bob";
        friend.local_nickname = "Bobby";
        String text = db.createChatHistoryText(new ArrayList<ParticipantDetail>(Arrays.asList(me, friend)));

        String[] lines = text.split("\n");
        assertEquals(4, lines.length);
        assertEquals("", lines[0]);
        assertTrue(lines[1], lines[1].endsWith(" Ann : hi"));
        assertTrue(lines[2], lines[2].endsWith(" Bobby : yo"));
        assertTrue(lines[3], lines[3].endsWith("  : "));
    }
}
