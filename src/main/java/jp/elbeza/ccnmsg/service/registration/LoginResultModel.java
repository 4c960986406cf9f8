package jp.elbeza.ccnmsg.service.registration;

import jp.elbeza.ccnmsg.service.stamp.StampModel;

/**
 * ログイン結果モデル
 */
public class LoginResultModel {
    /**
     * ログイン結果
     * true ログイン成功
     * false ログイン失敗
     */
    public boolean loginresult;

    /**
     * 認証ID
     */
    public String cid;

    /**
     * 認証パスワード
     */
    public String cpw;

    /**
     * アカウント情報
     */
    public LoginData data;

    /**
     * QRコード画像URLデータ
     */
    public QrCodeData qrcode;

    /**
     * login() fills these classes with Gson, so each field name must match its JSON key exactly. A
     * renamed field silently keeps its default: null, or false for the booleans.
     */
    public static class LoginData {
        /**
         * 端末固有ID
         */
        public String userphonekey;
        /**
         * 表示ニックネーム
         */
        public String nickname;
        /**
         * コメント
         */
        public String comment;
        /**
         * 電話帳から自動的に友達追加するか否か
         * true:自動的にトークに追加する、false:自動的にトークに追加しない
         */
        public boolean automeadd;
        /**
         * メッセージ通知 受信拒否(true)/受信許可(false)
         */
        public boolean pushyn;
        /**
         * メッセージ通知 受信拒否期間(開始日時)HH:MM
         */
        public String pushngstart;
        /**
         * メッセージ通知 受信拒否期間(終了日時)HH:MM
         */
        public String pushngend;
        /**
         * プッシュ音
         */
        public String pushsound;
        /**
         * 一時削除メッセージ設定 (true:する false:しない)
         */
        public boolean hidemessage;
        /**
         * 個人を特定するURL(サムネイル)
         */
        public String photoThumbPath;
        /**
         * 個人を特定するURL(de facto icon)
         */
        public String photoPath;
        /**
         * 個人を特定するURL(original photo)
         */
        public String srcPhotoPath;
        /**
         * 電属化サービスユーザー識別子
         */
        public String suid;

        /**
         * お絵描き主名
         */
        public String penName;

        /** 検索用ID */
        public String searchId;

        /** 検索用IDを許可しているか */
        public boolean searchAvailable;
    }

    /**
     * スタンプ
     */
    public StampModel[] stamp;
}
