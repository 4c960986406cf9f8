/*
 * Wraps a local SQLite file with three tables: stamps the user reported, the user's own stamp list
 * and received recommendations. The constructor opens the database for writing through
 * DataBaseHelper, which creates or migrates the tables first. If that open fails, mDb stays null.
 * Each my-stamp and report method checks that the connection is open before it runs. My-stamp rows
 * are unique by a uuid taken from the skey, and recommendation rows are unique by recoId, so the
 * add methods insert a row or update the one that exists. Cursors returned to callers stay open
 * until the caller closes them, and close() ends the connection.
 */
package jp.elbeza.ccnmsg.service.stamp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class StampDbManager {

	/**
	 * These constants name the SQL columns, and StampModel.fromCursor reads columns by the same
	 * names, so renaming one changes both the schema and the reader.
	 */
	public final static String KEY_ID = "_id";
	public final static String KEY_UUID = "uuid";
	public final static String KEY_SKEY = "skey";
	public final static String KEY_THUMB = "thumb";
	public static final String KEY_TIME = "time";
	public static final String KEY_RTIME = "rtime";
	public static final String KEY_IMAGE = "image";
	public static final String KEY_USER_KEY = "userkey";
	public static final String KEY_CODE = "code";
	public final static String KEY_UPLOADED = "ud";
	public final static String KEY_NICKNAME = "nickname";
	public final static String KEY_PENNAME = "penname";
	public final static String KEY_TARGET = "target";
	public final static String KEY_INFO = "info";
	public final static String KEY_SLIST = "slist";
	public final static String KEY_RECOID = "recoId";
	public static final String KEY_ALREADY_READ = "already_read";
	public static final String KEY_IS_CACHED = "cached";
	public static final String KEY_IS_FAVORITE = "is_favorite";
	public static final String KEY_LASTUSED = "lastused";
	public static final String KEY_PUBLIC_TYPE = "tp";
	public static final String KEY_MIDPUB = "midpub";
	
	public static final String KEY_STARTTIME = "startTime";
	public static final String KEY_ENDTIME = "endTime";
	public static final String KEY_SUBJECT = "subject";
	public static final String KEY_TITLE = "title";

	private SQLiteDatabase mDb;
	private DataBaseHelper mDbHelper;
	/**
	 * Projection used when checking the reported table, which holds only _id and skey.
	 */
	private String[] category_columns = { KEY_ID, KEY_SKEY };
	
	/**
	 * Leaves out uuid and is_favorite, and is shared by getMyStampList and isStampDownloaded.
	 */
	private String[] my_stamp_columns = {KEY_ID, KEY_SKEY, KEY_PENNAME, KEY_RTIME, KEY_LASTUSED, KEY_UPLOADED, KEY_THUMB, KEY_IMAGE, KEY_PUBLIC_TYPE, KEY_MIDPUB, KEY_IS_CACHED};

	private final static String DB_FILENAME = "stamp_data.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which needs a matching oldVersion branch
	 * for the new step.
	 */
	private final static int DB_VERSION = 5;
	private static final String DB_TABLE_REPORTED_STAMP_LIST = "TblReportedStampList";
	private static final String DB_TABLE_MY_STAMP_LIST = "TblMyStampList";
	private static final String DB_TABLE_RECOMMEND_STAMP_LIST = "TblRecommendStampList";

	public StampDbManager(Context context) {
		mDbHelper = new DataBaseHelper(context, DB_FILENAME, null, DB_VERSION);
		try {
			// This call runs onCreate or onUpgrade when needed. On SQLException the error is
			// printed and mDb stays null.
			mDb = mDbHelper.getWritableDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes only if still open, so calling it again does nothing.
	 */
	public void close() {
		if (mDb != null) {
			if (mDb.isOpen()) {
				mDb.close();
			}
		}
	}

	/**
	 * 通報済みスタンプとして端末に記録し確実に通報したことを覚えておく
	 */
	public boolean setToReportedStamp(String skey, boolean reported) {
		if (!mDb.isOpen()) {
			return false;
		}
		mDb.beginTransaction();
		boolean result = false;
		if (reported) {
			ContentValues cvs = new ContentValues();
			cvs.put(KEY_SKEY, skey);
		}
		try {
			if (reported) {
				ContentValues cvs = new ContentValues();
				cvs.put(KEY_SKEY, skey);
				// SQLiteDatabase.insert returns -1 on error. Because skey is UNIQUE, reporting the
				// same skey twice returns false the second time.
				if (mDb.insert(DB_TABLE_REPORTED_STAMP_LIST, null, cvs) > 0) {
					result = true;
				}
			} else {
				// Returns false when no row held this skey.
				if (mDb.delete(DB_TABLE_REPORTED_STAMP_LIST, KEY_SKEY + "=?",
						new String[] { String.valueOf(skey) }) > 0) {
					result = true;
				}
			}
			// Without this mark, endTransaction rolls back the insert or delete.
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		return result;
	}

	public boolean isStampBlocked(String skey) {
		if (!mDb.isOpen()) {
			return false;
		}
		boolean reported = false;
		Cursor cursor = mDb.query(DB_TABLE_REPORTED_STAMP_LIST,
				category_columns, KEY_SKEY + "=?", new String[] { String.valueOf(skey) }, null,
				null, null);
		// True when at least one row has this skey.
		reported = cursor.moveToNext();
		cursor.close();
		return reported;
	}
	
	public boolean addToMyStamp(StampModel model, long lastused) {
		if (!mDb.isOpen()) {
			return false;
		}
		boolean result = false;
		// The uuid, not the skey, is the unique key in this table, so two skeys with the same
		// extracted uuid share one row.
		String uuid = StampUtility.extractStampUUID(model.skey);
		ContentValues cvs = new ContentValues();
		cvs.put(KEY_UUID, uuid);
		cvs.put(KEY_SKEY, model.skey);
		cvs.put(KEY_RTIME, model.rtime);

		// If lastused is 0 or less it is left out: a new row gets the column default 0 and an
		// update keeps the stored value.
		if (lastused > 0) {
			cvs.put(KEY_LASTUSED, lastused);
		}
		cvs.put(KEY_THUMB, model.thumb);
		cvs.put(KEY_IMAGE, model.image);
		cvs.put(KEY_MIDPUB, model.midpub);
		cvs.put(KEY_UPLOADED, model.ud);
		cvs.put(KEY_PENNAME, model.penName);
		cvs.put(KEY_PUBLIC_TYPE, model.tp);
		cvs.put(KEY_IS_CACHED, model.cached ? 1 : 0);

		mDb.beginTransaction();
		try {
			// Insert returns -1 when the uuid already exists, because the column is UNIQUE. The
			// code then updates that row by uuid, so the call acts as an upsert and returns true
			// in either case.
			if (mDb.insert(DB_TABLE_MY_STAMP_LIST, null, cvs) > 0) {
				result = true;
			}

			if (!result) {
				if (mDb.update(DB_TABLE_MY_STAMP_LIST, cvs, KEY_UUID + "=?",
						new String[] { String.valueOf(uuid) }) > 0) {
					result = true;
				}
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}

		return result;
	}

	public boolean flagStampAsUsed(StampModel model, long lastused) {
		if (!mDb.isOpen()) {
			return false;
		}
		boolean result = false;
		ContentValues cvs = new ContentValues();
		cvs.put(KEY_LASTUSED, lastused);
		// A ud of 0 is not written, which keeps the stored value.
		if (model.ud != 0) {
			cvs.put(KEY_UPLOADED, model.ud);
		}

		mDb.beginTransaction();
		try {
			// Matches by skey, while addToMyStamp matches by uuid.
			if (mDb.update(DB_TABLE_MY_STAMP_LIST, cvs, KEY_SKEY + " = ?",
					new String[] { String.valueOf(model.skey) }) > 0) {
				result = true;
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		return result;
	}

	@Deprecated
	public ArrayList<StampModel> getMyStampList() {
		if (!mDb.isOpen()) {
			return null;
		}
		ArrayList<StampModel> list = null;
		// Sorts most recently used first. With no rows the method returns null, not an empty list.
		Cursor cursor = mDb.query(DB_TABLE_MY_STAMP_LIST, my_stamp_columns,
				null, null, null, null, KEY_LASTUSED + " DESC");
		if (cursor.getCount() > 0) {
			list = new ArrayList<StampModel>();
			int key_skey_idx = cursor.getColumnIndex(KEY_SKEY);
			int key_rtime = cursor.getColumnIndex(KEY_RTIME);
			int key_thumb = cursor.getColumnIndex(KEY_THUMB);
			int key_image = cursor.getColumnIndex(KEY_IMAGE);
			int key_midpub = cursor.getColumnIndex(KEY_MIDPUB);
			int key_pname = cursor.getColumnIndex(KEY_PENNAME);
			int key_ptype = cursor.getColumnIndex(KEY_PUBLIC_TYPE);
			int key_upload = cursor.getColumnIndex(KEY_UPLOADED);
			int key_cached = cursor.getColumnIndex(KEY_IS_CACHED);

			while (cursor.moveToNext()) {
				StampModel model = new StampModel();
				model.skey = cursor.getString(key_skey_idx);
				model.rtime = cursor.getLong(key_rtime);
				model.thumb = cursor.getString(key_thumb);
				model.image = cursor.getString(key_image);
				model.midpub = cursor.getString(key_midpub);
				model.penName = cursor.getString(key_pname);
				model.tp = cursor.getString(key_ptype);
				model.ud = cursor.getLong(key_upload);
				model.cached = cursor.getInt(key_cached) == 1 ? true : false;

				list.add(model);
			}
		}
		cursor.close();
		return list;
	}

	public Cursor getMyStampCursor() {
		if (mDb != null && mDb.isOpen()) {
			// Selects all columns, favorites first (1 before 0), then by most recent use. Returns
			// null when the database is not open.
			return mDb.query(DB_TABLE_MY_STAMP_LIST, null, null, null, null, null, KEY_IS_FAVORITE + " DESC, "+ KEY_LASTUSED +" DESC");
		}
		return null;
	}

	public boolean isStampDownloaded(String skey) {
		if (!mDb.isOpen()) {
			return false;
		}
		boolean reported = false;
		Cursor cursor = mDb.query(DB_TABLE_MY_STAMP_LIST, my_stamp_columns,
				KEY_SKEY + "=?", new String[] { String.valueOf(skey) }, null, null, null);
		reported = cursor.moveToNext();
		cursor.close();
		return reported;
	}

	public int deleteMyStamps(ArrayList<String> skeys) {
		if (!mDb.isOpen()) {
			return 0;
		}
		// Builds a quoted list for SQL IN. For keys a and b'c it gives 'a','b''c', with a trailing
		// comma.
		StringBuffer buf = new StringBuffer();
		for (String skey : skeys) {
			buf.append("'");
			// quotes are doubled so the key stays a literal
			buf.append(String.valueOf(skey).replace("'", "''"));
			buf.append("',");
		}
		// The substring drops that trailing comma.
		int deleted = mDb.delete(DB_TABLE_MY_STAMP_LIST, KEY_SKEY + " IN ("
				+ buf.substring(0, buf.length() - 1) + ")", null);
		return deleted;
	}

	/**
	 * マイスタンプを公開にする
	 */
	public int makePublicStamp(ArrayList<StampChangeModel.StampModifiedModel> changeList) {
		// Sets tp to TP_PUBLIC on every row whose uuid matches a uuid taken from the changed
		// skeys, inside one transaction. Returns the number of rows updated, so entries with no
		// stored row only lower that count.
		if (mDb == null) {
			return 0;
		}
		if (mDb.isOpen() && changeList != null && changeList.size() > 0) {
			// 変更の要求はDBに存在するかどうかを見ない
			ContentValues cvs = new ContentValues();
			cvs.put(KEY_PUBLIC_TYPE, StampModel.TP_PUBLIC);

			// 更新用クエリを準備
			StringBuffer buff = new StringBuffer();
			for (StampChangeModel.StampModifiedModel stamp : changeList) {
				String uuid = StampUtility.extractStampUUID(stamp.skey);
				buff.append("'"); buff.append(String.valueOf(uuid).replace("'", "''")); buff.append("',");
			}
			
			// Every entry adds at least two quotes and a comma, so a non-empty list never stops
			// here.
			if (buff.length() <= 0) return 0;
			int r = 0;
			mDb.beginTransaction();
			try {
				r = mDb.update(DB_TABLE_MY_STAMP_LIST, cvs, KEY_UUID + " IN (" + buff.substring(0, buff.length() -1) + ")", null);
				mDb.setTransactionSuccessful();
			} finally {
				mDb.endTransaction();
			}

			return r;
		}

		return 0;
	}

	/**
	 * 受信したスタンプ（おすすめスタンプ）を【登録】する
	 */
	public int addToRecommendStamp(List<StampRecommendListModel> list, boolean alreadyRead) {
		// Stores each recommendation, updating the row with the same recoId or inserting a new
		// one. Returns only the number of inserts. The alreadyRead flag is written into the INSERT
		// text as 1 or 0, and updates leave already_read unchanged.
		StringBuffer buff1 = new StringBuffer();
		String al = alreadyRead ? "1" : "0";
		buff1.append("INSERT INTO ")
		.append(DB_TABLE_RECOMMEND_STAMP_LIST)
		.append(" (")
		.append(KEY_STARTTIME).append(",")
		.append(KEY_ENDTIME).append(",")
		.append(KEY_INFO).append(",")
		.append(KEY_RECOID).append(",")
		.append(KEY_SLIST).append(",")
		.append(KEY_SUBJECT).append(",")
		.append(KEY_TITLE).append(",")
		.append(KEY_ALREADY_READ).append(")")
		.append(" VALUES (?, ?, ?, ?, ?, ?, ?, "+al+")");
		
		// The last placeholder, bound below as parameter 8, is the recoId in the WHERE clause.
		StringBuffer buff2 = new StringBuffer();
		buff2.append("UPDATE ")
		.append(DB_TABLE_RECOMMEND_STAMP_LIST)
		.append(" SET ").append(KEY_STARTTIME).append("=?,")
		.append(KEY_ENDTIME).append("=?,")
		.append(KEY_INFO).append("=?,")
		.append(KEY_RECOID).append("=?,")
		.append(KEY_SLIST).append("=?,")
		.append(KEY_SUBJECT).append("=?,")
		.append(KEY_TITLE).append("=?")
		.append(" WHERE ").append(KEY_RECOID).append("=?");
		
		// Both statements are compiled once and reused for each item. Each bind overwrites that
		// index's previous value.
		SQLiteStatement statementInsert = mDb.compileStatement(buff1.toString());
		SQLiteStatement statementUpdate = mDb.compileStatement(buff2.toString());

		mDb.beginTransaction();
		Iterator<StampRecommendListModel> ite = list.iterator();
		int insertCount = 0;
		
		Gson gson = new Gson();
		
		try {
			while(ite.hasNext()){
				StampRecommendListModel m = ite.next();
				// slist is stored as JSON text produced by Gson.
				String slist = gson.toJson(m.slist);
				// This lookup runs inside the same transaction, so it sees rows inserted earlier
				// in the loop. A recoId repeated in the list is inserted once and then updated.
				if(isExistxSameRecommend(m)){
					// 上書き
					statementUpdate.bindLong(1, m.startTime);
					statementUpdate.bindLong(2, m.endTime);
					statementUpdate.bindString(3, m.info);
					statementUpdate.bindLong(4, m.recoId);
					statementUpdate.bindString(5, slist);
					statementUpdate.bindString(6, m.subject);
					statementUpdate.bindString(7, m.title);
					statementUpdate.bindLong(8, m.recoId);
					statementUpdate.execute();
				}else{
					// インサート
					statementInsert.bindLong(1, m.startTime);
					statementInsert.bindLong(2, m.endTime);
					statementInsert.bindString(3, m.info);
					statementInsert.bindLong(4, m.recoId);
					statementInsert.bindString(5, slist);
					statementInsert.bindString(6, m.subject);
					statementInsert.bindString(7, m.title);
					statementInsert.executeInsert();
					insertCount++;
				}
			}
			mDb.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			mDb.endTransaction();
		}
		return insertCount;
	}

	public Cursor getRecommendStampList() {
		// Newest startTime first. The caller closes the cursor.
		return mDb.query(DB_TABLE_RECOMMEND_STAMP_LIST, null, null, null, null, null, KEY_STARTTIME + " DESC");
	}
	
	public Cursor findRecommendStampById(long id){
		String whereClause = KEY_ID + " = ?";
		String[] args = {String.valueOf(id)};
		Cursor cursor = mDb.query(DB_TABLE_RECOMMEND_STAMP_LIST, null, whereClause, args, null, null, KEY_STARTTIME + " DESC");
		// Positions the cursor on the row with this _id. If there is none, the cursor is empty and
		// moveToFirst returns false.
		cursor.moveToFirst();
		return cursor;
		
	}

	public boolean isStampExistsInMyStampList(StampModel model) {
		// Looks up by uuid, so any stamp sharing the extracted uuid counts as present.
		String uuid = StampUtility.extractStampUUID(model.skey);
		String whereClause = KEY_UUID + "=?";
		String[] whereArgs = {uuid};
		Cursor cursor = mDb.query(DB_TABLE_MY_STAMP_LIST, null, whereClause, whereArgs, null, null, null);
		boolean found = cursor.getCount() > 0 ? true : false;
		cursor.close();
		return found;
	}
	
	public boolean isExistxSameRecommend(StampRecommendListModel m){
		String whereClause = KEY_RECOID + " =?";
		String[] whereArgs = {String.valueOf(m.recoId)}; 
		Cursor cursor = mDb.query(DB_TABLE_RECOMMEND_STAMP_LIST, null, whereClause, whereArgs , null, null, null);
		boolean found = cursor.getCount() > 0 ? true : false;
		cursor.close();
		return found;
	}

	public void markRecommendStampAsRead(Cursor cursor) {
		// The cursor must already be on a recommendation row with _id and already_read columns.
		// The update is written only when the row is still unread.
		int isRead = cursor.getInt(cursor.getColumnIndex(KEY_ALREADY_READ));
		if(isRead == 0){
			long recoId = cursor.getLong(cursor.getColumnIndex(KEY_ID));
			String whereClause = KEY_ID + "=?";
			String[] whereArgs = {String.valueOf(recoId)} ;
			ContentValues cvs = new ContentValues();
			cvs.put(KEY_ALREADY_READ, 1);
			mDb.update(DB_TABLE_RECOMMEND_STAMP_LIST, cvs, whereClause, whereArgs);
		}
	}
	
	public void markAllRecommendStampsAsRead(){
		ContentValues cvs = new ContentValues();
		cvs.put(KEY_ALREADY_READ, 1);
		mDb.update(DB_TABLE_RECOMMEND_STAMP_LIST, cvs, null, null);
	}

	/**
	 * Looks up the row by _id, moves to it and passes it to the cursor overload above.
	 */
	public void markRecommendStampAsRead(long recommendId) {
		String whereClause = KEY_ID + "=?";
		String[] whereArgs = {String.valueOf(recommendId)};
		Cursor c = mDb.query(DB_TABLE_RECOMMEND_STAMP_LIST, null, whereClause, whereArgs, null, null, null);
		c.moveToFirst();
		markRecommendStampAsRead(c);
	}

	public Cursor getLastUnreadRecommendStamp() {
		if(mDb == null){
			return null;
		}
		String whereClause = KEY_ALREADY_READ + "=?";
		String[] whereArgs = {String.valueOf(0)};
		// Limit "1" with startTime DESC returns the newest unread recommendation. The cursor is
		// empty when all have been read.
		Cursor cursor = mDb.query(DB_TABLE_RECOMMEND_STAMP_LIST, null, whereClause, whereArgs, null, null, KEY_STARTTIME + " DESC", "1");
		cursor.moveToFirst();
		return cursor;
	}
	
	public int setFavorite(long id, boolean is_favorite){
		if(mDb != null){
			ContentValues cvs = new ContentValues();
			// The boolean is stored as 1 or 0. lastused is set to the current time in
			// milliseconds, which moves the row within getMyStampCursor's order. Returns the
			// number of rows updated, or -1 when mDb is null.
			cvs.put(KEY_IS_FAVORITE, is_favorite);
			cvs.put(KEY_LASTUSED, Calendar.getInstance().getTimeInMillis());
			String whereClause = KEY_ID + "=?";
			String[] whereArgs = {String.valueOf(id)};
			return mDb.update(DB_TABLE_MY_STAMP_LIST, cvs, whereClause, whereArgs);
		}else{
			return -1;
		}
	}

	protected class DataBaseHelper extends SQLiteOpenHelper {

		public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * A fresh install gets all three tables at the current schema, including is_favorite.
		 */
		public void onCreate(SQLiteDatabase db) {
			createReportStampTable(db);
			createMyStampListTale(db);
			createRecommendTable(db);
		}

		/**
		 * The steps add up. For example, going from 3 to 5 runs the version-4 and version-5 steps,
		 * and going from 1 runs all four in order.
		 */
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// DB変更時の処理
			if (oldVersion < newVersion) {
				if (oldVersion < 2) {
					createRecommendTable(db);
				}
				if (oldVersion < 3) {
					// The rebuilt table already has is_favorite, so the version-5 ALTER below then
					// fails with a duplicate column. That failure is caught there.
					updateMyStampListTable(db);
				}
				if(oldVersion < 4){
					updateReportStampTable(db);
				}
				if(oldVersion < 5){
					alterTableMyStampForFavorite(db);
				}
			}
		}

		/**
		 * おすすめ通知スタンプ格納するためのテーブル
		 */
		private void createRecommendTable(SQLiteDatabase db) {
			StringBuffer buff = new StringBuffer();
			buff.append("CREATE TABLE IF NOT EXISTS ")
			.append(DB_TABLE_RECOMMEND_STAMP_LIST)
			.append(" (")
			.append(KEY_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
			.append(KEY_STARTTIME).append(" INTEGER,")
			.append(KEY_ENDTIME).append(" INTEGER,")
			.append(KEY_INFO).append(" TEXT,")
			.append(KEY_RECOID).append(" INTEGER UNIQUE,")
			.append(KEY_SLIST).append(" TEXT,")
			.append(KEY_SUBJECT).append(" TEXT,")
			.append(KEY_TITLE).append(" TEXT,")
			.append(KEY_ALREADY_READ).append(" INTEGER DEFAULT 0")
			.append(")");
			db.execSQL(buff.toString());
		}

		private void createMyStampListTale(SQLiteDatabase db) {
			StringBuffer buff = new StringBuffer();
			buff.append("CREATE TABLE IF NOT EXISTS ")
			.append(DB_TABLE_MY_STAMP_LIST)
			.append(" (")
			.append(KEY_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
			.append(KEY_UUID).append(" TEXT UNIQUE,")
			.append(KEY_SKEY).append(" TEXT,")
			.append(KEY_PENNAME).append(" TEXT,")
			.append(KEY_RTIME).append(" INTEGER DEFAULT 0,")
			.append(KEY_LASTUSED).append(" INTEGER DEFAULT 0,")
			.append(KEY_UPLOADED).append(" INTEGER DEFAULT 0,")
			.append(KEY_THUMB).append(" TEXT,")
			.append(KEY_IMAGE).append(" TEXT,")
			.append(KEY_PUBLIC_TYPE).append(" TEXT,")
			.append(KEY_IS_CACHED).append(" INTEGER DEFAULT 0,")
			.append(KEY_MIDPUB).append(" TEXT,")
			.append(KEY_IS_FAVORITE).append(" INTEGER DEFAULT 0")
			.append(")");
			db.execSQL(buff.toString());
		}

		private void createReportStampTable(SQLiteDatabase db) {
			StringBuffer buff = new StringBuffer();
			buff.append("CREATE TABLE IF NOT EXISTS ")
			.append(DB_TABLE_REPORTED_STAMP_LIST)
			.append(" (")
			.append(KEY_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
			.append(KEY_SKEY).append(" TEXT UNIQUE) ");
			db.execSQL(buff.toString());
		}

		private void updateMyStampListTable(SQLiteDatabase db) {
			// Renames the old table, creates the current schema under the original name, then
			// copies rows across.
			db.execSQL("ALTER TABLE " + DB_TABLE_MY_STAMP_LIST + " RENAME TO " + DB_TABLE_MY_STAMP_LIST + "_tmp");
			createMyStampListTale(db);
			// _id is not copied, so rows get new ids. is_favorite takes its default 0.
			db.execSQL("INSERT INTO " + DB_TABLE_MY_STAMP_LIST + " (uuid,skey,penname,rtime,lastused,ud,thumb,image,tp,cached,midpub) " +
					" SELECT uuid,skey,penname,rtime,lastused,ud,thumb,image,tp,cached,midpub FROM " + DB_TABLE_MY_STAMP_LIST + "_tmp");
		}
		
		private void updateReportStampTable(SQLiteDatabase db){
			db.execSQL("ALTER TABLE " + DB_TABLE_REPORTED_STAMP_LIST + " RENAME TO "+DB_TABLE_REPORTED_STAMP_LIST+"_tmp");
			createReportStampTable(db);
			// Only skey is carried over into the rebuilt table with UNIQUE skey, and ids are
			// renumbered.
			db.execSQL("INSERT INTO "+DB_TABLE_REPORTED_STAMP_LIST+"(skey)"+"SELECT skey FROM " + DB_TABLE_REPORTED_STAMP_LIST + "_tmp");
		}
		
		private void alterTableMyStampForFavorite(SQLiteDatabase db){
			// Wrapped in try because the column already exists when the version-3 step rebuilt the
			// table with the current schema.
			try{
				db.execSQL("ALTER TABLE " + DB_TABLE_MY_STAMP_LIST + " ADD COLUMN "+KEY_IS_FAVORITE+" INTEGER DEFAULT 0");
			}catch(SQLException ex){
				ex.printStackTrace();
			}
		}
	}
}
