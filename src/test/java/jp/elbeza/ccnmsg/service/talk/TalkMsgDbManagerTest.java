/*
 * Fills one room's database with five messages and checks how they read back: getRecentMsgs pages
 * backward in time but returns each page oldest first, getTalkMsgFrom returns what is newer than a
 * time, and createChatHistoryText writes one line per message that names the sender. Robolectric
 * gives each test a fresh application, so these five rows are the only ones.
 */
package jp.elbeza.ccnmsg.service.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkMessageModel;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkRoomModel.ParticipantDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A room's messages as the talk screen reads them back: pages of older ones, newer ones, the history export. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TalkMsgDbManagerTest {

    private TalkMsgDbManager db;

    @Before
    public void setUp() {
        // One manager per room, keyed by the room id "u1:u2".
        db = new TalkMsgDbManager(RuntimeEnvironment.getApplication(), "u1:u2");
        for (int i = 1; i <= 5; i++) {
            TalkMessageModel m = new TalkMessageModel();
            m.mid = "m" + i;
            // Gives rd 1000 to 5000, with odd messages sent by u1 and even ones by u2.
            m.rd = i * 1000;
            m.sndenc = i % 2 == 1 ? "u1" : "u2";
            m.txt = "t" + i;
            db.addTalkMsgData(m);
        }
    }

    @After
    public void tearDown() {
        db.close();
    }

    private static List<Long> rds(List<TalkMessageModel> list) {
        List<Long> out = new ArrayList<Long>();
        for (TalkMessageModel m : list) {
            out.add(m.rd);
        }
        return out;
    }

    @Test
    public void pagesGoBackwardsOldestFirstAndNewerOnesFollowATime() {
        // -1 means start from the newest: the three newest messages, returned oldest first.
        assertEquals(Arrays.asList(3000L, 4000L, 5000L), rds(db.getRecentMsgs(-1, 3)));
        // A page before 3000 excludes 3000 itself; only two older messages remain, fewer than the
        // page size of 3.
        assertEquals(Arrays.asList(1000L, 2000L), rds(db.getRecentMsgs(3000, 3)));
        // Strictly newer than 3000, so 3000 is not repeated.
        assertEquals(Arrays.asList(4000L, 5000L), rds(db.getTalkMsgFrom(3000)));
    }

    @Test
    public void historyNamesEachSenderByLocalNicknameElseNickname() {
        ParticipantDetail ann = new ParticipantDetail();
        ann.uidenc = "u1";
        ann.nickname = "Ann";
        ParticipantDetail bob = new ParticipantDetail();
        bob.uidenc = "u2";
        bob.nickname = "Bob";
        bob.local_nickname = "Bobby";
        String[] lines = db.createChatHistoryText(new ArrayList<ParticipantDetail>(Arrays.asList(ann, bob))).split("\n");
        // One line before the five message lines, so lines[1] is t1.
        assertEquals(6, lines.length);
        assertTrue(lines[1], lines[1].endsWith(" Ann : t1"));
        // u2 has a local_nickname, which wins over the nickname; u1 has none, so "Ann" is used.
        assertTrue(lines[2], lines[2].endsWith(" Bobby : t2"));
    }
}
