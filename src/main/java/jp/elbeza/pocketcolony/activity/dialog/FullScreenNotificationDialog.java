/*
 * Shows a notice in a full-screen dialog, either as plain text or in a WebView, and reports how
 * long it was read. prepare reads the title, body, URLs and notice id from a Bundle and fills
 * JSAppInfo with app and user details. In the WebView case it starts TastGetadid; when that task
 * finishes, openURL loads the page, and each finished page gets the info as URL-encoded JSON
 * through loadJS. Link taps are routed by scheme to an external viewer, the inner-link listener, a
 * callback helper or CustomWebViewActivity. Reading time since startReadingTime goes to native
 * code through sendAdTrackingDataWithUrl, and a hidden second WebView can load an analytics URL.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.CustomWebViewActivity;
import jp.elbeza.pocketcolony.common.CommonWebViewHelper;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.Variables;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.util.CommonServiceLocator;
import jp.elbeza.pocketcolony.common.util.JsonUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.common.InnerLinkM;
import jp.elbeza.pocketcolony.service.event.EventM;
import jp.elbeza.pocketcolony.service.event.EventThread;
import jp.elbeza.pocketcolony.service.userinfo.ProfileM;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.RmpManager;
import jp.elbeza.pocketcolony.utility.Util;

/**
 * One instance can be prepared more than once, so prepare resets the timing, route and JSAppInfo
 * state on each call.
 */
public class FullScreenNotificationDialog extends AbstractCommonDialog {
    /**
     * Bundle keys that prepare and sendAnalyticData read; a missing string key yields null and a
     * missing NOTICE_ID yields 0.
     */
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "desciption";
    public static final String URL = "url";
    public static final String NOTICEURL = "noticeurl";
    public static final String NOTICE_ID = "noticeid";
    public static final String PATH_FROM = "pathfrom";
    /**
     * Values of PATH_FROM: NOTICELIST sets route to 2, and each of the three picks a different
     * analytics base URL in sendAnalyticData.
     */
    public static final String PATH_FROM_NOTICEPOPUP = "noticepopup";
    public static final String PATH_FROM_NOTICELIST = "noticelist";
    public static final String PATH_FROM_NOTICELINK = "noticelink";
    /**
     * Off-screen WebView created on the first sendAnalyticData call that passes the settings
     * check, then reused on later calls; it only loads the analytics URL.
     */
    private WebView analyticWebview;
    /**
     * Notice id from NOTICE_ID, copied into every ad statistic report and the analytics query.
     */
    private long infoseq;
    /**
     * 2 when opened from the notice list, otherwise 1, as set in prepare.
     */
    private int route;
    /**
     * Notice body; when neither URL is set it is loaded as HTML by openURL.
     */
    private String contents;
    private String url;
    private String noticeUrl;
    private WebView wv = null;
    private JSAppInfo jsAppInfo = null;
    public static final double FONT_RATE = 0.039;
    /**
     * Start of the interval measured by sendAdTrackingDataWithUrl; set when prepare runs, when a
     * page finishes and after each report.
     */
    private long startReadingTime;
    private long endReadingTime;
    private RmpManager rmpManager = null;
    private TastGetadid tastGetadid;
    /**
     * Advertising id, "0" until TastGetadid completes or when it cannot be read or tracking is
     * limited.
     */
    private String _adid = "0";
    private Context context;

    /**
     * Report payload that sendAdTrackingDataWithUrl serializes with makeStringWithObjValue and
     * passes to JNIInterface.
     */
    public class AdStatisticData {
        public long infoseq;
        public int route; //経路。2:お知らせ一覧、それ以外は1
        public String button; //押されたリンクのURL。
        public int disptime; //実表示時間。
    }

    /**
     * Data handed to the page by loadJS. getAppInfo fills most fields, openURL sets adid, and a
     * delayed invite-code response may set mycode later.
     */
    public class JSAppInfo {
        public JSAppInfo() {
        }

        public String appid;
        public String eventhash;
        public long svrtimemsec = 0L;
        public int this_month_stage_no = -1;
        public int last_month_stage_no = -1;
        public String mycode;
        public String colonian;
        public int colonianid;
        public String version;
        public int versioncode;
        public String serverphase;
        public String adjust_adid;
        public String adid = "0";
        public int current_planetid;

        @Override
        public String toString() {
            // Builds a readable summary for the debug log, logs it and returns it; getAppInfo
            // calls it when it finishes.
            StringBuffer sb = new StringBuffer();
            sb.append("JSAppInfo [");
            sb.append("appid=" + appid);
            // Stage numbers are shown only when both are positive, so the -1 defaults are left
            // out.
            if (this_month_stage_no > 0 && last_month_stage_no > 0) {
                sb.append(", this_month_stage_no=" + this_month_stage_no + " last_month_stage_no=" + last_month_stage_no);
            }
            // eventhash is omitted when null or empty, because getAppInfo leaves it unset when
            // there is no planet info or badge.
            if (!TextUtils.isEmpty(eventhash)) {
                sb.append(", eventhash=" + eventhash);
            }
            sb.append(", mycode=" + mycode + ", colonian=" + colonian + ", colonianid=" + colonianid + ", current_planetid=" + current_planetid + ", version=" + version);
            sb.append(", adjust_adid=" + adjust_adid);
            sb.append(", adid =" + adid);
            sb.append("]");
            DebugManager.printLog("debug03", "JSAppInfo toString :" + sb.toString());
            return sb.toString();
        }


    }

    /**
     * Inflates the layout, scales it to the screen in fitLayout and wires the close button, which
     * goes through onBackPressed so a report is sent first.
     */
    public FullScreenNotificationDialog(Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.fullscreen_notification);
        fitLayout();
        findViewById(R.id.i_btn_close).setOnClickListener(clickListener);

    }

    @Override
    public void onBackPressed() {
        // An empty button value records a close without any link being tapped.
        sendAdTrackingDataWithUrl("");
        super.onBackPressed();
    }

    @Override
    public void prepare(Bundle data) {
        super.prepare(data);
        // Zeroing processTime here keeps time left over from earlier screens out of this notice's
        // disptime.
        PocketColonyDirector.getInstance().processTime = 0;
        startReadingTime = System.currentTimeMillis();
        infoseq = data.getLong(NOTICE_ID);
        String pathFrom = data.getString(PATH_FROM);
        // For example, "noticelist" gives route 2, while "noticepopup", "noticelink" or a missing
        // value gives 1.
        route = PATH_FROM_NOTICELIST.equals(pathFrom) ? 2 : 1;
        // cacheManager is inherited and is created only when still null, so later prepare calls
        // reuse it.
        if (cacheManager == null) {
            cacheManager = ImageCacheManager.getInstance(getOwnerActivity());
        }
        ((TextView) findViewById(R.id.i_txt_title)).setText(data.getString(TITLE));
        contents = data.getString(DESCRIPTION);
        noticeUrl = data.getString(NOTICEURL);
        TextView description = ((TextView) findViewById(R.id.i_txt_comment));
        // Rebuilt on every prepare so a reused dialog does not pass the previous page stale
        // values.
        jsAppInfo = new JSAppInfo();
        getAppInfo();
        wv = (WebView) findViewById(R.id.i_web_comment);
        // With a chrome client installed the page's alert calls reach onJsAlert, which defers to
        // the default handling.
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        url = data.getString(URL);
        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // WebView debugging is switched only when PHASE is not "R" and the device is KitKat or
        // newer.
        if (!Variables.PHASE.equals("R")) {
            if (Util.hasKitKat()) {
                fixNewAndroidAPIforJs(wv);
            }
        }
        if (Util.hasJellyBean()) {
            fixNewAndroidAPIforAjax(wv);
        }
        // The WebView is used when either URL is non-empty or the body contains "<html". For
        // example, an empty url, a null noticeUrl and a body "<html>…" still take this branch, and
        // openURL then loads the body as HTML.
        if (!TextUtils.isEmpty(url) || !TextUtils.isEmpty(noticeUrl) || (contents != null && contents.contains("<html"))) {
            // Clears the previous page right away; the real page is loaded later in openURL, once
            // the advertising id is known.
            wv.loadUrl("about:blank");
            description.setVisibility(View.GONE);
            wv.setVisibility(View.VISIBLE);
            ProfileM profile = PocketColonyDirector.getInstance().getMyUserProfile();
            // The invite-code placeholder in the body is replaced only when a profile exists,
            // noticeUrl is non-null and the invite code is non-empty; otherwise it stays as
            // written.
            if (profile != null && noticeUrl != null) {
                if (contents != null && contents.contains("mycode=__MYCODE__")) {
                    if (profile.invitecode != null && profile.invitecode.length() > 0) {
                        String mynewcode = "mycode=" + profile.invitecode;
                        contents = contents.replaceAll("mycode=__MYCODE__", mynewcode);
                    }
                }
            }
            //完全にカスタマイズ
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Reading time restarts when the page finishes, replacing the time the dialog
                    // opened, and the app info is injected right after.
                    startReadingTime = System.currentTimeMillis();
                    loadJS();
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, final String url) {

                    DebugManager.printLog("----------- url = " + url + " -------------");
                    if (url.startsWith("https://play.google.com")) {
                        //Google Play に飛ばす
                        view.stopLoading();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                        return true;
                    } else if ((url.contains("openInNewBrowser=android")) || (url.contains("openInNewBrowser=true"))) {

                        String urlfinal = url;
                        DebugManager.printLog("--------- openInNewBrowser=android ----------");
                        if (url.startsWith("pokecolo://")) {
                            HashMap paramhash = new InnerLinkM(url).paramhash;
                            if (paramhash.containsKey("url")) {
                                urlfinal = paramhash.get("url").toString();
                            } else if (paramhash.containsKey("link")) {
                                urlfinal = paramhash.get("link").toString();
                            }
                        }
                        view.stopLoading();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlfinal));
                        context.startActivity(intent);
                        return true;
                    } else if (url.startsWith("pokecolo://")) {
                        // The report is sent before dismiss and innerLink so the measured time
                        // covers the visit up to this tap.
                        sendAdTrackingDataWithUrl(url);
                        //pokecolo:// なら innerlink 処理を行う
                        DebugManager.printLog("--------- inner link ----------");
                        //innerlinkを実行
                        dismiss();

                        innerLink(url);
                        return true;
                    } else if (url.startsWith("pokecolocb://")) {
                        CommonWebViewHelper.handleWebViewCallback(view, url);
                        return true;
                    }else if (url.startsWith("pokecolocmd:close()")) {
                        dismiss();
                        return true;
                    } else if(url.startsWith("intent://")){
                        // カスタムスキーム用コールバック処理
                        CommonWebViewHelper.handleWebViewIntentCallback(view, url);
                        return true;
                    }
                    else {
                        // Other URLs open in the in-app browser activity, and the dialog stays
                        // open and is reported with the tapped URL.
                        Intent intent = new Intent(getContext(), CustomWebViewActivity.class);
                        intent.putExtra("url", url);
                        getOwnerActivity().startActivity(intent);
                        sendAdTrackingDataWithUrl(url);
                    }
                    return true;

                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    DebugManager.printLog("CustomWebViewActivity:webview:onLoadResource called > " + url);
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    DebugManager.printLog("CustomWebViewActivity:webview:shouldInterceptRequest(url type) called > " + url);
                    WebResourceResponse response = CommonWebViewHelper.handleWebViewInterceptCallback(view, url);
                    if (response != null) {
                        return response;
                    }
                    return super.shouldInterceptRequest(view, url);
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    DebugManager.printLog("CustomWebViewActivity:webview:shouldInterceptRequest(request type) called > " + request.getUrl().toString());
                    // The request form delegates to the string form, so both paths go through the
                    // same helper logic.
                    WebResourceResponse response = shouldInterceptRequest(view, request.getUrl().toString());
                    if (response != null) {
                        return response;
                    }
                    return super.shouldInterceptRequest(view, request);
                }
            });
            // A new task on each prepare; the page is loaded only from its onPostExecute, so
            // loading waits for the advertising id.
            tastGetadid = new TastGetadid();
            tastGetadid.execute();


        } else {
            // No TastGetadid task is started in this branch, so openURL is not called and the text
            // view is shown instead of the WebView.
            wv.setVisibility(View.GONE);
            description.setVisibility(View.VISIBLE);
        }


        // Runs for both branches, so analytics are sent whether the notice is text or a web page.
        sendAnalyticData(data);
    }


    /**
     * Looks up the advertising id on a background thread, as the Play services call requires, and
     * then triggers openURL.
     */
    private class TastGetadid extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Stays "0" when any of the caught exceptions leaves info null; limited ad tracking
            // also gives "0".
            String adid = "0";
            AdvertisingIdClient.Info info = null;
            try {
                info = AdvertisingIdClient.getAdvertisingIdInfo(getContext());
                boolean LAT = info.isLimitAdTrackingEnabled();
                if (LAT == true) {
                    return "0";
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }
            if (info != null) {
                adid = info.getId();
            }
            return adid;
        }

        @Override
        protected void onPostExecute(String adid)  {
            _adid = adid;
            DebugManager.printLog("888", "adid : " + _adid);
            openURL();
        }

    }

    /**
     * Copies app, planet and profile values into jsAppInfo. Missing values fall back to an empty
     * appid and colonian, a null mycode and colonianid 0.
     */
    private void getAppInfo() {
        String appid = getString(R.string.APPID);
        if (appid != null && appid.length() > 0) {
            jsAppInfo.appid = appid;
        } else {
            jsAppInfo.appid = "";
        }
        if (PocketColonyDirector.getInstance().getPlanetInfo() != null) {
            if (PocketColonyDirector.getInstance().getPlanetInfo().badge != null) {
                jsAppInfo.eventhash = PocketColonyDirector.getInstance().getPlanetInfo().badge.eventHash;
            }
        }
        ProfileM profile = PocketColonyDirector.getInstance().getMyUserProfile();
        if (profile != null && profile.nickname != null && profile.nickname.length() > 0) {
            jsAppInfo.colonian = profile.nickname;
        } else {
            jsAppInfo.colonian = "";
        }
        if (profile != null) {
            jsAppInfo.mycode = profile.invitecode;
            jsAppInfo.colonianid = profile.mid;
        } else {
            jsAppInfo.mycode = null;
            jsAppInfo.colonianid = 0;
        }
        // With no invite code the code is requested in the background; the reply updates
        // jsAppInfo.mycode, which only later loadJS calls will see.
        if (jsAppInfo.mycode == null || jsAppInfo.mycode.equals("")) {
            EventThread.invitaionMyCode(new PocketColonyCompleteListener() {

                @Override
                public void onCompleteAction(JsonResultModel resultModel) {
                    if (resultModel.success) {
                        EventM.InvitaionMyCodeResultData data = (EventM.InvitaionMyCodeResultData) resultModel.getResultData();
                        jsAppInfo.mycode = data.mycode;
                        DebugManager.printLog("debug03", "info.invitecode: " + data.mycode);
                    }
                }
            });
        }
        CommonServiceLocator serviceLocator = CommonServiceLocator.getInstance();
        jsAppInfo.version = serviceLocator.getAppInfo().versionName;
        // Server time is multiplied by 1000, as the field holds milliseconds; for example, 1,234
        // becomes 1,234,000.
        jsAppInfo.svrtimemsec = PocketColonyDirector.getInstance().getCurrentServerTime() * 1000L; // × 1000L

        // Falls back to the ordinal of PLANET_TYPE_MAIN when no planet type is set.
        int current_planetid = PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_MAIN.ordinal();
        if (PocketColonyDirector.getInstance().getPlanetType() != null) {
            current_planetid = PocketColonyDirector.getInstance().getPlanetType().ordinal();
        }
        jsAppInfo.current_planetid = current_planetid;
        jsAppInfo.serverphase = Variables.PHASE;
        jsAppInfo.versioncode = serviceLocator.getAppInfo().clientVersionCode;
        jsAppInfo.adjust_adid = Adjust.getAdid();

        DebugManager.printLog("debug03", jsAppInfo.toString());
    }

    /**
     * Passes jsAppInfo to the page's setFormVal function as a URL-encoded JSON string. If
     * serialization fails the string is empty; KitKat and newer still run the call, while older
     * versions skip it.
     */
    public void loadJS() {
        if (wv != null) {
            String json = "";
            try {
                json = JsonUtil.makeJson(jsAppInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            DebugManager.printLog("debug05", "json: " + json);
            final String decodeJson = decodeJsonStr(json);
            // URLEncoder turns a single quote into %27, so the encoded JSON cannot break out of
            // the quoted JavaScript argument.
            final String jscode = "javascript:setFormVal('" + decodeJson + "')";
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                // evaluateJavascript is posted to the main thread so the WebView is used only from
                // there.
                getOwnerActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(wv != null) {
                            wv.evaluateJavascript(jscode, null);
                        }
                    }
                });
            } else {
                if (decodeJson != null && !"".equals(decodeJson)) {
                    if(wv != null) {
                        wv.loadUrl(jscode);
                    }
                }
            }
        }
    }

    /**
     * First turns each run of three backslashes into one. It then form-encodes the text as UTF-8
     * and changes "+" to "%20" so spaces use percent encoding; for example, "a b" becomes "a+b"
     * and then "a%20b". It returns an empty string only when the encoding fails.
     */
    private String decodeJsonStr(String original) {
        String str = original.replaceAll("\\\\\\\\\\\\", "\\\\");
        String encodedStr = "";
        try {
            encodedStr = URLEncoder.encode(str, "UTF-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            DebugManager.printLog("UnsupportedEncodingException");
        }
        return encodedStr;
    }

    private void sendAdTrackingDataWithUrl(String url) {
        endReadingTime = System.currentTimeMillis();
        AdStatisticData obj = new AdStatisticData();
        obj.infoseq = infoseq;
        obj.route = route;
        obj.button = url;
        // Whole seconds since the dialog opened, the page finished loading or the last report, minus
        // processTime. For example, start 10,000 ms, end 25,500 ms and processTime 3 give 15 - 3 =
        // 12. Integer division drops the partial second.
        obj.disptime = (int) ((endReadingTime - startReadingTime) / 1000) - PocketColonyDirector.getInstance().processTime;
        DebugManager.printLog("##### disptime #### =" + obj.disptime);
        String jsonData = PocketColonyDirector.getInstance().makeStringWithObjValue(obj);
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SEND_AD_STATISTIC.value(), jsonData);
        // Restarting the clock and zeroing processTime makes each report cover only the time since
        // the previous one.
        startReadingTime = System.currentTimeMillis();
        PocketColonyDirector.getInstance().processTime = 0;
    }

    /**
     * Runs only when the startup menu settings turn noticeanalytics on. It loads a path-specific
     * URL, carrying app id, invite code and notice id, in the hidden WebView.
     */
    protected void sendAnalyticData(final Bundle data) {
        if (PocketColonyDirector.getInstance().getStartUpNoAuth() != null
                && PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting != null
                && PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.noticeanalytics) {
            if (analyticWebview == null) {
                analyticWebview = new WebView(context);
            }
            analyticWebview.loadUrl("about:blank");
            analyticWebview.setVisibility(View.GONE);
            analyticWebview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return true;
                }
            });
            analyticWebview.getSettings().setJavaScriptEnabled(true);
            if (Util.hasJellyBean()) {
                fixNewAndroidAPIforAjax(analyticWebview);
            }
            String baseurl = "";
            String myurl = "about:blank";
            // A missing or unknown path leaves baseurl empty, so myurl stays about:blank.
            if (PATH_FROM_NOTICEPOPUP.equals(data.getString(PATH_FROM))) {
                baseurl = getString(R.string.NOTICE_ANALYTICS_POPUP_URL);
            } else if (PATH_FROM_NOTICELIST.equals(data.getString(PATH_FROM))) {
                baseurl = getString(R.string.NOTICE_ANALYTICS_LIST_URL);
            } else if (PATH_FROM_NOTICELINK.equals(data.getString(PATH_FROM))) {
                baseurl = getString(R.string.NOTICE_ANALYTICS_LINK_URL);
            }
            if (baseurl.length() > 0) {
                // If building the query throws, for example because there is no user profile, the
                // base URL is loaded without parameters.
                try {
                    myurl = baseurl + "?appid=" + getString(R.string.APPID) + "&mycode=" + PocketColonyDirector.getInstance().getMyUserProfile().invitecode + "&noticeid=" + data.getLong(NOTICE_ID);
                } catch (Exception e) {
                    myurl = baseurl;
                }
            }
            DebugManager.printLog("## analyticWebview URL : " + myurl);
            analyticWebview.loadUrl(myurl);
        }
    }

    /**
     * Routes the close button through onBackPressed so it sends the same report and closes the
     * dialog the same way.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            onBackPressed();
        }
    };

    /**
     * Scales sizes drawn for a 640-pixel-wide layout to the screen width. For example, a
     * 1080-pixel screen gives ratio 1.6875, a header of 101 pixels (60 × 1.6875 = 101.25, cut
     * down) and title text of 42 pixels.
     */
    private void fitLayout() {
        double ratio = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;

        //ヘッダー-----------------
        LayoutUtil.setSize(LayoutUtil.LayoutType.VIEWGROUP, findViewById(R.id.i_lay_pop), (int) (640 * ratio), -100000);

        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_lay_header), -100000, (int) (60 * ratio));

        ((TextView) findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (25 * ratio));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_title), 0, 0, (int) (72 * ratio), 0);
        //閉じるボタン
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_close), -100000, (int) (-4 * ratio), -100000, -100000, (int) (72 * ratio), (int) (78 * ratio));

        ((TextView) findViewById(R.id.i_txt_comment)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * ratio));
    }

    @Override
    public void onDetachedFromWindow() {
        // Clears the manager and drops the reference when the dialog leaves the window.
        if (rmpManager != null) {
            rmpManager.clear();
            rmpManager = null;
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void finalize() {
        // Drops the analytics WebView reference when the dialog object is collected.
        if (analyticWebview != null) {
            DebugManager.printLog("------- analyticWebview released -------");
            analyticWebview = null;
        }
        super.finalize();
    }

    /**
     * Parses the link and, only when a listener is registered, marks the inner-link state and
     * passes the listener this dialog's userData and the parsed link; a null URL does nothing.
     */
    private void innerLink(String url) {
        DebugManager.printLog("------- innerLink url = " + url + " -------");
        if (url == null) {
            return;
        }

        InnerLinkM link = new InnerLinkM(url);
        //リスナー実行
        if (mOnCommonDialogListener != null) {
            // The flag is set only when a listener exists; without one the link has no effect.
            PocketColonyDirector.getInstance().isNowInnerLink = true;
            mOnCommonDialogListener.onDialogEvent(OnCommonDialogListener.DialogEvent.INNER_LINK, this.userData, link);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void fixNewAndroidAPIforJs(WebView webview) {
        // Any exception is ignored, so a failure to change the setting does not stop prepare.
        try {
            // This is a static switch for every WebView in the process; it is on only in
            // debuggable builds.
            WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } catch (Exception e) {
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void fixNewAndroidAPIforAjax(WebView webview) {
        try {
            // Stops pages loaded from file URLs in this WebView from reaching other origins;
            // exceptions are ignored.
            webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        } catch (Exception e) {
        }
    }

    /**
     * Stores the advertising id first so the loadJS call after the page finishes includes it. It
     * then loads url if set, else noticeUrl appended to the startup webUrl (base "B" and "/n" give
     * "B/n"), else the body as HTML with no base URL.
     */
    void openURL() {
        if (jsAppInfo != null) {
            jsAppInfo.adid = _adid;
        }
        if (wv != null) {
            if (!TextUtils.isEmpty(url)) {
                wv.loadUrl(url);
            } else if (!TextUtils.isEmpty(noticeUrl)) {
                String baseUrl = PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.webUrl;
                String newsUrl = baseUrl + noticeUrl;
                wv.loadUrl(newsUrl);
            } else {
                wv.loadDataWithBaseURL(null, contents, "text/html", "utf-8", null);
            }
        }
    }
}
