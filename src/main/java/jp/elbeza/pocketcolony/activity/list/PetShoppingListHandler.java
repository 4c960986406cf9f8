/*
 * Drives a popup list screen that either confirms a pet-shop purchase or prepares a present,
 * working on the CommonItemM list passed in the launching bundle. initList marks every item
 * selected and shows held Dona and the total cost. It then either builds the adapter at once or
 * asks the server, through checkItemCount, for current stock or presentability; that reply
 * rewrites the items in place before the list is rebuilt. Row taps toggle selection and recompute
 * totals through nowTotalCost. The buy button checks selection and balance, then opens a
 * confirmation dialog whose positive button starts buyItems, or forwards the list to the present
 * message screen. Results return through onActivityResult and are handed back to the caller with
 * setResult before the screen closes.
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
import jp.elbeza.pocketcolony.activity.PetNickNameActivity;
import jp.elbeza.pocketcolony.activity.adapter.PurchaseAdapter;
import jp.elbeza.pocketcolony.activity.billing.AgeConfirmActivity;
import jp.elbeza.pocketcolony.activity.dialog.CautionDialog;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.AdjustSDKEventHelper;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.util.JsonUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.data.DownloadM;
import jp.elbeza.pocketcolony.service.common.CommonItemM;
import jp.elbeza.pocketcolony.service.pet.PetItemChkM;
import jp.elbeza.pocketcolony.service.pet.PetItemThread;
import jp.elbeza.pocketcolony.service.planet.PetPlanetM;
import jp.elbeza.pocketcolony.service.present.PresentM;
import jp.elbeza.pocketcolony.service.present.PresentThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;

/**
 * Pet shop shopping list / present list
 */
public class PetShoppingListHandler extends AbstractBaseListUIHandler {

    /**
     * Extra key under which handleButtons passes mPreviousListId to the present message screen.
     */
    public static final String BUNDLE_KEY_PREVIOUS_LIST_ID = "bundle_key_previous_list_id";
    public static final String BUNDLE_KEY_SHOULD_POP_UP_PRESENT = "bundle_key_should_pop_up_present";

    public static final double FONT_RATE = 0.039;

    /**
     * True when the screen buys items from the pet shop; false when it prepares a present. Chooses
     * layouts, title image, totals display and which server check runs.
     */
    private boolean isShoppingList;
    /**
     * Free presents skip the delivery-fee price override in checkItemCount and are forwarded as
     * "ba_free" to the message screen.
     */
    private boolean isFree;

    /**
     * Dona the player holds, read from PocketColonyDirector in initList and again in onResume; the
     * remaining balance shown for presents is totalDona minus totalCost.
     */
    private int totalDona;
    /**
     * Cached result of nowTotalCost, refreshed whenever selection, counts or prices change.
     */
    private int totalCost;
    /**
     * Items from the launching bundle. Adapters are built on this same list, and checkItemCount,
     * onItemClick and the purchase callbacks change its elements in place. The mutated list is
     * then returned to the caller in result intents.
     */
    private ArrayList<CommonItemM> shoppingList;
    /**
     * Read from "ba_shop_mode"; when false, taps on rows with no remaining count or no present
     * permission are ignored and zero-count items are unchecked.
     */
    private boolean inShop;
    private boolean isFood;
    private boolean isSavedCooking;
    private boolean isSavedIngredient;
    private boolean isHelper;
    private boolean isAfterCook;
    private int recipe_id;
    private int makecount;
    private int cookpoint_willget;
    private boolean isRecipeGet;

    private boolean isTreePresent;

    /**
     * Item category from the bundle; selects which server check and purchase request run and how
     * nowTotalCost sums prices.
     */
    private PC_Variables.ITEM_TYPE buyItemType;
    /**
     * Item-count label in the shopping-list header; assigned only by getTop when isShoppingList is
     * true.
     */
    private TextView txtItemCnt;
    /**
     * Running count of selected items in shopping-list mode, seeded with the list size in initList
     * and then adjusted by one on each toggle in onItemClick.
     */
    private int totalCnt;
    /**
     * Adapter rebuilt each time ON_DOWNLOAD_WITH_KEY_COMPLETE reaches onRequestUiAction.
     */
    private PurchaseAdapter dAdapter;

    /**
     * Row position and row view saved by onItemClick when the seed-count control is tapped, so
     * handlePopupButtons can update that row once the seed dialog is confirmed.
     */
    private int position;
    private View view;
    /**
     * Starts as the dog planet ordinal and is replaced from "ba_pet_planet_no" in initList; it
     * picks the title image, confirmation text and buy button background, and is sent with every
     * pet request.
     */
    private int planetTypeIndex = PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_DOG.ordinal();

    private ImageCacheManager iconImageManager;

    /**
     * ショップリストから来たのか送信予約リストから来たのかを判別するPrevious ListId
     *
     * @see {@linkplain #BUNDLE_KEY_PREVIOUS_LIST_ID}
     */
    private ListId mPreviousListId;

    /**
     * プレゼント注意ダイアログを表示するかどうか
     */
    private boolean mShouldPopUpPresent;

    /**
     * 配達手数料
     */
    private int mDeliveryFee;

    /**
     * Maps the two flags to the list id forwarded to the present message screen: (true, false)
     * gives SHOPPING_LIST, (false, false) gives SEND_GIFT_LIST, and any free list gives
     * SEND_FREE_GIFT_LIST.
     */
    public PetShoppingListHandler(boolean isShoppingList, boolean isFree) {
        this.isShoppingList = isShoppingList;
        this.isFree = isFree;

        if (isShoppingList && !isFree) {
            mPreviousListId = ListId.SHOPPING_LIST;
        } else if (!isShoppingList && !isFree) {
            mPreviousListId = ListId.SEND_GIFT_LIST;
        } else {
            mPreviousListId = ListId.SEND_FREE_GIFT_LIST;
        }
    }

    @Override
    public Bitmap getTitleBitmap() {
        // Shopping lists get a cat-specific title only for the cat planet; dog and every other
        // planet fall back to the dog title, and present lists always use the present title.
        if (isShoppingList) {
            if (planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_DOG.ordinal()) {
                return BitmapFactory.decodeResource(getResources(), R.drawable.title_pet_buy_list);
            } else if (planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_CAT.ordinal()) {
                return BitmapFactory.decodeResource(getResources(), R.drawable.title_pet_cat_buy_list);
            }
            return BitmapFactory.decodeResource(getResources(), R.drawable.title_pet_buy_list);
        }
        return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_present);
    }

    @Override
    public void initList(ListView list, Bundle bundle) {

        // Reads the bundle, seeds totals and either shows the list at once or defers it to a
        // server check.
        iconImageManager = ImageCacheManager.getInstance(getActivity());

        // Must be read before the totals and requests below, since the server checks and the
        // purchase confirmation depend on the planet index.
        planetTypeIndex = bundle.getInt("ba_pet_planet_no");
        setBackgroundColor(0xFFFFE383);

        // A transparent selector removes the default highlight, so the only visible selection
        // state is the check button set in onItemClick.
        list.setSelector(new ColorDrawable(0));
        list.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
        // Divider thickness scales with the screen factor, for example 4 design pixels become 6
        // when mFactorSW is 1.5.
        list.setDividerHeight((int) (this.mFactorSW * 4));

        /**
         * ショッピングリスト
         */
        totalDona = PocketColonyDirector.getInstance().getTotalDona();// 保持しているドナ
        TextView txtCurrentDona = (TextView) findViewById(R.id.i_txt_cur_dona);
        txtCurrentDona.setText(String.valueOf(totalDona));

        if (bundle == null) {
            return;
        }

        /**
         * ショッピングリストタイプ
         */
        buyItemType = (PC_Variables.ITEM_TYPE) bundle.get("ba_item_type");

        /**
         * リスト/ショップモード、自分のもの/他人のものを表示するためのフラグ
         */
        inShop = bundle.getBoolean("ba_shop_mode", false);
        isAfterCook = Boolean.valueOf(bundle.getBoolean("ba_after_cook", false));
        isHelper = bundle.getBoolean("ba_helper", false);

        // The same list instance is kept, so every later change to item flags is visible to the
        // adapters and to the result intents.
        this.shoppingList = (ArrayList<CommonItemM>) bundle.get("ba_shopping_list");

        if (shoppingList != null) {
            // same for all
            for (CommonItemM item : shoppingList) {
                // Every item starts selected, so the initial total includes the whole list.
                item.ui_checked = true;

                // petmode = true
                if (buyItemType == PC_Variables.ITEM_TYPE.PET_ITEM_PET) {
                    // A pet is bought one at a time, so its count is forced to 1 whatever the
                    // bundle carried.
                    item.count = 1;
                }
            }

            // Initial totals are shown before any server check; in present mode checkItemCount
            // recomputes them after prices and selections change.
            totalCost = nowTotalCost();
            TextView txtCurrentTotalCost = (TextView) findViewById(R.id.i_txt_total);
            txtCurrentTotalCost.setText(String.valueOf(totalCost));
            if (!isShoppingList) {
                TextView txtRemainingDona = (TextView) findViewById(R.id.i_txt_remaining_dona);
                txtRemainingDona.setText(String.valueOf(totalDona - totalCost));
            }

            // When "ba_check_list" is true the adapter is not built here; checkItemCount builds it
            // after the server replies. In present mode checkItemCount is also called once more
            // below.
            boolean shouldSkip = bundle.getBoolean("ba_check_list", false);// skip

            if (shouldSkip == false) {
                // ショッピングリスト
                PurchaseAdapter adapter = new PurchaseAdapter(getActivity(), shoppingList, isShoppingList, buyItemType, iconImageManager);
                adapter.setInShop(inShop);
                list.setAdapter(adapter);
            } else {
                checkItemCount();
            }
        }
        // Present lists always go through the presentable check, so counts, presentyn and
        // delivery-fee prices come from the server before sending.
        if (!isShoppingList) {
            checkItemCount();
        } else {
            // Depends on txtItemCnt, which getTop assigns, so the header must be built before
            // initList in shopping-list mode. All items were just checked, so the list size equals
            // the selected count.
            totalCnt = shoppingList.size();
            txtItemCnt.setText(getString(R.string.m_item_total_count, totalCnt));
        }
    }

    private void checkItemCount() {
        // Sends the item numbers of the whole list, selected or not, to the server check for the
        // current mode.
        List<Integer> itemList = retrieveItemNumber();
        if (isShoppingList) {
            // shop: item count check
            PocketColonyCompleteListener petchk = new PocketColonyListener((AbsoluteActivity) getActivity(), false) {
                @Override
                protected void onComplete(final JsonResultModel result, final Object obj) {
                    // The callback may arrive off the UI thread, and the loading indicator,
                    // dialogs and list must be changed on it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(false, null);
                            // A failed result or a missing payload shows a load-failure dialog,
                            // and the list keeps whatever adapter it had.
                            if (!result.isSuccess() || obj == null) {
                                // 正常ではないエラーが発生
                                Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_loading_data_fail),
                                        getString(R.string.m_loading_data_fail));
                                showDialog(58764, bundle);
                            } else {
                                PetItemChkM chkdata = (PetItemChkM) obj;
                                if (chkdata.items != null) {
                                    // Matches by itemno and takes the first server entry that
                                    // matches. Items the server does not return keep their
                                    // previous count.
                                    for (CommonItemM from : shoppingList) {
                                        for (PetItemChkM.Item to : chkdata.items) {
                                            if (from.itemno == to.itemno) {
                                                from.count = to.count;
                                                break;
                                            }
                                        }
                                    }

                                    // The list is rebuilt only when the server returned an items
                                    // array; with a null array nothing changes on screen.
                                    PurchaseAdapter adapter = new PurchaseAdapter(getActivity(), shoppingList, isShoppingList, buyItemType, iconImageManager);
                                    adapter.setInShop(true);
                                    setNewListData(adapter);
                                }

                            }
                        }
                    });

                }
            };

            // Pets and planet items use different check requests; for any other item type no
            // request is sent and the listener is never called.
            if (buyItemType == PC_Variables.ITEM_TYPE.PET_ITEM_PET) {
                // pet only
                PetItemThread.petShopPetChk(planetTypeIndex, itemList, petchk);
            } else if (buyItemType == PC_Variables.ITEM_TYPE.PET_ITEM_PLANET || buyItemType == PC_Variables.ITEM_TYPE.PET_ITEM_PLANET_FOR_GEI) {
                // planet items
                PetItemThread.petShopPlanetItemChk(planetTypeIndex, itemList, petchk);
            }

        } else {
            // present: presentable check

            getCheckPresentableThread(new PocketColonyListener((AbsoluteActivity) getActivity(), false) {
                @Override
                protected void onComplete(final JsonResultModel result, final Object obj) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike the shop path, this path builds the message from the server
                            // result, falling back to the generic load-failure text.
                            if (!result.isSuccess() || obj == null) {
                                String errorMessage = ErrorMessageUtil.makeErrorMessage(result, getString(R.string.m_loading_data_fail));
                                Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_loading_data_fail), errorMessage);
                                showDialog(58764, bundle);
                            } else {
                                PresentM.InfoResultData socketData = (PresentM.InfoResultData) obj;

                                // Delivery Fee
                                mDeliveryFee = socketData.deliveryfee;

                                // With no item data the list is shown unchanged by triggering the
                                // same completion action the download path waits for.
                                if (socketData.datas == null) {
                                    onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ON_DOWNLOAD_WITH_KEY_COMPLETE, "", -1);
                                    return;
                                }

                                boolean chkPet = false;

                                for (PresentM.InfoResultData.Item item : socketData.datas) {

                                    // Hair items arrive with type "thair" but are matched against
                                    // file names using "hair"; for example, item 120 of type
                                    // "thair" gives the key "120_hair".
                                    boolean chkHair = TextUtils.equals(item.itemtype, "thair");

                                    // Only user items with hair entries need image downloads
                                    // before the list can be shown.
                                    if (buyItemType == PC_Variables.ITEM_TYPE.USER_ITEM && chkHair) {
                                        chkPet = true;
                                    }

                                    // Every shopping item is compared with the key, so duplicates
                                    // in the list all receive values from the same server entry.
                                    for (CommonItemM shopitem : shoppingList) {

                                        // key make
                                        String keyPost = (chkHair) ? "hair" : item.itemtype;
                                        String key = String.format(Locale.getDefault(), "%s_%s", item.itemno, keyPost);

                                        if (TextUtils.equals(key, shopitem.buildFileName())) {

                                            // Stored first because isPresent() below decides on
                                            // this value.
                                            shopitem.presentyn = item.presentyn;

                                            // Items that may not be presented are unchecked and
                                            // drop out of the total.
                                            if (!shopitem.isPresent()) {
                                                shopitem.ui_checked = false;
                                            } else {
                                                // Postfix decrement: the item gets the server count,
                                                // and the server entry is reduced afterwards, so a
                                                // second matching item gets one less. For example, a
                                                // count of 2 gives 2 to the first match and 1 to the
                                                // second.
                                                shopitem.count = item.count--;
                                                if (shopitem.count > 0) {
                                                    shopitem.ui_checked = true;
                                                    // For a paid present outside shop mode, the price of
                                                    // each sendable item becomes the delivery fee, so
                                                    // nowTotalCost sums delivery fees rather than item
                                                    // prices.
                                                    if (!inShop && !isFree) {
                                                        shopitem.price = mDeliveryFee;
                                                    }
                                                } else {
                                                    // In shop mode, items with no remaining count keep
                                                    // their current check state; outside shop mode they
                                                    // are unchecked.
                                                    if (!inShop) {
                                                        shopitem.ui_checked = false;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // Runs once per server item, so the totals on screen follow
                                    // each item's adjustment.
                                    updateCurrentDonaBalance();
                                }

                                // With no hair item, the list can be shown at once; the caution
                                // dialog appears first only when mShouldPopUpPresent is set.
                                if (!chkPet) {
                                    // show
                                    if (mShouldPopUpPresent) {
                                        Bundle dialogBundle = CautionDialog.makeBundle(getString(R.string.l_gift_warning), getString(R.string.m_gift_warning,
                                                PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.dona_cost.present_fee));
                                        showDialog(58773, dialogBundle);
                                    }
                                    onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ON_DOWNLOAD_WITH_KEY_COMPLETE, "", -1);
                                } else {
                                    // download
                                    DownloadM downloadM = new DownloadM();
                                    ArrayList<DownloadM.Item> arr = new ArrayList<DownloadM.Item>();
                                    for (PresentM.InfoResultData.Item item : socketData.datas) {
                                        if (item.itemtype.equals("thair")) {
                                            DownloadM.Item download_item = new DownloadM.Item();
                                            download_item.key = item.buildKeyWithPng("A", "T");
                                            download_item.chksum = item.pngchksum;
                                            arr.add(download_item);
                                        }
                                    }

                                    downloadM.items = arr;
                                    // start download thread
                                    JNIInterface.nDownloadWithKey(ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_WITH_KEY_START.value(),
                                            PocketColonyDirector.getInstance().makeStringWithObjValue(downloadM), 1);

                                    if (mShouldPopUpPresent) {
                                        Bundle dialogBundle = CautionDialog.makeBundle(getString(R.string.l_gift_warning), getString(R.string.m_gift_warning,
                                                PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.dona_cost.present_fee));
                                        showDialog(58773, dialogBundle);
                                    }
                                }
                            }
                        }
                    });

                }
            });
        }
    }

    /*
     * update TotalCost and CurrentDona textview
     */
    private void updateCurrentDonaBalance() {
        // Recomputes totalCost and refreshes the total label, and for presents also the
        // remaining-Dona label; totalDona itself is not re-read here.
        totalCost = nowTotalCost();
        TextView txtCurrentTotalCost = (TextView) findViewById(R.id.i_txt_total);
        txtCurrentTotalCost.setText(String.valueOf(totalCost));

        if (!isShoppingList) {
            TextView txtRemainingDona = (TextView) findViewById(R.id.i_txt_remaining_dona);
            txtRemainingDona.setText(String.valueOf(totalDona - totalCost));
        }
    }

    /**
     * total cost check
     *
     * @return
     */
    private int nowTotalCost() {
        // Only checked items count. Plant items are priced per unit times count, and other types
        // add price once per item. For example, a checked item at 100 with count 3 plus one at 50
        // with count 1 gives 350 for plants and 150 otherwise.
        int ret = 0;
        if (buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT) {
            for (CommonItemM data : shoppingList) {
                if (data.ui_checked) {
                    int sellUnit = data.price * data.count;
                    ret += sellUnit;
                }
            }
        } else {
            for (CommonItemM data : shoppingList) {
                if (data.ui_checked) {
                    ret += data.price;
                }
            }
        }

        return ret;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the present message screen: RESULT_OK or code 7 is passed up unchanged to this
        // screen's caller, and the screen closes.
        if (requestCode == 37679) {
            if (resultCode == RESULT_OK || resultCode == 7) {
                setResult(resultCode, data);
                onBackPressed();
                return true;
            }
        } else if (requestCode == 37739) {

            // Result of the nickname screen: a confirmed nickname starts the pet purchase request.
            if (resultCode == RESULT_OK) {

                if (data != null) {

                    /*
                     * buy pet
                     */
                    Bundle bundle = data.getExtras();
                    String nickname = bundle.getString("ba_pet_nickname");
                    buyItemsWithNickName(nickname);
                }
            }
        }
        // Every other request code, and any result not handled above, goes to the base class.
        return super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean handleButtons(View v) {
        int id = v.getId();
        // The buy button does different things in shopping and present mode, and in both cases it
        // reports the click as handled.
        if (id == R.id.i_btn_buy) {// 購入ボタン
            if (isShoppingList) {

                Bundle bundle = null;

                // With nothing selected, an information dialog replaces the purchase confirmation.
                if (!isOkToProceed()) {
                    bundle = NotificationDialog.makeBundle(getString(R.string.l_no_item_to_buy), getString(R.string.m_no_item_to_buy));
                } else {
                    // Too little Dona opens a dialog with id 37709, whose positive button leads to
                    // the Dona top-up flow in handlePopupButtons.
                    if (this.totalDona < this.nowTotalCost()) {
                        bundle = NotificationDialog.makeBundle(getString(R.string.l_confirm_purchase), getString(R.string.m_purchase_dona_not_enough),
                                2, 37709);
                    } else {
                        // Enough Dona opens the planet-specific confirmation with id 37675; its
                        // positive button calls buyItems.
                        if (planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_DOG.ordinal()) {
                            bundle = NotificationDialog.makeBundle(getString(R.string.l_confirm_purchase), getString(R.string.m_want_to_purchase_pet_dog), 2,
                                    37675);
                        } else if (planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_CAT.ordinal()) {
                            bundle = NotificationDialog.makeBundle(getString(R.string.l_confirm_purchase), getString(R.string.m_want_to_purchase_pet_cat), 2,
                                    37675);
                        }
                    }
                }

                showDialog(58764, bundle);

            } else {
                // Nothing presentable selected, for example when every item has already been sent,
                // stops with a notice.
                if (!isOkToProceed()) {
                    // プレゼントできるものないとき（すでにすべて送信済みの場合など）
                    Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_present), getString(R.string.m_no_item_to_buy));
                    showDialog(58764, bundle);
                    return true;
                }

                // 所持Donaが足りなくてプレゼントできない場合
                if (this.totalDona - this.nowTotalCost() < 0) {
                    Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_not_enough_dona), getString(R.string.m_not_enough_dona), 2,
                            37726);
                    showDialog(58764, bundle);
                    return true;
                }

                // Forwards the whole mutated list and the mode flags to the present message
                // screen; its result returns under 37679 and is handled in onActivityResult.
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

                startActivityForResult(intent, 37679);

            }
            return true;

        } else if (id == R.id.i_btn_close_all) {
            // Closing uses the same finish-and-animate path as back.
            onBackPressed();
            return true;
        } else if (id == R.id.i_btn_note_header) {

            // Shows the present warning dialog with the present fee read from the startup
            // parameters.
            Bundle dialogBundle = CautionDialog.makeBundle(getString(R.string.l_gift_warning), getString(R.string.m_gift_warning,
                    PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.dona_cost.present_fee));

            showDialog(58773, dialogBundle);

        } else if (id == R.id.i_btn_dona_plus) {
            // Opens the Dona top-up flow without waiting for a result.
            Intent intent = new Intent(getBaseContext(), AgeConfirmActivity.class);
            intent.putExtra("data_key_dona", true);
            startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    public boolean handlePopupButtons(View v, int dialogID, Object param) {

        // Positive answer to the purchase confirmation opened by handleButtons.
        if (dialogID == 37675 && v.getId() == R.id.i_btn_positive) {
            buyItems();
            return true;
        }
        if (dialogID == 37709 && v.getId() == R.id.i_btn_positive) {
            // Top-up from the shopping-list shortage dialog; the flags reuse an existing instance
            // of the age confirmation screen if one is already in the task.
            Intent intent = new Intent(getBaseContext(), AgeConfirmActivity.class);
            intent.putExtra("data_key_dona", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 37724);
            return true;
        }
        // Confirmation of the seed-count dialog opened by onItemClick. It uses the position and
        // row view saved there, so it must follow a seed-count tap.
        if (isShoppingList && buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT && v.getId() == R.id.i_btn_confirm) {

            CommonItemM shop = shoppingList.get(position);

            // plant custom Seed
            TextView itemCountView = (TextView) view.findViewById(R.id.i_txt_item_total_count);
            // Shows the item's current count in the saved row, then recounts the selection from
            // scratch rather than adjusting totalCnt.
            itemCountView.setText(String.valueOf(shop.count));

            // total
            int totalCost = nowTotalCost();

            // count
            int cnt = 0;
            for (CommonItemM item : shoppingList) {
                if (item.ui_checked) {
                    cnt++;
                }
            }

            // Only the label is updated here; the totalCnt field keeps its previous value.
            txtItemCnt.setText(getString(R.string.m_item_total_count, cnt));

            TextView totalTotal = (TextView) findViewById(R.id.i_txt_total);
            totalTotal.setText(String.valueOf(totalCost));
        } else if (dialogID == 37726 && v.getId() == R.id.i_btn_positive) {
            // DonaPlus
            Intent intent = new Intent(getBaseContext(), AgeConfirmActivity.class);
            intent.putExtra("data_key_dona", true);
            intent.putExtra("ba_dona_not_enough", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 37724);
            return true;
        }

        // Unhandled dialogs and buttons go to the base class.
        return super.handlePopupButtons(v, dialogID, param);
    }

    /**
     * Called after the purchase is confirmed. Pets first collect a nickname, and planet items for
     * GEI are bought at once; other item types do nothing here.
     */
    private void buyItems() {
        if (buyItemType == PC_Variables.ITEM_TYPE.PET_ITEM_PET) {

            // nickname
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getActivity(), PetNickNameActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("ba_loading_type", 10000);
                    bundle.putInt("ba_pet_planet_no", planetTypeIndex);

                    intent.putExtras(bundle);
                    startActivityForResult(intent, 37739);
                }
            });

        } else if (buyItemType == PC_Variables.ITEM_TYPE.PET_ITEM_PLANET_FOR_GEI) {

            // One purchase entry per list item with count 1; the ui_checked flag is not consulted
            // here.
            List<PetItemThread.PurchaseItem> itemList = retrieveSelectedItemNumber();

            // The indicator stays up until the callback hides it on the UI thread.
            showLoading(true, getString(R.string.m_purchasing));

            PocketColonyCompleteListener petbuy = new PocketColonyListener((AbsoluteActivity) getActivity(), false) {
                @Override
                protected void onComplete(JsonResultModel result, Object obj) {
                    DebugManager.printLog("buy result? " + result.isSuccess() + ", " + result.getMessage());

                    runOnUiThread(new Runnable() {
                        public void run() {
                            showLoading(false, "");

                            // On failure the screen stays open with an error dialog built from the
                            // server result.
                            if (!result.isSuccess()) {
                                Bundle bundle = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
                                showDialog(58764, bundle);

                                return;
                            }

                            // On success the item type and list go back to the caller with
                            // RESULT_OK, and the screen closes.
                            Intent intent = new Intent();
                            intent.putExtra("ba_item_type", buyItemType);
                            intent.putExtra("ba_shopping_list", shoppingList);
                            setResult(RESULT_OK, intent);

                            onBackPressed();

                        }
                    });

                }
            };

            PetItemThread.petShopPlanetItemBuy(planetTypeIndex, itemList, petbuy);
        }

    }

    /**
     * Sends the pet purchase with the chosen nickname; on success it syncs the new pet into the
     * director and native side before returning the list.
     */
    private void buyItemsWithNickName(String nickname) {
        List<PetItemThread.PurchaseItem> itemList = retrieveSelectedItemNumber();
        showLoading(true, getString(R.string.m_purchasing));

        PocketColonyCompleteListener petbuy = new PocketColonyListener((AbsoluteActivity) getActivity(), false) {
            @Override
            protected void onComplete(JsonResultModel result, Object obj) {
                DebugManager.printLog("buy result? " + result.isSuccess() + ", " + result.getMessage());

                runOnUiThread(new Runnable() {
                    public void run() {
                        showLoading(false, "");

                        if (!result.isSuccess()) {
                            Bundle bundle = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
                            showDialog(58764, bundle);
                            return;
                        }

                        // The payload may be null or lack petinfo; the success result and list are
                        // still returned in that case, without the sync steps.
                        PetPlanetM.PetBasicInfo petbasic = (PetPlanetM.PetBasicInfo) obj;

                        Intent intent = new Intent();

                        if (petbasic != null && petbasic.petinfo != null) {
                            // Tells the caller this purchase did not create the first pet.
                            intent.putExtra("ba_buy_first_pet", false);// first_pet
                            // merge PetBasicInfo
                            PocketColonyDirector.getInstance().mergePetBasicInfo(planetTypeIndex, petbasic);

                            // pet data sync
                            try {
                                // set pet info
                                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CHANGED_PET_INFO.value(), JsonUtil.makeJson(petbasic.petinfo));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Copies the server-assigned sequence, name, description and use
                            // status onto the first list item with the same itemno.
                            for (CommonItemM item : shoppingList) {

                                if (petbasic.petinfo.itemno == item.itemno) {
                                    item.itemseq = petbasic.petinfo.itemseq;
                                    item.itemdesc = petbasic.petinfo.itemdesc;
                                    item.itemname = petbasic.petinfo.itemname;
                                    item.usestatus = petbasic.petinfo.usestatus;
                                    break;
                                }
                            }

                        }
                        intent.putExtra("ba_shopping_list", shoppingList);

                        setResult(RESULT_OK, intent);
                        // item buy notice
                        AdjustSDKEventHelper.getInstance().adjustSdkSendBuyPet();

                        onBackPressed();
                    }
                });
            }
        };

        // Only pets send a purchase request; for any other type the listener is never called.
        if (buyItemType == PC_Variables.ITEM_TYPE.PET_ITEM_PET) {
            PetItemThread.petShopPetBuy(planetTypeIndex, nickname, itemList, petbuy);
        }
        else if (buyItemType == PC_Variables.ITEM_TYPE.PET_ITEM_FASHION) {
            // fashion: no purchase request is sent
        }
    }

    @Override
    public boolean onClosePressed() {
        // Only food lists return the list with RESULT_CANCELED; the second setResult replaces the
        // first and adds the list. Other lists return false and leave closing to the caller.
        if (isFood) {
            Intent intent = new Intent();

            intent.putExtra("ba_shopping_list", shoppingList);

            setResult(RESULT_CANCELED);
            setResult(RESULT_CANCELED, intent);
            onBackPressed();
            return true;
        }

        return false;
    }

    /**
     * True as soon as one item is checked; an empty list gives false.
     */
    private boolean isOkToProceed() {
        boolean isOKToProceed = false;
        for (CommonItemM data : shoppingList) {

            if (data.ui_checked) {
                isOKToProceed = true;
                break;
            }
        }

        return isOKToProceed;
    }

    /**
     * OnItemClickListener
     */

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // Toggles an item's selection and refreshes totals and the buy button, or opens the
        // seed-count dialog.
        CommonItemM data = shoppingList.get(position);

        // Outside shop mode, rows with no remaining count or no present permission ignore taps, so
        // they cannot become selected.
        if (inShop == false && data.count < 1) {
            // present
            return;
        }
        if (inShop == false && !data.isPresent()) {
            // present
            return;
        }

        // Compares the row id with the seed-count control's view id to tell a seed-count tap from
        // a row tap.
        if (id == view.findViewById(R.id.i_img_plus_seed_count).getId()) {
            // plant custom Seed

            Bundle bundle = new Bundle();// CommonItemM

            bundle.putSerializable("seedItem", data);

            showDialog(58805, bundle);

            // Saved for handlePopupButtons, which updates this row after the seed dialog is
            // confirmed.
            this.view = view;
            this.position = position;

            return;
        }

        // Toggling before recomputing makes the new total include or exclude this item.
        data.ui_checked = !data.ui_checked;

        totalCost = nowTotalCost();

        View addToBuy = view.findViewById(R.id.i_btn_check);
        addToBuy.setSelected(data.ui_checked);

        // Total
        TextView totalTotal = (TextView) findViewById(R.id.i_txt_total);
        totalTotal.setText(String.valueOf(totalCost));

        if (!isShoppingList) {
            TextView remainTotal = (TextView) findViewById(R.id.i_txt_remaining_dona);
            remainTotal.setText(String.valueOf(totalDona - totalCost));
        } else {

            // Total Item count

            if (data.ui_checked) {
                // The counter moves by one per toggle, so it stays correct only while it starts
                // equal to the number of checked items.
                totalCnt++;
                txtItemCnt.setText(getString(R.string.m_item_total_count, totalCnt));
            } else {
                totalCnt--;
                txtItemCnt.setText(getString(R.string.m_item_total_count, totalCnt));
            }
        }

        // btn buy
        if (shoppingList != null) {
            // The buy button is enabled only while at least one item is checked.
            boolean isEnable = false;
            for (CommonItemM shop : shoppingList) {
                if (shop.ui_checked) {
                    isEnable = true;
                    break;
                }
            }
            View btnBuy = findViewById(R.id.i_btn_buy);
            btnBuy.setEnabled(isEnable);
        } else {
            View btnBuy = findViewById(R.id.i_btn_buy);
            btnBuy.setEnabled(false);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Finishes the screen with the exit animation and reports back as handled.
        finish();
        overridePendingTransition(0, R.anim.ani_exit);
        return true;
    }

    @Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... params) {
        // Rebuilds the list adapter from the current state of shoppingList once item data and
        // downloads are ready; other actions are ignored.
        switch (actionId) {
            case ON_DOWNLOAD_WITH_KEY_COMPLETE:
                dAdapter = new PurchaseAdapter(getActivity(), shoppingList, isShoppingList, buyItemType, iconImageManager);
                dAdapter.setInShop(inShop);
                setNewListData(dAdapter);
                break;

            default:
        }
    }

    @Override
    public View getTop() {
        FrameLayout top;

        if (isShoppingList) {
            // The shopping header also carries the item-count label that initList and onItemClick
            // write to, so this must run before initList in shopping-list mode.
            top = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_shopping_list, new LinearLayout(getBaseContext()), false);
            txtItemCnt = (TextView) top.findViewById(R.id.i_txt_item_total_count);
        } else {
            // With attachToRoot true, inflate returns the new FrameLayout that wraps the present
            // header, not the header's own root.
            top = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_common_list, new FrameLayout(getBaseContext()), true);
        }

        return fitTopLayout(top);
    }

    @Override
    public View getHeader() {
        return null;
    }

    @Override
    public View getBody(View list) {
        // Header back and save buttons are hidden; only present lists show the note button that
        // opens the gift warning.
        mBtnHeaderBack.setVisibility(View.INVISIBLE);
        mBtnHeaderSave.setVisibility(View.INVISIBLE);

        if (!isShoppingList) {
            mBtnHeaderNote.setVisibility(View.VISIBLE);
        }

        FrameLayout body = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_common_list, new LinearLayout(getBaseContext()), false);

        FrameLayout bodyMiddle = (FrameLayout) body.findViewById(R.id.bg_popuplist_mid);
        // The list view is placed inside the middle frame of the popup body.
        bodyMiddle.addView(list);

        return fitBodyLayout(body);
    }

    @Override
    public View getBottom() {
        return null;
    }

    @Override
    public View getFooter() {
        FrameLayout footer;

        // Shopping and present lists use different footers; fitFooterLayout sizes the labels and
        // buttons that each one contains.
        if (isShoppingList) {
            footer = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_shopping_list, new LinearLayout(getBaseContext()), false);
        } else {
            footer = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_present_list, new LinearLayout(getBaseContext()), false);
        }

        return fitFooterLayout(footer);
    }

    @Override
    public void onResume() {
        /*
         * Refresh the Dona balance
         */
        try {
            // Re-reads the Dona balance when the screen returns, for example after a top-up, and
            // recomputes totals. Any exception is ignored, so a failure leaves the earlier values
            // on screen.
            totalDona = PocketColonyDirector.getInstance().getTotalDona();
            TextView txtCurrentDona = (TextView) findViewById(R.id.i_txt_cur_dona);
            txtCurrentDona.setText(String.valueOf(totalDona));

            updateCurrentDonaBalance();
        } catch (Exception e) {
        }
    }

    /**
     * Every size and margin is a design-pixel value multiplied by mFactorSW; for example, with a
     * factor of 1.5 the 22-pixel corner pieces become 33 pixels.
     */
    private View fitTopLayout(View view) {
        // Only the shopping header contains the Dona box, top-up button and item-count label, so
        // only it gets those sized and their backgrounds added.
        if (isShoppingList) {
            LinearLayout bg_dona_box = (LinearLayout) view.findViewById(R.id.i_lay_bgi_dona_box);
            LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, bg_dona_box, (int) (10.0d * mFactorSW), -100000, (int) (194.0d * mFactorSW), (int) (72.0d * mFactorSW));
            mRmpManager.addBackgroundBitmap(bg_dona_box, R.drawable.bgi_dona_box);

            LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_txt_cur_dona), -100000, -100000, -100000, -100000);
            ((TextView) view.findViewById(R.id.i_txt_cur_dona)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (23.0d * mFactorSW));
            ((TextView) view.findViewById(R.id.i_txt_cur_dona)).setPadding(0, 0, (int) (5.0d * mFactorSW), (int) (5.0d * mFactorSW));

            Button i_btn_dona_plus = (Button) view.findViewById(R.id.i_btn_dona_plus);
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, i_btn_dona_plus, -100000, -100000, -100000, -100000, (int) (58.0d * mFactorSW), (int) (66.0d * mFactorSW));

            TextView item_total_count = (TextView) view.findViewById(R.id.i_txt_item_total_count);
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, item_total_count, -100000, -100000, (int) (10.0d * mFactorSW), -100000, (int) (268.0d * mFactorSW), (int) (44.0d * mFactorSW));
            item_total_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (23.0d * mFactorSW));
            mRmpManager.addBackgroundBitmap(item_total_count, R.drawable.bgi_item_total_count);

            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.bg_popuplist), (int) (15.0d * mFactorSW), 0, (int) (15.0d * mFactorSW), 0);

            ImageView bg_popuplist_mr_sub = (ImageView) view.findViewById(R.id.bg_popuplist_mr_sub);
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, bg_popuplist_mr_sub, (int) (22.0d * mFactorSW), -100000);
            mRmpManager.addBackgroundBitmap(bg_popuplist_mr_sub, R.drawable.bg_popuplist_mr);

            ImageView bg_popuplist_ml_sub = (ImageView) view.findViewById(R.id.bg_popuplist_ml_sub);
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, bg_popuplist_ml_sub, (int) (22.0d * mFactorSW), -100000);
            mRmpManager.addBackgroundBitmap(bg_popuplist_ml_sub, R.drawable.bg_popuplist_ml);

        } else {
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.bg_popuplist_top), (int) (15.0d * mFactorSW), 0, (int) (15.0d * mFactorSW), 0);
        }

        ImageView bg_popuplist_lt = (ImageView) view.findViewById(R.id.bg_popuplist_lt);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, bg_popuplist_lt, (int) (22.0d * mFactorSW), (int) (22.0d * mFactorSW));
        mRmpManager.addBackgroundBitmap(bg_popuplist_lt, R.drawable.bg_popuplist_lt);

        ImageView bg_popuplist_mt = (ImageView) view.findViewById(R.id.bg_popuplist_mt);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, bg_popuplist_mt, -100000, (int) (22.0d * mFactorSW));
        mRmpManager.addBackgroundBitmap(bg_popuplist_mt, R.drawable.bg_popuplist_mt);

        ImageView bg_popuplist_rt = (ImageView) view.findViewById(R.id.bg_popuplist_rt);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, bg_popuplist_rt, (int) (22.0d * mFactorSW), (int) (22.0d * mFactorSW));
        mRmpManager.addBackgroundBitmap(bg_popuplist_rt, R.drawable.bg_popuplist_rt);

        return view;
    }

    /**
     * Sizes the side borders and inset of the body frame with the same factor as the header.
     */
    private View fitBodyLayout(View view) {
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.bg_popuplist_middle), (int) (15.0d * mFactorSW), -100000, (int) (15.0d * mFactorSW), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_ml), (int) (22.0d * mFactorSW), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_mr), (int) (22.0d * mFactorSW), -100000);

        return view;
    }

    /**
     * Sizes the footer border pieces, then the total label and buy button for whichever footer
     * getFooter inflated.
     */
    private View fitFooterLayout(View view) {
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.bg_popuplist_bottom), (int) (15.0d * mFactorSW), -100000, (int) (15.0d * mFactorSW), (int) (15.0d * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_ml_btm), (int) (22.0d * mFactorSW), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_mr_btm), (int) (22.0d * mFactorSW), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_lb), (int) (22.0d * mFactorSW), (int) (46.0d * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_mb), -100000, (int) (46.0d * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_rb), (int) (22.0d * mFactorSW), (int) (46.0d * mFactorSW));

        if (isShoppingList) {
            LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_txt_total), (int) (10.0d * mFactorSW), -100000, (int) (336.0d * mFactorSW), (int) (80.0d * mFactorSW));
            view.findViewById(R.id.i_txt_total).setPadding(0, 0, (int) (55.0d * mFactorSW), 0);
            ((TextView) view.findViewById(R.id.i_txt_total)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24.0d * mFactorSW));

            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_btn_buy), (int) (10.0d * mFactorSW), -100000, (int) (10.0d * mFactorSW), -100000, (int) (208.0d * mFactorSW),
                    (int) (84.0d * mFactorSW));

            // Cat planet lists get their own buy button background; every other planet keeps the
            // layout's default.
            if (planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_CAT.ordinal()) {
                view.findViewById(R.id.i_btn_buy).setBackgroundResource(R.drawable.btn_shoplist_buy_x_2);
            }
        } else {

            // current
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_txt_cur_dona), (int) (286.0d * mFactorSW), (int) (38.0d * mFactorSW));
            // Present footers show current Dona, total and remaining Dona in matching rows, each
            // 286 by 38 design pixels.
            LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_txt_cur_dona), (int) (10.0d * mFactorSW), -100000);
            view.findViewById(R.id.i_txt_cur_dona).setPadding(0, 0, (int) (50.0d * mFactorSW), 0);
            ((TextView) view.findViewById(R.id.i_txt_cur_dona)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20.0d * mFactorSW));

            // total
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_txt_total), (int) (286.0d * mFactorSW), (int) (38.0d * mFactorSW));
            LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_txt_total), (int) (10.0d * mFactorSW), -100000);
            view.findViewById(R.id.i_txt_total).setPadding(0, 0, (int) (50.0d * mFactorSW), 0);
            ((TextView) view.findViewById(R.id.i_txt_total)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20.0d * mFactorSW));

            // Remaining
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_txt_remaining_dona), (int) (286.0d * mFactorSW), (int) (38.0d * mFactorSW));
            LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_txt_remaining_dona), (int) (10.0d * mFactorSW), -100000);
            view.findViewById(R.id.i_txt_remaining_dona).setPadding(0, 0, (int) (50.0d * mFactorSW), 0);
            ((TextView) view.findViewById(R.id.i_txt_remaining_dona)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20.0d * mFactorSW));

            LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_btn_buy), (int) (256.0d * mFactorSW), (int) (126.0d * mFactorSW));
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_btn_buy), 0, 0, (int) (10.0d * mFactorSW), 0);
        }

        return view;
    }

    /**
     * Item numbers of every list item in list order, selected or not; duplicates are kept.
     */
    private List<Integer> retrieveItemNumber() {
        List<Integer> ret = new ArrayList<Integer>();
        for (CommonItemM item : shoppingList) {
            ret.add(item.itemno);
        }
        return ret;

    }

    /**
     * Builds the purchase payload for every list item, each with a count of 1.
     */
    private List<PetItemThread.PurchaseItem> retrieveSelectedItemNumber() {
        List<PetItemThread.PurchaseItem> ret = new ArrayList<PetItemThread.PurchaseItem>();
        for (CommonItemM item : shoppingList) {
            PetItemThread.PurchaseItem purchase = new PetItemThread.PurchaseItem();

            purchase.itemno = item.itemno;
            purchase.count = 1;

            ret.add(purchase);
        }
        return ret;
    }

    /**
     * Chooses the present type and item kind for the presentable check from buyItemType and the
     * saved-dish, saved-ingredient and after-cook flags.
     */
    private void getCheckPresentableThread(PocketColonyCompleteListener petchk) {
        // thread common
        List<Integer> itemList = retrieveItemNumber();

        if (buyItemType == PC_Variables.ITEM_TYPE.USER_ITEM) {
            PresentThread.info(itemList, PresentThread.PresentType.MY_ITEM, PresentThread.ItemKind.USER_ITEM, petchk);
        } else if (buyItemType == PC_Variables.ITEM_TYPE.PLANET_TREE_HARVEST) {
            PresentThread.info(itemList, PresentThread.PresentType.TREE, PresentThread.ItemKind.FOOD_INGREDIENT, petchk);
        } else if (buyItemType == PC_Variables.ITEM_TYPE.PLANET_ITEM) {
            PresentThread.info(itemList, PresentThread.PresentType.MY_ITEM, PresentThread.ItemKind.PLANET, petchk);
        } else if (buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_INTERIOR || buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_OTHER) {
            // Room items are split by flag, in this order: saved dish, saved ingredient,
            // after-cook dish, then plain room item.
            if (isSavedCooking) {
                PresentThread.info(itemList, PresentThread.PresentType.MY_ITEM, PresentThread.ItemKind.DISH_FOOD, petchk);
            } else if (isSavedIngredient) {
                PresentThread.info(itemList, PresentThread.PresentType.MY_ITEM, PresentThread.ItemKind.FOOD_INGREDIENT, petchk);
            } else if (isAfterCook) {
                PresentThread.info(itemList, PresentThread.PresentType.COOK, PresentThread.ItemKind.DISH_FOOD, petchk);
            } else {
                PresentThread.info(itemList, PresentThread.PresentType.MY_ITEM, PresentThread.ItemKind.ROOM, petchk);
            }
        } else {
            // For any other item type no request is sent; only the gift warning may appear, and
            // the listener passed in is never called.
            if (mShouldPopUpPresent) {
                Bundle dialogBundle = CautionDialog.makeBundle(getString(R.string.l_gift_warning), getString(R.string.m_gift_warning,
                        PocketColonyDirector.getInstance().getStartUpNoAuth().activityparams.dona_cost.present_fee));
                showDialog(58773, dialogBundle);
            }
        }
    }

    /**
     * Empty override, so no cleanup runs when the handler is collected.
     */
    @Override
    public void finalize() {
    }
}
