package jp.elbeza.ccnmsg.service.talk;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import jp.elbeza.ccnmsg.base.CmsgVariables;
import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkRoomModel;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkRoomModel.ParticipantDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TalkModelsTest {

    @Test
    public void alarmTypeAndIndexMapBothWays() {
        TalkRoomModel room = new TalkRoomModel();
        for (int i = 0; i < 4; i++) {
            room.ptype = TalkRoomModel.getAlarmType(i);
            assertEquals(i, room.getAlarmIndex());
        }
        assertEquals("Y", TalkRoomModel.getAlarmType(0));
        assertEquals("N", TalkRoomModel.getAlarmType(3));
        // the room list's default "Y" and an unset type are "on"
        room.ptype = null;
        assertEquals(0, room.getAlarmIndex());
    }

    @Test
    public void titleIsTitOrTheOtherMembersWithTheirCount() {
        CmsgVariables.CMSG_USERKEY = "me";
        TalkRoomModel room = new TalkRoomModel();
        room.type = "G";
        room.szdetail = new ArrayList<ParticipantDetail>();
        room.szdetail.add(participant("me", "Me", null));
        room.szdetail.add(participant("a", "Ann", null));
        room.szdetail.add(participant("b", "Bob", "Bobby"));

        assertEquals("Ann, Bobby", room.getChatRoomTitleNoCnt(null));
        assertEquals("Ann, Bobby (3)", room.getChatRoomTitle(null));
        room.tit = "Trip";
        assertEquals("Trip (3)", room.getChatRoomTitle(null));

        room.szdetail.remove(2);
        room.tit = "Ann";
        room.type = "N";
        assertEquals("Ann", room.getChatRoomTitle(null));
    }

    @Test
    public void participantBecomesFriendModel() {
        ParticipantDetail p = participant("k1", "Ann", "Annie");
        p.comment = "c";
        p.suid = "12";
        p.photoPath = "big";
        p.photoThumbPath = "thumb";
        p.relation = 245;
        FriendModel f = p.getFriendModel();
        assertEquals("k1", f.userkey);
        assertEquals("Ann", f.nickname);
        assertEquals("Annie", f.local_nickname);
        assertEquals("c", f.comment);
        assertEquals("12", f.serviceuserid);
        assertEquals("big", f.photourl);
        assertEquals("thumb", f.photothumburl);
        assertEquals(245, f.relation);
    }

    private static ParticipantDetail participant(String uidenc, String nickname, String local) {
        ParticipantDetail p = new ParticipantDetail();
        p.uidenc = uidenc;
        p.nickname = nickname;
        p.local_nickname = local;
        return p;
    }
}
