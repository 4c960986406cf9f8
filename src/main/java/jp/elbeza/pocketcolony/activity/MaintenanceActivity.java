/*
 * Shows a maintenance notice over an asset background and ends the app when the user closes it.
 * The message arrives as the "ba_mtnc_msg" intent extra: text starting with "<html" goes to a
 * WebView, and anything else goes to a TextView. Closing, either by the button handler or Back,
 * sends an "activity_finish" broadcast. This activity's own registered receiver answers it by
 * backgrounding the task, finishing and killing the process. fitLayout sizes each view as a
 * fraction of the screen width.
 */
package jp.elbeza.pocketcolony.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;

public class MaintenanceActivity extends FragmentActivity {
	/**
	 * Equal to 1/640, so text size is proportional to a 640-px design width. For example, 1080 *
	 * 0.0015625 * 24 = 40.5, which truncates to 40 px.
	 */
	public static final double FONT_RATE = 0.0015625;

	/*****************************/
	/*			システム		 */
	/*****************************/
	/**
	 *　アプリ終了通知を受け取るレシーバ
	 */

	private BroadcastReceiver closeAllReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The task is moved back and finished before the process is killed, since nothing runs
			// after killProcess.
			moveTaskToBack(true);
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	};

	private Bitmap bg = null;
	/**
	 * アセットフォルダの画像を設定する
	 */
	private void setBackgroundAssetFilename( View view, String assets ) {
		try {
			// The bitmap is decoded only once and kept in a field so onDestroy can release it.
			if( bg == null ) {
				bg = BitmapFactory.decodeStream(getAssets().open(assets));
				view.setBackgroundDrawable(new BitmapDrawable(getResources(), bg));
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_act_maintenance);

		// 背景設定
		setBackgroundAssetFilename(findViewById(R.id.i_lay_background),
				PC_ItemFolderPolicy.getImagePathLoginWithFileName("maintenance_bg")
		);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From API 33 a registered receiver needs an export flag, and RECEIVER_NOT_EXPORTED
			// limits it to broadcasts from this app.
			registerReceiver(closeAllReceiver, new IntentFilter("activity_finish"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(closeAllReceiver, new IntentFilter("activity_finish"));
		}

		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			String message = bundle.getString("ba_mtnc_msg");
			TextView mtncText = (TextView)findViewById(R.id.i_txt_mtnc_message);
			WebView mtncWeb = (WebView)findViewById(R.id.i_web_message);

			if( message != null ) {
				// Weborかテキストか判断
				if( message.startsWith("<html") ) {
					mtncWeb.loadUrl("about:blank");

					// The HTML is loaded as inline data, decoded as UTF-8, with no base URL.
					mtncWeb.loadDataWithBaseURL(null, message, "text/html", "utf-8", null);

					mtncText.setVisibility(View.GONE);
					mtncWeb.setVisibility(View.VISIBLE);
				} else {
					mtncText.setText(message);

					mtncText.setVisibility(View.VISIBLE);
					mtncWeb.setVisibility(View.GONE);
				}
			}
		}

		fitLayout();
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered first, so a close broadcast cannot reach an activity being
		// destroyed.
		unregisterReceiver(closeAllReceiver);
		super.onDestroy();

		if( bg != null ) {
			View view = findViewById(R.id.i_lay_background);
			if(view != null){
				// The drawable is detached before recycle so the view never draws a recycled
				// bitmap.
				view.setBackgroundDrawable(null);
			}
			bg.recycle();
			bg = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed () {
		// Back behaves like the close button. closeMaintenance takes a View so it can serve as a
		// click handler, and null is passed here.
		closeMaintenance(null);
	}

	public void closeMaintenance(View v) {
		DebugManager.printLog("maintance view close  : app finish");
		sendBroadcast(new Intent("activity_finish"));
	}

	/**
	 *
	 * メンテナンス項目をレイアウトする
	 */
	private void fitLayout() {

		int width;
		// Falls back to the default display's pixel width when the shared metrics are not yet set.
		if (PC_Variables.getDisplayMetrics(null) == null){
			PC_Variables.MyDisplayMetrics newDisplayMetrics = new PC_Variables.MyDisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(newDisplayMetrics);
			width = newDisplayMetrics.widthPixels;
		}
		else{
			width = PC_Variables.getDisplayMetrics(null).screenWidth;
		}

		// 背景
		{
			View layout_background = findViewById(R.id.i_lay_background);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout_background.getLayoutParams();
			// Height tracks width. For example, a 1080-px width gives (int)(1.775 * 1080) = 1917
			// px.
			params.height = (int) (1.775 * width);
			layout_background.setLayoutParams(params);
		}

		// 閉じるボタン
		{
			Button btn_Close = (Button) findViewById(R.id.i_btn_close);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) btn_Close.getLayoutParams();
			params.width = (int) (0.1125 * width);
			params.height = (int) (0.1219 * width);
			btn_Close.setLayoutParams(params);
		}

		// メッセージ枠
		{
			ScrollView scr_Message = (ScrollView) findViewById(R.id.i_sv_message);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scr_Message.getLayoutParams();
			params.width = (int) (0.8088 * width);
			params.height = (int) (0.7517 * width);
			params.setMargins( 0, (int)(0.2269 * width), 0, 0 );
			scr_Message.setLayoutParams(params);

			WebView webview = (WebView) findViewById(R.id.i_web_message);
			// The WebView gets the same LayoutParams object as the ScrollView, with the same size
			// and top margin.
			params = (FrameLayout.LayoutParams) scr_Message.getLayoutParams();

			params.width = (int) (0.8088 * width);
			params.height = (int) (0.7517 * width);
			params.setMargins( 0, (int)(0.2269 * width), 0, 0 );
			webview.setLayoutParams(params);
		}

		// メッセージの大きさ調整
		{
			TextView txt_MtncMessage = (TextView) findViewById(R.id.i_txt_mtnc_message);
			// Uses the FONT_RATE formula, giving 24 px at 640 wide.
			txt_MtncMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(width * FONT_RATE*24) );
		}
	}


}
