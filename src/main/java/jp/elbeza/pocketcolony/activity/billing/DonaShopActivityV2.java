/*
 * Runs the dona purchase shop screen. It lays out a stage panel scaled from a 640-pixel-wide
 * design, then fetches the shop page from the billing RPC on a background thread; on success it
 * fills in the total, the banner carousel and the monthly stage progress, then starts a native
 * download of the present-item images. The price list is built only when the native layer reports
 * that download complete. Closing goes through confirmFinish, closeActivity and finish, which
 * reset temporary premium numbers held in the shared PocketColonyDirector. A one-shot timer tied
 * to the earliest banner end time shows a warning that closes the screen.
 */
package jp.elbeza.pocketcolony.activity.billing;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.adapter.DonaListAdapterV2;
import jp.elbeza.pocketcolony.activity.adapter.DonaShopBannerAdapter;
import jp.elbeza.pocketcolony.activity.dialog.AbstractCommonDialog;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.data.DownloadM;
import jp.elbeza.pocketcolony.service.bill.BillM;
import jp.elbeza.pocketcolony.service.bill.BillThread;
import jp.elbeza.pocketcolony.service.common.CommonMessageM;
import jp.elbeza.pocketcolony.service.startup.DonaPremiumM;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.utility.Util;
import jp.elbeza.pocketcolony.utility.billing.google.BillingUtility;
import jp.elbeza.pocketcolony.view.BubbleProgressBarOnlyBar;
import jp.elbeza.pocketcolony.view.DonaShopBannerView;
import jp.elbeza.pocketcolony.view.NumberDrawingView;

public class DonaShopActivityV2 extends BillingCommonActivity {
	/**
	 * Codes passed to showDonaStagePopup to pick which page URL the stage dialog opens.
	 */
	private static final int POPUP_STAGE_INFO = 1;
	private static final int POPUP_STAGE_BONUS = 2;
	private static final int POPUP_STAGE_POINT = 3;

	/**
	 * Set by setStageInfo only when the server marks the stage feature released and stays null
	 * otherwise, which is why showDonaStagePopup and closeActivity check it before reading.
	 */
	protected BillM.DonaStage donaStageInfo;
	/**
	 * Filled in closeActivity; when it is still null at the next download-complete callback,
	 * onRequestUiAction finishes instead of showing the stage dialog.
	 */
	protected CommonMessageM donaStageDataMessage;

	/**
	 * Makes confirmFinish ignore a second close request while the premium confirmation is pending;
	 * the negative button of that dialog clears it again.
	 */
	private boolean isClosing = false;
	/**
	 * Read from the ba_dona_not_enough intent extra; when true, finish requests the
	 * out_of_currency Tapjoy placement before the activity closes.
	 */
	private boolean isFromDonaNotEnough = false;
	/**
	 * Passed to the stage popup as donashop_royalplus; only the rank-6 gold-plus path in
	 * setStageInfo can set it true.
	 */
	private boolean isStagePlusDone = false;
	/**
	 * Text size as a fraction of screen width; fitLayout multiplies it by 1.1 for the total, e.g.
	 * 1080 * 0.039 * 1.1 = 46.33, cast to 46 px.
	 */
	public static final double FONT_RATE = 0.039;
	private ArrayList<BillM.DonaPageInfo> items;
	/**
	 * Screen width divided by the 640-pixel design width; every size and margin here is a design
	 * value times this, e.g. a 1080-wide screen gives 1.6875 and a 67 design height becomes 113
	 * px.
	 */
	private double mFactorSW;
	/**
	 * Shop page from the last successful fetch; setShopBanner, downloadItem and the deferred
	 * setDonaList read this field, so it must be set before them.
	 */
	protected BillM.PublicDonaListPage donaListPageInfo = null;
	
	private DonaShopBannerView	bannerView 		= null;//ドナショップバナー画面用
	private FrameLayout			bannerLayout	= null;//ドナショップバナー画面用
	/**
	 * True from downloadItem until the next download-complete callback, which then builds the
	 * price list instead of taking the stage-dialog path.
	 */
	private boolean 			itemDownloadFlag= false;

	/**
	 * Cancelled and replaced each time setShopBanner finds a banner with an end time, so at most
	 * one expiry timer from this screen is pending.
	 */
	private Timer				onBannerTimer = null;
	private OnBannerTimerTask	onBannerTimerTask = null;
	/**
	 * Index of the banner with the earliest positive end time; the timer task stops the carousel
	 * there. Stays -1 while no banner has an end time.
	 */
	private int					min_banner_idx = -1;
	
	//------ tapjoy 用-----
	private TJPlacement 		tjPlacement;
	//------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isClosing = false;
		DebugManager.printLog("---------- DonaShopActivityV2 onCreate ---------");
		setContentView(R.layout.scr_act_donashop_v2);
		registerLayerActionListener();
		
		// Extras may be absent, and the flag then stays false.
		if(getIntent().getExtras() != null) {
			if(getIntent().getExtras().containsKey("ba_dona_not_enough")) {
				isFromDonaNotEnough = getIntent().getExtras().getBoolean("ba_dona_not_enough", false);
			}
		}

		imageManager = ImageCacheManager.getInstance(this);

		// Lays out the stage area and sets mFactorSW here in onCreate, so the stage layout has a
		// scale factor from the start.
		setDonaStage();

		// The shop body stays hidden until fetchItemList succeeds and shows it.
		findViewById(R.id.i_lay_donashop).setVisibility(View.GONE);
		
		super.init();
	}

	/**
	 * Fills the screen from a fetched page and runs on the UI thread from fetchItemList. The page
	 * is stored in donaListPageInfo first because setShopBanner and downloadItem read that field,
	 * not the argument.
	 */
	private void setUI(BillM.PublicDonaListPage res) {
		((TextView) findViewById(R.id.i_txt_total_dona)).setText(String.valueOf(PocketColonyDirector.getInstance().getTotalDona()));
		donaListPageInfo = res;

		//ショップの倍率を反映
		if ((donaListPageInfo != null) && (donaListPageInfo.donarate > 0)) {
			DonaPremiumM donaPremium = PocketColonyDirector.getInstance().getDonaPremium();
			donaPremium.donaShopRate = donaListPageInfo.donarate;
			PocketColonyDirector.getInstance().setDonaPremium(donaPremium);
		}

		setShopBanner();	//ドナショップバナー
		setStageInfo(res);
		// The price list is not built here; it waits for the download-complete callback in
		// onRequestUiAction.
		downloadItem();
	}

	/**
	 * Collects one entry per present item across every shop entry, keyed with the T PNG key and
	 * its checksum, and asks the native layer to fetch them. The native call is made even when the
	 * list ends up empty.
	 */
	private void downloadItem() {
		DownloadM info = new DownloadM();
		ArrayList<DownloadM.Item> list = new ArrayList<DownloadM.Item>();
		for (BillM.DonaPageInfo item : donaListPageInfo.donaList) {
			for (BillM.DonaPageInfo.Item di : item.presentitems) {
				DownloadM.Item it = new DownloadM.Item();
				it.key = di.buildKeyWithPng("T");
				it.chksum = di.pngchksum;
				list.add(it);
			}
		}

		info.items = list;

		// Set before the native call so the completion callback is recognised as this download
		// rather than the close flow.
		itemDownloadFlag = true;
		JNIInterface.nDownloadWithKey(ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_WITH_KEY_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(info), 1);
	}


	/**
	 * Posts the page request on a BillThread. Its listener moves to the UI thread because it
	 * touches views: on success with data, the shop body is shown and setUI fills it; on failure
	 * or null data, error dialog 58764 is shown unless the activity is already finishing.
	 */
	@Override
	public void fetchItemList() {
		BillThread thread = new BillThread("/rpc/bill/dona/donalistpage");

		DebugManager.printLog("----------- fetchDonaList -------------");
		thread.setCompleteListener(new PocketColonyListener(this, false) {
			@Override
			protected void onComplete(JsonResultModel jsonResultModel, Object transData){
				runOnUiThread(() -> {
					if (jsonResultModel.isSuccess() && jsonResultModel.getResultData() != null) {
						DebugManager.printLog("----------- success -------------");
						showLoading(false, "");
						findViewById(R.id.i_lay_donashop).setVisibility(View.VISIBLE);
						setUI((BillM.PublicDonaListPage) jsonResultModel.getResultData());
					} else {
						DebugManager.printLog("----------- fail -------------");
						showLoading(false, "");
						if (!isFinishing()) {
							showDialog(58764,
									jp.elbeza.pocketcolony.activity.dialog.NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(jsonResultModel)));
						}
					}
				});
			}
		});
		thread.start();

		// Loading is shown after the thread starts; both listener paths hide it.
		showLoading(true, "");
	}
	
	/**
	 * Dialog codes handled below: the premium close confirmation and the banner-expired warning.
	 */
	private static final int POPUP_GO_MY_ROOM = 37762;
	private static final int POPUP_DONA_SHOP_WARNING = 37763;
	/**
	 * The go-to-room dialog always returns without reaching the parent. The warning dialog
	 * finishes and then still reaches the parent. Other dialogs finish and return only on negative
	 * or OK with no warning pending; otherwise the parent handles them.
	 */
	@Override
	public void handlePopupButtons(View view, int id, Object userArg) {
		switch (id) {
		case POPUP_GO_MY_ROOM:
			if (view.getId() == R.id.i_btn_negative) {
				// Negative keeps the shop open, so clearing isClosing lets confirmFinish run
				// again.
				isClosing = false;
				return;
			} else if (view.getId() == R.id.i_btn_positive) {
				finish();
			}
			return;
		case POPUP_DONA_SHOP_WARNING:
			this.isShowDonaShopWarnDialog = false;
			finish();
			break;
		default:
			// While the banner warning is pending, a negative or OK press in another dialog does
			// not close the screen here.
			if ((view.getId() == R.id.i_btn_negative || view.getId() == R.id.i_btn_ok) && this.isShowDonaShopWarnDialog == false) {
				finish();
				return;
			}
			break;
		}

		super.handlePopupButtons(view, id, userArg);
	}



	/**
	 * Only the two stage buttons are handled here; every other view goes to the parent.
	 */
	@Override
	public void handleButtons(View view) {
		switch (view.getId()) {
		case R.id.i_btn_link_detail:
			showDonaStagePopup(POPUP_STAGE_INFO);
			break;
		case R.id.i_btn_stagebonus:
			showDonaStagePopup(POPUP_STAGE_BONUS);
			break;
		default:
			super.handleButtons(view);
			break;
		}
	}

	/**
	 * Builds arguments for dialog 58807. The URL is chosen by userData and is empty for an unknown
	 * code. Stage numbers and the gold-plus flag are added only when stage info was loaded.
	 */
	private void showDonaStagePopup(int userData) {
		Bundle args = new Bundle();

		String url = "";
		if (userData == POPUP_STAGE_INFO) {
			url = getString(R.string.DONASTAGE_INFO_URL);
		} else if(userData == POPUP_STAGE_BONUS){
			url = Util.getDanaStageDetailUrl();
		} else if(userData == POPUP_STAGE_POINT){
			url = getString(R.string.DONASTAGE_POINT_URL);
		}
		
		
		args.putString("url", url);
		args.putBoolean("from_donashop", true);
		if (donaStageInfo != null) {
			args.putInt("this_month_stage_no", donaStageInfo.this_month_stage_no);
			args.putInt("last_month_stage_no", donaStageInfo.last_month_stage_no);
			args.putBoolean("donashop_royalplus", isStagePlusDone);
			args.putBoolean("star_stage_on", donaStageInfo.star_stage_on);
		}
		showDialog(58807, args);
	}

	/**
	 * Builds the price list from the page: the server entries in order, an entry with itemno -9 at
	 * the end, and on the Google Play build possibly one subscription at the front. The adapter
	 * also gets the user's premium number and this month's stage number, which is 0 when stage
	 * info was not loaded.
	 */
	private void setDonaList(BillM.PublicDonaListPage res) {
		int myDonaPremiumNo = 0;
		// The startup premium number is used during the tutorial, but a non-null director premium
		// overrides it in either case.
		if(PocketColonyDirector.getInstance().getStartUpAuth().istutorialfinish == false){
			myDonaPremiumNo = PocketColonyDirector.getInstance().getStartUpAuth().donaPremium.premiumno;
		}
		if(PocketColonyDirector.getInstance().getDonaPremium() != null){
			myDonaPremiumNo = PocketColonyDirector.getInstance().getDonaPremium().premiumno;
		}

		items = new ArrayList<BillM.DonaPageInfo>();
		// Copied into a new list, so the inserted entries leave res.donaList unchanged.
		for (BillM.DonaPageInfo a : res.donaList) {
			items.add(a);
		}
		
		//「ドナおまけ」 を追加
		BillM.DonaPageInfo tmpInfo = new BillM.DonaPageInfo();
		tmpInfo.itemno = -9;
		items.add(tmpInfo);

		int stageNo = 0;
		if(donaStageInfo != null){
			stageNo = donaStageInfo.this_month_stage_no;
		}

		// Compared through string resources, so the subscription row depends on which APPID the
		// build carries.
		if (getString(R.string.APPID).equals(getString(R.string.APPID_GOOGLEMARKET))) {
			// GooglePlayの場合のみ実行.
			
			Bundle args = getIntent().getExtras();
			boolean hideSubsBanner = args != null && args.getBoolean("ba_b_hidesubsbanner", false);

			// Only the first subscription is checked. It is shown only when it has a receipt that
			// is not available; a missing receipt shows nothing.
			if (!hideSubsBanner && res.subslist != null && res.subslist.size() > 0) {
				tmpInfo = new BillM.DonaPageInfo();
				//先頭に追加
				BillM.SubsList subsListInfo = res.subslist.get(0);
				if (subsListInfo.receipt != null) {
					if (!subsListInfo.receipt.available) {
						tmpInfo.itemno = subsListInfo.itemno;
						tmpInfo.itemtype = subsListInfo.itemtype;
						tmpInfo.productid = subsListInfo.productid;
						tmpInfo.price = subsListInfo.price;
						// Index 0 puts the subscription above the dona entries, while the -9 entry
						// stays last.
						items.add(0, tmpInfo);
					}
				}
			}
		}

		ListView list = (ListView) findViewById(R.id.i_dona_price_list);
		DonaListAdapterV2 adapter = new DonaListAdapterV2(this, imageManager, items, myDonaPremiumNo, stageNo);
		list.setAdapter(adapter);

		list.setDividerHeight(0);
		list.setCacheColorHint(Color.TRANSPARENT);
		list.setFadingEdgeLength(0);
		list.setVerticalFadingEdgeEnabled(false);
		list.setScrollingCacheEnabled(false);
		list.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Shows the monthly stage panel from res.vipstage: the current rank icon and name, then either
	 * the legend panel or the next rank with the amount still needed, and finally the progress
	 * bar. Returns at once when the feature is not released, leaving donaStageInfo and
	 * isStagePlusDone untouched.
	 */
	private void setStageInfo(BillM.PublicDonaListPage res) {
		DebugManager.printLog("---------- setStageInfo ----------");
		if (!res.vipstage.release_yn) {
			return;
		}
		this.donaStageInfo = res.vipstage;

		int nowRank = res.vipstage.this_month_stage_no;
		int maxRank = res.vipstage.max_stage_no;
		int thisMonthDona = res.vipstage.this_month_charging;
		int curMaxDona = res.vipstage.cur_max_charging;
		int curMinDona = res.vipstage.cur_min_charging;
		boolean isStar = res.vipstage.star_stage_on;

		// now rank
		ImageView iconView = (ImageView) findViewById(R.id.i_img_nowstage);
		String nowRankImagePath = PC_ItemFolderPolicy.getImagePathImage2ShopVipstageIcon(getRankIconFname(nowRank));
		this.imageManager.findFromLocal(nowRankImagePath, iconView, false);

		((TextView) findViewById(R.id.i_txt_nowstage)).setText(getRankName(nowRank));

		// next rank
		iconView = (ImageView) findViewById(R.id.i_img_nextstage);
		// Rank 8 never takes the legend branch, even at or above maxRank; it goes to the normal
		// panel.
		if ((nowRank >= maxRank) && (nowRank != 8)) {
			findViewById(R.id.i_lay_normal_stage).setVisibility(View.GONE);
			findViewById(R.id.i_lay_legend_stage).setVisibility(View.VISIBLE);

			// 背景
			String legendStageBgImagePath = PC_ItemFolderPolicy.getImagePathDonaShopV2("bg_stage_legend");
			FrameLayout legendStageBgImageView = (FrameLayout) findViewById(R.id.i_lay_bottom);
			this.setBackgroundAssetFilename(legendStageBgImageView, legendStageBgImagePath);

			// デコレーション
			String legendStageImagePath = PC_ItemFolderPolicy.getImagePathDonaShopV2("img_stage_legend");
			ImageView legendStageImageView = (ImageView) findViewById(R.id.i_img_legendtassei);
			this.imageManager.findFromLocal(legendStageImagePath, legendStageImageView, false);
			LayoutUtil.LayoutType type = LayoutUtil.LayoutType.FRAME;
			LayoutUtil.setMarginAndSize(type, legendStageImageView, -100000, (int) (75.0 * mFactorSW), -100000,
					-100000, (int) (500.0 * mFactorSW), (int) (154.0 * mFactorSW));

			findViewById(R.id.i_lay_goldstage_plus).setVisibility(View.GONE);

		} else {
			findViewById(R.id.i_lay_legend_stage).setVisibility(View.GONE);
			findViewById(R.id.i_lay_normal_stage).setVisibility(View.VISIBLE);

			// 星ステージの場合は次のステージを入れ替える
			int nextRank = 1 + nowRank;
			if(isStar){
				if(nowRank == 8){
					nextRank = 7;						
				}
				if(nowRank == 6) {
					nextRank = 8;
				}
			}

			String nextRankImagePath = PC_ItemFolderPolicy.getImagePathImage2ShopVipstageIcon(getRankIconFname(nextRank));
			this.imageManager.findFromLocal(nextRankImagePath, iconView, false);
			((TextView) findViewById(R.id.i_txt_nextstage)).setText(getRankName(nextRank));

			// Amount still needed to pass the stage's upper bound, e.g. cur_max 2999 with 1000
			// spent this month gives 2000, shown with a yen sign.
			int need = (curMaxDona - thisMonthDona) + 1;
			
			// With no spending and a zero upper bound, the first-purchase balloon replaces the
			// normal one.
			if (thisMonthDona == 0 && curMaxDona == 0) {
				findViewById(R.id.i_lay_balloon).setVisibility(View.GONE);
				findViewById(R.id.i_lay_balloon_first).setVisibility(View.VISIBLE);
			} else if ((res.vipstageplus != null) && (res.vipstageplus.size() > 0)) {
				//goldの場合
				if (res.vipstage != null) {
					// The gold-plus hint applies only to rank 6 without the star stage, measured
					// against the first vipstageplus entry's charge.
					if (res.vipstage.this_month_stage_no == 6 && !isStar) {
						// Below the charge, the hint shows the shortfall, e.g. a charge of 5000
						// with 3200 spent shows 1800, and the yen balloon is hidden.
						if (thisMonthDona < res.vipstageplus.get(0).charge) {
							//星じゃない場合だけ
							int goldPlusNeed = res.vipstageplus.get(0).charge - thisMonthDona;
							((TextView)findViewById(R.id.i_txt_goldstage_plus_2)).setText(getString(R.string.l_donastage_goldplus_2, goldPlusNeed));
							findViewById(R.id.i_lay_goldstage_plus).setVisibility(View.VISIBLE);
							findViewById(R.id.i_lay_balloon).setVisibility(View.GONE);
							isStagePlusDone = true;
						} else {
							findViewById(R.id.i_lay_goldstage_plus).setVisibility(View.GONE);
							findViewById(R.id.i_lay_balloon).setVisibility(View.VISIBLE);
							isStagePlusDone = false;

							((NumberDrawingView)findViewById(R.id.i_txt_balloon_2)).setDrawText("¥" + String.valueOf(need));
						}

						// Reaching the charge also sets the flag, so on this path isStagePlusDone
						// ends true whether or not the hint is shown.
						if (thisMonthDona >= res.vipstageplus.get(0).charge) {
							isStagePlusDone = true;
						}
					} else {
						findViewById(R.id.i_lay_goldstage_plus).setVisibility(View.GONE);
						findViewById(R.id.i_lay_balloon).setVisibility(View.VISIBLE);
						((NumberDrawingView)findViewById(R.id.i_txt_balloon_2)).setDrawText("¥" + String.valueOf(need));
						isStagePlusDone = false;
					}
				} else {
					findViewById(R.id.i_lay_goldstage_plus).setVisibility(View.GONE);
					findViewById(R.id.i_lay_balloon).setVisibility(View.VISIBLE);
					((NumberDrawingView)findViewById(R.id.i_txt_balloon_2)).setDrawText("¥" + String.valueOf(need));
					isStagePlusDone = false;
				}
			} else {
				findViewById(R.id.i_lay_goldstage_plus).setVisibility(View.GONE);
				findViewById(R.id.i_lay_balloon).setVisibility(View.VISIBLE);
				((NumberDrawingView)findViewById(R.id.i_txt_balloon_2)).setDrawText("¥" + String.valueOf(need));
				isStagePlusDone = false;
			}
		}

		// Runs for both panels and spans the stage's range, e.g. min 1000, max 2999 and 1500 spent
		// give max 2000 and progress 500.
		BubbleProgressBarOnlyBar progressbar = (BubbleProgressBarOnlyBar) findViewById(R.id.i_oth_stage_bar);
		progressbar.setMax(curMaxDona - curMinDona + 1);
		progressbar.setProgress(thisMonthDona - curMinDona);
	}

	/**
	 * Registered again on each resume, as well as in onCreate.
	 */
	@Override
	protected void onResume() {
		registerLayerActionListener();
		super.onResume();
	}

	/**
	 * Resets temporary premium numbers. It then either queues the stage check in the native layer
	 * and finishes, or reads the stage message from the director and leaves the decision to
	 * checkDonaStageFromCommonMessage.
	 */
	@Override
	public void closeActivity(int closeCode) {

		DebugManager.printLog("------------ closeActivity -----------");
		PocketColonyDirector director = PocketColonyDirector.getInstance();
		if ((director.getStartUpAuth() != null) && (director.getStartUpAuth().istutorialfinish == false)) {
			
			// During the tutorial, the current total is saved under pk_register_usedona before
			// leaving.
			ResourcesUtil.saveIntPreference("pk_register_usedona", director.getTotalDona());
		}

		if(PocketColonyDirector.getInstance().getDonaPremium() != null){
			// When the director premium exists, 20 is always reset to 0 here, and 10 only when
			// closeCode is 28777. Otherwise, during the tutorial, the startup premium resets 10.
			if(PocketColonyDirector.getInstance().getDonaPremium().premiumno == 20) {
				PocketColonyDirector.getInstance().getDonaPremium().premiumno = 0;
			}
			else if(PocketColonyDirector.getInstance().getDonaPremium().premiumno == 10 && closeCode == 28777) {
				PocketColonyDirector.getInstance().getDonaPremium().premiumno = 0;
			}
		}
		else if(PocketColonyDirector.getInstance().getStartUpAuth() != null && PocketColonyDirector.getInstance().getStartUpAuth().istutorialfinish == false) {
			// チュートリアルが終わってない時はこっちを使う
			if(PocketColonyDirector.getInstance().getStartUpAuth().donaPremium.premiumno == 10) {
				PocketColonyDirector.getInstance().getStartUpAuth().donaPremium.premiumno = 0;
			}
		}
		

		if (PocketColonyDirector.__QUEST_FIX_2017_ENABLED) {
			DebugManager.printLog("------------ SET_CHECK_QUEST_QUEUE_FOR_VIPSTAGE in DonaShopActivity -----------");
			
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CHECK_QUEST_QUEUE_FOR_VIPSTAGE.value(), "");
			finish();
			
		}
		else {
			DebugManager.printLog("------------ !__QUEST_FIX_2017_ENABLED -----------");
			
			// When both the page and the message are present, the message takes the last-month
			// stage from the loaded page before the check.
			donaStageDataMessage = PocketColonyDirector.getInstance().getDonaStageInfoFromCommonMessage();

			if (this.donaStageInfo != null && donaStageDataMessage != null && donaStageDataMessage.data != null) {
				donaStageDataMessage.data.last_month_stage_no = this.donaStageInfo.last_month_stage_no;
			}
			checkDonaStageFromCommonMessage(donaStageDataMessage);
		}

	}

	public void onBuyDona(View v) {
		if (isClosing) {
			return;
		}
	}

	public void onFinish(View v) {
		confirmFinish();
	}

	@Override
	public void onBackPressed() {
		confirmFinish();
	}

	/**
	 * Shared by the close button and the back key. Ignored while billing is in progress or a close
	 * is already pending. For premium 20 it asks first with dialog POPUP_GO_MY_ROOM; otherwise it
	 * finishes at once.
	 */
	public void confirmFinish() {

		if (BillingUtility.isBilling()) return;
		if (isClosing) {
			return;
		}

		// Set before the dialog, so repeated presses are ignored until the negative button clears
		// it.
		isClosing = true;
		
		if(PocketColonyDirector.getInstance().getDonaPremium() != null
				&& PocketColonyDirector.getInstance().getDonaPremium().premiumno == 20) {
			Bundle stageData = NotificationDialog.makeBundle("", getString(R.string.m_buy_dona_premium_user), 2, POPUP_GO_MY_ROOM);
			String[] buttonNames = {getString(R.string.l_buy_dona_premium_user), getString(R.string.l_close)};
			stageData.putStringArray("buttonNames", buttonNames);
			if (!isFinishing()) {
				showDialog(58764, stageData);
			}
		}
		else {
			finish();
		}

	}

	@Override
	public void onClose(View v) {
		super.onClose(v);
	}
	
	/**
	 * Clears premium 20 and the warning flag. For a screen opened from the dona-shortage path, it
	 * requests the Tapjoy placement, which shows loading, before the activity finishes.
	 */
	@Override
	public void finish() {

		if(PocketColonyDirector.getInstance().getDonaPremium() != null){
			if(PocketColonyDirector.getInstance().getDonaPremium().premiumno == 20) {
				PocketColonyDirector.getInstance().getDonaPremium().premiumno = 0;
			}
		}

		isShowDonaShopWarnDialog = false;
		
		if (isFromDonaNotEnough) {
			DebugManager.printLog("---------- Tapjoy send ----------");
			tapjoyCallPlacement("out_of_currency");
		}
		
		super.finish();
	}

	/**
	 * Scales the header, total, close button, background and list margins from the 640-pixel
	 * design, and creates the banner view. It must run before setShopBanner, which uses
	 * bannerLayout and bannerView set here.
	 */
	@Override
	protected void fitLayout() {
		int basewidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		int baseheight = PC_Variables.getDisplayMetrics(null).screenHeight;
		mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;
		
		//タイトル文字部分
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_header), (int)( 6.0*mFactorSW), (int)(9.0*mFactorSW),(int)(6.0*mFactorSW), -100000);
		LayoutUtil.setHeight(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_title), (int)(67.0*mFactorSW));

		//合計
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_total_dona), (int)(77.0*mFactorSW), (int)(15.0*mFactorSW), (int)(103.0*mFactorSW), (int)(38.0*mFactorSW));
		((TextView) findViewById(R.id.i_txt_total_dona)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (basewidth * FONT_RATE * 1.1));
		
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_close),
				-100000, (int)(14.0*mFactorSW), (int)(26.0*mFactorSW), -100000,
				(int)(44.0*mFactorSW), (int)(44.0*mFactorSW) );


		String closeBtnImagePath = PC_ItemFolderPolicy.getImagePathDonaShopV2("btn_x");
		ImageView closeBtnImageView = (ImageView) findViewById(R.id.i_btn_close);
		imageManager.findFromLocal(closeBtnImagePath, closeBtnImageView, false);

		// Row1とRow2の境目
		// 背景全体
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_donashop_bg), (int)(mFactorSW * 6.0), (int)(mFactorSW * 71.0),(int)(mFactorSW * 6.0), (int)(mFactorSW * 262.0));
		
		
		// Row1
		bannerLayout = ((FrameLayout) findViewById(R.id.i_lay_banner));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, bannerLayout, (int)(mFactorSW * 4.0), (int)(mFactorSW * 0.0), (int)(mFactorSW * 4.0), (int)(mFactorSW * 0.0));
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, bannerLayout, (int)(mFactorSW * 190.0));
		
		//ドナショップバナー画面用
		bannerLayout.setVisibility(View.GONE);
		// The banner layout stays hidden until setShopBanner finds at least one banner. The view
		// is created once with the base context, and setShopBanner only gives it an adapter.
		bannerView = new DonaShopBannerView(getBaseContext());
		bannerLayout.addView(bannerView);

		// Row2
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_list), (int)(mFactorSW * 4.0), (int)(mFactorSW * 3.0), (int)(mFactorSW * 4.0), (int)(mFactorSW * 1.0));

		// Row3 は setDonaStageで直接変更
	}

	/**
	 * 新 ドナショップ ドナステージ画面
	 */
	private void setDonaStage() {
		// Set here as well as in fitLayout because this runs from onCreate. The local factorSW
		// holds the same value for the gold-plus block.
		mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;
		final double factorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;
		
		
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_bottom), (int)(mFactorSW * 6.0), -100000, (int)(mFactorSW * 6.0), (int)(mFactorSW * 12.0));
		LayoutUtil.setHeight(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_bottom), (int)(mFactorSW * 284.0));

		String bgImagePath = PC_ItemFolderPolicy.getImagePathDonaShopV2("bg_stage");
		setBackgroundAssetFilename(findViewById(R.id.i_lay_bottom), bgImagePath);

		// バー部分
		FrameLayout layout = (FrameLayout) findViewById(R.id.i_lay_bar);
		String progressbarImagePath = PC_ItemFolderPolicy.getImagePathDonaShopV2("gage_stage_base");
		setBackgroundAssetFilename(layout, progressbarImagePath);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, layout, 0, (int)(mFactorSW * 138.0), 0, 0,
				(int)(mFactorSW * 303.0), (int)(mFactorSW * 54.0));

		BubbleProgressBarOnlyBar bar = (BubbleProgressBarOnlyBar) findViewById(R.id.i_oth_stage_bar);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, bar, (int)(mFactorSW * 9.0), (int)(mFactorSW * 9.0), 0, 0,
				(int)(mFactorSW * 282.0), (int)(mFactorSW * 30.0));
		
		bar.setBarWidth((int) (mFactorSW * 283.0));


		// バルーン吹き出し (通常)
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_balloon), (int)(mFactorSW * 82.0), (int)(mFactorSW * 73.0),
				0, 0, (int)(mFactorSW * 478.0), (int)(mFactorSW * 87.0));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_txt_balloon_1), -100000, (int)(mFactorSW * 16.0), (int)(mFactorSW * 6.0),
				-100000, (int)(mFactorSW * 47.0), (int)(mFactorSW * 24.0));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_txt_balloon_2), -100000, (int)(mFactorSW * 16.0), -100000, -100000);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_txt_balloon_3), (int)(mFactorSW * 6.0), (int)(mFactorSW * 16.0), (int)(mFactorSW * 3.0), -100000, (int)(mFactorSW * 202.0), (int)(mFactorSW * 24.0));

		// バルーン吹き出し (初額)
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_balloon_first), (int)(mFactorSW * 82.0), (int)(mFactorSW * 73.0), 0, 0,
				(int)(mFactorSW * 478.0), (int)(mFactorSW * 87.0));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_txt_balloon_first_1), -100000, (int)(mFactorSW * 16.0), (int)(mFactorSW * 1.0), -100000,
				(int)(mFactorSW * 235.0), (int)(mFactorSW * 25.0));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_txt_balloon_first_3), (int)(mFactorSW * 2.0), (int)(mFactorSW * 16.0), (int)(mFactorSW * 3.0), -100000, (int)(mFactorSW * 202.0), (int)(mFactorSW * 24.0));

		// 現在のステージアイコン
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_nowstage), (int)(mFactorSW * 57.0), (int)(mFactorSW * 128.0), 0, 0,
				(int)(mFactorSW * 104.0), (int)(mFactorSW * 89.0));
		ImageView icon = (ImageView) findViewById(R.id.i_img_nowstage);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, icon, (int)(mFactorSW * 112.0), (int)(mFactorSW * 87.0));
		TextView text = (TextView) findViewById(R.id.i_txt_nowstage);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, text, (int)(mFactorSW * 47.0), (int)(mFactorSW * 220.0), 0, 0,
				(int)(mFactorSW * 120.0), (int)(mFactorSW * 36.0));
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 20.0));

		// 次のステージアイコン
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_nextstage), 0, (int)(mFactorSW * 128.0), (int)(mFactorSW * 57.0), 0,
				(int)(mFactorSW * 104.0), (int)(mFactorSW * 89.0));
		ImageView nextIcon = (ImageView) findViewById(R.id.i_img_nextstage);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, nextIcon, (int)(mFactorSW * 112.0), (int)(mFactorSW * 87.0));
		TextView nextText = (TextView) findViewById(R.id.i_txt_nextstage);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, nextText, 0, (int)(mFactorSW * 220.0), (int)(mFactorSW * 47.0), 0,
				(int)(mFactorSW * 120.0), (int)(mFactorSW * 36.0));
		nextText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 20.0));

		// ドナステージとは
		{
			Button btn = (Button) findViewById(R.id.i_btn_link_detail);
			String btnimagePaht = PC_ItemFolderPolicy.getImagePathDonaShopV2("btn_shousai");
			setBackgroundAssetFilename(btn, btnimagePaht);
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, btn, -100000, (int) (10.0 * mFactorSW), (int) (31.0 * mFactorSW), -100000, (int) (100.0 * mFactorSW),
					(int) (65.0 * mFactorSW));
		}

		// ステージ特典を見る
		{
			Button btn = (Button) findViewById(R.id.i_btn_stagebonus);
			String btnimagePaht = PC_ItemFolderPolicy.getImagePathDonaShopV2("btn_stage");
			setBackgroundAssetFilename(btn, btnimagePaht);
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, btn, 0, 0, 0, (int)(21.0 * mFactorSW), (int)(233.0 * mFactorSW), (int)(61.0 * mFactorSW));

		}

		{

			// ゴールドステージ+1
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_goldstage_plus),
					(int) (150.0 * factorSW), (int) (90.0 * factorSW), -100000, -100000,
					(int) (326.0 * factorSW), (int) (60.0 * factorSW));

			LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_goldstage_bg), (int) (326.0 * factorSW), (int) (48.0 * factorSW));
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_goldstage_arrow), (int) (123.0 * factorSW), (int) (40.0 * factorSW), -100000,
					-100000, (int) (17.0 * factorSW), (int) (25.0 * factorSW));
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_goldstage_present), (int) (17.0 * factorSW), (int) (4.0 * factorSW), -100000,
					-100000, (int) (33.0 * factorSW), (int) (33.0 * factorSW));

			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_goldstage_plus_txt),
					(int) (55.0 * factorSW), (int) (0.0 * factorSW), -100000, -100000,
					(int) (271.0 * factorSW), (int) (48.0 * factorSW));

			TextView txtview;
			txtview = (TextView) findViewById(R.id.i_txt_goldstage_plus_1);
			LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, txtview, 0, 0, 0, 0);
			txtview.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (21 * factorSW));

			txtview = (TextView) findViewById(R.id.i_txt_goldstage_plus_2);
			LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, txtview, (int) (2.0 * factorSW), 0, 0, 0);
			txtview.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (21 * factorSW));

			txtview = (TextView) findViewById(R.id.i_txt_goldstage_plus_3);
			LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, txtview, (int) (0.0 * factorSW), 0, 0, 0);
			txtview.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (21 * factorSW));
		}

	}

	/**
	 * Only the stage dialog's close event is handled, and it finishes the shop.
	 */
	@Override
	public void handleDialogEvent(AbstractCommonDialog.OnCommonDialogListener.DialogEvent event_id, int dialog_id, Object userData) {
		DebugManager.printLog("------- handleDialogEvent event_id = " + event_id + " ----------");
		if (event_id == AbstractCommonDialog.OnCommonDialogListener.DialogEvent.CLOSE_DONA_STAGE) {
			finish();
		}
	}

	/**
	 * A download-complete event has two meanings. With itemDownloadFlag set, it is the
	 * present-item download and the price list is built. Otherwise it ends the close flow, showing
	 * stage dialog 58818 with donaStageDataMessage, or finishing when there is none. The parent
	 * receives every action afterwards.
	 */
	@Override
	protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... params) {
		DebugManager.printLog("---------------- onRequestUiAction action = " + action + " ------------------");

		switch (action) {
		case ON_DOWNLOAD_WITH_KEY_COMPLETE:
			if (itemDownloadFlag) {
				itemDownloadFlag = false;
				setDonaList(donaListPageInfo);
				// This break skips the stage-dialog path but still reaches the parent call.
				break;
			}
			DebugManager.printLog("------------ ON_DOWNLOAD_WITH_KEY_COMPLETE ------------");
			showLoading(false, "");

			if (donaStageDataMessage == null) {
				finish();
				break;
			}
			Bundle args = new Bundle();
			args.putInt("userdata", 58818);
			args.putSerializable("userdata2", donaStageDataMessage);
			showDialog(58818, args);

			// Hides the shop body while the stage dialog is shown.
			findViewById(R.id.i_lay_donashop).setVisibility(View.GONE);

			break;

		default:
			break;
		}

		super.onRequestUiAction(action, params);
	}
	
	//------------------------------------------------------------------------------------------//
	//|ドナショップページバナー
	//------------------------------------------------------------------------------------------//
	private void setShopBanner(){
		// Uses bannerlist when present; otherwise it falls back to the single banner when its URL
		// is non-empty. With any banner, the carousel starts and a one-shot timer is armed for the
		// earliest positive endtime.
		List<BillM.BannerInfo>  _bannerlist = new ArrayList<BillM.BannerInfo>();
		if(donaListPageInfo.bannerlist == null){
			if(donaListPageInfo.banner != null){
				//バナー関連
				if(donaListPageInfo.banner.bannerurl.length() > 0){
					_bannerlist.add(donaListPageInfo.banner);
				}
			}
		}
		else{
			_bannerlist = donaListPageInfo.bannerlist;
		}
		
		if(_bannerlist.size() > 0){
			bannerLayout.setVisibility(View.VISIBLE);
			DonaShopBannerAdapter bannerAdapter = new DonaShopBannerAdapter(this, imageManager, _bannerlist);
			bannerView.setAdapter(bannerAdapter);
			bannerAdapter.notifyDataSetChanged();
			bannerView.setInitialPosition();
			bannerView.startAutoMove();
			
			// 有効期限タイマー
			BillM.BannerInfo info;
			// Banners with an endtime of 0 or less are skipped, e.g. end times 0, 9000 and 7000
			// select index 2 with 7000.
			long shortestEndTime = Long.MAX_VALUE;
			for (int i = 0; i < _bannerlist.size(); i++) {
				info = _bannerlist.get(i);
				if(info.endtime > 0){
					if(info.endtime < shortestEndTime){
						shortestEndTime = info.endtime;
						min_banner_idx = i;
					}
				}
			}
			
			if(min_banner_idx >= 0 && shortestEndTime < Long.MAX_VALUE){
				if(onBannerTimer != null){
					onBannerTimer.cancel();
					onBannerTimer = null;
				}
				// Runs on a daemon timer thread. The delay is clamped at 0, so an end time already
				// in the past fires at once.
				onBannerTimer = new Timer(true);
				onBannerTimerTask = new OnBannerTimerTask();
				// Example: an end of 7000 and a system time of 6400 give a 600 ms delay. Timer
				// delays are in milliseconds, so endtime and getSysTime must use that unit.
				long delayTime = Math.max(0, shortestEndTime - PocketColonyDirector.getInstance().getSysTime());
				onBannerTimer.schedule(onBannerTimerTask, delayTime);
			}		
		}
		else{
			bannerLayout.setVisibility(View.GONE);
		}
	}
	
	  /**
	   * One-shot task for the earliest banner end. The timer thread only posts to the handler, so
	   * the banner and dialog work runs on the thread that created the task.
	   */
	  private class OnBannerTimerTask extends TimerTask{
		  
	    	/**
	    	 * Handler() binds to the Looper of the constructing thread, which is the UI thread
	    	 * that runs setShopBanner.
	    	 */
	    	private Handler handler = new Handler();

	    	public OnBannerTimerTask() {
			}

			@Override
			public void run() {
				handler.post(() -> {
					if (!isFinishing()) {
						// 期限切れのバナー位置で停止
						if (min_banner_idx >= 0) {
							bannerView.goAndStopPosition(min_banner_idx);
						}
						showDialog(58764,
								NotificationDialog.makeBundle("",getString(R.string.l_donashop_champian_over_msg),
										1, POPUP_DONA_SHOP_WARNING));

						// Set after showing the warning, so that while it is up, negative or OK
						// presses in other dialogs do not finish the screen.
						isShowDonaShopWarnDialog = true;
					}
				});
			}
	    }
	    
		/**
		 * tapjoy を使った 測定
		 */
		private void tapjoyCallPlacement(String placementName) {
			
			// Shows loading, links the user and requests the named placement. The listener hides
			// loading on request failure, when no content is available, or once content shows.
			// Exceptions are printed, and the caller continues to super.finish.
			showLoading(true, "");
			
			try {
				// ここで PCユーザ紐付け
				PocketColonyDirector.getInstance().tapjoySetUserInfo();
				Tapjoy.setActivity(this);
			    tjPlacement = Tapjoy.getPlacement(placementName, new TJPlacementListener() {

			        @Override
			        public void onRequestSuccess(TJPlacement placement) {
			        	
			        	DebugManager.printLog("--------- tapjoy onRequestSuccess ---------");
			        	
			            if (placement.isContentAvailable()) {
			            	DebugManager.printLog("--------- tapjoy placement.isContentAvailable() == true ---------");
			            } else {
			                DebugManager.printLog("--------- tapjoy placement.isContentAvailable() == false ---------");
							showLoading(false, "");
			            }
			        }

			        @Override
			        public void onRequestFailure(TJPlacement placement, TJError error) {
			        	DebugManager.printLog("--------- tapjoy onRequestFailure ---------");
						showLoading(false, "");
			        }

			        @Override
			        public void onContentReady(TJPlacement placement) {
			        	DebugManager.printLog("--------- tapjoy onContentReady ---------");
			        	
			            // Content is shown only when it is both available and ready.
			            if (placement.isContentAvailable() && placement.isContentReady()) {
			            	placement.showContent();
			            }
			        }

			        @Override
			        public void onContentShow(TJPlacement placement) {
			        	DebugManager.printLog("--------- tapjoy onContentShow ---------");
						showLoading(false, "");
			        }

			        @Override
			        public void onContentDismiss(TJPlacement placement) {
			        	DebugManager.printLog("--------- tapjoy onContentDismiss ---------");
			        }

			        @Override
			        public void onClick(TJPlacement placement) {
			        	
			        }

			        @Override
			        public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
			        	DebugManager.printLog("--------- tapjoy onPurchaseRequest ---------");
			        }

			        @Override
			        public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
			        	DebugManager.printLog("--------- tapjoy onRewardRequest ---------");
			        }

			    });

			    // The video callbacks only log.
			    tjPlacement.setVideoListener(new TJPlacementVideoListener() {

			        @Override
			        public void onVideoStart(TJPlacement placement) {
			        	DebugManager.printLog("--------- tapjoy onVideoStart ---------");
			        }

			        @Override
			        public void onVideoError(TJPlacement placement, String error) {
			        	DebugManager.printLog("--------- tapjoy onVideoError message = " + error + " ---------");
			        }

			        @Override
			        public void onVideoComplete(TJPlacement placement) {
			        	DebugManager.printLog("--------- tapjoy onVideoComplete ---------");
			        }

			    });

			    tjPlacement.requestContent();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	    
}
