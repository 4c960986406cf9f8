/*
 * Drives the pet-change screen, where the user picks one pet body for the dog or cat planet from
 * either their inventory or the shop, previews it in the native scene and saves or buys it. A
 * group tap loads one page of pets from the server into topList, queues their images for download,
 * and the download-complete callback binds or refreshes the list adapter. Selecting a pet sends
 * the body to the native layer, replaces the single-entry currentAppliedList and shopping list,
 * and resyncs every tile's selected flag against that list. Saving goes through saveItems, which
 * calls the show-toggle or set endpoint and then resets initialList to the saved pet.
 */
package jp.elbeza.pocketcolony.activity.avatar.pet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.PC_Variables.ITEM_TYPE;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.adapter.CommonItemsAdapter;
import jp.elbeza.pocketcolony.activity.adapter.ShopGroupAdapter;
import jp.elbeza.pocketcolony.activity.adapter.ShopItemsAdapter;
import jp.elbeza.pocketcolony.activity.adapter.ShopItemsAdapter.ShopItemsListVo;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyDirector.PLANET_TYPE;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.util.CommonUtil;
import jp.elbeza.pocketcolony.common.util.JsonUtil;
import jp.elbeza.pocketcolony.common.util.s3.UploadUtil;
import jp.elbeza.pocketcolony.common.util.s3.UploadUtil.ColonyPhotoSuffix;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.jni.data.DownloadM;
import jp.elbeza.pocketcolony.jni.data.SetItemM;
import jp.elbeza.pocketcolony.service.common.CommonItemM;
import jp.elbeza.pocketcolony.service.common.CommonItemM.CommonItemList;
import jp.elbeza.pocketcolony.service.common.ItemM;
import jp.elbeza.pocketcolony.service.pet.PetItemM;
import jp.elbeza.pocketcolony.service.pet.PetItemM.Item;
import jp.elbeza.pocketcolony.service.pet.PetItemThread;
import jp.elbeza.pocketcolony.service.planet.PetPlanetM;
import jp.elbeza.pocketcolony.service.planet.PetPlanetM.PetBasicInfo;
import jp.elbeza.pocketcolony.service.useritem.CoordinationM;
import jp.elbeza.pocketcolony.service.useritem.UserItemThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.ImageUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.view.CommonShopList.ShopListAnimateListener;
import jp.elbeza.pocketcolony.view.PagingListView;
import jp.elbeza.pocketcolony.view.PagingListView.PagingListViewEventListener;
import jp.elbeza.pocketcolony.view.PagingListView.SelectionMode;

/**
 * Tracks three name lists in the same "itemno_itemtype_itemseq" form: initialList is the saved
 * state, currentAppliedList is what is shown now, and tempAppliedList is a snapshot taken on
 * entering shop mode.
 */
public class PetChangeUIHandler extends AbstractPetUIHandler {
	public PetChangeUIHandler() {
		// The listener is registered here, again in initScreen and again in onResume, so native
		// layer events reach onRequestUiAction after each of these entry points.
		registerLayerActionListener();
	}
	
	@Override
	protected ITEM_TYPE getBuyItemType() {
		// Purchases made from this screen are typed as pet bodies.
		return PC_Variables.ITEM_TYPE.PET_ITEM_PET;
	}
	
	@Override
	public void initScreen(Bundle bundle) {
		// The planet index has to be read first, because resourceIndexBinding and later loads key
		// off it.
		planetTypeIndex = bundle.getInt("ba_pet_planet_no");
		isInited = false;
		registerLayerActionListener();
		// Binds category and drawables before fitLayout and super.initScreen run, so anything they
		// set up already sees this planet's values.
		resourceIndexBinding(planetTypeIndex);
		fitLayout();
		super.initScreen(bundle);
		
	}
	
	/**
	 * Picks the server category base and the drawable ids for the cat or dog planet; any other
	 * index leaves these fields unchanged, at zero if never set before.
	 */
	private void resourceIndexBinding(int typeIndex){
		if(typeIndex == PLANET_TYPE.PLANET_TYPE_CAT.ordinal()){
			// Base category; getPetInvList and getPetShopList add the group index, so cat group 1
			// requests category 4002.
			categoryno = 4001;
			btn_buy_scarlet_x = R.drawable.btn_buy_scarlet_x_2;
			title_wankokonyu = R.drawable.title_nyankokonyu;
			btn_save_scarlet_x = R.drawable.btn_save_scarlet_x_2;
			lbl_title_pet_inventory = R.drawable.lbl_title_pet_cat_inventory;
			btn_pet_dog1_off = R.drawable.btn_pet_cat1_off;
			btn_pet_dog1_on = R.drawable.btn_pet_cat1_on;
			btn_pet_dog2_off = R.drawable.btn_pet_cat2_off;
			btn_pet_dog2_on = R.drawable.btn_pet_cat2_on;
			ico_shop_wear1 = R.drawable.ico_shop_wear1;
		} else if(typeIndex == PLANET_TYPE.PLANET_TYPE_DOG.ordinal()){
			
			categoryno = 3001;
			btn_buy_scarlet_x = R.drawable.btn_buy_scarlet_x;
			title_wankokonyu = R.drawable.title_wankokonyu;
			btn_save_scarlet_x = R.drawable.btn_save_scarlet_x;
			lbl_title_pet_inventory = R.drawable.lbl_title_pet_inventory;
			btn_pet_dog1_off = R.drawable.btn_pet_dog1_off;
			btn_pet_dog1_on = R.drawable.btn_pet_dog1_on;
			btn_pet_dog2_off = R.drawable.btn_pet_dog2_off;
			btn_pet_dog2_on = R.drawable.btn_pet_dog2_on;
			ico_shop_wear1 = R.drawable.ico_shop_wear1;
		}
		
	}
	/**
	 * Builds the applied-list key by joining item number, type and sequence with underscores, e.g.
	 * itemno 12, itemtype "x", itemseq 5 gives "12_x_5"; the overloads below use the same format
	 * for other item holders.
	 */
	String ToFName(PetPlanetM petInfo) {
		String filename = petInfo.petinfo.itemno + "_" +
				petInfo.petinfo.itemtype + "_" +
				petInfo.petinfo.itemseq;
		return filename;
		
	}
	
	String ToFName(PetBasicInfo petInfo) {
		String filename = petInfo.petinfo.itemno + "_" +
				petInfo.petinfo.itemtype + "_" +
				petInfo.petinfo.itemseq;
		return filename;
		
	}
	
	/**
	 * Used for the selected pet and for purchased items, so keys built from them match the ones
	 * built from stored pet info.
	 */
	String ToFName(CommonItemM ci) {
		String filename = ci.itemno + "_" +
				ci.itemtype + "_" +
				ci.itemseq;
		return filename;
		
	}
	
	
	
	/**
	 * 레이어 불러진 이후에 현재 정보를 로딩한다.
	 */
	private void initScreenAfterLayerReady() {
		// Both lists start empty; they only get the stored pet when that pet is marked as shown.
		initialList = new FnameList();
		currentAppliedList = new FnameList();
		PetPlanetM petPlanetInfo = PocketColonyDirector.getInstance().getPetPlanetInfo(planetTypeIndex);


		if (petPlanetInfo != null && petPlanetInfo.petinfo != null && petPlanetInfo.petinfo.showYn) {
			initialList.add(ToFName(petPlanetInfo));
			currentAppliedList.addAll(initialList);
			// Seeds the selection from the saved pet so saveItems and the reset logic treat it as
			// already chosen; the "PB" type matches what the list loaders set on fetched items.
			selectedTopItem = new PetItemM.Item();
			selectedTopItem.itemno = petPlanetInfo.petinfo.itemno;
			selectedTopItem.itemseq = petPlanetInfo.petinfo.itemseq;
			selectedTopItem.itemtype = petPlanetInfo.petinfo.itemtype;
			selectedTopItem.btype = "PB";
		}

		// Single-or-none selection lets a tap on the selected pet deselect it, which the top-list
		// listener turns into an empty applied list.
		commonShopList.getTopListView().setSelectionMode(SelectionMode.SINGLE_OR_NONE);
		commonShopList.getBottomListView().setSelectionMode(SelectionMode.SINGLE_OR_NONE);

		commonShopList.hideButton(R.id.i_btn_present);
		commonShopList.hideButtonCompletely(R.id.i_btn_delete_coordination);
		((Button) findViewById(R.id.i_btn_snapshot)).setVisibility(View.INVISIBLE);
		findViewById(R.id.i_lay_loader).setVisibility(View.GONE);

		// Scene setup is deferred by 500 ms on mHandler instead of running inline in the
		// transition callback.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initScreenAfterLayerReadyWithPetType(planetTypeIndex);
			}
		}, 500L);

		if (inShopMode) {
			SoundHelper.pushBgm("sounds/BGM/common/M_005.mp3");
		}

		// Marks tiles that are already loaded against the freshly built applied list.
		checkListAndModifySelection();
	}
	
	/**
	 * Sets the native scene for the planet: chooses a background by pet type, screen size and
	 * mode, clears all placed items, then positions the pet at x 320, y 520 with scale 2.5; any
	 * other index changes nothing.
	 */
	private void initScreenAfterLayerReadyWithPetType(int typeIndex){
		if(typeIndex == PLANET_TYPE.PLANET_TYPE_CAT.ordinal()){
			String loadingLayerParam = "";
			if (ImageUtil.isLargeSizeImage()) {
				if (inShopMode) {
					loadingLayerParam = "{\"data\":{\"image\":\"image/shop/petshop/cat/bg_catshop_i5@2x.png\"}}";
				} else {
					loadingLayerParam = "{\"data\":{\"image\":\"image/shop/petshop/cat/bg_catheya_i5@2x.png\"}}";
				}
			} else {
				if (inShopMode) {
					loadingLayerParam = "{\"data\":{\"image\":\"image/shop/petshop/cat/bg_catshop_i4@2x.png\"}}";
				} else {
					loadingLayerParam = "{\"data\":{\"image\":\"image/shop/petshop/cat/bg_catheya_i4@2x.png\"}}";
				}
			}
			// Background change comes before clearing items and repositioning, the same order in
			// both branches.
			JNIInterface.set(ALI_SET_ID.SET_CHANGE_SCENE_BG.value(), loadingLayerParam);
			JNIInterface.set(ALI_SET_ID.SET_REMOVE_ALL_ITEMS.value(), "");
			loadingLayerParam = "{\"data\":{\"x\":320,\"y\":520,\"scale\":2.5}}";
			JNIInterface.set(ALI_SET_ID.SET_CHANGE_POS_AND_SCALE.value(), loadingLayerParam);
			 
		} else if(typeIndex == PLANET_TYPE.PLANET_TYPE_DOG.ordinal()){
			String loadingLayerParam = "";
			// For the dog, the large and small screen branches pass the same image paths; only the
			// shop/room choice differs.
			if (ImageUtil.isLargeSizeImage()) {
				if (inShopMode) {
					loadingLayerParam = "{\"data\":{\"image\":\"image/shop/petshop/bg_petshop_dog_5p@2x.png\"}}";
				} else {
					loadingLayerParam = "{\"data\":{\"image\":\"image/shop/petshop/bg_petheya_dog_5p@2x.png\"}}";
				}
			} else {
				if (inShopMode) {
					loadingLayerParam = "{\"data\":{\"image\":\"image/shop/petshop/bg_petshop_dog_5p@2x.png\"}}";
				} else {
					loadingLayerParam = "{\"data\":{\"image\":\"image/shop/petshop/bg_petheya_dog_5p@2x.png\"}}";
				}
			}
			JNIInterface.set(ALI_SET_ID.SET_CHANGE_SCENE_BG.value(), loadingLayerParam);
			JNIInterface.set(ALI_SET_ID.SET_REMOVE_ALL_ITEMS.value(), "");
			loadingLayerParam = "{\"data\":{\"x\":320,\"y\":520,\"scale\":2.5}}";
			JNIInterface.set(ALI_SET_ID.SET_CHANGE_POS_AND_SCALE.value(), loadingLayerParam);
		}
	}
	
	@Override
	protected boolean isShoppingListEmpty() {
		// Outside shop mode nothing is bought, so the list counts as empty even when it holds an
		// item.
		return !inShopMode || shoppingList.size() <= 0;
	}

	@Override
	protected CommonItemList getPurchaseList() {
		// Returns null rather than an empty list when nothing was picked.
		if (shoppingList.size() <= 0)
			return null;

		// Copies into a new CommonItemList so later changes to shoppingList don't alter the list
		// handed out.
		CommonItemList purchaseList = new CommonItemList();
		
		for (CommonItemM ci : shoppingList) {
			purchaseList.add(ci);
		}

		return purchaseList;
	}

	@Override
	protected boolean hasDataChanged() {
		// In shop mode only a pending purchase counts as a change.
		if (inShopMode) {
			if (shoppingList == null || shoppingList.size() <= 0) {
				return false;
			}
		}

		// With both lists empty there is no pet before or after, so nothing changed.
		if (initialList == null || initialList.size() <= 0) {
			if (currentAppliedList == null || currentAppliedList.size() <= 0) {
				return false;
			}
		}
		// Differing sizes means a pet was added or removed.
		if (initialList.size() != currentAppliedList.size()) {
			return true;
		}

		// Lists of equal size are compared element by element only while a shopping entry exists;
		// otherwise equal sizes report no change.
		if (shoppingList != null && shoppingList.size() > 0) {
			for (int i = 0; i < initialList.size(); i++) {
				if (!initialList.get(i).equals(currentAppliedList.get(i))) {
					return true;
				}
			}
		}
		
		return false;
	}


	@Override
	protected void doExit() {
		// Leaves the screen after a 300 ms delay through the finisher handler instead of at once.
		finisher.sendEmptyMessageDelayed(1, 300);
		return;
	}

	/**
	 * Bound to the Looper of the thread that builds this object; any message it receives goes back
	 * one screen.
	 */
	private Handler finisher = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			goBackScreen();
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void doAction(boolean exitAfterSaving) {
		
		// Drops pending shop picks and rebuilds the applied list before saving.
		clearShoppingList(true);
		
		// Kept in a field because the capture chain in onByteBufferFromJNI calls saveItems later
		// and needs the same flag.
		this.exitAfterSaving = exitAfterSaving;
		saveItems(exitAfterSaving);
		return;
	}

	@Override
	protected void onChaningToShopMode() {
		// Snapshots the applied list so onCancelShopMode can restore it if the user leaves the
		// shop without buying.
		if (tempAppliedList == null) {
			tempAppliedList = new FnameList();
		}//END : if
		tempAppliedList.clear();

		if (currentAppliedList != null) {
			tempAppliedList.addAll(currentAppliedList);
		}//END : if

		// Action mode 1 is paired with the buy button here and mode 2 with the save button in
		// onChaningToNormalMode.
		commonShopList.setActionMode(1);
		commonShopList.setActionButtonBackground(btn_buy_scarlet_x);
		((ImageView) findViewById(R.id.i_img_shop_name)).setBackgroundResource(title_wankokonyu);
		commonShopList.hideButton(R.id.i_btn_shop);
		// Shop mode always opens on the first group.
		currentGroupIndex = 0;
		fitLabel();
		super.onChaningToShopMode();
	}
	
	@Override
	protected String getTitle() {
		return getString(R.string.l_decorate_pet);
	}

	@Override
	protected void onChaningToNormalMode() {
		// The base class switches mode first; the buttons and title image are adjusted afterwards.
		super.onChaningToNormalMode();
		commonShopList.setActionMode(2);
		commonShopList.setActionButtonBackground(btn_save_scarlet_x);
		commonShopList.showButton(R.id.i_btn_shop);
		commonShopList.hideButton(R.id.i_btn_reset);
		((ImageView) findViewById(R.id.i_img_shop_name)).setBackgroundResource(lbl_title_pet_inventory);
		fitLabel();
	}

	/**
	 * @param isForReset
	 *            true 이면 현재 적용 목록을 다시 구성한다 (일반 모드: 선택된 펫, 샵 모드: 초기 목록)
	 */
	@Override
	protected void clearShoppingList(boolean isForReset) {

		// Cleared under the same lock that addToShoppingList and removeFromShoppingList take.
		synchronized (this) {
			shoppingList.clear();
		}//
		// The total is reset without updating its text view; updateTotalShoppingDona is what
		// rewrites the label.
		shoppingTotalDona = 0;

		if (isForReset) {
			if (currentAppliedList != null) {
				currentAppliedList.clear();
				// Normal mode reapplies only the selected pet, shop mode the saved state; if the
				// list is null nothing is rebuilt.
				if (inShopMode == false)
				{
					if (selectedTopItem != null) {
						currentAppliedList.add(ToFName(selectedTopItem));
					}
				}
				else
					currentAppliedList.addAll(initialList);
			}
		}
		checkListAndModifySelection();
	}
	

	private ShopListAnimateListener mShopListEventListener;

	@Override
	protected ShopListAnimateListener getShopListEventListener() {
		// Created once and reused on later calls.
		if (mShopListEventListener == null) {
			mShopListEventListener = new ShopListAnimateListener() {
				public void onChange() {
					// Clears currentGroupIndex before reselecting the same group; if groupClicker
					// refuses because a list is loading, the index stays -1 and that value is
					// passed to setItemSelected.
					int index = currentGroupIndex;
					currentGroupIndex = -1;
					groupClicker.onItemSelected(0, index, true);
					commonShopList.getGroupListView().setItemSelected(currentGroupIndex, true);
				}
			};
		}//END : if
		return mShopListEventListener;
	}


	@Override
	protected void setGroupList() {
		// Two pet icon groups followed by five null slots, seven entries in all, handed to the
		// adapter with the common group item count.
		ArrayList<ShopGroupAdapter.GroupIconListVo> groupList = new ArrayList<ShopGroupAdapter.GroupIconListVo>();
		
		groupList.add(new ShopGroupAdapter.GroupIconListVo(btn_pet_dog1_off, btn_pet_dog1_on));
		groupList.add(new ShopGroupAdapter.GroupIconListVo(btn_pet_dog2_off, btn_pet_dog2_on));
		
		groupList.add(null);
		groupList.add(null);			
		groupList.add(null);			
		groupList.add(null);
		groupList.add(null);

		commonShopList.getGroupListView().setAdapter(
				new ShopGroupAdapter(mActivity, groupList, 1,
						PC_Variables.commonShopGroupItems));

	}

	@Override
	protected void initList() {
		// Wires both listeners, highlights group 0, then loads it through groupClicker;
		// currentGroupIndex is set to -1 first so group 0 is treated as a fresh selection.
		final PagingListView groupView = commonShopList.getGroupListView();
		groupView.setListener(groupClicker);
		groupView.setItemSelected(0, true);
		final PagingListView listView = commonShopList.getTopListView();
		listView.setListener(topListClicker);

		currentGroupIndex = -1;
		groupClicker.onItemSelected(0, 0, true);
	}

	private int topRows;
	private int topCols;

	/**
	 * Loads one page only when needed: the page covers indices page*rows*cols up to but not
	 * including the next page, e.g. page 1 with 2 rows of 4 spans 8 to 15; if topList exists and
	 * no entry in that range has loaded false, only the selection marks are refreshed.
	 */
	private void fetchTopList(final int page, int rows, int cols) {
		// Saved so the adapter built on download completion uses the same grid shape.
		this.topRows = rows;
		this.topCols = cols;
		if (topList != null)
		{
			int from = page * rows * cols;
			int to = from + rows * cols;
			boolean rtn = false;
			// Indices past the end of topList are skipped, so a short last page is handled.
			for (int i = from; i < to && i < topList.size();i++){
				if (topList.get(i).loaded == false)
				{
					rtn = true;
					break;
				}				
			}//END : for
			if (rtn == false )
			{
				checkListAndModifySelection();
				return;
			}
		}

		// Set before the request; groupClicker refuses group changes while it is true, and the
		// completion callback clears it.
		mIsTopListLoading = true;
		if (inShopMode) {
			// The server gets the same start index and page size as the range checked above.
			getPetShopList(page * rows * cols, rows * cols);
		} else {
			getPetInvList(page * rows * cols, rows * cols);
		}//END : if
		
	}

	/**
	 * Requests one page of the user's owned pets for the current group, queues two images per pet
	 * for download and fills topList at the requested offset on the UI thread.
	 */
	private void getPetInvList(int currentIndex, int rowCnt) {

		UserItemThread thread;
		
		thread = new UserItemThread("/rpc/pet/useritem/pet/list");		
		thread.addParam("planetno", planetTypeIndex);
		// Category is the planet base plus the group index, e.g. dog group 1 gives 3002.
		thread.addParam("categoryno", categoryno + currentGroupIndex);
		thread.addParam("rowposition", "N");
		thread.addParam("rowno", currentIndex);
		thread.addParam("rowcnt", rowCnt);
		thread.addParam("order", "desc");

		thread.setCompleteListener(new PocketColonyListener(mActivity, false) {
			@Override
			protected void onComplete(final JsonResultModel result, final Object obj) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Cleared on success and failure alike, so a failed load does not block
						// later group changes.
						mIsTopListLoading = false;
						if (result.isSuccess()) {

							// A successful result without a PetItemM body leaves topList
							// untouched.
							if (obj == null || !(obj instanceof PetItemM))
							{
								return;
							}
							
							final PetItemM theList = (PetItemM) obj;

							DownloadM dlist = new DownloadM();
							ArrayList<DownloadM.Item> items = new ArrayList<DownloadM.Item>();

							// Each pet adds two download entries: the "V" key with cbfchksum and
							// the "T" key with pngchksum.
							for (CommonItemM item : theList.items) {
								DownloadM.Item v = new DownloadM.Item();
								v.key = item.buildKeyWithPng("PB", "V");
								v.chksum = item.cbfchksum;
								items.add(v);
								
								DownloadM.Item vt = new DownloadM.Item();
								vt.key = item.buildKeyWithPng("PB", "T");
								vt.chksum = item.pngchksum;
								items.add(vt);
							}
							
							dlist.items = items;
							// The trailing 1 marks this as a top-list download;
							// ON_DOWNLOAD_WITH_KEY_COMPLETE reads it back as args[1] to decide
							// which adapter to bind.
							JNIInterface.nDownloadWithKey(ALI_SET_ID.SET_DOWNLOAD_WITH_KEY_START.value(),
									PocketColonyDirector.getInstance().makeStringWithObjValue(dlist), 1);
							
							
							// On the first page the list is pre-sized with theList.count empty
							// placeholders so later pages land at their absolute indices.
							if (topList == null) {
								topList = new ArrayList<ShopItemsListVo>();
								for (int i = 0; i < theList.count; i++) {
									topList.add(new ShopItemsListVo());
								}//END : for
							}//END : if
							
							int offset = currentIndex;
							int bounding = 0;
							if (topList != null) {
								bounding = topList.size();
							}//END : if
							for (Item item : theList.items) {
								// Items that would fall outside the placeholders are dropped
								// instead of growing the list.
								if (offset < 0 || offset >= bounding) {
									break;
								}//END : if

								ShopItemsListVo vo = topList.get(offset);
								String imgUrl = PC_ItemFolderPolicy.petBodyItemImagePathWithName(item.buildFileName());
								item.btype = "PB";
								vo.setData(imgUrl, null, item);

								vo.subtitle = "" + item.price;
								vo.selected = hasThisItem(item);
								// isNew is stored as 1 or 0 for the adapter.
								vo.is_new = item.isNew() ? 1 : 0;
								
								offset++;
								// The inventory loader also adopts a pet already in the applied
								// list as the current selection; the shop loader below does not.
								if (vo.selected) {
									selectedTopItem = item;
								}//END : if
							}
						} else {
							// On failure the loader is hidden and the error text is shown in a
							// notification dialog.
							showLoading(false, "");
							Bundle b = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
							showDialog(58764, b);
						}
					}
				});
				return;
			}
			
		});
		thread.start();
	}
	
	/**
	 * Same flow as getPetInvList but on the shop endpoint; it marks tiles selected without
	 * changing selectedTopItem.
	 */
	private void getPetShopList(int currentIndex, int rowCnt) {

		PetItemThread thread;

		thread = new PetItemThread("/rpc/pet/shop/pet/list");		
		thread.addParam("planetno", planetTypeIndex);
		thread.addParam("categoryno", categoryno + currentGroupIndex);
		thread.addParam("rowposition", "N");
		thread.addParam("rowno", currentIndex);
		thread.addParam("rowcnt", rowCnt);
		thread.addParam("order", "desc");

		thread.setCompleteListener(new PocketColonyListener(mActivity, false) {
			@Override
			protected void onComplete(final JsonResultModel result, final Object obj) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mIsTopListLoading = false;
						if (result.isSuccess()) {

							if (obj == null || !(obj instanceof PetItemM))
							{
								return;
							}
							
							final PetItemM theList = (PetItemM) obj;

							DownloadM dlist = new DownloadM();
							ArrayList<DownloadM.Item> items = new ArrayList<DownloadM.Item>();

							for (CommonItemM item : theList.items) {
								DownloadM.Item v = new DownloadM.Item();
								v.key = item.buildKeyWithPng("PB", "V");
								v.chksum = item.cbfchksum;
								items.add(v);
								
								DownloadM.Item vt = new DownloadM.Item();
								vt.key = item.buildKeyWithPng("PB", "T");
								vt.chksum = item.pngchksum;
								items.add(vt);
							}
							
							dlist.items = items;
							JNIInterface.nDownloadWithKey(ALI_SET_ID.SET_DOWNLOAD_WITH_KEY_START.value(),
									PocketColonyDirector.getInstance().makeStringWithObjValue(dlist), 1);
							
							
							
							if (topList == null) {
								topList = new ArrayList<ShopItemsListVo>();
								for (int i = 0; i < theList.count; i++) {
									topList.add(new ShopItemsListVo());
								}
							}
							int offset = currentIndex;
							int bounding = 0;
							if (topList != null) {
								bounding = topList.size();
							}//END : if
							for (Item item : theList.items) {
								if (offset < 0 || offset >= bounding) {
									break;
								}//END : if

								ShopItemsListVo vo = topList.get(offset);
								String imgUrl = PC_ItemFolderPolicy.petBodyItemImagePathWithName(item.buildFileName());
								item.btype = "PB";
								vo.setData(imgUrl, null, item);

								vo.subtitle = "" + item.price;
								vo.selected = hasThisItem(item);
								vo.is_new = item.isNew() ? 1 : 0;
								
								offset++;
								
							}
						} else {
							showLoading(false, "");
							Bundle b = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
							showDialog(58764, b);
						}
					}
				});
				return;
			}
			
		});
		thread.start();

	}
	
	
	/**
	 * Base category id chosen per planet by resourceIndexBinding.
	 */
	private int categoryno;
	/**
	 * Index of the selected group; -1 while a reselect is forced.
	 */
	private int currentGroupIndex;
	private boolean mIsTopListLoading = false;
	private boolean mIsbottomListLoading = false;

	/**
	 * Placeholder-backed page data for the top grid; set back to null on every group change.
	 */
	private ArrayList<ShopItemsListVo> topList;
	private ShopItemsAdapter topListAdapter;

	private ArrayList<ShopItemsListVo> bottomList;
	private ShopItemsAdapter bottomListAdapter;

	private FnameList initialList;
	private FnameList currentAppliedList;
	private FnameList tempAppliedList;
	/**
	 * Holds at most one pet at a time, since addToShoppingList clears it before adding.
	 */
	private ArrayList<CommonItemM> shoppingList = new ArrayList<CommonItemM>();
	private CoordinationM.CoordiInfo coordBookInfo;

	/**
	 * Set when the native enter transition finishes.
	 */
	private boolean isInited = false;

	/**
	 * Handles taps on pet tiles: tells the native scene to show or hide that body, makes it the
	 * only applied entry or empties the list, and mirrors that in the shopping list.
	 */
	private PagingListViewEventListener topListClicker = new PagingListViewEventListener() {
		@Override
		public boolean onItemSelected(int group, int pos, boolean showOnScreen) {
			// Lays out the name label before any early return, so it is sized even when the tap is
			// ignored.
			setLayoutDis();
			// Taps outside the loaded list, or on a placeholder with no userdata, are ignored.
			if (pos < 0 || topList == null || pos >= topList.size()){
				return false;
			}//END : if
			selectedTopItem = (Item) topList.get(pos).userdata;
			if (selectedTopItem == null)
			{
				return false;
			}
			
			// Shop mode labels by item name, inventory by the pet's nickname.
			if (inShopMode) {
				commonShopList.setDisplayText(selectedTopItem.itemname);
			} else {
				commonShopList.setDisplayText(selectedTopItem.petnickname);
			}//END : if
			
			SetItemM arg = new SetItemM();
			arg.isTop = true;
			arg.isButton = true;
			// showOnScreen carries whether the tile became selected, so the same call both shows
			// and removes the body.
			arg.selected = showOnScreen;
			arg.itemseq = selectedTopItem.itemseq;
			arg.itemno = selectedTopItem.itemno;
			arg.itemtype = selectedTopItem.itemtype;
			JNIInterface.set(ALI_SET_ID.SET_CHANGE_PET_BODY.value(),
					PocketColonyDirector.getInstance().makeStringWithObjValue(arg));

			updateCurrentAppliedItemList(ToFName(selectedTopItem), showOnScreen);
			if (showOnScreen) {
				addToShoppingList(selectedTopItem);
			} else {
				removeFromShoppingList(selectedTopItem);
				// Deselecting drops the selection, so saveItems in normal mode treats it as hiding
				// the pet.
				selectedTopItem = null;
			}

			return true;
		}

		// The first argument arrives as the page index and is passed on to fetchTopList.
		public void onPageChanged(int group, int rows, int cols) {
			fetchTopList(group, rows, cols);
		}

		
	};

	/**
	 * Switches the top grid to a new group: resets lists, adapters and shopping state, shows a
	 * two-row loading placeholder and fetches page 0.
	 */
	private PagingListViewEventListener groupClicker = new PagingListViewEventListener() {
		@Override
		public boolean onItemSelected(int group, int pos, boolean showOnScreen) {
			if (inShopMode) {
				// The notice is refreshed on every group tap in shop mode, even one rejected
				// below.
				setDisplayNotice();
			}

			if (pos < 0)
				return false;
			// Ignores the switch while a page request is outstanding, so late responses don't land
			// in a fresh list.
			if (mIsTopListLoading || mIsbottomListLoading) {
				return false;
			}
			
			currentGroupIndex = pos;
			// Nulling the lists makes the next load rebuild the placeholders with the new group's
			// count.
			topList = bottomList = null;
			
			clearShoppingList(true);
			
			// Adapters are notified before being dropped, so views still bound to them redraw
			// against the cleared data.
			if (topListAdapter != null)
				topListAdapter.notifyDataSetChanged();
			if (bottomListAdapter != null)
				bottomListAdapter.notifyDataSetChanged();
			topListAdapter = bottomListAdapter = null;
			
			commonShopList.setDisplayText("");
			commonShopList.getTopListView().setSelectionMode(SelectionMode.SINGLE_OR_NONE);
			commonShopList.getBottomListView().setVisibility(View.VISIBLE);
			commonShopList.hideButtonCompletely(R.id.i_btn_delete_coordination);
			delIndex = 0;
			commonShopList.getTopListView().setAdapter(
					new ShopItemsAdapter(getBaseContext(),
												 commonShopList.getLoadingList(2),
												 2,
												 PC_Variables.commonShopItemsPerLine,
												 false,
												 iconImageManager));
			// The bottom grid is shown just above only to be hidden here; the pet screen uses only
			// the top grid.
			commonShopList.getBottomListView().setVisibility(View.GONE);

			// Set again after clearShoppingList and the adapter swap, before the fetch that reads
			// it.
			currentGroupIndex = pos;
			commonShopList.setDisplayTextIcon(ico_shop_wear1);
			fetchTopList(0, 2, PC_Variables.commonShopItemsPerLine);

			return true;
		}

		@Override
		public void onPageChanged(int group, int rows, int cols) {
		}
	};

	/**
	 * Fills the notice text view; on the dog planet one word of the shared message is replaced
	 * with another, and a reference mark (U+203B) is put in front.
	 */
	private void setDisplayNotice() {
		setLayout();
		final String mNotice = getString(R.string.m_common_pet_only_one);
		String mNoticeYanko = mNotice;
		if(planetTypeIndex == PLANET_TYPE.PLANET_TYPE_DOG.ordinal())
			mNoticeYanko = mNotice.replace("にゃんこ", "わんこ");
		String mNoticeDet = '\u203B' + mNoticeYanko;
		final TextView tv = (TextView) findViewById(R.id.i_txt_notice);
		tv.setText(mNoticeDet);

		if (riseAndDisappear == null) {
			riseAndDisappear = new AnimationSet(false);
			TranslateAnimation slide = new TranslateAnimation(0, 0.0f, 0, 0.0f, 0, 20.0f, 0, 0.0f);
			slide.setDuration(300);
			riseAndDisappear.addAnimation(slide);

			AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
			fadeIn.setDuration(300);
			riseAndDisappear.addAnimation(fadeIn);

			AlphaAnimation hold = new AlphaAnimation(1.0f, 1.0f);
			hold.setDuration(300);
			hold.setStartOffset(2000);
			hold.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					tv.setVisibility(View.VISIBLE);
				}
			});
			riseAndDisappear.addAnimation(hold);
		}
		tv.setVisibility(View.VISIBLE);

	}

	/**
	 * Sizes the notice from screen width: on a 640 px screen the text is 22 px, the view is 454 by
	 * 40 px, with a 160 px left and a 6 px bottom margin.
	 */
	private void setLayout() {
		TextView tv = (TextView) findViewById(R.id.i_txt_notice);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (PC_Variables
						.getDisplayMetrics(null).screenWidth * 0.039 * 0.9));
		LayoutParams layout = (LayoutParams) tv.getLayoutParams();
		layout.width = (int) (w * 0.71);
		layout.height = (int) (w * 0.0625);
		layout.setMargins((int) (w * 0.25), 0, 0, (int) (w * 0.01));
		tv.setLayoutParams(layout);

	}

	/**
	 * Places the selected-item label; on a 640 px screen that is 364 by 40 px with a 25 px left
	 * and a 54 px bottom margin.
	 */
	private void setLayoutDis() {
		TextView tv = (TextView) findViewById(R.id.i_txt_disp);
		LayoutParams layout = (LayoutParams) tv.getLayoutParams();
		layout.width = (int) (w * 0.5703);
		layout.height = (int) (w * 0.0625);
		layout.setMargins((int) (w * 0.04), 0, 0, (int) (w * 0.085));
		tv.setLayoutParams(layout);

	}

	/**
	 * The pet currently chosen; null means none, which saveItems reads as a request to hide the
	 * pet in normal mode.
	 */
	PetItemM.Item selectedTopItem;
	ItemM.Item selectedBtmItem;

	/**
	 * Screen width read once when the object is built; all width-based sizes in this class scale
	 * from it.
	 */
	int w = PC_Variables.getDisplayMetrics(mActivity).screenWidth;

	/**
	 * True when the item's file-name-and-sequence string is in currentAppliedList; an empty or
	 * null list always gives false.
	 */
	private boolean hasThisItem(CommonItemM item) {
		if (currentAppliedList == null || currentAppliedList.size() == 0)
			return false;

		int bound = currentAppliedList.size();
		for (int i = 0; i < bound; i++) {
			if (currentAppliedList.get(i).equals(item.buildFileNameAndSequence())) {
				return true;
			}//END : for
		}
		return false;
	}

	/**
	 * Checks whether a name belongs to any loaded top-list tile; placeholders without userdata are
	 * skipped.
	 */
	private boolean hasThisItemInTop(String filename) {
		if (topList == null)
			return false;
		for (ShopItemsListVo itemVo : topList) {
			Item item = (Item) itemVo.userdata;
			if (item == null)
				continue;
			if (item.buildFileNameAndSequence().equals(filename)) {
				return true;
			}//END : for
		}
		return false;
	}

	

	/**
	 * Resyncs each loaded tile's selected flag with the applied list and refreshes the adapter;
	 * does nothing before the first page arrives.
	 */
	private void checkListAndModifySelection() {
		
		if (topList != null) {
			for (ShopItemsListVo itemVo : topList) {
				Item item = (Item) itemVo.userdata;
				if (item == null) {
					continue;
				}//END : if
				boolean rst = hasThisItem(item);
				if (itemVo.selected != rst) {
					itemVo.selected = rst;
				}//END : if

			}
			if (topListAdapter != null) {
				topListAdapter.notifyDataSetChanged();
			}
		}
		
	}

	/**
	 * Null items are ignored; the total is recomputed under the same lock.
	 */
	private void addToShoppingList(CommonItemM item) {
		if (item == null)
			return;

		synchronized (this) {
			// 펫은 1개만 쇼핑 리스트에 올라 가능
			shoppingList.clear();
			shoppingList.add(item);
			checkListAndModifySelection();
			updateTotalShoppingDona();
		}
	}


	/**
	 * The selection refresh runs after the lock is released.
	 */
	private void removeFromShoppingList(CommonItemM item) {
		if (item == null)
			return;
		synchronized (this) {
			shoppingList.remove(item);
			updateTotalShoppingDona();
		}//END : synchronized
		checkListAndModifySelection();
	}

	
	/**
	 * Sums prices into the total and shows it, e.g. one pet at 300 shows "300"; an empty list
	 * shows "0".
	 */
	private void updateTotalShoppingDona() {
		shoppingTotalDona = 0;
		for (CommonItemM item : shoppingList) {
			shoppingTotalDona += item.price;
		}
		((TextView) findViewById(R.id.i_txt_total_dona)).setText(String.valueOf(shoppingTotalDona));
	}

	/**
	 * Keeps at most one applied entry: the list is always emptied first and the name is added back
	 * only when isAdd is true.
	 */
	private void updateCurrentAppliedItemList(String filename, boolean isAdd) {
		if (currentAppliedList == null) {
			currentAppliedList = new FnameList();
		}//END : if
		currentAppliedList.clear();
		if (isAdd) {
			currentAppliedList.add(filename);
		}//END : if
		checkListAndModifySelection();
	}

	private AnimationSet riseAndDisappear = null;

	/**
	 * Drawable ids bound per planet by resourceIndexBinding; the names are shared by both planets.
	 */
	private int btn_buy_scarlet_x;
	private int title_wankokonyu;
	private int btn_save_scarlet_x;
	private int lbl_title_pet_inventory;
	private int btn_pet_dog1_off;
	private int btn_pet_dog1_on;
	private int btn_pet_dog2_off;
	private int btn_pet_dog2_on;
	private int ico_shop_wear1;
	
	/**
	 * Copies of capture buffers held until the profile capture completes, when all four images are
	 * uploaded.
	 */
	private byte[] bodyBytes;
	private byte[] bodySubBytes;
	private byte[] thumbBytes;

	/**
	 * Set by doAction and read when the capture chain ends in saveItems.
	 */
	private boolean exitAfterSaving;

	@Override
	protected void onCancelShopMode() {
		// Restores the applied list from the snapshot taken when shop mode was entered.
		if (tempAppliedList != null) {
			if (currentAppliedList == null) {
				currentAppliedList = new FnameList();
			}//END : if
			currentAppliedList.clear();
			currentAppliedList.addAll(tempAppliedList);
		}//END : if

		// Resends each saved pet to the native scene; the number and type are taken from the first
		// two underscore-separated parts of the name, and isTop is set only when that name matches
		// a loaded tile.
		for (String filename : initialList) {
			SetItemM arg = new SetItemM();
			arg.isTop = hasThisItemInTop(filename);
			arg.isButton = false;
			arg.selected = true;
			String[] parts = filename.split("_");
			arg.itemno = Integer.parseInt(parts[0]);
			arg.itemtype = parts[1];
			JNIInterface.set(ALI_SET_ID.SET_CHANGE_PET_BODY.value(),
					PocketColonyDirector.getInstance().makeStringWithObjValue(arg));
		}
	}

	@Override
	public void onResume() {
		// Re-registers the layer listener before the base resume runs.
		registerLayerActionListener();
		super.onResume();
		// The button drawables here are the fixed ones, not the per-planet ids bound by
		// resourceIndexBinding.
		if(inShopMode)
			commonShopList.setActionButtonBackground(R.drawable.btn_buy_scarlet_x);
		else
			commonShopList.setActionButtonBackground(R.drawable.btn_save_scarlet_x);
	}

	@Override
	protected void onCancelChanges() {
		// Discards preview changes by copying the saved list back; nothing is done while
		// initialList is null.
		if (initialList != null) {
			if (currentAppliedList == null) {
				currentAppliedList = new FnameList();
			}//END : if
			currentAppliedList.clear();
			currentAppliedList.addAll(initialList);
		}//END : if
	}

	@Override
	protected void applyShoppingListToAppliedList(ArrayList<CommonItemM> purchasedList) {
		// Acts only when exactly one item was bought, matching the one-pet shopping list.
		if (purchasedList == null || purchasedList.size() != 1) {
			return;
		}

		CommonItemM ci = purchasedList.get(0);
		// Updates the existing selected pet in place with the bought item's identity and name.
		selectedTopItem.itemseq = ci.itemseq;
		selectedTopItem.itemno = ci.itemno;
		selectedTopItem.itemtype = ci.itemtype;
		selectedTopItem.itemname = ci.itemname;

		initialList.clear();
		currentAppliedList.clear();
		// The bought pet becomes both the saved and the shown state, then is pushed to the native
		// scene.
		initialList.add(ToFName(ci));
		if (currentAppliedList != null) {
			currentAppliedList.addAll(initialList);
		}//END : if

		JNIInterface.set(ALI_SET_ID.SET_CHANGE_PET_BODY.value(),
				PocketColonyDirector.getInstance().makeStringWithObjValue(ci));
		checkListAndModifySelection();
	}

	/**
	 * 선물한 아이템의 보유 수량을 상단(필요하면 하단) 목록에서 하나씩 줄인다.
	 */
	@Override
	protected void applyGiftListToOwnedList(ArrayList<CommonItemM> giftList) {
		// Works only in normal mode; each checked gift lowers the count of the first matching
		// owned tile.
		if (!inShopMode && giftList != null) {
			DebugManager.printObject(giftList, new String[]{"applyGiftListToOwnedList : "});
			for (CommonItemM gift : giftList) {
				if (!gift.ui_checked) {
					continue;
				}//END : if
				String[] parts = gift.buildFileNameAndSequence().split("_");
				// The second underscore-separated part decides whether the gift is a "hair" item,
				// which is also looked up in the bottom list.
				boolean isHair = parts[1].equals("hair");
				// A missing top list ends the whole pass, skipping the final selection refresh.
				if (topList == null) {
					return;
				}//END : if

				boolean foundInTop = false;
				for (int i = 0; i < topList.size(); i++) {
					CommonItemM owned = (CommonItemM) topList.get(i).userdata;
					if (owned == null || CommonUtil.isEmptyString(owned.buildFileNameAndSequence())
							|| !owned.buildFileName().equals(gift.buildFileNameAndSequence())) {
						continue;
					}//END : if
					owned.count--;
					foundInTop = true;
					break;
				}//END : for

				// A non-hair gift found on top is done; others fall through to the bottom list.
				if (foundInTop && !isHair) {
					continue;
				}//END : if

				// A missing bottom list likewise returns at once, leaving later gifts unprocessed.
				if (bottomList == null) {
					return;
				}//END : if
				for (int i = 0; i < bottomList.size(); i++) {
					CommonItemM owned = (CommonItemM) bottomList.get(i).userdata;
					if (owned == null) {
						continue;
					}//END : if
					// Hair gifts take the number from the first name part and type "uhair" before
					// being compared with bottom entries.
					if (isHair) {
						gift.itemno = Integer.parseInt(parts[0]);
						gift.itemtype = "uhair";
					}//END : if
					if (!CommonUtil.isEmptyString(owned.buildFileNameAndSequence())
							&& owned.buildFileName().equals(gift.buildFileNameAndSequence())) {
						owned.count--;
						break;
					}//END : if
				}//END : for
			}//END : for
		}//END : if
		checkListAndModifySelection();
	}

	@Override
	protected synchronized void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID id, Object... args) {
		int type = -1;
		switch (id) {
		case ON_ENTER_TRANSITION_DID_FINISH:
			DebugManager.printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH changeCostume ---------------");
			// Flags the screen as ready and builds the initial lists and scene.
			isInited = true;
			initScreenAfterLayerReady();
			break;
		
		case ON_AVATAR_ITEM_FNAME_LIST:
			// Reads the "items" array from the JSON payload and appends it to the saved list, then
			// copies the saved list into the applied list.
			ArrayList<String> filenames = (ArrayList<String>) PocketColonyDirector.getInstance().getTargetKeyObjectFromDataJson((String) args[0], "items", ArrayList.class);
			if (filenames != null && initialList != null)
			{
				initialList.addAll(filenames);
			}
			if (currentAppliedList != null)
			{
				currentAppliedList.addAll(initialList);
			}
			break;

		case ON_TOPLIST_ADAPT_COMPLETE:
			// Builds the adapter on first completion, otherwise just refreshes it.
			if (topListAdapter == null) {
				topListAdapter = new CommonItemsAdapter(getBaseContext(),
															topList,
															topRows,
															topCols,
															inShopMode,
															iconImageManager);
				commonShopList.getTopListView().setAdapter(topListAdapter);
			} else {
				topListAdapter.notifyDataSetChanged();
			}
			showLoading(false, "");
			break;
		case ON_BOTTOMLIST_ADAPT_COMPLETE:
			if (bottomListAdapter == null) {
				bottomListAdapter = new CommonItemsAdapter(getBaseContext(),
															   bottomList,
															   1,
															   PC_Variables.commonShopItemsPerLine,
															   inShopMode,
															   iconImageManager);
				commonShopList.getBottomListView().setAdapter(bottomListAdapter);
			} else {
				bottomListAdapter.notifyDataSetChanged();
			}
			break;

		case ON_DOWNLOAD_WITH_KEY_COMPLETE:
			// args[1] is the type passed to nDownloadWithKey; 1 means the top list, any other
			// value the bottom list.
			type = (Integer) args[1];
			showLoading(false, "");
			if (type == 1) {
				if (topListAdapter == null) {
					topListAdapter = new CommonItemsAdapter(getBaseContext(),
																topList,
																topRows,
																topCols,
																inShopMode,
																iconImageManager);
					commonShopList.getTopListView().setAdapter(topListAdapter);
				} else {
					topListAdapter.notifyDataSetChanged();
				}
			} else {
				if (bottomListAdapter == null) {
					bottomListAdapter = new CommonItemsAdapter(getBaseContext(),
																   bottomList,
																   1,
																   PC_Variables.commonShopItemsPerLine,
																   inShopMode,
																   iconImageManager);
					commonShopList.getBottomListView().setAdapter(bottomListAdapter);
				} else {
					bottomListAdapter.notifyDataSetChanged();
				}
			}//END : if
			break;

		}
		super.onRequestUiAction(id, args);
	}

	@Override
	public void onByteBufferFromJNI(JNIInterface.BYTE_BUFFER_FROM_JNI jniType, byte[] buffer, int size, int mid, int pid) {
		switch (jniType) {
		// The captures run as a chain: each valid buffer is copied and the next capture is
		// requested, thumbnail, body, body sub, then profile; an empty or short buffer stops the
		// chain and shows a failure dialog.
		case BBFJ_THUMB_CAPTURE_COMPLETE:
			if (buffer == null || buffer.length != size)
			{
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showLoading(false, null);
						showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_modification_fail),
																					getString(R.string.m_modification_fail)));
						
					}
				});
				return;
			}
			// Copied because the next capture may reuse the native buffer.
			thumbBytes = new byte[buffer.length];
			System.arraycopy(buffer, 0, thumbBytes, 0, buffer.length);
			JNIInterface.set(ALI_SET_ID.SET_CAPTURE_BODY.value(), "");
			break;
		case BBFJ_THUMB_CAPTURE_BODY_COMPLETE:
			DebugManager.printLog("-------------- BBFJ_THUMB_CAPTURE_BODY_COMPLETE -------------");
			if (buffer == null || buffer.length != size)
			{
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showLoading(false, null);
						showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_modification_fail),
																					getString(R.string.m_modification_fail)));
						
					}
				});
				return;
			}
			bodyBytes = new byte[buffer.length];
			System.arraycopy(buffer, 0, bodyBytes, 0, buffer.length);
			JNIInterface.set(ALI_SET_ID.SET_CAPTURE_BODY_SUB.value(), "");
			break;
		case BBFJ_THUMB_CAPTURE_BODY_SUB_COMPLETE:
			if (buffer == null || buffer.length != size)
			{
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showLoading(false, null);
						showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_modification_fail),
																					getString(R.string.m_modification_fail)));
						
					}
				});
				return;
			}
			bodySubBytes = new byte[buffer.length];
			System.arraycopy(buffer, 0, bodySubBytes, 0, buffer.length);
			JNIInterface.set(ALI_SET_ID.SET_CAPTURE_PROFILE.value(), "");
			break;
		case BBFJ_THUMB_CAPTURE_PROFILE_COMPLETE:
			if (buffer == null || buffer.length != size )
			{
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showLoading(false, null);
						showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_modification_fail),
																					getString(R.string.m_modification_fail)));
						
					}
				});
				return;
			}
			
			// All four images are uploaded under the same server path with their suffixes.
			String uploadpath = PocketColonyDirector.getInstance().getServerUploadPath();
			
			UploadUtil.sendColonyPhotoImage(uploadpath, ColonyPhotoSuffix.NONE, thumbBytes);
			UploadUtil.sendColonyPhotoImage(uploadpath, ColonyPhotoSuffix._body, bodyBytes);
			UploadUtil.sendColonyPhotoImage(uploadpath, ColonyPhotoSuffix._profile, buffer);
			UploadUtil.sendColonyPhotoImage(uploadpath, ColonyPhotoSuffix._body_thumb, bodySubBytes);
			
			int myMid = PocketColonyDirector.getInstance().getMyMid();
			// The cache manager is fetched before decoding the four images and saving them as PNGs
			// under the user's profile folder.
			iconImageManager = ImageCacheManager.getInstance(mActivity);

			try {
				Bitmap image = BitmapFactory.decodeByteArray(thumbBytes, 0, thumbBytes.length);
				iconImageManager.saveToExternalStorageProfile(image, PC_ItemFolderPolicy.getImagePathProfile(String.valueOf(myMid)), myMid + ".png");
			
				image = BitmapFactory.decodeByteArray(bodyBytes, 0, bodyBytes.length);
				iconImageManager.saveToExternalStorageProfile(image, PC_ItemFolderPolicy.getImagePathProfile(String.valueOf(myMid)), myMid + "_body.png");

				image = BitmapFactory.decodeByteArray(bodySubBytes, 0, bodySubBytes.length);
				iconImageManager.saveToExternalStorageProfile(image, PC_ItemFolderPolicy.getImagePathProfile(String.valueOf(myMid)), myMid + "_body_thumb.png");

				image = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
				iconImageManager.saveToExternalStorageProfile(image, PC_ItemFolderPolicy.getImagePathProfile(String.valueOf(myMid)), myMid + "_profile.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Saving the pet starts only after every capture has been stored.
			saveItems(exitAfterSaving);
			break;
		case BBFJ_THUMB_CAPTURE_BODY_FAVORITE_COMPLETE:
			break;

		default:
			super.onByteBufferFromJNI(jniType, buffer, size, mid, pid);
			break;
		}
	}
	
	@Override
	public boolean handleButtons(View v) {
		// The snapshot button warns when the saved-coordinate count has reached its maximum,
		// otherwise asks for confirmation; with no coordBookInfo nothing is shown.
		if (v.getId() == R.id.i_btn_snapshot) {
			if (coordBookInfo != null) {
				if (coordBookInfo.coordicnt >= coordBookInfo.maxcnt) {
					showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_item_coord_fail_save_title),
																			  getString(R.string.m_item_coord_cant_save_full)));
				} else {
					showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_item_coord_save_confirm_title),
																			  getString(R.string.m_item_coord_save_confirm),
																			  2,
																			  37716));
				
				}//END : if
			}//END : if
		}
		else if (v.getId() == R.id.i_btn_reset) {
			// Resetting drops the selection, rebuilds the applied list from the saved state and
			// resends the stored pet body to the native scene.
			selectedTopItem = null;
			clearShoppingList(true);
			currentAppliedList.addAll(initialList);

			PetPlanetM petPlanetInfo = PocketColonyDirector.getInstance().getPetPlanetInfo(planetTypeIndex);

			if (petPlanetInfo != null && petPlanetInfo.petinfo != null) {
				JNIInterface.set(ALI_SET_ID.SET_CHANGE_PET_BODY.value(),
						PocketColonyDirector.getInstance().makeStringWithObjValue(petPlanetInfo.petinfo));
			}

			// In shop mode the cleared total is written back to its label.
			if (inShopMode) {
				((TextView) findViewById(R.id.i_txt_total_dona)).setText(String.valueOf(shoppingTotalDona));
			}
		}
		else if (v.getId() == R.id.i_btn_turn) {
			JNIInterface.set(ALI_SET_ID.SET_PET_TURN.value(), "");
		}//END : if
		return super.handleButtons(v);
	}

	@Override
	public boolean handlePopupButtons(View v, int resultCode, Object userData) {
		// Only a non-positive press on a dialog with result code 37747, the code given to the
		// exit-after-save dialogs in saveItems, is handled here; everything else goes to the base
		// class.
		if (v.getId() == R.id.i_btn_positive || resultCode != 37747) {
			return super.handlePopupButtons(v, resultCode, userData);
		}
		goBackScreen();
		showLoading(false, "");
		return true;
	}
	
	/**
	 * Saves the selected pet through one of two endpoints: setshow to hide the pet, or set to
	 * apply selectedTopItem by its sequence. In normal mode it returns early when nothing would
	 * change.
	 */
	private void saveItems(boolean exitAfterSaving) {
		
		boolean removeMode = false;
		
		if (inShopMode == false) {
			PetPlanetM petPlanetInfo = PocketColonyDirector.getInstance().getPetPlanetInfo(planetTypeIndex);
			// With no selection, a pet that is missing or already hidden needs no call; a shown
			// pet switches to hide mode.
			if (selectedTopItem == null) {
				if (petPlanetInfo == null
						|| petPlanetInfo.petinfo == null
						|| petPlanetInfo.petinfo.showYn == false) {
					return;
				}
				removeMode = true;
			} else {
				// A selection counts as a change when there is no stored pet or its sequence
				// differs; an unchanged pet that is already shown is skipped.
				boolean isChange = petPlanetInfo == null
						|| petPlanetInfo.petinfo == null
						|| petPlanetInfo.petinfo.itemseq != selectedTopItem.itemseq;
				if (isChange == false && petPlanetInfo.petinfo.showYn == true) {
					return;
				}
			}

		}//END : if



		showLoading(true, "");
		if (removeMode) {
			UserItemThread thread = new UserItemThread("/rpc/pet/ga/useritem/pet/setshow");
			// 개: 1, 고양이: 2
			thread.addParam("pettypeno", planetTypeIndex != PLANET_TYPE.PLANET_TYPE_DOG.ordinal() ? 2 : 1);
			// Always false in this branch, so the check further down never adds a name to the
			// saved list.
			final boolean showYn = false;
			thread.addParam("showyn", showYn);
			
			thread.setCompleteListener(new PocketColonyListener(mActivity, false) {
				@Override
				protected void onComplete(final JsonResultModel result, final Object obj) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (result.isSuccess()) {
								PetPlanetM petPlanetInfo = PocketColonyDirector.getInstance().getPetPlanetInfo(planetTypeIndex);

								// Updates the cached pet info before sending it to the native
								// layer.
								petPlanetInfo.petinfo.showYn = showYn;

								// 펫 정보 업데이트
								try {
									JNIInterface.set(ALI_SET_ID.SET_CHANGED_PET_INFO.value(),
											JsonUtil.makeJson(petPlanetInfo.petinfo));
								} catch (Exception e) {
									e.printStackTrace();
								}//END : try catch

								Bundle b = null;
								// When exiting, the dialog carries result code 37747 so
								// handlePopupButtons can go back once it is dismissed; the loader
								// stays up until then.
								if (exitAfterSaving) {
									
									if (planetTypeIndex == PLANET_TYPE.PLANET_TYPE_DOG.ordinal()) {
										b = NotificationDialog.makeBundle("", getString(R.string.m_buy_pet_fashion_dog), 1,
																			  37747);
									} else if (planetTypeIndex == PLANET_TYPE.PLANET_TYPE_CAT.ordinal()) {
										b = NotificationDialog.makeBundle("", getString(R.string.m_buy_pet_fashion_cat), 1,
																			  37747);
									}
									
								} else {
									// When staying, the saved and applied lists are reset and
									// shopping is cleared before the plain notice.
									initialList.clear();
									currentAppliedList.clear();
									if (showYn) {
										initialList.add(ToFName(petPlanetInfo));
									}
									clearShoppingList(true);
									if (planetTypeIndex == PLANET_TYPE.PLANET_TYPE_DOG.ordinal()) {
										b = NotificationDialog.makeBundle("", getString(R.string.m_buy_pet_fashion_dog));
									} else if (planetTypeIndex == PLANET_TYPE.PLANET_TYPE_CAT.ordinal()) {
										b = NotificationDialog.makeBundle("", getString(R.string.m_buy_pet_fashion_cat));
									}//END : if
									showLoading(false, "");
								}//END : if

								showDialog(58764, b);

							} else {
								showLoading(false, "");
							}
						}
					});
				}
			});
			thread.start();
		} else {
			
			UserItemThread thread = new UserItemThread("/rpc/pet/ga/useritem/pet/set");
			thread.addParam("planetno", planetTypeIndex);
			thread.addParam("itemseq", selectedTopItem.itemseq);
			thread.setCompleteListener(new PocketColonyListener(mActivity, false) {
				@Override
				protected void onComplete(final JsonResultModel result, final Object obj) {
					// The loader is hidden from the worker callback before switching to the UI
					// thread.
					showLoading(false, "");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (result.isSuccess() == false) {
								showLoading(false, "");
								return;
							}
							// A success without a PetBasicInfo body ends with no dialog.
							if ((obj instanceof PetBasicInfo) == false) {
								return;
							}
							
							PetBasicInfo newInfo = (PetBasicInfo) obj;
							// Merges the server's pet info into the director before reading it
							// back for the native layer.
							PocketColonyDirector.getInstance().mergePetBasicInfo(planetTypeIndex, newInfo);
							
							Bundle b = null;
							try {
								PetPlanetM petPlanetInfo = PocketColonyDirector.getInstance().getPetPlanetInfo(planetTypeIndex);
								// The items field is cleared before serialising the pet info for
								// the native layer.
								petPlanetInfo.petinfo.items = null;
								JNIInterface.set(ALI_SET_ID.SET_CHANGED_PET_INFO.value(),
										JsonUtil.makeJson(petPlanetInfo.petinfo));
							} catch (Exception e) {
								e.printStackTrace();
							}//END : try catch
							
							if (exitAfterSaving) {
								
								if (planetTypeIndex == PLANET_TYPE.PLANET_TYPE_DOG.ordinal()) {
									b = NotificationDialog.makeBundle("", getString(R.string.m_buy_pet_fashion_dog), 1,
																		  37747);
								} else if (planetTypeIndex == PLANET_TYPE.PLANET_TYPE_CAT.ordinal()) {
									b = NotificationDialog.makeBundle("", getString(R.string.m_buy_pet_fashion_cat), 1,
																		  37747);
								}

								
							} else {
								initialList.clear();
								currentAppliedList.clear();
								// The saved list becomes the pet the server returned;
								// clearShoppingList then rebuilds the applied list from it.
								initialList.add(ToFName(newInfo));
								clearShoppingList(true);
								if (planetTypeIndex == PLANET_TYPE.PLANET_TYPE_DOG.ordinal()) {
									b = NotificationDialog.makeBundle("", getString(R.string.m_buy_pet_fashion_dog));
								} else if (planetTypeIndex == PLANET_TYPE.PLANET_TYPE_CAT.ordinal()) {
									b = NotificationDialog.makeBundle("", getString(R.string.m_buy_pet_fashion_cat));
								}//END : if
								
								showLoading(false, "");
							}//END : if
							
							showDialog(58764, b);
						}
					});
				}
				
				
			});
			
			thread.start();
		}
		
	}
	 
	 
	public void setUIKbMode(int mode) {
	}

	/**
	 * The snapshot button is visible only outside shop mode.
	 */
	public void isVisibleCamera() {
		if (!inShopMode) {
			((Button) findViewById(R.id.i_btn_snapshot)).setVisibility(View.VISIBLE);
		} else {
			((Button) findViewById(R.id.i_btn_snapshot)).setVisibility(View.INVISIBLE);
		}//END : if
	}
	
	@Override
	public void fitLayout() {
		super.fitLayout();

		// Scales design sizes drawn for a 640 px wide screen; on 1080 px the ratio is 1.6875, so
		// 650, 84 and 82 become 1096, 141 and 138.
		double widthRatioS = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
		Button btn = (Button) findViewById(R.id.i_btn_turn);
		LayoutUtil.setMarginAndSize(LayoutType.FRAME,
										btn,
										0,
										0,
										0,
					  					(int) (650 * widthRatioS),
										(int) (84 * widthRatioS),
										(int) (82 * widthRatioS));
	}
	
	/**
	 * Sizes the title image from screen width: 190 px wide in shop mode and 249 px otherwise on a
	 * 640 px screen, 54 px high in both.
	 */
	public void fitLabel() {
		ImageView img = (ImageView) findViewById(R.id.i_img_shop_name);
		if (img != null) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img.getLayoutParams();
			if (inShopMode) {
				lp.width = (int) (w * 0.2968);
			} else {
				lp.width = (int) (w * 0.3906);
			}//END : if
			
			lp.height = (int) (w * 0.085);
			img.setLayoutParams(lp);
		}//END : if
	}

	@Override
	protected int getLayoutId() {
		return R.layout.scr_aui_change_pet;
	}
	@Override
	protected boolean supportShopMode() {
		return true;
	}
	
	@Override
	protected boolean supportModification() {
		return true;
	}
	
	@Override
	protected boolean needToCheckPresentable() {
		return true;
	}

	@Override
	protected boolean needToCheckShopInventory() {
		return true;
	}
	
	
	/**
	 * String list for item names where add rejects duplicates, so applied lists hold each name at
	 * most once through it.
	 */
	public static class FnameList extends ArrayList<String>{

		@Override
		public boolean add(String object) {
			if (this.contains(object)){
				return false;
			}else {
				return super.add(object);
			}
		}

		/**
		 * Removes the first element equal to the argument by index and reports whether one was
		 * found.
		 */
		@Override
		public boolean remove(Object object) {
			int i = 0;
			for (String item :this){
				if (item.equals((String)object)){
					remove(i);
					return true;
				}
				i++;
			}
			return false;
		}
		
		/**
		 * An overload, not an override of equals(Object), so it applies only when the argument's
		 * static type is ArrayList<String>. It compares as a multiset regardless of order: [a,b]
		 * against [b,a] copies [a,b], removes b then a, and ends empty, giving true.
		 */
		public boolean equals(ArrayList<String> thatObject) {

			DebugManager.printLog("sizes? " + this.size() + ", " + thatObject.size());
			
			if (this.size() != thatObject.size()) {
			      return false;
			}
			
			FnameList thatList = new FnameList();
			
			// Works on a copy so matched names can be crossed off without changing this list.
			thatList.addAll(this);
			for( String thatStr : thatObject ){
			    boolean isFound = false;
				for( int i = 0 ; i < thatList.size() ; i++ ){
					if( thatList.get(i).equals(thatStr) ){
						thatList.remove(i);
						isFound = true;
						break;
					}
			    }
			    if(!isFound){
			      return false;
			    }
	
			  }
			if (thatList.size()==0)
				return true;
			
			return false;
		}
		
	}
}
