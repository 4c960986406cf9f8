/*
 * Base class for the screen handlers that run inside AvatarActivity, built by a static factory
 * that maps a screen id to a concrete subclass and binds the activity to it. Its central job is to
 * take actions sent up from the native layer (through layerStateListener into onRequestUiAction)
 * and turn each into an intent, a dialog, a server thread or a JNIInterface.set reply. Results
 * from started screens (onActivityResult), popup buttons (handlePopupButtons) and permission
 * answers come back through here and are passed on to the native layer. Shared per-instance state
 * covers three things: the cooking chain flags, the message queue guards used by
 * checkCommonMessage, and the purchase data kept until request code 37745 returns. Subclasses
 * supply the view and its setup and teardown through initScreen, finalizeScreen and getView.
 */
package jp.elbeza.pocketcolony.activity.avatar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.tapjoy.TJPlacement;
import java.nio.charset.Charset;
import java.util.HashMap;
import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AvatarActivity;
import jp.elbeza.pocketcolony.activity.avatar.pet.FoodToyChangeUIHandler;
import jp.elbeza.pocketcolony.activity.avatar.pet.PetChangeUIHandler;
import jp.elbeza.pocketcolony.activity.avatar.pet.PetFashionUIHandler;
import jp.elbeza.pocketcolony.activity.billing.AgeConfirmActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.RequestThread;
import jp.elbeza.pocketcolony.common.util.JsonUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.common.CommonMessageM;
import jp.elbeza.pocketcolony.service.common.StomachVo;
import jp.elbeza.pocketcolony.service.common.UserLevelVo;
import jp.elbeza.pocketcolony.service.cook.CookM;
import jp.elbeza.pocketcolony.service.plant.PlantM;
import jp.elbeza.pocketcolony.service.userenergy.UserEnergyThread;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.PermissionUtil;
import jp.elbeza.pocketcolony.utility.ProfileImgUtil;
import jp.elbeza.pocketcolony.utility.ShinkeiGameUtil;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import jp.elbeza.pocketcolony.activity.FriendInviteActivity;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID;
import jp.elbeza.pocketcolony.service.common.InnerLinkM;
import jp.elbeza.pocketcolony.service.pet.PetItemThread;
import jp.elbeza.pocketcolony.service.planet.PetPlanetM;
import jp.elbeza.pocketcolony.utility.AlarmStaminaBroadcastReceiver;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import android.content.ActivityNotFoundException;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import androidx.core.content.FileProvider;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import jp.elbeza.pocketcolony.activity.BoardActivity;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.CustomWebViewActivity;
import jp.elbeza.pocketcolony.activity.FriendInviteActivityV2;
import jp.elbeza.pocketcolony.activity.InquiryActivity;
import jp.elbeza.pocketcolony.activity.PetNickNameActivity;
import jp.elbeza.pocketcolony.activity.billing.google.GoogleEventShopActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationVariableDialog;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.pocketcolony.activity.sub.BoardSubWriteActivity;
import jp.elbeza.pocketcolony.activity.sub.ConnectCheckActivity;
import jp.elbeza.pocketcolony.activity.sub.InputFollowMessageActivity;
import jp.elbeza.pocketcolony.activity.sub.LostPasswordActivity;
import jp.elbeza.pocketcolony.common.security.CryptUtil;
import jp.elbeza.pocketcolony.common.util.CommonServiceLocator;
import jp.elbeza.pocketcolony.jni.ServiceHelper;
import jp.elbeza.pocketcolony.jni.data.RecipeEatFoodM;
import jp.elbeza.pocketcolony.service.bill.BillM;
import jp.elbeza.pocketcolony.service.common.BadgeM;
import jp.elbeza.pocketcolony.service.friend.FriendM;
import jp.elbeza.pocketcolony.service.planet.PlanetM;
import jp.elbeza.pocketcolony.service.quest.QuestTaskM;
import jp.elbeza.pocketcolony.service.room.RoomM;
import jp.elbeza.pocketcolony.service.social.BbsM;
import jp.elbeza.pocketcolony.service.startup.StartUpAuthM;
import jp.elbeza.pocketcolony.service.userinfo.AvatarM;
import jp.elbeza.pocketcolony.service.userinfo.ProfileM;
import jp.elbeza.pocketcolony.utility.BadgeUtil;
import jp.elbeza.pocketcolony.utility.FileUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.utility.Util;
import jp.elbeza.pocketcolony.utility.billing.google.SubsBillingUtility;
import jp.elbeza.pocketcolony.view.LoadingBlockFragment;
import jp.elbeza.pocketcolony.view.QuestTaskNoticeFragment;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.drawable.Drawable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import jp.elbeza.pocketcolony.jni.data.DownloadM;
import jp.elbeza.pocketcolony.service.common.CommonItemM;
import android.text.TextUtils;
import java.util.Locale;
import jp.elbeza.pocketcolony.activity.FriendRankingActivity;
import jp.elbeza.pocketcolony.service.cook.CookThread;
import jp.elbeza.pocketcolony.service.food.CookPointM;
import jp.elbeza.pocketcolony.service.food.FoodThread;
import jp.elbeza.pocketcolony.utility.AlarmBroadcastReceiver;
import java.net.URLDecoder;
import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.pocketcolony.service.room.CDMRoomManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.LabeledIntent;
import android.os.Environment;
import android.provider.MediaStore;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import jp.elbeza.pocketcolony.activity.billing.AgeConfirmForCollaboActivity;
import jp.elbeza.pocketcolony.activity.dialog.AbstractCommonDialog;
import android.app.Dialog;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;
import jp.elbeza.pocketcolony.service.bill.BillThread;

/**
 * Subclasses provide the screen view, while this class holds the state they share. The cooking
 * flags, the popup guards and the pending purchase data are per instance. roomInventoryBootFlag is
 * static, so every handler sees the same value.
 */
public abstract class AbstractBaseUIHandler {

    /**
     * Maps a screen id to a new handler instance. Ids with no case here, such as PLANET or ROOM,
     * return null, so the caller gets no handler at all. savedInstanceState is not read in this
     * method.
     */
    public static AbstractBaseUIHandler createUIHandler(PC_Variables.ScreenId screenId, AvatarActivity activity, Bundle savedInstanceState){
        AbstractBaseUIHandler result = null;
        // Each handler creation clears the static flag that openDonaShop sends as
        // data_key_room_inv, so a value set earlier lasts only until the next screen change.
        roomInventoryBootFlag = false;

        switch (screenId) {
            case MAIN_PLANET:
            case MAIN_ROOM:
                result = new MainUIHandler();
                break;

            case GACHA_SHOP://■ガチャショップ
            case PET_GACHA_SHOP:
                result = new GachaShopUIHandler();
                break;
            case EDIT_DIARY://■日記エディタ
                result = new EditDiaryUIHandler();
                break;
            case PET_CHANGE_PET://■着せ替え－ペット（ペット選択画面）
                result = new PetChangeUIHandler();
                break;
            case PET_CHANGE_FOOD_TOY: // ■着せ替え - おもちゃ＆フード
                result = new FoodToyChangeUIHandler();
                break;
			case PET_CHANGE_FASHION:
                result = new PetFashionUIHandler();
                break;
			case CAMERA:
				result = new CameraUIHandler();
				break;
            case STARTUP:
                result = new StartupUIHandler();
                break;

        }

        // The screen id and activity are assigned after the constructor has finished. Subclass
        // constructors therefore cannot rely on mActivity or mMyScreenId yet; initScreen, which
        // runs later through Initializer, can.
        if(result != null) {
            result.mMyScreenId = screenId;
            result.mActivity = activity;
        }
        return result;
    }

	/**
	 * Static, so it is shared by all handler instances. It is reset both here in createUIHandler
	 * and after each use in openDonaShop.
	 */
	private static boolean roomInventoryBootFlag = false;


	protected PC_Variables.ScreenId mMyScreenId;
	protected AvatarActivity mActivity;

	/**
	 * SNS関連
	 */
	public static final int SOCIAL_SHARING = 1251;
	/**
	 * Request codes for share choosers. A SOCIAL_SHARING result makes onActivityResult report the
	 * share to the native layer. A SOCIAL_SHARING_EVENT result calls
	 * CameraUIHandler.sendEventComplete, but only when the result is OK and carries data.
	 */
	public static final int SOCIAL_SHARING_EVENT = 1252;
	/**
	 * Keeps the placement built in tapjoyCallPlacement referenced by the handler while its
	 * listeners wait for content or rewards.
	 */
	private TJPlacement tjPlacement;
	/**
	 * Cooking result whose point.cookpoint multiplied by point.rate gives the cook point.
	 * ON_COOK_PROC_COMPLETE, cookCompleteSend, showCookPoint and presentFoodAfterCook all
	 * dereference it, so it has to be set before the native layer reaches the cooking-complete
	 * step.
	 */
	private CookM.CookProcPublic cookProcModel;

	/**
	 * Created by the setOnShinkeiGameUtil command or by a granted permission result with code 106.
	 * It is released by the endShinkeiGame or stopGame commands. While it is null, every shinkei
	 * command other than setOnShinkeiGameUtil is ignored.
	 */
	private ShinkeiGameUtil shinkeiGameUtil = null;

	/**
	 * Item chosen after cooking. ON_EAT_AFTER_COOK sends its type, number and food flag to the
	 * native layer, eatFoodComplete sends its number to the server, and presentFoodAfterCook
	 * copies it into the gift list.
	 */
	String 	selectedFood_itemtype = null;
	int 	selectedFood_itemno = 0;
	boolean selectedFood_isfood = false;
	/**
	 * Sent as the count parameter of the eat request; it starts at 1.
	 */
	int selectedFood_eatnum = 1;
	/**
	 * Number of gift entries presentFoodAfterCook builds, also passed on as ba_food_make_count.
	 */
	int 	makecount = 0;
	int		selectedRecipe = 0;		// 選択レシピID
	int 	use_skillid = 0; 		// 最低のスキルIDレシピのスキルID
	/**
	 * When true, cookComplete asks the native layer for the recipe-get scene first. Otherwise
	 * cooking goes straight on to the cook point display.
	 */
	boolean recipe_get_flg = false;

	/**
	 * Used as the item name of each gift entry built after cooking.
	 */
	String  foodName = "";
	/**
	 * Tells ON_RECIPE_GET_COMPLETE whether the recipe scene was part of cooking, in which case it
	 * continues to the cook points. Otherwise the scene stood alone, and the screen is shown again
	 * and messages are checked.
	 */
	boolean isCook = false;
	/**
	 * Cooking finishes only after both halves report back: the native animation (ON_COOK_COMPLETE)
	 * and the server reply (cookCompleteSend). Whichever arrives second calls cookComplete, and
	 * cookCompleteFlag keeps that final step from running twice.
	 */
	boolean cookAnimationCompleteFlag = false;
	boolean cookSendCompleteFlag = false;
	boolean cookCompleteFlag = false;

	/**
	 * Re-entry guard. It is set while checkCommonMessage walks the message queue, so a nested or
	 * overlapping call returns at once without touching the queue.
	 */
	boolean nowCheckingMessage = false;
	/**
	 * Set when a message popup is shown. checkCommonMessage then does nothing until a popup-end
	 * action clears it. Such actions include ON_END_REVIEW_OK, ON_END_REVIEW_NO_OR_LATER and the
	 * final branch of ON_MONTHLY_STAGE.
	 */
	public boolean nowShowingPopup = false;

	/**
	 * Holds the VIP stage message while checkCommonMessage forwards it. It is set back to null
	 * once the message has been sent and removed.
	 */
	private CommonMessageM donaStageDataMessage = null;

	/**
	 * Last stomach value computed by updateNowStomach, already capped at the stomach maximum.
	 */
	private int now_stomach;

	/**
	 * Set by ON_SHOW_SOCIAL_SHARE, where -1 means not set. The SOCIAL_SHARING result sends
	 * SET_COORDIEVENT_SHARE_OK only when both values are set. openMoominCollabo also reads
	 * eventid.
	 */
	public int eventid = -1;
	public int shareflag = -1;

	public PC_Variables.ScreenId getCurrentScreenId(){
		return mMyScreenId;
	}

    /**
     * Purchase data from the most recent shop or pack start action. It is read back when request
     * code 37745 returns. While it is null, neither 37745 branch reports anything.
     */
    protected PlantM.Data itemDirectShopData = null;

	/**
	 * 表示しているメイン画面
	 */
	protected View mMyScreen = null;

	/**
	 * アバターレイヤー
	 */
	protected JNIInterface mAvatarLayerInterface = new JNIInterface();

	protected ImageCacheManager iconImageManager;



    /**
     * Handles button ids shared by every screen. Returns true when the id was consumed and false
     * for ids not listed, so the caller can handle them.
     */
    public boolean handleButtons(View v){
        boolean result;

        result = false;

        switch (v.getId()) {
			case R.id.i_btn_dona_plus:
				// Opens the age check screen in dona mode. CLEAR_TOP together with SINGLE_TOP
				// reuses an instance already on the back stack instead of stacking a new one.
				Intent intent = new Intent(mActivity, AgeConfirmActivity.class);
				intent.putExtra("data_key_dona", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);

				result = true;
				break;
            // Consumed with no action, so this button press is swallowed here.
            case R.id.i_btn_gacha_collection:
                result = true;
                break;
		}

        return result;
    }


	/**
	 * Handles a button press on a popup.
	 * @return true if the popup id was handled here
	 */
	public boolean handlePopupButtons(View v, int popupId, Object data){
		// Each branch matches the id the popup was opened with. The permission request codes are
		// checked last, after every fixed id, so a fixed id always wins over a permission code
		// with the same value.
		boolean result = false;

		// Location settings prompt. Only the positive button opens the system location settings,
		// but every button on this popup counts as handled.
		if(popupId == 37764) {
			if(v.getId() == R.id.i_btn_positive){
				Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
			result = true;
        }

		else if(popupId == 37765){
			// Any button on this popup tells the native shinkei game to close.
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COMMAND_SHINKEI_GAME.value(), "{\"data\":{\"command\":\"close\"}}");

			result = true;
		}

		else if(popupId == 37749){
			// The buttons here carry the tags set in ON_ALERT_VIP_STAGEINFO, ok and cancel. Only
			// ok opens the VIP explanation page.
			if (v.getTag().equals("ok")) {
				showHowToBeVipPopup();
			}
			result = true;
		} else if(popupId == 37687){
			// Positive button starts the recoverbydona request on a thread and then shows the
			// loading overlay. The listener hides the overlay; on success it plays a sound, and on
			// failure it posts an error dialog to the UI thread.
			if(v.getId() == R.id.i_btn_positive){
				UserEnergyThread userEnergyThread = new UserEnergyThread("/rpc/userenergy/recoverbydona");
				userEnergyThread.setCompleteListener(new PocketColonyListener(mActivity, true) {
					@Override
					protected void onComplete(JsonResultModel result, Object data) {
						AbstractBaseUIHandler.this.showLoading(false, null);
						if (result.isSuccess()) {
							SoundHelper.playSoundEffects("sounds/SE/common/effect_push.mp3");
						} else {
							AbstractBaseUIHandler.this.runOnUiThread(() -> {
								// The dialog is skipped if the activity is already finishing by
								// the time the callback arrives.
								if(!AbstractBaseUIHandler.this.mActivity.isFinishing()) {
									AbstractBaseUIHandler.this.showDialog(58764, NotificationDialog.makeBundle(
											AbstractBaseUIHandler.this.getString(R.string.l_recovering_fail),
											AbstractBaseUIHandler.this.getString(R.string.m_recovering_fail)));
								}
							});

						}
					}
				});
				userEnergyThread.start();
				showLoading(true, getString(R.string.m_recovering));
			}
			result = true;
		} else if(popupId == 37686 && v.getId() == R.id.i_btn_positive){
			Intent intent = new Intent(mActivity, AgeConfirmActivity.class);
			intent.putExtra("data_key_dona", true);
			intent.putExtra("ba_dona_not_enough", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			result = true;
		} else if(popupId == 37718) {
			// Tells the native layer the disk check popup from openDiskNotEnoughPopup is done,
			// whichever button was pressed.
			JNIInterface.diskcheckFinished(ColonyInterfaceDef.ALI_SET_ID.SET_CHECK_DISK_COMPLETE.value(), "");
			result = true;
		} else if(popupId == 58817) {
			DebugManager.printLog("-- DID_UI_SELECT --");
			
			// Answer to a choice popup built by openUISelect. data is the parsed JSON stored there
			// as userdata2, and each button's tag is its index as text.
			HashMap<String,Object> map = (HashMap)data;

			// Example: with three buttons and cancelButtonIndex 2, pressing the button tagged 2
			// sends selected -1, and pressing the one tagged 0 sends 0.
			int selectedIndex = Integer.parseInt((String)v.getTag());
			if (selectedIndex == ((Integer)map.get("cancelButtonIndex")).intValue()) {
				selectedIndex = -1;
			}
			// The native scene id to answer comes from the request JSON itself, so the reply
			// reaches the scene that asked for the popup.
			int ALI_SET_ID = (Integer)map.get("ALI_SET_ID");

			HashMap <String,Object> dialog_data = new HashMap<String,Object>();
			dialog_data.put("selected", selectedIndex);
			dialog_data.put("params", map.get("params"));
			
			// The reply is wrapped as {"data":{"selected":n,"params":...}}, with params copied
			// unchanged from the request.
			HashMap<String, HashMap> json = new HashMap<String, HashMap>();
			json.put("data", dialog_data);

			try {
				String alertJson = JsonUtil.makeJson(json);
				JNIInterface.set(ALI_SET_ID, alertJson);
				DebugManager.printLog("sceneid : [ " + ((Integer)ALI_SET_ID).toString());
				DebugManager.printLog("JNIInterface.set [ " + alertJson);
			} catch (Exception e) {
				e.printStackTrace();
	        }

			result = true;
		} else if (popupId == 48770) {

			// Photo share prompt, where data carries the captured file path. The positive button
			// shares a non-null path. Whatever button was pressed, the camera is re-enabled
			// afterwards.
			if(v.getId() == R.id.i_btn_positive) {
				String photoPath = (String) data;
				if (photoPath != null) {
					savePhotoAndSharePost(photoPath);
				}
			}

			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CAMERA_ENABLE.value(), "");

			result = true;

		} else if(popupId == 37712){
			// Notice shown after unregistering, which onActivityResult opens with id 37712. Any
			// button on it closes the app.
			closeApplication();

			result = true;

		} else if(PermissionUtil.checkPermissionRequestCode(popupId)){
			if(v.getId() == R.id.i_btn_positive) {
				PermissionUtil.showRationalDialog(getBaseContext());
			}else{
				closeApplication();
			}
			result = true;

		}
		return result;
	}

	/**
	 * Handles runtime permission answers. Code 105 is requested before opening the shinkei game
	 * and code 106 before creating its utility; a denial shows the rationale dialog instead. Other
	 * codes fall to the default branch and do nothing.
	 */
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		switch (requestCode){
			case 105:
				if (PermissionUtil.verifyPermissions(grantResults)) {
					openShinkeiGame();
				}else{
					showRationalDialog(requestCode);
				}
				break;
			case 106:
				if (PermissionUtil.verifyPermissions(grantResults)) {
					shinkeiGameUtil = new ShinkeiGameUtil(mActivity);
				}else{
					showRationalDialog(requestCode);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Dialog explaining a denied permission. The positive button goes to the settings flow, while
	 * the negative and close buttons only dismiss it.
	 */
	public void showRationalDialog(final int requestCode){
		final NotificationDialog diag = new NotificationDialog(mActivity);
		Bundle message = PermissionUtil.getRationalMessage(getBaseContext(), requestCode);
		diag.prepare(message);
		diag.show();
		diag.findViewById(R.id.i_btn_positive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PermissionUtil.showRationalDialog(getBaseContext());
			}
		});
		diag.findViewById(R.id.i_btn_negative).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				diag.dismiss();
			}
		});
		diag.findViewById(R.id.i_btn_dialog_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				diag.dismiss();
			}
		});
	}
	/**
	 * Variant whose positive button requests the permission again. Only the positive button gets a
	 * listener here, so the other buttons keep whatever default the dialog has.
	 */
	public void showRationaleDialog(final int requestCode, final String permission){

			NotificationDialog diag = new NotificationDialog(mActivity);
			Bundle message = PermissionUtil.getRationaleMessage(getBaseContext(), requestCode);
			diag.prepare(message);
			diag.show();
			diag.findViewById(R.id.i_btn_positive).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

						PermissionUtil.checkAndRequestPermmision(mActivity,requestCode,permission);
				}
			});
		}


    /**
     * Refreshes the stomach display and the full-power alarm. If either the stomach data or the
     * user level data is missing, the session is treated as not started and the startup screen is
     * set.
     */
    public void updateUserPointUI()
    {
		DebugManager.printLog("--------- updateUserPointUI ----------");

        // Stomach
        StomachVo tmp_dto = PocketColonyDirector.getInstance().getStomach();
        UserLevelVo userlevel_dto = PocketColonyDirector.getInstance().getUserLevel();

        if(tmp_dto != null && userlevel_dto != null)
        {
            updateNowStomach(tmp_dto);
			setFullPowerAlarm();
        }
        else {
            doStartup();
        }
    }

	/**
	 * Last value pushed to the native layer. It starts at 0, so the first computed value other
	 * than 0 is sent.
	 */
	private int previous_stomach = 0;

    /**
     * Recomputes the stomach from the stored server snapshot. One point is regained per getRate()
     * seconds since the regenerate base time, with the device clock corrected by the bound client
     * time and the server time, plus any extra seconds kept in the snapshot.
     */
    private void updateNowStomach(StomachVo tmp_dto) {
        // now_stomach を更新する处理
		
        // 経过时间 = 现在时间- 再生开始时间 -(時刻合わせ)+サーバー时间誤差 _ 増加无効スキルによる時間加算
        long past_second = System.currentTimeMillis()/1000 - tmp_dto.getRegenerateBaseTime()
							- PocketColonyDirector.getInstance().getBindedClientTime()
							+ PocketColonyDirector.getInstance().getSystemTime()
							+ tmp_dto.getPast_second();

		// A negative elapsed time leaves both now_stomach and previous_stomach unchanged and sends
		// nothing.
		if (past_second < 0){
			return;
		}

        // Example: stomach 40, rate 180 s and 900 s elapsed give 40 + 900/180 = 45. With a maximum
        // of 50 and 3600 s elapsed the result would be 60, which the cap below turns into 50.
        now_stomach = tmp_dto.getStomach() + (int) (past_second / tmp_dto.getRate());


        // 増加限界を越える处理
        if( now_stomach >= tmp_dto.getStomachMax() )
            now_stomach = tmp_dto.getStomachMax();

		// Only changes are pushed to the native layer, so repeated refreshes that give the same
		// value send nothing.
		if(now_stomach != previous_stomach) {
			StomachVo vo = new StomachVo();
			vo.setStomach(now_stomach);

			JNIInterface.set(
					ColonyInterfaceDef.ALI_SET_ID.SET_STOMACH_CHANGED.value(),
					PocketColonyDirector.getInstance().makeStringWithObjValue(vo));
		}

		previous_stomach = now_stomach;
    }

	/**
	 * Returns false so the activity carries out its own back handling.
	 */
	public boolean onBackPressed() {
		DebugManager.printLog("--------- AbstractBaseUIHandler  onBackPressed ---------");

		return false;
	}

	/**
	 * Bridge from the native layer, attached in registerLayerActionListener. Each callback
	 * forwards to a method of this handler, so subclasses change the behaviour by overriding
	 * onRequestUiAction or onByteBufferFromJNI.
	 */
	private JNIInterface.AvatarLayerStateListener layerStateListener = new JNIInterface.AvatarLayerStateListener() {

		@Override
		public void onLayerAction(ColonyInterfaceDef.ALSL_ACTION_ID action_id, Object... params) {
			onRequestUiAction(action_id, params);
		}

		@Override
		public void byteBufferFromJNI(JNIInterface.BYTE_BUFFER_FROM_JNI requestId, byte[] buffer, int startPos, int length, int extra) {
			onByteBufferFromJNI(requestId, buffer, startPos, length, extra);
		}

		@Override
		public void onCppRequest(String appDestination, String url, int fromSceneId, String payload, boolean isGet, boolean isSpecialRequest) {

			// Native HTTP requests are passed to RequestThread exactly as given. This handler does
			// not look at the payload or the response.
			new RequestThread(mActivity, appDestination, url, fromSceneId, payload, isGet, isSpecialRequest).runDelegator();
		}

		@Override
		public void onCppRequestDownload(String imageUrl, final String targetPath, final int sceneId) {

			// Downloads an image to targetPath. On success it hides the loading overlay and sends
			// targetPath as UTF-8 bytes back to the scene that asked; on failure only a server
			// error dialog is shown.
			final ImageCacheManager manager = ImageCacheManager.getInstance(mActivity);
			manager.downloadAndSaveToTargetPathFromUrl(imageUrl, targetPath, new ImageCacheManager.OnImageDownloadingListener() {

				@Override
				public void onDownLoadComplete(String url, View view, Bitmap loadedImage) {
					showLoading(false, "");
					JNIInterface.receiveDownload(sceneId, targetPath.getBytes(Charset.forName("UTF-8")));
				}

				@Override
				public void onLoadingFailed(String url, View view, FailReason failReason) {
					Bundle b = NotificationDialog.makeBundle("", getString(R.string.m_common_server_error));
					showDialog(58764, b);
				}
			});
		}

		@Override
		public void onCppRequestDownloadColonyThumb(final int mode, String imageUrl, final String targetPath, final int sceneId) {
			final ImageCacheManager manager = ImageCacheManager.getInstance(mActivity);
			// Same as the plain download, except the source URL is first built by ProfileImgUtil
			// from the mode and the given URL.
			String src = ProfileImgUtil.getUrl(mode, imageUrl);
			manager.downloadAndSaveToTargetPathFromUrl(src, targetPath, new ImageCacheManager.OnImageDownloadingListener() {

				@Override
				public void onDownLoadComplete(String url, View view, Bitmap loadedImage) {
					showLoading(false, "");
					JNIInterface.receiveDownload(sceneId, targetPath.getBytes(Charset.forName("UTF-8")));
				}

				@Override
				public void onLoadingFailed(String url, View view, FailReason failReason) {
					Bundle b = NotificationDialog.makeBundle("", getString(R.string.m_common_server_error));
					showDialog(58764, b);
				}
			});
		}
	};




    //////////////////////////////////////////
    ///// Implements Open
    //////////////////////////////////////////

    public boolean onActivityResult( int requestCode, int resultCode, Intent data ) {

        // Routes the results of screens started with startActivityForResult. It returns true only
        // where a branch has fully dealt with the result; every other path reaches the final
        // return false.
        DebugManager.printLog("----#######----------------- onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode + " -----------------");

        // Shop purchases all return under 37745. This first check covers only the direct or empty
        // item types. The later 37745 branch in the chain below covers every other type, so both
        // checks run for each result and each type is reported once.
        if ( requestCode == 37745 ) {
            if( itemDirectShopData!=null ){
                String itemtype = itemDirectShopData.purchaseInfo.itemtype;

                // 直接購入のみで処理を行う
                if ((itemtype.equals("direct") || itemtype.equals(""))) {
                    // 購入完了
                    if (resultCode == 16) {
                        // For direct items, result code 16 sends the plant shop completion. Any
                        // other code sends nothing.
                        JNIInterface.set(ALI_SET_ID.SET_PLANT_ITEMDIRECTSHOP_PURCHASE_COMPLETE.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(itemDirectShopData));
                    }
                }
            }
        }


        // 設定アクティビティ
        if ( requestCode == 37719 ) {
            // Result of a screen opened with 37719, such as settings, friends, news or board. The
            // extras flags are checked in order, the first one found decides the follow-up, and
            // that branch returns at once.
            if ( resultCode == Activity.RESULT_OK ) {

                Bundle extras = data.getExtras();

                if ( extras != null ) {
                    // ログアウト
                    if ( extras.getBoolean("ba_logout",false) ) {
                        DebugManager.printLog("------- BUNDLE_ARG_B_LOGOUT ----------");
                        closeApplication();
                        return true;

                    // 退会
                    } else if ( extras.getBoolean("ba_unregist",false) ) {
                        DebugManager.printLog("------- BUNDLE_ARG_B_UNREGIST ----------");
                        // Unregister notice with a single confirm button. Its popup id 37712 makes
                        // handlePopupButtons close the app.
                        Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_setting_drop_title)
                                 ,getString(R.string.l_setting_drop_info2)
                                 , 1
                                 , 37712 );
                        bundle.putStringArray("buttonNames", new String[]{getString(R.string.l_confirm_2)} );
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
                        // An empty option string opens the bonus stamp history without parameters.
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

            // Reached when no extras flag matched. A changed profile triggers a menu redraw after
            // 500 ms on a Timer thread, and the timer cancels itself after that single run. The
            // message queue is then checked again.
            if (PocketColonyDirector.getInstance().isUpdatedProfile()){
                PocketColonyDirector.getInstance().setUpdatedProfile(false);

                final Timer timer = new Timer();
                timer.schedule( new TimerTask() {
                    public void run() {

                        JNIInterface.set(ALI_SET_ID.SET_REDRAW_MENU_LAYOUT.value(),"");

                        timer.cancel();
                    }
                }, 500 );    // 0.5秒後に処理を起動
            }


            try {
                // Exceptions from the message check are only logged, so result handling still
                // finishes normally.
                checkCommonMessage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if ( requestCode == 37675 ) {

            // Shopping list results. ROOM_ITEM_OTHER sends isShop, paymentType and items to the
            // native layer. The pet planet type, or a set ba_need_callback, sends an empty
            // completion instead.
            if ( resultCode == Activity.RESULT_OK ) {

                Bundle extras = data.getExtras();
                PC_Variables.ITEM_TYPE itemType = (PC_Variables.ITEM_TYPE) extras.get("ba_item_type");

                if ( itemType != null && itemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_OTHER ) {
                    // These extras are unboxed directly, so a ROOM_ITEM_OTHER result must carry
                    // ba_shop_mode and ba_payment_type, or the unboxing throws.
                    boolean isShop = (Boolean) extras.get("ba_shop_mode");
                    ArrayList<?> shoppingList = (ArrayList<?>) extras.get("ba_shopping_list");
                    int paymentType = (Integer) extras.get("ba_payment_type");

                    String[] keys = {"isShop", "paymentType", "items"};
                    Object[] values = {isShop, paymentType, shoppingList};
                    // Builds one JSON object from the parallel key and value arrays, so the two
                    // arrays must stay in the same order.
                    String param = PocketColonyDirector.getInstance().makeStringWithObjValues(keys, values);
                    JNIInterface.set(ALI_SET_ID.SET_BUY_PLANET_ITEM_COMPLETE.value(), param);
                    return true;
                }

                boolean needCallback = extras.getBoolean("ba_need_callback", false);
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
        else if ( requestCode == SOCIAL_SHARING ) {

            // キーボードを閉じる
            hide_keyboard(mActivity);

            // EVENTIDとSHAREFLAGがセットされていればそれをSETする
            if(this.eventid != -1 && this.shareflag != -1) {

                // The template is filled by text replacement. Example: eventid 12 and shareflag 1
                // give {"data":{"eventid":12,"shareflag":1}}.
                String param2 ="{\"data\":{\"eventid\":data1,\"shareflag\":data2}}";
                param2 = param2.replace("data1", String.valueOf(this.eventid));
                param2 = param2.replace("data2", String.valueOf(this.shareflag));

                JNIInterface.set(ALI_SET_ID.SET_COORDIEVENT_SHARE_OK.value(), param2);
            }

            // For camera shares the package of the chosen target decides. One specific package
            // counts only when the result is RESULT_OK; every other target counts as posted
            // whatever result it returned.
            if(this instanceof CameraUIHandler){

                String packageName = ((CameraUIHandler)this).selectedIntent.getComponent().getPackageName();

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
        else if ( requestCode == SOCIAL_SHARING_EVENT ) {
            // Event share results count only when they are OK and carry data. The camera handler's
            // own event id is sent along with the target package.
            if ( resultCode == Activity.RESULT_OK && data != null) {

                if( this instanceof CameraUIHandler ) {
                    CameraUIHandler cameraUIHandler = (CameraUIHandler) this;
                    String packageName = cameraUIHandler.selectedIntent.getComponent().getPackageName();
                    cameraUIHandler.sendEventComplete( cameraUIHandler.selectedEventId, packageName );
                }
            }
        }
        else if ( requestCode == 37739 ) {

            // Result of the pet nickname editor opened with 37739 from TMP_OPEN_EDIT_PETNAME. The
            // new name is sent to the server together with the pet planet number.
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
            // Tells the native layer whether the follow message screen opened by
            // ON_OPEN_FRIENDREQUEST ended with OK, sent as isSuccess 1, or not, sent as isSuccess
            // 0.
            if ( resultCode == Activity.RESULT_OK ) {
                JNIInterface.set(ALI_SET_ID.SET_FRIENDREQUEST_DID_CLOSE.value(), "{\"isSuccess\":1}" );
            } else {
                JNIInterface.set(ALI_SET_ID.SET_FRIENDREQUEST_DID_CLOSE.value(), "{\"isSuccess\":0}" );
            }
        }
        return false;
    }

    /**
     * Sends the new pet nickname to the server for the given planet number. On success the
     * returned pet info is forwarded to the native layer as SET_CHANGED_PETNAME; on failure an
     * error dialog built from the result is shown.
     */
    private void changePetNickname(final int petplanetno, final String petnickname){

        PetItemThread thread = new PetItemThread("/rpc/pet/pet/nickname/set");
        thread.addParam("planetno",(petplanetno));
        thread.addParam("petnickname",petnickname);

        thread.setCompleteListener(new PocketColonyListener(mActivity,false){
            protected void onComplete(JsonResultModel jrm, Object model) {
                if ( jrm.isSuccess() ) {

                    // Only a PetBasicInfo result carries the pet info that is forwarded.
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
                    AbstractBaseUIHandler.this.showDialog( 58764, bundle );
                }
            }
        });
        thread.start();
        showLoading( true,"" );



    }

    //////////////////////////////////////////
    ///// Implements Close
    //////////////////////////////////////////

    /*
        アプリ終了の共通処理
     */
    protected void closeApplication() {

        // After 500 ms the task is moved to the back, the activity is finished and the process is
        // killed. new Handler() binds to the calling thread's looper, so this has to be called
        // from a thread that has one, such as the UI thread.
        DebugManager.printLog("------- closeApplication -------");

        new Handler().postDelayed( new Runnable() {
            @Override
            public void run() {
                DebugManager.printLog("------- closeApplication run -------");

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
        // When nothing has focus, a fresh view that is not attached to any window is used instead,
        // and its window token is null.
        View focus_view = activity.getCurrentFocus();
        if (focus_view == null) focus_view = new View(activity);
        im.hideSoftInputFromWindow(focus_view.getWindowToken(), 0);
    }

    //////////////////////////////////////////
    ///// Implements JNI View LayerInterface
    //////////////////////////////////////////

    protected boolean registerLayerActionListener () {

        // Returns false only if the interface field was cleared. Otherwise the listener is
        // attached and native callbacks start arriving in layerStateListener.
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

        // Schedules a one-shot notification alarm wakeup_time milliseconds from now, replacing any
        // earlier alarm with the same key. Every failure is swallowed.
        try {
            // 時間設定可能
            PendingIntent pendingIntent;
            AlarmManager am = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);

            // 現アラームキャンセル
            cancelLocalAlarm(keyType);

            // アラーム登録
            Intent intent = new Intent(mActivity, AlarmStaminaBroadcastReceiver.class);
            // The key is set as the intent type. That makes PendingIntents with different keys
            // distinct even though they all use request code 0. FLAG_UPDATE_CURRENT refreshes the
            // extras of an existing match.
            intent.setType(keyType);
            intent.putExtra("title", title );
            intent.putExtra("msg", message );
            intent.putExtra("key", keyType );
            pendingIntent = PendingIntent.getBroadcast(mActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Example: REGIST_LOCAL_PUSH with firesec 3600 passes 3,600,000 here, so the alarm
            // fires one hour from now.
            long alarmtime = wakeup_time + System.currentTimeMillis();
            DebugManager.printLog("------------ fish_stamina_full_recover start = " + alarmtime + " ------------");

            am.set(AlarmManager.RTC_WAKEUP, alarmtime, pendingIntent);

        } catch (Exception e ) {
            // 通知エラーであるので、例外. 無視する
        }
    }

    /**
     * Rebuilds an intent with the same component and type as setLocalAlarm, so it matches the
     * scheduled PendingIntent; extras take no part in that match. It then cancels both the
     * PendingIntent and the alarm.
     */
    private void cancelLocalAlarm( String keyType ) {

        AlarmManager am = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent( mActivity, AlarmStaminaBroadcastReceiver.class);
        intent.setType(keyType);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, 0, intent, 0);
        pendingIntent.cancel();
        am.cancel(pendingIntent);
    }

    private void cancelAllLocalAlarm() {

        AlarmManager am = (AlarmManager) mActivity.getSystemService( Context.ALARM_SERVICE);
        // Only the key types listed here are cancelled. Alarms registered by REGIST_LOCAL_PUSH
        // under any other key stay scheduled.
        String[] typeList = { "fish_stamina_full_recover" };

        for ( String type : typeList ) {
            Intent intent = new Intent(mActivity, AlarmStaminaBroadcastReceiver.class);
            intent.setType( type );
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, 0, intent, 0);
            pendingIntent.cancel();
            am.cancel(pendingIntent);
        }
    }

    /** 神経衰弱ゲーム用ユーティリティ */

    /* 選択した料理のアイテム種別 */
    /* 選択した料理のアイテム番号 */
    /* 選択した料理はフード区分か */



    /** イベントID */
    /** シェアフラグ */

    /** 直販ショップのアイテムデータ */

    /** アクティビティ */

    /** 所属スクリーンID */

    /** 所属ルート */

    /**
     * JNI Layer からActivity 問い合わせ
     *
     * @param action アクションID
     * @param args パラメータ
     */
    protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... args) {
        // Each case reads its arguments by position. Mostly args[0] is a JSON string or text and
        // args[1] an Integer, and the casts assume those types.
        DebugManager.printLog("---------------- onRequestUiAction action = " + action + " ------------------");
        switch (action) {
            case ON_NEW_REVIEW_COMPLETE: {
                // args[1] carries the friend count, stored under pk_key_friend_more_than_10.
                int friendCount = (Integer) args[1];
                Log.d("hung", " ON_NEW_REVIEW_COMPLETE " + friendCount);
                ResourcesUtil.saveIntPreference("pk_key_friend_more_than_10", friendCount);
                break;
            }

            case ON_SHOW_BADGE_MESSAGE: {
                HashMap<String, Object> dicBadge = null;
                try {
                    // A parse failure leaves message empty, so an empty push notice is still
                    // shown.
                    dicBadge = (HashMap<String, Object>) JsonUtil.parseJson((String) args[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String message = "";
                if (dicBadge != null) {
                    message = (String) dicBadge.get("msg");
                }

                QuestTaskM questTaskForBadge = new QuestTaskM();
                questTaskForBadge.ispush = true;
                questTaskForBadge.npc = false;
                questTaskForBadge.message = message;
                QuestTaskNoticeFragment.showQuestTask(mActivity, questTaskForBadge);
                break;
            }

            case SHOW_LOADING_TIPS:
                // ローディング画面表示
                LoadingBlockFragment.showLoading(mActivity, "pink_sky", "", true);
                break;
            case HIDE_LOADING_TIPS:
                LoadingBlockFragment.hideLoading();
                break;

            case SHOW_LOADING_HAPPYCOLONY:
                // ローディング画面表示
                LoadingBlockFragment.showLoading(mActivity, "pink_sky", "＜ハピコロ用ロード画面＞", false);
                break;
            case HIDE_LOADING_HAPPYCOLONY:
                LoadingBlockFragment.hideLoading();
                break;

            case ON_SUCCESS_MOVE_PLANET: {
                DebugManager.printLog("ON_SUCCESS_MOVE_PLANET");

                PlanetM planetM = null;
                PocketColonyDirector pcd = PocketColonyDirector.getInstance();
                try {
                    // Parsed planet data updates the room owner, the planet info, the premium flag
                    // and the badges. Even when parsing fails, the place type and the screen still
                    // switch to the main planet.
                    planetM = (PlanetM) JsonUtil.parseJson((String) args[0], PlanetM.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (planetM != null) {
                    DebugManager.printObject(planetM, "----------- premium info ------------");
                    pcd.setRoomMid(planetM.targetMid);
                    pcd.setPlanetInfo(planetM);
                    pcd.setDonaPremium(planetM.donaPremium);
                    BadgeUtil badgeUtil = BadgeUtil.getInstance();
                    badgeUtil.setBadgeInfo(planetM.badge);

                    pcd.setBadge(planetM.badge);
                }

                pcd.setPlaceType(PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_PLANET);
                mActivity.setUserInterface(PC_Variables.ScreenId.MAIN_PLANET, null);
                break;
            }

            case ON_SUCCESS_MOVE_ROOM: {
                DebugManager.printLog("ON_SUCCESS_MOVE_ROOM");

                PocketColonyDirector pcd = PocketColonyDirector.getInstance();
                RoomM roomM = null;
                try {
                    // The parsed room is not stored anywhere; only the place type and the screen
                    // change.
                    roomM = (RoomM) JsonUtil.parseJson((String) args[0], RoomM.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pcd.setPlaceType(PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM);
                mActivity.setUserInterface(PC_Variables.ScreenId.MAIN_ROOM, null);
                break;
            }

            // Only the place type changes; the screen is left as it is.
            case ON_SUCCESS_MOVE_HAPPYCOLO: {

                PocketColonyDirector pcd = PocketColonyDirector.getInstance();
                pcd.setPlaceType(PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_HAPPYCOLO);

                break;
            }

            case ON_SHOW_QUEST_R3_TASKS:
                try {
                    String json = (String) args[0];
                    DebugManager.printLog("ON_SHOW_QUEST_R3_TASKS ... json:" + json);

                    // Parse errors are only logged, and no quest notice is shown.
                    QuestTaskM q = (QuestTaskM) JsonUtil.parseJson(json, QuestTaskM.class);
                    QuestTaskNoticeFragment.showQuestTask(mActivity, q);
                } catch (Exception ex) {
                    DebugManager.printLog("--------ON_SHOW_QUEST_R3_TASKS exeption : " + ex.getStackTrace()
                            + " ------");
                }
                break;

            case ON_SHOWNEXT_QUEST_R3_TASKS:
                QuestTaskNoticeFragment.showNextQuestTask();
                break;

            // Updates the stored room owner mid and nickname. The rest of the cached room profile
            // is kept.
            case ON_SET_CURRENT_PLACE_OWNER_INFO:

                try {
                    String json = (String) args[0];

                    JSONObject jObj = new JSONObject(json);
                    int mid = jObj.getInt("mid");
                    String nickName = jObj.getString("nickname");

                    PocketColonyDirector.getInstance().setRoomMid(mid);
                    ProfileM userInfo = PocketColonyDirector.getInstance().getRoomUserProfile();
                    userInfo.nickname = nickName;
                    PocketColonyDirector.getInstance().setRoomUserProfile(mid, userInfo);
                } catch (Exception ex) {
                    DebugManager.printLog("--------ON_SHOW_QUEST_R3_TASKS exeption : " + ex.getStackTrace()
                            + " ------");
                }
                break;

            case ON_SHOW_FORCE_UPDATE_INFO:
                // Dialog 28762 is opened with no arguments.
                showDialog(28762, null);
                break;
            case ON_SHOW_OSIRASE_POPUP:
                try {
                    String json = (String) args[0];
                    DebugManager.printLog("ON_SHOW_OSIRASE_POPUP ... json:" + json);

                    CommonMessageM commonMessage = (CommonMessageM) JsonUtil.parseJson(json, CommonMessageM.class);
                    openOsirasePopup(commonMessage);
                } catch (Exception ex) {
                    DebugManager.printLog("--------ON_SHOW_QUEST_R3_TASKS exeption : " + ex.getStackTrace()
                            + " ------");
                }
                break;

            // Rate limit on password reset. A reset less than 300 seconds ago shows a wait notice
            // in minutes (300/60 = 5) and returns. Example: last reset at 1000 s and now 1200 s
            // gives 1300 > 1200, so the reset screen does not open.
            case ON_FIRST_FORGET_PASSWORD: {
                long lastGetLostPassword = 0L;

                if (ResourcesUtil.isContainPreference("pk_last_reset_password")) {
                    lastGetLostPassword = ResourcesUtil.loadLongPreference("pk_last_reset_password");
                }

                // 前回のパスワード再設定から300秒以内は再設定画面を開かない
                if (ResourcesUtil.isContainPreference("pk_last_reset_password")
                        && (lastGetLostPassword + 300L) > (System.currentTimeMillis() / 1000L)) {

                    int timeLimit = 300 / 60;

                    Bundle data = NotificationDialog.makeBundle("", getString(R.string.m_lost_password_timer_limit, timeLimit));
                    data.putStringArray("buttonNames", new String[]{getString(R.string.l_close)});

                    if (!mActivity.isFinishing()) {
                        showDialog(58764, data);
                    }
                    // Returns instead of breaking; nothing follows the switch, so the effect is
                    // the same.
                    return;
                }

                Intent openLostPassword = new Intent(mActivity, LostPasswordActivity.class);
                startActivity(openLostPassword);
                break;
            }

            case ON_POST_BBS: {
                Map<String, Object> dics = null;

                Intent intent = null;
                String category_title;
                try {
                    dics = JsonUtil.parseJson((String) args[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Opens the board writer with the category id, category name and message from the
                // JSON, plus data_b_post_fruit set to true.
                category_title = (String) dics.get("bbscatnm");
                intent = new Intent(mActivity, BoardSubWriteActivity.class);
                intent.putExtra("catid", (Integer) dics.get("bbscatid"));
                intent.putExtra("data_s_cat_nm", category_title);
                intent.putExtra("message", (String) dics.get("message"));
                intent.putExtra("data_b_post_fruit", true);
                startActivity(intent);
                break;
            }

            case ON_CHANGED_LOGIN_EMAIL_AND_PASSWORD:

                try {
                    // Account binding update. It needs both loginid and rtoken to be non-empty.
                    // The token is decrypted into the password, bound with the own mid, and the
                    // account is bound again.
                    JSONObject jsonParams = new JSONObject((String) args[0]);
                    String loginId = "";
                    String idSource = "";
                    String rToken = "";

                    if (!jsonParams.isNull("loginid")) {
                        loginId = jsonParams.getString("loginid");
                    }
                    if (!jsonParams.isNull("idsource")) {
                        idSource = jsonParams.getString("idsource");
                    }
                    if (!jsonParams.isNull("rtoken")) {
                        rToken = jsonParams.getString("rtoken");
                    }

                    if (loginId.length() > 0 && rToken.length() > 0) {
                        //ログイン用パスワード変更（て変更された場合これがくる）
                        String idsource = "PC";
                        // The stored id source is the fixed value PC.
                        ResourcesUtil.saveStringPreference("pk_id_source", idsource);
                        PocketColonyDirector.getInstance().setLoginid(loginId);

                        final String key_pass_code = "DES_KEY_PLACEHOLDER";
                        // rtoken is decrypted with DES using the constant key above. A
                        // JSONException anywhere in this case skips the whole update.
                        String pass = CryptUtil.decryptDes(key_pass_code, rToken);

                        PocketColonyDirector.getInstance().bindLoginInfo(pass, PocketColonyDirector.getInstance().getMyMid(),
                                loginId);

                        CommonServiceLocator.getInstance().bindElbezaAccount(loginId, pass,
                                true);
                    }
                } catch (JSONException e) {
                    DebugManager.printLog("--------ON_CHANGED_LOGIN_EMAIL_AND_PASSWORD exeption : " + e.getStackTrace() + " ------");
                }
                break;

            case ON_TMP_TUTORIAL_FINISHED:
                // Marks the tutorial as finished locally. With __QUEST_FIX_2017_ENABLED on,
                // checkCommonMessage does nothing until this flag is set.
                PocketColonyDirector.getInstance().startUpAuth.istutorialfinish = true;
                break;

            case ON_COMMAND_SHINKEI_GAME:
                // Dispatches shinkei game commands from the native layer. setOnShinkeiGameUtil
                // replaces any existing utility with a new one. The other commands need a utility
                // to exist, and endShinkeiGame or stopGame release it and clear the field.
                if (args != null && args.length > 0) {
                    String command = args[0].toString();
                    if (command.equals("setOnShinkeiGameUtil")) {
                        shinkeiGameUtil = new ShinkeiGameUtil(mActivity);
                    } else if (shinkeiGameUtil != null) {
                        if (command.equals("retrySendGPS")) {
                            shinkeiGameUtil.retrySendGPS();
                        } else if (command.equals("onVibration")) {
                            shinkeiGameUtil.onVibration();
                        } else if (command.equals("___onOK___")) {
                            shinkeiGameUtil.___onOK___();
                        } else if (command.equals("___onResourceLoadCompleted___")) {
                            shinkeiGameUtil.___onResourceLoadCompleted___();
                        } else if (command.equals("___onCoosedCard___")) {
                            shinkeiGameUtil.___onCoosedCard___();
                        } else if (command.equals("endShinkeiGame")) {
                            shinkeiGameUtil.dealloc();
                            shinkeiGameUtil = null;
                        } else if (command.equals("stopGame")) {
                            shinkeiGameUtil.dealloc();
                            shinkeiGameUtil = null;
                        }
                    }
                }
                break;


            case ON_DISP_EDIT_DIARY_VIEW:
                try {
                    String framepath;
                    int frameid;
                    String bodytext;
                    int articleno;
                    Bundle bundleEditDiary;
                    JSONObject jsonParams = new JSONObject((String) args[0]);
                    // A missing articleno means a new entry with empty text, frame id 1 and an
                    // empty frame path. Otherwise all four fields must be present, or the
                    // JSONException skips opening the editor.
                    if (jsonParams.isNull("articleno")) {
                        articleno = 0;
                        bodytext = "";
                        frameid = 1;
                        framepath = "";
                    } else {
                        articleno = jsonParams.getInt("articleno");
                        bodytext = jsonParams.getString("bodytext");
                        frameid = jsonParams.getInt("frameid");
                        framepath = jsonParams.getString("framepath");
                    }

                    bundleEditDiary = new Bundle();
                    bundleEditDiary.putInt("articleno", articleno);
                    bundleEditDiary.putString("bodytext", bodytext);
                    bundleEditDiary.putInt("frameid", frameid);
                    bundleEditDiary.putString("framepath", framepath);

                    pushUserInterface(PC_Variables.ScreenId.EDIT_DIARY, bundleEditDiary);
                } catch (JSONException e) {
                    DebugManager.printLog("--------ON_DISP_EDIT_DIARY_VIEW exeption : " + e.getStackTrace() + " ------");
                }

                break;

            case ON_ENTER_TRANSITION_DID_FINISH:
                DebugManager.printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH room ---------------");

                break;

            //--BACKBUTTONPUSH
            case ON_BACKBUTTON_PUSH_FOR_EXIT:
                mActivity.finishProcessForOnBackPressed();
                break;

            case REGIST_LOCAL_PUSH:
                // Registers a local notification. key, firesec and msg are required, while chkflg
                // and code are optional; chkflg names the user setting that may block the alarm.
                if (args != null && args.length > 0) {
                    String json = (String) args[0];
                    try {
                        JSONObject jobj = new JSONObject(json);
                        String key = jobj.getString("key");
                        long firesec = jobj.getLong("firesec");
                        String msg = jobj.getString("msg");
                        String chkflg = "";
                        if (jobj.has("chkflg")) {
                            chkflg = jobj.getString("chkflg");
                        }
                        String code = "";
                        if (jobj.has("code")) {
                            code = jobj.getString("code");
                        }
                        DebugManager.printLog(" key " + key + " firesec " + firesec + " msg " + msg + " chkflg  code " + code);
                        // The alarm is allowed by default. No chkflg, missing auth info or
                        // settings, or an unknown chkflg all leave permitAlert true and schedule
                        // it.
                        boolean permitAlert = true;
                        if (chkflg != null && chkflg.length() > 0) {
                            StartUpAuthM authInfo = PocketColonyDirector.getInstance().getStartUpAuth();
                            if (authInfo != null && authInfo.notiSettings != null) {
                                if (chkflg.equalsIgnoreCase("p5p03")) {
                                    permitAlert = ResourcesUtil.loadBoolPreference("pk_notification_fish_stemina_info_flag", true);
                                } else if (chkflg.equalsIgnoreCase("p99p01")) {
                                    permitAlert = PocketColonyDirector.getInstance().getStartUpAuth().notiSettings.p99p01;
                                } else if (chkflg.equalsIgnoreCase("p99p02")) {
                                    permitAlert = PocketColonyDirector.getInstance().getStartUpAuth().notiSettings.p99p02;
                                } else if (chkflg.equalsIgnoreCase("p19")) {
                                    permitAlert = PocketColonyDirector.getInstance().getStartUpAuth().notiSettings.p19;
                                }
                            }
                        }
                        if (permitAlert) {
                            // firesec is seconds from now; it is multiplied by 1000 into the
                            // millisecond offset that setLocalAlarm expects.
                            setLocalAlarm(key, "ポケコロ", msg, firesec * 1000L);
                        }
                    } catch (JSONException e) {
                        DebugManager.printWarning(e.toString());
                    }
                }
                break;

            case CANCEL_LOCAL_PUSH:
                if (args != null && args.length > 0) {
                    // Cancels by key. JSON without a key only logs a warning and cancels nothing.
                    String key = null;
                    String json = (String) args[0];
                    try {
                        JSONObject jobj = new JSONObject(json);
                        key = jobj.getString("key");
                        cancelLocalAlarm(key);
                    } catch (JSONException e) {
                        DebugManager.printWarning(e.toString());
                    }
                }

                break;
            case CANCEL_ALL_LOCAL_PUSH:
                cancelAllLocalAlarm();
                break;
            // args[0] is shown as the error text as it is.
            case GENERAL_ERROR:
                showDialog(58764, NotificationDialog.makeBundle("", (String) args[0]));
                break;
            case ON_SHOW_MY_PROFILE: {
                // 自分のプロフィール表示
                boolean showAchievement = mMyScreenId == PC_Variables.ScreenId.ROOM ? false : true;
                mActivity.fetchAndOpenProfileDialog(PocketColonyDirector.getInstance().getMyMid(), showAchievement, true);
                break;
            }

            case ON_SHOW_OTHER_PROFILE: {
                // 他人のプロフィール表示
                PocketColonyDirector pcd = PocketColonyDirector.getInstance();
                // No profile opens for staff ids or on the PLANT screen. On ROOM the second
                // argument is false, and on every other screen it is true.
                if (PocketColonyDirector.isStrictStaffID(pcd.getRoomMid())) {
                    break;
                }

                // プランツ画面では機能なし
                if (mMyScreenId != PC_Variables.ScreenId.PLANT) {
                    boolean showNice = mMyScreenId == PC_Variables.ScreenId.ROOM ? false : true;
                    if (showNice) {
                        mActivity.fetchAndOpenProfileDialog(pcd.getRoomMid(), true);
                    } else {
                        mActivity.fetchAndOpenProfileDialog(pcd.getRoomMid(), false);
                    }
                }
                break;
            }

            // args[0] may be JSON with a message field or plain text. Any JSON failure, a missing
            // field included, falls back to the raw string.
            case SHOW_LOADING: {
                String message2 = null;
                if (args != null && args.length > 0) {
                    try {
                        message2 = new JSONObject((String) args[0]).getString("message");
                    } catch (JSONException e) {
                        // ignore
                    }
                    if (message2 == null) {
                        message2 = (String) args[0];
                    }
                }
                showLoading(true, message2);
                break;
            }
            case HIDE_LOADING:
                if (args != null && args.length > 0) {
                    DebugManager.printLog("HIDE_LOADING from " + (String) args[0]);
                }
                // HIDE_LOADING, ON_LOAD_START and ON_LOAD_COMPLETE pass loading type 10, while the
                // two-argument showLoading uses type 1.
                showLoading(false, "", 10);
                break;
            case ON_LOAD_START:
                // プログレス開始
                showLoading(true, args != null && args.length > 0 ? (String) args[0] : null, 10);
                break;
            // Records the animation half of cooking. Cooking completes here only if the server
            // half has already reported back.
            case ON_COOK_COMPLETE:
                cookAnimationCompleteFlag = true;
                if (cookSendCompleteFlag) {
                    cookComplete();
                }
                break;
            // While cooking, the recipe scene leads on to the cook points. Outside cooking, the
            // screen is shown again and messages are checked.
            case ON_RECIPE_GET_COMPLETE:
                if (isCook) {
                    showCookPoint();
                } else {
                    mMyScreen.setVisibility(View.VISIBLE);
                    try {
                        checkCommonMessage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // End of a load: hide the progress, mark the load done, enable the UI, drop the tips
            // overlay and follow any pending inner link.
            case ON_LOAD_COMPLETE:
                // プログレス終了
                showLoading(false, "", 10);
                PocketColonyDirector.getInstance().setOnLoadComplete(true);
                mActivity.enableUI(true);
                LoadingBlockFragment.hideLoading();
                ServiceHelper.moveInnerLink();
                break;
            case ON_SKILL_GET_COMPLETE:
                mMyScreen.setVisibility(View.VISIBLE);
                try {
                    checkCommonMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Next step of the cooking chain: after the cook points scene, the eat menu opens.
            case ON_SHOW_COOKPOINT_COMPLETE:
                showEatMenu();
                break;
            // Eating chosen from the eat menu. The native layer gets the selected item as isFood 1
            // or 0, itemno and itemtype, and later answers with ON_EAT_FOOD_COMPLETE.
            case ON_EAT_AFTER_COOK: {
                RecipeEatFoodM recipeEatFoodM = new RecipeEatFoodM();
                recipeEatFoodM.isFood = selectedFood_isfood ? 1 : 0;
                recipeEatFoodM.itemno = selectedFood_itemno;
                recipeEatFoodM.itemtype = selectedFood_itemtype;

                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_EAT_FOOD.value(),
                        PocketColonyDirector.getInstance().makeStringWithObjValue(recipeEatFoodM));
                break;
            }
            case ON_EAT_FOOD_COMPLETE:
                eatFoodComplete();
                break;
            case ON_PRESENT_AFTER_COOK:
                presentFoodAfterCook();
                break;
            case ON_SAVE_FOOD_AFTER_COOK:
                saveFood();
                break;

            // ネットワークチェック
            case ON_CHECK_NETWORK_START:
                // When the network check passes, the native layer is told the network is back.
                // Otherwise nothing is sent from here.
                checkMaintenance();
                break;

            case ON_REWARD_DONA:
                mActivity.enableUI(true);
                break;

            // ディスクのチェック
            case ON_CHECK_DISK_START:
                openDiskNotEnoughPopup();
                break;

            case ON_PROFILE_DOWNLOAD_COMPLETE:
                // Shows the dialog whose id and data the activity holds in dialogId and
                // dialogDatas.
                showDialog(mActivity.dialogId, mActivity.dialogDatas);
                break;

            // The native layer finished the cooking process. The dish is sent back as
            // SET_MAKE_FOOD and the server completion request is started.
            case ON_COOK_PROC_COMPLETE:
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_MAKE_FOOD.value(),
                        PocketColonyDirector.getInstance().makeStringWithObjValue(cookProcModel));
                cookCompleteSend();
                break;
            case ON_PUSH_SCENE_CLEARED:
                JNIInterface.clearPuchedScene();
                break;
            case ON_PUSH_SCENE_COMPLETE:
                // args[1] is the scene id recorded as pushed.
                JNIInterface.addPuchedScene((Integer) args[1]);
                break;
            case ON_POP_SCENE_COMPLETE:
                JNIInterface.popPuchedScene();
                // Popping a scene also hides the loading overlay, by calling this method again
                // with HIDE_LOADING and no arguments.
                onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
                break;
            case ON_SHOW_NETWORK_ERROR_START: {
                // ネットワークチェックエラー画面表示
                Intent intentCC = new Intent(mActivity, ConnectCheckActivity.class);
                intentCC.putExtra("close_yn", false);
                mActivity.startActivity(intentCC);
                break;
            }

            case TMP_OPEN_PROFILE:
                DebugManager.printLog("TMP_OPEN_PROFILE");
                openProfile(args);
                break;
            case TMP_OPEN_INVITE:
                DebugManager.printLog("TMP_OPEN_INVITE");
                moveToInviteScreen();
                break;
            case TMP_OPEN_NOTICE:
                DebugManager.printLog("TMP_OPEN_NOTICE");
                moveToNotifyScreen();
                break;
            case TMP_OPEN_OPTION:
                DebugManager.printLog("TMP_OPEN_NOTICE");
                moveToSettingScreen();
                break;
            case TMP_OPEN_FRIEND_LIST:
                DebugManager.printLog("TMP_OPEN_FRIEND_LIST");
                openFriendList();
                break;
            case TMP_OPEN_FRIENDLY_RANKING:
                DebugManager.printLog("TMP_OPEN_FRIENDLY_RANKING");
                openFriendlyRanking();
                break;
            // Timeline touches in a room and the menu action both open the news list.
            case ON_ROOM_TOUCH_TIMELINE:
            case TMP_OPEN_MY_NEWS:
                DebugManager.printLog("TMP_OPEN_MY_NEWS");
                openMyNews();
                break;
            case ON_ROOM_TOUCH_BOARD:
            case TMP_OPEN_BBS:
                DebugManager.printLog("TMP_OPEN_BBS");
                // args[0] is the optional JSON that openBbs reads to pick the board owner.
                openBbs((String) args[0]);
                break;
            case TMP_OPEN_NSHOP: {
                DebugManager.printLog("TMP_OPEN_NSHOP type = " + (Integer) args[1]);
                int type = (Integer) args[1];
                String jsonItems = (String) args[0];

                // -1 means the current planet type's ordinal is used.
                if (type == -1) {
                    type = PocketColonyDirector.getInstance().getPlanetType().ordinal();
                }
                ServiceHelper.openNShop(type, jsonItems);

                break;
            }
            case ON_SHOW_PET_INVENTORY: {
                DebugManager.printLog("TMP_DOGP_INV_PET_LIST");
                // Defaults to the dog planet's ordinal when no second argument is given.
                // openInvPetList casts the value to int, so it has to be an Integer.
                Object planetType = PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_DOG.ordinal();
                if (args.length > 1) {
                    planetType = args[1];
                }
                openInvPetList(planetType);

                break;
            }

            case TMP_OPEN_EDIT_PETNAME: {
                // Opens the nickname editor with the planet number from args[1] and the current
                // name from args[0]. Its result returns to onActivityResult under 37739.
                Intent intents = new Intent(mActivity, PetNickNameActivity.class);
                Bundle bundleEditDiary = new Bundle();
                bundleEditDiary.putInt("ba_loading_type", 10001);
                bundleEditDiary.putInt("ba_pet_planet_no", (Integer) args[1]);
                bundleEditDiary.putString("ba_nickname", (String) args[0]);
                // データをバンドルです、Intent の extra に設定されます。
                intents.putExtras(bundleEditDiary);
                startActivityForResult(intents, 37739);
                break;
            }
            case ON_SEND_PET_INFO: {
                PocketColonyDirector pocketColonyDirector = PocketColonyDirector.getInstance();
                int planetId = (Integer) args[1];
                DebugManager.printLog("PlanetID PETDATA : " + (String) args[0]);
                DebugManager.printLog("PlanetID :" + planetId);
                // Pet data is stored only for planet ids 3 and 4. Any other id returns without
                // storing.
                if (planetId == 3 || planetId == 4) {
                    try {
                        PetPlanetM petdata = new PetPlanetM();
                        PetPlanetM.PetItems p = (PetPlanetM.PetItems) JsonUtil.parseJson((String) args[0], PetPlanetM.PetItems.class);
                        if (p != null) {
                            petdata.petinfo = p;
                            pocketColonyDirector.setPetPlanetInfo(planetId, petdata);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    return;
                }
                break;
            }
            case TMP_OPEN_DONA_SHOP:
                DebugManager.printLog("TMP_OPEN_DONA_SHOP");
                openDonaShop();
                break;

            case TMP_OPEN_DONA_GET_WEB:
                // Opens the OfferWallPlace placement through Tapjoy.
                tapjoyCallPlacement("OfferWallPlace");
                break;

            case TMP_OPEN_GTICKET_SHOP: {
                // Gift ticket shop through the age check with data_key_dona false. Opening it also
                // clears the gift ticket badge flag and saves the badge.
                Intent infoGiftShop = new Intent(mActivity, AgeConfirmActivity.class);
                infoGiftShop.putExtra("data_key_dona", false);
                infoGiftShop.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(infoGiftShop, 37720);

                BadgeM badgeM = BadgeUtil.getInstance().getBadgeInfo();
                if (badgeM != null && badgeM.gticketFlag) {
                    badgeM.gticketFlag = false;
                    BadgeUtil.getInstance().saveBadgeInfo(badgeM);
                }
                break;
            }

            // Pushes the gacha shop screen at its top with shop mode off, and clears the gacha
            // topic badge.
            case TMP_OPEN_GTOPIC_SHOP: {
                Bundle bundle = new Bundle();
                bundle.putBoolean("ba_open_top", true);
                bundle.putBoolean("ba_shop_mode", false);
                pushUserInterface(PC_Variables.ScreenId.GACHA_SHOP, bundle);

                BadgeM badgeM = BadgeUtil.getInstance().getBadgeInfo();
                if (badgeM != null && badgeM.gtopicFlag) {
                    badgeM.gtopicFlag = false;
                    BadgeUtil.getInstance().saveBadgeInfo(badgeM);
                }
                break;
            }

            case TMP_OPEN_PRESENT_LIST:
                // args[1] of 100 only clears the postbox badge. Any other value opens the gift box
                // list when the presentlist menu setting allows it, and shows the menu alert
                // otherwise.
                if ((int) args[1] == 100) {
                    BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
                    if (badge != null && badge.postboxFlag) {
                        badge.postboxFlag = false;
                        BadgeUtil.getInstance().saveBadgeInfo(badge);
                    }
                } else {
                    if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.presentlist) {
                        PocketColonyDirector director1 = PocketColonyDirector.getInstance();
                        int plantNo = director1.getPlanetType().ordinal();

                        Intent intent1 = new Intent(mActivity, CommonListActivity.class);
                        intent1.putExtra("comlistid", AbstractBaseListUIHandler.ListId.GIFT_BOX_LIST);
                        intent1.putExtra("ba_planetno", plantNo);
                        startActivity(intent1);

                        BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
                        if (badge != null && badge.postboxFlag) {
                            badge.postboxFlag = false;
                            BadgeUtil.getInstance().saveBadgeInfo(badge);
                        }
                    } else {
                        ServiceHelper.showMenuAlert();
                    }
                }
                break;

            // Pushes the gacha shop with the PLANET_TYPE_NAGUSAME ordinal, given both as text
            // under json and as an int under type.
            case TMP_OPEN_NAGUSAME_GACHA_SHOP: {
                Bundle nagusameBundle = new Bundle();
                nagusameBundle.putString("json", Integer.toString(PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_NAGUSAME.ordinal()));
                nagusameBundle.putInt("type", PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_NAGUSAME.ordinal());
                pushUserInterface(PC_Variables.ScreenId.GACHA_SHOP, nagusameBundle);
                break;
            }

            case TMP_OPEN_PLANET_SHOPPING_LIST:
                DebugManager.printLog("TMP_OPEN_PLANET_SHOPPING_LIST");
                openPlanetShoppingList((String) args[0]);
                break;

            case TMP_OPEN_PLANET_SHOPPING_PAYMENT_ONE:
                DebugManager.printLog("TMP_OPEN_PLANET_SHOPPING_PAYMENT_ONE");
                openPlanetShoppingPaymentOne((String) args[0]);
                break;

            // Builds a choice popup requested by the native layer. The answer comes back through
            // handlePopupButtons with id 58817.
            case TMP_OPEN_UISELECT:
                DebugManager.printLog("TMP_OPEN_UISELECT");
                openUISelect((String) args[0]);
                break;

            case TMP_OPEN_EVENT_WEB:
                DebugManager.printLog("TMP_OPEN_EVENT_WEB");
                openEventWeb();
                break;

            case TMP_OPEN_FULLSCREEN_WEB: {
                DebugManager.printLog("------ TMP_OPEN_FULLSCREEN_WEB ------");
                // A URL containing no http anywhere gets the web base URL in front; for example
                // event/top becomes webUrl followed by event/top. mutebgm and
                // close_when_backpressed default to false when they are absent or null.
                JSONObject jsonObject = null;
                String url = "";
                boolean mutebgm = false, close_when_backpressed = false;
                try {
                    jsonObject = new JSONObject((String) args[0]);
                    url = jsonObject.getString("url");
                    mutebgm = (!jsonObject.isNull("mutebgm")) ? jsonObject.getBoolean("mutebgm") : false;
                    close_when_backpressed = (!jsonObject.isNull("close_when_backpressed")) ? jsonObject.getBoolean("close_when_backpressed") : false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 相対パスの場合はWebのベースURLを付ける
                if (url.indexOf("http") == -1) {
                    url = PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.webUrl + url;
                }

                openFullScreenWeb(url, mutebgm, close_when_backpressed);
                break;
            }

            case TMP_OPEN_FULLSCREEN_WEB_GAME: {
                DebugManager.printLog("TMP_OPEN_FULLSCREEN_WEB");
                JSONObject jsonParams;
                String url2 = "";
                boolean mutebgm2 = false, extra = false;
                // Unlike TMP_OPEN_FULLSCREEN_WEB, mutebgm and extra are required. A missing one
                // throws, and every field not yet read keeps its default.
                try {
                    jsonParams = new JSONObject((String) args[0]);
                    url2 = jsonParams.getString("url");
                    mutebgm2 = jsonParams.getBoolean("mutebgm");
                    extra = jsonParams.getBoolean("extra");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 相対パスの場合はWebのベースURLを付ける
                if (url2.length() > 4 && !url2.substring(0, 4).equals("http")) {
                    // Here only URLs longer than 4 characters whose first 4 are not http get the
                    // prefix. A URL of 4 characters or fewer is left as it is.
                    url2 = PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.webUrl + url2;
                }

                // extra chooses the extended game dialog 58830 over the plain game dialog 58826.
                if (extra) {
                    openFullScreenWebGameEx(url2, mutebgm2);
                } else {
                    openFullScreenWebGame(url2, mutebgm2);
                }
                break;
            }

            // Web game commands go to the game dialog if one exists, otherwise to the native web
            // view, and otherwise they are dropped with a log entry.
            case TMP_WEBGAME_CMD:
                if (args != null && args.length > 0) {
                    String cmd = args[0].toString();
                    DebugManager.printLog("debug05", "TMP_WEBGAME_CMD  " + cmd);

                    // WebBrowserGame ダイアログ
                    if (PocketColonyDirector.getInstance().hasWebBrowserGameDialog()) {
                        DebugManager.printLog("debug05", "has web game dialog  ");

                        if (cmd.contains("monthly_start")) // モンスリーでドナをお支払いしていない状態からゲーム開始するときは、メニューを隠す
                        {
                            PocketColonyDirector.getInstance().getWebGameDialog().hide();
                            DebugManager.printLog("debug05", "without dona done.");
                        } else if (cmd.contains("monthly_done")) // メニューを再表示し、現在のドナ数を送る
                        {
                            PocketColonyDirector.getInstance().getWebGameDialog().show();
                            DebugManager.printLog("debug05", "without dona done.");

                            // Example: a total of 120 dona sends {"cmd_currentdona":120} to the
                            // game page.
                            String donatotal = "{\"cmd_currentdona\":" + PocketColonyDirector.getInstance().getTotalDona() + "}";

                            PocketColonyDirector.getInstance().getWebGameDialog().webCmdString(donatotal);
                        } else {
                            PocketColonyDirector.getInstance().getWebGameDialog().webCmdString(cmd);
                        }
                    }
                    // UI WebView
                    else if (PocketColonyDirector.getInstance().getNativeWebView() != null) {
                        PocketColonyDirector.getInstance().getNativeWebView().webCmdString(cmd);

                    }
                    else {
                        DebugManager.printLog("debug05", "without web game dialog  ");
                    }
                }
                break;
            case TMP_OPEN_NATIVE_WEB: {

                JSONObject jsonParams2;
                String url3 = "";
                boolean mutebgm3 = false;
                try {
                    jsonParams2 = new JSONObject((String) args[0]);
                    url3 = jsonParams2.getString("url");
                    mutebgm3 = jsonParams2.getBoolean("mutebgm");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 相対パスの場合はWebのベースURLを付ける
                if (url3.length() > 4 && !url3.substring(0, 4).equals("http")) {
                    // Same relative URL rule as the full-screen game case.
                    url3 = PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.webUrl + url3;
                }
                openNativeWeb(url3, mutebgm3);
                break;
            }

            case TMP_SAVE_SOUND_SETTING: {
                DebugManager.printLog("----------- TMP_SAVE_SOUND_SETTING -----------");
                String json2 = (String) args[0];
                DebugManager.printLog("----------- json = " + json2 + " -----------");

                JSONObject jsonObject2 = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(json2);
                try {
                    // Volumes are divided by 10 with integer division, so 75 becomes 7. A negative
                    // value leaves that volume unchanged. The options are saved even when parsing
                    // failed.
                    int bgm_volume = jsonObject2.getInt("bgm_volume");
                    int se_volume = jsonObject2.getInt("se_volume");

                    // ボリューム設定
                    if (bgm_volume >= 0) {
                        SoundHelper.changeMusicVolume((bgm_volume / 10));
                    }

                    if (se_volume >= 0) {
                        SoundHelper.changeSfxVolume((se_volume / 10));
                    }
                } catch (JSONException e) {
                    DebugManager.printLog("-------- TMP_SAVE_SOUND_SETTING exeption : " + e.getStackTrace() + " ------");
                }

                SoundHelper.saveOption();

                break;
            }
            case ON_OPEN_SUB_LAYER: {

                DebugManager.printLog("ON_OPEN_SUB_LAYER");
                // args[1] is the sub-layer id stored on the director. checkCommonMessage reads it
                // to hold back messages while a sub-layer is open.
                int sublayer = (Integer) args[1];
                PocketColonyDirector.getInstance().setOpendSubLayer(JNIInterface.ALI_SUB_LAYER_ID.fromInteger(sublayer));
                break;
            }

            case ON_CAPTURED_CAMERA:
                DebugManager.printLog("------------- ON_CAPTURED_CAMERA called ---------------");

                // The capture is copied to the gallery only when the startup strings carry a
                // non-empty sharepostsavedcnfm.
                if (PocketColonyDirector.getInstance().getStartUpNoAuth().strings.sharepostsavedcnfm.length() > 0
                        && mActivity != null) {
                    String path = "";
                    try {
                        JSONObject jsonParams3 = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(String.valueOf(args[0]));
                        path = jsonParams3.getString("capturedpath");
                        DebugManager.printLog("---------- path = " + path + " -----------");

                        String newPath = savePhotoExternalAndInsertGallery(path);
                        DebugManager.printLog("---------- newPath = " + newPath + " -----------");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;

            case ON_SHOW_SOCIAL_SHARE:

                // Sharing needs API level 13 (HONEYCOMB_MR2) or higher; older versions get a
                // notice dialog instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    final Intent intent2 = new Intent(android.content.Intent.ACTION_SEND);
                    intent2.setType("image/png");

                    String json4 = (String) args[0];
                    JSONObject jsonParams4 = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(json4);
                    String msg = "";
                    String url4 = "";
                    try {
                        msg = jsonParams4.getString("msg");
                        url4 = jsonParams4.getString("url");
                        // eventid and shareflag are kept on the handler so that the SOCIAL_SHARING
                        // result can report them.
                        eventid = jsonParams4.getInt("eventid");
                        shareflag = jsonParams4.getInt("shareflag");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String shareBody = msg + " " + url4;

                    intent2.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.social_share_subject));
                    intent2.putExtra(Intent.EXTRA_TEXT, shareBody);

                    // Shares the fixed file capture_coordi_event_result.png from the resource
                    // directory through the app's FileProvider, granting the target read and write
                    // access.
                    String filepath = FileUtil.getExternalRscDir() + "capture_coordi_event_result.png";
                    File imageFileToShare = new File(filepath);
                    intent2.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getBaseContext(), "jp.elbeza.pocketcolony.fileprovider", imageFileToShare));
                    intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent2.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(Intent.createChooser(intent2, getString(R.string.social_share_dialog_title)),
                            SOCIAL_SHARING);
                } else {
                    showDialog(
                            58764,
                            NotificationDialog.makeBundle(
                                    getString(R.string.social_share_dialog_notice),
                                    getString(R.string.social_share_dialog_content), 1));
                }
                break;

            case ON_OPEN_CAMERA: {
                DebugManager.printLog("------------ ON_OPEN_CAMERA -----------");

                // args[1] is the options value. The event ids and URIs default to empty lists when
                // they are missing or cannot be parsed.
                int options = (Integer) args[1];
                ArrayList<String> eventIdList = new ArrayList<String>();
                ArrayList<String> uriList = new ArrayList<String>();
                try {

                    JSONObject jsonObject3 = new JSONObject((String) args[0]);

                    JSONArray eventIdArray = jsonObject3.optJSONArray("eventIdList");
                    if (eventIdArray != null) {
                        int len = eventIdArray.length();
                        for (int i = 0; i < len; i++) {
                            eventIdList.add(eventIdArray.get(i).toString());
                        }
                    }

                    JSONArray uriArray = jsonObject3.optJSONArray("uriList");
                    if (uriArray != null) {
                        int len = uriArray.length();
                        for (int i = 0; i < len; i++) {
                            uriList.add(uriArray.get(i).toString());
                        }
                    }
                } catch (JSONException e) {
                    DebugManager.printLog("--------ON_OPEN_CAMERA exeption : " + e.getStackTrace() + " ------");
                }

                Bundle bundleCameraActivity = new Bundle();
                bundleCameraActivity.putStringArrayList("eventIdList", eventIdList);
                bundleCameraActivity.putStringArrayList("uriList", uriList);
                bundleCameraActivity.putInt("options", options);

                pushUserInterface(PC_Variables.ScreenId.CAMERA, bundleCameraActivity);

                break;
            }

            case ON_END_REVIEW_OK:

                // Only one of the three review timestamps is kept: saving one removes the other
                // two.
                ResourcesUtil.saveLongPreference("pk_key_review_suru", System.currentTimeMillis() / 1000L);
                ResourcesUtil.removePreference("pk_key_review_shinai");
                ResourcesUtil.removePreference("pk_key_review_ato");

                try {
                    Util.goToReviewPage(mActivity);
                } catch (ActivityNotFoundException e) {

                    DebugManager.printLog("ActivityNotFoundException");

                }

                // Clears the popup guard so that the following checkCommonMessage can show the
                // next message.
                nowShowingPopup = false;

                try {
                    checkCommonMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case ON_END_REVIEW_NO_OR_LATER: {

                int buttonIndex = (Integer) args[1];
                nowShowingPopup = false;

                // Button 1 records a refusal and button 2 records a later answer. Any other index
                // only releases the popup guard.
                if (buttonIndex == 1) {

                    ResourcesUtil.saveLongPreference("pk_key_review_shinai", System.currentTimeMillis() / 1000L);
                    ResourcesUtil.removePreference("pk_key_review_suru");
                    ResourcesUtil.removePreference("pk_key_review_ato");

                } else if (buttonIndex == 2) {
                    ResourcesUtil.saveLongPreference("pk_key_review_ato", System.currentTimeMillis() / 1000L);
                    ResourcesUtil.removePreference("pk_key_review_suru");
                    ResourcesUtil.removePreference("pk_key_review_shinai");
                }

                try {
                    checkCommonMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            case ON_OPEN_WEB_NOTICE: {

                String linkUrl = (String) args[0];
                int browserType = (Integer) args[1];
                // 外部ブラウザ
                if (browserType == 1) {
                    Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                    startActivity(intentBrowser);
                    // アクティビティ
                } else {
                    openWeb(linkUrl);
                }

                break;
            }

            case ON_OPEN_EVENT_WEB: {

                // Relative paths get the web base URL. The check reads the first 4 characters, so
                // the argument must be at least 4 characters long.
                String urls = "" + args[0];

                if (!urls.substring(0, 4).equals("http")) {
                    urls = PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.webUrl + args[0];
                }
                Intent intentWeb = new Intent(getBaseContext(), CustomWebViewActivity.class);
                intentWeb.putExtra("url", urls);

                startActivity(intentWeb);

                break;
            }

            case ON_INVISIBLE_BADGE: {
                DebugManager.printLog("------------ ON_INVISIBLE_BADGE -----------");

                // Each known tag clears its own badge field, and only then is the badge saved. An
                // unknown tag changes nothing.
                String tag = (String) args[0];
                BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();

                boolean flag = false;
                if (badge != null) {
                    if ("quest".equals(tag)) {
                        flag = true;
                        badge.questFlag = false;
                    } else if ("quest_clear".equals(tag)) {
                        flag = true;
                        badge.questClearFlag = false;
                    } else if ("trade_complete".equals(tag)) {
                        flag = true;
                        badge.tradeCnt = 0;
                    } else if ("visitor_fish".equals(tag)) {
                        flag = true;
                        badge.visitor_fish = false;
                    }

                    if (flag) {
                        BadgeUtil.getInstance().saveBadgeInfo(badge);
                    }
                }
                break;
            }

            case TMP_OPEN_GACHA_TICKET_LIST: {
                // -- チケットリストを開く --
                Intent gachaTicketListIntent = new Intent(mActivity, CommonListActivity.class);
                gachaTicketListIntent
                        .putExtra("comlistid", AbstractBaseListUIHandler.ListId.GACHA_TICKET_LIST);
                startActivity(gachaTicketListIntent);
                break;
            }

            case ON_ALERT_VIP_STAGEINFO: {

                // VIP explanation popup. Its ok and cancel tags and userdata 37749 lead to
                // handlePopupButtons, where ok opens the VIP page.
                Bundle _bundleSelect = NotificationVariableDialog.makeBundle("",
                        getString(R.string.m_vip_gacha_novip_about_vip));
                String[] buttonNames2 = {getString(R.string.l_vip_gacha_novip_about_vip),
                        getString(R.string.l_close),};
                String[] buttonTags = {"ok", "cancel"};

                _bundleSelect.putStringArray("buttonNames", buttonNames2);
                _bundleSelect.putStringArray("buttonTags", buttonTags);
                _bundleSelect.putIntArray("buttonColors", new int[]{
                        R.drawable.btn_pop_uncertain_378_x, R.drawable.btn_pop_positive_378_x});
                _bundleSelect.putInt("userdata", 37749);
                showDialog(58783, _bundleSelect);
                break;
            }

            case ON_SET_AVATAR_ITEM: {
                JSONObject jsonObj = null;
                PocketColonyDirector director = PocketColonyDirector.getInstance();
                AvatarM.ItemList items = null;
                try {
                    jsonObj = new JSONObject((String) args[0]);
                    items = (AvatarM.ItemList) JsonUtil.parseJson(jsonObj.getString("items"),
                            AvatarM.ItemList.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Replaces the cached item list of the own colonian with the parsed items.
                AvatarM avatarM = director.getMyColonianInfo();
                avatarM.useritemlist.clear();
                avatarM.useritemlist.addAll(items);
                break;
            }

            case OPEN_GTICKET_CAMAPIGN_SHOP:
                openCampaignGachaTicket();
                break;
            case ON_HIDE_KEYBOARD:
                hide_keyboard(mActivity);
                break;

            case ON_OPEN_PROFILE_FROM_POKECOLLECTION: {
                // 他人のプロフィール表示
                int mid;
                try {
                    // mid arrives as text inside the JSON and is parsed to an Integer. On any
                    // failure nothing opens.
                    mid = (Integer) JsonUtil.parseJson(new JSONObject((String) args[0]).getString("mid"),
                            Integer.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                openProfileDialog(true, mid);
                break;
            }

            case ON_OPEN_COLLABO_TICKET_SHOP: {
                // A missing or non-Integer schid leaves 0.
                int schid = 0;
                try {
                    schid = (Integer) args[1];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                openCollaboGachaTicket(schid);
                break;
            }

            case ON_SET_COLLABO_TICKET_TO_MASTER: {
                PocketColonyDirector director = PocketColonyDirector.getInstance();
                try {
                    int collaboticket = (Integer) JsonUtil.parseJson(new JSONObject(
                            (String) args[0]).getString("collaboticket"), Integer.class);
                    director.setTotalCollaboTicket(collaboticket);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            case ON_OPEN_COLLABO_TICKET_LIST: {
                int schid2 = 0;
                try {
                    schid2 = (Integer) args[1];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent ticketListIntent = new Intent(mActivity, CommonListActivity.class);
                ticketListIntent.putExtra("schid", schid2);
                ticketListIntent.putExtra("comlistid",
                        AbstractBaseListUIHandler.ListId.MYMELO_GACHA_TICKET_LIST);
                startActivity(ticketListIntent);
                break;
            }

            case ON_OPEN_WEB_FAQ: {
                Intent inquiryWebIntent = new Intent(getBaseContext(), InquiryActivity.class);
                inquiryWebIntent.putExtra("faqtype", (String) args[0]);
                inquiryWebIntent.putExtra("faq", true);
                startActivity(inquiryWebIntent);
                break;
            }

            case ON_OPEN_CUSTOMWEBVIEW: {

                String urlOpenWeb = "" + args[0];

                DebugManager.printLog("------------ ON_OPEN_CUSTOMWEBVIEW " + urlOpenWeb + "-----------");

                // Browser type 100001 opens the extended full-screen game dialog. Any other value
                // is passed as browsertype to the custom web view.
                if ((int) args[1] == 100001) {
                    openFullScreenWebGameEx(urlOpenWeb, false);
                } else {
                    Intent openWebIntent = new Intent(getBaseContext(), CustomWebViewActivity.class);
                    openWebIntent.putExtra("url", urlOpenWeb);

                    openWebIntent.putExtra("browsertype", (int) args[1]);

                    startActivity(openWebIntent);
                }
                break;
            }

            case ON_OPEN_REAL_SHOP: {

                String shopUrl = null;
                int browsertype = 0;
                try {
                    // innerBrowser 1 opens the URL in dialog 58807. Any other value, including the
                    // 0 left by a parse failure, opens the external browser.
                    JSONObject jsonDataShop = new JSONObject((String) args[0]).getJSONObject("data");
                    shopUrl = jsonDataShop.getString("shopUrl");
                    browsertype = jsonDataShop.getInt("innerBrowser");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (browsertype == 1) {
                    Bundle b = new Bundle();
                    b.putString("url", shopUrl);
                    showDialog(58807, b);
                    // 外部ブラウザ
                } else {
                    Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(shopUrl));
                    startActivity(intentBrowser);
                }
                break;
            }
            case ON_OPEN_GET_FREE_DONA:
                tapjoyCallPlacement("OfferWallPlace");
                break;
            case ON_API_CALL_TAPJOY_CALLPLACEMENT:
                try {
                    JSONObject jsonData = new JSONObject((String) args[0]).getJSONObject("data");
                    String placementid = jsonData.getString("placementid");
                    tapjoyCallPlacement(placementid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case ON_UPDATE_BADGE_INF0: {
                // args[1] of 100 resets the friend request count. Otherwise the verId from the
                // JSON hides that badge.
                int needSend = -1;
                try {
                    needSend = (int) args[1];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (needSend == 100) {
                    BadgeM badgeM = BadgeUtil.getInstance().getBadgeInfo();
                    badgeM.frReqCnt = 0;
                    BadgeUtil.getInstance().saveBadgeInfo(badgeM);
                } else {
                    String verId = null;
                    try {
                        JSONObject jsonData = new JSONObject((String) args[0]).getJSONObject("data");
                        verId = jsonData.getString("verId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BadgeUtil.getInstance().invisibleNBadgeFromNative(verId);
                }
                break;
            }
            case ON_OPEN_WEB_FOR_VIPPOINT:
                showAboutVipPointPopup();
                break;

            //--SNSポスト
            case ON_POST_SOCIAL:
                // Builds one share intent from the JSON keys. message_ and url_ values are
                // appended as text lines, and image_ values attach a stream. Each image_ key
                // replaces the previous stream, so only the last image found is shared.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    try {
                        String json = (String) args[0];

                        JSONObject jsonParam = new JSONObject(json);

                        final Intent intent2 = new Intent(android.content.Intent.ACTION_SEND);
                        intent2.setType("image/png");

                        String postBody = "";

                        JSONArray keys = jsonParam.names();
                        List<Uri> imageList = new ArrayList<Uri>();
                        List<String> messageList = new ArrayList<String>();

                        for (int i = 0; i < keys.length(); i++) {
                            String key = (String) keys.get(i);
                            if (key.contains("message_")) {
                                postBody += jsonParam.getString(key) + "\n";
                            } else if (key.contains("url_")) {
                                postBody += jsonParam.getString(key) + "\n";

                            } else if (key.contains("image_")) {

                                // The image is looked up in the download directory first. If it is
                                // absent, an asset URI through the app's content provider is used,
                                // but only when the asset opens with a length above 0.
                                String postImageFilePath = FileUtil.getDownloadRscDir() + PC_ItemFolderPolicy.resourcePath() + jsonParam.getString(key);

                                //--ファイルが存在すれば

                                File file = new File(postImageFilePath);
                                if (file.exists()) {
                                    intent2.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

                                } else {
                                    // 無ければアセットから共有する
                                    try {
                                        Uri imageUri = Uri.parse("content://jp.elbeza.pocketcolony.utility.AssetContent/" + PC_ItemFolderPolicy.resourcePath() + jsonParam.getString(key));
                                        if (imageUri != null) {
                                            AssetFileDescriptor fd = mActivity.getAssets().openFd(jsonParam.getString(key));
                                            long len = fd.getLength();
                                            fd.close();

                                            if (len > 0) {
                                                intent2.putExtra(Intent.EXTRA_STREAM, imageUri);
                                            }
                                        }

                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }

                        }

                        intent2.putExtra(Intent.EXTRA_TEXT, postBody);
                        intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent2.addFlags(524288);

                        startActivityForResult(
                                Intent.createChooser(intent2, getString(R.string.social_share_dialog_title)),
                                SOCIAL_SHARING);

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    showDialog(
                            58764,
                            NotificationDialog.makeBundle(
                                    getString(R.string.social_share_dialog_notice),
                                    getString(R.string.social_share_dialog_content), 1));
                }
                break;

            //--掲示板
            case ON_OPEN_BBS: {
                Map<String, Object> mapPostInfo = null;
                try {
                    mapPostInfo = JsonUtil.parseJson((String) args[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BbsM.CategoryList postCategory = new BbsM.CategoryList();
                // Missing keys fall back to 0, empty text, and 2 for pokeshot_auth and pickup_rg.
                // fromwrite is true when no parent category is given.
                postCategory.catid = mapPostInfo.containsKey("bbscatid") ? (Integer) mapPostInfo.get("bbscatid") : 0;
                postCategory.cat_name = mapPostInfo.containsKey("bbscatnm") ? (String) mapPostInfo.get("bbscatnm") : "";
                BbsM.CategoryList parentCategory = new BbsM.CategoryList();
                parentCategory.catid = mapPostInfo.containsKey("parent_catid") ? (Integer) mapPostInfo.get("parent_catid") : 0;
                parentCategory.cat_name = mapPostInfo.containsKey("parent_catnm") ? (String) mapPostInfo.get("parent_catnm") : "";
                postCategory.pokeshot_auth = mapPostInfo.containsKey("pokeshot_auth") ? (Integer) mapPostInfo.get("pokeshot_auth") : 2;
                postCategory.pickup_rg = mapPostInfo.containsKey("pickup_rg") ? (Integer) mapPostInfo.get("pickup_rg") : 2;

                Intent boardIntent = new Intent(mActivity, CommonListActivity.class);
                boardIntent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.BOARDSUB_LIST);
                boardIntent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);
                boardIntent.putExtra("CATEGORY", postCategory);
                boardIntent.putExtra("fromwrite", parentCategory.catid == 0);

                startActivityForResult(boardIntent, BoardActivity.BOARD_CHANGED);
                break;
            }

            case ON_MAGICAL_SHOP_HELP_OPEN:
                ResourcesUtil.saveBoolPreference("collabo_opened_helper2", true);
                break;

            case ON_LAUNCH_NAVI: {
                // A navigation string from the native layer becomes an InnerLinkM and is followed
                // like any other inner link.
                InnerLinkM link = new InnerLinkM((String) args[0]);
                openInnerLink(link);
                break;
            }

            case ON_SET_VISITED_COLONIANINFO:
                try {
                    DebugManager.printLog("ON_SET_VISITED_COLONIANINFO - " + args[0]);
                    // Stores the visited user's mid and nickname on the cached room profile;
                    // missing keys give 0 and empty text.
                    Map<String, Object> params = JsonUtil.parseJson((String) args[0]);
                    int mid1 = 0;
                    if (params.containsKey("mid")) {
                        mid1 = (Integer) params.get("mid");
                    }
                    String nickName = "";
                    if (params.containsKey("nickname")) {
                        nickName = (String) params.get("nickname");
                    }
                    ProfileM user = PocketColonyDirector.getInstance().getRoomUserProfile();
                    user.mid = mid1;
                    user.nickname = nickName;
                    PocketColonyDirector.getInstance().setRoomUserProfile(mid1, user);
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugManager.printError(e.toString());
                }
                break;

            case ON_NATIVEVIEW_VISIBLE: {

                // Applies only when the activity class is exactly AvatarActivity, not a subclass.
                // A value of 1 hides the Android views and shows the GL view; any other value does
                // the reverse.
                int visibleTogVal = (int) args[1];

                if (visibleTogVal == 1) {
                    if (mActivity.getClass().equals(AvatarActivity.class)) {
                        mActivity.onAndroidViewVisible(false);
                        mActivity.setGLViewVisibleToggle(true);
                    }
                } else {
                    if (mActivity.getClass().equals(AvatarActivity.class)) {
                        mActivity.onAndroidViewVisible(true);
                        mActivity.setGLViewVisibleToggle(false);
                    }
                }
                break;
            }

            case ON_MONTHLY_STAGE: {
                // Stage 2 opens the monthly stage detail page and stage 1 does nothing. Any other
                // value ends the popup, checks messages again and restarts the cached activity.
                int menuingStage = (int) args[1];

                if (menuingStage == 2) {
                    String status = (String) args[0];
                    DebugManager.printLog("[MonthlyStage] json + " + status);

                    HashMap<String, Object> dics3 = null;
                    try {
                        dics3 = (HashMap<String, Object>) JsonUtil.parseJson(status);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // All four fields arrive as strings and are parsed to int; 1 means true for
                    // plus_level and for star_stage.
                    int this_month_stage_no = Integer.parseInt((String) dics3.get("this_month"));
                    int last_month_stage_no = Integer.parseInt((String) dics3.get("last_month"));

                    int plus_level2 = Integer.parseInt((String) dics3.get("plus_level"));
                    int star_stage2 = Integer.parseInt((String) dics3.get("star_stage"));
                    boolean plus_level = (plus_level2 == 1) ? true : false;
                    boolean star_stage = (star_stage2 == 1) ? true : false;

                    Bundle b = new Bundle();
                    b.putString("url", Util.getDanaStageDetailUrl());
                    b.putBoolean("from_donashop", true);
                    b.putInt("this_month_stage_no", this_month_stage_no);
                    b.putInt("last_month_stage_no", last_month_stage_no);
                    b.putBoolean("donashop_royalplus", plus_level);
                    b.putBoolean("star_stage_on", star_stage);
                    showDialog(58807, b);
                } else if (menuingStage == 1) {
                    // 何もしない
                } else {
                    nowShowingPopup = false;
                    try {
                        checkCommonMessage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PocketColonyDirector.getInstance().restartCachedActivity(mActivity);
                }
                break;
            }

            case ON_ITEMDIRECTSHOP_PURCHASE_START:

                // Free items go straight to the event shop screen, and paid ones go through the
                // age check first. Both return under 37745 and are reported from
                // itemDirectShopData.
                itemDirectShopData = (PlantM.Data) PocketColonyDirector.getInstance().getObjectFromDataJson((String) args[0], PlantM.Data.class);

                if (itemDirectShopData.isfree) {
                    Intent intentDirectShop = new Intent(mActivity,
                            GoogleEventShopActivity.class);
                    intentDirectShop.putExtra("ba_o_purchase", itemDirectShopData);
                    intentDirectShop.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(intentDirectShop, 37745);
                } else {
                    Intent donaShopIntent = new Intent(mActivity,
                            AgeConfirmActivity.class);
                    donaShopIntent.putExtra(
                            "data_key_event", true);
                    donaShopIntent.putExtra(
                            "ba_o_purchase",
                            itemDirectShopData);
                    donaShopIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(donaShopIntent, 37745);
                }

                break;
            case ON_DONA_WONDERCOLONY_START:
            case ON_BUY_DONA_PACK_START: {
                // The two start actions share one path. The pack data goes to the age check with
                // data_key_donapack and returns under 37745.
                itemDirectShopData = (PlantM.Data) PocketColonyDirector.getInstance().getObjectFromDataJson((String) args[0], PlantM.Data.class);
                Intent donashoppackIntent = new Intent(mActivity, AgeConfirmActivity.class);
                donashoppackIntent.putExtra("data_key_donapack", true);
                donashoppackIntent.putExtra("ba_o_donapack", itemDirectShopData);
                donashoppackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(donashoppackIntent, 37745);
                break;
            }

            case ON_BUY_SUBSCRIPTION_START: {

                // Subscription start also returns under 37745, but it does not change
                // itemDirectShopData.
                BillM.Data data = (BillM.Data) PocketColonyDirector.getInstance().getObjectFromDataJson((String) args[0], BillM.Data.class);

                Intent subscriptionIntent = new Intent(mActivity, AgeConfirmActivity.class);
                subscriptionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                subscriptionIntent.putExtra("data_key_subscription", true);
                subscriptionIntent.putExtra("ba_o_subscription", data);
                startActivityForResult(subscriptionIntent, 37745);

                break;
            }

            case ON_RESTORE_SUBSCRIPTION_START:
                SubsBillingUtility.retryChargeDonaAction(mActivity);
                break;

            case ON_OPEN_EBIZ_RULE_WEB: {
                // The rule and settlement pages both open in dialog 58807 in dona shop mode, with
                // URLs from l_link_specific and l_link_funds.
                String url2 = getString(R.string.l_link_specific);

                Bundle bs = new Bundle();
                bs.putString("url", url2);
                bs.putBoolean("from_donashop", true);
                showDialog(58807, bs);
                break;
            }

            case ON_OPEN_SETTLEMENT_WEB: {
                String url3 = getString(R.string.l_link_funds);

                Bundle bsd = new Bundle();
                bsd.putString("url", url3);
                bsd.putBoolean("from_donashop", true);
                showDialog(58807, bsd);
                break;
            }

            case ON_FRIENDINVITE_VIA_LINE: {
                DebugManager.printLog("ON_FRIENDINVITE_VIA_LINE");
                // ba_friendinvite_type 1 and 2 choose between the two invite flows of
                // FriendInviteActivityV2.
                Intent inviteLine = new Intent(mActivity, FriendInviteActivityV2.class);
                inviteLine.putExtra("ba_friendinvite_type", 1);
                startActivity(inviteLine);
                break;
            }

            case ON_FRIENDINVITE_VIA_MAIL: {
                DebugManager.printLog("ON_FRIENDINVITE_VIA_MAIL");
                Intent inviteMail = new Intent(mActivity, FriendInviteActivityV2.class);
                inviteMail.putExtra("ba_friendinvite_type", 2);
                startActivity(inviteMail);
                break;
            }

            case ON_OPEN_FRIENDREQUEST:
                DebugManager.printLog("ON_OPEN_FRIENDREQUEST - " + args[0]);
                try {
                    // Opens the follow message screen with mid, nickname and from; each defaults
                    // to 0 or empty text when missing. The result comes back under request code 9.
                    Map<String, Object> params = JsonUtil.parseJson((String) args[0]);
                    int mid1 = params.containsKey("mid") ? (int) params.get("mid") : 0;
                    String nickName = params.containsKey("nickname") ? (String) params.get("nickname") : "";
                    int from = params.containsKey("from") ? (int) params.get("from") : 0;

                    FriendM.FriendItem item = new FriendM.FriendItem();
                    item.mid = mid1;
                    item.nickname = nickName;
                    item.from = from;

                    Intent fFrom = new Intent(mActivity, InputFollowMessageActivity.class);
                    fFrom.putExtra("ba_user_info", item);
                    startActivityForResult(fFrom, 9);
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugManager.printError(e.toString());
                }
                break;

            case ON_CONCIERGE_STATUS_CHANGED:
                DebugManager.printLog("ON_CONCIERGE_STATUS_CHANGED - " + args[0]);
                try {
                    // Each flag becomes true only when its key is present and true, and endtime is
                    // parsed from its text form. The values are written only if startup auth data
                    // exists.
                    boolean inService = false;
                    boolean termExpired = false;
                    boolean expiredConfirm = false;
                    long endtime = 0;

                    Map<String, Object> params = JsonUtil.parseJson((String) args[0]);
                    if (params.containsKey("inService") && (boolean) params.get("inService")) {
                        inService = true;
                    }
                    if (params.containsKey("termExpired") && (boolean) params.get("termExpired")) {
                        termExpired = true;
                    }
                    if (params.containsKey("expiredConfirm") && (boolean) params.get("expiredConfirm")) {
                        expiredConfirm = true;
                    }

                    if (params.containsKey("endtime")) {
                        endtime = Long.parseLong(params.get("endtime").toString());
                    }

                    StartUpAuthM authM = PocketColonyDirector.getInstance().getStartUpAuth();
                    if (authM != null) {
                        authM.conciergeTermExpired = termExpired;
                        authM.conciergeExpireConfirmed = expiredConfirm;
                        authM.conciergeTermEndTime = endtime;
                        authM.conciergeInService = inService;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugManager.printError(e.toString());
                }
                break;
            case ON_DOWNLOAD_PROGRESS:
                DebugManager.printLog("ON_DOWNLOAD_PROGRESS " + (Integer) args[1]);
                mActivity.onDownloadProgress((Integer) args[1]);
                break;
            case ON_NEWBIE_LOGINBONUS_AND_TWITTER: {
                // 新規ログインボーナスツイッターリンクを開く
                Uri url = Uri.parse("https://twitter.com/example_game");
                // Opens the fixed page in an external browser, then reports isSuccess 1 to the
                // native layer.
                Intent intentnBrowser = new Intent(Intent.ACTION_VIEW, url);
                startActivity(intentnBrowser);

                // 結果をネイティブ側に返す
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_NEWBIE_LOGINBONUS_AND_TWITTER_RESULT.value(), "{\"isSuccess\":1}");
                break;
            }

            case ON_SHARE_WITH_SNS:
                DebugManager.printLog("twitter", "88888 ON_SHARE_WITH_SNS : " + args[0]);
                try {
                    HashMap<String, Object> decorateInfo = null;
                    try {
                        // The share data sits under data in the JSON; its decopicpath and msg are
                        // passed to the activity's send share.
                        decorateInfo = (HashMap<String, Object>) JsonUtil.parseJson(new JSONObject((String) args[0]).getString("data"));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    String decoImgPath = (String) decorateInfo.get("decopicpath");
                    DebugManager.printLog("twitter", "88888 ON_SHARE_WITH_SNS picPath : " + decoImgPath);
                    String decoImgMsg = (String) decorateInfo.get("msg");
                    mActivity.shareWithActionSend(decoImgMsg, decoImgPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugManager.printError(e.toString());
                }
                break;

            case ON_SHARE_WITH_SNS_POKECOLL:
                try {
                    HashMap<String, Object> decorateInfo2 = null;
                    try {
                        decorateInfo2 = (HashMap<String, Object>) JsonUtil.parseJson(new JSONObject((String) args[0]).getString("data"));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    String decoImgPath = (String) decorateInfo2.get("decopicpath");
                    DebugManager.printLog("twitter", "88888 ON_SHARE_WITH_SNS_POKECOLL picPath : "
                            + decoImgPath);
                    String decoImgMsg = (String) decorateInfo2.get("msg");

                    // Posts only when the message is non-empty, with a space appended to the text.
                    if (decoImgMsg.length() > 0) {
                        String shareBody = decoImgMsg + " ";
                        DebugManager.printLog("888888 --------- shareBody = " + shareBody + " ---------");

                        mActivity.shareWithNativeTwitter(shareBody, decoImgPath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugManager.printError(e.toString());
                }
                break;
            // WebのネイティブアクションAPI
            case ON_WEB_NATIVE_ACTION:
                mActivity.onWebNativeAction((String) args[0]);
                break;

            case ON_SAVE_CAPTURE_TO_ALBUM : {
                // The loading overlay is shown and hidden around a synchronous save. On
                // Marshmallow or later, the save runs only when checkAndRequestPermmision returns
                // true for write storage under code 108.
                showLoading(true,"");

                String photoPath = "";
                try {
                    DebugManager.printLog("----------- args[0] = " + args[0] + " ----------");
                    JSONObject jObj = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(String.valueOf(args[0]));
                    photoPath = jObj.getString("imgpath");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(photoPath.length() > 0){
                    if (Util.hasMarshmallow()) {
                        if(PermissionUtil.checkAndRequestPermmision(mActivity,
                                108,
                                "android.permission.WRITE_EXTERNAL_STORAGE")) {
                            savePhotoExternalAndInsertGallery(photoPath);
                        }
                    }else{
                        savePhotoExternalAndInsertGallery(photoPath);
                    }
                }

                showLoading(false,"");
                break;
            }
            case ON_OPEN_INQUIRY: {
                // Skipped while the activity is finishing.
                Intent inquiry = new Intent(mActivity.getBaseContext(), InquiryActivity.class);
                if(!mActivity.isFinishing()) {
                    mActivity.startActivity(inquiry);
                }
                break;
            }

            case ON_OPEN_INQUIRY_REBORN: {
                Intent inquiryReborn = new Intent(mActivity.getBaseContext(), InquiryActivity.class);
                inquiryReborn.putExtra("reborn", true);
                if(!mActivity.isFinishing()) {
                    mActivity.startActivity(inquiryReborn);
                }
                break;
            }
            default:
                DebugManager.printWarning("Unknown action ... action:" + action.name());
                break;
        }
    }

	
	
	
	
	
	/**
	 * Opens the pet planet shopping list for one item parsed from JSON. A parse failure returns
	 * without opening anything. The result comes back under 37675 with PET_ITEM_PLANET_FOR_GEI.
	 */
	public void openPlanetShoppingList(final String aJsonStr){
		CommonItemM.CommonItemList aDatalist = new CommonItemM.CommonItemList(); 
		CommonItemM aData = null;

		try{
			aData = (CommonItemM)JsonUtil.parseJson(aJsonStr, CommonItemM.class);
		}catch(final Exception e){
			e.printStackTrace();
		}
		
		if(aData != null){
			aDatalist.add(aData);
		}
		
		if(aDatalist.size() <= 0){
			return;
		}
		
		// Marks the item with the current planet. Example: planet ordinal 3 gives btype P3.
		aData.btype = "P"+PocketColonyDirector.getInstance().getPlanetType().ordinal();
		
		final Intent aIntent = new Intent(getBaseContext(), CommonListActivity.class);
		aIntent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.PET_SHOPPING_PLANET_LIST);
		aIntent.putExtra("ba_shopping_list", aDatalist);
		aIntent.putExtra("ba_check_list", true);
		aIntent.putExtra("ba_item_type", PC_Variables.ITEM_TYPE.PET_ITEM_PLANET_FOR_GEI);
		aIntent.putExtra("ba_shop_mode", true);
		startActivityForResult(aIntent, 37675);
	}
	
	/**
	 * One-item payment list sent as ROOM_ITEM_OTHER, so its result reports isShop, paymentType and
	 * items to the native layer. The item count can be changed according to changablecount.
	 */
	public void openPlanetShoppingPaymentOne(final String aJsonStr)
	{
		CommonItemM.CommonItemList aDatalist = new CommonItemM.CommonItemList(); 
		CommonItemM aData = null;
		try{
			aData = (CommonItemM)JsonUtil.parseJson(aJsonStr, CommonItemM.class);
			
		}catch(final Exception e){
			e.printStackTrace();
		}
		
		if(aData != null){
			aDatalist.add(aData);
		}
		
		if(aDatalist.size() <= 0){
			return;
		}
		
		final Intent aIntent = new Intent(getBaseContext(), CommonListActivity.class);
		aIntent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SHOPPING_LIST);
		aIntent.putExtra("ba_shopping_list", aDatalist);
		aIntent.putExtra("ba_item_type", PC_Variables.ITEM_TYPE.ROOM_ITEM_OTHER);
		
		aIntent.putExtra("ba_shop_is_food", aData.isfood);
		aIntent.putExtra("ba_shop_mode", true);
		aIntent.putExtra("ba_need_callback", true);
		
		aIntent.putExtra("ba_shop_use_item_count", true);
		aIntent.putExtra("ba_shop_changeable_item_count", aData.changablecount);
		
		aIntent.putExtra("ba_payment_type", aData.paymentType);
		startActivityForResult(aIntent, 37675);

	}
	
	/**
	 * Turns the native title, body, buttonTitles and cancelButtonIndex into a variable-button
	 * dialog. Example: three titles with cancel index 2 give tags 0, 1 and 2 and colors positive,
	 * positive, negative.
	 */
	private void openUISelect(final String aJsonStr)
	{
		HashMap<String, Object> aData = null;

		try
		{
			aData = (HashMap<String, Object>)JsonUtil.parseJson(aJsonStr);
		}
		catch(final Exception e)
		{
			e.printStackTrace();
		}
		
		final String aTitle  = (String)aData.get("title");
		final String aBody   = (String)aData.get("body");
		final ArrayList<String> aButtonTitles = (ArrayList<String>)aData.get("buttonTitles");
		final int			    nButtonCount  = aButtonTitles.size();
		final String			aButtonNames[] = new String[nButtonCount];
		final String			aButtonTags[]  = new String[nButtonCount];
		final int				aButtonColors[] = new int[nButtonCount];
		final int				nCancelButtonIndex = (Integer)aData.get("cancelButtonIndex");
		
		final Bundle			aNotificationVariable = NotificationVariableDialog.makeBundle(aTitle, aBody);
		
		for(int i = 0; i < nButtonCount; i++)
		{
			aButtonNames[i] = aButtonTitles.get(i);
			aButtonTags[i]  = "" + i;
			
			if(i != nCancelButtonIndex)
			{
				aButtonColors[i] = R.drawable.btn_pop_positive_378_x;
			}
			else
			{
				aButtonColors[i] = R.drawable.btn_pop_negative_378_x;
			}
		}
		aNotificationVariable.putStringArray("buttonNames", aButtonNames);
		aNotificationVariable.putStringArray("buttonTags",  aButtonTags);
		aNotificationVariable.putIntArray("buttonColors",  aButtonColors);
		
		aNotificationVariable.putInt("userdata", 58817);
		// The whole parsed map goes along as userdata2, so the answer can return params and reach
		// the right ALI_SET_ID.
		aNotificationVariable.putSerializable("userdata2", aData);
		showDialog(58783, aNotificationVariable);
	}

	/**
	 * Sends SET_CHECK_NETWORK_COMPLETE only when the network check passes.
	 */
	public void checkMaintenance()
	{
		if(Util.checkNetworkStatus(getBaseContext(), true) == true)
		{
			JNIInterface.networkRestored(ColonyInterfaceDef.ALI_SET_ID.SET_CHECK_NETWORK_COMPLETE.value(), "");
		}
	}
	
	public void openDiskNotEnoughPopup()
	{
		final String aStr = getString(R.string.l_disk_space_not_enough2);
		// Popup id 37718 is the one that handlePopupButtons answers with diskcheckFinished.
		showDialog(58764, NotificationDialog.makeBundle(getString(R.string.m_rsc_download), aStr, 1, 37718));
	}
	
	/**
	 * The VIP help, VIP point help and dona stage help pages all open web dialog 58807 on a URL
	 * from resources, with from_donashop false.
	 */
	protected void showHowToBeVipPopup()
	{
		final Bundle bundle = new Bundle();
		bundle.putString("url", getString(R.string.VIP_INFO_URL));
		bundle.putBoolean("from_donashop", false);
		
		showDialog(58807, bundle);
	}
	
	protected void showAboutVipPointPopup()
	{
		final Bundle bundle = new Bundle();
		bundle.putString("url", getString(R.string.DONASTAGE_POINT_URL));
		bundle.putBoolean("from_donashop", false);
		
		showDialog(58807, bundle);
	}
	
	protected void showDonaStagePopup()
	{
		final Bundle bundle = new Bundle();
		bundle.putString("url", getString(R.string.DONASTAGE_INFO_URL));
		bundle.putBoolean("from_donashop", false);
		
		showDialog(58807, bundle);
	}
	

	/**
	 * Looks only inside the current screen view and returns null while no screen view is set.
	 */
	protected View findViewById(final int aId) {
		if (mMyScreen==null)
			return null;
		return mMyScreen.findViewById(aId);
	}

	
	/**
	 * Every dialog in this class passes through here, and none opens once the activity is
	 * finishing.
	 */
	protected void showDialog(final int id, final Bundle args) {
		if (!mActivity.isFinishing()) {
			mActivity.showDialog(id, args);
		}
	}
	
	protected void startActivity(final Intent intent) {
		mActivity.startActivity(intent);
	}


	protected void startActivityForResult(final Intent intent, final int requestCode) {
		mActivity.startActivityForResult(intent, requestCode);
	}

	protected void finish() {
		mActivity.finish();
	}
	
	protected String getString(final int resId) {
		return mActivity.getString(resId);
	}
	
	
	protected String getString(final int resId, final Object... formatArgs) {
		return mActivity.getString(resId, formatArgs);
	}

	
	protected Drawable getDrawable(final int id) {
		return mActivity.getResources().getDrawable(id);
	}
	
	protected void pushUserInterface(final PC_Variables.ScreenId id, final Bundle args) {
		mActivity.pushUserInterface(id, args);
	}
	
	protected void pushUserInterface(final PC_Variables.ScreenId id) {
		mActivity.pushUserInterface(id, null);
	}
	
	protected void replaceUserInterface(final PC_Variables.ScreenId id) {
		mActivity.replaceUserInterface(id, null);
	}
	
	protected void setUserInterface(final PC_Variables.ScreenId id, final Bundle args) {
		mActivity.setUserInterface(id, args);
	}
	
	protected void goBackScreen() {
		goBackScreen(true);
	}
	
	protected void goBackScreen(final boolean checkCommonMessage) {
		DebugManager.printLog("----######---- goBackScreen ------------");
		mActivity.goBackScreen(checkCommonMessage);
	}
	
	protected void showLoading(final boolean aStart, final String aMessage, final int aType){
		mActivity.showLoading(aStart, aMessage, aType);
	}
	
	/**
	 * The default loading type is 1.
	 */
	protected void showLoading(final boolean aStart, final String aMessage){
		mActivity.showLoading(aStart, aMessage, 1);
	}
	
	protected Context getBaseContext(){
		return mActivity.getBaseContext();
	}
	protected void runOnUiThread(Runnable r){
		mActivity.runOnUiThread(r);
	}
	protected void setBackgroundAssetFilename(View v, String name)
	{
		mActivity.setBackgroundAssetFilename(v, name);
	}
	
	/**
	 * Shows at most one pending message per call, in priority order: welcome back, VIP stage
	 * result, login bonus, monthly stage, then the general queue. The check stops at the first
	 * item it shows or forwards to the native layer.
	 */
	public void checkCommonMessage() throws Exception {
		
		// While the tutorial is unfinished and __QUEST_FIX_2017_ENABLED is on, no message is
		// checked at all.
		if (PocketColonyDirector.__QUEST_FIX_2017_ENABLED && !PocketColonyDirector.getInstance().startUpAuth.istutorialfinish)
		{
			DebugManager.printLog("NOTE: \u30c1\u30e5\u30fc\u30c8\u30ea\u30a2\u30eb\u4e2d\u306f\u5168\u3066\u306e\u30e1\u30c3\u30bb\u30fc\u30b8\u8868\u793a\u3092\u6b62\u3081\u308b");
			return;
		}
		
		
		
		PocketColonyDirector.PLANET_TYPE aPlanetType = PocketColonyDirector.getInstance().getPlanetType();

		DebugManager.printLog("---------- checkCommonMessage ---------");
		
		final PocketColonyDirector director = PocketColonyDirector.getInstance();
		
		final boolean enableCheckMessage = director.getIsCheckCommonMessage();

		// The shown-popup count starts from 0 on every call, even when a guard returns right
		// after.
		director.lastShownPopupCount = 0;
		
		// Returns while a check is running, a popup is open, the director has checks suspended, or
		// checking is disabled.
		if (nowCheckingMessage || nowShowingPopup || director.isNowNoCheckCommonMessage || !enableCheckMessage) {
			return;
		}
		
		// A pending inner link move goes first; messages wait until it has been handled.
		if(PocketColonyDirector.getInstance().innerLinkMove != null)
		{
			return;
		}
		
		// On screens other than PLANET and ROOM, an open sub-layer blocks the check.
		if (mMyScreenId != PC_Variables.ScreenId.PLANET && mMyScreenId != PC_Variables.ScreenId.ROOM &&
				director.getCurrentSubLayer() != JNIInterface.ALI_SUB_LAYER_ID.SUB_LAYER_NONE) {
			nowCheckingMessage = false;
			DebugManager.printLog("---------- checkCommonMessage CHECK : CHECK SCREEN ---------");
			return;
		}
		
		
		
		// Messages are shown only on the main, fishing, cat and dog planets.
		if (director.getPlanetType() != PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_MAIN &&
			director.getPlanetType() != PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_FISHING &&
			director.getPlanetType() != PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_CAT &&
			director.getPlanetType() != PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_DOG) {
			nowCheckingMessage = false;
			DebugManager.printLog("---------- checkCommonMessage CHECK : CHECK PLANET TYPE ---------");
			return;
		}
		
		if (director.getPlanetSelectMode() == PocketColonyDirector.PLANET_SELECT_MODE.PLANET_SELECT_MODE_WARP) {
			nowCheckingMessage = false;
			DebugManager.printLog("---------- checkCommonMessage CHECK : CHECK WARP ---------");
			return;
		}

		// Set here and cleared on every return path below.
		nowCheckingMessage = true;

		director.checkCommonMessageAll();

		CommonMessageM message = null;
		// The welcome back dialog 58813 is shown only on the main planet, and it is counted.
		if (aPlanetType == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_MAIN) {
			if (director.getWelcomBackMessage() != null) {
				showDialog(58813, null);
				nowShowingPopup = true;
				nowCheckingMessage = false;
				director.lastShownPopupCount++;
				
				return;
			}
		}
		
		// VIP stage result. Stage number 7 is removed without being shown; any other stage is sent
		// to the native layer as SET_SHOW_MONTHLY_STAGE and removed from the director.
		donaStageDataMessage = PocketColonyDirector.getInstance().getDonaStageInfoFromCommonMessage(PocketColonyDirector.VIP_STAGE_RESULT_INFO);
		if (donaStageDataMessage != null && donaStageDataMessage.data != null) {
			String str = "";
			
			DownloadM dm = new DownloadM();
			ArrayList<DownloadM> downloadList = new ArrayList<DownloadM>();
		
			
			nowCheckingMessage = false;

			if (donaStageDataMessage.data.bef_stage.stage_no == 7) {
				PocketColonyDirector.getInstance().removeDonaStage(donaStageDataMessage.data, donaStageDataMessage.code);
				showLoading(false, "");
				return;
			}
			
			try
			{
				str = JsonUtil.makeJson(donaStageDataMessage.data);
			}
			catch (final Exception e) {
				e.printStackTrace();
			}
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_MONTHLY_STAGE.value(), str);
			PocketColonyDirector.getInstance().removeDonaStage(donaStageDataMessage.data, donaStageDataMessage.code);
			
			donaStageDataMessage = null;
			return;
		}
		
		if (aPlanetType == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_MAIN) {
			final CommonMessageM loginBonuseMessage = director.getLoginBonusMessage();
			if (loginBonuseMessage != null) {
				// With good sleep mode on and the place not a room, the login bonus is held back
				// and the check ends.
				if (PocketColonyDirector.getInstance().getGoodSleepMode() == true && !(PocketColonyDirector.getInstance().getGoodSleepMode() == true && PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM)) {
					nowCheckingMessage = false;
					return;
				}

				if (loginBonuseMessage.data != null) {
					// The native login bonus starts only when there is at least one bonus unit.
					if (loginBonuseMessage.data.bonuses != null && loginBonuseMessage.data.bonuses.length > 0) {
						final String aBonusMessage = PocketColonyDirector.getInstance().makeStringWithObjValueWithoutData(loginBonuseMessage.data);
						JNIInterface.startLoginBonus(aBonusMessage);
						nowShowingPopup = true;
						director.lastShownPopupCount++;
						CommonMessageM.CommonMessageData.LoginBonusUnit unit = loginBonuseMessage.data.bonuses[0];
						if (unit.cells != null && unit.cells.length > 0) {
							// When the first unit's step equals its cell count,
							// pk_key_loginbonus_done is saved as true. Example: stepno 7 with 7
							// cells saves true, and stepno 6 with 7 cells does not.
							if (unit.stepno == unit.cells.length) {
								ResourcesUtil.saveBoolPreference("pk_key_loginbonus_done", true);
							}
						}
					}
				}

				nowCheckingMessage = false;
				return;
			}
		}

		// Monthly VIP stage info goes to the native layer the same way, but without the stage 7
		// exception.
		donaStageDataMessage = PocketColonyDirector.getInstance().getDonaStageInfoFromCommonMessage(PocketColonyDirector.VIP_STAGE_MONTHLY_INFO);
		if (donaStageDataMessage != null && donaStageDataMessage.data != null) {
			nowCheckingMessage = false;
			String str = "";
			
			try
			{
				str = JsonUtil.makeJson(donaStageDataMessage.data);
			}
			catch (final Exception e) {
				e.printStackTrace();
			}
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_MONTHLY_STAGE.value(), str);
			PocketColonyDirector.getInstance().removeDonaStage(donaStageDataMessage.data, donaStageDataMessage.code);
			
			donaStageDataMessage = null;
			return;
		}

		// The director may refuse to start processing the queue; then nothing more is shown in
		// this call.
		if (!director.startProcessingCommonMessage()) {
			nowCheckingMessage = false;
			return;
		}

		// Until the first common message pass is done, quest start messages are skipped
		if (ResourcesUtil.isContainPreference("pk_first_common_message")
				&& ResourcesUtil.loadBoolPreference("pk_first_common_message") == false)
		{
			DebugManager.printLog("DEBUG: checkCommonMessage > getNextCommonMessage");
			// Inside the own room on the PLANET screen, getNextCommonMessage gets true; everywhere
			// else it gets false.
			message = (director.isMyRoom() == true && mMyScreenId == PC_Variables.ScreenId.PLANET) ? director.getNextCommonMessage(true) : director.getNextCommonMessage(false);
		}
		else
		{
			DebugManager.printLog("DEBUG: checkCommonMessage > !PREF_KEY_FIRST_COMMON_MESSAGE / getNextCommonMessageWithoutQuestStart");
			message = director.getNextCommonMessageWithoutQuestStart();
			
			if (message == null)
			{
				// Once the queue without quest starts is empty, the first pass is over. Both
				// preferences become false, so later calls read the full queue.
				ResourcesUtil.saveBoolPreference("pk_first_common_message", false);
				
				ResourcesUtil.saveBoolPreference("pk_after_tutorial", false);
			}
		}

		// Messages that cannot be shown are pulled and skipped. A message that is shown is pulled,
		// and the loop stops.
		while (message != null) {
			DebugManager.printObject(message, new String[]{"------------ message ------------"});

			// The stamina limit message needs a non-empty appEventUrl. Without one the loop stops
			// and the message stays in the queue.
			if (PocketColonyDirector.QUEST_STATUS_STAMINA_GAUGE_LIMIT_UP.equals(message.code)) {
				if (PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.appEventUrl != null
						&& PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.appEventUrl.length() > 0) {
					final Bundle bundle = new Bundle();
					final String urlStr = PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.appEventUrl;
					final String title = getString(R.string.m_energy_up_title);
					String content;
					// At the cap, the max text is used; below it, the text also gives the friend
					// count needed for the next raise.
					if (message.data.afterStomachMax == message.data.stomachMaxLimit)
					{
						content = getString(R.string.m_energy_up_msg_max, message.data.friendCnt, PocketColonyDirector.getInstance().getMyUserProfile().nickname, message.data.afterStomachMax);
					}
					else
					{
						content = getString(R.string.m_energy_up_msg, message.data.friendCnt, PocketColonyDirector.getInstance().getMyUserProfile().nickname, message.data.afterStomachMax, message.data.nextFriendCnt);
					}
					String titleEnc   = "";
					String contentEnc = "";
					
					try {
						// URLEncoder turns spaces into +, so + is swapped for %20. Example: Energy
						// up becomes Energy%20up before it goes into the URL.
						titleEnc = URLEncoder.encode(title, "UTF-8");
						titleEnc = titleEnc.replaceAll("\\+", "%20");
						contentEnc = URLEncoder.encode(content, "UTF-8");
						contentEnc = contentEnc.replaceAll("\\+", "%20");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					// The #TITLE# and #CONTENT# placeholders in the event URL receive the encoded
					// texts.
					bundle.putString("url", urlStr.replace("#TITLE#", titleEnc).replace("#CONTENT#", contentEnc));
					bundle.putString("title", title);
					bundle.putString("pathfrom", "noticepopup");
					bundle.putLong("noticeid", message.data.infoseq);
					showDialog(58816, bundle);
					
					nowShowingPopup = true;
					
					director.pullCommonMessage();
				}
				break;
			}
			else if (message.code.equals("P_REVIEWPOPUP") == true) {
				// Review and general popups are shown only on the main planet; on other planets
				// they fall through, are pulled and are skipped.
				if (aPlanetType == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_MAIN) {
					JNIInterface.showReviewPopup(message.data.popkind);
					nowShowingPopup = true;
					
					director.pullCommonMessage();
					break;
				}
			}
			else if (message.code.equals("P_GENERALPOPUP") == true) {
				if (aPlanetType == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_MAIN) {
					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GENERALPOPUP_INFO.value(), message.data.filename);
					nowShowingPopup = true;
					
					director.pullCommonMessage();
					break;
				}
			}
			else if (message.code.equals(PocketColonyDirector.QUEST_STATUS_TICKETEGG_GET) == true) {
				String str = "";
				// Example: eggid 5 gives {"eggid":5}.
				str = "{\"eggid\":"+message.data.eggid+"}";
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SHOW_TICKETEGG_GET.value(), str);
				nowShowingPopup = true;
				
				director.pullCommonMessage();
				break;
			}
			else if (message.code.equals(PocketColonyDirector.QUEST_STATUS_EMAILREGIST_POPUP) == true) {
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SHOW_EMAILREGIST_POPUP.value(), "{}");
				nowShowingPopup = true;

				director.pullCommonMessage();
				break;
			}
			else if (message.code.equals(PocketColonyDirector.QUEST_STATUS_FRIENDINVITE_POPUP) == true) {
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SHOW_FRIENDINVITE_POPUP.value(), "{}");
				nowShowingPopup = true;
				
				director.pullCommonMessage();
				break;
			}
			else if (message.code.equals(PocketColonyDirector.QUEST_STATUS_AI_FRIEND_RECOMMEND) == true) {
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SHOW_FRIENDRECOMMEND.value(), "{}");
				nowShowingPopup = true;

				director.pullCommonMessage();
				break;
			}
			else if (message.code.equals(PocketColonyDirector.QUEST_STATUS_CONCIERGE_BYE) == true) {
				
				// Concierge bye. If the expiry is unconfirmed and the user is in a room, the
				// message stays queued without being shown. Missing auth data or an already
				// confirmed expiry drops it, and otherwise it is shown.
				final StartUpAuthM um = director.getStartUpAuth();
				if ((um!=null) && um.conciergeExpireConfirmed==false)
				{
					if (director.getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM)
					{
						break;
					}
				}
				else
				{
					director.pullCommonMessage();
					break;
				}
				
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SHOW_CONCIERGE_BYE.value(), "");
				nowShowingPopup = true;
				
				director.pullCommonMessage();
				break;
			}

			// Message codes with no handler above are discarded here.
			director.pullCommonMessage();

			if (ResourcesUtil.isContainPreference("pk_first_common_message")
					&& ResourcesUtil.loadBoolPreference("pk_first_common_message") == false)
			{
				message = (director.isMyRoom() == true && mMyScreenId == PC_Variables.ScreenId.PLANET) ? director.getNextCommonMessage(true) : director.getNextCommonMessage(false);
			}
			else
			{
				message = director.getNextCommonMessageWithoutQuestStart();
				
				if (message == null)
				{
					ResourcesUtil.saveBoolPreference("pk_first_common_message", false);
					
					ResourcesUtil.saveBoolPreference("pk_after_tutorial", false);
				}
			}
		}

		// Counted once for each call in which a popup was flagged inside the loop.
		if (nowShowingPopup) {
			director.lastShownPopupCount++;
		}

		nowCheckingMessage = false;
	}






    /**
     * Reports eating to the server with the selected item number and count. On success, on the UI
     * thread, the menu and screen return, the stomach is recomputed and pushed, and messages are
     * checked. On failure an error dialog appears and the menu and screen return.
     */
    public void eatFoodComplete() {

        DebugManager.printLog("----------- eatFoodComplete eatnum = " + selectedFood_eatnum + " -----------");
        //食べログ送信へ
        FoodThread foodThread = new FoodThread("/rpc/food/eat");
        foodThread.addParam("itemno", selectedFood_itemno);
        foodThread.addParam("count", selectedFood_eatnum);
        foodThread.setCompleteListener(new PocketColonyListener(mActivity, true) {
            @Override
            protected void onComplete(JsonResultModel mainhash, Object obj) {

                if (mainhash.isSuccess()) {
                    mActivity.runOnUiThread(() -> {
                        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_MENU.value(), "");

                        mMyScreen.setVisibility(View.VISIBLE);

                        StomachVo vo = PocketColonyDirector.getInstance().getStomach();
                        int now = 0;

                        if(vo!=null) {

                            long currentTime = System.currentTimeMillis() / 1000;
                            long basetime = vo.getRegenerateBaseTime();
                            long bindedClientTime = PocketColonyDirector.getInstance().getBindedClientTime();
                            long systemTime = PocketColonyDirector.getInstance().getSystemTime();
                            long past = vo.getPast_second();
                            // Same elapsed-time formula as updateNowStomach.
                            basetime = currentTime - basetime - bindedClientTime + systemTime + past;

                            // A negative elapsed time returns before the stomach push and before
                            // the message check.
                            if (basetime < 0) {
                                return;
                            }

                            {
                                // Example: 600 s elapsed at rate 300 adds 2 to the stored stomach,
                                // which is then capped at the maximum.
                                now = (int) (basetime / vo.getRate());
                                now = vo.getStomach() + now;
                            }

                            if (now >= vo.getStomachMax()) {
                                now = vo.getStomachMax();
                            }

                            StomachVo new_stomach_info = new StomachVo();
                            new_stomach_info.setStomach(now);
                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_STOMACH_CHANGED.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(new_stomach_info));
                        }

                        try {
                            checkCommonMessage();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                } else {
                    mActivity.runOnUiThread(() -> {
                        showDialog(58764,
                                NotificationDialog.makeBundle(
                                        "",
                                        ErrorMessageUtil.makeErrorMessage(mainhash)));
                        mMyScreen.setVisibility(View.VISIBLE);

                        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_MENU.value(), "");
                    });
                }
            }

        });

        foodThread.start();
    }

    /**
     * Sends the recipe, the skill and the cook point to the server. A successful reply with a body
     * marks the server half of cooking done; a failure shows an error and makes the screen visible
     * again.
     */
    public void cookCompleteSend() {

        CookThread cookThread = new CookThread("/rpc/cook/complete");
        cookThread.addParam("recipeid", selectedRecipe);
        cookThread.addParam("skillid", use_skillid);
        // The cook point is cookpoint times rate, so 30 times 2 sends 60.
        cookThread.addParam("cookpnt", cookProcModel.point.cookpoint * cookProcModel.point.rate);
        cookThread.setCompleteListener(new PocketColonyListener(mActivity, false) {

            @Override
            protected void onComplete(JsonResultModel mainhash, Object obj) {

                if (mainhash.isSuccess() && obj != null) {

                    mActivity.runOnUiThread(() -> {

                        cookSendCompleteFlag = true;
                        if (cookAnimationCompleteFlag == true) {
                            cookComplete();
                        }

                    });
                } else {
                    mActivity.runOnUiThread(() -> {
                        showDialog(58764,
                                NotificationDialog.makeBundle(
                                        "",
                                        ErrorMessageUtil.makeErrorMessage(mainhash)));

                        mMyScreen.setVisibility(View.VISIBLE);
                    });
                }
            }

        });
        cookThread.start();
    }

    /**
     * Runs at most once per cooking, guarded by cookCompleteFlag, because both halves may try to
     * call it.
     */
    private void cookComplete() {

        if (cookCompleteFlag == true) {
            return;
        }

        cookCompleteFlag = true;

        showRecipeGet();
    }

    /**
     * If a recipe was earned, the recipe-get scene comes first. The native layer answers with
     * ON_RECIPE_GET_COMPLETE, which goes on to showCookPoint while isCook is set.
     */
    private void showRecipeGet() {
        if (recipe_get_flg == true) {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_RECIPE_GET.value(), PocketColonyDirector.getInstance().makeStringWithBoolValue(true));
        } else {
            showCookPoint();
        }
    }

    private void showCookPoint() {
        // Zero or negative points skip the points scene and go straight to the eat menu.
        int cookpnt = cookProcModel.point.cookpoint * cookProcModel.point.rate;
        if (0 < cookpnt) {
            CookPointM vo = new CookPointM();
            vo.point = cookpnt;
            vo.isGift = false;
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_COOKPOINT.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(vo));
        } else {
            showEatMenu();
        }
    }

    private void showEatMenu() {
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DISP_EAT_MENU.value(), "");
    }

    /**
     * Builds the gift list for the cooked item with makecount entries at price 0, and opens the
     * gift sender under request code 37697.
     */
    private void presentFoodAfterCook() {
        ArrayList<CommonItemM> gift_list = new ArrayList<>();

        CommonItemM vo = new CommonItemM();

        for (int i = 0; i < makecount; i++) {
            vo.count = 1;
            vo.price = 0;
            vo.ui_checked = true;
            vo.itemno = selectedFood_itemno;
            vo.itemtype = selectedFood_itemtype;
            vo.btype = "R";
            vo.itemname = foodName;
            vo.newyn = "N";
            gift_list.add(vo);
        }

        Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
        intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SEND_GIFT_LIST);
        intent.putExtra("ba_shopping_list", gift_list);
        intent.putExtra("ba_item_type", PC_Variables.ITEM_TYPE.ROOM_ITEM_OTHER);
        intent.putExtra("ba_check_list", false);
        intent.putExtra("ba_after_cook", true);
        intent.putExtra("ba_food_recipe_id", selectedRecipe);
        intent.putExtra("ba_food_cook_point_willget", cookProcModel.point.presentpoint);
        intent.putExtra("ba_food_make_count", makecount);

        startActivityForResult(intent, 37697);
    }

    /**
     * Hides the food, shows the screen again and checks messages.
     */
    public void saveFood() {
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_HIDE_FOOD.value(), "");
        mMyScreen.setVisibility(View.VISIBLE);

        try {
            checkCommonMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isNowInnerLink is read and cleared on every dismissal. For the osirase popup 58832,
     * show_next is false when the popup was opened from an inner link and true otherwise.
     */
    public void onDismissDialog(int dialog_type) {

        boolean is_innerlink_osirase = PocketColonyDirector.getInstance().isNowInnerLink;
        PocketColonyDirector.getInstance().isNowInnerLink = false;

        switch (dialog_type) {

            case 58832:
                if (is_innerlink_osirase) {
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OSIRASE_POPUP_END.value(), "{\"show_next\":false}");
                } else {
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OSIRASE_POPUP_END.value(), "{\"show_next\":true}");
                }
                break;

            default:
                break;

        }
    }

    //アラーム(満腹度Max更新のみ)セット
    public void setFullPowerAlarm() {

        // Schedules a wake-up alarm for the time the stomach reaches its maximum. It returns early
        // when the stomach is already full, either by the stored value or after adding the elapsed
        // time. Any exception, missing stomach data included, is swallowed.
        try {

            String title = getString(R.string.m_alarm_title);
            String message = getString(R.string.m_alarm_full_power_svc);

            Intent alarm_intent = new Intent(mActivity, AlarmBroadcastReceiver.class);
            alarm_intent.putExtra("title", title);
            alarm_intent.putExtra("msg", message);

            // FLAG_CANCEL_CURRENT drops a previous alarm intent, so only the newest schedule
            // stays.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, 0, alarm_intent, PendingIntent.FLAG_CANCEL_CURRENT);

            AlarmManager am = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);

            StomachVo vo = PocketColonyDirector.getInstance().getStomach();

            if (vo.getStomach() >= vo.getStomachMax()) {
                // 既にゲージMaxなので処理不要
                return;
            }

            long currentTime = System.currentTimeMillis() / 1000;
            long basetime = vo.getRegenerateBaseTime();
            long bindedClientTime = PocketColonyDirector.getInstance().getBindedClientTime();
            long systemTime = PocketColonyDirector.getInstance().getSystemTime();
            long past = vo.getPast_second();
            basetime = currentTime - basetime - bindedClientTime + systemTime + past;

            int now = (int) (basetime / vo.getRate());
            now = vo.getStomach() + now;

            if (now >= vo.getStomachMax()) {
                // 既にゲージMaxなので処理不要
                return;
            }

            DebugManager.printLog("---------- max = " + vo.getStomachMax() + " now = " + vo.getStomach() + " rate = " + vo.getRate() + " past = " + basetime + " -------------");

            // Remaining seconds are the missing points times the rate, minus the time already
            // elapsed. Example: stomach 40, max 50, rate 180 and 300 s elapsed give 1800 - 300 =
            // 1500 s, set 1,500,000 ms from now.
            long fullpower_rest_time = (vo.getStomachMax() - vo.getStomach()) * vo.getRate();
            fullpower_rest_time -= basetime;

            {

                fullpower_rest_time *= 1000;
                long alarmTime = System.currentTimeMillis() + fullpower_rest_time;
                DebugManager.printLog("------------ fullpower_rest_time = " + fullpower_rest_time + " ------------");
                am.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            }
        } catch (Exception e) {}
    }

    /**
     * Sets the startup screen in place of the current one.
     */
    public void doStartup() {
        DebugManager.printLog("----------------- AbstractBaseUIHandler doStartup -----------------");
        setUserInterface(PC_Variables.ScreenId.STARTUP, null);
    }

    private void openProfileDialog() {
        openProfileDialog(false, 0);
    }

    /**
     * A mid of 0 or less means the own profile.
     */
    private void openProfileDialog(boolean isSelf, int mid) {

        if (0 >= mid) {
            mid = PocketColonyDirector.getInstance().getMyMid();
        }

        mActivity.fetchAndOpenProfileDialog(mid, false, true, isSelf);
    }

    private void moveToInviteScreen() {
        DebugManager.printLog("TMP_OPEN_INVITE");
        Intent intent = new Intent(mActivity, FriendInviteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void moveToFashionFeverScreen() {
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_FASHION_FEVER.value(), "");
    }

    private void moveToInteriorFeverScreen() {
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_INTERIOR_FEVER.value(), "");
    }

    private void moveToNotifyScreen() {
        Intent intent = new Intent(mActivity, CommonListActivity.class);
        intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.NOTICE_LIST);
        startActivityForResult(intent, 37744);

        // Opening the list clears the notice badge and saves it.
        BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
        if (badge != null) {
            if (badge.noticeFlag) {
                badge.noticeFlag = false;

                BadgeUtil.getInstance().saveBadgeInfo(badge);

                // On planet ordinal 5 the cleared badge is also set back into BadgeUtil.
                if (5 == PocketColonyDirector.getInstance().getPlanetType().ordinal()) {

                    BadgeUtil.getInstance().setBadgeInfo(badge);
                }
            }
        }
    }

    /**
     * Opens the notice list at the type given by the link's n parameter.
     */
    private void moveToAppointNotice(InnerLinkM innerLinkM) {

        Intent intent = new Intent(mActivity, CommonListActivity.class);
        intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.NOTICE_LIST);
        intent.putExtra("ba_type", innerLinkM.paramhash.get("n"));
        startActivityForResult(intent, 37744);

        BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
        if (badge != null) {
            if (badge.noticeFlag) {
                badge.noticeFlag = false;

                BadgeUtil.getInstance().saveBadgeInfo(badge);
            }
        }
    }

    private void moveToSettingScreen() {
        Intent intent = new Intent(mActivity, CommonListActivity.class);
        intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SETTING);
        startActivityForResult(intent, 37719);
    }

    private void openFriendList() {

        // Gated by the friend menu setting; the result returns under 37719, like the settings
        // screen.
        if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.friend) {

            Intent intent = new Intent(mActivity, CommonListActivity.class);
            intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.FRIENDS_LIST);
            startActivityForResult(intent, 37719);
        } else {
            // 使用制限
            ServiceHelper.showMenuAlert();
        }
    }

    private void openFriendlyRanking() {

        // Opening the ranking clears the received-dona badge first.
        if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.friendlyranking) {
            // バケツのバッジ消す
            BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
            if (badge != null) {

                badge.recvDonaFlag = false;
                BadgeUtil.getInstance().saveBadgeInfo(badge);
            }

            startActivity(new Intent(mActivity, FriendRankingActivity.class));
        } else {
            // 使用制限
            ServiceHelper.showMenuAlert();
        }
    }

    private void openMyNews() {

        if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.timeline) {

            Intent intent = new Intent(mActivity, CommonListActivity.class);
            intent.putExtra("is_from_mynews", true);
            intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.MYNEWS_LIST);
            intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);
            startActivityForResult(intent, 37719);
            BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
            if (badge != null) {
                if (badge.mynewsFlag) {
                    badge.mynewsFlag = false;
                    BadgeUtil.getInstance().saveBadgeInfo(badge);
                }
            }
        } else {
            // 使用制限
            ServiceHelper.showMenuAlert();
        }
    }

    /**
     * Picks the board owner. JSON with defaultMessage targets the current room owner and carries
     * that message. JSON without it must give mid and nickname. Empty input or a parse error
     * targets the room owner.
     */
    private void openBbs(String args) {

        DebugManager.printLog("-------- command = " + args + " --------");

        int userId = 0;
        String nickname = "";
        String defaultMessage = "";
        if (null != args && 0 != args.length()) {
            try {
                JSONObject json = new JSONObject(args);
                if (json.has("defaultMessage")) {
                    defaultMessage = json.getString("defaultMessage");
                    userId = PocketColonyDirector.getInstance().getRoomMid();
                    nickname = PocketColonyDirector.getInstance().getRoomUserProfile().nickname;
                } else {
                    userId = json.getInt("mid");
                    nickname = json.getString("nickname");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                userId = PocketColonyDirector.getInstance().getRoomMid();
                if(null != PocketColonyDirector.getInstance().getRoomUserProfile()) {
                    nickname = PocketColonyDirector.getInstance().getRoomUserProfile().nickname;
                }
            }
        } else {
            userId = PocketColonyDirector.getInstance().getRoomMid();
            if(null != PocketColonyDirector.getInstance().getRoomUserProfile()) {
                nickname = PocketColonyDirector.getInstance().getRoomUserProfile().nickname;
            }
        }

        Intent intent = new Intent(mActivity, BoardActivity.class);
        intent.putExtra("ba_userid", userId);
        intent.putExtra("ba_nickname", nickname);
        intent.putExtra("ba_default_message", defaultMessage);
        startActivityForResult(intent, 37719);

        BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
        if (badge != null) {
            if (badge.mybbsFlag) {
                badge.mybbsFlag = false;
                BadgeUtil.getInstance().saveBadgeInfo(badge);
            }
        }
    }

    /**
     * vipui is set when the theme equals the VIP thread theme ordinal, and fromwrite is true for
     * every call of this method.
     */
    private void openAllBbs(int catid, String cat_name, int theme, int pokeshot_auth) {
        BbsM.CategoryList category = new BbsM.CategoryList();
        category.catid = catid;
        category.cat_name = cat_name;
        category.pokeshot_auth = pokeshot_auth;

        Intent intent = new Intent(mActivity, CommonListActivity.class);

        intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.BOARDSUB_LIST);
        intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);
        intent.putExtra("vipui", theme == PC_Variables.BBS_THREAD_THEME.VIP.ordinal());
        intent.putExtra("CATEGORY", category);
        intent.putExtra("fromwrite", true);//掲示板から来ていることを保持しておく
        startActivityForResult(intent, BoardActivity.BOARD_CHANGED);
    }

    private void openVisitorList() {

        if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.visitorlist) {
            // Sends {"type":"main"} to open the visitor list.
            StringBuffer sb = new StringBuffer();
            sb.append("{")
                    .append("\"type\"").append(":").append("\"main\"")
                    .append("}");

            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_VISITOR_LIST.value(), sb.toString());
        } else {
            // 使用制限
            ServiceHelper.showMenuAlert();
        }
    }


    /**
     * The static roomInventoryBootFlag is passed on and then reset, so it applies to a single
     * opening.
     */
    private void openDonaShop() {
        //年齢チェックActivity
        Intent intent = new Intent(mActivity, AgeConfirmActivity.class);
        intent.putExtra("data_key_room_inv", roomInventoryBootFlag);
        intent.putExtra("data_key_dona", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 37724);
        roomInventoryBootFlag = false;
    }

    /**
     * A non-empty JSON args[0] opens that user's profile, unless the room owner is a staff id; a
     * parse error opens nothing. Null args or an empty args[0] open the own profile.
     */
    private void openProfile(Object... args) {
        if (args != null) {
            if(!TextUtils.isEmpty((String)args[0])) {
                // 相手のプロフ開こうとした
                if (PocketColonyDirector.isStrictStaffID(PocketColonyDirector.getInstance().getRoomMid())) {
                    return;
                }

                int mid = 0;
                try {
                    JSONObject json = new JSONObject((String) args[0]);
                    mid = json.getInt("mid");

                    mActivity.fetchAndOpenProfileDialog(mid, !(mMyScreenId == PC_Variables.ScreenId.ROOM));
                } catch (JSONException e) {
                    e.printStackTrace();

                    // 取得できなかったらなにもしない
                }

                return;
            }
        }

        // 自分のプロフ
        openProfileDialog();
    }

    /**
     * json must be an Integer planet number; it is stored both as an int and as text.
     */
    private void openInvPetList(Object json) {
        Bundle bundle = new Bundle();
        bundle.putString("ba_pet_shop_type", "pet");
        bundle.putInt("ba_pet_planet_no", (int) json);

        bundle.putString("json", json.toString());

        pushUserInterface(PC_Variables.ScreenId.PET_CHANGE_PET, bundle);
    }

    /**
     * The event page URL is webUrl and newEventUri joined with a slash.
     */
    private void openEventWeb() {

        String webPath = PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.webUrl;
        PocketColonyDirector.getInstance();
        //イベント表記(new入)
        String newevent = PocketColonyDirector.getInstance().getPlanetInfo().badge.newEventUri;
        Intent intent = new Intent(getBaseContext(), CustomWebViewActivity.class);
        intent.putExtra("url", String.format(Locale.getDefault(), "%s/%s", webPath, newevent));
        startActivity(intent);
    }

    /**
     * Each web helper picks its own dialog id: 58825 for full-screen web, 58826 for a game, 58830
     * for an extended game and 58807 for a plain page.
     */
    private void openFullScreenWeb(String url, boolean isMuteBgm,boolean isCloseWhenBackPressed) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("mutebgm", isMuteBgm);
        bundle.putBoolean("close_when_backpressed",isCloseWhenBackPressed);
        bundle.putBoolean("from_donashop", false);
        showDialog(58825, bundle);
    }

    private void openFullScreenWebGame(String url, boolean isMuteBgm) {
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putBoolean("mutebgm", isMuteBgm);
        bundle.putBoolean("from_donashop", false);
        showDialog(58826, bundle);
    }

    private void openFullScreenWebGameEx(String url, boolean isMuteBgm) {
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putBoolean("mutebgm", isMuteBgm);
        bundle.putBoolean("from_donashop", false);
        showDialog(58830, bundle);
    }

    private void openWeb(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("from_donashop", false);
        showDialog(58807, bundle);
    }

    private void openNativeWeb(String url, boolean isMuteBgm) {

        DebugManager.printLog("------- openNativeWeb url = " + url + " ----------");
        runOnUiThread(() -> {

            mActivity.showNativeWeb(url);
        });
    }

    /**
     * Inner Link
     * @param innerLink
     */
    public boolean openInnerLink(InnerLinkM innerLink) {
        // Returns false for null input, the menu help and policy links, the quest lists and
        // unknown links. Most other links return true once their move or screen request has been
        // issued.
        if (innerLink == null) {
            return false;
        }

        DebugManager.printObject(innerLink, new String[]{"------------- openInnerLink innerLink -----------"});

        // Show-room link. The redirect keys are put into the director, with planetmid first inside
        // a room and warpto first elsewhere, and then ServiceHelper.moveInnerLink carries out the
        // move.
        if ("planet/showroom".equals(innerLink.link)) {
            int nPlanetMid = innerLink.getDecryptedInt(9);
            //---リダイレクト処理---
            PocketColonyDirector director = PocketColonyDirector.getInstance();
            // Clears any earlier pending move before the new keys are added.
            director.innerLinkMove = null;

            if (PocketColonyDirector.getInstance()
                    .getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM) {
                director.addMoveLink("planetmid", nPlanetMid);

                director.addMoveLink("warpto", 1);
                director.addMoveLink("roommid", nPlanetMid);
            } else {
                director.addMoveLink("warpto", 1);
                director.addMoveLink("planetmid", nPlanetMid);

                director.addMoveLink("roommid", nPlanetMid);
            }

            ServiceHelper.moveInnerLink();

        } else if ("planet/showplanet".equals(innerLink.link)) {
            //---リダイレクト処理---
            PocketColonyDirector director = PocketColonyDirector.getInstance();
            int nPlanetMid = innerLink.getDecryptedInt(9);
            director.innerLinkMove = null;

            if (PocketColonyDirector.getInstance()
                    .getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM) {
                director.addMoveLink("planetmid", nPlanetMid);
                director.addMoveLink("warpto", 1);
            } else {
                director.addMoveLink("warpto", 1);
                director.addMoveLink("planetmid", nPlanetMid);
            }

            ServiceHelper.moveInnerLink();

        } else if ("planet/home".equals(innerLink.link)) {

            PocketColonyDirector director = PocketColonyDirector.getInstance();
            int nPlanetMid = innerLink.getDecryptedInt(director.getMyMid());
            int nWarpTo = 1;
            // The warp target comes from p and is limited to 1 to 5; for example, p=7 or p=0 falls
            // back to 1. A non-numeric p throws.
            if (innerLink.paramhash != null && innerLink.paramhash.containsKey("p")) {
                nWarpTo = Integer.parseInt(innerLink.paramhash.get("p"));
                if (nWarpTo <= 0 || nWarpTo > 5) {
                    nWarpTo = 1;
                }
            }
            director.innerLinkMove = null;

            // Outside a room and not warping to 2, warpto goes first; otherwise planetmid goes
            // first.
            if ( PocketColonyDirector.getInstance().getPlaceType() != PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM && nWarpTo != 2 ) {
                director.addMoveLink( "warpto", nWarpTo );
                director.addMoveLink( "planetmid", nPlanetMid );
            } else {
                director.addMoveLink( "planetmid", nPlanetMid );
                director.addMoveLink( "warpto", nWarpTo );
            }

            ServiceHelper.moveInnerLink();

        } else if ("planet/room".equals(innerLink.link)) {
            PocketColonyDirector director = PocketColonyDirector.getInstance();
            int nPlanetMid = innerLink.getDecryptedInt(director.getMyMid());
            director.innerLinkMove = null;

            if (PocketColonyDirector.getInstance()
                    .getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM) {
                director.addMoveLink("planetmid", nPlanetMid);
                director.addMoveLink("roommid", nPlanetMid);
            } else {
                director.addMoveLink("warpto", 1);
                director.addMoveLink("planetmid", nPlanetMid);
                director.addMoveLink("roommid", nPlanetMid);
            }

            ServiceHelper.moveInnerLink();

        } else if ("planet/myroom".equals(innerLink.link)) {
            PocketColonyDirector director = PocketColonyDirector.getInstance();
            //---myRoomCheck---
            CDMRoomManager roomManager = director.getCDMRoomManager();
            // Own room: the user's own room list is made active at room 1, saved room info is
            // dropped, and the own mid is visited.
            roomManager.activateMine();
            roomManager.getActive().setActiveRoomNo(1);

            director.savedRoomInfo = null;

            ServiceHelper.doVisitRoom(director.getMyMid());

        } else if ("shop/list".equals(innerLink.link)) {
            PocketColonyDirector director = PocketColonyDirector.getInstance();
            director.innerLinkMove = null;
            String targetShop = "";
            if (innerLink.paramhash.containsKey("s")) {
                targetShop = innerLink.paramhash.get("s");
            }
            int jumpToEventPage;
            // Page p applies only to the gacha or empty shop target, and every other target jumps
            // to page 1. Example: s=gacha, p=3, t=4 sends warpto 3, gacha 0, themeid 4 and
            // gachakind 0.
            if (("gacha".equals(targetShop) || "".equals(targetShop)) && innerLink.paramhash.containsKey("p")) {
                // only gacha/ list need
                String sPage = innerLink.paramhash.get("p");
                jumpToEventPage = Integer.parseInt(sPage);
            } else {
                jumpToEventPage = 1;
            }
            director.addMoveLink("warpto", jumpToEventPage);

            if ("".equals(targetShop)) {
                director.addMoveLink("shoptop", 0);
            } else if ("gacha".equals(targetShop)) {
                director.addMoveLink("gacha", 0);

                String themeId = "0";
                if (innerLink.paramhash.containsKey("t")) {
                    themeId = innerLink.paramhash.get("t");
                }

                String gachaKind = "0";
                if (innerLink.paramhash.containsKey("gk")) {
                    gachaKind = innerLink.paramhash.get("gk");
                }

                director.addMoveLink("themeid", Integer.parseInt(themeId));
                director.addMoveLink("gachakind", Integer.parseInt(gachaKind));
            } else if ("composite".equals(targetShop)) {
                director.addMoveLink("composite", 0);
            } else if ("luckybag".equals(targetShop)) {
                director.addMoveLink("luckybag", 0);
            } else if ("scratchgacha".equals(targetShop)) {
                director.addMoveLink("scratchgacha", 0);
            } else if ("gachasetticket".equals(targetShop)) {
                director.addMoveLink("gachasetticket", 0);
            } else if ("plant".equals(targetShop)) {
                director.addMoveLink("plant", 0);
            } else if ("interior".equals(targetShop)) {
                director.addMoveLink("interior", 0);
            } else if ("colony".equals(targetShop)) {
                director.addMoveLink("colony", 0);
            } else if ("daily".equals(targetShop)) {
                director.addMoveLink("daily", 0);
            } else if ("collabogacha".equals(targetShop)) {
                director.addMoveLink("collabogacha", 0);
            } else {
                // Unlisted shop names are passed through as their own key.
                director.addMoveLink(targetShop, 0);
            }

            ServiceHelper.moveInnerLink();

            return true;

        } else if ("menu/csform".equals(innerLink.link)) {

            //---お問い合わせ---
            openCSForm();


            return false;

        } else if ("menu/faq".equals(innerLink.link)) {
            // ---よくある質問---
            openFAQ();

            return false;

        } else if ("menu/guide".equals(innerLink.link)) {
            //---ガイド---
            openGuide();


            return false;

        } else if ("menu/guide/termsofuse".equals(innerLink.link)) {
            //---利用規約---
            openUserPolicy();

            return false;

        } else if ("menu/guide/privacypolicy".equals(innerLink.link)) {
            //---プライバシーポリシー---
            openPrivacyPolicy();

            return false;

        } else if ("menu/friendinvitation".equals(innerLink.link)) {
            //---招待---

            moveToInviteScreen();

            return true;

        } else if ("menu/friendlist".equals(innerLink.link)) {
            //---フレンド---

            openFriendList();

            return true;

        } else if ("menu/fashionfever".equals(innerLink.link)) {
            //---ファション---

            moveToFashionFeverScreen();

            return true;

        } else if ("menu/interiorfever".equals(innerLink.link)) {
            //インテリア
            moveToInteriorFeverScreen();

            return true;

        } else if ("notice/list".equals(innerLink.link)) {
            //---おしらせ---

            moveToNotifyScreen();

            return true;

        } else if ("notice/info".equals(innerLink.link)) {
            //---おしらせ---

            moveToAppointNotice(innerLink);

            return true;

        } else if ("donashop/home".equals(innerLink.link)) {

            openDonaShop();

            return true;

        } else if ("timeline/list".equals(innerLink.link)) {
            //みんなの新着
            openMyNews();

            return true;

        } else if ("visitorlist/list".equals(innerLink.link)) {
            //最近来た人
            openVisitorList();

            return true;

        } else if ("bbs/home".equals(innerLink.link)) {
            openBbs("");
            return true;

        } else if ("bbs/category".equals(innerLink.link)) {

            String bbsName = "";
            try {
                // bn is URL-decoded. bc must be present and numeric, while uitheme and pokeshot
                // default to 0.
                bbsName = URLDecoder.decode(innerLink.paramhash.get("bn"), "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            int uiTheme = 0;
            if (innerLink.paramhash.get("uitheme") != null) {
                uiTheme = Integer.parseInt(innerLink.paramhash.get("uitheme"));
            }
            int pokeShot = 0;
            if (innerLink.paramhash.get("pokeshot") != null) {
                pokeShot = Integer.parseInt(innerLink.paramhash.get("pokeshot"));
            }

            openAllBbs(Integer.parseInt(innerLink.paramhash.get("bc")), bbsName, uiTheme, pokeShot);
            return true;

        } else if ("shop/home".equals(innerLink.link)) {
            int scrollY = 0;
            // p is the scroll position for the shop, 0 by default.
            if (innerLink.paramhash != null && innerLink.paramhash.containsKey("p")) {
                scrollY = Integer.parseInt(innerLink.paramhash.get("p"));
            }
            ServiceHelper.openNShop(scrollY, "");

            return true;

        } else if ("quest/list".equals(innerLink.link) || "quest/info".equals(innerLink.link)) {
            // クエスト
            PocketColonyDirector director = PocketColonyDirector.getInstance();
            String invitecode = "";
            // The invite code is empty when auth data is missing.
            if (director.startUpAuth != null) {
                invitecode = director.startUpAuth.invitecode;
            }
            openQuestR2List(PocketColonyDirector.getInstance().getMyMid(), invitecode);

            return false;

        } else if ("pokecole/stylebook".equals(innerLink.link)) {

            openStyleBook(innerLink.getDecryptedInt(PocketColonyDirector.getInstance().getMyMid()));

            return true;


        } else if ("pokecole/home".equals(innerLink.link)) {

            openPokecole();

            return true;


        } else if ("pokecoleinterior/home".equals(innerLink.link)) {

            openPokecoleInterior();

            return true;


        } else if ("happycolo".equals(innerLink.link)) {

            openHappycolo();

            return true;


        } else if ("seedevent".equals(innerLink.link)) {

            openSeedEvent();

            return true;


        } else if ("seedevent2".equals(innerLink.link)) {

            openSeedEvent2();

            return true;


        } else if ("story".equals(innerLink.link)) {

            openStoryEvent();

            return true;
        } else if ("farm".equals(innerLink.link)) {

            openFarm();

            return true;
        } else if ("matsuri".equals(innerLink.link)) {

            openMatsuri();

            return true;


        } else if ("porte".equals(innerLink.link)) {

            openPorte();

            return true;


        } else if ("collabogacha/home".equals(innerLink.link)) {

            try {
                // A missing i parameter throws inside the try, so the gacha is not opened.
                openCollaboGacha((innerLink.paramhash != null && innerLink.paramhash.get("i").length() > 0) ? Integer.parseInt(innerLink.paramhash.get("i")) : 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;


        } else if ("collaboticket/list".equals(innerLink.link)) {


            try {
                openCollaboGachaTicket((innerLink.paramhash != null && innerLink.paramhash.get("i").length() > 0) ? Integer.parseInt(innerLink.paramhash.get("i")) : 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;


        } else if ("shinkeigame/home".equals(innerLink.link)) {

            //---Marshmallowアプリ許可取得---
            if (Util.hasMarshmallow()) {
                //---Marshmallowアプリ許可取得---
                if (PermissionUtil.checkAndRequestPermmision(mActivity, 105, "android.permission.ACCESS_FINE_LOCATION")) {
                    openShinkeiGame();
                }
            } else {
                openShinkeiGame();
            }

            return true;


        } else if ("heartfulgift/home".equals(innerLink.link)) {

            openHeartGift();

            return true;

        } else if ("timemachine/home".equals(innerLink.link)) {

            openTimeMachine();

            return true;

        } else if ("rankingroulette".equals(innerLink.link)) {

            openRankingRoulette();

            return true;

        } else if ("sanriocollabo/web".equals(innerLink.link)) {

            openSanrioCollabo("web");

            return true;

        } else if ("sanriocollabo".equals(innerLink.link)) {

            openSanrioCollabo("");

            return true;

        } else if ("wondercolony".equals(innerLink.link)) {

            openWonderColony();

            return true;

        } else if ("pokeland".equals(innerLink.link)) {

            openPokeLand();

            return true;

        } else if ("mofuevent".equals(innerLink.link)) {

            // Both parameters are optional; invalid values keep 0 and false.
            int nEventNo = 0;
            if (innerLink.paramhash != null && innerLink.paramhash.containsKey("eventno")){
                try {
                    nEventNo = Integer.parseInt(innerLink.paramhash.get("eventno"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            boolean bGotoGacha = false;
            if (innerLink.paramhash != null && innerLink.paramhash.containsKey("gotogacha")){
                try {
                    bGotoGacha = Boolean.parseBoolean(innerLink.paramhash.get("gotogacha"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            openMofuEvent(nEventNo, bGotoGacha);

            return true;

        } else if ("eventcatalog".equals(innerLink.link)) {

            openEventCatalog();

            return true;

        } else if ("sukiquestlist".equals(innerLink.link)) {

            openSukiQuestList();

            return true;

        } else if ("sukiquestarbeit".equals(innerLink.link)) {

            openSukiQuestArbeit();

            return true;

        } else if ("eventaprilfool".equals(innerLink.link)) {

            openEventAprilFool();

            return true;

        } else if ("gachagift".equals(innerLink.link)) {

            int nEventId = 0;
            if (innerLink.paramhash != null && innerLink.paramhash.containsKey("eventid")){
                // eventid must be numeric when present, since it is parsed without a catch.
                nEventId = Integer.parseInt(innerLink.paramhash.get("eventid"));
            }
            openGachaGift(nEventId);

            return true;

        } else if ("medalgacha".equals(innerLink.link)) {

            int nThemeNo = 0;
            if (innerLink.paramhash != null && innerLink.paramhash.containsKey("themeno")){
                try {
                    nThemeNo = Integer.parseInt(innerLink.paramhash.get("themeno"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            int nMedalGachaNo = 0;
            if (innerLink.paramhash != null && innerLink.paramhash.containsKey("medalgachano")){
                try {
                    nMedalGachaNo = Integer.parseInt(innerLink.paramhash.get("medalgachano"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            openMedalGacha(nThemeNo, nMedalGachaNo);

            return true;


        } else if ("moomincollabo".equals(innerLink.link)) {

            boolean bGotoGacha = false;
            if (innerLink.paramhash != null && innerLink.paramhash.containsKey("gotogacha")){
                try {
                    bGotoGacha = Boolean.parseBoolean(innerLink.paramhash.get("gotogacha"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            openMoominCollabo(bGotoGacha);

            return true;

        } else if ("subscriptionshop".equals(innerLink.link)) {

            openSubscriptionShop();

            return true;


        } else if ("recommandfollow".equals(innerLink.link)) {

            openRecommandFollow();
            return true;

        } else if ("artfest".equals(innerLink.link)) {

            openArtfest();

            return true;

        } else if ("fleamarket".equals(innerLink.link)) {

            openFleamarket();

            return true;

        } else if ("galleryshop".equals(innerLink.link)) {

            openGalleryShop();

            return true;

        } else if ("donabox".equals(innerLink.link)) {

            openDonaBox();

            return true;

        } else if ("corotshop".equals(innerLink.link)) {

            openCorotShop();

            return true;

        } else if ("corotsnap".equals(innerLink.link)) {

            openCorotSnap();

            return true;


        } else if ("torikaekko".equals(innerLink.link)) {

            openTorikaekko();

            return true;

        } else if ("vipclub".equals(innerLink.link)) {

            openVipClub();

            return true;

        } else if ("characterexpo".equals(innerLink.link)) {

            openCharacterExpo();

            return true;

        } else if ("donapack".equals(innerLink.link)) {

            openDonaPack();

            return true;

        } else if ("officialmodelmypage".equals(innerLink.link)) {

            // mid defaults to 0 when absent.
            openOfficialModelMyPage((innerLink.paramhash != null && innerLink.paramhash.containsKey("mid")) ? Integer.parseInt(innerLink.paramhash.get("mid")) : 0);

            return true;

        } else if ("officialmodeloffice".equals(innerLink.link)) {

            openOfficialModelOffice();

            return true;

            //エスクロー
        } else if ("toripost".equals(innerLink.link)) {

            openEscrow();

            return true;

        } else if ("capservice".equals(innerLink.link)) {

            openCAPService();

            return true;

        } else if ("showgetfreedona".equals(innerLink.link)) {

            openShowGetFreeDona();

            return true;

        } else if ("questlist".equals(innerLink.link)) {

            openR3QuestList();

            return true;

            //ファションログインボーナス
        } else if ("fashionloginbonus".equals(innerLink.link)) {

            openFashionLoginBonus();

            return true;

            //ニュービーコーデガチャ
        } else if ("newbiecoordigacha".equals(innerLink.link)) {

            openNewbieCoordiGacha();

            return true;

            //チケたま
        } else if ("ticketama/home".equals(innerLink.link)) {

            openTickeTama();

            return true;

        } else if ("vviptop100".equals(innerLink.link)) {

            openVVipTop100();

            return true;

        } else if ("poketalk".equals(innerLink.link)) {

            CmsgServiceLocator.getInstance().startCmsg(this.mActivity);

            return true;

        } else if ("webgame".equals(innerLink.link)) {

            try {

                String linkUrl = "";

                // link is required here; a missing one throws and is caught, so nothing is sent.
                // The decoded link is sent only when it is non-empty.
                if (innerLink.paramhash != null && innerLink.paramhash.get("link").length() > 0) {
                    linkUrl = innerLink.paramhash.get("link");

                    linkUrl = URLDecoder.decode(linkUrl, "UTF-8");
                }


                if (!"".equals(linkUrl)) {
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_WEBGAME.value(), linkUrl);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;

        } else if ("webgamex".equals(innerLink.link)) {
            try {

                String linkUrl = "";

                if (innerLink.paramhash != null && innerLink.paramhash.get("link").length() > 0) {
                    linkUrl = innerLink.paramhash.get("link");

                    linkUrl = URLDecoder.decode(linkUrl, "UTF-8");
                }


                if (!"".equals(linkUrl)) {
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_WEBGAME_EX.value(), linkUrl);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;

        } else if ("nativeweb".equals(innerLink.link)) {
            try {

                String linkUrl = "";

                if (innerLink.paramhash != null && innerLink.paramhash.get("link").length() > 0) {
                    linkUrl = innerLink.paramhash.get("link");

                    linkUrl = URLDecoder.decode(linkUrl, "UTF-8");
                }


                if (!"".equals(linkUrl)) {
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_NATIVEWEB.value(), linkUrl);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;

        } else if ("customweb".equals(innerLink.link)) {
            String linkUrl = "";
            try {
                if (innerLink.paramhash != null) {
                    // link wins over url. The decoded value opens the custom web view even when it
                    // is empty.
                    if (innerLink.paramhash.containsKey("link")) {
                        linkUrl = innerLink.paramhash.get("link");
                    } else if (innerLink.paramhash.containsKey("url")) {
                        linkUrl = innerLink.paramhash.get("url");
                    }

                    linkUrl = URLDecoder.decode(linkUrl, "UTF-8");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            DebugManager.printLog("customweb url=" + linkUrl);
            openCustomeWebView(linkUrl);
            return true;

        } else if ("customwebfull".equals(innerLink.link)) {
            try {

                String linkUrl = "";

                if (innerLink.paramhash != null) {
                    if (innerLink.paramhash.containsKey("link")) {
                        linkUrl = innerLink.paramhash.get("link");
                    } else if (innerLink.paramhash.containsKey("url")) {
                        linkUrl = innerLink.paramhash.get("url");
                    }
                    linkUrl = URLDecoder.decode(linkUrl, "UTF-8");
                }

                if (!"".equals(linkUrl)) {
                    // Builds {"url":"..."} and sends it through the listener as
                    // TMP_OPEN_FULLSCREEN_WEB with -1 as the second argument, so the relative URL
                    // rule of that case applies.
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("{");

                    buffer.append("\"url\":");
                    buffer.append("\"" + linkUrl + "\"");

                    buffer.append("}");

                    this.layerStateListener.onLayerAction(ColonyInterfaceDef.ALSL_ACTION_ID.TMP_OPEN_FULLSCREEN_WEB, buffer.toString(), -1);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;

        } else if ("onlinegacha/open".equals(innerLink.link)) {
            try {
                String channelid = "";
                String themeno = "";
                String category = "";
                String title = "";

                if (innerLink.paramhash != null && innerLink.paramhash.get("cid").length() > 0) {
                    channelid = innerLink.paramhash.get("cid");

                    channelid = URLDecoder.decode(channelid, "UTF-8");
                }

                if (innerLink.paramhash != null && innerLink.paramhash.get("no").length() > 0) {
                    themeno = innerLink.paramhash.get("no");

                    themeno = URLDecoder.decode(themeno, "UTF-8");
                }

                if (innerLink.paramhash != null && innerLink.paramhash.get("ca").length() > 0) {
                    category = innerLink.paramhash.get("ca");

                    category = URLDecoder.decode(category, "UTF-8");
                }

                if (innerLink.paramhash != null && innerLink.paramhash.get("tt").length() > 0) {
                    title = innerLink.paramhash.get("tt");

                    title = URLDecoder.decode(title, "UTF-8");
                }

                // All four parameters must be non-empty, and category and themeno are inserted
                // without quotes. Example: cid abc, no 12, ca 3, tt x give
                // {"channelid":"abc","category":3,"themeno":12,"title":"x"}.
                if (channelid.length() > 0
                        && themeno.length() > 0
                        && category.length() > 0
                        && title.length() > 0) {

                    StringBuffer buffer = new StringBuffer();
                    buffer.append("{");

                    buffer.append("\"channelid\":");
                    buffer.append("\"" + channelid + "\"");
                    buffer.append(",");

                    buffer.append("\"category\":");
                    buffer.append(category);
                    buffer.append(",");

                    buffer.append("\"themeno\":");
                    buffer.append(themeno);
                    buffer.append(",");

                    buffer.append("\"title\":");
                    buffer.append("\"" + title + "\"");

                    buffer.append("}");

                    DebugManager.printLog("onlinegacha", "gacha param : " + buffer.toString());
                    ServiceHelper.checkLinkAndOpenGachaRoom(channelid, buffer.toString());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            return true;

        } else if ("pokecole/result".equals(innerLink.link)) {
            try {

                String eventid = "";
                String eventtitle = "";
                String eventkind = "";

                if (innerLink.paramhash != null && innerLink.paramhash.get("eventid").length() > 0) {
                    eventid = innerLink.paramhash.get("eventid");

                    eventid = URLDecoder.decode(eventid, "UTF-8");
                }

                if (innerLink.paramhash != null && innerLink.paramhash.get("eventtitle").length() > 0) {
                    eventtitle = innerLink.paramhash.get("eventtitle");

                    eventtitle = URLDecoder.decode(eventtitle, "UTF-8");
                }

                if (innerLink.paramhash != null && innerLink.paramhash.get("eventkind").length() > 0) {
                    eventkind = innerLink.paramhash.get("eventkind");

                    eventkind = URLDecoder.decode(eventkind, "UTF-8");
                }

                // All three values are required, and eventid is inserted unquoted. The JSON goes
                // to the native layer 100 ms later.
                if (eventid.length() > 0
                        && eventtitle.length() > 0
                        && eventkind.length() > 0) {

                    StringBuffer buffer = new StringBuffer();
                    buffer.append("{");
                    buffer.append("\"data\":");
                    buffer.append("{");

                    buffer.append("\"eventid\":");
                    buffer.append(eventid);
                    buffer.append(",");

                    buffer.append("\"eventtitle\":");
                    buffer.append("\"" + eventtitle + "\"");
                    buffer.append(",");

                    buffer.append("\"eventkind\":");
                    buffer.append("\"" + eventkind + "\"");

                    buffer.append("}");
                    buffer.append("}");

                    final String json = buffer.toString();

                    Handler handle = new Handler();
                    handle.postDelayed(() -> {

                        if( json != null && json.length() > 3 ) {
                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COORDIEVENT_RESULTPAGE.value(), json);
                        }

                    }, 100);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;

        } else {
            // Unknown links are not handled and return false.
            return false;
        }

        // planet/* links fall through to here
        return true;

    }



    
/**
 * Each opener sends a single JNIInterface.set; most of them post it 100 ms later through a Handler
 * on the calling thread's looper.
 */
private void openHappycolo()
{
    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_HAPPYCOLO.value(), "");
}

private void openSeedEvent()
{
    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_PLANT_EVENT.value(), "");
}

private void openSeedEvent2()
{
    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_PLANT_EVENT2.value(), "");
}

private void openStoryEvent()
{
    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_EVENT_STORY.value(), "");
}

private void openFarm()
{
    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_MINIGAME_FARM.value(), "");
}

private void openMatsuri()
{
    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_MATSURI_EVENT.value(), "");
}

private void openPorte()
{
    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_PORTE.value(), "");
}

/**
 * Gated by the stylebook menu setting. Example: mid 42 sends {"data":{"ownmid": 42}}.
 */
private void openStyleBook(int mid)
{
    if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.stylebook)
    {
        String json = "{\"data\":{\"ownmid\": " + mid + "}}";
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_STYLE_BOOK.value(), json);
    }
    else
    {
        ServiceHelper.showMenuAlert();
    }
}

/**
 * mycode is inserted as a quoted string next to the mid.
 */
private void openQuestR2List(int mid, final String mycode)
{
    if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.questr2)
    {
        String json = "{\"data\":{\"ownmid\": " + mid + ", \"ownmycode\":\"" + mycode + "\" }}";
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_QUEST_R2_LIST.value(), json);
    }
    else
    {
        ServiceHelper.showMenuAlert();
    }
}
    
private void openPokecole()
{
    if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.coordievent)
    {
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_COORDI.value(), "");
    }
    else
    {
        ServiceHelper.showMenuAlert();
    }
}
    
private void openPokecoleInterior()
{
    if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.coordiinterior)
    {
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_COORDI_INTERIOR.value(), "");
    }
    else
    {
        ServiceHelper.showMenuAlert();
    }
}

private void openCampaignGachaTicket()
{
    BadgeM.TicketCampaign gtcampaign = PocketColonyDirector.getInstance().getBadge().gtcampaign;
    if(gtcampaign != null) {
        // The campaign is valid when seqno and schid are non-zero and the current time in ms lies
        // between starttime and endtime. Otherwise a notice is shown and the native layer hides
        // the banner. A null campaign does nothing.
        if(gtcampaign.seqno != 0 && gtcampaign.schid != 0 && gtcampaign.endtime >= System.currentTimeMillis() && gtcampaign.starttime <= System.currentTimeMillis()) {
            Intent intent = new Intent(mActivity, AgeConfirmActivity.class);
            intent.putExtra("data_key_dona", false);
            intent.putExtra("data_key_campaign", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 37720);
        } else {
            showGeneralNotification("", getString(R.string.m_buy_ticket_over_limit));
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_HIDE_GTICKET_CAMPAIGN_BANNER.value(), "");
        }
    }
}
/**
 * Collabo ticket shop through its own age check; the result returns under 37720.
 */
private void openCollaboGachaTicket(final int schid)
{
    Intent intent = new Intent(mActivity, AgeConfirmForCollaboActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra("collabo_schid", schid);
    startActivityForResult(intent, 37720);
            
}

private void openShinkeiGame()
{ 
    // Starts the shinkei game by sending the init command 100 ms later.
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {


            String json = "{\"data\":{\"command\":\"init\"}}";
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COMMAND_SHINKEI_GAME.value(), json);

        }
    }, 100);
}

private void openHeartGift()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {


            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_HEARTFUL_GIFT.value(), "");

        }
    }, 100);
}

private void openTimeMachine()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {


            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_TIMEMACHINE.value(), "");

        }
    }, 100);
}

private void openRankingRoulette()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {


            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_RANKING_ROULETTE.value(), "");

        }
    }, 100);
}

private void openSanrioCollabo(final String collaboParam)
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {


            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_SANRIO_COLLABO.value(), collaboParam);

        }
    }, 100);
}

private void openWonderColony()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_WONDERCOLONY.value(), "");
        }
    }, 100);
}

private void openPokeLand()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {


            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_POKELAND.value(), "");

        }
    }, 100);
}

private void openEventCatalog()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {


            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_EVENT_CATALOG.value(), "");

        }
    }, 100);
}

  
private void openSukiQuestList()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {


            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_SUKIQUEST_LIST.value(), "");

        }
    }, 100);
}
  

private void openSukiQuestArbeit()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_SUKIQUEST_ARBEIT.value(), "");
        }
    }, 100);
}

private void openEventAprilFool()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_EVENT_APRILFOOL.value(), "");
        }
    }, 100);
}

private void openGachaGift(final int eventid)
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            String json = "{\"data\":{\"eventid\":" + eventid + "}}";
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_GACHA_GIFT.value(), json);
        }
    }, 100);
}

private void openMofuEvent(final int eventid, final boolean gotogacha)
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            // Example: eventid 3 with gotogacha true gives {"data":{"eventid":3,
            // "gotogacha":true}}.
            String json = "{\"data\":{\"eventid\":" + eventid + ", \"gotogacha\":" + gotogacha + "}}";
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_MOFU_EVENT.value(), json);
        }
    }, 100);
}

private void openMedalGacha(final int themeno, final int medalgachano)
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            // Example: theme 2 with medal gacha 5 gives {"data":{"medalgachano":5,"themeno":2}}.
            String json = "{\"data\":{\"medalgachano\":" + medalgachano + ",\"themeno\":" + themeno + "}}";
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_MEDAL_GACHA.value(), json);
        }
    }, 100);
}

private void openMoominCollabo(final boolean gotogacha)
{
    // the event id is taken at call time, not when the delayed task runs
    final String json = "{\"data\":{\"eventid\":" + eventid + ", \"gotogacha\":" + gotogacha + "}}";
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_MOOMIN_COLLABO.value(), json);
        }
    }, 100);
}

private void openSubscriptionShop()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_SUBSCRIPTIONSHOP.value(), "");
        }
    }, 100);
}

private void openRecommandFollow()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_RECOMMAND_FOLLOW.value(), "");
        }
    }, 100);
}

private void openArtfest()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_ARTFEST.value(), "");
        }
    }, 100);
}

private void openFleamarket()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_FLEAMARKET.value(), "");
        }
    }, 100);
}

private void openGalleryShop()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_GALLERYSHOP.value(), "");
        }
    }, 100);
}

private void openDonaBox()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_DONABOX.value(), "");
        }
    }, 100);
}

private void openCorotShop()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_COROTSHOP.value(), "");
        }
    }, 100);
}

private void openCorotSnap()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_COROTSNAP.value(), "");
        }
    }, 100);
}

private void openTorikaekko()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_TORIKAEKKO.value(), "");
        }
    }, 100);
}

private void openVipClub()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_VIPCLUB.value(), "");
        }
    }, 100);
}

private void openCharacterExpo()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CHARACTER_EXPO.value(), "");
        }
    }, 100);
}

private void openDonaPack()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_DONAPACK.value(), "");
        }
    }, 100);
}

private void openOfficialModelMyPage(final int mid)
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            String json = "{\"data\":{\"mid\":" + mid + "}}";
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_OFFICIALMODEL.value(), json);
        }
    }, 100);
}

private void openOfficialModelOffice()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_OFFICIALMODEL_OFFICE.value(), "");
        }
    }, 100);
}

private void openEscrow()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_ESCROW.value(), "");
        }
    }, 100);
}

private void openCAPService()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_CAPSERVICE.value(), "");
        }
    }, 100);
}

private void openShowGetFreeDona() {
    // Uses the same OfferWallPlace placement as TMP_OPEN_DONA_GET_WEB.
    tapjoyCallPlacement("OfferWallPlace");

}

private void openR3QuestList()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_QUEST_LIST.value(), "");
        }
    }, 100);

}

private void openFashionLoginBonus()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_FASHIONLOGINBONUS.value(), "");
        }
    }, 100);

}

private void openNewbieCoordiGacha()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_NEWBIECOORDIGACHA.value(), "");
        }
    }, 100);

}

private void openTickeTama()
{
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_TICKETEGG_SHOP.value(), "");
        }
    }, 100);

}
  
private void openVVipTop100() {
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_VVIP_TOP100.value(), "");
        }
    }, 100);
}

private void openCollaboGacha(final int schid){
            // Waits 150 ms instead of the usual 100.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String json = "{\"data\":{\"schid\":" + schid + "}}";
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_COLLABO_GACHA.value(), json);
                }
            }, 150);
}

/**
 * Requests the own profile data, then opens the new form screen or the older dialog 58786,
 * depending on the newcsform menu setting.
 */
private void openCSForm() {
    PocketColonyDirector.getInstance().fetchMyUserProfileData(null);
    if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.newcsform) {
        Intent intent = new Intent(getBaseContext(), InquiryActivity.class);
        startActivity(intent);
    } else {
        Bundle data = new Bundle();
        data.putInt("userdata", 58786);
        showDialog(58786, data);
    }
}

private void openFAQ() {
    Intent intent=new Intent(getBaseContext(), InquiryActivity.class);
    intent.putExtra("faq", true);
    startActivity(intent);
}

private void openGuide() {
    Intent intent=new Intent(getBaseContext(), InquiryActivity.class);
    intent.putExtra("pokecologuide", true);
    startActivity(intent);
}

private void openUserPolicy() {
    Intent intent=new Intent(getBaseContext(), InquiryActivity.class);
    intent.putExtra("userpolicy", true);
    startActivity(intent);
}

private void openPrivacyPolicy() {
    Intent intent=new Intent(getBaseContext(), InquiryActivity.class);
    intent.putExtra("privacypolicy", true);
    startActivity(intent);
}

private void openCustomeWebView(final String url) {
    Intent intent=new Intent(getBaseContext(), CustomWebViewActivity.class);
    intent.putExtra("url", url);
    startActivity(intent);
}



  
/**
 * Osirase popup 58832; its dismissal is answered in onDismissDialog.
 */
private void openOsirasePopup(CommonMessageM result) {
    Bundle data = new Bundle();
    data.putString("title", result.data.title);
    data.putString("desciption", result.data.detail);
    data.putString("pathfrom", "noticepopup");
    data.putLong("noticeid",result.data.infoseq);
    data.putString("noticeurl",result.data.url);
    showDialog(58832, data);
}
    
/**
 * 共通R3ダイアログのハンドルイベント
 * @param event
 * @param request_code
 * @param data
 * @return
 */
public boolean handleDialogEvent(AbstractCommonDialog.OnCommonDialogListener.DialogEvent event, int request_code, Object data)
    {
    // Only INNER_LINK events are handled, and their data must be an InnerLinkM.
    boolean isHandle = false;
        
    DebugManager.printLog("------- handleDialogEvent event_id = " + event + " ----------");
        
    if (event == AbstractCommonDialog.OnCommonDialogListener.DialogEvent.INNER_LINK)
    {
        openInnerLink((InnerLinkM)data);
        isHandle = true;
    }
        
    return isHandle;
}

public void showGeneralNotification(String title, String msg)
{
    Bundle b = null;
    
    b = NotificationDialog.makeBundle(title, msg);
    
    showDialog(58764, b);
}
    
/**
 * 外部ストレージにファイルを保存し、ギャラリーに登録する
 * @param targetPath
 * @return
 */
public String savePhotoExternalAndInsertGallery(String targetPath)
{
    // Copies the image into DCIM when external storage is mounted, or into the external cache
    // otherwise. It then registers the copy in MediaStore, requests a media scan and deletes the
    // source by name from the app's private files. The returned path is set before copying; it is
    // null when mActivity is null.
    String destPath = null;
    
    try
    {
        if (null != mActivity)
        {
            boolean saveToExternal = false;
            
            String extState = Environment.getExternalStorageState();
            if (extState.equals(android.os.Environment.MEDIA_MOUNTED))
                saveToExternal = true;
            
            // The millisecond timestamp keeps the file name unique for each save.
            final String fileName = "pokecolo_captured" + "_" + System.currentTimeMillis() + ".png";
            
            if (saveToExternal)
            {
                String pathRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
                
                File fileRoot = new File(pathRoot);
                
                // mkdir creates only the last level of the directory path.
                if (!fileRoot.exists())
                    fileRoot.mkdir();
                
                destPath = pathRoot + "/" + fileName;
            }
            else
            {
                destPath = mActivity.getExternalCacheDir() + "/" + fileName;
            }
            
            File sourceFile = new File(targetPath);
            File destFile   = new File(destPath);
            
            FileInputStream fis = new FileInputStream(sourceFile);
            FileOutputStream fos = new FileOutputStream(destFile);
            
            FileChannel inCh = fis.getChannel();
            FileChannel outCh = fos.getChannel();
            
            // Copies the whole file in a single channel transfer.
            inCh.transferTo(0, inCh.size(), outCh);
            
            fos.flush();
            
            fis.close();
            fos.close();

            //ギャラリーに保存
            ContentValues image = new ContentValues();
            
            ContentResolver contentResolver = mActivity.getContentResolver();
            
            image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            image.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis() / 1000);
            image.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
            image.put(MediaStore.Images.Media.SIZE, destFile.length());
            image.put(MediaStore.Images.Media.TITLE, destFile.getName());
            image.put(MediaStore.Images.Media.DATA, destFile.getAbsolutePath());
            
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
            
            // Above API 13 a file scan is requested; older versions use the media mounted
            // broadcast.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
            {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(destFile);
                mediaScanIntent.setData(contentUri);
                mActivity.sendBroadcast(mediaScanIntent);
            }
            else
            {
                mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(destFile)));
            }
            
            // 保存し終わった写真ファイルは消す
            mActivity.deleteFile(sourceFile.getName());
        }
    }
    catch (IOException e)
    {
        e.printStackTrace();
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
    
    return destPath;
}

/**
 * 写真を共有するためのインテントを作り、共有先の選択ダイアログを表示する
 */
public void savePhotoAndSharePost(String path) {
    // Builds an image share only when sharepostmsg is non-empty and the file exists. Only
    // CameraUIHandler shows it, either as its own intent list dialog or as a dialog saying no
    // target is available.
    DebugManager.printLog("--------- savePhotoAndSharePost path = " + path + " ---------");
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    
    shareIntent.setType("image/png");
    
    
    PocketColonyDirector director = PocketColonyDirector.getInstance();
    String shareBody = director.getStartUpNoAuth().strings.sharepostmsg;
    DebugManager.printLog("--------- shareBody = " + shareBody + " ---------");
    if(shareBody.length() > 0) {
        DebugManager.printLog("--------- aaaa ---------");
        // literal replacement, so nicknames containing '$' or '\' are inserted as they are
        shareBody = shareBody.replace("#MYNICKNAME#", director.getMyUserProfile().nickname);
        shareBody = shareBody.replace("#HOSTNICKNAME#", director.getRoomUserProfile().nickname);
        shareBody = shareBody.replace("#MYCODE#", director.getMyUserProfile().invitecode);
        String title = director.getStartUpNoAuth().strings.sharepostsubj;
        // An empty subject falls back to a string resource.
        if(title.length() == 0) {
            title = getString(R.string.m_photo_sharing_title);
        }
        shareBody = shareBody + " ";
        
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        
        File videoFile = new File(path);
        DebugManager.printLog("--------- bbbb ----------");
        if (videoFile.exists())
        {
            DebugManager.printLog("------------- capturedPath cache exists = " + path + " --------------- ");
            final Uri imageUri = Uri.fromFile(videoFile);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.setType("image/png");
            
            if(this instanceof CameraUIHandler) {
                CameraUIHandler handler = (CameraUIHandler)this;
                LabeledIntent[] extraIntents = handler.makeChooserIntentList(shareIntent, title);
                if (extraIntents != null && extraIntents.length > 0)
                {
                    handler.showIntentListDialog(title, extraIntents, SOCIAL_SHARING);
                }
                else
                    handler.showNoIntentDialog();
            }
        } 
    }
}


	/**
	 * Runnable that calls initScreen on a handler. prepareBaseData must be called before it runs.
	 */
	public static class Initializer implements Runnable {
		private AbstractBaseUIHandler handler;
		private Bundle args;

		public void prepareBaseData(AbstractBaseUIHandler handler, Bundle args) {
			this.handler = handler;
			this.args = args;
		}

		@Override
		public void run() {
			// With no handler prepared, run does nothing.
			if (handler != null) handler.initScreen(args);
		}
	}


	/**
	 * Builds the screen from its arguments; it is called through Initializer.run.
	 */
	public abstract void initScreen(Bundle bundle);

	public abstract void finalizeScreen();

	public abstract View getView();

	/**
	 * No handler-specific dialogs by default.
	 */
	public Dialog onCreateDialog(int id, Bundle savedInstanceState) {
		return null;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * Empty default for byte buffers from the native layer, reached through layerStateListener.
	 */
	public void onByteBufferFromJNI(final JNIInterface.BYTE_BUFFER_FROM_JNI byteBufferFromJNI, byte[] buffer, int value1, int value2, int value3) {

	}

	/**
	 * Share intent for a file in filesDir/files found by the last path segment; for example,
	 * a/b/c.png looks for files/c.png. The stream and grants are added only if that file exists,
	 * and empty texts are left out.
	 */
	public Intent getShareIntent(String message, String shot_message, String fileURL) {

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");

		if (message.length() > 0) intent.putExtra(Intent.EXTRA_SUBJECT, message);
		if (shot_message.length() > 0) intent.putExtra(Intent.EXTRA_TEXT, shot_message);

		String target = fileURL;
		String[] filePath = target.split("/");
		if (filePath != null && filePath.length > 0) {
			File appDir = new File(getBaseContext().getFilesDir(), "files");
			File file = new File(appDir+"/"+filePath[filePath.length-1]);
			Uri uri = FileProvider.getUriForFile(getBaseContext(), "jp.elbeza.pocketcolony.fileprovider", file);

			if (file.exists()) {
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
		} else {
			return null;
		}

		return intent;
	}

	/**
	 * Starts a dona balance request on the bill service.
	 */
	final void fetchDona() {
		BillThread thread = new BillThread("/rpc/bill/dona/myDonaBalance");
		thread.setCompleteListener(new PocketColonyListener(mActivity, false) {

			@Override
			protected void onComplete(JsonResultModel result, Object userData) {

			}
		});
		thread.start();
	}

	/**
	 * Shows the loading overlay, sets the user info and activity for Tapjoy, then builds the
	 * placement and requests content on the UI thread. A failure or ready content hides the
	 * overlay.
	 */
	private void tapjoyCallPlacement(final String place) {
		showLoading(true, "");
		PocketColonyDirector.getInstance().tapjoySetUserInfo();
		Tapjoy.setActivity(mActivity);

		runOnUiThread(() -> {
			try {
				tjPlacement = Tapjoy.getPlacement(place, new TJPlacementListener() {
					@Override
					public void onRequestSuccess(TJPlacement placement) {

					}

					@Override
					public void onRequestFailure(TJPlacement placement, TJError error) {
						showLoading(false, "");
					}

					@Override
					public void onContentReady(TJPlacement tjPlacement) {
						showLoading(false, "");
						// Content is shown only when it reports ready.
						if (!tjPlacement.isContentReady()) return;

						tjPlacement.showContent();
					}

					@Override
					public void onContentShow(TJPlacement placement) {

					}

					@Override
					public void onContentDismiss(TJPlacement placement) {

					}

					@Override
					public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {

					}

					@Override
					public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
						// Rewards go to the native layer as callback type 2 with the item id and
						// quantity; a finished video is sent as type 1.
						JNIInterface.tapjoyCallback(2, itemId, "", quantity, 0, 0, 0, 0);
					}
				});

				tjPlacement.setVideoListener(new TJPlacementVideoListener() {
					@Override
					public void onVideoStart(TJPlacement placement) {

					}

					@Override
					public void onVideoError(TJPlacement placement, String errorMsg) {

					}

					@Override
					public void onVideoComplete(TJPlacement placement) {
						JNIInterface.tapjoyCallback(1, "", "", 0, 0, 0, 0, 0);
					}
				});

				tjPlacement.requestContent();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}
}
