/*
 * Runs the screen for writing a bulletin board post: a comment with a live remaining-character
 * count, an optional attached image chosen on another list screen, a privacy scope picked from a
 * popup radio list, and an optional pickup toggle. The privacy choice and the pickup toggle are
 * saved in preferences. A send tap runs commitWrite, which uploads any chosen image on a worker
 * thread (UploadPokshot) and then calls UploadText. UploadText either calls postThread at once or
 * first shows a timeline confirm dialog that reaches postThread through handlePopupButtons. The
 * fields for the chosen image, its server path, its image type and the privacy index are shared
 * state that postThread turns into request parameters. Sizes are written in a 640-unit design
 * width and multiplied by SCR_WIDTH.
 */
package jp.elbeza.pocketcolony.activity.sub;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.social.BbsM;
import jp.elbeza.pocketcolony.service.social.BbsThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.FileUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.utility.RmpManager;
import jp.elbeza.pocketcolony.utility.StringUtil;
import jp.elbeza.pocketcolony.utility.Util;

public class BoardSubWriteActivity extends AbstractActivity {
	
	// view
	private Button bwrite;
	private EditText etcomment;
	private TextView tvtextcnt;
	private InputMethodManager imm;
	private String threadinfo;
	private Button btn;
	private ImageView iv;
	private TextView tv;
	private FrameLayout fl;
	private LinearLayout ll;
	private FrameLayout.LayoutParams fllp;
	private LinearLayout.LayoutParams lllp;
	/**
	 * Pixels per design unit, set as screen width / 640 in onCreate. On a 1080 px wide screen it
	 * is 1.6875, so a 122-unit header becomes (int) 205.875 = 205 px.
	 */
	private double SCR_WIDTH = 0.0;

	// data
	private static final int LIMIT_TEXT_COUNT = 200;
	/**
	 * When true, the comment is prefilled from the "message" extra, the server is asked to allow
	 * push messages, and back or success leads to the board list instead of simply closing.
	 */
	private boolean postFruit = false;
	/**
	 * Category id from the "catid" extra. It is sent with the post and keys the last post time
	 * used by the repost limit check.
	 */
	private int catid;
	private String catnm;
	RmpManager mRmpManager;
	private String[] shortConditionNames ;
	private String[] shortConditionNamesForLabel ;
	/**
	 * Selected privacy scope, 0 to 2. It indexes the label array and offsets the radio button ids,
	 * so it must stay inside the array's bounds.
	 */
	private int orderCriteriaIndex  = 0;
	private RadioGroup orderOptionList = null;
	/**
	 * Overlay holding the privacy option list. It is created once and reused; while it is
	 * attached, the privacy container has more than one child.
	 */
	private FrameLayout orderOptionLayer = null;
	
	// ポケ殻
	private ImageButton ibAlbum;
	// ピックアップ
	private ImageButton ibPickup;

	/**
	 * Image type sent as "imgtype": 1 when the chosen image is near square (see showPokeshow),
	 * otherwise 0.
	 */
	private int isDecoFlag = 0;
	private ImageButton ib;
	private ImageView pokeshowPic;
	private ImageButton ibPokeClear;
	/**
	 * Local file name of the chosen image, or "". A length above 2 counts as "an image is
	 * attached" for the send button and for commitWrite.
	 */
	private String pokeshowLocalFileName;
	/**
	 * Server-side path built by UploadPokshot after both uploads succeed. postThread sends it as
	 * "img" only when it is longer than 2 characters.
	 */
	private String pokeshowServerPath;

	public static final String DATA_B_POST_FRUIT = "data_b_post_fruit";
	public static final String DATA_S_CAT_NM = "data_s_cat_nm";
	/**
	 * Separator used when UploadPokshot joins the server path parts.
	 */
	public static final String DELIM = "/";
	/**
	 * Extra flags from the caller; the album and pickup buttons show only when these and the
	 * matching director status are true.
	 */
	private boolean flgPokeshotPsk = false;
	private boolean flgPickupPsk = false;
	private boolean isPickupView = false;
	private ImageCacheManager iconImageManager;
	/**
	 * VIP look flag. It is read before the layout methods run because fitLayoutHeader and
	 * fitLayoutContentBg branch on it.
	 */
	private boolean vipui = false;

	@Override
	public void onCreate(Bundle bundle) {
		// The launching intent must carry extras, because getExtras() is used directly below for
		// "vipui" and "catid".
		super.onCreate(bundle);
		setContentView(R.layout.scr_act_comment_write);
		// Screen width divided by the 640 design width. Every size below is a design value times
		// this factor.
		SCR_WIDTH = PC_Variables.getDisplayMetrics(this).screenWidth / 640.0;

		iconImageManager = ImageCacheManager.getInstance(getBaseContext());
		pokeshowLocalFileName = "";
		pokeshowServerPath = "";

		vipui = getIntent().getExtras().getBoolean("vipui");
		fitLayoutHeader();
		fitLayoutContentBg();
		fitLayoutContents();

		if (shortConditionNames == null) {
			shortConditionNames = getResources().getStringArray(R.array.a_bbs_privacy_bounds);
		}
		if (shortConditionNamesForLabel == null) {
			shortConditionNamesForLabel = getResources().getStringArray(R.array.a_bbs_privacy_bounds_label);
		}
		Button btnOrderCriteria = (Button) findViewById(R.id.i_btn_privacy_bounds);

		// The saved privacy index picks the button label. A stored value outside the label array's
		// range would throw here.
		orderCriteriaIndex = ResourcesUtil.loadIntPreference("pk_bbs_privacy_bounds", 0);
		btnOrderCriteria.setText(shortConditionNamesForLabel[orderCriteriaIndex]);
		btnOrderCriteria.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleOrderOption();
			}
		});

		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

		((TextView) findViewById(R.id.i_txt_title)).setText(getString(R.string.l_title_write));

		catid = getIntent().getExtras().getInt("catid");
		flgPokeshotPsk = getIntent().getBooleanExtra("pokeshot_pks",false);
		flgPickupPsk = getIntent().getBooleanExtra("pickup_pks",false);
		bwrite = (Button) findViewById(R.id.i_btn_write);
		etcomment = (EditText) findViewById(R.id.i_edit_comment);

		tvtextcnt = (TextView) findViewById(R.id.i_text_cnt);

		if (getIntent().getExtras().containsKey(DATA_B_POST_FRUIT)) {
			postFruit = getIntent().getExtras().getBoolean(DATA_B_POST_FRUIT, false);
		}

		if (getIntent().getExtras().containsKey(DATA_S_CAT_NM)) {
			catnm = getIntent().getExtras().getString(DATA_S_CAT_NM);
		}

		// Prefilling runs before the TextWatcher is attached, so the count text and send button
		// are set by hand here.
		if (postFruit) {
			etcomment.setText(getIntent().getExtras().getString("message"));

			// set view text
			if (etcomment.getText().toString().length() > 0) {
				bwrite.setEnabled(true);

				// Remaining count is the limit minus the current length; a 15-character message
				// shows 185.
				String s = String.valueOf(getString(R.string.f_comment_text_count_bbs, LIMIT_TEXT_COUNT - etcomment.getText().toString().length()));
				tvtextcnt.setText(s);
			}

		}

		etcomment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				// The send button is refreshed on every edit, so an empty comment with no image
				// disables it.
				checkSendBtnStatus();
				String text = String.valueOf(getString(R.string.f_comment_text_count_bbs, LIMIT_TEXT_COUNT - s.length()));
				tvtextcnt.setText(text);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		// Send
		bwrite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bwrite.setEnabled(false);// ボタン連打を防ぐために無効化する
				commitWrite();
			}
		});

		// show Ablum 
		ibAlbum = (ImageButton) findViewById(R.id.i_btn_sel_pokeshow);
		ibAlbum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DebugManager.printLog("ibAlbrum clicked");

				Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SELECT_POKESHOW);
				// Request code 37770 is matched in onActivityResult to receive the chosen image
				// name.
				BoardSubWriteActivity.this.startActivityForResult(intent, 37770);
			}
		});
		// check show ablum or not
		if (PocketColonyDirector.getInstance().getPokeshowStatus()) {
			ibAlbum.setVisibility(flgPokeshotPsk ? View.VISIBLE : View.GONE);
		} else {
			ibAlbum.setVisibility(View.GONE);
		}
		
		if (PocketColonyDirector.getInstance().getPickupStatus() && flgPickupPsk) {
			ibPickup = (ImageButton) findViewById(R.id.i_btn_policy_pickup);
			ibPickup.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					DebugManager.printLog("ibPickup clicked");

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The new state is the inverse of the current one and is also saved,
							// so the next screen opens with the same choice.
							boolean status = ibPickup.isSelected();
							ibPickup.setSelected(!status);
							DebugManager.printLog("ibPickup status : " + ibPickup.isSelected() + " : ");
							
							ResourcesUtil.saveBoolPreference("pk_bbs_pickup_enable", !status);
						}
					});

				}
			});
			
			// With no saved value the pickup toggle starts selected.
			boolean status =  ResourcesUtil.loadBoolPreference("pk_bbs_pickup_enable",true);
			ibPickup.setSelected(status);
			ibPickup.setEnabled(true);
			
			// The image area is pushed down 152 design units here to leave room for the visible
			// pickup button, against 93 when the button is hidden.
			LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_pokeshow), (int) (SCR_WIDTH*0.0), (int) (SCR_WIDTH*152.0), -100000, -100000);
		}
		else{
			// The hidden button is forced unselected, so postThread always sends "pickuprg" 0 when
			// the pickup feature is off.
			ibPickup = (ImageButton) findViewById(R.id.i_btn_policy_pickup);
			ibPickup.setVisibility(View.GONE);
			ibPickup.setSelected(false);
			
			LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_pokeshow), (int) (SCR_WIDTH*0.0), (int) (SCR_WIDTH*93.0), -100000, -100000);
		}

		// show ReSet
		ibPokeClear = (ImageButton) findViewById(R.id.i_btn_clear_pickup);
		ibPokeClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DebugManager.printLog("ibPokeClear clicked");

				// Clearing drops the local name, the server path and the image type flag.
				ibPokeClear.setVisibility(View.GONE);
				pokeshowPic.setVisibility(View.GONE);
				pokeshowLocalFileName = "";
				pokeshowServerPath = "";
				isDecoFlag = 0;
				// Re-checks the send button, which stays enabled only if the comment is not empty.
				checkSendBtnStatus();
			}
		});

		pokeshowPic = (ImageView) findViewById(R.id.i_pokeshow);
		pokeshowPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putString("pokeshow_name", pokeshowLocalFileName);
				// The current image name and request code 37770 go to dialog 58827 as its data.
				bundle.putInt("userdata", 37770);
				showDialog(58827, bundle);
			}
		});

		// Both image views start hidden and become visible only after an image is returned in
		// onActivityResult.
		ibPokeClear.setVisibility(View.GONE);
		pokeshowPic.setVisibility(View.GONE);

	}

	/*************************************************************************
	 * 問題検索掲示板スレ投稿
	 *************************************************************************/
	private void postThread(int closedTimelineFlag) {

		// catid and the edit text are looked up again from the intent and the layout, giving the
		// same values set in onCreate.
		catid = getIntent().getExtras().getInt("catid");

		etcomment = (EditText) findViewById(R.id.i_edit_comment);

		int privacy_bounds = 0;
		// Turns the privacy index into the "privacybounds" value: 1 and 2 pass through, any other
		// index sends 0.
		switch (orderCriteriaIndex) {
		case 1:
			privacy_bounds = 1;
			break;
		case 2:
			privacy_bounds = 2;
			break;
		default:
			privacy_bounds = 0;
			break;
		}

		Log.d("devlog", "postThread " + String.valueOf(postFruit));
		// Posting a prefilled message sets a preference and passes a JSON record with value 1
		// through the JNI interface; category 801 does the same with its own key below.
		if (postFruit) {
			ResourcesUtil.saveBoolPreference("pk_key_mi_notta_keijiban_toko", true);

			String content = "{\"data\":{\"value\":" + 1 + ", \"key\":\"KEY_MI_NOTTA_KEIJIBAN_TOKO\"}}";
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_NEW_REVIEW_POPUP_INFO.value(), content);
		}
		if (catid == 801) {
			ResourcesUtil.saveBoolPreference("pk_key_sapota_senyo_sure_comento", true);

			String content = "{\"data\":{\"value\":" + 1 + ", \"key\":\"KEY_SAPOTA_SENYO_SURE_COMENTO\"}}";
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_NEW_REVIEW_POPUP_INFO.value(), content);
		}
		BbsThread add = new BbsThread("/rpc/social/bbs/thread/add");

		add.addParam("catid", catid);
		add.addParam("text", etcomment.getText().toString());
		add.addParam("allow_push_msg", postFruit);
		add.addParam("closedtimelineflag", closedTimelineFlag);
		add.addParam("privacybounds", privacy_bounds);

		// Text-only posts keep the "" server path, so no "img" parameter is sent; "imgtype" is
		// always sent.
		if (pokeshowServerPath != null && pokeshowServerPath.length() > 2)
			add.addParam("img", pokeshowServerPath);

		add.addParam("imgtype", isDecoFlag);
		if(ibPickup.isSelected())
			add.addParam("pickuprg", 1);
		else
			add.addParam("pickuprg", 0);

		// The result is handled on the UI thread because it changes views, starts activities and
		// shows dialogs.
		add.setCompleteListener(new PocketColonyListener(this, false) {

			@SuppressWarnings("static-access")
			@Override
			public void onComplete(final JsonResultModel result, Object obj) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (result.success) {
							// Records the post time for this category; UploadText reads it to
							// enforce the repost interval.
							PocketColonyDirector.getInstance().setBbsPostTime(catid, System.currentTimeMillis());
							
							imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0);

							// A prefilled post moves to the board list; otherwise RESULT_OK lets
							// the caller refresh. The activity finishes in both cases.
							if (postFruit)
							{
								goToBbsList();
							}
							else
								setResult(RESULT_OK);

							finish();
						}
						else {
							// handle error
							if (!isFinishing()) {
								showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							}
						}
						showLoading(false, null);
					}
				});
			}

		});

		add.start();
		// The loading overlay is shown right after the request starts and is hidden by the
		// completion handler.
		showLoading(true, "");

		AdjustSDKEventHelper.getInstance().adjustSdkSendKpiPageViewBBSPost();
	}

	private void goToBbsList() {
		// Builds the category the list screen opens with, from the stored catid and the name from
		// the DATA_S_CAT_NM extra (null if that extra was absent).
		BbsM.CategoryList categoryList = new BbsM.CategoryList();
		categoryList.catid = catid;
		categoryList.cat_name = catnm;
		categoryList.pickup_rg = 2;
		categoryList.pokeshot_auth = 2;

		Intent intent = new Intent(this, CommonListActivity.class);
		intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.BOARDSUB_LIST);
		intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);

		// "fromwrite" tells the list screen it was opened from this writer.
		intent.putExtra("fromwrite", true);
		intent.putExtra("CATEGORY", categoryList);

		startActivity(intent);

	}
	
	@Override
	public void onBackPressed() {
		// Hides the keyboard before leaving so it does not stay over the next screen.
		if (imm.isAcceptingText()) {
			imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0);
		}
		// For prefilled posts, back opens the board list and closes this screen rather than
		// returning to the caller.
		if (postFruit) {
			goToBbsList();
			finish();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Header back button handler; it follows the same path as the system back key.
	 */
	public void onBtnBack(View v) {
		onBackPressed();
	}

	@Override
	public void onClose(View v) {
		// Hides the keyboard before the base close handling runs.
		if (imm.isAcceptingText()) {
			imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0);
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

	/**
	 * Send is enabled when the comment is not empty or when an image name longer than 2 characters
	 * is set. "ab" with no image enables it, while "" with name "a.png" also enables it.
	 */
	private void checkSendBtnStatus() {
		if (etcomment.getText().toString().length() > 0) {
			bwrite.setEnabled(true);
		} else {
			if (pokeshowLocalFileName != null && pokeshowLocalFileName.length() > 2)
				bwrite.setEnabled(true);
			else
				bwrite.setEnabled(false);
		}
	}

	@Override
	protected void handlePopupButtons(View v, int reqCode, Object userData) {
		// Only the timeline confirm dialog (request code 37767) is handled here; other codes go to
		// the base class.
		switch (reqCode) {
		case 37767:
			// The close button cancels without posting.
			if (v.getId() == R.id.i_btn_dialog_close) {
				break;
			}
			else
			{
				// The positive button posts with closed-timeline flag 0; the other button posts
				// with flag 1.
				postThread(v.getId() == R.id.i_btn_positive ? 0 : 1);
			}
			break;
		default:
			super.handlePopupButtons(v, reqCode, userData);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/*************************************************************************
	 * Layout
	 *************************************************************************/
	/**
	 * Header
	 */
	private void fitLayoutHeader() {

		fl = (FrameLayout) findViewById(R.id.i_lay_title);
		// VIP mode swaps the header background and hides the title image below.
		if (vipui)
			fl.setBackgroundResource(R.drawable.bgi_header_vipboard);
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		// Header height is 122 design units, so 205 px at a factor of 1.6875.
		lllp.height = (int) (SCR_WIDTH * 122);
		fl.setLayoutParams(lllp);

		iv = (ImageView) findViewById(R.id.i_board_title);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, iv, (int) (SCR_WIDTH * 198), (int) (SCR_WIDTH * 10), (int) (SCR_WIDTH * 244),
				(int) (SCR_WIDTH * 60));
		if (vipui)
			iv.setVisibility(View.GONE);
		
		btn = (Button) findViewById(R.id.i_btn_back_header);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btn, (int) (SCR_WIDTH * 18), (int) (SCR_WIDTH * 10), (int) (SCR_WIDTH * 70),
				(int) (SCR_WIDTH * 74));

		// The send button is sized as part of the header even though it is handled with the
		// content views.
		btn = (Button) findViewById(R.id.i_btn_write);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btn, (int) (SCR_WIDTH * 502), (int) (SCR_WIDTH * 10), (int) (SCR_WIDTH * 120),
				(int) (SCR_WIDTH * 78));
	}

	/**
	 * ContentBG
	 */
	private void fitLayoutContentBg() {
		
		// The full-screen VIP background is sized to 640 x 1136 design units and made visible only
		// in VIP mode.
		if (vipui) {

			fl = (FrameLayout) findViewById(R.id.i_lay_background);
			setBackgroundAssetFilename(fl, PC_ItemFolderPolicy.getImagePathImage2CommonBg("bg_vipboard"));
			LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, fl, (int) (640 * SCR_WIDTH), (int) (1136 * SCR_WIDTH));
			fl.setVisibility(View.VISIBLE);
		}
		
		ll = (LinearLayout) findViewById(R.id.bg_popuplist);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		// Side and bottom margins of 15 units frame the popup background inside the screen.
		fllp.setMargins((int) (15 * SCR_WIDTH), 0, (int) (15 * SCR_WIDTH), (int) (15 * SCR_WIDTH));
		ll.setLayoutParams(fllp);

		// The eight frame tiles follow: 22-unit corners and sides, with a taller 46-unit bottom
		// row.
		iv = (ImageView) findViewById(R.id.bg_popuplist_lt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (22 * SCR_WIDTH);
		lllp.height = (int) (22 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		iv = (ImageView) findViewById(R.id.bg_popuplist_mt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int) (22 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		iv = (ImageView) findViewById(R.id.bg_popuplist_rt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (22 * SCR_WIDTH);
		lllp.height = (int) (22 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		iv = (ImageView) findViewById(R.id.bg_popuplist_ml);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (22 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		iv = (ImageView) findViewById(R.id.bg_popuplist_mr);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (22 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		iv = (ImageView) findViewById(R.id.bg_popuplist_lb);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (22 * SCR_WIDTH);
		lllp.height = (int) (46 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		iv = (ImageView) findViewById(R.id.bg_popuplist_mb);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int) (46 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		iv = (ImageView) findViewById(R.id.bg_popuplist_rb);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (22 * SCR_WIDTH);
		lllp.height = (int) (46 * SCR_WIDTH);
		iv.setLayoutParams(lllp);
	}

	/**
	 * Contents
	 */
	private void fitLayoutContents() {

		// [Scroll]
		ScrollView scrollView = (ScrollView) findViewById(R.id.ScrollView);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, scrollView, -100000, (int) (SCR_WIDTH * 15), (int) (SCR_WIDTH * 24),
				(int) (SCR_WIDTH * 50));

		// [Title]
		tv = (TextView) findViewById(R.id.i_txt_title);

		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.width = (int) (560 * SCR_WIDTH);
		lllp.height = (int) (68 * SCR_WIDTH);
		lllp.setMargins((int) (SCR_WIDTH * 40), (int) (SCR_WIDTH * 10), 0, 0);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 34));

		// [Content]
		fl = (FrameLayout) findViewById(R.id.lay_content);
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		lllp.height = (int) (250 * SCR_WIDTH);
		// The right margin subtracts a fixed 24 px after scaling, unlike the other margins here,
		// which are fully scaled.
		lllp.setMargins((int) (SCR_WIDTH * 40), (int) (SCR_WIDTH * 16), (int) (SCR_WIDTH * 39 - 24), 0);
		fl.setLayoutParams(lllp);

		iv = (ImageView) findViewById(R.id.bg_content_top);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (561 * SCR_WIDTH);
		lllp.height = (int) (23 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		iv = (ImageView) findViewById(R.id.bg_content_mid);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (561 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		iv = (ImageView) findViewById(R.id.bg_content_bottom);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (561 * SCR_WIDTH);
		lllp.height = (int) (24 * SCR_WIDTH);
		iv.setLayoutParams(lllp);

		// [CommentEdit]
		etcomment = ((EditText) findViewById(R.id.i_edit_comment));
		// One scaled padding value is used on all four sides of the edit text.
		int p = (int) (SCR_WIDTH * 20);
		etcomment.setPadding(p, p, p, p);
		etcomment.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 30));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, etcomment, 0, -100000, 0, -100000);

		// [Send]
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.lay_footer), (int) (40 * SCR_WIDTH),(int) (14 * SCR_WIDTH), (int) (15 * SCR_WIDTH), -100000);

		// [Comment count]
		tv = (TextView) findViewById(R.id.i_text_cnt);
		fllp = (FrameLayout.LayoutParams) tv.getLayoutParams();
		fllp.topMargin = (int) (2 * SCR_WIDTH);
		// 0 * SCR_WIDTH is always 0, so the count text sits at the left edge.
		fllp.leftMargin = (int) (0 * SCR_WIDTH);
		tv.setLayoutParams(fllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 28));

		// [RadioGroup0]
		fl = (FrameLayout) findViewById(R.id.i_lay_privacy_bounds);
		// The privacy container is sized 500 x 500 so the popup overlay added into it has room to
		// show.
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, fl, (int) (SCR_WIDTH * 23), (int) (SCR_WIDTH * 0), (int) (SCR_WIDTH * 500),
				(int) (SCR_WIDTH * 500));

		btn = (Button) findViewById(R.id.i_btn_privacy_bounds);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btn, (int) (SCR_WIDTH * 54), (int) (SCR_WIDTH * 0), (int) (SCR_WIDTH * 275),
				(int) (SCR_WIDTH * 79));
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 26));
		btn.setPadding((int) (SCR_WIDTH * 43), (int) (SCR_WIDTH * 16), 0, 0);

		// [Choose Picture]
		ib = (ImageButton) findViewById(R.id.i_btn_sel_pokeshow);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, ib, (int) (SCR_WIDTH * 366), (int) (SCR_WIDTH * 0), (int) (SCR_WIDTH * 195),
				(int) (SCR_WIDTH * 79));

		ib = (ImageButton) findViewById(R.id.i_btn_policy_pickup);
		// The pickup button's size here is independent of the margin set in onCreate for the image
		// area.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, ib, -100000, (int) (SCR_WIDTH * 93), (int) (SCR_WIDTH * 0),-100000, (int) (SCR_WIDTH * 253), (int) (SCR_WIDTH * 48));

		// [Choose poke]
		LayoutUtil.setWidth(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_pokeshow), (int) (SCR_WIDTH * 554));
		iv = (ImageView) findViewById(R.id.i_pokeshow);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, iv, (int) (SCR_WIDTH * 10), (int) (SCR_WIDTH * 10), -100000, -100000);

		
		iv = (ImageView) findViewById(R.id.i_pokeshow_mask);
		LayoutUtil.setWidth(LayoutUtil.LayoutType.FRAME, iv, (int) (SCR_WIDTH * 554));

		// [Choose Clear]
		ib = (ImageButton) findViewById(R.id.i_btn_clear_pickup);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, ib, -100000, (int) (SCR_WIDTH * 15), (int) (SCR_WIDTH * 15),-100000, (int) (SCR_WIDTH * 76), (int) (SCR_WIDTH * 79));

	}

	/**
	 * 各種詳細を開く
	 */
	private void toggleOrderOption() {

		// The keyboard is hidden first so it does not cover the option list.
		imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0);
		
		FrameLayout fl = (FrameLayout) findViewById(R.id.i_lay_privacy_bounds);
		// The container holds the privacy button alone unless the overlay is attached, so more
		// than one child means the list is open.
		if (fl.getChildCount() > 1) {
			// Hide
			fl.removeView(orderOptionLayer);
		} else {

			showOrderOption();
		}
	}

	private void showOrderOption() {

		// レイヤ
		if (orderOptionLayer == null) {
			// The overlay is created once; a tap on its empty area closes the list.
			orderOptionLayer = new FrameLayout(this.getBaseContext());
			orderOptionLayer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// クリックで非表示
					hideOrderOption();
				}
			});
		}
		// Old content is cleared because a fresh option list is inflated on each opening.
		orderOptionLayer.removeAllViews();

		// リスト
		LayoutInflater inflator = LayoutInflater.from(this.getBaseContext());
		LinearLayout ll = new LinearLayout(this.getBaseContext());

		// The throwaway LinearLayout only serves as the inflater's parent with attachToRoot false;
		// the result is added to the overlay below with its own params.
		FrameLayout orderOptionContainer = (FrameLayout) inflator.inflate(R.layout.cmp_bbs_privacy_bounds_option, ll, false);

		fitLayoutOptionList(orderOptionContainer);
		// リスト
		orderOptionList = (RadioGroup) orderOptionContainer.findViewById(R.id.rdo_group);
		// Selects the current choice by adding the index to the first radio id, so the three radio
		// ids must be consecutive in R.
		orderOptionList.check(R.id.i_rdo_bbs_3_1 + orderCriteriaIndex);

		orderOptionList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Closes the list first; the index, label and saved preference are then updated
				// from the chosen id.
				hideOrderOption();

				// labeldのみ
				orderCriteriaIndex = checkedId - R.id.i_rdo_bbs_3_1;
				Button btn = (Button) findViewById(R.id.i_btn_privacy_bounds);
				btn.setText(shortConditionNamesForLabel[orderCriteriaIndex]);
				ResourcesUtil.saveIntPreference("pk_bbs_privacy_bounds", orderCriteriaIndex);
			}
		});

		// レイヤに追加
		orderOptionLayer.addView(orderOptionContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		// The 85-unit top padding drops the list below the privacy button.
		orderOptionLayer.setPadding((int) (SCR_WIDTH * 10), (int) (SCR_WIDTH * 85), 0, 0);

		// 領域に追加
		FrameLayout fl = (FrameLayout) findViewById(R.id.i_lay_privacy_bounds);
		FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// Attaching the overlay raises the container's child count, which toggleOrderOption and
		// hideOrderOption test.
		fl.addView(orderOptionLayer, fllp);
	}

	private void hideOrderOption() {

		FrameLayout fl = (FrameLayout) findViewById(R.id.i_lay_privacy_bounds);
		// Removes the overlay only if it is attached, so repeated calls do nothing.
		if (fl.getChildCount() > 1) {
			fl.removeView(orderOptionLayer);
		}
	}

	void fitLayoutOptionList(View inflatedView) {
		// A new manager is made for each opening and replaces the previous one in the field.
		mRmpManager = new RmpManager(this, inflatedView);

		LinearLayout bg = (LinearLayout) inflatedView.findViewById(R.id.bg_option);

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bg.getLayoutParams();
		lp.width = (int) (350 * SCR_WIDTH);
		lp.height = (int) (270 * SCR_WIDTH);
		lp.rightMargin = (int) (20 * SCR_WIDTH);
		bg.setLayoutParams(lp);

		// Corner, edge and pointer images of the popup frame each get a background bitmap and a
		// scaled size; the pointer sits between two top edge pieces.
		ImageView lt = (ImageView) inflatedView.findViewById(R.id.bg_option_lt);
		mRmpManager.addBackgroundBitmap(lt, R.drawable.bg_y_popup_lu);

		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, lt, 0, (int) (SCR_WIDTH * 25), (int) (SCR_WIDTH * 34), (int) (SCR_WIDTH * 34));

		ImageView mt = (ImageView) inflatedView.findViewById(R.id.bg_option_mt_1);
		mRmpManager.addBackgroundBitmap(mt, R.drawable.bg_y_popup_middle_up);

		LinearLayout.LayoutParams mtlp = (LinearLayout.LayoutParams) mt.getLayoutParams();
		mtlp.height = (int) (SCR_WIDTH * 34);
		mtlp.topMargin = (int) (SCR_WIDTH * 25);
		mt.setLayoutParams(mtlp);

		ImageView sankaku = (ImageView) inflatedView.findViewById(R.id.bg_option_sankaku);
		mRmpManager.addBackgroundBitmap(sankaku, R.drawable.bg_y_popup_sankaku);

		LinearLayout.LayoutParams ltlpSankaku = (LinearLayout.LayoutParams) sankaku.getLayoutParams();
		ltlpSankaku.width = (int) (SCR_WIDTH * 46);
		ltlpSankaku.height = (int) (SCR_WIDTH * 59);
		sankaku.setLayoutParams(ltlpSankaku);

		mt = (ImageView) inflatedView.findViewById(R.id.bg_option_mt_2);
		mRmpManager.addBackgroundBitmap(mt, R.drawable.bg_y_popup_middle_up);

		mtlp = (LinearLayout.LayoutParams) mt.getLayoutParams();
		mtlp.height = (int) (SCR_WIDTH * 34);
		mtlp.topMargin = (int) (SCR_WIDTH * 25);
		mt.setLayoutParams(mtlp);

		ImageView rt = (ImageView) inflatedView.findViewById(R.id.bg_option_rt);
		mRmpManager.addBackgroundBitmap(rt, R.drawable.bg_y_popup_ru);

		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, rt, 0, (int) (SCR_WIDTH * 25), (int) (SCR_WIDTH * 34), (int) (SCR_WIDTH * 34));

		ImageView ml = (ImageView) inflatedView.findViewById(R.id.bg_option_ml);
		mRmpManager.addBackgroundBitmap(ml, R.drawable.bg_y_popup_middle_left);

		LinearLayout.LayoutParams mlp = (LinearLayout.LayoutParams) ml.getLayoutParams();
		mlp.width = (int) (SCR_WIDTH * 34);
		ml.setLayoutParams(mlp);

		ImageView mr = (ImageView) inflatedView.findViewById(R.id.bg_option_mr);
		mRmpManager.addBackgroundBitmap(mr, R.drawable.bg_y_popup_middle_right);

		LinearLayout.LayoutParams mrp = (LinearLayout.LayoutParams) mr.getLayoutParams();
		mrp.width = (int) (SCR_WIDTH * 34);
		mr.setLayoutParams(mrp);

		ImageView lb = (ImageView) inflatedView.findViewById(R.id.bg_option_lb);
		mRmpManager.addBackgroundBitmap(lb, R.drawable.bg_y_popup_ld);

		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, lb, 0, 0, (int) (SCR_WIDTH * 34), (int) (SCR_WIDTH * 46));

		ImageView mb = (ImageView) inflatedView.findViewById(R.id.bg_option_mb);
		mRmpManager.addBackgroundBitmap(mb, R.drawable.bg_y_popup_middle_down);

		LinearLayout.LayoutParams mblp = (LinearLayout.LayoutParams) mb.getLayoutParams();
		mblp.height = (int) (SCR_WIDTH * 46);
		mb.setLayoutParams(mblp);

		ImageView rb = (ImageView) inflatedView.findViewById(R.id.bg_option_rb);
		mRmpManager.addBackgroundBitmap(rb, R.drawable.bg_y_popup_rd);

		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, rb, 0, 0, (int) (SCR_WIDTH * 34), (int) (SCR_WIDTH * 46));

		RadioGroup rg = (RadioGroup) inflatedView.findViewById(R.id.rdo_group);
		// position
		FrameLayout.LayoutParams rglp = (FrameLayout.LayoutParams) rg.getLayoutParams();
		rglp.leftMargin = (int) (SCR_WIDTH * 19);
		rglp.topMargin = (int) (SCR_WIDTH * 48);
		rg.setLayoutParams(rglp);

		RadioButton rdoBtn;

		// setting
		rdoBtn = (RadioButton) inflatedView.findViewById(R.id.i_rdo_bbs_3_1);
		RadioGroup.LayoutParams params = (RadioGroup.LayoutParams) rdoBtn.getLayoutParams();
		params.width = (int) (SCR_WIDTH * 308);
		params.height = (int) (SCR_WIDTH * 64);

		rdoBtn.setLayoutParams(params);
		rdoBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 26));
		setRadioBtnPanding(rdoBtn, (int) (SCR_WIDTH * 12));
		
		// setting
		rdoBtn = (RadioButton) inflatedView.findViewById(R.id.i_rdo_bbs_3_2);
		params = (RadioGroup.LayoutParams) rdoBtn.getLayoutParams();
		params.width = (int) (SCR_WIDTH * 308);
		params.height = (int) (SCR_WIDTH * 64);

		rdoBtn.setLayoutParams(params);
		rdoBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 26));
		setRadioBtnPanding(rdoBtn, (int) (SCR_WIDTH * 12));

		// setting
		rdoBtn = (RadioButton) inflatedView.findViewById(R.id.i_rdo_bbs_3_3);
		params = (RadioGroup.LayoutParams) rdoBtn.getLayoutParams();
		params.width = (int) (SCR_WIDTH * 308);
		params.height = (int) (SCR_WIDTH * 64);

		rdoBtn.setLayoutParams(params);
		rdoBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 26));
		setRadioBtnPanding(rdoBtn, (int) (SCR_WIDTH * 12));

	}

	void setRadioBtnPanding(View v, int lr) {

		// Only the left padding is replaced; top, right and bottom keep their current values.
		int pddg = v.getPaddingLeft();

		v.setPadding(lr, v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a successful result for request 37770 from the album list is handled; all results
		// still reach the base class.
		if (resultCode == RESULT_OK) {
			if (requestCode == 37770) {
				// get image name from data
				pokeshowLocalFileName = (String) data.getSerializableExtra("pokeshow_name");
				DebugManager.printLog("debug05", "get file name : " + pokeshowLocalFileName);
				// The preview is loaded before the views are shown; the loader callbacks may hide
				// them again if loading fails.
				showPokeshow();
				ibPokeClear.setVisibility(View.VISIBLE);
				pokeshowPic.setVisibility(View.VISIBLE);
				
				checkSendBtnStatus();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showPokeshow() {
		iv = (ImageView) findViewById(R.id.i_pokeshow);
		// The preview uses the .jpg form of the chosen .png name, inside the download resource
		// directory.
		String file_name = pokeshowLocalFileName.replace(".png", ".jpg");
		String relative_path = PC_ItemFolderPolicy.getPokeshowFullPath(file_name);
		String pengding_path = FileUtil.getDownloadRscDir() + relative_path;

		// get size of bitmap
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decoding reads the width and height without loading the pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pengding_path, options);
		DebugManager.printLog("debug05", "88888 file width : " + options.outWidth);
		DebugManager.printLog("debug05", "88888 file height : " + options.outHeight);
		// Width/height ratios strictly between 0.95 and 1.05 set image type 1. 600x600 gives 1.0
		// and sets 1; 640x480 gives 1.333 and sets 0. A missing file gives height 0 and sets 0.
		if (options.outHeight > 0) {
			float ratio = (float) options.outWidth / (float) options.outHeight;
			if (ratio > 0.95f && ratio < 1.05f)
				isDecoFlag = 1;
			else
				isDecoFlag = 0;
		} else
			isDecoFlag = 0;
		DebugManager.printLog("debug05", "88888 file isDecoFlag : " + isDecoFlag);

		// Show image
		iconImageManager.findFromLocalWithoutCache(relative_path, iv, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// Callbacks may arrive after the screen starts closing, so they stop without
				// touching views.
				if (isFinishing())
					return;

				// On failure the image's parent layout is hidden and the name cleared, which may
				// disable send when the comment is empty.
				if (view.getParent() != null) {
					((View) view.getParent()).setVisibility(View.GONE);
					
					pokeshowLocalFileName = "";
					checkSendBtnStatus();
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (isFinishing())
					return;

				if (view.getParent() != null) {
					View lay_pokeshow = (View) view.getParent();
					if (loadedImage != null) {
						// The image is fitted to 534 units, which is the 554-unit area minus 20
						// units of margin, keeping its aspect ratio.
						float wmax = 554f - 20f;
						float w = (float) loadedImage.getWidth();
						float h = (float) loadedImage.getHeight();

						// Zero-size bitmaps are treated like a failed load.
						if (w <= 0.0f || h <= 0.0f) {
							lay_pokeshow.setVisibility(View.GONE);
							
							pokeshowLocalFileName = "";
							checkSendBtnStatus();
						}
						// 幅指定
						else {
							// Example: a 1068x800 image gives hnew = 800 * 534 / 1068 = 400. At a
							// factor of 1.6875 the area becomes 934 x 708 px and the image 901 x
							// 675 px.
							float hnew = h * (wmax / w);
							LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, lay_pokeshow, (int) (SCR_WIDTH * 554f), (int) (SCR_WIDTH * (hnew + 20)));
							LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, lay_pokeshow.findViewById(R.id.i_pokeshow), (int) (SCR_WIDTH * wmax), (int) (SCR_WIDTH *hnew));
							LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, lay_pokeshow.findViewById(R.id.i_pokeshow_mask),  (int) (SCR_WIDTH * 554f), (int) (SCR_WIDTH * (hnew + 20)));
							lay_pokeshow.setVisibility(View.VISIBLE);
						}
					}
					else{
						lay_pokeshow.setVisibility(View.GONE);
						
						pokeshowLocalFileName = "";
						checkSendBtnStatus();
						
						}
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				if (isFinishing())
					return;

				// On cancel the no-image view and the image layout are hidden, but the chosen name
				// is kept.
				if (view.getParent() != null && view.getParent().getParent() != null) {
					View lay_pokeshow = (View) view.getParent();
					// noimage
					ImageView imNoImage = (ImageView) ((View) view.getParent().getParent()).findViewById(R.id.i_lay_pokeshow_noimage);
					imNoImage.setVisibility(View.GONE);
					// hide
					lay_pokeshow.setVisibility(View.GONE);
				}
			}
		});

	}

	private void commitWrite() {

		// write text
		if (pokeshowLocalFileName != null && pokeshowLocalFileName.length() > 2) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The loading overlay is posted to the UI thread before the upload thread
					// starts.
					showLoading(true, "upload pic");
				}
			});

			new Thread(new Runnable() {

				@Override
				public void run() {
					UploadPokshot();
				}
			}).start();
		}
		else{
			
			UploadText();			
		}

	}

	private void UploadPokshot() {
		
		// Runs on the worker thread from commitWrite; views are touched only through
		// runOnUiThread.
		String pokchotName = pokeshowLocalFileName;

		// Floder Path
		String prv = PC_ItemFolderPolicy.getPokeshowPreviewPath(pokchotName);

		// File Name
		File filPrv = new File(FileUtil.getDownloadRscDir() + prv);

		// Upload Preview
		boolean res = UploadUtil.sendPokeshowImage(pokchotName.replace("@2x", "_preview"), filPrv);
		// If either upload fails, the text is not posted.
		DebugManager.printLog("debug05", "send result : " + res);

		// Upload Full
		String file_name_full = pokchotName.replace(".png", ".jpg");
		String fll = PC_ItemFolderPolicy.getPokeshowFullPath(file_name_full);
		File filFll = new File(FileUtil.getDownloadRscDir() + fll);

		res = UploadUtil.sendPokeshowImage(file_name_full.replace("@2x.jpg", ".png"), filFll) && res;
		DebugManager.printLog("debug05", "send result : " + res);
		// On failure, loading is hidden and the send button re-checked so the user can retry.
		if (!res) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showLoading(false, null);
					if (!isFinishing()) {
						checkSendBtnStatus();
						showDialog(58764, NotificationDialog.makeBundle("", getString(R.string.l_error)));
					}
				}
			});
			return;
		}

		// Get PATH
		int mid =  PocketColonyDirector.getInstance().getMyMid();
		if ( mid == 0 ) {
			DebugManager.printError("debug05", "MID is 0 - ERROR");
			return;
		}

		int div = UploadUtil.makeDirPathWithMid(mid);

		String str = pokchotName.replace("@2x.png", "");
		StringBuilder sb = new StringBuilder();
		sb.append("BBSPOKESHOT");
		sb.append(DELIM);
		sb.append(div);
		sb.append(DELIM);
		sb.append(mid);
		sb.append(DELIM);
		sb.append(str);

		DebugManager.printLog("debug05", "---------UploadPic------ path= " + sb);
		// Set before UploadText is posted to the UI thread, so postThread sends this path as
		// "img".
		pokeshowServerPath = sb.toString();

		// HIDE
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Loading is hidden before UploadText, which may show a dialog or start the
				// request and its own loading overlay.
				showLoading(false, null);

				// UPLOAD TEXT
				UploadText();
			}
		});
	}

	private void UploadText() {

		// Rejects the send when the comment trims to empty and no image name of at least 2
		// characters is set.
		if (StringUtil.isEmptyString(StringUtil.trimOnlySpace(etcomment.getText().toString())) &&
				(pokeshowLocalFileName == null || pokeshowLocalFileName.length() < 2)) {
			runOnUiThread(etcommentInvalid);
			return;
		}
		// Checks the configured resubmit interval against the last post time postThread stored for
		// this category; a failed check shows the limit alert.
		if (!Util.checkRepostWithLimitSec(PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.time_of_term.bbs_resubmit, PocketColonyDirector.getInstance().getBbsPostTime(catid))) {
			runOnUiThread(showBbsPostLimitAlert);
			return;
		}
		
		// Privacy index 2 posts straight away with closed-timeline flag 1 and skips the timeline
		// question.
		if (orderCriteriaIndex == 2)
		{
			postThread(1);
		}
		else {
			runOnUiThread(showTimelineConfirm);
		}
	}


	/**
	 * Error dialog for an empty post; it also re-enables the send button, which was disabled on
	 * click.
	 */
	private Runnable etcommentInvalid = new Runnable() {
		@Override
		public void run() {
			if(!isFinishing())
			{
				checkSendBtnStatus();
				showDialog(58764,
						NotificationDialog.makeBundle(getString(R.string.l_error), getString(R.string.l_comment_err_1),
								1, 37725));
			}
		}
	};
	
	/**
	 * Shown when a post comes too soon after the last one; send is re-checked so the user can try
	 * again later.
	 */
	private Runnable showBbsPostLimitAlert = new Runnable() {

		@Override
		public void run() {
			if (isFinishing())
				return;
			checkSendBtnStatus();
			showDialog(58764, NotificationDialog.makeBundle("", getString(R.string.l_board_post_limit_err)));
		}
	};
	
	/**
	 * Asks the timeline question with the two button labels and back-key cancel. The answer comes
	 * back to handlePopupButtons under request code 37767.
	 */
	private Runnable showTimelineConfirm = new Runnable() {

		@Override
		public void run() {
			if (isFinishing())
				return;
			checkSendBtnStatus();
			Bundle bundle = NotificationDialog.makeBundle("", getString(R.string.m_bbs_friend_timeline_confirm), 2,
					37767);
			bundle.putStringArray("buttonNames", new String[] { getString(R.string.l_no), getString(R.string.l_yes) });
			bundle.putBoolean("back_cancel", true);
			showDialog(58764, bundle);
		}
	};
}
