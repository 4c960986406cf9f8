/*
 * Base screen logic for pet shopping and pet item screens that switch between a normal editing
 * mode and a shop mode, in which chosen items add up to a dona total. The CommonShopList action
 * button either checks funds and opens CommonListActivity for checkout, querying owned pets first
 * for pet purchases, or saves edits; its present button opens the gift list, and both results come
 * back through onActivityResult. Back presses are ignored for one second after initScreen, then
 * confirm pending purchases or edits. Subclasses supply list data and every save, clear and exit
 * step through the abstract hooks.
 */
package jp.elbeza.pocketcolony.activity.avatar.pet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.PetNShopActivity;
import jp.elbeza.pocketcolony.activity.avatar.AbstractBaseUIHandler;
import jp.elbeza.pocketcolony.activity.billing.AgeConfirmActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.dialog.NotificationVariableDialog;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.ServiceHelper;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.common.CommonItemM;
import jp.elbeza.pocketcolony.service.pet.PetItemChkM;
import jp.elbeza.pocketcolony.service.pet.PetItemM;
import jp.elbeza.pocketcolony.service.pet.PetItemThread;
import jp.elbeza.pocketcolony.service.useritem.UserItemThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.view.CommonShopList;

/**
 * inShopMode, shopType, planetTypeIndex and shoppingTotalDona are the state every flow below
 * reads. A subclass must be given a list-backed shop type through setPetShopType, or
 * goToShoppingList logs an error and opens nothing.
 */
public abstract class AbstractPetUIHandler extends AbstractBaseUIHandler
{
    /**
     * Multiplier on screen width that gives the dona text size in pixels: on a 640 px wide screen,
     * 640 × 0.039 × 0.9 = 22.46, which fitLayout casts to 22 px.
     */
    public static final double FONT_RATE                    = 0.039;

    protected CommonShopList            commonShopList;

    /**
     * Set from the checkout result's ba_buy_first_pet extra. When true, backing out of shop mode
     * notifies native code to update the pet instead of reopening PetNShopActivity.
     */
    public boolean              isFirstBuyPet       = false;
    
    //ショッピングモードかどうか
    protected boolean                   inShopMode              = false;
        
    
    /**
     * Dona cost of the current shop selection. It is compared with the owned total before
     * checkout, and reset to 0 on initScreen, after a completed purchase or gift, and when leaving
     * shop mode.
     */
    protected int shoppingTotalDona;
    /**
     * When true, the mode-change refresh skips the group list rebuild and mode callbacks, and the
     * 37696 popup branch ignores its buttons; nothing in this file sets it.
     */
    protected boolean                   onDonaShop;

    protected int delIndex = 0;
    
    /**
     * Picks the checkout list in goToShoppingList. Only PET_SHOPPING triggers the owned-pet query
     * and the pet buy button images.
     */
    protected PetShopType shopType = PetShopType.NONE;

    protected Handler mHandler = new Handler();
    /**
     * Sent as ba_pet_planet_no to every list or shop screen opened here and with both owned-pet
     * queries. The dog value also selects dog wording in messages.
     */
    protected int planetTypeIndex = PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_DOG.ordinal();
    public static enum PetShopType
    {
        NONE,
        PET_SHOPPING,
        PET_SHOPPING_FOOD,
        PET_SHOPPING_TOY,
        PET_SHOPPING_FASHION,
        PET_SHOPPING_PLANET
    }
    /**
     * The present button does nothing while this is false; nothing in this file sets it, so
     * subclasses enable it.
     */
    protected boolean isPresentEnable = false;

    //プレゼント画面を起動中かどうか
    private boolean isNowPresentFlg = false;
    
    /**
     * Inflates the layout only on the first call. Every call fetches the image cache and the shop
     * list again and sets a new button listener on the list.
     */
    @Override
    public View getView()
    {
        // fitLayout looks up views in the inflated layout, so it has to run after inflation.
        if( mMyScreen == null )
        {
            mMyScreen = LayoutInflater.from(mActivity).inflate( this.getLayoutId(), null);
            
            fitLayout();
        }

        iconImageManager = ImageCacheManager.getInstance(mActivity);

        commonShopList = (CommonShopList)findViewById(R.id.i_btn_shop_list);
        commonShopList.setButtonClickListener(new CommonShopList.OnButtonClickListener() {
            @Override
            public void onButtonClicked(int id) {
                // In shop mode the action button heads toward checkout. In normal mode it saves
                // edits, or for room interior items passes the edit-inventory step to native code.
                if (id == R.id.i_btn_action)
                {
                    if( inShopMode )
                    {
                        //所持ドナが不足している場合はエラー
                        int curTotalDona = PocketColonyDirector.getInstance().getTotalDona();
                        // Example: a 500 dona selection with 300 owned shows the not-enough dialog
                        // tagged 37686. In handlePopupButtons, that value's positive button opens
                        // AgeConfirmActivity marked as short of dona.
                        if( shoppingTotalDona > curTotalDona )
                        {
                            Bundle bundle = NotificationDialog.makeBundle(
                                    getString(R.string.l_not_enough_dona),
                                    getString(R.string.m_not_enough_dona),
                                    2,
                                    37686
                            );

                            showDialog(58764,bundle);
                            return;
                        }

                        //PetShopType.PET_SHOPPINGの場合は犬、猫の購入制限をかけるための処理
                        if( shopType == PetShopType.PET_SHOPPING)
                        {
                            // Asks the server for pets owned on this planet. The answer decides
                            // between the one-pet check and opening checkout directly.
                            UserItemThread thread = new UserItemThread("/rpc/pet/useritem/pet/list");
                            thread.addParam("planetno", planetTypeIndex);

                            thread.setCompleteListener(new PocketColonyListener(mActivity, false) {
                                @Override
                                protected void onComplete(JsonResultModel result, final Object obj) {
                                    // The follow-up shows dialogs and starts activities, so it is
                                    // posted to the UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            if( result.isSuccess() )
                                            {
                                                // A successful result that is not a PetItemM stops
                                                // here with no further step.
                                                if( !(obj instanceof PetItemM) )
                                                    return;

                                                PetItemM petItem =  (PetItemM)obj;

                                                // A count above 0 means a pet is already owned, so
                                                // the selection is checked and a one-pet
                                                // confirmation shown first. With none owned,
                                                // checkout opens at once.
                                                if( petItem.count > 0 )
                                                {
                                                    checkOwnPet();
                                                }
                                                else
                                                {
                                                    goToShoppingList();
                                                }
                                            }
                                            else
                                            {
                                                // On failure, loading is hidden and the server's
                                                // error text is shown; checkout does not open.
                                                showLoading(false,"");

                                                Bundle bundle = NotificationDialog.makeBundle("",ErrorMessageUtil.makeErrorMessage(result));
                                                showDialog(58764,bundle);
                                            }
                                        }
                                    });
                                }
                            });

                            thread.start();
                        }
                        //それ以外はそのままショッピングリストへ
                        else
                        {
                            // Food, toy and other shop types skip the ownership query.
                            goToShoppingList();
                        }
                    }
                    else
                    {
                    	// Room interior items never reach doAction from this button.
                    	if( getBuyItemType() == PC_Variables.ITEM_TYPE.ROOM_ITEM_INTERIOR ){	//部屋設置アイテムの場合はネイティブ側に通知
                    		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_ROOM_EDIT_INVENTORY.value(), "");
                    	}
                    	else{
	                    	//変更可能の項目のみ
	                    	if( supportModification() )
	                    	{
	                    	    // With modification support, doAction(false) runs only when
	                    	    // hasDataChanged reports edits; otherwise a no-change notice
	                    	    // titled with getTitle appears. Screens without that support
	                    	    // always call doAction(false).
	                    	    if( hasDataChanged() )
	                    	    {
	                        	    doAction(false);
	                    	    }
	                    	    else
	                    	    {
	                    	    	Bundle bundle = NotificationDialog.makeBundle(getTitle() , getString(R.string.m_no_modification));
	                                showDialog(58764, bundle);
	                    	    }            		
	                    	}
	                    	else
	                    	{
	                    	    doAction(false);
	                    	}
                    	}
                    }
                }
                else if (id == R.id.i_btn_present)
                {
                    // おねだりリストに表示するアイテムを持つ
                    CommonItemM.CommonItemList shoppingList = getPurchaseList();
                    // A null or empty purchase list makes the present button return silently.
                    if( shoppingList != null )
                    {
                        if( shoppingList.size() == 0 )
                            return;
                    }
                    else
                    {
                        return;
                    }
                    
                    if(!isPresentEnable)
                    {
                        return;
                    }
                    
                    //現在プレゼント画面切り替え直後の場合には処理をしない
                    if(isNowPresentFlg)
                        return;
                        
                    // Blocks repeat taps until onActivityResult handles request 37679 and clears
                    // the flag.
                    isNowPresentFlg = true;
                    
                    //プレゼント送信画面起動
                    Intent intent = new Intent(getBaseContext(), CommonListActivity.class);

                    //表示するリストの種類
                    intent.putExtra( "comlistid", AbstractBaseListUIHandler.ListId.SEND_GIFT_LIST);

                    //今回購入したアイテムを送る
                    intent.putExtra( "ba_shopping_list", shoppingList);

                    //ショップモード以外の場合はプレゼント可能かのチェックを行う
                    intent.putExtra( "ba_check_list", !inShopMode ? needToCheckPresentable() : false);

                    // These extra keys match those goToShoppingList sends, so CommonListActivity
                    // gets item type, planet and shop mode in both flows.
                    intent.putExtra( "ba_item_type", getBuyItemType() );
                    intent.putExtra("ba_pet_planet_no", AbstractPetUIHandler.this.planetTypeIndex);

                    //今回ショップ中かどうか
                    intent.putExtra( "ba_shop_mode", inShopMode);

                    // CommonListActivityを起動
                    startActivityForResult(intent, 37679);
                }
            }
        });

        // Returns the cached root, inflated on the first call only.
        return mMyScreen;
    }


    /**
     * Sends the purchase list's item numbers to PetItemThread.petShopPetChk. When the answer
     * arrives, it shows a one-pet confirmation tagged 37760, and handlePopupButtons turns that
     * dialog's positive button into goToShoppingList. The message differs when any selected pet is
     * already owned.
     */
    public void checkOwnPet()
    {
        //ペットチェックのリクエスト
        CommonItemM.CommonItemList purchaseList = getPurchaseList();

        // A null list returns here. An empty list collects no ids, so the request at the end is
        // skipped and no dialog appears.
        if(purchaseList == null)
            return;

        List<Integer> itemIds = new ArrayList<Integer>();
        for(int i=0;i<purchaseList.size();i++)
        {
            CommonItemM item = purchaseList.get(i);
            itemIds.add(item.itemno);
        }

        //所持チェック結果の処理
        PocketColonyListener listener = new PocketColonyListener(mActivity,false)
        {
            @Override
            protected void onComplete(JsonResultModel result, Object obj)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Loading is hidden on every outcome, before any dialog.
                        showLoading(false,null);

                        boolean hasOwnPet = false;
                        // Any success with a non-null object shows the confirmation; if its items
                        // list is null, hasOwnPet stays false. Failure or a null object falls to
                        // the load-failure dialog below.
                        if( result.isSuccess() &&
                                obj != null )
                        {
                            PetItemChkM chkItems = (PetItemChkM)obj;

                            if( chkItems.items != null )
                            {
                                //購入リストのペットを既に所持しているか確認
                                for( CommonItemM item : purchaseList )
                                {
                                    for( PetItemChkM.Item chkItem : chkItems.items)
                                    {
                                        // Example: selected item numbers 12 and 15 with a check
                                        // entry for 15 of count 1 sets hasOwnPet. The break leaves
                                        // only the inner loop, but the flag stays true.
                                        if( item.itemno == chkItem.itemno ) {
                                            if (chkItem.count > 0) {
                                                hasOwnPet = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            String message = "";
                            if( hasOwnPet )
                            {
                                message =  getString(R.string.m_common_pet_only_one_no_present);
                            }
                            else
                            {
                                message =  getString(R.string.m_common_pet_only_one);
                            }

                            // On the dog planet the cat word in the message becomes the dog word,
                            // so one string resource serves both planets.
                            if( planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_DOG.ordinal() )
                            {
                                message =  message.replace("にゃんこ","わんこ");
                            }
                            //ペットは一匹のみの確認ダイアログ
                            Bundle bundle = NotificationDialog.makeBundle("",message,2,37760);
                            // Returning here keeps the failure dialog below from also showing.
                            showDialog(58764, bundle);
                            return;
                        }

                        //リストの取得失敗時の処理
                        Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_loading_data_fail) , getString(R.string.m_loading_data_fail));
                        showDialog(58764, bundle);
                    }

                });
            }
        };

        //所持ペットのチェックを要求
        if( itemIds.size() > 0) {
            // The request goes out only when at least one item number was collected.
            PetItemThread.petShopPetChk(planetTypeIndex, itemIds, listener);
        }
    }


    /**
     * Opens CommonListActivity for checkout with request 37675. onActivityResult handles that code
     * by applying the returned list, clearing the selection and showing a completion message.
     */
    public void goToShoppingList()
    {
        // 現在、ショッピング中のリストを持つ
        CommonItemM.CommonItemList shoppingList = getPurchaseList();
        if( shoppingList == null)
            return;

        // ショッピングリスト画面をpush
        Intent intent = new Intent(getBaseContext(), CommonListActivity.class);

        //ショップタイプに応じたリストを設定
        if( shopType == PetShopType.PET_SHOPPING )
        {
            // Only PET_SHOPPING, PET_SHOPPING_FOOD and PET_SHOPPING_TOY map to a list id. FASHION,
            // PLANET and NONE log an error and return without opening anything.
            intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.PET_SHOPPING_LIST);
        }
        else if( shopType == PetShopType.PET_SHOPPING_FOOD )
        {
            intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.PET_SHOPPING_FOOD_LIST);
        }
        else if( shopType == PetShopType.PET_SHOPPING_TOY )
        {
            intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.PET_SHOPPING_TOY_LIST);
        }
        else
        {
            DebugManager.printError("PetShopType is none");
            return;
        }

        intent.putExtra("ba_pet_planet_no",AbstractPetUIHandler.this.planetTypeIndex);

        intent.putExtra("ba_shopping_list", shoppingList);

        // The checkout flow takes its check flag from needToCheckShopInventory; the present flow
        // uses needToCheckPresentable.
        intent.putExtra("ba_check_list", needToCheckShopInventory());

        intent.putExtra("ba_item_type", getBuyItemType());

        //即購入モードかどうか
        intent.putExtra("ba_shop_mode", inShopMode);

        // ショッピングリスト画面を起動
        startActivityForResult(intent, 37675);
    }


    /**
     * Nothing to release here.
     */
    @Override
    public void finalizeScreen()
    {
    }
    /**
     * Created by initScreen. The task nulls it after firing, so the next initScreen can arm a new
     * delay.
     */
    private Timer onBackbuttonTimer;
    /**
     * False until one second after initScreen; onBackPressed ignores the back key until it turns
     * true.
     */
    private boolean backButtonTimerFlg = false;
    
    private class OnBackbuttonTimerTask extends TimerTask
    {
        /**
         * The Handler is built when initScreen constructs the task, binding it to that thread's
         * looper. The flag and timer fields therefore change on that thread, not on the Timer's
         * background thread.
         */
        private Handler handler = new Handler();

        public OnBackbuttonTimerTask()
        {
        }
        
        @Override
        public void run()
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Cancelling and nulling the timer lets initScreen's null check schedule a
                    // fresh delay next time.
                    backButtonTimerFlg = true;
                    if( onBackbuttonTimer != null ) {
                        onBackbuttonTimerTask = null;
                        onBackbuttonTimer.cancel();
                        onBackbuttonTimer = null;
                    }
        
                }
            });
        }
    }
    /**
     * Kept so the posted runnable can drop it once the delay has fired.
     */
    private OnBackbuttonTimerTask onBackbuttonTimerTask = null;
    
    /**
     * Resets mode and totals from params, updates the dona text, shows or hides the dona box and
     * fires the matching mode callback. Then it runs the subclass setGroupList and initList, arms
     * the back-key delay and unlocks the UI. Null params mean normal mode.
     */
    @Override
    public void initScreen(Bundle params)
    {
        DebugManager.printLog("----------- abstractShopUIHandler initScreen -----------");
        inShopMode = false;
        backButtonTimerFlg = false;
        
        if( params != null )
        {
            // Bundle.getBoolean returns false when the key is missing, so shop mode needs an
            // explicit true.
            inShopMode = params.getBoolean("ba_shop_mode");
            params.get("ba_screen_id");
        }

        shoppingTotalDona = 0;
        ((TextView)findViewById(R.id.i_txt_cur_dona)).setText( String.valueOf( PocketColonyDirector.getInstance().getTotalDona()) );

        // The mode callback runs before setGroupList and initList: shop mode pushes the shop BGM
        // and normal mode pops it.
        if( this.inShopMode )
        {
            findViewById(R.id.i_lay_dona).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.i_txt_total_dona)).setText(String.valueOf(shoppingTotalDona));
            onChaningToShopMode();
        }
        else
        {
            findViewById(R.id.i_lay_dona).setVisibility(View.INVISIBLE);
            onChaningToNormalMode();
        }

        setGroupList();

        initList();

        //表示直後の一定時間は戻るキーを受け付けない
        if (onBackbuttonTimer == null)
        {
            // A daemon Timer does not keep the process alive. If initScreen runs again within the
            // second, no new timer is made; the pending one still sets the flag when it fires.
            onBackbuttonTimer = new Timer(true);
            onBackbuttonTimerTask = new OnBackbuttonTimerTask();
            onBackbuttonTimer.schedule(onBackbuttonTimerTask, 1000);
        }

        // ボタンロック解除
        mActivity.enableUI(true);
        
        //ペット購入の場合は購入ボタンの画像を変更
        if( this.inShopMode )
        {
            // The same image swap is repeated in onActivityResult after returning from any
            // launched screen.
            if ( shopType != null && shopType == PetShopType.PET_SHOPPING )
            {
                commonShopList.setActionButtonBackground( R.drawable.btn_pet_buy_off, R.drawable.btn_pet_buy_on );
            }            
        }
    }

    /**
     * do-while(false) lets each case break out early, and the method returns true in every case.
     * Checks run in order: the one-second gate, the UI lock, a pending purchase, room interior
     * items, unsaved edits, and finally exit.
     */
    @Override
    public boolean onBackPressed() {
        do {
            if (!backButtonTimerFlg)	//表示直後は戻るキーを受け付けない
                break;

            //UIが無効化されている場合には抜けない
            if (mActivity.uiDisabler != null &&
                    mActivity.uiDisabler.getVisibility() != View.GONE)
                break;
            
            // A non-empty selection shows a confirmation tagged 37682. Its positive branch in
            // handlePopupButtons discards changes, exits and reopens PetNShopActivity.
            if( !isShoppingListEmpty() )
            {
                Bundle bundle = NotificationDialog.makeBundle(
                        getString(R.string.l_want_to_cancel_purchase),
                        getString(R.string.m_want_to_cancel_purchase),
                        2,
                        37682
                );

                bundle.putBoolean("buttonColors", true);

                showDialog(58764, bundle);
                break;
            }
            //部屋設置アイテムの場合はネイティブ側に戻る操作を通知
            else if( getBuyItemType() == PC_Variables.ITEM_TYPE.ROOM_ITEM_INTERIOR )
            {
            	JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_ROOM_EDIT_BACK_PRESS.value(), "");
            	break;
            }
            //変更可能の項目のみ
            else if( supportModification() )
            {
                //変更されている場合は処理
                if( hasDataChanged() )
                {
                    //確認ポップアップ
                    Bundle bundle = NotificationVariableDialog.makeBundle( getString(R.string.l_want_to_keep_modification),
                            getString(R.string.m_want_to_keep_modification));
                    // These tags match the 37680 branch: save_exit runs doAction(true),
                    // dont_save_exit cancels changes and exits, and exit does nothing.
                    String[] buttons = {getString(R.string.l_save_and_close), getString(R.string.l_dont_save_and_close), getString(R.string.l_cancel)};
                    String[] buttonTags = {"save_exit", "dont_save_exit", "exit"};
                    bundle.putStringArray("buttonNames", buttons);
                    bundle.putStringArray("buttonTags",  buttonTags);
                    bundle.putInt( "userdata", 37680);
                    // With three tags this is index 2, the "exit" button.
                    bundle.putInt("backbuttonIndex", buttonTags.length - 1);	// BUTTONS' LAST CASE WILL BE TREATED AS THE BACKBUTTON
                    showDialog(58783, bundle);
                    break;
                }
            }
            
            // Reached only when nothing is pending or unsaved.
            doExit();
            
            if( this.inShopMode )
            {
                // Only the first-pet case skips PetNShopActivity. It notifies native code to
                // update the pet and falls through to clear shop mode.
                if( !isFirstBuyPet )
                {
                    //ペットショップ画面に戻る
                    PocketColonyDirector.getInstance().setNowShopMode(true);
                    Intent intent = new Intent(mActivity, PetNShopActivity.class);
                    intent.putExtra( "ba_from_room", PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM);
                    intent.putExtra("ba_pet_planet_no",AbstractPetUIHandler.this.planetTypeIndex);
                    startActivityForResult(intent, 37781);
                    break;
                }

                //初回ペット購入時はペットの更新を通知
                try{
                    // Exceptions are printed, not thrown, so setNowShopMode(false) still runs.
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_UPDATE_PET.value(), "");
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // Reached in normal mode and in the first-pet case. The PetNShopActivity path breaks
            // earlier, leaving shop mode set to true.
            PocketColonyDirector.getInstance().setNowShopMode(false);
        } while(false);

        return true;
    }

    /**
     * Returns false only when the general shop menu is disabled; unknown ids go to the base class.
     */
    @Override
    public boolean handleButtons(View v)
    {
        if( v.getId() == R.id.i_btn_dona_plus )
        {
            Intent intent = new Intent(mActivity,AgeConfirmActivity.class);

            intent.putExtra( "data_key_dona", true );

            // SINGLE_TOP with CLEAR_TOP reuses an AgeConfirmActivity already on the back stack and
            // closes the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity( intent );
        }
        else if( v.getId() == R.id.i_btn_shop )
        {
            //ショップが利用可能な場合は移動の確認を入れる
            if( PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.shop ){

                    //移動先の確認
                    Bundle bundle = NotificationDialog.makeBundle( "",
                            getString(R.string.m_move_general_shop),
                            2,
                            37728
                    );

                    // Cancel comes first and yes second; the positive button is handled in the
                    // 37728 branch.
                    bundle.putStringArray("buttonNames", new String[] { getString(R.string.l_cancel),getString(R.string.l_yes) });

                    showDialog( 58764, bundle );

            } else {
                ServiceHelper.showMenuAlert();
                return false;
            }

        }
        else if( v.getId() == R.id.i_btn_close )
        {
            // The close button goes through the same gating as the hardware back key.
            onBackPressed();
        }
        else if( v.getId() == R.id.i_btn_gacha )
        {
            //ペットのガチャボタンでは何もしない
        }
        else
        {
            return super.handleButtons(v);
        }

        return true;
    }


    /**
     * Dispatches on request id. Matched branches return true, except 37728 and 37760, which act
     * and then fall through to super like unmatched ids.
     */
    @Override
    public boolean handlePopupButtons( View v, int requestId, Object userData )
    {
        if( requestId == 37674 )
        {
            if( v.getId() == R.id.i_btn_positive )
            {
                // Discards the shop selection, then toggleShopMode(true) flips the mode and clears
                // the list.
                onCancelShopMode();

                toggleShopMode(true);
            }

            return true;
        }
        else if( requestId == 37682 )
        {
            if( v.getId() == R.id.i_btn_positive )
            {
                // Changes are reverted before exit, and shop mode is set before the pet shop
                // opens.
                onCancelChanges();

                doExit();

                PocketColonyDirector.getInstance().setNowShopMode(true);
                //ペットショップ画面に戻る
                Intent intent = new Intent(mActivity, PetNShopActivity.class);
                intent.putExtra( "ba_from_room", PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM);
                intent.putExtra("ba_pet_planet_no",AbstractPetUIHandler.this.planetTypeIndex);

                startActivityForResult(intent, 37781);
            }

            return true;
        }
        else if( requestId == 37680 )
        {
            // Tags come from the unsaved-changes dialog in onBackPressed; "exit" has no branch, so
            // it only closes the dialog.
            String buttonTag = (String)v.getTag();
            if( buttonTag.equals("save_exit") )
            {
                doAction( true );
            }
            else if( buttonTag.equals("dont_save_exit") )
            {
                onCancelChanges();

                doExit();	// FINALIZE THE SCREEN
            }

            return true;
        }
        else if( requestId == 37684 )
        {
            // A positive answer runs doAction(true), the same call as the save_exit button.
            if( v.getId() == R.id.i_btn_positive )
            {
                doAction(true);
            }

            return true;
        }
        else if( requestId == 37686 )
        {
            if( v.getId() == R.id.i_btn_positive )
            {
                Intent intent = new Intent( mActivity, AgeConfirmActivity.class );

                intent.putExtra( "data_key_dona", true );
                // Marks entry from the not-enough-dona dialog; the dona plus button in
                // handleButtons omits this extra.
                intent.putExtra( "ba_dona_not_enough", true );

                intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP );

                startActivity( intent );
            }

            return true;
        }
        else if( requestId == 37696 )
        {
            String buttonTag = (String)v.getTag();
            // Acts only in normal mode outside the dona shop; otherwise every button is ignored
            // but still reported as handled.
            if( !onDonaShop && !inShopMode )
            {
                if( buttonTag.equals("shop_normal") )
                {
                    // 即購入モードに切り替え
                    toggleShopMode(true);
                }
                else if( buttonTag.equals("shop_gacha") )
                {
                    //変更があった場合にはリバートを行う
                    if( supportModification() )
                    {
                        if( hasDataChanged() )
                        {
                            onCancelChanges();
                        }
                    }

                    // Planet items leave through onBackPressed before pushing the gacha screen,
                    // and room interior items through doExit. Other types replace the current
                    // screen with it.
                    if(  getBuyItemType() == PC_Variables.ITEM_TYPE.PLANET_ITEM )
                    {
                        onBackPressed();
                        pushUserInterface(PC_Variables.ScreenId.GACHA_SHOP);
                    }
                    else if(  getBuyItemType() == PC_Variables.ITEM_TYPE.ROOM_ITEM_INTERIOR )
                    {
                        doExit();
                        pushUserInterface(PC_Variables.ScreenId.GACHA_SHOP);
                    }
					else
					{
                        // ガチャに移動
                        replaceUserInterface(PC_Variables.ScreenId.GACHA_SHOP);
                    }
                }
                else if( buttonTag.equals("shop_cancel") )
                {
                }
            }

            return true;
        }
        else if( requestId == 37728 )
        {
            if( v.getId() == R.id.i_btn_positive )
            {
                // Sets shop mode, reverts changes, exits, then opens the pet shop with the planet
                // and the from-room flag.
                PocketColonyDirector.getInstance().setNowShopMode(true);

                //変更があった場合にはリバートを行う
                onCancelChanges();

                doExit();

                PocketColonyDirector.getInstance().setNowShopMode(true);
                Intent intent = new Intent(mActivity, PetNShopActivity.class);
                intent.putExtra("ba_from_room", PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM);
                intent.putExtra("ba_pet_planet_no",AbstractPetUIHandler.this.planetTypeIndex);
                startActivityForResult(intent, 37781);
            }
        }
        else if( requestId == 37760 )
        {
            // This tag comes from the one-pet confirmation in checkOwnPet.
            if( v.getId() == R.id.i_btn_positive )
            {
                // 確認後にショッピングリストへ進む
                goToShoppingList();
            }
        }
        return super.handlePopupButtons(v, requestId, userData);
    }
    
    /**
     * Handles the gift result (37679) and the checkout result (37675); other codes go to super. In
     * shop mode, the pet buy image is restored first for every code.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
            //ペット購入の場合は購入ボタンの画像を再設定
            if( this.inShopMode )
            {
                if ( shopType != null && shopType == PetShopType.PET_SHOPPING )
                {
                    commonShopList.setActionButtonBackground( R.drawable.btn_pet_buy_off, R.drawable.btn_pet_buy_on );
                }            
            }    
            
            //おねだりリストから戻って来た場合
            if( requestCode == 37679 )
            {
                // Cleared whatever the result code, so the present button works again.
                isNowPresentFlg = false;
                
                // プレゼントが完了した場合
                if( resultCode == Activity.RESULT_OK )
                {
                    // On success, shop mode discards the selection and normal mode discards edits,
                    // before gifted items are applied.
                    if( this.inShopMode )
                    {
	                    this.onCancelShopMode();
                    }
                    else
                    	this.onCancelChanges();
                    	
                    // プレゼントアイテムの取得
                    ArrayList<CommonItemM> giftList = null;

                    if( data != null )
                    {
                        // With no data, giftList stays null and is passed as null to
                        // applyGiftListToOwnedList.
                        giftList = (ArrayList<CommonItemM>)data.getSerializableExtra( "ba_gift_list" );
                    }

					DebugManager.printObject(giftList, new String[]{"onActivityResult's giftList : "});
                    
                    // プレゼント処理成功
                    applyGiftListToOwnedList(giftList);
                    
                    // 現在のドナを更新
                    ((TextView)findViewById(R.id.i_txt_cur_dona)).setText( String.valueOf( PocketColonyDirector.getInstance().getTotalDona()) );

                    // Gifts clear the selection with true, as non-first-pet purchases do.
                    clearShoppingList(true);

                    // ショッピング合計ドナをリセット
                    shoppingTotalDona = 0;
                    ((TextView)findViewById(R.id.i_txt_total_dona)).setText(String.valueOf(shoppingTotalDona));
                }

                return true;
            }
            else if( requestCode == 37675)
            {
                if( resultCode == Activity.RESULT_OK )
                {
                    // Reset before reading, so a missing extra counts as not a first pet.
                    isFirstBuyPet = false;

                    //　ショッピングリストを更新
                    ArrayList<CommonItemM> shoppingList = null;
                    int itemType = 0;
                    // With no data: list null, itemType 0, first pet false.
                    if( data != null )
                    {
                        shoppingList = (ArrayList<CommonItemM>)data.getSerializableExtra( "ba_shopping_list" );
                        itemType = data.getIntExtra("ba_item_type",0);
                        isFirstBuyPet = data.getBooleanExtra( "ba_buy_first_pet", false);
                    }
                    
                    //決済準備処理成功
                    applyShoppingListToAppliedList(shoppingList);

                    // Example: a first pet on the cat planet gives the cat completion text and
                    // clearShoppingList(false). A food purchase returning the PET_ITEM_FOOD
                    // ordinal gives the charge-success text, and other items give the
                    // other-complete text. A first pet on any other planet shows an empty message.
                    String mes = "";
                    //初回ペット購入の場合と、他アイテムの場合はメッセージを切り替える
                    if( isFirstBuyPet )
                    {
                        if( planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_DOG.ordinal() )
                        {
                            mes =  getString(R.string.m_buy_pet_complete_dog);
                        }
                        else if( planetTypeIndex == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_CAT.ordinal())
                        {
                            mes =  getString(R.string.m_buy_pet_complete_cat);
                        }
                        else
                        {
                            mes = "";
                        }

                        // First-pet purchases clear with false and all others with true.
                        clearShoppingList(false);
                    }
                    else
                    {
                        mes = getString(R.string.m_buy_pet_other_complete);
                        if( itemType == PC_Variables.ITEM_TYPE.PET_ITEM_FOOD.ordinal() ||
                                itemType == PC_Variables.ITEM_TYPE.PET_ITEM_TOY.ordinal() )
                        {
                            mes = getString(R.string.m_charge_dona_success);
                        }
                        clearShoppingList(true);
                    }

                    // After checkout the selection total is zeroed and both dona readings
                    // refreshed.
                    shoppingTotalDona = 0;
                    ((TextView) findViewById(R.id.i_txt_total_dona)).setText(String.valueOf(shoppingTotalDona));

                    // 現在のドナを更新
                    ((TextView) findViewById(R.id.i_txt_cur_dona)).setText(String.valueOf(PocketColonyDirector.getInstance().getTotalDona()));

                    // 購入処理終了メッセージ
                    Bundle bundle = NotificationDialog.makeBundle("", mes);

                    showDialog(58764, bundle);
                }

                return true;
            }
        
        return super.onActivityResult(requestCode, resultCode, data);
    }


    //提供するショップのタイプを設定
    public void setPetShopType(PetShopType petShopType) {
        // Must be called before the action button, since goToShoppingList and the PET_SHOPPING
        // checks read it.
        shopType = petShopType;
    }
     
    
    //ショップモードの切り替え　changeがtrueの場合はモードを反転する
    protected void toggleShopMode(boolean change)
    {
        // Example: true in normal mode sets inShopMode, slides the dona box in and clears the
        // list. false keeps the mode and the list, and only animates and refreshes.
        if( change )
        {
            inShopMode = !inShopMode;
        }

        animateShoppingDonaBox(inShopMode);

        // Leaving shop mode zeroes the total; the box text is not updated because the box slides
        // out.
        if( !inShopMode )
            shoppingTotalDona = 0;

        if( change )
        {
            // The selection is cleared only when the mode actually flips.
            clearShoppingList(true);
        }

        // The refresh in forNormalShopChange is handed to the list's down-up animation.
        commonShopList.animateShopListDownUp( forNormalShopChange );
    }

    /**
     * Blanks the list text, then rebuilds groups and fires the mode callback unless in the dona
     * shop (so the BGM is pushed or popped). The subclass listener is notified in every case.
     */
    private CommonShopList.ShopListAnimateListener forNormalShopChange = new CommonShopList.ShopListAnimateListener()
    {
        @Override
        public void onChange()
        {
            commonShopList.setDisplayText("");

            //ドナショップの場合にはグループ設定、編集モード切替時の処理は呼ばない
            if( !onDonaShop )
            {
                setGroupList();

                //モード切り替え完了通知
                if( inShopMode )
                {
                    onChaningToShopMode();
                }
                else
                {
                    onChaningToNormalMode();
                }
            }

            getShopListEventListener().onChange();
        }
    };

    /**
     * Example: with a 300 px wide box, showing starts it drawn 300 px right and slides it into
     * place over 300 ms. Hiding slides it 300 px right, then sets GONE.
     */
    private void animateShoppingDonaBox(boolean shop)
    {
        final View donaLayout = findViewById(R.id.i_lay_dona);
        // Layouts without the dona box skip the animation entirely.
        if( donaLayout == null )
            return;
        
        if(shop)
        {
            ((TextView)findViewById(R.id.i_txt_total_dona)).setText( String.valueOf( shoppingTotalDona) );

            donaLayout.setVisibility(View.VISIBLE);

            // 右からスライドイン
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.ABSOLUTE, donaLayout.getWidth(),
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0);
            animation.setDuration(300);
            donaLayout.startAnimation(animation);
        }
        else if( donaLayout.getVisibility() == View.VISIBLE )
        {
            // 右へスライドアウト
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, donaLayout.getWidth(),
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0);
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // A TranslateAnimation moves only the drawing, and the view returns to place
                    // when it ends, so visibility must change at the end to keep it hidden.
                    donaLayout.setVisibility(View.GONE);
                }
            });
            donaLayout.startAnimation(animation);
        }
    }
    
    @Override
    public void updateUserPointUI()
    {
        TextView curDonaTextview = (TextView)findViewById(R.id.i_txt_cur_dona);
        // Layouts without the dona text are skipped.
        if( curDonaTextview != null )
        {
            curDonaTextview.setText(String.valueOf(PocketColonyDirector.getInstance().getTotalDona()));
        }
    }

    protected void onChaningToShopMode()
    {
        // Pushed when entering shop mode and popped by onChaningToNormalMode with the same path,
        // so the two pair across mode switches.
        SoundHelper.pushBgm("sounds/BGM/common/M_005.mp3");
    }
    
    protected void onChaningToNormalMode()
    {
        SoundHelper.popBgm("sounds/BGM/common/M_005.mp3");
    }
    
    //////////////////////////////////
    //////////////////////////////////
    //////////////////////////////////
    protected abstract void applyGiftListToOwnedList( ArrayList<CommonItemM> giftList );
	/**
	 * Its value becomes ba_check_list in the present flow, in normal mode only.
	 */
	protected abstract boolean needToCheckPresentable();
    /**
     * Gates doAction on the action button and the save prompt on back.
     */
    protected abstract boolean hasDataChanged();
    /**
     * Receives null when checkout returned no data.
     */
    protected abstract void applyShoppingListToAppliedList( ArrayList<CommonItemM> shoppingList );
    
    /**
     * Called with false after a first-pet purchase and true in every other case.
     */
    protected abstract void clearShoppingList( boolean flag );
    
    /**
     * Called with false from the action button and true from the save prompts.
     */
    protected abstract void doAction(boolean flag);
    protected abstract void doExit();

    protected abstract void initList();
    protected abstract void setGroupList();
    protected abstract PC_Variables.ITEM_TYPE getBuyItemType();

    /**
     * A null or empty result disables both the present and checkout flows.
     */
    protected abstract CommonItemM.CommonItemList getPurchaseList();

    protected abstract boolean isShoppingListEmpty();
    protected abstract void onCancelChanges();
    protected abstract void onCancelShopMode();
    protected abstract boolean supportShopMode();
    protected abstract boolean supportModification();
    
    protected abstract String getTitle();
    /**
     * Read once, when getView first inflates the layout.
     */
    protected abstract int getLayoutId();
    protected abstract boolean needToCheckShopInventory();
    /**
     * Notified after every mode-change animation, including in the dona shop.
     */
    protected abstract CommonShopList.ShopListAnimateListener getShopListEventListener();

    protected interface ShopListEventListener
    {
        void onChange();
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    
    public void fitLayout()
    {
        // Every size below is a fraction of screen width, truncated by the int cast; the examples
        // use a 640 px width.
        float screenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;

        //BGIドナ残高ボックスの余白
        LinearLayout ltBgiDonaBox = (LinearLayout)findViewById(R.id.i_lay_bgi_dona_box);
        FrameLayout.LayoutParams lpBgiDonaBox = ((FrameLayout.LayoutParams)ltBgiDonaBox.getLayoutParams());
        // The right margin is 640 × 0.0188 = 12.03, so 12 px.
        lpBgiDonaBox.setMargins(0, 0, (int)(screenWidth * 0.0188), 0);
        //BGIドナ残高ボックスのサイズ
        lpBgiDonaBox.width = (int) ((screenWidth * 0.3031));
        // At 640 px the balance box is 193 × 72 px.
        lpBgiDonaBox.height = (int) ((screenWidth * 0.1125));
        ltBgiDonaBox.setLayoutParams(lpBgiDonaBox);

        //現在のドナ残高の余白
        TextView txtDonaSum = (TextView) findViewById(R.id.i_txt_cur_dona);
        LinearLayout.LayoutParams lpDonaSum = (LinearLayout.LayoutParams)txtDonaSum.getLayoutParams();
        lpDonaSum.setMargins(0, 0, (int)(screenWidth * 0.0050), 0);
        txtDonaSum.setLayoutParams(lpDonaSum);

        //ドナ表示の文字サイズ
        txtDonaSum.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((screenWidth * FONT_RATE) * 0.9));

        //ドナ＋ボタン
        Button btnAddDona = (Button) findViewById(R.id.i_btn_dona_plus);
        LinearLayout.LayoutParams lpAddDona = (LinearLayout.LayoutParams)btnAddDona.getLayoutParams();
        // At 640 px the plus button is 57 × 65 px.
        lpAddDona.width = (int)(screenWidth * 0.0906);
        lpAddDona.height = (int)(screenWidth * 0.1031);
        btnAddDona.setLayoutParams(lpAddDona);

        //ショップボタン
        Button btnStoreTitle = (Button) findViewById(R.id.i_btn_shop);
        // The shop button, the shopping dona box and its total text are optional; the other views
        // here are expected in every layout.
        if (btnStoreTitle != null)
        {
            FrameLayout.LayoutParams lpStoreTitle = (FrameLayout.LayoutParams)btnStoreTitle.getLayoutParams();
            lpStoreTitle.width = (int)(screenWidth * 0.1280);
            lpStoreTitle.height = (int)(screenWidth * 0.1340);
            btnStoreTitle.setLayoutParams(lpStoreTitle);
        }

        //ショッピングドナボックス
        RelativeLayout layDona = (RelativeLayout) findViewById(R.id.i_lay_dona);
        if (layDona != null)
        {
            FrameLayout.LayoutParams lpDonaBox = (FrameLayout.LayoutParams)layDona.getLayoutParams();
            lpDonaBox.width = (int)(screenWidth * 0.3156);
            lpDonaBox.height = (int)(screenWidth * 0.0625);
            layDona.setLayoutParams(lpDonaBox);
        }

        //ショッピングドナ残高
        TextView txtTotalDona = (TextView) findViewById(R.id.i_txt_total_dona);
        if (txtTotalDona != null)
        {
            txtTotalDona.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((screenWidth * FONT_RATE) * 0.9));
            // The right padding is 640 × 0.06 = 38.4, so 38 px.
            txtTotalDona.setPadding(0, 0,(int)((screenWidth * 0.0600)), 0);
        }

        //戻るボタン
        Button btnClose = (Button) findViewById(R.id.i_btn_close);
        LinearLayout.LayoutParams lpClose = (LinearLayout.LayoutParams)btnClose.getLayoutParams();
        // At 640 px the close button is 69 × 73 px, with a 14 px left margin and 6 px side
        // padding.
        lpClose.width = (int)(screenWidth * 0.1093);
        lpClose.height = (int)(screenWidth * 0.1156);
        lpClose.leftMargin = (int)(screenWidth* 0.0234);
        int padding = (int) (screenWidth * 0.0100);
        btnClose.setPadding(padding, 0, padding, 0);
        btnClose.setLayoutParams(lpClose);
    }
    
    @Override
    public void onResume()
    {
        // The owned dona is shown again on resume, since it may have changed on another screen.
        super.onResume();

        ((TextView)findViewById(R.id.i_txt_cur_dona)).setText(String.valueOf(PocketColonyDirector.getInstance().getTotalDona()));
    }
}
