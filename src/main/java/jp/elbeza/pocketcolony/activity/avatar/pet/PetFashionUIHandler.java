/*
 * Runs the pet dress-up screen. For the chosen category tab, it loads fashion items page by page
 * into a top and a bottom list. Item taps go to the native layer as JSON commands. What is
 * actually worn lives in currentAppliedList, which changes only when the layer reports back
 * through onRequestUiAction. In shop mode, confirmed picks pile up in shoppingList and
 * accShoppingList with a running price total. Saving sends the worn list to the pet item endpoint.
 * A separate JNI capture chain uploads profile images and then calls saveItems, and saved outfits
 * ("coordinations") are fetched, applied, added and deleted through the same layer. initialList
 * and currentAppliedList are created only after the layer reports that its enter transition
 * finished, so any code reading them depends on that event having arrived first.
 */
package jp.elbeza.pocketcolony.activity.avatar.pet;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.adapter.CommonItemsAdapter;
import jp.elbeza.pocketcolony.activity.adapter.ShopGroupAdapter;
import jp.elbeza.pocketcolony.activity.adapter.ShopItemsAdapter;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.util.CommonUtil;
import jp.elbeza.pocketcolony.common.util.JsonUtil;
import jp.elbeza.pocketcolony.common.util.s3.UploadUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.data.BodyColorM;
import jp.elbeza.pocketcolony.jni.data.DownloadM;
import jp.elbeza.pocketcolony.jni.data.SetItemM;
import jp.elbeza.pocketcolony.service.common.CommonItemM;
import jp.elbeza.pocketcolony.service.pet.PetItemM;
import jp.elbeza.pocketcolony.service.planet.PetPlanetM;
import jp.elbeza.pocketcolony.service.userinfo.AvatarM;
import jp.elbeza.pocketcolony.service.useritem.CoordinationM;
import jp.elbeza.pocketcolony.service.useritem.UserItemThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.vector.colonian.ColonianColorSet;
import jp.elbeza.pocketcolony.view.CommonShopList;
import jp.elbeza.pocketcolony.view.PagingListView;

import org.json.JSONException;
import org.json.JSONObject;

public class PetFashionUIHandler extends AbstractPetUIHandler {
	/**
	 * One entry of the save request built by savePetItems: itemno is parsed from an
	 * "itemno_itemtype" name and orderidx is its 1-based position in currentAppliedList.
	 */
	public class PetFashionItems{
		public int itemno;
	    public int orderidx;
	}
	public static final String ARG_TYPE = "type";
	/**
	 * Stored by doAction so that the last step of the asynchronous capture chain in
	 * onByteBufferFromJNI can pass it on to saveItems.
	 */
	private boolean exitAfterSaving;
    /**
     * Keyed by the list type name ("head", "face", "top", "bottom", "op", "shoes"), so each key
     * holds at most one pending purchase; addToShoppingList replaces the entry and drops keys that
     * conflict with it.
     */
    private HashMap<String, CommonItemM> shoppingList = new HashMap<String, CommonItemM>();
    /**
     * Holds pending "acc" purchases, which can be several at once; addToShoppingList skips an item
     * that the list already contains.
     */
    private CommonItemM.CommonItemList accShoppingList = new CommonItemM.CommonItemList();
    /**
     * Filled by the capture callbacks in the order thumb, body, body sub; all three are read
     * together when the profile capture arrives.
     */
    private byte[] thumbBytes;
    private byte[] bodyBytes;
    private byte[] bodySubBytes;

    //coordiitem
    private boolean isCoordination = false;
    /**
     * Saved-outfit count and limit from countOfCoordBook. The snapshot button compares coordicnt
     * with maxcnt, and saving or deleting a coordination adjusts coordicnt locally without
     * refetching.
     */
    private CoordinationM.CoordiInfo coordBookInfo;
    /**
     * Thumbnails of saved coordinations. topListClicker indexes into this list when it handles
     * taps as coordination picks, which it does only outside shop mode and while isCoordination is
     * true.
     */
    private ArrayList<CoordinationM.CoordiThumb> coordiList;
    private CoordinationM.CoordiDetail coordinationModel;

    // for top list
    private int topRows;
    /**
     * Rows and columns of the last fetchTopList call, kept so the adapter built later in
     * onRequestUiAction uses the same grid as the request.
     */
    private int topCols;
    /**
     * One slot per item the server reports for the category. The list is sized to itemList.count
     * on the first response and filled page by page, so slots of pages not yet fetched hold empty
     * value objects.
     */
    private ArrayList<ShopItemsAdapter.ShopItemsListVo> topList;
    private ShopItemsAdapter topListAdapter;
    /**
     * The type name picks rowposition in getThread and is also the shoppingList key; the category
     * number is set per planet in groupClicker.
     */
    private String topListTypeName;
    private int topListCategory;
    // for bottom list
    private ArrayList<ShopItemsAdapter.ShopItemsListVo> bottomList;
    private ShopItemsAdapter bottomListAdapter;
    private String bottomListTypeName;
    private int bottomListCategory;
    /**
     * Sent as "version" with every coordination added by saveCoordination.
     */
    private final int COORDI_VERSION = 2;
    
    // check items
    private FnameList initialList;
    /**
     * initialList holds the names as last saved, currentAppliedList holds what the layer says is
     * worn now, and tempAppliedList is the copy of currentAppliedList taken on entering shop mode
     * so that cancelling can restore it. All three use "itemno_itemtype" names.
     */
    private FnameList currentAppliedList;
    private FnameList tempAppliedList;
    
    /**
     * Face parts applied by setFaceParts from a coordination or a rollback. When it is non-empty,
     * hasDataChanged compares it with the saved face and saveItems sends it. groupClicker empties
     * it on every tab change.
     */
    private ArrayList<AvatarM.Face> tempFacepartslist = new ArrayList<AvatarM.Face>();

    /**
     * Set while a page request is in flight and cleared in the completion callback on the UI
     * thread; groupClicker refuses to switch tabs while either flag is set.
     */
    private boolean mIsTopListLoading = false;
    private boolean mIsbottomListLoading = false;

    /**
     * Selected tab, 0 to 4. It is set to -1 briefly to force a reselect, and onRequestUiAction
     * treats tab 4 (accessories) as multi-select.
     */
    private int currentGroupIndex;
    private boolean isInited = false;
    /**
     * Runs the delayed first tab selection posted by initList.
     */
    private Handler mHandler = new Handler();
    /**
     * Any message on this handler leaves the screen; doExit and saveItems post to it with a 300 ms
     * delay.
     */
    private Handler finisher = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			goBackScreen();
			super.handleMessage(msg);
		}
    };

    //resource index ------------------- start ----------------------
    private int ico_shop_wear1;
    private int ico_shop_wear2;
    private int ico_shop_wear3;
    private int ico_shop_wear4;
    private int ico_shop_wear5;
    private int btn_back_pet_x;
    private int btn_buy_x;
    private int lbl_fashion;
    private int btn_save_scarlet_x;
    private int title_pet_change_dress;
    
    /**
     * Screen width in pixels, read in the constructor; fitLayout and fitLabel size their views as
     * fractions of it.
     */
    int w;
    
    private CommonShopList.ShopListAnimateListener mShopListEventListener;

	private int btn_petkisedog1_off;
	private int btn_petkisedog1_on;
	private int btn_petkisedog2_off;
	private int btn_petkisedog2_on;
	private int btn_petkisedog3_off;
	private int btn_petkisedog3_on;
	private int btn_petkisedog4_off;
	private int btn_petkisedog4_on;
	private int btn_petkisedog5_off;
	private int btn_petkisedog5_on;

	// last selected top item, used when the layer reports the result
	PetItemM.Item selectedTopItem;
	// last selected bottom item, used when the layer reports the result
	PetItemM.Item selectedBtmItem;


    //resource index ------------------- end ----------------------

	public PetFashionUIHandler() {
		// The width is read from mActivity at construction time. The layer listener is registered
		// here and registered again on every onResume.
		w = PC_Variables.getDisplayMetrics(mActivity).screenWidth;
		registerLayerActionListener();
	}

	@Override
	protected PC_Variables.ITEM_TYPE getBuyItemType() {
		return PC_Variables.ITEM_TYPE.PET_ITEM_FASHION;
	}

	/**
	 * Runs on return from another activity: any pending purchases are dropped and the action
	 * button goes back to the planet's save drawable. The method always returns true so the result
	 * counts as handled.
	 */
	@Override
	public boolean onActivityResult(int arg0, int arg1, Intent arg2) {
		clearShoppingList(true);
		setPresentButtonAlphaByPurchaseList();
		this.commonShopList.setActionButtonBackground(btn_save_scarlet_x);
		super.onActivityResult(arg0, arg1, arg2);
		return true;
	}

	/**
	 * The planet index comes from the bundle key "ba_pet_planet_no". The drawable fields are bound
	 * before layout and the base class setup so that every later use sees planet-specific ids.
	 */
	@Override
    public void initScreen(Bundle bundle) {
    	planetTypeIndex = bundle.getInt("ba_pet_planet_no");
    	isInited = false;
    	resourceIndexBinding(planetTypeIndex);
    	fitLayout();
    	super.initScreen(bundle);
    }
	
	/**
	 * Dog and cat share every drawable except the save button and the title. A planet index that
	 * matches neither leaves all of these fields at 0.
	 */
	private void resourceIndexBinding(int planetTypeIndex){
		if (planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_DOG.ordinal()) {
			btn_back_pet_x = R.drawable.btn_back_pet_x;
			btn_buy_x = R.drawable.btn_buy_x;
			lbl_fashion = R.drawable.lbl_fashion;
			btn_save_scarlet_x = R.drawable.btn_save_scarlet_x;
			title_pet_change_dress = R.drawable.title_pet_change_dress;
			
			btn_petkisedog1_off = R.drawable.btn_petkisedog1_off;
			btn_petkisedog1_on = R.drawable.btn_petkisedog1_on;
			btn_petkisedog2_off = R.drawable.btn_petkisedog2_off;
			btn_petkisedog2_on = R.drawable.btn_petkisedog2_on;
			btn_petkisedog3_off = R.drawable.btn_petkisedog3_off;
			btn_petkisedog3_on = R.drawable.btn_petkisedog3_on;
			btn_petkisedog4_off = R.drawable.btn_petkisedog4_off;
			btn_petkisedog4_on = R.drawable.btn_petkisedog4_on;
			btn_petkisedog5_off = R.drawable.btn_petkisedog5_off;
			btn_petkisedog5_on = R.drawable.btn_petkisedog5_on;
			
			ico_shop_wear1 = R.drawable.ico_shop_wear1;
			ico_shop_wear2 = R.drawable.ico_shop_wear2;
			ico_shop_wear3 = R.drawable.ico_shop_wear3;
			ico_shop_wear4 = R.drawable.ico_shop_wear4;
			ico_shop_wear5 = R.drawable.ico_shop_wear5;
		}else if (planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_CAT.ordinal()) {

			btn_back_pet_x = R.drawable.btn_back_pet_x;
			btn_buy_x = R.drawable.btn_buy_x;
			lbl_fashion = R.drawable.lbl_fashion;
			btn_save_scarlet_x = R.drawable.btn_save_scarlet_x_2;
			title_pet_change_dress = R.drawable.title_catmochimono;
			
			btn_petkisedog1_off = R.drawable.btn_petkisedog1_off;
			btn_petkisedog1_on = R.drawable.btn_petkisedog1_on;
			btn_petkisedog2_off = R.drawable.btn_petkisedog2_off;
			btn_petkisedog2_on = R.drawable.btn_petkisedog2_on;
			btn_petkisedog3_off = R.drawable.btn_petkisedog3_off;
			btn_petkisedog3_on = R.drawable.btn_petkisedog3_on;
			btn_petkisedog4_off = R.drawable.btn_petkisedog4_off;
			btn_petkisedog4_on = R.drawable.btn_petkisedog4_on;
			btn_petkisedog5_off = R.drawable.btn_petkisedog5_off;
			btn_petkisedog5_on = R.drawable.btn_petkisedog5_on;
			
			ico_shop_wear1 = R.drawable.ico_shop_wear1;
			ico_shop_wear2 = R.drawable.ico_shop_wear2;
			ico_shop_wear3 = R.drawable.ico_shop_wear3;
			ico_shop_wear4 = R.drawable.ico_shop_wear4;
			ico_shop_wear5 = R.drawable.ico_shop_wear5;
		}
	}

	/**
	 * Runs when the layer reports ON_ENTER_TRANSITION_DID_FINISH. Both lists are rebuilt from the
	 * planet info as "itemno_itemtype" names. currentAppliedList starts as a copy of initialList,
	 * so hasDataChanged reports false until something changes. If petinfo or its items are null,
	 * both lists stay empty.
	 */
	private void initScreenAfterLayerReady() {
		initialList = new FnameList();
		currentAppliedList = new FnameList();

		// 적용된 아이템 리스트 구축.
		PetPlanetM info = PocketColonyDirector.getInstance().getPetPlanetInfo(planetTypeIndex);
		if (info.petinfo != null && info.petinfo.items != null) {
			for (PetPlanetM.PetPlanetItems item : info.petinfo.items)
				initialList.add(item.itemno + "_" + item.itemtype);
			currentAppliedList.addAll(initialList);
		}		

		// Only one bottom-list item can be selected at a time, or none.
		this.commonShopList.getBottomListView().setSelectionMode(
				PagingListView.SelectionMode.SINGLE_OR_NONE);
		this.commonShopList.showButton(R.id.i_btn_reset);
		this.commonShopList.hideButton(R.id.i_btn_shop);

		this.commonShopList.hideButtonCompletely(R.id.i_btn_delete_coordination);
		((Button)findViewById(R.id.i_btn_snapshot)).setVisibility(View.INVISIBLE);
		findViewById(R.id.i_lay_loader).setVisibility(View.GONE);
		findViewById(R.id.i_btn_close).setBackgroundResource(btn_back_pet_x);
		
		// Both planets get their own room background but the same camera position (320, 520) and
		// scale 2.0.
		if (planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_DOG.ordinal()){
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CHANGE_SCENE_BG.value(), 
					"{\"data\":{\"image\":\"image/shop/petshop/bg_petheya_dog_5p@2x.png\"}}");
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CHANGE_POS_AND_SCALE.value(), 
					"{\"data\":{\"x\":320,\"y\":520,\"scale\":2.0}}");
		}else if (planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_CAT.ordinal()){
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CHANGE_SCENE_BG.value(), 
					"{\"data\":{\"image\":\"image/shop/petshop/cat/bg_catheya_i5@2x.png\"}}");
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CHANGE_POS_AND_SCALE.value(), 
					"{\"data\":{\"x\":320,\"y\":520,\"scale\":2.0}}");
		}
	}
	/**
	 * Returns null rather than an empty list when nothing is pending. Keyed items come first in
	 * HashMap iteration order, which is unspecified, followed by accessories in the order they
	 * were added.
	 */
	@Override
	protected CommonItemM.CommonItemList getPurchaseList() {
		CommonItemM.CommonItemList items = null;
		if (shoppingList.size() > 0 || accShoppingList.size() > 0) {
			items = new CommonItemM.CommonItemList();

			Iterator<String> iter = shoppingList.keySet().iterator();
			while (iter.hasNext()) {
				CommonItemM item = shoppingList.get(iter.next());
				items.add(item);
			}
			items.addAll(accShoppingList);
		}
		return items;
	}

	/**
	 * Outside shop mode this always reports empty, whatever the lists hold.
	 */
	@Override
	protected boolean isShoppingListEmpty() {
		return !inShopMode
				|| (!(shoppingList.size() > 0 || accShoppingList.size() > 0));
	}

	@Override
	protected boolean hasDataChanged() {
		
		// The check is order-sensitive: with initialList ["7_head","9_top"] and currentAppliedList
		// ["9_top","7_head"], the sizes match but index 0 differs, so the result is true.
		boolean result = false;
		
		// check item data diff when apply item list updated.
		if (initialList.size() != currentAppliedList.size()){
			result = true;
		}else{
			for (int i=0 ; i<initialList.size() ; i++){
				if (!initialList.get(i).equals(currentAppliedList.get(i))){
					result = true;
					break;
				}
					
			}
		}

		// check face part diff when list is not empty
		if (tempFacepartslist.size()!=0){
			// Face parts are compared only after setFaceParts has filled tempFacepartslist. The
			// comparison runs against the director's stored face list, element by element and in
			// order.
			int facepartsSize = PocketColonyDirector.getInstance().getMyColonianInfo().facepartslist.size();
			if (facepartsSize != tempFacepartslist.size()){
				result = true;
			}else{
				for (int i=0 ; i!=facepartsSize ; i++){
					if (!PocketColonyDirector.getInstance().getMyColonianInfo().facepartslist.get(i).equals(tempFacepartslist.get(i))){
						result = true;
						break;
					}
				}
			}
		}


		return result;
	}

	@Override
	protected void doExit() {
		// The 300 ms delay goes through finisher, which calls goBackScreen.
		finisher.sendEmptyMessageDelayed(1, 300);
	}

	@Override
	protected void doAction(boolean exitAfterSaving) {
		// Pending purchases are cleared first. The flag is kept in the field as well as passed on,
		// because the capture callbacks read the field.
		clearShoppingList(true);

        this.exitAfterSaving = exitAfterSaving;
		showLoading(true, getString(R.string.m_item_saving_clothes_data));
		savePetItems(this.exitAfterSaving);
	}

	@Override
	protected void onChaningToShopMode() {
		// The snapshot is a separate copy, so item changes made while shopping do not reach it;
		// onCancelShopMode copies it back.
		if(tempAppliedList==null) tempAppliedList = new FnameList(); 
		tempAppliedList.clear(); 
		if(currentAppliedList!=null)tempAppliedList.addAll(currentAppliedList);  
		// Action mode 1 goes with the buy drawable; onChaningToNormalMode sets mode 2 with the
		// save drawable.
		this.commonShopList.setActionMode(1);
		this.commonShopList.setActionButtonBackground(btn_buy_x);
		
		ImageView view = (ImageView)findViewById(R.id.i_img_shop_name);
		view.setBackgroundResource(lbl_fashion);		
		
		this.commonShopList.hideButton(R.id.i_btn_gacha);
	
		isCoordination = false;
		// The shop always starts on tab 0 with the coordination view off.
		this.currentGroupIndex = 0;
		fitLabel();
		super.onChaningToShopMode();
	}

	@Override
	protected String getTitle() {
		return getString(R.string.l_decorate_fashion);
	}

	@Override
	protected void onChaningToNormalMode() {
		super.onChaningToNormalMode();
        // Action mode 2 goes with the save drawable and the gacha button; the label switches to
        // the planet's title image.
        this.commonShopList.setActionMode(2);
        this.commonShopList.setActionButtonBackground(btn_save_scarlet_x);
		this.commonShopList.showButton(R.id.i_btn_gacha);
		
		ImageView view = (ImageView)findViewById(R.id.i_img_shop_name);
		view.setBackgroundResource(title_pet_change_dress);

		fitLabel();
	}

	@Override
	protected void clearShoppingList(boolean isClearAll) {
		// Uses the same monitor as addToShoppingList, removeFromShoppingList and the synchronized
		// onRequestUiAction. The total is reset here, but the total text view is not refreshed;
		// callers such as the reset button update it.
		synchronized (this) {
			shoppingList.clear();
			accShoppingList.clear();
		}
		shoppingTotalDona = 0;
	}

	@Override
	protected CommonShopList.ShopListAnimateListener getShopListEventListener() {
		// Created once and reused. onChange reselects the current tab by passing its old index to
		// groupClicker with currentGroupIndex set to -1. If groupClicker refuses because a fetch
		// is running, currentGroupIndex stays -1.
		if (mShopListEventListener == null) {
			mShopListEventListener = new CommonShopList.ShopListAnimateListener() {
				@Override
				public void onChange() {
					int old = currentGroupIndex;
					currentGroupIndex = -1;
					groupClicker.onItemSelected(0,old,true);
					commonShopList.getGroupListView().setItemSelected(currentGroupIndex, true);
				}
			};
		}

		return mShopListEventListener;
	}

	@Override
	protected void setGroupList() {
		ArrayList<ShopGroupAdapter.GroupIconListVo> groupList = new ArrayList<ShopGroupAdapter.GroupIconListVo>();
		groupList.add(new ShopGroupAdapter.GroupIconListVo(btn_petkisedog1_off, btn_petkisedog1_on));
		groupList.add(new ShopGroupAdapter.GroupIconListVo(btn_petkisedog2_off, btn_petkisedog2_on));
		groupList.add(new ShopGroupAdapter.GroupIconListVo(btn_petkisedog3_off, btn_petkisedog3_on));
		groupList.add(new ShopGroupAdapter.GroupIconListVo(btn_petkisedog4_off, btn_petkisedog4_on));
		groupList.add(new ShopGroupAdapter.GroupIconListVo(btn_petkisedog5_off, btn_petkisedog5_on));
		
		// Two null entries follow the five tab icons. groupClicker handles only indices 0 to 4 and
		// returns false for any other index.
		groupList.add(null);
		groupList.add(null);

		PagingListView list = commonShopList.getGroupListView();
		ShopGroupAdapter adpater = new ShopGroupAdapter(mActivity, groupList,
				1, PC_Variables.commonShopGroupItems);
		list.setAdapter(adpater);
	}

	@Override
	protected void initList() {
		PagingListView list = commonShopList.getGroupListView();
		list.setListener(groupClicker);
		// The first tab is highlighted at once, but its lists load 500 ms later through the posted
		// runnable; currentGroupIndex stays -1 until then.
		list.setItemSelected(0, true);

		commonShopList.getTopListView().setListener(topListClicker);
		commonShopList.getBottomListView().setListener(bottomListClicker);

		currentGroupIndex = -1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				groupClicker.onItemSelected(0, 0, true);
			}
		}, 500);
	}

	@Override
	public boolean handleButtons(View v) {
		if (v.getId() == R.id.i_btn_snapshot) {
			// The snapshot button does nothing until countOfCoordBook has filled coordBookInfo.
			// Below the limit it asks for confirmation with dialog 37716, whose positive button
			// starts SET_CAPTURE_BODY_FAVORITE; at the limit it only informs the user.
			if (coordBookInfo != null) {
				if (coordBookInfo.coordicnt < coordBookInfo.maxcnt) {
					showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_item_coord_save_confirm_title), getString(R.string.m_item_coord_save_confirm), 2, 37716));
				} else {
					showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_item_coord_fail_save_title), getString(R.string.m_item_coord_cant_save_full)));
				}
			}
		
		} else if (v.getId() == R.id.i_btn_reset) {
			// Reset takes every item off in the layer, empties the worn list and the pending
			// purchases, then refreshes the selection marks. In shop mode it refreshes the total
			// text; otherwise it refreshes the present button.
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_REMOVE_ALL_ITEMS.value(), "");
			// 임시 편집모드에서 취소하면 아이템목록을 초기화한다.
			if(currentAppliedList!=null)currentAppliedList.clear();
			checkListAndModifySelection();
            clearShoppingList(true);
			
			if (inShopMode) {
				TextView txtTotalDona = (TextView) findViewById(R.id.i_txt_total_dona);
				txtTotalDona.setText(String.valueOf(shoppingTotalDona));
			} else {
				setPresentButtonAlphaByPurchaseList();
			}
			
		} else if(v.getId() == R.id.i_btn_gacha) {
			// The answer to dialog 37740 is handled in handlePopupButtons, which rolls back
			// changes before opening the gacha.
			Bundle info = NotificationDialog.makeBundle("", getString(R.string.m_move_gacha_shop), 2, 37740);
			info.putStringArray("buttonNames", new String[]{getString(R.string.l_cancel), getString(R.string.l_yes)});
			showDialog(58764, info);
		} else {
			return super.handleButtons(v);
		}
		return true;
	}

	@Override
	protected void onCancelShopMode() {
		// Restores the worn list from the snapshot taken on entering shop mode, then re-sends
		// every item of initialList to the layer after clearing it.
		if (tempAppliedList!=null || tempAppliedList.isEmpty()){
			if(currentAppliedList==null)currentAppliedList = new FnameList(); 
			currentAppliedList.clear();
			currentAppliedList.addAll(tempAppliedList);
		}
		
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_REMOVE_ALL_ITEMS.value(), "");
		for (String fname : initialList) {
			SetItemM setItemM = new SetItemM();
			// isTop is looked up only among the loaded top-list slots of the current tab. isButton
			// is false, so the ON_SET_AVATAR_ITEM_COMPLETE handler leaves the shopping lists alone
			// for these calls.
			setItemM.isTop = hasThisItemInTop(fname);
			setItemM.isButton = false;
			setItemM.selected = true;

			// A name such as "12_head" gives itemno 12 and itemtype "head".
			String[] splited = fname.split("_");
			setItemM.itemno = Integer.parseInt(splited[0]);
			setItemM.itemtype = splited[1];

			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_AVATAR_ITEM
					.value(), PocketColonyDirector.getInstance()
					.makeStringWithObjValue(setItemM));
		}
	}
	
	@Override
	public void onResume() {
		// The layer listener is registered again and the present button is refreshed before the
		// base class resumes.
		registerLayerActionListener();
		setPresentButtonAlphaByPurchaseList();
		super.onResume();
	}
	
	@Override
	protected void onCancelChanges() {
		
		// The worn list is rolled back to the last saved names, and the layer is told to roll back
		// its own item state.
		if (initialList!=null || initialList.isEmpty()){
			if(currentAppliedList==null)currentAppliedList = new FnameList(); 
			currentAppliedList.clear();
			currentAppliedList.addAll(initialList);
		}
		
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_AVATAR_ITEM_ROLLBACK.value(),"");

		// 얼굴부분 데이터 복귀.
		CoordinationM.CoordiDetail coordiDetail = new CoordinationM.CoordiDetail();
		// Reapplying the saved face also copies it into tempFacepartslist, so the face comparison
		// in hasDataChanged then finds both lists equal.
		coordiDetail.facepartslist = new ArrayList<AvatarM.Face>();
		coordiDetail.facepartslist.addAll(PocketColonyDirector.getInstance().getMyColonianInfo().facepartslist);
		setFaceParts(coordiDetail);
		
	}

	@Override
	protected void applyShoppingListToAppliedList(ArrayList<CommonItemM> items) {
		if (items != null) {
			for (CommonItemM item : items) {
				// Only items with ui_checked false are sent, each with selected false and isButton
				// false, so the ON_SET_AVATAR_ITEM_COMPLETE handler leaves the shopping lists
				// alone.
				if (!item.ui_checked) {
					SetItemM setItemM = new SetItemM();
					setItemM.isButton = false;
					setItemM.itemno = item.itemno;
					setItemM.itemtype = item.itemtype;
					setItemM.selected = item.ui_checked;
					JNIInterface.set(
							ColonyInterfaceDef.ALI_SET_ID.SET_AVATAR_ITEM
									.value(), PocketColonyDirector
									.getInstance().makeStringWithObjValue(
											setItemM));
					
					// A "hair" item is also sent a second time under type "uhair" with the same
					// item number; selected is left at SetItemM's default.
					if (item.itemtype.equals("hair")) {
						setItemM = new SetItemM();
						setItemM.isButton = false;
						setItemM.itemno = item.itemno;
						setItemM.itemtype = "uhair";
						JNIInterface.set(
								ColonyInterfaceDef.ALI_SET_ID.SET_AVATAR_ITEM
										.value(), PocketColonyDirector
										.getInstance().makeStringWithObjValue(
												setItemM));
					}
				}
			}
			checkListAndModifySelection();
		}
	}

	@Override
	protected void applyGiftListToOwnedList(ArrayList<CommonItemM> giftList) {
		// In shop mode, or with no list, only the selection marks are refreshed.
		if (inShopMode || giftList == null) {
			checkListAndModifySelection();
			return;
		}
		
		DebugManager.printObject(giftList, new String[]{"applyGiftListToOwnedList : "});
		for (CommonItemM gift : giftList) {
			if(gift.ui_checked) {
				// The file name is split on "_", and the second piece decides whether the gift is
				// hair.
				String[] parts =  gift.buildFileName().split("_");
				boolean isHair = parts[1].equals("hair");
				boolean isApplied = false;

				// Returns without refreshing the selection marks if the top list for this tab has
				// not loaded yet; the bottom check below does the same.
				if (topList == null){
					return;
				}

				int i = 0;
				for (; i < topList.size(); i++) {
					ShopItemsAdapter.ShopItemsListVo vo = topList.get(i);
					CommonItemM item = (CommonItemM) vo.userdata;
					if (item == null) {
						continue;
					}
					if (CommonUtil.isEmptyString(item.buildFileName())) {
						continue;
					}
					if (item.buildFileName().equals(gift.buildFileName())) {
						// The matching owned count drops by one. A non-hair gift is done at this
						// point, while a hair gift goes on to the bottom list.
						item.count--;
						isApplied = !isHair;
						break;
					}
				}
				if(isApplied) {
					continue;
				}
				// search bottomList
				
				if (bottomList == null) {
					return;
				}
				
				for (i = 0; i < bottomList.size(); i++) {
					ShopItemsAdapter.ShopItemsListVo vo = bottomList.get(i);
					CommonItemM item = (CommonItemM) vo.userdata;
					if(item == null) {
						continue;
					}
					
					// The gift object itself is rewritten to the "uhair" type, so a gift named
					// "15_hair" is then looked up in the bottom list under its uhair name.
					if(isHair) {
						gift.itemno = Integer.parseInt(parts[0]);
						gift.itemtype = "uhair";
					}
					
					if (CommonUtil.isEmptyString(item.buildFileName())) {
						continue;
					}
					if (item.buildFileName().equals(gift.buildFileName())) {
						item.count--;
						break;
					}
				}
			}
		}
		checkListAndModifySelection();
	}
	
	private void savePetItems(boolean exit) {
		// itemList is the same object as currentAppliedList, not a copy. initialList therefore
		// receives whatever the list holds when the response arrives.
		final FnameList itemList = currentAppliedList;
		ArrayList<PetFashionItems> petitems = new ArrayList<PetFashionItems>();
		
		// Order numbers start at 1 and follow list order; ["7_head","3_acc"] becomes {7, 1} and
		// {3, 2}, and the item type is not sent.
		int i=1;
		for (String name : itemList) {
            String[] splited = name.split("_");
			PetFashionItems petItems = new PetFashionItems();
			petItems.itemno = Integer.parseInt(splited[0]);
			petItems.orderidx = i;
            petitems.add(petItems);
            i++;
		} 
		
		UserItemThread thread = new UserItemThread("/rpc/pet/useritem/petitem/set");
		thread.addParam("planetno", planetTypeIndex);
		thread.addParam("items", petitems);

		thread.setCompleteListener(new PocketColonyListener(mActivity, false) {
			@Override
			protected void onComplete(final JsonResultModel result, final Object data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// All of this runs on the UI thread. A null payload on success returns
						// without hiding the loading indicator.
						if(result.isSuccess()){
	                        if(data==null)return;
	                        PetPlanetM changedList = (PetPlanetM) data;
	                        if(changedList==null) return;
	                        Bundle info;
	                        
	                        // Only after the server accepts do the current names become the saved
	                        // baseline.
	                        initialList.clear();
	                        initialList.addAll(itemList);

	                        // For the exit case, the dialog's own button leads to doExit through
	                        // handlePopupButtons (id 37747), so the loading indicator stays up.
	                        if(exit) {
	                            info = NotificationDialog.makeBundle(getString(R.string.l_modification_saved), getString(R.string.m_modification_saved), 1, 37747);
								
	                        } else {
	                            info = NotificationDialog.makeBundle(getString(R.string.l_modification_saved), getString(R.string.m_modification_saved));
	                            showLoading(false, "");
	                        }
	                        showDialog(58764, info);
	                        
	                        // The stored planet item list is replaced by the server's list and the
	                        // layer is sent the updated pet info as JSON; a failure in this step
	                        // is only printed.
	                        try {
	                        	// Pet planet m 정보에 전달된 changedList 적용하기.
								PetPlanetM planetM =  PocketColonyDirector.getInstance().getPetPlanetInfo(planetTypeIndex);
		                        if (planetM.petinfo.items == null)
		                        	planetM.petinfo.items = new ArrayList<>();
		                        planetM.petinfo.items.clear();
		                        planetM.petinfo.items.addAll(changedList.items);

								// JS Layer 정보 업데이트
								String petinfoJson = JsonUtil.makeJson(planetM.petinfo);
								JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CHANGED_PET_ITEMS_INFO.value(), petinfoJson);
							} catch (Exception e) {
								e.printStackTrace();
							}
	                    }else{
	                        Bundle info = NotificationDialog.makeBundle(getString(R.string.l_modification_fail), getString(R.string.m_item_not_changed_clothes));
	                        showDialog(58764, info);
	                        showLoading(false, "");
	                    }
					}
				});
			}
		});
		thread.start();
	}
	
	private void saveItems(boolean exit) {
		final FnameList itemList = currentAppliedList;
		AvatarM.UpdateItemModel updateModel = null;
		// Edited face parts are pushed to the director before the request is sent, whether or not
		// the request later succeeds; with no edits, the director's stored face is sent.
		if(tempFacepartslist.size()!=0){
			PocketColonyDirector.getInstance().changeColonianFace(tempFacepartslist);
			updateModel = AvatarM.getUpdateModel(tempFacepartslist, itemList);
		}else{
			updateModel = AvatarM.getUpdateModel(PocketColonyDirector.getInstance().getMyColonianInfo().facepartslist, itemList);
		}
		UserItemThread thread = new UserItemThread("/rpc/useritem/item/update");
		thread.addParam("faceitems", updateModel.faceitems);
		thread.addParam("items", updateModel.items);

		thread.setCompleteListener(new PocketColonyListener(mActivity, false) {
			@Override
			protected void onComplete(final JsonResultModel result, final Object data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(false, "");
						// On success the saved baseline and the director's item list are both
						// rebuilt from the sent names, each split into number and type.
						if (result.isSuccess()) {
							initialList.clear();
							initialList.addAll(itemList);
							
							PocketColonyDirector.getInstance().getMyColonianInfo().useritemlist = new ArrayList<AvatarM.Item>();
							for (String fname : itemList) { 
								String[] parts = fname.split("_");
								AvatarM.Item item = new AvatarM.Item();
								item.itemno = Integer.parseInt(parts[0]);
								item.itemtype = parts[1];
								PocketColonyDirector.getInstance().getMyColonianInfo().useritemlist.add(item);
							}
							
							// When exiting, the screen closes after 300 ms through finisher
							// instead of showing the saved dialog.
							if(exit) {
								finisher.sendEmptyMessageDelayed(1, 300);
							} else {
								String listTitle = getString(R.string.l_modification_saved);
								String listMsg = getString(R.string.m_modification_saved);
								Bundle info = NotificationDialog.makeBundle(listTitle, listMsg);
								showDialog(58764, info);
							}

							JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_AVATAR_EDIT_FINISH.value(), "");

						} else {
							String errorTitle = getString(R.string.l_modification_fail);
							String errorMsg = getString(R.string.m_item_not_changed_clothes);
							Bundle info = NotificationDialog.makeBundle(errorTitle, errorMsg);
							showDialog(58764, info);
						}
					}
				});
			}
		});
		thread.start();
	}

	public void setUIKbMode(int deviceType) {
	}

	/**
	 * Bottom-list taps are sent to the layer with isButton true. The item is kept in
	 * selectedBtmItem because the shopping list is updated only when the layer answers with
	 * ON_SET_AVATAR_ITEM_COMPLETE.
	 */
	private PagingListView.PagingListViewEventListener bottomListClicker = new PagingListView.PagingListViewEventListener() {
		@Override
		public void onPageChanged(int pageNo, int perRowCnt, int itemCntPerRow) {
			fetchBottomItemList(pageNo);
		}

		@Override
		public boolean onItemSelected(int page, int index, boolean isTouch) {
			boolean isTop = false;

			// Taps on unloaded slots, or before the list exists, are ignored.
			if (index < 0 || bottomList == null || index >= bottomList.size()) {
				return false;
			}

			selectedBtmItem = (PetItemM.Item) bottomList.get(index).userdata;
			if(selectedBtmItem==null) {
				return false;
			}
			
			commonShopList.setDisplayText(selectedBtmItem.itemname);
			
			SetItemM setItemM = new SetItemM();
			setItemM.isTop = isTop;
			setItemM.isButton = true;
			setItemM.selected = isTouch;
			setItemM.itemno = selectedBtmItem.itemno;
			setItemM.itemtype = selectedBtmItem.itemtype;

			// The accessory limit applies only on a tap that adds an item. count starts at 1 for
			// the new item plus one for each worn dogAccETC or catAccETC: with 5 worn it reaches 6
			// and is allowed, with 6 worn it reaches 7 and is refused.
			if(isTouch && ( setItemM.itemtype.equals("dogAccETC") || setItemM.itemtype.equals("catAccETC") )) {
				int count = 1;
				for (String item : currentAppliedList) { 
					String[] parts = item.split("_");
					String itemtype = parts[1];						
					if(itemtype!=null && (itemtype.equals("dogAccETC") || itemtype.equals("catAccETC")))
						count++;
				}
				if (count > 6) {
					Bundle info = NotificationDialog.makeBundle( getString(R.string.l_only_n_possible), getString(R.string.m_only_n_possible,6));
					showDialog(58764, info);
					return false;
				}				
			}
			
			
			// The worn list is not changed here; the layer's answer does that.
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_AVATAR_ITEM
					.value(), PocketColonyDirector.getInstance()
					.makeStringWithObjValue(setItemM));
			
			setPresentButtonAlphaByPurchaseList();
			return true;
		}
	};

	private PagingListView.PagingListViewEventListener topListClicker = new PagingListView.PagingListViewEventListener() {
		@Override
		public void onPageChanged(int pageNo, int perRowCnt, int itemCntPerRow) {
			fetchTopList(pageNo, perRowCnt, itemCntPerRow);
		}

		@Override
		public boolean onItemSelected(int page, int index, boolean isTouch) {
			boolean isTop = true;

			if (index < 0 || topList == null || index >= topList.size()) {
				return false;
			}

			// In the coordination view a tap loads the saved outfit instead of an item. Tapping
			// the outfit already loaded (delIndex) is ignored, and delIndex records the choice for
			// deleteCoordination.
			if (!inShopMode && isCoordination) {
				// coordiitem
				if (index < 0 || coordiList == null || index >= coordiList.size())
					return false;
				if (delIndex == coordiList.get(index).coordseq)
					return false;

				if (coordiList != null && coordiList.size() > 0) {
					int coordseq = coordiList.get(index).coordseq;

					getCoordination(coordseq);
					delIndex = coordseq;
					DebugManager.printLog("select index " + index + "coordseq " + coordseq);
				}
			} else {
				// Kept for the ON_SET_AVATAR_ITEM_COMPLETE handler, which uses it to add the item
				// to or remove it from shoppingList under topListTypeName.
				selectedTopItem = (PetItemM.Item) topList.get(index).userdata;
				
				if(selectedTopItem==null) {
					return false;
				}
				
				commonShopList.setDisplayText(selectedTopItem.itemname);
				
				
				SetItemM setItemM = new SetItemM();
				setItemM.isTop = isTop;
				setItemM.isButton = true;
				setItemM.selected = isTouch;
				
				setItemM.itemno = selectedTopItem.itemno;
				setItemM.itemtype = selectedTopItem.itemtype;

				// Same accessory limit as the bottom list: count is 1 plus the worn accessories,
				// and a count above 6 is refused.
				if(isTouch && ( setItemM.itemtype.equals("dogAccETC") || setItemM.itemtype.equals("catAccETC") )) {
					int count = 1;
					for (String item : currentAppliedList) { 
						String[] parts = item.split("_");
						String itemtype = parts[1];						
						if(itemtype!=null && (itemtype.equals("dogAccETC") || itemtype.equals("catAccETC")))
							count++;
					}
					if (count > 6) {
						Bundle info = NotificationDialog.makeBundle( getString(R.string.l_only_n_possible), getString(R.string.m_only_n_possible,6));
						showDialog(58764, info);
						return false;
					}				
				}
				
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_AVATAR_ITEM
						.value(), PocketColonyDirector.getInstance()
						.makeStringWithObjValue(setItemM));
			}

			return true;
		}
	};

	private PagingListView.PagingListViewEventListener groupClicker = new PagingListView.PagingListViewEventListener() {
		@Override
		public void onPageChanged(int pageNo, int perRowCnt, int itemCntPerRow) {

		}

		@Override
		public boolean onItemSelected(int page, int index, boolean isTouch) {
			// Tab changes are refused while a page request is running, so a late response cannot
			// fill a list that belongs to another tab.
			if (index < 0) {
				return false;
			}

			if (mIsTopListLoading || mIsbottomListLoading) {
				return false;
			}

			currentGroupIndex = index;
			// Everything tied to the previous tab is dropped, including adapters, type names,
			// categories and edited face parts. The old adapters are notified before their
			// references are cleared.
			topList = bottomList = null;
			coordiList = null;
			if (topListAdapter != null) {
				topListAdapter.notifyDataSetChanged();
			}
			if (bottomListAdapter != null) {
				bottomListAdapter.notifyDataSetChanged();
			}

			topListAdapter = bottomListAdapter = null;
			topListTypeName = bottomListTypeName = null;
			topListCategory = bottomListCategory = 0;
			tempFacepartslist.clear();

			commonShopList.setDisplayText("");
			commonShopList.getTopListView().setSelectionMode(
					PagingListView.SelectionMode.SINGLE_OR_NONE);
			commonShopList.getBottomListView().setVisibility(View.VISIBLE);
			commonShopList.showButton(R.id.i_btn_present);
			setPresentButtonAlphaByPurchaseList();

			commonShopList.hideButtonCompletely(R.id.i_btn_delete_coordination);
			isCoordination = false;
			delIndex = 0;
			int displayTextIcon = 0;
			// Tabs 0 and 1 show a top and a bottom list with one row each. Tabs 2 to 4 show only a
			// top list with two rows. Categories are planet-specific numbers; a planet that is
			// neither dog nor cat leaves them at 0. Each list first gets a loading placeholder
			// adapter.
			switch (index) {
			case 0: // head / face
				displayTextIcon = ico_shop_wear1;
				topListTypeName = "head";
				bottomListTypeName = "face";

				if (planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_DOG.ordinal()){
					topListCategory = 3101;
					bottomListCategory = 3101;
				}else if (planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_CAT.ordinal()){
					topListCategory = 4101;
					bottomListCategory = 4101;
				}
				
				commonShopList.getTopListView().setAdapter(
						new ShopItemsAdapter(getBaseContext(),
								commonShopList.getLoadingList(1), 1,
								PC_Variables.commonShopItemsPerLine, false,
								iconImageManager));
				commonShopList.getBottomListView().setAdapter(
						new ShopItemsAdapter(getBaseContext(),
								commonShopList.getLoadingList(1), 1,
								PC_Variables.commonShopItemsPerLine, false,
								iconImageManager));
				break;
			case 1: // top / bottom
				displayTextIcon = ico_shop_wear2;
				topListTypeName = "top";
				bottomListTypeName = "bottom";
				
				if (planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_DOG.ordinal()){
					topListCategory = 3102;
					bottomListCategory = 3102;
				}else if (planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_CAT.ordinal()){
					topListCategory = 4102;
					bottomListCategory = 4102;
				}
				
				commonShopList.getTopListView().setAdapter(
						new ShopItemsAdapter(getBaseContext(),
								commonShopList.getLoadingList(1), 1,
								PC_Variables.commonShopItemsPerLine, false,
								iconImageManager));
				commonShopList.getBottomListView().setAdapter(
						new ShopItemsAdapter(getBaseContext(),
								commonShopList.getLoadingList(1), 1,
								PC_Variables.commonShopItemsPerLine, false,
								iconImageManager));
				break;
			case 2: // op
				displayTextIcon = ico_shop_wear3;
				topListTypeName = "op";
				
				if (planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_DOG.ordinal()){
					topListCategory = 3103;
				}else if (planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_CAT.ordinal()){
					topListCategory = 4103;
				}
				
				commonShopList.getTopListView().setAdapter(
						new ShopItemsAdapter(getBaseContext(),
								commonShopList.getLoadingList(2), 2,
								PC_Variables.commonShopItemsPerLine, false,
								iconImageManager));
				commonShopList.getBottomListView().setVisibility(View.GONE);
				break;
			case 3: // shoes
				displayTextIcon = ico_shop_wear4;
				topListTypeName = "shoes";
				
				if (planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_DOG.ordinal()){
					topListCategory = 3104;
				}else if (planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_CAT.ordinal()){
					topListCategory = 4104;
				}
				commonShopList.getTopListView().setAdapter(
						new ShopItemsAdapter(getBaseContext(),
								commonShopList.getLoadingList(2), 2,
								PC_Variables.commonShopItemsPerLine, false,
								iconImageManager));
				commonShopList.getBottomListView().setVisibility(View.GONE);
				break;

			case 4: // acc
				displayTextIcon = ico_shop_wear5;
				topListTypeName = "acc";
				
				if (planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_DOG.ordinal()){
					topListCategory = 3105;
				}else if (planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_CAT.ordinal()){
					topListCategory = 4105;
				}
				
				commonShopList.getTopListView().setAdapter(
						new ShopItemsAdapter(getBaseContext(),
								commonShopList.getLoadingList(2), 2,
								PC_Variables.commonShopItemsPerLine, false,
								iconImageManager));
				// Only the accessory tab lets several top items be toggled at once.
				commonShopList.getTopListView().setSelectionMode(
						PagingListView.SelectionMode.MULTIPLE_TOGGLE_SELECTION);
				commonShopList.getBottomListView().setVisibility(View.GONE);
				break;

			// An index above 4 returns false after the previous lists have already been cleared.
			default: return false;
			}
			
			currentGroupIndex = index;
			commonShopList.setDisplayTextIcon(displayTextIcon);

			// With a bottom type, the top list gets one row and the bottom list fetches its first
			// page; otherwise the top list alone gets two rows.
			if (bottomListTypeName != null) {
				fetchTopList(0, 1, PC_Variables.commonShopItemsPerLine);
				fetchBottomItemList(0); // list only 1 page
			} else {
				fetchTopList(0, 2, PC_Variables.commonShopItemsPerLine);
			}

			return true;
		}
	};

	/**
	 * The layer returns captures one at a time, and each step requests the next: thumb, then body,
	 * then body sub, then profile. The profile step uploads all four images, writes them as PNGs,
	 * then calls saveItems. A step with no data or a length that differs from size shows a failure
	 * dialog and ends the chain.
	 */
	@Override
	public void onByteBufferFromJNI(JNIInterface.BYTE_BUFFER_FROM_JNI what, byte[] data,
			int size, int status, int downloadListIndex) {
		switch (what) {
		case BBFJ_THUMB_CAPTURE_BODY_COMPLETE:
		{
			DebugManager.printLog("-------------- BBFJ_THUMB_CAPTURE_BODY_COMPLETE -------------");
			if (data == null || data.length != size) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(false, null);
						showDialog(58764, NotificationDialog.makeBundle(
								getString(R.string.l_modification_fail),
								getString(R.string.m_modification_fail)));
					}
				});
				return;
			}
			// Each buffer is copied into a new array held in a field until the profile step reads
			// it.
			bodyBytes = new byte[data.length];
			System.arraycopy(data, 0, bodyBytes, 0, data.length);
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CAPTURE_BODY_SUB.value(), "");
		}
			break;
			
		case BBFJ_THUMB_CAPTURE_BODY_SUB_COMPLETE:
		{
			if (data == null || data.length != size) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(false, null);
						showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_modification_fail), getString(R.string.m_modification_fail)));
					}
				});
				return;
			}
			
			bodySubBytes = new byte[data.length];
			System.arraycopy(data, 0, bodySubBytes, 0, data.length);
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CAPTURE_PROFILE.value(), "");
		}
			
			break;

		case BBFJ_THUMB_CAPTURE_PROFILE_COMPLETE:

            if (data != null && data.length == size) {
		        String uploadDir = PocketColonyDirector.getInstance().getServerUploadPath();

				// The four uploads use the suffixes none, _body, _profile and _body_thumb; local
				// copies go into the user's profile folder as mid.png, mid_body.png,
				// mid_body_thumb.png and mid_profile.png.
				UploadUtil.sendColonyPhotoImage(uploadDir, UploadUtil.ColonyPhotoSuffix.NONE, thumbBytes);
				UploadUtil.sendColonyPhotoImage(uploadDir, UploadUtil.ColonyPhotoSuffix._body, bodyBytes);
				UploadUtil.sendColonyPhotoImage(uploadDir, UploadUtil.ColonyPhotoSuffix._profile, data);
				UploadUtil.sendColonyPhotoImage(uploadDir, UploadUtil.ColonyPhotoSuffix._body_thumb, bodySubBytes);

				int mid = PocketColonyDirector.getInstance().getMyMid();
				iconImageManager = ImageCacheManager.getInstance(mActivity);
	            try {
	                Bitmap bmp = BitmapFactory.decodeByteArray(thumbBytes, 0, thumbBytes.length);
					iconImageManager.saveToExternalStorageProfile(bmp, PC_ItemFolderPolicy.getImagePathProfile(String.valueOf(mid)), mid+".png");

	                bmp = BitmapFactory.decodeByteArray(bodyBytes, 0, bodyBytes.length);
					iconImageManager.saveToExternalStorageProfile(bmp, PC_ItemFolderPolicy.getImagePathProfile(String.valueOf(mid)), mid+"_body.png");

					bmp = BitmapFactory.decodeByteArray(bodySubBytes, 0, bodySubBytes.length);
					iconImageManager.saveToExternalStorageProfile(bmp, PC_ItemFolderPolicy.getImagePathProfile(String.valueOf(mid)), mid+"_body_thumb.png");

	                bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
					iconImageManager.saveToExternalStorageProfile(bmp, PC_ItemFolderPolicy.getImagePathProfile(String.valueOf(mid)), mid+"_profile.png");
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
                // saveItems runs even if writing the local files threw, because the exception is
                // only printed.
                saveItems(exitAfterSaving);
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        showLoading(false, null);
                        showDialog(58764, NotificationDialog.makeBundle(
                                getString(R.string.l_modification_fail),
                                getString(R.string.m_modification_fail)));
                    }
                });
            }
			break;
		case BBFJ_THUMB_CAPTURE_COMPLETE:
			if (data == null || data.length != size) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(false, null);
						showDialog(58764, NotificationDialog.makeBundle(
										getString(R.string.l_modification_fail),
										getString(R.string.m_modification_fail)));
					}
				});
				return;
			}

			thumbBytes = new byte[data.length];
			System.arraycopy(data, 0, thumbBytes, 0, data.length);
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CAPTURE_BODY.value(), "");
			break;
		case BBFJ_THUMB_CAPTURE_BODY_FAVORITE_COMPLETE:
			// The favorite capture goes straight to saveCoordination.
			if(data!=null && data.length == size)  saveCoordination(data);
			else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(false, null);
                        showDialog(58764, NotificationDialog.makeBundle(
                                getString(R.string.l_modification_fail),
                                getString(R.string.m_modification_fail)));
                    }
                });
            }
			break;
		default:
			super.onByteBufferFromJNI(what, data, size, status, downloadListIndex);
			break;
		}
	}

	/**
	 * Loads one page of the top list. Page pageNo covers indices pageNo*rows*cols up to the next
	 * page; with pageNo 2, one row and 5 per line, that is indices 10 to 14. If the list exists
	 * and every slot in that range is loaded, no request is made. Results queue image downloads in
	 * group 1, and the adapter is built when ON_DOWNLOAD_WITH_KEY_COMPLETE arrives.
	 */
	private void fetchTopList(int pageNo, int perRowCnt, int itemCntPerRow) {
		topRows = perRowCnt;
		topCols = itemCntPerRow;
		boolean loadList = true;

		if (topList != null) {
			// load only when the requested page has an item not loaded yet
			loadList = false;
			for (int i = pageNo * perRowCnt * itemCntPerRow; i < (pageNo + 1)
					* perRowCnt * itemCntPerRow && i < topList.size(); i++) {
				if (!topList.get(i).loaded) {
					loadList = true;
					break;
				}
			}
		}

		if (!loadList) {
			return;
		}
		mIsTopListLoading = true;
		showLoading(true, "");
		// offset and count use the same page window as the loaded check above.
		UserItemThread thread = getThread(topListTypeName, topListCategory,
				pageNo * perRowCnt * itemCntPerRow, perRowCnt * itemCntPerRow);

		thread.setCompleteListener(new PocketColonyListener(mActivity, false) {
			@Override
			protected void onComplete(final JsonResultModel result,
					final Object data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mIsTopListLoading = false;
						if (result.isSuccess()) {

							if (data == null) {
								return;
							}
							// A success payload that is missing or not a PetItemM returns without
							// hiding the loading indicator.
							if (!(data instanceof PetItemM)) {
								return;
							}

							PetItemM itemList = (PetItemM) data;
							// Each item gets two downloads, "V" checked against cbfchksum and "T"
							// checked against pngchksum; the final 1 marks them as the top list's
							// group.
							DownloadM downloadItem = new DownloadM();
							ArrayList<DownloadM.Item> downloads = new ArrayList<DownloadM.Item>();
							for (CommonItemM item : itemList.items) {
								DownloadM.Item vImg = new DownloadM.Item();
								vImg.key = item.buildKeyWithPng("PI", "V");
								vImg.chksum = item.cbfchksum;
								downloads.add(vImg);
		
								DownloadM.Item tImg = new DownloadM.Item();
								tImg.key = item.buildKeyWithPng("PI", "T");
								tImg.chksum = item.pngchksum;
								downloads.add(tImg);
							}
							downloadItem.items = downloads;
							JNIInterface.nDownloadWithKey(ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_WITH_KEY_START
									.value(), PocketColonyDirector
									.getInstance()
									.makeStringWithObjValue(downloadItem), 1);
							// The first response fixes the list length to the server's total
							// count, so later pages fill slots in place instead of appending.
							if (topList == null) {
								topList = new ArrayList<ShopItemsAdapter.ShopItemsListVo>();
								for (int i = 0; i < itemList.count; i++) {
									ShopItemsAdapter.ShopItemsListVo vo = new ShopItemsAdapter.ShopItemsListVo();
									topList.add(vo);
								}
							}

							// Items are written from the page's start index and stop at the end of
							// the list, so a page holding more items than remaining slots is cut
							// off.
							int i = pageNo * perRowCnt * itemCntPerRow;
							int max = (topList != null) ? topList.size() : 0;
							for (PetItemM.Item item : itemList.items) {
								if (i < 0 || i >= max) {
									break;
								}
								ShopItemsAdapter.ShopItemsListVo vo = topList.get(i);
								item.itemkind = itemList.itemkind;
								vo.setData(PC_ItemFolderPolicy.petFashionItemImagePathWithName(item.buildFileName()),
										null, item);
								vo.subtitle = item.price + "";
								// The selection mark comes from the current worn list, not from
								// the previous state of the slot.
								vo.selected = hasThisItem(item);
								vo.is_new = item.isNew() ? 1 : 0;
								i++;
							}
						} else {
							showLoading(false, "");
							Bundle info = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
							showDialog(58764, info);
						}
					}
				});
			}
		});
		thread.start();
	}

	/**
	 * Same flow as fetchTopList for the single-row bottom list: the page size is
	 * commonShopItemsPerLine and downloads go to group 2. Unlike the top list, itemkind is not
	 * copied onto the items.
	 */
	private void fetchBottomItemList(int pageNo) {
		boolean loadList = true;

		if (bottomList != null) {
			// load only when the requested page has an item not loaded yet
			loadList = false;
			for (int i = pageNo * PC_Variables.commonShopItemsPerLine; i < (pageNo + 1)
					* PC_Variables.commonShopItemsPerLine
					&& i < bottomList.size(); i++) {
				if (!bottomList.get(i).loaded) {
					loadList = true;
					break;
				}
			}
		}
		if (!loadList) {
			return;
		}
		// The flag is cleared on the UI thread when the response arrives, whether or not it
		// succeeded.
		mIsbottomListLoading = true;
		showLoading(true, "");
		UserItemThread thread = getThread(bottomListTypeName,
				bottomListCategory, pageNo
						* PC_Variables.commonShopItemsPerLine,
				PC_Variables.commonShopItemsPerLine);

		thread.setCompleteListener(new PocketColonyListener(mActivity, false) {
			@Override
			protected void onComplete(final JsonResultModel result,
					final Object data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mIsbottomListLoading = false;
						if (!result.isSuccess()) {
							showLoading(false, "");
							Bundle info = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
							showDialog(58764, info);
						} else {
							if (data == null) {
								return;
							}

							PetItemM itemList = (PetItemM) data;
							DownloadM downloadItem = new DownloadM();
							ArrayList<DownloadM.Item> downloads = new ArrayList<DownloadM.Item>();
							for (CommonItemM item : itemList.items) {
								DownloadM.Item vImg = new DownloadM.Item();
								vImg.key = item.buildKeyWithPng("PI", "V");
								vImg.chksum = item.cbfchksum;
								downloads.add(vImg);
		
								DownloadM.Item tImg = new DownloadM.Item();
								tImg.key = item.buildKeyWithPng("PI", "T");
								tImg.chksum = item.pngchksum;
								downloads.add(tImg);
							}
							downloadItem.items = downloads;
		
							JNIInterface.nDownloadWithKey(ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_WITH_KEY_START
									.value(), PocketColonyDirector
									.getInstance()
									.makeStringWithObjValue(downloadItem), 2);

							if (bottomList == null) {
								bottomList = new ArrayList<ShopItemsAdapter.ShopItemsListVo>();
								for (int i = 0; i < itemList.count; i++) {
									ShopItemsAdapter.ShopItemsListVo vo = new ShopItemsAdapter.ShopItemsListVo();
									bottomList.add(vo);
								}
							}

							int i = pageNo
									* PC_Variables.commonShopItemsPerLine;
							int max = (bottomList != null) ? bottomList.size()
									: 0;
							for (PetItemM.Item item : itemList.items) {
								if (i < 0 || i >= max) {
									break;
								}
								ShopItemsAdapter.ShopItemsListVo vo = bottomList
										.get(i);
								vo.setData(PC_ItemFolderPolicy.petFashionItemImagePathWithName(item.buildFileName()),
										null, item);
								vo.subtitle = item.price + "";
								vo.selected = hasThisItem(item);
								vo.is_new = item.isNew() ? 1 : 0;
								i++;
							}
						}
					}
				});
			}
		});
		thread.start();
	}

	
	/**
	 * Builds the list request: head and top ask for row position "U", face and bottom for "D", and
	 * every other type for "N". Items come newest first ("desc") from the given offset and count.
	 */
	public UserItemThread getThread(String typeName, int categoryIndex,
			int offset, int count) {
		UserItemThread thread = new UserItemThread("/rpc/pet/useritem/petitem/list");
		thread.addParam("planetno", planetTypeIndex);
		thread.addParam("categoryno", categoryIndex);
		if(typeName.equals("head") || typeName.equals("top")) {
			thread.addParam("rowposition", "U"); 
		} else if(typeName.equals("face") || typeName.equals("bottom")) { 
			thread.addParam("rowposition", "D");
		} else { 
			thread.addParam("rowposition", "N");
		}
		thread.addParam("rowno", offset);
		thread.addParam("rowcnt", count);
		thread.addParam("order", "desc");
		return thread;
	}

	/**
	 * Recomputes each loaded slot's mark from currentAppliedList, then redraws any adapter that
	 * exists. Empty slots are skipped.
	 */
	private void checkListAndModifySelection() {
		if (topList != null) {
			for (ShopItemsAdapter.ShopItemsListVo vo : topList) {
				PetItemM.Item item = (PetItemM.Item) vo.userdata;
				if (item == null) {
					continue;
				}
				boolean thing = hasThisItem(item);
				if (vo.selected != thing) {
					vo.selected = thing;
				}
			}
			if (topListAdapter != null) {
				topListAdapter.notifyDataSetChanged();
			}
		}

		if (bottomList != null) {
			for (ShopItemsAdapter.ShopItemsListVo vo : bottomList) {
				PetItemM.Item item = (PetItemM.Item) vo.userdata;
				if (item == null) {
					continue;
				}
				boolean thing = hasThisItem(item);
				if (vo.selected != thing) {
					vo.selected = thing;
				}
			}
			if (bottomListAdapter != null) {
				bottomListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * A linear search that compares the item's file name with each worn name; an empty or missing
	 * list means nothing is worn.
	 */
	private boolean hasThisItem(CommonItemM item) {
		if (currentAppliedList == null || currentAppliedList.size() == 0) {
			return false;
		}

		for (int i = 0; i < currentAppliedList.size(); i++) {
			if (currentAppliedList.get(i).equals(item.buildFileName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Searches only loaded top-list slots of the current tab, so a name from another tab or an
	 * unloaded page gives false.
	 */
	private boolean hasThisItemInTop(String fname) {
		if (topList != null) {
			for (ShopItemsAdapter.ShopItemsListVo vo : topList) {
				PetItemM.Item item = (PetItemM.Item) vo.userdata;
				if (item == null) {
					continue;
				}
				boolean thing = item.buildFileName().equals(fname);
				if (thing) {
					return true;
				}
			}
		}
		return false;
	}

	@SuppressWarnings("unused")
	private boolean savedThisItem(CommonItemM item) {
		for (int i = 0; i < initialList.size(); i++) {
			if (initialList.get(i).equals(item.buildFileName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Empty keys and null items are ignored. Adding a one-piece drops pending top and bottom
	 * purchases, and adding a top or bottom drops a pending one-piece: with {top, bottom} pending,
	 * adding "op" leaves {op}. The total is recomputed on both paths.
	 */
	private void addToShoppingList(CommonItemM item, String key) {
		if (item == null || CommonUtil.isEmptyString(key)) {
			return;
		}

		synchronized (this) {
			if (!key.equals("acc")) {
				shoppingList.put(key, item);

				// a one-piece replaces top and bottom, and the other way round
				if (key.equals("op")) {
					shoppingList.remove("top");
					shoppingList.remove("bottom");
				}
				else if (key.equals("top")
				|| key.equals("bottom")) {
					shoppingList.remove("op");
				}
				setPresentButtonAlphaByPurchaseList();
			} else {
				// contains relies on CommonItemM equality, so the same accessory can be queued
				// only once.
				if (!accShoppingList.contains(item)) {
					accShoppingList.add(item);
				}
			}
			updateTotalShoppingDona();

			return;
		}
	}

	private void setPresentButtonAlphaByPurchaseList() {
		// The present button is dimmed to alpha 120 when nothing is pending and is fully opaque
		// (255) otherwise.
		if (shoppingList.isEmpty() && accShoppingList.isEmpty()) {
			isPresentEnable = false;
			this.commonShopList.setAlphaButton(R.id.i_btn_present, 120);
		} else {
			isPresentEnable = true;
			this.commonShopList.setAlphaButton(R.id.i_btn_present, 255);
		}

		// Uses fixed drawables rather than the planet-bound btn_buy_x and btn_save_scarlet_x
		// fields.
		if (inShopMode) { // buy_scarlet
			this.commonShopList.setActionButtonBackground(R.drawable.btn_buy_scarlet_x);
		} else {
			this.commonShopList.setActionButtonBackground(R.drawable.btn_save_scarlet_x);
		}
	}

	private void removeFromShoppingList(CommonItemM item, String key) {
		if (item == null || CommonUtil.isEmptyString(key)) {
			return;
		}

		synchronized (this) {
			// Accessories are matched by item number, so any queued accessory with the tapped
			// itemno is dropped; other keys are removed by key whatever item is passed in.
			if (key.equals("acc") && accShoppingList != null
					&& accShoppingList.size() > 0) {
				// 저장되어 있는 악세사리 아이템 읽어서 no 가 같으면 제거
				for (int i = 0; i < accShoppingList.size(); i++) {
					CommonItemM sitem = accShoppingList.get(i);
					if (sitem.itemno == item.itemno) {
						accShoppingList.remove(sitem);
					}
				}

			} else {
				shoppingList.remove(key);
			}
			updateTotalShoppingDona();
		}
		// Refreshed outside the lock, after the total has been updated.
		checkListAndModifySelection();
	}

	@SuppressWarnings("unused")
	private boolean checkSetParts(String type) {
		if (currentAppliedList == null) {
			return false;
		}

		for (int i = 0; i < currentAppliedList.size(); i++) {
			if (currentAppliedList.get(i).endsWith("_" + type)) {
				return true;
			}
		}
		return false;
	}

	private void updateTotalShoppingDona() {
		// Sums every pending price: a top at 300 plus two accessories at 100 each gives 500. The
		// result is written to the total text view.
		shoppingTotalDona = 0;
		Iterator<String> iter = shoppingList.keySet().iterator();
		while (iter.hasNext()) {
			CommonItemM ci = shoppingList.get(iter.next());
			if (ci != null) {
				shoppingTotalDona += ci.price;
			}
		}

		Iterator<CommonItemM> iter2 = accShoppingList.iterator();
		while (iter2.hasNext()) {
			CommonItemM ci = iter2.next();
			shoppingTotalDona += ci.price;
		}

		TextView txtTotalDona = (TextView) findViewById(R.id.i_txt_total_dona);
		txtTotalDona.setText(String.valueOf(shoppingTotalDona));
	}

	/**
	 * Adds a missing name at the end of the list or removes an existing one. A re-added item
	 * therefore changes the order that hasDataChanged compares. The selection marks are refreshed
	 * in both cases.
	 */
	private void updateCurrentAppliedItemList(String fname, boolean isAdd) {
		if (currentAppliedList == null) {
			return;
		}

		DebugManager.printLog("---------- updateCurrentAppliedItemList fname = " + fname + " -----------");
		boolean found = false;
		int index = 0;
		for (int i = 0; i < currentAppliedList.size(); i++) {
			DebugManager.printLog("---------- i=" + i + " " + currentAppliedList.get(i) + " ------------");
			if (currentAppliedList.get(i).equals(fname)) {
				found = true;
				index = i;
				break;
			}
		}

		if (isAdd) {
			if (!found) {
				currentAppliedList.add(fname);
			}
		} else if (found && index >= 0 && index < currentAppliedList.size()) {
			String target = currentAppliedList.get(index);
			currentAppliedList.remove(target);
		}
		checkListAndModifySelection();
	}

	/**
	 * Synchronized on the same monitor as the shopping-list updates. Every case falls through to
	 * super.onRequestUiAction, except the early returns in ON_SET_AVATAR_ITEM_COMPLETE.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected synchronized void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID event, Object... args) {
		switch (event) {
		case ON_ENTER_TRANSITION_DID_FINISH: {
			DebugManager
					.printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH changeCostume ---------------");

			isInited = true;
			// This is the point from which the item lists exist; the layer must send this event
			// before the other handlers that read them.
			initScreenAfterLayerReady();

		}
			break;
		case ON_SET_AVATAR_ITEM_COMPLETE: {
			SetItemM.SetItemResult result = (SetItemM.SetItemResult) PocketColonyDirector.getInstance().getObjectFromDataJson((String) args[0], SetItemM.SetItemResult.class);

			if (result.setResult) {
				// The name is added even when result.selected is false; taking an item off arrives
				// separately as ON_AVATAR_ITEM_REMOVE.
				updateCurrentAppliedItemList(result.itemno + "_" + result.itemtype, true);
				
				// Only taps sent with isButton true touch the shopping lists, using the item
				// remembered by the clicker.
				if (result.isButton) {
					if(result.isTop) {
						// Returning here also skips the selection refresh and the call to super
						// below.
						if(selectedTopItem==null || CommonUtil.isEmptyString(topListTypeName)) {
							return;
						}
						if (result.selected) {
							addToShoppingList(selectedTopItem, topListTypeName);
						} else {
							removeFromShoppingList(selectedTopItem, topListTypeName);
						}
						selectedTopItem = null;
					} else {
						if(selectedBtmItem==null || CommonUtil.isEmptyString(bottomListTypeName)) {
							return;
						}
						
						if (result.selected) {
							addToShoppingList(selectedBtmItem, bottomListTypeName);
						} else {
							removeFromShoppingList(selectedBtmItem, bottomListTypeName);
						}
						selectedBtmItem = null;
					}
				}
			} else {
				// A refused set on the accessory tab still refreshes the marks, which puts back
				// any toggle the list view already showed.
				if (currentGroupIndex == 4) {
					checkListAndModifySelection(); // multi select
				}
			}
			setPresentButtonAlphaByPurchaseList();
			checkListAndModifySelection(); // single select
		}
			break;
		case ON_AVATAR_ITEM_REMOVE: {
            String fname = null;
		    try {
		        // The layer sends {"data":{"fname":"itemno_itemtype"}}.
		        JSONObject fnameData = new JSONObject((String) args[0]);
                fnameData = fnameData.getJSONObject("data");
		        fname = fnameData.getString("fname");
            } catch (JSONException e) {
		        e.printStackTrace();
            }
		    
		    updateCurrentAppliedItemList(fname, false);
		    String[] parts = fname.split("_");
		    // Any pending purchase with the same item number is dropped: the first match in
		    // shoppingList, and the first match in accShoppingList. A non-numeric item number
		    // leaves both lists unchanged.
		    if(parts.length==2) {
		    	try {
		    		
		    		int itemno = Integer.parseInt(parts[0]);
			    	String key = null;
		    		for(String _key : shoppingList.keySet()) {
		    			if(shoppingList.get(_key).itemno==itemno) {
		    				key = _key;
		    				break;
		    			}
		    		}
		    		if(key!=null) {
		    			shoppingList.remove(key);
		    		}
		    		
		    		for(CommonItemM _shoppingItem : accShoppingList) {
		    			if(_shoppingItem.itemno==itemno) {
		    				accShoppingList.remove(_shoppingItem);
		    				break;
		    			}
		    		}
		    		
		    		
		    	} catch(NumberFormatException e){}
		    }
		    setPresentButtonAlphaByPurchaseList();
		    updateTotalShoppingDona();
		}
			break;
		case ON_AVATAR_ITEM_FNAME_LIST: {
			// Names from the layer are appended to the saved baseline, and the whole baseline is
			// then appended to the worn list.
			ArrayList<String> fnameList = (ArrayList<String>) PocketColonyDirector.getInstance().getTargetKeyObjectFromDataJson((String) args[0], "items", ArrayList.class);
			if (fnameList != null && initialList != null)
				initialList.addAll(fnameList);
			
			if (currentAppliedList != null)
				currentAppliedList.addAll(initialList);
		}
			break;

		case ON_TOPLIST_ADAPT_COMPLETE: {
			// The first completion builds the real adapter with the stored grid; later ones only
			// redraw.
			if (topListAdapter == null) {
				topListAdapter = new CommonItemsAdapter(getBaseContext(),
						topList, topRows, topCols, inShopMode, iconImageManager);
				commonShopList.getTopListView().setAdapter(topListAdapter);
			} else {
				topListAdapter.notifyDataSetChanged();
			}

			showLoading(false, "");
		}
			break;
		case ON_BOTTOMLIST_ADAPT_COMPLETE: {
			if (bottomListAdapter == null) {
				bottomListAdapter = new CommonItemsAdapter(getBaseContext(),
						bottomList, 1, PC_Variables.commonShopItemsPerLine,
						inShopMode, iconImageManager);
				commonShopList.getBottomListView().setAdapter(bottomListAdapter);
			} else {
				bottomListAdapter.notifyDataSetChanged();
			}
		}
			break;
		case ON_DOWNLOAD_WITH_KEY_COMPLETE: {
			
			// The second argument is the download group given in the fetch: 1 redraws the top list
			// and any other value the bottom list.
			int group = (Integer) args[1];
			showLoading(false, "");
			if (group == 1) {
				if (topListAdapter == null) {
					topListAdapter = new CommonItemsAdapter(getBaseContext(),
							topList, topRows, topCols, inShopMode,
							iconImageManager);
					commonShopList.getTopListView().setAdapter(topListAdapter);
				} else {
					topListAdapter.notifyDataSetChanged();
				}
			} else {
				if (bottomListAdapter == null) {
					bottomListAdapter = new CommonItemsAdapter(
							getBaseContext(), bottomList, 1,
							PC_Variables.commonShopItemsPerLine, inShopMode,
							iconImageManager);
					commonShopList.getBottomListView().setAdapter(
							bottomListAdapter);
				} else {
					bottomListAdapter.notifyDataSetChanged();
				}
			}
		}
			break;

		case ON_COORDI_ADAPT_COMPLETE:
			// Comes after getCoordination asked the layer to start adapting the chosen outfit.
			setCoordination();
			break;
		default:
			break;
		}
		super.onRequestUiAction(event, args);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.scr_aui_change_dress;
	}

	@Override
	protected boolean needToCheckPresentable() {
		return true;
	}

	@Override
	protected boolean needToCheckShopInventory() {
		return true;
	}

	@Override
	public boolean handlePopupButtons(View v, int dialogId, Object info) {
		if (v.getId() == R.id.i_btn_positive) {
			// 37716 confirms the coordination snapshot, 37717 confirms deleting the selected
			// coordination, and 37740 leaves for the gacha after rolling back unsaved changes.
			if (dialogId == 37716) {
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CAPTURE_BODY_FAVORITE
								.value(), "");
				return true;
				
			} else if(dialogId == 37717) {
				deleteCoordination();
				return true;
				
			} else if(dialogId == 37740) {
				onCancelChanges();
				goBackScreen();
				// The gacha opens on tab 4 for the dog planet and on tab 5 for any other planet.
				if (planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_DOG.ordinal()){
			    	StringBuffer strBuf = new StringBuffer();
			    	strBuf.append("{\"data\":{\"tabindex\":4,\"themeid\":0,\"gachakind\":0}}");
			    	
					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_GACHA.value(), strBuf.toString());
				}else{
			    	StringBuffer strBuf = new StringBuffer();
			    	strBuf.append("{\"data\":{\"tabindex\":5,\"themeid\":0,\"gachakind\":0}}");
			    	
					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_GACHA.value(), strBuf.toString());
				}
				return true;
			}
		} else if(dialogId == 37747){
			// For dialog 37747, any button other than the positive one leaves the screen; a
			// positive press on it falls through to super.
			doExit();
			return true;
		}

		return super.handlePopupButtons(v, dialogId, info);
	}

	public void isVisibleCamera() {
		// The snapshot button shows only outside shop mode.
		if (!inShopMode) {
			((Button) findViewById(R.id.i_btn_snapshot)).setVisibility(View.VISIBLE);
		} else {
			((Button) findViewById(R.id.i_btn_snapshot))
					.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * Fetches one saved outfit. On success the model is stored and sent to the layer, which
	 * answers with ON_COORDI_ADAPT_COMPLETE so setCoordination can apply it. The loading indicator
	 * stays up until then.
	 */
	public void getCoordination(int coordseq) {
		UserItemThread thread = new UserItemThread("/rpc/useritem/coordinate/detail");
		thread.addParam("coordseq", coordseq);
		thread.setCompleteListener(new PocketColonyListener(mActivity, false) {

			@Override
			protected void onComplete(JsonResultModel result, Object data) {
				final JsonResultModel _result = result;
				final Object _data = data;

				runOnUiThread(new Runnable() {
					public void run() {

						if (_result.success) {
							coordinationModel = (CoordinationM.CoordiDetail) _data;
							JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COORDI_ADAPT_START
									.value(), PocketColonyDirector.getInstance()
									.makeStringWithObjValue(coordinationModel));
						} else {
							showLoading(false, "");
							showDialog(58764, NotificationDialog
									.makeBundle(
											getString(R.string.l_loading_data_fail),
											getString(R.string.m_loading_data_fail)));
						}
					}
				});
			}
		});

		showLoading(true, "");
		thread.start();
	}

	public void setCoordination() {
		// Clears the layer, applies the outfit's face, then replaces the worn list with the
		// outfit's items while sending each item to the layer by name.
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_REMOVE_ALL_ITEMS.value(), "");
		PocketColonyDirector instance = PocketColonyDirector.getInstance();

		setFaceParts(coordinationModel);
		
		if(currentAppliedList==null) {
			currentAppliedList = new FnameList();
		}
		currentAppliedList.clear();
		
		if (coordinationModel.useritemlist.size() > 0) {
			for (AvatarM.Item myitem : coordinationModel.useritemlist) {
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COORDINATION_ITEMS
						.value(), instance.makeStringWithStringValue(myitem.itemno + "_" + myitem.itemtype));
				
				currentAppliedList.add(myitem.itemno + "_" + myitem.itemtype);
			}
		}

		showLoading(false, "");
	}

	/**
	 * Copies the parts into tempFacepartslist and sends each part to the layer. For types F, EYE,
	 * EYB, MT and CK it also sends the part's color index with the matching body color type; other
	 * types get no color command.
	 */
	public void setFaceParts(CoordinationM.CoordiDetail coordiDetail) {
		if(coordiDetail!=null || coordiDetail.facepartslist.size()!=0) {
			tempFacepartslist.clear();
			tempFacepartslist.addAll(coordiDetail.facepartslist);
			PocketColonyDirector instance = PocketColonyDirector.getInstance();
			for (AvatarM.Face facepart : coordiDetail.facepartslist) {
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_FACE_PART
                        .value(), instance
                        .makeStringWithStringValue(facepart.itemno + "_" + facepart.itemtype));
				
				ColonianColorSet.BODY_COLOR_TYPES bodyColorType = ColonianColorSet.BODY_COLOR_TYPES.BODY_COLOR;
                int colorIdx = facepart.coloridx;
                if (facepart.itemtype.equals("F")){
                	bodyColorType= ColonianColorSet.BODY_COLOR_TYPES.BODY_COLOR;
                }else if (facepart.itemtype.equals("EYE")) {
                	bodyColorType= ColonianColorSet.BODY_COLOR_TYPES.EYE_COLOR;
                }else if (facepart.itemtype.equals("EYB")) {
                	bodyColorType= ColonianColorSet.BODY_COLOR_TYPES.EYEBROW_COLOR;
                }else if (facepart.itemtype.equals("MT")) {
                	bodyColorType= ColonianColorSet.BODY_COLOR_TYPES.MOUTH_COLOR;
                }else if (facepart.itemtype.equals("CK")) {
                	bodyColorType= ColonianColorSet.BODY_COLOR_TYPES.CHEEK_COLOR;
                } else {
                	continue;
                }

                BodyColorM bodyColorM = new BodyColorM();
                bodyColorM.bodyColorType = bodyColorType.getValue();
                bodyColorM.colorIdx = colorIdx;
                JNIInterface.set(
                        ColonyInterfaceDef.ALI_SET_ID.SET_BODY_COLOR.value(),
                        instance.makeStringWithObjValue(bodyColorM));
			}
		}
	}
	
	/**
	 * The thumbnail is uploaded first, named with the current time. If no URL comes back, a
	 * failure dialog is shown and nothing is sent.
	 */
	public void saveCoordination(byte[] data) {
		String thumbUrl = UploadUtil.sendCoodiFashionImage(PocketColonyDirector.getInstance().getServerUploadPath(), 
				UploadUtil.CoodiPhotoSuffix._thumb, System.currentTimeMillis(), data);

		if (thumbUrl == null) {
			showDialog(58764, NotificationDialog.makeBundle(
					getString(R.string.l_item_coord_fail_save_title),
					getString(R.string.m_item_coord_save_fail)));
			return;
		}
		FnameList itemList = currentAppliedList;
		// The stored face from the director is sent, not the edited tempFacepartslist, together
		// with the current worn list.
		AvatarM.UpdateItemModel updateModel = AvatarM.getUpdateModel(PocketColonyDirector.getInstance().getMyColonianInfo().facepartslist, itemList);
		UserItemThread thread = new UserItemThread("/rpc/useritem/coordinate/add");
		thread.addParam("faceitems", updateModel.faceitems);
		thread.addParam("items", updateModel.items);
		thread.addParam("photopath", thumbUrl);
		thread.addParam("version", COORDI_VERSION);
		thread.setCompleteListener(new PocketColonyListener(mActivity, false) {
			@Override
			protected void onComplete(final JsonResultModel result,
					final Object data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(false, "");
						if (result.isSuccess()) {
							// The count is bumped locally and the cached outfit list is dropped.
							// In the coordination view the tab is reloaded; otherwise a success
							// dialog is shown.
							coordBookInfo.coordicnt++;
							if (coordiList != null)
								coordiList = null;
							if(!isCoordination) {
								showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_item_coord_save_success_title), getString(R.string.m_item_coord_save_success)));
								
							} else {
								groupClicker.onItemSelected(0, currentGroupIndex, true);
							}
						} else {
							showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_item_coord_fail_save_title), getString(R.string.m_item_coord_save_fail)));
						}
					}
				});
			}
		});
		thread.start();
		showLoading(true, "");
	}

	/**
	 * On failure coordBookInfo keeps its previous value, which is null before the first success,
	 * so the snapshot button stays inactive.
	 */
	public void countOfCoordBook() {
		UserItemThread thread = new UserItemThread("/rpc/useritem/coordinate/info");
		thread.setCompleteListener(new PocketColonyListener(mActivity, false) {
			@Override
			protected void onComplete(JsonResultModel result, Object data) {
				final JsonResultModel _result = result;
				final Object _data = data;
				runOnUiThread(new Runnable() {
					public void run() {
						showLoading(false, "");
						if (_result.success) {
							coordBookInfo = (CoordinationM.CoordiInfo) _data;
						}
					}
				});
			}
		});
		showLoading(true, "");
		thread.start();
	}
	public void deleteCoordination() {
		// delIndex 0 means no outfit has been chosen in the coordination view.
		if( delIndex == 0 ) return;
		UserItemThread thread = new UserItemThread("/rpc/useritem/coordinate/delete");
		thread.addParam("coordseq", delIndex);
		thread.setCompleteListener(new PocketColonyListener(mActivity, false) {
			@Override
			protected void onComplete(final JsonResultModel result, final Object data) {
				final JsonResultModel _result = result;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(false, "");
						if (_result.success) {
							coordiList = null;
							// On success the tab is reloaded, the local count drops by one and the
							// selection is reset.
							groupClicker.onItemSelected(0, currentGroupIndex, true);
							coordBookInfo.coordicnt--;
							delIndex = 0;
						} else {
							showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_item_coord_fail_save_title), getString(R.string.m_item_coord_save_fail)));
						}
					}
				});
			}
		});
		showLoading(true, "");
		thread.start();
	}
	
	@Override
	protected boolean supportModification() {
		return true;
	}

	@Override
	protected boolean supportShopMode() {
		return true;
	}

	@Override
	public void fitLayout() {
		Button button = (Button)findViewById(R.id.i_btn_snapshot);
		if(button!=null) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) button.getLayoutParams();
			// With w = 1080 the snapshot button is 128 by 138 pixels with a bottom margin of 1004.
			lp.width = (int)(w*0.1187);
			lp.height = (int)(w*0.1281);
			lp.setMargins(0, 0, 0, (int)(w*0.93));
			button.setLayoutParams(lp);
		}
		super.fitLayout();
	}
	
	public void fitLabel() {
		ImageView icon = (ImageView)findViewById(R.id.i_img_shop_name);
		if(icon!=null) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) icon.getLayoutParams();
			// With w = 1080 the label is 435 pixels wide in shop mode and 361 otherwise, and 87
			// pixels high in both cases.
			if(inShopMode) {
				lp.width = (int)(w*0.4031);
			} else {
				lp.width = (int)(w*0.3343);
			}
			lp.height = (int)(w*0.081);
			icon.setLayoutParams(lp);
		}
	}
	
	public void setFaceDatas() {
	}
	
	/**
	 * A list of "itemno_itemtype" names that refuses duplicates through add and removes by value.
	 * Only add(String) and remove(Object) are overridden; addAll and remove(int) keep ArrayList
	 * behaviour.
	 */
	public static class FnameList extends ArrayList<String> {

		@Override
		public boolean add(String object) {
			// A name already present returns false and the list stays unchanged.
			if (this.contains(object)) {
				return false;
			} 
			return super.add(object);
		}

		@Override
		public boolean remove(Object object) {
			int index = 0;
			for (String fname : this) {
				if(fname.equals((String)object)) {
					// index is an int, so this call resolves to remove(int) and does not recurse.
					// Returning at once means the for-each iterator is not advanced after the list
					// changed.
					remove(index);
					return true;
				}
				index++;
			}
			return false;
		}
				
		/**
		 * Overloads rather than overrides equals(Object), so it runs only when the argument's
		 * static type is ArrayList. It checks for the same names with the same multiplicities in
		 * any order: ["1_a","2_b"] and ["2_b","1_a"] are equal.
		 */
		public boolean equals(ArrayList<String> list) {
			
			DebugManager.printLog("sizes? "+size()+", "+ list.size()); 
			if(size()!=list.size()) {
				return false;
			}
			
			// Works on a copy so the receiver is not changed; each name in the argument removes
			// one copy, and a name with no copy left fails the check.
			FnameList sample = new FnameList();
			sample.addAll(this);
			for(String fname: list) {
				boolean isRemoved = false;
				for(int i=0;i<sample.size();i++) {
					if(sample.get(i).equals(fname)) {
						sample.remove(i);
						isRemoved = true;
						break;
					}
				}
				if(!isRemoved) {
					return false;
				}
			}
			return sample.size() == 0;
		}
		
	}

}
