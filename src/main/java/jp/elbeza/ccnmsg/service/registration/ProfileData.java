/*
 * Serializable profile holder that RegistrationThread.register fills with Gson from the
 * registration response; allow_id_search starts as true, and the other fields stay null until set.
 */
package jp.elbeza.ccnmsg.service.registration;

import java.io.Serializable;

/**
 * コンタクトモデル
 */
public class ProfileData implements Serializable {

    /** 自分のプロフィールアイコン画像ファイル名 */
    public static final String MY_PROFILE_ICON_FILE_NAME = "profile.jpg";

    /**
     * コンタクトの表示ニックネーム
     */
    public String nickname;

    /** ユーザーが変更したサムネイルのパス */
    public String photothumburl;

    /** ユーザーが変更したde facto iconのパス */
    public String photourl;

    /* お絵描き名 */
    public String penName;

    /**
     * QRコード画像URLデータ
     */
    public QrCodeData qrcode;

    /** 検索用ID */
    public String searchId;

    /** 検索を許可する */
    public boolean allow_id_search = true;

    /** 認証パスワード */
    public String cpw;

    /** コメント */
    public String comment;

    /** Eメール */
    public String email;

    /** 電属化サービスユーザー識別子 */
    public String suid;

    /** デフォルトグループのTID */
    public String defgroupTid;

    public ProfileData() {
    }

    /**
     * Copies nickname, both photo URLs, pen name, search ID, the search flag, comment, email and
     * suid from sample. It leaves qrcode, cpw and defgroupTid at their defaults (null), and a null
     * sample throws NullPointerException.
     */
    public ProfileData(ProfileData sample) {
        this();
        this.nickname = sample.nickname;
        this.photothumburl = sample.photothumburl;
        this.photourl = sample.photourl;
        this.penName = sample.penName;
        this.searchId = sample.searchId;
        this.allow_id_search = sample.allow_id_search;
        this.comment = sample.comment;
        this.email = sample.email;
        this.suid = sample.suid;
    }

}
