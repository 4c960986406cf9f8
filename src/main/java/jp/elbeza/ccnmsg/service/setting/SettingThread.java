/*
 * Turns a named settings or profile operation into one remote call and hands the parsed outcome to
 * a listener. A SettingThread is built with one module path, and run() dispatches on that path to
 * a private handler. Each handler follows the same sequence: copy selected entries from the
 * inherited parameter map into a request map headed by moduleName, post it with a fresh
 * CocoResultModel, and read typed data from the returned JSONObject only when that same model
 * reports success. The handler then passes the model and the data, or null or false, to
 * completeListener when one is set.
 */
package jp.elbeza.ccnmsg.service.setting;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.ccnmsg.common.service.RpcThread;
import jp.elbeza.ccnmsg.service.CmsgThread;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields parameter, completeListener and moduleName are inherited. The constructor sets only
 * moduleName, so callers must fill parameter before run(); every handler calls parameter.get, and
 * a null map would throw before any request is sent.
 */
public class SettingThread extends CmsgThread {

    /**
     * Each MODULE_ path selects a handler in run() and is also sent as the moduleName request
     * entry.
     */
    public static final String MODULE_FAQ = "/rpc/setting/faq";
    public static final String MODULE_NOTICE = "/rpc/setting/info/notice";
    public static final String MODULE_CHANGEMYPHOTO = "/rpc/setting/profile/changemyphoto";
    public static final String MODULE_CHANGENICKNAME = "/rpc/setting/profile/changenickname";
    public static final String MODULE_CHANGEPENNAME = "/rpc/setting/profile/changepenname";
    public static final String MODULE_CHANGECOMMENT = "/rpc/setting/profile/changecomment";
    public static final String MODULE_CHANGEPUSHSET = "/rpc/setting/push/changepushset";
    public static final String MODULE_CHANGEAUTOADD = "/rpc/setting/friend/changeautoregist";
    public static final String MODULE_SETSEARCHID = "/rpc/setting/profile/setsearchid";
    public static final String MODULE_CHANGESEARCHAVAILABLE = "/rpc/setting/profile/changesearchavailable";
    public static final String MODULE_VERSIONINFO = "/rpc/app/version/versioninfo";
    public static final String MODULE_TALKBGIMAGELIST = "/rpc/setting/talkbgimagelist";
    public static final String MODULE_CHANGEMAILPWD = "/rpc/setting/account/changemailpwd";
    public static final String MODULE_CHECKMAILPWD = "/rpc/setting/account/checkmailpwd";
    public static final String MODULE_DELETEMYPHOTO = "/rpc/setting/profile/deletemyphoto";
    public static final String MODULE_GEOSEND = "/rpc/friends/geo/send";
    public static final String MODULE_GEONEAR = "/rpc/friends/geo/near";
    public static final String MODULE_BIGSIZEIMAGE = "/rpc/setting/profile/bigsizeimage";
    public static final String MODULE_NOTIFY = "/rpc/setting/etc/notify";
    public static final String MODULE_GET_CMSG_CONFIG_INFO = "/rpc/app/config/info/v2";
    public static final String MODULE_CMSG_REPORT = "/rpc/setting/report";

    /**
     * PARAM_ names are the keys that handlers read from parameter, and they double as the request
     * keys. Both geo operations share PARAM_X, PARAM_Y and PARAM_GEOID.
     */
    public static final String PARAM_ALLTYPE = "allType";
    public static final String PARAM_ALLTIME = "allTime";
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_PAGE = "page";
    public static final String PARAM_LISTNUM = "listnum";
    public static final String PARAM_MINFAQNO = "minfaqno";
    public static final String PARAM_COUNT = "count";
    public static final String PARAM_PNG_DATA = "data";
    public static final String PARAM_IMAGES = "images";
    public static final String PARAM_FILENAME = "filename";
    public static final String PARAM_NICKANAME = "nickaname";
    public static final String PARAM_PENNAME = "penName";
    public static final String PARAM_COMMENT = "comment";
    public static final String PARAM_PUSHYN = "pushyn";
    public static final String PARAM_PUSHSOUND = "pushsound";
    public static final String PARAM_INAPPPUSHSOUND = "inapppushsound";
    public static final String PARAM_INAPPPUSHVIBRATION = "inapppushvibration";
    public static final String PARAM_INAPPPUSHYN = "inapppushyn";
    public static final String PARAM_PUSHNGSTART = "pushngstart";
    public static final String PARAM_PUSHNGEND = "pushngend";
    public static final String PARAM_AUTOMEADD = "automeadd";
    public static final String PARAM_SEARCHID = "searchid";
    public static final String PARAM_SEARCHAVAILABLE = "searchavailable";
    public static final String PARAM_DEVICETYPE = "deviceType";
    public static final String PARAM_APPID = "appid";
    public static final String PARAM_LASTBGINDEX = "lastbgindex";
    public static final String PARAM_EMAIL = "email";
    public static final String PARAM_PWD = "pwd";
    public static final String PARAM_CHANGE_ALL_SOUND = "allChangePushsound";
    public static final String PARAM_X = "x";
    public static final String PARAM_Y = "y";
    public static final String PARAM_GEOID = "geoid";
    public static final String PARAM_TARGETUSERKEY = "targetUserkey";
    public static final String PARAM_REASONTYPE = "reasonType";
    public static final String PARAM_REASONID = "reasonid";
    public static final String PARAM_REASONSTR = "reason";
    public static final String PARAM_THREADID = "threadid";
    public static final String PARAM_MESSAGEID = "messageid";
    public static final String PARAM_MESSAGESTR = "message";
    public static final String PARAM_EXECUTEID = "executeid";

    /**
     * Any string is accepted here. A path that matches no MODULE_ constant makes run() a no-op
     * that never calls the listener.
     */
    public SettingThread(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * Each test calls equals on the constant rather than on moduleName, so a null moduleName
     * matches nothing instead of throwing. MODULE_GEOSEND and MODULE_GEONEAR both reach geo(),
     * which tells them apart only through the moduleName it sends.
     */
    @Override
    public void run() {
        if (MODULE_FAQ.equals(this.moduleName)) {
            faq();
        } else if (MODULE_NOTICE.equals(this.moduleName)) {
            notice();
        } else if (MODULE_CHANGEMYPHOTO.equals(this.moduleName)) {
            changemyphoto();
        } else if (MODULE_CHANGENICKNAME.equals(this.moduleName)) {
            changenickname();
        } else if (MODULE_CHANGEPENNAME.equals(this.moduleName)) {
            changepenname();
        } else if (MODULE_CHANGECOMMENT.equals(this.moduleName)) {
            changecomment();
        } else if (MODULE_CHANGEPUSHSET.equals(this.moduleName)) {
            changepushset();
        } else if (MODULE_CHANGEAUTOADD.equals(this.moduleName)) {
            changeautoadd();
        } else if (MODULE_SETSEARCHID.equals(this.moduleName)) {
            setsearchid();
        } else if (MODULE_CHANGESEARCHAVAILABLE.equals(this.moduleName)) {
            changesearchavailable();
        } else if (MODULE_VERSIONINFO.equals(this.moduleName)) {
            clientlastversion();
        } else if (MODULE_CHANGEMAILPWD.equals(this.moduleName)) {
            changemailpwd();
        } else if (MODULE_CHECKMAILPWD.equals(this.moduleName)) {
            checkmailpwd();
        } else if (MODULE_DELETEMYPHOTO.equals(this.moduleName)) {
            deletemyphoto();
        } else if (MODULE_GEOSEND.equals(this.moduleName)) {
            geo();
        } else if (MODULE_GEONEAR.equals(this.moduleName)) {
            geo();
        } else if (MODULE_TALKBGIMAGELIST.equals(this.moduleName)) {
            talkbgimagelist();
        } else if (MODULE_BIGSIZEIMAGE.equals(this.moduleName)) {
            bigsizeimage();
        } else if (MODULE_NOTIFY.equals(this.moduleName)) {
            notifyUser();
        } else if (MODULE_GET_CMSG_CONFIG_INFO.equals(this.moduleName)) {
            getS3Info();
        } else if(MODULE_CMSG_REPORT.equals(this.moduleName)) {
            cmsgReport();
        }
    }


    /**
     * Posts the FAQ paging values and maps the whole response object onto FaqData.
     */
    private void faq() {
        String rpcUrl = this.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("moduleName", moduleName);
        // A key missing from parameter makes get return null, and HashMap stores that null under
        // the key. The request map therefore always holds both keys, whatever makeParameters then
        // does with null values.
        params.put(PARAM_MINFAQNO, parameter.get(PARAM_MINFAQNO));
        params.put(PARAM_COUNT, parameter.get(PARAM_COUNT));

        CocoResultModel cocoResultModel = new CocoResultModel();
        JSONObject resultData = super.postRpcData(rpcUrl, this.makeParameters(params, false), cocoResultModel);


        Gson gson = new Gson();
        FaqData faqData = null;
        // The payload is parsed only after a success, so a failed call reaches the listener with
        // null data. A parse failure is swallowed and also yields null, even though the model says
        // success.
        if (cocoResultModel.isSuccess()) {
            try {
                String string = resultData.toString();
                faqData = gson.fromJson(string, FaqData.class);
            } catch (Exception e) {
            }
        }

        // The listener fires from inside run(), on whichever thread executes it, and only after
        // parsing has finished.
        if (completeListener != null) {
            completeListener.onCompleteAction(cocoResultModel, faqData);
        }
    }

    /**
     * Sends five notice filter and paging values and converts the full response into a
     * NoticeModel.
     */
    private void notice() {
        String rpcUrl = this.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("moduleName", moduleName);
        params.put(PARAM_ALLTYPE, parameter.get(PARAM_ALLTYPE));
        params.put(PARAM_ALLTIME, parameter.get(PARAM_ALLTIME));
        params.put(PARAM_TYPE, parameter.get(PARAM_TYPE));
        params.put(PARAM_PAGE, parameter.get(PARAM_PAGE));
        params.put(PARAM_LISTNUM, parameter.get(PARAM_LISTNUM));

        CocoResultModel cocoResultModel = new CocoResultModel();
        JSONObject resultData = super.postRpcData(rpcUrl, this.makeParameters(params, false), cocoResultModel);


        Gson gson = new Gson();
        NoticeModel result = null;
        // This is the same success-gated parse as in faq(), except that a failed conversion prints
        // its stack trace before the listener receives null.
        if (cocoResultModel.isSuccess()) {
            try {
                String string = resultData.toString();
                result = gson.fromJson(string, NoticeModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (completeListener != null) {
            completeListener.onCompleteAction(cocoResultModel, result);
        }
    }

    /**
     * Uploads the caller's photo as multipart image data rather than through postRpcData. The
     * outcome is the changeresult boolean.
     */
    private void changemyphoto() {
        String rpcUrl = this.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("moduleName", moduleName);

        CocoResultModel cocoResultModel = new CocoResultModel();
        // Only this handler uses the one-argument makeParameters overload. The other handlers all
        // pass false as a second argument.
        Map<String, Object> paramsMap = this.makeParameters(params);
        // The entry under PARAM_IMAGES must be a byte array. A value of any other type throws
        // ClassCastException here, while a missing entry passes the cast as null.
        byte[] photoBytes = (byte[]) parameter.get(PARAM_IMAGES);

        // The bytes and the built map go to postMultipartData under MultipartType.IMAGE, and
        // cocoResultModel is the same object later checked with isSuccess.
        JSONObject resultData = super.postMultipartData(rpcUrl, RpcThread.MultipartType.IMAGE,
                photoBytes, "", paramsMap, cocoResultModel);

        boolean result = false;
        // result starts as false, so it stays false on failure, on a missing changeresult key, or
        // on a non-boolean value. The listener cannot tell these cases apart from a real false.
        if (cocoResultModel.isSuccess()) {
            try {
                result = resultData.getBoolean("changeresult");
            } catch (Exception e) {
            }
        }

        if (completeListener != null) {
            completeListener.onCompleteAction(cocoResultModel, result);
        }
    }

    /**
     * Sends the nickname under the key spelled by PARAM_NICKANAME. The response body is ignored,
     * and the listener gets only the model and null.
     */
    private void changenickname() {
        String rpcUrl = this.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("moduleName", moduleName);
        params.put(PARAM_NICKANAME, parameter.get(PARAM_NICKANAME));

        CocoResultModel cocoResultModel = new CocoResultModel();
        // The return value is discarded, so success is visible to the caller only through
        // cocoResultModel.
        super.postRpcData(rpcUrl, this.makeParameters(params, false), cocoResultModel);

        if (completeListener != null) {
            completeListener.onCompleteAction(cocoResultModel, null);
        }
    }

    /**
     * Sends the pen name and reports the changeresult boolean. Failure or a missing flag yields
     * false.
     */
    private void changepenname() {
        String rpcUrl = this.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("moduleName", moduleName);
        params.put(PARAM_PENNAME, parameter.get(PARAM_PENNAME));

        CocoResultModel cocoResultModel = new CocoResultModel();
        JSONObject resultData = super.postRpcData(rpcUrl, this.makeParameters(params, false), cocoResultModel);

        boolean result = false;
        if (cocoResultModel.isSuccess()) {
            try {
                result = resultData.getBoolean("changeresult");
            } catch (Exception e) {
            }
        }

        if (completeListener != null) {
            completeListener.onCompleteAction(cocoResultModel, result);
        }
    }

    /**
     * Sends the profile comment and reports changeresult in the same way as changepenname().
     */
    private void changecomment() {
        String rpcUrl = this.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("moduleName", moduleName);
        params.put(PARAM_COMMENT, parameter.get(PARAM_COMMENT));

        CocoResultModel cocoResultModel = new CocoResultModel();
        JSONObject resultData = super.postRpcData(rpcUrl, this.makeParameters(params, false), cocoResultModel);

        boolean result = false;
        if (cocoResultModel.isSuccess()) {
            try {
                result = resultData.getBoolean("changeresult");
            } catch (Exception e) {
            }
        }

        if (completeListener != null) {
            completeListener.onCompleteAction(cocoResultModel, result);
        }
    }

    /**
     * Sends every push and in-app notification setting in one request, together with the flag
     * stored under allChangePushsound. Absent entries are still sent as null-valued keys.
     */
    private void changepushset() {
        String rpcUrl = this.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("moduleName", moduleName);
        params.put(PARAM_PUSHYN, parameter.get(PARAM_PUSHYN));
        params.put(PARAM_PUSHSOUND, parameter.get(PARAM_PUSHSOUND));
        params.put(PARAM_INAPPPUSHYN, parameter.get(PARAM_INAPPPUSHYN));
        params.put(PARAM_INAPPPUSHSOUND, parameter.get(PARAM_INAPPPUSHSOUND));
        params.put(PARAM_INAPPPUSHVIBRATION, parameter.get(PARAM_INAPPPUSHVIBRATION));
        params.put(PARAM_PUSHNGSTART, parameter.get(PARAM_PUSHNGSTART));
        params.put(PARAM_PUSHNGEND, parameter.get(PARAM_PUSHNGEND));
        params.put(PARAM_CHANGE_ALL_SOUND, parameter.get(PARAM_CHANGE_ALL_SOUND));

        CocoResultModel cocoResultModel = new CocoResultModel();
        JSONObject resultData = super.postRpcData(rpcUrl, this.makeParameters(params, false), cocoResultModel);

        // result is true only when the call succeeds and changeresult reads as true.
        boolean result = false;
        if (cocoResultModel.isSuccess()) {
            try {
                result = resultData.getBoolean("changeresult");
            } catch (Exception e) {
            }
        }

        if (completeListener != null) {
            completeListener.onCompleteAction(cocoResultModel, result);
        }
    }

    /**
     * Sends the automeadd setting and reports changeresult, defaulting to false.
     */
    private void changeautoadd() {
        String rpcUrl = this.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("moduleName", moduleName);
        params.put(PARAM_AUTOMEADD, parameter.get(PARAM_AUTOMEADD));

        CocoResultModel cocoResultModel = new CocoResultModel();
        JSONObject resultData = super.postRpcData(rpcUrl, this.makeParameters(params, false), cocoResultModel);

        boolean result = false;
        if (cocoResultModel.isSuccess()) {
            try {
                result = resultData.getBoolean("changeresult");
            } catch (Exception e) {
            }
        }

        if (completeListener != null) {
            completeListener.onCompleteAction(cocoResultModel, result);
        }
    }

    /**
     * Sends the requested search ID and passes the server's resultdetail string to the listener
     * instead of a boolean.
     */
    private void setsearchid() {
        String rpcUrl = this.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("moduleName", moduleName);
        params.put(PARAM_SEARCHID, parameter.get(PARAM_SEARCHID));

        CocoResultModel cocoResultModel = new CocoResultModel();
        JSONObject resultData = super.postRpcData(rpcUrl, this.makeParameters(params, false), cocoResultModel);

        String result = null;
        // Unlike the other handlers, this one gates on a non-null response rather than isSuccess.
        // A body returned with a failure still has its resultdetail read, so the listener can show
        // the server's reason.
        if (resultData != null) {
            try {
                // A missing or non-string resultdetail throws JSONException, which is printed and
                // leaves result null.
                result = resultData.getString("resultdetail");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (completeListener != null) {
            completeListener.onCompleteAction(cocoResultModel, result);
        }
    }

    /**
     * Sends the searchavailable value and reports only the model, with null data.
     */
    private void changesearchavailable() {
        String rpcUrl = this.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("moduleName", moduleName);
        params.put(PARAM_SEARCHAVAILABLE, parameter.get(PARAM_SEARCHAVAILABLE));

        CocoResultModel cocoResultModel = new CocoResultModel();
        super.postRpcData(rpcUrl, this.makeParameters(params, false), cocoResultModel);

        if (completeListener != null) {
            completeListener.onCompleteAction(cocoResultModel, null);
        }
    }

    /**
     * Sends the app id and builds a VersionInfoModel from the response.
     */
    private void clientlastversion() {
        String rpcUrl = this.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("moduleName", moduleName);
        params.put(PARAM_APPID, parameter.get(PARAM_APPID));

        CocoResultModel cocoResultModel = new CocoResultModel();
        JSONObject jsonObject = super.postRpcData(rpcUrl, this.makeParameters(params, false), cocoResultModel);

        Gson gson = new Gson();
        VersionInfoModel result = null;
        if (cocoResultModel.isSuccess()) {
            try {
                // Only the data member is converted, not the whole response. Its string form is
                // parsed again by Gson, so a missing data key leaves result null.
                String string = jsonObject.getString("data");
                result = gson.fromJson(string, VersionInfoModel.class);
            } catch (Exception e) {
            }
        }


        if (completeListener != null) {
            completeListener.onCompleteAction(cocoResultModel, result);
        }
    }

    /**
     * Requests background images after lastbgindex and returns them as an array parsed from
     * talkbgimgdata.
     */
    private void talkbgimagelist() {
        String rpcUrl = this.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("moduleName", moduleName);
        params.put(PARAM_LASTBGINDEX, parameter.get(PARAM_LASTBGINDEX));

        CocoResultModel cocoResultModel = new CocoResultModel();
        JSONObject jsonObject = super.postRpcData(rpcUrl, this.makeParameters(params, false), cocoResultModel);

        Gson gson = new Gson();
        TalkRoomBgModel[] result = null;
        if (cocoResultModel.isSuccess()) {
            try {
                String string = jsonObject.getString("talkbgimgdata");
                // Gson builds a TalkRoomBgModel array directly from the JSON array text. On any
                // failure the listener receives null rather than an empty array.
                result = gson.fromJson(string, TalkRoomBgModel[].class);
            } catch (Exception e) {
            }
        }

        if (completeListener != null) {
            completeListener.onCompleteAction(cocoResultModel, result);
        }
    }

    /**
     * Sends the email and password pair and reports only the model, because the response body is
     * not read.
     */
    private void changemailpwd() {
        String rpcUrl = this.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("moduleName", moduleName);
        params.put(PARAM_EMAIL, parameter.get(PARAM_EMAIL));
        params.put(PARAM_PWD, parameter.get(PARAM_PWD));

        CocoResultModel cocoResultModel = new CocoResultModel();
        super.postRpcData(rpcUrl, this.makeParameters(params, false), cocoResultModel);

        if (completeListener != null) {
            completeListener.onCompleteAction(cocoResultModel, null);
        }
    }

    /**
     * Posts the same email and password keys as changemailpwd() but reads back the existaccount
     * boolean.
     */
    private void checkmailpwd() {
        String rpcUrl = this.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("moduleName", moduleName);
        params.put(PARAM_EMAIL, parameter.get(PARAM_EMAIL));
        params.put(PARAM_PWD, parameter.get(PARAM_PWD));

        CocoResultModel cocoResultModel = new CocoResultModel();
        JSONObject jsonObject = super.postRpcData(rpcUrl, this.makeParameters(params, false), cocoResultModel);

        boolean result = false;
        if (cocoResultModel.isSuccess()) {
            try {
                // Only JSONException is caught here. A missing or non-boolean existaccount
                // therefore leaves result false.
                result = jsonObject.getBoolean("existaccount");
            } catch (JSONException e) {
            }
        }

        if (completeListener != null) {
            completeListener.onCompleteAction(cocoResultModel, result);
        }
    }

    /**
     * Sends a request that carries nothing but moduleName, and the listener receives null data.
     */
    private void deletemyphoto() {
        String rpcUrl = this.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("moduleName", moduleName);

        CocoResultModel cocoResultModel = new CocoResultModel();
        super.postRpcData(rpcUrl, this.makeParameters(params, false), cocoResultModel);

        if (completeListener != null) {
            completeListener.onCompleteAction(cocoResultModel, null);
        }
    }

    /**
     * Serves both geo paths. The x, y and geoid entries are copied as they are, and the whole
     * response is mapped onto GeoResultModel.
     */
    private void geo() {
        String rpcUrl = this.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("moduleName", moduleName);
        params.put(PARAM_X, parameter.get(PARAM_X));
        params.put(PARAM_Y, parameter.get(PARAM_Y));
        params.put(PARAM_GEOID, parameter.get(PARAM_GEOID));

        CocoResultModel cocoResultModel = new CocoResultModel();
        JSONObject jsonObject = super.postRpcData(rpcUrl, this.makeParameters(params, false), cocoResultModel);

        Gson gson = new Gson();
        GeoResultModel result = null;
        if (cocoResultModel.isSuccess()) {
            try {
                // The JSONObject is turned back into text so that Gson can bind it. Fields that
                // GeoResultModel lacks are ignored, and absent ones keep their defaults.
                result = gson.fromJson(jsonObject.toString(), GeoResultModel.class);
            } catch (Exception e) {
            }
        }

        if (completeListener != null) {
            completeListener.onCompleteAction(cocoResultModel, result);
        }
    }

    /**
     * Looks up the target user's srcPhotoPath and passes it on as a string.
     */
    private void bigsizeimage() {
        String rpcUrl = this.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("moduleName", moduleName);
        params.put(PARAM_TARGETUSERKEY, parameter.get(PARAM_TARGETUSERKEY));

        CocoResultModel cocoResultModel = new CocoResultModel();
        JSONObject jsonObject = super.postRpcData(rpcUrl, this.makeParameters(params, false), cocoResultModel);

        String result = null;
        if (cocoResultModel.isSuccess()) {
            try {
                // isNull is true both for a missing key and for JSON null. Either case leaves
                // result as Java null rather than a placeholder string, so callers need only a
                // null check.
                if (!jsonObject.isNull("srcPhotoPath")) {
                    result = jsonObject.getString("srcPhotoPath");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (completeListener != null) {
            completeListener.onCompleteAction(cocoResultModel, result);
        }
    }


    /**
     * Sends the target user key and reason type and reports the changeresult boolean, defaulting
     * to false.
     */
    private void notifyUser() {
        String rpcUrl = this.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("moduleName", moduleName);
        params.put(PARAM_TARGETUSERKEY, parameter.get(PARAM_TARGETUSERKEY));
        params.put(PARAM_REASONTYPE, parameter.get(PARAM_REASONTYPE));

        CocoResultModel cocoResultModel = new CocoResultModel();
        JSONObject jsonObject = super.postRpcData(rpcUrl, this.makeParameters(params, false), cocoResultModel);

        boolean result = false;

        if (cocoResultModel.isSuccess()) {
            try {
                result = jsonObject.getBoolean("changeresult");
            } catch (Exception e) {
            }
        }

        if (completeListener != null) {
            completeListener.onCompleteAction(cocoResultModel, result);
        }
    }

    /**
     * Fetches the configuration document and splits two of its members into a CmsgSettingModel.
     */
    private void getS3Info() {
        String rpcUrl = this.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("moduleName", moduleName);
        CocoResultModel cocoResultModel = new CocoResultModel();
        JSONObject jsonObject = super.postRpcData(rpcUrl, this.makeParameters(params, false), cocoResultModel);

        // result is created before the call, so the listener always receives a non-null model. On
        // failure both nested settings keep whatever defaults CmsgSettingModel gives them.
        CmsgSettingModel result = new CmsgSettingModel();
        Gson gson = new Gson();
        if (cocoResultModel.isSuccess()) {
            try {
                // The two members are parsed in separate try blocks. A missing uploads3setting
                // does not stop defaultsetting from being filled, and the reverse holds too.
                result.uploads3setting = gson.fromJson(jsonObject.getString("uploads3setting"), CmsgSettingModel.Uploads3setting.class);
            } catch (Exception e) {
            }
            try {
                result.defaultsetting = gson.fromJson(jsonObject.getString("defaultsetting"), CmsgSettingModel.Defaultsetting.class);
            } catch (Exception e) {
            }
        }

        if (completeListener != null) {
            completeListener.onCompleteAction(cocoResultModel, result);
        }
    }

    /**
     * Submits a report made of the target user, reason id and text, thread id, message id and
     * message text. The listener gets only the model.
     */
    private void cmsgReport() {
        String rpcUrl = this.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("moduleName",moduleName);
        params.put(PARAM_TARGETUSERKEY,parameter.get(PARAM_TARGETUSERKEY));
        params.put(PARAM_REASONID,parameter.get(PARAM_REASONID));
        params.put(PARAM_REASONSTR,parameter.get(PARAM_REASONSTR));
        params.put(PARAM_THREADID,parameter.get(PARAM_THREADID));
        params.put(PARAM_MESSAGEID,parameter.get(PARAM_MESSAGEID));
        params.put(PARAM_MESSAGESTR,parameter.get(PARAM_MESSAGESTR));

        CocoResultModel cocoResultModel = new CocoResultModel();
        // The response body is discarded, so callers learn the outcome only from cocoResultModel.
        super.postRpcData(rpcUrl,this.makeParameters(params,false), cocoResultModel);
        if(completeListener != null) {
            completeListener.onCompleteAction(cocoResultModel,null);
        }
    }
}
