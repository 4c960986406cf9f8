/*
 * Shows a live camera preview with the legacy android.hardware.Camera API on this SurfaceView,
 * takes a picture, and saves it rotated and center-cropped to a 640-pixel-wide PNG with the
 * screen's aspect ratio. The constructor reads per-camera facing and sensor orientation through
 * initCamera, into arrays indexed by the current camera id camInitCount. The surface callbacks
 * drive startCamera and stopCamera, which open, configure and release the device through
 * getCameraDevice. A picture request ends in pictureListener_, which decodes, crops and writes the
 * file, then reports through the Handler and releases the camera. mCam being null means no device
 * is open, and the arrays and sizes must be filled before the methods that index them run.
 */
package jp.elbeza.pocketcolony.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.utility.FileUtil;

public class CameraLayer extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "CamaraLayer";
	/**
	 * startCamera sends its failure message to this handler without a null check, so pass a
	 * non-null handler whenever the camera can fail to start.
	 */
	Handler mHandler = null;
    /**
     * Sent as empty messages: START once the preview is running, DONE once the picture file has
     * been written, START_FAIL when the device cannot be opened or the preview fails to start.
     */
    public static final int MSG_CAMERA_START = 1000;
    public static final int MSG_CAMERA_DONE = 1001;
    public static final int MSG_CAMERA_START_FAIL = 1002;

	private Camera.Parameters mCameraParams;
	private boolean mPreviewing = false;  // カメラプレビュー中か
	private List<Camera.Size> supportedPreviewSize;
	private List<Camera.Size> bestPicSize;
	private Camera.Size mOptimalSize;		// プレビューのサイズ
	private Camera.Size mBestPicSize;		// 写真のサイズ
	private Camera mCam;

	/**
	 * When false, startCamera attaches the display but skips startPreview, yet still marks
	 * previewing and sends MSG_CAMERA_START.
	 */
	private boolean isCam = true;
	private boolean isShowCam = true;
	/**
	 * Sensor orientation in degrees and front-facing flag for each camera id, sized camCount by
	 * initCamera; both stay null when no camera exists.
	 */
	int[] intOrient;
	boolean[] iniFace;

    private SurfaceHolder mSurfaceHolder;
	
	//サーフェスの大きさ 
	private int screenWidth = 0;
	private int screenHeight = 0;
	
	private ContinuouslyUp upper;		// 継続的にズームアップ
	
	/**
	 * While true, the flash queries return false; onPictureTaken clears it.
	 */
	private boolean inPregress_ = false;	// 処理中フラグ
	private boolean nflashOn = false;		// フラッシュ状態
	
	private int camCount = 0;
    /**
     * Camera id passed to Camera.open and used to index intOrient and iniFace.
     */
    private int camInitCount = 0;
    
    /**
     * Counts failed autofocus retries; reset only when the retry limit is reached.
     */
    private int focusCount = 0;

	private Context context;

	
	public CameraLayer(Context context, Handler handler, int camId) {
		super(context);
		
		this.context = context;
		mHandler = handler;

		// Both false keeps the preview surface behind the window, so ordinary views draw over it.
		setZOrderOnTop(false);
	    setZOrderMediaOverlay(false);
        
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        // Push buffers are the surface type camera preview needs on older Android versions; newer
        // versions set it automatically.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        screenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
        screenHeight = PC_Variables.getDisplayMetrics(null).screenHeight;
        
        // initCamera defaults camInitCount to a back-facing camera, so a non-negative camId given
        // here overrides that default.
        initCamera();
        
        if (camId >= 0)
        	camInitCount = camId;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) { // サーフェス生成後（プレビューサイズの変更時は呼ばれない）
		DebugManager.printLog(TAG, "---------- surfaceCreated ---------");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height) { // サーフェス生成後、及びサイズ変更時
		DebugManager.printLog(TAG, "---------- surfaceChanged width = " + width + " height = " + height + " ---------");

		// startCamera later passes this holder to setPreviewDisplay, so the camera cannot show a
		// preview before the first surfaceChanged.
		mSurfaceHolder = holder;
		screenWidth = width;
		screenHeight = height;
		
		if ( isShowCam) {
			if (mPreviewing && holder.isCreating() ) {    // プレビュー中サイズ変更
				setPreviewDisplay(holder);
			} else {    // プレビュー始まってない
				startCamera();
			}
			if (holder.getSurface() == null) {
				return ;
			}
		}
		// Reached on every path except the early return; because startCamera first stops a running
		// preview, the device is reopened here with the current surface size.
		startCamera();	// カメラ準備(撮れるだけ保持)

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) { // サーフェス解放後
		DebugManager.printLog(TAG, "---------- surfaceDestroyed ---------");
		// The surface is gone, so the device is released; with mPreviewing false, the next
		// surfaceChanged does a full start.
		mPreviewing = false;
		if (mCam != null) {
			mCam.stopPreview();
			mCam.release();
			mCam = null;
		}		
	}
		
	// プレビューを表示位置の設定
	void setPreviewDisplay(SurfaceHolder holder) {
		DebugManager.printLog(TAG, "---------- setPreviewDisplay ---------");
		try {
			// With no open device, startCamera opens one and attaches the holder itself.
			if ( mCam != null ){
				mCam.setPreviewDisplay(holder);
			}else{
				startCamera();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 最適なプレビューサイズを適切なものを取得
	private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
		// Example with w=1920, h=1080 (ratio 1.78): 640x480 (1.33) is skipped, while 1280x720 and
		// 1920x1080 both match the ratio; 1920x1080 wins with a height difference of 0.
		final double ASPECT_TOLERANCE = 0.1;
		double targetRatio = (double) w / h;
		// A null or empty list gives null; in getCameraDevice the following setPreviewSize then
		// throws, and its catch only logs.
		if (sizes == null)
			return null;
		
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		
		int targetHeight = h;
		
		// 縦横比が適切かつ、サイズの差が小さいものを選択
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;

			// Sizes whose ratio differs by more than 0.1 are skipped. Camera sizes are landscape,
			// so callers pass the longer side as w; otherwise only the fallback below decides.
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			// Strict less-than keeps the first of several sizes whose heights are equally close.
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}
		
		// 縦横比か適切なものが無い場合、サイズの差で選択
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}
	
	// カメラ撮影
	public boolean takeCapture(){

		DebugManager.printLog("debug04", "22222 takeCapture()");
		if ( mCam == null ) return false;
		
		try {
			  // Shoots without autofocus; true only means the request was accepted, and the image
			  // arrives later in pictureListener_.
			  mCam.takePicture(shutterListener_, null, pictureListener_);
			
			return true;
		} catch ( Exception e ){
			return false;
		}
		
	}
	
	/*
	autoFocus対応
	*/
	private Camera.AutoFocusCallback autoFocusListener_ = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			DebugManager.printLog("debug04", "4444 autofocus :  " + success);
			DebugManager.printLog("debug04", "9999 focusCount :  " + focusCount);		
			
			// A success shoots at once; failures retry while focusCount is below 3, so after three
			// retries the next failure resets the count and shoots anyway.
			if( success )
			{
				camera.autoFocus(null);
				mCam.takePicture(shutterListener_, null, pictureListener_);
			}
			else
			{
				if( focusCount < 3 )
				{
					mCam.autoFocus(autoFocusListener_);
					focusCount++;
				}
				else
				{
					focusCount = 0;
					camera.autoFocus(null);
					mCam.takePicture(shutterListener_, null, pictureListener_);
				}
			}			
		}
	};
	
	private Camera.ShutterCallback shutterListener_ = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
			// TODO : なんか処理が必要ならここに記述
		}
	};
	
	private Camera.PictureCallback pictureListener_ = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// 写真データを保存
			
			DebugManager.printLog("-----!!!!---- onPictureTaken ----!!!!----");
			
				if (data == null)
				return ;
			
			// Combines the current camera's sensor orientation with the display rotation to get
			// the angle the image must be turned.
			int orient = getCameraDisplayOrientation(context, intOrient[camInitCount]);
		      
		    Bitmap tmpBmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			
			// Keeps the screen's aspect at a width of 640; a 1080x1920 surface gives 1920*640/1080
			// = 1137 with integer division.
			int hScale = screenHeight * 640 / screenWidth;	//画像の任意の上下幅
		   
			// scaleCenterCrop recycles tmpBmp unless it falls back to returning it.
			Bitmap croppedimg = scaleCenterCrop(tmpBmp,640,hScale, orient);
		     
			try{
					// Always writes the same file name in the download resource directory,
					// replacing the previous picture; write errors are only printed and DONE is
					// still sent.
					FileOutputStream out = new FileOutputStream(FileUtil.getDownloadRscDir() +"camera_bg" + ".png"); 
					croppedimg.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush(); 
					out.close(); 
				}catch(FileNotFoundException e){ 
					e.printStackTrace(); 

				} catch (IOException e) { 
					e.printStackTrace(); 
				}
						
						 
			croppedimg.recycle();
		 
			inPregress_ = false;
			
			// The camera is released here only when a handler exists.
			if ( mHandler != null ) {
				mHandler.sendEmptyMessage(MSG_CAMERA_DONE);
				stopCamera();
			}
			
		}
	};

	public boolean getFlashSupport(){

		if ( inPregress_) return false;	// 処理中エラー
		if ( mCam == null ) return false;	// カメラ未起動への制御

		// A non-null flash mode in the parameters is taken as the device having a flash.
		if ( mCam.getParameters().getFlashMode() != null  ) {	// フラッシュ対応端末か
			return true;
		}
		return false;
	}


	// カメラのオリエンテーション
	private int getCameraDisplayOrientation(Context context,int CameraOrientation) {

	    @SuppressWarnings("deprecation")
		int rotation = ((Activity)context).getWindowManager().getDefaultDisplay().getRotation();
	    int degrees = 0;

	    switch (rotation) {
	    case Surface.ROTATION_0: degrees = 0; break;
	    case Surface.ROTATION_90: degrees = 90; break;
	    case Surface.ROTATION_180: degrees = 180; break;
	    case Surface.ROTATION_270: degrees = isFaceCamera() ? 90 : 270; break;

	    }
	    
	    if(isFaceCamera() && degrees == 270){
        	degrees += 180;
        }

	    DebugManager.printLog("---------- rotation = " + rotation + " degrees = " + degrees + " -----------");
	    // Adding 360 keeps the value non-negative before the modulo; back camera at 90 with
	    // rotation 90 gives 0, and front camera at 270 with rotation 270 (degrees 90) gives 180.
	    return (CameraOrientation +360 - degrees ) %360;

	    }
	

	//カメラ開放
	public void closeCam(){
		// Unlike stopCamera, this clears mPreviewing even when no device is open.
		mPreviewing = false;
		if ( mCam != null ){
			mCam.stopPreview();
			mCam.release();
			mCam = null;
		}
	}
	
	// カメラデバイス取得
	boolean getCameraDevice(){

		DebugManager.printLog("-------- getCameraDevice ---------");
			// An already open device is returned as is, without reapplying parameters.
			if ( mCam == null ) {
				DebugManager.printLog("-------- mCam == null camInitCount = " + camInitCount  + " ---------");
				try{
					mCam = Camera.open(camInitCount);
				}catch ( Exception e ){
					DebugManager.printLog("---------- camera open failed ---------");
					// startCamera turns this false into MSG_CAMERA_START_FAIL.
					return false;
				}
				try{
				mCam.stopPreview();     // すでに始まってる状態→コードがダサい
				}catch ( Exception e ){
					DebugManager.printLog(TAG, "Error: failed to stop preview > " + e.getMessage());
				}
					// カメラ準備
			try{
					mCameraParams = mCam.getParameters();
					
					supportedPreviewSize = mCameraParams.getSupportedPreviewSizes();
					bestPicSize = mCameraParams.getSupportedPictureSizes();
					
					// The longer screen side is passed as width because camera sizes are
					// landscape; the picture size uses the same matching rule as the preview.
					mOptimalSize = getOptimalPreviewSize(supportedPreviewSize, Math.max(screenWidth, screenHeight), Math.min(screenWidth, screenHeight));
					mBestPicSize = getOptimalPreviewSize(bestPicSize, Math.max(screenWidth, screenHeight), Math.min(screenWidth, screenHeight));
					// Preview is always turned 90 degrees, whatever the current display rotation.
					mCam.setDisplayOrientation(90);
					mCameraParams.setPreviewSize(mOptimalSize.width, mOptimalSize.height);		// プレビューのYUVデータのサイズ
					mCameraParams.setPictureSize(mBestPicSize.width, mBestPicSize.height);		// 結果のサイズ変更
						if ( Build.VERSION.SDK_INT >= 14 ) {		// API調整(setFocusMode以外)
							mCameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);	// 連続フォーカス
						}else {
							mCameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
						}
			
					mCam.setParameters(mCameraParams);
			}catch ( Exception e ){
				
				// A parameter failure is only logged and true is still returned, so the preview
				// starts with the device's default settings.
				DebugManager.printLog(TAG, "Error: failed to start camera preview > " + e.getMessage());
			}
			}
			return true;
	}
	
	
	// カメラ開始
	public void startCamera(){

		DebugManager.printLog(TAG,"------------ startCamera ----------------");
		if ( mPreviewing == true ) {    // 一応
			stopCamera();
		}
		
			// Opens the device first so that setPreviewDisplay and startPreview below have a
			// camera.
			if ( getCameraDevice() == false ){
				mHandler.sendEmptyMessage(MSG_CAMERA_START_FAIL);
				return;
			}

		// カメラ動作開始
		
			if( mPreviewing==false ){
				setPreviewDisplay( mSurfaceHolder );    // プレビュー表示先の設定
				if ( isCam ) {
					try {
						mCam.startPreview();                // プレビューの開始
					}catch (Exception e){
						DebugManager.printError(TAG,"------------ startPreview failed ----------------");
						mHandler.sendEmptyMessage(MSG_CAMERA_START_FAIL);
						return;
					}
				}
				mPreviewing = true;
			if ( mHandler != null) {
				mHandler.sendEmptyMessage(MSG_CAMERA_START);
				}
			}
	}

	
		
	// カメラを停止
	public void stopCamera() {
		
		DebugManager.printLog(TAG,"----- stopCamera -------");
		
		// mPreviewing is cleared only when a device was open.
		if (mCam != null) {
			DebugManager.printLog(TAG, "----- releaseCam ------");
			mCam.stopPreview();
			mCam.release();
			mCam = null;
			mPreviewing = false;
		}
	}

	// 画面の写真を保存するファイル名を取得
	private String getScreenShopFile(String suffix) {
		String Path = "";
		
		return Path;
	}


	/*
	カメラ変更
	*/
	public void changeCamera(){

		 DebugManager.printLog(TAG,"--------- changeCamera ----------");
		 stopCamera();
		 
		 // Mirrors the id within 0..camCount-1: with two cameras, 0 becomes 1 and 1 becomes 0.
		 camInitCount = (camCount - camInitCount) - 1;
		 startCamera();
	}
	public void changeCameraWithId( int camId){
		 stopCamera();
		 // The id is not range-checked; an open failure surfaces as MSG_CAMERA_START_FAIL.
		 camInitCount = camId;
		 startCamera();
	}
	
	
	/*
	フラッシュの状態
	@return true:フラッシュ切替済み　false:フラッシュ使用不可　または処理中	
	*/
	public boolean onFlashChange( boolean flashOn ) {
		
		if ( inPregress_) return false;
		if ( mCam == null ) return false;
		
		Camera.Parameters params = mCam.getParameters();
		
		if ( params.getFlashMode() == null ) {
			return false;
		}
		
		// The torch turns on only when requested while off; every other call, including a second
		// request for on, turns it off.
		if ( flashOn == true && nflashOn == false) {
			params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			nflashOn = true;
			mCam.setParameters(params);
		}else {
			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			nflashOn = false;
			mCam.setParameters(params);
		}
		
		return true;	
	}
	

	// 画面いっぱい表示用に画像を切り抜ける
	public  Bitmap scaleCenterCrop( Bitmap source, int newWidth, int newHeight, int setOrient) {

		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();
		 
		// Compute the scaling factors to fit the new height and width, respectively.
		// To cover the final image, the final scaling will be the bigger 
		// of these two.  
		float xScale = (float) newWidth / sourceHeight;
		float yScale = (float) newHeight / sourceWidth;
		float scale = Math.max(xScale, yScale);
		 
		// Now get the size of the source bitmap when scaled and rotated
		float scaledWidth = scale * sourceHeight;
		float scaledHeight = scale * sourceWidth;
		 
		// Let's find out the upper left coordinates if the scaled bitmap
		// should be centered in the new size give by the parameters
		float left = (scaledWidth - newWidth)/2;
		float top = (scaledHeight - newHeight)/2;
		
		//横持ちを調整
		left = left  < 0 ? 0 : left;
		top = top < 0 ? 0 : top;
		
		Bitmap dest = null;
		Bitmap dest_2 = null;
		Matrix matrix = new Matrix();
		
		// Post operations scale, then rotate; the pre-scale for a front camera flips vertically
		// before both.
		matrix.postScale(scale, scale);
		matrix.postRotate(180 - setOrient);
		
		if(iniFace[camInitCount] == true){
			matrix.preScale(1, -1);
		}
		try{
			dest_2 = Bitmap.createBitmap(source, 0,0, sourceWidth, sourceHeight, matrix,true);
			dest = Bitmap.createBitmap(dest_2,(int)left,(int)top,newWidth,newHeight);
			dest_2.recycle();
		}catch(OutOfMemoryError e){
			
		}

		// When a bitmap cannot be allocated, the uncropped source is returned and not recycled.
		if(dest == null) {	//メモリ不足時
			dest = source;
		}
		
		if(dest!=source) source.recycle();
		
		return dest;
	}
	
	public  Bitmap scaleCenterCropNoChange( Bitmap source, int newWidth, int newHeight ) {

		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();
		 
		// Scale so that the source fits the new height
		float scale = (float) newHeight / sourceHeight;
		 
		// Now get the size of the source bitmap when scaled
		float scaledWidth = scale * sourceWidth;
		float scaledHeight = scale * sourceHeight;
		 
		// Let's find out the upper left coordinates if the scaled bitmap
		// should be centered in the new size give by the parameters
		int left = (int)((scaledWidth - newWidth)/2);
		int top = (int)((scaledHeight - newHeight)/2);
		
		Matrix m = new Matrix();
		m.postScale(scale, scale);
		m.postTranslate(left, top);
		
		Bitmap drawSrc = null;
		Bitmap dest 	= null;
		
		// 画像加工をする.
		try{
			drawSrc = Bitmap.createBitmap(source, 0,0, sourceWidth, sourceHeight, m,true);
		}catch(OutOfMemoryError e){}
		if(drawSrc == null) drawSrc = source;
		if(drawSrc != source) source.recycle();
		
		// 表示DPに合わせた位置からスタートに
		try{
			dest = Bitmap.createBitmap( newWidth, newHeight, Bitmap.Config.ARGB_8888 );
		}catch(OutOfMemoryError e){}
		// When allocation fails, the scaled but uncropped bitmap is returned.
		if(dest == null) return drawSrc;	//メモリ不足時
		
		new Canvas(dest).drawBitmap(drawSrc, -left, -top, new Paint());
		drawSrc.recycle();
	
		return dest;
	}
	
	public Rect convertfllp(){
		
		// Needs mOptimalSize from a successful getCameraDevice; preview height maps to screen
		// width because the preview is turned 90 degrees.
		int hScale = mOptimalSize.height;	//画像の任意の上下幅					
		int wScale = mOptimalSize.width;
		
	    float xScale = (float) screenWidth / hScale;
		float yScale = (float) screenHeight / wScale;
		float scale = Math.max(xScale, yScale);
		
		float scaledWidth = scale * hScale;
		float scaledHeight = scale * wScale;
		
		int left = (int) ((scaledWidth - screenWidth)/2);
		int top = (int) ((scaledHeight - screenHeight)/2);
		
		//横持ちを調整
		left = left  < 0 ? 0 : left;
		top = top < 0 ? 0 : top;
		
	    Rect ret;
		// Right and bottom are the preview's height and width as given; preview 1920x1080 on a
		// 1080x1776 screen gives scale 1, left 0, top 72, so Rect(0, 72, 1080, 1920).
		ret = new 	Rect(left,top, hScale,wScale);
		
		return ret;
		
	}

	
	public void setIsCam(boolean isView){
		isCam = isView;
	}
	
	public void setIsShowCam(boolean isShow){
		isShowCam = isShow;
	}
	
    /**
     * Camera情報の取得
     */
    public int initCamera() {
    	
    	// With no camera, this returns -1 before allocating the arrays, leaving isFaceCamera and
    	// the picture path without data.
    	camCount = Camera.getNumberOfCameras();

    	if( camCount == 0 ){
    		return -1;
    	}
    	
    	intOrient = new int[camCount];
    	iniFace = new boolean[camCount];
    	
 		for( int i=0; i<camCount; i++ ) {

            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo( i, info );
            
            boolean isFront = false;

            if( info.facing == Camera.CameraInfo.CAMERA_FACING_BACK ) {
                DebugManager.printLog("Debug05","cameraId="+Integer.toString(i)+", this is a back-facing camera");
                // Each back-facing camera overwrites the id, so the highest-numbered back camera
                // becomes the default.
                camInitCount = i;
            } else
            if( info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
            	DebugManager.printLog("Debug05","cameraId="+Integer.toString(i)+", this is a front-facing camera");
            	isFront = true;
            } else {
            	DebugManager.printLog("Debug05","cameraId="+Integer.toString(i)+", unknown camera?");
            }

		    int orientation = info.orientation;
		    DebugManager.printLog("Debug05","---- cameraId="+Integer.toString(i)+", orientation="+Integer.toString(orientation));
		    intOrient[i] = orientation;
		    
		    iniFace[i] = isFront;
 
        }
 		
        return camCount;
    }
   
    public int getCameraCount(){
    	return camCount;
    }
    
    public boolean isFaceCamera(){
    	// Requires initCamera to have found cameras and camInitCount to be in range.
    	return iniFace[camInitCount];
    }

    public int getCameraId(){
    	return camInitCount;
    }
    
	/**
	 * 継続的にズームアップ
	 */
	public class ContinuouslyUp extends AsyncTask<Void,Void,Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Returns immediately and never publishes progress.
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{

		}
		
	};

}
