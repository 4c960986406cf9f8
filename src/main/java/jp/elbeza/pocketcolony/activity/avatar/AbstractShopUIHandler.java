/*
 * Drives a shop-style screen that switches between a normal editing mode and a shopping-cart mode,
 * and leaves list content, saving and exiting to subclasses through abstract hooks. getView
 * inflates the layout once and wires the shared list's action, present and delete buttons.
 * initScreen reads the mode and screen id from the Bundle, runs the mode hook, setGroupList and
 * initList, and arms a one-second guard against early back presses. Buttons and back presses
 * either start a child activity or raise a dialog whose numeric tag comes back through
 * handlePopupButtons or onActivityResult, where carts are applied and cleared and the Dona labels
 * refreshed. Mode switches go through toggleShopMode, which slides the cart total box and then,
 * through the list's down-up animation, rebuilds groups and calls the mode hook.
 */
package jp.elbeza.pocketcolony.activity.avatar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.billing.AgeConfirmActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.dialog.NotificationVariableDialog;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.pocketcolony.activity.sub.TrashBoxDialogActivity;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.ServiceHelper;
import jp.elbeza.pocketcolony.service.common.CommonItemM;
import jp.elbeza.pocketcolony.service.recycle.RecycleM;
import jp.elbeza.pocketcolony.service.recycle.RecycleThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.RmpManager;
import jp.elbeza.pocketcolony.view.CommonShopList;

/**
 * AbstractShopUIHandler:<br>
 * 
 * shop 화면 공통 UI handler class
 */
public abstract class AbstractShopUIHandler extends AbstractBaseUIHandler {

    /**
     * Fraction of screen width used as the base text size. On a 640-pixel screen it gives 24.96,
     * which fitLayout scales by 0.9 and truncates to 22 pixels.
     */
    public static final double FONT_RATE = 0.039;
    
    /**
     * True while the screen acts as a cart. The action button then checks the total against the
     * balance and opens the shopping list, and the back button asks before dropping a non-empty
     * cart. initScreen resets it to false before reading the Bundle.
     */
    protected boolean inShopMode = false;
    
    /** ガチャ画面かどうか */
    public boolean isGacha = false;
    /** ラッキーバッグ購入画面かどうか */
    public boolean isLuckyBag = false;

    private boolean isImage = false;
    /**
     * Sort labels from the a_inventory_sort array, loaded once in getView and indexed by
     * orderCriteriaIndex to label the sort button.
     */
    protected String[] shortConditionNames;
    
    /**
     * Running cost of the cart. The action button refuses to go on when it exceeds the current
     * balance, and it is zeroed on leaving shop mode and after a purchase or gift result.
     */
    protected int shoppingTotalDona;
    
    /**
     * When true, forNormalShopChange skips rebuilding groups and the mode hook, and the 37696
     * dialog branch does nothing.
     */
    protected boolean onDonaShop;
    protected boolean mCanPressGotoShopButton;
    
    /**
     * The delete-coordination button is ignored while this is 0.
     */
    protected int delIndex = 0;
    
    /**
     * Set through setDisablePresent; while true the present button does nothing.
     */
    protected boolean isDisablePresent = false;
    
    /**
     * Stays false for the first second after initScreen so that onBackPressed swallows early
     * presses; OnBackbuttonTimerTask sets it.
     */
    private boolean backButtonTimerFlg = false;

    /**
     * Non-null only while the one-second guard is pending, which keeps initScreen from scheduling
     * a second timer on top of it.
     */
    private Timer onBackbuttonTimer;
    private OnBackbuttonTimerTask onBackbuttonTimerTask = null;
    
    /** ルートView **/
    private FrameLayout mBackground;
    
    /**
     * Blocks a second present tap from launching another gift list; cleared when result 37679
     * arrives or in onResume.
     */
    private boolean isNowPresentFlg = false;
    
    // 並べ替えオプション
    private RadioGroup orderOptionList = null;
    /**
     * Alpha-zero container that holds the sort popup. It is created on first show, reused
     * afterwards, and added to and removed from mBackground.
     */
    private FrameLayout orderOptionLayer = null;
    /**
     * Zero-based sort choice, kept as an offset from R.id.i_rdo_01 so it maps straight onto
     * shortConditionNames.
     */
    protected int orderCriteriaIndex = 0;
    
    /**
     * The action button counts this as an unsaved change alongside hasDataChanged.
     */
    protected boolean isPoseChanged = false;
    
    /**
     * Scale from a 640-pixel-wide design to the real screen width, refreshed by each getView call;
     * a 1080-pixel screen gives 1.6875.
     */
    private double mFactorSW;

    /**
     * Shared list view; this class drives its button clicks and its down-up animation.
     */
    protected CommonShopList commonShopList;

    /**
     * Runs when the list's down-up animation reports its change. Groups are therefore rebuilt, and
     * the mode hook fires, only after toggleShopMode has already flipped inShopMode.
     */
    private CommonShopList.ShopListAnimateListener forNormalShopChange = new CommonShopList.ShopListAnimateListener() {
        
        /**
         * change finished.
         */
        public void onChange() {
        	
            commonShopList.setDisplayText("");
            
            if (!onDonaShop) {
                
                setGroupList();
                
                if (inShopMode) {
                
                    // change mode
                    onChaningToShopMode();

                } else {
                
                    // change mode
                    onChaningToNormalMode();
                
                }

            }
                
            // The subclass listener is told last, after the base class has rebuilt its own state,
            // and it is told on the Dona shop too.
            getShopListEventListener().onChange();
            
        }
    };
    
    /**
     * shop list 변경 이벤트
     */
    protected interface ShopListEventListener {
        /**
         * UI change
         */
        void onChange();
        
    }
    
    /**
     * Inflates the layout only on the first call and reuses it afterwards, so fitLayout's size
     * changes are applied once; the lookups and listener wiring below run again on every call.
     */
    public View getView()
    {
        if (mMyScreen == null) {
            mMyScreen = LayoutInflater.from(mActivity).inflate(getLayoutId(), null);
            // A freshly inflated view has no parent, so its root view is itself. The layout root
            // must therefore be a FrameLayout, and the sort popup is later added to it.
            mBackground = (FrameLayout)mMyScreen.getRootView();
            fitLayout(); 
        }
        
        // Recomputed on each call so the scale follows the current display metrics before any sort
        // popup is built.
        mFactorSW = PC_Variables.getDisplayMetrics(mActivity).screenWidth / 640.0d;
        
        if (shortConditionNames == null) {
            shortConditionNames = mActivity.getResources().getStringArray(R.array.a_inventory_sort);
        }
        
        iconImageManager = ImageCacheManager.getInstance(mActivity);

        commonShopList = (CommonShopList) findViewById(R.id.i_btn_shop_list);
        commonShopList.setButtonClickListener(new CommonShopList.OnButtonClickListener() {

			public void onButtonClicked(int buttonTag) {

				if (buttonTag == R.id.i_btn_action) {

					// Example: a cart of 500 against a balance of 300 shows the shortage notice.
					// Its tag 37686 is the value handlePopupButtons answers by opening the Dona
					// top-up screen.
					if (inShopMode) {

						int currentDona = PocketColonyDirector.getInstance().getTotalDona();

						if (shoppingTotalDona > currentDona) {

							showDialog(58764, NotificationDialog
									.makeBundle(getString(R.string.l_not_enough_dona), getString(R.string.m_not_enough_dona),
											2, 37686));

							return;
						}

						CommonItemM.CommonItemList list = getPurchaseList();
						
						// A null list means the subclass has nothing to submit, so the tap is
						// dropped without any notice.
						if (list == null)
							return;
						
						Intent intentWithExtra = new Intent(getBaseContext(), CommonListActivity.class);
						intentWithExtra.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SHOPPING_LIST);
						intentWithExtra.putExtra("ba_shopping_list", list);

						// Whether the shopping-list screen re-checks inventory is left to the
						// subclass.
						intentWithExtra.putExtra("ba_check_list", needToCheckShopInventory());

						
						DebugManager.printLog("getBuyItemType() : "+getBuyItemType());
						
						intentWithExtra.putExtra("ba_item_type", getBuyItemType());
						intentWithExtra.putExtra("ba_shop_mode", inShopMode);
						
						// The result comes back to onActivityResult under 37675, where purchased
						// items are applied and the cart is emptied.
						startActivityForResult(intentWithExtra, 37675);

					}
					else if (getBuyItemType() == PC_Variables.ITEM_TYPE.ROOM_ITEM_INTERIOR) {
						// Outside shop mode, room interior screens hand the action to native code
						// instead of calling doAction.
						JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_ROOM_EDIT_INVENTORY.value(), "");
						
					}
					else {

						// 수정 가능한 UI 이면서 modification 이 되었는지 확인
						if (supportModification() && !hasDataChanged() && !isPoseChanged) {
							Bundle data = NotificationDialog.makeBundle(getTitle(),
									AbstractShopUIHandler.this.getString(R.string.m_no_modification));
							showDialog(58764, data);

							return;
						}

						// false keeps the screen open once the action is done.
						doAction(false);
					}

				} else if (buttonTag == R.id.i_btn_present) {
					
					CommonItemM.CommonItemList list = getPurchaseList();
					
					// A missing or empty cart cannot be gifted. These checks run before
					// isNowPresentFlg is set, so a refused tap never locks the button.
					if (list == null || list.size() == 0) return;
					if (isDisablePresent) return;
					
					if (isNowPresentFlg) return;
					isNowPresentFlg = true;

					Intent intentWithExtra = new Intent(getBaseContext(), CommonListActivity.class);
					intentWithExtra.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SEND_GIFT_LIST);
					intentWithExtra.putExtra("ba_shopping_list", list);
					
					// Presentability is checked only outside shop mode; in shop mode the extra is
					// always false.
					intentWithExtra.putExtra("ba_check_list", !inShopMode ? needToCheckPresentable()
							 : false);
					
					intentWithExtra.putExtra("ba_item_type", getBuyItemType());
					intentWithExtra.putExtra("ba_shop_mode", inShopMode);
					
					// Handled in onActivityResult under 37679, which also clears isNowPresentFlg
					// whatever the result.
					startActivityForResult(intentWithExtra, 37679);
										
				} else if (buttonTag == R.id.i_btn_delete_coordination) {
					if (delIndex == 0) return;
					// Asks for confirmation under tag 37717. No branch of this class's
					// handlePopupButtons matches that tag, so the answer falls through to
					// super.handlePopupButtons.
					Bundle data = NotificationDialog.makeBundle(
							getString(R.string.l_item_coord_remove_title),
							AbstractShopUIHandler.this.getString(R.string.m_item_coord_remove),
							2,
							37717);
					showDialog(58764, data);
				}
			}
		});
        
        Button sortButton = (Button)findViewById(R.id.i_btn_sort);
        // The button starts out labelled with the first sort name.
        sortButton.setText(shortConditionNames[0]);
        
        return mMyScreen;
    }
    
    /**
     * 화면 초기화
     * 
     * @param info
     */
    public void initScreen(Bundle info)
    {
    	DebugManager.printLog("----------- abstractShopUIHandler initScreen -----------");
        // Mode flags and the back guard are reset first so that state from an earlier visit is not
        // carried over; a null Bundle leaves the screen in normal, non-gacha mode.
        inShopMode = false;
        isGacha = false;
        backButtonTimerFlg = false;
        
        Object screenObj = null;
        
        if (info != null) {

            inShopMode = info.getBoolean("ba_shop_mode");
            // The stored value must be a PC_Variables.ScreenId for the cast below. Only the gacha
            // shop id sets isGacha; any other id, or none, leaves it false.
            screenObj = info.get("ba_screen_id");

        }
        
        shoppingTotalDona = 0;
        ((TextView) findViewById(R.id.i_txt_cur_dona)).setText("" + PocketColonyDirector.getInstance().getTotalDona());
        
        if (screenObj != null && (PC_Variables.ScreenId)screenObj == PC_Variables.ScreenId.GACHA_SHOP )
        	isGacha = true;
        
        
        if (inShopMode) {
        	
            // Gacha and lucky-bag screens never show the cart total box.
            if (!isGacha && !isLuckyBag) {
            	View view = findViewById(R.id.i_lay_dona);
	            view.setVisibility(View.VISIBLE);
	            TextView totalDona = (TextView)findViewById(R.id.i_txt_total_dona);
	            totalDona.setText(""+shoppingTotalDona);
            }
            // Here the mode hooks are called directly, without the list animation that
            // toggleShopMode goes through.
            onChaningToShopMode();
        }
        else  {
            onChaningToNormalMode();
        }
        
        setGroupList();

        initList();

        // A timer still pending from an earlier call is kept rather than replaced. The daemon
        // timer fires once, 1000 ms later.
        if (onBackbuttonTimer == null) {
            onBackbuttonTimer = new Timer(true);
            onBackbuttonTimerTask = new OnBackbuttonTimerTask();
            onBackbuttonTimer.schedule(onBackbuttonTimerTask, 1000);
        }
        
        // Gacha screens leave the UI disabled at this point.
        if (!isGacha) {
        	mActivity.enableUI(true);
        }

    }
    
    /**
     * 닫는 버튼 동작 
     */
    public boolean onBackPressed() {

        // Every path below returns true, so the back press is always consumed here. Presses within
        // a second of initScreen, or while the activity's uiDisabler is showing, are ignored.
        if (!backButtonTimerFlg) return true;        // 表示直後の一定時間は何もしない

        if (mActivity.uiDisabler != null && mActivity.uiDisabler.getVisibility() != View.GONE) return true;

        // A non-empty cart comes before unsaved edits. Tag 37682 returns to handlePopupButtons,
        // whose positive button discards changes and exits.
        if (!isShoppingListEmpty()) {
            Bundle data = NotificationDialog.makeBundle(getString(R.string.l_want_to_cancel_purchase),
                    getString(R.string.m_want_to_cancel_purchase), 2,
                    37682);
            data.putBoolean("buttonColors", true);

            showDialog(58764, data);
            return true;
        }

		// Room interior screens leave back handling to native code.
		if (getBuyItemType() == PC_Variables.ITEM_TYPE.ROOM_ITEM_INTERIOR) {
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_ROOM_EDIT_BACK_PRESS.value(), "");
		}
		else if (supportModification() && hasDataChanged()) {

            // The three choices map to the tags save_exit, dont_save_exit and exit.
            // backbuttonIndex 2 makes the device back key act as the last one, and since the 37680
            // branch tests only the first two tags, choosing exit takes no action in this class.
            Bundle data = NotificationVariableDialog.makeBundle(getString(R.string.l_want_to_keep_modification),
                    getString(R.string.m_want_to_keep_modification));

            String buttonNames[] = { getString(R.string.l_save_and_close),
                    getString(R.string.l_dont_save_and_close),
                    getString(R.string.l_cancel) };
            String buttonTags[] = { "save_exit", "dont_save_exit", "exit" };

            data.putStringArray("buttonNames", buttonNames);
            data.putStringArray("buttonTags", buttonTags);
            data.putInt("userdata", 37680);
            data.putInt("backbuttonIndex", buttonTags.length - 1);

            showDialog(58783, data);
            
        } else {
        	
        	// With nothing pending, the screen closes at once.
        	doExit();

            return true;
        }
    	
    	return true;
    	
    }
    
    protected void goBackToShop() {
        ServiceHelper.openNShop(0, null);
    }
    
    /**
     * 내부 버튼 처리 
     */
    public boolean handleButtons(View v)
    {
        // Opens the age confirmation screen with the Dona flag. The single-top and clear-top flags
        // bring an existing instance forward instead of stacking a new one, and the result returns
        // under 37761.
        if (v.getId() == R.id.i_btn_dona_plus) {
        	
        	Intent intent = new Intent(mActivity, AgeConfirmActivity.class);
        	intent.putExtra("data_key_dona", true);
        	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivityForResult(intent, 37761);

        }
        else if (v.getId() == R.id.i_btn_close) {
        	
        	// The close button shares every guard and dialog of onBackPressed.
        	onBackPressed();
        }
        else {
            // Other ids go to the base handler.
            return super.handleButtons(v);
        }
        
        return true;
    }
    
    /**
     * Activity 팝업 버튼 처리
     */
    public boolean handlePopupButtons(View v, int whichDialog, Object userData)
    {
        // Positive: the subclass drops its shop-mode state, then toggleShopMode(true) flips the
        // mode and clears the cart. The click is consumed whichever button was pressed.
        if (whichDialog == 37674) {

            if (v.getId() == R.id.i_btn_positive) {

                onCancelShopMode();

                // cancel shop mode
                toggleShopMode(true);

            }

            return true;

        }
        else if (whichDialog == 37682) {

            if (v.getId() == R.id.i_btn_positive) {

                // 변경사항 전부 취소, finish
                onCancelChanges();
                // Discards edits before exiting; the negative button only closes the dialog and
                // keeps the cart.
                doExit();

            }

            return true;

        }
        else if (whichDialog == 37680) {

            // Tags come from onBackPressed's three-button dialog.
            String tag = (String)v.getTag();
            if (tag.equals("save_exit")) {

                // true asks doAction to exit once the save is done.
                doAction(true);

            }
            else if (tag.equals("dont_save_exit")) {

                showLoading(true,"");
                onCancelChanges();
                doExit();

            }

            return true;
        }
        else if (whichDialog == 37684) {

            if (v.getId() == R.id.i_btn_positive) {

                // Positive saves and then exits through doAction(true).
                doAction(true);

            }

            return true;

        }

        // Dona 부족 알림 ==> dona 충전
        else if (whichDialog == 37686) {

            if (v.getId() == R.id.i_btn_positive) {

                // Unlike the plus button, this launch adds ba_dona_not_enough and does not wait
                // for a result.
                Intent intent = new Intent(mActivity, AgeConfirmActivity.class);
                intent.putExtra("data_key_dona", true);
                intent.putExtra("ba_dona_not_enough", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }

            return true;

        }
        else if (whichDialog == 37696) {

            String tag = (String)v.getTag();

            // Ignored on the Dona shop or when already in shop mode, so shop_normal always
            // switches from normal mode into shop mode.
            if (!onDonaShop && !inShopMode) {
                if (tag.equals("shop_normal")) {
                    // cancel shop mode
                    toggleShopMode(true);
                }
                else if (tag.equals("shop_gacha")) {

                    if (supportModification() && hasDataChanged()) onCancelChanges();

                    // Planet items back out to the shop and then push gacha; room interiors leave
                    // room edit and then push it; any other type replaces this screen with gacha.
                    PC_Variables.ITEM_TYPE itemType = getBuyItemType();
                    if (itemType == PC_Variables.ITEM_TYPE.PLANET_ITEM) {

                        // ショップ画面にもどるようにする
                        onBackPressed();

                        // ガチャ画面に移動
                        pushUserInterface(PC_Variables.ScreenId.GACHA_SHOP);

                    }
                    else if (itemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_INTERIOR) {

                        // ルームエディットから出る
                        doExit();

                        // ガチャ画面に移動
                        pushUserInterface(PC_Variables.ScreenId.GACHA_SHOP);

                    }
                    else {
                        // ガチャ画面に移動(画面置き換え)
                        replaceUserInterface(PC_Variables.ScreenId.GACHA_SHOP);
                    }
                }
                else if (tag.equals("shop_cancel")) {
                    // 취소: 아무것도 하지 않음
                }
            }

            return true;

        }
        else if (whichDialog == 37728) {

            if (v.getId() == R.id.i_btn_positive) {

                // 변경사항 전부 취소, finish
                onCancelChanges();
                // inShopMode is set before doExit so that the exit runs as from shop mode. This
                // branch does not return, so the click also reaches super.handlePopupButtons.
                inShopMode = true;
                doExit();

            }

        }

        // Unmatched tags, and the 37728 branch, end up in the base handler.
        return super.handlePopupButtons(v, whichDialog, userData);
    }
    
    /**
     * 하위 Activity 결과 처리
     */
    @SuppressWarnings("unchecked")
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        DebugManager.printLog("------------ onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode
                + " ------------");

        // Purchase finished. On RESULT_OK the bought items are merged, the cart emptied and both
        // Dona labels refreshed; any other result keeps the cart. The code is consumed either way.
        if (requestCode == 37675) {

            if (resultCode == Activity.RESULT_OK) {

                // A missing Intent passes null on to applyShoppingListToAppliedList.
                ArrayList<CommonItemM> shoppingList = data != null
                        ? (ArrayList<CommonItemM>) data.getSerializableExtra("ba_shopping_list") : null;
                applyShoppingListToAppliedList(shoppingList);
                clearShoppingList();
                shoppingTotalDona = 0;
                ((TextView) findViewById(R.id.i_txt_total_dona)).setText("" + shoppingTotalDona);
                ((TextView) findViewById(R.id.i_txt_cur_dona)).setText("" + PocketColonyDirector.getInstance().getTotalDona());

            }

            return true;
        }
        else if (requestCode == 37679) {

            // The present guard is released whatever the result, so a cancelled gift screen does
            // not leave the button locked.
            isNowPresentFlg = false;

            if (resultCode == Activity.RESULT_OK) {

                // The pending state of the current mode is dropped before the gifted items are
                // applied to the owned list.
                if (inShopMode) {
                    onCancelShopMode();
                } else {
                    onCancelChanges();
                }

                ArrayList<CommonItemM> giftList = null;
                if (data != null) {
                    giftList = (ArrayList<CommonItemM>) data.getSerializableExtra("ba_gift_list");
                }
                DebugManager.printObject(giftList, new String[] { "onActivityResult's giftList : " });
                applyGiftListToOwnedList(giftList);
                ((TextView) findViewById(R.id.i_txt_cur_dona)).setText("" + PocketColonyDirector.getInstance().getTotalDona());
                clearShoppingList();
                shoppingTotalDona = 0;

                TextView totalDona = (TextView) findViewById(R.id.i_txt_total_dona);
                // The total label may be missing from the layout, which fitLayout allows as well.
                if (totalDona != null) {
                    totalDona.setText("" + shoppingTotalDona);
                }

            }

            return true;
        }
        else if (requestCode == 37748 && resultCode == Activity.RESULT_OK) {

            // Confirmation from the TrashBoxDialogActivity started by ShowTrashBoxConfDialog. A
            // positive recycled amount goes to native code as a string, then the subclass reloads
            // without the deleted sequence numbers. This branch also falls through to super.
            DebugManager.printLog("--------- REQ_CODE_TRASH_CONFIRM RESULT_OK -----------");
            int recycledDona = data.getExtras().getInt("ba_trashbox_recycled_dona");
            ArrayList<Integer> deletedList = data.getIntegerArrayListExtra("ba_trashbox_o_itemseq_list");
            DebugManager.printLog("--------- recycled_dona = " + recycledDona + " ----------");

            if (recycledDona > 0) {
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_TRASH_DONA.value(),
                        PocketColonyDirector.getInstance().makeStringWithIntValue(recycledDona));
            }

            reloadListAfterTrashBox(deletedList);
        }

        return super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Dona Shop 으로 돌아가는 버튼 보여주기/숨기기
     * 
     * @param shouldShow
     */
    private void showDonaShopBackButton(boolean shouldShow) {

        final Button backBtn = (Button) findViewById(R.id.i_btn_dona_shop_back);
        final Button collectionBtn = (Button) findViewById(R.id.i_btn_gacha_collection);

        if (backBtn == null)
            return;

        Animation anim;

        if (shouldShow) {

            backBtn.setVisibility(View.VISIBLE);

            if (isGacha && collectionBtn != null) {
                collectionBtn.setVisibility(View.GONE);
            }

            anim = new TranslateAnimation(
                    Animation.ABSOLUTE, backBtn.getWidth(), Animation.ABSOLUTE,
                    0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);

        }
        else {

            anim = new TranslateAnimation(
                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
                    backBtn.getWidth(), Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f);

            anim.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationEnd(Animation arg0) {
                    backBtn.setVisibility(View.GONE);

                    if (isGacha && collectionBtn != null) {
                        collectionBtn.setVisibility(View.VISIBLE);
                    }
                }

                public void onAnimationRepeat(Animation arg0) {
                }

                public void onAnimationStart(Animation arg0) {
                }

            });

        }

        anim.setDuration(300);
        backBtn.startAnimation(anim);

    }
    
    /**
     * 쇼핑 리스트가 비어있는지 알아옴 
     * @return
     */
    protected abstract boolean isShoppingListEmpty();

    /**
     * 그룹 리스트 설정
     */
    protected abstract void setGroupList();
    
    /**
     * 샵 모드 취소 시 호출 
     */
    protected abstract void onCancelShopMode();
    
    /**
     * 변경 사항 취소 시 호출
     */
    protected abstract void onCancelChanges();
    
    /**
     * 일반 모드로 전환될 때 호출
     */
    protected void onChaningToNormalMode() {

    }
    
    /**
     * 샵 모드로 전환될 때 호출
     */
    protected void onChaningToShopMode() {

    }
    
    /**
     * 변경 사항 적용 동작 
     */
    protected abstract void doAction(boolean needToExitAfterAction);
    
    /**
     * 데이터에 변한게 있는지 확인함 
     * @return
     */
    protected abstract boolean hasDataChanged();
    
    
    /**
     * 구매할 아이템 리스트를 얻어옴
     * 
     * @return
     */
    protected abstract CommonItemM.CommonItemList getPurchaseList();
    
    /**
     * 구매 완료된 아이템 리스트를 적용함
     */
    protected abstract void applyShoppingListToAppliedList(ArrayList<CommonItemM> shoppingList);
    
    /**
     * 선물한 아이템 리스트를 보유 리스트에 적용함
     */
    protected abstract void applyGiftListToOwnedList(ArrayList<CommonItemM> giftList);
    
    
    /**
     * 쇼핑 리스트 화면에서 인벤토리 체크가 필요한지 여부
     */
    protected abstract boolean needToCheckShopInventory();
    
    /**
     * 선물 가능 여부 체크가 필요한지 확인함 
     * @return
     */
    protected abstract boolean needToCheckPresentable();
    
    /**
     * 다이얼로그에 사용할 title
     */
    protected abstract String getTitle();
    
    /**
     * shop 데이터를 초기화한다.
     */
    protected abstract void initList();
    
    /**
     * 인터페이스 종료 동작
     */
    protected abstract void doExit();
    
    /**
     * 구매를 진행하는 view의 layout 리소스
     */
    protected abstract int getLayoutId();
    
    /**
     * 구매할 아이템 타입을 가져옴
     * 
     * @return
     */
    protected abstract PC_Variables.ITEM_TYPE getBuyItemType();
    
    /**
     * 샵 모드 지원 여부 
     */
    protected abstract boolean supportShopMode();
    
    /**
     * 수정 기능 지원 여부 
     * @return
     */
    protected abstract boolean supportModification();
    
    /**
     * shop list 변경 시 사용할 event listener 지정
     * @return
     */
    protected abstract CommonShopList.ShopListAnimateListener  getShopListEventListener();
    
    /**
     * shop mode to on/off
     * @param shouldChangeList
     */
    protected void toggleShopMode(boolean shouldChangeList) {

        // With false the mode stays as it is and the cart is kept, but the box and list animations
        // still replay.
        if (shouldChangeList) inShopMode = !inShopMode;
         // set Dona Box UI
        animateShoppingDonaBox(inShopMode);

        // Leaving shop mode zeroes the total before the list rebuild runs.
        if (!inShopMode) shoppingTotalDona = 0;
        
        if (shouldChangeList) clearShoppingList();
        

        // animate shop list Down and up.
        commonShopList.animateShopListDownUp(forNormalShopChange);
        
    }
        
    /**
     * 장바구니 비움
     */
    protected abstract void clearShoppingList();
	
    /**
     * show,hide dona box animation
     * 
     * @param shouldShow
     */
    private void animateShoppingDonaBox(boolean shouldShow) {

        // Gacha and lucky-bag screens have no cart box to animate.
        if (isGacha || isLuckyBag) {
            return;
        }

        final View dona_box = findViewById(R.id.i_lay_dona);
        if (dona_box == null)
            return;

        if (shouldShow) {

            TextView t = (TextView)findViewById(R.id.i_txt_total_dona);
            t.setText("" + shoppingTotalDona);

            dona_box.setVisibility(View.VISIBLE);

            // Slides in from one box-width to the right over 300 ms. Before the first layout
            // getWidth is 0, so the box simply appears.
            Animation anim = new TranslateAnimation(
                    Animation.ABSOLUTE, dona_box.getWidth(), Animation.ABSOLUTE,
                    0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
            anim.setDuration(300);

            dona_box.startAnimation(anim);

        }
        else if (dona_box.getVisibility() == View.VISIBLE) {

            // Hiding runs only when the box is visible. GONE is set at the end of the animation so
            // the box stays drawn while it slides out.
            Animation anim = new TranslateAnimation(
                    Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                    dona_box.getWidth(), Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f);
            anim.setDuration(300);

            anim.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationEnd(Animation arg0) {
                    dona_box.setVisibility(View.GONE);
                }

                public void onAnimationRepeat(Animation arg0) {
                }

                public void onAnimationStart(Animation arg0) {
                }

            });

            dona_box.startAnimation(anim);

        }

    }
    
    /**
     * 현재 보유 Dona 표시 갱신
     */
    public void updateUserPointUI() {

        TextView curDonaTxtView = (TextView)findViewById(R.id.i_txt_cur_dona);

        // Returns quietly when the layout has no balance label.
        if (curDonaTxtView == null) return;

        curDonaTxtView.setText("" + PocketColonyDirector.getInstance().getTotalDona());
    }
    
    protected void showOrderOption() {
    	// The layer is built once. Its alpha-zero background keeps it invisible while it still
    	// catches taps, and any tap closes the popup.
    	if(orderOptionLayer == null){
    		orderOptionLayer = new FrameLayout(getBaseContext());
    		orderOptionLayer.setBackgroundColor(0x00FFF5DC);
    		orderOptionLayer.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				hideOrderOption();
    			}
    		});
    	}
    	// Taps anywhere on the root also close the popup; hideOrderOption removes this listener
    	// again.
    	mBackground.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideOrderOption();
			}
		});

    	// Content is rebuilt on each show, so its sizes follow the current mFactorSW.
    	orderOptionLayer.removeAllViews();
    	FrameLayout temp = new FrameLayout(mActivity);
		View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.cmp_inventory_sort_option_bg, temp);
		fitLayoutOptionList(temp);

		orderOptionList = (RadioGroup) view.findViewById(R.id.rdo_group);
    	// The current choice is checked before the listener is attached, so this preset does not
    	// fire hideOrderOption or filterNotification. The id arithmetic needs i_rdo_01 to i_rdo_06
    	// to be consecutive.
    	orderOptionList.check(orderCriteriaIndex+R.id.i_rdo_01);
    	orderOptionList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group,
					int checkedId) {
				hideOrderOption();
				// Example: with consecutive ids, picking i_rdo_03 gives index 2 and labels the
				// button with the third sort name.
				orderCriteriaIndex = checkedId-R.id.i_rdo_01;
				((Button)findViewById(R.id.i_btn_sort)).setText(shortConditionNames[orderCriteriaIndex]);

				// Hook for subclasses to apply the new order; it is empty in this class.
				filterNotification();
			}
		});
    	orderOptionLayer.addView(temp,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));		
		
		FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		// Anchored to the root's bottom-left corner.
		params.gravity = (Gravity.LEFT | Gravity.BOTTOM);
        mBackground.addView(orderOptionLayer, params);
    
    }
    
    protected void hideOrderOption(){
    	// The layer is removed only while it is attached and visible; the root's listener is
    	// cleared in every case.
    	if(orderOptionLayer!=null && orderOptionLayer.getVisibility() == View.VISIBLE){
    		
        	mBackground.removeView(orderOptionLayer);
    	}
    	mBackground.setOnClickListener(null);
    	// setOnClickListener had made the root clickable, and passing null does not undo that, so
    	// clickability is reset here.
    	mBackground.setClickable(false);
    }

    protected void filterNotification() {
		
	}

    /**
     * Every size is a fraction of screen width, so the header keeps its proportions on any device.
     * Example at 720 pixels: the Dona box becomes 218 by 81 with a 13-pixel right margin, and the
     * balance text 720 × 0.039 × 0.9 = 25.272, truncated to 25 pixels.
     */
    public void fitLayout(){

		int screenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;

		//======================= fit Dona Box Layout ===========================
		LinearLayout b_lay = (LinearLayout)findViewById(R.id.i_lay_bgi_dona_box);
		// The casts need the Dona box inside a FrameLayout, and the balance text, plus button and
		// close button inside LinearLayouts; these views must exist.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)b_lay.getLayoutParams();
		params.setMargins(0, 0, (int)(screenWidth*0.0188), 0);
		params.width = (int)(screenWidth*0.3031);
		params.height = (int)(screenWidth*0.1125);
		b_lay.setLayoutParams(params);
		
		TextView cur_dona_txt = (TextView)findViewById(R.id.i_txt_cur_dona);
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)cur_dona_txt.getLayoutParams();
		params2.setMargins(0, 0, (int)(screenWidth*0.005), 0);
		cur_dona_txt.setLayoutParams(params2);
		cur_dona_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(screenWidth*FONT_RATE*0.9));
		
		Button donaBtn = (Button)findViewById(R.id.i_btn_dona_plus);
		LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams)donaBtn.getLayoutParams();
		params3.width = (int)(screenWidth*0.0906);
		params3.height = (int)(screenWidth*0.1031);
		donaBtn.setLayoutParams(params3);
		
		Button shopBtn = (Button)findViewById(R.id.i_btn_shop);
		// The shop button, total box, total label and snapshot button are optional and skipped
		// when absent.
		if(shopBtn!=null){
			FrameLayout.LayoutParams params4 = (FrameLayout.LayoutParams)shopBtn.getLayoutParams();
			params4.width = (int)(screenWidth*0.128);
			params4.height = (int)(screenWidth*0.134);
			shopBtn.setLayoutParams(params4);
		}
		
		RelativeLayout layDona = (RelativeLayout)findViewById(R.id.i_lay_dona);
		if(layDona!=null){
			FrameLayout.LayoutParams params5 = (FrameLayout.LayoutParams)layDona.getLayoutParams();
			params5.width = (int)(screenWidth*0.3156);
			params5.height = (int)(screenWidth*0.0625);
			layDona.setLayoutParams(params5);
		}
		TextView layDonaTxt = (TextView)findViewById(R.id.i_txt_total_dona);
		if(layDonaTxt!=null){
			layDonaTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(screenWidth*FONT_RATE*0.9));
			// Right padding is 6% of width, 43 pixels at 720.
			layDonaTxt.setPadding(0, 0, (int)(screenWidth*0.0600), 0);
		}
		Button btn_close = (Button)findViewById(R.id.i_btn_close);
		LinearLayout.LayoutParams params6 = (LinearLayout.LayoutParams)btn_close.getLayoutParams();
		params6.width = (int)(screenWidth*0.1093);
		params6.height = (int)(screenWidth*0.1156);
		params6.leftMargin = (int)(screenWidth*0.0234);
		// Side padding is 1% of width, 7 pixels at 720.
		int padding = (int)(screenWidth*0.0100);
		btn_close.setPadding(padding, 0, padding, 0);
		btn_close.setLayoutParams(params6);
		
		Button snapshotBtn = (Button)findViewById(R.id.i_btn_snapshot);
		if(snapshotBtn!=null){
			FrameLayout.LayoutParams params7 = (FrameLayout.LayoutParams)snapshotBtn.getLayoutParams();
			params7.width = (int)(screenWidth*0.1187);
			params7.height = (int)(screenWidth*0.1281);
			// The snapshot button gets a bottom margin of 93% of width, 669 pixels at 720.
			params7.setMargins(0, 0, 0, (int)(screenWidth*0.93));
			snapshotBtn.setLayoutParams(params7);
		}
	}
    
    /**
     * Refreshes the balance on return from any child screen and releases the present guard in case
     * no gift result came back.
     */
    @Override
    public void onResume() {
    	super.onResume();
    	
        TextView curDonaTxtView = (TextView)findViewById(R.id.i_txt_cur_dona);

        curDonaTxtView.setText("" + PocketColonyDirector.getInstance().getTotalDona());

        isNowPresentFlg = false;
    }
    
    @Override
    public void finalizeScreen() {
    }

	/**
	 * One-shot task that opens the back-button guard. run executes on the Timer's background
	 * thread, so it posts to a Handler bound to the Looper of the thread that built the task in
	 * initScreen. There it sets the flag and drops the timer, and clearing onBackbuttonTimer lets
	 * the next initScreen schedule a fresh guard.
	 */
	private class OnBackbuttonTimerTask extends TimerTask {
		private Handler handler = new Handler();

		public OnBackbuttonTimerTask() {
		}

		public void run() {
			handler.post(new Runnable() {
				public void run() {
					backButtonTimerFlg = true;
					if (onBackbuttonTimer != null ) {
						onBackbuttonTimerTask = null;
						onBackbuttonTimer.cancel();
						onBackbuttonTimer = null;
					}
				}
			});
		}
	}

    public void setDisablePresent(boolean flag) {
    	isDisablePresent = flag;
    }

    protected void onTrashBoxPressed() {}
    
    /**
     * Called after a confirmed trash-box recycle with the deleted item sequence numbers; empty by
     * default.
     */
    protected void reloadListAfterTrashBox(ArrayList<Integer> deletedList) {}
    
	/**
	 * Fetches recycle info for a single item sequence in the given category. On success it either
	 * shows the all-setting warning or opens TrashBoxDialogActivity, whose result returns to
	 * onActivityResult as 37748. settingNum is read before the request, so the callback uses the
	 * value from the time of the tap. Example: count 3 with settingNum 3 gives 0 and the warning;
	 * count 4 opens the dialog with 3 passed along.
	 */
	protected void ShowTrashBoxConfDialog(int t_seq, String category) {
		
		final int settingNum = getItemSettingNum();
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(t_seq);
		RecycleThread.recycleInfo(category, list, new PocketColonyListener(mActivity, false){
			@Override
			public void onComplete(final JsonResultModel result, Object object)
			{
				// A success with no data shows nothing; a failure shows the message built from the
				// result. Loading is closed in every case.
				if (result.success) {
					final RecycleM.ItemInfo itemInfo = (RecycleM.ItemInfo) object;
					if (itemInfo != null && itemInfo.datas != null && itemInfo.datas.size() > 0) {
						AbstractShopUIHandler.this.runOnUiThread(new Runnable() {
							public void run() {
								if (itemInfo.datas.get(0).count - settingNum <= 0) {
									AbstractShopUIHandler.this.showDialog(58764, NotificationDialog.makeBundle("", AbstractShopUIHandler.this.getString(R.string.m_trashbox_warning_all_setting)));
								} else {
									Intent intent = new Intent(AbstractShopUIHandler.this.mActivity, TrashBoxDialogActivity.class);
									intent.putExtra("ba_direct", true);
									intent.putExtra("ba_o_trashbox", itemInfo.datas.get(0));
									intent.putExtra("ba_trashbox_setting_count", settingNum);
									AbstractShopUIHandler.this.mActivity.startActivityForResult(intent, 37748);
								}
							}
						});
					}
				} else {
					AbstractShopUIHandler.this.runOnUiThread(new Runnable() {
						public void run() {
							AbstractShopUIHandler.this.showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
						}
					});
				}
				
				// close loading
				AbstractShopUIHandler.this.showLoading(false, null);
			}});
		// show loading
		showLoading(true, "");
	}

	/**
	 * With the default of 0, only a count of zero or less triggers the warning.
	 */
	protected int getItemSettingNum() {return 0;}

    /**
     * Sizes the sort popup from a 640-pixel design through mFactorSW. The frame is 180 by 345
     * design pixels with 28-pixel corner and side pieces, and the radio group sits 22 and 20 in;
     * at 1080 pixels the frame becomes 303 by 582.
     */
    protected void fitLayoutOptionList(View view){

        RmpManager manager = new RmpManager(mActivity, view);

        //FrameLayout 設定
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME , view.findViewById(R.id.i_lay_sort),
                0, 0, 0, (int)(mFactorSW * 610));

        LinearLayout ll = (LinearLayout)view.findViewById(R.id.bg_option);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, ll,
                (int)(mFactorSW * 180), (int)(mFactorSW * 345));

        ImageView iv = (ImageView)view.findViewById(R.id.bg_option_lt);
        manager.addBackgroundBitmap(iv, R.drawable.bg_sort_lt);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, 0,
                (int)(mFactorSW * 28), (int)(mFactorSW * 28));

        iv = (ImageView)view.findViewById(R.id.bg_option_mt);
        manager.addBackgroundBitmap(iv, R.drawable.bg_sort_mt);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, iv, 0, (int)(mFactorSW * 28));

        iv = (ImageView)view.findViewById(R.id.bg_option_rt);
        manager.addBackgroundBitmap(iv, R.drawable.bg_sort_rt);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, 0,
                (int)(mFactorSW * 28), (int)(mFactorSW * 28));

        iv = (ImageView)view.findViewById(R.id.bg_option_ml);
        manager.addBackgroundBitmap(iv, R.drawable.bg_sort_ml);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lp.width = (int)(mFactorSW * 28);
        iv.setLayoutParams(lp);

        iv = (ImageView)view.findViewById(R.id.bg_option_mr);
        manager.addBackgroundBitmap(iv, R.drawable.bg_sort_mr);
        lp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lp.width = (int)(mFactorSW * 28);
        iv.setLayoutParams(lp);

        iv = (ImageView)view.findViewById(R.id.bg_option_lb);
        manager.addBackgroundBitmap(iv, R.drawable.bg_sort_lb);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, 0, 0,
                (int)(mFactorSW * 8.5f), (int)(mFactorSW * 28), (int)(mFactorSW * 31));

        iv = (ImageView)view.findViewById(R.id.bg_option_mb_1);
        manager.addBackgroundBitmap(iv, R.drawable.bg_sort_mb);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, 0, 0,
                (int)(mFactorSW * 8.5f), 0, (int)(mFactorSW * 31));

        iv = (ImageView)view.findViewById(R.id.bg_option_sankaku);
        manager.addBackgroundBitmap(iv, R.drawable.bg_sort_sankaku);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, 0, 0,
                (int)(mFactorSW * 1.5f), (int)(mFactorSW * 16), (int)(mFactorSW * 38));

        iv = (ImageView)view.findViewById(R.id.bg_option_mb_2);
        manager.addBackgroundBitmap(iv, R.drawable.bg_sort_mb);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, 0, 0,
                (int)(mFactorSW * 8.5f), 0, (int)(mFactorSW * 31));

        iv = (ImageView)view.findViewById(R.id.bg_option_rb);
        manager.addBackgroundBitmap(iv, R.drawable.bg_sort_rb);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, 0, 0,
                (int)(mFactorSW * 8.5f), (int)(mFactorSW * 28), (int)(mFactorSW * 31));

        RadioGroup rg = (RadioGroup)view.findViewById(R.id.rdo_group);
        LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, rg,
                (int)(mFactorSW * 22), (int)(mFactorSW * 20));

        // Each of the six radio buttons is 126 by 50 design pixels, with 20-pixel text and a
        // 7-pixel left padding; at 1080 pixels that is 212 by 84, with text 33 and padding 11.
        final int rdo_WIDTH = 126;
        final int rdo_HEIGHT = 50;

        //フォントサイズ
        final int rdo_FONT_SIZE   = 20;
        //左パディング
        final int rdo_BTN_MARGIN = 7;

        //RadioButton
        RadioButton rb = (RadioButton)view.findViewById(R.id.i_rdo_01);
        lp = (RadioGroup.LayoutParams)rb.getLayoutParams();
        lp.width = (int)(mFactorSW * rdo_WIDTH);
        lp.height  = (int)(mFactorSW * rdo_HEIGHT);
        rb.setLayoutParams(lp);
        rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * rdo_FONT_SIZE));
        setRadioBtnPanding(rb,(int)(mFactorSW * rdo_BTN_MARGIN));
        rb = (RadioButton)view.findViewById(R.id.i_rdo_02);
        lp = (RadioGroup.LayoutParams)rb.getLayoutParams();
        lp.width = (int)(mFactorSW * rdo_WIDTH);
        lp.height  = (int)(mFactorSW * rdo_HEIGHT);
        rb.setLayoutParams(lp);
        rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * rdo_FONT_SIZE));
        setRadioBtnPanding(rb,(int)(mFactorSW * rdo_BTN_MARGIN));
        rb = (RadioButton)view.findViewById(R.id.i_rdo_03);
        lp = (RadioGroup.LayoutParams)rb.getLayoutParams();
        lp.width = (int)(mFactorSW * rdo_WIDTH);
        lp.height  = (int)(mFactorSW * rdo_HEIGHT);
        rb.setLayoutParams(lp);
        rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * rdo_FONT_SIZE));
        setRadioBtnPanding(rb,(int)(mFactorSW * rdo_BTN_MARGIN));
        rb = (RadioButton)view.findViewById(R.id.i_rdo_04);
        lp = (RadioGroup.LayoutParams)rb.getLayoutParams();
        lp.width = (int)(mFactorSW * rdo_WIDTH);
        lp.height  = (int)(mFactorSW * rdo_HEIGHT);
        rb.setLayoutParams(lp);
        rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * rdo_FONT_SIZE));
        setRadioBtnPanding(rb,(int)(mFactorSW * rdo_BTN_MARGIN));
        rb = (RadioButton)view.findViewById(R.id.i_rdo_05);
        lp = (RadioGroup.LayoutParams)rb.getLayoutParams();
        lp.width = (int)(mFactorSW * rdo_WIDTH);
        lp.height  = (int)(mFactorSW * rdo_HEIGHT);
        rb.setLayoutParams(lp);
        rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * rdo_FONT_SIZE));
        setRadioBtnPanding(rb,(int)(mFactorSW * rdo_BTN_MARGIN));
        rb = (RadioButton)view.findViewById(R.id.i_rdo_06);
        lp = (RadioGroup.LayoutParams)rb.getLayoutParams();
        lp.width = (int)(mFactorSW * rdo_WIDTH);
        lp.height  = (int)(mFactorSW * rdo_HEIGHT);
        rb.setLayoutParams(lp);
        rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * rdo_FONT_SIZE));
        setRadioBtnPanding(rb,(int)(mFactorSW * rdo_BTN_MARGIN));

    }

    /**
     * Replaces only the left padding and keeps the other three sides as the layout set them.
     */
    private void setRadioBtnPanding(View view,int margin){
        view.setPadding(margin,view.getPaddingTop(),view.getPaddingRight(),view.getPaddingBottom());
    }

}
