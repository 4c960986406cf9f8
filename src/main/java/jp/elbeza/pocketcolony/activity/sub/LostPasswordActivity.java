/*
 * Screen where a user asks for a password reissue by entering the login ID (an email address).
 * onCreate loads a background image from assets, sizes every view from a scale factor based on a
 * 640-wide design, and loads per-density images into an RmpManager; a text watcher enables the
 * reissue button only while the field has text. The reissue button validates the input, shows a
 * loading indicator and sends the ID to "/rpc/usr/resetpassword" on a UserThread, whose completion
 * listener posts the result dialogs to the UI thread. The success dialog's button is routed
 * through handlePopupButtons back to the previous screen, and onDestroy releases the bitmap and
 * manager that onCreate created.
 */
package jp.elbeza.pocketcolony.activity.sub;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.util.CommonUtil;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.user.LoginM;
import jp.elbeza.pocketcolony.service.user.UserThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.utility.RmpManager;
import jp.elbeza.pocketcolony.utility.StringUtil;
import jp.elbeza.pocketcolony.utility.Util;
import jp.elbeza.pocketcolony.utility.ViewUnbindHelper;

/**
 * ログインパスワードを忘れる場合の処理
 */
public class LostPasswordActivity extends AbstractSubActivity {
	
	/** 共通フォントサイズ */
	private int FONT_SIZE					=	26;
	
	/** スケールファクタ */
	private float SC_FACTOR;
	
	/** ログインIDフィールド */
	private EditText etMail;
	// 再発行ボタン
	private Button reissuePassword;
	
	/** 背景イメージ */
	private Bitmap bg;
	
	/** DPI別画像管理クラス */
	private RmpManager rmpManager;
	
	/** TopActivity直接呼び出し時の演出に使用 */
	private boolean calledDirect;
	
	/**
	 * Both start as null so the bg == null check in onCreate loads the background and _loadBitmap
	 * begins with no manager to clear.
	 */
	public LostPasswordActivity() {
		bg = null;
		rmpManager = null;
	}

	/**
	 * 開始時
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before any findViewById call below, or those lookups would
		// return null.
		setContentView(R.layout.scr_act_lostpassword);
		
		// 背景を読ませる
		try {
			// The background is decoded only when none is held; on IOException the stack trace is
			// printed and the screen keeps whatever background the layout defines.
			if (bg == null) {
				InputStream i = this.getAssets().open(PC_ItemFolderPolicy.getImagePathLoginWithFileName("bg_toroku_ip5"));
				bg = BitmapFactory.decodeStream(i);
				findViewById( R.id.i_lay_background ).setBackgroundDrawable(new BitmapDrawable(getResources(), bg));
			}
		}
		catch(IOException ex) {
			ex.printStackTrace();
		}

		// スケールファクタ
		SC_FACTOR = PC_Variables.getDisplayMetrics(this).screenWidth / 640.0f;
		
		// 画像を事前に読み込む
		_loadBitmap();
		
		// 画面レイアウトを行う
		_fitLayout();

		etMail = (EditText) findViewById(R.id.i_edt_top);
		reissuePassword = (Button) findViewById(R.id.i_btn_reissue_password);
		// Only onTextChanged acts: a length above zero enables the reissue button, and clearing
		// the field disables it again.
		etMail.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(etMail.getText().length() > 0) {
					reissuePassword.setEnabled(true);
				}else {
					reissuePassword.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		
		// The flag is set unconditionally, so the fade-in below and the fade-out in onBackPressed
		// run every time this screen opens and closes.
		calledDirect = true;

		// TOPActivityを直接呼び出した場合のみ、フェードイン演出
		if (calledDirect) {
			overridePendingTransition(R.anim.ani_enter, 0);
		}
	}
	
	/**
	 * バックキー時
	 */
	public void onBackPressed()
	{
		super.onBackPressed();
		
		// TOPActivityを直接呼び出した場合のみ、フェードアウト演出
		if (calledDirect) {
			// Called after super.onBackPressed so the exit animation replaces the default
			// transition of the closing activity.
			overridePendingTransition(0, R.anim.ani_exit);
		}
	}

	/**
	 * 再開時
	 */
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * 停止時
	 */
	protected void onStop() {
		super.onStop();
	}

	/**
	 * アクティブ時
	 */
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 終了前
	 */
	protected void onDestroy() 
	{
		// 背景を解放
		if (bg != null) {
			// The background is detached before recycle so the view never draws a recycled bitmap;
			// hasJellyBean chooses setBackground or the older setBackgroundDrawable, and any
			// exception is ignored.
			try {
				if( Util.hasJellyBean() ) {
					findViewById( R.id.i_lay_background ).setBackground( null );
				}else { 
					findViewById( R.id.i_lay_background ).setBackgroundDrawable(null); 
				}
				bg.recycle();
				bg = null;
			}
			catch(Exception e) {}
		}
		
		// Frees the per-density bitmaps registered in _loadBitmap.
		if (rmpManager != null) {
			rmpManager.clear();
			rmpManager = null;
		}
		
		ViewUnbindHelper.unbindReferences(this, R.id.i_lay_background);
		
		super.onDestroy();
	}
	
	/**
	 * handleButtons
	 * ボタン押下時の処理
	 * 
	 * 共通処理はsuper.handleButtons()で行われます。
	 */
	public void handleButtons(View v) 
	{
		// Shared handling runs first, then this screen dispatches on the pressed view's id.
		super.handleButtons(v);
		
		if (v.getId() == R.id.i_btn_titlebar_l) {
			onBackPressed();
		}
		else if (v.getId() == R.id.i_btn_titlebar_r) {
			// [?]ボタン：SEはボタンで処理
			buttonClickSound(v);
			
			// 問い合わせダイアログ
			runOnUiThread(new Runnable() {
				public void run() {
					
					// Text from support_msg.txt wins; if it is empty, the string resource is shown
					// instead.
					String mailMessage = ResourcesUtil.getMessageFromFile("support_msg.txt");
					String displayMessage = "";
					// 設定ファイルが開けない場合の文言
					if (CommonUtil.isEmptyString(mailMessage)) {
						displayMessage = getString(R.string.m_inquiry_support_notice);
					}
					// 設定ファイルが開けた場合はそちらを優先
					else {
						displayMessage = mailMessage;
					}
					
					Bundle b = NotificationDialog.makeBundle(
						getString(R.string.l_notice),
						displayMessage,
						1,
						37693
					);
					
					String [] btns = new String[1];
					btns[0] = getString(R.string.l_confirm_2);
					b.putBoolean("set_margin",true);
					b.putStringArray("buttonNames", btns);
					// The runnable may run after the activity starts finishing, so the dialog is
					// shown only while it is still active.
					if( !isFinishing() ) {
						showDialog(58764, b);
					}
				}
			});
			
		}
		// 再発行ボタン
		else if (v.getId() == R.id.i_btn_reissue_password) {
			// This is the same field as etMail, re-read by id to get the current text.
			EditText e = (EditText) findViewById(R.id.i_edt_top );
			String id = e.getText().toString();
			// ログインIDが入力されている場合
			if (id != null && id.length() > 0) {
				// Non-email input shows an error dialog and returns before any request is made; an
				// empty field goes to the else branch instead.
				if( !StringUtil.isEmailValidator(id) )
				{
					Bundle b = NotificationDialog.makeBundle(
						"",
						getString(R.string.l_setting_account_mail04)
					);
					b.putBoolean("set_margin",true);
					if( !isFinishing() ) {
						showDialog(58764, b);
					}
					return;
				}

				// Loading is shown before the thread starts and hidden in the listener for both
				// success and failure.
				this.showLoading(true, "");

				// The ID is sent as the "loginid" parameter, and the listener is attached before
				// start() launches the request.
				UserThread ut = new UserThread("/rpc/usr/resetpassword");
				ut.addParam("loginid", id);
				ut.setCompleteListener(new PocketColonyCompleteListener() {

					@Override
					public void onCompleteAction(final JsonResultModel jm) {
						// The loading indicator is hidden first, whatever the outcome.
						runOnUiThread(hideLoading);
						if(jm.success)
						{
							// On success the result is cast to LoginM; its displaymsg becomes the
							// dialog text.
							final LoginM m = (LoginM)jm.getResultData();
							
							runOnUiThread(new Runnable() {
								public void run() {
									// 再発行ボタンを無効化
									Button btn = (Button) findViewById(R.id.i_btn_reissue_password);
									// Disabling prevents a second request from this screen, but
									// editing the field re-enables the button through the text
									// watcher.
									btn.setBackgroundResource(R.drawable.btn_reissue_password_on);
									btn.setEnabled(false);													
									DebugManager.printLog("-------------- reset password time = " + System.currentTimeMillis() / 1000L + " --------------");
									// The time is stored in whole seconds, e.g. 5,250 ms divides
									// to 5.
									ResourcesUtil.saveLongPreference("pk_last_reset_password", System.currentTimeMillis() / 1000L);
									// dialog表示
									// タイトル：（空白）
									Bundle b = NotificationDialog.makeBundle(
										"",
										m.displaymsg,
										1,
										37714
									);
									
									String [] btns = new String[1];
									btns[0] = getString(R.string.l_goto_login);
									b.putStringArray("buttonNames", btns);
									b.putBoolean("set_margin",true);
									if( !isFinishing() ) {
										// The 37714 passed to makeBundle above is the same value
										// handlePopupButtons checks to return to the previous
										// screen.
										showDialog(58787, b);
									}
								}
							});
						}
						else
						{
							runOnUiThread(new Runnable(){
								public void run() {
									// Failure text is built from the whole result by
									// ErrorMessageUtil.
									if( !isFinishing() ) {
										showDialog(
											58764,
											NotificationDialog.makeBundle(
												"",
												ErrorMessageUtil.makeErrorMessage(jm)
											)
										);
									}	
								}
							});
						}
					}
				});
				
				// The request starts only here, after its parameter and listener are set.
				ut.start();
				
			} else {
				// 未入力エラー
				Bundle b = NotificationDialog.makeBundle(
					"",
					getString(R.string.m_lost_password_input_null_error));
				b.putBoolean("set_margin",true);
				if( !isFinishing() ) {
					showDialog(58764, b);
				}
			}
		}
	}
	
	protected void handlePopupButtons(
		View v,
		int dialogId,
		Object data
	)
	{
		// 37693 is the value given to the support dialog's bundle; only its negative button opens
		// the mail intent, built with an empty note.
		if (dialogId == 37693) {
			final String note = "";
			if (v.getId() == R.id.i_btn_negative) {
				Intent intent = Util.getLoginInquiryMailIntent(note);
				startActivity(intent);
			}
		}
		else if( dialogId == 37714 ) {
			// Any button on the success dialog leaves this screen.
			onBackPressed();
		}
	}

	/**
	 * RmpManagerへのビットマップ読み込み処理
	 */
	private void _loadBitmap()
	{
		// Clears an existing manager first, so a repeated call does not keep the previous bitmaps
		// alive.
		if( rmpManager != null )
		{
			rmpManager.clear();
			rmpManager = null;
		}
		
		// Each add call pairs a view id with a drawable, set either as that view's background or
		// as its image source.
		rmpManager = new RmpManager( this, getWindow() );

		// DPI別画像読み込み
		rmpManager.addBackgroundBitmap(R.id.i_lay_content, R.drawable.bgi_signinup_box);	// 外枠
		rmpManager.addBackgroundBitmap(R.id.i_edt_top, R.drawable.bgi_input_box_460);	// 入力欄エリア
		rmpManager.addSrcBitmap(R.id.i_img_title, R.drawable.title_lost_password);		// タイトル文字列
	}
	
	/**
	 * 画面レイアウトを設定する
	 */
	private void _fitLayout()
	{
		
		// タイトルバー
		LayoutUtil.setHeight
		(
			LayoutUtil.LayoutType.LINEAR,
			findViewById(R.id.i_lay_sign_titlebar),
			(int)(122.0f * SC_FACTOR)
		);

		// [＜]ボタン
		LayoutUtil.setPositionAndSize
		(
			LayoutUtil.LayoutType.FRAME,
			findViewById(R.id.i_btn_titlebar_l),
			(int)(18.0f * SC_FACTOR),
			(int)(10.0f * SC_FACTOR),
			(int)(70f * SC_FACTOR),
			(int)(74f * SC_FACTOR)
		);
		
		// 「パスワード再発行」の文字列画像
		LayoutUtil.setPositionAndSize
		(
			LayoutUtil.LayoutType.FRAME,
			findViewById(R.id.i_img_title),
			-100000,
			(int)(10.0f * SC_FACTOR),
			(int)(470f * SC_FACTOR),
			(int)(64f * SC_FACTOR)
		);
		
		// [?]ボタン
		LayoutUtil.setPositionAndSize
		(
			LayoutUtil.LayoutType.FRAME,
			findViewById(R.id.i_btn_titlebar_r),
			(int)(554.0f * SC_FACTOR),
			(int)(10.0f * SC_FACTOR),
			(int)(70f * SC_FACTOR),
			(int)(78f * SC_FACTOR)
		);		

		// DPI別背景画像はフレーム内の外枠となる
		
		// 外枠部分
		FrameLayout flLaySignin = (FrameLayout)findViewById(R.id.i_lay_content);
		// All sizes scale from the 640-wide design, e.g. a 1080 px wide screen gives 1.6875, so
		// this frame becomes 988 px wide (586 × 1.6875 = 988.875, truncated) and 1012 px tall.
		LayoutUtil.setPositionAndSize
		(
			LayoutUtil.LayoutType.FRAME,
			flLaySignin,
			-100000,
			(int)(8.0f * SC_FACTOR),
			(int)(586.0f * SC_FACTOR),
			(int)(600.0f * SC_FACTOR)
		);
		
		// The padding insets the label, field, comment and button inside the frame image.
		flLaySignin.setPadding
		(
			(int)(63.0f * SC_FACTOR),	// L
			(int)(58.0f * SC_FACTOR),	// T
			(int)(63.0f * SC_FACTOR),	// R
			(int)(66.0f * SC_FACTOR) 	// B
		);

		TextView txtTag		= (TextView)findViewById(R.id.i_txt_top);	// メールアドレスタグ
		EditText editId		= (EditText)findViewById(R.id.i_edt_top);	// ログインIDフィールド
		TextView txtCmt = (TextView) findViewById(R.id.i_txt_cmt);	// コメント
		Button btnReissue = (Button) findViewById(R.id.i_btn_reissue_password);	// 再発行ボタン

		// With a scale of 1.6875 the 26 px font becomes 43 px (43.875 truncated), and the comment
		// text's 24 px becomes 40 px.
		txtTag.setTextSize		(TypedValue.COMPLEX_UNIT_PX, (int)(FONT_SIZE * SC_FACTOR));
		txtTag.setTextColor(-4562077);
		txtTag.setText(R.string.l_signin_tag_mail);
		editId.setTextSize		(TypedValue.COMPLEX_UNIT_PX, (int)(FONT_SIZE * SC_FACTOR));
		editId.setTextColor(-16777216);
		editId.setPadding		((int)(20.0f * SC_FACTOR), 0, (int)(20.0f * SC_FACTOR), 0);
		txtCmt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((FONT_SIZE - 2) * SC_FACTOR));
		txtCmt.setTextColor(-2847861);
		
		// 各部品位置合わせ
		LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, txtCmt, -100000, (int) (46.0f * SC_FACTOR));

		// The field and button use the LINEAR layout type, so their offsets are relative to the
		// views above them in the frame.
		LayoutUtil.setPositionAndSize
		(
			LayoutUtil.LayoutType.LINEAR, editId,
			-100000,
			(int)(10.0f * SC_FACTOR),
			(int)(460.0f * SC_FACTOR),
			(int)(70f * SC_FACTOR)
		);
		
		LayoutUtil.setPositionAndSize
		(
			LayoutUtil.LayoutType.LINEAR,
			btnReissue,
			-100000,
			(int)(40.0f * SC_FACTOR),
			(int)(384.0f * SC_FACTOR),
			(int)(104f * SC_FACTOR)
		);

	}
	
	/**
	 * buttonClickSound
	 * ボタンタッチ時の音を出す
	 */
	private void buttonClickSound(View v)
	{
		// The sound plays only for a non-null view, and playback errors are swallowed so a failed
		// sound never blocks the button's action.
		if (v != null) {
			try {
				SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
			}
			catch(Exception e) {}
		}
	}
	
	private Runnable showLoading = new Runnable() {
		public void run() {
			showLoading(true, "");
		}
	};
	
	/**
	 * Posted by the reset-password listener so the indicator is hidden on the UI thread before a
	 * result dialog is shown.
	 */
	private Runnable hideLoading = new Runnable() {
		public void run() {
			showLoading(false, "");
		}
	};
}
