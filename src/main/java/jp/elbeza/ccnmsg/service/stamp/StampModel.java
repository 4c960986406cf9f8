/*
 * Holds one stamp's fields, from ranking data to the local my-stamp row, and is Serializable so it
 * can be passed in serialized form. fromCursor fills an instance from the current row of a cursor
 * over StampDbManager's my-stamp table, finding each column by StampDbManager's key names.
 */
package jp.elbeza.ccnmsg.service.stamp;

import android.database.Cursor;

import java.io.Serializable;
import java.util.List;

public class StampModel implements Serializable{
	public final static int RANKTYPE_NONE = -1;
	public static final int RANKTYPE_POPULAR = 1;// 人気順
	public static final int RANKTYPE_RECENT = 2;// 新着順
	public static final int RANKTYPE_RECOMMENDATIONS = 3;// おすすめ順
	public final static String TP_PUBLIC = "A";
	public final static String TP_PRIVATE = "P";
	public final static String TP_DELETED = "D";
	public final static String TP_ENTRY = "E";

	/* ランキングされたときだけ使う count, rank, rankingchange */
	public int count;
	public int rank;// カテゴリ内のランキング
	public int rankingChange;// 変化

	public long id;
	public String uuid;//ユーザー個別
	public String skey;
	public String penName;// ペンネーム
	public List<String> tags;
	public boolean ownership;
	public int rorder;
	public long rtime;// 登録時間
	public int lastused;// 最終使用時間
	public boolean reco;// おすすめ
	public boolean opt_r;
	public boolean opt_d;
	public String midpub;
	public String thumb;
	public String image;// スタンプ画像
	public String tp;// A:公開 P:非公開 D:削除 E:入稿中
	/**
	 * fromCursor fills this from the tp column, while addToMyStamp writes the tp column from the
	 * tp field.
	 */
	public String publicType;
	public int uploaded;
	public boolean cached = false;
	/**
	 * Filled by fromCursor as the stored 0 or 1, while addToMyStamp reads the boolean cached
	 * field.
	 */
	public int isCached;
	public int isFavorite;

	/**
	 * addToMyStamp and flagStampAsUsed write this to the ud column, but fromCursor reads that
	 * column into uploaded.
	 */
	public long ud;

	/**
	 * Reads only the row the cursor is on and does not move it, so the caller positions it first.
	 * getMyStampCursor selects every column, so each index here is found.
	 */
	public static StampModel fromCursor(Cursor cursor) {
		int keyID = cursor.getColumnIndex(StampDbManager.KEY_ID);
		int keyUUID = cursor.getColumnIndex(StampDbManager.KEY_UUID);
		int keySKEY = cursor.getColumnIndex(StampDbManager.KEY_SKEY);
		int keyPEN = cursor.getColumnIndex(StampDbManager.KEY_PENNAME);
		int keyRTIME = cursor.getColumnIndex(StampDbManager.KEY_RTIME);
		int keyLASTUSED = cursor.getColumnIndex(StampDbManager.KEY_LASTUSED);
		int keyUPLOADED = cursor.getColumnIndex(StampDbManager.KEY_UPLOADED);
		int keyTHUMB = cursor.getColumnIndex(StampDbManager.KEY_THUMB);
		int keyIMAGE = cursor.getColumnIndex(StampDbManager.KEY_IMAGE);
		int keyPUBLIC = cursor.getColumnIndex(StampDbManager.KEY_PUBLIC_TYPE);
		int keyCACHED = cursor.getColumnIndex(StampDbManager.KEY_IS_CACHED);
		int keyMIDPUB = cursor.getColumnIndex(StampDbManager.KEY_MIDPUB);
		int keyISFAVORITE = cursor.getColumnIndex(StampDbManager.KEY_IS_FAVORITE);

		StampModel model = new StampModel();
		model.id = cursor.getLong(keyID);
		model.uuid = cursor.getString(keyUUID);
		model.skey = cursor.getString(keySKEY);
		model.penName = cursor.getString(keyPEN);
		model.rtime = cursor.getLong(keyRTIME);
		model.lastused = cursor.getInt(keyLASTUSED);
		model.uploaded = cursor.getInt(keyUPLOADED);
		model.thumb = cursor.getString(keyTHUMB);
		model.image = cursor.getString(keyIMAGE);
		model.publicType = cursor.getString(keyPUBLIC);
		model.isCached = cursor.getInt(keyCACHED);
		model.midpub = cursor.getString(keyMIDPUB);
		model.isFavorite = cursor.getInt(keyISFAVORITE);

		return model;
	}
}
