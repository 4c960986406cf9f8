/*
 * Runs one account RPC per thread, with the operation chosen by the module path given to the
 * constructor. run() dispatches to a private method that copies the keys it needs from the
 * inherited parameter map into a request map and posts it to super.getUrl(). When resultToken
 * reports success, some methods turn the JSON reply into a model object or read a single value; on
 * failure they keep a default of null, 0, false or "". The status token and that result then go to
 * the inherited completeListener when one is set.
 */
package jp.elbeza.ccnmsg.service.registration;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.ccnmsg.common.security.CmsgAesCryptUtil;
import jp.elbeza.ccnmsg.common.service.RpcThread;
import jp.elbeza.ccnmsg.service.CmsgThread;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;

import org.json.JSONObject;

/**
 * 新規登録・ログイン処理スレッド
 */
public class RegistrationThread extends CmsgThread {

    /** 新規登録モジュール */
    public static final String MODULE_REGISTER = "/rpc/user/registmember/old";

    /** 新規登録モジュール（画像付き） */
    public static final String MODULE_REGISTER_WITH_PHOTO = "/rpc/user/registmemberwithphoto";

    /** ログインモジュール（アカウント引き継ぎ） */
    public static final String MODULE_LOGINBYEMAILADDRESS = "/rpc/userauth/loginbyemailaddress";

    /** SMS送信要求モジュール */
    public static final String MODULE_REQUESTSENDSMS = "/rpc/user/requestsendsms";

    /** 電話番号認証コード送信モジュール */
    public static final String MODULE_SENDPHONEAUTHCODE = "/rpc/user/sendphoneauthcode";

    /** パスワード保存モジュール */
    public static final String MODULE_SAVEPRIVATEPASSWORD = "/rpc/user/saveprivatepassword";

    /** デバイストークン更新モジュール */
    public static final String MODULE_RESETDTOKEN = "/rpc/userauth/resetdtoken";

    /** 退会処理モジュール */
    public static final String MODULE_RETIREMEMBER = "/rpc/user/retire/retiremember";

    /** 会員登録モジュール */
    public static final String MODULE_CMSG_REGISTER = "/rpc/user/registmember";
    /** 会員退会モジュール */
    public static final String MODULE_CMSG_UNREGISTER = "/rpc/user/unregister";
    /** ニックネーム変更モジュール */
    public static final String MODULE_CMSG_UPDATE_NICKNAME = "/rpc/user/updatenickname";
    /** プロフィールイメージ変更モジュール */
    public static final String MODULE_CMSG_UPDATE_PROFILEIMAGE = "/rpc/user/updateprofileimage";

    /** アプリ側のバージョンコード */
    public static final String PARAM_CLIENTVERSIONCODE = "clientVersionCode";
    /** UUID */
    public static final String PARAM_UUID = "uuid";
    /** UCID */
    public static final String PARAM_UCID = "ucid";
    /** 端末種別 */
    public static final String PARAM_DEVICETYPE = "deviceType";
    /** アプリケーションID */
    public static final String PARAM_APPID = "appid";
    /** 国コード */
    public static final String PARAM_COUNTRYCODE = "countryCode";
    /** キャリア名 */
    public static final String PARAM_CARRIER = "carrier";
    /** デバイストークン */
    public static final String PARAM_DEVICETOKEN = "deviceToken";
    /** ログインID */
    public static final String PARAM_LOGINID = "loginid";
    /** パスワード */
    public static final String PARAM_PASSWORD = "password";
    /** ニックネーム */
    public static final String PARAM_NICKNAME = "nickname";
    /** マルチパートでアップロードする画像データのバイト配列 */
    public static final String PARAM_IMAGES = "images";
    /**
     * These keys are read from parameter as follows: phoneNo by requestsendsms and
     * sendphoneauthcode, authCode and histid by sendphoneauthcode, email by saveprivatepassword,
     * and retireduserkey by retiremember.
     */
    public static final String PARAM_PHONENO = "phoneNo";
    public static final String PARAM_AUTHCODE = "authCode";
    public static final String PARAM_HISTID = "histid";
    public static final String PARAM_USERPHONEKEY = "userphonekey";
    public static final String PARAM_EMAIL = "email";
    public static final String PARAM_RETIREDUSERKEY = "retireduserkey";
    public static final String PARAM_FINDFRIENDFLG = "findFriendFlg";

    /** サービスアプリID */
    public static final String PARAM_SERVICE_APPID = "serviceappid";
    /** サービスコード */
    public static final String PARAM_SERVICE_CODE = "servicecode";
    /** サービスユーザーID */
    public static final String PARAM_SERVICE_USERID = "serviceuserid";
    /** サービスユーザートークン */
    public static final String PARAM_SERVICE_USER_TOKEN = "serviceusertoken";
    /** サービスユーザーデバイストークン */
    public static final String PARAM_SERVICE_DEVICE_TOKEN = "devicetoken";
    /** デバイスID */
    public static final String PARAM_SERVICE_DEVICE_ID = "deviceid";
    /** プロフィールアイコン */
    public static final String PARAM_SERVICE_PHOTOURL = "photourl";
    /** プロフィールアイコン（サムネイル） */
    public static final String PARAM_SERVICE_PHOTOTHUMB = "photothumburl";
    /** サービスユーザーAWSARN */
    public static final String PARAM_SERVICE_AWSARN = "serviceawsarn";
    /** アプリ側のバージョンコード */
    public static final String PARAM_SERVICE_CLIENT_VERCODE = "clientVersionCode";

    /**
     * 退会理由
     */
    public static final String PARAM_SERVICE_UNREG_REASON = "ureason";

    /**
     * moduleName must equal one of the MODULE_ path constants for run() to do anything; the
     * request values are read later from the inherited parameter map.
     */
    public RegistrationThread(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * Compares moduleName with each module path in turn and calls the matching method on this
     * thread. Plain and with-photo registration both go to register(). A name that matches none,
     * or a null name, falls through every branch: no RPC is sent and the listener is never called.
     */
    @Override
    public void run() {
        if (MODULE_LOGINBYEMAILADDRESS.equals(this.moduleName)) {
            login();
        } else if (MODULE_REGISTER.equals(this.moduleName)) {
            register();
        } else if (MODULE_REGISTER_WITH_PHOTO.equals(this.moduleName)) {
            register();
        } else if (MODULE_REQUESTSENDSMS.equals(this.moduleName)) {
            requestsendsms();
        } else if (MODULE_SENDPHONEAUTHCODE.equals(this.moduleName)) {
            sendphoneauthcode();
        } else if (MODULE_SAVEPRIVATEPASSWORD.equals(this.moduleName)) {
            saveprivatepassword();
        } else if (MODULE_RESETDTOKEN.equals(this.moduleName)) {
            resetdtoken();
        } else if (MODULE_RETIREMEMBER.equals(this.moduleName)) {
            retiremember();
        } else if (MODULE_CMSG_REGISTER.equals(this.moduleName)) {
            cmsgRegister();
        } else if (MODULE_CMSG_UNREGISTER.equals(this.moduleName)) {
            cmsgUnRegister();
        } else if (MODULE_CMSG_UPDATE_NICKNAME.equals(this.moduleName)) {
            cmsgUpdateNickname();
        } else if (MODULE_CMSG_UPDATE_PROFILEIMAGE.equals(this.moduleName)) {
            cmsgUpdateProfileurl();
        }
    }

    /**
     * ログインモジュール
     */
    private void login() {
        // Builds the request from the module name plus client version, uuid, ucid, device type,
        // app ID, login ID and password. A key missing from parameter is put in as a null value,
        // which HashMap allows.
        String url = super.getUrl();
        Map<String, Object> basicParameter = new HashMap<String, Object>();
        basicParameter.put("moduleName", this.moduleName);
        basicParameter.put(PARAM_CLIENTVERSIONCODE,
                this.parameter.get(PARAM_CLIENTVERSIONCODE));
        basicParameter.put(PARAM_UUID, this.parameter.get(PARAM_UUID));
        basicParameter.put(PARAM_UCID, this.parameter.get(PARAM_UCID));
        basicParameter.put(PARAM_DEVICETYPE,
                this.parameter.get(PARAM_DEVICETYPE));
        basicParameter.put(PARAM_APPID, this.parameter.get(PARAM_APPID));
        basicParameter.put(PARAM_LOGINID, this.parameter.get(PARAM_LOGINID));
        basicParameter.put(PARAM_PASSWORD, this.parameter.get(PARAM_PASSWORD));

        // RPCを実行
        CocoResultModel resultToken = new CocoResultModel();
        JSONObject json = super.postRpcData(url,
                super.makeParameters(basicParameter, false), resultToken);

        LoginResultModel rtn = null;
        // On success Gson maps the whole response onto LoginResultModel. Any exception during
        // parsing leaves rtn null, including the NullPointerException a null json would raise in
        // toString.
        if (resultToken.isSuccess()) {
            try {
                Gson gson = new Gson();
                rtn = gson.fromJson(json.toString(), LoginResultModel.class);
            } catch (Exception e) {
                rtn = null;
            }
        }

        // The listener gets resultToken together with rtn. A failed RPC (token not successful) can
        // thus be told apart from a successful call whose body could not be parsed (success but
        // null rtn).
        if (this.completeListener != null) {
            // 完了通知
            this.completeListener.onCompleteAction(resultToken, rtn);
        }
    }

    /**
     * 登録モジュール
     */
    private void register() {
        // Sends the same device fields as login, except that nickname takes the place of login ID
        // and password; both registration module paths come here.
        String url = super.getUrl();
        Map<String, Object> basicParameter = new HashMap<String, Object>();
        basicParameter.put("moduleName", this.moduleName);
        basicParameter.put(PARAM_CLIENTVERSIONCODE,
                this.parameter.get(PARAM_CLIENTVERSIONCODE));
        basicParameter.put(PARAM_UUID, this.parameter.get(PARAM_UUID));
        basicParameter.put(PARAM_UCID, this.parameter.get(PARAM_UCID));
        basicParameter.put(PARAM_DEVICETYPE,
                this.parameter.get(PARAM_DEVICETYPE));
        basicParameter.put(PARAM_APPID, this.parameter.get(PARAM_APPID));
        basicParameter.put(PARAM_NICKNAME, this.parameter.get(PARAM_NICKNAME));

        // RPCを実行
        CocoResultModel resultToken = new CocoResultModel();
        JSONObject json = null;
        // The parameter map is built once and used by whichever transport branch runs below.
        Map<String, Object> params = super.makeParameters(basicParameter, false);

        // The transport depends on whether parameter holds the images key, not on the module name.
        // For example, MODULE_REGISTER with images still posts multipart, and
        // MODULE_REGISTER_WITH_PHOTO without images posts a plain RPC.
        if (this.parameter.containsKey(PARAM_IMAGES)) {
            // The value must be a byte[], or the cast throws ClassCastException outside any try
            // block; a key present with a null value casts to null.
            byte[] images = (byte[]) this.parameter.get(PARAM_IMAGES);

            json = super.postMultipartData(url,
                    RpcThread.MultipartType.IMAGE, images, "", params,
                    resultToken);
        } else {
            json = super.postRpcData(url, params, resultToken);
        }

        ProfileData rtn = null;
        // On success the response becomes a ProfileData; a failed call or any parse exception
        // leaves rtn null.
        if (resultToken.isSuccess()) {
            try {
                Gson gson = new Gson();
                rtn = gson.fromJson(json.toString(), ProfileData.class);
            } catch (Exception e) {
                rtn = null;
            }
        }

        if (this.completeListener != null) {
            // 完了通知
            this.completeListener.onCompleteAction(resultToken, rtn);
        }
    }

    /**
     * SMS送信要求モジュール
     */
    private void requestsendsms() {
        // Sends uuid, country code and phone number. No response body is read, so the listener
        // receives only the status token and a null result.
        String url = super.getUrl();
        Map<String, Object> basicParameter = new HashMap<String, Object>();
        basicParameter.put("moduleName", this.moduleName);
        basicParameter.put(PARAM_UUID, this.parameter.get(PARAM_UUID));
        basicParameter.put(PARAM_COUNTRYCODE,
                this.parameter.get(PARAM_COUNTRYCODE));
        basicParameter.put(PARAM_PHONENO, this.parameter.get(PARAM_PHONENO));

        // RPCを実行
        CocoResultModel resultToken = new CocoResultModel();
        super.postRpcData(url,
                super.makeParameters(basicParameter, false), resultToken);

        if (this.completeListener != null) {
            // 完了通知
            this.completeListener.onCompleteAction(resultToken, null);
        }
    }

    /**
     * 電話番号認証コード送信モジュール
     */
    private void sendphoneauthcode() {
        // Sends the auth code together with uuid, phone number and histid. As in requestsendsms,
        // the result passed on is null and only resultToken carries the outcome.
        String url = super.getUrl();
        Map<String, Object> basicParameter = new HashMap<String, Object>();
        basicParameter.put("moduleName", this.moduleName);
        basicParameter.put(PARAM_AUTHCODE, this.parameter.get(PARAM_AUTHCODE));
        basicParameter.put(PARAM_UUID, this.parameter.get(PARAM_UUID));
        basicParameter.put(PARAM_PHONENO, this.parameter.get(PARAM_PHONENO));
        basicParameter.put(PARAM_HISTID, this.parameter.get(PARAM_HISTID));

        // RPCを実行
        CocoResultModel resultToken = new CocoResultModel();
        super.postRpcData(url,
                super.makeParameters(basicParameter, false), resultToken);

        if (this.completeListener != null) {
            // 完了通知
            this.completeListener.onCompleteAction(resultToken, null);
        }
    }

    /**
     * パスワード保存モジュール
     */
    private void saveprivatepassword() {
        // Sends only uuid and email, then reads a single integer from the reply.
        String url = super.getUrl();
        Map<String, Object> basicParameter = new HashMap<String, Object>();
        basicParameter.put("moduleName", this.moduleName);
        basicParameter.put(PARAM_UUID, this.parameter.get(PARAM_UUID));
        basicParameter.put(PARAM_EMAIL, this.parameter.get(PARAM_EMAIL));

        // RPCを実行
        CocoResultModel resultToken = new CocoResultModel();
        JSONObject json = super.postRpcData(url,
                super.makeParameters(basicParameter, false), resultToken);

        // 0 is the fallback when the call fails or when resetresult is missing or not numeric
        // (org.json's getInt throws and the catch resets it). A failure and a returned 0 therefore
        // look the same unless resultToken is checked.
        int rtn = 0;
        if (resultToken.isSuccess()) {
            try {
                rtn = json.getInt("resetresult");
            } catch (Exception e) {
                rtn = 0;
            }
        }

        // rtn is boxed to Integer when passed as the listener's result argument.
        if (this.completeListener != null) {
            // 完了通知
            this.completeListener.onCompleteAction(resultToken, rtn);
        }
    }

    /**
     * 退会処理モジュール
     */
    private void retiremember() {
        // Sends only the retired user key and reads back a single boolean.
        String url = super.getUrl();
        Map<String, Object> basicParameter = new HashMap<String, Object>();
        basicParameter.put("moduleName", this.moduleName);
        basicParameter.put(PARAM_RETIREDUSERKEY,
                this.parameter.get(PARAM_RETIREDUSERKEY));

        // RPCを実行
        CocoResultModel resultToken = new CocoResultModel();
        JSONObject json = super.postRpcData(url,
                super.makeParameters(basicParameter, false), resultToken);

        // false is the fallback for a failed RPC and for a missing or non-boolean retiredresult,
        // so a true result needs both a successful token and that key set to true.
        boolean rtn = false;
        if (resultToken.isSuccess()) {
            try {
                rtn = json.getBoolean("retiredresult");
            } catch (Exception e) {
                rtn = false;
            }
        }

        if (this.completeListener != null) {
            // 完了通知
            this.completeListener.onCompleteAction(resultToken, rtn);
        }
    }

    /**
     * デバイストークン更新モジュール
     */
    private void resetdtoken() {
        // Sends only the device token. The body is not parsed, and the listener gets a null
        // result.
        String url = super.getUrl();
        Map<String, Object> basicParameter = new HashMap<String, Object>();
        basicParameter.put("moduleName", this.moduleName);
        basicParameter.put(PARAM_DEVICETOKEN,
                this.parameter.get(PARAM_DEVICETOKEN));

        // RPCを実行
        CocoResultModel resultToken = new CocoResultModel();
        super.postRpcData(url,
                super.makeParameters(basicParameter, false), resultToken);

        if (this.completeListener != null) {
            // 完了通知
            this.completeListener.onCompleteAction(resultToken, null);
        }
    }

    /**
     * 会員登録モジュール
     */
    private void cmsgRegister() {
        // Sends nickname, service app ID, service code, service user ID, the converted user token,
        // AWS ARN, client version, device ID and device token.
        String url = super.getUrl();
        Map<String, Object> basicParameter = new HashMap<String, Object>();
        basicParameter.put("moduleName", this.moduleName);

        // The token is cast to String, so a value of any other type throws ClassCastException. It
        // is then replaced by the output of CmsgAesCryptUtil.encPrivateKey, and only that output
        // is sent under serviceusertoken.
        String secretKey = (String) this.parameter.get(PARAM_SERVICE_USER_TOKEN);
        secretKey = CmsgAesCryptUtil.encPrivateKey(secretKey);

        basicParameter.put(PARAM_NICKNAME, this.parameter.get(PARAM_NICKNAME));
        basicParameter.put(PARAM_SERVICE_APPID, this.parameter.get(PARAM_SERVICE_APPID));
        basicParameter.put(PARAM_SERVICE_CODE, this.parameter.get(PARAM_SERVICE_CODE));
        basicParameter.put(PARAM_SERVICE_USERID, this.parameter.get(PARAM_SERVICE_USERID));
        basicParameter.put(PARAM_SERVICE_USER_TOKEN, secretKey);
        basicParameter.put(PARAM_SERVICE_AWSARN, this.parameter.get(PARAM_SERVICE_AWSARN));
        // PARAM_SERVICE_CLIENT_VERCODE and PARAM_CLIENTVERSIONCODE hold the same key string, so
        // either constant reads the same entry of parameter.
        basicParameter.put(PARAM_SERVICE_CLIENT_VERCODE, this.parameter.get(PARAM_SERVICE_CLIENT_VERCODE));
        basicParameter.put(PARAM_SERVICE_DEVICE_ID, this.parameter.get(PARAM_SERVICE_DEVICE_ID));
        basicParameter.put(PARAM_SERVICE_DEVICE_TOKEN, this.parameter.get(PARAM_SERVICE_DEVICE_TOKEN));

        // RPCを実行
        CocoResultModel resultToken = new CocoResultModel();
        // This is the only operation here that builds its request with makeBasicParameters instead
        // of makeParameters(basicParameter, false).
        JSONObject json = super.postRpcData(url, super.makeBasicParameters(basicParameter), resultToken);

        CMSGRegistData rtn = null;
        // On success the response is mapped onto CMSGRegistData; if the RPC fails, rtn stays null
        // and is passed on as such.
        if (resultToken.isSuccess()) {
            try {
                Gson gson = new Gson();
                rtn = gson.fromJson(json.toString(), CMSGRegistData.class);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        if (this.completeListener != null) {
            // 完了通知
            this.completeListener.onCompleteAction(resultToken, rtn);
        }
    }

    /**
     * 退会処理モジュール
     */
    private void cmsgUnRegister() {
        // Sends the unregister reason under ureason and reads the same retiredresult flag as
        // retiremember.
        String url = super.getUrl();
        Map<String, Object> basicParameter = new HashMap<String, Object>();
        basicParameter.put("moduleName", this.moduleName);
        basicParameter.put(PARAM_SERVICE_UNREG_REASON, this.parameter.get(PARAM_SERVICE_UNREG_REASON));

        // RPCを実行
        CocoResultModel resultToken = new CocoResultModel();
        JSONObject json = super.postRpcData(url, super.makeParameters(basicParameter, false), resultToken);

        // As in retiremember, false covers a failed call and a missing or non-boolean
        // retiredresult.
        boolean rtn = false;
        if (resultToken.isSuccess()) {
            try {
                rtn = json.getBoolean("retiredresult");
            } catch (Exception e) {
                rtn = false;
            }
        }

        if (this.completeListener != null) {
            // 完了通知
            this.completeListener.onCompleteAction(resultToken, rtn);
        }
    }

    /**
     * ニックネーム更新モジュール
     */
    private void cmsgUpdateNickname() {
        // Sends the new nickname and reads back the nickname field of the reply.
        String url = super.getUrl();
        Map<String, Object> basicParameter = new HashMap<String, Object>();
        basicParameter.put("moduleName", this.moduleName);
        basicParameter.put(PARAM_NICKNAME, this.parameter.get(PARAM_NICKNAME));

        // RPCを実行
        CocoResultModel resultToken = new CocoResultModel();
        JSONObject json = super.postRpcData(url, super.makeParameters(basicParameter, false), resultToken);

        // rtn starts as an empty string rather than null, so the listener gets "" on failure or
        // when nickname is absent from the reply.
        String rtn = "";
        if (resultToken.isSuccess()) {
            try {
                rtn = json.getString("nickname");
            } catch (Exception e) {
                rtn = "";
            }
        }

        if (this.completeListener != null) {
            // 完了通知
            this.completeListener.onCompleteAction(resultToken, rtn);
        }
    }

    /**
     * プロフィール画像URL更新モジュール
     */
    private void cmsgUpdateProfileurl() {
        // Posts to the profile-image module, and on success maps the reply onto ProfileImageData,
        // which holds the thumbnail and photo URLs.
        String url = super.getUrl();
        Map<String, Object> basicParameter = new HashMap<String, Object>();
        basicParameter.put("moduleName", this.moduleName);
        basicParameter.put(PARAM_SERVICE_PHOTOURL, "");
        basicParameter.put(PARAM_SERVICE_PHOTOTHUMB, "");

        // RPCを実行
        CocoResultModel resultToken = new CocoResultModel();
        JSONObject json = super.postRpcData(url, super.makeParameters(basicParameter, false), resultToken);

        ProfileImageData rtn = null;
        // If the RPC fails, rtn stays null and is passed to the listener with the failing token.
        if (resultToken.isSuccess()) {
            try {
                Gson gson = new Gson();
                rtn = gson.fromJson(json.toString(), ProfileImageData.class);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        if (this.completeListener != null) {
            // 完了通知
            this.completeListener.onCompleteAction(resultToken, rtn);
        }
    }
}
