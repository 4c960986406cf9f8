/*
 * Serializable friend record: identity via userkey and serviceuserid, display data, a relation
 * code and rollback fields. equals compares userkey alone. copy() returns a new model and
 * copy(FriendModel) overwrites this one, and the two copy different sets of fields.
 */
package jp.elbeza.ccnmsg.service.friends;

import java.io.Serializable;

import jp.elbeza.ccnmsg.view.ScalableImageView;

public class FriendModel extends UIEditHelper implements Serializable{

	//***********************************
	// member
	//**********************************
	public String userkey;
	
	public String local_nickname;
	
	public String phonelist;
	
	public int uid;
	public int versioncode;
	
	// 現在の連絡先友達列表の時使います
	public boolean is_new_friend = false;
	
	public String serviceuserid;
	
	public String nickname;                // 友達の名前
	public String memberstatus; 		  // ユーザーの状態
	public String photothumburl;          // サムネイル画像ＵＲＬ
	public String  photourl; 			  // ユーザー写真ＵＲＬ
	
	/**
	 * The default -1 equals FriendDataConstants.RELATION_BANNED, so a model whose relation was
	 * never set compares as banned.
	 */
	public int relation = -1; // 画面ステータス(relation)、FriendDataConstants.RELATION_*
	
	public String changed; // 変更ステータス(friend dictionaryを処理するとき使います)
	
	public String comment;    //  友達セクション(”友達枠”
	
	// ui用の捕まえないスペース
	public String actiontype;

	//現在の好友列表の時数据
	public boolean frhist;

	// ブラックリストに通報済ユーザを追加(ロールバック用)
	public String txid;
	 
	// 通報済ユーザに変更日時(ロールバック用)
	public String txtime;
	 
	// OTP
	public String otp;
	/**
	 * Stores an enum ordinal, MEDIUM by default, so reordering ScalableImageView.ImageSize changes
	 * what stored values mean.
	 */
	public int portraitSize = ScalableImageView.ImageSize.MEDIUM.ordinal();
	
	public FriendModel() {
		super();
	}
	
	// userkeyでFriendModelを比較する
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (!(o instanceof FriendModel)) {
			return false;
		} 
		// Only userkey is compared. A null userkey on this model throws NullPointerException,
		// while a null userkey on o gives false.
		return userkey.equals(((FriendModel)o).userkey);
		
	}
	
	/**
	 * Returns a new model; uid, is_new_friend and frhist are not copied and keep their defaults of
	 * 0, false and false.
	 */
	public FriendModel copy() {
		FriendModel o = new FriendModel();
		o.memberstatus = this.memberstatus;
		o.local_nickname = this.local_nickname;
		o.nickname = this.nickname;
		o.photourl = this.photourl;
		o.relation = this.relation;
		o.phonelist = this.phonelist;
		o.actiontype = this.actiontype;
		o.versioncode = this.versioncode;
		o.photothumburl = this.photothumburl;
		o.comment = this.comment;
		o.userkey = this.userkey;
		o.changed = this.changed;
		o.portraitSize = this.portraitSize;
		
		// ブラックリストに通報済ユーザを追加(ロールバック用)
		o.txid = this.txid;
		// 通報済ユーザに変更日時(ロールバック用)
		o.txtime = this.txtime;
		// OTP
		o.otp = this.otp;
		o.serviceuserid = serviceuserid;
		return o;
	}

	/**
	 * Overwrites this model from o, which must be non-null. Unlike copy(), it leaves memberstatus,
	 * phonelist, actiontype and changed as they were, as well as uid, is_new_friend and frhist.
	 */
	public void copy(FriendModel o) {
		this.local_nickname = o.local_nickname;
		this.nickname = o.nickname;
		this.photourl = o.photourl;
		this.relation = o.relation;
		this.versioncode = o.versioncode;
		this.photothumburl = o.photothumburl;
		this.comment = o.comment;
		this.userkey = o.userkey;
		this.portraitSize = o.portraitSize;
		
		// ブラックリストに通報済ユーザを追加(ロールバック用)
		this.txid = o.txid;
		// 通報済ユーザに変更日時(ロールバック用)
		this.txtime = o.txtime;
		// OTP
		this.otp = o.otp;
	
		this.serviceuserid = o.serviceuserid;
	}
}
