/*
 * Keeps one SQLite database per talk room. The constructor opens it through DataBaseHelper, and
 * every method uses it through mDb until close(). Messages are keyed by mid, so storing a known
 * mid is ignored. They are read back through fromCursor, ordered by rd, the registration time. The
 * static methods find room databases by file name, so they work without an instance. Each instance
 * method first checks that mDb is open and otherwise returns false, null, 0, an empty text or
 * nothing.
 */
package jp.elbeza.ccnmsg.service.talk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import jp.elbeza.ccnmsg.activity.talk.CmsgMessageList;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkMessageModel;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkRoomModel.ParticipantDetail;
import jp.elbeza.ccnmsg.utility.DateFormatUtility;

/**
 * Messages of one talk room, in a database file of their own ("talk_msg_<tid>.db"), so a room's
 * history goes with its file (deleteDbFile).
 */
public class TalkMsgDbManager {
	/**
	 * File names are prefix + tid + suffix, for example "talk_msg_abc.db" for tid "abc";
	 * deleteDbFiles relies on this pattern.
	 */
	private static final String DB_FILENAME_PREFIX = "talk_msg_";
	private static final String DB_FILENAME_SUFFIX = ".db";
	private static final int    DB_VERSION       = 1;
	private static final String DB_TABLE_TALK_MSG = "TblTalkMsg";
	public static final String KEY_MID = "mid"; //メッセージID
	public static final String KEY_TID = "tid"; //ルームID
	public static final String KEY_TXT = "txt"; //テキスト
	public static final String KEY_MDATA = "mdata"; //メッセージデータ(JSON)
	public static final String KEY_MTYPE = "mtype"; //メッセージ種別
	public static final String KEY_SNDENC = "sndenc"; //送信者
	public static final String KEY_STA = "sta"; //状態
	public static final String KEY_RD = "rd"; //登録時間
	public static final String KEY_MD = "md"; //更新時間
	/**
	 * The rtime column stores TalkMessageModel.ui_rtime; the other ui_ fields are never stored.
	 */
	public static final String KEY_RTIME = "rtime"; //カウントダウン(ui_rtime)

	/**
	 * The columns read by every query; fromCursor looks columns up by name, so each one here must
	 * exist in the table.
	 */
	private String[] msg_columns = {KEY_MID, KEY_TID, KEY_TXT, KEY_MDATA, KEY_MTYPE, KEY_SNDENC,
			KEY_STA, KEY_RD, KEY_MD, KEY_RTIME };
	private SQLiteDatabase  mDb;
	private DataBaseHelper  mDbHelper;

	/**
	 *  A helper class managing database creation and version management.
	 */
	protected class DataBaseHelper extends SQLiteOpenHelper
	{
		public DataBaseHelper(Context context, String name, CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			// mid is the primary key, which lets addTalkMsgData reject a stored mid; rtime
			// defaults to 0, meaning no countdown.
			StringBuffer buf = new StringBuffer();
			buf.append("CREATE TABLE IF NOT EXISTS ").append(DB_TABLE_TALK_MSG).append(" (").
			append(KEY_MID).append(" TEXT NOT NULL PRIMARY KEY, ").
			append(KEY_TID).append(" TEXT, ").
			append(KEY_TXT).append(" TEXT, ").
			append(KEY_MDATA).append(" TEXT, ").
			append(KEY_MTYPE).append(" INTEGER, ").
			append(KEY_SNDENC).append(" TEXT, ").
			append(KEY_STA).append(" TEXT, ").
			append(KEY_RD).append(" INTEGER, ").
			append(KEY_MD).append(" INTEGER, ").
			append(KEY_RTIME).append(" INTEGER DEFAULT 0) ");
			db.execSQL(buf.toString());
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops the table and every stored message of the room, so raising
			// DB_VERSION clears history.
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_TALK_MSG);
			onCreate(db);
		}
	}

	/**
	 * Opens (creating it if needed) the message database of the room tid.
	 */
	public TalkMsgDbManager(Context context, String tid) {
		// Each instance opens the file of one room; messages of another room need another
		// instance.
		mDbHelper = new DataBaseHelper(context, getDbFileName(tid), null, DB_VERSION);
		try {
			mDb = mDbHelper.getWritableDatabase();
		} catch (SQLException sqle) {
			;
		}
	}

	private static String getDbFileName(String tid) {
		return DB_FILENAME_PREFIX + tid + DB_FILENAME_SUFFIX;
	}

	/**
	 * Deletes the message database of the room tid.
	 */
	public static boolean deleteDbFile(Context context, String tid) {
		// Returns false when the room has no database file.
		return context.deleteDatabase(getDbFileName(tid));
	}

	/**
	 * Deletes the message databases of every room.
	 */
	public static void deleteDbFiles(Context context) {
		// Only files starting with "talk_msg_" and ending in ".db" are deleted, so the app's other
		// databases stay.
		for (String name : context.databaseList()) {
			if (name.startsWith(DB_FILENAME_PREFIX) && name.endsWith(DB_FILENAME_SUFFIX)) {
				context.deleteDatabase(name);
			}
		}
	}

	public void close() {
		// Closing twice is harmless because the database is closed only while it is open.
		if (mDb.isOpen()) {
			mDb.close();
		}
	}

	/**
	 * Stores a message not stored yet. A message whose mid is already stored is left as it is and
	 * gives false, so a message the server sends twice is shown once.
	 */
	public boolean addTalkMsgData(TalkMessageModel data) {
		// A null model or a null mid stores nothing and gives false.
		if (!mDb.isOpen() || data == null || data.mid == null) {
			return false;
		}
		ContentValues vals = new ContentValues();
		vals.put(KEY_MID, data.mid);
		vals.put(KEY_TID, data.tid);
		vals.put(KEY_TXT, data.txt);
		vals.put(KEY_MDATA, data.mdata);
		vals.put(KEY_MTYPE, data.mtype);
		vals.put(KEY_SNDENC, data.sndenc);
		vals.put(KEY_STA, data.sta);
		vals.put(KEY_RD, data.rd);
		vals.put(KEY_MD, data.md);
		vals.put(KEY_RTIME, data.ui_rtime);
		boolean retVal = false;
		mDb.beginTransaction();
		try {
			// CONFLICT_IGNORE returns -1 for a mid already stored, so a duplicate gives false and
			// the stored row is left unchanged.
			retVal = (mDb.insertWithOnConflict(DB_TABLE_TALK_MSG, null, vals, SQLiteDatabase.CONFLICT_IGNORE) > 0);
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		return retVal;
	}

	/**
	 * Stores the countdown of a message (TalkMessageModel.ui_rtime).
	 */
	public boolean updateMsgRtime(String mid, long rtime) {
		if (!mDb.isOpen()) {
			return false;
		}
		ContentValues vals = new ContentValues();
		vals.put(KEY_RTIME, rtime);
		// Returns false when no stored message has this mid.
		return mDb.update(DB_TABLE_TALK_MSG, vals, KEY_MID + "=?", new String[] { String.valueOf(mid) }) > 0;
	}

	/**
	 * Deletes the stored message with this mid; returns false when none is stored.
	 */
	public boolean deleteMsg(String mid) {
		if (!mDb.isOpen()) {
			return false;
		}
		return mDb.delete(DB_TABLE_TALK_MSG, KEY_MID + "=?", new String[] { String.valueOf(mid) }) > 0;
	}

	/**
	 * Deletes the messages of the given mids (null: none), in one transaction.
	 */
	public void deleteMsgs(ArrayList<String> mids) {
		if (!mDb.isOpen() || mids == null || mids.size() == 0) {
			return;
		}
		// All deletes commit together; an exception rolls back every one, and unknown mids are
		// skipped.
		mDb.beginTransaction();
		try {
			for (String mid : mids) {
				mDb.delete(DB_TABLE_TALK_MSG, KEY_MID + "=?", new String[] { String.valueOf(mid) });
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * Deletes every message of the room.
	 */
	public void clearDb() {
		if (!mDb.isOpen()) {
			return;
		}
		// A null where clause removes every row but keeps the file; deleteDbFile removes the file
		// itself.
		mDb.delete(DB_TABLE_TALK_MSG, null, null);
	}

	public int countMessages() {
		if (!mDb.isOpen()) {
			return 0;
		}
		// Counts by reading every mid, so the cost grows with the size of the room.
		Cursor cursor = mDb.query(DB_TABLE_TALK_MSG, new String[] { KEY_MID }, null, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * The count messages before baseTime (rd), or the newest count ones when baseTime is negative,
	 * oldest first. Example: rd 1..50 stored, getRecentMsgs(-1, 30) gives rd 21..50 and
	 * getRecentMsgs(21, 30) gives rd 1..20.
	 */
	public CmsgMessageList getRecentMsgs(long baseTime, int count) {
		if (!mDb.isOpen()) {
			return null;
		}
		String selection = null;
		String[] args = null;
		// A negative baseTime adds no condition; otherwise the condition is strict, so a message
		// with rd equal to baseTime is excluded.
		if (baseTime >= 0) {
			selection = KEY_RD + "<?";
			args = new String[] { String.valueOf(baseTime) };
		}
		// Newest first with the limit, so the count messages nearest baseTime are picked.
		Cursor cursor = mDb.query(DB_TABLE_TALK_MSG, msg_columns, selection, args, null, null,
				KEY_RD + " DESC", String.valueOf(count));
		CmsgMessageList list = new CmsgMessageList();
		try {
			while (cursor.moveToNext()) {
				// Inserting at the front reverses the descending rows, so the list comes out
				// oldest first.
				list.add(0, fromCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Messages after time (rd), oldest first.
	 */
	public ArrayList<TalkMessageModel> getTalkMsgFrom(long time) {
		if (!mDb.isOpen()) {
			return null;
		}
		// The condition is strict: a message with rd equal to time is not returned, so passing the
		// last known rd gives only newer messages.
		Cursor cursor = mDb.query(DB_TABLE_TALK_MSG, msg_columns, KEY_RD + ">?",
				new String[] { String.valueOf(time) }, null, null, KEY_RD + " ASC");
		ArrayList<TalkMessageModel> list = new ArrayList<TalkMessageModel>();
		try {
			while (cursor.moveToNext()) {
				list.add(fromCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * The room's history as text, one message a line, oldest first:
	 * "\n<time> <sender> : <text>". The sender is the participant's local nickname, else the
	 * nickname; a sender not in participants has an empty name.
	 */
	public String createChatHistoryText(ArrayList<ParticipantDetail> participants) {
		StringBuilder sb = new StringBuilder();
		if (!mDb.isOpen()) {
			return sb.toString();
		}
		// Reads every message oldest first.
		Cursor cursor = mDb.query(DB_TABLE_TALK_MSG, msg_columns, null, null, null, null, KEY_RD + " ASC");
		try {
			while (cursor.moveToNext()) {
				TalkMessageModel msg = fromCursor(cursor);
				// Each line starts with "\n", so a non-empty history begins with a newline and an
				// empty room gives "". A null txt prints as an empty text.
				sb.append("\n").append(DateFormatUtility.getTimeStringOfTime(msg.rd)).append(" ")
						.append(senderName(participants, msg.sndenc)).append(" : ")
						.append(msg.txt == null ? "" : msg.txt);
			}
		} finally {
			cursor.close();
		}
		return sb.toString();
	}

	private static String senderName(ArrayList<ParticipantDetail> participants, String uidenc) {
		if (participants != null && uidenc != null) {
			for (ParticipantDetail detail : participants) {
				if (uidenc.equals(detail.uidenc)) {
					// Here an empty local_nickname falls back to nickname, and a null nickname
					// gives "".
					if (detail.local_nickname != null && detail.local_nickname.length() > 0) {
						return detail.local_nickname;
					}
					return detail.nickname == null ? "" : detail.nickname;
				}
			}
		}
		return "";
	}

	/**
	 * Fills only the stored columns; ui_total_rtime, ui_loader and ui_date_sep keep their
	 * defaults.
	 */
	private static TalkMessageModel fromCursor(Cursor cursor) {
		TalkMessageModel item = new TalkMessageModel();
		item.mid = cursor.getString(cursor.getColumnIndex(KEY_MID));
		item.tid = cursor.getString(cursor.getColumnIndex(KEY_TID));
		item.txt = cursor.getString(cursor.getColumnIndex(KEY_TXT));
		item.mdata = cursor.getString(cursor.getColumnIndex(KEY_MDATA));
		item.mtype = cursor.getInt(cursor.getColumnIndex(KEY_MTYPE));
		item.sndenc = cursor.getString(cursor.getColumnIndex(KEY_SNDENC));
		item.sta = cursor.getString(cursor.getColumnIndex(KEY_STA));
		item.rd = cursor.getLong(cursor.getColumnIndex(KEY_RD));
		item.md = cursor.getLong(cursor.getColumnIndex(KEY_MD));
		item.ui_rtime = cursor.getLong(cursor.getColumnIndex(KEY_RTIME));
		return item;
	}
}
