/*
 * Drives a list screen that either buys a set of items or sends them as gifts, depending on the
 * constructor flags. initList reads the items and options from the launch extras, then either
 * shows them at once or first asks the server, through checkItemCount, for owned counts (shopping)
 * or for giftability, counts and a delivery fee (gifts); the callback then rebuilds the
 * PurchaseAdapter. Tapping an item flips its CommonItemM.ui_checked flag, and nowTotalCost
 * recomputes the total that the header and footer text views show. The buy button either opens a
 * confirmation that leads to buyItems or buyFoods, or, for gifts, starts the present message list
 * and forwards that screen's result.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables.ITEM_TYPE;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AbsoluteActivity;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.adapter.PurchaseAdapter;
import jp.elbeza.pocketcolony.activity.billing.AgeConfirmActivity;
import jp.elbeza.pocketcolony.activity.dialog.CautionDialog;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyDirector.PLANET_TYPE;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.data.DownloadM;
import jp.elbeza.pocketcolony.jni.data.SimpleItemM;
import jp.elbeza.pocketcolony.service.common.ChkHavingResultData;
import jp.elbeza.pocketcolony.service.common.CommonItemM;
import jp.elbeza.pocketcolony.service.food.FoodThread;
import jp.elbeza.pocketcolony.service.planet.PlanetThread;
import jp.elbeza.pocketcolony.service.present.PresentM;
import jp.elbeza.pocketcolony.service.present.PresentThread;
import jp.elbeza.pocketcolony.service.present.PresentThread.ItemKind;
import jp.elbeza.pocketcolony.service.present.PresentThread.PresentType;
import jp.elbeza.pocketcolony.service.room.RoomThread;
import jp.elbeza.pocketcolony.service.useritem.UserItemThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;

public class ShoppingListHandler extends AbstractBaseListUIHandler {

	public static final double FONT_RATE = 0.039;
	
	/**
	 * Extra key under which handleButtons hands mPreviousListId to the present message list.
	 */
	public static final String BUNDLE_KEY_PREVIOUS_LIST_ID = "bundle_key_previous_list_id";
	public static final String BUNDLE_KEY_SHOULD_POP_UP_PRESENT = "bundle_key_should_pop_up_present";
	
	/**
	 * Items shown in the list, read from the ba_shopping_list extra. They are changed in place
	 * (ui_checked, count, price, presentyn) and put back into every result intent.
	 */
	private ArrayList<CommonItemM> shoppingList; 
	/**
	 * true for shopping, false for gifts; this chooses the title, header, footer and which server
	 * check runs.
	 */
	private boolean isShoppingList;
	
	/**
	 * Adapter rebuilt in onRequestUiAction when ON_DOWNLOAD_WITH_KEY_COMPLETE arrives.
	 */
	private PurchaseAdapter dAdapter;
	
	/**
	 * true for a free gift; together with isShoppingList it picks mPreviousListId, and it keeps
	 * item prices from being replaced by the delivery fee.
	 */
	private boolean isFree;
	/**
	 * From ba_shop_mode: the items are bought from the shop rather than taken from the user's own
	 * items, which changes the server request and the row checks.
	 */
	private boolean inShop;
	
	/**
	 * Assigned only by getTop in shopping mode, so code that writes the item count assumes that
	 * layout has been built.
	 */
	private TextView txtItemCnt;
	/**
	 * Current dona balance from PocketColonyDirector, re-read in initList and onResume.
	 */
	private int totalDona;
	/**
	 * Last total of checked items from nowTotalCost.
	 */
	private int totalCost;
	/**
	 * Running count of checked items in shopping mode; starts at the list size because initList
	 * checks every item.
	 */
	private int totalCnt;
	
	/**
	 * Row view and position saved when the count dialog opens, so handlePopupButtons can update
	 * that row's count text after confirm.
	 */
	private View view;
	private int position;
	
	/**
	 * NONE until a constructor sets it or initList resolves it from ba_planetno.
	 */
	private PLANET_TYPE planetType = PLANET_TYPE.NONE;

	/**
	 * Adapter options read from extras; the CHANGEABLE_ITEM_COUNT entry also decides whether
	 * counts multiply prices and repeat item numbers.
	 */
	private Map<PurchaseAdapter.Option, Boolean> subOption = new HashMap<>();

	/**
	 * Passed through unchanged into the ROOM_ITEM_OTHER purchase result.
	 */
	private int paymentType;

	/**
	 * When true, leaving the screen sends SET_DISP_ITEMLIST_MSG to the native layer.
	 */
	private boolean isFromItemlist;

	/**
	 * Delivery fee from the present info result; it replaces the price of paid gifts taken from
	 * the user's own items.
	 */
	private int mDeliveryFee;

	/**
	 * Reset to false in initList; when true, the gift warning dialog pops up after the present
	 * check.
	 */
	private boolean mShouldPopUpPresent;

	private ImageCacheManager iconImageManager;

	/**
	 * ListId of this screen, derived in the constructor and passed to the present message list.
	 */
	private ListId mPreviousListId;

	/**
	 * Kind of item on the list, from ba_item_type; it selects the server thread used for checks
	 * and purchases.
	 */
	private ITEM_TYPE buyItemType;

	/**
	 * Passed back in purchase results and to the present message list.
	 */
	private boolean needCallback;

	/**
	 * Cooking and tree flags from the launch extras. handleButtons forwards them unchanged;
	 * isSavedCooking, isSavedIngredient and isAfterCook also pick the ItemKind for the present
	 * check.
	 */
	private boolean isSavedCooking;

	private boolean isSavedIngredient;

	private boolean isAfterCook;

	private boolean isHelper;

	private int makecount;

	private int cookpoint_willget;

	private boolean isRecipeGet;

	private boolean isTreePresent;

	/**
	 * true routes the confirmed purchase to buyFoods and makes onClosePressed return a canceled
	 * result with the list.
	 */
	private boolean isFood;

	private int recipe_id;

	/**
	 * 商品リストページを開きます。
	 * @param isShoppingList ショッピングをするか（あるいはギフトをするか）
	 * @param isFree true - 無料ギフトのとき<br/>
	 */
	public ShoppingListHandler(final boolean isShoppingList, final boolean isFree, PLANET_TYPE planet_type) {
		this.isShoppingList = isShoppingList;
		this.isFree = isFree;
		
		this.planetType = planet_type;

		DebugManager.printLog("------------- ShoppingListHandler shopping = " + isShoppingList + " free = " + isFree + " -----------");
		// Paid shopping maps to SHOPPING_LIST and a paid gift to SEND_GIFT_LIST; any free case,
		// including shopping with isFree true, maps to SEND_FREE_GIFT_LIST.
		if(isShoppingList && !isFree){
			mPreviousListId = ListId.SHOPPING_LIST;
		}else if(!isShoppingList && !isFree){
			mPreviousListId = ListId.SEND_GIFT_LIST;
		}else{
			mPreviousListId = ListId.SEND_FREE_GIFT_LIST;
		}
	}
	
	public ShoppingListHandler(final boolean isShoppingList, final boolean isFree) {
		// Uses the planet type currently held by the director singleton.
		this(isShoppingList, isFree, PocketColonyDirector.getInstance().getPlanetType());
	}
	
	@Override
	public Bitmap getTitleBitmap() {
		Bitmap bitmap = null;
		Resources res = getResources();
		if(isShoppingList) {
			bitmap = BitmapFactory.decodeResource(res, R.drawable.bgi_title_shoppinglist);
		} else {
			bitmap = BitmapFactory.decodeResource(res, R.drawable.bgi_title_present);
		}
		return bitmap;
	}
	
	@Override
	public View getTop() {
		FrameLayout topLayout = null;
		
		if(isShoppingList) {
			final LayoutInflater layoutInflater = LayoutInflater.from(getBaseContext());
			topLayout = (FrameLayout) layoutInflater.inflate(R.layout.hdr_shopping_list, new LinearLayout(getBaseContext()), false);
			// The only place txtItemCnt is set.
			txtItemCnt = (TextView) topLayout.findViewById(R.id.i_txt_item_total_count);
		} else {
			final LayoutInflater layoutInflater = LayoutInflater.from(getBaseContext());
			topLayout = (FrameLayout) layoutInflater.inflate(R.layout.hdr_common_list, new FrameLayout(getBaseContext()), true);
		}
		
		return fitTopLayout(topLayout);
	}

	@Override
	public View getBody(View v) {
		
		// These header buttons belong to the shared screen layout, not to the view built here.
		findViewById(R.id.i_btn_note_header).setVisibility(View.INVISIBLE);
		findViewById(R.id.i_btn_back_header).setVisibility(View.VISIBLE);
		
		final LayoutInflater layoutInflater = LayoutInflater.from(getBaseContext());
		FrameLayout parent = (FrameLayout) layoutInflater.inflate(R.layout.bdy_common_list, new LinearLayout(getBaseContext()), false);
		
		FrameLayout bgLayout = (FrameLayout) parent.findViewById(R.id.bg_popuplist_mid);
		// The list view passed in goes into the middle background frame before the margins are
		// scaled.
		bgLayout.addView(v);
		
		return fitBodyLayout(parent);
	}

	@Override
	public void onResume() {
		try { 
			totalDona = PocketColonyDirector.getInstance().getTotalDona();
			TextView tvCurDona = ((TextView)findViewById(R.id.i_txt_cur_dona));
			tvCurDona.setText(String.valueOf(totalDona));
			
			updateCurrentDonaBalance();
		} catch (Exception e) {
			
		}
	}

	@Override
	public View getHeader() {
		View header = null;
		
		if(planetType == PLANET_TYPE.PLANET_TYPE_NAGUSAME) {
			final LayoutInflater layoutInflater = LayoutInflater.from(getBaseContext());
			LinearLayout parent = (LinearLayout) layoutInflater.inflate(R.layout.hdr_common, new LinearLayout(getBaseContext()), false);
			
			View titleView = parent.findViewById(R.id.i_common_title);
			mRmpManager.addBackgroundBitmap(titleView, R.drawable.title_nagu_present);
			LayoutUtil.setPositionAndSize(LayoutType.FRAME, titleView, -100000, (int) (mFactorSW*20), (int) (mFactorSW*198), (int) (mFactorSW*54));
			
			View layout = parent.findViewById(R.id.i_lay_title);
			mRmpManager.addBackgroundBitmap(layout, R.drawable.bgi_list_nagusame_header);
			LayoutUtil.setSize(LayoutType.LINEAR, layout, -100000, (int) (mFactorSW*116));
			
			View backButton = parent.findViewById(R.id.i_btn_back_header);
			mRmpManager.addBackgroundBitmap(backButton, R.drawable.btn_back_nagu_off);
			
			Button button = (Button) parent.findViewById(R.id.i_btn_note_header);
			LayoutUtil.setPositionAndSize(LayoutType.FRAME, button, (int) (mFactorSW*18), (int) (mFactorSW*10), (int) (mFactorSW*70), (int) (mFactorSW*74));
			
			button = (Button) parent.findViewById(R.id.i_btn_close_header);
			LayoutUtil.setMarginAndSize(LayoutType.FRAME, button, -100000, (int) (mFactorSW*10), (int) (mFactorSW*18), -100000, (int) (mFactorSW*72), (int) (mFactorSW*78));
			
			header = parent;
		}
		
		return header;
	}
	
	@Override
	public View getFooter() {
		FrameLayout bottomLayout = null;
		
		if(isShoppingList) {
			final LayoutInflater layoutInflater = LayoutInflater.from(getBaseContext());
			bottomLayout = (FrameLayout) layoutInflater.inflate(R.layout.ftr_shopping_list, new LinearLayout(getBaseContext()), false);
		} else {
			final LayoutInflater layoutInflater = LayoutInflater.from(getBaseContext());
			bottomLayout = (FrameLayout) layoutInflater.inflate(R.layout.ftr_present_list, new LinearLayout(getBaseContext()), false);
			if(planetType == PLANET_TYPE.PLANET_TYPE_NAGUSAME) {
				Button button = (Button) bottomLayout.findViewById(R.id.i_btn_buy);
				button.setBackgroundResource(R.drawable.btn_present_nagu_x);
			}
		}
		
		return fitFooterLayout(bottomLayout);
	}

	@Override
	public View getBottom() {
		return null;
	}
	
	@Override
	public void initList(ListView listView, Bundle extras) {
		
		iconImageManager = ImageCacheManager.getInstance(getActivity());
		
		// ba_planetno, defaulting to 1, is used as an index into PLANET_TYPE.values() only when no
		// planet type was given.
		if(planetType == PLANET_TYPE.NONE) planetType = PLANET_TYPE.values()[extras.getInt("ba_planetno", 1)];
		
		
		// Planet ordinal 2 gets an asset background image; every other planet gets a plain color.
		if(planetType.ordinal() == 2)
		{
			setBackgroundAssetFilename(getBackground(), PC_ItemFolderPolicy.getImagePathImage2CommonBg("bg_main_ip5"));
		}
		else
		{
			setBackgroundAssetFilename(getBackground(), null);
			setBackgroundColor(Color.parseColor("#FFE383"));
		}

		// 選択時の色をなくす
		listView.setSelector(new ColorDrawable(0x00000000));
		// The divider height scales with mFactorSW, e.g. a factor of 1.5 gives 6 px.
		listView.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
		listView.setDividerHeight((int) (mFactorSW*4));
		
		// The balance is shown before the extras check, so it appears even when there are no
		// extras.
		totalDona = PocketColonyDirector.getInstance().getTotalDona();
	 	TextView tvTotalDona = ((TextView)findViewById(R.id.i_txt_cur_dona));
	 	tvTotalDona.setText(String.valueOf(totalDona));
         
		// With no extras there is no item list, so the list stays empty.
		if(extras == null) return;
		
		buyItemType = (ITEM_TYPE) extras.get("ba_item_type");
		inShop = extras.getBoolean("ba_shop_mode", false);
		isFood = extras.getBoolean("ba_shop_is_food", false);
		isSavedCooking = extras.getBoolean("ba_saved_cooking", false);
		isSavedIngredient = extras.getBoolean("ba_saved_ingredient", false);
		recipe_id = extras.getInt("ba_food_recipe_id", 0);
		isAfterCook = extras.getBoolean("ba_after_cook", false);
		isHelper = extras.getBoolean("ba_helper", false);
		makecount = extras.getInt("ba_food_make_count", 0);
		cookpoint_willget = extras.getInt("ba_food_cook_point_willget", 0);
		isRecipeGet = extras.getBoolean("ba_recipe_get_flg", false);
		isTreePresent = extras.getBoolean("ba_tree_present", false);
		
		// Unchecked cast of the serialized list; its element type is not checked at runtime.
		this.shoppingList = (ArrayList<CommonItemM>) extras.get("ba_shopping_list");
		
		this.needCallback = extras.getBoolean("ba_need_callback", false);
		this.paymentType = extras.getInt("ba_payment_type", -1);
		this.isFromItemlist = extras.getBoolean("ba_b_from_itemlist", false);
		
		subOption.put(PurchaseAdapter.Option.USE_ITEM_COUNT, extras.getBoolean("ba_shop_use_item_count", false));
		subOption.put(PurchaseAdapter.Option.CHANGEABLE_ITEM_COUNT, extras.getBoolean("ba_shop_changeable_item_count", false));

		// Every item starts checked, and plant items start at a count of 1, so the first total is
		// the sum of all prices.
		mShouldPopUpPresent = false;
		if(this.shoppingList != null) {
			for(CommonItemM item : this.shoppingList) {
				item.ui_checked = true;
				if(this.buyItemType == ITEM_TYPE.ROOM_ITEM_PLANT) {
					item.count = 1;
				}
			}
			updateCurrentDonaBalance();
			// ba_check_list false shows the list at once; true sends the owned-count query first.
			if(extras.getBoolean("ba_check_list", false) == false) {
				PurchaseAdapter adapter = new PurchaseAdapter(this, this.shoppingList, isShoppingList, buyItemType, iconImageManager);
				adapter.setInShop(inShop);
				adapter.setSubOption(subOption);
				listView.setAdapter(adapter);
			} else {
				checkItemCount();
			}
		}
		// Gift mode always runs the presentability check, and its callback replaces any adapter
		// set above.
		if(!isShoppingList) {
			checkItemCount();
		} else {
			// Matches the all-checked state set above.
			totalCnt = shoppingList.size();
			txtItemCnt.setText(getString(R.string.m_item_total_count, totalCnt));
		}
	}

	/**
	 * Refreshes the total from the checked items. It returns early if the total view is absent;
	 * the gift footer also shows the balance left, e.g. a balance of 500 with a total of 120 shows
	 * 380.
	 */
	private void updateCurrentDonaBalance() {
		totalCost = nowTotalCost();
		TextView txtTotal = (TextView) findViewById(R.id.i_txt_total);
		if(txtTotal == null) return;
		
		txtTotal.setText(String.valueOf(totalCost));
		if(isShoppingList == false) {
			((TextView)findViewById(R.id.i_txt_remaining_dona)).setText(String.valueOf(totalDona-totalCost));
		}
	}
	
	/**
	 * Sums the checked items, multiplying by count when buying plants in shopping mode or when the
	 * changeable-count option is on. Example: A (price 100, count 3, checked) and B (price 50,
	 * count 2, unchecked) give 300 with counts and 100 without.
	 */
	private int nowTotalCost()
	{
		int totalCost = 0;
		// 個数を変更できる場合は個数分の価格を合計する
		if(buyItemType == ITEM_TYPE.ROOM_ITEM_PLANT && isShoppingList || isChangeableItemCount()){
			for (CommonItemM item : shoppingList) 
				if(item.ui_checked){
					totalCost += item.price*item.count;
				}
				
		}else{
			for (CommonItemM item : shoppingList) 
				if(item.ui_checked){
					totalCost += item.price;
				}
		}
		
		return totalCost;
	}
	
	/**
	 * Sends the present info request that fits the item type and mode, and every request reports
	 * to callback. FACE_ITEM sends item number and type pairs; the others send only item numbers.
	 */
	private void getCheckPresentableThread(final PocketColonyCompleteListener callback) {
		
		if(buyItemType == ITEM_TYPE.FACE_ITEM) {
			PresentThread.infoSimpleItem(retrieveItemNumberType(),  PresentType.MY_ITEM, ItemKind.FACE_ITEM, callback);
		} else {
				
	    	// Numbers of all items, checked or not, in list order.
	    	final List<Integer> itemNums = retrieveItemNumber();
			
			if(buyItemType == ITEM_TYPE.USER_ITEM) {
				if(inShop)  //ショップ
				{
					PresentThread.info(itemNums, PresentThread.PresentType.BUY_AND_PRESENT, ItemKind.USER_ITEM, callback);
				}
				else
				{  
					PresentThread.info(itemNums, PresentThread.PresentType.MY_ITEM, ItemKind.USER_ITEM, callback);
				}
			}
			else if(buyItemType == ITEM_TYPE.PET_ITEM_FASHION && !inShop){
				// Pet fashion outside the shop uses the dog or cat kind by planet and sends the
				// planet ordinal; in shop mode it falls through to the final else.
				PresentThread.info(itemNums,  PresentThread.PresentType.PET,((planetType == PLANET_TYPE.PLANET_TYPE_DOG) ? ItemKind.PET_DOG_FASHION : ItemKind.PET_CAT_FASHION), callback, planetType.ordinal());
			}
			else if(buyItemType == ITEM_TYPE.PLANET_TREE_HARVEST){
				
				PresentThread.info(itemNums,  PresentThread.PresentType.TREE, ItemKind.FOOD_INGREDIENT, callback);
				
			}
			else if(buyItemType == ITEM_TYPE.PLANET_ITEM) {
				if(inShop) {
					PresentThread.info(itemNums, PresentThread.PresentType.BUY_AND_PRESENT, ItemKind.PLANET, callback, planetType.ordinal());
				} else {
					PresentThread.info(itemNums, PresentThread.PresentType.MY_ITEM, ItemKind.PLANET, callback, planetType.ordinal());
				}
			}
			else if(buyItemType == ITEM_TYPE.ROOM_ITEM_INTERIOR || buyItemType == ITEM_TYPE.ROOM_ITEM_OTHER) {					
				// For room items, saved cooking is tested first, then saved ingredient, then
				// after-cook, then shop mode; the first flag set picks the kind.
				if(isSavedCooking) {
					PresentThread.info(itemNums, PresentThread.PresentType.MY_ITEM, ItemKind.DISH_FOOD, callback);
				}
				else if(isSavedIngredient) {
					PresentThread.info(itemNums, PresentThread.PresentType.MY_ITEM, ItemKind.FOOD_INGREDIENT, callback);
				}

				else if(isAfterCook) {
					PresentThread.info(itemNums, PresentThread.PresentType.COOK, ItemKind.DISH_FOOD, callback);
				}												
				else if(inShop) {// ショップ
					PresentThread.info(itemNums, PresentThread.PresentType.BUY_AND_PRESENT, ItemKind.ROOM, callback);
				} else {
					PresentThread.info(itemNums, PresentThread.PresentType.MY_ITEM, ItemKind.ROOM, callback);
				}
				
			} else if(buyItemType == ITEM_TYPE.ROOM_ITEM_PLANT) {
				
				if(inShop) {
					PresentThread.info(itemNums, PresentThread.PresentType.BUY_AND_PRESENT, ItemKind.ROOM, callback);
				} else {
					// Outside the shop no request is sent for plants; only the warning dialog may
					// show.
					if(mShouldPopUpPresent) {
						// The gift fee shown in the warning comes from the startup parameters.
						final int present_fee = PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.dona_cost.present_fee;
						final String msg = ShoppingListHandler.this.getString(R.string.m_gift_warning, present_fee);
						showDialog(58773, CautionDialog.makeBundle(getString(R.string.l_gift_warning), msg));
					}
				}
			} else {
				// Types not matched above send no request; only the warning may show.
				if(mShouldPopUpPresent) {
					final int present_fee;
					String msg = null;
					// Planet ordinal 2 uses p2_present_fee and its own message string.
					if(planetType.ordinal() == 2){
						present_fee = PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.dona_cost.p2_present_fee;
						msg = ShoppingListHandler.this.getString(R.string.m_gift_warning_nagu, present_fee);
					}else{
						present_fee = PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.dona_cost.present_fee;
						msg = ShoppingListHandler.this.getString(R.string.m_gift_warning, present_fee);
					}
					
					showDialog(58773, CautionDialog.makeBundle(ShoppingListHandler.this.getString(R.string.l_gift_warning), msg));
				}
			}
		}
	}

	/**
	 * Asks the server about every listed item. In shopping mode this returns owned counts; in gift
	 * mode it returns giftability, counts and the delivery fee. The callback then updates the
	 * items and rebuilds the list.
	 */
	private void checkItemCount() {
		final List<Integer> itemNums = retrieveItemNumber();
		if(isShoppingList) {
			PocketColonyListener listener = new PocketColonyListener((AbsoluteActivity)getActivity(), false) {
				
				@Override
				protected void onComplete(final JsonResultModel result, final Object resultData) {
					// The callback hands its view work to the UI thread with runOnUiThread.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showLoading(false, null);
							// On success each local item takes the cnt of the first result whose
							// file name matches; unmatched items keep their count.
							if(result.isSuccess() && resultData != null) {
								ChkHavingResultData data = (ChkHavingResultData) resultData;
								if(data.itemlist != null) {
									for(CommonItemM item : shoppingList) {
										for(ChkHavingResultData.Item tmp : data.itemlist) {
											String name = item.buildFileName();
											// For hair items every "hair" in the local name is
											// replaced with "thair" before the comparison.
											if(TextUtils.equals(item.itemtype, "hair")) {
												name = name.replace("hair", "thair");
											}
											if(TextUtils.equals(name, tmp.buildFileName())) {
												item.count = tmp.cnt;
												break;
											}
											
										}
									}
									PurchaseAdapter adapter = new PurchaseAdapter(ShoppingListHandler.this.getActivity(), shoppingList, isShoppingList, buyItemType, iconImageManager);
									// This adapter is always put in shop mode, whatever inShop
									// holds.
									adapter.setInShop(true);
									adapter.setSubOption(subOption);
									setNewListData(adapter);
								}
								// Success returns here even when itemlist is null, leaving the
								// list as it was.
								return;
							}
							Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_loading_data_fail), getString(R.string.m_loading_data_fail));
							showDialog(58764, bundle);
						}
					});
				}
			};
			
			// Only user items, planet items and room interior items send this query.
			if(buyItemType == ITEM_TYPE.USER_ITEM) {
				UserItemThread.shopChkHaving(itemNums, listener);
			} else if(buyItemType == ITEM_TYPE.PLANET_ITEM) {
				PlanetThread.shopChkHaving(itemNums, listener);
			} else if(buyItemType == ITEM_TYPE.ROOM_ITEM_INTERIOR) {
				RoomThread.shopChkhaving(itemNums, listener);
			}
		} else {
			PocketColonyListener listener = new PocketColonyListener((AbsoluteActivity)getActivity(), false) {
				
				@Override
				protected void onComplete(final JsonResultModel result, final Object resultData) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
													
							// The warning text is built first because both dialog paths below use
							// it.
							String msg = null;
							
							if(planetType.ordinal() == 2){
								final int present_fee = PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.dona_cost.p2_present_fee;
								msg = ShoppingListHandler.this.getString(R.string.m_gift_warning_nagu, present_fee);
							}else{
								final int present_fee = PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.dona_cost.present_fee;
								msg = ShoppingListHandler.this.getString(R.string.m_gift_warning, present_fee);
							}
							
							if(result.isSuccess() && resultData != null) {
								final PresentM.InfoResultData data = (PresentM.InfoResultData) resultData;
								// The delivery fee is stored before datas is checked, so it is set
								// even when there are no items.
								mDeliveryFee = data.deliveryfee;
								if(data.datas != null) {
									boolean isThairExisting = false;
									for(PresentM.InfoResultData.Item item : data.datas) {
										// A server "thair" item is compared to local items as
										// "hair", the reverse of the mapping in the shopping
										// branch.
										boolean isThair = TextUtils.equals(item.itemtype, "thair");
										if(buyItemType == ITEM_TYPE.USER_ITEM && isThair) {
											isThairExisting = true;
										}
										for(CommonItemM target : shoppingList) {
											String itemType = isThair ? "hair" : item.itemtype; 
											// The key is itemno and type joined by an underscore,
											// e.g. item 5 of type hair gives "5_hair", compared
											// with each local buildFileName.
											if(TextUtils.equals(String.format(Locale.getDefault(), "%s_%s", item.itemno, itemType), target.buildFileName())) {
												target.presentyn = item.presentyn;
												// Items that cannot be given are unchecked and skip
												// the count update.
												if(target.isPresent() == false) {
													target.ui_checked = false;
													continue;
												}
												// The post-decrement gives target the server count
												// before it drops. With a count of 2, the first
												// matching target gets 2 and a second match gets 1.
												target.count = item.count--;
												if(target.count > 0) {
													target.ui_checked = true;
													// Paid gifts from the user's own items cost the
													// delivery fee, not the item price, so with a fee of
													// 30 and three checked items the total is 90.
													if(!inShop && !isFree) target.price = mDeliveryFee;
												} else {
													// In shop mode, items with no count stay checked,
													// since they are bought before being sent.
													if(!inShop) target.ui_checked = false;
												}
											}
										}
										
										// Runs after each server item, so the shown total follows
										// the items updated so far.
										updateCurrentDonaBalance();
									}
									// Without user-item thair entries, the list is rebuilt at once
									// through onRequestUiAction.
									if(isThairExisting == false ) {
										if(mShouldPopUpPresent) {
											final Bundle bundle = CautionDialog.makeBundle(getString(R.string.l_gift_warning), msg);
											showDialog(58773, bundle);
										}
										onRequestUiAction(ALSL_ACTION_ID.ON_DOWNLOAD_WITH_KEY_COMPLETE, "", -1);
										return;
									}
									// Collects a key and checksum for each thair image and starts
									// the native download; the list is rebuilt only when
									// ON_DOWNLOAD_WITH_KEY_COMPLETE reaches onRequestUiAction.
									DownloadM downloadM = new DownloadM();
									ArrayList<DownloadM.Item> arrayList = new ArrayList<DownloadM.Item>();
									for(final PresentM.InfoResultData.Item item : data.datas) {
										if(!item.itemtype.equals("thair")) continue;
										DownloadM.Item downItem = new DownloadM.Item();
										downItem.key = item.buildKeyWithPng("A", "T");
										downItem.chksum = item.pngchksum;
										arrayList.add(downItem);
									}
									downloadM.items = arrayList;
									JNIInterface.nDownloadWithKey(ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_WITH_KEY_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(downloadM), 1);
									if(mShouldPopUpPresent) {
										final Bundle bundle = CautionDialog.makeBundle(getString(R.string.l_gift_warning), msg);
										showDialog(58773, bundle);
									}
									return;
								}
								// Success without datas still rebuilds the list from the current
								// items.
								onRequestUiAction(ALSL_ACTION_ID.ON_DOWNLOAD_WITH_KEY_COMPLETE, "", -1);
								return;
							}
							// On failure the error dialog shows the server message, or a default
							// loading-failure text when there is none.
							String errorMsg = ErrorMessageUtil.makeErrorMessage(result, getString(R.string.m_loading_data_fail));
							Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_loading_data_fail), errorMsg);
							showDialog(58764, bundle);
						}
					});
				}
			};
			
			getCheckPresentableThread(listener);
		}
	}

	@Override
	public boolean handlePopupButtons(View v, int dialogId, Object arg) {

		// Confirming the purchase buys through FoodThread for food and through the item threads
		// otherwise.
		if(dialogId == 37675 && v.getId() == R.id.i_btn_positive) {
			if(isFood) {
				buyFoods();
			} else {
				buyItems();
			}
			return true;
		} else if(dialogId == 37709 && v.getId() == R.id.i_btn_positive) {
			// Opens the dona purchase flow from the low-balance shopping dialog; the result comes
			// back under request 37724.
			Intent i = new Intent(getBaseContext(), AgeConfirmActivity.class );
			i.putExtra("data_key_dona", true);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP );
			startActivityForResult(i, 37724);
			return true;
		}else if(isShoppingList && ((buyItemType == ITEM_TYPE.ROOM_ITEM_PLANT) || isChangeableItemCount()) && v.getId() == R.id.i_btn_confirm){
			CommonItemM target = shoppingList.get(position);
			((TextView)view.findViewById(R.id.i_txt_item_total_count)).setText(String.valueOf(target.count));
			
			int nowTotalCost = nowTotalCost();
			int itemCount = 0;
			for (CommonItemM item : shoppingList) {
				if(item.ui_checked) {
					itemCount++;
				}
			}
			txtItemCnt.setText(ShoppingListHandler.this.getString(R.string.m_item_total_count, itemCount));
			TextView txtTotal = (TextView) findViewById(R.id.i_txt_total);
			txtTotal.setText(String.valueOf(nowTotalCost));
		} else if(dialogId == 37726 && v.getId() == R.id.i_btn_positive) {
			// Same flow as the shopping low-balance case, also flagging ba_dona_not_enough.
			Intent i = new Intent(getBaseContext(), AgeConfirmActivity.class );
			i.putExtra("data_key_dona", true);
			i.putExtra("ba_dona_not_enough", true);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(i, 37724);
			return true;
		}
		
		return super.handlePopupButtons(v, dialogId, arg);
	}

	/**
	 * Buys the checked items with the thread for buyItemType; on success it puts the list in the
	 * result and leaves the screen, and on failure it shows the server error and stays.
	 */
	private void buyItems() {		
		final List<Integer> selected = retrieveSelectedItemNumber();
		
		showLoading(true, getString(R.string.m_purchasing));
		PocketColonyListener listener = new PocketColonyListener((AbsoluteActivity)getActivity(), false) {

			@Override
			protected void onComplete(final JsonResultModel result, Object resultData) {
				
				DebugManager.printLog("buy result? " + result.isSuccess() + ", " + result.getMessage());
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showLoading(false, "");
						if(result.isSuccess() == false) {
							Bundle bundle = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
							showDialog(58764, bundle);
							return;
						}
						// ROOM_ITEM_OTHER results also carry the payment type, item type and shop
						// mode; other types carry the list and needCallback.
						if(buyItemType != null && buyItemType == ITEM_TYPE.ROOM_ITEM_OTHER) {
							Intent data = new Intent();
							data.putExtra("ba_shopping_list", shoppingList);
							data.putExtra("ba_payment_type", paymentType);
							data.putExtra("ba_item_type", buyItemType);
							data.putExtra("ba_shop_mode", inShop);
							ShoppingListHandler.this.setResult(Activity.RESULT_OK, data);
							onBackPressed();
						} else {
							Intent intent = new Intent();
							intent.putExtra("ba_shopping_list", shoppingList);
							intent.putExtra("ba_need_callback", needCallback);
							ShoppingListHandler.this.setResult(Activity.RESULT_OK, intent);
							onBackPressed();
						}
						
					}
				});
				
			}
		};
		
		// Item types other than these send no purchase request.
		if(buyItemType == ITEM_TYPE.USER_ITEM) {
			UserItemThread.shopBuy(selected, listener);
		} else if(buyItemType == ITEM_TYPE.ROOM_ITEM_INTERIOR || buyItemType == ITEM_TYPE.ROOM_ITEM_OTHER || buyItemType == ITEM_TYPE.ROOM_ITEM_PLANT) {
			RoomThread.shopBuy(selected, listener);
		} else if(buyItemType == ITEM_TYPE.PLANET_ITEM) {
			PlanetThread.shopBuy(selected, listener);
		}
		
	}

	/**
	 * Same flow as buyItems through FoodThread; the non-ROOM_ITEM_OTHER result also carries the
	 * item type.
	 */
	private void buyFoods() {
		final List<Integer> selected = retrieveSelectedItemNumber();
		
		showLoading(true, getString(R.string.m_purchasing));
		PocketColonyListener listener = new PocketColonyListener((AbsoluteActivity)getActivity(), false) {

			@Override
			protected void onComplete(final JsonResultModel result, Object resultData) {
				
				DebugManager.printLog("buy result? " + result.isSuccess() + ", " + result.getMessage());
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showLoading(false, "");
						if(result.isSuccess() == false) {
							Bundle bundle = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
							showDialog(58764, bundle);
							return;
						}
						if(buyItemType != null && buyItemType == ITEM_TYPE.ROOM_ITEM_OTHER) {
							Intent data = new Intent();
							data.putExtra("ba_shopping_list", shoppingList);
							data.putExtra("ba_payment_type", paymentType);
							data.putExtra("ba_item_type", buyItemType);
							data.putExtra("ba_shop_mode", inShop);
							ShoppingListHandler.this.setResult(Activity.RESULT_OK);
							ShoppingListHandler.this.setResult(Activity.RESULT_OK, data);
							onBackPressed();
						} else {
							Intent intent = new Intent();
							intent.putExtra("ba_shopping_list", shoppingList);
							intent.putExtra("ba_need_callback", needCallback);
							intent.putExtra("ba_item_type", buyItemType);
							ShoppingListHandler.this.setResult(Activity.RESULT_OK);
							ShoppingListHandler.this.setResult(Activity.RESULT_OK, intent);
							onBackPressed();
						}
						
					}
				});
				
			}
		};
		
		FoodThread.shopBuy(selected, listener);
		
	}
	
	@Override
	public boolean handleButtons(View v) {
		int id = v.getId();
		
		if(id == R.id.i_btn_buy) {
			
			if(isShoppingList) {
				
				// Shopping checks in order: nothing checked, then balance below total (dialog
				// 37709, leading to dona purchase), then a purchase confirm (dialog 37675).
				if(isOkToProceed() == false) {
					Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_no_item_to_buy), getString(R.string.m_no_item_to_buy));
					showDialog(58764, bundle);
				} else if(totalDona < nowTotalCost()) {
					Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_confirm_purchase), getString(R.string.m_purchase_dona_not_enough), 2, 37709);
					showDialog(58764, bundle);
				} else {
					Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_confirm_purchase), getString(R.string.m_want_to_purchase), 2, 37675);
					showDialog(58764, bundle);
				}
			} else {
				
				if(isOkToProceed() == false) {
					Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_present), getString(R.string.m_no_item_to_buy));
					showDialog(58764, bundle);
					return true;
				} else if(totalDona - nowTotalCost() < 0){
					Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_not_enough_dona), getString(R.string.m_not_enough_dona), 2, 37726);
					showDialog(58764, bundle);
					return true;
				} else {
					//プレゼントメッセージ選択
					Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
					intent.putExtra(BUNDLE_KEY_PREVIOUS_LIST_ID, mPreviousListId);
					intent.putExtra("comlistid", ListId.PRESENT_MSG);
					intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
					intent.putExtra("ba_free", isFree);
					intent.putExtra("ba_shopping_list", shoppingList);
					intent.putExtra("ba_shop_mode", inShop);
					intent.putExtra("ba_item_type", buyItemType);
					intent.putExtra("ba_saved_cooking", isSavedCooking);
					intent.putExtra("ba_saved_ingredient", isSavedIngredient);
					intent.putExtra("ba_food_recipe_id", recipe_id);

					intent.putExtra("ba_after_cook", isAfterCook);
					intent.putExtra("ba_helper", isHelper);
					intent.putExtra("ba_food_make_count", makecount);
					intent.putExtra("ba_food_cook_point_willget", cookpoint_willget);
					intent.putExtra("ba_recipe_get_flg", isRecipeGet);
					intent.putExtra("ba_tree_present", isTreePresent);
					intent.putExtra("ba_b_from_itemlist", isFromItemlist);
					intent.putExtra("ba_planetno", planetType.ordinal());
					intent.putExtra("ba_need_callback", this.needCallback);
					// Its result returns to onActivityResult under 37679.
					startActivityForResult(intent, 37679);
				}
			}
			
			return true;
		} else if(id == R.id.i_btn_close_all || id == R.id.i_btn_back_header) {
			onBackPressed();
			return true;
		} else if(id == R.id.i_btn_note_header) {
			String msg = null;
			
			// The note button shows the same gift warning as the present check, with the fee
			// chosen by planet.
			if(planetType.ordinal() == 2){
				final int present_fee = PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.dona_cost.p2_present_fee;
				msg = ShoppingListHandler.this.getString(R.string.m_gift_warning_nagu, present_fee);
			}else{
				final int present_fee = PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.dona_cost.present_fee;
				msg = ShoppingListHandler.this.getString(R.string.m_gift_warning, present_fee);
			}
			
			showDialog(58773, CautionDialog.makeBundle(getString(R.string.l_gift_warning), msg));
		} else if (id == R.id.i_btn_dona_plus) {
			// Opens the dona purchase flow without waiting for a result.
			Intent i = new Intent(getBaseContext(), AgeConfirmActivity.class );
			i.putExtra("data_key_dona", true);
			startActivity(i);
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean onClosePressed() {
		if(isAfterCook) {
			JNIInterface.set(ALI_SET_ID.SET_DISP_EAT_MENU.value(), "");
		}
		
		
		if(isFood) {
			Intent intent = new Intent();
			intent.putExtra("ba_shopping_list", shoppingList);
			setResult(Activity.RESULT_CANCELED);
			setResult(Activity.RESULT_CANCELED, intent);
			onBackPressed();
			return true;
		}
		
		// isFood has already returned above, so only isAfterCook reaches false here, without
		// calling onBackPressed.
		if(isAfterCook || isFood) return false;
		onBackPressed();
		return true;
	}

	/**
	 * true when at least one item is checked; an empty list gives false.
	 */
	private boolean isOkToProceed() {
		for (CommonItemM item : shoppingList) {
			if(item.ui_checked) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		CommonItemM target = this.shoppingList.get(pos);
		
		if( !inShop && target.count < 1 )
			return;
		
		if( ! ( inShop || target.isPresent() ) )
			return;
		
		if(!TextUtils.isEmpty(target.presentyn) && !target.isPresent()) return;

		// The row id is compared with the plus-seed view id. A match opens the count dialog for
		// the item and saves the row for handlePopupButtons.
		if (id == view.findViewById(R.id.i_img_plus_seed_count).getId()) {
			// 個数選択ダイアログを開く
			Bundle args = new Bundle();
			args.putSerializable("seedItem", target);
			showDialog(58805, args);
			
			this.view = view;
			this.position = pos;
			
		} else {
			// Any other tap flips the check and recomputes the total. For example, with 3 items
			// checked, unchecking one shows 2 in shopping mode.
			target.ui_checked = !target.ui_checked;
				
				totalCost = nowTotalCost();
			
			(view.findViewById(R.id.i_btn_check)).setSelected(target.ui_checked);
			((TextView)findViewById(R.id.i_txt_total)).setText(String.valueOf(totalCost));
			if(isShoppingList == false) {
				((TextView)findViewById(R.id.i_txt_remaining_dona)).setText(String.valueOf(totalDona - totalCost));
			} else {
				if(target.ui_checked) {
					txtItemCnt.setText(ShoppingListHandler.this.getString(R.string.m_item_total_count, ++totalCnt));
				} else {
					txtItemCnt.setText(ShoppingListHandler.this.getString(R.string.m_item_total_count, --totalCnt));
				}
			}
			// The buy button is enabled only while some item is checked.
			if(shoppingList != null) {
				boolean isEnabled = false;
				for (CommonItemM item : shoppingList) {
					if(item.ui_checked) {
						isEnabled = true;
						break;
					}
				}
				findViewById(R.id.i_btn_buy).setEnabled(isEnabled);
			} else {
				findViewById(R.id.i_btn_buy).setEnabled(false);
			}
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

		DebugManager.printLog("----------- requestCode = " + requestCode + " resultCode = " + resultCode + " ------------");
		if(requestCode == 37679
				 && (resultCode == Activity.RESULT_OK
						 		|| resultCode == 7
						 		|| resultCode == 13
						 		|| resultCode == 24
						 		|| resultCode == 26
						 		|| resultCode == 27)
						){
			setResult(resultCode, data);
			finish();
			overridePendingTransition(0, R.anim.ani_exit);
			
			return true;
		}				
		
		return super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	@Override
	public boolean onBackPressed() {
		
		if(isFromItemlist) {
			JNIInterface.set(ALI_SET_ID.SET_DISP_ITEMLIST_MSG.value(), "");
		}
		
		if(isAfterCook) {
			JNIInterface.set(ALI_SET_ID.SET_DISP_EAT_MENU.value(), "");
		}
		
		// Pet fashion outside the shop reports RESULT_OK even when leaving by back.
		if(buyItemType == ITEM_TYPE.PET_ITEM_FASHION){
			if(inShop == false){		//ペットファッション
				ShoppingListHandler.this.setResult(Activity.RESULT_OK);
			}
		}
		
		
		finish();
		overridePendingTransition(0, R.anim.ani_exit);
		
		return true;
	}
	
	@Override
	public void finalize() {
		
	}

	@Override
	public void onRequestUiAction(ALSL_ACTION_ID action_id, Object... object) {
		switch (action_id) {
		case ON_DOWNLOAD_WITH_KEY_COMPLETE:
			
			dAdapter = new PurchaseAdapter(getActivity(), shoppingList, isShoppingList, buyItemType, iconImageManager);
			dAdapter.setInShop(inShop);
			dAdapter.setSubOption(subOption);
			setNewListData(dAdapter);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Scales the top layout by mFactorSW. In shopping mode it also sizes and decorates the dona
	 * box, plus button and item count label; both modes size the three top corner images.
	 */
	private View fitTopLayout(View v) {
		
		if(isShoppingList) {
			final LinearLayout layout = (LinearLayout) v.findViewById(R.id.i_lay_bgi_dona_box);
			LayoutUtil.setPositionAndSize(LayoutType.FRAME, layout, (int) (mFactorSW*10), -100000, (int) (mFactorSW*194), (int) (mFactorSW*72));
			mRmpManager.addBackgroundBitmap(layout, R.drawable.bgi_dona_box);
			
			LayoutUtil.setMargin(LayoutType.LINEAR, v.findViewById(R.id.i_txt_cur_dona), -100000, -100000, -100000, -100000);
			((TextView) v.findViewById(R.id.i_txt_cur_dona)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW*23));
			((TextView) v.findViewById(R.id.i_txt_cur_dona)).setPadding(0, 0, (int) (mFactorSW*5), (int) (mFactorSW*5));
			
			Button button = (Button) v.findViewById(R.id.i_btn_dona_plus);
			LayoutUtil.setMarginAndSize(LayoutType.LINEAR, button, -100000, -100000, -100000, -100000, (int)(mFactorSW*58), (int)(mFactorSW*66));
			
			TextView tv = (TextView) v.findViewById(R.id.i_txt_item_total_count);
			LayoutUtil.setMarginAndSize(LayoutType.FRAME, tv, -100000, -100000, (int)(mFactorSW*10), -100000, (int)(mFactorSW*268), (int)(mFactorSW*44));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW*23));
			mRmpManager.addBackgroundBitmap(tv, R.drawable.bgi_item_total_count);
			
			LayoutUtil.setMargin(LayoutType.FRAME, v.findViewById(R.id.bg_popuplist), (int) (mFactorSW*15), 0, (int) (mFactorSW*15), 0);
			
			ImageView iv = (ImageView) v.findViewById(R.id.bg_popuplist_mr_sub);
			LayoutUtil.setSize(LayoutType.LINEAR, iv, (int) (mFactorSW*22), -100000);
			mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mr);
			
			iv = (ImageView) v.findViewById(R.id.bg_popuplist_ml_sub);
			LayoutUtil.setSize(LayoutType.LINEAR, iv, (int) (mFactorSW*22), -100000);
			mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_ml);
		} else {
			LayoutUtil.setMargin(LayoutType.FRAME, v.findViewById(R.id.bg_popuplist_top), (int) (mFactorSW*15), 0, (int) (mFactorSW*15), 0);
		}
		
		ImageView imageView = (ImageView) v.findViewById(R.id.bg_popuplist_lt);
		LayoutUtil.setSize(LayoutType.LINEAR, imageView, (int) (mFactorSW*22), (int) (mFactorSW*22));
		mRmpManager.addBackgroundBitmap(imageView, R.drawable.bg_popuplist_lt);

		imageView = (ImageView) v.findViewById(R.id.bg_popuplist_mt);
		LayoutUtil.setSize(LayoutType.LINEAR, imageView, -100000, (int) (mFactorSW*22));
		mRmpManager.addBackgroundBitmap(imageView, R.drawable.bg_popuplist_mt);
		
		imageView = (ImageView) v.findViewById(R.id.bg_popuplist_rt);
		LayoutUtil.setSize(LayoutType.LINEAR, imageView, (int) (mFactorSW*22), (int) (mFactorSW*22));
		mRmpManager.addBackgroundBitmap(imageView, R.drawable.bg_popuplist_rt);

		return v;
	}
	

	/**
	 * Scales the side margins and side strips of the body frame.
	 */
	private View fitBodyLayout(View v) {
		LayoutUtil.setMargin(LayoutType.FRAME, v.findViewById(R.id.bg_popuplist_middle), (int) (mFactorSW*15), -100000, (int) (mFactorSW*15), -100000);
		
		LayoutUtil.setSize(LayoutType.LINEAR, v.findViewById(R.id.bg_popuplist_ml), (int) (mFactorSW*22), -100000);
		LayoutUtil.setSize(LayoutType.LINEAR, v.findViewById(R.id.bg_popuplist_mr), (int) (mFactorSW*22), -100000);
		return v;
	}
	
	/**
	 * Scales the footer frame and corners, then lays out the total and buy button (shopping) or
	 * the balance, total and remaining fields (gift).
	 */
	private View fitFooterLayout(View v) {
		
		LayoutUtil.setMargin(LayoutType.FRAME, v.findViewById(R.id.bg_popuplist_bottom), (int) (mFactorSW*15), -100000, (int) (mFactorSW*15), (int) (mFactorSW*15));
		
		LayoutUtil.setSize(LayoutType.LINEAR, v.findViewById(R.id.bg_popuplist_ml_btm), (int) (mFactorSW*22), -100000);
		LayoutUtil.setSize(LayoutType.LINEAR, v.findViewById(R.id.bg_popuplist_mr_btm), (int) (mFactorSW*22), -100000);
		LayoutUtil.setSize(LayoutType.LINEAR, v.findViewById(R.id.bg_popuplist_lb), (int) (mFactorSW*22), (int) (mFactorSW*46));
		LayoutUtil.setSize(LayoutType.LINEAR, v.findViewById(R.id.bg_popuplist_mb), -100000, (int) (mFactorSW*46));
		LayoutUtil.setSize(LayoutType.LINEAR, v.findViewById(R.id.bg_popuplist_rb), (int) (mFactorSW*22), (int) (mFactorSW*46));
		
		if(isShoppingList) {
			LayoutUtil.setPositionAndSize(LayoutType.FRAME, v.findViewById(R.id.i_txt_total), (int) (mFactorSW*10), -100000, (int) (mFactorSW*336), (int) (mFactorSW*80));
			v.findViewById(R.id.i_txt_total).setPadding(0, 0, (int) (mFactorSW*55), 0);
			((TextView) v.findViewById(R.id.i_txt_total)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW*24));
			
			LayoutUtil.setMarginAndSize(LayoutType.FRAME, v.findViewById(R.id.i_btn_buy), (int) (mFactorSW*10), -100000, (int) (mFactorSW*10), -100000, (int) (mFactorSW*208), (int) (mFactorSW*84));
		} else {
			LayoutUtil.setSize(LayoutType.LINEAR, v.findViewById(R.id.i_txt_cur_dona), (int) (mFactorSW*286), (int) (mFactorSW*38));
			LayoutUtil.setPosition(LayoutType.LINEAR, v.findViewById(R.id.i_txt_cur_dona), (int) (mFactorSW*10), -100000);
			v.findViewById(R.id.i_txt_cur_dona).setPadding(0, 0, (int) (mFactorSW*50), 0);
			((TextView) v.findViewById(R.id.i_txt_cur_dona)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW*20));
			
			LayoutUtil.setSize(LayoutType.LINEAR, v.findViewById(R.id.i_txt_total), (int) (mFactorSW*286), (int) (mFactorSW*38));
			LayoutUtil.setPosition(LayoutType.LINEAR, v.findViewById(R.id.i_txt_total), (int) (mFactorSW*10), -100000);
			v.findViewById(R.id.i_txt_total).setPadding(0, 0, (int) (mFactorSW*50), 0);
			((TextView) v.findViewById(R.id.i_txt_total)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW*20));
			
			LayoutUtil.setSize(LayoutType.LINEAR, v.findViewById(R.id.i_txt_remaining_dona), (int) (mFactorSW*286), (int) (mFactorSW*38));
			LayoutUtil.setPosition(LayoutType.LINEAR, v.findViewById(R.id.i_txt_remaining_dona), (int) (mFactorSW*10), -100000);
			v.findViewById(R.id.i_txt_remaining_dona).setPadding(0, 0, (int) (mFactorSW*50), 0);
			((TextView) v.findViewById(R.id.i_txt_remaining_dona)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW*20));
			
			LayoutUtil.setSize(LayoutType.FRAME, v.findViewById(R.id.i_btn_buy), (int) (mFactorSW*256), (int) (mFactorSW*126));
			LayoutUtil.setMargin(LayoutType.FRAME, v.findViewById(R.id.i_btn_buy), 0, 0, (int) (mFactorSW*10), 0);
		}
		
		return v;
	}
	
	/**
	 * Numbers of all items in list order, checked or not; duplicates are kept.
	 */
	private List<Integer> retrieveItemNumber() {
		List<Integer> itemNums = new ArrayList<Integer>();
		for(final CommonItemM item : this.shoppingList) {
			itemNums.add(item.itemno);
		}
		return itemNums;
	}
	
	/**
	 * Item number and type pairs for every item, used by the FACE_ITEM present check.
	 */
	private List<SimpleItemM> retrieveItemNumberType() {
		List<SimpleItemM> itemNums = new ArrayList<SimpleItemM>();
		for(final CommonItemM item : this.shoppingList) {
			SimpleItemM value = new SimpleItemM();
			value.itemno = item.itemno;
			value.itemtype = item.itemtype;
			itemNums.add(value);
		}
		return itemNums;
	}
	
	/**
	 * Numbers of checked items for a purchase request. Where counts can change, a number repeats
	 * once per unit, e.g. item 12 with count 3 gives [12, 12, 12].
	 */
	private List<Integer> retrieveSelectedItemNumber() {
		List<Integer> itemNums = new ArrayList<Integer>();
		for(final CommonItemM item : this.shoppingList) {
			if(item.ui_checked) {
				// 個数を変更できる場合は個数分だけ追加する
				if(!buyItemType.equals(ITEM_TYPE.ROOM_ITEM_PLANT)&& !isChangeableItemCount()){
					itemNums.add(item.itemno);
				}else{
					for (int i = 0; i < item.count; i++) {
						itemNums.add(item.itemno);
					}
				}
			}
		}
		return itemNums;
	}
	
	private boolean isChangeableItemCount() {
		// The containsKey test keeps a missing option from being unboxed from null; a missing key
		// counts as false.
		return subOption.containsKey(PurchaseAdapter.Option.CHANGEABLE_ITEM_COUNT) && subOption.get(PurchaseAdapter.Option.CHANGEABLE_ITEM_COUNT);
	}
	
}
