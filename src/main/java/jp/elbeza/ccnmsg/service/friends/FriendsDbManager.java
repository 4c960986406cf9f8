/*
 * Keeps a local SQLite record of other users in three tables: a friends table keyed by userkey, an
 * unfriend table holding users given a non-friend relation, and an unuse table keyed by service
 * user id. The constructor opens one writable database through the inner SQLiteOpenHelper, which
 * creates the tables and migrates version-1 files. Other methods share that handle, and most first
 * check that it is open, returning false, null or RELATION_NONE otherwise. The add methods are
 * upserts: insert, then update the existing row by its unique key when the insert fails.
 * updateFriendsRelation and getRelation keep and read the first two tables together.
 */
package jp.elbeza.ccnmsg.service.friends;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import jp.elbeza.ccnmsg.view.ScalableImageView;

public class FriendsDbManager {
	
	/**
	 * テーブル情報
	 */
	// DB名
	private static final String DB_FILENAME = "friends_list.db";
	/**
	 * Raising this number makes DataBaseHelper.onUpgrade run on the next open of an older file;
	 * the upgrade step below only handles going from 1 to 2.
	 */
	private static final int DB_VERSION = 2;
	// 最新のDB設計
	private static final String DB_TABLE_FRIENDS_LIST = "TblFriendsList";
	/**
	 * Holds users given a non-friend relation through updateFriendsRelation or addToUnfriendList,
	 * one row per userkey.
	 */
	private static final String DB_TABLE_UNFRIENDS_LIST = "TblUnfriendsList";
	/**
	 * Keyed by service user id rather than userkey; written and deleted through addToUnuseList and
	 * removeFromUnuseList.
	 */
	private static final String DB_TABLE_UNUSE_LIST = "TblUnuseList";
	/**
	 * Public column names let callers of list() look up columns in the returned Cursor by name.
	 */
	public static final String KEY_ID = "_id";
	public static final String KEY_USERKEY = "userkey"; 
	public static final String KEY_NICKNAME = "nickname"; 
	public static final String KEY_LOCAL_NICKNAME = "localnickname"; 
	public static final String KEY_PHOTOURL = "photourl";
	public static final String KEY_PHOTOTHUMBURL = "photothumburl"; 	
	public static final String KEY_COMMENT = "comment";
	public static final String KEY_SERVICE_USER_ID = "serviceuserid"; 
	public static final String KEY_PORTRAITSIZE = "portraitsize";
	public static final String KEY_NEW_FLAG = "newflag";
	public static final String KEY_RELATION = "relation";
	
	/**
	 * Both handles stay null when the constructor returns early or opening fails.
	 */
	private DataBaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	/**
	 * Projection for friends-table queries; it must contain each column the readers look up, since
	 * getColumnIndex returns -1 for a column left out of the projection.
	 */
	private String[] category_columns = new String []{
			KEY_ID, KEY_USERKEY, KEY_NICKNAME, KEY_LOCAL_NICKNAME, KEY_PHOTOURL, KEY_PHOTOTHUMBURL,
			KEY_COMMENT, KEY_SERVICE_USER_ID, KEY_NEW_FLAG, KEY_PORTRAITSIZE, KEY_RELATION
	};
	/**
	 * Projection for the unfriend table, which has only these columns.
	 */
	private String[] uncategory_columns = new String []{
		KEY_ID, KEY_USERKEY, KEY_RELATION, KEY_NICKNAME, KEY_SERVICE_USER_ID, KEY_PHOTOTHUMBURL
	};
	
	/**
	 * Opens or creates friends_list.db at once, so onCreate or onUpgrade runs here rather than on
	 * the first query.
	 */
	public FriendsDbManager(Context context) {
        // With no context, neither the helper nor the database is created.
        if (null == context) {
            return;
        }
        mDbHelper = new DataBaseHelper(context, DB_FILENAME, null, DB_VERSION);
        try {
	        mDb = mDbHelper.getWritableDatabase();
        } catch (SQLException ex) {
        	ex.printStackTrace();
        }
	}

	/**
	 * After this, methods that check isOpen() return their closed-database defaults.
	 */
	public void close() {
		if (mDb.isOpen()) {
			mDb.close();
		}
	}
	
	/**
	 * Upserts one friend by userkey; only this method is synchronized on the manager. The row
	 * omits local nickname and portrait size, so an update keeps the stored values, while a fresh
	 * insert leaves local nickname null and portrait size at its column default.
	 */
	public synchronized boolean addFriendsData(FriendModel data) {
		if (!mDb.isOpen()) return false;
		boolean result = false;
		ContentValues row = new ContentValues();	
		row.put(KEY_USERKEY, data.userkey);
		row.put(KEY_NICKNAME, data.nickname);
		row.put(KEY_PHOTOURL, data.photourl);
		row.put(KEY_PHOTOTHUMBURL, data.photothumburl);
		row.put(KEY_COMMENT, data.comment);
		row.put(KEY_SERVICE_USER_ID, data.serviceuserid);
		row.put(KEY_NEW_FLAG, data.is_new_friend ? 1 : 0);
		row.put(KEY_RELATION, data.relation);
		// Insert and fallback update share one transaction so they commit together.
		mDb.beginTransaction();
		try {
			try {
				// SQLiteDatabase.insert returns -1 rather than throwing when a constraint such as
				// the UNIQUE userkey rejects the row, so a known friend falls through to the
				// update below.
				if (mDb.insert(DB_TABLE_FRIENDS_LIST, null, row) > 0) {
					result = true;
				}
			} catch (Exception ex) {
				// ignore
				result = false;
			}
			// Example: adding userkey "u1" twice makes the second insert return -1 and this update
			// rewrite the existing row, returning true.
			if (!result) {
				if (mDb.update(DB_TABLE_FRIENDS_LIST, row, KEY_USERKEY + "=?", new String[]{String.valueOf(data.userkey)}) > 0) {
					result = true;
				}
			}
			// Marked successful even when both steps failed; only the false result reports that.
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		return result;
	}
	
	/**
	 * Calls addFriendsData per item, each in its own transaction; per-item results are dropped and
	 * a null list does nothing.
	 */
	public void addFriendsListData(ArrayList<FriendModel> friend_list) {
		if (null != friend_list) {
			for (FriendModel info : friend_list) {
				addFriendsData(info);
			}
		}
	}

	/**
	 * Returns the friends-table row for userkey with any relation value, or null when there is
	 * none; the UNIQUE userkey column allows at most one.
	 */
	public FriendModel getFriendData(String userkey) {
		if (!mDb.isOpen()) return null;
		Cursor cursor = mDb.query(DB_TABLE_FRIENDS_LIST, category_columns, 
				KEY_USERKEY + "=?",
				new String[]{String.valueOf(userkey)}, null, null, null);
		FriendModel data = null;
        // Columns are found by name, so the order of category_columns does not matter here.
        if (cursor.moveToNext()) {
        	data = new FriendModel();
        	int index = cursor.getColumnIndex(KEY_USERKEY);
	    	data.userkey = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_NICKNAME);
	    	data.nickname = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_LOCAL_NICKNAME);
	    	data.local_nickname = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_PHOTOURL);
	    	data.photourl = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_PHOTOTHUMBURL);
	    	data.photothumburl = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_COMMENT);
	    	data.comment = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_SERVICE_USER_ID);
	    	data.serviceuserid = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_NEW_FLAG);
	    	// Only the stored value 1 maps to true; any other integer reads as false.
	    	data.is_new_friend = (cursor.getInt(index)==1) ? true : false;
	    	index = cursor.getColumnIndex(KEY_PORTRAITSIZE);
	    	data.portraitSize = (cursor.getInt(index));
	    	index = cursor.getColumnIndex(KEY_RELATION);
	    	data.relation = (cursor.getInt(index));
		}
        cursor.close();
        return data;
	}
	
	/**
	 * Runs the same query and mapping as getFriendData, so it also matches every relation value.
	 */
	public FriendModel findWhatEverFriend(String userkey) {
		if (!mDb.isOpen()) return null;
		Cursor cursor = mDb.query(DB_TABLE_FRIENDS_LIST, category_columns, 
				KEY_USERKEY + "=?", new String[]{String.valueOf(userkey)}, null, null, null);
		FriendModel data = null;
        if (cursor.moveToNext()) {
        	data = new FriendModel();
        	int index = cursor.getColumnIndex(KEY_USERKEY);
	    	data.userkey = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_NICKNAME);
	    	data.nickname = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_LOCAL_NICKNAME);
	    	data.local_nickname = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_PHOTOURL);
	    	data.photourl = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_PHOTOTHUMBURL);
	    	data.photothumburl = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_COMMENT);
	    	data.comment = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_SERVICE_USER_ID);
	    	data.serviceuserid = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_NEW_FLAG);
	    	data.is_new_friend = (cursor.getInt(index)==1) ? true : false;
	    	index = cursor.getColumnIndex(KEY_PORTRAITSIZE);
	    	data.portraitSize = (cursor.getInt(index));
	    	index = cursor.getColumnIndex(KEY_RELATION);
	    	data.relation = (cursor.getInt(index));
		}
        cursor.close();
        return data;
	}
	
	/**
	 * Like getFriendData, but only matches rows whose relation is 10 or 20; a row with another
	 * relation value yields null.
	 */
	public FriendModel getOnlyFriendData(String userkey) {
		if (!mDb.isOpen()) return null;
		// The two relation values are written into the SQL text; only userkey is bound as an
		// argument.
		String where = new StringBuilder().append(KEY_USERKEY).append("=?")
			.append(" AND ").append(KEY_RELATION).append(" IN (")
			.append(10).append(",").append(20).
			append(")").toString();
		Cursor cursor = mDb.query(DB_TABLE_FRIENDS_LIST, category_columns, 
			where, new String[]{String.valueOf(userkey)}, null, null, null);
		FriendModel data = null;
        if (cursor.moveToNext()) {
        	data = new FriendModel();
        	int index = cursor.getColumnIndex(KEY_USERKEY);
	    	data.userkey = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_NICKNAME);
	    	data.nickname = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_LOCAL_NICKNAME);
	    	data.local_nickname = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_PHOTOURL);
	    	data.photourl = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_PHOTOTHUMBURL);
	    	data.photothumburl = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_COMMENT);
	    	data.comment = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_SERVICE_USER_ID);
	    	data.serviceuserid = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_NEW_FLAG);
	    	data.is_new_friend = (cursor.getInt(index)==1) ? true : false;
	    	index = cursor.getColumnIndex(KEY_PORTRAITSIZE);
	    	data.portraitSize = (cursor.getInt(index));
	    	index = cursor.getColumnIndex(KEY_RELATION);
	    	data.relation = (cursor.getInt(index));
		}
        cursor.close();
        return data;
	}
	
	/**
	 * Looks up by service user id instead of userkey, with no relation filter; the int becomes
	 * text to match the TEXT column, so 42 is compared as "42". That column is not UNIQUE, so the
	 * first returned row is used.
	 */
	public FriendModel getOnlyFriendDataByMid(int mid) {
		if (!mDb.isOpen()) return null;
		Cursor cursor = mDb.query(DB_TABLE_FRIENDS_LIST, category_columns, 
			KEY_SERVICE_USER_ID + "=?", new String[]{String.valueOf(mid)}, null, null, null);
		FriendModel data = null;
        if (cursor.moveToNext()) {
        	data = new FriendModel();
        	int index = cursor.getColumnIndex(KEY_USERKEY);
	    	data.userkey = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_NICKNAME);
	    	data.nickname = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_LOCAL_NICKNAME);
	    	data.local_nickname = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_PHOTOURL);
	    	data.photourl = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_PHOTOTHUMBURL);
	    	data.photothumburl = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_COMMENT);
	    	data.comment = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_SERVICE_USER_ID);
	    	data.serviceuserid = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_NEW_FLAG);
	    	data.is_new_friend = (cursor.getInt(index)==1) ? true : false;
	    	index = cursor.getColumnIndex(KEY_PORTRAITSIZE);
	    	data.portraitSize = (cursor.getInt(index));
	    	index = cursor.getColumnIndex(KEY_RELATION);
	    	data.relation = (cursor.getInt(index));
		}
        cursor.close();
        return data;
	}
	
	/**
	 * Same query and mapping as getOnlyFriendDataByMid, taking the id already as text.
	 */
	public FriendModel getOnlyFriendDataByMidStr(String mid) {
		if (!mDb.isOpen()) return null;
		Cursor cursor = mDb.query(DB_TABLE_FRIENDS_LIST, category_columns, 
			KEY_SERVICE_USER_ID + "=?", new String[]{String.valueOf(mid)}, null, null, null);
		FriendModel data = null;
        if (cursor.moveToNext()) {
        	data = new FriendModel();
        	int index = cursor.getColumnIndex(KEY_USERKEY);
	    	data.userkey = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_NICKNAME);
	    	data.nickname = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_LOCAL_NICKNAME);
	    	data.local_nickname = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_PHOTOURL);
	    	data.photourl = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_PHOTOTHUMBURL);
	    	data.photothumburl = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_COMMENT);
	    	data.comment = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_SERVICE_USER_ID);
	    	data.serviceuserid = cursor.getString(index);
	    	index = cursor.getColumnIndex(KEY_NEW_FLAG);
	    	data.is_new_friend = (cursor.getInt(index)==1) ? true : false;
	    	index = cursor.getColumnIndex(KEY_PORTRAITSIZE);
	    	data.portraitSize = (cursor.getInt(index));
	    	index = cursor.getColumnIndex(KEY_RELATION);
	    	data.relation = (cursor.getInt(index));
		}
        cursor.close();
        return data;
	}
	
	/**
	 * Reads each row of a fresh cursor into a model and returns null, not an empty list, when the
	 * cursor has no rows; the caller still owns and closes the cursor.
	 */
	private ArrayList<FriendModel> acquireFriendsListFromCursor(Cursor cursor) {
		ArrayList<FriendModel> list = null;
		if (cursor.getCount() > 0) {
	        int index;
	        list = new ArrayList<FriendModel>();
	        // Indexes are resolved once before the loop rather than per row, which needs every
	        // column from category_columns in the cursor.
	        int idx_userkey = cursor.getColumnIndex(KEY_USERKEY);
	        int idx_nickname = cursor.getColumnIndex(KEY_NICKNAME);
	        int idx_local_nickname = cursor.getColumnIndex(KEY_LOCAL_NICKNAME);
	        int idx_photourl = cursor.getColumnIndex(KEY_PHOTOURL);
	        int idx_photothumburl = cursor.getColumnIndex(KEY_PHOTOTHUMBURL);
	        int idx_comment = cursor.getColumnIndex(KEY_COMMENT);
	        int idx_serviceuserid = cursor.getColumnIndex(KEY_SERVICE_USER_ID);
	        int idx_newflag = cursor.getColumnIndex(KEY_NEW_FLAG);
	        int idx_portraitsize = cursor.getColumnIndex(KEY_PORTRAITSIZE);
	        int idx_relation = cursor.getColumnIndex(KEY_RELATION);
	        // Starting from the before-first position, moveToNext visits each row once; a cursor
	        // already moved forward would skip rows.
	        while (cursor.moveToNext()) {
	        	FriendModel data = new FriendModel();
		    	data.userkey = cursor.getString(idx_userkey);
		    	data.nickname = cursor.getString(idx_nickname);
		    	data.local_nickname = cursor.getString(idx_local_nickname);
		    	data.photourl = cursor.getString(idx_photourl);
		    	data.photothumburl = cursor.getString(idx_photothumburl);
		    	data.comment = cursor.getString(idx_comment);
		    	data.serviceuserid = cursor.getString(idx_serviceuserid);
		    	index = idx_newflag;
		    	data.is_new_friend = (cursor.getInt(index)==1) ? true : false;
		    	index = idx_portraitsize;
		    	data.portraitSize = (cursor.getInt(index));
		    	index = idx_relation;
		    	data.relation = (cursor.getInt(index));
		    	list.add(data);
			}
		}
        return list;
	}
	
	/**
	 * Returns rows with relation 10 or 20, as an empty list rather than null when none match; null
	 * only when the database is closed.
	 */
	public ArrayList<FriendModel> getFriendsList() {
		if (!mDb.isOpen()) return null;
		Cursor cursor = mDb.query(DB_TABLE_FRIENDS_LIST, category_columns, 
			KEY_RELATION + "=10 OR " + KEY_RELATION + "=20", null, null, null, null);
		ArrayList<FriendModel> list = acquireFriendsListFromCursor(cursor);
		cursor.close();
		return (null == list) ? new ArrayList<FriendModel>() : list;
	}
	
	/**
	 * Returns every friends-table row regardless of relation, or null when there are none, unlike
	 * getFriendsList.
	 */
	public ArrayList<FriendModel> checkAllFriendsList() {
		if (!mDb.isOpen()) return null;
		Cursor cursor = mDb.query(DB_TABLE_FRIENDS_LIST, category_columns,
            null, null, null, null, null);
		ArrayList<FriendModel> list = acquireFriendsListFromCursor(cursor);
		cursor.close();
		return list;
	}
	
	/**
	 * Clears the new flag on each flagged row with one update per userkey inside a single
	 * transaction; true when at least one row was flagged, false when none was or the database is
	 * closed.
	 */
	public boolean updateFriendNewFlagToFalse() {
		if (!mDb.isOpen()) return false;
		Cursor cursor = mDb.query(DB_TABLE_FRIENDS_LIST, category_columns,
			KEY_NEW_FLAG + "=1", null, null, null, null);
		ArrayList<FriendModel> list = acquireFriendsListFromCursor(cursor);
		cursor.close();
		if (null != list) {
			mDb.beginTransaction();
			try {
				for (FriendModel data : list) {
					data.is_new_friend = false;
					ContentValues row = new ContentValues();
			        row.put(KEY_NEW_FLAG, 0);
					mDb.update(DB_TABLE_FRIENDS_LIST, row, KEY_USERKEY + "=?", new String[]{String.valueOf(data.userkey)});
				}
				mDb.setTransactionSuccessful();
			} finally {
				mDb.endTransaction();
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Sets a user's relation in the friends table and keeps the unfriend table in step; the return
	 * value is the result of the unfriend-table step only.
	 */
	public boolean updateFriendsRelation(FriendModel data, int relation) {
		if (!mDb.isOpen()) return false;
		boolean result = false;
		// 10 is a friend, as in the friend filters, so a user set to 10 leaves the unfriend table.
		switch (relation) {
		// Each of these relations inserts or refreshes the user's unfriend-table row with the new
		// value.
		case FriendDataConstants.RELATION_BLOCKED:
		case FriendDataConstants.RELATION_HIDDEN:
		case FriendDataConstants.RELATION_REPORTED:
		case FriendDataConstants.RELATION_BANNED:
		case FriendDataConstants.RELATION_NONE:
			result = addToUnfriendList(data, relation);
			break;
		// Friend and any unlisted value delete the user from the unfriend table; with no such row
		// the result is false, yet the friends-table update below still runs.
		case FriendDataConstants.RELATION_FRIEND:
		default:
			result = removeFromUnfriendList(data.userkey);
			break;
		}
		ContentValues row = new ContentValues();
        row.put(KEY_RELATION, relation);
		// Runs after the unfriend-table change in a separate transaction and ignores its row
		// count, so blocking a user "u2" with no friends-table row only inserts the unfriend row
		// and returns true.
		mDb.beginTransaction();
		try {
			mDb.update(DB_TABLE_FRIENDS_LIST, row, KEY_USERKEY + "=?", new String[]{String.valueOf(data.userkey)});
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		return result;
	}
	
	/**
	 * Writes only the local nickname column, which addFriendsData never sets, so the value
	 * survives later friend refreshes; false when no row has that userkey.
	 */
	public boolean updateFriendsNickname(String userkey, String nickname) {
		if (!mDb.isOpen()) return false;
		boolean result = false;
		ContentValues row = new ContentValues();
        row.put(KEY_LOCAL_NICKNAME, nickname);
		mDb.beginTransaction();
		try {
			if (mDb.update(DB_TABLE_FRIENDS_LIST, row, KEY_USERKEY + "=?", new String[]{String.valueOf(userkey)}) > 0) {
				result = true;
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		return result;
	}
	
	/**
	 * True for a row with any relation value, non-friend ones included.
	 */
	public boolean isInFriendList(String user_id) {
		if (!mDb.isOpen()) return false;
		Cursor cursor = mDb.query(DB_TABLE_FRIENDS_LIST, category_columns, 
				KEY_USERKEY + "=?", new String[]{String.valueOf(user_id)}, null, null, null);
		boolean result = cursor.moveToNext();
		cursor.close();
		return result;
	}

	/**
	 * Single delete without a transaction; true only when a row was removed.
	 */
	public boolean removeFromfriendList(String user_id) {
		if (!mDb.isOpen()) return false;
		boolean result = false;
		if (mDb.delete(DB_TABLE_FRIENDS_LIST, KEY_USERKEY + "=?", new String[]{String.valueOf(user_id)}) > 0) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Upserts by userkey into the unfriend table, storing the relation with the nickname, service
	 * user id and thumbnail from data.
	 */
	public boolean addToUnfriendList(FriendModel data, int relation) {
		if (!mDb.isOpen()) return false;
		boolean result = false;
		ContentValues row = new ContentValues();	
		row.put(KEY_USERKEY, data.userkey);
		row.put(KEY_RELATION, relation);
		row.put(KEY_NICKNAME, data.nickname);
		row.put(KEY_SERVICE_USER_ID, data.serviceuserid);
		row.put(KEY_PHOTOTHUMBURL, data.photothumburl);
		mDb.beginTransaction();
		try {
			// A repeated userkey breaks UNIQUE, insert returns -1, and the update below overwrites
			// the row with the new relation.
			if (mDb.insert(DB_TABLE_UNFRIENDS_LIST, null, row) > 0) {
				result = true;
			}
			if (!result) {
				if (mDb.update(DB_TABLE_UNFRIENDS_LIST, row,
					KEY_USERKEY + "=?", new String[]{String.valueOf(data.userkey)}) > 0) {
					result = true;
				}
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		return result;
	}

	public boolean removeFromUnfriendList(String user_id) {
		if (!mDb.isOpen()) return false;
		boolean result = false;
		if (mDb.delete(DB_TABLE_UNFRIENDS_LIST, KEY_USERKEY + "=?", new String[]{String.valueOf(user_id)}) > 0) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Resolves a relation from the friends table first, then from the unfriend table;
	 * RELATION_NONE when neither holds the user or the database is closed.
	 */
	public int getRelation(String user_id) {
		if (!mDb.isOpen()) return FriendDataConstants.RELATION_NONE;
		Cursor cursor = mDb.query(DB_TABLE_FRIENDS_LIST, category_columns, 
				KEY_USERKEY + "=?", new String[]{String.valueOf(user_id)}, null, null, null);
		int relation = FriendDataConstants.RELATION_NONE;
		if (cursor.moveToNext()) {
			relation = cursor.getInt(cursor.getColumnIndex(KEY_RELATION));
		}
		cursor.close();
		
		// 友達リストに無ければ非友達リストを参照
		if (relation == FriendDataConstants.RELATION_NONE) {
			// A friends-table row whose stored relation equals RELATION_NONE also reaches this
			// lookup, so an unfriend-table value can replace it.
			cursor = mDb.query(DB_TABLE_UNFRIENDS_LIST, uncategory_columns, 
					KEY_USERKEY + "=?", new String[]{String.valueOf(user_id)}, null, null, null);
			if (cursor.moveToNext()) {
				relation = cursor.getInt(cursor.getColumnIndex(KEY_RELATION));
			}
			cursor.close();
		}
		
		return relation;
	}
	
	/**
	 * True for any unfriend-table row, whatever its relation value.
	 */
	public boolean isHiddenMember(String user_id) {
		if (!mDb.isOpen()) return false;
		Cursor cursor = mDb.query(DB_TABLE_UNFRIENDS_LIST, uncategory_columns, 
				KEY_USERKEY + "=?", new String[]{String.valueOf(user_id)}, null, null, null);
		boolean result = cursor.moveToNext();
		cursor.close();
		return result;
	}
	
	/**
	 * Lists unfriend-table rows with relation 99, filling only userkey, nickname, service user id
	 * and thumbnail; null when none match.
	 */
	public ArrayList<FriendModel> getHiddenFriendsList() {
		if (!mDb.isOpen()) return null;
		Cursor cursor = mDb.query(DB_TABLE_UNFRIENDS_LIST, uncategory_columns, 
				KEY_RELATION + "=99", null, null, null, null);
		ArrayList<FriendModel> list = null;
		if (cursor.getCount() > 0) {
	        list = new ArrayList<FriendModel>();
	        int idx_userkey = cursor.getColumnIndex(KEY_USERKEY);
	        int idx_nickname = cursor.getColumnIndex(KEY_NICKNAME);
	        int idx_photothumburl = cursor.getColumnIndex(KEY_PHOTOTHUMBURL);
	        int idx_serviceuserid = cursor.getColumnIndex(KEY_SERVICE_USER_ID);
	        while (cursor.moveToNext()) {
	        	FriendModel data = new FriendModel();
		    	data.userkey = cursor.getString(idx_userkey);
		    	data.nickname = cursor.getString(idx_nickname);
		    	data.serviceuserid = cursor.getString(idx_serviceuserid);
		    	data.photothumburl = cursor.getString(idx_photothumburl);
		    	list.add(data);
			}
		}
        cursor.close();
		return list;
	}
	
	/**
	 * Deletes the user from the friends and unfriend tables as two separate statements and ignores
	 * both results; the unuse table is not touched.
	 */
	public void eraseUsersTrace(String usrkey) {
		removeFromfriendList(usrkey);
		removeFromUnfriendList(usrkey);
	}
	
	/**
	 * Returns an open Cursor over all friends-table columns sorted by nickname; the caller must
	 * close it.
	 */
	public Cursor list() {
		if (!mDb.isOpen()) return null;
		return mDb.query(DB_TABLE_FRIENDS_LIST,
			null, null, null, null, null,
			KEY_NICKNAME);
	}

	/**
	 * ■ 使われていないリスト
	 * 
	 */
	public boolean addToUnuseList(FriendModel data, int relation) {
		// Upserts into the unuse table keyed by service user id; a repeated id makes insert return
		// -1 and the update then replaces relation, nickname and thumbnail.
		if (!mDb.isOpen()) return false;
		boolean result = false;
		ContentValues row = new ContentValues();	
		row.put(KEY_SERVICE_USER_ID, data.serviceuserid);
		row.put(KEY_RELATION, relation);
		row.put(KEY_NICKNAME, data.nickname);
		row.put(KEY_PHOTOTHUMBURL, data.photothumburl);
		mDb.beginTransaction();
		try {
			if (mDb.insert(DB_TABLE_UNUSE_LIST, null, row) > 0) {
				result = true;
			}
			if (!result) {
				if (mDb.update(DB_TABLE_UNUSE_LIST, row,
					KEY_SERVICE_USER_ID + "=?", new String[]{String.valueOf(data.serviceuserid)}) > 0) {
					result = true;
				}
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		return result;
	}

	/**
	 * The argument is matched against the service user id column, the unuse table's unique key.
	 */
	public boolean removeFromUnuseList(String awsarn) {
		if (!mDb.isOpen()) return false;
		boolean result = false;
		if (mDb.delete(DB_TABLE_UNUSE_LIST, KEY_SERVICE_USER_ID + "=?", new String[]{String.valueOf(awsarn)}) > 0) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Reads the friends table with the same filter as getFriendsList, but returns null instead of
	 * an empty list when nothing matches.
	 */
	public ArrayList<FriendModel> getUnuseFriendsList() {
		if (!mDb.isOpen()) return null;
		Cursor cursor = mDb.query(DB_TABLE_FRIENDS_LIST, category_columns, 
			KEY_RELATION + "=10 OR " + KEY_RELATION + "=20", null, null, null, null);
		ArrayList<FriendModel> list = acquireFriendsListFromCursor(cursor);
		cursor.close();
		return list;
	}
	
	/**
	 * SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version is
	 * below DB_VERSION.
	 */
	protected class DataBaseHelper extends SQLiteOpenHelper {
		
		public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			// One buffer is cleared and reused for each CREATE statement.
			StringBuffer buf = new StringBuffer();
			{
			buf.setLength(0);
	        // IF NOT EXISTS lets onUpgrade call this on a file whose tables already exist; the
	        // portrait size default is the ordinal of ImageSize.MEDIUM, so reordering that enum
	        // changes it for tables created afterwards.
	        buf.append("CREATE TABLE IF NOT EXISTS ").append(DB_TABLE_FRIENDS_LIST).append(" (")
		        .append(KEY_ID).append(" INTEGER DEFAULT INTEGER PRIMARY KEY AUTOINCREMENT, ")
		        .append(KEY_USERKEY).append(" TEXT NOT NULL UNIQUE, ")
		        .append(KEY_NICKNAME).append(" TEXT NOT NULL, ")
		        .append(KEY_LOCAL_NICKNAME).append(" TEXT, ")
		        .append(KEY_PHOTOURL).append(" TEXT DEFAULT '', ")
		        .append(KEY_PHOTOTHUMBURL).append(" TEXT DEFAULT '', ")
		        .append(KEY_COMMENT).append(" TEXT DEFAULT '', ")
		        .append(KEY_SERVICE_USER_ID).append(" TEXT DEFAULT '', ")
		        .append(KEY_NEW_FLAG).append(" INTEGER DEFAULT 0, ")
		        .append(KEY_PORTRAITSIZE).append(" INTEGER DEFAULT " + ScalableImageView.ImageSize.MEDIUM.ordinal() + ", ")
		        .append(KEY_RELATION).append(" INTEGER NOT NULL) ");
	        db.execSQL(buf.toString());
			}
			{
			buf.setLength(0);
	        buf.append("CREATE TABLE IF NOT EXISTS ").append(DB_TABLE_UNFRIENDS_LIST).append(" (")
		        .append(KEY_ID).append(" INTEGER DEFAULT INTEGER PRIMARY KEY AUTOINCREMENT, ")
		        .append(KEY_USERKEY).append(" TEXT NOT NULL UNIQUE, ")
		        .append(KEY_NICKNAME).append(" TEXT NOT NULL, ")
		        .append(KEY_SERVICE_USER_ID).append(" TEXT DEFAULT '', ")
		        .append(KEY_PHOTOTHUMBURL).append(" TEXT DEFAULT '', ")
		        .append(KEY_RELATION).append(" INTEGER NOT NULL) ");
	        db.execSQL(buf.toString());
			}
			{	
			buf.setLength(0);
	        buf.append("CREATE TABLE IF NOT EXISTS ").append(DB_TABLE_UNUSE_LIST).append(" (")
		        .append(KEY_ID).append(" INTEGER DEFAULT INTEGER PRIMARY KEY AUTOINCREMENT, ")
		        .append(KEY_SERVICE_USER_ID).append(" TEXT NOT NULL UNIQUE, ")
		        .append(KEY_NICKNAME).append(" TEXT NOT NULL, ")
		        .append(KEY_PHOTOTHUMBURL).append(" TEXT DEFAULT '', ")
		        .append(KEY_RELATION).append(" INTEGER NOT NULL) ");
	        db.execSQL(buf.toString());
			}
		}
		
		/**
		 * Calls onCreate first to add any missing tables, then applies column changes for the
		 * version step.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// 最新のDBのフォーマットを作成
			onCreate(db);

			// 追加情報反映
			if (oldVersion == 1 && newVersion == 2) {

				// Adds newflag to a friends table kept from version 1; an SQLiteException here,
				// such as one for a column that already exists, is printed and the upgrade still
				// completes.
				try {
					// newflagの追加
					StringBuilder str = new StringBuilder();
					str.append("ALTER TABLE ");
					str.append(DB_TABLE_FRIENDS_LIST);
					str.append(" ADD COLUMN ");
					str.append(KEY_NEW_FLAG);
					str.append(" ");
					str.append("INTEGER DEFAULT 0");
					db.execSQL(str.toString());

				} catch (SQLiteException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
