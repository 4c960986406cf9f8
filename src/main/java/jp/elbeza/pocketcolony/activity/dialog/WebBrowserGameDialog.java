package jp.elbeza.pocketcolony.activity.dialog;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.adjust.sdk.Adjust;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.common.CommonWebViewHelper;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.Variables;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.util.CommonServiceLocator;
import jp.elbeza.pocketcolony.common.util.JsonUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.common.InnerLinkM;
import jp.elbeza.pocketcolony.service.customweb.CustomWebRpcThread;
import jp.elbeza.pocketcolony.service.event.EventM;
import jp.elbeza.pocketcolony.service.event.EventThread;
import jp.elbeza.pocketcolony.service.userinfo.ProfileM;
import jp.elbeza.pocketcolony.utility.AlarmBroadcastReceiver;
import jp.elbeza.pocketcolony.utility.AlarmStaminaBroadcastReceiver;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.utility.Util;

public class WebBrowserGameDialog extends AbstractCommonDialog {
    private static final String tag = WebBrowserGameDialog.class.getSimpleName();

    /**
     * Bundle keys read by prepare: the start URL, the shop origin flag, the two stage numbers, the
     * royal-plus flag and, below, the BGM mute flag.
     */
    public static final String WEB_URL = "web_url";
    public static final String DATA_KEY_B_FROM_DONASHOP = "from_donashop";
    public static final String DATA_KEY_I_THIS_MONTH_STAGE_NO = "this_month_stage_no";
    public static final String DATA_KEY_I_LAST_MONTH_STAGE_NO = "last_month_stage_no";

    public static final String DATA_KEY_B_FROM_DONASHOP_ROYALPLUS = "donashop_royalplus";

    /**
     * When true in the Bundle, prepare drops music volume to 0 and closeDialog raises it back to
     * 10.
     */
    public static final String MUTE_BGM    = "mutebgm";

    /**
     * Host prefix of a pokerpc URL that sends the request to requestPokeUtil, which handles it on
     * the device, instead of requestRpc.
     */
    private static final String RPC_POKE_UTIL         = "pokeUtil";
    private static final String KEY_POKE_WEB_LOCAL_PUSH = "poke_local_push_key";
    /**
     * Prefix for the preference keys used by page localstorage and for the local push alarm keys,
     * e.g. "utilkey_score" or "utilkey_default".
     */
    private static final String KEY_POKE_UTIL         = "utilkey_";

    private Context context;
    private WebView webView;
    private LinearLayout layError;
    private ProgressBar loading;
    private ImageCacheManager imageManager;
    private JSAppInfo jsAppInfo = null;
    public Button btnBack = null;
    public Button btnForward = null;
    public Button btnRefresh = null;
    public TextView txtTitle = null;
    /**
     * From prepare's Bundle; when true, onPageFinished wipes history and cache after every load,
     * so Back can never return to an earlier page.
     */
    private boolean fromDonaShop = false;

    /**
     * Stage numbers copied from the Bundle in prepare; they stay -1 when the Bundle does not carry
     * them.
     */
    private int this_month_stage_no = -1;
    private int last_month_stage_no = -1;

    /**
     * Set by onReceivedError. While set, onPageStarted skips the spinner and onPageFinished shows
     * the error layer. It is cleared by prepare and by the back, forward and refresh buttons
     * before they navigate.
     */
    private boolean mIsFailure = false;
    /**
     * Chooses the layout. In full screen the back, forward, refresh and title fields are never
     * assigned and stay null, which is why their users check for null or return early.
     */
    private boolean mIsFullScreen = false;
    private boolean mMuteBGM = false;
    private boolean mIsFixedCss = false;
    // host of the page the dialog was opened on: only its pages may send pokerpc requests
    private String mRpcHost = null;

    /**
     * Wall-clock milliseconds: the start is set in prepare and the end on close or back press;
     * setProcessTime turns their difference into seconds.
     */
    private long startReadingTime, endReadingTime;
    private final Handler mHandler = new Handler();

    /**
     * Fixed request id that notifyWebNewDona passes to pokerpclib_receive in place of an id
     * supplied by the page.
     */
    private final static int donaChargeDoneJID = 888;

    /**
     * The layout is chosen by isFullScreen before any findViewById, because both layouts share the
     * view ids used below and only the windowed one has the navigation buttons and title.
     */
    public WebBrowserGameDialog(Context context, boolean isFullScreen, boolean isFixedCss) {
        super(context);
        DebugManager.printLog("------------ WebBrowserDialog ------------");

        mIsFullScreen = isFullScreen;
        mIsFixedCss = isFixedCss;
        this.context = context;

        if (!mIsFullScreen) {
            setContentView(R.layout.pop_web_browser);

        } else {
            setContentView(R.layout.pop_web_browser_fullscreen);

        }

        // Shared image cache, used by the layout methods to put the error image in place.
        imageManager = ImageCacheManager.getInstance(context);

        loading = (ProgressBar) findViewById(R.id.i_web_progress);
        // Hidden until onPageStarted shows it, and hidden again in onPageFinished.
        loading.setVisibility(View.GONE);

        webView = (WebView) findViewById(R.id.i_webbrowser);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url,
                                     String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
// set WebViewClient
        NestedWebViewClient jsWebViewClient = new NestedWebViewClient();
        // All URL routing, error display and JS injection hang off this client, so it must be
        // installed before prepare calls loadUrl.
        webView.setWebViewClient(jsWebViewClient);

//////////////////////////////
// release版ではremote debugging無効
//////////////////////////////
        if (!Variables.PHASE.equals("R")) {
// This API need android 4.4
            if (Util.hasKitKat()) {
                // Remote debugging is only considered outside phase "R", and even then
                // fixNewAndroidAPIforJs turns it on only when the app is built debuggable.
                fixNewAndroidAPIforJs(webView);
            }
        }

// This API need android 4.1
        if (Util.hasJellyBean()) {
            fixNewAndroidAPIforAjax(webView);
        }

// Collect the app info handed to the page
        jsAppInfo = new JSAppInfo();
        // The constructor fills most fields here; prepare adds the stage numbers later, and loadJS
        // sends the whole object after every page load, so later changes reach the next page.
        getAppInfo();

// if fullscreenmode, no Button
        if (!mIsFullScreen) {
// [Close] Button
            Button btn = (Button) findViewById(R.id.i_btn_close);
            // Close records the reading time before closing. In the windowed layout it does not
            // notify the native side, while the full-screen close button does.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    endReadingTime = System.currentTimeMillis();
                    setProcessTime();
                    closeDialog();
                }
            });

            // [History-Back] Button
            btnBack = (Button) findViewById(R.id.i_btn_back);
            // Starts disabled; checkHistoryButton enables it once the WebView has history to go
            // back to.
            btnBack.setEnabled(false);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView.canGoBack()) {
                        // mIsFailure is cleared before navigating so that the next onPageStarted
                        // shows the spinner and onPageFinished shows the page instead of the error
                        // layer.
                        mIsFailure = false;
                        webView.goBack();
                    }
                }
            });

            // [History-Forward] Button
            btnForward = (Button) findViewById(R.id.i_btn_forward);
            btnForward.setEnabled(false);
            btnForward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView.canGoForward()) {
                        mIsFailure = false;
                        webView.goForward();
                    }
                }
            });

            // [Refresh] Button
            btnRefresh = (Button) findViewById(R.id.i_btn_refresh);
            // Enabled again by onPageFinished, and disabled by onPageStarted while a load runs.
            btnRefresh.setEnabled(false);
            btnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIsFailure = false;
                    webView.reload();
                }
            });

            // Title
            txtTitle = (TextView) findViewById(R.id.i_txt_title);
            txtTitle.setText("");

        }

// set WebSettings
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for loadJS and the pokerpclib_receive / pokerpclib_revcommand
        // replies to run in the page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Error layer, swapped with the WebView by onReceivedError and onPageFinished.
        layError = (LinearLayout) findViewById(R.id.i_lay_error);

        if (!mIsFullScreen) {
            // Sizes are computed from screen width against a 640-pixel-wide baseline; full screen
            // has no bars and adds a close button on the error layer.
            _fitLayout();

        } else {
            _fitLayout_asFullScreen();

        }

    }


    private static String replaceAndGetIfHasNoDeviceResolution(String srcurl){
        String dsturl = "";
        float w = PC_Variables.displayMetrics.screenWidth;
        float h = PC_Variables.displayMetrics.screenHeight;
        float density = PC_Variables.displayMetrics.density;

        String q = String.format("devwidth=%d&devheight=%d&density=%.2f", (int) w, (int) h, density);
        String rq = "?";
        if(srcurl.indexOf("?") != -1){
            rq = "&";
        }
        // The check looks for the whole formatted string, so a URL carrying other values for these
        // keys still gets a second copy appended.
        if(srcurl.indexOf(q) == -1){
            dsturl = srcurl + rq + q;
        }else{
            dsturl = srcurl;
        }
        DebugManager.printLog("----------- replaceAndGetIfHasNoDeviceResolution dsturl = " + dsturl + " -------------");
        return dsturl;
    }

    @Override
    public void onBackPressed() {
        // Records the end time so setProcessTime can publish the seconds spent before the default
        // dismissal.
        endReadingTime = System.currentTimeMillis();
        setProcessTime();
        super.onBackPressed();
    }

    private void setProcessTime() {
        // Integer division truncates; e.g. start 1,000 and end 91,500 ms give 90 seconds, stored
        // on the director.
        long processTime = (endReadingTime - startReadingTime) / 1000;
        PocketColonyDirector.getInstance().processTime = (int) processTime;
    }

    private void getAppInfo() {

        // Every JSAppInfo string is set to "" when its source is missing, except mycode and
        // visited_colonian, which can stay null.
        String appid = this.getString(R.string.APPID);

        if (appid != null && appid.length() > 0) {
            jsAppInfo.appid = appid;
        } else {
            jsAppInfo.appid = "";
        }

        // The event hash comes from the planet badge; with no planet info or no badge the page
        // gets "".
        if (PocketColonyDirector.getInstance().getPlanetInfo() != null && PocketColonyDirector.getInstance().getPlanetInfo().badge != null) {
            jsAppInfo.eventhash = PocketColonyDirector.getInstance().getPlanetInfo().badge.eventHash;
        } else {
            jsAppInfo.eventhash = "";
        }


        ProfileM info  = PocketColonyDirector.getInstance().getMyUserProfile();
        if (info != null && info.nickname != null && info.nickname.length() > 0) {
            jsAppInfo.colonian = info.nickname;
        } else {
            jsAppInfo.colonian = "";
        }

        if (info != null) {
            jsAppInfo.mycode = info.invitecode;
        } else {
            jsAppInfo.mycode = null;
        }

        // When the profile has no invite code, it is fetched in the background. The callback fills
        // jsAppInfo.mycode later, so only loadJS calls made after the reply carry the code; on
        // failure it stays null or "".
        if (jsAppInfo.mycode == null || jsAppInfo.mycode.equals("")) {
            EventThread.invitaionMyCode(new PocketColonyCompleteListener() {
                @Override
                public void onCompleteAction(JsonResultModel jsonModel) {
                    boolean success = jsonModel.success;
                    if (success) {
                        EventM.InvitaionMyCodeResultData info = (EventM.InvitaionMyCodeResultData) jsonModel.getResultData();
                        jsAppInfo.mycode = info.mycode;

                        DebugManager.printLog("debug03", "info.invitecode: " + info.mycode);
                    }
                }
            });
        }

        CommonServiceLocator locator = CommonServiceLocator.getInstance();
        // Version name and code both come from the service locator's app info.
        jsAppInfo.version = locator.getAppInfo().versionName;

        DebugManager.printLog("debug03", jsAppInfo.toString());

        // Visited colonian
        if (PocketColonyDirector.getInstance().getRoomUserProfile() != null) {
            // When a room owner profile is present, the page learns whose colony is being visited;
            // otherwise id 0 and null are sent.
            jsAppInfo.visited_colonianid = PocketColonyDirector.getInstance().getRoomUserProfile().mid;
            jsAppInfo.visited_colonian = PocketColonyDirector.getInstance().getRoomUserProfile().nickname;
        } else {
            jsAppInfo.visited_colonianid = 0;
            jsAppInfo.visited_colonian = null;
        }

        //サーバー時間取得
        jsAppInfo.svrtimemsec = PocketColonyDirector.getInstance().getCurrentServerTime() * 1000L;
        //サーバーフェーズ
        jsAppInfo.serverphase = Variables.PHASE;

        jsAppInfo.versioncode = locator.getAppInfo().clientVersionCode;

        //アジャストId
        jsAppInfo.adjust_adid = Adjust.getAdid();


    }

    @Override
    public void prepare(Bundle args){
        DebugManager.printLog("---------- prepare -------------");
        super.prepare(args);

        startReadingTime = System.currentTimeMillis();

        if (args != null) {
            // The stage numbers are kept both on the dialog and in jsAppInfo, so the next loadJS
            // sends them to the page.
            fromDonaShop = args.getBoolean(DATA_KEY_B_FROM_DONASHOP, false);
            this_month_stage_no = args.getInt(DATA_KEY_I_THIS_MONTH_STAGE_NO, -1);
            last_month_stage_no = args.getInt(DATA_KEY_I_LAST_MONTH_STAGE_NO, -1);
            jsAppInfo.this_month_stage_no = args.getInt(DATA_KEY_I_THIS_MONTH_STAGE_NO, -1);
            jsAppInfo.last_month_stage_no = args.getInt(DATA_KEY_I_LAST_MONTH_STAGE_NO, -1);

            // The royal-plus flag becomes stage_plus_no 1, otherwise 0.
            if (args.getBoolean(DATA_KEY_B_FROM_DONASHOP_ROYALPLUS, false)) {
                jsAppInfo.stage_plus_no = 1;
            } else {
                jsAppInfo.stage_plus_no = 0;
            }
        }

        mIsFailure = false;
        // The Bundle must carry WEB_URL; MUTE_BGM defaults to false when absent.
        String url = args.getString(WEB_URL);
        mMuteBGM = args.getBoolean(MUTE_BGM);
        if (mMuteBGM) {
            SoundHelper.changeMusicActionVolume(0, 1.0f);
        }

// set serverTimestamp
        long timestamp = PocketColonyDirector.getInstance().getServerTimeStamp();
        String timestr = "t=" + String.valueOf(timestamp);

        // Any URL without "http" anywhere in it is treated as relative and prefixed with the
        // server's web base URL from the startup data.
        if (url.indexOf("http") == -1) {
            url = PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.webUrl + url;
        }

        // In full screen the device size is appended before the timestamp, so the timestamp always
        // ends the query.
        if(mIsFullScreen){
            DebugManager.printLog("[GET Param] start url = " + url);
            url = replaceAndGetIfHasNoDeviceResolution(url);
        }

        if (timestamp > 10000) {
            String param = timestr;

            String requeststringchar = "?";
            if (url.indexOf("?") != -1) {
                requeststringchar = "&";
            }
            url = url + requeststringchar + param;
        }

        DebugManager.printLog("[webgame Param] dsturl = " + url);

        // The host is taken from the final URL, so later pokerpc requests are accepted only while
        // the WebView shows a page from this same host.
        mRpcHost = Uri.parse(url).getHost();
        webView.loadUrl(url);
        // Registering with the director lets other code reach this dialog; closeDialog clears the
        // registration with null.
        PocketColonyDirector.getInstance().setWebGameDialog(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                DebugManager.printLog("debug05", "android KEYCODE_BACK");
                String jsondata = "{\"cmd_keycode\":4}";
                webCmdString(jsondata);
                return true;
            case KeyEvent.KEYCODE_MENU:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

// ////////////////////////////////////
    private class NestedWebViewClient extends WebViewClient {
        /**
         * Schemes are tested in a fixed order, and the first match decides. Returning true cancels
         * the WebView's own navigation; returning false lets it proceed.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DebugManager.printLog("----------- shouldOverrideUrlLoading url = " + url + " -------------");
// ストアへ遷移
            if (url.startsWith("https://play.google.com")) {
                // Play Store links stop the current load and open an ACTION_VIEW intent, then
                // return false.
                view.stopLoading();
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                ((Activity) context).startActivity(intent);
// スルー

                return false;
            }

            // pokerpc URLs are never loaded as pages; each one becomes a request to
            // requestPokeUtil or requestRpc and always returns true.
            if(url.startsWith("pokerpc")){
                // A page from another host (a link followed away from the game) may not call the RPCs
                if (view.getUrl() == null || !TextUtils.equals(Uri.parse(view.getUrl()).getHost(), mRpcHost)) {
                    return true;
                }
                String urlHttpSchemes = url.replace("pokerpc", "http");
                try {
                    URL purl = new URL(urlHttpSchemes);
                    String host = purl.getHost();
                    String path = purl.getPath();
                    String query = purl.getQuery();
                    // Query values stay percent-encoded in the map; only "pr" is decoded here,
                    // once, before being parsed as JSON.
                    Map<String, String> map = getQueryMap(query);
                    Map<String,Object> pr = null;
                    String pramstr = null;
                    if(map != null){
                        // pramstr keeps the decoded raw text for requestPokeUtil, while pr holds
                        // the parsed map for requestRpc; if parsing fails, pr stays null and the
                        // request is still sent.
                        pramstr = map.get("pr");
                        if(pramstr != null){
                            pramstr = URLDecoder.decode(pramstr, "UTF-8");
                            try {
                                pr = JsonUtil.parseJson(pramstr);
                            } catch (Exception e) {
                                DebugManager.printLog("json parse err");
                            }
                        }
                    }
                    // id and rf are both required integers; the jid is echoed back in the reply so
                    // the page can match it to its request.
                    int jid = Integer.parseInt(map.get("id"));
                    int rflag = Integer.parseInt(map.get("rf"));

                    DebugManager.printLog(tag, "serverName:" + host);
                    DebugManager.printLog(tag, "rpcPath:" + path);
                    DebugManager.printLog(tag, "jid:" + jid);
                    DebugManager.printLog(tag, "param:" + pr);
                    DebugManager.printLog(tag, "rflag:" + rflag);

                    // The decision uses a host prefix, so any host starting with "pokeUtil" is
                    // handled on the device and never sent to a server.
                    if(host.startsWith(RPC_POKE_UTIL)){
                        requestPokeUtil(host, path, jid, pramstr, rflag);
                    } else {
                        requestRpc(host, path, jid, pr, rflag);
                    }

                } catch (MalformedURLException e) {
                    DebugManager.printLog(tag, "err:" + urlHttpSchemes);
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    DebugManager.printLog(tag, "err ue:" + urlHttpSchemes);
                    e.printStackTrace();
                }
                return true;
            }
// 外部ブラウザにページ表示
            boolean bOpenInNewBrowser = false;
            if(url.contains("openInNewBrowser=android") ){
                bOpenInNewBrowser = true;
            }
            if( url.contains("openInNewBrowser=true") ){
                bOpenInNewBrowser = true;
            }
            if (bOpenInNewBrowser) {
                DebugManager.printLog("--------- openInNewBrowser=android ----------");
                String dsturl = url;
                if(url.startsWith("pokecolo://")){
                    InnerLinkM utilInnerLink = new InnerLinkM(url);
                    String sparambrowserurl = "";
                    HashMap<?, ?> paramhash = utilInnerLink.paramhash;
                    if(paramhash.containsKey("url")){
                        sparambrowserurl = paramhash.get("url").toString();
                        dsturl = sparambrowserurl;
                    }else if(paramhash.containsKey("link")){
                        sparambrowserurl = paramhash.get("link").toString();
                        dsturl = sparambrowserurl;
                    }
                }
                view.stopLoading();
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(dsturl));
                ((Activity) context).startActivity(intent);
                return true;
            }
// ゲーム終了
            if (url.startsWith("pokecolocmd:close()")) {
                // The page asks to end the game: the dialog closes and the native side is told the
                // web game scene has closed.
                closeDialog();
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_WEBGAMESCENE_CLOSE.value(), "");
                return true;
            }

// callback実行
            if (url.startsWith("pokecolocb://")) {

                CommonWebViewHelper.handleWebViewCallback(view, url);
                return true;
            }

// 画面遷移
            if (url.startsWith("pokecolo://")) {
                // The dialog is closed before innerLink runs, so the screen change happens with
                // the web game already dismissed.
                DebugManager.printLog("--------- inner link ----------");

// 各ゲームのWebBrowserDialogを閉じる
                closeDialog();

// 画面遷移
                innerLink(url);
                return true;
            }

            if (url.startsWith("intent://")) {
                CommonWebViewHelper.handleWebViewIntentCallback(view, url);
                return true;
            }

            // In full screen every other navigation is cancelled and reloaded with the device size
            // query added by replaceAndGetIfHasNoDeviceResolution.
            if(mIsFullScreen){
                webView.loadUrl(replaceAndGetIfHasNoDeviceResolution(url));
                return true;
            }

            // In the windowed layout, ordinary http pages get the default behaviour and load
            // inside this WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            DebugManager.printLog("---------- onReceivedError ----------");
            DebugManager.printLog("onReceivedError - err:" + errorCode + " / desc:" + description + " / failingUrl:" + failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);

            // The error view is shown right away; the flag also keeps onPageFinished from bringing
            // the page back for the failed load.
            mIsFailure = true;
            webView.setVisibility(View.INVISIBLE);
            layError.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            DebugManager.printLog("onPageStarted - url:" + url);

            // While a failure is set, the spinner stays hidden and refresh keeps its state; only
            // the buttons that clear the flag lead back to normal loading.
            if (mIsFailure) {
                return;
            }
            if (btnRefresh != null) {
                btnRefresh.setEnabled(false);
            }
            loading.setVisibility(View.VISIBLE);
            mIsFailure = false;

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            DebugManager.printLog("---------- onPageFinished ----------");
            DebugManager.printLog("[GET Param] finish url = " + url);

            // For shop-origin dialogs, history and both memory and disk caches are wiped after
            // every load.
            if (fromDonaShop) {
                webView.clearHistory();
                webView.clearCache(true);
            }
            if (btnRefresh != null) {
                btnRefresh.setEnabled(true);
            }
            // The history buttons are refreshed here as well as in doUpdateVisitedHistory, so they
            // follow both new loads and back/forward moves.
            checkHistoryButton();

            loading.setVisibility(View.GONE);
            // The error layer and the WebView are swapped according to mIsFailure; the title and
            // the app info injection happen only for a successful load.
            if (mIsFailure) {
                layError.setVisibility(View.VISIBLE);
                webView.setVisibility(View.INVISIBLE);
            } else {
                layError.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                if (txtTitle != null) {
                    txtTitle.setText(view.getTitle());
                }

                // Runs on each successful load, so every page of the game, not just the first,
                // receives setFormVal with the current app info.
                loadJS();

                super.onPageFinished(view, url);
            }
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            checkHistoryButton();
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            DebugManager.printLog("CustomWebViewActivity:webview:onLoadResource called > " + url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            DebugManager.printLog("CustomWebViewActivity:webview:shouldInterceptRequest(url type) called > " + url);

            // A non-null response from the helper replaces the network request; null falls through
            // to normal loading.
            WebResourceResponse intercepted = CommonWebViewHelper.handleWebViewInterceptCallback(view, url);
            if(intercepted != null) {
                return intercepted;
            }

            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            DebugManager.printLog("CustomWebViewActivity:webview:shouldInterceptRequest(request type) called > " + request.getUrl().toString());

            // The request-based overload forwards to the URL-string overload, so the helper sees
            // the URL whichever overload the WebView calls.
            WebResourceResponse intercepted = shouldInterceptRequest(view, request.getUrl().toString());
            if(intercepted != null) {
                return intercepted;
            }

            return super.shouldInterceptRequest(view, request);
        }


    }

    /**
     * Returns early in full screen, where the buttons were never looked up and are null.
     */
    public void checkHistoryButton() {
        if (mIsFullScreen) {
            return;
        }
        if (webView.canGoForward() == true) {
            btnForward.setEnabled(true);
        } else {
            btnForward.setEnabled(false);
        }
        if (webView.canGoBack() == true) {
            btnBack.setEnabled(true);
        } else {
            btnBack.setEnabled(false);
        }
    }

    /**
     * Reverses prepare: restores music volume if it was muted, clears the director's reference to
     * this dialog and cleans the web cache before dismissing.
     */
    private void closeDialog() {
        if (mMuteBGM) {
            SoundHelper.changeMusicActionVolume(10, 1.0f);
        }

        PocketColonyDirector.getInstance().setWebGameDialog(null);

        CommonWebViewHelper.cleanupWebcacheResource();

        dismiss();
    }

/////////////////////////
// JS系
/////////////////////////

    public class JSAppInfo{
        public String appid;// [string] アプリID
        public String eventhash;// [string] 現在開催中のイベント無い場合は、空文字を返却
        public String colonian;// [string] プレイヤーのニックネーム
        public String mycode;// [string] マイコード
        public String version;// [string] アプリのバージョン文字列
        public int versioncode;// [int] アプリのバージョン数字
        public int visited_colonianid;// [int]今訪問中のコロニアンのID
        public String visited_colonian;// [string]今訪問中のコロニアンのニックネーム
        public int stage_plus_no = 0;//[int] ステージプラス番号
        public long svrtimemsec = 0;// [long] サーバーの時間（ミリ秒）
        public int this_month_stage_no = -1;
        public int last_month_stage_no = -1;
        public String serverphase;// [string] サーバーフェーズ
        public String adjust_adid;// [string] アジャストID

        /**
         * Only for logging; stage numbers appear only when both are above 0, and the event hash
         * only when not empty.
         */
        @Override
        public String toString() {
            StringBuffer appinfobuf = new StringBuffer();
            appinfobuf.append("JSAppInfo [")
                    .append("appid=" + appid)
                    ;

            if(this_month_stage_no > 0 && last_month_stage_no > 0) {
                appinfobuf.append(", this_month_stage_no=" + this_month_stage_no)
                        .append(" last_month_stage_no=" + last_month_stage_no)
                        ;
            }

            if (!TextUtils.isEmpty(this.eventhash)) {
                appinfobuf.append( ", eventhash=" +  eventhash)
                        ;
            }

            appinfobuf.append( ", stage_plus_no=" + stage_plus_no )
                    .append( ", mycode="          + mycode )
                    .append( ", colonian="        + colonian )
                    .append( ", version="         + version )
                    .append( ", visited_colonianid="        + visited_colonianid )
                    .append( ", visited_colonian="        + visited_colonian )
                    .append( ", adjust_adid="        + adjust_adid )
            ;
            appinfobuf.append("]")
            ;
            DebugManager.printLog("debug03", "JSAppInfo toString :" + appinfobuf.toString());
            return appinfobuf.toString();
        }
    }

    /**
     * Parses the pokecolo URL and passes it to the dialog listener as an INNER_LINK event; with no
     * listener, nothing happens and the director's flag stays as it was.
     */
    private void innerLink(String url) {
        DebugManager.printLog("------- innerLink url = "+url+ " -------");
        if (url == null) {
            return;
        }
        final InnerLinkM innerLinkParam = new InnerLinkM(url);
        DebugManager.printObject(innerLinkParam, "------ innerLinkParam --------");

        if (mOnCommonDialogListener != null) {
            // The director's flag is raised before the event fires, so code run by the listener
            // can already see that an inner link is in progress.
            PocketColonyDirector.getInstance().isNowInnerLink = true;

            mOnCommonDialogListener.onDialogEvent(
                    AbstractCommonDialog.OnCommonDialogListener.DialogEvent.INNER_LINK, userData, innerLinkParam);
        }
    }

    /**
     * Serialises jsAppInfo to JSON, URL-encodes it and calls the page's setFormVal with it. If
     * serialisation fails, the empty string is sent.
     */
    public void loadJS() {
// JS呼び出し
        String json = "";
        if (webView != null) {
            try {
                json = JsonUtil.makeJson(jsAppInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String encode;
            try {
                // URLEncoder also encodes apostrophes as %27, so the text cannot end the
                // single-quoted JS literal; e.g. {"a":"x y"} becomes %7B%22a%22%3A%22x%20y%22%7D.
                encode = URLEncoder.encode(json, "UTF-8");
                // encode spaces as %20 instead of +
                encode = encode.replaceAll("\\+", "%20");
            } catch (UnsupportedEncodingException e) {
                encode = "";
                e.printStackTrace();
            }
            DebugManager.printLog("loadJS called. javascript:setFormVal json :" + json);
            final String script = "javascript:setFormVal('" + encode + "')";

            // On KitKat and later, the script runs through evaluateJavascript on the owner
            // activity's UI thread; older versions load it as a javascript: URL.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {// API19  KITKAT
                webView.loadUrl(script);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.getOwnerActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        fixNewAndroidAPIforEvaluateJs(webView, script);
                    }
                });
            }
        }
    }

    /**
     * Scales against a 640-pixel-wide design. Example: a 1080-wide, 1920-high screen gives rate
     * 1.6875, bars of (int)(60*1.6875)=101 px, and a WebView of 1920-101-101=1718 px between them.
     */
    private void _fitLayout() {
// ディスプレイを取得
        int dispWidth = PC_Variables.getDisplayMetrics(null).screenWidth;

        double rate = dispWidth / 640.0f;
        int heightTop = (int) (60.0 * rate);
        int heightMiddle = PC_Variables.getDisplayMetrics(null).screenHeight - heightTop - heightTop;
        int heightBottom = heightTop;

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_webbrowser_top), dispWidth, heightTop);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_webbrowser), dispWidth, heightMiddle);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_webbrowser_bottom), dispWidth, heightBottom);

// Top
// Back
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_back), (int) (rate * 20.0), 0, heightTop, heightTop);

// Forward
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_forward), heightTop, heightTop);

// Refresh
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_refresh), 0, 0, (int) (rate * 20.0), 0, heightTop, heightTop);

// Close Layout
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_btn_close), heightTop, heightTop);
// Close
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_close), heightTop, heightTop);

// Title
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, txtTitle, (int) (rate * 20.0), 0, (int) (520.0 * rate), heightTop);
        // The title is 520 design pixels wide (877 px at rate 1.6875), and its text is 24 design
        // pixels high.
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24.0 * rate));

// Error
// Error Image
        ImageView imgError = (ImageView) findViewById(R.id.i_img_error);
        // The error image comes from the local image cache, and the third argument is false.
        imageManager.findFromLocal("ja/image2/notice/icn_corone@2x.png", imgError, false);

        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, imgError, 0, (int) rate * 200, (int) (240.0 * rate), (int) (294.0 * rate));

// Error Message
        TextView txtErrorMessage = (TextView) findViewById(R.id.i_txt_error_message);
        txtErrorMessage.setTextColor(Color.parseColor("#844900"));
        txtErrorMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24.0 * rate));
    }

    private void _fitLayout_asFullScreen() {
// ディスプレイを取得
        int dispWidth = PC_Variables.getDisplayMetrics(null).screenWidth;

        double rate = dispWidth / 640.0f;
        int heightTop = 0;
        // With heightTop 0 the WebView takes the full screen height.
        int heightMiddle = PC_Variables.getDisplayMetrics(null).screenHeight - heightTop - heightTop;

        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_webbrowser), dispWidth, heightMiddle);

// Error
// Error Image
        ImageView imgError = (ImageView) findViewById(R.id.i_img_error);
        imageManager.findFromLocal("ja/image2/notice/icn_corone@2x.png", imgError, false);

        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, imgError, 0, (int) rate * 200, (int) (240.0 * rate), (int) (294.0 * rate));

// Error Message
        TextView txtErrorMessage = (TextView) findViewById(R.id.i_txt_error_message);
        txtErrorMessage.setTextColor(Color.parseColor("#844900"));
        txtErrorMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24.0 * rate));

// fullsize
        Button btn = (Button) findViewById(R.id.i_btn_close);
        btn.setEnabled(true);
        // This button lives on the error layer in full-screen mode. Besides closing, it tells the
        // native side that the web game scene ended, like the page's pokecolocmd:close().
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endReadingTime = System.currentTimeMillis();
                setProcessTime();
                closeDialog();
                DebugManager.printLog("debug05", "btnClose clicked");
                String targetStr = "";
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_WEBGAMESCENE_CLOSE.value(), targetStr);
            }
        });
        // The button is 274x61 design pixels, scaled by rate, and placed 150 design pixels down;
        // at rate 1.6875 that is 462x102 at y 253.
        float fwidth = 274.0f;
        float fheight = 61.0f;
        int width = (int) (fwidth * rate);
        int height = (int) (fheight * rate);
        int offsetx = 0;
        int offsety = (int) (150.0 * rate);

        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, btn, offsetx, offsety, width, height);

    }

    //////////////////////////
//JS use method
//////////////////////////
    private void fixNewAndroidAPIforJs(WebView wv) {
        try {
            // Debugging is enabled only when the app's ApplicationInfo has FLAG_DEBUGGABLE; any
            // exception is ignored.
            WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } catch (Exception e) { }
    }

    private void fixNewAndroidAPIforEvaluateJs(WebView wv, String scripts) {

        try {
            // The result callback is empty, so whatever setFormVal returns is ignored.
            wv.evaluateJavascript(scripts, new ValueCallback<String>() {
                public void onReceiveValue(String ret) {
                }
            });
        } catch (Exception e) {
        }

    }

// Keep file URLs to their own origin: no XMLHttpRequest from them to other origins (Android 4.1+)
    private void fixNewAndroidAPIforAjax(WebView wv) {
        try {
            wv.getSettings().setAllowUniversalAccessFromFileURLs(false);
        } catch (Exception e) {
        }
    }

    /**
     * First replaces each run of three backslashes with one, then URL-encodes and turns "+" into
     * "%20"; the result sits inside a single-quoted JS literal, with apostrophes encoded as %27.
     */
    private String decodeJsonStr(String param) {
        param = param.replaceAll("\\\\\\\\\\\\", "\\\\");

        try {
            param = URLEncoder.encode(param, "UTF-8");
            param = param.replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            param = "";
            DebugManager.printLog(tag, "UnsupportedEncodingException");
        }
        return param;
    }

    /**
     * Splits on "&" and "=": "id=3&rf=0&x" gives {id:"3", rf:"0", x:""}. A repeated name keeps its
     * last value, text after a second "=" is dropped, and nothing is decoded here.
     */
    private Map<String,String> getQueryMap(String query){
        String[] params = query.split("&");
        Map<String, String> map = new HashMap<String, String>();
        for(String param: params){
            String[] namevalues = param.split("=");
            String name = namevalues[0];
            String value = namevalues.length > 1 ? namevalues[1] : "";
            map.put(name, value);
        }
        return map;
    }

    /**
     * Runs the server RPC on a CustomWebRpcThread and answers the page with
     * pokerpclib_receive(jid, 0, result) on success or pokerpclib_receive(jid, -1, message) on
     * failure.
     */
    private void requestRpc(String serverName, String rpcPath, final int jid, Map<String,Object> param, final int rflag) {
        CustomWebRpcThread thread = new CustomWebRpcThread(jid, serverName, rpcPath, param, rflag);
        // The listener is built with the owner activity, and its replies are posted to that
        // activity's UI thread.
        thread.setCompleteListener(new PocketColonyListener(this.getOwnerActivity(), false) {
            @Override
            protected void onComplete(JsonResultModel result, Object userData) {
                if (result.success) {
                    Object obj = result.getResultData();
                    DebugManager.printLog(tag, "R CustomWeb res:" + obj);

                    // A successful reply is always a JSON object: {"parameter": <result>} when
                    // there is data, and "{}" when there is none or serialisation fails.
                    String jsonstr = "{}";
                    if(obj != null){
                        try {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("parameter", obj);
                            jsonstr = JsonUtil.makeJson(map);
                            DebugManager.printLog(tag, "R CustomWeb jsonstr:" + jsonstr);
                        } catch (Exception e) {
                            jsonstr = "{}";
                            DebugManager.printLog(tag, "R CustomWeb1 jsonstr:" + jsonstr);
                        }
                    }else{
                        jsonstr = "{}";
                        DebugManager.printLog(tag, "R CustomWeb2 jsonstr:" + jsonstr);
                    }

                    String djsonstr = decodeJsonStr(jsonstr);
                    DebugManager.printLog(tag, "R CustomWeb3 djsonstr:" + djsonstr);
                    // The jid from the page's request is returned as the first argument, so the
                    // page can match the reply to its request.
                    final String _res = "javascript:pokerpclib_receive(" + jid + "," + 0 + ",'" + djsonstr + "');";
                    DebugManager.printLog(tag, "R CustomWeb3 res _recv:" + _res);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {// API19  KITKAT

                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        final String script = _res;
                        // WebView calls are posted to the UI thread, because the listener's reply
                        // may arrive off it; webView is checked again inside the Runnable.
                        WebBrowserGameDialog.this.getOwnerActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                if(webView != null){
                                    webView.evaluateJavascript(script, new ValueCallback<String>() {
                                        public void onReceiveValue(String ret) {
                                        }
                                    });
                                }
                            }
                        });
                        // This return skips the javascript: URL path below, which only runs before
                        // KitKat.
                        return;
                    }
                    final String jsurl = _res;
                    if(jsurl == null || "".equals(jsurl)) {
                        return;
                    }
                    WebBrowserGameDialog.this.getOwnerActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if(webView != null){
                                webView.loadUrl(jsurl);
                            }
                        }
                    });
                } else {
                    DebugManager.printLog(tag, "R CustomWeb Errr ecode:" + result.getEcode() + " msg:" + result.getMessage());
                    String result_msg = "ecode:" + result.getEcode() + " msg:" + result.getMessage();
                    // The error text is escaped for a single-quoted JS literal: backslashes are
                    // doubled first, then apostrophes get a backslash, so the added backslashes
                    // are not doubled again.
                    final String _res = "javascript:pokerpclib_receive(" + jid + "," + -1 + ",'" + result_msg.replace("\\", "\\\\").replace("'", "\\'") + "');";
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {// API19  KITKAT

                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        final String script = _res;
                        WebBrowserGameDialog.this.getOwnerActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                if(webView != null){
                                    webView.evaluateJavascript(script, new ValueCallback<String>() {
                                        public void onReceiveValue(String ret) {
                                        }
                                    });
                                }
                            }
                        });
                        return;
                    }
                    final String jsurl = _res;
                    if(jsurl == null || "".equals(jsurl)) {
                        return;
                    }
                    WebBrowserGameDialog.this.getOwnerActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if(webView != null){
                                webView.loadUrl(jsurl);
                            }
                        }
                    });
                }
            }
        });
        // The thread starts only after the listener is attached, so no reply can come back before
        // it is in place.
        thread.start();
    }

    /**
     * Handles pokeUtil requests on the device, using the decoded raw "pr" text as param and
     * checking the path with substring tests. Each branch replies through resWebString; a path
     * that matches none of them gets no reply.
     */
    private void requestPokeUtil(String serverName, String rpcPath, final int jid, String param, final int rflag) {
// localstorage
        if(rpcPath.contains("localstorage")){
            // The storage key is "utilkey_" plus the last path segment: "/localstorage/set/score"
            // stores param under "utilkey_score".
            String[] elems = rpcPath.split("/", 0);
            int position = elems.length -1;
            String resultStr = "{}";
            String setKeyStr = KEY_POKE_UTIL + elems[position];
            DebugManager.printLog("debug05", "localstorage KeyStr : " + setKeyStr);

            // A set stores the raw param text and replies "{}"; a get replies with the stored
            // text, or "{}" when nothing is stored; a clear removes the key and replies "{}".
            if(rpcPath.contains("/set/")){
                ResourcesUtil.saveStringPreference(setKeyStr, param);
                resWebString(jid, 0, resultStr);

            }else if(rpcPath.contains("/get/")){
                resultStr = ResourcesUtil.loadStringPreference(setKeyStr, "{}");
                DebugManager.printLog("debug05", "localstorage get resultStr : " + resultStr);

                resWebString(jid, 0, resultStr);

            }else if(rpcPath.contains("/clear/")){
                ResourcesUtil.removePreference(setKeyStr);
                resWebString(jid, 0, resultStr);

            }else{
                // A localstorage path with none of set, get or clear gets return code -1 with this
                // error text.
                String err = "ecode:6666 msg:parameter error";
                resWebString(jid, -1, err);
            }

// donashop open
        } else  if(rpcPath.contains("donashop")){
            String nullData = "";
            // Asks the native side to open the dona shop and replies with success at once, without
            // waiting for the shop.
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_WEBGAMESCENE_DONASHOP_OPEN.value(), nullData);
            DebugManager.printLog("debug05", "donashop open");

            String resultStr = "{}";
            resWebString(jid, 0, resultStr);

// localpush setting
        } else  if(rpcPath.contains("localpush")){
            try {
                Map<String, Object> map = JsonUtil.parseJson(param);
                // Both "msg" and "expire" are required; missing either gives -1 with "{}", and so
                // does any exception, such as a param that is not JSON or fields of the wrong
                // type.
                boolean isKeySet = false;
// Key msg expire 存在チェック
                if(map.containsKey("msg") && map.containsKey("expire")){
                    isKeySet = true;
                }
                if(isKeySet == false){
// パースエラー
                    DebugManager.printLog("json parse err");
                    resWebString(jid, -1, "{}");

                }else{
// msg expire
                    String sc = "default";
                    String lpKey = KEY_POKE_UTIL + sc;
                    // A non-empty "msgid" picks the alarm key, e.g. "daily" gives "utilkey_daily";
                    // otherwise "utilkey_default" is used, so a new alarm without msgid replaces
                    // the earlier one.
                    if(map.containsKey("msgid")){
                        String id = (String)map.get("msgid");
                        if(id != null && id.length() > 0){
                            sc = id;
                            lpKey = KEY_POKE_UTIL + sc;
                        }
                    }

                    String msg = (String)map.get("msg");
                    // expire is a delay in seconds from now and must be a JSON integer.
                    int delaySec = (Integer)map.get("expire");

                    DebugManager.printLog("debug05", "push msg:"+msg);
                    DebugManager.printLog("debug05", "push expire:"+delaySec);
// オプションはキーのみ

                    setLocalPushAlarm(lpKey, msg, delaySec);
                    // Success is sent whatever setLocalPushAlarm returns.
                    String resultStr = "{}";
                    resWebString(jid, 0, resultStr);
                }

            } catch (Exception e) {
// パースエラー
                DebugManager.printLog("json parse err");
                resWebString(jid, -1, "{}");
            }

        } else if(rpcPath.contains("/sound/playbgm")){
            // The sound and capture paths pass the raw param text to the native side unchanged and
            // always reply with success.
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLAY_WEB_BGM.value(), param);

            String resultStr = "{}";
            resWebString(jid, 0, resultStr);

        } else if(rpcPath.contains("/sound/playse")){
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLAY_WEB_SE.value(), param);
            String resultStr = "{}";
            resWebString(jid, 0, resultStr);

        } else if(rpcPath.contains("/sound/controlbgm")){
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CONTROL_BGM.value(), param);
            String resultStr = "{}";
            resWebString(jid, 0, resultStr);

        } else if(rpcPath.contains("/capture/avatar")){
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_WEB_CAPTURE_AVATAR.value(), param);
            String resultStr = "{}";
            resWebString(jid, 0, resultStr);

        } else if(rpcPath.contains("/capture/clear")){
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_WEB_CAPTURE_CLEAR.value(), param);
            String resultStr = "{}";
            resWebString(jid, 0, resultStr);

        }
    }

    /**
     * Sends the reply pokerpclib_receive(jid, retcode, 'text'), where 0 means success and -1 an
     * error. The text is escaped for the single-quoted literal, e.g. it's becomes it\'s, and
     * backslashes are doubled before that.
     */
    private void resWebString(final int jid, final int retcode, final String strjson){
        final String _res = "javascript:pokerpclib_receive(" + jid + "," + retcode + ",'" + strjson.replace("\\", "\\\\").replace("'", "\\'") + "');";
        DebugManager.printLog(tag, "R CustomWeb3 res _recv:" + _res);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {// API19  KITKAT

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final String script = _res;
            // The reply is posted to the owner activity's UI thread because it may be called from
            // worker threads, and the WebView is checked for null there.
            this.getOwnerActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if(webView != null){
                        webView.evaluateJavascript(script, new ValueCallback<String>() {
                            public void onReceiveValue(String ret) {
                            }
                        });
                    }
                }
            });
            return;
        }
        final String jsurl = _res;
        if(jsurl == null || "".equals(jsurl)) {
            return;
        }
        this.getOwnerActivity().runOnUiThread(new Runnable() {
            public void run() {
                if(webView != null){
                    webView.loadUrl(jsurl);
                }
            }
        });

    }

    /**
     * Sends a command to the page's pokerpclib_revcommand; strjson goes into the single-quoted
     * literal as it is, so it must hold no apostrophe or backslash. onKeyDown passes
     * {"cmd_keycode":4}.
     */
    public void webCmdString(String strjson){
        final String _res = "javascript:pokerpclib_revcommand('" + strjson + "');";
        DebugManager.printLog(tag, "R CustomWeb3 res pokerpclib_revcommand : " + _res);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {// API19  KITKAT

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final String script = _res;
            this.getOwnerActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if(webView != null){
                        webView.evaluateJavascript(script, new ValueCallback<String>() {
                            public void onReceiveValue(String ret) {
                            }
                        });
                    }
                }
            });
            return;
        }
        final String jsurl = _res;
        if(jsurl == null || "".equals(jsurl)) {
            return;
        }
        this.getOwnerActivity().runOnUiThread(new Runnable() {
            public void run() {
                if(webView != null){
                    webView.loadUrl(jsurl);
                }
            }
        });

    }

    //////////////////////////
//LocalPush method
//////////////////////////

    /**
     * ローカルプッシュ発信登録
     *
     * @param key ローカルプッシュ数キー
     * @param msg プッシュメッセージ
     * @param timeDeley 発信時間
     * @return Push成否
     */
    public boolean setLocalPushAlarm(String key, String msg, int timeDeley){
        try {
            AlarmManager alarmManager = (AlarmManager)this.getOwnerActivity().getSystemService(Context.ALARM_SERVICE);
            // Any alarm already set under the same key is cancelled before the new one is set, so
            // each key has at most one alarm pending.
            cancelLocalAlarm(key);

            // The key is set as the intent's MIME type, which takes part in intent matching, so
            // alarms with different keys get separate PendingIntents even though all use request
            // code 0.
            Intent intent = new Intent(this.getOwnerActivity(), AlarmBroadcastReceiver.class);
// Intentの特定化を行う
            intent.setType(key);
// 送るメッセージ
            intent.putExtra("title", "ポケコロ");
            intent.putExtra("msg", msg);

            // FLAG_CANCEL_CURRENT replaces a pending broadcast for the same intent, and
            // FLAG_IMMUTABLE keeps its extras fixed once created.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this.getOwnerActivity(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // The delay is in seconds, e.g. 60 fires 60,000 ms from now; RTC_WAKEUP uses
            // wall-clock time and can wake the device.
            long time = System.currentTimeMillis() + (timeDeley * 1000);
            DebugManager.printLog("------------ alarm time : " + time +  " ------------");
// アラーム登録
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);

            // Any exception, such as the AlarmManager being unavailable, returns false instead of
            // true.
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    private void cancelLocalAlarm(String key) {
        AlarmManager alarmManager = (AlarmManager)this.getOwnerActivity().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this.getOwnerActivity(), AlarmStaminaBroadcastReceiver.class);
        // The PendingIntent is rebuilt with the same key as its type and request code 0, then
        // cancelled both on itself and in AlarmManager.
        intent.setType(key);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.getOwnerActivity(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        pendingIntent.cancel();
        alarmManager.cancel(pendingIntent);
    }

    private void notifyWebNewDona(){
        // Replies with jid 888 and the director's dona total, e.g. {"currentdona":120}, through
        // the same pokerpclib_receive call as other replies.
        String resultStr = "{\"currentdona\":" + PocketColonyDirector.getInstance().getTotalDona() + "}";
        DebugManager.printLog("debug05", "donashop charge new dona: " + resultStr);
        resWebString(donaChargeDoneJID, 0, resultStr);
    }

}
