/*
 * Shows a web page inside a dialog through a WebView, with a back, forward, refresh, close and
 * title bar in the normal layout, or a single close button in the full-screen layout. The
 * constructor builds the views and the WebView settings, and prepare(Bundle) then reads the
 * options, starts the reading timer, optionally mutes background music and loads the URL, so
 * prepare must follow construction. NestedWebViewClient tracks each load through the shared
 * mIsFailure flag and routes custom URL schemes: close, inner links, callbacks, and pokerpc
 * requests, which requestRpc runs on a background thread and answers by calling pokerpclib_receive
 * in the page. Every close goes through closeDialog, which reports the close through JNIInterface
 * and restores the music volume.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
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

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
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
import jp.elbeza.pocketcolony.common.util.JsonUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.common.InnerLinkM;
import jp.elbeza.pocketcolony.service.customweb.CustomWebRpcThread;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.utility.Util;
import jp.elbeza.pocketcolony.utility.WebUtil;

/**
 * アプリ内ブラウザ用Class
 *
 */
public class WebBrowserDialog extends AbstractCommonDialog {

	public static final String DATA_KEY_B_FROM_DONASHOP		= "from_donashop";
	public static final String DATA_KEY_B_FROM_DONASHOP_ROYALPLUS = "donashop_royalplus";
	public static final String DATA_KEY_I_THIS_MONTH_STAGE_NO = "this_month_stage_no";
	public static final String DATA_KEY_I_LAST_MONTH_STAGE_NO = "last_month_stage_no";
	public static final String DATA_KEY_B_STAR_STAGE_ON = "star_stage_on";
	/**
	 * Key for the address that prepare passes to webView.loadUrl.
	 */
	public static final String URL = "url";
	public static final String MUTE_BGM = "mutebgm";
	/**
	 * Key for a flag that makes the hardware back key close the dialog even when the WebView still
	 * has history to go back to.
	 */
	public static final String CLOSE_WHEN_BACKPRESSED = "close_when_backpressed";

	private Context context;
	private WebView webView;

	/** 戻るボタン **/
	public Button btnBack = null;

	/** 進むボタン **/
	public Button btnForward = null;

	/** リフレッシュボタン **/
	public Button btnRefresh = null;

	/** タイトル **/
	public TextView txtTitle = null;

	/** ローディング **/
	private ProgressBar loading = null;

	/**
	 * Error panel that replaces the WebView whenever a load ends with mIsFailure set.
	 */
	private LinearLayout layError;

	/** ドナショップ遷移フラグ **/
	private boolean fromDonaShop = false;
	/**
	 * These stay at -1 and false when prepare receives a null bundle.
	 */
	private int this_month_stage_no = -1;
	private int last_month_stage_no = -1;
	private boolean star_stage_on = false;

	/** 通信エラー発生フラグ **/
	private boolean mIsFailure = false;

	/** 全画面フラグ **/
	private boolean mIsFullScreen = false;

	/**
	 * Used by both layout methods to load the error image into i_img_error.
	 */
	private ImageCacheManager imageManager = null;

	/** WebBRowserにてBGMをMUTEにする場合は、trueにする */
	private boolean mMuteBGM = false;

	/** WebViewの変数 **/
	private WebUtil webUtil = null;

	/**
	 * Bound to the thread that constructs the dialog; AndroidJsInterface posts to it because
	 * JavascriptInterface methods are called on a WebView background thread, not the UI thread.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * Millisecond timestamps: prepare sets the start and the close button or back press sets the
	 * end; setProcessTime turns the difference into seconds.
	 */
	private long startReadingTime;
	private long endReadingTime;

	/**
	 * Read from CLOSE_WHEN_BACKPRESSED in prepare and checked in onKeyDown.
	 */
	private boolean mCloseWhenBackPressed = false;

	/**
	 * isFullScreen picks the layout; in full-screen mode btnBack, btnForward, btnRefresh and
	 * txtTitle are never assigned and stay null, which is why later code null-checks them and
	 * checkHistoryButton returns early.
	 */
	public WebBrowserDialog(Context context, boolean isFullScreen) {
		super(context);
		DebugManager.printLog("------------ WebBrowserDialog ------------");

		mIsFullScreen = isFullScreen;

		this.context = context;

		// コンテンツビュー
		if(!mIsFullScreen) {
			setContentView(R.layout.pop_web_browser);
		} else {
			setContentView(R.layout.pop_web_browser_fullscreen);
		}

		imageManager = ImageCacheManager.getInstance(context);

		// Loading
		loading = (ProgressBar)findViewById(R.id.i_web_progress);
		// Hidden until onPageStarted shows it for the first load.
		loading.setVisibility(View.GONE);

		// WebView
		webView = (WebView)findViewById(R.id.i_webbrowser);
		// onJsAlert hands alerts to the default WebChromeClient handling unchanged.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});

		// All page events and URL routing go through NestedWebViewClient below.
		webView.setWebViewClient(new NestedWebViewClient());

		//Multibyte fix
		webUtil = new WebUtil(context, webView);
		// JS
		if (!Variables.PHASE.equals("R") && Util.hasKitKat()) {
			webUtil.fixNewAndroidAPIforJs(webView);
		}
		// Ajax
		if (Util.hasJellyBean()) {
			webUtil.fixNewAndroidAPIforAjax(webView);
		}
		// prepare later writes stage values into webUtil.jsAppInfo.
		webUtil.makeAppInfo();

		if(!mIsFullScreen){
			// 閉じるボタン
			Button btnClose = (Button)findViewById(R.id.i_btn_close);
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The end time is recorded before closing so the elapsed reading time is
					// stored with the director.
					endReadingTime = System.currentTimeMillis();
					setProcessTime();
					closeDialog();
				}
			});

			// 戻るボタン・進む・リフレッシュ 表記なして関数いじらない
			btnBack = (Button)findViewById(R.id.i_btn_back);
			// The history buttons start disabled; checkHistoryButton enables them once the WebView
			// reports history in that direction.
			btnBack.setEnabled(false);
			btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (webView.canGoBack()) {
						webView.goBack();
					}
				}
			});
			btnForward = (Button)findViewById(R.id.i_btn_forward);
			btnForward.setEnabled(false);
			btnForward.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (webView.canGoForward()) {
						webView.goForward();
					}
				}
			});
			btnRefresh = (Button)findViewById(R.id.i_btn_refresh);
			// Refresh stays disabled while a page is loading: onPageFinished enables it and
			// onPageStarted disables it again.
			btnRefresh.setEnabled(false);
			btnRefresh.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					webView.reload();
				}
			});

			// タイトル
			txtTitle = (TextView)findViewById(R.id.i_txt_title);
			txtTitle.setText(""); // 最初は何も表示しない
		}

		// WebView設定
		WebSettings settings = webView.getSettings();

		// JavaScript使うよ
		settings.setJavaScriptEnabled(true);

		//Webstorageの有効化が必須らしい
		settings.setDomStorageEnabled(true);

		// Makes AndroidJsInterface callable from page JavaScript under the global name
		// AndroidInterface.
		webView.addJavascriptInterface(new AndroidJsInterface(), "AndroidInterface");

		layError = (LinearLayout)findViewById(R.id.i_lay_error);

		if(!mIsFullScreen){
			// _fitLayout sizes the toolbar and txtTitle, which exist only in the non-full-screen
			// layout.
			_fitLayout();
		} else {
			_fitLayout_asFullScreen();
		}
	}

	/**
	 * Records the reading time before the default back handling dismisses the dialog.
	 */
	@Override
	public void onBackPressed(){
		endReadingTime = System.currentTimeMillis();
		setProcessTime();
		super.onBackPressed();
	}

	/**
	 * Integer division truncates to whole seconds: a start of 1000 and an end of 62500 give 61500
	 * / 1000 = 61.
	 */
	private void setProcessTime(){
		PocketColonyDirector.getInstance().processTime = (int) ((endReadingTime - startReadingTime)/1000);
	}

	@Override
	public void prepare(Bundle bundle) {
		DebugManager.printLog("---------- prepare -------------");
		super.prepare(bundle);
		startReadingTime = System.currentTimeMillis();

		if(bundle != null){
			// ドナショップフラグ
			this.fromDonaShop = bundle.getBoolean(DATA_KEY_B_FROM_DONASHOP, false);
			this.this_month_stage_no = bundle.getInt(DATA_KEY_I_THIS_MONTH_STAGE_NO, -1);
			this.last_month_stage_no = bundle.getInt(DATA_KEY_I_LAST_MONTH_STAGE_NO, -1);
			this.star_stage_on =  bundle.getBoolean(DATA_KEY_B_STAR_STAGE_ON, false);
			// The same stage values are also written into webUtil.jsAppInfo.
			webUtil.jsAppInfo.this_month_stage_no = bundle.getInt(DATA_KEY_I_THIS_MONTH_STAGE_NO, -1);
			webUtil.jsAppInfo.last_month_stage_no = bundle.getInt(DATA_KEY_I_LAST_MONTH_STAGE_NO, -1);
			webUtil.jsAppInfo.star_stage_on =  bundle.getBoolean(DATA_KEY_B_STAR_STAGE_ON, false);
			// The royal-plus flag becomes 1 or 0 in stage_plus_no.
			if(bundle.getBoolean(DATA_KEY_B_FROM_DONASHOP_ROYALPLUS, false) ) {
				webUtil.jsAppInfo.stage_plus_no = 1;
			} else {
				webUtil.jsAppInfo.stage_plus_no = 0;
			}
		}

		// Cleared so that a failure from an earlier load does not carry over to this one.
		mIsFailure = false;

		// ロードするURLの取得
		String pageURL = bundle.getString(URL);

		// WebBrowserでのBGMをMUTEにするか否か
		mMuteBGM = bundle.getBoolean(MUTE_BGM);
		// Music volume goes to 0 here, and closeDialog sets it back to 10 under the same mMuteBGM
		// check, so the two stay paired.
		if(mMuteBGM) SoundHelper.changeMusicActionVolume(0, 1.0f);

		mCloseWhenBackPressed = bundle.getBoolean(CLOSE_WHEN_BACKPRESSED);

		webView.loadUrl(pageURL);
	}

	/**
	 * The back key steps back through web history; it closes the dialog when
	 * CLOSE_WHEN_BACKPRESSED was set or there is no history. The key is always consumed, and this
	 * path calls closeDialog directly without updating endReadingTime.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 戻れるなら戻る
			if (mCloseWhenBackPressed || !webView.canGoBack()) {
				closeDialog();
			}
			else {
				webView.goBack();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * History buttons
	 */
	public void checkHistoryButton() {
		// レイアウトが全画面なら処理しない
		if(mIsFullScreen) return;

        // Called from doUpdateVisitedHistory and onPageFinished, so the buttons follow every
        // navigation, including clearHistory in the shop case.
        if (webView.canGoForward()) {
            btnForward.setEnabled(true);
        }
        else {
        	btnForward.setEnabled(false);
        }
        if (webView.canGoBack()) {
        	btnBack.setEnabled(true);
        }
        else {
        	btnBack.setEnabled(false);
        }
	}

	/**
	 * The one exit shared by the close buttons, the back key, the pokecolocmd:close() scheme and
	 * inner links.
	 */
	private void closeDialog() {
		// ブラウザを閉じたことをLuaに通達
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CLOSE_CUSTOMWEBVIEW.value(), "");

		// BGMの音量を戻す
		if(mMuteBGM) SoundHelper.changeMusicActionVolume(10, 1.0f);

		// dismiss runs last, after the close is reported and the volume is restored.
		dismiss();
	}

	/**
	 * Scales everything from a 640-pixel design width. For a 1080-pixel screen, scale is 1.6875,
	 * each bar is (int)101.25 = 101 high, the WebView gets the screen height minus 202, the side
	 * margin is 33, the title is 877 wide and the text size is (int)40.5 = 40 pixels.
	 */
	private void _fitLayout() {
		final int screenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		final double scale = screenWidth / 640.0f;

		final int navi_mergin = (int)(60.0 * scale);
		final int webHeight = PC_Variables.getDisplayMetrics(null).screenHeight - navi_mergin - navi_mergin;

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_webbrowser_top), screenWidth, navi_mergin);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_webbrowser), screenWidth, webHeight);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_webbrowser_bottom), screenWidth, navi_mergin);

		LayoutUtil.LayoutType type = LayoutUtil.LayoutType.FRAME;
		final int side_mergin = (int)(20.0 * scale);
		LayoutUtil.setPositionAndSize(type, findViewById(R.id.i_btn_back), side_mergin, 0, navi_mergin, navi_mergin);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_forward), navi_mergin, navi_mergin);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_refresh), 0, 0, side_mergin, 0, navi_mergin, navi_mergin);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_btn_close), navi_mergin, navi_mergin);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_close), navi_mergin, navi_mergin);

		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, txtTitle, side_mergin, 0, (int)(520.0 * scale), navi_mergin);
		final float textSize = (int)(24.0 * scale);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		ImageView image = (ImageView)findViewById(R.id.i_img_error);
		imageManager.findFromLocal("ja/image2/notice/icn_corone@2x.png", image, false);
		// The top offset multiplies by the truncated scale while the size uses the full scale: at
		// scale 1.6875 the offset is 200 * 1 = 200 and the size is 405 by 496.
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, image, 0, 200 * (int)scale, (int)(240.0 * scale), (int)(294.0 * scale));
		TextView text = (TextView)findViewById(R.id.i_txt_error_message);
		text.setTextColor(Color.parseColor("#844900"));
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}
	/**
	 * With no bars the WebView takes the full screen height, and the close button is wired here
	 * rather than in the constructor.
	 */
	private void _fitLayout_asFullScreen() {
		final int screenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		final double scale = screenWidth / 640.0f;

		final int navi_mergin = 0; // 非表示なので幅は0
		final int webHeight = PC_Variables.getDisplayMetrics(null).screenHeight - navi_mergin - navi_mergin;

		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_webbrowser), screenWidth, webHeight);

		ImageView image = (ImageView)findViewById(R.id.i_img_error);
		imageManager.findFromLocal("ja/image2/notice/icn_corone@2x.png", image, false);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, image, 0, 200 * (int)scale, (int)(240.0 * scale), (int)(294.0 * scale));
		TextView text = (TextView)findViewById(R.id.i_txt_error_message);
		text.setTextColor(Color.parseColor("#844900"));
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24.0 * scale));

		Button btn = (Button)findViewById(R.id.i_btn_close);
		btn.setEnabled(true);
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				endReadingTime = System.currentTimeMillis();
				setProcessTime();
				closeDialog();
			}
		});
		// At scale 1.6875 the button sits 253 down and measures 462 by 102.
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, btn, 0, (int)(150.0 * scale), (int)(274.0 * scale), (int)(61.0 * scale));
	}

	/**
	 * Parses the URL into InnerLinkM and passes it, with userData, to the dialog listener as an
	 * INNER_LINK event. With a null URL or no listener nothing happens and isNowInnerLink is left
	 * unchanged.
	 */
	private void innerLink(String url) {
		DebugManager.printLog("------- innerLink url = "+url+" -------");

		if( url == null ) return;

		final InnerLinkM innerLinkParam = new InnerLinkM(url);

		DebugManager.printObject(innerLinkParam, new String[]{"------ innerLinkParam --------"});

		if(mOnCommonDialogListener != null){
			// The director flag is set before the event is delivered, so the listener already sees
			// it set.
			PocketColonyDirector.getInstance().isNowInnerLink = true;
			mOnCommonDialogListener.onDialogEvent(OnCommonDialogListener.DialogEvent.INNER_LINK, userData, innerLinkParam);
		}
	}



	/**
	 * Runs one page RPC on CustomWebRpcThread. jID is echoed back in pokerpclib_receive so the
	 * page can match each reply to its request, and the reply is sent to the WebView on the UI
	 * thread through runOnUiThread.
	 */
	private void requestRpc(final String serverName, final String rpcPath, final int jID, final Map<String, Object> params, final int rf) {
		// The log tag and the completion listener both use the owner activity.
		final String tag=getOwnerActivity().getClass().getSimpleName();
		CustomWebRpcThread rpct = new CustomWebRpcThread(jID, serverName, rpcPath, params, rf);
		rpct.setCompleteListener(new PocketColonyListener(getOwnerActivity(), false)  {
			@Override
			protected void onComplete(JsonResultModel result, Object userData) {
				if(result.success) {
					Object oparam = result.getResultData();
					DebugManager.printLog(tag, "R CustomWeb res:"+oparam);
					// The reply stays "{}" when there is no result data or the JSON cannot be
					// built.
					String jsonstr = "{}";
					if(oparam != null){
						try {
							Map<String, Object> hashParam = new HashMap<String, Object>();
							// The result is wrapped under one key, so data D is sent to the page
							// as {"parameter":D}.
							hashParam.put("parameter", oparam);
							String rjsonstr = JsonUtil.makeJson(hashParam);
							DebugManager.printLog(tag, "R CustomWeb jsonstr:"+rjsonstr);
							jsonstr=rjsonstr;
						}catch (Exception e) {
							DebugManager.printLog(tag, "R CustomWeb1 jsonstr:"+jsonstr);
						}
					} else {
						DebugManager.printLog(tag, "R CustomWeb2 jsonstr:"+jsonstr);
					}

					// The JSON is passed through decodeJsonStr before it is placed inside the
					// single-quoted JavaScript string below.
					String djsonstr=webUtil.decodeJsonStr(jsonstr);
					DebugManager.printLog(tag, "R CustomWeb3 djsonstr:"+djsonstr);

					// Status 0 marks success; for jID 5 this builds
					// javascript:pokerpclib_receive(5,0,'...');.
					final String res_js = "javascript:" + "pokerpclib_receive("+jID+",0,'"+djsonstr+"');";

					DebugManager.printLog(tag, "R CustomWeb3 res _recv:"+res_js);

					// From API 19 the script runs with evaluateJavascript and its return value is
					// ignored; older versions load it as a javascript: URL.
					if (Build.VERSION.SDK_INT >= 19) {
						getOwnerActivity().runOnUiThread((new Runnable(){
							@Override
							public void run(){
								if (webView != null) webView.evaluateJavascript(res_js, new ValueCallback<String>() {
									@Override
									public void onReceiveValue(String value) {
									}
								});
							}
						}));
					} else {
						if (res_js != null && !"".equals(res_js)) {
							getOwnerActivity().runOnUiThread((new Runnable(){
								@Override
								public void run(){
									if (webView != null) webView.loadUrl(res_js);
								}
							}));
						}
					}

				} else {
					DebugManager.printLog(tag, "R CustomWeb Errr ecode:"+result.getEcode()+" msg:"+result.getMessage());
					String msg="ecode:"+result.getEcode()+" msg:"+result.getMessage();
					// JS文字列リテラル用にエスケープ
					msg = msg.replace("\\", "\\\\").replace("'", "\\'");
					// Status -1 marks failure; after the escaping above, a message holding it's
					// becomes it\'s and stays inside the literal.
					final String res_js = "javascript:" + "pokerpclib_receive("+jID+",-1,'"+msg+"');";

					if (Build.VERSION.SDK_INT >= 19) {
						getOwnerActivity().runOnUiThread((new Runnable(){
							@Override
							public void run(){
								if (webView != null) webView.evaluateJavascript(res_js, new ValueCallback<String>() {
									@Override
									public void onReceiveValue(String value) {
									}
								});
							}
						}));
					} else {
						if (res_js != null && !"".equals(res_js)) {
							getOwnerActivity().runOnUiThread((new Runnable(){
								@Override
								public void run(){
									if (webView != null) webView.loadUrl(res_js);
								}
							}));
						}
					}
				}
			}
		});

		// The request runs off the UI thread, and onComplete above delivers the reply.
		rpct.start();
	}


	/**
	 * WebViewイベントリスナークラス
	 *
	 */
	private class NestedWebViewClient extends WebViewClient {

		/*
		 * Update the history buttons
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#doUpdateVisitedHistory(android.webkit.WebView, java.lang.String, boolean)
		 */
		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			// Keeps the back and forward buttons in step with every history change.
			checkHistoryButton();
			super.doUpdateVisitedHistory(view, url, isReload);
		}

		/*
		 * ロード完了
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			DebugManager.printLog("---------- onPageFinished ----------");
			// ドナショップフラグが立っていたら、埋め込みブラウザの履歴とキャッシュをクリアする。
			if(fromDonaShop){
				// With the history cleared, canGoBack is false, so the back key closes the dialog
				// instead of returning to earlier shop pages.
				webView.clearHistory();
				webView.clearCache(true);
			}

			// Refreshボタン
			if(btnRefresh != null){
				btnRefresh.setEnabled(true);
			}

			checkHistoryButton();
			loading.setVisibility(View.GONE);

			// mIsFailure was set by onReceivedError during this load and cleared in onPageStarted,
			// so it decides which of the error panel and the WebView stays visible.
			if (mIsFailure) {
				layError.setVisibility(View.VISIBLE);
				webView.setVisibility(View.INVISIBLE);
			}
			else {
				layError.setVisibility(View.INVISIBLE);
				webView.setVisibility(View.VISIBLE);
				// Set title
				if(txtTitle != null){
					txtTitle.setText(view.getTitle());
				}
				// Page scripts from webUtil are loaded only after a successful load.
				webUtil.loadJS();
				super.onPageFinished(view, url);
			}

		}

		/*
		 * ロード開始
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			DebugManager.printLog("onPageStarted - url:"+url);

			// Refreshボタン
			if(btnRefresh != null){
				btnRefresh.setEnabled(false);
			}
			loading.setVisibility(View.VISIBLE);
			// Cleared at the start of every load so that only errors from this load count.
			mIsFailure = false;
			super.onPageStarted(view, url, favicon);
		}

		/*
		 * ロードエラー
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			DebugManager.printLog("---------- onReceivedError ----------");
			DebugManager.printLog("onReceivedError - err:"+errorCode+" / desc:"+description+" / failingUrl:"+failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);

			// Hides the page right away; onPageFinished then keeps the error panel showing because
			// this flag is set.
			mIsFailure = true;
			webView.setVisibility(View.INVISIBLE);
			layError.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			DebugManager.printLog("----------- url = "+url+" -------------");
			String tag1 =getOwnerActivity().getClass().getSimpleName();

			if(url.startsWith("https://play.google.com")){
				view.stopLoading();

				// 他ブラウザで開くように
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(intent);

				return true;
			}
			// 他ブラウザプロトコル対応
			else if(url.contains("openInNewBrowser=android") || url.contains("openInNewBrowser=true")){
				DebugManager.printLog("--------- openInNewBrowser=android ----------");

				final String prefix = "pokecolo://";
				if(url.startsWith(prefix)) {
					HashMap paramhash = new InnerLinkM(url).paramhash;
					if(paramhash.containsKey("url"))
						url = paramhash.get("url").toString();
					else if(paramhash.containsKey("link"))
						url = paramhash.get("link").toString();
				}

				view.stopLoading();
				Intent intent = new Intent(
	            		Intent.ACTION_VIEW,
	            		Uri.parse(url));
				context.startActivity(intent);

				return true;
			}
			else if(url.startsWith("pokecolocmd:close()")) {
				// WebBrowserを閉じる
				closeDialog();
				return true;
			}
			// webviewからcallbackを使う
			else if(url.startsWith("pokecolocb://")) {
				CommonWebViewHelper.handleWebViewCallback(view, url);
				return true;
			}
			// インナーリンク対応
			else if(url.startsWith("pokecolo://")){

				DebugManager.printLog("--------- inner link ----------");

				// Closing first dismisses the dialog and restores the volume before the listener
				// handles the link.
				closeDialog();

				innerLink(url);

				return true;
			}
			// 独自スキーマ
			else if(url.startsWith("pokerpc")){
				String baseurl=url.replace("pokerpc", "http");
				try {
					URL urlhost =  new URL(baseurl);
					String host=urlhost.getHost();
					String path=urlhost.getPath();
			        Map<String, String> qmap = webUtil.getQueryMap(urlhost.getQuery());
			        Map<String, Object> param=null;
					if(!(qmap==null)){
						// The pr parameter is optional; if it is missing or its JSON cannot be
						// parsed, param stays null and the request is still sent.
						String param_str = qmap.get("pr");
						if(param_str!=null){
							param_str = URLDecoder.decode(param_str, "UTF-8");
							try {
								param = JsonUtil.parseJson(param_str);
							} catch (Exception e2) {
								DebugManager.printLog("json parse err");
							}
						}
					}
					// id and rf are required: a missing or non-numeric value, or a URL with no
					// query, throws an exception caught below, so no request is sent and the page
					// gets no reply.
					int jid=Integer.parseInt(qmap.get("id"));
					int rflag=Integer.parseInt(qmap.get("rf"));

					DebugManager.printLog(tag1, "serverName:"+host);
					DebugManager.printLog(tag1, "rpcPath:"+path);
					DebugManager.printLog(tag1, "jid:"+jid);
					DebugManager.printLog(tag1, "param:"+param);
					DebugManager.printLog(tag1, "rflag:"+rflag);

					// rpc発行
					requestRpc(host, path, jid, param, rflag);

				} catch (MalformedURLException e1) {
					DebugManager.printLog(tag1, "err:"+baseurl);
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					DebugManager.printLog(tag1, "err ue:"+baseurl);
					e.printStackTrace();
				} catch (NullPointerException | NumberFormatException e) {
					DebugManager.printLog(tag1, "err param:"+baseurl);
					e.printStackTrace();
				}
				// Consumed in every case, so a pokerpc URL never navigates the WebView.
				return true;
			}
			// intentパラメータ
			else if (url.startsWith("intent://")) {
				CommonWebViewHelper.handleWebViewIntentCallback(view, url);
				return true;
			}

			// Any other URL loads inside the WebView as normal.
			return super.shouldOverrideUrlLoading(view, url);
		}

		/**
		 * リソース読み込み時のログ出力
		 */
		@Override
		public void onLoadResource(WebView view, String url) {
			DebugManager.printLog("CustomWebViewActivity:webview:onLoadResource called > " + url);
		}
		/**
		 * request系インターセプタ
		 */
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			DebugManager.printLog("CustomWebViewActivity:webview:shouldInterceptRequest(url type) called > " + url);

			// The helper may supply its own response; when it returns null the WebView loads the
			// resource itself.
			WebResourceResponse response = CommonWebViewHelper.handleWebViewInterceptCallback(view, url);
			return response != null ? response : super.shouldInterceptRequest(view, url);
		}
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			DebugManager.printLog("CustomWebViewActivity:webview:shouldInterceptRequest(request type) called > " + request.getUrl().toString());
			String url = request.getUrl().toString();

			// The request overload delegates to the URL overload so both interception paths share
			// one handler.
			WebResourceResponse response = shouldInterceptRequest(view, url);
			return response != null ? response : super.shouldInterceptRequest(view, request);
		}
	}

	/**
	 * Methods here are called from page JavaScript through the AndroidInterface name and post
	 * their work to mHandler.
	 */
	private class AndroidJsInterface {
		@JavascriptInterface
		public void setOpenedHelp(final boolean openedHelp) {
			mHandler.post(new Runnable() {
				public void run() {
					DebugManager.printLog("[AndroidJsInterface] enabledHelp : " + openedHelp);
					// Lua側にCall
					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_MAGICAL_SHOP_HELP_OPEN.value(), "");
					// openedHelp is only logged; the preference is always saved as true.
					ResourcesUtil.saveBoolPreference("collabo_opened_helper2", true);
					webUtil.getAppInfo();
				}
			});
		}
	}
}
