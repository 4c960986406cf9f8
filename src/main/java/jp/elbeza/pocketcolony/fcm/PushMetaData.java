/*
 * Carries the fields of a push notification payload as public members on top of
 * ColonyBindResultModel. The Japanese comments mark the fields used for the displayed message,
 * title, URL and icon image URL.
 */
package jp.elbeza.pocketcolony.fcm;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

public class PushMetaData extends ColonyBindResultModel {

	private static final long serialVersionUID = 8912794348345874102L;
	public int cnt;
	public String sukey;
	public String tid;
	// プッシュ表示用の通常表示メッセージ
	public String c;
	// プッシュ表示用のタイトル
	public String title;
	public long g = 0L;
	public String linktype;
	public String def_msg;
	public String pattern;
	public String uidenc;
	// プッシュ表示用のURL
	public String u;
	// プッシュ表示用のアイコン画像URL
	public String pimg_url;
	public String sound;
	public String badge;

}
