/*
 * Holds the Serializable talk models. A room (TalkRoomModel) holds its participants
 * (ParticipantDetail) and read positions (TalkMsgReadInfo), while TalkMsgResult carries one room's
 * messages (TalkMessageModel) and read info as a message call answers them. TalkRoomModel also
 * derives screen values from its own fields: the alarm index of ptype and a title built from tit
 * or the participants' names. ParticipantDetail converts into a FriendModel so a participant can
 * be handled like a friend.
 */
package jp.elbeza.ccnmsg.service.talk;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import jp.elbeza.ccnmsg.base.CmsgVariables;
import jp.elbeza.ccnmsg.service.friends.FriendDataConstants;
import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.ccnmsg.service.friends.UIEditHelper;

/**
 * Models of talk rooms and their messages. Gson fills them from the server JSON, so the field
 * names follow the response keys; fields starting with ui_ are screen state of this app.
 */
public class TalkModels
{
	/**
	 * One message of a room.
	 */
	public static class TalkMessageModel implements Serializable
	{
		private static final long serialVersionUID = 1L;

		/** message id; "temp" + send time until the server gives the real one */
		public String mid;
		/** room id */
		public String tid;
		public String txt;
		/** JSON of the message content (photo, stamp, system message...) */
		public String mdata;
		/**
		 * message kind; TalkMsgDbManager stores it as an INTEGER column
		 */
		public int mtype;
		/** sender's user key */
		public String sndenc;
		/** "V" visible */
		public String sta;
		/** registration time (ms) */
		public long rd;
		/** modification time (ms) */
		public long md;

		/** countdown: 0 none, under 1000 seconds not started, else the expiry time in ms */
		public long ui_rtime;
		/** full countdown time, the base of the bubble's fading */
		public long ui_total_rtime;
		/** "load older messages" row */
		public boolean ui_loader;
		/** date separator row of the list (never stored) */
		public boolean ui_date_sep;
	}

	/**
	 * Read position of one participant in a room.
	 */
	public static class TalkMsgReadInfo implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public String uidenc;
		/** last message id read */
		public String mid;
		public String udn;
		/** time read up to (ms) */
		public long rd;
		/** unread count */
		public int ucnt;
	}

	/**
	 * Messages and read info of one room, as the message calls answer.
	 */
	public static class TalkMsgResult implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public String tid;
		/** the message just sent */
		public TalkMessageModel msg;
		/**
		 * messages of the room; null when the answer has none
		 */
		public ArrayList<TalkMessageModel> messages;
		/**
		 * read positions of the participants; null when the answer has none
		 */
		public ArrayList<TalkMsgReadInfo> messagereadinfo;
		/** 1: the sent text was flagged, a warning is shown */
		public int sysalert;
	}

	/**
	 * A room and where to fetch its messages from.
	 */
	public static class TalkTidInfo
	{
		public String tid;
		/** time of the last message received */
		public long ld;
	}

	/**
	 * A talk room as the room list keeps it (TalkListDbManager).
	 */
	public static class TalkRoomModel extends UIEditHelper implements Serializable
	{
		private static final long serialVersionUID = 1L;

		/** ptype of each alarm index: 0 on ... 3 off */
		private static final String[] ALARM_TYPES = { "Y", "S", "V", "N" };

		/**
		 * room id; also names the room's message database in TalkMsgDbManager
		 */
		public String tid;
		/** "N" one to one, "G"/"C" group */
		public String type;
		/** last update time */
		public long rmd;
		/** modification time */
		public long md;
		public String tit;
		/** "H" hidden, "V" visible, "D" deleted, "B" blocked */
		public String sta;
		/** last message text */
		public String ltxt;
		/** sender of the last message */
		public String sndenc;
		/**
		 * participants, which may include the user; the title methods read it
		 */
		public ArrayList<ParticipantDetail> szdetail;
		/** last message id */
		public String mxm;
		/**
		 * read positions, one per participant
		 */
		public ArrayList<TalkMsgReadInfo> rz;
		public long grpid;
		/** auto delete time in seconds, 0 off */
		public int rtime;
		/** alarm type, see getAlarmType */
		public String ptype;
		/** alarm sound */
		public String btype;
		public boolean auto_del_on;
		/** background id, 0 none */
		public int bg_id;

		/**
		 * ptype of an alarm index (0 notify .. 3 no notify); out of range gives "Y".
		 */
		public static String getAlarmType(int index) {
			// Index 0 to 3 maps to "Y", "S", "V", "N"; for example getAlarmType(7) gives "Y".
			if (index < 0 || index >= ALARM_TYPES.length) {
				return ALARM_TYPES[0];
			}
			return ALARM_TYPES[index];
		}

		/**
		 * Alarm index of ptype; null or an unknown type is 0 (on, the list's default "Y").
		 */
		public int getAlarmIndex() {
			// equals is called on the constant, so a null ptype just matches nothing and the
			// method returns 0.
			for (int i = 0; i < ALARM_TYPES.length; i++) {
				if (ALARM_TYPES[i].equals(ptype)) {
					return i;
				}
			}
			return 0;
		}

		/**
		 * Title with the member count after it for a group of more than two members (always for
		 * type "Y"), e.g. "Trip (3)".
		 */
		public String getChatRoomTitle(Context context) {
			String title = getChatRoomTitleNoCnt(context);
			// The count is szdetail's size, so it includes the user's own entry when the server
			// lists it; a null szdetail counts 0.
			int count = szdetail == null ? 0 : szdetail.size();
			// Example: tit "Trip" with szdetail of the user and two others gives "Trip (3)"; a
			// type "N" room with two entries gives "Trip".
			if ("Y".equals(type) || count > 2) {
				return title + " (" + count + ")";
			}
			return title;
		}

		/**
		 * tit, or when it is empty the names of the other participants joined by ", " (each the
		 * local nickname, else the nickname).
		 */
		public String getChatRoomTitleNoCnt(Context context) {
			// A non-empty tit always wins; only a null or empty tit falls back to the participant
			// names.
			if (tit != null && tit.length() > 0) {
				return tit;
			}
			StringBuilder sb = new StringBuilder();
			if (szdetail != null) {
				for (ParticipantDetail detail : szdetail) {
					// The user's own entry (CMSG_USERKEY) is skipped, so the title lists only the
					// others.
					if (detail.uidenc != null && detail.uidenc.equals(CmsgVariables.CMSG_USERKEY)) {
						continue;
					}
					if (sb.length() > 0) {
						sb.append(", ");
					}
					// Only a null local_nickname falls back to nickname; an empty one is used as
					// it is.
					sb.append(detail.local_nickname != null ? detail.local_nickname : detail.nickname);
				}
			}
			return sb.toString();
		}

		/**
		 * One participant of the room.
		 */
		public static class ParticipantDetail implements Serializable
		{
			private static final long serialVersionUID = 1L;

			public String uidenc;
			public String nickname;
			public String local_nickname;
			public String comment;
			public String suid;
			public String photoPath;
			public String photoThumbPath;
			/** FriendDataConstants.RELATION_*; not registered until set from the friend list */
			public int relation = FriendDataConstants.RELATION_NONE;

			/**
			 * The participant as a FriendModel (userkey = uidenc, serviceuserid = suid, photourl =
			 * photoPath, photothumburl = photoThumbPath).
			 */
			public FriendModel getFriendModel() {
				// Returns a new FriendModel on each call; fields not listed stay at FriendModel's
				// defaults.
				FriendModel model = new FriendModel();
				model.userkey = uidenc;
				model.nickname = nickname;
				model.local_nickname = local_nickname;
				model.comment = comment;
				model.serviceuserid = suid;
				model.photourl = photoPath;
				model.photothumburl = photoThumbPath;
				model.relation = relation;
				return model;
			}
		}
	}
}
