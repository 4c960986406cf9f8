/*
 * Runs the pet shop screen where the player browses, tries on and buys pet food or toys, with the
 * planet (cat or dog) and shop type choosing the category numbers and artwork. A group tab click
 * resets the lists and calls fetchTopList, which pages item data from the server into placeholder
 * slots and starts image downloads in the native layer; the layer's ON_DOWNLOAD_WITH_KEY_COMPLETE
 * callback then builds or refreshes the top list adapter. Toggling a top item updates
 * currentAppliedList (names of the form "itemno_itemtype") and accShoppingList, and the price
 * total is recomputed from both shopping collections. initialList holds the names the layer
 * reports on entry, so cancel, rollback and change detection can compare against it.
 */
package jp.elbeza.pocketcolony.activity.avatar.pet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.PC_Variables.ITEM_TYPE;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.adapter.CommonItemsAdapter;
import jp.elbeza.pocketcolony.activity.adapter.ShopGroupAdapter;
import jp.elbeza.pocketcolony.activity.adapter.ShopGroupAdapter.GroupIconListVo;
import jp.elbeza.pocketcolony.activity.adapter.ShopItemsAdapter;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyDirector.PLANET_TYPE;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.util.CommonUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.jni.data.DownloadM;
import jp.elbeza.pocketcolony.jni.data.SetItemM;
import jp.elbeza.pocketcolony.service.common.CommonItemM;
import jp.elbeza.pocketcolony.service.common.CommonItemM.CommonItemList;
import jp.elbeza.pocketcolony.service.common.ItemM;
import jp.elbeza.pocketcolony.service.pet.PetItemM;
import jp.elbeza.pocketcolony.service.pet.food.PetFoodItemThread;
import jp.elbeza.pocketcolony.service.pet.toy.PetToyItemThread;
import jp.elbeza.pocketcolony.service.userinfo.AvatarM.Face;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.ImageUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.view.CommonShopList;
import jp.elbeza.pocketcolony.view.CommonShopList.ShopListAnimateListener;
import jp.elbeza.pocketcolony.view.PagingListView;
import jp.elbeza.pocketcolony.view.PagingListView.PagingListViewEventListener;
import jp.elbeza.pocketcolony.view.PagingListView.SelectionMode;

/**
 * Screen handler plugged into AbstractPetUIHandler's hooks; the base class drives mode switches,
 * saving and exit through the overridden methods below.
 */
@SuppressWarnings("deprecation")
public class FoodToyChangeUIHandler extends AbstractPetUIHandler {

    /**
     * Shopping entries keyed by a type slot ("hair", "op", "top"); ON_AVATAR_ITEM_REMOVE drops a
     * key once no applied name ends with that type, and the price total adds these prices to
     * accShoppingList's.
     */
    private HashMap<String, CommonItemM> shoppingList = new HashMap<String, CommonItemM>();

    /**
     * String list that refuses duplicates through add and compares as an unordered collection
     * through its equals overload.
     */
    public static class FnameList extends ArrayList<String> {

        /**
         * Returns false and leaves the list unchanged when the string is already present, so
         * repeated toggles cannot add a name twice.
         */
        @Override
        public boolean add(String obj) {
            if (this.contains(obj)) {
                return false;
            }
            return super.add(obj);
        }

        /**
         * Removes only the first element equal to the argument, by index; the argument is cast to
         * String, so passing another type throws ClassCastException.
         */
        @Override
        public boolean remove(Object obj) {
            String target = (String) obj;
            for (int i = 0, max = this.size(); i < max; i++) {
                String element = this.get(i);
                if (element.equals(target)) {
                    this.remove(i);
                    return true;
                }
            }
            return false;
        }

        /**
         * Overloads rather than overrides Object.equals, so Java picks it only when the argument's
         * static type is ArrayList. Example: this [a, b] and f [b, a] have equal sizes; b is
         * struck from the copy, leaving [a], then a, leaving [], so the result is true.
         */
        public boolean equals(ArrayList<String> f) {
            DebugManager.printLog("sizes? " + this.size() + ", " + f.size());
            if (this.size() != f.size()) {
                return false;
            }

            // Works on a copy so that striking matched names does not alter this list; each match
            // consumes one entry, so repeated names must occur equally often on both sides.
            FnameList newList = new FnameList();
            newList.addAll(this);

            for (String fString : f) {
                boolean exists = false;
                for (int i = 0; i < newList.size(); i++) {
                    if (newList.get(i).equals(fString)) {
                        exists = true;
                        newList.remove(i);
                        break;
                    }
                }
                if (exists == false) {
                    return false;
                }
            }

            // After every name in f has been struck, an empty copy means no unmatched names
            // remain.
            if (newList.size() == 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Items toggled on in the top list while in shop mode, in click order; getPurchaseList returns
     * them after the shoppingList values.
     */
    private CommonItemM.CommonItemList accShoppingList = new CommonItemM.CommonItemList();

    public final static String ARG_TYPE = "type";

    /**
     * Item names the layer reported as applied on entry, filled by ON_AVATAR_ITEM_FNAME_LIST; used
     * as the baseline for hasDataChanged, onCancelChanges and onCancelShopMode.
     */
    private FnameList initialList; // fname
    /**
     * Item names currently applied in the layer view; the selected flags of topList rows are kept
     * in step with it by checkListAndModifySelection.
     */
    private FnameList currentAppliedList; // fname
    /**
     * Copy of currentAppliedList taken when entering shop mode and restored by onCancelShopMode.
     */
    private FnameList tempAppliedList; // fname
    /**
     * Stored by doAction from its exit argument.
     */
    private boolean exitAfterSaving;

    /**
     * Face parts compared with the colonian's own facepartslist in hasDataChanged; the group click
     * clears it.
     */
    private ArrayList<Face> tempFacepartslist = new ArrayList<Face>();

    private ArrayList<ShopItemsAdapter.ShopItemsListVo> topList;
    private ArrayList<ShopItemsAdapter.ShopItemsListVo> bottomList;

    private String topListTypeName;

    private ShopItemsAdapter topListAdapter;
    private ShopItemsAdapter bottomListAdapter;

    /**
     * Result of the last ON_SET_AVATAR_ITEM_COMPLETE, read by ON_AVATAR_ITEM_REMOVE to pick the
     * hair suffix.
     */
    private SetItemM.SetItemResult rtObjTemp;
    ItemM.Item selectedBtmItem;
    PetItemM.Item selectedTopItem;
    /**
     * Index of the selected group tab; it is added to the base category number in the fetch
     * requests and tested against 0 and 4 in the layer callbacks.
     */
    private int currentGroupIndex;
    private int topRows;
    private int topCols;

    /**
     * Set while a page request is in flight and cleared on the UI thread when it returns; while
     * set, group clicks are refused.
     */
    private boolean mIsTopListLoading = false;
    private boolean mIsbottomListLoading = false;

    private boolean isInited = false;

    /**
     * Server category base numbers and drawable ids, all filled by resourceIndexBinding from the
     * planet type; for a planet other than cat or dog they keep their default of 0.
     */
    private int categorynoFood;
    private int categorynoToy;
    private int title_pet_buy_food;
    private int btn_buy_scarlet_x;
    private int btn_save_scarlet_x;
    private int title_pet_buy_toy;
    private int lbl_inventory_fashion;
    private int btn_pet_food1_off;
    private int btn_pet_food1_on;
    private int btn_pet_toy1_off;
    private int btn_pet_toy1_on;
    private int ico_shop_wear1;

    /**
     * Bound to the looper of the thread that builds this handler; doExit posts to it with a delay
     * so the screen is left after that delay.
     */
    private Handler finisher = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            goBackScreen();
            super.handleMessage(msg);
        }
    };

    /**
     * 
     * Class for handling paginglistview.
     */
    private PagingListViewEventListener topListClicker = new PagingListViewEventListener() {

        // Top list tap; returns false for out-of-range rows or a row whose data has not loaded,
        // and true otherwise, including outside shop mode where nothing changes.
        @Override
        public boolean onItemSelected(int page, int index, boolean isSelected) {
            // Rows are placeholders until a page arrives, so topList may be null or shorter than
            // the index the view reports.
            if (index < 0 || topList == null || index >= topList.size()) {
                return false;
            }
            
            // Only shop mode reacts to taps here: it shows the item's name and description, then
            // records the toggle.
            if (inShopMode == true) {
                selectedTopItem = (PetItemM.Item) topList.get(index).userdata;
                if (selectedTopItem == null) {
                    return false;
                }
                
                commonShopList.setDisplayText(selectedTopItem.itemname);
                commonShopList.setDisplayTextDisp(selectedTopItem.itemdesc);
                
                SetItemM item = new SetItemM();
                item.isTop = true;
                item.isButton = true;
                item.selected = isSelected;
                item.itemno = selectedTopItem.itemno;
                item.itemtype = selectedTopItem.itemtype;

                // The applied name is built as itemno_itemtype, the same format onCancelShopMode
                // later splits on "_".
                updateCurrentAppliedItemList(selectedTopItem.itemno + "_" + selectedTopItem.itemtype, isSelected);
                
                // Toggling on adds the item to accShoppingList; toggling off removes entries with
                // the same itemno, and both paths recompute the total.
                if(isSelected){
                    addToShoppingList(selectedTopItem, topListTypeName);
                } else {
                    removeFromShoppingList(selectedTopItem, topListTypeName);
                }

            }
            return true;
        }

        @Override
        public void onPageChanged(int page, int rows, int cols) {
            fetchTopList(page, rows, cols);
        }

    };

    /**
     * Group Click listener
     */
    private PagingListViewEventListener groupClicker = new PagingListViewEventListener() {

        // Group tab tap; it discards both lists and their adapters and starts fetching page 0 for
        // the new group.
        @Override
        public boolean onItemSelected(int page, int index, boolean isSelected) {
            if (index < 0) {
                return false;
            }

            // Refused while a page load is running, so a late response cannot write into lists
            // that belong to another group.
            if (mIsTopListLoading || mIsbottomListLoading) {
                return false;
            }

            int key_id = index;

            currentGroupIndex = key_id;

            // The views are notified before the adapters are dropped, so they redraw while topList
            // and bottomList are null.
            topList = bottomList = null;
            if (topListAdapter != null) {
                topListAdapter.notifyDataSetChanged();
            }
            if (bottomListAdapter != null) {
                bottomListAdapter.notifyDataSetChanged();
            }
            bottomListAdapter = topListAdapter = null;

            topListTypeName = null;
            tempFacepartslist.clear();

            commonShopList.setDisplayText("");
            // if tab index is changed, clear the list
            delIndex = 0;

            // A non-empty type key is required by addToShoppingList and removeFromShoppingList,
            // which return early on an empty one.
            topListTypeName = "hair";
            // Shows a loading placeholder adapter until ON_DOWNLOAD_WITH_KEY_COMPLETE installs a
            // CommonItemsAdapter, because topListAdapter is null at this point.
            commonShopList.getTopListView().setAdapter(
                    new ShopItemsAdapter(getBaseContext(), commonShopList.getLoadingList(2), 2,
                            PC_Variables.commonShopItemsPerLine, false, iconImageManager));
            isVisibleCamera();

            currentGroupIndex = key_id;

            commonShopList.setDisplayTextIcon(ico_shop_wear1);
            commonShopList.getTopListView().setSelectionMode(SelectionMode.MULTIPLE_TOGGLE_SELECTION);
            // Starts at page 0 with one row of commonShopItemsPerLine columns; these row and
            // column counts are kept for building the later adapter.
            fetchTopList(0, 1, PC_Variables.commonShopItemsPerLine);
            return true;
        }

        @Override
        public void onPageChanged(int page, int rows, int cols) {
        }

    };

    /**
     * Created lazily by getShopListEventListener and reused afterwards.
     */
    private CommonShopList.ShopListAnimateListener mShopListEventListener;

    /**
     * Registers for native layer actions at construction; onResume registers again.
     */
    public FoodToyChangeUIHandler() {
        super();
        registerLayerActionListener();

    }

    /**
     * Screen width in pixels, read once when the instance is built; every size in fitLayout and
     * fitLabel is a fraction of it.
     */
    int w = PC_Variables.getDisplayMetrics(mActivity).screenWidth;

    @Override
    protected ITEM_TYPE getBuyItemType() {
        return ITEM_TYPE.USER_ITEM;
    }

    @Override
    public void initScreen(Bundle params) {


        // The planet number must be bound before resourceIndexBinding and fitLayout run, and both
        // run before the base class initialises the rest of the screen.
        planetTypeIndex = params.getInt("ba_pet_planet_no");
        isInited = false;
        resourceIndexBinding(planetTypeIndex);
        fitLayout();

        super.initScreen(params);
    }

    /**
     * Maps the planet ordinal to category bases and drawables; any other planet type leaves all of
     * them unset.
     */
    private void resourceIndexBinding(int planetType) {
        if (planetType == PLANET_TYPE.PLANET_TYPE_CAT.ordinal()) {
            // The group index is added to these bases, so cat food on group 0 requests category
            // 4201 and cat toys on group 0 request 4301.
            categorynoFood = 4201;
            categorynoToy = 4301;

            btn_buy_scarlet_x = R.drawable.btn_buy_scarlet_x_2;
            title_pet_buy_food = R.drawable.title_catgohankonyu;
            btn_save_scarlet_x = R.drawable.btn_save_scarlet_x_2;
            title_pet_buy_toy = R.drawable.title_pet_cat_buy_toy;
            lbl_inventory_fashion = R.drawable.lbl_inventory_fashion;
            
            btn_pet_food1_off = R.drawable.btn_pet_cat_food1_off;
            btn_pet_food1_on = R.drawable.btn_pet_cat_food1_on;
            btn_pet_toy1_off = R.drawable.btn_pet_cat_toy1_off;
            btn_pet_toy1_on = R.drawable.btn_pet_cat_toy1_on;
            ico_shop_wear1 = R.drawable.ico_shop_wear1;
        } else if (planetType == PLANET_TYPE.PLANET_TYPE_DOG.ordinal()) {
            // Dog bases follow the same scheme: dog food on group 0 requests 3201.
            categorynoFood = 3201;
            categorynoToy = 3301;
            btn_buy_scarlet_x = R.drawable.btn_buy_scarlet_x;
            title_pet_buy_food = R.drawable.title_pet_buy_food;
            title_pet_buy_toy = R.drawable.title_pet_cat_buy_toy;
            btn_save_scarlet_x = R.drawable.btn_save_scarlet_x;
            lbl_inventory_fashion = R.drawable.lbl_inventory_fashion;
            
            btn_pet_food1_off = R.drawable.btn_pet_food1_off;
            btn_pet_food1_on = R.drawable.btn_pet_food1_on;
            btn_pet_toy1_off = R.drawable.btn_pet_toy1_off;
            btn_pet_toy1_on = R.drawable.btn_pet_toy1_on;
            ico_shop_wear1 = R.drawable.ico_shop_wear1;
        }
    }

    /**
     * Runs once the layer reports its enter transition has finished; the name lists are created
     * here, so ON_AVATAR_ITEM_FNAME_LIST must arrive after this to be recorded.
     */
    private void initScreenAfterLayerReady() {

        // A fresh currentAppliedList is needed because the fetch callbacks and toggle handlers
        // check it for null before they use it.
        initialList = new FnameList();
        currentAppliedList = new FnameList();

        ((android.widget.Button) findViewById(R.id.i_btn_snapshot)).setVisibility(View.INVISIBLE);
        findViewById(R.id.i_lay_loader).setVisibility(View.GONE);

        // The scene background and camera are set 500 ms later on mHandler, not inside the layer
        // callback.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                initScreenAfterLayerReadyWithPetType(planetTypeIndex);

            }
        }, 500);
        
        // The pushed music is popped in doExit with the same path.
        SoundHelper.pushBgm("sounds/BGM/common/M_005.mp3");
    }

    /**
     * Sends the layer a background image and a position and scale as JSON; a planet other than cat
     * or dog sends nothing.
     */
    private void initScreenAfterLayerReadyWithPetType(int planetType) {
        if (planetType == PLANET_TYPE.PLANET_TYPE_CAT.ordinal()) {
            
            String catJsonString = "{\"data\":{\"image\":\"image/shop/petshop/bg_petShopGohan_5p@2x.png\"}}";
            // ImageUtil.isLargeSizeImage picks between the two background variants.
            if (ImageUtil.isLargeSizeImage() == false)  {
                catJsonString = "{\"data\":{\"image\":\"image/shop/petshop/bg_petShopGohan_4p@2x.png\"}}";

            } 
            JNIInterface.set(ALI_SET_ID.SET_CHANGE_SCENE_BG.value(), catJsonString);
            // Places the scene at x 320, y 580 and doubles its scale.
            JNIInterface.set(ALI_SET_ID.SET_CHANGE_POS_AND_SCALE.value(),
                    "{\"data\":{\"x\":320,\"y\":580,\"scale\":2.0}}"); 


        } else if (planetType == PLANET_TYPE.PLANET_TYPE_DOG.ordinal()) {

            String dogJsonString = "{\"data\":{\"image\":\"image/shop/petshop/bg_petShopGohan_5p@2x.png\"}}";
            if (ImageUtil.isLargeSizeImage() == false)  {
                dogJsonString = "{\"data\":{\"image\":\"image/shop/petshop/bg_petShopGohan_4p@2x.png\"}}";
            } 
            JNIInterface.set(ALI_SET_ID.SET_CHANGE_SCENE_BG.value(), dogJsonString);
            JNIInterface.set(ALI_SET_ID.SET_CHANGE_POS_AND_SCALE.value(),
                    "{\"data\":{\"x\":320,\"y\":580,\"scale\":2.0}}");
        }
    }

    /**
     * Returns null when both collections are empty; otherwise the shoppingList values in key-set
     * order, followed by accShoppingList in click order.
     */
    @Override
    protected CommonItemM.CommonItemList getPurchaseList() {
        if (shoppingList.size() <= 0 && accShoppingList.size() <= 0) {
            return null;
        }
        CommonItemM.CommonItemList cmList = new CommonItemList();
        // HashMap key-set order is unspecified, so the relative order of these entries is not
        // stable.
        Set<String> fnames = shoppingList.keySet();

        for (String fname : fnames) {
            cmList.add(shoppingList.get(fname));
        }

        cmList.addAll(accShoppingList);

        return cmList;
    }

    /**
     * Outside shop mode the list counts as empty whatever it holds.
     */
    @Override
    protected boolean isShoppingListEmpty() {
        return !inShopMode || (shoppingList.size() <= 0 && accShoppingList.size() <= 0);
    }

    /**
     * Reports a change when the applied names differ from the entry baseline, or when a non-empty
     * tempFacepartslist differs from the colonian's face parts.
     */
    @Override
    protected boolean hasDataChanged() {
        // check current list with the initial list!
        if (initialList.size() != currentAppliedList.size()) {
            return true;
        }

        // equality of each fnames.
        for (int i = 0; i < initialList.size(); i++) {
            // The comparison is position by position, so the same names in another order also
            // count as a change.
            if (initialList.get(i).equals(currentAppliedList.get(i)) == false) {
                return true;
            }
        }

        // part of avatar itself.
        if (tempFacepartslist.size() != 0) {
            // Face parts are compared by count first and then element by element with equals.
            int cnt = PocketColonyDirector.getInstance().getMyColonianInfo().facepartslist.size();

            if (cnt != tempFacepartslist.size()) {
                return true;
            } else {
                for (int i = 0; i != cnt; i++) {
                    if (PocketColonyDirector.getInstance().getMyColonianInfo().facepartslist.get(i)
                            .equals(tempFacepartslist.get(i)) == false) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Leaves the screen through finisher 300 ms later and restores the music pushed when the layer
     * became ready.
     */
    @Override
    protected void doExit() {
        finisher.sendEmptyMessageDelayed(1, 300);
        SoundHelper.popBgm("sounds/BGM/common/M_005.mp3");
    }

    /**
     * Empties both shopping collections and the layer view before the loading indicator is shown
     * and the layer is asked for a portrait capture.
     */
    @Override
    protected void doAction(boolean exit) {
        clearShoppingList(true);
        exitAfterSaving = exit;
        showLoading(true, getString(R.string.m_item_saving_clothes_data));
        JNIInterface.set(ALI_SET_ID.SET_CAPTURE_PORTRAIT.value(), "");
    }

    /**
     * Before entering shop mode, the applied names are backed up so that onCancelShopMode can put
     * them back.
     */
    @Override
    protected void onChaningToShopMode() {
        // The backup list is created on first use and cleared each time, so it only ever holds the
        // latest snapshot.
        if (tempAppliedList == null) {
            tempAppliedList = new FnameList();
        }

        tempAppliedList.clear();
        if (currentAppliedList != null) {
            tempAppliedList.addAll(currentAppliedList); // backup the list
        }

        // Action mode 1 with the planet's buy button is used in shop mode; normal mode uses mode 2
        // with the save button.
        commonShopList.setActionMode(1);
        commonShopList.setActionButtonBackground(btn_buy_scarlet_x);
        
        if(shopType == PetShopType.PET_SHOPPING_FOOD){
            ((ImageView) findViewById(R.id.i_img_shop_name)).setBackgroundResource(title_pet_buy_food);
            
        } else if(shopType == PetShopType.PET_SHOPPING_TOY){
            ((ImageView) findViewById(R.id.i_img_shop_name)).setBackgroundResource(title_pet_buy_toy);
        }
        
        // Shop mode always starts on the first group tab.
        commonShopList.hideButton(R.id.i_btn_shop);
        currentGroupIndex = 0;
        fitLabel();
        
        // The base class is called last, after the buttons, title and group index are set up.
        super.onChaningToShopMode();
    }
    
    @Override
    protected String getTitle() {
        return getString(R.string.l_decorate_fashion);
    }

    /**
     * Mirror of onChaningToShopMode, except that the base class runs first here.
     */
    @Override
    protected void onChaningToNormalMode() {
        super.onChaningToNormalMode();

        commonShopList.setActionMode(2);
        commonShopList.setActionButtonBackground(btn_save_scarlet_x);
        commonShopList.showButton(R.id.i_btn_shop);
        ((ImageView) findViewById(R.id.i_img_shop_name)).setBackgroundResource(lbl_inventory_fashion);
        
        fitLabel();
    }

    /**
     * Empties both shopping collections, zeroes the total, removes every item from the layer and
     * clears the applied names, then resyncs the row selection.
     */
    @Override
    protected void clearShoppingList(boolean updateList) {
        // Locks the same monitor as addToShoppingList and removeFromShoppingList.
        synchronized (this) {
            shoppingList.clear();
            accShoppingList.clear();
            
        }

        shoppingTotalDona = 0;
        // The layer view is emptied together with the lists so that the view and
        // currentAppliedList stay in step.
        JNIInterface.set(ALI_SET_ID.SET_REMOVE_ALL_ITEMS.value(), "");

        if (currentAppliedList != null) {
            currentAppliedList.clear();
        }

        // With currentAppliedList empty, every row with data is deselected.
        checkListAndModifySelection();
        if (inShopMode) {
            ((TextView) findViewById(R.id.i_txt_total_dona)).setText(String.valueOf(shoppingTotalDona));
        }
    }

    /**
     * The same listener instance is returned on every call.
     */
    @Override
    protected ShopListAnimateListener getShopListEventListener() {
        if (mShopListEventListener == null) {
            mShopListEventListener = new ShopListAnimateListener() {

                @Override
                public void onChange() {

                    // currentGroupIndex is set to -1 here and then back to key_id by the group
                    // click, and the tab view is marked selected with that restored index.
                    int key_id = currentGroupIndex;
                    currentGroupIndex = -1;

                    // Replays a tap on the current group, which discards and refetches its first
                    // page.
                    groupClicker.onItemSelected(0, key_id, true);
                    commonShopList.getGroupListView().setItemSelected(currentGroupIndex, true);
                }

            };
        }
        return mShopListEventListener;
    }

    /**
     * The first tab shows the food or toy icon for the shop type; six null entries follow it.
     */
    @Override
    protected void setGroupList() {
        ArrayList<GroupIconListVo> groupIconList = new ArrayList<GroupIconListVo>();
        if(shopType == PetShopType.PET_SHOPPING_FOOD){
            groupIconList.add(new GroupIconListVo(btn_pet_food1_off, btn_pet_food1_on));
            
        } else if(shopType == PetShopType.PET_SHOPPING_TOY){
            groupIconList.add(new GroupIconListVo(btn_pet_toy1_off, btn_pet_toy1_on));
        }

        // These null entries are passed to ShopGroupAdapter along with the single real icon.
        for (int i = 0; i < 6; i++) {
            groupIconList.add(null);
        }
        
        commonShopList.getGroupListView().setAdapter(
                new ShopGroupAdapter(mActivity, groupIconList, 1, PC_Variables.commonShopGroupItems));
    }

    /**
     * Wires both list listeners and loads group 0.
     */
    @Override
    protected void initList() {
        PagingListView groupList = commonShopList.getGroupListView();
        groupList.setListener(groupClicker);
        // Marks tab 0 in the view, because the direct call below does not go through the view.
        groupList.setItemSelected(0, true);
        commonShopList.getTopListView().setListener(topListClicker);
        // Reset so that the direct call sets the group index afresh.
        currentGroupIndex = -1;
        groupClicker.onItemSelected(0, 0, true);

    }

    /**
     * The reset button is handled here first, and every click, reset included, is then passed on
     * to the base class.
     */
    @Override
    public boolean handleButtons(View v) {
        switch (v.getId()) {
        case R.id.i_btn_reset:
            resetItemView();
            break;

        }
        return super.handleButtons(v);
    }

    /**
     * Removes every item from the layer, clears the applied names and then clears the shopping
     * collections through clearShoppingList, which repeats the layer call and the resync.
     */
    private void resetItemView() {
        JNIInterface.set(ALI_SET_ID.SET_REMOVE_ALL_ITEMS.value(), "");
        if (currentAppliedList != null) {
            currentAppliedList.clear();
        }

        checkListAndModifySelection();
        clearShoppingList(true);
        if (inShopMode) {
            ((TextView) findViewById(R.id.i_txt_total_dona)).setText(String.valueOf(shoppingTotalDona));
        }
    }

    /**
     * Restores the names backed up on entering shop mode, then rebuilds the layer view from the
     * entry baseline by removing everything and re-adding each initial name.
     */
    @Override
    protected void onCancelShopMode() {
        if (tempAppliedList != null || tempAppliedList.isEmpty() != true) {
            if (currentAppliedList == null) {
                currentAppliedList = new FnameList();
            }
            currentAppliedList.clear();
            currentAppliedList.addAll(tempAppliedList);
        }

        // The layer is emptied first so that the re-added names replace the current view.
        JNIInterface.set(ALI_SET_ID.SET_REMOVE_ALL_ITEMS.value(), "");

        for (String fname : initialList) {
            SetItemM item = new SetItemM();
            item.isTop = hasThisItemInTop(fname);
            item.isButton = false;
            item.selected = true;
            // Names are split on "_" into itemno and itemtype; "12_hair" gives itemno 12 and type
            // "hair". Integer.parseInt throws on a name whose first part is not a number.
            String[] itemValues = fname.split("_");
            
            item.itemno = Integer.parseInt(itemValues[0]);
            item.itemtype = itemValues[1];

            JNIInterface.set(ALI_SET_ID.SET_AVATAR_ITEM.value(),
                    PocketColonyDirector.getInstance().makeStringWithObjValue(item));
        }
    }

    /**
     * The layer listener is registered again on every resume, as in the constructor.
     */
    @Override
    public void onResume() {
        registerLayerActionListener();
        super.onResume();
        if (inShopMode) {
            commonShopList.setActionButtonBackground(R.drawable.btn_buy_scarlet_x);
        }
    }

    /**
     * Copies the entry baseline back into currentAppliedList and asks the layer to roll its items
     * back.
     */
    @Override
    protected void onCancelChanges() {
        if (initialList != null || initialList.isEmpty() != true) {
            if (currentAppliedList == null) {
                currentAppliedList = new FnameList();
            }
            currentAppliedList.clear();
            currentAppliedList.addAll(initialList);
        }
        JNIInterface.set(ALI_SET_ID.SET_AVATAR_ITEM_ROLLBACK.value(), "");
    }

    /**
     * Removes from the layer view every item the user left unchecked in the purchase list; checked
     * items are skipped.
     */
    @Override
    protected void applyShoppingListToAppliedList(ArrayList<CommonItemM> items) {
        if (items == null) {
            return;
        }
        for (CommonItemM m : items) {
            // only unchecked items are sent to the layer, as deselected
            if (m.ui_checked) {
                continue;
            }
            SetItemM item = new SetItemM();
            item.isButton = false;
            item.itemno = m.itemno;
            item.itemtype = m.itemtype;
            item.selected = m.ui_checked;
            JNIInterface.set(ALI_SET_ID.SET_AVATAR_ITEM.value(),
                    PocketColonyDirector.getInstance().makeStringWithObjValue(item));

            // A hair item is also removed under the type "uhair" with the same itemno.
            if (m.itemtype.equals("hair")) {
                SetItemM uhairItem = new SetItemM();
                uhairItem.isButton = false;
                uhairItem.itemno = m.itemno;
                uhairItem.itemtype = "uhair";
                JNIInterface.set(ALI_SET_ID.SET_AVATAR_ITEM.value(),
                        PocketColonyDirector.getInstance().makeStringWithObjValue(uhairItem));

            }
        }
        // The rows' selected flags are resynced from currentAppliedList afterwards.
        checkListAndModifySelection();
    }

    /**
     * Outside shop mode, decrements the owned count of each checked gift in the top list or,
     * failing that, the bottom list, and then resyncs the row selection.
     */
    @Override
    protected void applyGiftListToOwnedList(ArrayList<CommonItemM> items) {
        // In shop mode nothing is counted, but the selection is still resynced.
        if (inShopMode == false && items != null) {
            DebugManager.printObject(items, "applyGiftListToOwnedList : ");

            for (CommonItemM m : items) {
                if (!m.ui_checked) {
                    continue;
                }

                // Type is the second "_"-separated part of the item's file name.
                boolean itemFoundInTop = false;
                boolean isUserhair = false;
                String name = m.buildFileName();
                String[] nameStrings = name.split("_");
                String currentType = nameStrings[1];

                if (currentType.equals("hair")) {
                    isUserhair = true;
                }

                // A null topList returns from the whole method, so the remaining gifts and the
                // final resync are skipped.
                if (topList == null) {
                    return;
                }
                for (int i = 0; i < topList.size(); i++) {
                    CommonItemM cItem = (CommonItemM) topList.get(i).userdata;
                    if (cItem == null || CommonUtil.isEmptyString(cItem.buildFileName()) == true) {
                        continue;
                    }
                    // Only the first top row whose file name matches is decremented.
                    if (cItem.buildFileName().equals(m.buildFileName()) == true) {
                        cItem.count--;
                        itemFoundInTop = true;
                        // Hair is never treated as found in the top list, so it also goes through
                        // the bottom list search.
                        if (isUserhair) {
                            itemFoundInTop = false;
                        }
                        break;
                    }
                }

                // hair items and items missing from the top list are looked up in the bottom list
                if (itemFoundInTop) {
                    continue;
                }
                // A null bottomList likewise ends the whole method early.
                if (bottomList == null) {
                    return;
                }
                for (int i = 0; i < bottomList.size(); i++) {
                    CommonItemM cItem = (CommonItemM) bottomList.get(i).userdata;
                    if (cItem == null) {
                        continue;
                    }
                    // For hair, the caller's gift object itself is rewritten to the "uhair" type
                    // before matching, so its file name is compared against bottom rows as the
                    // uhair variant.
                    if (isUserhair) {
                        m.itemno = Integer.parseInt(nameStrings[0]);
                        m.itemtype = "uhair";
                    }
                    if (CommonUtil.isEmptyString(cItem.buildFileName()) == true) {
                        continue;
                    }

                    if (cItem.buildFileName().equals(m.buildFileName()) == true) {
                        cItem.count--;
                        break;
                    }
                }

            }
        }

        // Rows are re-marked from currentAppliedList after the counts change.
        checkListAndModifySelection();
    }

    @Override
    protected boolean supportModification() {
        return true;
    }

    @Override
    protected boolean supportShopMode() {
        return true;
    }

    /*******************************************************************************
     * Jni related work
     ******************************************************************************/
    private void fetchTopList(int page, int row, int col) {
        // Stores the page shape for the adapter, skips the request when every slot on the page is
        // already loaded, and otherwise requests that page for the current shop type.
        topRows = row;
        topCols = col;
        if (topList != null) {
            // Slot range for the page; page 2 with 1 row and 5 columns covers indexes 10 to 14.
            int current = page * row * col;
            int end = current + row * col;
            boolean fetchMore = false;
            for (int i = current; i < end; i++) {
                if (i >= topList.size()) {
                    break;
                }
                ShopItemsAdapter.ShopItemsListVo item = topList.get(i);
                if (item.loaded == false) {
                    fetchMore = true;
                    break;
                }
            }

            // Also returns when the page lies wholly past the end of topList, because the loop
            // breaks without finding an unloaded slot.
            if (fetchMore == false) {
                return;
            }
        }

        // The loading flag is set before the thread starts and cleared in its callback; if the
        // shop type is neither food nor toy, nothing is requested.
        if(shopType == PetShopType.PET_SHOPPING_FOOD){
            mIsTopListLoading = true;
            getFetFoodItemList(row * col * page, row * col);
        } else if(shopType == PetShopType.PET_SHOPPING_TOY) {
            mIsTopListLoading = true;
            getFetToyItemList(row * col * page, row * col);
        }
    }

    /**
     * @param rowno
     * @param rowcnt
     */
    private void getFetToyItemList(final int rowno, int rowcnt) {
        // Requests one page of toy items for the current category and fills the matching topList
        // slots on the UI thread.
        PetToyItemThread thread = new PetToyItemThread("/rpc/pet/shop/toy/list");
        thread.addParam("planetno", planetTypeIndex);
        
        // Category = toy base + group index.
        thread.addParam("categoryno", categorynoToy + currentGroupIndex);
        thread.addParam("rowposition", "N");
        thread.addParam("rowno", rowno);
        thread.addParam("rowcnt", rowcnt);
        thread.addParam("order", "desc");

        // The completion listener posts all of its work to the UI thread, where the list fields
        // are read and written.
        thread.setCompleteListener(new PocketColonyListener(mActivity, false) {

            @Override
            protected void onComplete(final JsonResultModel result, final Object obj) {

                FoodToyChangeUIHandler.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // Cleared on both success and failure, so group clicks are accepted again
                        // either way.
                        mIsTopListLoading = false;
                        // On failure the loading indicator is hidden and the server error is shown
                        // in a notification dialog.
                        if (result.isSuccess() == false) {
                            showLoading(false, "");
                            // show error message.
                            Bundle d = NotificationDialog.makeBundle("",
                                    ErrorMessageUtil.makeErrorMessage(result));
                            showDialog(58764, d);

                        } else {
                            // A result of an unexpected type is ignored, and the placeholder
                            // adapter stays in place.
                            if (!(obj instanceof PetItemM)) {
                                return;
                            }
                            // update UI
                            PetItemM cm = (PetItemM) obj;

                            // Two download entries are queued per item, keyed "V" and "T" under
                            // prefix "PG" with separate checksums.
                            DownloadM dm = new DownloadM();
                            ArrayList<DownloadM.Item> dItems = new ArrayList<DownloadM.Item>();
                            {
                                DownloadM.Item top;
                                DownloadM.Item bottom;
                                for (PetItemM.Item item : cm.items) {
                                    top = new DownloadM.Item();
                                    top.key = item.buildKeyWithPng("PG", "V");
                                    top.chksum = item.cbfchksum;
                                    dItems.add(top);

                                    bottom = new DownloadM.Item();
                                    bottom.key = item.buildKeyWithPng("PG", "T");
                                    bottom.chksum = item.pngchksum;
                                    dItems.add(bottom);
                                }
                                dm.items = dItems;
                            }

                            // Position 1 tells ON_DOWNLOAD_WITH_KEY_COMPLETE to build or refresh
                            // the top adapter.
                            JNIInterface.nDownloadWithKey(ALI_SET_ID.SET_DOWNLOAD_WITH_KEY_START.value(),
                                    PocketColonyDirector.getInstance().makeStringWithObjValue(dm), 1);

                            // The list is sized once from the server's total count, so later pages
                            // fill existing placeholder slots instead of growing the list.
                            if (topList == null) {
                                topList = new ArrayList<ShopItemsAdapter.ShopItemsListVo>();
                                for (int i = 0; i < cm.count; i++) {
                                    topList.add(new ShopItemsAdapter.ShopItemsListVo());
                                }
                            }

                            ArrayList<PetItemM.Item> items;
                            // Slots are filled from the requested row offset; a page starting at
                            // rowno 10 writes slots 10, 11 and so on.
                            int idx = rowno;

                            items = cm.items;

                            int maxsize = topList != null ? topList.size() : 0;
                            for (PetItemM.Item item : items) {
                                // Items past the placeholder count are dropped.
                                if (idx < 0 || idx >= maxsize) {
                                    break;
                                }

                                ShopItemsAdapter.ShopItemsListVo rt = topList.get(idx);
                                String fn = PC_ItemFolderPolicy.petGoodsItemImagePathWithName(item
                                        .buildFileName());
                                // Marks the item for the pet goods image path, and its selected
                                // flag is taken from the current applied names.
                                item.btype = "PG";
                                item.x5view = true;

                                rt.setData(fn, null, item);
                                rt.subtitle = item.price + "";
                                // A slot starts selected if its name is already applied, so
                                // previously chosen items stay highlighted when a page arrives.
                                rt.selected = hasThisItem(item);
                                rt.is_new = item.isNew() ? 1 : 0;
                                idx++;
                            }
                        }
                    }
                });
            }

        });
        thread.start();

    }

    /**
     * @param rowno
     * @param rowcnt
     */
    private void getFetFoodItemList(final int rowno, int rowcnt) {
        // Food counterpart of getFetToyItemList: same flow, with the food endpoint and category
        // base.
        PetFoodItemThread thread = new PetFoodItemThread("/rpc/pet/shop/food/list");
        thread.addParam("planetno", planetTypeIndex);
        // Category = food base + group index, 4201 for cat food on group 0.
        thread.addParam("categoryno", categorynoFood + currentGroupIndex);
        thread.addParam("rowposition", "N");
        thread.addParam("rowno", rowno);
        thread.addParam("rowcnt", rowcnt);
        thread.addParam("order", "desc");

        thread.setCompleteListener(new PocketColonyListener(mActivity, false) {

            @Override
            protected void onComplete(final JsonResultModel result, final Object obj) {

                FoodToyChangeUIHandler.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // Cleared before the result is checked, so a failed page does not block
                        // later group clicks.
                        mIsTopListLoading = false;
                        if (result.isSuccess() == false) {
                            showLoading(false, "");
                            // show error message.
                            Bundle d = NotificationDialog.makeBundle("",
                                    ErrorMessageUtil.makeErrorMessage(result));
                            showDialog(58764, d);

                        } else {
                            if (!(obj instanceof PetItemM)) {
                                return;
                            }
                            // update UI
                            PetItemM cm = (PetItemM) obj;

                            // Same download queue as the toy list: a "V" and a "T" key per item.
                            DownloadM dm = new DownloadM();
                            ArrayList<DownloadM.Item> dItems = new ArrayList<DownloadM.Item>();
                            {
                                DownloadM.Item top;
                                DownloadM.Item bottom;
                                for (PetItemM.Item item : cm.items) {
                                    top = new DownloadM.Item();
                                    top.key = item.buildKeyWithPng("PG", "V");
                                    top.chksum = item.cbfchksum;
                                    dItems.add(top);

                                    bottom = new DownloadM.Item();
                                    bottom.key = item.buildKeyWithPng("PG", "T");
                                    bottom.chksum = item.pngchksum;
                                    dItems.add(bottom);
                                }
                                dm.items = dItems;
                            }

                            // Position 1 routes the download completion to the top adapter.
                            JNIInterface.nDownloadWithKey(ALI_SET_ID.SET_DOWNLOAD_WITH_KEY_START.value(),
                                    PocketColonyDirector.getInstance().makeStringWithObjValue(dm), 1);

                            // Created once at the total item count; later pages only fill slots.
                            if (topList == null) {
                                topList = new ArrayList<ShopItemsAdapter.ShopItemsListVo>();
                                for (int i = 0; i < cm.count; i++) {
                                    topList.add(new ShopItemsAdapter.ShopItemsListVo());
                                }
                            }

                            ArrayList<PetItemM.Item> items;
                            int idx = rowno;

                            items = cm.items;

                            int maxsize = topList != null ? topList.size() : 0;
                            for (PetItemM.Item item : items) {
                                if (idx < 0 || idx >= maxsize) {
                                    break;
                                }

                                ShopItemsAdapter.ShopItemsListVo rt = topList.get(idx);
                                String fn = PC_ItemFolderPolicy.petGoodsItemImagePathWithName(item
                                        .buildFileName());
                                item.btype = "PG";
                                item.x5view = true;

                                rt.setData(fn, null, item);
                                rt.subtitle = item.price + "";
                                rt.selected = hasThisItem(item);
                                rt.is_new = item.isNew() ? 1 : 0;
                                idx++;
                            }
                        }
                    }
                });
            }

        });
        thread.start();

    }


    /**
     * Sets each loaded row's selected flag to whether its name is in currentAppliedList and
     * refreshes the top adapter; rows without data are left alone.
     */
    private void checkListAndModifySelection() {
        if (topList != null) {
            for (ShopItemsAdapter.ShopItemsListVo t : topList) {
                PetItemM.Item item = (PetItemM.Item) t.userdata;
                if (item == null) {
                    continue;
                }
                boolean nowSelected = hasThisItem(item);
                if (t.selected != nowSelected) {
                    t.selected = nowSelected;
                }
            }

            if (topListAdapter != null) {
                topListAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Looks the item's built file name up in currentAppliedList; an empty or null list answers
     * false.
     */
    private boolean hasThisItem(CommonItemM item) {
        if (currentAppliedList == null || currentAppliedList.size() == 0) {
            return false;
        }
        for (int i = 0; i < currentAppliedList.size(); i++) {
            String fname = currentAppliedList.get(i);
            if (fname.equals(item.buildFileName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports whether a loaded top row has exactly this file name; false while topList is null.
     */
    private boolean hasThisItemInTop(String fname) {
        if (topList == null) {
            return false;
        }
        for (ShopItemsAdapter.ShopItemsListVo vo : topList) {
            PetItemM.Item item = (PetItemM.Item) vo.userdata;
            if (item == null) {
                continue;
            }
            if (item.buildFileName().equals(fname)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Membership of the item's file name in the entry baseline.
     */
    private boolean savedThisItem(CommonItemM item) {
        for (int i = 0; i < initialList.size(); i++) {
            String fname = initialList.get(i);
            if (fname.equals(item.buildFileName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends the item to accShoppingList and recomputes the total under the instance lock; a null
     * item or an empty type key does nothing.
     */
    private void addToShoppingList(final CommonItemM item, final String typeKey) {
        if (item == null || CommonUtil.isEmptyString(typeKey) == true) {
            return;
        }
        // Same lock as clearShoppingList, so clearing and adding do not interleave.
        synchronized (this) {
            accShoppingList.add(item);
            updateTotalShoppingDona();
        }
    }

    /**
     * Removes accShoppingList entries with the same itemno, ignoring item type, recomputes the
     * total, and resyncs the selection outside the lock.
     */
    private void removeFromShoppingList(final CommonItemM item, final String typeKey) {
        if (item == null || CommonUtil.isEmptyString(typeKey) == true) {
            return;
        }

        synchronized (this) {

            // Entries are matched by itemno alone.
            for (int i = 0; i < accShoppingList.size(); i++) {
                CommonItemM m = accShoppingList.get(i);
                if (m.itemno == item.itemno) {
                    accShoppingList.remove(m);
                }
            }
            updateTotalShoppingDona();

        }
        checkListAndModifySelection();
    }

    /**
     * True when an applied name ends in "_" plus the type; "12_hair" matches "hair".
     */
    private boolean checkSetParts(String typeKey) {
        if (currentAppliedList == null) {
            return false;
        }
        for (int i = 0; i < currentAppliedList.size(); i++) {
            String fname = currentAppliedList.get(i);
            if (fname.endsWith("_" + typeKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recomputes the total from scratch as the sum of both collections' prices and shows it; its
     * own callers take the lock.
     */
    private void updateTotalShoppingDona() {
        shoppingTotalDona = 0;
        Set<String> keySet = shoppingList.keySet();
        for (String key : keySet) {
            CommonItemM m = shoppingList.get(key);
            if (m != null) {
                shoppingTotalDona += m.price;
            }

        }
        // Each list entry counts at its own price, so an item held in both collections is charged
        // twice.
        for(CommonItemM m : accShoppingList){
            shoppingTotalDona  +=  m.price;
        }
        
        ((TextView) findViewById(R.id.i_txt_total_dona)).setText(String.valueOf(shoppingTotalDona));
    }

    /**
     * Adds the name when selected and absent, removes it when deselected and present, then resyncs
     * the rows.
     */
    private void updateCurrentAppliedItemList(String name, boolean selection) {
        if (currentAppliedList == null) {
            return;
        }
        boolean alreadyExists = false;
        int i;
        for (i = 0; i < currentAppliedList.size(); i++) {
            String fname = currentAppliedList.get(i);
            if (fname.equals(name)) {
                alreadyExists = true;
                break;
            }
        }

        // FnameList.add would also refuse a duplicate; the search above finds the index for the
        // removal branch.
        if (selection) {
            if (alreadyExists == false) {
                currentAppliedList.add(name);
            }
        } else {
            // delete!
            if (alreadyExists && (i >= 0 && i < currentAppliedList.size())) {
                // Removal goes by value through FnameList.remove, which deletes the first equal
                // name.
                String fname = currentAppliedList.get(i);
                currentAppliedList.remove(fname);
            }
        }

        checkListAndModifySelection();
    }

    /**
     * Receives native layer events; it is synchronized on the instance, and every event is passed
     * on to the base class after local handling.
     */
    @Override
    protected synchronized void onRequestUiAction(ALSL_ACTION_ID action_id, Object... _params) {
        switch (action_id) {
        // Starts the post-transition setup and marks the screen initialised.
        case ON_ENTER_TRANSITION_DID_FINISH:
            DebugManager.printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH changeCostume ---------------");
            isInited = true;
            initScreenAfterLayerReady();

            break;
        case ON_SET_AVATAR_ITEM_COMPLETE:
            // The result is kept in rtObjTemp for the remove branch below.
            String rt = (String) _params[0];
            rtObjTemp = (SetItemM.SetItemResult) PocketColonyDirector.getInstance()
                    .getObjectFromDataJson(rt, SetItemM.SetItemResult.class);

            // A failed set on group 4 shows the limit dialog formatted with 6 and resyncs the
            // rows.
            if (rtObjTemp.setResult == false && currentGroupIndex == 4) {
                showDialog(58764, NotificationDialog.makeBundle(
                        getString(R.string.l_only_n_possible),
                        getString(R.string.m_only_n_possible, 6)));
                checkListAndModifySelection();
            }
            break;
        // Takes the removed item's fname from the event and updates the lists.
        case ON_AVATAR_ITEM_REMOVE:
            rt = (String) _params[0];
            String targetFname = (String) PocketColonyDirector.getInstance().getTargetKeyObjectFromDataJson(
                    rt, "fname", String.class);
            // Index 1 must exist, so the fname needs at least one "_".
            String[] nameStrings = targetFname.split("_");

            // also update the current selected list
            if (currentGroupIndex == 0
                    && (nameStrings[1].equals("hair") || nameStrings[1].equals("uhair") || nameStrings[1]
                            .equals("thair"))) {
                // On group 0, hair family names do not update currentAppliedList; this branch
                // reads rtObjTemp, so an earlier ON_SET_AVATAR_ITEM_COMPLETE must have set it.
                if(rtObjTemp.isTop == false){
                    nameStrings[0] = nameStrings[0] + "_uhair"; 
                } else {
                    nameStrings[0] = nameStrings[0] + "_hair";
                }
            } else {
                // Every other removal is dropped from the applied names and the rows are resynced.
                updateCurrentAppliedItemList(targetFname, false);
            }

            // A slot key is dropped from shoppingList once no applied name ends with that type,
            // and the total is recomputed.
            if (checkSetParts("hair") == false) {
                shoppingList.remove("hair");
            }
            if (checkSetParts("op") == false) {
                shoppingList.remove("op");
            }
            if (checkSetParts("top") == false) {
                shoppingList.remove("top");
            }

            updateTotalShoppingDona();
            break;

        // Records the layer's applied names as the entry baseline and copies them into
        // currentAppliedList.
        case ON_AVATAR_ITEM_FNAME_LIST:
            rt = (String) _params[0];
            ArrayList<String> list = (ArrayList<String>) PocketColonyDirector.getInstance()
                    .getTargetKeyObjectFromDataJson(rt, "items", ArrayList.class);

            // Names are recorded only if initScreenAfterLayerReady has already created the
            // baseline list.
            if (list != null && initialList != null) {
                initialList.addAll(list);
            }

            // initialList is read here without a null check.
            if (currentAppliedList != null) {
                currentAppliedList.addAll(initialList);
            }
            break;
        // The top adapter is created with the last page shape on first completion and refreshed
        // afterwards.
        case ON_TOPLIST_ADAPT_COMPLETE:

            if (topListAdapter == null) {
                topListAdapter = new CommonItemsAdapter(getBaseContext(), topList,
                        topRows, topCols, inShopMode, iconImageManager);
                commonShopList.getTopListView().setAdapter(topListAdapter);
            } else {
                topListAdapter.notifyDataSetChanged();
            }
            showLoading(false, "");
            break;
        case ON_BOTTOMLIST_ADAPT_COMPLETE:

            if (bottomListAdapter == null) {
                bottomListAdapter = new CommonItemsAdapter(getBaseContext(),
                        bottomList, 1, PC_Variables.commonShopItemsPerLine,
                        inShopMode, iconImageManager);
                commonShopList.getBottomListView().setAdapter(bottomListAdapter);
            } else {
                bottomListAdapter.notifyDataSetChanged();
            }
            break;
        // The second parameter is the position passed to nDownloadWithKey: 1 means the top list,
        // anything else the bottom list.
        case ON_DOWNLOAD_WITH_KEY_COMPLETE:
            int position = (Integer) _params[1];

            showLoading(false, "");

            // The page fetches pass 1, so their completion installs or refreshes the top adapter
            // and replaces the loading placeholder.
            if (position == 1) {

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
                    bottomListAdapter = new CommonItemsAdapter(getBaseContext(),
                            bottomList, 1, PC_Variables.commonShopItemsPerLine,
                            inShopMode, iconImageManager);
                    commonShopList.getBottomListView().setAdapter(bottomListAdapter);
                } else {
                    bottomListAdapter.notifyDataSetChanged();
                }
            }
            break;

        default:
            break;
        }

        // The base class sees every action, including those handled above.
        super.onRequestUiAction(action_id, _params);
    }

    /**
     * Positive button on popup 37716 asks the layer for a body favorite capture; 37717 is consumed
     * with no action; everything else goes to the base class.
     */
    @Override
    public boolean handlePopupButtons(View v, int id, Object params) {
        if (v.getId() == R.id.i_btn_positive) {
            if (id == 37716) {
                JNIInterface.set(ALI_SET_ID.SET_CAPTURE_BODY_FAVORITE.value(), "");
                return true;
            } else if (id == 37717) {
                return true;
            }
        }
        return super.handlePopupButtons(v, id, params);
    }

    public void setUIKbMode(int mode) {
    }

    /**
     * The snapshot button is shown only outside shop mode.
     */
    public void isVisibleCamera() {
        if (!inShopMode) {
            ((android.widget.Button) findViewById(R.id.i_btn_snapshot)).setVisibility(View.VISIBLE);
        } else {
            ((android.widget.Button) findViewById(R.id.i_btn_snapshot)).setVisibility(View.INVISIBLE);
        }
    }

    // layout //
    @Override
    public void fitLayout() {

        // Sizes the snapshot button from screen width; w = 640 gives 75 × 81 with a 595 pixel
        // bottom margin, because each product is truncated to an int.
        Button btnshot = (Button) findViewById(R.id.i_btn_snapshot);

        if (btnshot != null) {
            FrameLayout.LayoutParams back = (FrameLayout.LayoutParams) btnshot.getLayoutParams();
            // The cast assumes the button sits in a FrameLayout.
            back.width = (int) (w * 0.1187);
            back.height = (int) (w * 0.1281);
            back.setMargins(0, 0, 0, (int) (w * 0.93));
            btnshot.setLayoutParams(back);
        }
        super.fitLayout();
    }

    /**
     * Sizes the shop name label from screen width: the food shop uses 0.2812 of w, and the toy
     * shop and normal mode use 0.3281.
     */
    public void fitLabel() {
        ImageView label = (ImageView)findViewById(R.id.i_img_shop_name);
        if(label != null){
            LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) label.getLayoutParams();
            // With w = 640 the food label is 179 pixels wide and the others 209.
            if(this.inShopMode){
                if(shopType == PetShopType.PET_SHOPPING_FOOD){
                    para.width = (int) (w * 0.2812); 
                } else if(shopType == PetShopType.PET_SHOPPING_TOY){
                    para.width = (int) (w * 0.3281);
                }
            } else {
                para.width = (int) (w * 0.3281);
            }
            // The height is the same in every mode: 50 pixels when w = 640.
            para.height = (int) (w * 0.079);
            label.setLayoutParams(para);
        }

    }

    /**
     * Layout inflated for this screen; the ids used above come from it.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.scr_aui_change_pet_food_toy;
    }

    @Override
    protected boolean needToCheckPresentable() {
        return true;
    }

    @Override
    protected boolean needToCheckShopInventory() {
        return true;
    }
  
}
