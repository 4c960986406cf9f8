/*
 * Runs a list screen that either buys items (shopping-list mode) or picks items to send as a
 * present, depending on the isShoppingList flag given to the constructor. initList reads the item
 * list and options from the Bundle and marks every item checked. In present mode it then asks the
 * server which items can be sent and in what count; in shopping-list mode it may ask which items
 * are already held. The adapter is built from that answer. nowTotalCost sums the checked items and
 * is redrawn on each tap. The buy button either confirms and calls PetFoodItemThread.shopBuy or
 * passes all state to the present message screen, and results go back to the caller through
 * setResult followed by onBackPressed.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.app.Activity;
import android.content.Intent;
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
import java.util.List;
import java.util.Locale;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AbsoluteActivity;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.adapter.PurchaseAdapter;
import jp.elbeza.pocketcolony.activity.billing.AgeConfirmActivity;
import jp.elbeza.pocketcolony.activity.dialog.CautionDialog;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.data.DownloadM;
import jp.elbeza.pocketcolony.service.common.ChkHavingResultData;
import jp.elbeza.pocketcolony.service.common.CommonItemM;
import jp.elbeza.pocketcolony.service.pet.food.PetFoodItemThread;
import jp.elbeza.pocketcolony.service.pet.food.PetFoodItemThread.PurchaseItem;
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

public class PetFoodShoppingListHandler extends AbstractBaseListUIHandler {

	public static final double FONT_RATE = 0.039;

	/**
	 * Boolean extra that controls whether the gift caution dialog pops up after the present check;
	 * initList defaults it to true when the key is absent.
	 */
	public static final String BUNDLE_KEY_SHOULD_POP_UP_PRESENT = "bundle_key_should_pop_up_present";
	/**
	 * Extra key under which mPreviousListId is passed to the present message screen started from
	 * handleButtons.
	 */
	public static final String BUNDLE_KEY_PREVIOUS_LIST_ID = "bundle_key_previous_list_id";
	/**
	 * Adapter built in onRequestUiAction; the other adapters in this class are local and handed
	 * straight to the list.
	 */
	private PurchaseAdapter dAdapter;
	/**
	 * Dona currently held, read from PocketColonyDirector in initList and again in onResume;
	 * compared against nowTotalCost before buying or sending.
	 */
	private int totalDona ;
	/**
	 * Last value computed by nowTotalCost and shown in i_txt_total; refreshed by
	 * updateCurrentDonaBalance and onItemClick.
	 */
	private int totalCost ;
	/**
	 * Row view saved by onItemClick when the seed plus button is tapped, so the confirm handler in
	 * handlePopupButtons can update that row's count text.
	 */
	private View view;
	
	private boolean isShoppingList ;
	private boolean inShop ;
	private PC_Variables.ITEM_TYPE buyItemType ;
	
	/**
	 * Items shown in the list, taken from the "ba_shopping_list" extra; their ui_checked, count,
	 * price and presentyn fields are changed in place and the same list is passed back in result
	 * intents.
	 */
	private ArrayList<CommonItemM>shoppingList ;
	
	private boolean isSavedCooking ;
	private boolean isSavedIngredient ;
	
	private boolean isAfterCook ;
	private boolean isRecipeGet ;
	private int recipe_id ;
	private boolean isHelper ;
	private int makecount ;
	private int cookpoint_willget ;
	
	private boolean isFood ;
	private boolean isTreePresent ;
	/**
	 * Item-count label that only getTop assigns, and only in shopping-list mode; initList and
	 * onItemClick use it in that mode, so getTop must have run before them.
	 */
	private TextView txtItemCnt;
	
	private boolean isFree;
	private ImageCacheManager iconImageManager;
	/**
	 * Delivery fee from the present info response; outside the shop, for paid presents, it
	 * replaces the price of each item that can still be sent.
	 */
	private int mDeliveryFee;

	/**
	 * Default planet index, replaced in initList by the "ba_pet_planet_no" extra and sent with the
	 * purchase request in buyItems.
	 */
	private int planetTypeIndex = PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_DOG.ordinal();

	/**
	 * List position saved together with view by onItemClick for the plant count confirm step.
	 */
	private int position;

	/** 飛ばし元となる画面. */
	private ListId mPreviousListId;

	private boolean mShouldPopUpPresent;
	
	/**
	 * Number of checked items shown in shopping-list mode; set to the list size in initList, then
	 * moved up or down by one per toggle in onItemClick.
	 */
	private int totalCnt;
	
	/**
	 * Picks where the screen was opened from: shopping list when isShoppingList is true and isfree
	 * is false, paid present when both are false, free present otherwise. A free shopping list
	 * also ends up as SEND_FREE_GIFT_LIST.
	 */
	public PetFoodShoppingListHandler(boolean isShoppingList, boolean isfree) {
		this.isShoppingList = isShoppingList ;
		this.isFree = isfree;
		if (isShoppingList && !isfree) {
			// 買い物リストから来た
			mPreviousListId = ListId.SHOPPING_LIST;
		} else if (!isShoppingList && !isfree) {
			// 有料プレゼントから来た
			mPreviousListId = ListId.SEND_GIFT_LIST;
		} else {
			// 無料プレゼントから来た
			mPreviousListId = ListId.SEND_FREE_GIFT_LIST;
		}
	}

	@Override
	public void initList(ListView mainList, Bundle bundle) {

		// The shared icon cache is handed to every PurchaseAdapter this class builds.
		iconImageManager = ImageCacheManager.getInstance(getActivity());

		planetTypeIndex = bundle.getInt("ba_pet_planet_no");

		setBackgroundColor(0xFFFFE383);

		mainList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mainList.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
		// Divider height scales with the screen factor, for example 4.0 * 1.5 gives 6 pixels.
		mainList.setDividerHeight((int) (mFactorSW * 4.0));
		
		PocketColonyDirector director = PocketColonyDirector.getInstance();
		totalDona = director.getTotalDona();
		((TextView) findViewById(R.id.i_txt_cur_dona)).setText(String.valueOf(totalDona));

		if (bundle == null)
			return;

		/// 引数の取得

		buyItemType = (PC_Variables.ITEM_TYPE) bundle.get("ba_item_type");
		inShop = bundle.getBoolean("ba_shop_mode", false) ;
		isFood = bundle.getBoolean("ba_shop_is_food", false) ;

		isSavedCooking = (Boolean) bundle.getBoolean("ba_saved_cooking", false);
		isSavedIngredient = (Boolean) bundle.getBoolean("ba_saved_ingredient", false);

		recipe_id = bundle.getInt("ba_food_recipe_id", 0);
		isAfterCook = (Boolean) bundle.getBoolean("ba_after_cook", false);
		isHelper = bundle.getBoolean("ba_helper", false);
		makecount = bundle.getInt("ba_food_make_count", 0);
		cookpoint_willget = bundle.getInt("ba_food_cook_point_willget", 0);

		isRecipeGet = bundle.getBoolean("ba_recipe_get_flg", false);

		isTreePresent = bundle.getBoolean("ba_tree_present", false);
		
		shoppingList = (ArrayList<CommonItemM>) bundle.get("ba_shopping_list");

		mShouldPopUpPresent = bundle.getBoolean(BUNDLE_KEY_SHOULD_POP_UP_PRESENT, true);

		// Every item starts checked, so the first total equals the whole list; plants are reset to
		// a count of 1, which makes the plant cost start at price * 1.
		if( shoppingList != null ){
			for( CommonItemM item:shoppingList ){
				item.ui_checked = true;
				if (buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT)
					item.count = 1;
			}
			updateCurrentDonaBalance();
			
			// With "ba_check_list" the adapter is built only after the server answers in
			// checkItemCount; without it the local list is shown at once.
			boolean isCheckList = bundle.getBoolean("ba_check_list", false) ;
			if(isCheckList ){
				checkItemCount() ;
			}else{
				PurchaseAdapter adapter = new PurchaseAdapter( getActivity(), shoppingList ,isShoppingList, buyItemType
						, iconImageManager) ;
				adapter.setInShop(inShop);
				mainList.setAdapter(adapter);
			}
		}
		// Present mode always asks the server for presentable counts, even when the adapter was
		// already set above. Shopping-list mode shows the list size, all items being checked at
		// this point.
		if(!isShoppingList){
			checkItemCount() ;
		}else{
			totalCnt = shoppingList.size();
			txtItemCnt.setText(getString(R.string.m_item_total_count, totalCnt));
		}
	}

	/** 所持ドナとアイテムの設定対象から合計金額を算出する。 */
	private void updateCurrentDonaBalance() {
		totalCost = nowTotalCost() ;
		((TextView) findViewById(R.id.i_txt_total)).setText(String.valueOf(totalCost));

		// プレゼント画面の場合は、所持金から合計金額を引いた値を費用項目の下に表示する
		if (!isShoppingList) {
			((TextView) findViewById(R.id.i_txt_remaining_dona)).setText(String.valueOf(totalDona - totalCost));
		}
	}

	/**
	 * Sums the checked items. Plants multiply price by count; every other type adds price once
	 * whatever its count. Two checked plants priced 100 with counts 3 and 2 give 500, while the
	 * same items as interior give 200. An unchecked item adds nothing, and an empty list returns
	 * 0.
	 */
	private int nowTotalCost(){
		int totalPrice = 0 ;
		
		//植物の場合は個数分を合計金額に加える
		if (buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT) {
			for( CommonItemM item:shoppingList ){
				if(item.ui_checked){
					totalPrice += item.price * item.count;
				}
			}
		} else {
			for( CommonItemM item:shoppingList ){
				if(item.ui_checked){
					totalPrice += item.price ;
				}
			}	
		}
		return totalPrice ;
	}
	
	/**
	 * Sends the full item-number list to PresentThread.info with a present type and item kind
	 * chosen from buyItemType and the cooking flags; l later receives the result. For any type not
	 * listed no request is sent, l is never called and only the caution dialog may appear.
	 */
	private void getCheckPresentableThread( PocketColonyCompleteListener l ){
		List<Integer> items = retrieveItemNumber();
		
		if (buyItemType == PC_Variables.ITEM_TYPE.USER_ITEM) {
			// マイアイテム切替アイテム有料プレゼント可能アイテム取得
			PresentThread.info(items, PresentType.MY_ITEM , ItemKind.USER_ITEM, l) ;
		}else if(buyItemType == PC_Variables.ITEM_TYPE.PLANET_TREE_HARVEST){
			//果樹園の有料プレゼント可能アイテム取得
			PresentThread.info(items, PresentType.TREE , ItemKind.FOOD_INGREDIENT, l) ;
		}
		else if (buyItemType == PC_Variables.ITEM_TYPE.PLANET_ITEM) {
			PresentThread.info(items, PresentType.MY_ITEM, ItemKind.PLANET, l);
		}
		else if (buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_INTERIOR 
				|| buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_OTHER) {
			// For room interior and other room items the flags are checked in order: saved
			// cooking, then saved ingredient, then after cook. If none is set, the items are
			// treated as room items.
			if (isSavedCooking) {
				//コンテナの食料が有料プレゼント可能かどうかチェック
				PresentThread.info(items, PresentType.MY_ITEM, ItemKind.DISH_FOOD, l) ;
			} else if (isSavedIngredient) {
				//コンテナの食材が有料プレゼント可能かどうかチェック
				PresentThread.info(items, PresentType.MY_ITEM ,ItemKind.FOOD_INGREDIENT , l) ;
			} else if (isAfterCook) {
				//調理の食材の有料プレゼント可能かどうかチェック
				PresentThread.info(items, PresentType.COOK, ItemKind.DISH_FOOD, l) ;
			} else {
				//部屋（家具）の有料プレゼント可能かどうかチェック
				PresentThread.info(items, PresentType.MY_ITEM, ItemKind.ROOM, l);
			}
		}else if( mShouldPopUpPresent ) {
			showDialog(58773, CautionDialog.makeBundle(getString(R.string.l_gift_warning) 
				, getString(R.string.m_gift_warning, PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.dona_cost.present_fee))); 
			
		}
	}
	
	/**
	 * Asks the server about every item in the list, whether checked or not. In shopping-list mode
	 * it fetches held counts; in present mode it fetches present eligibility, counts and the
	 * delivery fee. Both callbacks switch to the UI thread before touching views or shoppingList.
	 */
	private void checkItemCount(){
		List<Integer> items = retrieveItemNumber();

		if (isShoppingList) {
			// Ownership-check callback: copies each held count into the matching list item, then
			// rebuilds the adapter in shop mode. A failed or empty result shows the load-failure
			// dialog; a null itemlist leaves the list unchanged.
			PocketColonyListener l = new PocketColonyListener((AbsoluteActivity)getActivity() , false) {
				@Override
				protected void onComplete(final JsonResultModel result, final Object obj) {

					PetFoodShoppingListHandler.this.runOnUiThread( new Runnable() {
						@Override
						public void run() {
							showLoading(false, null) ;
							if (result.isSuccess() && obj != null) {
								ChkHavingResultData data = (ChkHavingResultData) obj;
								if( data.itemlist != null ){
									/// リスト内容を構築し直す
									for( CommonItemM masterItem:shoppingList ){
										for( ChkHavingResultData.Item item:data.itemlist ){
											String planningFileName = masterItem.buildFileName();
											if (TextUtils.equals(masterItem.itemtype, "hair")) {
												/// 取得後のファイル名が若干異なるためここで補正
												planningFileName = planningFileName.replace("hair", "thair");
											}
											if( TextUtils.equals(planningFileName, item.buildFileName())){
												masterItem.count = item.cnt;
												break;
											}
										}
									}

									PurchaseAdapter adapter = new PurchaseAdapter( getActivity(), shoppingList  ,isShoppingList,buyItemType 
											, iconImageManager ) ;
									adapter.setInShop(true);
									setNewListData(adapter) ;
								}
							}
							else {
								Bundle bundle = NotificationDialog.makeBundle(
										getString(R.string.l_loading_data_fail)
										, getString(R.string.m_loading_data_fail));
								showDialog(58764,bundle) ;
							}
						}
					});

				}
			};

			// Only user items, planets and interiors are checked; for any other type no request is
			// sent and the callback never runs.
			if (buyItemType == PC_Variables.ITEM_TYPE.USER_ITEM) {
				// ショップアイテム所持チェック
				UserItemThread.shopChkHaving(items, l);
			} else if (buyItemType == PC_Variables.ITEM_TYPE.PLANET_ITEM) {
				// 惑星所持チェック
				PlanetThread.shopChkHaving(items, l);
			} else if (buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_INTERIOR) { // インテリアのみ
				// インテリア所持チェック
				RoomThread.shopChkhaving(items, l);
			}

		} else { // プレゼント

			// Present-info callback: stores the fee, applies presentyn and counts to the matching
			// items, refreshes the totals, then either builds the list straight away or first
			// downloads hair images.
			PocketColonyListener l = new PocketColonyListener( (AbsoluteActivity)getActivity(), false) {
				@Override
				protected void onComplete(final JsonResultModel result, final Object obj) {

					PetFoodShoppingListHandler.this.runOnUiThread( new Runnable() {
						@Override
						public void run() {

							if( result.isSuccess() && obj != null ){
								PresentM.InfoResultData data = (PresentM.InfoResultData)obj ;
								mDeliveryFee = data.deliveryfee;

								// With no item data from the server the list is shown unchanged,
								// through the same path the download completion uses.
								if(data.datas == null){

									onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ON_DOWNLOAD_WITH_KEY_COMPLETE, "", -1);

								}else{
									// Only USER_ITEM can set this flag; for every other type the
									// hair-download step is skipped.
									boolean isHaveHairItem = false;
									for( PresentM.InfoResultData.Item item:data.datas ){

										boolean isHair = TextUtils.equals(item.itemtype, "thair");

										if (buyItemType == PC_Variables.ITEM_TYPE.USER_ITEM) {

											if (isHair)
												isHaveHairItem = true;

										}

										// thair は hair として照合する
										for( CommonItemM masterItem:shoppingList ){
											// The server returns hair items as "thair", but the
											// local file name uses "hair". With itemno 12 and
											// itemtype "thair", the key built here is "12_hair",
											// which is then compared with buildFileName.
											String type = isHair ? "hair": item.itemtype;

											if( TextUtils.equals(String.format(Locale.getDefault(), "%s_%s", item.itemno, type ),
													masterItem.buildFileName()) )
											{
												masterItem.presentyn = item.presentyn;

												// An item that cannot be sent is unchecked;
												// onItemClick also refuses to toggle it outside the
												// shop.
												if( !masterItem.isPresent() ){ // 送信不可であればチェック出来ないようにする
													masterItem.ui_checked = false;
												}else{
													// Post-decrement: masterItem takes the count the
													// server sent, and only the response item's own
													// count drops by one.
													masterItem.count = item.count--;
													if (masterItem.count > 0) {
														masterItem.ui_checked = true;

														// Only paid presents made outside the shop are
														// repriced to the delivery fee, so free presents and
														// shop presents keep their own prices.
														if (!inShop && !isFree) {
															// 有料プレゼントの場合のみ料金変動させる
															masterItem.price = mDeliveryFee;
														}
													}
													else {
														// A count of 0 unchecks the item only outside the
														// shop; inside the shop it stays checked.
														if (!inShop)
														{// ショップ外の場合はチェックを外す
															masterItem.ui_checked = false;
														}
													}
												}
											}
										}

										// Runs once for each server item, so the totals shown are
										// redrawn after each one is applied.
										updateCurrentDonaBalance();

									}

									// With no hair items there is nothing to download, so the list
									// is built at once and the method returns before the download
									// request.
									if (!isHaveHairItem) {
										if(mShouldPopUpPresent) {

											Bundle bundle = CautionDialog.makeBundle(getString(R.string.l_gift_warning) 
												, getString(R.string.m_gift_warning, PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.dona_cost.present_fee)); 

											showDialog(58773, bundle);
										}
										onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ON_DOWNLOAD_WITH_KEY_COMPLETE, "", -1);
										return;
									}

									// Builds one download entry for each "thair" item, using its
									// key built with "A" and "T" and its PNG checksum, and passes
									// the list as a string to the native download call.
									DownloadM inParams = new DownloadM() ;
									ArrayList<DownloadM.Item> tmpList = new ArrayList<DownloadM.Item> () ;
									if (buyItemType == PC_Variables.ITEM_TYPE.USER_ITEM) {
										for( PresentM.InfoResultData.Item item:data.datas ){
											if( item.itemtype.equals("thair")){
												DownloadM.Item tmpItem  = new DownloadM.Item () ;
												tmpItem.key = item.buildKeyWithPng("A", "T");
												tmpItem.chksum = item.pngchksum;
												tmpList.add(tmpItem);
											}
										}
									}
									inParams.items = tmpList ;

									JNIInterface.nDownloadWithKey(ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_WITH_KEY_START.value(),
											PocketColonyDirector.getInstance().makeStringWithObjValue(inParams), 1);

									if(mShouldPopUpPresent) {
										Bundle bundle = CautionDialog.makeBundle(getString(R.string.l_gift_warning) , getString(R.string.m_gift_warning, PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.dona_cost.present_fee)); 
										showDialog(58773, bundle);
									}
								}
							}else{
								// The load-failure message is built from the server result,
								// falling back to the generic load-failure text.
								String mes = ErrorMessageUtil.makeErrorMessage(result, getString(R.string.m_loading_data_fail));

								Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_loading_data_fail), mes);

								showDialog(58764,bundle) ;
							}
						}
					});

				}
			};

			getCheckPresentableThread(l);

		}
	}
	
	@Override
	public boolean handlePopupButtons(View target, int code, Object obj) {

		// Code 37675 is the purchase confirmation set up in handleButtons; its positive button
		// starts the purchase.
		if (code == 37675 && target.getId() == R.id.i_btn_positive) {
			buyItems();

			return true;
		}
		else if (code == 37709 && target.getId() == R.id.i_btn_positive) {

			// Code 37709 follows the "not enough dona" confirmation in shopping-list mode and
			// opens the dona purchase flow under request code 37724.
			Intent i = new Intent(getBaseContext(), AgeConfirmActivity.class);
			i.putExtra("data_key_dona", true);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(i, 37724);

			return true;
		}
		else if (isShoppingList && buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT
				&& target.getId() == R.id.i_btn_confirm) {

			// Confirm button of the seed count dialog: updates the row saved by onItemClick, then
			// recomputes the total and the number of checked items. This branch does not return
			// true, so super.handlePopupButtons still runs.
			CommonItemM item = shoppingList.get(position);
			// プレゼント数の更新
			((TextView) view.findViewById(R.id.i_txt_item_total_count)).setText(String.valueOf(item.count));
			// 合計金額の更新
			int tmp = nowTotalCost();
			
			int cnt = 0;
			for( CommonItemM  masterItem:shoppingList )
			{
				if(masterItem.ui_checked){
					cnt += 1;
				}
			}
			txtItemCnt.setText( getString(R.string.m_item_total_count, cnt));
			((TextView) findViewById(R.id.i_txt_total)).setText(String.valueOf(tmp));
		}
		else if(code == 37726 && target.getId() == R.id.i_btn_positive){

			// Code 37726 is the not-enough-dona dialog from present mode; it opens the same
			// purchase flow with an extra flag marking the shortage.
			Intent i = new Intent(getBaseContext(), AgeConfirmActivity.class);
			i.putExtra("data_key_dona", true);
			i.putExtra("ba_dona_not_enough", true); 
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(i, 37724);

			return true;
		}

		return super.handlePopupButtons(target, code, obj);
	}

	/**
	 * Sends every checked item with a count of 1 to PetFoodItemThread.shopBuy for the current
	 * planet. On success the updated shoppingList and the PET_ITEM_FOOD ordinal are returned as
	 * RESULT_OK and the screen closes. On failure a dialog built from the server error is shown
	 * and the screen stays open.
	 */
	private void buyItems() {

		List<PurchaseItem> items = retrieveSelectedItemNumber();
		showLoading(true,getString(R.string.m_purchasing));

		PocketColonyListener l = new PocketColonyListener( (AbsoluteActivity)getActivity(), false) {
			@Override
			protected void onComplete(final JsonResultModel result, Object obj) {

				DebugManager.printLog("buy result? " + result.isSuccess() + ", " + result.getMessage() );
				PetFoodShoppingListHandler.this.runOnUiThread( new Runnable() {
					@Override
					public void run() {
						showLoading(false, "");

						if( !result.isSuccess() ){
							// Error dialog with an empty title, showing only the server's error
							// text.
							Bundle bundle = NotificationDialog.makeBundle(
									"", ErrorMessageUtil.makeErrorMessage(result));
							showDialog(58764,bundle);
						}else{
							Intent i = new Intent() ;
							i.putExtra("ba_shopping_list", shoppingList);
							i.putExtra("ba_item_type", PC_Variables.ITEM_TYPE.PET_ITEM_FOOD.ordinal());
							setResult(Activity.RESULT_OK, i) ;
							onBackPressed() ;
						}
					}
				});

			}
		};

		PetFoodItemThread.shopBuy(planetTypeIndex, items, l);
	}


	@Override
	public boolean handleButtons(View view)
	{
		int viewId = view.getId();
	
		if (viewId == R.id.i_btn_buy) {
			
			///
			//プレゼント or 購入
			//

			if (isShoppingList) {
				
				Bundle bundle = null;
				
				//エラーダイアログ表示
				if (!isOkToProceed()) {
					bundle = NotificationDialog.makeBundle(getString(R.string.l_no_item_to_buy), getString(R.string.m_no_item_to_buy));
				}
				else if( totalDona < nowTotalCost() ){
					bundle = NotificationDialog.makeBundle(getString(R.string.l_confirm_purchase), getString(R.string.m_purchase_dona_not_enough), 2, 
						37709);
				}
				else {
					bundle = NotificationDialog.makeBundle(getString(R.string.l_confirm_purchase), getString(R.string.m_want_to_purchase), 2, 
						37675);
				}
				
				showDialog(58764, bundle);
				
			} else {
				
				if (!isOkToProceed()) {
					Bundle bundle = NotificationDialog.makeBundle(
							getString(R.string.l_present)
							, getString(R.string.m_no_item_to_buy));
					showDialog(58764,bundle);
					return true;
				}

				// Present mode: a negative remaining balance, for example 100 held against 150
				// due, opens the 37726 dialog instead of going on.
				if( totalDona - nowTotalCost() < 0){
					Bundle bundle = NotificationDialog.makeBundle(
							getString(R.string.l_not_enough_dona)
							, getString(R.string.m_not_enough_dona), 2, 37726 );
					showDialog(58764,bundle);
					return true;
				}

				// Forwards every option read in initList, together with the updated shoppingList,
				// to the present message screen. Its result comes back under 37679 in
				// onActivityResult.
				Intent intent = new Intent(getBaseContext(), CommonListActivity.class) ;
				intent.putExtra(BUNDLE_KEY_PREVIOUS_LIST_ID, mPreviousListId);
				intent.putExtra("comlistid", ListId.PRESENT_MSG);
				intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
				intent.putExtra("ba_free", this.isFree);
				intent.putExtra("ba_shopping_list", shoppingList);
				intent.putExtra("ba_shop_mode", inShop);
				intent.putExtra("ba_item_type", buyItemType);
				intent.putExtra("ba_saved_cooking", isSavedCooking) ;
				intent.putExtra("ba_saved_ingredient", isSavedIngredient) ;
				intent.putExtra("ba_food_recipe_id", recipe_id);
				intent.putExtra("ba_after_cook", isAfterCook) ;
				intent.putExtra("ba_helper", isHelper) ;
				intent.putExtra("ba_food_make_count", makecount);
				intent.putExtra("ba_food_cook_point_willget", cookpoint_willget);
				intent.putExtra("ba_recipe_get_flg", isRecipeGet) ;
				intent.putExtra("ba_tree_present", isTreePresent);

				startActivityForResult(intent, 37679) ;
			}
		}
		else if (viewId == R.id.i_btn_close_all) {
			onBackPressed();
		} else if (viewId == R.id.i_btn_note_header) {

			// Shows the gift caution with the configured present fee. Returning false, unlike the
			// buy and plus buttons, reports this click as unhandled.
			Bundle bundle = CautionDialog.makeBundle(getString(R.string.l_gift_warning) , getString(R.string.m_gift_warning, PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.dona_cost.present_fee)); 
			showDialog(58773, bundle);
			return false;
		} else if (viewId == R.id.i_btn_dona_plus) {

			// Opens the dona purchase flow without waiting for a result; onResume refreshes the
			// balance when this screen is shown again.
			Intent i = new Intent(getBaseContext(), AgeConfirmActivity.class);
			i.putExtra("data_key_dona", true);
			startActivity(i);

			return true;
		}
		else {
			return false;
		}
		// Reached after the buy and close-all branches.
		return true;
	}

	@Override
	public boolean onClosePressed() {
		// Only food lists cancel with the current shoppingList attached; the second setResult
		// overrides the first, so the caller receives the list. Other modes return false and leave
		// closing to the default handling.
		if( isFood ){
			Intent i = new Intent() ;
			i.putExtra("ba_shopping_list", shoppingList);
			setResult(Activity.RESULT_CANCELED) ;

			setResult(Activity.RESULT_CANCELED, i);
			onBackPressed() ;
			return true;
		}

		return false;
	}

	/**
	 * 選択内容からOK可否を判定する
	 *
	 * @return OK可否
	 */
	private boolean isOkToProceed() {

		for( CommonItemM item:shoppingList ){
			if(item.ui_checked){
				return true ;
			}
		}
		return false ;
	}

	@Override
	public void onItemClick(AdapterView<?> container, View view, int position,
			long id) {

		CommonItemM item = shoppingList.get(position);

		// Outside the shop, rows with a count below 1 or that cannot be sent ignore taps.
		if (!inShop && item.count < 1)
			return;
		if (!inShop && !item.isPresent()) // 送信不可ならなにもしない
			return;
		
		// The adapter reports the seed plus button by passing its view id as the row id. That tap
		// opens the count dialog and saves view and position; any other tap toggles the row's
		// check state.
		if( id == view.findViewById(R.id.i_img_plus_seed_count).getId() ){
			Bundle bundle = new Bundle();
			bundle.putSerializable("seedItem", item);
			showDialog(58805, bundle) ;
			this.view = view;
			this.position = position;
			
		} else{
			item.ui_checked = !(item.ui_checked) ;

			totalCost = nowTotalCost() ;
			view.findViewById(R.id.i_btn_check).setSelected(item.ui_checked);
			((TextView) findViewById(R.id.i_txt_total)).setText(String.valueOf(totalCost));

			// プレゼント画面の場合は、所持金から合計金額を引いた値を費用項目の下に表示する
			if (!isShoppingList) {
				((TextView) findViewById(R.id.i_txt_remaining_dona)).setText(String.valueOf(totalDona - totalCost));
			} else {
				// Moves totalCnt up or down by one to match the toggle, so it stays equal to the
				// number of checked rows only if it started correct.
				if (item.ui_checked) {
					txtItemCnt.setText(getString(R.string.m_item_total_count, ++totalCnt));
				} else {
					txtItemCnt.setText(getString(R.string.m_item_total_count, --totalCnt));
				}
			}

			//アイテム選択時のボタンの表示状態を更新する
			if (shoppingList != null) {
				// The buy button is enabled only while at least one row is checked.
				boolean res = false ;
				for( CommonItemM item_ :shoppingList ){
					if( item_.ui_checked ){
						res = true ;
						break ;
					}
				}
				findViewById(R.id.i_btn_buy).setEnabled(res);

			} else {
				findViewById(R.id.i_btn_buy).setEnabled(false);
			}
		}

	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case 37679:

			// Both RESULT_OK and result code 7 from the present message screen are passed on to
			// this screen's caller, and this screen then closes. Any other result falls through to
			// the superclass.
			if ((resultCode == Activity.RESULT_OK || resultCode == 7)) {
				setResult(resultCode, data);
				onBackPressed();
				return true;
			}

			break;
		}

		return super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onBackPressed() {
		// Closes with only an exit animation; the enter side uses 0.
		finish();
		overridePendingTransition(0, R.anim.ani_exit) ;
		return true;
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... params) {

		switch (actionId) {
		// Download completion, also called directly from checkItemCount, rebuilds the adapter from
		// the current shoppingList, so counts and checks set by the present callback show up.
		case ON_DOWNLOAD_WITH_KEY_COMPLETE:
			{				
				dAdapter = new PurchaseAdapter( getActivity(), shoppingList , isShoppingList,buyItemType 
						,iconImageManager ) ;
				dAdapter.setInShop(inShop);
				setNewListData(dAdapter) ;
			}
			break;
		}
	}

	@Override
	public void finalize() {

	}

	@Override
	public Bitmap getTitleBitmap() {
		// Shopping-list mode uses the buy-list title; both present modes use the present title.
		if (isShoppingList) {
			return BitmapFactory.decodeResource(getResources(), R.drawable.title_pet_buy_list);
		}
		else {
			return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_present);
		}
	}

	@Override
	public View getHeader() {
		return null;
	}

	@Override
	public View getBody(View mainList) {
		// Back and save header buttons are hidden in both modes; the note button is shown only for
		// presents, and its click opens the gift caution in handleButtons.
		mBtnHeaderBack.setVisibility(View.INVISIBLE);
		mBtnHeaderSave.setVisibility(View.INVISIBLE);
		if (!isShoppingList) {
			mBtnHeaderNote.setVisibility(View.VISIBLE);
		}

		// The list is placed inside the middle frame of the common body layout before sizing.
		FrameLayout frm = (FrameLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_common_list, new LinearLayout(getBaseContext()), false);
		FrameLayout lstInner = (FrameLayout)frm.findViewById(R.id.bg_popuplist_mid);
		lstInner.addView(mainList);
		return fitBodyLayout(frm);
	}

	@Override
	public View getTop() {
		FrameLayout frm;

		// Shopping-list mode uses its own header, whose item-count label is kept in txtItemCnt for
		// later updates.
		if (isShoppingList) {
			frm = (FrameLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_shopping_list, new LinearLayout(getBaseContext()), false);
			txtItemCnt = (TextView)frm.findViewById(R.id.i_txt_item_total_count);
		}
		else {
			// With attachToRoot true, inflate returns the new FrameLayout parent rather than the
			// inflated root, so frm is that wrapper.
			frm = (FrameLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_common_list, new FrameLayout(getBaseContext()), true);
		}

		return fitTopLayout(frm);
	}

	@Override
	public void onResume() {

		// Rereads the dona held and redraws the totals when the screen returns to the front; any
		// exception here is caught and ignored.
		try {
			totalDona = PocketColonyDirector.getInstance().getTotalDona();
			((TextView) findViewById(R.id.i_txt_cur_dona)).setText(String.valueOf(totalDona));

			updateCurrentDonaBalance();
		}
		catch (Exception e) {}
	}

	@Override
	public View getFooter() {
		FrameLayout vFinal;

		// Shopping-list mode uses a footer with the total and buy button; present mode uses one
		// that also has held and remaining dona labels.
		if (isShoppingList) {
			vFinal = (FrameLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_shopping_list, new LinearLayout(getBaseContext()), false);
		}
		else {
			vFinal = (FrameLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_present_list, new LinearLayout(getBaseContext()), false);
		}

		return fitFooterLayout(vFinal);
	}

	@Override
	public View getBottom() {
		return null;
	}

	/** イメージ画像等の描画 */
	@SuppressWarnings("unused")
	private View fitTopLayout(View frm) {

		// Sizes in this method are in base units times mFactorSW; for example, with a factor of
		// 1.5 the 194 by 72 dona box becomes 291 by 108 pixels. The dona box, plus button, item
		// counter and side edges exist only in the shopping-list header.
		if (isShoppingList) {
			LinearLayout linearLayout = (LinearLayout)frm.findViewById(R.id.i_lay_bgi_dona_box);

			LayoutUtil.setPositionAndSize(
					LayoutType.FRAME, linearLayout,
					(int) (10 * mFactorSW), -100000,
					(int) (194 * mFactorSW), (int) (72 * mFactorSW));
			mRmpManager.addBackgroundBitmap(linearLayout, R.drawable.bgi_dona_box);

			LayoutUtil.setMargin(
					LayoutType.LINEAR, frm.findViewById(R.id.i_txt_cur_dona),
					-100000, -100000, -100000, -100000);
			((TextView)frm.findViewById(R.id.i_txt_cur_dona)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (23 * mFactorSW));
			((TextView)frm.findViewById(R.id.i_txt_cur_dona)).setPadding(0, 0, (int) (5 * mFactorSW), (int) (5 * mFactorSW));

			Button btnPlus = (Button)frm.findViewById(R.id.i_btn_dona_plus);

			LayoutUtil.setMarginAndSize(
					LayoutType.LINEAR, btnPlus,
					-100000, -100000, -100000, -100000,
					(int) (58 * mFactorSW), (int) (66 * mFactorSW));

			TextView txtItemCount = (TextView)frm.findViewById(R.id.i_txt_item_total_count);

			LayoutUtil.setMarginAndSize(
					LayoutType.FRAME, txtItemCount,
					-100000, -100000, (int) (10 * mFactorSW), -100000,
					(int) (268 * mFactorSW), (int) (44 * mFactorSW));

			txtItemCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (23 * mFactorSW));
			mRmpManager.addBackgroundBitmap(txtItemCount, R.drawable.bgi_item_total_count);

			LayoutUtil.setMargin(
					LayoutType.FRAME, frm.findViewById(R.id.bg_popuplist)
					, (int) (15 * mFactorSW), 0, (int) (15 * mFactorSW), 0);

			ImageView imgView = (ImageView)frm.findViewById(R.id.bg_popuplist_mr_sub);
			LayoutUtil.setSize(
					LayoutType.LINEAR, imgView,
					(int) (22 * mFactorSW), -100000);
			mRmpManager.addBackgroundBitmap(imgView, R.drawable.bg_popuplist_mr);

			imgView = (ImageView)frm.findViewById(R.id.bg_popuplist_ml_sub);
			LayoutUtil.setSize(
					LayoutType.LINEAR, imgView,
					(int) (22 * mFactorSW), -100000);
			mRmpManager.addBackgroundBitmap(imgView, R.drawable.bg_popuplist_ml);
		}
		else {
			LayoutUtil.setMargin(
					LayoutType.FRAME, frm.findViewById(R.id.bg_popuplist_top),
					(int) (15 * mFactorSW), 0, (int) (15 * mFactorSW), 0);
		}

		// Corner and top-edge images present in both header layouts are sized and given their
		// bitmaps.
		ImageView imgView = (ImageView)frm.findViewById(R.id.bg_popuplist_lt);
		LayoutUtil.setSize(
				LayoutType.LINEAR, imgView,
				(int) (22 * mFactorSW), (int) (22 * mFactorSW));
		mRmpManager.addBackgroundBitmap(imgView, R.drawable.bg_popuplist_lt);

		imgView = (ImageView)frm.findViewById(R.id.bg_popuplist_mt);
		LayoutUtil.setSize(
				LayoutType.LINEAR, imgView,
				-100000, (int) (22 * mFactorSW));
		mRmpManager.addBackgroundBitmap(imgView, R.drawable.bg_popuplist_mt);

		imgView = (ImageView)frm.findViewById(R.id.bg_popuplist_rt);
		LayoutUtil.setSize(
				LayoutType.LINEAR, imgView,
				(int) (22 * mFactorSW), (int) (22 * mFactorSW));
		mRmpManager.addBackgroundBitmap(imgView, R.drawable.bg_popuplist_rt);

		return frm;
	}
	/**
	 * Gives the body frame side margins and fixes the widths of the left and right edge images to
	 * 22 base units.
	 */
	private View fitBodyLayout(View frm) {
		LayoutUtil.setMargin(
				LayoutType.FRAME, frm.findViewById(R.id.bg_popuplist_middle),
				(int) (15 * mFactorSW), -100000, (int) (15 * mFactorSW), -100000);

		LayoutUtil.setSize(
				LayoutType.LINEAR, frm.findViewById(R.id.bg_popuplist_ml),
				(int) (22 * mFactorSW), -100000);

		LayoutUtil.setSize(
				LayoutType.LINEAR, frm.findViewById(R.id.bg_popuplist_mr),
				(int) (22 * mFactorSW), -100000);


		return frm;
	}
	@SuppressWarnings("unused")
	private View fitFooterLayout(View frm) {
		LayoutUtil.setMargin(
				LayoutType.FRAME, frm.findViewById(R.id.bg_popuplist_bottom),
				(int) (15 * mFactorSW), -100000,
				(int) (15 * mFactorSW), (int) (15 * mFactorSW));

		LayoutUtil.setSize(
				LayoutType.LINEAR, frm.findViewById(R.id.bg_popuplist_ml_btm),
				(int) (22 * mFactorSW), -100000);

		LayoutUtil.setSize(
				LayoutType.LINEAR, frm.findViewById(R.id.bg_popuplist_mr_btm),
				(int) (22 * mFactorSW), -100000);

		LayoutUtil.setSize(
				LayoutType.LINEAR, frm.findViewById(R.id.bg_popuplist_lb),
				(int) (22 * mFactorSW), (int) (46 * mFactorSW));

		LayoutUtil.setSize(
				LayoutType.LINEAR, frm.findViewById(R.id.bg_popuplist_mb),
				-100000, (int) (46 * mFactorSW));

		LayoutUtil.setSize(
				LayoutType.LINEAR, frm.findViewById(R.id.bg_popuplist_rb),
				(int) (22 * mFactorSW), (int) (46 * mFactorSW));

		// Shopping-list footer: total label and buy button side by side. The present footer stacks
		// held, total and remaining dona labels of equal size with a larger buy button.
		if (isShoppingList) {
			LayoutUtil.setPositionAndSize(
					LayoutType.FRAME, frm.findViewById(R.id.i_txt_total),
					(int) (10 * mFactorSW), -100000,
					(int) (336 * mFactorSW), (int) (80 * mFactorSW));

			frm.findViewById(R.id.i_txt_total).setPadding(0, 0, (int) (55 * mFactorSW), 0);

			((TextView)frm.findViewById(R.id.i_txt_total)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * mFactorSW));

			LayoutUtil.setMarginAndSize(
					LayoutType.FRAME, frm.findViewById(R.id.i_btn_buy),
					(int) (10 * mFactorSW), -100000,
					(int) (10 * mFactorSW), -100000,
					(int) (208 * mFactorSW), (int) (84 * mFactorSW));
		}
		else {
			LayoutUtil.setSize(
					LayoutType.LINEAR, frm.findViewById(R.id.i_txt_cur_dona),
					(int) (286 * mFactorSW), (int) (38 * mFactorSW));

			LayoutUtil.setPosition(
					LayoutType.LINEAR, frm.findViewById(R.id.i_txt_cur_dona),
					(int) (10 * mFactorSW), -100000);

			frm.findViewById(R.id.i_txt_cur_dona).setPadding(0, 0, (int) (50 * mFactorSW), 0);

			((TextView)frm.findViewById(R.id.i_txt_cur_dona)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * mFactorSW));

			LayoutUtil.setSize(
					LayoutType.LINEAR, frm.findViewById(R.id.i_txt_total),
					(int) (286 * mFactorSW), (int) (38 * mFactorSW));

			LayoutUtil.setPosition(
					LayoutType.LINEAR, frm.findViewById(R.id.i_txt_total),
					(int) (10 * mFactorSW), -100000);

			frm.findViewById(R.id.i_txt_total).setPadding(0, 0, (int) (50 * mFactorSW), 0);

			((TextView)frm.findViewById(R.id.i_txt_total)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * mFactorSW));

			LayoutUtil.setSize(
					LayoutType.LINEAR, frm.findViewById(R.id.i_txt_remaining_dona),
					(int) (286 * mFactorSW), (int) (38 * mFactorSW));

			LayoutUtil.setPosition(
					LayoutType.LINEAR, frm.findViewById(R.id.i_txt_remaining_dona),
					(int) (10 * mFactorSW), -100000);

			frm.findViewById(R.id.i_txt_remaining_dona).setPadding(0, 0, (int) (50 * mFactorSW), 0);

			((TextView)frm.findViewById(R.id.i_txt_remaining_dona)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * mFactorSW));

			LayoutUtil.setSize(
					LayoutType.FRAME, frm.findViewById(R.id.i_btn_buy),
					(int) (256 * mFactorSW), (int) ( 126 * mFactorSW));

			LayoutUtil.setMargin(
					LayoutType.FRAME, frm.findViewById(R.id.i_btn_buy),
					0,0,	(int) (10 * mFactorSW), 0);

		}

		return frm;
	}
	
	/**
	 * リスト内の全アイテム番号の取得
	 * @return items
	 */
	private List<Integer> retrieveItemNumber(){
		List<Integer> items = new ArrayList<Integer>();
		for( CommonItemM  item:shoppingList ){
			items.add(item.itemno);
		}
		return items;
	}

	/**
	 * Only checked items are included, each with a count of 1 whatever item.count holds.
	 */
	private List<PurchaseItem> retrieveSelectedItemNumber(){
		List<PurchaseItem> items = new ArrayList<PurchaseItem>();
		for( CommonItemM  item:shoppingList ){
			if (item.ui_checked) {
				PurchaseItem purchaseItem = new PurchaseItem();
				purchaseItem.itemno = item.itemno;
				purchaseItem.count = 1;
				items.add(purchaseItem);
			}
		}
		return items;
	}
}// end_of class
