package jp.elbeza.ccnmsg.activity.talk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.elbeza.ccnmsg.activity.CmsgBaseClass;
import jp.elbeza.ccnmsg.common.COCO_Variables;
import jp.elbeza.pocketcolony.R;

/**
 * 상대방에게 동영상 전송을 위하여 녹화하는 액티비티
 */
public class CmsgVideoCaptureActivity extends CmsgBaseClass.CocoBaseFragmentActivity implements SurfaceHolder.Callback, View.OnClickListener {
    private static final String TAG = CmsgVideoCaptureActivity.class.getSimpleName();

    private static final int MAX_CAPTURE_TIME = 50000; // 녹화 가능한 최대 시간
    private static final int TIMER_COUNTER_PERIOD = 1000; // 타이머 증가분

    private MediaRecorder mMediaRecorder; // 동영상 녹화 레코더
    private Camera mCamera;
    private boolean mRecording; // 동영상 녹화중 여부
    private File mSavedVideoFile;

    private Point mDisplaySize;

    private SurfaceView mCameraPreviewSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private ImageButton mShutterButton;

    private TextView mTimerTextVeiw; // 녹화 카운트를 표시하기 위한 텍스트뷰
    private CountTimerHander mCountTimerHander;
    private Timer mTimer;

    private int mPreviewSizeWidth;
    private int mPreviewSizeHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_capture);

        // 카메라 프리뷰 화면 초기화
        mCameraPreviewSurfaceView = (SurfaceView) findViewById(R.id.camera_preview_surface_view);
        mSurfaceHolder = mCameraPreviewSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        // On old API levels a camera preview surface needs push buffers; later platforms ignore
        // this call.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // 녹화 시작/종료 버튼 초기화
        mShutterButton = (ImageButton) findViewById(R.id.shutter_button);
        mShutterButton.setOnClickListener(this);

        // 녹화 카운터 초기화
        mTimerTextVeiw = (TextView) findViewById(R.id.timer_text_view);

        // 녹화된 결과값을 저장할 동영상 파일 경로를 가져온다.
        mSavedVideoFile = COCO_Variables.createTemporaryVideoPath(this);

        // 카메라 장치를 조사한다.
        checkCameraHardware(this);

        mDisplaySize = new Point();
        overrideGetSize(this, mDisplaySize);
    }

    /**
     * 결과를 받기위한 메소드 오버라이드
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result with non-null data is passed back to the caller and closes this
        // screen.
        if (resultCode == RESULT_OK) {
            switch(requestCode) {
                case 37676:
                    if (data == null) {
                        break;
                    }

                    // 하위 레이어에서 받은 결과를 상위 레이어의 콜백에 전달한다.
                    setResult(resultCode, data);
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stop recording and release MediaRecorder, if in background.
        if (mMediaRecorder != null) {
            // The recorder is reset before release so that any recording in progress ends before
            // its resources are freed.
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            mRecording = false;
        }

        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new recorder is created on every resume because onPause released the previous one.
        mMediaRecorder = new MediaRecorder();
    }

    // Override View.OnClickListener Methods
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shutter_button:
                onShutterButtonClick();
                break;
        }
    }

    // Override SurfaceHolder.Callback Methods
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Camera.Parameters parameters;

        if (mCamera == null) {
            return;
        }

        try {
            // The preview must be stopped before the preview size and orientation can be changed.
            // The first call may find no running preview, and that exception is ignored.
            mCamera.stopPreview();
        } catch (Exception e) {
            // Ignore: tried to stop a non-existent preview
        }

        // TODO 세로 모드 자동 전환 처리 필요함
        // 정방향 : 세로 -> 가로 식으로 전환되는 경우..
        // 반전 : 가로 -> 세로 식으로 전환되는 경우..
        mCamera.setDisplayOrientation(90);

        parameters = mCamera.getParameters();

        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();

        float ratio = (float) mDisplaySize.x / mDisplaySize.y;
        int displaySize = mDisplaySize.x * mDisplaySize.y;

        // The reversed order puts the largest area first, so getFineSupportedSize returns the
        // largest size that matches the ratio and does not exceed the display area.
        Comparator<Camera.Size> cameraSizeComparator = Collections.reverseOrder(new CameraSizeComparator());
        Collections.sort(previewSizes, cameraSizeComparator);
        Collections.sort(pictureSizes, cameraSizeComparator);

        Camera.Size fineSupportedPreviewSize = getFineSupportedSize(previewSizes, ratio, displaySize);
        Camera.Size fineSupportedPictureSize = getFineSupportedSize(pictureSizes, ratio, displaySize);
        getSupportedVideoSize(parameters, ratio, displaySize);

        // If no supported size matches, the surface's own size is used. Both ratios below are then
        // 1 and the view keeps its size.
        mPreviewSizeWidth = width;
        mPreviewSizeHeight = height;

        if (fineSupportedPreviewSize != null) {
            parameters.setPreviewSize(fineSupportedPreviewSize.width, fineSupportedPreviewSize.height);

            // 세로 화면이므로 가로/세로를 바꿔서 저장한다.
            mPreviewSizeWidth = fineSupportedPreviewSize.height;
            mPreviewSizeHeight = fineSupportedPreviewSize.width;

            mCamera.setParameters(parameters);
        }

        if (fineSupportedPictureSize != null) {
            parameters.setPictureSize(fineSupportedPictureSize.width, fineSupportedPictureSize.height);
        }

        float ratioWidth = (float) width / mPreviewSizeWidth;
        float ratioHeight = (float) height / mPreviewSizeHeight;

        // 미리보기 화면 사이즈를 조절한다.
        float adjustRatio = Math.min(ratioWidth, ratioHeight);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mCameraPreviewSurfaceView.getLayoutParams();
        layoutParams.width = (int) (mPreviewSizeWidth * adjustRatio);
        layoutParams.height = (int) (mPreviewSizeHeight * adjustRatio);

        mCameraPreviewSurfaceView.setLayoutParams(layoutParams);
        mCameraPreviewSurfaceView.invalidate();

        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mCamera = getCameraInstance();
        if (mCamera != null) {
            // This relies on onResume having created mMediaRecorder before the surface exists.
            // mCamera is null when no camera could be opened.
            mMediaRecorder.setCamera(mCamera);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            mCamera.stopPreview();
            // The camera is released with the surface, and surfaceCreated opens it again when the
            // surface comes back.
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 카메라에서 지원되는 동영상 사이즈 목록을 가져와서 적당한 사이즈를 반환한다.
     * @param parameters
     * @param ratio 카메라와 디스플레이의 해상도 화면 비율
     * @param displaySize 디바이스 디스플레이 사이즈
     * @return 지원되는 동영상 사이즈
     */
    private Camera.Size getSupportedVideoSize(Camera.Parameters parameters, float ratio, int displaySize) {
        final int currentAndroidVersion = Build.VERSION.SDK_INT;

        // getSupportedVideoSizes exists only from API 11. It returns null when the device has no
        // separate video sizes, and then this method returns null.
        if (currentAndroidVersion > 10) {
            List<Camera.Size> sizes = parameters.getSupportedVideoSizes();
            if (sizes != null) {
                return getFineSupportedSize(sizes, ratio, displaySize);
            }
        }
        return null;
    }

    /**
     * 동영상을 녹화하기 위해 MediaRecorder 객체를 초기화한다.
     * 해상도는 미리보기 사이즈를 사용하며 videoSize 파라미터는 사용하지 않는다.
     * @param videoSize
     */
    private void initializeMediaRecorder(Camera.Size videoSize) {
        try {
            // 입력 자원 지정
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

            CamcorderProfile profile = getCamcorderProfile();

            profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
            profile.audioCodec = MediaRecorder.AudioEncoder.AAC;
            profile.videoCodec = MediaRecorder.VideoEncoder.H264;

            // 세로 모드에서 캡쳐하므로 미리보기의 가로/세로를 바꿔서 지정한다.
            profile.videoFrameWidth = mPreviewSizeHeight;
            profile.videoFrameHeight = mPreviewSizeWidth;

            mMediaRecorder.setProfile(profile);
            mMediaRecorder.setOutputFile(mSavedVideoFile.getAbsolutePath());

            // Rotation is stored as a playback hint in the file and is not applied to the encoded
            // frames. It matches the 90 degree display orientation used for the preview.
            mMediaRecorder.setOrientationHint(90);
            // After 50000 ms (50 s) the recorder stops writing on its own.
            mMediaRecorder.setMaxDuration(MAX_CAPTURE_TIME);

            // Set the preview output
            mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private static CamcorderProfile getCamcorderProfile() {
        // QUALITY_480P exists only from API 11, so older devices fall back to the low-quality
        // profile.
        if (Build.VERSION.SDK_INT > 10) {
            return CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        } else {
            return CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
        }
    }

    /**
     * 카메라 해상도와 카메라와 디스플레이의 해상도 비율에 대해 맞는 해상도 정보를 반환한다.
     * @param sizes 동영상에 대해 지원되는 해상도 목록
     * @param ratio 카메라와 디스플레이의 해상도 비율
     * @param displaySize 디바이스 디스플레이 사이즈
     * @return 조건에 맞는 해상도, 없으면 null
     */
    private Camera.Size getFineSupportedSize(List<Camera.Size> sizes, float ratio, int displaySize) {
        for (Camera.Size size : sizes) {
            if (displaySize < (size.width * size.height)) {
                continue;
            }

            float sizeRatio = (float)size.height / size.width;
            // A ratio within 0.1 of the display's is accepted, as the display size may leave out the
            // system bars, and the two quotients are inverted (display width/height vs size
            // height/width), so a portrait display matches a landscape camera size. Example: display
            // 1080x1794 gives 0.602, and 1280x720 gives 720/1280 = 0.5625; its area of 921600 is
            // under displaySize, so it passes the check above.
            if (Math.abs(sizeRatio - ratio) < 0.1f) {
                return size;
            }
        }
        return null;
    }

    /**
     * 디바이스에 카메라가 있는지 파악. 전면/후면 카메라 지원여부만으로 판단하고 있음...
     * @param context
     * @return
     */
    private boolean checkCameraHardware(Context context) {
        boolean backCamera = hasBackCamera(context);
        boolean frontCamera = hasFrontCamera(context);

        return backCamera || frontCamera;
    }

    /**
     * 전면 카메라를 지원하는지 파악
     * @param context
     * @return
     */
    private boolean hasFrontCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    /**
     * 후면 카메라를 지원하는지 파악
     * @param context
     * @return
     */
    private boolean hasBackCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * 녹화에 사용할 카메라 디바이스 오브젝트 반환
     * @return 카메라 디바이스 오브젝트
     */
    private static Camera getCameraInstance() {
        Camera camera = null;
        try {
            // open() returns the first back-facing camera. The result is null when that camera
            // cannot be obtained.
            camera = Camera.open(); // attempt to get a Camera instance
        }
        catch (RuntimeException e) {
            // Camera is not available (in use or does not exist)
            e.printStackTrace();
        }

        return camera;
    }

    /**
     * 디바이스의 디스플레이 크기를 알아낸다.
     * @param context
     * @param size
     */
    @SuppressWarnings("deprecation")
    private static void overrideGetSize(Context context, Point size) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // These are deprecated calls, hence the suppression. They give the display size in pixels
        // for the current orientation.
        size.x = display.getWidth();
        size.y = display.getHeight();
    }

    private static class CameraSizeComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            int lsize = lhs.width * lhs.height;
            int rsize = rhs.width * rhs.height;

            return lsize - rsize;
        }
    }

    /**
     * 녹화 시작 버튼 클릭 이벤트 처리
     */
    private void onShutterButtonClick() {
        if (mRecording == false) {
            mRecording = true;

            // 녹화를 위해 카메라 잠금을 해제한다.
            mCamera.unlock();

            // 동영상을 저장하기 위한 MediaRecorder 객체를 초기화 한다.
            initializeMediaRecorder(null);

            try {
                // 녹화 준비
                mMediaRecorder.prepare();

                // 녹화 시작!
                mMediaRecorder.start();

                // 카운터 타이머 핸들러 가동
                mTimer = new Timer();
                // The Handler is created on the click's thread, so it sets the text view on that
                // thread even though TimerCounterTask runs on the Timer's own thread.
                mCountTimerHander = new CountTimerHander(this);
                TimerCounterTask task = new TimerCounterTask(mCountTimerHander);
                // A delay of 0 shows 00:00:00 at once, and a new value then follows every
                // TIMER_COUNTER_PERIOD ms.
                mTimer.scheduleAtFixedRate(task, 0, TIMER_COUNTER_PERIOD);
            }
            catch (IOException e) {
                e.printStackTrace();
                mCamera.lock();

                mRecording = false;
            }
            catch (RuntimeException e) {
                e.printStackTrace();
                mCamera.lock();

                mRecording = false;
            }
        } else {
            // 녹화 종료
            stopRecording();

            // 결과 미리보기 화면으로 이동
            moveToMoviePreview();
        }
    }

    private void stopRecording() {
        // 녹화 종료
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        mMediaRecorder.reset();
        mMediaRecorder.release();
        mMediaRecorder = new MediaRecorder();

        // 카메라를 다시 잠근다.
        mCamera.lock();
        mMediaRecorder.setCamera(mCamera);

        // 녹화가 끝났으므로 상태를 설정한다.
        mRecording = false;

        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * 녹화된 동영상 내용을 미리 확인하는 화면으로 이동
     */
    private void moveToMoviePreview() {
        // TODO 녹화된 결과를 미리 보여줄 수 있는 액티비티 작업 필요
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(2000); // 2초 딜레이...
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        };

        task.execute();
    }

    /**
     * 타이밍을 처리하는 핸들러
     */
    private static class CountTimerHander extends Handler {
        private final static String STRING_FORMAT = "%02d";
        private WeakReference<CmsgVideoCaptureActivity> mActivityReference;

        public CountTimerHander(CmsgVideoCaptureActivity activity) {
            // Activity 객체를 WeakReference 객체에 담아둔다.
            mActivityReference = new WeakReference<CmsgVideoCaptureActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 시,분,초를 구하기 위해서 전체 ms에서 각 단위별로 계산한다.
            Long diffValue = (Long) msg.obj;
            long millisecond_elapsed = diffValue;
            // Example: 75000 ms gives seconds (75 % 60) = 15, minutes 1 and hours 0, which is
            // shown as 00:01:15.
            long second_elapsed = ((millisecond_elapsed % 216000000L) / 1000) % 60;
            long minute_elapsed = ((millisecond_elapsed % 3600000L) / 1000 / 60) % 60;
            long hour_elapsed = millisecond_elapsed / 3600000L;

            StringBuilder timeStringBuilder = new StringBuilder();
            timeStringBuilder.append(String.format(STRING_FORMAT, hour_elapsed))
                    .append(":")
                    .append(String.format(STRING_FORMAT, minute_elapsed))
                    .append(":")
                    .append(String.format(STRING_FORMAT, second_elapsed));

            CmsgVideoCaptureActivity activity = mActivityReference.get();
            if (activity != null) {
                activity.mTimerTextVeiw.setText(timeStringBuilder.toString());

                // This check stops recording once the elapsed time reaches MAX_CAPTURE_TIME.
                if (millisecond_elapsed >= MAX_CAPTURE_TIME) {
                    activity.stopRecording();
                    activity.moveToMoviePreview();
                }
            }
        }
    }

    private static class TimerCounterTask extends TimerTask {
        private long mStartDatetime; // 시작시점 날짜시간 정보
        private Handler mHander; // 값을 전달할 핸들러

        public TimerCounterTask(Handler handler) {
            mHander = handler;

            // 현재 시간저장
            Calendar calendar = Calendar.getInstance();
            // The start time is taken when the task is built, just before it is scheduled, so
            // elapsed time counts from the recording start.
            mStartDatetime = calendar.getTimeInMillis();
        }

        @Override
        public void run() {
            // 현재 시간을 가져와서 저장한 시작시점과의 차이를 구해서 경과시간 파악
            Long diffValue = Calendar.getInstance().getTimeInMillis() - mStartDatetime;

            // 핸들러로 넘겨줄 메시지 객체
            Message message = Message.obtain();
            message.obj = diffValue;
            mHander.sendMessage(message);
        }
    }
}
