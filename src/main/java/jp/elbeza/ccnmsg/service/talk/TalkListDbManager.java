package jp.elbeza.ccnmsg.service.talk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkMessageModel;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkMsgReadInfo;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkRoomModel.ParticipantDetail;

public class TalkListDbManager {
	private static final String DB_FILENAME      = "talk_list.db";
	private static final int    DB_VERSION       = 1;
	private static final String DB_TABLE_TALK_LIST = "TblTalkList";
	public static final String KEY_ID  = "_id";
    public static final String KEY_TID = "tid"; // '1:1' roomid・・・ユーザー固有のID(myuid:otheruid) , グループ roomid
	public static final String KEY_TYPE = "type"; //"N"=＞ノーマルユーザー、”G”=＞グループ 
	public static final String KEY_RMD = "rmd"; //最後の更新時間
	public static final String KEY_TIT = "tit"; //title 　GROUPであれば、グループ名
	public static final String KEY_STA = "sta"; //”H”=>hide,”V”=>visible, ”D”=>delete,"B"=>block
	public static final String KEY_LTXT = "ltxt"; //最後のメッセージ内容
	public static final String KEY_SNDENC = "sndenc"; //最後のメッセージ送信者、今は自分自身であれば、自分のuidencになる
	public static final String KEY_SZDETAIL = "szdetail"; //参与者一覧
	public static final String KEY_MXM = "mxm"; //最後のメッセージID  
	public static final String KEY_RZ = "rz"; //最後のメッセージに対する、各参与者の既読情報
	public static final String KEY_GRPID = "grpid"; //最後のメッセージ対するグローバルID。
	public static final String KEY_RTIME = "rtime"; //自動削除時間（秒）, "0"の場合、自動削除機能が利用しないこと。
	public static final String KEY_PTYPE = "alarm_type"; //"Y"=> alarm on. "N"=>alaram off
	public static final String KEY_BTYPE = "alarm_tone"; //alarm音
	public static final String KEY_AUTO_DEL_ON = "blocked"; //自動削除機能するかどうか
	public static final String KEY_BG_ID = "bg_type"; //背景id 0より、未選択。
	
	private String[] category_columns = {KEY_ID, KEY_TID, KEY_TYPE, KEY_RMD, KEY_TIT, KEY_STA,
			KEY_LTXT, KEY_SNDENC, KEY_SZDETAIL, KEY_RZ, KEY_MXM, KEY_GRPID,
			KEY_RTIME, KEY_PTYPE, KEY_BTYPE, 
			KEY_AUTO_DEL_ON, KEY_BG_ID };
	private SQLiteDatabase  mDb;
    private DataBaseHelper  mDbHelper;
    
    /*---------------------------------
    Subtypes
    ---------------------------------*/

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
	        StringBuffer buf = new StringBuffer();
	        buf.append("CREATE TABLE IF NOT EXISTS ").append(DB_TABLE_TALK_LIST).append(" (").
	        append(KEY_ID).append(" INTEGER DEFAULT 1, ").
	        append(KEY_TID).append(" TEXT NOT NULL PRIMARY KEY, ").
	        append(KEY_TYPE).append(" TEXT, ").
	        append(KEY_RMD).append(" INTEGER, ").
	        append(KEY_TIT).append(" TEXT, ").
	        append(KEY_STA).append(" TEXT, ").
	        append(KEY_LTXT).append(" TEXT, ").
	        append(KEY_SNDENC).append(" TEXT, ").
	        append(KEY_SZDETAIL).append(" TEXT, ").
	        append(KEY_MXM).append(" TEXT, ").
	        append(KEY_GRPID).append(" INTEGER, ").
	        append(KEY_RZ).append(" TEXT, ").
	        append(KEY_RTIME).append(" INTEGER DEFAULT 0, ").
	        append(KEY_PTYPE).append(" TEXT DEFAULT Y, ").
	        append(KEY_BTYPE).append(" TEXT , ").
	        append(KEY_AUTO_DEL_ON).append(" INTEGER , ").
	        append(KEY_BG_ID).append(" INTEGER DEFAULT 0) ");
            db.execSQL(buf.toString());
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE_TALK_LIST);
            onCreate(db);
        }
    }
	
    /**
     * Constructor - open the database
     * @param context the Context within which to work
     */
	public TalkListDbManager(Context context) {
		mDbHelper = new DataBaseHelper(context, DB_FILENAME, null, DB_VERSION);
		try {
			mDb = mDbHelper.getWritableDatabase();
		} catch (SQLException sqle) {
			;
		}
	}
	//デストラクターが必要ではない。
	public void close() {
		if (mDb.isOpen()) {
			mDb.close();
		}
	}
	
	 // ****************************************************************
	 // Data APIs
	 // ****************************************************************
    public boolean addTalkData(TalkModels.TalkRoomModel data) {
    	if (!mDb.isOpen()) {
			return false;
		}
    	Gson gson = new Gson();
    	ContentValues vals = new ContentValues();
        vals.put(KEY_TID, data.tid);
        vals.put(KEY_TYPE, data.type);
        vals.put(KEY_RMD, data.rmd);
        vals.put(KEY_TIT, data.tit);
        vals.put(KEY_STA, data.sta);
        vals.put(KEY_SNDENC, data.sndenc);
        vals.put(KEY_MXM, data.mxm);
        vals.put(KEY_SZDETAIL, gson.toJson(data.szdetail));
        vals.put(KEY_RZ, gson.toJson(data.rz));
        vals.put(KEY_GRPID, data.grpid);
        vals.put(KEY_RTIME, data.rtime);
        vals.put(KEY_PTYPE, data.ptype);
        vals.put(KEY_BTYPE, data.btype);
        vals.put(KEY_AUTO_DEL_ON, data.auto_del_on == true? 1 : 0);
        vals.put(KEY_BG_ID, data.bg_id);
        boolean retVal = false;
        mDb.beginTransaction();
        try {
			long rid = mDb.insert(DB_TABLE_TALK_LIST, null, vals);
			retVal = (rid > 0);
            if(!retVal) {
            	//IDが重複した場合
            	retVal = (mDb.update(DB_TABLE_TALK_LIST, vals, KEY_TID + "=?", new String[] { String.valueOf(data.tid) }) > 0);
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
		return retVal;
    }
	
	//tid, type, tit, szdetail
    public boolean updateTalkData(TalkModels.TalkRoomModel data) {
    	if (!mDb.isOpen()) {
			return false;
		}
    	if (data.szdetail !=null) {
			String myuid = CocoDirector.getInstance().getMyUserkey();
			TalkModels.TalkRoomModel.ParticipantDetail pDetail =null;
			if(data.type.equals("N")) {	// NORMAL TYPE
				for(TalkModels.TalkRoomModel.ParticipantDetail detail : data.szdetail) {
					if (detail.uidenc.equals(myuid)) {
						continue;
					}
					pDetail = detail;
					break;
				}
				//本人以外の一人目の情報を取得。
				if(pDetail != null) {
					FriendModel fModel = CocoDirector.getInstance().findFriend(pDetail.uidenc);
					if(fModel !=null && fModel.local_nickname !=null) {
						data.tit = fModel.local_nickname;
					} else {
						data.tit = pDetail.nickname;
					}
					data.sta = "V";
				}
			}
			
		}
    	Gson gson = new Gson();
    	ContentValues vals = new ContentValues();
        vals.put(KEY_TID, data.tid);
        vals.put(KEY_TYPE, data.type);
        vals.put(KEY_RMD, data.rmd);
        vals.put(KEY_TIT, data.tit);
        if (data.sta != null) {
        	vals.put(KEY_STA, data.sta);
		}
        vals.put(KEY_SNDENC, data.sndenc);
        vals.put(KEY_MXM, data.mxm);
        vals.put(KEY_SZDETAIL, gson.toJson(data.szdetail));
        vals.put(KEY_RZ, gson.toJson(data.rz));
        vals.put(KEY_GRPID, data.grpid);
        vals.put(KEY_RTIME, data.rtime);
        vals.put(KEY_PTYPE, data.ptype);
        vals.put(KEY_BTYPE, data.btype);
        vals.put(KEY_AUTO_DEL_ON, data.auto_del_on == true? 1 : 0);
        boolean retVal = false;
        mDb.beginTransaction();
        try {
        	retVal = (mDb.update(DB_TABLE_TALK_LIST, vals, KEY_TID + "=?", new String[] { String.valueOf(data.tid) }) > 0);
            if(!retVal) {
            	//message情報を存在じゃない場合は、insertします。
            	long rid = mDb.insert(DB_TABLE_TALK_LIST, null, vals);
    			retVal = (rid > 0);
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
		return retVal;
    }
    
    //ltxt, sta=v, rmd
    public boolean updateLastTalkMsg(String tid, String txt, long rmd) {
    	if (!mDb.isOpen()) {
			return false;
		}
        ContentValues vals = new ContentValues();
        vals.put(KEY_LTXT, txt);
        vals.put(KEY_STA, "V");
        if (rmd > 0) {
        	vals.put(KEY_RMD, rmd);
		}
        boolean retVal = false;
        mDb.beginTransaction();
        try {
        	retVal = (mDb.update(DB_TABLE_TALK_LIST, vals, KEY_TID + "=?", new String[] { String.valueOf(tid) }) > 0);
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
		return retVal;
    }
    
    //rz
    public boolean updateReadInfo(String tid, ArrayList<TalkMsgReadInfo> array, TalkMessageModel targetMsg) {
    	if (!mDb.isOpen()) {
			return false;
		}
    	//TODO ここに、DBから取り出したデータで残るか、それとも、すべてのデータは全部array listで整理して、更新するか。
    	Cursor cursor = mDb.query(DB_TABLE_TALK_LIST, category_columns, KEY_TID + "=?", //
				new String[] { String.valueOf(tid) }, null, null, null);
    	if(!cursor.moveToNext()) //何も見つかられなかった。
    	{
    		if(cursor !=null) {
    			cursor.close();
    			cursor = null;
    		}
    		
    		return false;
    	}
    	Gson gson = new Gson();
    	ArrayList<TalkMsgReadInfo> oldRz = gson.fromJson(cursor.getString(cursor.getColumnIndex(KEY_RZ)),
				new TypeToken<ArrayList<TalkMsgReadInfo>>() {
				}.getType());
    	if (oldRz == null) //DB内容に、このfiledがnull　もしくは"" であれば。
    	{
    		oldRz = new ArrayList<TalkMsgReadInfo>();
    	}
    	//ここに、新しいデータをoldリストに追加・上書きする。
		boolean foundZ = false;
		if(array !=null && array.size()>0) {
			for(TalkMsgReadInfo newInfo : array) {
				foundZ = false;
				for(TalkMsgReadInfo oldInfo : oldRz) { //uidencが一致し、既読位置が新しくない場合は、古いデータを削除して新しいデータを追加。
					if(oldInfo.uidenc.equals(newInfo.uidenc)) {
						foundZ = true;
						if (oldInfo.rd <= newInfo.rd)
						{
							oldRz.remove(oldInfo);
							oldRz.add(newInfo);
						}
						break;
					}
				}
				if(!foundZ) {//uidencがoldリストで見つからない場合は、新しい情報を追加。
					oldRz.add(newInfo);
				}
			}
		}
		if(targetMsg !=null) {
			foundZ = false;
			TalkMsgReadInfo targetReadInfo= null;
			for(TalkMsgReadInfo oldInfo : oldRz) { //送信者の既読情報を探す。
				if(oldInfo.uidenc.equals(targetMsg.sndenc)) {
					foundZ = true;
					targetReadInfo = oldInfo;
					break;
				}
			}
			if(foundZ && targetReadInfo.rd< targetMsg.rd) {
				targetReadInfo.rd = targetMsg.rd;
			}
		}
    	
    	
    	ContentValues vals = new ContentValues();
		vals.put(KEY_RZ, gson.toJson(oldRz));
		boolean retVal = true;
		mDb.beginTransaction();
    	try {
			retVal = (mDb.update(DB_TABLE_TALK_LIST, vals, KEY_TID + "=?", new String[] { String.valueOf(tid) }) > 0);
			mDb.setTransactionSuccessful();
		}catch (SQLiteException e) {
			e.printStackTrace();
		}finally {
			mDb.endTransaction();
		}
    	cursor.close();
		return retVal;
    }
    
    public void clearAllTalkHistory(){
    	if (!mDb.isOpen()) {
			return;
		}
        ContentValues vals = new ContentValues();
        vals.put(KEY_LTXT, "");
        mDb.beginTransaction();
        try {
        	mDb.update(DB_TABLE_TALK_LIST, vals, null, null);
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }
    
    public ArrayList<TalkModels.TalkRoomModel> getTalkList() {
    	if (!mDb.isOpen()) {
			return null;
		}
    	Cursor mCursor = null;
		ArrayList<TalkModels.TalkRoomModel> result_array = null;
		try {
			//TODO  filter :  本人は該当しない状態はどうする？
			mCursor = mDb.query(DB_TABLE_TALK_LIST, category_columns,null, //
					null, null, null, KEY_RMD + " DESC");
			if (mCursor.getCount() > 0) {
				result_array = new ArrayList<TalkModels.TalkRoomModel>();
				TalkModels.TalkRoomModel item =null;
				int idx_tid = mCursor.getColumnIndex(KEY_TID);
				int idx_type = mCursor.getColumnIndex(KEY_TYPE);
				int idx_rmd = mCursor.getColumnIndex(KEY_RMD);
				int idx_tit = mCursor.getColumnIndex(KEY_TIT);
				int idx_sta = mCursor.getColumnIndex(KEY_STA);
				int idx_ltxt = mCursor.getColumnIndex(KEY_LTXT);
				int idx_sndenc = mCursor.getColumnIndex(KEY_SNDENC);
				int idx_szdetail = mCursor.getColumnIndex(KEY_SZDETAIL);
				int idx_rz = mCursor.getColumnIndex(KEY_RZ);
				int idx_mxm = mCursor.getColumnIndex(KEY_MXM);
				int idx_grpid = mCursor.getColumnIndex(KEY_GRPID);
				int idx_rtime = mCursor.getColumnIndex(KEY_RTIME);
				int idx_ptype = mCursor.getColumnIndex(KEY_PTYPE);
				int idx_btype = mCursor.getColumnIndex(KEY_BTYPE);
				int idx_auto_del_on = mCursor.getColumnIndex(KEY_AUTO_DEL_ON);
				int idx_bg_id = mCursor.getColumnIndex(KEY_BG_ID);
				
				Gson gson = new Gson();
				while (mCursor.moveToNext()) {
					item = new TalkModels.TalkRoomModel();
					item.sta = mCursor.getString(idx_sta);
					if(item.sta == null || !item.sta.equals("H")){
						item.tid = mCursor.getString(idx_tid);
						item.type = mCursor.getString(idx_type);
						item.rmd = mCursor.getLong(idx_rmd);
						item.tit = mCursor.getString(idx_tit);
						item.ltxt = mCursor.getString(idx_ltxt);
						item.sndenc = mCursor.getString(idx_sndenc);
						item.szdetail = gson.fromJson(mCursor.getString(idx_szdetail),
								new TypeToken<ArrayList<TalkModels.TalkRoomModel.ParticipantDetail>>() {}.getType());
						item.rz = gson.fromJson(mCursor.getString(idx_rz),
								new TypeToken<ArrayList<TalkMsgReadInfo>>() {}.getType());
						item.mxm = mCursor.getString(idx_mxm);
						item.grpid = mCursor.getLong(idx_grpid);
						item.rtime = 0;
						item.ptype = mCursor.getString(idx_ptype);
						item.btype = mCursor.getString(idx_btype);
						item.auto_del_on = mCursor.getInt(idx_auto_del_on) == 1;
						item.bg_id = mCursor.getInt(idx_bg_id);
						result_array.add(item);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (mCursor != null)
				mCursor.close();
		}
		return result_array;
    }
    
    /**
     * tidによってデーター情報を取得する
     * @param tid
     * @return 見つからない場合はnull
     */
    public TalkModels.TalkRoomModel getTalkData(String tid) {
    	if (!mDb.isOpen()) {
			return null;
		}
    	TalkModels.TalkRoomModel item = null;
    	Gson gson;
    	Cursor cursor = null;
		try {
			cursor = mDb.query(DB_TABLE_TALK_LIST, category_columns, KEY_TID + "=?", //
					new String[] { String.valueOf(tid) }, null, null, null);
			if (cursor.moveToNext()) {
				gson = new Gson();
				item = new TalkModels.TalkRoomModel();
				item.tid = cursor.getString(cursor.getColumnIndex(KEY_TID));
				item.type = cursor.getString(cursor.getColumnIndex(KEY_TYPE));
				item.rmd = cursor.getLong(cursor.getColumnIndex(KEY_RMD));
				item.tit = cursor.getString(cursor.getColumnIndex(KEY_TIT));
				item.sta = cursor.getString(cursor.getColumnIndex(KEY_STA));
				item.ltxt = cursor.getString(cursor.getColumnIndex(KEY_LTXT));
				item.sndenc = cursor.getString(cursor.getColumnIndex(KEY_SNDENC));
				item.szdetail = gson.fromJson(cursor.getString(cursor.getColumnIndex(KEY_SZDETAIL)),
						new TypeToken<ArrayList<TalkModels.TalkRoomModel.ParticipantDetail>>() {}.getType());
				item.rz = gson.fromJson(cursor.getString(cursor.getColumnIndex(KEY_RZ)),
						new TypeToken<ArrayList<TalkMsgReadInfo>>() {}.getType());
				item.mxm = cursor.getString(cursor.getColumnIndex(KEY_MXM));
				item.grpid = cursor.getLong(cursor.getColumnIndex(KEY_GRPID));
				item.rtime = 0;
				item.ptype = cursor.getString(cursor.getColumnIndex(KEY_PTYPE));
				item.btype = cursor.getString(cursor.getColumnIndex(KEY_BTYPE));
				item.auto_del_on = cursor.getInt(cursor.getColumnIndex(KEY_AUTO_DEL_ON)) == 1;
				item.bg_id = cursor.getInt(cursor.getColumnIndex(KEY_BG_ID));
			}
		} finally {
			if(cursor !=null) {
				cursor.close();
				cursor = null;
			}
		}
		return item;
    }
    
 // TYPE = N では使用する。
    public TalkModels.TalkRoomModel findSingleTalkDataWithTarget(String uid) {
    	if (!mDb.isOpen()) {
			return null;
		}
    	TalkModels.TalkRoomModel item = null;
    	Gson gson;
		Cursor cursor = mDb.query(DB_TABLE_TALK_LIST, category_columns,null, //
				null, null, null, null);
		
		int idx_tid = cursor.getColumnIndex(KEY_TID);
		int idx_type = cursor.getColumnIndex(KEY_TYPE);
		int idx_rmd = cursor.getColumnIndex(KEY_RMD);
		int idx_tit = cursor.getColumnIndex(KEY_TIT);
		int idx_sta = cursor.getColumnIndex(KEY_STA);
		int idx_ltxt = cursor.getColumnIndex(KEY_LTXT);
		int idx_sndenc = cursor.getColumnIndex(KEY_SNDENC);
		int idx_szdetail = cursor.getColumnIndex(KEY_SZDETAIL);
		int idx_rz = cursor.getColumnIndex(KEY_RZ);
		int idx_mxm = cursor.getColumnIndex(KEY_MXM);
		int idx_grpid = cursor.getColumnIndex(KEY_GRPID);
		int idx_rtime = cursor.getColumnIndex(KEY_RTIME);
		int idx_ptype = cursor.getColumnIndex(KEY_PTYPE);
		int idx_btype = cursor.getColumnIndex(KEY_BTYPE);
		int idx_auto_del_on = cursor.getColumnIndex(KEY_AUTO_DEL_ON);
		int idx_bg_id = cursor.getColumnIndex(KEY_BG_ID);
		
		String type;
		gson = new Gson();
		while(cursor.moveToNext()){
			type = cursor.getString(idx_type);
			if (type.equals("N")) {
				ArrayList<TalkModels.TalkRoomModel.ParticipantDetail> szdetailarray = 
						gson.fromJson(cursor.getString(idx_szdetail),
						new TypeToken<ArrayList<TalkModels.TalkRoomModel.ParticipantDetail>>() {}.getType());
				boolean finded = false;
				for(TalkModels.TalkRoomModel.ParticipantDetail detail : szdetailarray) {
					if(detail.uidenc.equals(uid)) {
						finded = true;
						break;
					}
				}
				if(finded){
					item = new TalkModels.TalkRoomModel();
					item.tid = cursor.getString(idx_tid);
					item.type = type;
					item.rmd = cursor.getLong(idx_rmd);
					item.tit = cursor.getString(idx_tit);
					item.sta = cursor.getString(idx_sta);
					item.ltxt = cursor.getString(idx_ltxt);
					item.sndenc = cursor.getString(idx_sndenc);
					item.szdetail = szdetailarray;
					item.rz = gson.fromJson(cursor.getString(idx_rz),
							new TypeToken<ArrayList<TalkMsgReadInfo>>() {}.getType());
					item.mxm = cursor.getString(idx_mxm);
					item.grpid = cursor.getLong(idx_grpid);
					item.rtime = 0;
					item.ptype = cursor.getString(idx_ptype);
					item.btype = cursor.getString(idx_btype);
					item.auto_del_on = cursor.getInt(idx_auto_del_on) == 1;
					item.bg_id = cursor.getInt(idx_bg_id);
					break;
				}
			}
		}
		cursor.close();
		return item;
    }
    
    /**
     * tidによってレコードを削除します。
     * @param tid
     * @return 削除された場合はtrue
     */
    public boolean deleteTalkData(String tid) {
    	if (!mDb.isOpen()) {
			return false;
		}
		return (mDb.delete(DB_TABLE_TALK_LIST, KEY_TID + "=?", new String[] { String.valueOf(tid) }) > 0);
    }
    
    //true : "H"  false : "V"
    public boolean hideTalkData(String tid, boolean isHideStatus) {
    	ContentValues vals = new ContentValues();
    	if (isHideStatus) {
			vals.put(KEY_STA, "H");
		}else {
			vals.put(KEY_STA, "V");
		}
        boolean retVal= false;
        mDb.beginTransaction();
        try {
        	retVal = (mDb.update(DB_TABLE_TALK_LIST, vals, KEY_TID + "=?", new String[] { String.valueOf(tid) }) > 0);
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
		return retVal;
    }
    
    public int getTotalUnreadCounts() {
    	if (!mDb.isOpen()) {
			return -1;
		}
    	int totalcnt = 0;
    	String myuid = CocoDirector.getInstance().getMyUserkey();
    	Gson gson = new Gson();
    	Cursor cursor = mDb.query(DB_TABLE_TALK_LIST, new String[] { KEY_RZ },
				null, null, null, null, null);
    	ArrayList<TalkMsgReadInfo> arrayRz ;
    	while(cursor.moveToNext()){
    		arrayRz = gson.fromJson(cursor.getString(cursor.getColumnIndex(KEY_RZ)),
				new TypeToken<ArrayList<TalkMsgReadInfo>>() {}.getType());
    		for(TalkMsgReadInfo info : arrayRz) {
    			if (info.uidenc.equals(myuid)) {
					totalcnt += info.ucnt;
					break;
				}
    		}
    	}
		cursor.close();
    	return totalcnt;
    }
    
    public int changeRelatedTalkData(FriendModel fModel, String targetUid, boolean deleteFlag) {
    	if (!mDb.isOpen()) {
			return -1;
		}
    	Cursor mCursor = mDb.query(DB_TABLE_TALK_LIST, category_columns, null, null, //
				null, null, null);
    	int totalcnt = mCursor.getCount();
    	int chgRet = 0;
    	if (totalcnt > 0) {
    		int idx_tid = mCursor.getColumnIndex(KEY_TID);
			int idx_szdetail = mCursor.getColumnIndex(KEY_SZDETAIL);
			String tmpStr ="";
			ArrayList<TalkModels.TalkRoomModel.ParticipantDetail> pDetails;
			Gson gson = new Gson();
			//get pid list.
			boolean bFoundTarget;
        	mDb.beginTransaction();
        	try{
        		while (mCursor.moveToNext()) {
	        		//存在するかどうかチェック。
	        		bFoundTarget = false;
	        		tmpStr = mCursor.getString(idx_szdetail);
	        		pDetails = gson.fromJson(tmpStr,
							new TypeToken<ArrayList<TalkModels.TalkRoomModel.ParticipantDetail>>() {
							}.getType());
	        		if(pDetails !=null && pDetails.size()>0) {
	        			for(ParticipantDetail pDetail : pDetails) {
	        				if(pDetail.uidenc.equals(targetUid)) { //チェンジされたuidencは見つけました。
	        					bFoundTarget = true;
	        					if (deleteFlag) { //削除の場合は、pid listから削除。
									pDetails.remove(pDetail);
								}else {
									pDetail.comment		= fModel.comment;
									pDetail.local_nickname 		= fModel.local_nickname;
									pDetail.nickname	= fModel.nickname;
									pDetail.suid	= fModel.serviceuserid;
									pDetail.photoPath   = fModel.photourl;
									pDetail.photoThumbPath   = fModel.photothumburl;
								}
	        					break;
	        				}
	        			}
	        		}
	        		if(bFoundTarget) {
	        			ContentValues vals = new ContentValues();
	        			vals.put(KEY_SZDETAIL, gson.toJson(pDetails));
	        			if(mDb.update(DB_TABLE_TALK_LIST, vals, KEY_TID + "=?", new String[] { String.valueOf(mCursor.getString(idx_tid)) }) > 0) {
							chgRet ++;
						}
	        		}
        		}
        		mDb.setTransactionSuccessful();
        	}finally {
				mDb.endTransaction();
			}
		}
    	mCursor.close();
		return chgRet;
    }
    
    /**
	 * 対象ルームの設定を変更します。
	 */
	public boolean setTalkRoomSetting(TalkModels.TalkRoomModel roomModel) {
		if (!mDb.isOpen()) {
			return false;
		}
		//TID, BTYPE, PTYPE, AUTODEL_ON, BG
		ContentValues vals = new ContentValues();
		vals.put(KEY_PTYPE, roomModel.ptype);
		vals.put(KEY_BTYPE, roomModel.btype);
		vals.put(KEY_AUTO_DEL_ON, roomModel.auto_del_on == true ? 1 : 0);
		vals.put(KEY_BG_ID, roomModel.bg_id);
		vals.put(KEY_RTIME, roomModel.rtime);
		boolean retVal = false;
		mDb.beginTransaction();
		try {
			retVal = (mDb.update(DB_TABLE_TALK_LIST, vals, KEY_TID + "=?", new String[] { String.valueOf(roomModel.tid) }) > 0);
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		return retVal;
	}
	
	/*
	 * BGをリセットする。
	 */
	public void clearTalkRoomBg() {
		if (!mDb.isOpen()) {
			return ;
		}
		ContentValues vals = new ContentValues();
		vals.put(KEY_BG_ID, 0);
		mDb.beginTransaction();
		try {
			mDb.update(DB_TABLE_TALK_LIST, vals, null, null);
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/*
	 * アラーム音を設定する。
	 */
	public void setTalkRoomAlarmTone(String btype) {
		if (!mDb.isOpen()) {
			return ;
		}
		ContentValues vals = new ContentValues();
		vals.put(KEY_BTYPE, btype);
		mDb.beginTransaction();
		try {
			mDb.update(DB_TABLE_TALK_LIST, vals, null, null);
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}
}
