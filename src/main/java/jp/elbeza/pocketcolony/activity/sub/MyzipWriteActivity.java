/*
 * Compose screen that posts a comment, optionally with an image the user picks from a list screen,
 * to a board through the "/rpc/social/mybbs/thread/add" call, or posts a pickup of a thread passed
 * in the intent. onCreate reads the extras, scales every view from a 640-unit layout and wires the
 * buttons. The write button runs commitWrite: with an image it uploads two files on a worker
 * thread in UploadPokshot and then returns to the UI thread for UploadText, otherwise it calls
 * UploadText directly. UploadText either posts at once through postThread or first asks a timeline
 * question, whose answer comes back through handlePopupButtons. The image name, its server path
 * and isDecoFlag are set when an image is picked or cleared, and are read when the post is built.
 */
package jp.elbeza.pocketcolony.activity.sub;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AbstractActivity;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.pocketcolony.common.AdjustSDKEventHelper;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.util.s3.UploadUtil;
import jp.elbeza.pocketcolony.service.social.MyBbsM;
import jp.elbeza.pocketcolony.service.social.MyBbsThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.FileUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.utility.StringUtil;
import jp.elbeza.pocketcolony.utility.Util;
import jp.elbeza.pocketcolony.view.CommonPickupBodyView;

/**
 * マイジップ投稿(レイアウト仕様のコメント入力のみ)
 */
public class MyzipWriteActivity extends AbstractActivity {
	/**
	 * MyBbs投稿フラグ
	 */
	public static final String DEFAULT_PIKEUP = "myzip_pickup";
	/**
	 * BE:BOARDの投稿フラグ
	 */
	public static final String DEFAULT_BOARDBBS = "from_boardbbs";
	/**
	 * デフォルト文言
	 */
	public static final String DEFAULT_MESSAGE = "default_message";
	/**
	 * ポケショーの有効可否のフラグ
	*/
	public static final String DEFAULT_POKESHOT_PKS = "pokeshot_pks";
	/**
	 * PICKUPの有効可否のフラグ
	*/
	public static final String DEFAULT_PICKUP_PKS = "pickup_pks";
	/**
	 * PICKUP_GALLERYのフラグ
	 */
	public static final int DEFAULT_PIKEUP_CHANGE = 857;
	/**
	 * パスの区切り文字
	 */
    public static final String DELIM = "/";

	/* constant */
	private static final int LIMIT_TEXT_COUNT = 200;

	/* local variable  */
	private double SCR_WIDTH = 0;

	private EditText etcomment;

	private Button btn;
	private TextView tv;
	private TextView tvtextcnt;

	private ImageView iv;
	private ImageView pokeshowPic;

	private ImageButton ibAlbum;
	private ImageButton ib;
	private ImageButton ibPickup;
	private ImageButton ibPokeClear;

	private Button bwrite;

	private LinearLayout ll;

	private FrameLayout fl;

	private LinearLayout.LayoutParams lllp;
	private FrameLayout.LayoutParams fllp;
	
	private InputMethodManager imm;

	/** チェックポケショーのパス */
	private String pokeshowLocalFileName;
	/** ポケショーのアップロードパス */
	private String pokeshowServerPath;
	/** 投稿する対象の板情報(ピックアップ投稿時のみ）*/
	private MyBbsM.Thread bbs;
	/** ID情報 */
	private int omid;
	/**
	 * Shared image loader, used both for the pickup body view and for showing the selected image
	 * from local storage.
	 */
	private ImageCacheManager iconImageManager;

	private String defaultMessage;
	/**
	 * Defaults to true when the intent has no such extra; the album button is shown only while
	 * this and the director's status are both true.
	 */
	private boolean flgPokeshotPsk = false;
	private boolean isPickupView = false;
	/**
	 * Chooses how the pickup target is described in postThread: false sends p_kbn 1 with the
	 * thread's omid, true sends p_kbn 2 with its caid.
	 */
	private boolean isBoardBBS = false;
	/** デコレーションフラグ */
	private int isDecoFlag = 0;

	/**
	 * Reads the intent, lays out the views and wires every button; the write button's enabled
	 * state is settled by checkSendBtnStatus at the end.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scr_act_comment_write);

		// Scale factor from the 640-unit layout to real pixels; every size below is a 640-based
		// number multiplied by it. Example: a 1080 px wide screen gives 1.6875, so a 122-unit
		// header becomes (int)205.875 = 205 px.
		SCR_WIDTH = PC_Variables.getDisplayMetrics(this).screenWidth / 640.0;

		this.pokeshowLocalFileName = "";
		this.pokeshowServerPath = "";
		bbs = null;
		iconImageManager = ImageCacheManager.getInstance(getBaseContext());

		// Defaults to 0 when absent; postThread compares it with the user's own mid to decide
		// whether the repost time limit applies.
		omid = getIntent().getIntExtra("omid", 0);
		defaultMessage = getIntent().getStringExtra(DEFAULT_MESSAGE);
		flgPokeshotPsk = getIntent().getBooleanExtra(DEFAULT_POKESHOT_PKS, true);
		// A non-null bbs switches the screen into pickup mode: the thread body is shown, the album
		// button and image area are hidden, the write button stays enabled with empty text, and
		// UploadText asks the timeline question before posting.
		if (getIntent().hasExtra(DEFAULT_PIKEUP)) {
			this.bbs = (MyBbsM.Thread)getIntent().getSerializableExtra(DEFAULT_PIKEUP);
			isPickupView = true;

			DebugManager.printLog("debug 05", "bbs p_rg: " + this.bbs.pickuprg);
			DebugManager.printLog("debug 05", "bbs p_kbn: " + this.bbs.p_kbn);
			DebugManager.printLog("debug 05", "bbs p_tno: " + this.bbs.p_tno);
			DebugManager.printLog("debug 05", "bbs p_uid: " + this.bbs.p_uid);
		} else {
			isPickupView = false;
		}

		// isBoardBBS is taken from the extra only when it is present, so it stays false otherwise.
		if (getIntent().hasExtra(DEFAULT_BOARDBBS)) {
			isBoardBBS = getIntent().getBooleanExtra(DEFAULT_BOARDBBS, false);
		} else {
			isPickupView = false;
		}

		// These run before the pickup and pickup-button blocks below because those blocks set
		// margins on the same views again, and only the later values should remain.
		fitLayoutHeader();
    	fitLayoutContentBg();

		fitLayoutContents();

		if (bbs != null) {
			LinearLayout body = (LinearLayout)findViewById(R.id.bg_real_contents);
			// Renders the thread being picked up inside the scroll content, using the shared image
			// loader.
			CommonPickupBodyView itemView = new CommonPickupBodyView(this.getBaseContext(), this, iconImageManager, bbs, true);
			LinearLayout.LayoutParams body_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			body.addView(itemView, body_params);

			// Example with a factor of 1.6875: left margin (int)67.5 = 67 px, top margin
			// (int)-25.3 = -25 px, and width 560 units become 945 px.
			LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, itemView, (int)(40 * SCR_WIDTH), (int)(-15 * SCR_WIDTH), -100000, -100000);
			LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR, itemView, (int)(560 * SCR_WIDTH));

			// ピックアップ関連無視する
			ib = (ImageButton)findViewById(R.id.i_btn_policy_pickup);
			// Moves the pickup button to a top margin of 0, replacing the 93-unit margin set in
			// fitLayoutContents.
			LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, ib, -100000, (int)(0 * SCR_WIDTH), (int)(0 * SCR_WIDTH), -100000);

			// 元ポケショーの表示は無視する
			findViewById(R.id.i_lay_pokeshow).setVisibility(View.GONE);

			itemView.setMuteMode(true);
		}

		//キーボード入力
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

		//title
		((TextView)findViewById(R.id.i_txt_title)).setText(this.getString(R.string.l_title_write));

		bwrite = (Button) findViewById(R.id.i_btn_write);
		etcomment = (EditText) findViewById(R.id.i_edit_comment);

		tvtextcnt = (TextView)findViewById(R.id.i_text_cnt);

		// The text is set before the TextWatcher is attached below, so the watcher does not fire
		// for it; the button and counter are therefore updated here by hand. Example: a
		// 50-character default leaves 200 - 50 = 150 shown.
		if (this.defaultMessage != null && !"".equals(defaultMessage)) {
			etcomment.setText(this.defaultMessage);
			bwrite.setEnabled(true);
			String number = getString(R.string.f_comment_text_count_bbs, (LIMIT_TEXT_COUNT - this.defaultMessage.length()));
			String strNumber = String.valueOf(number);
			tvtextcnt.setText(strNumber);
		}

		// Each edit recomputes the write button and shows LIMIT_TEXT_COUNT minus the current
		// length, e.g. 37 characters show 163.
		etcomment.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkSendBtnStatus();
				String number = getString(R.string.f_comment_text_count_bbs, (LIMIT_TEXT_COUNT - s.length()));
				String strNumber = String.valueOf(number);
				tvtextcnt.setText(strNumber);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				;
			}

			public void afterTextChanged(Editable w) {
				;
			}
		});

		bwrite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled at once so a second tap cannot send twice; failure paths call
				// checkSendBtnStatus to enable it again.
				bwrite.setEnabled(false);
				commitWrite();
			}
		});

        // ポケショー
		ibAlbum = (ImageButton)findViewById(R.id.i_btn_sel_pokeshow);

		ibAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugManager.printLog("ibAlbrum clicked");
				// Request code 37770 must match the check in onActivityResult, which only then
				// reads the selected image name.
				Intent intent = new Intent(getBaseContext(), CommonListActivity.class);

				intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SELECT_POKESHOW);
				startActivityForResult(intent, 37770);
			}
		});

		// The album button is visible only when the director reports the feature on,
		// flgPokeshotPsk is true and no thread is being picked up; every other case hides it.
		if (PocketColonyDirector.getInstance().getPokeshowStatus()) {
			if (flgPokeshotPsk) {
				// ポケショーがあれば
				if (bbs == null) {
					ibAlbum.setVisibility(View.VISIBLE);
				} else {
					ibAlbum.setVisibility(View.GONE);
				}
			} else {
				ibAlbum.setVisibility(View.GONE);
			}
		} else {
			ibAlbum.setVisibility(View.GONE);
		}

		// ピックアップ登録
		if (PocketColonyDirector.getInstance().getPickupStatus()) {
			// ピックアップが有効な場合
			ibPickup = (ImageButton)findViewById(R.id.i_btn_policy_pickup);

			// Tapping flips the selected state and stores the new state, so the next opening of
			// this screen starts with the user's last choice.
			ibPickup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DebugManager.printLog("ibPickup clicked");
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							boolean flg_act = ibPickup.isSelected();
							ibPickup.setSelected(!flg_act);
							DebugManager.printLog("ibPickup status : " + ibPickup.isSelected() + " : ");
							ResourcesUtil.saveBoolPreference("pk_bbs_pickup_enable", !flg_act);
						}
					});
				}
			});

			// Defaults to selected when nothing has been stored yet; postThread reads this state
			// to send pickuprg.
			boolean flgSelected = ResourcesUtil.loadBoolPreference("pk_bbs_pickup_enable", true);
			ibPickup.setSelected(flgSelected);
			ibPickup.setEnabled(true);

			// With the pickup button shown the image area sits 152 units down, below it; without
			// it the area moves up to 93 units.
			LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_pokeshow), (int)(0 * SCR_WIDTH), (int)(152 * SCR_WIDTH), -100000, -100000);
		} else {
			// ピックアップが無効な場合
			ibPickup = (ImageButton)findViewById(R.id.i_btn_policy_pickup);

			ibPickup.setVisibility(View.GONE);
			// Kept unselected while hidden so postThread always sends pickuprg 0 in this case.
			ibPickup.setSelected(false);

			LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_pokeshow), (int)(0 * SCR_WIDTH), (int)(93 * SCR_WIDTH), -100000, -100000);
		}

		ibPokeClear = (ImageButton)findViewById(R.id.i_btn_clear_pickup);

		ibPokeClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugManager.printLog("ibPokeClear clicked");
				// Clearing the name, the server path and the image type flag removes the image
				// from the post. commitWrite and checkSendBtnStatus only look at the name's length.
				ibPokeClear.setVisibility(View.GONE);
				pokeshowPic.setVisibility(View.GONE);
				pokeshowLocalFileName = "";
				pokeshowServerPath = "";
				isDecoFlag = 0;
				checkSendBtnStatus();
			}
		});

		pokeshowPic = (ImageView)findViewById(R.id.i_pokeshow);

		// Tapping the preview opens a dialog with the current file name and the same 37770 value
		// as user data.
		pokeshowPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle params = new Bundle();
				params.putString("pokeshow_name", pokeshowLocalFileName);
				params.putInt("userdata", 37770);
				showDialog(58827, params);
			}
		});

		// Both stay hidden until onActivityResult delivers a selected image.
		ibPokeClear.setVisibility(View.GONE);
		pokeshowPic.setVisibility(View.GONE);

		// Example: with no default text, no image and no thread, the write button starts disabled.
		checkSendBtnStatus();
	}

	/**
	 * Hides the soft keyboard first when it is taking input, then performs the normal back
	 * handling.
	 */
	@Override
	public void onBackPressed() {
		if(imm != null) {
			if (imm.isAcceptingText()) {
				imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0);
			}
		}
		super.onBackPressed();
	}

	// //////////////////////////////////////////////////////////////////
	public void onBtnBack(View v) {
		this.onBackPressed();
	}

	/**
	 * Same keyboard handling as onBackPressed before the base close logic runs.
	 */
	@Override
	public void onClose(View v) {
		if(imm != null) {
			if (imm.isAcceptingText()) {
				imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0);
			}
		}
		super.onClose(v);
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

	/**
	 * Sizes the header: 122 units tall, the title image at (198, 10) sized 244x60, the back button
	 * at the left and the write button at x = 502.
	 */
	private void fitLayoutHeader() {
		fl = (FrameLayout)findViewById(R.id.i_lay_title);
		lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
		lllp.height = (int) (122 * SCR_WIDTH);
		fl.setLayoutParams(lllp);

		iv = (ImageView) findViewById(R.id.i_board_title);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, iv, (int)(198 * SCR_WIDTH), (int)(10 * SCR_WIDTH), (int)(244 * SCR_WIDTH), (int)(60 * SCR_WIDTH));

		btn = (Button) findViewById(R.id.i_btn_back_header);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btn, (int)(18 * SCR_WIDTH), (int)(10 * SCR_WIDTH), (int)(70 * SCR_WIDTH), (int)(74 * SCR_WIDTH));

		btn = (Button) findViewById(R.id.i_btn_write);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btn, (int)(502 * SCR_WIDTH), (int)(10 * SCR_WIDTH), (int)(120 * SCR_WIDTH), (int)(78 * SCR_WIDTH));
	}

    /**
     * Sizes the framed background built from eight image pieces: corners 22 units wide, top pieces
     * 22 tall and bottom pieces 46 tall, while middle pieces keep their other dimension from the
     * layout.
     */
    private void fitLayoutContentBg() {
    	ll = (LinearLayout) findViewById(R.id.bg_popuplist);

    	fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
    	fllp.setMargins((int) (15 * SCR_WIDTH), 0, (int) (15 * SCR_WIDTH), (int) (15 * SCR_WIDTH));
    	ll.setLayoutParams(fllp);

    	// left top ==========================
    	iv = (ImageView) findViewById(R.id.bg_popuplist_lt);
    	lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
    	lllp.width = (int) (22 * SCR_WIDTH);
        lllp.height = (int) (22 * SCR_WIDTH);
        iv.setLayoutParams(lllp);

        // mid top ==========================
        iv = (ImageView) findViewById(R.id.bg_popuplist_mt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.height = (int) (22 * SCR_WIDTH);
    	iv.setLayoutParams(lllp);

    	// right top ==========================
    	iv = (ImageView) findViewById(R.id.bg_popuplist_rt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (22 * SCR_WIDTH);
        lllp.height = (int) (22 * SCR_WIDTH);
    	iv.setLayoutParams(lllp);

    	// left mid ==========================
    	iv = (ImageView) findViewById(R.id.bg_popuplist_ml);
    	lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
    	lllp.width = (int) (22 * SCR_WIDTH);
    	iv.setLayoutParams(lllp);

    	// right mid ==========================
    	iv = (ImageView) findViewById(R.id.bg_popuplist_mr);
    	lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
    	lllp.width = (int) (22 * SCR_WIDTH);
    	iv.setLayoutParams(lllp);

    	// left bottom ==========================
    	iv = (ImageView) findViewById(R.id.bg_popuplist_lb);
    	lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
    	lllp.width = (int) (22 * SCR_WIDTH);
    	lllp.height = (int) (46 * SCR_WIDTH);
    	iv.setLayoutParams(lllp);

    	// mid bottom ==========================
    	iv = (ImageView) findViewById(R.id.bg_popuplist_mb);
    	lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
    	lllp.height = (int) (46 * SCR_WIDTH);
    	iv.setLayoutParams(lllp);

    	// right bottom ==========================
    	iv = (ImageView) findViewById(R.id.bg_popuplist_rb);
    	lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
    	lllp.width = (int) (22 * SCR_WIDTH);
    	lllp.height = (int) (46 * SCR_WIDTH);
    	iv.setLayoutParams(lllp);
    }

	/**
	 * Sizes the scroll area, the title, the text box with its three background slices, and the
	 * footer row holding the counter, album button, pickup button and image area.
	 */
	private void fitLayoutContents() {
		/* ============================================================ */
		/* ScrollView */
		/* ============================================================ */
    	final ScrollView sv = (ScrollView) findViewById(R.id.ScrollView);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, sv, -100000, (int)(15 * SCR_WIDTH), (int)(24 * SCR_WIDTH), (int)(50 * SCR_WIDTH));

		/* ============================================================ */
		/* title */
		/* ============================================================ */
		tv = (TextView)findViewById(R.id.i_txt_title);
        lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        lllp.width = (int)(560 * SCR_WIDTH);
        lllp.height = (int)(68 * SCR_WIDTH);
        lllp.setMargins((int)(40 * SCR_WIDTH), (int)(10 * SCR_WIDTH), 0, 0);
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(34 * SCR_WIDTH));

		/* ============================================================ */
		/* EditText */
		/* ============================================================ */
		fl = (FrameLayout)findViewById(R.id.lay_content);
        lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
        lllp.height = (int)(250 * SCR_WIDTH);
        // The right margin subtracts 24 raw pixels after scaling: with a factor of 1.6875 it is
        // (int)(65.8125 - 24) = 41 px.
        lllp.setMargins((int)(40 * SCR_WIDTH), (int)(16 * SCR_WIDTH), (int)(39 * SCR_WIDTH - 24), 0);
        fl.setLayoutParams(lllp);

        iv = (ImageView)findViewById(R.id.bg_content_top);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(561 * SCR_WIDTH);
		lllp.height = (int)(23 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		iv = (ImageView)findViewById(R.id.bg_content_mid);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(561 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		iv = (ImageView)findViewById(R.id.bg_content_bottom);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int)(561 * SCR_WIDTH);
		lllp.height = (int)(24 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

        // Same view that onCreate looks up again later; the padding and text size set here stay on
        // it.
        etcomment = (EditText)findViewById(R.id.i_edit_comment);
        etcomment.setPadding((int)(20 * SCR_WIDTH), (int)(20 * SCR_WIDTH), (int)(20 * SCR_WIDTH), (int)(20 * SCR_WIDTH));
        etcomment.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(30 * SCR_WIDTH));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, etcomment, 0, -100000, 0, -100000);
		
        /* ============================================================ */
		/* footer */
        /* ============================================================ */
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.lay_footer), (int)(40 * SCR_WIDTH), (int)(14 * SCR_WIDTH), (int)(15 * SCR_WIDTH), -100000);

		tv = (TextView)findViewById(R.id.i_text_cnt);
		fllp = (FrameLayout.LayoutParams)tv.getLayoutParams();
		fllp.topMargin = (int)(2 * SCR_WIDTH);
		fllp.leftMargin = (int)(0 * SCR_WIDTH);
		tv.setLayoutParams(fllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28 * SCR_WIDTH));

        btn = (Button)findViewById(R.id.i_btn_privacy_bounds);
        // The privacy button is always hidden on this screen, while its container is still sized
        // below.
        btn.setVisibility(View.GONE);

        fl = (FrameLayout)findViewById(R.id.i_lay_privacy_bounds);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, fl, (int)(73 * SCR_WIDTH), (int)(0 * SCR_WIDTH), (int)(275 * SCR_WIDTH), (int)(79 * SCR_WIDTH));

        ib = (ImageButton)findViewById(R.id.i_btn_sel_pokeshow);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, ib, (int)(366 * SCR_WIDTH), (int)(0 * SCR_WIDTH), (int)(195 * SCR_WIDTH), (int)(79 * SCR_WIDTH));

		ib = (ImageButton)findViewById(R.id.i_btn_policy_pickup);
		// Sets the 93-unit top margin and 253x48 size; onCreate may replace the top margin
		// afterwards.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, ib, -100000, (int)(93 * SCR_WIDTH), (int)(0 * SCR_WIDTH), -100000, (int)(253 * SCR_WIDTH), (int)(48 * SCR_WIDTH));

        LayoutUtil.setWidth(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_pokeshow), (int)(554 * SCR_WIDTH));

        iv = (ImageView)findViewById(R.id.i_pokeshow);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, iv, (int)(10 * SCR_WIDTH), (int)(10 * SCR_WIDTH), -100000, -100000);

		iv = (ImageView)findViewById(R.id.i_pokeshow_mask);
		LayoutUtil.setWidth(LayoutUtil.LayoutType.FRAME, iv, (int)(554 * SCR_WIDTH));

		ib = (ImageButton)findViewById(R.id.i_btn_clear_pickup);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, ib, -100000, (int)(15 * SCR_WIDTH), (int)(15 * SCR_WIDTH), -100000, (int)(76 * SCR_WIDTH), (int)(79 * SCR_WIDTH));
	}

	//////////////////////////////////////////////////////////////////
	//
	/**
	 * 選択されたポケショーを表示する
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return for request code 37770 is handled; data is then read without a
		// null check.
		if (resultCode == RESULT_OK && requestCode == 37770) {
			// Stores the picked name; it is later turned into local paths, upload names and the
			// server path.
			this.pokeshowLocalFileName = (String)(data.getSerializableExtra("pokeshow_name"));
			DebugManager.printLog("debug05", "get file name : " + this.pokeshowLocalFileName);
			showPokeshow();
			ibPokeClear.setVisibility(View.VISIBLE);
			pokeshowPic.setVisibility(View.VISIBLE);
			checkSendBtnStatus();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Derives isDecoFlag from the image's bounds and loads it into the preview, resizing the
	 * preview area to the image's aspect.
	 */
	private void showPokeshow() {
		iv = (ImageView)findViewById(R.id.i_pokeshow);
		// The picked name ends in .png, while the file shown and its bounds come from the .jpg
		// name.
		String pokeshowShowFile = this.pokeshowLocalFileName.replace(".png", ".jpg");
		String pokeshowFullPath = PC_ItemFolderPolicy.getPokeshowFullPath(pokeshowShowFile );
		String localFile = FileUtil.getDownloadRscDir() + pokeshowFullPath;
		BitmapFactory.Options oldImage = new BitmapFactory.Options();
		// Only the bounds are read, so no bitmap is allocated for this check.
		oldImage.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(localFile, oldImage);
		
		DebugManager.printLog("debug05", "88888 file width : "+oldImage.outWidth);
        DebugManager.printLog("debug05", "88888 file height : "+oldImage.outHeight);

		float rate = 0;
		// outHeight stays 0 or below when the file cannot be decoded, which gives flag 0. Example:
		// 600x600 gives a ratio of 1.0 and flag 1; 640x480 gives 1.333 and flag 0.
		if (oldImage.outHeight > 0) {
			rate = (float)oldImage.outWidth / (float)oldImage.outHeight;
			if ((rate > 0.95f) && (rate < 1.05f)) {
			    isDecoFlag = 1;
			} else {
			    isDecoFlag = 0;
			}
		} else {
			isDecoFlag = 0;
		}
		DebugManager.printLog("debug05", "88888 file isDecoFlag : "+isDecoFlag);
		
		iv = (ImageView)findViewById(R.id.i_pokeshow);
		iconImageManager.findFromLocalWithoutCache(pokeshowFullPath, iv, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				;
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// On failure the preview container is hidden and the name cleared, so a text-less
				// post no longer counts as having an image.
				if (!MyzipWriteActivity.this.isFinishing()) {
					if (view.getParent() != null) {
						((View)view.getParent()).setVisibility(View.GONE);
						pokeshowLocalFileName = "";
						checkSendBtnStatus();
					}
				}
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (!MyzipWriteActivity.this.isFinishing()) {
					if (view.getParent() != null) {
						View parent = (View)view.getParent();
						if (loadedImage != null) {
							float width = loadedImage.getWidth();
							float height = loadedImage.getHeight();
							if (width > 0 && height > 0) {
								// The image is fitted to 534 units wide. Example: a 1068x800
								// bitmap gives rate 0.5 and newHeight 400; at 1.6875 the image
								// becomes 901x675 px and the container and mask 934x708 px, adding
								// 20 units of border.
								float rate = 534.f / width;
								float newHeight = rate * height;
								LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, parent, (int)(554 * SCR_WIDTH), (int)(SCR_WIDTH * (newHeight + 20)));
								LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, parent.findViewById(R.id.i_pokeshow), (int)(534 * SCR_WIDTH), (int)(SCR_WIDTH * newHeight));
								LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, parent.findViewById(R.id.i_pokeshow_mask), (int)(554 * SCR_WIDTH), (int)(SCR_WIDTH * (newHeight + 20)));
								parent.setVisibility(View.VISIBLE);
							} else {
								// A zero-sized or null bitmap is handled like a load failure: hide
								// the area and drop the name.
								parent.setVisibility(View.GONE);
								pokeshowLocalFileName = "";
								checkSendBtnStatus();
							}
						} else {
							parent.setVisibility(View.GONE);
							pokeshowLocalFileName = "";
							checkSendBtnStatus();
						}
					}
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				;
			}
		});
	}

	/**
	 * Enables the write button when there is any text, or a picked name longer than 2 characters,
	 * or a thread to pick up; otherwise it is disabled.
	 */
	private void checkSendBtnStatus() {
		if (etcomment.getText().toString().length() > 0) {
			bwrite.setEnabled(true);
		} else if (pokeshowLocalFileName != null && pokeshowLocalFileName.length() > 2) {
			bwrite.setEnabled(true);
		} else {
			if (bbs != null) {
				bwrite.setEnabled(true);
			} else {
				bwrite.setEnabled(false);
			}
		}
	}

	/**
	 * An image name longer than 2 characters selects the upload path, which runs on a new thread
	 * because the upload calls return their results synchronously.
	 */
	private void commitWrite() {
		if (pokeshowLocalFileName != null && pokeshowLocalFileName.length() > 2) {
			// Called from the click handler on the UI thread, so the loading indicator appears
			// before the worker starts.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					showLoading(true, "upload pic");
				}
			});
			new Thread(new Runnable() {
				@Override
				public void run() {
					UploadPokshot();
				}
			}).start();
		} else {
			// Without an image the post is built directly on the UI thread.
			UploadText();
		}
	}

	/**
	 * The preview and the full image are both uploaded from the download resource directory. If
	 * either upload fails, an error is shown and nothing is posted.
	 */
	private final void UploadPokshot() {
		String pokePreviewPath = PC_ItemFolderPolicy.getPokeshowPreviewPath(pokeshowLocalFileName);
		File localFile = new File(FileUtil.getDownloadRscDir() + pokePreviewPath);
		boolean isPreviewPicSendSuccess = UploadUtil.sendPokeshowImage(pokeshowLocalFileName.replace("@2x", "_preview"), localFile);
		DebugManager.printLog("debug05", "send result : " + isPreviewPicSendSuccess);

		String showPokeFile = pokeshowLocalFileName.replace(".png", ".jpg");
		String showPokeFullPath = PC_ItemFolderPolicy.getPokeshowFullPath(showPokeFile);
		File showFile = new File(FileUtil.getDownloadRscDir() + showPokeFullPath);
		boolean isPicSendSuccess = UploadUtil.sendPokeshowImage(showPokeFile.replace("@2x.jpg", ".png"), showFile);
		DebugManager.printLog("debug05", "send result : " + isPicSendSuccess);
		// Either failure stops here: the loading indicator is hidden, the write button recomputed
		// and an error dialog shown on the UI thread.
		if (!isPreviewPicSendSuccess || !isPicSendSuccess) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showLoading(false, null);
					if (!MyzipWriteActivity.this.isFinishing()) {
						checkSendBtnStatus();
						showDialog(58764, NotificationDialog.makeBundle("", getString(R.string.l_error)));
					}
				}
			});
			return;
		}

		int mid = PocketColonyDirector.getInstance().getMyMid();
		if (mid == 0) {
			DebugManager.printError("debug05", "MID is 0 - ERROR");
			return;
		}

		int folder = UploadUtil.makeDirPathWithMid(mid);
		String filename = pokeshowLocalFileName.replace("@2x.png", "");
		StringBuilder sb = new StringBuilder();
		sb.append("BBSPOKESHOT");
		sb.append(MyzipWriteActivity.DELIM); // /
		sb.append(folder);
		sb.append(MyzipWriteActivity.DELIM); // /
		sb.append(Integer.toString(mid));
		sb.append(MyzipWriteActivity.DELIM); // /
		sb.append(filename);

		DebugManager.printLog("debug05", "---------UploadPic------ path= "+ sb);
		// Set on the worker thread before the UI runnable is posted, so postThread sees the path
		// when it adds the img parameter.
		pokeshowServerPath = sb.toString();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showLoading(false, null);
				UploadText();
			}
		});
	}
	
	/**
	 * Rejects a post with blank text, no image name and no thread; otherwise posts now, or first
	 * asks the timeline question when picking up a thread.
	 */
	private void UploadText() {
		// A comment that is empty after StringUtil.trimOnlySpace counts as no text here.
		if (StringUtil.isEmptyString(StringUtil.trimOnlySpace(etcomment.getText().toString())) && (pokeshowLocalFileName == null || pokeshowLocalFileName.length() < 2) && bbs == null) {
			runOnUiThread(etcommentInvalid);
			return;
		}
		
		if(bbs != null) {
			// The answer arrives in handlePopupButtons as dialog id 37767, which then calls
			// postThread.
			runOnUiThread(showTimelineConfirm);
		} else {
			postThread(1);
		}
	}

	/**
	 * Dialog 37767 is the timeline question: the close button cancels, the positive button posts
	 * with flag 0 and any other button with flag 1. Dialog 37771 is the pickup-done notice and
	 * closes this screen.
	 */
	@Override
	public void handlePopupButtons(View v, int dialogId, Object clicked_obj) {
		if(dialogId == 37767) {
			if(v.getId() == R.id.i_btn_dialog_close) return;
			postThread(v.getId() == R.id.i_btn_positive ? 0 : 1);
		} else {
			if (dialogId == 37771)
			{
				finish();
			}
			super.handlePopupButtons(v, dialogId, clicked_obj);
		}
	}

	/**
	 * Builds and sends the post request; closedTimelineFlag is 1 for plain posts and comes from
	 * the user's answer for pickups.
	 */
	private void postThread(int closedTimelineFlag) {
		boolean isOwnThread = (omid == PocketColonyDirector.getInstance().getMyMid());

		// 自身以外の場合
		if(!isOwnThread) {
			// Posting to someone else's board is refused while Util.checkRepostWithLimitSec fails
			// for the last post time stored for omid; when it passes, the current time is stored
			// before the request is sent.
			if (!Util.checkRepostWithLimitSec(PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.time_of_term.bbs_resubmit,
					PocketColonyDirector.getInstance().getOtherbbsPostTime(omid))) {
				// 投稿制限時間を超えていない場合は投稿できない
				runOnUiThread(showBbsPostLimitAlert);
				return;
			} else {
				long ctimes = System.currentTimeMillis();
				PocketColonyDirector.getInstance().setOtherbbsPostTime(omid, ctimes);
			}
		}

		MyBbsThread thread = new MyBbsThread("/rpc/social/mybbs/thread/add");
		// A pickup is posted to the user's own board, so omid becomes the own mid; otherwise the
		// board's omid from the intent is used.
		if(bbs != null) {
			final int mymid = PocketColonyDirector.getInstance().getMyMid();
			thread.addParam("omid", mymid);
		} else {
			thread.addParam("omid", omid);
		}
		thread.addParam("text", etcomment.getText().toString());

		if(pokeshowServerPath != null && pokeshowServerPath.length() > 2) {
			thread.addParam("img", pokeshowServerPath);
		}

		// Sent on every post, including text-only ones, where it is 0 after a clear or when no
		// image was picked.
		thread.addParam("imgtype", isDecoFlag);

		// The selected state reflects the toggle and the stored preference, or false when the
		// pickup feature is off.
		boolean flgSelected = ibPickup.isSelected();
		if (flgSelected) {
			thread.addParam("pickuprg", 1);
		} else {
			thread.addParam("pickuprg", 0);
		}

		thread.addParam("closedtimelineflag", closedTimelineFlag);

		// Describes the thread being picked up: its tno and mid, plus kind and owner as chosen by
		// isBoardBBS.
		if (bbs != null) {
			thread.addParam("p_tno", this.bbs.tno);

			if (isBoardBBS == false) {
				thread.addParam("p_kbn", 1);
				thread.addParam("p_uid", this.bbs.omid);
			} else {
				thread.addParam("p_kbn", 2);
				thread.addParam("p_uid", this.bbs.caid);
				
			}
			
			thread.addParam("p_mid", this.bbs.mid);
		}

		thread.setCompleteListener(new PocketColonyListener(this, false) {
			@Override
			public void onComplete(final JsonResultModel result, Object arg) {
				// The result is handled on the UI thread because it touches views, dialogs and the
				// activity's state.
				MyzipWriteActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result.isSuccess()) {
							imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0);

                            MyzipWriteActivity.this.setResult(RESULT_OK);
                            // A pickup marks the board for refresh and shows a notice with id
                            // 37771, which finishes the screen when dismissed; a plain post
                            // finishes at once.
                            if (bbs != null) {
                            	PocketColonyDirector.getInstance().setMyBbsNeedRefresh(true);
                            	if (MyzipWriteActivity.this.isFinishing() == false) {
                            		Bundle params_psm = NotificationDialog.makeBundle("", MyzipWriteActivity.this.getString(jp.elbeza.pocketcolony.R.string.m_pickup_done), 1, 37771);
                                    MyzipWriteActivity.this.showDialog(58764, params_psm);
                            	}
                            } else {
                            	MyzipWriteActivity.this.finish();
                            }
						} else {
							if (!MyzipWriteActivity.this.isFinishing()) {
								MyzipWriteActivity.this.showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
								// On error the write button is recomputed so the user can try
								// again.
								MyzipWriteActivity.this.checkSendBtnStatus();
							}
						}
						// Runs for both success and error, pairing the showLoading(true) call made
						// after the request starts.
						MyzipWriteActivity.this.showLoading(false, null);
					}
				});
			}
		});

		// The request runs asynchronously; the loading indicator is shown after starting it and
		// hidden in the completion handler.
		thread.start();
		showLoading(true, "");
		// Adjust KPI計測イベント
		AdjustSDKEventHelper.getInstance().adjustSdkSendKpiPageViewMyBBSPost(isOwnThread);
	}

	/**
	 * Shown when UploadText finds nothing to post: recomputes the write button and opens an error
	 * dialog.
	 */
	private final Runnable etcommentInvalid = new Runnable() {
		@Override
		public void run() {
			if (!MyzipWriteActivity.this.isFinishing()) {
				checkSendBtnStatus();
				Bundle params = NotificationDialog.makeBundle(getString(R.string.l_error),
						getString(R.string.l_comment_err_1), 1, 37725);
				showDialog(58764, params);
			}
		}
	};

	/**
	 * Shown when the repost time limit refuses a post to another user's board.
	 */
	private final Runnable showBbsPostLimitAlert = new Runnable() {
		@Override
		public void run() {
			if (!MyzipWriteActivity.this.isFinishing()) {
				checkSendBtnStatus();
				Bundle params = NotificationDialog.makeBundle("", getString(R.string.l_board_post_limit_err));
				showDialog(58764, params);
			}
		}
	};

	/**
	 * Asks whether the pickup should also go to the timeline, with two buttons and back
	 * cancelling; the answer is routed by id 37767.
	 */
	private final Runnable showTimelineConfirm = new Runnable() {
		@Override
		public void run() {
			if (!MyzipWriteActivity.this.isFinishing()) {
				checkSendBtnStatus();
				Bundle params = NotificationDialog.makeBundle("", getString(R.string.m_bbs_friend_timeline_confirm),
						2, 37767);
				params.putStringArray("buttonNames",
						new String[] { getString(R.string.l_no), getString(R.string.l_yes), });
				params.putBoolean("back_cancel", true);
				showDialog(58764, params);
			}
		}
	};
}
