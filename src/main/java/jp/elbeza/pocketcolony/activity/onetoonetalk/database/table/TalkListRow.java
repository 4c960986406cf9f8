/*
 * Builds one talk list item from the current row of talk_list, the reverse of TalkListTable's
 * writes. The friend columns go into a new FriendInfo and the rest go onto the item.
 */
package jp.elbeza.pocketcolony.activity.onetoonetalk.database.table;

import android.database.Cursor;

import jp.elbeza.pocketcolony.service.onetoonetalk.OneToOneTalkM;

/**
 * トークリストテーブルの一行。Same fields as a talk list item of the server.
 */
public class TalkListRow extends OneToOneTalkM.TalkListResultData.Item {

	private static final long serialVersionUID = 2923086035526713946L;

	/**
	 * カーソルの現在行から生成する。
	 */
	public static TalkListRow generateFromCursor(Cursor cursor) {
		// The cursor must already sit on a row. getColumnIndexOrThrow throws
		// IllegalArgumentException when a column is absent, for example a query that leaves out du
		// or eu.
		TalkListRow row = new TalkListRow();
		OneToOneTalkM.FriendInfo friendinfo = new OneToOneTalkM.FriendInfo();
		friendinfo.mid = cursor.getLong(cursor.getColumnIndexOrThrow(TalkListTable.COLUMN_MID));
		friendinfo.nickname = cursor.getString(cursor.getColumnIndexOrThrow(TalkListTable.COLUMN_NICKNAME));
		friendinfo.starsignid = cursor.getInt(cursor.getColumnIndexOrThrow(TalkListTable.COLUMN_STARSIGNID));
		// The four flags come back as the stored text: the server's values, or
		// OneToOneTalkM.YES/NO after updateIsBlockAndIsRetiredByMid.
		friendinfo.isfriend = cursor.getString(cursor.getColumnIndexOrThrow(TalkListTable.COLUMN_ISFRIEND));
		friendinfo.isblock = cursor.getString(cursor.getColumnIndexOrThrow(TalkListTable.COLUMN_ISBLOCK));
		friendinfo.isretired = cursor.getString(cursor.getColumnIndexOrThrow(TalkListTable.COLUMN_ISRETIRED));
		friendinfo.issystemuser = cursor.getString(cursor.getColumnIndexOrThrow(TalkListTable.COLUMN_ISSYSTEMUSER));
		row.friendinfo = friendinfo;
		row.msgno = cursor.getLong(cursor.getColumnIndexOrThrow(TalkListTable.COLUMN_MSGNO));
		row.lmd = cursor.getString(cursor.getColumnIndexOrThrow(TalkListTable.COLUMN_LMD));
		row.ut = cursor.getLong(cursor.getColumnIndexOrThrow(TalkListTable.COLUMN_UT));
		row.nmc = cursor.getInt(cursor.getColumnIndexOrThrow(TalkListTable.COLUMN_NMC));
		// The table stores du and eu as integers, so any non-zero value becomes true and 0 becomes
		// false.
		row.du = cursor.getInt(cursor.getColumnIndexOrThrow(TalkListTable.COLUMN_DU)) != 0;
		row.eu = cursor.getInt(cursor.getColumnIndexOrThrow(TalkListTable.COLUMN_EU)) != 0;
		return row;
	}
}
