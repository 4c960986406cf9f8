/*
 * Drives the gacha shop screen. A tab strip picks a category and planet variant, fetchTopList
 * pages gacha entries from GachaThread.list into topList and starts a keyed thumbnail download in
 * native code, and tapping an entry stores it in gachaitem, loads its background image and sends
 * it to native code. Buying goes through doActionBuyGacha, whose dialogs return via
 * handlePopupButtons into turnGachaWithDona or turnGachaWithTicket. Server replies reach
 * onSuccessGacha or onFailGacha, while native callbacks in onRequestUiAction play the effect,
 * advance the series discount counters in seriesList and offer a repeat purchase. Flags such as
 * isSuccess, isNowBuying, isReadyGachaEffect and isCancelGachaEffect are shared by the network and
 * native callbacks to decide which step runs.
 */
package jp.elbeza.pocketcolony.activity.avatar;

import static jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_RESULT_ITEM_RESOURCE;
import static jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_START;
import static jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_WITH_KEY_START;
import static jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_SHOP_DEFAULT_IMG;
import static jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_SHOP_INFO;
import static jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_TURN;
import static jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_TURN_COMPLETE;
import static jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_TURN_FAILED;
import static jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID.SET_PLANET_CHANGE_TYPE;
import static jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_GACHA_RESULT_EFFECT;
import static jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_GACHA_RESULT_ITEM;
import static jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_LUCKY_GACHA_RESULT_ITEM;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AvatarActivity;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.GachaCollectionActivity;
import jp.elbeza.pocketcolony.activity.adapter.CommonItemsAdapter;
import jp.elbeza.pocketcolony.activity.adapter.ShopGroupAdapter;
import jp.elbeza.pocketcolony.activity.adapter.ShopGroupAdapter.GroupIconListVo;
import jp.elbeza.pocketcolony.activity.adapter.ShopItemsAdapter;
import jp.elbeza.pocketcolony.activity.billing.AgeConfirmActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.dialog.NotificationVariableDialog;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyDirector.PLANET_TYPE;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.jni.data.DownloadM;
import jp.elbeza.pocketcolony.jni.data.GachaResultItemInfoM;
import jp.elbeza.pocketcolony.service.common.CommonItemM;
import jp.elbeza.pocketcolony.service.gacha.GachaM;
import jp.elbeza.pocketcolony.service.gacha.GachaThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.FileUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.utility.RmpManager;
import jp.elbeza.pocketcolony.utility.Util;
import jp.elbeza.pocketcolony.view.CommonShopList;
import jp.elbeza.pocketcolony.view.PagingListView;

/**
 * Overrides the shop hooks of AbstractShopUIHandler and receives native layer actions in
 * onRequestUiAction.
 */
@SuppressWarnings("unused")
public class GachaShopUIHandler extends AbstractShopUIHandler {

	private static final String TAG = GachaShopUIHandler.class.getSimpleName();
	/**
	 * Bundle key read in initScreen for the planet type ordinal; when it is absent the director's
	 * current planet type is used.
	 */
	public static final String ARG_TYPE = "type";
	/**
	 * Text size per pixel of screen width used in fitLayout; on a 640-px-wide screen the sale-rate
	 * label gets (int)(640 × 0.039 × 2.2) = 54 px.
	 */
	public static final double FONT_RATE = 0.039;

	/**
	 * Tab positions in the group list: ordinals match the list index because setGroupList adds the
	 * icons in this order, so DOG is tab 4 and CAT is tab 5.
	 */
	private enum GACHA_TAB_MAIN_TYPE {
		NEW,
		GENTEI,
		TEIBAN,
		VIP,
		DOG,
		CAT
	}
	
	/**
	 * Category id sent to the server: tab position plus one for the main tabs, 1 for the dog and
	 * cat tabs, and -1 while no tab is active so the next tab click always reloads.
	 */
	protected int currentGroupIndex;
	/**
	 * Position of the selected entry in topList, -1 after a tab change; doAction only buys when it
	 * lies inside topList.
	 */
	protected int currentTopListIndex;

	private Bundle bundle;
	
	protected static final int ROW_COUNT = 16;
	/**
	 * Paging cursor returned by the server as rowno and sent back with the next list request;
	 * reset to 0 on every tab change.
	 */
	protected long mRowNumber;//ページ調整をするときに使う変数
	/**
	 * Category id of the VIP tab: VIP is tab position 3, and category ids are position plus one.
	 */
	private static final int TAB_VIP = 4;
	private PagingListView groupListView;
	
	/**
	 * Drawable alpha of a lit button (255) versus a dimmed one (180), applied through
	 * setImageAlpha.
	 */
	private final int BTN_ALPHA_SELECTED = 0x00FF;
	private final int BTN_ALPHA_NON_SELECTED = 0x00B4;
	/**
	 * Set once an entry has been selected; the collection button ignores taps until then because
	 * callGachaCollList reads gachaitem.
	 */
	private boolean isSelected = false;

	/**
	 * Index into seriesList of the series whose discount or lucky-up sticker applies to gachaitem,
	 * or -1; getGachaPrice and the result handlers read it.
	 */
	private int seriesIdx = -1;				//選択ガチャがシリーズの対象となるか
	/**
	 * True while a not-enough-dona or dona-plus flow is open; the sale stickers and the positive
	 * dialog button do nothing then.
	 */
	private boolean isDonaShop = false;		//ドナ購入か判定
	
	/**
	 * Outcome of the latest purchase; set false on each new turn and true in onSuccessGacha, and
	 * the result handlers only advance series counters when it is true.
	 */
	private boolean isSuccess = false;
	/**
	 * True after a dona purchase succeeded; cleared for ticket purchases and failures, so only
	 * dona turns advance the discount counter.
	 */
	private boolean isDona = true;
	/**
	 * VIP permission from the latest list reply; checkVipBuyButton and doActionBuyGacha block the
	 * VIP tab without it.
	 */
	private boolean isVip = false;
	/**
	 * True while a list page or background image is loading; the ticket-plus and dona-plus buttons
	 * are ignored meanwhile.
	 */
	protected boolean nowLoading = false;
	
	// popupTimer
	private Timer popupTimer;
	/**
	 * The timer delays the not-enough-dona dialog by 300 ms; it stays non-null while that dialog
	 * is pending, which stops a second tap from scheduling another.
	 */
	private PopupTimerTask popupTimerTask = null;

	/**
	 * Entries shown in the grid, accumulated across pages and deduplicated by thumbnail path; each
	 * entry's userdata holds its GachaM item.
	 */
	protected List<ShopItemsAdapter.ShopItemsListVo> topList;
	private ShopItemsAdapter topListAdapter;
	/**
	 * Series discount data accumulated across pages, deduplicated by seriesid and cleared on every
	 * tab switch after the first load.
	 */
	protected List<GachaM.ListResultData.Series.Item> seriesList;
	/**
	 * Created in initScreen; clearShoppingList and the purchase-list methods dereference it, so
	 * they need initScreen to have run.
	 */
	private CommonItemM.CommonItemList shoppingList;
	
	private CommonShopList.ShopListAnimateListener mShopListEventListener;
	
	private boolean mainplanet = PocketColonyDirector.getInstance().getPlanetType() == PLANET_TYPE.PLANET_TYPE_MAIN;
	private PLANET_TYPE fromPlanetType;
	private boolean isOpenFirstGacha = false;
	/**
	 * Makes the first list reply of a tab select entry 0; reset to true on each tab change.
	 */
	private boolean isFirstPage = true;
	/**
	 * Set when native code reports the special effect ready; onFailGacha only sends the
	 * failed-turn signal when this is set or the item has no special effect.
	 */
	private boolean isReadyGachaEffect = false;
	/**
	 * Set by onFailGacha so a late effect-ready callback does nothing.
	 */
	private boolean isCancelGachaEffect = false;
	/**
	 * True between sending a purchase request and handling its server reply; the effect-ready case
	 * uses it to decide whether to hide the top bar.
	 */
	private boolean isNowBuying = false;
	/**
	 * True while a result effect plays; onBackPressed swallows the back key meanwhile.
	 */
	private boolean isNowAnimation = false;
	/**
	 * Items whose effect resources spEffectDownload requested; bonusItems holds the bonus part of
	 * the same entries for the lucky result slot.
	 */
	private ArrayList<GachaResultItemInfoM> resultItems = null;
	private ArrayList<GachaResultItemInfoM> bonusItems = null;
	/**
	 * PLANET_TYPE ordinal that picks URLs, local paths, button colours and tabs; the dog and cat
	 * tabs change it.
	 */
	private int shopType;

	/**
	 * Rebuilt in fitLayout; initScreen calls addBackgroundBitmap on it, so fitLayout must run
	 * first.
	 */
	private RmpManager rmpManager;
	
	/**
	 * Currently selected gacha entry; the buy, price, collection and image methods dereference it,
	 * so they need a selection first.
	 */
	protected GachaM.ListResultData.Gacha.Item gachaitem = null;
	/**
	 * Cached answer of isLuckyUpGacha() for gachaitem, refreshed on each selection.
	 */
	private boolean isLuckyUpGacha = false;

	/**
	 * Scale from a 640-px design width to the screen: 1.6875 on a 1080-px screen, so a 70-px
	 * design button becomes 118 px.
	 */
	private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;

	/**
	 * Registers for native layer actions as soon as the handler is built; onResume registers
	 * again.
	 */
	public GachaShopUIHandler() {
		registerLayerActionListener();
	}

	@Override
	protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... param) {
		
		// Native layer callbacks, one case per stage of list loading, purchase or effect playback;
		// any other id goes to the base handler.
		switch (actionId) {
		case ON_ENTER_TRANSITION_DID_FINISH:
			DebugManager.printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH GachaShop ---------------");
			JNIInterface.set(SET_GACHA_SHOP_DEFAULT_IMG.value(), "");
			// currentGroupIndex is only negative when no tab is active; forcing -1 keeps the click
			// on tab 0 from being treated as a repeat, so it loads the first tab.
			if (currentGroupIndex < 0) {
				currentGroupIndex = -1;
				groupClicker.onItemSelected(0, 0, true);
			}
			break;
		// Follows the native download started in callGachaCollList: hides the loader and opens the
		// collection screen, whose items were already stored in the director.
		case ON_DOWNLOAD_COMPLETE:
			showLoading(false, "");
			
			Intent intent = new Intent(mActivity, GachaCollectionActivity.class);
			intent.putExtra("ba_direct", true);
			intent.putExtra("ba_gacha_colle", true);
			mActivity.startActivityForResult(intent, 37690);
			break;
		case ON_DOWNLOAD_ITEM_COMPLETE:// ガチャ結果エフェクト素材のダウンロード完了
			DebugManager.printLog("-------- ON_DOWNLOAD_ITEM_COMPLETE --------");
			//エフェクト素材ダウンロード完了後にエフェクトを表示する
			showLoading(false, "");
			
			// Only a special-effect purchase fills resultItems, so only then does a finished
			// resource download start the result effect.
			if (resultItems != null && resultItems.size() > 0) {
				DebugManager.printObject(resultItems, new String[]{"---------- resultItems ---------"});
				startShowGachaItemEffect(resultItems);
			}
			break;
		// Restores the top bar hidden when the effect became ready, ends the animation state and,
		// after a successful purchase, advances the series counter and offers a repeat.
		case ON_GACHA_RESULT_CLOSE:
			DebugManager.printLog("--------- ON_GACHA_RESULT_CLOSE --------");
			findViewById(R.id.i_lay_top).setVisibility(View.VISIBLE);
			findViewById(R.id.i_btn_shop_list).setVisibility(View.VISIBLE);
			
			isNowAnimation = false;
			if (isSuccess) {
				if (seriesIdx > -1) {
					hideGachaInfo();
					if (isDona) {
						// Counts only while buycnt still indexes into price: with three discounted
						// prices, buycnt 2 becomes 3 and, if cutrate also has three entries,
						// limitdiscount becomes Y. Past the price list only a lucky-up series
						// keeps counting.
						if (seriesList.get(seriesIdx).buycnt < seriesList.get(seriesIdx).price.size()) {		//ガチャ回数が価格情報の回数以内の場合
							GachaM.ListResultData.Series.Item item = seriesList.get(seriesIdx);
							item.buycnt = seriesList.get(seriesIdx).buycnt + 1;

							if (item.buycnt == seriesList.get(seriesIdx).cutrate.size()) {
								item.limitdiscount = "Y";
							}
							seriesList.set(seriesIdx, item);
						}
						else if (isLuckyUpGacha) {
							seriesList.get(seriesIdx).buycnt = seriesList.get(seriesIdx).buycnt + 1;
						}
					}
					showGachaStickerInfo();
				}
				
				// Lucky-up series get their own repeat dialog with the new buy count; others get
				// the generic one with ticket availability and the next price from getGachaPrice.
				// bundle was built in makeShowGachaItem and also carries the won item.
				if (isLuckyUpGacha) {
					bundle.putInt("key_buy_count", seriesList.get(seriesIdx).buycnt);
					showDialog(58776, bundle);
				}
				else {
					bundle.putBoolean("repeat_buy_ticket", PocketColonyDirector.getInstance().getGachaCount() > 0);
					bundle.putBoolean("repeat_buy_dona", true);
					bundle.putInt("repeat_price", getGachaPrice());
					showDialog(58809, bundle);
				}
				
				mActivity.enableUI(true);
			}
			// Runs after failed purchases too, refreshing the detail text, buy button, ticket
			// count and dona balance.
			showGachaDetailInfo(true);
			break;
		// Does nothing after onFailGacha set isCancelGachaEffect. While the purchase is pending or
		// succeeded the top bar is hidden for the effect; if it already failed, native code is
		// told the turn failed.
		case ON_GACHA_RESULT_EFFECT_READY: // SPガチャの結果エフェクト準備完了
			if (!isCancelGachaEffect) {
				if (isNowBuying || isSuccess) {
					findViewById(R.id.i_lay_top).setVisibility(View.GONE);
					findViewById(R.id.i_btn_shop_list).setVisibility(View.GONE);
				}
				else {
					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_TURN_FAILED.value(), "");
					isNowAnimation = false;
				}
				// Recorded so a failure that arrives later knows native code must be told to stop
				// the effect.
				isReadyGachaEffect = true;
				
			}
			break;
		case ON_GACHA_READY:
			showLoading(false, "");
			break;
		// Same series update and repeat offer as ON_GACHA_RESULT_CLOSE, but the top bar and
		// isNowAnimation are left as they are.
		case ON_GACHA_COMPLETE:
			if (isSuccess) {
				if (seriesIdx > -1) {
					hideGachaInfo();
					if (isDona) {
						if (seriesList.get(seriesIdx).buycnt < seriesList.get(seriesIdx).price.size()) {		//ガチャ回数が価格情報の回数以内の場合
							GachaM.ListResultData.Series.Item item = seriesList.get(seriesIdx);
							item.buycnt = seriesList.get(seriesIdx).buycnt + 1;

							if (item.buycnt == seriesList.get(seriesIdx).cutrate.size()) {
								item.limitdiscount = "Y";
							}
							seriesList.set(seriesIdx, item);
						}
					    else if (isLuckyUpGacha) {
							seriesList.get(seriesIdx).buycnt = seriesList.get(seriesIdx).buycnt + 1;
						}
					}
					showGachaStickerInfo();
				}

				if (isLuckyUpGacha) {
					bundle.putInt("key_buy_count", seriesList.get(seriesIdx).buycnt);
					showDialog(58776, bundle);
				}
				else {
					bundle.putBoolean("repeat_buy_ticket", PocketColonyDirector.getInstance().getGachaCount() > 0);
					bundle.putBoolean("repeat_buy_dona", true);
					bundle.putInt("repeat_price", getGachaPrice());
					showDialog(58809, bundle);
				}
				
				mActivity.enableUI(true);
			}
			showGachaDetailInfo(true);
			break;
		// Reached once native code finishes the thumbnail download queued by fetchTopList. The
		// first reply of a tab builds the adapter over topList and, on the tab's first page,
		// selects entry 0; later pages only recompute paging over the grown topList.
		case ON_DOWNLOAD_WITH_KEY_COMPLETE:
			nowLoading = false;
			if (topListAdapter == null) {
				topListAdapter = new CommonItemsAdapter(getBaseContext(),
					topList,
					2,
					PC_Variables.commonShopItemsPerLine,
					true,
					iconImageManager,
					true);
				commonShopList.getTopListView().setAdapter(topListAdapter);
				DebugManager.printLog("---------- isFirstPage = " + isFirstPage + " isOpenFirstGacha = " + isOpenFirstGacha + " ----------");
				if (isFirstPage) {
					isFirstPage = false;
					onItemSelected(0, 0, true);
					topListAdapter.clearSelection(false);
					topListAdapter.setSelected(0, true);
				}
				showLoading(false, "");
			}
			else {
				topListAdapter.reCalculatePageNum();
				topListAdapter.notifyDataSetChanged();
			}
			break;
		// For items without the special effect, a finished purchase tells native code to complete
		// the turn animation.
		case ON_PURCHASE_COMPLETE:
			if(!gachaitem.isSPEffect()) {
				JNIInterface.set(SET_GACHA_TURN_COMPLETE.value(), "");
			}
			break;
		// When native code cannot load the cached background, the file is deleted so
		// downloadGachaBackImage fetches it again instead of reusing it.
		case ON_FAILED_LOADING_GACHA_BG:
			if (gachaitem == null) {
				return;
			}
			File gachabgFile = fetchGachaBackgroundImageFile(buildFName(gachaitem.itemno));
			if (gachabgFile.exists()) {
				gachabgFile.delete();
			}
			downloadGachaBackImage();
			break;
		default:
			super.onRequestUiAction(actionId, param);
			break;
		}
	}

	/**
	 * Builds the tabs, then selects the dog or cat tab when the screen opened for that planet,
	 * otherwise tab 0; the tab click starts the first list fetch. currentGroupIndex is -1 first so
	 * that click is not ignored as a repeat.
	 */
	@Override
	protected void initList() {
		setGroupList();
		currentGroupIndex = -1;
		//初期状態をガチャタブ
		// リストビューの作成
		groupListView = commonShopList.getGroupListView();
		groupListView.setListener(groupClicker);
		// ガチャタブのデフォルト状態
		if(shopType == PLANET_TYPE.PLANET_TYPE_DOG.ordinal()){
			groupListView.setItemSelected(GACHA_TAB_MAIN_TYPE.DOG.ordinal(), true);
			groupClicker.onItemSelected(0, GACHA_TAB_MAIN_TYPE.DOG.ordinal(), true);
		}
		else if(shopType == PLANET_TYPE.PLANET_TYPE_CAT.ordinal()){
			groupListView.setItemSelected(GACHA_TAB_MAIN_TYPE.CAT.ordinal(), true);
			groupClicker.onItemSelected(0, GACHA_TAB_MAIN_TYPE.CAT.ordinal(), true);
		}
		else {
			groupListView.setItemSelected(0, true);
			groupClicker.onItemSelected(0, 0, true);
		}
		// グリッドの作成
		commonShopList.getTopListView().setListener(topListClicker);
	}

	/**
	 * Both branches fill seven slots padded with null; the nagusame shop offers only the NEW,
	 * limited and standard tabs.
	 */
	@Override
	protected void setGroupList() {
		ArrayList<GroupIconListVo> groupItems = new ArrayList<>();
		
		if (shopType == PLANET_TYPE.PLANET_TYPE_NAGUSAME.ordinal()) {
			groupItems.add(new GroupIconListVo(R.drawable.btn_gacha_new_off, R.drawable.btn_gacha_new_on));					// NEW
			groupItems.add(new GroupIconListVo(R.drawable.btn_gacha_limit_off, R.drawable.btn_gacha_limit_on));				// 限定
			groupItems.add(new GroupIconListVo(R.drawable.btn_gacha_ordinary_off, R.drawable.btn_gacha_ordinary_on));		// 定番
			groupItems.add(null);
			groupItems.add(null);
			groupItems.add(null);
			groupItems.add(null);
		}
		else {
			groupItems.add(new GroupIconListVo(R.drawable.btn_gacha_new_off, R.drawable.btn_gacha_new_on));					// NEW
			groupItems.add(new GroupIconListVo(R.drawable.btn_gacha_limit_off, R.drawable.btn_gacha_limit_on));				// 限定
			groupItems.add(new GroupIconListVo(R.drawable.btn_gacha_ordinary_off, R.drawable.btn_gacha_ordinary_on));		// 定番
			groupItems.add(new GroupIconListVo(R.drawable.btn_gacha_vip_off, R.drawable.btn_gacha_vip_on));					// VIP
			groupItems.add(new GroupIconListVo(R.drawable.btn_gacha_dog_off, R.drawable.btn_gacha_dog_on));				// ワンちゃん
			groupItems.add(new GroupIconListVo(R.drawable.btn_gacha_cat_off, R.drawable.btn_gacha_cat_on));				// にゃんこ
			groupItems.add(null);
		}

		commonShopList.getGroupListView().setAdapter(new ShopGroupAdapter(mActivity, groupItems, 1, PC_Variables.commonShopGroupItems));
	}
	
	// grid view selection listener
	private PagingListView.PagingListViewEventListener topListClicker = new PagingListView.PagingListViewEventListener() {
		@Override
		public boolean onItemSelected(int gridIndex, int selectedPosition, boolean selected) {
			return GachaShopUIHandler.this.onItemSelected(gridIndex, selectedPosition, selected);
		}

		// Selections in the grid go to onItemSelected; a later page fetches that page for the
		// current category, while page 0 is loaded by the tab click itself.
		@Override
		public void onPageChanged(int pageIndex, int currentIndex, int totalPage) {
			if (pageIndex <= 0) {
				return;
			}
			fetchTopList(pageIndex, currentGroupIndex);
		}
	};

	/**
	 * Requests one page of gachas for categoryId starting after mRowNumber and handles the reply
	 * on the UI thread: replies for another category are dropped, new series and entries are
	 * merged into seriesList and topList, and thumbnail keys go to native code for download.
	 */
	protected void fetchTopList(final int pageIndex, final int categoryId) {
		
		long rowNumber = mRowNumber;
		nowLoading = true;
		
		//「PLANET_TYPE_MAIN」の場合と「PLANET_TYPE_MAINではない」の場合で処理分け
		final int captureShopType = shopType;
		
		int item = 17;
		// captureShopType is copied when the request is made, so the reply is read with the shop
		// type it was requested for even if a dog or cat tab changes shopType meanwhile.
		GachaThread.list(categoryId
				, item
				, rowNumber
				, captureShopType
				, new PocketColonyListener(mActivity, false) {
					@Override
					protected void onComplete(final JsonResultModel result, final Object payload) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (result.isSuccess() && payload != null) {
									GachaM.ListResultData resultData = (GachaM.ListResultData) payload;
									// Drops a reply whose category no longer matches the active
									// tab, such as one for a tab the user left mid-request.
									if(currentGroupIndex != resultData.categoryid){
										nowLoading = false;
										return;
									}
									isVip = resultData.allow_vip_gacha_yn;

									// Main planet only: opening the VIP tab stores the server's
									// newest VIP time; on other tabs the VIP badge (group slot 3)
									// shows when the server time is newer than the stored one or
									// none is stored. A time of 0 or less never shows the badge.
									if (captureShopType == PLANET_TYPE.PLANET_TYPE_MAIN.ordinal()) {
										String vipGachaPreferenceKey = "pk_vip_new_time_" + captureShopType;
										boolean isNewVipTime = false;
										if (resultData.vip_gacha_txtime > 0) {
											if (categoryId == TAB_VIP) {
												ResourcesUtil.saveLongPreference(vipGachaPreferenceKey, resultData.vip_gacha_txtime);
											}
											else {
												if (ResourcesUtil.isContainPreference(vipGachaPreferenceKey)) {
													long vipGachaPreferenceTime = ResourcesUtil.loadLongPreference(vipGachaPreferenceKey);
													if (resultData.vip_gacha_txtime > vipGachaPreferenceTime) {
														isNewVipTime = true;
													}
												}
												else {
													isNewVipTime = true;
												}
											}
										}
										
										checkVipBuyButton();
										commonShopList.getGroupListView().getPageListAdapter().setNew(3, isNewVipTime);
										commonShopList.getGroupListView().getAdapter().notifyDataSetChanged();
									}
									
									
									if (resultData.gachalist != null && resultData.gachalist.size() > 0) {
										setImageAlpha(R.id.i_btn_gacha_collection, BTN_ALPHA_SELECTED);
									}
									else {
										setImageAlpha(R.id.i_btn_gacha_collection, BTN_ALPHA_NON_SELECTED);
									}
									if (findViewById(R.id.i_btn_gacha_purchase).getVisibility() == View.VISIBLE) {
										setImageAlpha(R.id.i_btn_gacha_purchase, BTN_ALPHA_SELECTED);
									}
									// The next page request starts after the last row of this
									// page.
									mRowNumber = resultData.rowno;
									
									if (seriesList == null) {
										seriesList = new ArrayList<>();
									}
									// Series are merged by seriesid, so pages that repeat a series
									// do not add it twice.
									for (GachaM.ListResultData.Series.Item new_item : resultData.serieslist) {
										boolean isFound = false;
										for (GachaM.ListResultData.Series.Item seriesItem : seriesList) {
											if (new_item.seriesid == seriesItem.seriesid) {
												isFound = true;
											}
										}
										if (!isFound) {
											seriesList.add(new_item);
										}
									}

									if (topList == null) {
										topList = new ArrayList<>();
									}
									// Thumbnail paths include the shop type outside the main
									// planet; an entry whose path is already in topList is
									// skipped, so a refetched page does not duplicate it.
									for(GachaM.ListResultData.Gacha.Item buyitem:resultData.gachalist) {
										ShopItemsAdapter.ShopItemsListVo data = new ShopItemsAdapter.ShopItemsListVo();
																				
										String rscFullPath;
										if (captureShopType == PLANET_TYPE.PLANET_TYPE_MAIN.ordinal()) {
											rscFullPath = PC_ItemFolderPolicy.gachaShopListThumbImagePathWithName(buyitem.buildFileName());
										}
										else {
											rscFullPath = PC_ItemFolderPolicy.gachaShopListThumbImagePathWithName(buyitem.buildFileName(), captureShopType);
										}
										data.setData(rscFullPath, null, buyitem);
										data.subtitle = String.valueOf(buyitem.price);
										data.is_new = (buyitem.isNew()?1:0);

										boolean isFound = false;
										for(ShopItemsAdapter.ShopItemsListVo item : topList) {
											if(TextUtils.equals(rscFullPath, item.asset)) {
												isFound = true;
											}
										}
										
										if (!isFound) {
											topList.add(data);
										}
									}

									// One download item per entry with its checksum; the key
									// prefix is G on the main planet and G plus the shop type
									// elsewhere.
									DownloadM downloadM = new DownloadM();
									ArrayList<DownloadM.Item> Itemlist = new ArrayList<DownloadM.Item>();
									for (GachaM.ListResultData.Gacha.Item gach_item : resultData.gachalist) {
										DownloadM.Item file = new DownloadM.Item();
										if (captureShopType == PLANET_TYPE.PLANET_TYPE_MAIN.ordinal()) {
											file.key = gach_item.buildKeyWithPng("G", "T");
										}
										else {
											file.key = gach_item.buildKeyWithPng("G" + captureShopType, "T");
										}
										file.chksum = gach_item.pngchksum;
										Itemlist.add(file);
									}
									downloadM.items = Itemlist;
									
									JNIInterface.nDownloadWithKey(SET_DOWNLOAD_WITH_KEY_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(downloadM), 1);
								}
								else {
									Bundle data;
									data = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)); 
									showDialog(58764, data);
									
									nowLoading = false;
								}
							}
						});
					}
		});
	}

	/**
	 * Tab listener. Re-clicking the active main tab is ignored; dog and cat tabs always reload
	 * because both map to category 1. A change resets the selection, clears series data, switches
	 * the planet type in native code, shows a loading placeholder grid and fetches page 0 from row
	 * 0.
	 */
	private PagingListView.PagingListViewEventListener groupClicker = new PagingListView.PagingListViewEventListener() {
		@Override
		public void onPageChanged(int gridIndex, int currentIndex, int totalPage) {

		}

		@Override
		public boolean onItemSelected(int gridIndex, int groupPosition, boolean b) {
			if (groupPosition < 0) {
				return false;
			}
			// Tab 2 is category 3, so clicking tab 2 while currentGroupIndex is 3 returns false
			// without reloading.
			if ((shopType != PLANET_TYPE.PLANET_TYPE_DOG.ordinal() && shopType != PLANET_TYPE.PLANET_TYPE_CAT.ordinal()) && currentGroupIndex == groupPosition + 1) {
				return false;
			}
			if (currentGroupIndex != groupPosition + 1) {
				isSelected = false;
				isFirstPage = true;
				setButtonAlpha(BTN_ALPHA_NON_SELECTED);
			}
			// Series data is kept on the very first load, when currentGroupIndex is still -1, and
			// cleared on every later switch.
			if (currentGroupIndex != -1 && seriesList != null) {
				DebugManager.printLog(TAG, "####### seriesList.clear()");
				seriesList.clear();
			}

			// ナグサメ
			if (shopType == PLANET_TYPE.PLANET_TYPE_NAGUSAME.ordinal()) {
				currentGroupIndex = groupPosition + 1;
				// The nagusame shop keeps its own shopType and passes planet type 2 to native
				// code.
				JNIInterface.set(SET_PLANET_CHANGE_TYPE.value(), Integer.toString(2));

			} else {
				if (groupPosition == GACHA_TAB_MAIN_TYPE.DOG.ordinal()) {
					shopType = PLANET_TYPE.PLANET_TYPE_DOG.ordinal();
					currentGroupIndex = 1;
					JNIInterface.set(SET_PLANET_CHANGE_TYPE.value(), Integer.toString(PLANET_TYPE.PLANET_TYPE_DOG.ordinal()));
				} else {
					if (groupPosition == GACHA_TAB_MAIN_TYPE.CAT.ordinal()) {
						shopType = PLANET_TYPE.PLANET_TYPE_CAT.ordinal();
						currentGroupIndex = 1;
						JNIInterface.set(SET_PLANET_CHANGE_TYPE.value(), Integer.toString(PLANET_TYPE.PLANET_TYPE_CAT.ordinal()));
					}
					else {
						shopType = PLANET_TYPE.PLANET_TYPE_MAIN.ordinal();
						currentGroupIndex = groupPosition + 1;
						JNIInterface.set(SET_PLANET_CHANGE_TYPE.value(), Integer.toString(PLANET_TYPE.PLANET_TYPE_MAIN.ordinal()));
					}
				}
			}

			// A fresh list replaces the old one; the adapter is refreshed and then dropped so the
			// next thumbnail-download callback builds a new one over the new list.
			topList = new ArrayList<>();
			if (topListAdapter != null) {
				topListAdapter.reCalculatePageNum();
				topListAdapter.notifyDataSetChanged();
			}
			topListAdapter = null;
			
			currentTopListIndex = -1;
			commonShopList.setDisplayText("");
			commonShopList.getTopListView().setAdapter(
				new CommonItemsAdapter(
					getBaseContext(),
					commonShopList.getLoadingList(2),
					2,
					PC_Variables.commonShopItemsPerLine,
					false,
					iconImageManager,
					true));

			mRowNumber = 0;
			fetchTopList(0, currentGroupIndex);
			return true;
		}
	};

	@Override
	protected CommonShopList.ShopListAnimateListener getShopListEventListener() {
		// Lazily created listener that reloads the current tab: the category id is turned back
		// into a tab position (category 3 becomes tab 2), dog and cat use their own tabs, and
		// currentGroupIndex is set to -1 so the click is not treated as a repeat.
		if (mShopListEventListener == null) {
			mShopListEventListener = new CommonShopList.ShopListAnimateListener() {
				@Override
				public void onChange() {
					int index = currentGroupIndex > 0 ? currentGroupIndex - 1 : currentGroupIndex;
					if (shopType == PLANET_TYPE.PLANET_TYPE_DOG.ordinal()) {
						index = GACHA_TAB_MAIN_TYPE.DOG.ordinal();
					} else if (shopType == PLANET_TYPE.PLANET_TYPE_CAT.ordinal()) {
						index = GACHA_TAB_MAIN_TYPE.CAT.ordinal();
					}
					commonShopList.getGroupListView().setItemSelected(index, true);
					currentGroupIndex = -1;
					groupClicker.onItemSelected(0, index, true);
				}
			};
		}
		return mShopListEventListener;
	}

	@Override
	protected void clearShoppingList() {
		shoppingList.clear();
	}

	public void setUIKbMode(int type) {

	}

	@Override
	protected boolean hasDataChanged() {
		return false;
	}

	@Override
	protected void doExit() {
		// Sets inShopMode before leaving through goBackScreen.
		inShopMode = true;
		goBackScreen();
	}

	@Override
	protected void doAction(final boolean isGift) {
		
		// Buys only when a valid entry is selected and its item is known.
		if(currentTopListIndex >= 0 && currentTopListIndex < topList.size() && gachaitem != null){
			doActionBuyGacha();
		}
	}
	
	/**
	 * Checks before a purchase, then the confirmation: a non-VIP player on the main VIP tab gets
	 * an info dialog whose ok button (userdata 37749) opens showDonaStagePopup; refused dog or cat
	 * items show the server's message; lucky-up series get their own confirm with the buy count;
	 * otherwise ticket holders and dona buyers get different dialogs.
	 */
	private void doActionBuyGacha() {

		//ナグサメだとスキップ
		if (shopType == PLANET_TYPE.PLANET_TYPE_MAIN.ordinal() && currentGroupIndex == TAB_VIP && !isVip) {
			Bundle data = NotificationVariableDialog.makeBundle(
					"",
					getString(R.string.m_vip_gacha_novip));

			String names[] = new String[]{
					getString(R.string.l_vip_gacha_novip_about_stage),
					getString(R.string.l_close)
			};
			String tags[] = new String[]{
					"ok",
					"cancel"
			};
			int colors[] = new int[]{
					R.drawable.btn_pop_uncertain_378_x,
					R.drawable.btn_pop_positive_378_x
			};
			data.putStringArray("buttonNames", names);
			data.putStringArray("buttonTags", tags);
			data.putIntArray("buttonColors", colors);
			data.putInt("userdata", 37749);

			showDialog(58783, data);
			return;
		}
		
		if (shopType == PLANET_TYPE.PLANET_TYPE_DOG.ordinal() || shopType == PLANET_TYPE.PLANET_TYPE_CAT.ordinal()) {
			boolean canGacha = true;
			String msg = "";
			// An empty denial message lets the purchase continue even when cangacha is false.
			canGacha = gachaitem.cangacha;
			msg = gachaitem.denymsg;

			//購入できない
			if (!canGacha && msg.length() != 0) {
				Bundle data;
				data = NotificationDialog.makeBundle("", msg); 
				showDialog(58764, data);
				return;
			}
		}
		
		if (isLuckyUpGacha) {
			Bundle data = new Bundle();
			
			data.putBoolean("repeat_buy_ticket", PocketColonyDirector.getInstance().getGachaCount() > 0);
			data.putBoolean("repeat_buy_dona", true);
			data.putInt("repeat_price", getGachaPrice());			
			data.putInt("key_buy_count", seriesList.get(seriesIdx).buycnt);

			showDialog(58775, data);
		}
		else {
			//チケットが１枚以上あるか確認
			if(PocketColonyDirector.getInstance().getGachaCount() > 0) {
				// Players with at least one ticket get a separate dialog instead of the plain dona
				// confirmation.
				showDialog(58774, null);
			}
			else {
				Bundle data;
				data = NotificationDialog.makeBundle(
						getString(R.string.l_confirm_purchase),
						getString(R.string.m_want_to_purchase_01, getGachaPrice()), 2, 37730);

				showDialog(58764, data);
				// Clearing isDonaShop lets the positive button of this confirmation reach
				// turnGachaWithDona.
				isDonaShop = false;
			}
		}
	}

	@Override
	protected void onCancelChanges() {

	}

	@Override
	protected void onCancelShopMode() {

	}

	@Override
	protected String getTitle() {
		return getString(R.string.l_gacha);
	}

	@Override
	protected PC_Variables.ITEM_TYPE getBuyItemType() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.scr_aui_gacha;
	}

	@Override
	protected boolean needToCheckPresentable() {
		return false;
	}

	@Override
	protected boolean needToCheckShopInventory() {
		return false;
	}

	@Override
	protected boolean supportShopMode() {
		return false;
	}

	@Override
	protected boolean supportModification() {
		return false;
	}

	@Override
	protected boolean isShoppingListEmpty() {
		return shoppingList.size() <= 0;
	}

	@Override
	protected CommonItemM.CommonItemList getPurchaseList() {
		// Returns null rather than an empty list when nothing is queued.
		if(shoppingList.size() <= 0){
			return null;
		}
		
		return shoppingList;
	}

	@Override
	protected void applyShoppingListToAppliedList(ArrayList<CommonItemM> resultData) {
		// After a purchase list is applied, only the grid selection is cleared.
		topListAdapter.clearSelection(true);
	}

	@Override
	protected void applyGiftListToOwnedList(ArrayList<CommonItemM> presentData) {

	}

	/**
	 * Reads the opening options, refreshes the ticket count from the server, styles the close
	 * button and title for the main planet or others, places the detail panel and wires the
	 * collection, sale-sticker and ticket-purchase buttons before the base initialisation.
	 */
	@Override
	@SuppressWarnings("unused")
	public void initScreen(Bundle data) {

		if(data != null) {
			isOpenFirstGacha = data.getBoolean("ba_open_top", false);
		}
		// A missing type falls back to the director's current planet type; the same ordinal also
		// sets fromPlanetType.
		this.shopType = data.getInt(ARG_TYPE, PocketColonyDirector.getInstance().getPlanetType().ordinal());
		this.fromPlanetType = PLANET_TYPE.values()[this.shopType];
		
		updateTicket();
		if (shopType == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_MAIN.ordinal()) {
			findViewById(R.id.i_btn_close).setBackgroundResource(R.drawable.btn_back_x);
			rmpManager.addBackgroundBitmap(findViewById(R.id.i_img_shop_name), R.drawable.bgi_title_gacha);
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR,findViewById(R.id.i_img_shop_name),(int)(5*mFactorSW),-100000,(int)(170 * mFactorSW),(int)(48 * mFactorSW));
		} else {
			findViewById(R.id.i_btn_close).setBackgroundResource(R.drawable.btn_back_yellow_x);
			rmpManager.addBackgroundBitmap(findViewById(R.id.i_img_shop_name), R.drawable.bgi_title_gacha2);
			LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR,findViewById(R.id.i_img_shop_name),(int)(5*mFactorSW),-100000,(int)(204 * mFactorSW),(int)(56 * mFactorSW));
		}
		// 所持ドナ更新
		((TextView) findViewById(R.id.i_txt_cur_dona)).setText(String.valueOf(PocketColonyDirector.getInstance().getTotalDona()));

		double mWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)findViewById(R.id.i_lay_gacha_detail).getLayoutParams();
		// The detail panel sits 0.3457 screen widths above the bottom, 373 px on a 1080-px screen.
		param.bottomMargin = (int)(0.3457 * mWidth);
		findViewById(R.id.i_lay_gacha_detail).setLayoutParams(param);
		
		
		findViewById(R.id.i_txt_gacha_detail).setVisibility(View.GONE);
		setImageAlpha(R.id.i_btn_action, BTN_ALPHA_NON_SELECTED);
		setImageAlpha(R.id.i_btn_gacha_collection, BTN_ALPHA_NON_SELECTED);
		findViewById(R.id.i_btn_gacha_collection).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored until an entry is selected, because callGachaCollList reads gachaitem.
				if (isSelected) {
					SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
					
					callGachaCollList(true);
				}
			}
		});
		findViewById(R.id.i_lay_gacha_ticket).setVisibility(View.VISIBLE);

		// オプション「セール」をタッチするとガチャが回る
		findViewById(R.id.i_lay_gacha_sale_sticker_bg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping either sale sticker starts the same purchase flow as the buy button,
				// unless a dona top-up flow is open.
				if (!isDonaShop) {
					doAction(false);
				}
			}
		});
		findViewById(R.id.i_lay_lucky_gacha_sale_sticker_bg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isDonaShop) {
					doAction(false);
				}
			}
		});

		// The ticket-purchase button is only wired when start-up auth allows ticket buying.
		if (PocketColonyDirector.getInstance().getStartUpAuth().gticket) {
			setImageAlpha(R.id.i_btn_gacha_purchase, BTN_ALPHA_NON_SELECTED);
			findViewById(R.id.i_btn_gacha_purchase).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);

					goToTicketShopFromShop();
				}
			});
		}
		
		// Created here; clearShoppingList, isShoppingListEmpty and getPurchaseList dereference it.
		shoppingList = new CommonItemM.CommonItemList();

		super.initScreen(data);
		
		commonShopList.hideButton(R.id.i_btn_present);
		
		isDonaShop = false;
	}
	
	/**
	 * Sizes the header, ticket and sale-sticker widgets from the 640-px design: each design pixel
	 * value is multiplied by mFactorSW, and label text sizes are screen width times FONT_RATE
	 * times a per-label factor.
	 */
	@Override
	public void fitLayout() {
		// 以前のRmpManagerを破棄して作り直す
		if (rmpManager != null) {
			// Any previous RmpManager is cleared before a new one is built, so repeated layout
			// passes replace rather than stack managers.
			rmpManager.clear();
			rmpManager = null;
		}
		rmpManager = new RmpManager(getBaseContext(), mActivity.getWindow());
		
		((TextView) findViewById(R.id.i_txt_buy_luckybag_label)).setVisibility(View.GONE);
		((Button)findViewById(R.id.i_btn_gacha_collection)).setVisibility(View.VISIBLE);
		
		//左上の部分
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR,findViewById(R.id.i_btn_close),(int)(15*mFactorSW),-100000,(int)(70 * mFactorSW),(int)(74 * mFactorSW));
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_bgi_dona_box), (int)(15 * mFactorSW), -100000,(int)(194 * mFactorSW),(int)(72 * mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_txt_cur_dona), -100000, -100000,(int)(5 * mFactorSW), -100000);
		((TextView) findViewById(R.id.i_txt_cur_dona)).setTextSize(TypedValue.COMPLEX_UNIT_PX ,(int)(23 * mFactorSW) );
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,findViewById(R.id.i_btn_dona_plus),(int)(58 * mFactorSW),(int)(66 * mFactorSW));
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_gacha_ticket),(int)(194 * mFactorSW),(int)(72 * mFactorSW));
		TextView ticketcount = ((TextView) findViewById(R.id.i_txt_gacha_ticket_count));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_txt_gacha_ticket_count), -100000, -100000,(int)(5 * mFactorSW), -100000);
		((TextView) findViewById(R.id.i_txt_gacha_ticket_count)).setTextSize(TypedValue.COMPLEX_UNIT_PX ,(int)(23 * mFactorSW) );
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_gacha_ticket_plus), -100000, -100000, -100000, -100000,(int)(58 * mFactorSW),(int)(66 * mFactorSW));
		
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_gacha_sale_sticker_bg), (int)(5 * mFactorSW), -100000, -100000, -100000,(int)(200 * mFactorSW),(int)(210 * mFactorSW));
		setBackgroundAssetFilename(findViewById(R.id.i_lay_gacha_sale_sticker_bg), PC_ItemFolderPolicy.getImagePathImage2InventoryGacha("popup_gacha"));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_lucky_gacha_sale_sticker_bg), (int)(5 * mFactorSW), -100000, -100000, -100000,(int)(256 * mFactorSW),(int)(224 * mFactorSW));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_gacha_sale_sticker), -100000, (int)(8 * mFactorSW), -100000, -100000,(int)(180 * mFactorSW),(int)(180 * mFactorSW));
		setBackgroundAssetFilename(findViewById(R.id.i_lay_gacha_sale_sticker), PC_ItemFolderPolicy.getImagePathImage2InventoryGacha("bg_gacha_waribiki"));
		TextView detailTxt = ((TextView) findViewById(R.id.i_txt_gacha_sale_count));
		// On a 1080-px screen this gives (int)(1080 × 0.039 × 0.8) = 33 px, against 92 px for the
		// sale rate and 46 px for the prices.
		detailTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (PC_Variables.getDisplayMetrics(mActivity).screenWidth * FONT_RATE * 0.8));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, detailTxt,0,0,0,(int)(57 * mFactorSW));
		detailTxt = null;

		TextView countTxt = ((TextView) findViewById(R.id.i_txt_gacha_sale_rate));
		countTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (PC_Variables.getDisplayMetrics(mActivity).screenWidth * FONT_RATE * 2.2));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, countTxt,0,0,(int)(20 * mFactorSW),(int)(15 * mFactorSW));
		countTxt = null;

		TextView priceTxt = ((TextView) findViewById(R.id.i_txt_gacha_price));
		priceTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (PC_Variables.getDisplayMetrics(mActivity).screenWidth * FONT_RATE * 1.1));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, priceTxt,0,(int)(30 * mFactorSW),(int)(35 * mFactorSW),0);
		priceTxt = null;

		TextView saleTxt = ((TextView) findViewById(R.id.i_txt_gacha_sale_price));
		saleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (PC_Variables.getDisplayMetrics(mActivity).screenWidth * FONT_RATE * 1.1));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, saleTxt,0,(int)(60 * mFactorSW),(int)(18 * mFactorSW),0);
		saleTxt = null;

		detailTxt = (TextView) findViewById(R.id.i_txt_gacha_detail);
		detailTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (PC_Variables.getDisplayMetrics(mActivity).screenWidth * FONT_RATE * 0.9));
		// The detail text box is 578 × 110 design pixels, 975 × 185 px on a 1080-px screen.
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, detailTxt, (int)(PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f * 578.0f), (int)(PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f * 110.0f));

		//限定アイコン
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.limitedtime_icon), (int)(196 * mFactorSW), (int)(184 * mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.limitedtime_icon), (int)(10 * mFactorSW), (int)(100 * mFactorSW), -100000, -100000);
	}
	
	/**
	 * Opens age confirmation for a ticket purchase; request 37720 only refreshes ticket state on
	 * return, while goToTicketShopFromResult's 37746 also restarts the purchase flow.
	 */
	private void goToTicketShopFromShop() {
		Intent intent = new Intent(mActivity, AgeConfirmActivity.class);
		intent.putExtra("data_key_dona", false);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, 37720);
	}

	private void goToTicketShopFromResult() {
		Intent intent = new Intent(mActivity, AgeConfirmActivity.class);
		intent.putExtra("data_key_dona", false);
		startActivityForResult(intent, 37746);
	}

	/**
	 * On return from either ticket shop, if start-up auth no longer allows tickets, the purchase
	 * button is hidden and the ticket count redrawn. A return from the result path restarts
	 * doActionBuyGacha so the purchase can continue; the base handler runs afterwards in every
	 * case.
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 37720:
			case 37746:

				if (!PocketColonyDirector.getInstance().getStartUpAuth().gticket) {

					if (PocketColonyDirector.getInstance().getStartUpAuth() != null) {
						PocketColonyDirector.getInstance().getStartUpAuth().gticket = false;
					}

					findViewById(R.id.i_btn_gacha_purchase).setVisibility(View.GONE);
					((TextView) findViewById(R.id.i_txt_gacha_ticket_count)).setText(String.valueOf(PocketColonyDirector.getInstance().getGachaCount()));
				}

				if (requestCode == 37746) {
					doActionBuyGacha();
				}
				break;
		}

		return super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	@SuppressWarnings("unused")
	public void onResume() {
		// Registers again for native actions and colours the buy button by planet (main, nagusame,
		// others) before the base resume.
		registerLayerActionListener();
		if (shopType == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_MAIN.ordinal()) {
			commonShopList.setActionButtonBackground(R.drawable.btn_buy_x);
		} else if (shopType == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_NAGUSAME.ordinal()) {
			commonShopList.setActionButtonBackground(R.drawable.btn_buy_violet_x);
		} else {
			commonShopList.setActionButtonBackground(R.drawable.btn_buy_scarlet_x);
		}
		checkVipBuyButton();
		super.onResume();
	}

	/**
	 * Fetches the collection of the selected gacha and starts a native download of its items;
	 * ON_DOWNLOAD_COMPLETE then opens the collection screen. The items, rate flag and rate URL are
	 * stored in the director for that screen.
	 */
	public void callGachaCollList(final boolean show) {
		showLoading(true, getString(R.string.m_loading_article));
		
		int itemno = gachaitem.itemno;
		int userno = PocketColonyDirector.getInstance().getMyMid();
		
		GachaThread.collection(itemno, userno, shopType, false, new PocketColonyListener(mActivity, false) {
			@Override
			protected void onComplete(final JsonResultModel result, final Object payload) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(false, "");

						if (result.isSuccess() && payload != null) {
							GachaM.CollectionResultData data = (GachaM.CollectionResultData) payload;

							// An empty or missing item list ends here with the loader already
							// hidden and no screen opened.
							if (data == null || data.items == null || data.items.isEmpty()) {
								return;
							}

							JNIInterface.nDownload(SET_DOWNLOAD_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(data));
							DebugManager.printObject(data.items, new String[]{"------ resultData items ------"});

							PocketColonyDirector.getInstance().setArrayListObject(data.items);

							PocketColonyDirector.getInstance().setGachaRateShowYn(data.showrate);
							PocketColonyDirector.getInstance().setGachaRateUrl(data.rateurl);
						}
						else {
							Bundle data;
							data = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)); 
							showDialog(58764, data);
						}
					}
				});
			}
		});
		// Shows the loader again after the request has started; the callback hides it whichever
		// way it ends.
		if (show) {
			showLoading(true, getString(R.string.m_loading_article));
		}
	}

	/**
	 * Restores normal-mode controls: single selection, buy button coloured by planet, shop button
	 * hidden and the ticket-purchase button shown when allowed.
	 */
	@Override
	protected void onChaningToNormalMode() {
		super.onChaningToNormalMode();
		commonShopList.setActionMode(1);
		if (shopType == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_MAIN.ordinal()) {
			commonShopList.setActionButtonBackground(R.drawable.btn_buy_x);
		} else if (shopType == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_NAGUSAME.ordinal()) {
			commonShopList.setActionButtonBackground(R.drawable.btn_buy_violet_x);
		} else {
			commonShopList.setActionButtonBackground(R.drawable.btn_buy_scarlet_x);
		}
		commonShopList.getTopListView().setSelectionMode(PagingListView.SelectionMode.SINGLE_ONLY);
		commonShopList.hideButton(R.id.i_btn_shop);

		if (PocketColonyDirector.getInstance().getStartUpAuth().gticket) {
			commonShopList.showButton(R.id.i_btn_gacha_purchase);
		}

		findViewById(R.id.i_btn_close).setVisibility(View.VISIBLE);
	}

	/**
	 * Screen changes are allowed only when there is no disabler overlay or it is gone.
	 */
	public static boolean IsEnableChangeActivity(AvatarActivity activity) {
		return activity.uiDisabler == null || activity.uiDisabler.getVisibility() == View.GONE;
	}

	/**
	 * Back is swallowed while the UI is disabled or a result effect plays; dog and cat shops exit
	 * straight through doExit, others use the base behaviour.
	 */
	@Override
	public boolean onBackPressed(){
		DebugManager.printLog("--------- GachaShopUIHandler onBackPressed --------");
		if(!IsEnableChangeActivity(mActivity)){
			return true;
		}
		if (isNowAnimation) {
			return true;
		}
		
		if(shopType != PLANET_TYPE.PLANET_TYPE_DOG.ordinal() && shopType != PLANET_TYPE.PLANET_TYPE_CAT.ordinal()) {
			return super.onBackPressed();
		}
		else {
			doExit();
			return true;
		}
	}
	
	@Override
	public boolean handleButtons(View v){
		// The ticket-plus button opens the ticket list and returns false; dona-plus marks a top-up
		// flow and falls through to the base handler. Both are ignored while loading.
		if(v.getId() == R.id.i_btn_gacha_ticket_plus) {
			
			if(nowLoading){
				return true;
			}
			
			Intent intent = new Intent(mActivity, CommonListActivity.class);
			intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.GACHA_TICKET_LIST);
			startActivityForResult(intent, 37690);
			
			return false;
		}
		else if(v.getId() == R.id.i_btn_dona_plus) {
			
			if(nowLoading){
				return true;
			}

			isDonaShop = true;
		}
		
		return super.handleButtons(v);
	}

	/**
	 * Routes dialog buttons: userdata 37686 is the not-enough-dona dialog, whose positive button
	 * opens dona purchase; 37749 is the VIP notice; other dialogs are told apart by the pressed
	 * button id.
	 */
	@Override
	public boolean handlePopupButtons(View v, int userdata, Object obj) {
		DebugManager.printLog("------------ handlePopupButtons　userdata = " +  userdata + " ---------------");
		if (userdata == 37686) {
			
			if(v.getId() == R.id.i_btn_positive) {
			
				Intent intent = new Intent(mActivity, AgeConfirmActivity.class);
				intent.putExtra("data_key_dona", true);
				intent.putExtra("ba_dona_not_enough", true);
				startActivityForResult(intent, 9);
			}
			
			return true;
		}
		else if(userdata == 37749) {

			if (v.getTag().equals("ok")) {
				showDonaStagePopup();
			}
			return false;
		}

		switch (v.getId()) {
			// Closing the result dialog: its bundle carries userdata 48768 from makeShowGachaItem,
			// which re-enables the UI. With an active series a successful dona turn still inside
			// the price list advances buycnt, and the sticker is redrawn.
			case R.id.i_btn_confirm:

				if (userdata == 48768) {
					mActivity.enableUI(true);
				}
			
				if (seriesIdx > -1){
					if (isSuccess && isDona
							&& seriesList.get(seriesIdx).buycnt < seriesList.get(seriesIdx).price.size()) {		//ガチャ回数が価格情報の回数以内の場合
						GachaM.ListResultData.Series.Item item = seriesList.get(seriesIdx);
						item.buycnt = seriesList.get(seriesIdx).buycnt + 1;

						if (item.buycnt == seriesList.get(seriesIdx).cutrate.size()) {
							item.limitdiscount = "N";
						}
						seriesList.set(seriesIdx, item);
					}
					
					//残り回数表示
					showGachaStickerInfo();
				}

				showGachaDetailInfo(false);
				return false;
			// Dona purchase from the repeat dialog: short on dona opens the top-up dialog, ticket
			// holders get a dona confirmation first, otherwise the turn starts at once, with
			// native animation triggered here only for items without the special effect.
			case R.id.i_btn_gacha_buy_dona:
				if (getGachaPrice() > PocketColonyDirector.getInstance().getTotalDona()) {
					Bundle data;
					data = NotificationDialog.makeBundle(
							getString(R.string.l_not_enough_dona),
							getString(R.string.m_not_enough_dona),
							2,
							37686);

					showDialog(58764, data);
					isDonaShop = true;
				}
				else if (PocketColonyDirector.getInstance().getGachaCount() > 0) {
					Bundle data;
					data = NotificationDialog.makeBundle(
							getString(R.string.l_confirm_purchase),
							getString(R.string.m_want_to_purchase_01, getGachaPrice()), 2);

					showDialog(58764, data);
					isDonaShop = false;
				}
				else {
					mActivity.enableUI(false);
					hideGachaInfo();
					if(!gachaitem.isSPEffect()) {
						JNIInterface.set(SET_GACHA_TURN.value(), "");
					}

					turnGachaWithDona();
				}
				return false;
			// Ticket purchase starts the turn immediately; the server reply carries the remaining
			// ticket count.
			case R.id.i_btn_gacha_buy_ticket:
				mActivity.enableUI(false);
				hideGachaInfo();
				if(!gachaitem.isSPEffect()) {
					JNIInterface.set(SET_GACHA_TURN.value(), "");
				}

				turnGachaWithTicket();
				return false;
			case R.id.i_btn_gacha_ticket_purchase:
				goToTicketShopFromResult();
				return false;
			// Positive button of the dona confirmation; nothing happens while a top-up flow is
			// open.
			case R.id.i_btn_positive:
				if(!isDonaShop) {
					//ガチャ購入時にドナが不足するかの判断
					if (getGachaPrice() > PocketColonyDirector.getInstance().getTotalDona()
							&& PocketColonyDirector.getInstance().getGachaCount() <= 0) {

						//ドナが足りずチケットも無いとき
						if (popupTimer == null) {
							// Dona is short and no tickets remain, so the not-enough-dona dialog
							// opens 300 ms later through PopupTimerTask; a pending timer blocks a
							// second one.
							popupTimer = new Timer(true);

							popupTimerTask = new PopupTimerTask();
							popupTimer.schedule(popupTimerTask, 300);
						}
						return false;
					}
					mActivity.enableUI(false);
					hideGachaInfo();
					if (!gachaitem.isSPEffect()) {
						JNIInterface.set(SET_GACHA_TURN.value(), "");
					}

					//ガチャを回す処理
					turnGachaWithDona();
				}
				return false;
			// Declining the repeat offer restores the sticker, detail text and UI.
			case R.id.i_btn_repeat_negative:
				showGachaStickerInfo();
				showGachaDetailInfo(false);
				mActivity.enableUI(true);
				return false;
			case R.id.i_btn_show_purchase_pop:
				doActionBuyGacha();
				return false;
			default:
				return super.handleButtons(v);
		}
	}

	/**
	 * Price of the next turn: with an active series and buycnt inside its price list, the
	 * discounted price at index buycnt; otherwise the item's list price. Prices [100, 200] with
	 * buycnt 1 give 200, while buycnt 2 gives gachaitem.price.
	 */
	public int getGachaPrice() {
		if (seriesIdx > -1) {
			if (seriesList.get(seriesIdx).price.size() > seriesList.get(seriesIdx).buycnt) {
				return seriesList.get(seriesIdx).price.get(seriesList.get(seriesIdx).buycnt).intValue();
			}
			else {
				return gachaitem.price;
			}
		}
		else {
			return gachaitem.price;
		}
	}

	//ラッキーガチャの判定
	private boolean isLuckyUpGacha() {
		// A gacha counts as lucky-up when some series with its seriesid has positive turncnt and
		// loopcnt.
		for (int i = 0, len = seriesList.size(); i < len; i++) {
			GachaM.ListResultData.Series.Item item = seriesList.get(i);
			if(item.seriesid == gachaitem.seriesid && item.turncnt > 0 && item.loopcnt > 0){
				return true;
			}
		}

		return false;
	}

	/**
	 * Index of the first such series; it returns 0 when none matches, so callers rely on
	 * isLuckyUpGacha having been true.
	 */
	private int getSeriesIdx() {
		for (int i = 0, len = seriesList.size(); i < len; i++) {
			GachaM.ListResultData.Series.Item item = seriesList.get(i);
			if(item.seriesid == gachaitem.seriesid && item.turncnt > 0 && item.loopcnt > 0){
				return i;
			}
		}

		return 0;
	}

	// ガチャ対象チェック
	public int checkGachaSale(GachaM.ListResultData.Gacha.Item item) {
		// Finds the first series of the item marked as limited discount that still has a price for
		// the next turn, or, for lucky-up items, any such series; stores the index in seriesIdx
		// and returns it, -1 otherwise.
		seriesIdx = -1;

		if (seriesList != null && !seriesList.isEmpty()) {
			for (int i = 0, len = seriesList.size(); i < len; i++) {
				GachaM.ListResultData.Series.Item sItem = seriesList.get(i);
				if(sItem.seriesid == item.seriesid && sItem.isLimitDiscount()){
				    if (sItem.price.size() > sItem.buycnt) {
						seriesIdx = i;
						break;
					}
			    	//ラッキーガチャの判定
			    	else if (isLuckyUpGacha) {//セールでなくても表示する
			    		seriesIdx = i;
			    		break;
			    	}
				}
			}
		}
		else {
			seriesIdx = -1;
		}

		return seriesIdx;
	}
	
	// ガチャ情報表示処理
	public void showGachaStickerInfo() {
		// Chooses between the lucky-up sticker and the sale sticker for gachaitem.
		if (isLuckyUpGacha) {
			showLuckyGachaStickerInfo();
		}
		else {
			showNormalGachaStickerInfo();			
		}
	}
	
	/**
	 * Shows the sale sticker only when checkGachaSale finds a series. The count label uses the
	 * first text at buycnt 0, else the second formatted with buycnt + 1 (3 when buycnt is 2); rate
	 * and sale price are read at index buycnt, next to the list price.
	 */
	public void showNormalGachaStickerInfo() {
		findViewById(R.id.i_lay_lucky_gacha_sale_sticker_bg).setVisibility(View.GONE);
		
		if (checkGachaSale(gachaitem) != -1) {
			findViewById(R.id.i_lay_gacha_sale_sticker_bg).setVisibility(View.VISIBLE);

			((TextView) findViewById(R.id.i_txt_gacha_sale_count)).setText(
					seriesList.get(seriesIdx).buycnt == 0 ? 
          					    mActivity.getString(R.string.l_gacha_info_price_1) :
          						mActivity.getString(R.string.l_gacha_info_price_2, (seriesList.get(seriesIdx).buycnt + 1)));
			((TextView) findViewById(R.id.i_txt_gacha_sale_rate)).setText(String.valueOf(seriesList.get(seriesIdx).cutrate.get(seriesList.get(seriesIdx).buycnt)));
			((TextView) findViewById(R.id.i_txt_gacha_price)).setText(String.valueOf(gachaitem.price));
			((TextView) findViewById(R.id.i_txt_gacha_sale_price)).setText(String.valueOf(seriesList.get(seriesIdx).price.get(seriesList.get(seriesIdx).buycnt)));
		}
	}

	/**
	 * Picks the lucky-up sticker by the series buy count: counts 0 to 9 have their own image, from
	 * 10 on five images repeat, so count 12 uses rotation image 2 and 15 uses image 0. Also sets
	 * seriesIdx for the price and counter code.
	 */
	public void showLuckyGachaStickerInfo() {
		seriesIdx = getSeriesIdx();
		int curbuycnt = seriesList.get(seriesIdx).buycnt;
		String luckyup = "";
		
		if(curbuycnt >= 10){
			luckyup = "img_luckyup_rotation_pop_" + (curbuycnt % 5);
		}
		else {
			luckyup = "img_luckyup_pop_" + curbuycnt;
		}
		
		findViewById(R.id.i_lay_gacha_sale_sticker_bg).setVisibility(View.GONE);
		setBackgroundAssetFilename(findViewById(R.id.i_lay_lucky_gacha_sale_sticker_bg), PC_ItemFolderPolicy.getImagePathImage2InventoryLuckyUpGacha(luckyup));
		findViewById(R.id.i_lay_lucky_gacha_sale_sticker_bg).setVisibility(View.VISIBLE);
	}

	public void showGachaDetailInfo(boolean updateDona) {
		
		TextView tv = (TextView) findViewById(R.id.i_txt_gacha_detail);

		// Does nothing until an entry is selected; otherwise shows its detail, re-checks the buy
		// button and refreshes the ticket count.
		if (null != tv && gachaitem != null) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(gachaitem.detail);

			//VIPガチャが空の時の減衰処理
			checkVipBuyButton();

			// チケット更新
			((TextView) findViewById(R.id.i_txt_gacha_ticket_count)).setText(String.valueOf(PocketColonyDirector.getInstance().getGachaCount()));

			// With updateDona the dona label is hidden, updated from the director and shown again.
			if (updateDona) {
				findViewById(R.id.i_lay_dona).setVisibility(View.INVISIBLE);
				int dona = PocketColonyDirector.getInstance().getTotalDona();
				((TextView) findViewById(R.id.i_txt_cur_dona)).setText(String.valueOf(dona));
				findViewById(R.id.i_lay_dona).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Uses INVISIBLE so the hidden views keep their layout space.
	 */
	public void hideGachaInfo() {
		findViewById(R.id.i_txt_gacha_detail).setVisibility(View.INVISIBLE);
		findViewById(R.id.i_lay_gacha_sale_sticker_bg).setVisibility(View.INVISIBLE);
	}

	//ガチャがないボタンの処理
	public void setButtonAlpha(int alpha){
		// Dims or lights the collection button, and the ticket-purchase button when it is visible;
		// visibility is toggled around the alpha change.
		findViewById(R.id.i_btn_gacha_collection).setVisibility(View.INVISIBLE);
		setImageAlpha(R.id.i_btn_gacha_collection, alpha);
		findViewById(R.id.i_btn_gacha_collection).setVisibility(View.VISIBLE);
		setImageAlpha(R.id.i_btn_gacha_collection, alpha);

		// gticket:true、且つガチャがない場合も減衰処理
		if (findViewById(R.id.i_btn_gacha_purchase).getVisibility() == View.VISIBLE) {
			setImageAlpha(R.id.i_btn_gacha_purchase, alpha);
		}
	}

	/**
	 * ガチャのチケット数を更新する
	 */
	public void updateTicket() {
		// Asks the server for the ticket count and stores it in the director and the label; a
		// failed reply leaves both unchanged.
		GachaThread.ticketCnt(new PocketColonyListener(mActivity, false) {
			@SuppressWarnings("unused")
			@Override
			protected void onComplete(final JsonResultModel result, final Object payload) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result.isSuccess() && payload != null) {
							GachaM.TicketCntResultData result = (GachaM.TicketCntResultData) payload;
							onSuccessUpdateTicket(result.cnt);
						}
					}
				});
			}
		});
	}

	public void onSuccessUpdateTicket(int cnt) {
		PocketColonyDirector.getInstance().setGachaCount(cnt);
		((TextView) findViewById(R.id.i_txt_gacha_ticket_count)).setText(String.valueOf(PocketColonyDirector.getInstance().getGachaCount()));
	}

	/**
	 * チケットによるガチャ購入処理
	 */
	public void turnGachaWithTicket() {
		// Resets the effect flags and marks a purchase in progress; for nagusame or special-effect
		// items the native result effect starts before the request so it can play while waiting.
		// Success and failure then go to onSuccessGacha and onFailGacha.
		mActivity.enableUI(false);
		isReadyGachaEffect = false;
		isCancelGachaEffect = false;
		isSuccess = false;
		isNowBuying = true;
		if (shopType == PLANET_TYPE.PLANET_TYPE_NAGUSAME.ordinal() || gachaitem.isSPEffect()) {
			isNowAnimation = true;
			JNIInterface.set(SET_SHOW_GACHA_RESULT_EFFECT.value(), "");	
		}

		GachaThread.buyWithTicket(gachaitem.itemno, shopType, new PocketColonyListener(mActivity, false) {
			@SuppressWarnings("unused")
			@Override
			protected void onComplete(final JsonResultModel result, final Object payload) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result.isSuccess() && payload != null) {
							GachaM.BuyWithTicketResultData data = (GachaM.BuyWithTicketResultData) payload;
							
							if (!gachaitem.isSPEffect()) {
								String value = PocketColonyDirector.getInstance().makeStringWithObjValue(data);
								// The top-level data key is renamed to resultData before the JSON
								// goes to native code.
								value = value.replace("{\"data\":", "{\"resultData\":");
								JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PURCHASE_START.value(), value);
							}
							onSuccessGacha(data, true);
						}
						else {
							onFailGacha();
						}
					}
				});
			}
		});
	}

	/**
	 * ドナによるガチャ購入処理
	 */
	public void turnGachaWithDona() {
		// Same flow as turnGachaWithTicket, paying getGachaPrice(), which is the discounted series
		// price when one applies.
		mActivity.enableUI(false);
		isReadyGachaEffect = false;
		isCancelGachaEffect = false;
		isSuccess = false;
		isNowBuying = true;
		
		if (shopType == PLANET_TYPE.PLANET_TYPE_NAGUSAME.ordinal() || gachaitem.isSPEffect()) {
			isNowAnimation = true;
			JNIInterface.set(SET_SHOW_GACHA_RESULT_EFFECT.value(), "");
		}

		GachaThread.buy(gachaitem.itemno, getGachaPrice(), shopType, new PocketColonyListener(mActivity, false) {
			@SuppressWarnings("unused")
			@Override
			protected void onComplete(final JsonResultModel result, final Object payload) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result.isSuccess() && payload != null) {
							GachaM.BuyResultData data = (GachaM.BuyResultData) payload;
							if (!gachaitem.isSPEffect()) {
								String value = PocketColonyDirector.getInstance().makeStringWithObjValue(data);
								value = value.replace("{\"data\":", "{\"resultData\":");
								JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PURCHASE_START.value(), value);
							}
							onSuccessGacha(data, false);
						}
						else {
							onFailGacha();
						}
					}
				});
			}
		});
	}

	/**
	 * ガチャ購入処理成功時
	 */
	public void onSuccessGacha(GachaM.BuyWithTicketResultData data, boolean isUseTicket) {
		// Marks success, builds the result bundle and, for special-effect items, requests effect
		// resources. The dona path passes BuyResultData here too, so that type must be a
		// BuyWithTicketResultData.
		DebugManager.printLog("------------ onSuccessGacha -----------");

		isSuccess = true;//　ガチャの実行成功
		isDona = true;
		isNowBuying = false;
		
		makeShowGachaItem(data);
		
		if(gachaitem.isSPEffect()) {
			spEffectDownload(data);
		}

		// チケット使用時は残りチケット数を反映する
		if(isUseTicket && data instanceof GachaM.BuyWithTicketResultData) {
			// Only a ticket purchase updates the stored ticket count and clears isDona.
			int cnt = data.ticketcnt;
			PocketColonyDirector.getInstance().setGachaCount(cnt);
			((TextView) findViewById(R.id.i_txt_gacha_ticket_count)).setText(String.valueOf(cnt));
			isDona = false;
		}
	}
	
	/**
	 * Lists the won item and any bonus for effect download, then sends them as JSON under key
	 * items to native code; ON_DOWNLOAD_ITEM_COMPLETE later starts the effect.
	 */
	private void spEffectDownload(GachaM.BuyWithTicketResultData data) {
		resultItems = null;
		resultItems = new ArrayList<GachaResultItemInfoM>();
		bonusItems = null;
		bonusItems = new ArrayList<GachaResultItemInfoM>();
		
		// A thair item becomes three entries, thair, hair and uhair, with the same data; other
		// types give one entry.
		if ("thair".equals(data.item.itemtype)) {
			GachaResultItemInfoM itemInfo;
			itemInfo = new GachaResultItemInfoM(data.item.itemno,
			        "thair",
			        data.item.itemkind,
			        data.item.itemname,
			        data.item.rarity,
			        data.item.direction,
			        data.item.ef_scale,
			        data.item.ef_posx,
			        data.item.ef_posy, 
			        data.item.dummy);
			resultItems.add(itemInfo);
			itemInfo = new GachaResultItemInfoM(data.item.itemno,
			        "hair",
			        data.item.itemkind,
			        data.item.itemname,
			        data.item.rarity,
			        data.item.direction,
			        data.item.ef_scale,
			        data.item.ef_posx,
			        data.item.ef_posy,
			        data.item.dummy);
			resultItems.add(itemInfo);
			itemInfo = new GachaResultItemInfoM(data.item.itemno,
			        "uhair",
			        data.item.itemkind,
			        data.item.itemname,
			        data.item.rarity,
			        data.item.direction,
			        data.item.ef_scale,
			        data.item.ef_posx,
			        data.item.ef_posy,
			        data.item.dummy);
			resultItems.add(itemInfo);
		} else {
			GachaResultItemInfoM itemInfo = new GachaResultItemInfoM(data.item.itemno,
					data.item.itemtype,
			        data.item.itemkind,
			        data.item.itemname, 
			        data.item.rarity, 
			        data.item.direction,
			        data.item.ef_scale,
			        data.item.ef_posx,
			        data.item.ef_posy,
			        data.item.dummy);
			resultItems.add(itemInfo);
		}
		
		// A bonus counts only when present with a non-empty itemkind; its entries go into both
		// resultItems and bonusItems.
		if (data.bonus != null && !TextUtils.isEmpty(data.bonus.itemkind)) {
			if ("thair".equals(data.bonus.itemtype)) {
				GachaResultItemInfoM bonusItemInfo;
				bonusItemInfo = new GachaResultItemInfoM(data.bonus.itemno,
				        "thair", 
				        data.bonus.itemkind, 
				        data.bonus.itemname,
				        data.bonus.rarity,
				        data.bonus.direction,
				        data.bonus.ef_scale,
				        data.bonus.ef_posx,
				        data.bonus.ef_posy, 
				        data.bonus.dummy);
				resultItems.add(bonusItemInfo);
				bonusItems.add(bonusItemInfo);
				bonusItemInfo = new GachaResultItemInfoM(data.bonus.itemno,
				        "hair",
				        data.bonus.itemkind,
				        data.bonus.itemname,
				        data.bonus.rarity,
				        data.bonus.direction,
				        data.bonus.ef_scale,
				        data.bonus.ef_posx,
				        data.bonus.ef_posy, 
				        data.bonus.dummy);
				resultItems.add(bonusItemInfo);
				bonusItems.add(bonusItemInfo);
				bonusItemInfo = new GachaResultItemInfoM(data.bonus.itemno,
				        "uhair",
				        data.bonus.itemkind,
				        data.bonus.itemname,
				        data.bonus.rarity,
				        data.bonus.direction,
				        data.bonus.ef_scale,
				        data.bonus.ef_posx,
				        data.bonus.ef_posy, 
				        data.bonus.dummy);
				resultItems.add(bonusItemInfo);
				bonusItems.add(bonusItemInfo);
			} else {
				GachaResultItemInfoM bonusItemInfo = new GachaResultItemInfoM(data.bonus.itemno,
						data.bonus.itemtype,
				        data.bonus.itemkind,
				        data.bonus.itemname,
				        data.bonus.rarity,
				        data.bonus.direction,
				        data.bonus.ef_scale,
				        data.bonus.ef_posx,
				        data.bonus.ef_posy,
				        data.bonus.dummy);
				resultItems.add(bonusItemInfo);
				bonusItems.add(bonusItemInfo);
			}
		}
		
		String value = PocketColonyDirector.getInstance().makeStringWithArrayValue(resultItems, "items");
		DebugManager.printLog("----------- value = " + value + " -------------");
		JNIInterface.set(SET_DOWNLOAD_RESULT_ITEM_RESOURCE.value(), value);
	}
	
	/**
	 * Restores the top bar for special-effect items, clears the outcome flags and re-enables the
	 * UI after showing a failure notice.
	 */
	public void onFailGacha() {
		if (gachaitem.isSPEffect()) {
			findViewById(R.id.i_lay_top).setVisibility(View.VISIBLE);
			findViewById(R.id.i_btn_shop_list).setVisibility(View.VISIBLE);
		}
		isSuccess = false;
		isDona = false;
		isNowBuying = false;
		// The failed-turn signal is skipped for a special effect that has not reported ready;
		// isCancelGachaEffect then makes its later ready callback do nothing.
		if (!gachaitem.isSPEffect() || isReadyGachaEffect) {
			JNIInterface.set(SET_GACHA_TURN_FAILED.value(), "");
			isNowAnimation = false;
		}
		isCancelGachaEffect = true;
		showGeneralNotification(getString(R.string.l_gacha_buy_fail), getString(R.string.m_gacha_buy_fail));
		mActivity.enableUI(true);
	}

	/**
	 * Builds the bundle reused by the result dialog and both repeat dialogs: the won item,
	 * userdata 48768 that re-enables the UI on confirm, and the bonus when there is one.
	 */
	public void makeShowGachaItem(GachaM.BuyWithTicketResultData data) {
		bundle = new Bundle();
		bundle.putSerializable("content", data.item);
		bundle.putInt("userdata", 48768);
		
		// ボーナスアイテム
		if (data.bonus != null && !TextUtils.isEmpty(data.bonus.itemkind)) {
			bundle.putSerializable("key_bonus_data", data.bonus);
		}
		else if (bundle.containsKey("key_bonus_data")) {
			bundle.remove("key_bonus_data");
		}
	}
	
	/**
	 * Starts the native result effect and passes it the first shown won item; a bonus, if any,
	 * goes to the lucky slot.
	 */
	private void startShowGachaItemEffect(ArrayList<GachaResultItemInfoM> items) {
		DebugManager.printLog("----------- startShowGachaItemEffect ------------");
		JNIInterface.set(SET_SHOW_GACHA_RESULT_EFFECT.value(), "");	
		mActivity.enableUI(true);
		setGachaEffectItem(items);
		if (bonusItems != null && bonusItems.size() > 0) {
			setLuckyGachaEffectItem(bonusItems);
		}
	}
	
	/**
	 * Removes leading hair and uhair entries from the list and sends the first other entry; a
	 * thair result is sent as its thair entry. A null or empty list sends nothing.
	 */
	private void setGachaEffectItem(ArrayList<GachaResultItemInfoM> items) {
		DebugManager.printLog("----------- setGachaEffectItem ------------");
		if (items != null && items.size() > 0) {
			GachaResultItemInfoM item = items.get(0);
			if (!"hair".equals(item.itemtype) && !"uhair".equals(item.itemtype)) {
				String value = PocketColonyDirector.getInstance().makeStringWithObjValue(item);
				DebugManager.printObject(item, new String[]{"-------- item --------"});
				DebugManager.printLog("---------- value = " + value + " ----------");
				JNIInterface.set(SET_SHOW_GACHA_RESULT_ITEM.value(), value);
			}
			else {
				items.remove(0);
				setGachaEffectItem(items);
			}
		}
	}
	
	/**
	 * Sends the first bonus entry to the lucky result slot when it is not a hair or uhair entry.
	 */
	private void setLuckyGachaEffectItem(ArrayList<GachaResultItemInfoM> items) {
		DebugManager.printLog("----------- setGachaEffectItem ------------");
		if (items != null && items.size() > 0) {
			GachaResultItemInfoM item = items.get(0);
			if (!"hair".equals(item.itemtype) && !"uhair".equals(item.itemtype)) {
				String value = PocketColonyDirector.getInstance().makeStringWithObjValue(item);
				DebugManager.printObject(item, new String[]{"-------- item --------"});
				DebugManager.printLog("---------- value = " + value + " ----------");
				JNIInterface.set(SET_SHOW_LUCKY_GACHA_RESULT_ITEM.value(), value);
			}
			else {
				items.remove(0);
				setGachaEffectItem(items);
			}
		}
	}
	
	/**
	 * Selects a grid entry: stores it in gachaitem, shows its name, refreshes the lucky-up state,
	 * sticker and detail, checks maintenance and loads its background; the limited-time icon
	 * follows limitalert Y.
	 */
	private boolean onItemSelected(int gridIndex, int selectedPosition, boolean selected) {
		if (selectedPosition >= 0 && topList != null && selectedPosition < topList.size()) {
			gachaitem = (GachaM.ListResultData.Gacha.Item) topList.get(selectedPosition).userdata;
			
			if(gachaitem == null){
				return false;
			}

			currentTopListIndex = selectedPosition;
			commonShopList.setDisplayText(gachaitem.itemname);
			
			findViewById(R.id.i_img_shop_name).setVisibility(View.INVISIBLE);
			findViewById(R.id.i_lay_gacha_sale_sticker_bg).setVisibility(View.INVISIBLE);

			isLuckyUpGacha = isLuckyUpGacha();
			showGachaStickerInfo();
			showGachaDetailInfo(false);
			
			// Runs on every selection, so maintenance is checked before the player can buy.
			Util.checkMaintenance(mActivity, null, null);//メンテナンスチェック

			downloadGachaBackImage();

			isSelected = true;
			
			ImageView imageView = (ImageView) findViewById(R.id.limitedtime_icon);
			if (TextUtils.equals(gachaitem.limitalert, "Y")) {
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.GONE);
			}
			return true;
		}
		
		// Out-of-range positions or a missing topList hide the info and return the native
		// background to the default image.
		hideGachaInfo();
		findViewById(R.id.limitedtime_icon).setVisibility(View.GONE);
		//背景画像をデフォルトに戻す
		JNIInterface.set(SET_GACHA_SHOP_DEFAULT_IMG.value(), "");
		return false;
	}
	
	/**
	 * Uses the cached background when its file exists; otherwise downloads it from the server
	 * resource path (a nagusame folder, or gacha_ plus the shop type, then the folder group of the
	 * item number) into the matching local path. Both ways end in showGachaImage.
	 */
	public void downloadGachaBackImage() {
		nowLoading = true;
		
		int itemno = gachaitem.itemno;
		int folderNum = PC_ItemFolderPolicy.folderGroupWithNumber(itemno);
		String num = buildFName(itemno);
		
		File gachabgFile = fetchGachaBackgroundImageFile(num);
		
		showLoading(true ,"");
		
		if (!gachabgFile.exists()) {
			DebugManager.printLog(TAG, "not exists : " + gachabgFile.getAbsolutePath());
			
			iconImageManager = ImageCacheManager.getInstance(mActivity);
			//こっちはURLを使う
			String directory_path;

			if (shopType == PLANET_TYPE.PLANET_TYPE_NAGUSAME.ordinal()) {
				directory_path = String.format(Locale.getDefault(), "%s/PocketColony/images/gacha/nagusame/%d/%s@2x.png",
						PocketColonyDirector.getInstance().getServerResourcePath(), folderNum, num);
			}
			else {
				directory_path = String.format(Locale.getDefault(), "%s/PocketColony/images/gacha/gacha_%d/%d/%s@2x.png",
						PocketColonyDirector.getInstance().getServerResourcePath(), shopType, folderNum, num);
			}

			//こっちでファイルパスを使う
			String filename;

			if (shopType == PLANET_TYPE.PLANET_TYPE_MAIN.ordinal()) {
				filename = PC_ItemFolderPolicy.gachaShopImagePathWithName(num);
			}
			else if (shopType == PLANET_TYPE.PLANET_TYPE_NAGUSAME.ordinal()) {
				filename = PC_ItemFolderPolicy.gachaShopImagePathWithNameNagusame(num);
			}
			else {
				filename = PC_ItemFolderPolicy.gachaShopImagePathWithName(num, shopType);
			}

			iconImageManager.downloadAndSaveFromUrl(directory_path, filename, new ImageCacheManager.OnImageDownloadingListener() {
				@Override
				public void onDownLoadComplete(String filepath, View v, Bitmap loadedImage) {
					showGachaImage();
					nowLoading = false;
				}

				@Override
				public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
					// A failed download shows a server error and clears nowLoading.
					showLoading(false ,"");
					Bundle data;
					data = NotificationDialog.makeBundle("", getString(R.string.m_common_server_error)); 
					showDialog(58764, data);
					nowLoading = false;
				}
			});
		}
		else {
			DebugManager.printLog(TAG, "exists : " + gachabgFile.getAbsolutePath());
			showLoading(false ,"");
			
			showGachaImage();
			nowLoading = false;
		}
	}
	
	/**
	 * Sends gachaitem as JSON to native code and re-enables the UI; nagusame items are always
	 * marked speffectyn Y first.
	 */
	public void showGachaImage() {
		DebugManager.printLog(TAG, " ------------- " + SET_GACHA_SHOP_INFO.name());
		//ナグサメの場合は常にSPエフェクト扱いにする(speffectyn=Y)
		if (shopType == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_NAGUSAME.ordinal()) {
			gachaitem.speffectyn = "Y";
		}

		String value = PocketColonyDirector.getInstance().makeStringWithObjValue(gachaitem);
		JNIInterface.set(SET_GACHA_SHOP_INFO.value(), value);
		mActivity.enableUI(true);
	}

	/**
	 * Lights the buy button unless the list is empty or the main VIP tab is shown to a non-VIP
	 * player; an empty list also dims the collection button.
	 */
	private void checkVipBuyButton() {
		Button buyBtn = (Button) findViewById(R.id.i_btn_action);
		boolean isbuy = false;
		//リストが存在する
		if (topList == null || topList.size() <= 0) {
			// リストが存在しない場合はボタンを使用不可にする
			setImageAlpha(R.id.i_btn_gacha_collection, BTN_ALPHA_NON_SELECTED);
		}
		else {
			//今見てるのがVIPガチャ
			if (shopType == PLANET_TYPE.PLANET_TYPE_MAIN.ordinal() && currentGroupIndex == TAB_VIP && !isVip) {
				isbuy = false;
			}
			else {
				isbuy = true;
			}
		}
		
		if (isbuy) {
			setImageAlpha(buyBtn.getId(), BTN_ALPHA_SELECTED);
		}
		else {
			setImageAlpha(buyBtn.getId(), BTN_ALPHA_NON_SELECTED);
		}
	}
	
	/**
	 * Returns the local background file for the shop type, creating its directory first so a
	 * download can write there; the file itself may not exist.
	 */
	private File fetchGachaBackgroundImageFile(String pictureFileName) {
		String dirPath = "";

		if (shopType == PLANET_TYPE.PLANET_TYPE_MAIN.ordinal()) {
			dirPath = PC_ItemFolderPolicy.gachaShopImagePathWithoutName(pictureFileName);
		} else if (shopType == PLANET_TYPE.PLANET_TYPE_NAGUSAME.ordinal()) {
			dirPath = PC_ItemFolderPolicy.gachaShopImagePathWithoutNameNagusame(pictureFileName);
		} else {
			dirPath = PC_ItemFolderPolicy.gachaShopImagePathWithoutName(pictureFileName, shopType);
		}

		File upper = new File(FileUtil.getDownloadRscDir() + dirPath);
		if (!upper.exists()) {
			upper.mkdirs();
		}

		String filePath = "";

		if (shopType == PLANET_TYPE.PLANET_TYPE_MAIN.ordinal()) {
			filePath = PC_ItemFolderPolicy.gachaShopImagePathWithName(pictureFileName);
		} else if (shopType == PLANET_TYPE.PLANET_TYPE_NAGUSAME.ordinal()) {
			filePath = PC_ItemFolderPolicy.gachaShopImagePathWithNameNagusame(pictureFileName);
		} else {
			filePath = PC_ItemFolderPolicy.gachaShopImagePathWithName(pictureFileName, shopType);
		}

		File result = new File(FileUtil.getDownloadRscDir() + filePath);
		
		return result;
	}
	
	/**
	 * Name is the item number plus _ga_bg, with _568 appended when (height ÷ width − 0.75) × 640
	 * exceeds 540. A 1080×1920 screen gives about 657, so _568 is added; 1200×1600 gives 373, so
	 * it is not.
	 */
	private String buildFName(int itemNo) {
		String result = String.format(Locale.getDefault(), "%d_%s", itemNo, "ga_bg");

		//check height

		double width = PC_Variables.getDisplayMetrics(null).screenWidth;
		double height = PC_Variables.getDisplayMetrics(null).screenHeight;
		double heightp = ((height / width) - 0.75) * 640.0;

		// 縦長の画面では _568 の画像を使う
		if ((width > 0 && height > 0) && (int) heightp > 540) {
			result += "_568";
		}

		DebugManager.printLog("--------------- w = " + width + " h = " + height + " hp = " + heightp +" --------------");
		DebugManager.printLog("--------------- path = " + result + " --------------");

		return result;
	}
	
	/**
	 * Posts to a Handler bound to the thread that built the task, so the dialog opens there rather
	 * than on the timer thread; it shows the not-enough-dona dialog, marks the top-up flow and
	 * cancels and clears the timer so another can be scheduled.
	 */
	private class PopupTimerTask extends TimerTask {
		private Handler handler = new Handler();

		public PopupTimerTask() {
			super();
		}

		@Override
		public void run() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Bundle data;
					data = NotificationDialog.makeBundle(
							getString(R.string.l_not_enough_dona),
							getString(R.string.m_not_enough_dona),
							2,
							37686);

					showDialog(58764, data);
					isDonaShop = true;

					// タイマの破棄
					if (popupTimer != null) {
						popupTimerTask = null;

						popupTimer.cancel();
						popupTimer = null;
					}
				}
			});
		}
	};

	/**
	 * Changes the alpha of the view's background drawable; a view without a background is left
	 * unchanged.
	 */
	private void setImageAlpha(int id, int alpha) {
		Drawable drawable = findViewById(id).getBackground();
		if (drawable != null) {
			drawable.setAlpha(alpha);
		}
	}
}
