/*
 * Integer relation codes compared with FriendModel.relation. String codes name friend state
 * changes such as block, unblock, hide, favorite, friend and delete.
 */
package jp.elbeza.ccnmsg.service.friends;

public class FriendDataConstants {

    public static final int RELATION_FRIEND    = 10;	// 友達
	public static final int RELATION_FAVORITE  = 20;	// お気に入り
	public static final int RELATION_RETIRED   = 245;	// 退会者
	public static final int RELATION_BANNED    = -1;	// 強制退会になったユーザ
	public static final int RELATION_REPORTED  = 48375;	// 通報済みユーザ
	/**
	 * Blocked is 0, so a zero relation means blocked. FriendModel defaults relation to -1, which
	 * equals RELATION_BANNED.
	 */
	public static final int RELATION_BLOCKED   = 0;		// ブロックユーザ
	public static final int RELATION_HIDDEN    = 99;    // 隠すユーザ(自分がsecretにしたユーザ)
	public static final int RELATION_NONE      = 100;   // 未登録
	public static final int RELATION_MYSELF    = 200;    // 自分自身

	public static final int RELATION_NPC       = 888;    //  见えないユーザ

	public static final String FRIEND_STATE_BLOCK   = "B";// ブロックします
	public static final String FRIEND_STATE_UNBLOCK = "UB";// ブロック解除します
	public static final String FRIEND_STATE_BAN     = "BD";//非表示にします
	public static final String FRIEND_STATE_FAVORITE = "FF";//お気に入りにします
	public static final String FRIEND_STATE_FRIEND  = "F";// 友達に設定します
	// 友達削除
	public static final String FRIEND_STATE_DELETE_FRIEND = "UF";

}
