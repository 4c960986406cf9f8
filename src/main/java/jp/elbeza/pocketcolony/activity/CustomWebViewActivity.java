/*
 * Shows a web page inside the game in a full-screen WebView with back, forward, refresh and close
 * controls, and lets that page talk to the native app through custom URL schemes. onCreate reads
 * the start URL and options from the Intent, sizes the bars and buttons, wires the buttons and
 * then builds the WebView, whose client routes each navigation by its prefix. Requests under the
 * pokerpc scheme are answered asynchronously by calling the page's pokerpclib_receive function
 * with the echoed request id. After every page load, loadJS pushes a JSAppInfo snapshot of user
 * and app data into setFormVal. All callbacks share the wv field, which finish destroys and nulls
 * so late replies are dropped.
 */
package jp.elbeza.pocketcolony.activity;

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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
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
import java.util.Locale;
import java.util.Map;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.billing.AgeConfirmActivity;
import jp.elbeza.pocketcolony.activity.sub.TwitterLoginActivity;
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
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.utility.Util;
import jp.elbeza.pocketcolony.utility.WebUtil;

public class CustomWebViewActivity extends AbstractActivity {

    /**
     * Hosts starting with this prefix are answered on the device by requestPokeUtil instead of
     * going to a server RPC.
     */
    private static final String RPC_POKE_UTIL = "pokeUtil";
    /**
     * Prefix for the page's local-storage preference keys and for local push identifiers, e.g.
     * "utilkey_score".
     */
    private static final String KEY_POKE_UTIL = "utilkey_";
    /**
     * Fixed request id used when telling the page the dona balance after the shop closes, since
     * that message answers no page request.
     */
    private static final int donaChargeDoneJID = 888;
    private static final String KEY_POKE_WEB_LOCAL_PUSH = "poke_local_push_key";
	/**
	 * Intent extra keys read in onCreate for the start URL, the style code and whether to wipe
	 * cookies.
	 */
	public static final String DATA_KEY_URL = "url";
	public static final String KIND_BROWER_TYPE = "browsertype";
	public static final String KIND_CLEAR_COOKIES = "clearcookie";
	private static final String tag = CustomWebViewActivity.class.getSimpleName();
	private LinearLayout mll;
	private Button btnBack = null;
	private Button btnForward = null;
	private Button btnRefresh = null;
	private TextView txtTitle = null;
	private WebView wv = null;
	private ProgressBar loading = null;
	/**
	 * While true the close button does nothing; set in onPageStarted and cleared in
	 * onPageFinished.
	 */
	boolean now_loading = false; // ロード中かどうか

	/**
	 * Built once in setWebView by getAppInfo and serialized into each page after it loads; mycode
	 * may be filled in later by an asynchronous reply.
	 */
	private JSAppInfo jsAppInfo = null;

	/**
	 * Start URL; setWebView may replace the __MYCODE__ placeholder in it before loading.
	 */
	private String url = "";
	private int browserType = 0;
	private final Handler mHandler = new Handler();

	/**
	 * When true, setWebView removes all WebView cookies before the first load.
	 */
	private boolean ifClearWebCookies = false ; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scr_act_customweb);

		// Intentを取得
		Intent intent = getIntent();
		// 渡されたデータを取得
		if (intent != null) {
			url = intent.getStringExtra(DATA_KEY_URL);
			url = WebUtil.replaceAndGetIfHasNoDeviceResolution(url);
			DebugManager.printLog(tag, "CustomWeb url : " + url);
		}

		// ブラウザ種別とCookieを削除するかどうか
		if (intent.getExtras() != null) {
			// Read before fitLayout and setWebView because both branch on these values.
			browserType = intent.getIntExtra(KIND_BROWER_TYPE, 0);
			ifClearWebCookies = intent.getBooleanExtra(KIND_CLEAR_COOKIES, false);
		}

		// Order matters: fitLayout creates txtTitle and loading, and setButtons creates the
		// buttons, all of which the WebView callbacks registered in setWebView touch.
		fitLayout();

		setButtons();

		setWebView();
	}

	void fitLayout() {
		// 幅640を基準にしたレイアウト
		int displayWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		// Sizes are scaled from a 640-pixel-wide design; on a 1080-pixel screen the factor is
		// 1.6875, so each bar is (int)(60*1.6875)=101 pixels tall and the web area gets the screen
		// height minus 202.
		double displaySizeMagX = displayWidth / 640.0F;
		// Using the same factor both ways keeps the buttons square.
		double displaySizeMagY = displaySizeMagX;
		int buttonHeight = (int) (60 * displaySizeMagY);
		int webviewHeight = PC_Variables.getDisplayMetrics(null).screenHeight - buttonHeight - buttonHeight;

		// Picks the background drawables by browserType; any code not listed gets the default set.
		if (browserType == 701) {
			findViewById(R.id.i_lay_webbrowser_top).setBackgroundResource(R.drawable.bgi_browser_top_02); // topのbg設定
			findViewById(R.id.i_lay_btn_close).setBackgroundResource(R.drawable.bgi_browser_close_02); // ×ボタン　bg設定
			findViewById(R.id.i_lay_webbrowser_bottom).setBackgroundResource(R.drawable.bgi_browser_bottom_02); // bottomのbg設定
		} else if (browserType == 701) {
			findViewById(R.id.i_lay_webbrowser_top).setBackgroundResource(R.drawable.bgi_browser_top_03); // topのbg設定
			findViewById(R.id.i_lay_btn_close).setBackgroundResource(R.drawable.bgi_browser_close_03); // ×ボタン　bg設定
			findViewById(R.id.i_lay_webbrowser_bottom).setBackgroundResource(R.drawable.bgi_browser_bottom_03); // bottomのbg設定
		} else if(browserType == 90001 ) {
			findViewById(R.id.i_lay_webbrowser_top).setBackgroundResource(R.drawable.bgi_browser_top_04); // topのbg設定
			findViewById(R.id.i_lay_btn_close).setBackgroundResource(R.drawable.bgi_browser_close_04); // ×ボタン　bg設定
			findViewById(R.id.i_lay_webbrowser_bottom).setBackgroundResource(R.drawable.bgi_browser_bottom_04); // bottomのbg設定
		} else if(browserType == 100001){
			//ネイティブの画面からブラウザ起動する場合、外観スタイルはjsコード(HTML) に依存する。
		} else {
			findViewById(R.id.i_lay_webbrowser_top).setBackgroundResource(R.drawable.bgi_browser_top); // topのbg設定
			findViewById(R.id.i_lay_btn_close).setBackgroundResource(R.drawable.bgi_browser_close); // ×ボタン　bg設定
			findViewById(R.id.i_lay_webbrowser_bottom).setBackgroundResource(R.drawable.bgi_browser_bottom); // bottomのbg設定

		}

		// top layout
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_webbrowser_top), displayWidth, buttonHeight);

		// webview
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_webbrowser), displayWidth, webviewHeight);

		// bottom layout
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_webbrowser_bottom), displayWidth, buttonHeight);

		// back button (topの左から1つ目ボタンの位置・サイズ)
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_back), (int) (20 * displaySizeMagX), 0, buttonHeight, buttonHeight);

		// forward button (topの左から2つ目ボタンの位置・サイズ)
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_forward), buttonHeight, buttonHeight);

		// refresh button (topの右から2つ目ボタンの位置・サイズ)
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_refresh), 0, 0, (int) (20 * displaySizeMagX), 0, buttonHeight, buttonHeight);

		// 閉じるボタン
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_btn_close), buttonHeight, buttonHeight);

		// 閉じるボタン
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_close), buttonHeight, buttonHeight);

		// 読み込み中テキスト
		txtTitle = ((TextView) findViewById(R.id.i_txt_title));

		// White title text goes with styles 701 and 90001, gray with all others.
		if (browserType == 701 || browserType == 90001) {
			txtTitle.setTextColor(Color.WHITE);
		} else {
			txtTitle.setTextColor(Color.GRAY);
		}
		
		txtTitle.setText("");

		// On a 1080-pixel screen the title is offset 33 pixels, is (int)(520*1.6875)=877 pixels
		// wide, and its text size is (int)(24*1.6875)=40 pixels.
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, txtTitle, (int) (20 * displaySizeMagX), 0, (int) (520 * displaySizeMagX), buttonHeight);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * displaySizeMagY));

		// 読み込み中バー
		loading = (ProgressBar) findViewById(R.id.i_web_progress);
		// Hidden until onPageStarted shows it.
		loading.setVisibility(View.GONE);
	}

	private void setButtons() {
		// 閉じるボタン
		findViewById(R.id.i_btn_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing is blocked until the current page reports it has finished.
				if (now_loading)
					return;
				onClose(null);
			}
		});
		// 戻るボタン
		btnBack = (Button) findViewById(R.id.i_btn_back);
		// Back and forward start disabled and are toggled by checkHistoryButton after each load
		// and history update.
		btnBack.setEnabled(false);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (wv != null && wv.canGoBack())
					wv.goBack();

			}
		});
		// 次へ進むボタン
		btnForward = (Button) findViewById(R.id.i_btn_forward);
		btnForward.setEnabled(false);
		btnForward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (wv != null && wv.canGoForward())
					wv.goForward();

			}
		});
		// 更新ボタン
		btnRefresh = (Button) findViewById(R.id.i_btn_refresh);
		// Enabled only by onPageFinished, so refresh can't fire before the first page completes.
		btnRefresh.setEnabled(false);
		btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (wv != null) {
					// Reloads whatever URL the view currently shows, not the start URL.
					wv.loadUrl(wv.getUrl());
				}
			}
		});
	}

	private void setWebView() {
		jsAppInfo = new JSAppInfo();
		// Must run before the __MYCODE__ replacement below and before any page finishes, since
		// both read jsAppInfo.
		getAppInfo();
		DebugManager.printLog(tag, jsAppInfo.toString());
		wv = new WebView(this);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setDomStorageEnabled(true );// DOMストレージを許可
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setLoadWithOverviewMode(true);

		// The cookie wipe runs before the first loadUrl, so the start page sees no earlier
		// session.
		if(ifClearWebCookies )
		{
			// API 21 and up use removeAllCookies and flush; older releases go through
			// CookieSyncManager.
			if (Build.VERSION.SDK_INT >= 21) {
				CookieManager.getInstance().removeAllCookies(null);
				CookieManager.getInstance().flush();
			} else {
				CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(getApplicationContext());
				cookieSyncManager.startSync();
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();
				cookieManager.removeSessionCookie();
				cookieSyncManager.stopSync();
				cookieSyncManager.sync();
			}
							
		}

		wv.setVerticalScrollbarOverlay(true);
		// シェルのXMLレイアウトに追加
		mll = ((LinearLayout) findViewById(R.id.i_lay_content));
		// The WebView is created in code and placed in the layout's content container; finish
		// removes it again.
		mll.addView(wv);

		// The debugging setup is skipped in phase "R" and on releases before KitKat.
		if(!Variables.PHASE.equals("R")){
			if (Util.hasKitKat()) {
				fixNewAndroidAPIforJs(wv);
			}
		}
		if (Util.hasJellyBean()) {
			fixNewAndroidAPIforAjax(wv);
		}

		// The client keeps the progress bar, refresh button, history buttons and now_loading in
		// step with page loads, and routes custom-scheme navigations.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// 読み込み中バーを表示
				loading.setVisibility(View.VISIBLE);
				now_loading = true;

				// 更新ボタン無効化
				btnRefresh.setEnabled(false);

				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// 更新ボタン有効化
				btnRefresh.setEnabled(true);
				now_loading = false;

				// 読み込み中バーを非表示
				loading.setVisibility(View.GONE);

				// Runs on every finished page, so each page visited gets fresh history buttons and
				// its own setFormVal call.
				checkHistoryButton();

				loadJS();

				super.onPageFinished(view, url);

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
				
				DebugManager.printLog(tag, "JSURL:" + urlStr);

				// ------------------- Google Play Accessor ----------------------------
				if (urlStr.startsWith("https://play.google.com")   )
				{
					// Store links open outside the app, and this screen closes.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
					startActivity(i);
					onClose(null);
					return true;
				}

				if(	urlStr.contains("openInNewBrowser=android")
					|| urlStr.contains("openInNewBrowser=true")	
					)
				{

					DebugManager.printLog("--------- openInNewBrowser=android ----------"  );
					if(urlStr.startsWith("pokecolo://"))
					{
						InnerLinkM ilm = new InnerLinkM(urlStr);
						HashMap parama = ilm.paramhash;
						if(parama.containsKey("url"))
						{
							urlStr = parama.get("url").toString();	
						}
						else if(parama.containsKey("link"))
						{
							urlStr = parama.get("link").toString();	
						}
						
						
					}
					view.stopLoading();
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
					startActivity(i);
					onClose(null);
					return true;
				}
			
				if (urlStr.startsWith(getString(R.string.twitter_callback_url))) {
					Intent intent = new Intent(getBaseContext(), TwitterLoginActivity.class);
					intent.putExtra(getString(R.string.twitter_url), urlStr);
					startActivity(intent);
					finish();
				} else if (urlStr.startsWith("pokerpc")) {

					String pokeUrlHttp = urlStr.replace("pokerpc", "http");
					try {
						URL rpcUrl = new URL(pokeUrlHttp);
						String rpcServerName = rpcUrl.getHost();
						String rpcPath = rpcUrl.getPath();

						// id: リクエストID（レスポンスでそのまま返される）
						// rf: 受信フラグ
						// pr: apiリクエスト時のパラメータ（json形式）
						Map<String, Object> param = null;
						String paramjsonStr = "";
						// Only pr is URL-decoded; it holds JSON, and if parsing fails param stays
						// null while the decoded text is still passed on for pokeUtil handling.
						Map<String, String> paramMap = getQueryMap(rpcUrl.getQuery());

						if (paramMap != null) {
							paramjsonStr = paramMap.get("pr");
							if (paramjsonStr != null) {
								paramjsonStr = URLDecoder.decode(paramjsonStr, "UTF-8");
								try {
									param = JsonUtil.parseJson(paramjsonStr);
								} catch (Exception e) {
									DebugManager.printLog("json parse err");
								}
							}
						}
						// id is echoed back to the page in pokerpclib_receive so it can match the
						// reply to its call.
						int jid = Integer.parseInt(paramMap.get("id"));
						int rflag = Integer.parseInt(paramMap.get("rf"));

						DebugManager.printLog(tag, "serverName:" + rpcServerName);
						DebugManager.printLog(tag, "rpcPath:" + rpcPath);
						DebugManager.printLog(tag, "jid:" + jid);
						DebugManager.printLog(tag, "param:" + param);
						DebugManager.printLog(tag, "rflag:" + rflag);

						// pokeUtil hosts get the raw JSON text and are answered on the device; any
						// other host goes to CustomWebRpcThread with the parsed map.
						if(rpcServerName.startsWith(RPC_POKE_UTIL)){
							requestPokeUtil(rpcServerName, rpcPath, jid, paramjsonStr, rflag);
						}else {
							requestRpc(rpcServerName, rpcPath, jid, param, rflag);
						}

					} catch (MalformedURLException e) {
						DebugManager.printLog(tag, "err:" + pokeUrlHttp);
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						DebugManager.printLog(tag, "err ue:" + pokeUrlHttp);
						e.printStackTrace();
					}
					// The pokerpc link is always consumed, even when the URL could not be parsed.
					return true;

				} 
				else if (urlStr.startsWith("pokecolocmd:close()")) {
					onClose(null);
				}
				else if (urlStr.startsWith("pokecolocb://")) {
					CommonWebViewHelper.handleWebViewCallback(view, urlStr);
					return true;
				}
				else if (urlStr.startsWith("pokecolo://")) {
					((AbsoluteActivity) view.getContext()).openInnerLink(urlStr);
					if (urlStr.contains("planet/home")) {
						finishActivity(0);
					}
					else {
						finish();
					}
					return true;
				}
				else if (urlStr.startsWith("pokedona://")) {
					AbsoluteActivity ac = (AbsoluteActivity) view.getContext();
					DebugManager.printLog("debug05", "showDonashop charge start");
					Intent intent = new Intent(ac, AgeConfirmActivity.class);
					intent.putExtra("data_key_dona", true);
					// Request code 37724 ties the shop's result back to onActivityResult, which
					// then tells the page the new balance.
					intent.addFlags(603979776);
					startActivityForResult(intent, 37724);
					return true;
				}
				else if(urlStr.startsWith("intent://")){
					CommonWebViewHelper.handleWebViewIntentCallback(view, urlStr);
					return true;
				}

				return false;
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
				// Only the first history update replays its URL through shouldOverrideUrlLoading,
				// so the start URL also goes through the scheme routing; the return value is
				// ignored.
				if (!isFirstIn_doUpdateVisitedHistory) {
					shouldOverrideUrlLoading(view, url);
					isFirstIn_doUpdateVisitedHistory = true;
				}
				checkHistoryButton();
				super.doUpdateVisitedHistory(view, url, isReload);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				DebugManager.printLog(tag, "CustomWebViewActivity:webview:onLoadResource called > " + url);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				DebugManager.printLog("CustomWebViewActivity:webview:shouldInterceptRequest(url type) called > " + url);
				// A non-null response from CommonWebViewHelper replaces the network fetch; null
				// falls back to default loading.
				WebResourceResponse resourceResponse = CommonWebViewHelper.handleWebViewInterceptCallback(view, url);
				if(resourceResponse != null){
					return resourceResponse;
				}
				return super.shouldInterceptRequest(view, url);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				DebugManager.printLog("CustomWebViewActivity:webview:shouldInterceptRequest(request type) called > " + request.getUrl().toString());
				// The request-based overload funnels into the URL-based one, so both callback
				// forms share the same interception.
				WebResourceResponse resourceResponse = shouldInterceptRequest(view, request.getUrl().toString());
				if(resourceResponse != null){
					return resourceResponse;
				}
				return super.shouldInterceptRequest(view, request);
			}
		});

		wv.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				
				// Empty titles leave the previous text in place.
				if(TextUtils.isEmpty(title))
				{
					return;
				}
				// Reads the view's current title; while it still contains one of the listed hosts,
				// the loading text is shown instead.
				String url = view.getTitle();
				// ページのタイトルがホスト名のままなら読み込み中と表示する
				if (url.contains("s-alpha.app.example") || url.contains("s.app.example")) {
					url = "読み込み中...";
				}
				txtTitle.setText(url);
			}
		});
				
		// The placeholder is filled from jsAppInfo.mycode; if the invite code is still being
		// fetched, it becomes empty here.
		if (url.indexOf("__MYCODE__") != -1) {
			url = url.replace("__MYCODE__", jsAppInfo.mycode != null ? jsAppInfo.mycode : "");
		}

	
		DebugManager.printLog(tag, "CustomWebViewActivity --- url:" + url);
		// Passing false clears only the in-memory cache and leaves disk files before the start URL
		// loads.
		wv.clearCache(false);
		wv.loadUrl(url);
	}

	
	/**
	 * Runs the call on a CustomWebRpcThread; the listener answers the page with
	 * pokerpclib_receive(jid, 0, payload) on success or (jid, -1, message) on failure, always
	 * posting to the UI thread.
	 */
	private void requestRpc(String rpcServerName, String rpcPath, int jid, Map<String, Object> param, int rflag) {
		CustomWebRpcThread thread = new CustomWebRpcThread(jid, rpcServerName, rpcPath, param, rflag);
		thread.setCompleteListener(new PocketColonyListener(this,false) {

			@Override
			protected void onComplete(JsonResultModel jsonResultModel, Object response) {

				if (jsonResultModel.success) {
				
					Object data = jsonResultModel.getResultData();
					DebugManager.printLog(tag, "R CustomWeb res:" + data);

					// A success result is wrapped as {"parameter": data} and then percent-encoded
					// by decodeJsonStr, so here the page gets URL-encoded text, unlike
					// resWebString replies. A null or unserializable result is sent as encoded
					// "{}".
					String jsonstr = "{}";// デフォルト
					if (data != null) {
						try {
							Map jsonmapres = new HashMap();
							jsonmapres.put("parameter", data);
							jsonstr = JsonUtil.makeJson(jsonmapres);
							DebugManager.printLog(tag, "R CustomWeb jsonstr:" + jsonstr);
						} catch (Exception e) {
							DebugManager.printLog(tag, "R CustomWeb1 jsonstr:" + jsonstr);
						}

					} else {
						DebugManager.printLog(tag, "R CustomWeb2 jsonstr:" + jsonstr);
					}
					jsonstr = decodeJsonStr(jsonstr);
					DebugManager.printLog(tag, "R CustomWeb3 djsonstr:" + jsonstr);

					final String responseJS = "javascript:"+"pokerpclib_receive("+jid+",0,'"+jsonstr+"');";
					DebugManager.printLog(tag, "R CustomWeb3 res _recv:" + responseJS);

					// API 19 and up use evaluateJavascript, while older releases load a
					// javascript: URL; either way the wv null check drops replies arriving after
					// finish.
					if (android.os.Build.VERSION.SDK_INT >= 19) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (wv != null) {
									wv.evaluateJavascript(responseJS, new ValueCallback<String>() {
										@Override
										public void onReceiveValue(String result) {
										}
									});
								}
							}
						});
					} else {
						if (responseJS != null && !"".equals(responseJS)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (wv != null) {
										wv.loadUrl(responseJS);
									}
								}
							});
						}
					}

				} else {

					DebugManager.printLog(tag, "R CustomWeb Errr ecode:" + jsonResultModel.getEcode() + " msg:" + jsonResultModel.getMessage());

					String errormsg = "ecode:" + jsonResultModel.getEcode() + " msg:" + jsonResultModel.getMessage();
					// Error text is escaped for a single-quoted JS literal rather than
					// percent-encoded, e.g. "ecode:3 msg:x".
					final String responseJS = "javascript:"+"pokerpclib_receive("+jid+",-1,'"+escapeJsString(errormsg)+"');";
					if (android.os.Build.VERSION.SDK_INT >= 19) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								if (wv != null) {
									wv.evaluateJavascript(responseJS, new ValueCallback<String>() {
										@Override
										public void onReceiveValue(String result) {
										}
									});
								}
							}
						});
					} else {

						if (responseJS != null && !"".equals(responseJS)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {

									if (wv != null) {
										wv.loadUrl(responseJS);
									}
								}
							});
						}
					}
				}
			}
		});
		thread.start();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void checkHistoryButton() {
		if (wv != null) {
			if (wv.canGoForward()) {
				btnForward.setEnabled(true);
			} else {
				btnForward.setEnabled(false);
			}
			if (wv.canGoBack()) {
				btnBack.setEnabled(true);
			} else {
				btnBack.setEnabled(false);
			}
		}
	}

	/**
	 * Fills jsAppInfo from app resources, PocketColonyDirector and preferences, using empty
	 * strings or 0 when there is no planet info or profile.
	 */
	private void getAppInfo() {
		String appid = getString(R.string.APPID);
		if (appid != null && appid.length() > 0) {
			jsAppInfo.appid = appid;
		} else {
			jsAppInfo.appid = "";
		}

		if(PocketColonyDirector.getInstance().getPlanetInfo() != null){
			jsAppInfo.eventhash = PocketColonyDirector.getInstance().getPlanetInfo().badge.eventHash;
		}else{
			jsAppInfo.eventhash = "";
		}

		ProfileM user = PocketColonyDirector.getInstance().getMyUserProfile();

		if (user != null) {
			if (user.nickname != null && user.nickname.length() > 0) {
				jsAppInfo.colonian = user.nickname;
			} else {
				jsAppInfo.colonian = "";
			}
		} else {
			jsAppInfo.colonian = "";
		}

		if (user != null) {
			jsAppInfo.mycode = user.invitecode;
			jsAppInfo.colonianid = user.mid;
		} else {
			jsAppInfo.mycode = null;
			jsAppInfo.colonianid = 0;
		}

		// With no invite code, EventThread fetches it; the listener only stores it into jsAppInfo,
		// so it reaches the page at the next setFormVal call after it arrives.
		if (jsAppInfo.mycode == null || jsAppInfo.mycode.equals("")) {

			PocketColonyCompleteListener listener = new PocketColonyCompleteListener() {

				@Override
				public void onCompleteAction(JsonResultModel resultModel) {
					if (resultModel.success) {
						EventM.InvitaionMyCodeResultData result = (EventM.InvitaionMyCodeResultData) resultModel.getResultData();
						jsAppInfo.mycode = result.mycode;
						DebugManager.printLog("debug03", "info.invitecode: " + result.mycode);
					}
				}
			};
			EventThread.invitaionMyCode(listener);

		}

		CommonServiceLocator ins = CommonServiceLocator.getInstance();
		jsAppInfo.version = ins.getAppInfo().versionName;

		// The planet id is the enum ordinal, so changing the enum order changes what the page
		// receives.
		jsAppInfo.current_planetid = PocketColonyDirector.getInstance().getPlanetType().ordinal();
		jsAppInfo.openedHelp = ResourcesUtil.loadBoolPreference("collabo_opened_helper2", false);
		DebugManager.printLog("debug03", jsAppInfo.toString());

		if (PocketColonyDirector.getInstance().getRoomUserProfile() != null) {
			jsAppInfo.visited_colonianid = PocketColonyDirector.getInstance().getRoomUserProfile().mid;
			jsAppInfo.visited_colonian = PocketColonyDirector.getInstance().getRoomUserProfile().nickname;
		} else {
			jsAppInfo.visited_colonianid = 0;
			jsAppInfo.visited_colonian = "";
		}

		// Server time is in seconds; multiplying by 1000L gives milliseconds for JavaScript as a
		// long, e.g. 120 s becomes 120000.
		jsAppInfo.svrtimemsec = PocketColonyDirector.getInstance().getCurrentServerTime()*1000L;//sec表示からmsec表示へ(javaScript対応)
		jsAppInfo.serverphase = Variables.PHASE;
		jsAppInfo.versioncode = ins.getAppInfo().clientVersionCode;
		jsAppInfo.adjust_adid = Adjust.getAdid() ;

	}

	/**
	 * Serializes jsAppInfo to JSON, percent-encodes it with decodeJsonStr and calls setFormVal on
	 * the page with that text as a single-quoted argument.
	 */
	public void loadJS() {

		if (wv != null) {

			String jsonstr = "";
			try {
				// If serialization fails, jsonstr stays empty.
				jsonstr = JsonUtil.makeJson(this.jsAppInfo);
			} catch (Exception e) {
                e.printStackTrace();
            }
			final String decodestr = decodeJsonStr(jsonstr);
			final String exestr = "javascript:setFormVal('" + decodestr + "')";
            if (android.os.Build.VERSION.SDK_INT >= 19) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (wv != null) {
                            wv.evaluateJavascript(exestr, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String result) {
                                }
                            });
                        }
                    }
                });
            } else {
                if (decodestr != null && !"".equals(decodestr)) {
                    if (wv != null) {
                        wv.loadUrl("javascript:setFormVal('" + decodestr + "')");
                    }
                }
            }
        }
    }

	/**
	 * First collapses each run of three backslashes into one, then percent-encodes the whole text
	 * as UTF-8 and turns the + used for spaces into %20. For example, {"a":"b c"} becomes
	 * %7B%22a%22%3A%22b%20c%22%7D. The result holds no quotes or backslashes, so it fits inside a
	 * single-quoted literal as is; on an encoding error it returns "".
	 */
	private String decodeJsonStr(String jsonstr) {

		jsonstr = jsonstr.replaceAll("\\\\\\\\\\\\", "\\\\");
		String decodestr = "";
		try {
			decodestr = URLEncoder.encode(jsonstr, "UTF-8");
			decodestr = decodestr.replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {
			DebugManager.printLog(tag, "UnsupportedEncodingException");
		}
		return decodestr;

	}

	/**
	 * Splits on & and then on the first = only, so values may contain =; a key without = maps to
	 * "", values stay URL-encoded, and a repeated key keeps its last value. For example,
	 * id=5&rf=1&pr=%7B%7D gives id "5", rf "1" and pr "%7B%7D".
	 */
	private Map<String, String> getQueryMap(String query) {
		String[] params = query.split("&");
		Map<String, String> map = new HashMap<String, String>();
		for (String param : params) {
			String[] pair = param.split("=", 2);
			String name = pair[0];
			String value = pair.length > 1 ? pair[1] : "";
			map.put(name, value);
		}
		return map;
	}

	@Override
	public void onClose(View v) {
		super.onClose(v);
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		if (wv != null) {
			boolean isActiveText = inputMethodManager.isAcceptingText();
			if (isActiveText) {
				inputMethodManager.hideSoftInputFromWindow(wv.getWindowToken(), 0);
			}
		}

		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CLOSE_CUSTOMWEBVIEW.value(), "");

	}

	@Override
	public void finish() {
		// The container is emptied before the WebView is destroyed, and wv is nulled so queued
		// reply runnables, which all check wv, do nothing.
		try {
			if( mll != null ){
				mll.removeAllViews();
			}

			if (wv != null) {
				wv.clearHistory();
				wv.clearCache(true);
				wv.removeAllViews();
				wv.destroy();
				wv = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.finish();
	}

	private void fixNewAndroidAPIforJs(WebView wv) {
		try {

			// Content debugging is turned on only when the app is built debuggable.
			WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

		} catch (Exception e) {
			// Nothing
		}
	}

	private void fixNewAndroidAPIforAjax(WebView wv) {

		try {

			wv.getSettings().setAllowUniversalAccessFromFileURLs(true);

		} catch (Exception e) {
			// Nothing
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both shop outcomes send the current balance, so the page refreshes it even after a
		// cancelled purchase.
		switch (requestCode) {
			case 37724:
				// ドナショップから戻ったら現在のドナをWeb側へ通知
				if (resultCode == RESULT_OK) {
					DebugManager.printLog("debug05", "showDonashop charge done");
					notifyWebNewDona();
				} else {
					DebugManager.printLog("debug05", "donashop err");
					notifyWebNewDona();
				}
				break;
		}
	}

	/**
	 * Limits doUpdateVisitedHistory to replaying only the first history entry through
	 * shouldOverrideUrlLoading.
	 */
	boolean isFirstIn_doUpdateVisitedHistory = false;

	/**
	 * Snapshot of app and user data that loadJS sends to the page as JSON; getAppInfo builds it,
	 * and mycode can change later from the invite code reply.
	 */
	public class JSAppInfo {

		public String appid;
		/**
		 * Not assigned in this class; toString prints them only when both are positive.
		 */
		public int this_month_stage_no = -1;
		public int last_month_stage_no = -1;
		public String colonian;
		public String mycode;
		public int colonianid;
		public int current_planetid;
		public String version;
		public boolean openedHelp;
		public int visited_colonianid;
		public String visited_colonian;
		public String eventhash;
		public String adjust_adid;
		/**
		 * Server time in milliseconds, converted from seconds in getAppInfo.
		 */
		public long svrtimemsec = 0;
		public String serverphase;
		public int versioncode;

		@Override
		public String toString() {

			StringBuffer rlt = new StringBuffer();
			rlt.append("JSAppInfo [");
			rlt.append("appid=" + appid);
			if (this_month_stage_no > 0 && last_month_stage_no > 0) {
				rlt.append(", this_month_stage_no=" + this_month_stage_no + " last_month_stage_no=" + last_month_stage_no);
			}

			if (!TextUtils.isEmpty(eventhash)) {
				rlt.append(", eventhash=" + eventhash);
			}

			rlt.append(", mycode=" + mycode  + ", colonian=" + colonian + ", colonianid=" + colonianid + ", current_planetid=" + current_planetid + ", version=" + version);
			rlt.append(", opendHelp=" + openedHelp);
			rlt.append(", visited_colonianid=" + visited_colonianid + ", visited_colonian=" + visited_colonian);
			rlt.append(", adjust_adid=" + adjust_adid);
			rlt.append(", svrtimemsec =" + svrtimemsec);

			rlt.append("]");

			DebugManager.printLog("debug03", "JSAppInfo toString :" + rlt.toString());
			return rlt.toString();
		}
	}

	/**
	 * Answers pokeUtil calls on the device, choosing the branch by substring of the path in the
	 * order below. Every handled branch replies through resWebString, and a path that matches none
	 * gets no reply.
	 */
	private void requestPokeUtil(String serverName, String path, int jid, String param, int rflag) {

		if(path.contains("localstorage")){

			// The key comes from the last path segment, so /localstorage/set/score uses
			// "utilkey_score"; set stores the param text as is, get returns it or "{}", and clear
			// removes it.
			String[] result = path.split("/", 0);
			String keystr = KEY_POKE_UTIL + result[result.length-1];
			DebugManager.printLog("debug05", "localstorage KeyStr : " + keystr);

			if(path.contains("/set/")){
				//param受け取ったものを残す
				ResourcesUtil.saveStringPreference(keystr,param);

				String resultStr = "{}";

				resWebString(jid, 0, resultStr);

			}else if(path.contains("/get/")){
				//保存済みの値を渡す
				String resultStr = ResourcesUtil.loadStringPreference(keystr,"{}");

				DebugManager.printLog("debug05", "localstorage get resultStr : " + resultStr);

				resWebString(jid, 0, resultStr);

			}else if(path.contains("/clear/")){
				ResourcesUtil.removePreference(keystr);

				String resultStr = "{}";

				resWebString(jid, 0, resultStr);

			}else{
				// An unknown storage operation replies -1 with ecode 6666.
				String resultStr = "ecode:"+6666+" msg:parameter error";
				resWebString(jid, -1, resultStr);
			}

		}else if(path.contains("pausebgm")) {
			SoundHelper.pauseBgm();
			resWebString(jid, 0, "{}");

		}else if(path.contains("resumebgm")){
			SoundHelper.resumeBgm();
			resWebString(jid, 0, "{}");

		}else if(path.contains("donashop")){
			DebugManager.printLog("debug05", "showDonashop charge start");

			// Same shop launch as the pokedona scheme; the reply is sent at once, and the new
			// balance follows later under id 888 from onActivityResult.
			Intent intent = new Intent(this, AgeConfirmActivity.class);
			intent.putExtra("data_key_dona", true);
			intent.addFlags(603979776);
			startActivityForResult(intent, 37724);

			resWebString(jid, 0, "{}");

		}else if (path.contains("localpush")) {
            try {
                Map<String, Object> resMap = JsonUtil.parseJson(param);
                // msg and expire are required; msgid picks the alarm identifier and defaults to
                // "utilkey_default", so a new push with the same id replaces the pending one. Any
                // parse or cast failure replies -1.
                if (resMap.containsKey("msg") && resMap.containsKey("expire")) {
                    String identify = "";
                    if (resMap.containsKey("msgid")) {
                        String getId = (String)resMap.get("msgid");
                        if (getId != null && getId.length() > 0) {
                            identify = KEY_POKE_UTIL + getId;
                        } else {
                            identify = KEY_POKE_UTIL + "default";
                        }
                    } else {
                        identify = KEY_POKE_UTIL + "default";
                    }
                    String msg = (String) resMap.get("msg");
                    int expire = (Integer) resMap.get("expire");

                    DebugManager.printLog("debug05", "push msg:" + msg);
                    DebugManager.printLog("debug05", "push expire:" + expire);

                    setLocalPushAlarm(identify, msg, expire);
                    resWebString(jid, 0, "{}");
                } else {
                    DebugManager.printLog("json parse err");
                    resWebString(jid, -1, "{}");
                }
            } catch (Exception e) {
                DebugManager.printLog("json parse err");
                resWebString(jid, -1, "{}");
            }

        }else if(path.contains("/sound/playbgm")) {
        	// Sound and capture calls forward the raw JSON text to native code unchanged.
        	JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLAY_WEB_BGM.value(), param);
			resWebString(jid, 0, "{}");

        }else if(path.contains("/sound/playse")) {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLAY_WEB_SE.value(), param);
            resWebString(jid, 0, "{}");

        }else if(path.contains("/sound/controlbgm")) {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CONTROL_BGM.value(), param);
            resWebString(jid, 0, "{}");

        }else if(path.contains("/capture/avatar")){
        	JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_WEB_CAPTURE_AVATAR.value(), param);
        	resWebString(jid, 0, "{}");

        }else if(path.contains("/capture/clear")){
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_WEB_CAPTURE_CLEAR.value(), param);
            resWebString(jid, 0, "{}");
        }
	}

	/**
	 * Calls pokerpclib_receive(jid, rflag, '...') with the text escaped for a single-quoted
	 * literal, posting to the UI thread before touching wv. For jid 5, rflag 0 and {}, the script
	 * is javascript:pokerpclib_receive(5,0,'{}');.
	 */
	private void resWebString(int jid, int rflag, String jsonstr) {

		final String responseJS = "javascript:" + "pokerpclib_receive(" + jid + ","
				+ rflag + ",'" + escapeJsString(jsonstr) + "');";
		DebugManager.printLog(tag, "R CustomWeb3 res _recv:" + responseJS);

		if (android.os.Build.VERSION.SDK_INT >= 19) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (wv != null) {
						wv.evaluateJavascript(responseJS, new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String result) {
							}
						});
					}
				}
			});
		} else {
			if (responseJS != null && !"".equals(responseJS)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (wv != null) {
							wv.loadUrl(responseJS);
						}
					}
				});
			}
		}
	}

	private String escapeJsString(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : String.valueOf(s).toCharArray()) {
			if (c == '\\' || c == '\'' || c == '"') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == '%' || c == '<' || c == '\u2028' || c == '\u2029') {
				sb.append("\\u").append(String.format(Locale.US, "%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 指定した時間後にローカルプッシュを発行させる
	 */
	public boolean setLocalPushAlarm(String identify, String msg, int nSecond) {

		try {
			AlarmManager lalarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
			// Clears any earlier alarm under the same identifier before scheduling the new one.
			this.cancelLocalAlarm(identify);

			Intent intent = new Intent(this, AlarmBroadcastReceiver.class);
			// The intent type carries the identifier, so each msgid gets its own PendingIntent
			// even though the request code is always 0.
			intent.setType(identify);
			intent.putExtra("title", "ポケコロ");
			intent.putExtra("msg", msg);
			// FLAG_CANCEL_CURRENT replaces any existing PendingIntent that matches this one.
			PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

			// expire counts seconds from now: 3600 schedules the notice one hour later, and
			// RTC_WAKEUP wakes the device for it.
			long alarmMsec = System.currentTimeMillis() + nSecond * 1000;
			DebugManager.printLog("------------ alarm time : " + alarmMsec + " ------------");
			lalarmManager.set(AlarmManager.RTC_WAKEUP, alarmMsec, pi);

			return true;
		} catch (Exception e) {
			// Any exception is reported as false.
			return false;
		}
	}

	private void cancelLocalAlarm(String identify){

		AlarmManager lalarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

		Intent alerintent = new Intent(this, AlarmStaminaBroadcastReceiver.class);
		alerintent.setType(identify);
		// Builds a PendingIntent with the identifier as its type so that it and any alarm
		// registered with it can be cancelled.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alerintent, 0);

		pendingIntent.cancel();
		lalarmManager.cancel(pendingIntent);
	}

	private void notifyWebNewDona() {
		// A balance of 120, for example, sends {"currentdona":120} under id 888.
		String jsonstr = "{\"currentdona\":" + PocketColonyDirector.getInstance().getTotalDona() + "}";
		DebugManager.printLog("debug05", "donashop charge new dona: " + jsonstr);
		resWebString(donaChargeDoneJID, 0, jsonstr);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The native side is notified after the default back handling.
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CLOSE_CUSTOMWEBVIEW.value(), "");
	}
}
