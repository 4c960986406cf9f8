/*
 * Keeps a local SQLite table of chat groups, each with a flag that marks it as new. The
 * constructor opens the database through the inner helper, which creates the table on first use.
 * Every public method then works on the shared handle mDb and returns false or null once close has
 * run and the handle is no longer open. Rows are keyed by groupid, so addGroupData tries an insert
 * and falls back to updating the existing row. The query methods turn their cursors into
 * GroupModel lists through acquireGroupsListFromCursor.
 */
package jp.elbeza.ccnmsg.service.group;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class GroupDbManager {
	
	private static final String DB_FILENAME = "groups_list.db";
    private static final String DB_TABLE_GROUPS_LIST = "TblGroupsList";
    private static final int DB_VERSION = 1;
    
    public static final String KEY_ID = "_id";
    public static final String KEY_GROUPID = "groupid";
    public static final String KEY_GROUPNAME = "groupname";
    public static final String KEY_TID = "tid";
    public static final String KEY_PHOTOURL = "photourl";
    public static final String KEY_PHOTOTHUMBURL = "photothumburl";
    public static final String KEY_MEMCNT = "memCnt";
    public static final String KEY_CHANGED = "changed";
    public static final String KEY_MEMBERSTATUS = "memberstatus";
    public static final String KEY_NEW_GROUP = "isnew";
    
    /**
     * Projection used by every query; it includes the new flag so that readers of the list can
     * fill is_new.
     */
    private String[] category_columns =
    {
    		KEY_ID, KEY_GROUPID, KEY_GROUPNAME, KEY_TID, KEY_PHOTOURL,
    		KEY_PHOTOTHUMBURL, KEY_MEMCNT, KEY_CHANGED, KEY_MEMBERSTATUS, KEY_NEW_GROUP
    };

	private SQLiteDatabase mDb; 
    private DataBaseHelper mDbHelper;
	
	public GroupDbManager(Context context)
    {
		// getWritableDatabase creates the file and runs the helper's onCreate the first time, so
		// the table exists before any other method touches mDb.
		mDbHelper = new DataBaseHelper(context, DB_FILENAME, null, DB_VERSION);
		
		try {
			mDb = mDbHelper.getWritableDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * After this, the isOpen check at the top of each method makes it return false or null instead
	 * of using the closed handle.
	 */
	public void close()
    {
        if (mDb.isOpen()) {
            mDb.close();
        }
    }
	
	/*
	 * @desc Insert/update item to DB table.
	 */
	public boolean addGroupData(GroupModel groupModel, boolean isNew){
		if(!mDb.isOpen())
			return false;
		
		boolean isSuccess = false;
		ContentValues values = new ContentValues();
		values.put(KEY_GROUPID, groupModel.groupid);
		values.put(KEY_GROUPNAME, groupModel.groupname);
		values.put(KEY_TID, groupModel.tid);
		values.put(KEY_PHOTOURL, groupModel.photourl);
		values.put(KEY_MEMCNT, groupModel.memCnt);
		values.put(KEY_CHANGED, groupModel.changed);
		values.put(KEY_MEMBERSTATUS, groupModel.memberstatus);
		
		// When isNew is true the inserted row stores 0 in the flag; otherwise the column default
		// of 1 applies, and the group counts as new until a removeNewStatus method clears it.
		if(isNew)
			values.put(KEY_NEW_GROUP, 0);
		
        mDb.beginTransaction();
		try {	
			// insert returns -1 when the row cannot be added, as when the groupid already exists
			// as the primary key, so only a freshly added row makes this method return true; the
			// update path below still returns false.
			long insertEventRet = mDb.insert(DB_TABLE_GROUPS_LIST, null, values);
			if(insertEventRet > 0)
				isSuccess = true;
			if(!isSuccess){
				// existing row: update without touching the new flag
				if(values.containsKey(KEY_NEW_GROUP))
					values.remove(KEY_NEW_GROUP);
				
				// The insert attempt and this update run in one transaction and are committed
				// together by setTransactionSuccessful.
				mDb.update(DB_TABLE_GROUPS_LIST, values, KEY_GROUPID + "='" + groupModel.groupid + "'" , null);
			}
			
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		return isSuccess;
	}
	
	/*
	 * @desc Insert group list
	 */
	public int addGroupListData(GroupModel[] groupArr, boolean isNew){
		int nSuccessCnt = 0;

		// Only new inserts are counted: for 3 items where 1 is already stored, the existing one is
		// updated and the result is 2.
		for(GroupModel item: groupArr){
			if(addGroupData(item, isNew))
				nSuccessCnt++;
		}
		
		return nSuccessCnt;
	}
	
	private ArrayList<GroupModel> acquireGroupsListFromCursor(Cursor cursor){
		ArrayList<GroupModel> groupList = null;
		// Returns null rather than an empty list when the cursor has no rows, so callers of the
		// list queries must check for null; column indexes are looked up once before the loop.
		if(cursor.getCount() > 0){
			groupList = new ArrayList<GroupModel>();
			GroupModel memberModel = null;
			int idx0 = cursor.getColumnIndex(KEY_GROUPID);
			int idx1 = cursor.getColumnIndex(KEY_GROUPNAME);
			int idx2 = cursor.getColumnIndex(KEY_TID);
			int idx3 = cursor.getColumnIndex(KEY_PHOTOURL);
			int idx4 = cursor.getColumnIndex(KEY_PHOTOTHUMBURL);
			int idx5 = cursor.getColumnIndex(KEY_MEMCNT);
			int idx6 = cursor.getColumnIndex(KEY_CHANGED);
			int idx7 = cursor.getColumnIndex(KEY_MEMBERSTATUS);
			int idx8 = cursor.getColumnIndex(KEY_NEW_GROUP);
			
	    	while(cursor.moveToNext()){
	    		memberModel = new GroupModel();
	    		memberModel.groupid = cursor.getLong(idx0);
	    		memberModel.groupname = cursor.getString(idx1);
	    		memberModel.tid = cursor.getString(idx2);
	    		memberModel.photourl = cursor.getString(idx3);
	    		memberModel.memCnt = cursor.getInt(idx5);
	    		memberModel.changed = cursor.getString(idx6);
	    		// Only a stored value of 1 counts as new.
	    		memberModel.is_new = (cursor.getInt(idx8) == 1) ? true : false;
	    		memberModel.memberstatus = cursor.getString(idx7);
	    		groupList.add(memberModel);
	    	}
			
		}
		
		return groupList;
	}
	
	public ArrayList<GroupModel> getGroupsList(){
		if(!mDb.isOpen())
			return null;

		// No selection or ordering is given, so rows come back in whatever order SQLite returns
		// them.
		Cursor cursor = mDb.query(DB_TABLE_GROUPS_LIST, category_columns, null, null, null, null, null);		
    	ArrayList<GroupModel> groupList = acquireGroupsListFromCursor(cursor);
		cursor.close();
		
		return groupList;
	}
	
	public List getInvitedGroups(){
		if(!mDb.isOpen())
			return null;		
		// Selects groups whose member status is 'I', sorted by name; getMemberedGroups below does
		// the same for 'M'.
		Cursor cursor = mDb.query(DB_TABLE_GROUPS_LIST, category_columns, KEY_MEMBERSTATUS + "='I'", null, null, null, KEY_GROUPNAME + " ASC");		
    	ArrayList<GroupModel> groupList = acquireGroupsListFromCursor(cursor);
		cursor.close();
		
		return groupList;
	}
	
	public List getMemberedGroups(){
		if(!mDb.isOpen())
			return null;		
		Cursor cursor = mDb.query(DB_TABLE_GROUPS_LIST, category_columns, KEY_MEMBERSTATUS + "='M'", null, null, null, KEY_GROUPNAME + " ASC");		
    	ArrayList<GroupModel> groupList = acquireGroupsListFromCursor(cursor);
		cursor.close();
		
		return groupList;
	}
	
	/*
	 * @desc Find group by id
	 */
	public GroupModel findGroup(long groupId){
		if(!mDb.isOpen())
			return null;
		
		GroupModel groupModel = null;

		// groupid is the primary key, so at most one row matches and only the first step is read;
		// the result stays null when nothing matches.
		Cursor cursor = mDb.query(DB_TABLE_GROUPS_LIST, category_columns, KEY_GROUPID + "=" + groupId, null, null, null, null);
    	
		if(cursor.moveToNext()){
			groupModel = new GroupModel();				
			int idx0 = cursor.getColumnIndex(KEY_GROUPID);
			int idx1 = cursor.getColumnIndex(KEY_GROUPNAME);
			int idx2 = cursor.getColumnIndex(KEY_TID);
			int idx3 = cursor.getColumnIndex(KEY_PHOTOURL);
			int idx4 = cursor.getColumnIndex(KEY_MEMCNT);
			int idx5 = cursor.getColumnIndex(KEY_CHANGED);
			int idx6 = cursor.getColumnIndex(KEY_MEMBERSTATUS);
			
			groupModel.groupid = cursor.getLong(idx0);
			groupModel.groupname = cursor.getString(idx1);
			groupModel.tid = cursor.getString(idx2);
			groupModel.photourl = cursor.getString(idx3);
			groupModel.memCnt = cursor.getInt(idx4);
			groupModel.changed = cursor.getString(idx5);
			groupModel.memberstatus = cursor.getString(idx6);
		}
		
		cursor.close();

		return groupModel;
	}
	
	/*
	 * @desc Remove group item
	 */
	public boolean removeGroup(long groupId){
		if(!mDb.isOpen())
			return false;
		
		boolean isSuccess = false;
		// delete returns the number of rows removed, so the result is true only when a row with
		// this groupid existed.
		int nDeleteCnt = mDb.delete(DB_TABLE_GROUPS_LIST, KEY_GROUPID + "=" + groupId, null);
		if(nDeleteCnt > 0)
			isSuccess = true;
		
		return isSuccess;
	}
	
	public void removeNewStatusFromGroupList(List groupList){
		if(!mDb.isOpen() || (groupList == null))
			return;
		
		// The argument must really be an ArrayList of GroupModel, because it is cast directly.
		ArrayList<GroupModel> updateList = (ArrayList<GroupModel>) groupList;
		ContentValues values = new ContentValues();
		values.put(KEY_NEW_GROUP, 0);
		
		boolean hasNew = false;
		StringBuffer strBuf = new StringBuffer();
		// Collects the quoted ids of models flagged new, each followed by a comma; for ids 5 and 9
		// the buffer holds '5','9', and with the last comma cut this becomes IN ('5','9').
		for(GroupModel model : updateList){
			if(model.is_new){
				strBuf.append("'");
				strBuf.append(model.groupid);
				strBuf.append("',");
				hasNew = true;
			}
		}
		
		// Returning here when nothing is flagged new avoids running an update with an empty IN ()
		// clause.
		if(hasNew == false)
			return;
		
		mDb.beginTransaction();
		try {	
			// drop the trailing comma
			mDb.update(DB_TABLE_GROUPS_LIST, values, KEY_GROUPID + " IN (" + strBuf.substring(0, strBuf.length()-1) + ")" , null);
			
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		
		return;		
	}
	
	/*
	 * @desc Clear the new flag of a group.
	 */
	public boolean removeNewStatusFromGroup(GroupModel groupModel){
		if(!mDb.isOpen() || (groupModel == null))
			return false;
		
		boolean isSuccess = false;
		ContentValues values = new ContentValues();
		values.put(KEY_NEW_GROUP, 0);
		
        mDb.beginTransaction();
		try {	
			// True only when a row with this groupid existed and was updated.
			int nUpdateCnt = mDb.update(DB_TABLE_GROUPS_LIST, values, KEY_GROUPID + "=" + groupModel.groupid, null);
			if(nUpdateCnt > 0)
				isSuccess = true;
			
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		return isSuccess;		
	}
	
	public boolean hasNewGroup(){
		if(!mDb.isOpen())
			return false;
		
		boolean hasNewGroup = false;
		
		// A single row with the flag set to 1 is enough, so only the first cursor step is checked.
		Cursor cursor = mDb.query(DB_TABLE_GROUPS_LIST, category_columns, KEY_NEW_GROUP + "=1", null, null, null, null);
		
		if(cursor.moveToNext())
			hasNewGroup = true;
		
		cursor.close();	
		
		return hasNewGroup;
	}
	
	public boolean hasGroup(){
		if(!mDb.isOpen())
			return false;
		
		boolean bHasGroup = false;
		
		// True as soon as the table holds at least one row.
		Cursor cursor = mDb.query(DB_TABLE_GROUPS_LIST, category_columns, null, null, null, null, null);		
		
		if(cursor.moveToNext())
			bHasGroup = true;
		
		cursor.close();	
		
		return bHasGroup;
	}
	
	/**
	 * Creates and upgrades the groups table in the file opened by the constructor.
	 */
	protected class DataBaseHelper extends SQLiteOpenHelper {

        public DataBaseHelper(Context context, String name,
                SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }
        
		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuffer queryBuf = new StringBuffer();
			queryBuf.append("CREATE TABLE IF NOT EXISTS ");
			queryBuf.append(DB_TABLE_GROUPS_LIST);
			queryBuf.append(" (");
			queryBuf.append(KEY_ID + " INTEGER DEFAULT 1, ");
			// Making groupid the primary key is what makes a repeated insert in addGroupData fail,
			// so that it falls back to an update.
			queryBuf.append(KEY_GROUPID + " INTEGER NOT NULL PRIMARY KEY, ");
			queryBuf.append(KEY_GROUPNAME + " TEXT NOT NULL, ");
			queryBuf.append(KEY_TID + " TEXT NOT NULL, ");
			queryBuf.append(KEY_PHOTOURL + " TEXT, ");
			queryBuf.append(KEY_PHOTOTHUMBURL + " TEXT, ");
			queryBuf.append(KEY_MEMCNT + " INTEGER, ");
			queryBuf.append(KEY_CHANGED + " TEXT, ");
			// Default 1 marks rows inserted without an explicit flag as new.
			queryBuf.append(KEY_NEW_GROUP + " INTEGER DEFAULT 1, ");
			queryBuf.append(KEY_MEMBERSTATUS + " TEXT) ");
			
			db.execSQL(queryBuf.toString());
		}
        
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops the table with all stored groups and recreates it empty.
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_GROUPS_LIST);
			onCreate(db);
		}		
	}
}
