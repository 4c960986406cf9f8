package jp.elbeza.pocketcolony.activity.avatar;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AvatarActivity;
import jp.elbeza.pocketcolony.activity.FriendInviteActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.util.JsonUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.common.InnerLinkM;
import jp.elbeza.pocketcolony.service.pet.PetItemThread;
import jp.elbeza.pocketcolony.service.planet.PetPlanetM;
import jp.elbeza.pocketcolony.service.plant.PlantM;
import jp.elbeza.pocketcolony.utility.AlarmStaminaBroadcastReceiver;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;

public abstract class AbstractBaseUIHandler {

    protected AvatarActivity mActivity;
    protected PlantM.Data itemDirectShopData = null;

    public int eventid = -1;
    public int shareflag = -1;

    protected JNIInterface mAvatarLayerInterface = new JNIInterface();

    //////////////////////////////////////////
    ///// Implements Open
    //////////////////////////////////////////

    public boolean onActivityResult( int requestCode, int resultCode, Intent data ) {

        DebugManager.printLog("----#######----------------- onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode + " -----------------");

        // Request 37745 is handled here and again in the chain below, and both blocks run for the
        // same result. This one covers only "direct" or empty item types. The later one covers
        // every other type, so the two never send for the same item.
        if ( requestCode == 37745 ) {
            if( itemDirectShopData!=null ){
                String itemtype = itemDirectShopData.purchaseInfo.itemtype;

                // 直接購入のみで処理を行う
                if ((itemtype.equals("direct") || itemtype.equals(""))) {
                    // 購入完了
                    if (resultCode == 16) {
                        // Only result code 16 counts as a completed plant direct-shop purchase;
                        // any other code sends nothing from this block.
                        JNIInterface.set(ALI_SET_ID.SET_PLANT_ITEMDIRECTSHOP_PURCHASE_COMPLETE.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(itemDirectShopData));
                    }
                }
            }
        }


        // 設定アクティビティ
        if ( requestCode == 37719 ) {
            // Each matched flag returns true at once, so the profile redraw and common-message
            // check below run only when no flag matched or the result was neither RESULT_OK nor
            // 11.
            if ( resultCode == Activity.RESULT_OK ) {

                Bundle extras = data.getExtras();

                if ( extras != null ) {
                    // ログアウト
                    if ( extras.getBoolean("ba_logout",false) ) {
                        DebugManager.printLog("------- BUNDLE_ARG_B_LOGOUT ----------");
                        // Logout and cache clear both end in the same app shutdown.
                        closeApplication();
                        return true;

                    // 退会
                    } else if ( extras.getBoolean("ba_unregist",false) ) {
                        DebugManager.printLog("------- BUNDLE_ARG_B_UNREGIST ----------");
                        Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_setting_drop_title)
                                 ,getString(R.string.l_setting_drop_info2)
                                 , 1
                                 , 37712 );
                        bundle.putStringArray("buttonNames", new String[]{getString(R.string.l_confirm_2)} );
                        // The unregister notice has a single confirm button, and its dialog is
                        // tied to request 37712.
                        showDialog(58787,bundle);
                        return true;

                    // キャッシュ削除
                    } else if ( extras.getBoolean("ba_cache_clear",false) ) {
                        DebugManager.printLog("------- BUNDLE_ARG_B_CACHE_CLEAR ----------");
                        closeApplication();
                        return true;

                    }else if ( extras.getBoolean("ba_bs_hist",false) ) {
                        // ボーナススタンプ履歴画面を開く
                        String option = "";
                        JNIInterface.set(ALI_SET_ID.SET_OPEN_BONUS_STAMP_HISTORY.value(),option);
                        return true;
                    }
                    else if ( extras.getBoolean("ba_pokezukan",false) ) {
                        JNIInterface.set(ALI_SET_ID.SET_OPEN_POKEZUKAN.value(),"{\"data\":{\"option\":true}}");
                        return true;
                    }
                    else if ( extras.getBoolean("ba_pokelab",false) ) {
                        JNIInterface.set(ALI_SET_ID.SET_OPEN_POKELAB.value(),"{\"data\":{\"option\":true}}");
                        return true;
                    }
                    else if ( extras.getBoolean("ba_friendinvite",false) ) {
                        DebugManager.printLog("TMP_OPEN_INVITE");
                        Intent intent = new Intent(mActivity, FriendInviteActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        return true;
                    }
                }
            } else if (resultCode == 11) {
                // ログアウト
                closeApplication();
                return true;
            }

            if (PocketColonyDirector.getInstance().isUpdatedProfile()){
                // The flag is cleared before the redraw is scheduled, so one profile update
                // triggers one redraw.
                PocketColonyDirector.getInstance().setUpdatedProfile(false);

                // The Timer runs its task on its own thread; cancelling inside run ends that
                // thread after the single redraw 500 ms later.
                final Timer timer = new Timer();
                timer.schedule( new TimerTask() {
                    public void run() {

                        JNIInterface.set(ALI_SET_ID.SET_REDRAW_MENU_LAYOUT.value(),"");

                        timer.cancel();
                    }
                }, 500 );    // 0.5秒後に処理を起動
            }


            // Failures here are printed and swallowed so handling still reaches the final return
            // false.
            try {
                checkCommonMessage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if ( requestCode == 37675 ) {

            if ( resultCode == Activity.RESULT_OK ) {

                Bundle extras = data.getExtras();
                PC_Variables.ITEM_TYPE itemType = (PC_Variables.ITEM_TYPE) extras.get("ba_item_type");

                if ( itemType != null && itemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_OTHER ) {
                    // These extras are unboxed directly, so the caller must put ba_shop_mode and
                    // ba_payment_type; a missing value throws NullPointerException.
                    boolean isShop = (Boolean) extras.get("ba_shop_mode");
                    ArrayList<?> shoppingList = (ArrayList<?>) extras.get("ba_shopping_list");
                    int paymentType = (Integer) extras.get("ba_payment_type");

                    // Keys and values pair by index, so both arrays must keep the same order.
                    String[] keys = {"isShop", "paymentType", "items"};
                    Object[] values = {isShop, paymentType, shoppingList};
                    String param = PocketColonyDirector.getInstance().makeStringWithObjValues(keys, values);
                    JNIInterface.set(ALI_SET_ID.SET_BUY_PLANET_ITEM_COMPLETE.value(), param);
                    return true;
                }

                boolean needCallback = extras.getBoolean("ba_need_callback", false);
                // GEI pet items, or any caller that set ba_need_callback, get a completion with an
                // empty parameter; every RESULT_OK still returns true.
                if ( (itemType != null && itemType == PC_Variables.ITEM_TYPE.PET_ITEM_PLANET_FOR_GEI) || needCallback ) {
                    JNIInterface.set(ALI_SET_ID.SET_BUY_PLANET_ITEM_COMPLETE.value(), "");
                }
                return true;
            }
        }
        else if ( requestCode == 37744 ) {

            // インナーリンクを開く
            if ( resultCode == 15 ) {
                InnerLinkM innerLink = (InnerLinkM) data.getExtras().getSerializable("ba_inner_link");
                DebugManager.printObject( innerLink, new String[]{"------- innerLink -------"} );

                openInnerLink( innerLink );
                return true;
            }
        }
        else if ( requestCode == 1251 ) {

            // キーボードを閉じる
            hide_keyboard(mActivity);

            // EVENTIDとSHAREFLAGがセットされていればそれをSETする
            if(this.eventid != -1 && this.shareflag != -1) {

                // The placeholders are replaced as text, e.g. eventid 12 and shareflag 1 give
                // {"data":{"eventid":12,"shareflag":1}}.
                String param2 ="{\"data\":{\"eventid\":data1,\"shareflag\":data2}}";
                param2 = param2.replace("data1", String.valueOf(this.eventid));
                param2 = param2.replace("data2", String.valueOf(this.shareflag));

                JNIInterface.set(ALI_SET_ID.SET_COORDIEVENT_SHARE_OK.value(), param2);
            }

            if(this instanceof CameraUIHandler){

                String packageName = ((CameraUIHandler)this).selectedIntent.getComponent().getPackageName();

                // Twitter is reported only on RESULT_OK; every other share target is reported
                // whatever the result code.
                if (!packageName.equals("com.twitter.android") ||
                        resultCode == Activity.RESULT_OK) {
                    //ポケットコロニーに投稿完了を通知

                    HashMap<String, Object> data_hash = new HashMap<String, Object>();
                    data_hash.put("callmenu", "pokeshot");
                    data_hash.put("sharetype", packageName);

                    HashMap<String, Object> resMap = new HashMap<String, Object>();
                    resMap.put("data", data_hash);
                    try {
                        String json = JsonUtil.makeJson(resMap);
                        JNIInterface.set(ALI_SET_ID.SET_SHARE_POST_COMPLETE.value(), json);
                    } catch (Exception e) {
                        e.printStackTrace();
                        String json = "{\"data\":{\"callmenu\":" +
                                "pokeshot" +
                                "}, \"sharetype\":" + packageName +
                                "}";
                        JNIInterface.set(ALI_SET_ID.SET_SHARE_POST_COMPLETE.value(), json);
                    }
                }
            }
        }
        // イベント共有完了
        else if ( requestCode == 1252 ) {
            // Event sharing completes only with RESULT_OK and a result intent; other outcomes send
            // nothing.
            if ( resultCode == Activity.RESULT_OK && data != null) {

                if( this instanceof CameraUIHandler ) {
                    CameraUIHandler cameraUIHandler = (CameraUIHandler) this;
                    String packageName = cameraUIHandler.selectedIntent.getComponent().getPackageName();
                    cameraUIHandler.sendEventComplete( cameraUIHandler.selectedEventId, packageName );
                }
            }
        }
        else if ( requestCode == 37739 ) {

            if ( resultCode == Activity.RESULT_OK && data != null) {

                String petnickname = data.getExtras().getString("ba_pet_nickname");
                changePetNickname(data.getExtras().getInt("ba_pet_planet_no"),petnickname);
            }
        } else if ( requestCode== 37745 ) {
            if( itemDirectShopData!=null ){
                String itemtype = itemDirectShopData.purchaseInfo.itemtype;

                // ドナパック以外の場合で処理を行う
                if ( !itemtype.equals("donawonder") && !itemtype.equals("donaartfestival") && !itemtype.equals("donaspecialpack") ) {
                    // ドナボック購入完了
                    if ( itemtype.equals("donabank")) {
                        // Any code other than 16, including RESULT_CANCELED, is reported as a
                        // cancel.
                        if ( resultCode == 16 ) {
                            JNIInterface.set( ALI_SET_ID.SET_DONABOX_PURCHASE_COMPLETE.value(),
                                        PocketColonyDirector.getInstance().makeStringWithObjValue(itemDirectShopData) );
                        } else {
                            JNIInterface.set( ALI_SET_ID.SET_DONABOX_PURCHASE_CANCEL.value(),
                                        PocketColonyDirector.getInstance().makeStringWithObjValue(itemDirectShopData) );
                        }
                    }
                    // 直接購入以外で処理を行う
                    else if ( !itemtype.equals("direct") && !itemtype.equals("") ) {
                        // 購入完了
                        if (resultCode == 16) {
                            JNIInterface.set( ALI_SET_ID.SET_ITEMDIRECTSHOP_PURCHASE_COMPLETE.value(),
                                            PocketColonyDirector.getInstance().makeStringWithObjValue(itemDirectShopData) );
                        } else {
                            JNIInterface.set( ALI_SET_ID.SET_ITEMDIRECTSHOP_PURCHASE_CANCEL.value(),
                                            PocketColonyDirector.getInstance().makeStringWithObjValue(itemDirectShopData) );
                        }
                    }
                } else {

                    // ドナパック購入完了
                    if ( resultCode == 28 ) {
                        JNIInterface.set( ALI_SET_ID.SET_DONAPACK_PURCHASE_COMPLETE.value(),
                                    PocketColonyDirector.getInstance().makeStringWithObjValue(itemDirectShopData) );
                    } else {
                        JNIInterface.set( ALI_SET_ID.SET_DONAPACK_PURCHASE_CANCEL.value(),
                                    PocketColonyDirector.getInstance().makeStringWithObjValue(itemDirectShopData) );
                    }

                }
            }
        } else if ( requestCode == 9 ) { // 友達申請
            if ( resultCode == Activity.RESULT_OK ) {
                JNIInterface.set(ALI_SET_ID.SET_FRIENDREQUEST_DID_CLOSE.value(), "{\"isSuccess\":1}" );
            } else {
                JNIInterface.set(ALI_SET_ID.SET_FRIENDREQUEST_DID_CLOSE.value(), "{\"isSuccess\":0}" );
            }
        }
        return false;
    }

    /**
     * Sends the new nickname to the server on a background thread; the native side learns the new
     * name only from the server's reply.
     */
    private void changePetNickname(final int petplanetno, final String petnickname){

        PetItemThread thread = new PetItemThread("/rpc/pet/pet/nickname/set");
        thread.addParam("planetno",(petplanetno));
        thread.addParam("petnickname",petnickname);

        thread.setCompleteListener(new PocketColonyListener(mActivity,false){
            protected void onComplete(JsonResultModel jrm, Object model) {
                if ( jrm.isSuccess() ) {

                    // A reply that is not PetBasicInfo is dropped without notifying the native
                    // side.
                    if( !(model instanceof PetPlanetM.PetBasicInfo) ) return;

                    PetPlanetM.PetBasicInfo  _model = (PetPlanetM.PetBasicInfo)model;


                    AbstractBaseUIHandler.this.showLoading(false,"");

                    try {
                        JNIInterface.set(ALI_SET_ID.SET_CHANGED_PETNAME.value(), JsonUtil.makeJson(_model.petinfo));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                  
                } else {
                    AbstractBaseUIHandler.this.showLoading(false,"");

                    Bundle bundle = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(jrm) );
                    // On failure the server's error text is shown in dialog 58764.
                    AbstractBaseUIHandler.this.showDialog( 58764, bundle );
                }
            }
        });
        thread.start();
        // The loading indicator is shown after the thread starts; the listener hides it when a
        // reply arrives.
        showLoading( true,"" );



    }

    //////////////////////////////////////////
    ///// Implements Close
    //////////////////////////////////////////

    /*
        アプリ終了の共通処理
     */
    protected void closeApplication() {

        DebugManager.printLog("------- closeApplication -------");

        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one. The 500 ms delay lets the current handling return before shutdown.
        new Handler().postDelayed( new Runnable() {
            @Override
            public void run() {
                DebugManager.printLog("------- closeApplication run -------");

                // The task is moved back and the activity finished before the process is killed,
                // so the kill is the last step.
                mActivity.moveTaskToBack(true);
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 500 );

    }

    /**
     * キーボード操作のヘルパーメソッドです。
     * {@link Activity}を継承するActivity上でキーボードを隠す際に利用します。
     *
     * @param activity
     */
    public static void hide_keyboard(Activity activity) {
        // Check if no view has focus
        InputMethodManager im = (InputMethodManager)activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus_view = activity.getCurrentFocus();
        // With nothing focused, a new unattached View stands in, so the call still gets a View to
        // ask for a token.
        if (focus_view == null) focus_view = new View(activity);
        im.hideSoftInputFromWindow(focus_view.getWindowToken(), 0);
    }

    //////////////////////////////////////////
    ///// Implements JNI View LayerInterface
    //////////////////////////////////////////

    protected boolean registerLayerActionListener () {

        // Returns false so the caller knows no listener was registered.
        if (mAvatarLayerInterface == null) {
            return false;
        }

        mAvatarLayerInterface.setAvatarLayerStateListener(layerStateListener);

        return true;
    }

    //////////////////////////////////////////
    ///// LocalNoteAlarm Controll
    //////////////////////////////////////////

    private void setLocalAlarm( String keyType, String title, String message, long wakeup_time ) {

        try {
            // 時間設定可能
            PendingIntent pendingIntent;
            AlarmManager am = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);

            // 現アラームキャンセル
            cancelLocalAlarm(keyType);

            // アラーム登録
            Intent intent = new Intent(mActivity, AlarmStaminaBroadcastReceiver.class);
            // Intent matching compares the type, so each keyType gets its own PendingIntent even
            // though every request code is 0.
            intent.setType(keyType);
            intent.putExtra("title", title );
            intent.putExtra("msg", message );
            intent.putExtra("key", keyType );
            // FLAG_UPDATE_CURRENT puts the new title and message into an existing matching
            // PendingIntent.
            pendingIntent = PendingIntent.getBroadcast(mActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // wakeup_time is a delay in milliseconds from now, e.g. 3600000 fires one hour later.
            long alarmtime = wakeup_time + System.currentTimeMillis();
            DebugManager.printLog("------------ fish_stamina_full_recover start = " + alarmtime + " ------------");

            // RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
            am.set(AlarmManager.RTC_WAKEUP, alarmtime, pendingIntent);

        } catch (Exception e ) {
            // 通知エラーであるので、例外. 無視する
        }
    }

    private void cancelLocalAlarm( String keyType ) {

        AlarmManager am = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent( mActivity, AlarmStaminaBroadcastReceiver.class);
        intent.setType(keyType);
        // This Intent must match the one built in setLocalAlarm (same receiver, type and request
        // code 0), or the alarm would not be found.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, 0, intent, 0);
        // Cancelling the PendingIntent makes it unusable, and am.cancel removes any alarm
        // scheduled with it.
        pendingIntent.cancel();
        am.cancel(pendingIntent);
    }

    private void cancelAllLocalAlarm() {

        AlarmManager am = (AlarmManager) mActivity.getSystemService( Context.ALARM_SERVICE);
        // Only the types listed here are cleared; a new alarm key must be added to this list.
        String[] typeList = { "fish_stamina_full_recover" };

        for ( String type : typeList ) {
            Intent intent = new Intent(mActivity, AlarmStaminaBroadcastReceiver.class);
            intent.setType( type );
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, 0, intent, 0);
            pendingIntent.cancel();
            am.cancel(pendingIntent);
        }
    }
}
