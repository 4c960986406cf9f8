/*
 * Shows the screen for writing a comment on a board thread. It scales every view from a
 * 640-pixel-wide design to the device width and keeps a remaining-character counter updated while
 * the user types. When the write button is pressed it rejects blank text and enforces a resubmit
 * interval per catid, then posts catid, tno and the text in a BbsThread. onCreate reads the intent
 * extras, sizes the views through the three fitLayout methods, and only then wires the listeners.
 * A successful post hides the keyboard and finishes with RESULT_OK; a failure shows a notification
 * dialog and keeps the screen open.
 */
package jp.elbeza.pocketcolony.activity.sub;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AbstractActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.AdjustSDKEventHelper;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.social.BbsThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.utility.StringUtil;
import jp.elbeza.pocketcolony.utility.Util;

public class BoardSubCommentWriteActivity extends AbstractActivity {

	/**
	 * Scratch layout params reused by the fitLayout methods. Each cast must match the type of the
	 * view's parent layout, or getLayoutParams casting throws ClassCastException.
	 */
	private LinearLayout.LayoutParams lllp;
	private FrameLayout.LayoutParams fllp;
	private RelativeLayout.LayoutParams rllp;
	private FrameLayout.LayoutParams listFllp;

	EditText etcomment;
	TextView tvtextcnt;

	/**
	 * Maximum comment length in characters. The counter shows this value minus the current text
	 * length.
	 */
	private static final int LIMIT_TEXT_COUNT = 200;

	/**
	 * Scale factor from the 640-pixel design width to the real screen. It stays 0 until onCreate
	 * sets it, so sizing done before that gives zero-sized views.
	 */
	private double SCR_WIDTH 	= 0;

	/**
	 * Shared view references that each sizing step reassigns. Each one only holds whichever view
	 * was sized last.
	 */
	private FrameLayout fl;
	private LinearLayout ll;
	private RelativeLayout rl;
	private Button btn;
	private ImageView iv;
	private ImageButton ib;
	private ListView lv;
	private TextView tv;
	private Button bwrite;

	/**
	 * Set from the "vipui" extra. It switches the header and background to the VIP images and
	 * hides the title logo.
	 */
	private boolean vipui 		= false;

	InputMethodManager imm;

	/**
	 * Thread coordinates taken from the intent and sent with the post. catid also keys the stored
	 * last-post time used for the resubmit check.
	 */
	private int catid;
	private int tno;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_act_comment_write);

		// Example: a 1080-pixel-wide screen gives 1080 / 640.0 = 1.6875, so a 122-pixel design
		// height becomes (int)205.875 = 205.
		SCR_WIDTH 	= PC_Variables.getDisplayMetrics(BoardSubCommentWriteActivity.this).screenWidth / 640.0;

		// Read before the fitLayout calls, because fitLayoutHeader and fitLayoutContentBg branch
		// on it.
		vipui = getIntent().getExtras().getBoolean("vipui");

		// These calls need setContentView to have run and SCR_WIDTH to be set, because they look
		// views up and multiply every size by the factor.
		fitLayoutHeader();
		fitLayoutContentBg();
		fitLayoutContents();

		imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);

		catid = getIntent().getExtras().getInt("catid");
		tno = getIntent().getExtras().getInt("tno");

		TextView title = (TextView)findViewById(R.id.i_txt_title);
		title.setText(getString(R.string.l_comment_title));

		bwrite = (Button)findViewById(R.id.i_btn_write);
		etcomment = (EditText)findViewById(R.id.i_edit_comment);

		tvtextcnt = (TextView)findViewById(R.id.i_text_cnt);

		etcomment.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any non-empty text enables the button, including text made only of spaces. The
				// click handler re-checks the text after trimming spaces.
				if(etcomment.getText().toString().length() > 0) {
					bwrite.setEnabled(true);
				} else {
					bwrite.setEnabled(false);
				}

				// Example: 15 typed characters give 200 - 15 = 185, which is formatted into the
				// counter string.
				int restCount = LIMIT_TEXT_COUNT - s.length();
				String sf = getString(R.string.f_comment_text_count_bbs, restCount);
				tvtextcnt.setText(String.valueOf(sf));
			}
		});
		bwrite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Text made only of spaces counts as empty and shows the error dialog instead of
				// posting.
				if(StringUtil.isEmptyString(StringUtil.trimOnlySpace(etcomment.getText().toString()))) {
					runOnUiThread(etcommentInvalid);
				} else {
					// nsec is the resubmit interval from the startup parameters, and ltm is the
					// last post time stored for this catid.
					int nsec = PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.time_of_term.bbs_comment_resubmit;
					long ltm = PocketColonyDirector.getInstance().getBbsCommentPostTime(catid);
					// When the interval has not passed, an alert is shown. The return also skips
					// the page-view event at the end.
					if(!Util.checkRepostWithLimitSec(nsec, ltm)) {
						runOnUiThread(showBbsPostLimitAlert);
						return;
					}
					// The time is stored before the request is sent, so a post that later fails
					// still starts the wait window.
					PocketColonyDirector.getInstance().setBbsCommentPostTime(catid, System.currentTimeMillis());

					// For catid 701 or 801 the code saves a preference flag and passes a JSON
					// object with value 1 and a fixed key to the native side.
					if (catid == 701) {
						ResourcesUtil.saveBoolPreference("pk_key_oshiete_comento", true);
						int val = 1;
						String setJson = "{\"data\":{\"value\":" + String.valueOf(val) + ", \"key\":\"KEY_SAPOTA_OSHIETE_COMENTO\"}}";
						JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_NEW_REVIEW_POPUP_INFO.value(), setJson);
					}
					if (catid == 801) {
						ResourcesUtil.saveBoolPreference("pk_key_sapota_senyo_sure_comento", true);
						int val = 1;
						String setJson = "{\"data\":{\"value\":" + String.valueOf(val) + ", \"key\":\"KEY_SAPOTA_SENYO_SURE_COMENTO\"}}";
						JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_NEW_REVIEW_POPUP_INFO.value(), setJson);
					}

					// The text is sent as typed, without the trimming used for the blank check.
					BbsThread thread = new BbsThread("/rpc/social/bbs/comment/add");
					thread.addParam("catid", catid);
					thread.addParam("tno", tno);
					thread.addParam("text", etcomment.getText().toString());
					thread.setCompleteListener(new PocketColonyListener(BoardSubCommentWriteActivity.this, false) {
						@Override
						public void onCompleteAction(final JsonResultModel result) {
							// The result is handled on the UI thread because it touches views, the
							// dialog and finish().
							runOnUiThread(new Runnable() {
								public void run() {

									if( result.isSuccess()) {
										imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0);

										setResult(RESULT_OK);
										finish();
									} else {
										// The isFinishing check keeps a dialog from being shown on
										// an activity that is closing.
										if( !isFinishing()) {
											showDialog( 58764, NotificationDialog.makeBundle( "", ErrorMessageUtil.makeErrorMessage( result)));
										}
									}

									// The loading indicator is cleared in both branches.
									showLoading(false, null);
								}
							});
						}

						@Override
						protected void onComplete(JsonResultModel results, Object target) {
						}
					});
					thread.start();

					// The result is posted through runOnUiThread, so a result arriving from
					// another thread queues behind this handler and the indicator is shown before
					// it is hidden.
					showLoading(true, "");
				}

				// Reached both for blank-text attempts and for posts, but not for rate-limited
				// ones.
				AdjustSDKEventHelper.getInstance().adjustSdkSendKpiPageViewBBSReply();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The keyboard is hidden before the default back handling closes the screen.
		if (imm != null && imm.isAcceptingText()) {
			imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0);
		}
		super.onBackPressed();
	}

	/**
	 * Delegates to onBackPressed so the same keyboard hiding applies.
	 */
	public void onBtnBack( View v) {
		onBackPressed();
	}

	@Override
	public void onClose(View view) {

		// Hides the keyboard the same way as onBackPressed before the base close runs.
		if (imm != null && imm.isAcceptingText()) {
			imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0);
		}

		super.onClose(view);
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

	private Runnable showBbsPostLimitAlert = new Runnable() {
		public void run() {
			if( !isFinishing()) {
				// Uses an empty title and the post-limit message.
				BoardSubCommentWriteActivity.this.showDialog( 58764, NotificationDialog.makeBundle( "", getString(R.string.l_board_post_limit_err)));
			}
		}
	};

	private Runnable etcommentInvalid = new Runnable() {
		public void run() {
			if( !isFinishing()) {
				// Unlike the limit alert, this dialog has an error title and two extra numeric
				// arguments for NotificationDialog.
				BoardSubCommentWriteActivity.this.showDialog( 58764, NotificationDialog.makeBundle( getString(R.string.l_error), getString(R.string.l_comment_err_2), 1, 37725));
			}
		}
	};
	
	/**
	 * Sizes the header in design pixels scaled by SCR_WIDTH. With vipui set, it swaps the header
	 * background and hides the logo.
	 */
	private void fitLayoutHeader() {
	//ヘッダー
		fl = (FrameLayout)findViewById(R.id.i_lay_title);
		if (vipui) {
			fl.setBackgroundResource( R.drawable.bgi_header_vipboard);
		}
		lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
		// The header is 122 design pixels tall. Example: at a factor of 1.5 it becomes 183.
		lllp.height = (int)(122.0*SCR_WIDTH);
		fl.setLayoutParams(lllp);

		//ヘッダー部-タイトルロゴ
		iv = (ImageView)findViewById(R.id.i_board_title);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, iv, (int)(198.0*SCR_WIDTH), (int)(10.0*SCR_WIDTH), (int)(244.0*SCR_WIDTH), (int)(60.0*SCR_WIDTH));
		if (vipui) {
			iv.setVisibility(View.GONE);
		}

		//戻るボタン
		btn = (Button)findViewById(R.id.i_btn_back_header);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btn, (int)(18.0*SCR_WIDTH), (int)(10.0*SCR_WIDTH), (int)(70.0*SCR_WIDTH), (int)(74.0*SCR_WIDTH));

		//書き込みボタン
		btn = (Button)findViewById(R.id.i_btn_write);
		// This is the same write button that onCreate later enables and disables.
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btn, (int)(502.0*SCR_WIDTH), (int)(10.0*SCR_WIDTH), (int)(120.0*SCR_WIDTH), (int)(78.0*SCR_WIDTH));
	}
	
	private void fitLayoutContentBg() {
	// COLONYやVIP COLONYの形がわかる背景
		if( vipui ) {
			fl = (FrameLayout)findViewById(R.id.i_lay_background);
			// In VIP mode a full-screen background is loaded from an asset path and shown.
			// Otherwise the view keeps its layout visibility.
			setBackgroundAssetFilename( fl, PC_ItemFolderPolicy.getImagePathImage2CommonBg("bg_vipboard"));

			// 640 by 1136 design pixels covers the whole design canvas.
			LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, fl, (int)(640*SCR_WIDTH), (int)(1136*SCR_WIDTH));
			fl.setVisibility(View.VISIBLE);
		}

	//リストボックスの背景（共通）
		ll = (LinearLayout)findViewById(R.id.bg_popuplist);
		fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
		// The list frame is inset 15 design pixels on the left, right and bottom, with no top
		// margin.
		fllp.setMargins((int)(15.0*SCR_WIDTH),(int)(0*SCR_WIDTH),(int)(15.0*SCR_WIDTH),(int)(15.0*SCR_WIDTH));
		ll.setLayoutParams(fllp);

		// The frame is built from a grid of images. The corners get both dimensions, while the
		// middle pieces get only one, so they stretch along the other. Top pieces are 22 pixels
		// tall and bottom pieces are 46.
		iv 	= (ImageView)findViewById(R.id.bg_popuplist_lt);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(22.0*SCR_WIDTH);
		lllp.height = (int)(22.0*SCR_WIDTH);
		iv.setLayoutParams(lllp);

		iv 	= (ImageView)findViewById(R.id.bg_popuplist_mt);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.height = (int)(22.0*SCR_WIDTH);
		iv.setLayoutParams(lllp);

		iv 	= (ImageView)findViewById(R.id.bg_popuplist_rt);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(22.0*SCR_WIDTH);
		lllp.height = (int)(22.0*SCR_WIDTH);
		iv.setLayoutParams(lllp);

		iv 	= (ImageView)findViewById(R.id.bg_popuplist_ml);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(22.0*SCR_WIDTH);
		iv.setLayoutParams(lllp);

		iv 	= (ImageView)findViewById(R.id.bg_popuplist_mr);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(22.0*SCR_WIDTH);
		iv.setLayoutParams(lllp);

		iv 	= (ImageView)findViewById(R.id.bg_popuplist_lb);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(22.0*SCR_WIDTH);
		lllp.height = (int)(46.0*SCR_WIDTH);
		iv.setLayoutParams(lllp);

		iv 	= (ImageView)findViewById(R.id.bg_popuplist_mb);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.height = (int)(46.0*SCR_WIDTH);
		iv.setLayoutParams(lllp);

		iv 	= (ImageView)findViewById(R.id.bg_popuplist_rb);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(22.0*SCR_WIDTH);
		lllp.height = (int)(46.0*SCR_WIDTH);
		iv.setLayoutParams(lllp);
	}

	/**
	 * Sizes the title, the comment box and the counter. It also hides the privacy, pokeshow,
	 * pickup and clear controls, so only text entry remains visible.
	 */
	private void fitLayoutContents() {
	//タイトル
		tv = (TextView)findViewById(R.id.i_txt_title);
		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		lllp.width = (int)(560.0*SCR_WIDTH);
		lllp.height = (int)(68.0*SCR_WIDTH);
		lllp.setMargins((int)(40.0*SCR_WIDTH),(int)(25.0*SCR_WIDTH),0,0);
		tv.setLayoutParams(lllp);
		// Text sizes are set in raw pixels, so they scale with SCR_WIDTH like the layout rather
		// than with the font scale.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(34.0*SCR_WIDTH));

	//コンテントBG
		fl = (FrameLayout)findViewById(R.id.lay_content);
		lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
		lllp.height = (int)(250.0*SCR_WIDTH);
		lllp.setMargins((int)(40.0*SCR_WIDTH),(int)(16.0*SCR_WIDTH),(int)(39.0*SCR_WIDTH),0);
		fl.setLayoutParams(lllp);

		// The top, middle and bottom background strips are all 561 design pixels wide. Only the
		// middle strip has no fixed height.
		iv 	= (ImageView)findViewById(R.id.bg_content_top);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(561.0*SCR_WIDTH);
		lllp.height = (int)(23.0*SCR_WIDTH);
		iv.setLayoutParams(lllp);

		iv 	= (ImageView)findViewById(R.id.bg_content_mid);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(561.0*SCR_WIDTH);
		iv.setLayoutParams(lllp);

		iv 	= (ImageView)findViewById(R.id.bg_content_bottom);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(561.0*SCR_WIDTH);
		lllp.height = (int)(24.0*SCR_WIDTH);
		iv.setLayoutParams(lllp);
		
	//コメント編集
		etcomment = (EditText)findViewById(R.id.i_edit_comment);
		etcomment.setPadding(
				(int)(20*SCR_WIDTH), (int)(20*SCR_WIDTH), 
				(int)(20*SCR_WIDTH), (int)(20*SCR_WIDTH));
		etcomment.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(30*SCR_WIDTH));


	//文字数カウント
		tv = (TextView)findViewById(R.id.i_text_cnt);
		// The counter sits in a FrameLayout, so FrameLayout params are used here.
		fllp = (FrameLayout.LayoutParams)tv.getLayoutParams();
		fllp.topMargin = (int)(10*SCR_WIDTH);
		fllp.leftMargin = (int)(41*SCR_WIDTH);
		tv.setLayoutParams(fllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(28.0*SCR_WIDTH));

	//非公開設定を行う枠表示
		btn = (Button)findViewById(R.id.i_btn_privacy_bounds);
		btn.setVisibility(View.GONE);

		fl = (FrameLayout) findViewById( R.id.i_lay_privacy_bounds);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, fl, (int)(73.0*SCR_WIDTH), (int)(0.0*SCR_WIDTH), (int)(275.0*SCR_WIDTH), (int)(79.0*SCR_WIDTH));

	//ポケショー選択ボタン
		ib = (ImageButton)findViewById( R.id.i_btn_sel_pokeshow);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, ib, (int)(366.0*SCR_WIDTH), (int)(0.0*SCR_WIDTH), (int)(195.0*SCR_WIDTH), (int)(79.0*SCR_WIDTH));
		ib.setVisibility(View.GONE);

		// -100000 leaves that margin unchanged
		ib = (ImageButton)findViewById(R.id.i_btn_policy_pickup);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, ib, -100000, (int)(93.0 * SCR_WIDTH), (int)(0.0 * SCR_WIDTH), -100000, (int)(253.0*SCR_WIDTH), (int)(48.0*SCR_WIDTH));
		ib.setVisibility(View.GONE);

	//ポケショー
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_pokeshow), (int)(3.0*SCR_WIDTH), (int)(152.0*SCR_WIDTH), -100000, -100000, (int)(554.0*SCR_WIDTH), (int)(287.0*SCR_WIDTH));
		findViewById(R.id.i_lay_pokeshow).setVisibility(View.GONE);

		iv = (ImageView)findViewById( R.id.i_pokeshow);
		// The image is inset 10 pixels inside its 554 by 287 frame: 554 - 2*10 = 534 and 287 -
		// 2*10 = 267.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, iv, (int)(10.0*SCR_WIDTH), (int)(10.0*SCR_WIDTH), -100000, -100000, (int)(534.0*SCR_WIDTH), (int)(267.0*SCR_WIDTH));

		iv = (ImageView)findViewById( R.id.i_pokeshow_mask);
		// The mask covers the full pokeshow frame size.
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iv, (int)(554.0*SCR_WIDTH), (int)(287.0*SCR_WIDTH));

	//解除
		ib = (ImageButton)findViewById(R.id.i_btn_clear_pickup);
		// The clear button is positioned with 15-pixel offsets and then hidden, like the other
		// pickup controls.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, ib, -100000, (int)(15.0 * SCR_WIDTH), (int)(15.0 * SCR_WIDTH), -100000, (int)(76.0*SCR_WIDTH), (int)(79.0*SCR_WIDTH));
		ib.setVisibility(View.GONE);
	}
}
