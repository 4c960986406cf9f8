/*
 * Shows a support web page in a full-screen in-app browser whose bars, buttons and title are
 * scaled from the screen width. onCreate sizes the layout, wires the close, back, forward and
 * refresh buttons, builds the WebView, then loads the URL chosen from the intent extras if one can
 * be built. The WebView callbacks keep the progress bar, title and button states in step with each
 * page load. The back key and onDestroy work on that same WebView field.
 */
package jp.elbeza.pocketcolony.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.service.startup.StartUpNoAuthM;
import jp.elbeza.pocketcolony.utility.LayoutUtil;

/**
 * お問い合わせ・ヘルプ画面。
 * Shows one support page in the browser layout; the boolean extra picks which: "faq" (with an
 * optional "faqtype"), "help", "pokecologuide", "userpolicy", "privacypolicy", "pokecolofansite",
 * "reborn" (the inquiry form for restoring an account) and, with none of them, the inquiry form.
 * Pages under the game's web host (versioninfo.webUrl) are only shown once the startup data has
 * given that host. Links other than http(s) are handed to the app that takes them (mail, market).
 */
public class InquiryActivity extends AbsoluteActivity {

	/**
	 * Keys are tested in the order getPageUrl lists them, and the first one set to true picks the
	 * page.
	 */
	private static final String DATA_KEY_FAQ = "faq";
	private static final String DATA_KEY_FAQ_TYPE = "faqtype";
	private static final String DATA_KEY_HELP = "help";
	private static final String DATA_KEY_GUIDE = "pokecologuide";
	private static final String DATA_KEY_USER_POLICY = "userpolicy";
	private static final String DATA_KEY_PRIVACY_POLICY = "privacypolicy";
	private static final String DATA_KEY_FAN_SITE = "pokecolofansite";
	private static final String DATA_KEY_REBORN = "reborn";

	private WebView wv = null;
	private TextView txtTitle = null;
	private ProgressBar loading = null;
	private Button btnBack = null;
	private Button btnForward = null;
	private Button btnRefresh = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scr_act_customweb);

		// fitLayout assigns txtTitle and loading and setButtons assigns the buttons; the WebView
		// callbacks use all of them, so these calls must run before the first loadUrl.
		fitLayout();
		setButtons();
		setWebView();

		String url = getPageUrl(getIntent());
		// With a null URL nothing is loaded, so the screen stays blank and refresh stays disabled.
		if (url != null) {
			wv.loadUrl(url);
		}
	}

	/**
	 * 表示するページのURL。null when the page lies under the web host and that is not known yet.
	 */
	String getPageUrl(Intent intent) {
		// Without extras an empty Bundle makes every getBoolean false, which falls through to the
		// inquiry form.
		Bundle extras = intent.getExtras();
		if (extras == null) {
			extras = new Bundle();
		}

		// If several flags are true, the earliest branch wins; for example faq and help both true
		// shows the FAQ.
		if (extras.getBoolean(DATA_KEY_FAQ, false)) {
			String faqType = extras.getString(DATA_KEY_FAQ_TYPE);
			// The type is percent-encoded, so faqtype "a b" gives "/faq/index.html?type=a%20b";
			// without faqtype no query is added.
			return getWebUrl("/faq/index.html" + (faqType != null ? "?type=" + Uri.encode(faqType) : ""));
		} else if (extras.getBoolean(DATA_KEY_HELP, false)) {
			return getWebUrl("/help/index.html");
		} else if (extras.getBoolean(DATA_KEY_GUIDE, false)) {
			// These two pages come from string resources, so they do not wait for the startup
			// data.
			return getString(R.string.POKECOLOGUIDE_URL);
		} else if (extras.getBoolean(DATA_KEY_USER_POLICY, false)) {
			return getWebUrl("/guide/termsofuse.html");
		} else if (extras.getBoolean(DATA_KEY_PRIVACY_POLICY, false)) {
			return getString(R.string.l_link_privacy_policy);
		} else if (extras.getBoolean(DATA_KEY_FAN_SITE, false)) {
			return getWebUrl("/fansite/index.html");
		} else if (extras.getBoolean(DATA_KEY_REBORN, false)) {
			return getWebUrl("/inquiry/reborn.html");
		}
		return getWebUrl("/inquiry/index.html");
	}

	private String getWebUrl(String path) {
		StartUpNoAuthM noAuth = PocketColonyDirector.getInstance().getStartUpNoAuth();
		// Any missing link in this chain gives null.
		if (noAuth == null || noAuth.versioninfo == null || noAuth.versioninfo.webUrl == null) {
			return null;
		}
		// The host and path are joined as they are, so each path passed in starts with "/".
		return noAuth.versioninfo.webUrl + path;
	}

	private void fitLayout() {
		// 幅640を基準にしたレイアウト
		int displayWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		// The layout is scaled from a width of 640; for example, a width of 1080 gives a factor of
		// 1.6875 and a buttonHeight of 101.
		double displaySizeMag = displayWidth / 640.0F;
		int buttonHeight = (int) (60 * displaySizeMag);
		// Both the top and bottom bars are buttonHeight tall, so the browser area gets what is
		// left, here screenHeight - 202.
		int webviewHeight = PC_Variables.getDisplayMetrics(null).screenHeight - buttonHeight - buttonHeight;

		findViewById(R.id.i_lay_webbrowser_top).setBackgroundResource(R.drawable.bgi_browser_top);
		findViewById(R.id.i_lay_btn_close).setBackgroundResource(R.drawable.bgi_browser_close);
		findViewById(R.id.i_lay_webbrowser_bottom).setBackgroundResource(R.drawable.bgi_browser_bottom);

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_webbrowser_top), displayWidth, buttonHeight);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_webbrowser), displayWidth, webviewHeight);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_webbrowser_bottom), displayWidth, buttonHeight);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_back), (int) (20 * displaySizeMag), 0, buttonHeight, buttonHeight);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_forward), buttonHeight, buttonHeight);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_refresh), 0, 0, (int) (20 * displaySizeMag), 0, buttonHeight, buttonHeight);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_btn_close), buttonHeight, buttonHeight);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_close), buttonHeight, buttonHeight);

		txtTitle = (TextView) findViewById(R.id.i_txt_title);
		txtTitle.setTextColor(Color.GRAY);
		txtTitle.setText("");
		// The title spans 520 of the 640 units, after a 20-unit left offset.
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, txtTitle, (int) (20 * displaySizeMag), 0, (int) (520 * displaySizeMag), buttonHeight);
		// The text size is set in pixels so it scales with the same factor, for example 40px at a
		// width of 1080.
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * displaySizeMag));

		// 読み込み中バー
		loading = (ProgressBar) findViewById(R.id.i_web_progress);
		loading.setVisibility(View.GONE);
	}

	private void setButtons() {
		// 閉じるボタン
		findViewById(R.id.i_btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleButtons(v);
				// handleButtons runs before finish, while the activity is still active.
				finish();
			}
		});
		// 戻るボタン
		btnBack = (Button) findViewById(R.id.i_btn_back);
		// Back, forward and refresh start disabled; onPageFinished enables them once a page has
		// loaded.
		btnBack.setEnabled(false);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wv.canGoBack())
					wv.goBack();
			}
		});
		// 次へ進むボタン
		btnForward = (Button) findViewById(R.id.i_btn_forward);
		btnForward.setEnabled(false);
		btnForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wv.canGoForward())
					wv.goForward();
			}
		});
		// 更新ボタン
		btnRefresh = (Button) findViewById(R.id.i_btn_refresh);
		btnRefresh.setEnabled(false);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wv.reload();
			}
		});
	}

	private void setWebView() {
		// The WebView is created in code and added to i_lay_content, which fitLayout sized through
		// i_webbrowser.
		wv = new WebView(this);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setDomStorageEnabled(true);
		wv.setVerticalScrollbarOverlay(true);
		((LinearLayout) findViewById(R.id.i_lay_content)).addView(wv);

		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Refresh stays disabled while a load is in progress.
				loading.setVisibility(View.VISIBLE);
				btnRefresh.setEnabled(false);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loading.setVisibility(View.GONE);
				btnRefresh.setEnabled(true);
				// History buttons are re-read after every finished page, including pages reached
				// by links inside it.
				btnBack.setEnabled(view.canGoBack());
				btnForward.setEnabled(view.canGoForward());
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http://") || url.startsWith("https://")) {
					// Returning false lets the WebView load http(s) links itself.
					return false;
				}
				// mailto:, market: ... go to the app that handles them.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				// The method returns true even when no app takes the link, so the WebView never
				// tries the scheme itself; the exception is only printed.
				return true;
			}
		});

		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The page's title replaces the empty text set in fitLayout.
				txtTitle.setText(title);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back walks the page history first and closes the screen at its start.
		if (wv != null && wv.canGoBack()) {
			wv.goBack();
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (wv != null) {
			// Loading stops before the WebView is freed; clearing the field afterwards matters
			// because onBackPressed checks it for null.
			wv.stopLoading();
			wv.destroy();
			wv = null;
		}
		super.onDestroy();
	}
}
