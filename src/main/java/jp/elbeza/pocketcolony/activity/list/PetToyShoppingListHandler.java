/*
 * Runs a popup list screen for a list of items passed in through a Bundle, either as a shopping
 * list of pet toys to buy or as a list of items to send as a present. initList reads the list and
 * many flags, marks every row checked, and either builds a PurchaseAdapter at once or asks a
 * server thread for owned counts or present eligibility. Those replies switch to the UI thread,
 * rewrite fields on the shared CommonItemM rows, and install a new adapter. Row taps keep the
 * checked state and footer totals in step. The buy button either confirms and calls
 * PetToyItemThread.shopBuy, or forwards the whole state to a present-message list and passes its
 * result back. The totals read shoppingList and totalDona, so initList must have run before the
 * click, button and resume handlers.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import jp.elbeza.pocketcolony.service.pet.toy.PetToyItemThread;
import jp.elbeza.pocketcolony.service.planet.PlanetThread;
import jp.elbeza.pocketcolony.service.present.PresentM;
import jp.elbeza.pocketcolony.service.present.PresentThread;
import jp.elbeza.pocketcolony.service.room.RoomThread;
import jp.elbeza.pocketcolony.service.useritem.UserItemThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;

public class PetToyShoppingListHandler extends AbstractBaseListUIHandler {
    //==============================================
    // constants
    //==============================================
    static public final String BUNDLE_KEY_PREVIOUS_LIST_ID  = "bundle_key_previous_list_id";

    /**
     * Read in initList with a default of true, so the gift-fee caution pops up unless the caller
     * passes false.
     */
    static public final String BUNDLE_KEY_SHOULD_POP_UP_PRESENT  = "bundle_key_should_pop_up_present";

    static public final double FONT_RATE = 0.039;

    //==============================================
    // variables
    //==============================================
    private PurchaseAdapter dAdapter = null;
    /**
     * Copied from ba_shop_mode. When true, rows with a zero count or no present permission can
     * still be tapped, zero-count rows stay checked after the present query, and item prices are
     * not replaced by the delivery fee.
     */
    private boolean inShop = false;
    /**
     * Only consulted by onClosePressed, which then hands the list back with a cancel result.
     */
    private boolean isFood = false;
    /**
     * Like the recipe, cook-point and tree fields below, this is read in initList and only passed
     * on as an extra to the present-message list in handleButtons.
     */
    private int recipe_id = 0; // 食品の場合はレシピのID
    private boolean isHelper = false; // お手伝いで使う食品の場合true

    // 報酬系レシピのチェック用
    private int makecount = 0; // レシピの作れる数量
    private int cookpoint_willget = 0; // cookpointが得られる
    private boolean isRecipeGet = false; // recipeが獲得できるか

    private boolean isTreePresent = false; // ツリーの収穫物ならtrue
    /**
     * Selects PresentType.COOK with DISH_FOOD for room-item types, but only when neither saved
     * flag is set.
     */
    private boolean isAfterCook = false; // 料理をした後の画面ならtrue

    /**
     * Together with isSavedIngredient, this chooses the ItemKind sent to PresentThread for room
     * items. It is tested first, so it wins when both flags are set.
     */
    private boolean isSavedCooking = false;
    private boolean isSavedIngredient= false;

    // 購入処理
    private int planetTypeIndex = 0; // 購入するペットの種類
    /**
     * Decides which server thread is asked for counts or present data. For ROOM_ITEM_PLANT it also
     * forces each count to 1 on load and makes totals multiply price by count.
     */
    private PC_Variables.ITEM_TYPE buyItemType;
    /**
     * Rows shown by the adapter, changed in place: ui_checked, count, price and presentyn are
     * rewritten by the handlers. The same list object is put into every result and forwarding
     * intent.
     */
    private ArrayList<CommonItemM> shoppingList;
    /**
     * True for buy mode, false for present mode. It picks the title, header and footer layouts and
     * which branch of checkItemCount and the buy button runs.
     */
    private boolean isShoppingList;
    /**
     * In present mode this keeps each item's own price instead of the delivery fee, and it selects
     * SEND_FREE_GIFT_LIST as the previous list id.
     */
    private boolean isFree;
    private ImageCacheManager iconImageManager;

    // 表示処理
    private int totalDona;
    /**
     * Last sum from nowTotalCost, refreshed on load, on resume and on every row toggle. The
     * remaining balance shown is totalDona minus this.
     */
    private int totalCost;
    /**
     * Row view saved when the seed-count dialog opens. handlePopupButtons later writes the new
     * count into its label.
     */
    private View view;
    /**
     * Index into shoppingList saved alongside view, used to find the item whose count was edited.
     */
    private int position;
    private TextView txtItemCnt;
    /**
     * Checked-row count shown in the shop header. It starts at the list size because every row
     * starts checked, then moves by one per toggle.
     */
    private int totalCnt;

    private ListId mPreviousListId;

    private boolean mShouldPopUpPresent;

    /**
     * Delivery fee from the present info reply. It becomes the price of each presentable row when
     * neither inShop nor isFree is set.
     */
    private int mDeliveryFee;

    //==============================================
    // local methods for System Call back Actions
    //==============================================
    public PetToyShoppingListHandler(boolean shoppingList, boolean isFree) {
        planetTypeIndex = PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_DOG.ordinal();
        this.isShoppingList = shoppingList;
        this.isFree = isFree;
        if (shoppingList && !isFree) {
            mPreviousListId = ListId.SHOPPING_LIST;
        } else if (!shoppingList && !isFree) {
            mPreviousListId = ListId.SEND_GIFT_LIST;
        } else {
            mPreviousListId = ListId.SEND_FREE_GIFT_LIST;
        }
    }

    @Override
    public void finalize() {

    }

    //==============================================
    // local methods for User Access Actions
    //==============================================
    @Override
    public Bitmap getTitleBitmap() {
        // The pet buy-list title is used in shop mode; both present variants share the present
        // title.
        if (isShoppingList) {
            return BitmapFactory.decodeResource(getResources(), R.drawable.title_pet_buy_list);
        }

        return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_present);
    }

    @Override
    public View getHeader() {
        return null;
    }

    @Override
    public View getTop() {
        // txtItemCnt is assigned only here in shop mode, so the header count updates elsewhere
        // depend on getTop running first. In present mode, inflate with attachToRoot true returns
        // the new FrameLayout parent holding the header, so the cast to FrameLayout holds.
        FrameLayout topView = null;
        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        if (isShoppingList) {
            topView = (FrameLayout) inflater.inflate(R.layout.hdr_shopping_list, new LinearLayout(this.getBaseContext()), false);
            txtItemCnt = (TextView) topView.findViewById(R.id.i_txt_item_total_count);
        } else {
            topView = (FrameLayout) inflater.inflate(R.layout.hdr_common_list, new FrameLayout(this.getBaseContext()), true);
        }
        topView = (FrameLayout) fitTopLayout(topView);
        return topView;
    }

    @Override
    public View getBody(View bodyView) {
        // Back and save are hidden in both modes. The note button appears only for presents, and
        // its tap shows the gift-fee caution in handleButtons.
        mBtnHeaderBack.setVisibility(View.INVISIBLE);
        mBtnHeaderSave.setVisibility(View.INVISIBLE);
        if (!isShoppingList) {
            mBtnHeaderNote.setVisibility(View.VISIBLE);
        }

        // The given list view is placed inside the middle container of the common popup body
        // before that body is scaled.
        FrameLayout bodyLayout = (FrameLayout) LayoutInflater.from(this.getBaseContext()).inflate(
                R.layout.bdy_common_list, new LinearLayout(this.getBaseContext()), false);
        FrameLayout listBodyLayout = (FrameLayout) bodyLayout.findViewById(R.id.bg_popuplist_mid);
        listBodyLayout.addView(bodyView);
        bodyLayout = (FrameLayout) fitBodyLayout(bodyLayout);

        return bodyLayout;
    }

    @Override
    public void onResume() {
        // Re-reads the balance, for example after returning from the dona purchase screen, then
        // recomputes total and remaining. Any exception, such as from a missing view or a list not
        // yet set, is swallowed and the display stays as it was.
        try {
            totalDona = PocketColonyDirector.getInstance().getTotalDona();
            TextView currentDona = (TextView) findViewById(R.id.i_txt_cur_dona);
            currentDona.setText(String.valueOf(totalDona));

            updateCurrentDonaBalance();
        } catch (Exception e) {
        }
    }

    @Override
    public View getFooter() {
        FrameLayout footerView = null;
        if (isShoppingList) {
            footerView = (FrameLayout) LayoutInflater.from(this.getBaseContext()).inflate(
                R.layout.ftr_shopping_list, new LinearLayout(this.getBaseContext()), false);
        } else {
            footerView = (FrameLayout) LayoutInflater.from(this.getBaseContext()).inflate(
                    R.layout.ftr_present_list, new LinearLayout(this.getBaseContext()), false);
        }
        footerView = (FrameLayout) fitFooterLayout(footerView);
        return footerView;
    }

    @Override
    public void initList(ListView list, Bundle bundle) {

        // planetTypeIndex comes from ba_pet_planet_no and is later sent with the purchase in
        // buyItems.
        iconImageManager = ImageCacheManager.getInstance(getActivity());

        planetTypeIndex = bundle.getInt("ba_pet_planet_no");

        // A transparent selector removes the default row highlight. Divider thickness scales with
        // mFactorSW; a factor of 1.5 gives 6 px.
        setBackgroundColor(0xffffe383);
        list.setSelector(new ColorDrawable(0));
        list.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
        list.setDividerHeight((int) ( 4.0 * mFactorSW ));

        totalDona = PocketColonyDirector.getInstance().getTotalDona();
        TextView currentDona = (TextView) findViewById(R.id.i_txt_cur_dona);
        currentDona.setText(String.valueOf(totalDona));

        if (bundle == null) {
            return;
        }

        // Read as a Serializable enum; handleButtons forwards it under the same key to the
        // present-message list.
        buyItemType = (PC_Variables.ITEM_TYPE) bundle.get("ba_item_type");
        inShop = bundle.getBoolean("ba_shop_mode", false);

        isFood = (Boolean) bundle.getBoolean("ba_shop_is_food", false);
        isSavedCooking = (Boolean) bundle.getBoolean("ba_saved_cooking", false);
        isSavedIngredient = (Boolean) bundle.getBoolean("ba_saved_ingredient", false);
        recipe_id = bundle.getInt("ba_food_recipe_id", 0);// デフォルト0
        isAfterCook = (Boolean) bundle.getBoolean("ba_after_cook", false);
        isHelper = bundle.getBoolean("ba_helper", false);// お手伝い中にレシピ作ったのかラグ

        makecount = bundle.getInt("ba_food_make_count", 0);// デフォルト0
        cookpoint_willget = bundle.getInt("ba_food_cook_point_willget", 0);// デフォルト0
        isRecipeGet = bundle.getBoolean("ba_recipe_get_flg", false);
        isTreePresent = bundle.getBoolean("ba_tree_present", false);

        // The bundle's list itself becomes the shared row list that all handlers mutate.
        shoppingList = (ArrayList<CommonItemM>) bundle.get("ba_shopping_list");

        mShouldPopUpPresent = bundle.getBoolean(BUNDLE_KEY_SHOULD_POP_UP_PRESENT, true);

        // Every row starts checked. Plant counts are forced to 1, so the first total is simply the
        // sum of plant prices.
        if (shoppingList != null) {
            for (CommonItemM cm : shoppingList) {
                cm.ui_checked = true;
                if (buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT) {
                    cm.count = 1;
                }
            }

            updateCurrentDonaBalance();

            // With ba_check_list, the adapter is built only when the server reply arrives. Without
            // it, rows are shown immediately with their local counts.
            boolean isChkList = bundle.getBoolean("ba_check_list", false);
            if (isChkList) {
                checkItemCount();
            } else {
                PurchaseAdapter adapter = new PurchaseAdapter(getActivity(), shoppingList, isShoppingList, buyItemType, iconImageManager);
                adapter.setInShop(inShop);
                list.setAdapter(adapter);
            }
        }

        // Present mode always queries present eligibility. Shop mode shows the full row count,
        // because all rows are checked; a three-item list shows 3.
        if (!isShoppingList) {
            checkItemCount();
        } else {
            totalCnt = shoppingList.size();
            txtItemCnt.setText(getString(R.string.m_item_total_count,totalCnt));
        }
    }

    /**
     * Recomputes totalCost and writes it to the total label. Only the present footer has a
     * remaining-balance label, which shows totalDona minus totalCost and can go negative. Example:
     * balance 500 with two checked rows at 120 shows total 240 and remaining 260.
     */
    private void updateCurrentDonaBalance() {
        TextView totalAmount;
        totalCost = nowTotalCost();
        totalAmount = (TextView) findViewById(R.id.i_txt_total);
        totalAmount.setText(String.valueOf(totalCost));

        if (!isShoppingList) {
            totalAmount = (TextView) findViewById(R.id.i_txt_remaining_dona);
            totalAmount.setText(String.valueOf(totalDona - totalCost));
        }
    }

    /**
     * Sums the checked rows only. Plants add price times count, so a checked 30 × 3 plus an
     * unchecked 50 × 1 gives 90. Other types add each checked price once and ignore count. An
     * empty list gives 0.
     */
    private int nowTotalCost() {
        int cost = 0;
        if (buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT) {
            for (CommonItemM cm : shoppingList) {
                if (cm.ui_checked) {
                    cost += (cm.price * cm.count);
                }
            }
        } else {
            for (CommonItemM cm : shoppingList) {
                if (cm.ui_checked) {
                    cost += cm.price;
                }
            }
        }
        return cost;
    }

    /**
     * Sends every item number, checked or not, to PresentThread.info, with a PresentType and
     * ItemKind chosen from buyItemType and the saved and after-cook flags. For types not listed,
     * no request is sent and the listener is never called; only the fee caution appears when
     * mShouldPopUpPresent is set.
     */
    private void getCheckPresentableThread(PocketColonyCompleteListener listener) {

        List<Integer> item_ids = retrieveItemNumber();

        if (buyItemType == PC_Variables.ITEM_TYPE.USER_ITEM) {
            PresentThread.info(item_ids, PresentThread.PresentType.MY_ITEM,
                    PresentThread.ItemKind.USER_ITEM, listener);
        } else if (buyItemType == PC_Variables.ITEM_TYPE.PLANET_TREE_HARVEST) {
            PresentThread.info(item_ids, PresentThread.PresentType.TREE,
                    PresentThread.ItemKind.FOOD_INGREDIENT, listener);
        } else if (buyItemType == PC_Variables.ITEM_TYPE.PLANET_ITEM) {
            PresentThread.info(item_ids, PresentThread.PresentType.MY_ITEM,
                    PresentThread.ItemKind.PLANET, listener);
        } else if (buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_INTERIOR || buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_OTHER) {
            if (isSavedCooking) {
                PresentThread.info(item_ids, PresentThread.PresentType.MY_ITEM,
                        PresentThread.ItemKind.DISH_FOOD, listener);
            } else if (isSavedIngredient) {
                PresentThread.info(item_ids, PresentThread.PresentType.MY_ITEM,
                        PresentThread.ItemKind.FOOD_INGREDIENT, listener);
            } else if (isAfterCook) {
                PresentThread.info(item_ids, PresentThread.PresentType.COOK,
                        PresentThread.ItemKind.DISH_FOOD, listener);
            } else {
                PresentThread.info(item_ids, PresentThread.PresentType.MY_ITEM, PresentThread.ItemKind.ROOM,
                        listener);
            }
        } else {
            if (mShouldPopUpPresent) {
                int fee = PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.dona_cost.present_fee;
                Bundle b = CautionDialog.makeBundle(getString(R.string.l_gift_warning), getString(R.string.m_gift_warning, fee));
                showDialog(58773,b);
            }
        }
    }

    /**
     * Shop mode asks the server how many of each item the user already owns. Present mode asks
     * whether each item may be given and how many are available. Both replies are handled on the
     * UI thread because they rewrite views and the adapter.
     */
    private void checkItemCount() {
        List<Integer> item_ids = retrieveItemNumber();

        if(isShoppingList){

            PocketColonyListener listener = new PocketColonyListener(((AbsoluteActivity)getActivity()),false) {
                @Override
                protected void onComplete(final JsonResultModel result, final Object obj) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showLoading(false,null);
                            if(result.isSuccess() && obj != null ){
                                ChkHavingResultData resultDatas = (ChkHavingResultData) obj;

                                if (resultDatas.itemlist != null) {
                                    for (CommonItemM cm : shoppingList) {
                                        for (ChkHavingResultData.Item i : resultDatas.itemlist) {

                                            // Owned-item replies name hair items as thair, so the
                                            // local key is rewritten before comparing. replace
                                            // changes every occurrence of hair in the key; for
                                            // example, 12_hair becomes 12_thair.
                                            String key = cm.buildFileName();
                                            if(TextUtils.equals(cm.itemtype,"hair")){
                                                key = key.replace("hair","thair");
                                            }
                                            if (TextUtils.equals(key, i.buildFileName())) {
                                                cm.count = i.cnt;
                                                // The first matching server entry sets the row's
                                                // count. Rows with no match keep their previous
                                                // count.
                                                break;
                                            }
                                        }
                                    }
                                    // The adapter is rebuilt in shop mode only when the reply
                                    // carried an item list. With a null list, the current adapter
                                    // is left in place.
                                    PurchaseAdapter adapter = new PurchaseAdapter(getActivity(),shoppingList,isShoppingList,buyItemType,iconImageManager);
                                    adapter.setInShop(true);
                                    setNewListData(adapter);
                                }
                            }else{
                                // A failed call or a missing payload shows the loading-failure
                                // notice, and no new adapter is installed.
                                Bundle b = NotificationDialog.makeBundle(getString(R.string.l_loading_data_fail), getString(R.string.m_loading_data_fail));
                                showDialog(58764, b);
                            }
                        }
                    });
                }
            };

            // Only user items, planet items and interior room items are queried; for any other
            // type no request is made from here.
            if (buyItemType == PC_Variables.ITEM_TYPE.USER_ITEM) {
                UserItemThread.shopChkHaving(item_ids, listener);
            } else if (buyItemType == PC_Variables.ITEM_TYPE.PLANET_ITEM) {
                PlanetThread.shopChkHaving(item_ids, listener);
            } else if (buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_INTERIOR) {
                RoomThread.shopChkhaving(item_ids, listener);
            }
        }else{
            getCheckPresentableThread(new PocketColonyListener((((AbsoluteActivity)getActivity())), false) {

                @Override
                protected void onComplete(final JsonResultModel result,final Object params) {
                    runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                // The delivery fee is stored before anything else. With no data
                                // entries, the list is shown at once through the same path a
                                // finished download takes.
                                if(result.isSuccess() && params != null){
                                    PresentM.InfoResultData obj = (PresentM.InfoResultData)params;
                                    mDeliveryFee = obj.deliveryfee;
                                    if (obj.datas == null) {
                                        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ON_DOWNLOAD_WITH_KEY_COMPLETE, "", -1);
                                    } else {
                                        boolean hasHair = false;
                                        for (PresentM.InfoResultData.Item d : obj.datas) {
                                            // Present data reports hair as thair, so the key is
                                            // rebuilt with hair to match the local file name. Any
                                            // user-item hair entry means images must be fetched
                                            // before showing the list.
                                            boolean isThair = TextUtils.equals(d.itemtype,"thair");
                                            if(buyItemType == PC_Variables.ITEM_TYPE.USER_ITEM && isThair) hasHair = true;
                                            // Every row whose key matches receives presentyn. A
                                            // non-presentable row is unchecked, and a presentable
                                            // row takes its count from the server entry.
                                            for (CommonItemM cm : shoppingList) {
                                                String itemType = (isThair)?"hair":d.itemtype;
                                                String key = String.format(Locale.getDefault(), "%s_%s", d.itemno, itemType);
                                                if (TextUtils.equals(key, cm.buildFileName())) {
                                                    cm.presentyn = d.presentyn;
                                                    if (cm.isPresent()) {
                                                        // the count before decrementing is shown
                                                        cm.count = d.count--;
                                                        if (cm.count > 0) {
                                                            cm.ui_checked = true;

                                                            // Outside the shop and when not free, each row's
                                                            // price becomes the delivery fee, so three checked
                                                            // rows with a fee of 10 total 30.
                                                            if (!inShop && !isFree) {
                                                                cm.price = mDeliveryFee;
                                                            }
                                                        } else {
                                                            // In shop mode a zero-count row keeps its check;
                                                            // elsewhere it is unchecked and nowTotalCost skips
                                                            // it.
                                                            if (!inShop) {
                                                                cm.ui_checked = false;
                                                            }
                                                        }
                                                    } else {
                                                        cm.ui_checked = false;
                                                    }
                                                }
                                            }
                                            // Totals are refreshed after each server entry, so the
                                            // footer reflects the final state once the loop ends.
                                            updateCurrentDonaBalance();
                                        }
                                        // Without hair items the adapter is built now. With hair,
                                        // the thair images are downloaded first, and the adapter
                                        // is built when onRequestUiAction receives
                                        // ON_DOWNLOAD_WITH_KEY_COMPLETE.
                                        if(!hasHair){
                                            if(mShouldPopUpPresent) {
                                                int fee = PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.dona_cost.present_fee;
                                                Bundle b = CautionDialog.makeBundle(getString(R.string.l_gift_warning), getString(R.string.m_gift_warning, fee));
                                                showDialog(58773, b);
                                            }
                                            onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ON_DOWNLOAD_WITH_KEY_COMPLETE, "", -1);
                                        }else{
                                            // Collects one key and checksum per thair entry,
                                            // serialises them with makeStringWithObjValue, and
                                            // starts the download through the native interface.
                                            DownloadM m = new DownloadM();
                                            ArrayList<DownloadM.Item> list = new ArrayList<DownloadM.Item>();
                                            for(PresentM.InfoResultData.Item i : obj.datas ){
                                                if(i.itemtype.equals("thair")){
                                                    DownloadM.Item item = new DownloadM.Item();
                                                    item.key = i.buildKeyWithPng("A","T");
                                                    item.chksum = i.pngchksum;
                                                    list.add(item);
                                                }
                                            }
                                            m.items = list;
                                            JNIInterface.nDownloadWithKey(ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_WITH_KEY_START.value(),
                                                    PocketColonyDirector.getInstance().makeStringWithObjValue(m), 1);

                                            if(mShouldPopUpPresent) {
                                                int fee = PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.dona_cost.present_fee;
                                                Bundle b = CautionDialog.makeBundle(getString(R.string.l_gift_warning), getString(R.string.m_gift_warning, fee));
                                                showDialog(58773, b);
                                            }
                                        }
                                    }
                                }else{
                                    // The message is built from the result, falling back to the
                                    // generic loading-failure text.
                                    String errorMessage = ErrorMessageUtil.makeErrorMessage(result, getString(R.string.m_loading_data_fail));
                                    Bundle b = NotificationDialog.makeBundle(getString(R.string.l_loading_data_fail), errorMessage);
                                    showDialog(58764, b);
                                }
                            }
                    });
                }
            });
        }

    }

    /**
     * The ids match the button ids put into notification bundles in handleButtons. 37675 comes
     * from the purchase confirmation and runs buyItems. 37709 (shop) and 37726 (present, which
     * also adds ba_dona_not_enough) come from the insufficient-dona notices and open the dona
     * purchase flow with request code 37724.
     */
    @Override
    public boolean handlePopupButtons(View v, int newDialogId, Object params) {
        if (newDialogId == 37675 && v.getId() == R.id.i_btn_positive) {
            buyItems();
            return true;
        } else if (newDialogId == 37709 && v.getId() == R.id.i_btn_positive) {
            Intent i = new Intent(getBaseContext(), AgeConfirmActivity.class);
            i.putExtra("data_key_dona", true);
            i.addFlags((Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP));
            startActivityForResult(i, 37724);
            return true;

        } else if (isShoppingList && buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT && v.getId() == R.id.i_btn_confirm) {
            CommonItemM seedM = shoppingList.get(position);

            ((TextView) view.findViewById(R.id.i_txt_item_total_count)).setText(String.valueOf(seedM.count));
            int cost = nowTotalCost();

            // 選択項目のカウンタを更新する
            int selectCnt = 0;
            for (CommonItemM cm : shoppingList) {
                if (cm.ui_checked) {
                    selectCnt++;
                }
            }
            txtItemCnt.setText(getString(R.string.m_item_total_count, selectCnt));

            ((TextView) findViewById(R.id.i_txt_total)).setText(String.valueOf(cost));
        }else if(newDialogId == 37726 && v.getId() == R.id.i_btn_positive){
            Intent i = new Intent(getBaseContext(), AgeConfirmActivity.class);
            i.putExtra("data_key_dona", true);
            i.putExtra("ba_dona_not_enough",true);
            i.addFlags((Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP));
            startActivityForResult(i, 37724);
            return true;
        }
        return super.handlePopupButtons(v, newDialogId, params);
    }

    /**
     * Each checked row becomes one PurchaseItem with count 1, whatever its count field holds. A
     * loading indicator stays up until the reply arrives on the UI thread.
     */
    private void buyItems(){

        List<PetToyItemThread.PurchaseItem> purchaseItems = retrieveSelectedItemNumber();

        showLoading(true,getString(R.string.m_purchasing));
        PocketColonyListener listener = new PocketColonyListener(((AbsoluteActivity)getActivity()),false) {
            @Override
            protected void onComplete(final JsonResultModel result, Object o) {
                DebugManager.printLog("buy result? " + result.isSuccess() + ", " + result.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(false,"");
                        if(result.isSuccess()){
                            // show前の画面に戻る
                            Intent i = new Intent();
                            // On success the screen returns the row list and the pet-toy type
                            // ordinal with result -1 (Activity.RESULT_OK), then closes.
                            i.putExtra("ba_shopping_list",shoppingList);
                            i.putExtra("ba_item_type",PC_Variables.ITEM_TYPE.PET_ITEM_TOY.ordinal());
                            setResult(-1,i);
                            onBackPressed();
                        }else{
                            // On failure the screen stays open and shows the server's error
                            // message with an empty title.
                            Bundle b = NotificationDialog.makeBundle("",ErrorMessageUtil.makeErrorMessage(result));
                            showDialog(58764,b);
                        }
                    }
                });
            }
        };

        // planetTypeIndex comes from the bundle read in initList, or the dog default from the
        // constructor.
        PetToyItemThread.shopBuy(planetTypeIndex, purchaseItems, listener);
    }

    @Override
    public boolean handleButtons(View view) {
        // In shop mode the buy button checks three cases in order: no checked row, a cost above
        // the balance, then the purchase confirmation. With a balance of 100 and a cost of 150,
        // the offer to buy dona is shown instead of the confirmation.
        final int id = view.getId();
        if(id == R.id.i_btn_note_header){// presentheader
            int fee = PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.dona_cost.present_fee;
            Bundle b = CautionDialog.makeBundle(getString(R.string.l_gift_warning), getString(R.string.m_gift_warning, fee));
            showDialog(58773,b);
        }else if ((id == R.id.i_btn_buy) ){
            if(isShoppingList) {
                Bundle b;
                if (!isOkToProceed()) { // 未checked
                    b = NotificationDialog.makeBundle(getString(R.string.l_no_item_to_buy), getString(R.string.m_no_item_to_buy));
                    showDialog(58764, b);
                    return true;
                } else if ((totalDona - nowTotalCost()) < 0) { // 所持金額が足りません
                    b = NotificationDialog.makeBundle(getString(R.string.l_confirm_purchase), getString(R.string.m_purchase_dona_not_enough), 2, 37709);
                    showDialog(58764, b);
                } else {
                    b = NotificationDialog.makeBundle(getString(R.string.l_confirm_purchase), getString(R.string.m_want_to_purchase), 2, 37675);
                    showDialog(58764, b);
                }
            } else {
                Bundle b;
                boolean okToProceed = isOkToProceed();
                if (!okToProceed) { // 未checked
                    b = NotificationDialog.makeBundle(getString(R.string.l_present), getString(R.string.m_no_item_to_buy));
                    showDialog(58764, b);
                    return true;
                }
                // Present mode checks the balance the same way. When the balance is enough, it
                // opens the present-message list and sends every flag and the row list, so that
                // screen receives this list's full state.
                if ((totalDona - nowTotalCost()) < 0) { // 所持金額が足りません
                    b = NotificationDialog.makeBundle(getString(R.string.l_not_enough_dona), getString(R.string.m_not_enough_dona), 2, 37726);
                    showDialog(58764, b);
                    return true;
                } else {// present card message
                    Intent i = new Intent(getBaseContext(), CommonListActivity.class);
                    i.putExtra(BUNDLE_KEY_PREVIOUS_LIST_ID, mPreviousListId);
                    i.putExtra("comlistid", ListId.PRESENT_MSG);
                    i.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
                    i.putExtra("ba_free", isFree);
                    i.putExtra("ba_shopping_list", shoppingList);
                    i.putExtra("ba_shop_mode", inShop);
                    i.putExtra("ba_item_type", buyItemType);
                    i.putExtra("ba_saved_cooking", isSavedCooking);
                    i.putExtra("ba_saved_ingredient", isSavedIngredient);
                    i.putExtra("ba_food_recipe_id", recipe_id);// デフォルト0
                    i.putExtra("ba_after_cook", isAfterCook);
                    i.putExtra("ba_helper", isHelper);
                    i.putExtra("ba_food_make_count", makecount);// デフォルト0
                    i.putExtra("ba_food_cook_point_willget", cookpoint_willget);// デフォルト0
                    i.putExtra("ba_recipe_get_flg", isRecipeGet);
                    i.putExtra("ba_tree_present", isTreePresent);

                    // The reply arrives in onActivityResult under request code 37679.
                    startActivityForResult(i, 37679);
                }
            }
            return true;
        } else if (id == R.id.i_btn_close_all) {
            onBackPressed();
            return true;
        }else if (id == R.id.i_btn_dona_plus) {
            // Opened without a result request; onResume refreshes the balance on return.
            Intent i = new Intent(getBaseContext(), AgeConfirmActivity.class);
            i.putExtra("data_key_dona", true);
            startActivity(i);
            return true;
        }
        return false;
    }

    @Override
    public boolean onClosePressed() {

        // Food lists return the rows with result 0 (Activity.RESULT_CANCELED). The second
        // setResult call replaces the first one's empty data with the list.
        if (isFood) {
            Intent i = new Intent();
            i.putExtra("ba_shopping_list", shoppingList);
            this.setResult(0);
            this.setResult(0, i);
            onBackPressed();
            return true;
        }
        // Returning false leaves the close for other lists to the caller.
        return false;
    }

    /**
     * True as soon as one row is checked; an empty list gives false.
     */
    private boolean isOkToProceed() {
        for (CommonItemM cm : shoppingList) {
            if (cm.ui_checked) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Outside the shop, taps on rows with a count below 1 or without present permission are
        // ignored.
        CommonItemM seedM = shoppingList.get(position);
        if(!inShop){
            if(seedM.count < 1 ){
                return;
            }else if(!seedM.isPresent()){// ショップで見てる時は実施しない
                return;
            }
        }

        // A row id equal to the plus button's view id opens the seed-count dialog with a
        // serialised copy of the item and remembers the row for handlePopupButtons. Any other id
        // toggles the row's check.
        if (id == view.findViewById(R.id.i_img_plus_seed_count).getId()) {
            Bundle b = new Bundle();
            b.putSerializable("seedItem", seedM);

            this.showDialog(58805,b);

            this.view = view;
            this.position = position;

        } else {
            boolean selected = !seedM.ui_checked;
            seedM.ui_checked = selected;

            // Toggling updates the total, the remaining balance in present mode, or the header
            // count in shop mode. For example, unchecking one of three checked rows changes the
            // header from 3 to 2.
            totalCost = nowTotalCost();
            View checkView = view.findViewById(R.id.i_btn_check);
            checkView.setSelected(selected);

            TextView totalAmount = (TextView) findViewById(R.id.i_txt_total);
            totalAmount.setText(String.valueOf(totalCost));

            if (!isShoppingList) {
                totalAmount = (TextView) findViewById(R.id.i_txt_remaining_dona);
                totalAmount.setText(String.valueOf(totalDona - totalCost));
            } else {
                if (selected) {
                    totalCnt++;
                    txtItemCnt.setText(getString(R.string.m_item_total_count,totalCnt));
                } else {
                    totalCnt--;
                    txtItemCnt.setText(getString(R.string.m_item_total_count,totalCnt));
                }
            }

            // The buy button stays enabled only while at least one row is checked.
            boolean isEnable = false;
            if (shoppingList != null) {
                for (CommonItemM cm : shoppingList) {
                    if (cm.ui_checked) {
                        isEnable = true;
                        break;
                    }
                }
                View buy = findViewById(R.id.i_btn_buy);
                buy.setEnabled(isEnable);
            } else {
                View buy = findViewById(R.id.i_btn_buy);
                buy.setEnabled(false);
            }
        }
    }

    @Override
    public boolean  onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the present-message list returns -1 (Activity.RESULT_OK) or 7, the same code and
        // data are passed up and this screen closes. Other results go to the superclass.
        if( requestCode == 37679 ) {
            if (resultCode == -1 || resultCode == 7) {
                setResult(resultCode,data);
                this.onBackPressed();
                return true;
            }
        }
        return super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        // Always finishes with the exit animation and no enter animation, and consumes the back
        // press.
        this.finish();
        this.overridePendingTransition(0, R.anim.ani_exit);
        return true;
    }

    //==============================================
    // Methods for/from SuperClass/Interfaces
    //==============================================
    @Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... params) {
        // Only download completion is handled. It builds the adapter from the rows as already
        // updated by the present reply.
        switch (actionId) {
            case ON_DOWNLOAD_WITH_KEY_COMPLETE:
                dAdapter = new PurchaseAdapter(getActivity(), shoppingList, isShoppingList, buyItemType, iconImageManager);
                dAdapter.setInShop(inShop);
                this.setNewListData(dAdapter);
                break;
        }
    }

    //==============================================
    // Methods
    //==============================================
    private View fitTopLayout(View flayout) {

        LayoutUtil.LayoutType linear = LayoutUtil.LayoutType.LINEAR;
        LayoutUtil.LayoutType frame = LayoutUtil.LayoutType.FRAME;

        // Normal
        if(isShoppingList){

            LinearLayout dona_box = (LinearLayout) flayout.findViewById(R.id.i_lay_bgi_dona_box);
            LayoutUtil.setPositionAndSize(frame, dona_box, (int) (10 * mFactorSW), -100000, (int) (194 * mFactorSW), (int) (72 * mFactorSW));
            mRmpManager.addBackgroundBitmap(dona_box, R.drawable.bgi_dona_box);

            TextView cur_dona_box = (TextView) flayout.findViewById(R.id.i_txt_cur_dona);
            LayoutUtil.setMargin(linear, cur_dona_box, -100000, -100000, -100000, -100000);
            ((TextView)flayout.findViewById(R.id.i_txt_cur_dona)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (23 * mFactorSW));
            ((TextView)flayout.findViewById(R.id.i_txt_cur_dona)).setPadding(0,0,(int)(5 * mFactorSW),(int)(5 * mFactorSW));

            Button dona_plus = (Button) flayout.findViewById(R.id.i_btn_dona_plus);
            LayoutUtil.setMarginAndSize(linear, dona_plus, -100000, -100000, -100000, -100000, (int) (58 * mFactorSW), (int) (66 * mFactorSW));

            TextView item_total_count = (TextView) flayout.findViewById(R.id.i_txt_item_total_count);
            LayoutUtil.setMarginAndSize(frame, item_total_count, -100000, -100000, (int) (10 * mFactorSW), -100000, (int) (268 * mFactorSW), (int) (44 * mFactorSW));
            ((TextView)flayout.findViewById(R.id.i_txt_item_total_count)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (23 * mFactorSW));
            mRmpManager.addBackgroundBitmap(item_total_count, R.drawable.bgi_item_total_count);

            LayoutUtil.setMargin(frame, flayout.findViewById(R.id.bg_popuplist), (int) (15 * mFactorSW), 0, (int) (15 * mFactorSW), 0);

            ImageView mr_sub = (ImageView) flayout.findViewById(R.id.bg_popuplist_mr_sub);
            LayoutUtil.setSize(linear, mr_sub, (int) (22 * mFactorSW), -100000);
            mRmpManager.addBackgroundBitmap(mr_sub, R.drawable.bg_popuplist_mr);

            ImageView ml_sub = (ImageView) flayout.findViewById(R.id.bg_popuplist_ml_sub);
            LayoutUtil.setSize(linear, ml_sub, (int) (22 * mFactorSW), -100000);
            mRmpManager.addBackgroundBitmap(ml_sub, R.drawable.bg_popuplist_ml);
        } else {

            LayoutUtil.setMargin(frame, flayout.findViewById(R.id.bg_popuplist_top), (int) (15 * mFactorSW), 0, (int) (15 * mFactorSW), 0);

        }

        ImageView lt = (ImageView) flayout.findViewById(R.id.bg_popuplist_lt);
        LayoutUtil.setSize(linear, lt, (int) (22 * mFactorSW), (int) (22 * mFactorSW));
        mRmpManager.addBackgroundBitmap(lt, R.drawable.bg_popuplist_lt);

        ImageView mt = (ImageView) flayout.findViewById(R.id.bg_popuplist_mt);
        LayoutUtil.setSize(linear, mt, -100000, (int) (22 * mFactorSW));
        mRmpManager.addBackgroundBitmap(mt, R.drawable.bg_popuplist_mt);

        ImageView rt = (ImageView) flayout.findViewById(R.id.bg_popuplist_rt);
        LayoutUtil.setSize(linear, rt, (int) (22 * mFactorSW), (int) (22 * mFactorSW));
        mRmpManager.addBackgroundBitmap(rt, R.drawable.bg_popuplist_rt);

        return flayout;
    }

    /**
     * Gives the body 15-unit side margins and 22-unit-wide side pieces, scaled like the header so
     * the popup edges line up.
     */
    private View fitBodyLayout(View flayout) {

        LayoutUtil.LayoutType linear = LayoutUtil.LayoutType.LINEAR;
        LayoutUtil.LayoutType frame = LayoutUtil.LayoutType.FRAME;

        // Normal
        LayoutUtil.setMargin(frame, flayout.findViewById(R.id.bg_popuplist_middle), (int) (15 * mFactorSW), -100000, (int) (15 * mFactorSW), -100000);

        LayoutUtil.setSize(linear, flayout.findViewById(R.id.bg_popuplist_ml), (int) (22 * mFactorSW), -100000);
        LayoutUtil.setSize(linear, flayout.findViewById(R.id.bg_popuplist_mr), (int) (22 * mFactorSW), -100000);

        return flayout;
    }

    /**
     * Bottom edge pieces are 46 units high. Shop mode lays out one total label and the buy button.
     * Present mode stacks three 286 × 38 labels for balance, total and remaining, next to a larger
     * buy button.
     */
    private View fitFooterLayout(View flayout) {

        LayoutUtil.LayoutType linear = LayoutUtil.LayoutType.LINEAR;
        LayoutUtil.LayoutType frame = LayoutUtil.LayoutType.FRAME;

        // Normal
        LayoutUtil.setMargin(frame, flayout.findViewById(R.id.bg_popuplist_bottom), (int) (15 * mFactorSW), -100000, (int) (15 * mFactorSW), (int) (15 * mFactorSW));

        LayoutUtil.setSize(linear, flayout.findViewById(R.id.bg_popuplist_ml_btm), (int) (22 * mFactorSW), -100000);
        LayoutUtil.setSize(linear, flayout.findViewById(R.id.bg_popuplist_mr_btm), (int) (22 * mFactorSW), -100000);

        LayoutUtil.setSize(linear, flayout.findViewById(R.id.bg_popuplist_lb), (int) (22 * mFactorSW), (int) (46 * mFactorSW));
        LayoutUtil.setSize(linear, flayout.findViewById(R.id.bg_popuplist_mb), -100000, (int) (46 * mFactorSW));
        LayoutUtil.setSize(linear, flayout.findViewById(R.id.bg_popuplist_rb), (int) (22 * mFactorSW), (int) (46 * mFactorSW));

        if(isShoppingList){
            LayoutUtil.setPositionAndSize(frame, flayout.findViewById(R.id.i_txt_total), (int) (10 * mFactorSW), -100000, (int) (336 * mFactorSW), (int) (80 * mFactorSW));
            flayout.findViewById(R.id.i_txt_total).setPadding(0, 0, (int) (55 * mFactorSW), 0);
            ((TextView) flayout.findViewById(R.id.i_txt_total)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * mFactorSW));
            LayoutUtil.setMarginAndSize(frame, flayout.findViewById(R.id.i_btn_buy), (int) (10 * mFactorSW), -100000, (int) (10 * mFactorSW), -100000, (int) (208 * mFactorSW), (int) (84 * mFactorSW));

        }else{

            LayoutUtil.setSize(linear, flayout.findViewById(R.id.i_txt_cur_dona), (int) (286 * mFactorSW), (int) (38 * mFactorSW));
            LayoutUtil.setPosition(linear, flayout.findViewById(R.id.i_txt_cur_dona), (int) (10 * mFactorSW), -100000);
            flayout.findViewById(R.id.i_txt_cur_dona).setPadding(0, 0, (int) (50 * mFactorSW), 0);
            ((TextView) flayout.findViewById(R.id.i_txt_cur_dona)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * mFactorSW));

            LayoutUtil.setSize(linear, flayout.findViewById(R.id.i_txt_total), (int) (286 * mFactorSW), (int) (38 * mFactorSW));
            LayoutUtil.setPosition(linear, flayout.findViewById(R.id.i_txt_total), (int) (10 * mFactorSW), -100000);
            flayout.findViewById(R.id.i_txt_total).setPadding(0, 0, (int) (50 * mFactorSW), 0);
            ((TextView) flayout.findViewById(R.id.i_txt_total)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * mFactorSW));

            LayoutUtil.setSize(linear, flayout.findViewById(R.id.i_txt_remaining_dona), (int) (286 * mFactorSW), (int) (38 * mFactorSW));
            LayoutUtil.setPosition(linear, flayout.findViewById(R.id.i_txt_remaining_dona), (int) (10 * mFactorSW), -100000);
            flayout.findViewById(R.id.i_txt_remaining_dona).setPadding(0, 0, (int) (50 * mFactorSW), 0);
            ((TextView) flayout.findViewById(R.id.i_txt_remaining_dona)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * mFactorSW));

            LayoutUtil.setSize(frame, flayout.findViewById(R.id.i_btn_buy), (int) (256 * mFactorSW), (int) (126 * mFactorSW));
            LayoutUtil.setMargin(frame, flayout.findViewById(R.id.i_btn_buy), 0, 0, (int) (10 * mFactorSW), 0);

        }

        return flayout;
    }

    /**
     * Returns every row's item number in list order, checked or not, keeping duplicates; both
     * server queries send this list.
     */
    private List<Integer> retrieveItemNumber(){
        List<Integer> params = new ArrayList<>();
        for(CommonItemM m : shoppingList){
            params.add(m.itemno);
        }
        return params;
    }

    /**
     * Only checked rows are included, each with a count of 1.
     */
    private List<PetToyItemThread.PurchaseItem> retrieveSelectedItemNumber(){

        List<PetToyItemThread.PurchaseItem> params = new ArrayList<>();
        for(CommonItemM m : shoppingList){
            if(m.ui_checked) {
                PetToyItemThread.PurchaseItem p = new PetToyItemThread.PurchaseItem();
                p.itemno =m.itemno;
                p.count = 1;
                params.add(p);
            }
        }
        return params;
    }


    /**
     * Returns null because the footer from getFooter fills the bottom of the popup.
     */
    @Override
    public View getBottom() {
        return null;//have implemented footer
    }



}
