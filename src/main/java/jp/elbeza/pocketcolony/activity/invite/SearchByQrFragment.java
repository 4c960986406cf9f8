/*
 * Scans a QR code either from the live camera preview or from an image the user picks, and looks
 * up the friend it points to. Camera frames go through the DecoderActivityHandler, and picked
 * images go through AnalyzeQrImageTaskLoader; both paths end in handleDecode. handleDecode parses
 * the decoded text as JSON, checks the app name, calls the friend search, and then shows a dialog
 * or switches to a result fragment. Camera state is shared through mCameraManager, mHasSurface,
 * mFinderOffset and mCameraStoppedOnPause: onPause stops the camera, and onResume rebuilds it only
 * when the pause stopped it.
 */
package jp.elbeza.pocketcolony.activity.invite;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.jwetherell.quick_response_code.DecoderActivityHandler;
import com.jwetherell.quick_response_code.IDecoderActivity;
import com.jwetherell.quick_response_code.PlanarYUVLuminanceSource;
import com.jwetherell.quick_response_code.ViewfinderView;
import com.jwetherell.quick_response_code.camera.CameraManager;
import com.jwetherell.quick_response_code.data.Preferences;
import com.jwetherell.quick_response_code.result.ResultHandler;
import com.jwetherell.quick_response_code.result.ResultHandlerFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialogFrgment;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.service.findfriends.FindFriendItemM;
import jp.elbeza.pocketcolony.service.findfriends.FindFriendsM;
import jp.elbeza.pocketcolony.service.findfriends.FindFriendsThread;
import jp.elbeza.pocketcolony.utility.LayoutUtil;

public class SearchByQrFragment extends Fragment implements IDecoderActivity,SurfaceHolder.Callback,View.OnClickListener,LoaderManager.LoaderCallbacks<Result> {
    private static final String TAG = SearchByQrFragment.class.getSimpleName();
    private static final int LODER_ID_ANALYZE_QR = 400;
    private CameraManager mCameraManager;

    private ViewGroup mBottomContainer;
    private TextView mTxtDesc;
    private ViewfinderView mViewfinderView;
    private SurfaceView mPreviewSurfaceView;
    private boolean mHasSurface;
    private static final int REQUEST_CODE_NOT_POKECOLO_QR = 100;
    private static final int REQUEST_CODE_FRIND_NOT_FOUND = 200;
    private static final int REQUEST_CODE_GET_PICTURE = 300;
    private static final int REQUEST_CODE_FAIL_ANALY_QR = 500;
    private ISceneChanger mISceneChanger;
    private ViewGroup mBackgroundContainer;
    /**
     * Integer.MAX_VALUE marks the offset as not yet measured. It is computed from the bottom
     * container once and reset by stopCamera, so the next camera start measures it again.
     */
    private int mFinderOffset = Integer.MAX_VALUE;
    /**
     * Set by onPause so that onResume knows to restart the preview. onActivityResult clears it
     * when a picked image is being analyzed instead.
     */
    private boolean mCameraStoppedOnPause = false;

    //画面密度合わせ用の係数
    private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;
    private static final String ARG_PARAM_QR_URI = "arg_param_qr_uri";
    public static SearchByQrFragment newInstance(){
        SearchByQrFragment fragment = new SearchByQrFragment();

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The scene changer is only kept when the host implements it. When it is null, a
        // successful search result is not shown.
        if(activity instanceof ISceneChanger) {
            mISceneChanger = (ISceneChanger)activity;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_searchbyqr,container,false);


        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPreviewSurfaceView = (SurfaceView) view.findViewById(R.id.preview_surface_view);
        mBottomContainer = (ViewGroup) view.findViewById(R.id.bottom_container);
        mViewfinderView = (ViewfinderView) view.findViewById(R.id.view_finder_view);
        mBackgroundContainer = (ViewGroup) view.findViewById(R.id.background_container);

        ((Button)view.findViewById(R.id.my_qr_button)).setOnClickListener(this);
        ((Button)view.findViewById(R.id.library_button)).setOnClickListener(this);

        fitLayout(view);

        //プレビューサーフェスの初期化
        initializeCameraManager();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the display awake while the preview is scanning.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       if(requestCode == REQUEST_CODE_GET_PICTURE) {
           Bundle args = new Bundle();
           // A cancelled picker returns null data. The camera keeps running and no loader starts.
           if(data == null) return;
           stopCamera();
           // The picker result arrives before onResume, so clearing the flag stops onResume from
           // restarting the preview while the picked image is analyzed.
           mCameraStoppedOnPause = false;
           args.putParcelable(ARG_PARAM_QR_URI, data.getData());
           // initLoader reuses a loader that already has this ID. onLoadFinished destroys the
           // loader so that each pick starts a fresh analysis.
           getLoaderManager().initLoader(LODER_ID_ANALYZE_QR, args, this);
       }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        DebugManager.printLog("----------- onResume ----------");

        super.onResume();
        // Only a camera that onPause actually stopped is rebuilt. The first resume relies on
        // onViewCreated having already started it.
        if (mCameraStoppedOnPause) {
            mCameraStoppedOnPause = false;
            initializeCameraManager();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCameraManager != null) {
            stopCamera();
            mCameraStoppedOnPause = true;
        }
    }

    @Override
    public void onStop() {
        DebugManager.printLog("------- onStop -------");
        super.onStop();
    }

    private void stopCamera(){
        DebugManager.printLog("------- stopCamera ---------");
        if(mCameraManager != null) {
            mCameraManager.closeDriver();
        }

        // Resetting the sentinel makes the next initCamera or initializeCameraManager measure the
        // bottom container again.
        mFinderOffset = Integer.MAX_VALUE;
        // When the surface was never created, the pending callback is removed so that a later
        // surfaceCreated cannot open the camera after it was stopped.
        if (!mHasSurface) {
            SurfaceHolder surfaceHolder = mPreviewSurfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }

        if (mDecoderActivityHandler != null) {
            // Waits for the decoder to stop, then drops the handler so that initCamera creates a
            // new one on the next start.
            mDecoderActivityHandler.quitSynchronously();
            mDecoderActivityHandler = null;
        }

    }

    @Override
    public void onDestroy() {
        DebugManager.printLog("-------- onDestroy --------");
        stopCamera();
        super.onDestroy();
        // Cleared after stopCamera, so the next initializeCameraManager builds a fresh
        // CameraManager.
        mCameraManager = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.library_button:
                onLibraryButtonClick();
                break;
            case R.id.my_qr_button:
                onMyQrButtonClick();
                break;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            DebugManager.printError("*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // The flag ensures the camera is opened only once per surface, even if the callback fires
        // again while the surface already exists.
        if (!mHasSurface) {
            mHasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next initializeCameraManager wait for surfaceCreated instead
        // of opening the camera on a dead surface.
        mHasSurface = false;
    }

    @Override
    public ViewfinderView getViewfinder() {
        return mViewfinderView;
    }

    @Override
    public Handler getHandler() {
        return mDecoderActivityHandler;
    }

    @Override
    public CameraManager getCameraManager() {
        return mCameraManager;
    }
    /**
     * Receives results from both the camera decoder and the image loader; the loader passes a null
     * bitmap. A null result means the picked image had no readable code, and the user sees a
     * failure dialog. Otherwise the displayed contents are parsed as JSON into QrCodeVo. The
     * appname must match the qr_app_name string, and then enckey and rkey are sent to
     * FindFriendsThread.searchByQrCode.
     */
    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {

        if (barcode != null && barcode.isRecycled()) {
            barcode.recycle();
        }

        if (rawResult == null) {

            NotificationDialogFrgment.showMe(getFragmentManager(), this, REQUEST_CODE_FAIL_ANALY_QR, R.string.m_qr_code_analy_failed, 1);
            return;
        }
        ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(getActivity(), rawResult);
        String resultString = resultHandler.getDisplayContents().toString();
        DebugManager.printLog("handleDecode >>>>> " + resultString);

        ObjectMapper objMapper = new ObjectMapper();
        QrCodeVo qrCodeVo = null;
        try {
            qrCodeVo = objMapper.readValue(resultString,QrCodeVo.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Text that is not valid JSON for QrCodeVo ends here with no dialog.
        if(qrCodeVo == null) return;

        //QRコードのFormatが違ったらエラー
        if(TextUtils.equals(getString(R.string.qr_app_name), qrCodeVo.appname) == false) {
            NotificationDialogFrgment.showMe(getFragmentManager(), this, REQUEST_CODE_NOT_POKECOLO_QR, R.string.e_qr_code_invalid_code, 1);
            return;
        }

        final String rkey = qrCodeVo.rkey;
        String enckey = qrCodeVo.enckey;

        Activity activity = getActivity();
        // The listener's onComplete posts its work to the UI thread of the captured activity,
        // because it updates dialogs and fragments.
        FindFriendsThread.searchByQrCode(enckey, rkey, new PocketColonyListener(activity, false) {

            @Override
            protected void onComplete(JsonResultModel jsonResult, Object resultObject) {

                final Activity target = activity;
                if (target == null) {
                    return;
                }

                final JsonResultModel result = jsonResult;

                final Object obj = resultObject;
                target.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // On success, a non-empty qrcode_event message takes priority and is shown
                        // as a dialog. Without one, the single returned item is wrapped in a list
                        // for SearchResultFragment.
                        if (result.isSuccess() == true && obj != null) {
                            FindFriendsM findFriendsM = (FindFriendsM) obj;
                            FindFriendsM.QrCodeEvent qrcode_event = findFriendsM.qrcode_event;
                            if (qrcode_event != null && TextUtils.isEmpty(qrcode_event.msg) == false &&
                                    qrcode_event.msg.length() > 0) {

                                NotificationDialogFrgment.showMe(getFragmentManager(), SearchByQrFragment.this,
                                        600, qrcode_event.msg, 1);

                                return;
                            }

                            // 結果Fragmentへ遷移
                            ArrayList<FindFriendItemM> findFriendItems = new ArrayList<FindFriendItemM>();
                            findFriendItems.add(findFriendsM.data);
                            if(mISceneChanger != null) {
                                SearchResultFragment searchResultFragment = SearchResultFragment.newInstance(findFriendItems);
                                mISceneChanger.changeScene(searchResultFragment);
                            }
                            return;
                        }

                        //見つからなかった場合
                        NotificationDialogFrgment.showMe(SearchByQrFragment.this.getFragmentManager(), SearchByQrFragment.this,
                                REQUEST_CODE_FRIND_NOT_FOUND, R.string.m_search_user_not_found, 1);

                    }
                });

            }
        });

    }

    private DecoderActivityHandler mDecoderActivityHandler = null;
    private Collection<BarcodeFormat> mBarcodeFormats = null;
    private String mCharacterSet = null;

    /**
     * Opens the camera on the given surface and sets a square framing rect three quarters of the
     * screen width. For example, widthPixels 1080 gives 810. The offset is minus half the bottom
     * container's measured height, so a 200-pixel container gives -100. IO and runtime failures
     * are only printed, which leaves the camera without a decoder handler.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            mCameraManager.openDriver(surfaceHolder);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Activity holdingActivity = getActivity();
            Display display = holdingActivity.getWindowManager().getDefaultDisplay();
            display.getMetrics(displayMetrics);
            int sizeInPixel = ((displayMetrics.widthPixels*3)/4);

            if(mFinderOffset ==Integer.MAX_VALUE){
                mBottomContainer.measure(0, 0);
                mFinderOffset =-(mBottomContainer.getMeasuredHeight()/2);
            }

            mCameraManager.setManualFramingRect(sizeInPixel, sizeInPixel, mFinderOffset);

            // Null formats and character set are passed to the decoder handler as they stand.
            mBarcodeFormats = null;
            mCharacterSet = null;
            // Only one decoder handler exists at a time. stopCamera nulls it so that a restart
            // creates a new one.
            if (mDecoderActivityHandler == null) {
                mDecoderActivityHandler = new DecoderActivityHandler(this, mBarcodeFormats, mCharacterSet, mCameraManager);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after the views are bound, because it uses mBottomContainer, mViewfinderView and
     * mPreviewSurfaceView. It builds the CameraManager only when none exists, with the same
     * 3/4-width framing rule as initCamera. It then either opens the camera at once or waits for
     * surfaceCreated.
     */
    private void initializeCameraManager(){

        DisplayMetrics displayMetrics = new DisplayMetrics();
        Activity holdingActivity = getActivity();
        Display display = holdingActivity.getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);

        if(mCameraManager == null) {
            mCameraManager = new CameraManager(holdingActivity);
            int sizeInPixel = ((displayMetrics.widthPixels*3)/4);


            if(mFinderOffset ==Integer.MAX_VALUE){
                mBottomContainer.measure(0, 0);
                mFinderOffset =-(mBottomContainer.getMeasuredHeight()/2);
            }

            mCameraManager.setManualFramingRect(sizeInPixel, sizeInPixel, mFinderOffset);
        }
        mViewfinderView.setCameraManager(mCameraManager);
        mViewfinderView.setVisibility(View.VISIBLE);

        SurfaceHolder surfaceHolder = mPreviewSurfaceView.getHolder();

        if ( mHasSurface) {
            // The activity was paused but not stopped, so the surface still exists.
            // Therefore surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // Asks for a new layout pass on the background container after the viewfinder is made
        // visible.
        mBackgroundContainer.requestLayout();
    }

    private void onLibraryButtonClick(){
        // Lets the user choose any image. The result comes back in onActivityResult with
        // REQUEST_CODE_GET_PICTURE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_GET_PICTURE);

    }

    private void onMyQrButtonClick(){
        // The camera is stopped before this fragment is replaced in content_container, so the
        // driver is closed before MyQrFragment takes over.
        stopCamera();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        MyQrFragment myQrFragment = MyQrFragment.newInstance();
        transaction.replace(R.id.content_container, myQrFragment);
        transaction.commit();
    }

    private void fitLayout(View v){

        final LayoutUtil.LayoutType FRAME = LayoutUtil.LayoutType.FRAME;
        final LayoutUtil.LayoutType LINEAR = LayoutUtil.LayoutType.LINEAR;
        // Passed to LayoutUtil for any side that should be left unchanged.
        final int INVALID_VALUE = -100000; //無効な値を指す定数

        // The bottom container gets scaled margins on three sides, and the second side is left as
        // is. With mFactorSW 1.6875, each margin is 84 pixels.
        LayoutUtil.setMargin(FRAME, v.findViewById(R.id.bottom_container), (int) (50 * mFactorSW)
                , INVALID_VALUE, (int) (50 * mFactorSW), (int) (50 * mFactorSW));
        LayoutUtil.setPosition(FRAME, v.findViewById(R.id.i_txt_qr_desc), INVALID_VALUE, (int) (70 * mFactorSW));


        ((TextView) v.findViewById(R.id.i_txt_qr_desc)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * mFactorSW));

        // The library button's size is set as a LinearLayout child and the my-QR button's size as
        // a FrameLayout child, which matches the parent each one has in the layout. With mFactorSW
        // 1.6875, both become 415x155 pixels.
        LayoutUtil.setSize(LINEAR, v.findViewById(R.id.library_button), (int) (246 * mFactorSW), (int) (92 * mFactorSW));
        LayoutUtil.setSize(FRAME, v.findViewById(R.id.my_qr_button), (int) (246 * mFactorSW), (int) (92 * mFactorSW));

    }

    @Override
    public Loader<Result> onCreateLoader(int id, Bundle args) {
        Activity activity = getActivity();
        // The URI comes from the arguments that onActivityResult passed to initLoader.
        Uri uri = args.getParcelable(ARG_PARAM_QR_URI);
        return new AnalyzeQrImageTaskLoader(activity, uri);
    }

    @Override
    public void onLoadFinished(Loader<Result> loader, final Result result) {
        // Destroying the loader here lets the next picked image run a fresh load under the same
        // ID.
        getLoaderManager().destroyLoader(LODER_ID_ANALYZE_QR);
        Handler handler = mAnalizeQrHandler;
        // Posting to the main-thread handler runs handleDecode after this loader callback returns,
        // instead of inside it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                SearchByQrFragment.this.handleDecode(result,null);
            }
        });

    }

    @Override
    public void onLoaderReset(Loader<Result> loader) {

    }

    /**
     * Created with the fragment, so it posts to the thread that constructed the fragment.
     */
    private Handler mAnalizeQrHandler = new Handler();

    /**
     * Decodes a picked image into a ZXing Result off the main thread. The result is null when the
     * URI is null, the content is not an image, or no code is found.
     */
    private static class AnalyzeQrImageTaskLoader extends AsyncTaskLoader<Result> {
        private Uri mUri;
        /**
         * Limit on total pixels before decoding. Larger images are scaled down to about this many
         * pixels, keeping their aspect ratio.
         */
        private static final int MAX_PIXELS = 500000;
        public AnalyzeQrImageTaskLoader(Context context,Uri uri) {
            super(context);

            mUri = uri;
        }

        @Override
        public Result loadInBackground() {
            // Without a URI there is nothing to decode, and the caller receives a null result.
            if(mUri == null) return null;
            MultiFormatReader reader = null;
            Result outBoundResult = null;
            ContentResolver resolver = getContext().getContentResolver();
            InputStream inputStream = null;
            try {
                inputStream = resolver.openInputStream(mUri);
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                // the selected content could not be decoded as an image
                if(bitmap == null) return outBoundResult;
                int inputWidth = bitmap.getWidth();
                int inputHeight = bitmap.getHeight();
                int pixels = inputWidth * inputHeight;
                DebugManager.printLog("---------- width = " + inputWidth + " height = " + inputHeight + " pixels = " + pixels +  " -----------");
                if(pixels > MAX_PIXELS) {
                    // The new size keeps width/height equal to the input ratio while width*height
                    // stays near MAX_PIXELS. For example, 2000x1000 gives sqrt(500000/1000*2000) =
                    // 1000 wide and 500000/1000 = 500 high.
                    int newWidth = (int)Math.sqrt(((double)MAX_PIXELS / (double)inputHeight) * (double)inputWidth);
                    int newHeight = MAX_PIXELS / newWidth;
                    DebugManager.printLog("----------- dstWidth = " + newWidth + " dstHeight = " + newHeight + " ------------");
                    Bitmap scaledBitmapBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                    // The original bitmap is released once the scaled copy exists, and the later
                    // dimensions are read from the copy.
                    bitmap.recycle();
                    bitmap = scaledBitmapBitmap;
                    inputWidth = bitmap.getWidth();
                    inputHeight = bitmap.getHeight();
                }
                // getNV21 recycles the bitmap, so the bitmap must not be used after this call.
                byte[] data = getNV21(inputWidth, inputHeight, bitmap);
                // Only the luminance plane of the NV21 bytes is read here, and the crop covers the
                // whole image.
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, inputWidth, inputHeight, 0,
                        0, inputWidth, inputHeight, Preferences.KEY_REVERSE_IMAGE);
                BinaryBitmap bitmapBinary = new BinaryBitmap(new HybridBinarizer(source));
                reader = new MultiFormatReader();
                // A ReaderException means no code was found. It is caught below and leaves the
                // result null.
                Result result = reader.decodeWithState(bitmapBinary);
                outBoundResult = result;
            } catch (IndexOutOfBoundsException e) {
                // ignored
            } catch (FileNotFoundException e) {
                // ignored
            } catch (ReaderException e) {
                // ignored

            } finally {
                // Runs on every path, including the early return for an undecodable image, so the
                // stream is always closed.
                if(inputStream != null){
                    try {
                        inputStream.close();
                    } catch (IOException e) {

                    }
                }

                if(reader != null)
                    reader.reset();
            }
            return outBoundResult;
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // An AsyncTaskLoader does not start loading on its own, so forceLoad starts the
            // background decode each time loading begins.
            forceLoad();
        }

        /**
         * Bitmap to YUV420sp (NV21) data conversion. The bitmap is recycled afterwards.
         */
        private byte[] getNV21(int inputWidth, int inputHeight, Bitmap bitmap) {
            DebugManager.printLog("------------ getNV21  w = " + inputWidth + " inputHeight = " + inputHeight + " -------------");
            int[] argb = new int[inputWidth * inputHeight];
            bitmap.getPixels(argb, 0, inputWidth, 0, 0, inputWidth, inputHeight);

            // The array holds the full Y plane plus interleaved chroma at half resolution in each
            // direction, rounded up. For example, 5x3 gives 15 + 2*3*2 = 27 bytes.
            byte[] yuv = new byte[inputWidth * inputHeight + 2 * ((inputWidth + 1) / 2) * ((inputHeight + 1) / 2)];
            encodeYUV420SP(yuv, argb, inputWidth, inputHeight);

            bitmap.recycle();
            return yuv;
        }
        /**
         *
         * RGB to YUV420sp
         *
         * Y = (( 66 * R + 129 * G + 25 * B + 128) >> 8) + 16
         * U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128
         * V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128
         */
        private void encodeYUV420SP(byte[] yuv, int[] rgb, int width, int height) {
            // Writes Y for each pixel in row order, starting at index 0. Chroma pairs, V then U as
            // NV21 orders them, are appended after the Y plane starting at frameSize.
            final int frameSize = width * height;
            int uvIndex = frameSize;
            int r,g,b;
            int yIndex = 0;
            int rgbIndex = 0;
            int y,u,v;


            for (int j = 0; j < height; j++) {
                for (int i = 0; i < width; i++) {
                    r = (rgb[rgbIndex] & 0xff0000) >> 16;
                    g = (rgb[rgbIndex] & 0xff00) >> 8;
                    // The alpha byte is masked off and ignored.
                    b = (rgb[rgbIndex] & 0xff) >> 0;

                    y = ( (  66 * r + 129 * g +  25 * b + 128) >> 8) +  16;
                    u = ( ( -38 * r -  74 * g + 112 * b + 128) >> 8) + 128;
                    v = ( ( 112 * r -  94 * g -  18 * b + 128) >> 8) + 128;

                    // Values are clamped to 0..255 before narrowing to a byte, so out-of-range
                    // results do not wrap.
                    yuv[yIndex++] =  (byte) ((y < 0) ? 0 : ((y > 255) ? 255 : y));

                    // A chroma pair is written only on even rows, and only where the running pixel
                    // index is even, which halves the chroma in both directions.
                    if (j % 2 == 0 && (rgbIndex % 2) == 0){
                        yuv[uvIndex++] = (byte)((v<0) ? 0 : ((v > 255) ? 255 : v));
                        yuv[uvIndex++] = (byte)((u<0) ? 0 : ((u > 255) ? 255 : u));
                    }
                    rgbIndex++;
                }
            }
        }

        /**
         * Returns how many times the decoded size exceeds the requested size along the image's
         * shorter side, with 1 when both fit. For example, 4000x3000 with a 1000x1000 request
         * gives round(3000/1000) = 3.
         */
        public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
            final int height = options.outHeight;
            final int width = options.outWidth;
            if (height <= reqHeight && width <= reqWidth) {
                return 1;
            }
            if (width > height) {
                return Math.round((float) height / (float) reqHeight);
            }
            return Math.round((float) width / (float) reqWidth);
        }


    }
}
