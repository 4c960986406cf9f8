/*
 * Collects app and session state from the string resources, PocketColonyDirector and
 * CommonServiceLocator into a JSAppInfo object, then serializes it to JSON, percent-encodes it and
 * passes it to the page's setFormVal function in a WebView. makeAppInfo has to run before loadJS,
 * because loadJS serializes the jsAppInfo that makeAppInfo creates and fills. The invite code can
 * be written later by a listener, so a loadJS call that runs before that listener may send a
 * missing mycode. Static and instance helpers also parse query strings, adjust WebView settings
 * and add device-resolution parameters to URLs.
 */
package jp.elbeza.pocketcolony.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.Variables;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.util.CommonServiceLocator;
import jp.elbeza.pocketcolony.common.util.JsonUtil;
import jp.elbeza.pocketcolony.service.event.EventM;
import jp.elbeza.pocketcolony.service.event.EventThread;
import jp.elbeza.pocketcolony.service.userinfo.ProfileM;

public class WebUtil {

    private final String tag = getClass().getSimpleName();

    private Context context = null;

    /**
     * Null until makeAppInfo runs. getAppInfo and loadJS both dereference it without checking.
     */
    public JSAppInfo jsAppInfo = null;

    private WebView webView = null;

    public WebUtil(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    /**
     * Each call replaces the previous object. A pending invite-code listener writes to the field,
     * not to a captured object, so a late result lands in whichever instance is current when it
     * fires.
     */
    public void makeAppInfo() {
        jsAppInfo = new JSAppInfo();
        getAppInfo();
    }

    public void getAppInfo() {
        // AppID
        String appID = context.getString(R.string.APPID);
        if (appID.length() > 0) {
            jsAppInfo.appid = appID;
        } else {
            jsAppInfo.appid = "";
        }

        jsAppInfo.eventhash = "";
        // eventhash stays "" unless the user is logged in (mid > 0) and both the planet info and
        // its badge exist.
        if (PocketColonyDirector.getInstance().getMyMid(true) > 0 && PocketColonyDirector.getInstance().getPlanetInfo() != null &&
                PocketColonyDirector.getInstance().getPlanetInfo().badge != null) {
            jsAppInfo.eventhash = PocketColonyDirector.getInstance().getPlanetInfo().badge.eventHash;
        }

        jsAppInfo.colonian = "";
        jsAppInfo.mycode = null;
        if (PocketColonyDirector.getInstance().getMyMid(true) > 0) {
            // コロニアン情報
            ProfileM userProfileM = PocketColonyDirector.getInstance().getMyUserProfile();
            // This branch copies the invite code only when a nickname exists. The next check also
            // copies it when there is no nickname, so mycode is set whenever the profile has a
            // non-empty code.
            if (userProfileM != null && userProfileM.nickname != null && userProfileM.nickname.length() > 0) {
                jsAppInfo.colonian = userProfileM.nickname;
                jsAppInfo.mycode = userProfileM.invitecode;
            }

            if (userProfileM != null && !TextUtils.isEmpty(userProfileM.invitecode)) {
                jsAppInfo.mycode = userProfileM.invitecode;
            }
        }

        // If no code came from the profile, the code is requested through EventThread. The
        // listener sets mycode only on success, so after a failure it stays null or empty.
        if (jsAppInfo.mycode == null || jsAppInfo.mycode.equals("")) {
            EventThread.invitaionMyCode(new PocketColonyCompleteListener() {
                @Override
                public void onCompleteAction(JsonResultModel jrModel) {
                    if (jrModel.success) {
                        EventM.InvitaionMyCodeResultData info = (EventM.InvitaionMyCodeResultData) jrModel.getResultData();
                        jsAppInfo.mycode = info.mycode;

                        DebugManager.printLog("debug03", "info.invitecode: " + info.mycode);
                    }
                }
            });
        }

        CommonServiceLocator locator = CommonServiceLocator.getInstance();
        jsAppInfo.version = locator.getAppInfo().versionName;

        DebugManager.printLog("debug03", jsAppInfo.toString());
        // Forced to true on every refresh, whatever its default.
        jsAppInfo.openedHelp = true;

        // 表示コロニアン情報
        jsAppInfo.visited_colonianid = 0;
        jsAppInfo.visited_colonian = null;
        // The visited fields are reset to 0 and null first, so they stay cleared when there is no
        // room profile.
        if (PocketColonyDirector.getInstance().getMyMid(true) > 0 && PocketColonyDirector.getInstance().getRoomUserProfile() != null) {
            // コロニアン情報
            jsAppInfo.visited_colonianid = PocketColonyDirector.getInstance().getRoomUserProfile().mid;
            jsAppInfo.visited_colonian = PocketColonyDirector.getInstance().getRoomUserProfile().nickname;
        }

        // サーバ時間
        jsAppInfo.svrtimemsec = PocketColonyDirector.getInstance().getCurrentServerTime() * 1000L;

        // サーバフェーズ
        jsAppInfo.serverphase = Variables.PHASE;

        // クライアントバージョンコード
        jsAppInfo.versioncode = locator.getAppInfo().clientVersionCode;

        // アジャストパラメータ
        jsAppInfo.adjust_adid = Adjust.getAdid();
    }

    public void loadJS() {

        if (webView != null) {
            // JSONの作成
            String json = "";
            // If serialization throws, json stays "" and the page receives an empty string.
            try {
                json = JsonUtil.makeJson(jsAppInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // JS側に渡すためにエンコード
            String encodeStr = "";
            try {
                // URLEncoder turns a space into '+', and the replace turns that into %20, so "a b"
                // is sent as "a%20b". Encoding also turns quotes into escapes such as %27, so the
                // value cannot end the single-quoted JS argument early.
                encodeStr = URLEncoder.encode(json, "UTF-8");
                encodeStr = encodeStr.replaceAll("\\+", "%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            DebugManager.printLog("loadJS called. javascript:setFormVal json :" + json);
            final String script = "javascript:setFormVal('" + encodeStr + "')";
            // Below API 19 the script runs as a javascript: URL through loadUrl. Otherwise it runs
            // through evaluateJavascript on the UI thread, which needs the context to be an
            // Activity.
            if (Build.VERSION.SDK_INT < 19) {
                webView.loadUrl(script);
            } else {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fixNewAndroidAPIforEvaluateJs(webView, script);
                    }
                });
            }
        }

    }

    public String decodeJsonStr(final String encodeJson) {
        // Three consecutive backslashes collapse to one. The result is then percent-encoded, with
        // %20 for spaces, and any encoding failure returns "".
        String json = encodeJson.replaceAll("\\\\\\\\\\\\", "\\\\");
        try {
            json = URLEncoder.encode(json, "UTF-8").replaceAll("\\+", "%20");

        } catch (UnsupportedEncodingException e) {
            DebugManager.printLog(tag, "UnsupportedEncodingException");
            return "";
        }
        return json;
    }

    /**
     * utility function to make map from query string
     */
    public Map<String, String> getQueryMap(String query) {
        // No percent-decoding is done and later duplicate keys overwrite earlier ones. A value
        // containing '=' keeps only its first piece, so "a=1&b&c=x=y" gives a=1, b="", c=x. An
        // empty query gives one entry with "" as both key and value.
        String[] params = query.split("&");
        Map<String, String> queryMap = new HashMap<String, String>();
        for (String param : params) {
            String[] vals = param.split("=");
            queryMap.put(vals[0], vals.length > 1 ? vals[1] : "");
        }
        return queryMap;
    }

    // デバッグ可能なビルドのときだけ、WebViewの内容のデバッグを有効にする。
    public void fixNewAndroidAPIforJs(WebView targetView) {

        try {
            WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } catch (Exception e) {
            // NOP
        }
    }

    private void fixNewAndroidAPIforEvaluateJs(WebView targetView, String script) {
        try {
            // The returned value is ignored, and any exception is swallowed.
            targetView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // NOP
                }
            });
        } catch (Exception e) {
            // NOP
        }
    }

    public void fixNewAndroidAPIforAjax(WebView targetView) {

        try {
            // Pages loaded from file URLs are refused universal access to other origins.
            // Exceptions are ignored.
            targetView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        } catch (Exception e) {
            // NOP
        }
    }

    /**
     * 解像度のパラメータがついていなければついてるURLを返す。
     */
    public static String replaceAndGetIfHasNoDeviceResolution(String fileOrHttpUrlOrParameter) {
        float screenWidth = PC_Variables.displayMetrics.screenWidth;
        float screenHeight = PC_Variables.displayMetrics.screenHeight;
        float density = PC_Variables.displayMetrics.density;

        // For example, 1080x1920 at density 3 gives "devwidth=1080&devheight=1920&density=3.00".
        String devicePixelParameter = "devwidth=" + ((int) screenWidth) + "&devheight=" + ((int) screenHeight) + "&density=" + String.format("%.2f", density);
        String connector = "?";
        // The connector is chosen from the input before any base URL is prepended.
        if (fileOrHttpUrlOrParameter.indexOf("?") != -1) {
            connector = "&";
        }
        String dstUrl = fileOrHttpUrlOrParameter;
        // httpが入ってない場合 = パラメータしか渡されてない場合
        if (fileOrHttpUrlOrParameter.indexOf("http") == -1) {
            // Any input without "http" (so "https" counts as having it) is treated as a path or
            // parameters and prefixed with the startup web URL.
            dstUrl = PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.webUrl + fileOrHttpUrlOrParameter;
        }

        // The parameters are appended only if that exact string is absent. When it is already
        // present, the input is returned unchanged, without the base URL prefix.
        if (dstUrl.indexOf(devicePixelParameter) == -1) {
            fileOrHttpUrlOrParameter = dstUrl + connector + devicePixelParameter;
        }
        DebugManager.printLog("----------- replaceAndGetIfHasNoDeviceResolution dsturl = " + fileOrHttpUrlOrParameter + " -------------");
        return fileOrHttpUrlOrParameter;

    }

    /**
     * JS側にわたす時に使うパラメータ
     */
    public class JSAppInfo {
        public String appid;
        public String mycode;
        public String colonian;
        public String version;
        private String visited_colonian;
        private int visited_colonianid;
        /**
         * Nothing in this class sets the stage fields, so they keep these defaults unless outside
         * code assigns them.
         */
        public int stage_plus_no = 0;
        private long svrtimemsec = 0;


        private String eventhash;

        // 星マークに使う値
        public int this_month_stage_no = -1;
        public int last_month_stage_no = -1;
        public boolean star_stage_on = false;


        // 通常、イベ画面領域を初回表示しさせるかどうか。
        private boolean openedHelp = false;

        public String serverphase;
        public int versioncode;

        //adjust関連
        public String adjust_adid;

        /**
         * The stage fields appear only when both month numbers are positive, and eventhash appears
         * only when non-empty. Every call also writes the result to the debug log.
         */
        public String toString() {
            StringBuffer buff = new StringBuffer();
            buff.append("JSAppInfo [");
            buff.append("appid=" + appid);
            if(this_month_stage_no > 0 && last_month_stage_no > 0) {
                buff.append(", this_month_stage_no=" + this_month_stage_no + " last_month_stage_no=" + last_month_stage_no);
                buff.append(", star_stage_on=" + (star_stage_on ? "1" : "0"));
            }

            if (!TextUtils.isEmpty(eventhash)) {
                buff.append(", eventhash=" + eventhash);
            }

            buff.append(", stage_plus_no=" + stage_plus_no);
            buff.append(", mycode=" + mycode + ", colonian=" + colonian + ", version=" + version);
            buff.append(", visited_colonianid=" + visited_colonianid + ", visited_colonian=" + visited_colonian);
            buff.append(", adjust_adid=" + adjust_adid);
            buff.append("]");
            DebugManager.printLog("debug03", "JSAppInfo toString :" + buff.toString());
            return buff.toString();
        }
    }
}
