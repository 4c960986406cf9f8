package jp.elbeza.pocketcolony.activity.onetoonetalk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.activity.AbstractActivity;
import jp.elbeza.pocketcolony.service.common.InnerLinkM;

public class WebDialogOpenerActivity extends AbstractActivity {

	private static final String TAG = WebDialogOpenerActivity.class.getSimpleName();

	public static final String ACTION_CLOSE_DIALOG = "ACTION_CLOSE_DIALOG";

	/**
	 * オープンするURL
	 */
	private static final String BUNDLE_PARAM_URL = "bundle_param_url";

	/**
	 * Broadcast locally after an in-app link opens so that the one-to-one talk screen can close.
	 */
	public static final String ACTION_CLOSE_ONETOONE = "ACTION_CLOSE_ONETOONE";

	public static Intent newIntent(Context context, String url){
		Intent intent = new Intent(context, WebDialogOpenerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra(BUNDLE_PARAM_URL, url);

		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(0, 0);

		registerLayerActionListener();
	}

	@Override
	protected void onResume() {
		super.onResume();

		registerLayerActionListener();

		Intent intent = getIntent();
		if( intent == null ){
			return;
		}

		String url = intent.getStringExtra(BUNDLE_PARAM_URL);

		if( url.startsWith("https://play.google.com") ){
			Intent playIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(playIntent);

			finish();
		} else if (url.contains("openInNewBrowser=android") ||
				url.contains("openInNewBrowser=true")) {
			DebugManager.printLog("--------- openInNewBrowser=android ----------");
			if (url.startsWith("pokecolo://")) {
				InnerLinkM link = new InnerLinkM(url);
				HashMap paramMap = link.paramhash;

				if (paramMap.containsKey("url")) {
					url = paramMap.get("url").toString();
				} else if (paramMap.containsKey("link")) {
					url = paramMap.get("link").toString();
				}
			}

			Intent playIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(playIntent);

			finish();
		} else if (url.startsWith("pokecolo://")) {
			// The close notice is sent only when openInnerLink reports success, but the activity
			// finishes either way.
			if (openInnerLink(url)) {
				// アプリ内リンクを開けたら一対一トーク画面に閉じるよう通知する。
				Intent i = new Intent(ACTION_CLOSE_ONETOONE);
				LocalBroadcastManager.getInstance(this).sendBroadcast(i);
			}

			finish();
		} else {
			// The activity stays open with the dialog, and onDismissDialog finishes it.
			openWebDialog(url);
		}

	}

	/**
	 * ダイアログが閉じられたらアクティビティを終了します。
	 * @param dialogId
	 */
	@Override
	public void onDismissDialog(int dialogId) {
		super.onDismissDialog(dialogId);

		finish();
	}

	/**
	 * ポップアップメッセージのボタンが押されたときの処理
	 * @param view ビューオブジェクト
	 * @param id ID
	 * @param bundle パラメータバンドル
	 */
	@Override
	protected void handlePopupButtons(View view, int id, Object bundle ){
		super.handlePopupButtons(view, id, bundle);

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
