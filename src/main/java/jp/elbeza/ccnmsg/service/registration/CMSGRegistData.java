/*
 * Serializable holder for user key, login ID, auth token, nickname and two photo paths, which
 * RegistrationThread.cmsgRegister fills with Gson from the registration response.
 */
package jp.elbeza.ccnmsg.service.registration;

import java.io.Serializable;

/**
 * CMSG登録結果モデル
 */
public class CMSGRegistData implements Serializable {
    /** ユーザーキー */
    public String userkey;
    /** ログインID */
    public String loginid;
    /** 認証トークン */
    public String authtoken;
    /** ニックネーム */
    public String nickname;
    /** ユーザーが変更したサムネイルのパス */
    public String photoThumbPath;
    /** ユーザーが変更したde facto iconのパス */
    public String photoPath;

    public CMSGRegistData() {
    }

    /**
     * Copies all six fields from sample by reference, and strings are immutable; a null sample
     * throws NullPointerException.
     */
    public CMSGRegistData(CMSGRegistData sample) {
        this();
        this.userkey = sample.userkey;
        this.loginid = sample.loginid;
        this.authtoken = sample.authtoken;
        this.nickname = sample.nickname;
        this.photoThumbPath = sample.photoThumbPath;
        this.photoPath = sample.photoPath;
    }

}
