/*
 * Runs a photo screen where the player takes either a scene shot, captured by the native side, or
 * a shot in AR mode, where the avatar image is drawn over a live device-camera picture; the result
 * is then previewed, saved and shared. Commands go out through JNIInterface.set and popScene.
 * Results come back as actions in onRequestUiAction and as numbered messages on myHandler from the
 * camera view. cameraMode and isPreviewMode are shared state that most steps check first.
 * Permission answers arrive in onRequestPermissionsResult, which resumes by request code the step
 * that asked. On entry, preference counters decide which popup appears first.
 */
package jp.elbeza.pocketcolony.activity.avatar;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.adapter.IntentListAdapter;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.util.JsonUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.utility.FileUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.PermissionUtil;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.utility.StringUtil;
import jp.elbeza.pocketcolony.utility.Util;
import jp.elbeza.pocketcolony.view.CameraLayer;
import jp.elbeza.pocketcolony.view.RecyclableButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraUIHandler extends AbstractBaseUIHandler {

  /**
   * Bit flags tested against options from the start bundle; each is a distinct power of two, so
   * they combine with OR, e.g. options 10 (2|8) makes both (options & kOption_DirectlyShot) > 0
   * and (options & kOption_NoPushScene_PrevView) != 0 true.
   */
  private static final int kOption_NoNeedAR = 1;
	
	private static final int kOption_DirectlyShot = 2;
	
	private static final int kOption_NoNeedDeco = 4;
	
	private static final int kOption_NoPushScene_PrevView = 8;
	
  private static final int kOption_NoNeedEventCheck = 128;

	/**
	 * SCENE uses only the image the native side captures; AR also shows the device camera view and
	 * later merges its picture with the avatar image.
	 */
	private static final int CAMERA_MODE_SCENE = 1;
    private static final int CAMERA_MODE_AR = 2;

    /**
     * インテント先で結果を戻るコード
     */
    private static final int ACTIVITY_REQUEST_SNS_CHOOSE = 1252;

    /**
     * The layer action listener is registered here and again in onResume, so native actions reach
     * onRequestUiAction after the screen comes back.
     */
    CameraUIHandler() {
		super();
		// イベントリスナーの登録
		registerLayerActionListener();
	}

	/**
	 * Starts in scene mode; toggleCameraMode flips it, and showPreview, onClose, saveAndShare and
	 * the capture callbacks all branch on it.
	 */
	private int cameraMode = CAMERA_MODE_SCENE;
    /**
     * Set from the "capturedpath" field of ON_CAPTURED_CAMERA; reset to "" first, so a parse
     * failure leaves it empty and no preview is shown. It is the saved file in scene mode and the
     * overlay drawn by composePic in AR mode.
     */
    private String captured_avatar_path = null;
    private boolean isFlashOn = false;
    /**
     * True while the capture preview is up; showPreview returns early when it is set, and onResume
     * does not re-add the camera view while it is set.
     */
    private boolean isPreviewMode = false;
    private boolean onPausedFlg = false;
    /**
     * -1 until a camera id is read; onPause and a direction switch store the current id so
     * addCameraView reopens the same camera.
     */
    private int nowCameraId = -1;
    /**
     * Blocks a second tap on the shutter until onPreviewBackPressed sets it true again.
     */
    private boolean isTakablePhoto = true;
    /**
     * Sent to the preview as imgBgFilePath; "" in scene mode, and in AR mode it stays "" until
     * cameraDone points it at camera_bg.png.
     */
    private String cameraImageFilepath = null;
    private String savedDecoPicPath = null;
    /**
     * Holds the deco path across a storage permission request so case 109 can save it once access
     * is granted.
     */
    private String decoPicPath;

    /**
     * Recreated on each AR open, because an AsyncTask instance can only be executed once.
     */
    private CameraReady cameraReadyTask;

    /**
     * Both lists come from the start bundle and are null when the bundle lacks the key; uriList
     * feeds the event popup queue, read from uriIndex onward.
     */
    private ArrayList<String> eventIdList = null;
    private ArrayList<String> uriList = null;
    private int uriIndex = 0;
    
    /**
     * 自分が今どのイベントのカメラで写真を撮っているのかが記録される(シェアオブジェクト))
     */
    protected String selectedEventId = null;
    /**
     * Cleared each time the share chooser opens and set to the entry the user taps.
     */
    protected LabeledIntent selectedIntent = null;
    /**
     * Filled with the snstype of every snsinfo entry in the last campaign share request; replaced,
     * not appended, on each request.
     */
    protected ArrayList<String> snstypeList = null;

    /**
     * カメラビューからの通知を受け取る
     */
    public Handler myHandler = new Handler() {
        // The Handler is built with no Looper, so it binds to the looper of the thread that
        // constructs this object, and messages run there.
        @Override
        public void handleMessage(Message msg) {
            // 1000 and 1002 both restore the flash and direction buttons for the current camera;
            // 1001 records camera_bg.png as background and opens the preview through cameraDone.
            // Other codes are ignored.
            switch (msg.what) {
                case 1000:
                    DebugManager.printLog("------ MSG_CAMERA_START ----------");
                    resetCameraButton(true);
                    break;
                case 1001:
                    DebugManager.printLog("-----!!!!---- MSG_CAMERA_DONE ----!!!!----");
                    cameraDone();
                    break;
                case 1002:
                    DebugManager.printLog("------ MSG_CAMERA_START_FAIL ----------");
                    resetCameraButton(true);
                    break;
                default:
                    break;
            }
        }
    };
    
	@Override
	public View getView() {
        // Inflated once and cached in mMyScreen; the temporary LinearLayout only supplies layout
        // parameters, and attachToRoot false keeps the view detached from it.
        if (mMyScreen == null) {
            LinearLayout mainFrame = new LinearLayout(mActivity);
            mMyScreen = LayoutInflater.from(mActivity).inflate(R.layout.scr_aui_camera,mainFrame, false);
        }

		return mMyScreen;
	}

	@Override
	public void initScreen(final Bundle bundle){

		DebugManager.printLog("------------ initScreen -------------");
        
        // Resets per-entry state, because the same handler instance may be shown again after a
        // previous visit.
        cameraMode = CAMERA_MODE_SCENE;
        nowCameraId = -1;
        isTakablePhoto = true;

        // iconImageManagerの生成
        if(iconImageManager == null) iconImageManager = ImageCacheManager.getInstance(mActivity);

        // The mode toggle is shown only on devices that report a camera, so AR mode cannot be
        // entered without one.
        if(mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            findViewById(R.id.i_btn_camera_mode).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.i_btn_camera_mode).setVisibility(View.GONE);
        }
        fitLayout();
        
        // カメラMODEにする
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CAPTURE_CAMERA.value(), "");
        // Bundle.getStringArrayList returns null for a missing key, so either list can be null
        // here; getNextPokeshotEvent guards against that.
        eventIdList = (bundle != null)? bundle.getStringArrayList("eventIdList"):new ArrayList<String>();
        uriList     = (bundle != null)? bundle.getStringArrayList("uriList"):new ArrayList<String>();
        options = (bundle != null)? bundle.getInt("options"):0;
        uriIndex = 0;
        
        selectedEventId = null;
        snstypeList = new ArrayList<String>();
        
        // Both visit counters go up before the popup checks below read them, so a first visit
        // stores 1 and sees 1.
        int count = ResourcesUtil.isContainPreference("pk_pokeshot_count")? ResourcesUtil.loadIntPreference("pk_pokeshot_count",0):0;
        ResourcesUtil.saveIntPreference("pk_pokeshot_count", ++count);
        count = ResourcesUtil.isContainPreference("pk_pokeshot_v3_count")? ResourcesUtil.loadIntPreference("pk_pokeshot_v3_count",0):0;
        ResourcesUtil.saveIntPreference("pk_pokeshot_v3_count", ++count);

        // ローディングブロッカーを隠す。
        JNIInterface.hideLoadingBlocker();
        
        // At most one of these runs: an immediate shot, the info popup, the camera hint, or the
        // first queued event popup. Info wins over the hint, so on a first visit (v3 count 1) the
        // info popup shows even when the hint would qualify.
        if( ( options & kOption_DirectlyShot ) > 0){
          takePhoto();
          
        }else if( checkNeedShowPokeshotInfo() ){
        	showPokeshotInfo();
        	
        }else if( mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) && checkNeedShowCameraHint() ){
            showCameraHint();
            
        }else{
            // Only reached when no other popup was shown; further events appear one at a time as
            // each popup is closed in handleButtons.
            String eventId = getNextPokeshotEvent();
            if( eventId != null ) showPokeshotEvent(eventId);
        }
	}


	@Override
	public boolean handleButtons(View view){
		DebugManager.printLog("--------- handleButtons ------------");
		// The hint popup's touch area acts like the mode button, so tapping the hint also asks for
		// camera permission and switches mode.
		if(view.getId()==R.id.i_btn_camera_mode||view.getId()==R.id.i_v_camera_hint_popup_touch) {
			DebugManager.printLog("--------- i_btn_camera_mode ----------");
            SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);

            onCheckCameraPermission();

		}else if(view.getId()==R.id.i_btn_close){
            SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);            
			this.onClose();
			
		}else if(view.getId()==R.id.i_btn_take_photo){
	        DebugManager.printLog("-----!!!!---- takePhoto ----!!!!----");
            // Returns true without further work while a shot is in progress; the flag is cleared
            // here and set again only when the preview is dismissed.
            if( isTakablePhoto == false )return true;
	        isTakablePhoto = false;
            showLoading(true,"");
	        takePhoto();

        }else if(view.getId()==R.id.i_btn_camera_direction){
            SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);            
            findViewById(R.id.i_lay_mode_camera).setVisibility(View.GONE);

            // The camera switch runs after a 10 ms timer and is posted to the UI thread; the mode
            // buttons stay hidden until it finishes or no camera view is found.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() { @Override public void run() {
                runOnUiThread(new  Runnable(){ public void run(){
                    CameraLayer cameraView = mActivity.getCameraView();
                    if (cameraView != null) {
                        // Flash is turned off before the switch, so the new camera never starts
                        // with the old camera's flash state.
                        setFlash(false);
                        cameraView.changeCamera();

                        if (!cameraView.isFaceCamera() && cameraView.getFlashSupport()) {
                            findViewById(R.id.i_btn_flash).setVisibility(RecyclableButton.VISIBLE);
                        } else {
                            findViewById(R.id.i_btn_flash).setVisibility(RecyclableButton.GONE);
                        }

                        // Stored so a later onPause/onResume cycle reopens the camera just chosen,
                        // not the default one.
                        nowCameraId = cameraView.getCameraId();
                    }else{
                        // Without a camera view, nothing can switch, so the hidden button layer is
                        // shown again.
                        findViewById(R.id.i_lay_mode_camera).setVisibility(View.VISIBLE);
                    }
                }});
            // Cancelling inside the task ends the Timer thread after this single run.
            timer.cancel();
            }}, 10);


        }else if(view.getId()==R.id.i_btn_flash){
            SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);            
            toggleFlash();
            
        }else if(view.getId()==R.id.i_btn_camera_hint_close){
            SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);
            findViewById(R.id.i_lay_camera_hint).setVisibility(View.GONE);

        }else if(view.getId()==R.id.i_lay_camera_hint ){
            findViewById(R.id.i_lay_camera_hint).setVisibility(View.GONE);

            
        }else if(view.getId()==R.id.i_lay_pokeshot_info || view.getId()==R.id.i_btn_pokeshot_info_close ){
            findViewById(R.id.i_lay_pokeshot_info).setVisibility(View.GONE);

            
        }else if(view.getId()==R.id.i_lay_pokeshot_event || view.getId()==R.id.i_btn_pokeshot_event_close ){
            findViewById(R.id.i_lay_pokeshot_event).setVisibility(View.GONE);
        }
        

        // Closing any hint, info or event popup pulls the next event id from the queue, so queued
        // event popups appear one after another.
        if( view.getId() == R.id.i_btn_camera_hint_close   ||
            view.getId() == R.id.i_lay_camera_hint         || 
            view.getId() == R.id.i_lay_pokeshot_info       ||
            view.getId() == R.id.i_btn_pokeshot_info_close ||
            view.getId() == R.id.i_lay_pokeshot_event      ||
            view.getId() == R.id.i_btn_pokeshot_event_close   ){
            
            String eventId= getNextPokeshotEvent();
            if( eventId != null )showPokeshotEvent(eventId);
        }
		
		// The shutter path above returns true early; every other path ends here with false.
		return false;
	}

    private void onCheckCameraPermission(){
        // On Android 6 and later, the switch runs now only if CAMERA is already granted; otherwise
        // the request is made with code 102 and onRequestPermissionsResult calls toggleCameraMode
        // on grant.
        if (Util.hasMarshmallow()){
            if (PermissionUtil.checkAndRequestPermmision(mActivity, 102, "android.permission.CAMERA")){
                toggleCameraMode();

            }

        }else{
            toggleCameraMode();

        }
    }

    private void onPreviewBackPressed(){
		// Unless kOption_NoPushScene_PrevView is set, the preview scene is popped with
		// isCameraChange true.
		if ( (options & kOption_NoPushScene_PrevView ) == 0) {
            String result = "{\"data\":{\"isCameraChange\":true}}"; 
			JNIInterface.popScene(result);
			PocketColonyDirector.getInstance().setIsPopScene(true);
		}
        findViewById(R.id.i_lay_mode_camera).setVisibility(View.VISIBLE);

		// AR mode reopens the native camera with firstFlg false and adds the camera view again,
		// because showPreview closed it.
		if (cameraMode == CAMERA_MODE_AR) {

            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_CAMERA.value(),"{\"data\":{\"firstFlg\":false}}");
            
            cameraReadyTask = new CameraReady();
            cameraReadyTask.execute();
        }
        isPreviewMode = false; 
		isTakablePhoto = true;

        // A screen opened for a direct shot has no live camera step to return to, so leaving the
        // preview closes the screen.
        if( (options&kOption_DirectlyShot) > 0)this.onClose();
    }
    
	@Override
    public boolean handlePopupButtons(View view, int dlgID, Object obj){
        DebugManager.printLog("--------- handlePopupButtons userdata = "+ dlgID +" ----------");

		return super.handlePopupButtons(view,dlgID,obj);
	}
	
	@Override
	public boolean onBackPressed() {
		// While the preview is up, back is consumed and ignored. Otherwise it closes the topmost
		// visible popup, checking hint, info and event in that order, and closes the screen only
		// when none is showing. It always returns true.
		if (isPreviewMode) {
			// nothing
		} else {
			if(findViewById(R.id.i_lay_camera_hint).getVisibility() == View.VISIBLE){ 
				findViewById(R.id.i_lay_camera_hint).setVisibility(View.GONE);
			}else if(findViewById(R.id.i_lay_pokeshot_info).getVisibility() == View.VISIBLE){ 
				findViewById(R.id.i_lay_pokeshot_info).setVisibility(View.GONE);
			}else if(findViewById(R.id.i_lay_pokeshot_event).getVisibility() == View.VISIBLE){ 
				findViewById(R.id.i_lay_pokeshot_event).setVisibility(View.GONE);
			}else{
				onClose();
			}
		}
		return true;
	}

	/**
	 * カメラシーン終了
	 */
	private void onClose() {
		// The device camera view exists only in AR mode; the native camera is told to close in
		// both modes before returning to the previous screen.
		if (cameraMode == CAMERA_MODE_AR) {
			mActivity.closeCameraView(false);
		}
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CLOSE_CAMERA.value(),"");

        goBackScreen();
	}

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults){
        // Returns when both arrays are null; the branches below read permissions[0], so a denial
        // expects at least one entry.
        if(permissions == null && grantResults == null) return;

        switch(requestCode)
        {
            // Each code resumes the step that asked for it: 102 mode switch, 108 scene save, 109
            // deco save, 110 AR compose then save.
            case 102:
            {
                if (PermissionUtil.verifyPermissions(grantResults)) {
                    toggleCameraMode();

                } else {
                    // When Android says a rationale should be shown, showRationaleDialog explains
                    // the permission; otherwise showRationalDialog is used.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[0])) {
                        showRationaleDialog(requestCode, permissions[0]);
                    } else {
                        showRationalDialog(requestCode);
                    }
                }
                return;
            }
            // On denial the loading indicator is hidden and the native side is told the save
            // failed.
            case 108:
            {
                if (PermissionUtil.verifyPermissions(grantResults)) {
                    saveAndShare(true);
                } else {
                    showLoading(false, "");
                    notifySaveFinished(false);

                    showRationalDialog(requestCode);
                }
                return;
            }
            // On grant the pending deco is saved and the held path is reset to ""; a later
            // saveDeco with "" skips the write.
            case 109:
            {
                if  (PermissionUtil.verifyPermissions(grantResults)) {
                    saveDeco(decoPicPath);
                    decoPicPath = "";

                } else {
                    showLoading(false, "");

                    showRationalDialog(requestCode);
                }
                return;
            }
            // On grant the composition runs on a background task; on denial a failed save is
            // reported, as for 108.
            case 110:
            {
                if (PermissionUtil.verifyPermissions(grantResults)) {
                    upper = new ContinuouslyUp();
                    upper.execute();

                } else {
                    showLoading(false, "");
                    notifySaveFinished(false);

                    showRationalDialog(requestCode);
                }
                return;
            }
        }

    }

    private void toggleCameraMode(){
        // The mode and shutter buttons stay hidden after a switch to AR mode until the native side
        // sends ON_CAMERA_AVATAR_READY.
        findViewById(R.id.i_lay_camera_hint).setVisibility(View.GONE);
        findViewById(R.id.i_btn_camera_mode).setVisibility(View.GONE);
        findViewById(R.id.i_btn_take_photo).setVisibility(View.GONE);

        // Once stored, checkNeedShowCameraHint returns false, so the hint is never shown again.
        ResourcesUtil.saveBoolPreference("pk_pokeshot_camera_used", true);
        if (cameraMode == CAMERA_MODE_SCENE) {
            cameraMode = CAMERA_MODE_AR;
            ((RecyclableButton) findViewById(R.id.i_btn_camera_mode)).setBackground(0, R.drawable.btn_camera_mode_in_off, R.drawable.btn_camera_mode_in_on, 0);

            // The native camera opens first, then CameraReady adds the device camera view on the
            // UI thread.
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_CAMERA.value(),"");

            cameraReadyTask = new CameraReady();
            cameraReadyTask.execute();

            isPreviewMode = false;

        } else if (cameraMode == CAMERA_MODE_AR) {
            cameraMode = CAMERA_MODE_SCENE;
            ((RecyclableButton) findViewById(R.id.i_btn_camera_mode)).setBackground(0, R.drawable.btn_camera_mode_out_on, R.drawable.btn_camera_mode_out_off, 0);

            mActivity.closeCameraView(true);
            // With false, both the flash and direction buttons are hidden whether or not a camera
            // view still exists.
            resetCameraButton(false);

            findViewById(R.id.i_btn_camera_mode).setVisibility(View.VISIBLE);
            findViewById(R.id.i_btn_take_photo).setVisibility(View.VISIBLE);
        }
    }


    private void toggleFlash() {
		setFlash(!isFlashOn);
    }
    
    private void setFlash(boolean isOn) {
        CameraLayer cameraView = mActivity.getCameraView();
        // Without a camera view the call returns before isFlashOn changes, so the flag keeps its
        // last value.
        if(  cameraView == null ) return;
        
        RecyclableButton button = ((RecyclableButton)findViewById(R.id.i_btn_flash));
        
        // The flag and the button image follow the requested state; toggleFlash reads the flag to
        // flip it.
        isFlashOn = isOn;
        if (isFlashOn) {
            cameraView.onFlashChange(true);
            button.setBackground(0, R.drawable.btn_camera_flash_on, R.drawable.btn_camera_flash_on, 0);
        }else {
        	cameraView.onFlashChange(false);
            button.setBackground(0, R.drawable.btn_camera_flash_off, R.drawable.btn_camera_flash_off, 0);
        }
        
    }    

	private void resetCameraButton(boolean showButtons) {
        CameraLayer cameraView = mActivity.getCameraView();
        if(cameraView!=null) {
        	RecyclableButton button = ((RecyclableButton)findViewById(R.id.i_btn_flash));
        	// Flash is offered only for a rear camera that supports it; false hides both buttons
        	// regardless.
        	if(!showButtons){
        		button.setVisibility(RecyclableButton.GONE);
        	}else{
	        	if (cameraView.getFlashSupport() && !cameraView.isFaceCamera()) {
	        		button.setVisibility(RecyclableButton.VISIBLE);
	        	} else {
	        		button.setVisibility(RecyclableButton.GONE);
	        	}
	        }
	        
        	button = ((RecyclableButton) findViewById(R.id.i_btn_camera_direction));
        	if(!showButtons){
        		button.setVisibility(RecyclableButton.GONE);
        	}else{
	            // The direction button appears only when the device has more than one camera.
	            if(cameraView.getCameraCount() > 1) {
	            	button.setVisibility(RecyclableButton.VISIBLE);
	            } else {
	            	button.setVisibility(RecyclableButton.GONE);
	            }
	        }
        }else{
        	findViewById(R.id.i_btn_flash).setVisibility(RecyclableButton.GONE);
            findViewById(R.id.i_btn_camera_direction).setVisibility(RecyclableButton.GONE);
        }
        findViewById(R.id.i_lay_mode_camera).setVisibility(View.VISIBLE);
    }

	private void takePhoto() {
		// Only a request; the native side answers with ON_CAPTURED_CAMERA carrying the captured
		// path.
		DebugManager.printLog("-------- takePhoto ----------");
		//スクリーンショットを撮影し、camera_bg.pngとして保存
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_TAKE_SCENE_PHOTO.value(),"");
	}
	
	/**
	 * シーン写真撮影
	 */
	public void cameraDone() {
		DebugManager.printLog("debug05", "--------camera done-----------");
		// シーン写真のファイルパス保存
		cameraImageFilepath = FileUtil.getDownloadRscDir() + "camera_bg.png";
        showPreview();
	}

	/**
	 * ＡＲ写真と背景写真のマージ
     * @return 本関数の処理結果が成功か失敗か
	 */
	public boolean composePic(){
		DebugManager.printLog("-----!!!!---- composePic ----!!!!----");
		try {
			// The background is the camera picture and the avatar is drawn over it at the top-left
			// corner; the merged file camera_all.png is what saveAndShare picks for AR mode.
			String camPic = FileUtil.getDownloadRscDir() + "camera_bg.png";
			String chaPic = captured_avatar_path;
			DebugManager.printLog("--------- camPic = " + camPic + " --------");
			DebugManager.printLog("--------- chaPic = " + chaPic + " --------");
			Bitmap bitmap_bg = BitmapFactory.decodeFile(camPic);
			// A decoded bitmap is immutable and Canvas needs a mutable one, so a mutable ARGB_8888
			// copy is drawn on and the original is recycled.
			Bitmap bitmap_ch = bitmap_bg.copy(Bitmap.Config.ARGB_8888, true);
			// ビットマップの解放
			bitmap_bg.recycle();
			Canvas canvas = new Canvas(bitmap_ch);
			// ＡＲ写真とスクリーンショットをマージ
			Bitmap bitmap_char = BitmapFactory.decodeFile(chaPic);
			// The overlay is drawn at 0,0 unscaled, so only the area it covers changes; parts
			// outside the background are clipped.
			canvas.drawBitmap(bitmap_char, 0, 0, null);
			bitmap_char.recycle();
			savePic(bitmap_ch, FileUtil.getDownloadRscDir() + "camera_all.png");
			bitmap_ch.recycle();
		} catch (Exception e) {
			// BitmapFactory.decodeFile returns null for a missing or unreadable file, so the next
			// call throws and this path returns false.
			e.printStackTrace();
            return false;
		}
		DebugManager.printLog("debug04", "7777 composePic() done :  ");
        return true;
	}
	
	/**
	 * ビットマップの保存
	 */
	static public void savePic(Bitmap b, String strFileName) {
		DebugManager.printLog("--------- savePic strFileName = "+strFileName+ " --------");
		File file = new File(strFileName);
		// An existing file is deleted first, so the new PNG replaces it rather than appending.
		if (file.exists()) {
		    file.delete();
		}
		FileOutputStream fos = null;
		try {
		    file.createNewFile();
		    fos = new FileOutputStream(file);
		    if (fos != null) {
		    	DebugManager.printLog("-------- fos != null --------");
		        // PNG is lossless, so Android ignores the quality value 90. Errors are only
		        // printed; the method returns nothing.
		        b.compress(Bitmap.CompressFormat.PNG, 90, fos);
		        fos.flush();
		        fos.close();
		    }
		} catch (FileNotFoundException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	}



    /**
     * Runs composePic off the UI thread, then continues the AR save. Case 110 and
     * ON_CAMERA_CAPTURE_SAVE each create a new instance, because an AsyncTask can be executed only
     * once.
     */
    public class ContinuouslyUp extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The result of composePic decides on the UI thread whether camera_all.png is saved.
            composed = composePic();
            return null;
        }

        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background step ends.
         */
        private boolean composed = false;

        @Override
        protected void onPostExecute(Void result) {
            DebugManager.printLog("-------- onPostExecute ----------");
            // On success the save also reports its result to the native side; on failure the
            // loading indicator is hidden and a failed save is reported.
            runOnUiThread(new  Runnable(){ public void run(){
                if (composed) {
                    saveAndShare(true);
                } else {
                    showLoading(false, "");
                    notifySaveFinished(false);
                }
            }});
        }
    }
    private ContinuouslyUp upper;

    @Override
	public void onResume() {
		DebugManager.printLog("------------ onResume -------------");
		// イベントリスナーの登録
		registerLayerActionListener();
		// iconImageManagerの生成
		if(iconImageManager == null)iconImageManager = ImageCacheManager.getInstance(mActivity);

		// In live AR mode the camera view is added again after a 1000 ms delay, on the UI thread,
		// using the id saved in onPause.
		if (cameraMode == CAMERA_MODE_AR && !isPreviewMode) {
			Timer timer = new Timer();
			timer.schedule(new TimerTask() { public void run() {
				runOnUiThread(new Runnable() { public void run() {
                mActivity.addCameraView(myHandler, nowCameraId);
			}});
				// Cancelling after the post lets the Timer thread end after one run.
				timer.cancel();
			}}, 1000);
		}
	}

    /**
     * doInBackground only posts the real work to the UI thread, because the camera view must be
     * added from there.
     */
    private class CameraReady extends AsyncTask<Void, Void, Void> {

        public CameraReady(){}
        @Override
        protected Void doInBackground(Void... voids) {
            runOnUiThread(new Runnable() { public void run() {
                mActivity.addCameraView(myHandler, nowCameraId);
            }});
            return null;
        }
    }
	
	@Override
	public void onPause() {
        CameraLayer cameraView = mActivity.getCameraView();
        if (cameraView != null) {
            // The camera id is saved before stopping so onResume can bring back the same camera;
            // nothing happens in scene mode, where there is no camera view.
            nowCameraId = cameraView.getCameraId();
            cameraView.stopCamera();
			mActivity.clearCameraLayout();
			onPausedFlg = true;
        }			
	}
	
	@Override
	public void finalizeScreen() {
		DebugManager.printLog("------------ finalizeScreen -------------");
	}
	
	@Override
	protected synchronized void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action,
			Object... args) {
		DebugManager.printLog("------------ onRequestUiAction action = "+action+" -------------");
			// synchronized keeps one action handled at a time on this instance; unhandled actions
			// go to the base class.
			switch (action) {

            case ON_CAPTURED_CAMERA:
                DebugManager.printLog("-----!!!!---- ON_CAPTURED_CAMERA ----!!!!----");
                captured_avatar_path = "";
                try {
                    DebugManager.printLog("----------- args[0] = "+args[0]+" ----------");
                    JSONObject json = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(String.valueOf(args[0]));
                    captured_avatar_path = json.getString("capturedpath");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DebugManager.printLog("-------- path = " + captured_avatar_path + " --------");
                // An empty or missing path ends the action here. Scene mode shows the preview at
                // once; AR mode first asks the activity for a device camera capture.
                if (captured_avatar_path != null && captured_avatar_path.length() > 0) {
                    if (cameraMode == CAMERA_MODE_SCENE) {
                        // シーンプレビュー
                        showPreview();
                    } else if (cameraMode == CAMERA_MODE_AR) {
                        // The background is cleared, so if takeCapture fails the preview shows the
                        // avatar alone; if it succeeds, the 1001 message path sets the background
                        // later.
                        cameraImageFilepath = "";
                        boolean ret = mActivity.takeCapture();
                        if (false == ret) {
                            // キャプチャできなかった場合、アバターだけのプレビューを表示する。
                            showPreview();
                        }
                    }
                }
                break;

            // シーンプレビュー保存
            case ON_CAMERA_CAPTURE_SAVE:
            	
    			// Loading is shown before branching, so every path must hide it: saveAndShare and
    			// the failure paths of each permission code do.
    			showLoading(true, "");
    			
                // AR mode must compose camera_all.png first, so it goes through ContinuouslyUp;
                // scene mode saves captured_avatar_path directly. The two branches use request
                // codes 110 and 108 so the grant resumes the right one.
                if( cameraMode == CAMERA_MODE_AR ){
                    if (Util.hasMarshmallow()) {
                        if (PermissionUtil.checkAndRequestPermmision(mActivity, 110, "android.permission.WRITE_EXTERNAL_STORAGE")){
                            upper = new ContinuouslyUp();
                            upper.execute();
                        }

                    } else {
                        upper = new ContinuouslyUp();
                        upper.execute();
                    }

                }else if ( cameraMode == CAMERA_MODE_SCENE ){
                    if (Util.hasMarshmallow()) {
                        if (PermissionUtil.checkAndRequestPermmision(mActivity, 108, "android.permission.WRITE_EXTERNAL_STORAGE")){
                            saveAndShare(true);
                        }

                    } else {
                        saveAndShare(true);
                    }

                }
                
                break;
            // プレビューから戻る
            case ON_CAMERA_CAPTURE_BACK:
            	// After the preview is dismissed, the native side is told to resume the camera.
            	onPreviewBackPressed();
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_RESUME_CAMERA.value(),"");
                break;
            // カメラ終了
            case ON_CAMERA_CAPTURE_CLOSE:
        		// Same pop as leaving the preview, but with isCameraChange false, and then the
        		// screen closes.
        		if ( (options & kOption_NoPushScene_PrevView ) == 0) {
                    String result = "{\"data\":{\"isCameraChange\":false}}"; 
        			JNIInterface.popScene(result);
        			PocketColonyDirector.getInstance().setIsPopScene(true);
        		}
    			onClose();
                break;

            case ON_CAMERA_DECO_SAVE:
                try {
                    DebugManager.printLog("----------- args[0] = "+args[0]+" ----------");
                    JSONObject json = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(String.valueOf(args[0]));
                    // On a parse failure decoPicPath keeps its previous value.
                    decoPicPath = json.getString("decopicpath");


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Request code 109 keeps the path in decoPicPath until the grant arrives.
                if (Util.hasMarshmallow()) {
                    if (PermissionUtil.checkAndRequestPermmision(mActivity, 109, "android.permission.WRITE_EXTERNAL_STORAGE")){
                        saveDeco(decoPicPath);
                    }

                } else {
                    saveDeco(decoPicPath);

                }


                break;

            case ON_CAMERA_AVATAR_READY:
                findViewById(R.id.i_btn_camera_mode).setVisibility(View.VISIBLE);
                findViewById(R.id.i_btn_take_photo).setVisibility(View.VISIBLE);
                break;



            case ON_CAMERA_DECO_SHARE:


                // Variables declared here stay in scope in the next case, since a switch shares
                // one block; that case assigns them again before use.
                String secondPicPath = "";
                String eventId ="";


                try {
                    DebugManager.printLog("----------- args[0] = "+args[0]+" ----------");
                    JSONObject json = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(String.valueOf(args[0]));
                    secondPicPath = json.getString("decopicpath");

                    // An empty path returns from the whole method, not just the switch.
                    if (StringUtil.isEmptyString(secondPicPath)) {
                        return;

                    } else {
                        // After the tutorial, the picture path goes into the start-up bundle under
                        // CMSG_1_POKESHOT and that service starts; before it, a notification
                        // dialog is shown instead.
                        if (CmsgServiceLocator.getInstance().isTUTORIALDONE()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("CMSG_1_POKESHOT", secondPicPath);
                            CmsgServiceLocator.getInstance().setStartUpBundle(bundle);
                            CmsgServiceLocator.getInstance().startCmsg(mActivity);

                        } else {
                            showDialog(58764,
                                    NotificationDialog.makeBundle("", getString(R.string.social_share_cmsg_dialog_content), 1));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;


            case ON_CAMERA_DECO_SHARE_CAMPAIGN:




                try {
                    DebugManager.printLog("----------- args[0] = "+args[0]+" ----------");
                    // Any missing key (decopicpath, snsinfo or eventid) throws and skips the rest,
                    // so no chooser opens.
                    JSONObject json = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(String.valueOf(args[0]));
                    secondPicPath = json.getString("decopicpath");

                    JSONArray snsinfo = json.getJSONArray("snsinfo");
                    eventId = json.getString("eventid");
                    
                    // Entries that are not objects are skipped; optString gives "" for a missing
                    // snstype, so such entries still add "".
                    snstypeList = new ArrayList<String>();
                    for(int i=0;i< snsinfo.length();i++) {
                        JSONObject jsnsinfo = snsinfo.optJSONObject(i);
                        if (jsnsinfo != null) {
                            String snstype = jsnsinfo.optString("snstype");
                            if (snstype != null) {
                            	snstypeList.add(snstype);
                            }
                        }
                    }

                    PocketColonyDirector pocketColonyDirector = PocketColonyDirector.getInstance();
                    // An empty subject from the start-up strings falls back to the photo-sharing
                    // title resource.
                    String shareSubject = pocketColonyDirector.getStartUpNoAuth().strings.sharepostsubj;
                    if( shareSubject.length() == 0 ){ shareSubject =  getString(R.string.m_photo_sharing_title); DebugManager.printLog("--------- shareSubject = "+shareSubject+" ---------"); }
                    String shareBody = pocketColonyDirector.getStartUpNoAuth().strings.sharepostmsg;
                    shareBody = replacePlaceHolderText(shareBody);
                    
                    Intent shareIntent = getShareIntent(shareSubject, shareBody, secondPicPath);
                    
                    // Recorded before the chooser opens, so the event id stays on the shared field
                    // while the chosen app runs.
                    selectedEventId = eventId;
                    
                    if( shareIntent != null ){
                    	// Only apps named in snsinfo get an entry; if none is installed, the
                    	// no-app dialog appears instead of the chooser.
                    	LabeledIntent[] intents = makeChooserIntentList(shareIntent,snsinfo,shareSubject,shareBody);
                    	if( intents != null && intents.length > 0 ){
                        	showIntentListDialog(shareSubject, intents, ACTIVITY_REQUEST_SNS_CHOOSE);
                    	}else{
                    		showNoIntentDialog();
                    	}
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;



            default:
                super.onRequestUiAction(action, args);
                break;

            }
	}

	private void saveDeco(String path){
        boolean success = false;

        // An empty path skips the write and reports failure; any other value is saved without
        // falling back to the mode's default file.
        if ( !"".equals(path) ) {
            success = saveAndShare(false, path);
        }

        // The native side gets exactly one finished notice per call, with success true or false.
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_POKESHOT_SAVE_FINISHED.value(),"{\"data\":{\"success\":" + (success? "true" : "false") +"}}");
    }


    private boolean saveAndShare(boolean isShared){
        // Wraps the two-argument form with "" so the mode's default file is used, then reports the
        // result to the native side.
        boolean success = saveAndShare(isShared, "");
        notifySaveFinished(success);
        return success;
    }

    private void notifySaveFinished(boolean success){
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_POKESHOT_SAVE_FINISHED.value(),"{\"data\":{\"success\":" + (success? "true" : "false") +"}}");
    }

    private boolean saveAndShare(boolean isShared, String path){

        // With "" the source is chosen by mode: camera_all.png in the download folder for AR mode,
        // the captured path for scene mode.
        if ( "".equals(path) ) {
            if (cameraMode == CAMERA_MODE_AR ) {
                path = FileUtil.getDownloadRscDir() + "camera_all.png";
            } else if (cameraMode == CAMERA_MODE_SCENE) {
                path = captured_avatar_path;
            }
        }
        this.savedDecoPicPath = null;
        this.savedDecoPicPath = savePhotoExternalAndInsertGallery(path);
        // Success means savePhotoExternalAndInsertGallery gave back a non-empty path; null and ""
        // both count as failure. Loading is hidden in every case.
        String savedPath = this.savedDecoPicPath;
        showLoading(false, "");
        return savedPath != null && !"".equals(savedPath);
    }

    
	/**
	 * カメラ用プレビュー
	 */
	private void showPreview() {
		DebugManager.printLog("-----!!!!---- showPreview ----!!!!----");
		// Both the capture callback and cameraDone can reach this; the flag makes only the first
		// call build a preview.
		if (isPreviewMode) return;

        isPreviewMode = true;

        String imgFilePath = "";
        // Scene mode shows the cached file whose name matches the captured path with no
        // background; AR mode shows the fixed captured_avatar.png and closes the device camera
        // view.
        if (cameraMode == CAMERA_MODE_SCENE) {
            cameraImageFilepath = "";
            imgFilePath = iconImageManager.getFullImagePath(getFileNameFromPath(captured_avatar_path));

        } else if ( cameraMode == CAMERA_MODE_AR) {
            imgFilePath = iconImageManager.getFullImagePath("captured_avatar.png");
            mActivity.closeCameraView(true);
        }

        String iscameramode = "false";
        if (cameraMode == CAMERA_MODE_SCENE) {
            iscameramode = "false";

        } else if (cameraMode == CAMERA_MODE_AR) {
            iscameramode = "true";
        }

      {
        HashMap<String, Object> hash = new HashMap<String, Object>();
        hash.put("imgFilePath", imgFilePath);
        hash.put("imgBgFilePath", cameraImageFilepath);
        hash.put("isDoubleMode", false);
        hash.put("eventidlist", eventIdList);
        hash.put("isCameraMode", iscameramode);
        hash.put("isDirectlyShot", ( options & kOption_DirectlyShot ) > 0);
        // Flags come from options: isDirectlyShot from bit 2 and needCode from bit 4; isCameraMode
        // is sent as the string "true" or "false", not a boolean.
        hash.put("needCode", ( options & kOption_NoNeedDeco ) > 0);

        String json = "";
        try {
          HashMap<String, Object> hash2 = new HashMap<String, Object>();
          hash2.put("data", hash);
          json = JsonUtil.makeJson(hash2);

        } catch (Exception e) {
          e.printStackTrace();
          // Used only when makeJson throws; it is built by string concatenation with just the
          // image paths and mode fields.
          json = "{\"data\":{"+
        		  "\"imgFilePath\":\""+imgFilePath+"\","+
        		  "\"imgBgFilePath\":\""+cameraImageFilepath+"\","+
        		  "\"isDoubleMode\":"+"false"+","+ "\"isCameraMode\":\"true\""+
        		  "}}";
        }

        DebugManager.printLog("---------- SET_SHOW_CAPTURE_PREVIEW param = "+json+" -----------");
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_CAPTURE_PREVIEW.value(),json);

      }

        // The live-camera button layer is hidden while the preview is up; onPreviewBackPressed
        // shows it again.
        findViewById(R.id.i_lay_mode_camera).setVisibility(View.GONE);
    }

    String getFileNameFromPath(String path){
        
    	// Takes the text after the last slash, e.g. "a/b/c.png" gives "c.png"; with no slash,
    	// lastIndexOf gives -1 and the whole string comes back.
    	int idx = path.lastIndexOf("/");
        String fname = path.substring(idx+1);
        DebugManager.printLog("------- fname = "+fname+" -------");
        
        return fname;
    }
    
    /**
     * 0 means no flags; initScreen replaces it from the bundle on each entry.
     */
    private int options = 0; 
    
    private boolean checkNeedShowPokeshotInfo(){
        // initScreen has already incremented the count, so this is true only when the stored value
        // is 1, normally the first visit.
        int count = ResourcesUtil.loadIntPreference("pk_pokeshot_v3_count", 0);
        return (count < 2);
    }

    private boolean checkNeedShowCameraHint(){
        boolean cameraUsed = ResourcesUtil.loadBoolPreference("pk_pokeshot_camera_used", false);
        if( cameraUsed ) return false;

        // Shown on the second visit and then on every tenth (10, 20, 30...), e.g. count 2 is true,
        // 3 is false and 20 is true; the count is at least 1 after initScreen, so 0 never reaches
        // this test.
        int count = ResourcesUtil.loadIntPreference("pk_pokeshot_count", 0);
        boolean ret = false;
        ret = (count == 2);
        if( !ret ) ret = (count % 10 == 0);
        
        return ret;
    }
    
    private String getNextPokeshotEvent(){
    	// Returns each uriList entry once, in order, advancing uriIndex; null once the list is
    	// used up or was never given.
    	if( uriList == null )return null;
    	
    	int size = uriList.size();
    	if( size > uriIndex ){
    		String eventId = uriList.get(uriIndex);
    		uriIndex++;
    		return eventId; 
    	}
    	return null;
    }
    
    private boolean checkDisplayStatEventPopup(String imgName){
    	// True until the event's popup has been shown once; the flag is stored per image name and
    	// survives later visits.
    	boolean disp = ResourcesUtil.loadBoolPreference("pk_pokeshot_event_"+imgName, false);
        
    	return !disp;
    }
    
    private void showPokeshotEvent(String eventId){
    	
        // The preference key and the shown flag use the id's hash code plus "@2x.png" as image
        // name; the picture itself is loaded from the server path plus the raw id.
        String imgName = eventId.hashCode() + "@2x.png";
        // An already-shown event is skipped by recursing to the next queued one, so a run of shown
        // events is passed over in one call.
        if(!checkDisplayStatEventPopup(imgName)){
            String neventId = getNextPokeshotEvent();
            if( neventId != null )showPokeshotEvent(neventId);
        	return;
        }
        
        // Sizes are given for a 640-pixel-wide design and scaled by screen width, e.g. a
        // 1080-pixel screen gives rate 1.6875, so the 591 by 900 popup becomes 997 by 1518 after
        // the int cast.
        float rate = (float)PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;;
		String serverPath = PocketColonyDirector.getInstance().getServerImgPath()+eventId;
		
		FrameLayout layout1 = (FrameLayout) findViewById(R.id.i_lay_pokeshot_event_popup);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,(FrameLayout) findViewById(R.id.i_lay_pokeshot_event_popup),0,0,0,0,(int)(591*rate),(int)(900*rate));

		ImageView imageView1 = (ImageView) findViewById(R.id.i_img_pokeshot_event_popup);
    	iconImageManager.getFromUrl(serverPath, imageView1);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,imageView1,0,0,0,0,(int)(581*rate),(int)(895*rate));

        RecyclableButton button = ((RecyclableButton)findViewById(R.id.i_btn_pokeshot_event_close)); 
        button.setBackground(0, R.drawable.btn_pop_close_off, R.drawable.btn_pop_close_on, 0);;
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,button,0,0,0,0,(int)(72*rate),(int)(78*rate));

		final int run_time = 300;
        
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)layout1.getLayoutParams();
        // The popup is offset by its own scaled height through a negative bottom margin and
        // translated by the same amount over 300 ms; when the animation ends the margin goes back
        // to 0.
        int move = -(int)(900*rate);
        params.setMargins(0,0,0,move);
        layout1.setLayoutParams(params);
        findViewById(R.id.i_lay_pokeshot_event).setVisibility(View.VISIBLE);
        TranslateAnimation TA = new TranslateAnimation( 0,0,0,move );
        TA.setDuration(run_time);
        TA.setFillAfter(false);
        TA.setAnimationListener(new Animation.AnimationListener() {
        	// fillAfter is false, so the translation does not persist; resetting the margin here
        	// puts the popup in its final place.
        	@Override public void onAnimationEnd(Animation animation) {
        		FrameLayout layout1 = (FrameLayout) findViewById(R.id.i_lay_pokeshot_event_popup);
        		layout1.setAnimation(null);
                FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams)layout1.getLayoutParams();
                params1.setMargins(0,0,0,0);
                layout1.setLayoutParams(params1);
        	}
        	@Override public void onAnimationRepeat(Animation animation) {}
        	@Override public void onAnimationStart(Animation animation) {}
        });
        layout1.startAnimation(TA);
        
        // Marked as shown right after starting the animation, so the popup is not shown again even
        // if it is closed at once.
        ResourcesUtil.saveBoolPreference("pk_pokeshot_event_"+imgName, true);
    }
    
    private void showCameraHint(){
        float rate = (float)PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;;

        final int run_time = 300;
        FrameLayout layout = (FrameLayout) findViewById(R.id.i_lay_camera_hint_content);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)layout.getLayoutParams();
        // Same slide-in as the event popup, but with a scaled height of 890 for the hint content.
        int move = -(int)(890*rate);
        params.setMargins(0,0,0,move);
        layout.setLayoutParams(params);
        findViewById(R.id.i_lay_camera_hint).setVisibility(View.VISIBLE);
        TranslateAnimation TA = new TranslateAnimation( 0,0,0,move );
        TA.setDuration(run_time);
        TA.setFillAfter(false);
        TA.setAnimationListener(new Animation.AnimationListener() {
        	@Override public void onAnimationEnd(Animation animation) {
        		FrameLayout layout = (FrameLayout) findViewById(R.id.i_lay_camera_hint_content);
        		layout.setAnimation(null);
                FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams)layout.getLayoutParams();
                params1.setMargins(0,0,0,0);
                layout.setLayoutParams(params1);
        	}
        	@Override public void onAnimationRepeat(Animation animation) {}
        	@Override public void onAnimationStart(Animation animation) {}
        });
        layout.startAnimation(TA);
    }
    
    private void showPokeshotInfo(){
        float rate = (float)PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;;

        final int run_time = 300;
        FrameLayout layout = (FrameLayout) findViewById(R.id.i_lay_pokeshot_info_popup);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)layout.getLayoutParams();
        // Same slide-in with the info popup's scaled height of 900; no shown flag is stored,
        // because the visit counter controls this popup.
        int move = -(int)(900*rate);
        params.setMargins(0,0,0,move);
        layout.setLayoutParams(params);
        findViewById(R.id.i_lay_pokeshot_info).setVisibility(View.VISIBLE);
        TranslateAnimation TA = new TranslateAnimation( 0,0,0,move );
        TA.setDuration(run_time);
        TA.setFillAfter(false);
        TA.setAnimationListener(new Animation.AnimationListener() {
        	@Override public void onAnimationEnd(Animation animation) {
        		FrameLayout layout = (FrameLayout) findViewById(R.id.i_lay_pokeshot_info_popup);
        		layout.setAnimation(null);
                FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams)layout.getLayoutParams();
                params1.setMargins(0,0,0,0);
                layout.setLayoutParams(params1);
        	}
        	@Override public void onAnimationRepeat(Animation animation) {}
        	@Override public void onAnimationStart(Animation animation) {}
        });
        layout.startAnimation(TA);
    }
    
	public String getShareBody(JSONArray jArray , String type){
    	
    	// Returns the message of the first entry whose snstype equals type, with placeholders
    	// replaced, or null when no entry matches. optString gives "" for a missing message, so a
    	// match without one still returns a non-null value.
    	int max = jArray.length();
        for (int i = 0; i < max; i++) {
            JSONObject jObject = jArray.optJSONObject(i);
            if (jObject != null) {
                String snsname = jObject.optString("snstype");
                if (snsname != null && snsname.equals(type) ) {
                	String msg = jObject.optString("message");
                    if(msg!=null)msg = replacePlaceHolderText(msg);
                	return msg;
                }
            }
        }
		return null;
	}

    public static String replacePlaceHolderText(String shareBody){
        PocketColonyDirector pocketColonyDirector = PocketColonyDirector.getInstance();
        // One space is added before replacing, so every body returned ends with a space, e.g. "Hi
        // #MYNICKNAME#" with nickname N gives "Hi N ".
        shareBody = shareBody + " ";

        // replace swaps every occurrence of each token; tokens other than these three are left as
        // written.
        shareBody = shareBody.replace("#MYNICKNAME#", pocketColonyDirector.getMyUserProfile().nickname);
        shareBody = shareBody.replace("#HOSTNICKNAME#",pocketColonyDirector.getRoomUserProfile().nickname);
        shareBody = shareBody.replace("#MYCODE#", pocketColonyDirector.getMyUserProfile().invitecode);

        DebugManager.printLog("--------- shareBody = "+shareBody+" ---------");
        return shareBody;
	}


		public LabeledIntent[] makeChooserIntentList(Intent targetShareIntent,String shareSubject){
			PackageManager pm = mActivity.getPackageManager();
			// Every installed activity that accepts the share intent becomes an explicit copy of
			// it, labelled and iconed from its ResolveInfo.
			List<ResolveInfo> resInfo = pm.queryIntentActivities(targetShareIntent, 0);
			// 投稿できるActivityを編集
			List<LabeledIntent> targetllist = new ArrayList<LabeledIntent>();

			for (ResolveInfo rInfo : resInfo) {
				String packageName = rInfo.activityInfo.packageName;
				// nullの場合はスルー...
				if (packageName == null)continue;

				// Copying keeps the extras of the share intent, and each entry then targets one
				// activity by package and class name.
				Intent intent = new Intent(targetShareIntent);
				intent.setComponent(new ComponentName(rInfo.activityInfo.applicationInfo.packageName, rInfo.activityInfo.name));
				intent.setClassName(packageName, rInfo.activityInfo.name);
				targetllist.add(new LabeledIntent(intent,packageName, rInfo.loadLabel(pm), rInfo.icon));
			}
			LabeledIntent[] extraIntents = targetllist.toArray(new LabeledIntent[targetllist.size()]);
			return extraIntents;
		}


		public LabeledIntent[] makeChooserIntentList(Intent targetShareIntent,JSONArray jArray,String shareSubject , String shareBody){
			PackageManager pm = mActivity.getPackageManager();
			List<ResolveInfo> resInfo = pm.queryIntentActivities(targetShareIntent, 0);
			// 投稿できるActivityを編集
			List<LabeledIntent> targetllist = new ArrayList<LabeledIntent>();

			for (ResolveInfo rInfo : resInfo) {
				String packageName = rInfo.activityInfo.packageName;
                // nullの場合はスルー...
				if (packageName == null)continue;

				// カスタムメッセージがないアプリは対象外
				String shareBody2 = getShareBody(jArray,packageName);
				// Apps with no matching snsinfo entry are left out, so the list can be empty even
				// when share apps are installed.
				if( shareBody2 == null ) continue;

                Intent intent = new Intent(targetShareIntent);
                // The per-app message from snsinfo replaces the shared body text in this copy
                // only.
                intent.putExtra(Intent.EXTRA_TEXT, shareBody2);
                intent.setComponent(new ComponentName(rInfo.activityInfo.applicationInfo.packageName, rInfo.activityInfo.name));
                intent.setClassName(packageName, rInfo.activityInfo.name);
                targetllist.add(new LabeledIntent(intent,packageName, rInfo.loadLabel(pm), rInfo.icon));
				
			}
			LabeledIntent[] extraIntents = targetllist.toArray(new LabeledIntent[targetllist.size()]);
			return extraIntents;
		}

		/** シェア選択ダイアログ */
		public void showIntentListDialog(String shareSubject, final LabeledIntent[] extraIntents, final int requestCode){
			// Cleared before the dialog, so a value present afterwards always comes from a tap in
			// this dialog.
			selectedIntent = null;
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle(shareSubject);
			final IntentListAdapter adapter = new IntentListAdapter(mActivity,R.layout.activity_share_list_item, extraIntents);
			builder.setAdapter(adapter,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The picked entry is stored and a fresh copy of it is started for a
							// result with the given request code.
							LabeledIntent intent = (LabeledIntent)adapter.getItem(which);
							selectedIntent = intent;
							Intent newIntent = new Intent(intent);
							//新しく作り直したIntentを選択から取り出す。
							startActivityForResult(newIntent, requestCode);
							
						}
			});
			AlertDialog dialog = builder.create();
			dialog.show();

		}
		
		/**
		 * Only a message with no buttons; shown when no installed app matches the campaign list.
		 */
		public void showNoIntentDialog(){
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setMessage( getString(R.string.social_share_app_not_found) );
			AlertDialog dialog = builder.create();
			dialog.show();
		}

		public boolean sendEventComplete(String eventId, String snstype){
	      // Returns false without sending anything when either value is null; otherwise it sends
	      // the post and returns true.
	      if(eventId == null) return false;
	      if(snstype == null) return false;
          
          String json = "";
          // Sends {"data":{"eventid":..., "snstype":...}} to the native side.
          HashMap<String,Object> hash2 = new HashMap<String,Object>();
          hash2.put("eventid",eventId);
          hash2.put("snstype",snstype);
          
          HashMap<String,Object> hash3 = new HashMap<String,Object>();
          hash3.put("data",hash2);

          try {
          	json = JsonUtil.makeJson(hash3);
          	JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_POKESHOT_POST_CAMPAIGN.value(), json);
          }catch( Exception e ){
            e.printStackTrace();
            json = "{\"data\":{\"eventid\":"+selectedEventId+"}" +", \"snstype\":"+snstype+"}";
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_POKESHOT_POST_CAMPAIGN.value(),json);

          }

	      return true;
	    }

    private void fitLayout(){

        // Each size is given in 640-wide design units, multiplied by rate and truncated by the int
        // cast, e.g. on a 720-pixel screen rate is 1.125 and the 86 by 91 close button becomes 96
        // by 102.
        float rate = (float)PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;;
        
        RecyclableButton button = ((RecyclableButton)findViewById(R.id.i_btn_close)); 
        button.setBackground(0, R.drawable.btn_camera_close, R.drawable.btn_camera_close, 0);
		// Every button gets the same image for both of its states here, except the mode, shutter
		// and popup close buttons, which get two different images.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,button,0,(int)(5*rate),(int)(5*rate),0,(int)(86*rate),(int)(91*rate));

        button = ((RecyclableButton)findViewById(R.id.i_btn_camera_mode)); 
        button.setBackground(0, R.drawable.btn_camera_mode_out_on, R.drawable.btn_camera_mode_out_off, 0);;
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,button,0,0,(int)(5*rate),(int)(5*rate),(int)(100*rate),(int)(100*rate));

        button = ((RecyclableButton)findViewById(R.id.i_btn_take_photo)); 
        button.setBackground(0, R.drawable.btn_camera_takephoto_on, R.drawable.btn_camera_takephoto_off, 0);;
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,button,0,0,0,(int)(5*rate),(int)(198*rate),(int)(100*rate));
		
		button = (RecyclableButton) findViewById(R.id.i_btn_flash);
		button.setBackground(0, R.drawable.btn_camera_flash_off, R.drawable.btn_camera_flash_off, 0);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, button,0,0,(int)(5*rate),(int)(5*rate),(int)(90*rate),(int)(89*rate));

        button = (RecyclableButton) findViewById(R.id.i_btn_camera_direction);
        button.setBackground(0, R.drawable.btn_camera_direction, R.drawable.btn_camera_direction, 0);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, button,0,0,(int)(5*rate),(int)(5*rate),(int)(90*rate),(int)(89*rate));
		
        FrameLayout layout = (FrameLayout) findViewById(R.id.i_lay_camera_hint_popup);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,layout,0,0,0,(int)(20*rate),(int)(622*rate),(int)(875*rate));

        ImageView imageView = (ImageView) findViewById(R.id.i_img_camera_hint_popup);
        iconImageManager.findFromLocal(PC_ItemFolderPolicy.getImagePathCamera("img_camera_hint_pop"),imageView, false);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,imageView,0,0,0,0,(int)(622*rate),(int)(870*rate));

        View v2 = findViewById(R.id.i_v_camera_hint_popup_touch); 
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,v2,0,(int)(5*rate),0,0,(int)(582*rate),(int)(765*rate));
        
	    button = ((RecyclableButton)findViewById(R.id.i_btn_camera_hint_close)); 
	    button.setBackground(0, R.drawable.btn_pop_close_off, R.drawable.btn_pop_close_on, 0);;
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,button,0,0,0,0,(int)(72*rate),(int)(78*rate));

        layout = (FrameLayout) findViewById(R.id.i_lay_pokeshot_info_popup);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,layout,0,0,0,0,(int)(591*rate),(int)(900*rate));

        imageView = (ImageView) findViewById(R.id.i_img_pokeshot_info_popup);
        iconImageManager.findFromLocal(PC_ItemFolderPolicy.getImagePathCamera("img_pokeshot_info"), imageView, false);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,imageView,0,0,0,0,(int)(581*rate),(int)(895*rate));

	    button = ((RecyclableButton)findViewById(R.id.i_btn_pokeshot_info_close)); 
	    button.setBackground(0, R.drawable.btn_pop_close_off, R.drawable.btn_pop_close_on, 0);;
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,button,0,0,0,0,(int)(72*rate),(int)(78*rate));

	    
    }
    
    public static View setBackground(View view, Drawable drawable){
        // Jelly Bean and later use setBackground; older versions use setBackgroundDrawable. The
        // view is returned so calls can be chained.
        if(Util.hasJellyBean())
            view.setBackground(drawable);
        else
            view.setBackgroundDrawable(drawable);

        return view;
    }

  public void setUIKbMode(int value){
  }
}
