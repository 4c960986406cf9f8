/*
 * Keeps the local talk list in SQLite, with one row per partner identified by mid. createTable
 * defines the schema, and each instance method opens the shared database through
 * DatabaseOpenHelper. insertOrUpdate updates first and inserts only when no row changed.
 * insertIfNotExists counts first and leaves an existing row alone, while the narrow updates touch
 * only their own columns. TalkListRow reads the rows back, and the static methods work on a
 * database the caller supplies.
 */
package jp.elbeza.pocketcolony.activity.onetoonetalk.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import jp.elbeza.pocketcolony.database.DatabaseOpenHelper;
import jp.elbeza.pocketcolony.service.onetoonetalk.OneToOneTalkM;

/**
 * トークリストのテーブル（talk_list）。一行が一人のトークフレンドで、mid で一意。
 * Rows are written from the server's talk list and from the message screen; values always go in
 * as parameters.
 */
public class TalkListTable {

	public static final String TABLE_NAME = "talk_list";

	/** CursorAdapter が必要とする行ID */
	public static final String COLUMN_ID = "_id";
	/** メッセージ番号 */
	public static final String COLUMN_MSGNO = "msgno";
	/** トークフレンドのユーザID */
	public static final String COLUMN_MID = "mid";
	public static final String COLUMN_NICKNAME = "nickname";
	public static final String COLUMN_STARSIGNID = "starsignid";
	public static final String COLUMN_ISFRIEND = "isfriend";
	public static final String COLUMN_ISBLOCK = "isblock";
	public static final String COLUMN_ISRETIRED = "isretired";
	public static final String COLUMN_ISSYSTEMUSER = "issystemuser";
	/** 最新メッセージ */
	public static final String COLUMN_LMD = "lmd";
	/** メッセージ更新日時（UnixTime） */
	public static final String COLUMN_UT = "ut";
	/** 未読メッセージ件数 */
	public static final String COLUMN_NMC = "nmc";
	/** 1 when the item was deleted, 0 otherwise (added in database version 2) */
	public static final String COLUMN_DU = "du";
	/** 1 when the item was edited, 0 otherwise (added in database version 2) */
	public static final String COLUMN_EU = "eu";

	/**
	 * Held only to reach DatabaseOpenHelper on each call.
	 */
	private final Context mContext;

	public TalkListTable(Context context) {
		mContext = context;
	}

	public static void createTable(SQLiteDatabase db) {
		// mid is UNIQUE, so a second insert for the same mid fails instead of adding a duplicate
		// row. nmc, du and eu default to 0, so a row added without them starts with no unread
		// messages.
		db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
				+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_MSGNO + " INTEGER, "
				+ COLUMN_MID + " INTEGER UNIQUE, "
				+ COLUMN_NICKNAME + " TEXT, "
				+ COLUMN_STARSIGNID + " INTEGER, "
				+ COLUMN_ISFRIEND + " TEXT, "
				+ COLUMN_ISBLOCK + " TEXT, "
				+ COLUMN_ISRETIRED + " TEXT, "
				+ COLUMN_ISSYSTEMUSER + " TEXT, "
				+ COLUMN_LMD + " TEXT, "
				+ COLUMN_UT + " INTEGER, "
				+ COLUMN_NMC + " INTEGER DEFAULT 0, "
				+ COLUMN_DU + " INTEGER DEFAULT 0, "
				+ COLUMN_EU + " INTEGER DEFAULT 0)");
	}

	public static void deleteAll(SQLiteDatabase db) {
		// A null where clause removes every row.
		db.delete(TABLE_NAME, null, null);
	}

	private SQLiteDatabase getDatabase() {
		// The database is looked up on every call, so the instance keeps no handle of its own.
		return DatabaseOpenHelper.getInstance(mContext).getWritableDatabase();
	}

	/**
	 * 全行を新しい順（ut の降順）に返す。
	 */
	public Cursor getAll() {
		// Newest first; the order of rows with equal ut is not fixed by the query.
		return getDatabase().query(TABLE_NAME, null, null, null, null, null, COLUMN_UT + " DESC");
	}

	/**
	 * サーバーのトークリストの一件で、その mid の行を更新する。無ければ追加する。
	 */
	public void insertOrUpdate(OneToOneTalkM.TalkListResultData.Item item) {
		// Every column except _id is written, so an existing row is fully replaced by the item's
		// values.
		ContentValues values = new ContentValues();
		values.put(COLUMN_MSGNO, item.msgno);
		putFriendInfo(values, item.friendinfo);
		values.put(COLUMN_LMD, item.lmd);
		values.put(COLUMN_UT, item.ut);
		values.put(COLUMN_NMC, item.nmc);
		values.put(COLUMN_DU, item.du ? 1 : 0);
		values.put(COLUMN_EU, item.eu ? 1 : 0);

		SQLiteDatabase db = getDatabase();
		// item.friendinfo must not be null; putFriendInfo reads it as well.
		String[] args = { String.valueOf(item.friendinfo.mid) };
		// update returns the number of rows changed, and 0 means no row has this mid yet, so the
		// values are inserted instead.
		if (db.update(TABLE_NAME, values, COLUMN_MID + " = ?", args) == 0) {
			db.insert(TABLE_NAME, null, values);
		}
	}

	/**
	 * その mid の行が無ければ追加する。The row has no message number until insertOrUpdate sets it.
	 *
	 * @return true when a row was added
	 */
	public boolean insertIfNotExists(long mid, OneToOneTalkM.FriendInfo friendinfo, String lmd, long ut) {
		SQLiteDatabase db = getDatabase();
		// Counting first means an existing row keeps its msgno, its unread count and its last
		// message.
		if (DatabaseUtils.queryNumEntries(db, TABLE_NAME, COLUMN_MID + " = ?", new String[] { String.valueOf(mid) }) > 0) {
			return false;
		}
		ContentValues values = new ContentValues();
		putFriendInfo(values, friendinfo);
		// mid is put after putFriendInfo, so the mid argument wins over friendinfo.mid.
		values.put(COLUMN_MID, mid);
		values.put(COLUMN_LMD, lmd);
		values.put(COLUMN_UT, ut);
		// SQLiteDatabase.insert returns -1 on failure, which includes a UNIQUE clash on mid.
		return db.insert(TABLE_NAME, null, values) != -1;
	}

	/**
	 * ブロック・退会の状態を更新する。
	 */
	public void updateIsBlockAndIsRetiredByMid(long mid, boolean isBlock, boolean isRetired) {
		ContentValues values = new ContentValues();
		// The flags are stored in the same YES/NO form the server's values use, so TalkListRow
		// reads both kinds alike.
		values.put(COLUMN_ISBLOCK, isBlock ? OneToOneTalkM.YES : OneToOneTalkM.NO);
		values.put(COLUMN_ISRETIRED, isRetired ? OneToOneTalkM.YES : OneToOneTalkM.NO);
		getDatabase().update(TABLE_NAME, values, COLUMN_MID + " = ?", new String[] { String.valueOf(mid) });
	}

	/**
	 * 最新メッセージと更新日時を更新する。
	 */
	public void updateByMid(long mid, String lmd, long ut) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_LMD, lmd);
		values.put(COLUMN_UT, ut);
		// When no row has this mid, nothing changes and no row is added.
		getDatabase().update(TABLE_NAME, values, COLUMN_MID + " = ?", new String[] { String.valueOf(mid) });
	}

	/**
	 * 読んだ件数だけ未読件数を減らす（0 未満にはしない）。
	 */
	public void decreaseUnreadCountByMid(long mid, int readCount) {
		// Both values are bound as arguments. For example, nmc 3 with readCount 2 leaves 1, and
		// with readCount 5 gives MAX(-2, 0) = 0.
		getDatabase().execSQL("UPDATE " + TABLE_NAME + " SET " + COLUMN_NMC + " = MAX(" + COLUMN_NMC + " - ?, 0) WHERE " + COLUMN_MID + " = ?",
				new Object[] { readCount, mid });
	}

	/**
	 * メッセージ番号の行を削除する。
	 */
	public int deleteByMsgno(long msgno) {
		// Returns the number of rows removed. A row added by insertIfNotExists has no msgno until
		// insertOrUpdate sets one, so it never matches here.
		return getDatabase().delete(TABLE_NAME, COLUMN_MSGNO + " = ?", new String[] { String.valueOf(msgno) });
	}

	/**
	 * friendinfo must not be null; every friend column is written, including null values.
	 */
	private static void putFriendInfo(ContentValues values, OneToOneTalkM.FriendInfo friendinfo) {
		values.put(COLUMN_MID, friendinfo.mid);
		values.put(COLUMN_NICKNAME, friendinfo.nickname);
		values.put(COLUMN_STARSIGNID, friendinfo.starsignid);
		values.put(COLUMN_ISFRIEND, friendinfo.isfriend);
		values.put(COLUMN_ISBLOCK, friendinfo.isblock);
		values.put(COLUMN_ISRETIRED, friendinfo.isretired);
		values.put(COLUMN_ISSYSTEMUSER, friendinfo.issystemuser);
	}
}
