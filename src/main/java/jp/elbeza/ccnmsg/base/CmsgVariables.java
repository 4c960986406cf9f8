/*
 * Holds library-wide settings as static fields: app and market ids, server URLs, session values
 * set after login, download status flags and error codes. Many fields are public and non-final, so
 * any caller can overwrite them at run time, and every reader then sees the new value.
 */
package jp.elbeza.ccnmsg.base;

import jp.elbeza.ccnmsg.service.setting.CmsgSettingModel;

public class CmsgVariables {

	public static final String MPLAYER_COMMON = "MP_COMMON";
	public static final String SOUNDPOOL_COMMON = "SP_COMMON";
	public static final int LRDB_VERSION = 1;

	/** APPID **/
	public static int APPID = 0;
	public static int SAPPID = 0;
	public static int DEFAULT_THREAD_MXM = 50;
	/** MARKETID **/
	public static int MARKETID = 0;
	public static final int MARKETID_SKT = 31;
	public static final int MARKETID_KTF = 32;
	public static final int MARKETID_LGT = 33;
	public static final int MARKETID_SAMSUNG = 34;
	public static final int MARKETID_ANDROID = 1;
	public static String MARKET_APPID_1 = "";
	public static String MARKET_APPID_2 = "";
	public static String MARKET_PAID_APPID_1 = "";
	public static String MARKET_PAID_APPID_2 ="";
	/* 当アプリでのマーケットSCODE */
	public static String SCODE = "";
    /* 無料フラグ (無料アプリ:true / 有料アプリ:false) */
	public static boolean APPFREE = false;

    public static boolean PHASE_RELEASE = false;
	/** CMSGライブラリ内共通ブロードキャスト **/
	public static final String BR_APP_CLOSE = "app_finish";

	/** CMSG_HOST **/
	public static String RPC_HOST = System.getProperty("pocketcolony.host", "localhost:18080") + "/app";
	/**
	 * The host fields read the system property pocketcolony.host once, when the class is
	 * initialized, so setting the property later changes nothing here. With the property unset,
	 * this becomes "localhost:18080/app", with no scheme.
	 */
	public static String RPC_SSLHOST = System.getProperty("pocketcolony.host", "localhost:18080") + "/app";

    /* HOST CONFIGURATIONS */
    public static String RPC_HOST_BILLING  =  System.getProperty("pocketcolony.host", "localhost:18080") + "/app";
    public static String RPC_HOST_BILLING_CHARGE =  System.getProperty("pocketcolony.host", "localhost:18080") + "/app";
    public static String CMSG_MTNC_HOST =  "http://" + System.getProperty("pocketcolony.host", "localhost:18080") + "/status/maintenance-android.txt";

    /* ログイン後変数管理 */
    public static String CMSG_LOGINID = "";
    /**
     * These session values start empty or false and hold only what other code assigns to them.
     */
    public static String CMSG_AUTH = "";
    public static String CMSG_USERKEY = "";
    public static String CMSG_AUTHTOKEN = "";
    public static boolean CMSG_ISAUTOLOGINED = false;	// サービス現在状況保持
    public static boolean CMSG_ISTUTORIALDONE = false;	// サービスチュートリアルのステータス
    public static boolean CMSG_IS_SERVICE_AGREED = false;
    /**
     * Starts null, and nothing in this class assigns it.
     */
    public static CmsgSettingModel cmsgSetting;

    public static String CMSG_AWSARN = "";

    // Downloadに関する設定
    public static final int DOWNLOAD_FLAG_DEFAULT = 0;
    public static final int DOWNLOAD_FLAG_SUCCESS = 1;
    public static final int DOWNLOAD_FLAG_FAILURE = 2;

    public static class BRCheader{
        public static final String KEY_DIALOG_MSG = "msg";
        public static final String BR_CHEADER_ERR = "CHEADER_E";
    	public static final int DIALOG_CHEADER_ERR = 10000;
    }

    public static class AppId{
        public static final int KR_MINIHOME = 20011;
        public static final int KR_BMW = 12004;
    }

    public static class Error{
        public static final int ERR_SERVER_REQ_FAIL = 9100;
        public static final String ERR_SERVER_REQ_FAIL_MSG = "Server Request Fail";
    	/**
    	 * Same value, 6401, as CocoError.MAINTENANCE, so a code compared against either constant
    	 * matches both.
    	 */
    	public static final int ERR_MAINTENANCE = 6401;
    }
}
