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

public abstract class AbstractBaseUIHandler {

    public static AbstractBaseUIHandler createUIHandler(PC_Variables.ScreenId screenId, AvatarActivity activity, Bundle savedInstanceState){
        AbstractBaseUIHandler result = null;
        // Every handler creation resets this shared static flag, whatever screen is requested.
        roomInventoryBootFlag = false;

        switch (screenId) {
            // Planet and room screens share one handler type.
            case MAIN_PLANET:
            case MAIN_ROOM:
                result = new MainUIHandler();
                break;

            case GACHA_SHOP://■ガチャショップ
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

        // Screen ids with no case above return null, so callers must check before use.
        if(result != null) {
            result.mMyScreenId = screenId;
            result.mActivity = activity;
        }
        return result;
    }

	private static boolean roomInventoryBootFlag = false;


	protected PC_Variables.ScreenId mMyScreenId;
	protected AvatarActivity mActivity;

	/**
	 * SNS関連
	 */
	public static final int SOCIAL_SHARING = 1251;
	public static final int SOCIAL_SHARING_EVENT = 1252;
	private TJPlacement tjPlacement;
	private CookM.CookProcPublic cookProcModel;

	private ShinkeiGameUtil shinkeiGameUtil = null;

	String 	selectedFood_itemtype = null;
	int 	selectedFood_itemno = 0;
	boolean selectedFood_isfood = false;
	int selectedFood_eatnum = 1;
	int 	makecount = 0;
	int		selectedRecipe = 0;		// 選択レシピID
	int 	use_skillid = 0; 		// 最低のスキルIDレシピのスキルID
	boolean recipe_get_flg = false;

	String  foodName = "";
	boolean isCook = false;
	boolean cookAnimationCompleteFlag = false;
	boolean cookSendCompleteFlag = false;
	boolean cookCompleteFlag = false;

	boolean nowCheckingMessage = false;
	public boolean nowShowingPopup = false;

	private CommonMessageM donaStageDataMessage = null;

	private int now_stomach;

	public int eventid = -1;
	public int shareflag = -1;

	public PC_Variables.ScreenId getCurrentScreenId(){
		return mMyScreenId;
	}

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
     * Returns true when the button was consumed here. The gacha collection button is consumed with
     * no action.
     */
    public boolean handleButtons(View v){
        boolean result;

        result = false;

        switch (v.getId()) {
			case R.id.i_btn_dona_plus:
				Intent intent = new Intent(mActivity, AgeConfirmActivity.class);
				intent.putExtra("data_key_dona", true);
				// CLEAR_TOP with SINGLE_TOP reuses an AgeConfirmActivity already in the task
				// instead of stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);

				result = true;
				break;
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
		boolean result = false;

		// Reported as handled for any button. Only the positive one opens location settings.
		if(popupId == 37764) {
			if(v.getId() == R.id.i_btn_positive){
				Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
			result = true;
        }

		else if(popupId == 37765){
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COMMAND_SHINKEI_GAME.value(), "{\"data\":{\"command\":\"close\"}}");

			result = true;
		}

		else if(popupId == 37749){
			// The tag must be non-null, or equals throws. "ok" leads to the VIP popup, and every
			// button counts as handled.
			if (v.getTag().equals("ok")) {
				showHowToBeVipPopup();
			}
			result = true;
		} else if(popupId == 37687){
			if(v.getId() == R.id.i_btn_positive){
				UserEnergyThread userEnergyThread = new UserEnergyThread("/rpc/userenergy/recoverbydona");
				userEnergyThread.setCompleteListener(new PocketColonyListener(mActivity, true) {
					@Override
					protected void onComplete(JsonResultModel result, Object data) {
						// Loading is hidden on success and on failure. The failure dialog is
						// posted to the UI thread and skipped once the activity is finishing.
						AbstractBaseUIHandler.this.showLoading(false, null);
						if (result.isSuccess()) {
							SoundHelper.playSoundEffects("sounds/SE/common/effect_push.mp3");
						} else {
							AbstractBaseUIHandler.this.runOnUiThread(() -> {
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
			JNIInterface.diskcheckFinished(ColonyInterfaceDef.ALI_SET_ID.SET_CHECK_DISK_COMPLETE.value(), "");
			result = true;
		} else if(popupId == 58817) {
			DebugManager.printLog("-- DID_UI_SELECT --");
			
			// data must be a HashMap holding Integer "cancelButtonIndex" and "ALI_SET_ID" plus
			// "params". The button tag must be a numeric String, or parseInt throws.
			HashMap<String,Object> map = (HashMap)data;

			int selectedIndex = Integer.parseInt((String)v.getTag());
			// Pressing the cancel button is reported to native code as index -1.
			if (selectedIndex == ((Integer)map.get("cancelButtonIndex")).intValue()) {
				selectedIndex = -1;
			}
			int ALI_SET_ID = (Integer)map.get("ALI_SET_ID");

			HashMap <String,Object> dialog_data = new HashMap<String,Object>();
			dialog_data.put("selected", selectedIndex);
			dialog_data.put("params", map.get("params"));
			
			HashMap<String, HashMap> json = new HashMap<String, HashMap>();
			// Sends {"data":{"selected":n,"params":...}}. If building the JSON fails, the error is
			// only printed and native code gets no answer.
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

			if(v.getId() == R.id.i_btn_positive) {
				String photoPath = (String) data;
				if (photoPath != null) {
					savePhotoAndSharePost(photoPath);
				}
			}

			// The camera is re-enabled whichever button was pressed, and whether or not a photo
			// path came with the popup.
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CAMERA_ENABLE.value(), "");

			result = true;

		} else if(popupId == 37712){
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

	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		switch (requestCode){
			// 105 opens the game on grant, and 106 only creates the game helper. A denial of
			// either shows the rationale dialog.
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

	public void showRationalDialog(final int requestCode){
		final NotificationDialog diag = new NotificationDialog(mActivity);
		String message = PermissionUtil.getRationalMessage(getBaseContext(), requestCode);
		diag.prepare(message);
		diag.show();
		// Positive hands off to PermissionUtil. Negative and close only dismiss, leaving the
		// permission ungranted.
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
	public void showRationaleDialog(final int requestCode, final String permission){

			NotificationDialog diag = new NotificationDialog(mActivity);
			String message = PermissionUtil.getRationaleMessage(getBaseContext(), requestCode);
			diag.prepare(message);
			diag.show();
			diag.findViewById(R.id.i_btn_positive).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

						PermissionUtil.checkAndRequestPermmision(mActivity,requestCode,permission);
				}
			});
		}


    public void updateUserPointUI()
    {
		DebugManager.printLog("--------- updateUserPointUI ----------");

        // Stomach
        StomachVo tmp_dto = PocketColonyDirector.getInstance().getStomach();
        UserLevelVo userlevel_dto = PocketColonyDirector.getInstance().getUserLevel();

        // Both stomach and user level must be loaded. Otherwise the startup flow runs instead of
        // the point update.
        if(tmp_dto != null && userlevel_dto != null)
        {
            updateNowStomach(tmp_dto);
			setFullPowerAlarm();
        }
        else {
            doStartup();
        }
    }

	private int previous_stomach = 0;

    private void updateNowStomach(StomachVo tmp_dto) {
        // now_stomach を更新する处理
		
        // 経过时间 = 现在时间- 再生开始时间 -(時刻合わせ)+サーバー时间誤差 _ 増加无効スキルによる時間加算
        long past_second = System.currentTimeMillis()/1000 - tmp_dto.getRegenerateBaseTime()
							- PocketColonyDirector.getInstance().getBindedClientTime()
							+ PocketColonyDirector.getInstance().getSystemTime()
							+ tmp_dto.getPast_second();

		// A negative elapsed time leaves now_stomach and previous_stomach untouched and sends
		// nothing to the native layer.
		if (past_second < 0){
			return;
		}

        // Integer growth of one point per rate seconds. For example, stomach 10, 125 seconds and
        // rate 60 give 10 + 2 = 12, before the cap below.
        now_stomach = tmp_dto.getStomach() + (int) (past_second / tmp_dto.getRate());


        // 増加限界を越える处理
        if( now_stomach >= tmp_dto.getStomachMax() )
            now_stomach = tmp_dto.getStomachMax();

		// The native layer is told only when the value changes. previous_stomach starts at 0, so a
		// first value of 0 is never sent.
		if(now_stomach != previous_stomach) {
			StomachVo vo = new StomachVo();
			vo.setStomach(now_stomach);

			JNIInterface.set(
					ColonyInterfaceDef.ALI_SET_ID.SET_STOMACH_CHANGED.value(),
					PocketColonyDirector.getInstance().makeStringWithObjValue(vo));
		}

		previous_stomach = now_stomach;
    }

	public boolean onBackPressed() {
		DebugManager.printLog("--------- AbstractBaseUIHandler  onBackPressed ---------");

		return false;
	}

	/**
	 * Bridges native avatar-layer callbacks to this handler, requests and image downloads.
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

			new RequestThread(mActivity, appDestination, url, fromSceneId, payload, isGet, isSpecialRequest).runDelegator();
		}

		@Override
		public void onCppRequestDownload(String imageUrl, final String targetPath, final int sceneId) {

			final ImageCacheManager manager = ImageCacheManager.getInstance(mActivity);
			manager.downloadAndSaveToTargetPathFromUrl(imageUrl, targetPath, new ImageCacheManager.OnImageDownloadingListener() {

				@Override
				public void onDownLoadComplete(String url, View view, Bitmap loadedImage) {
					showLoading(false, "");
					// Native code receives the saved target path as UTF-8 bytes, not the image. On
					// failure only the server-error dialog is shown.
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
			// The thumbnail URL is derived from mode before downloading. Completion and failure
			// then behave as for plain downloads.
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
}
