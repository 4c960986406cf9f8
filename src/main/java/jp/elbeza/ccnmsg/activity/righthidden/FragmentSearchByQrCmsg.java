/*
 * Finds a messenger user from a QR code, read either live from the camera or from a picked
 * picture. On the camera side, surfaceCreated opens CameraManager and starts a
 * DecoderActivityHandler; the handler reaches back through the IDecoderActivity getters and
 * delivers codes to handleDecode. A picked picture is decoded with ZXing on a worker thread, and
 * the result is posted back to handleDecode on mHandler. handleDecode checks the code's JSON and
 * calls search, which asks the server through CmsgFriendThread. The answer either replaces this
 * screen with FragmentSearchResult or shows a not-found notice; mSearching drops further codes
 * while the request runs.
 */
package jp.elbeza.ccnmsg.activity.righthidden;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.jwetherell.quick_response_code.DecoderActivityHandler;
import com.jwetherell.quick_response_code.IDecoderActivity;
import com.jwetherell.quick_response_code.ViewfinderView;
import com.jwetherell.quick_response_code.camera.CameraManager;

import java.io.InputStream;

import jp.elbeza.ccnmsg.activity.dialog.CmsgNotificationDialogFragment;
import jp.elbeza.ccnmsg.activity.dialog.WaitingDialog;
import jp.elbeza.ccnmsg.service.CmsgCompleteListener;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;
import jp.elbeza.ccnmsg.service.friends.CmsgFriendThread;
import jp.elbeza.ccnmsg.service.friends.FriendDataConstants;
import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.pocketcolony.R;

import org.json.JSONObject;

/**
 * 右隠し 設定no.2 QRコードで検索画面 Fragment.
 * Reads a messenger QR code ({"appname":"connect","rkey":..,"enckey":".."}, see FragmentMyQrCode)
 * from the camera or from a picture, and shows the user it names.
 */
public class FragmentSearchByQrCmsg extends Fragment implements IDecoderActivity, SurfaceHolder.Callback, View.OnClickListener
{
	/** Fragment Tag 用タグ名. */
	public static final String FRAGMENT_TAG = FragmentSearchByQrCmsg.class.getSimpleName();

	/** appname of the messenger's QR codes (FragmentMyQrCode). */
	private static final String QR_APP_NAME = "connect";

	/**
	 * Links the picture pick started in onClick with its result in onActivityResult.
	 */
	private static final int REQUEST_CODE_GET_PICTURE = 300;

	private CameraManager mCameraManager;
	private ViewfinderView mViewfinderView;
	private SurfaceView mPreviewSurfaceView;
	private DecoderActivityHandler mDecoderActivityHandler = null;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed, so a repeated create callback does
	 * not open the camera twice.
	 */
	private boolean mHasSurface = false;
	/** a code is being searched; further frames are ignored */
	private boolean mSearching = false;
	/**
	 * Bound to the looper of the thread that creates the fragment; posts from the picture worker
	 * and from the request callback run on that thread.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * Instance を返す.
	 */
	public static FragmentSearchByQrCmsg newInstance()
	{
		return new FragmentSearchByQrCmsg();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_searchbyqr, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		mPreviewSurfaceView = (SurfaceView) view.findViewById(R.id.preview_surface_view);
		mViewfinderView = (ViewfinderView) view.findViewById(R.id.view_finder_view);
		view.findViewById(R.id.my_qr_button).setOnClickListener(this);
		view.findViewById(R.id.library_button).setOnClickListener(this);

		// The framing square is three quarters of the display width, moved up by half the bottom
		// buttons' height.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// e.g. a display 1080 px wide gives an 810 by 810 px square.
		int size = (dm.widthPixels * 3) / 4;
		View bottom = view.findViewById(R.id.bottom_container);
		// measure(0, 0) measures with an unspecified size, so the buttons' height is known before
		// the first layout pass; for a height of 200 px the offset is -100.
		bottom.measure(0, 0);
		mCameraManager = new CameraManager(getActivity());
		mCameraManager.setManualFramingRect(size, size, -(bottom.getMeasuredHeight() / 2));
		mViewfinderView.setCameraManager(mCameraManager);

		// The camera is not opened here; surfaceCreated opens it once the surface exists.
		mPreviewSurfaceView.getHolder().addCallback(this);
	}

	@Override
	public void onDestroyView()
	{
		// Releases the camera together with the view; if surfaceDestroyed already ran, the handler
		// part is skipped because the handler was set to null.
		stopCamera();
		super.onDestroyView();
	}

	private void stopCamera()
	{
		// The decode handler is stopped before the driver closes and is then dropped, so the next
		// surfaceCreated builds a new one.
		if (mDecoderActivityHandler != null) {
			mDecoderActivityHandler.quitSynchronously();
			mDecoderActivityHandler = null;
		}
		if (mCameraManager != null) {
			mCameraManager.closeDriver();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		if (mHasSurface) {
			return;
		}
		mHasSurface = true;
		try {
			// If opening fails, the error is only printed: no handler exists, so no camera frames
			// are decoded, but the picture button still works.
			mCameraManager.openDriver(holder);
			if (mDecoderActivityHandler == null) {
				mDecoderActivityHandler = new DecoderActivityHandler(this, null, null, mCameraManager);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		mHasSurface = false;
		stopCamera();
	}

	@Override
	public ViewfinderView getViewfinder()
	{
		return mViewfinderView;
	}

	@Override
	public Handler getHandler()
	{
		// null until the camera is open, and null again after stopCamera.
		return mDecoderActivityHandler;
	}

	@Override
	public CameraManager getCameraManager()
	{
		return mCameraManager;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.my_qr_button:
				onMyQrButtonClick();
				break;
			case R.id.library_button:
				// Accepts any image the user picks; decoding starts in onActivityResult.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_CODE_GET_PICTURE);
				break;
		}
	}

	/**
	 * 自分のQRコード画面へ.
	 */
	private void onMyQrButtonClick()
	{
		// The camera is released before the replace. The back stack entry returns to this screen,
		// and the recreated view builds a new CameraManager in onViewCreated.
		stopCamera();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.i_lay_content, FragmentMyQrCode.newInstance());
		ft.addToBackStack(FRAGMENT_TAG);
		ft.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result that carries a uri is decoded; any other result is ignored.
		if (requestCode == REQUEST_CODE_GET_PICTURE && data != null && data.getData() != null) {
			final Uri uri = data.getData();
			// The worker uses this activity, captured here, for its content resolver.
			final Activity activity = getActivity();
			// The picture is decoded off the UI thread; the result comes back to handleDecode.
			new Thread() {
				public void run()
				{
					// A null result still goes on to handleDecode, which then shows the
					// analysis-failed notice.
					final Result result = decodePicture(activity, uri);
					mHandler.post(new Runnable() {
						public void run()
						{
							handleDecode(result, null);
						}
					});
				}
			}.start();
		}
	}

	/**
	 * The code in the picture at uri, or null when there is none or it can't be read.
	 */
	private static Result decodePicture(Activity activity, Uri uri)
	{
		InputStream in = null;
		try {
			in = activity.getContentResolver().openInputStream(uri);
			// decodeStream gives null for data that is not an image, and that returns null; so
			// does any exception, including ZXing finding no code.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				return null;
			}
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			// Copies the whole image as ARGB ints, e.g. 1000 by 800 px gives 800,000 ints, about
			// 3.2 MB; the bitmap is recycled once the copy exists.
			int[] pixels = new int[w * h];
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			bitmap.recycle();
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
		} catch (Exception e) {
			return null;
		} finally {
			// The stream is closed on every path; a failure to close is ignored because the result
			// is already decided.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void handleDecode(Result rawResult, Bitmap barcode)
	{
		// isAdded drops results that arrive after the fragment has left, e.g. from the picture
		// worker; mSearching drops codes while a search runs.
		if (!isAdded() || mSearching) {
			return;
		}
		if (rawResult == null) {
			CmsgNotificationDialogFragment.newInstance(R.string.m_qr_code_analy_failed)
			.show(getFragmentManager(), CmsgNotificationDialogFragment.DIALOG_TAG);
			return;
		}
		String rkey;
		String enckey;
		try {
			// Accepted text looks like {"appname":"connect","rkey":"a","enckey":"b"}; a different
			// appname, a missing rkey or enckey, or text that is not JSON all give the
			// invalid-code notice.
			JSONObject qr = new JSONObject(rawResult.getText());
			if (!QR_APP_NAME.equals(qr.optString("appname"))) {
				throw new IllegalArgumentException("not a messenger QR code");
			}
			rkey = qr.getString("rkey");
			enckey = qr.getString("enckey");
		} catch (Exception e) {
			CmsgNotificationDialogFragment.newInstance(R.string.e_qr_code_invalid_code)
			.show(getFragmentManager(), CmsgNotificationDialogFragment.DIALOG_TAG);
			return;
		}
		// enckey goes first, because search takes (enc, rkey).
		search(enckey, rkey);
	}

	/**
	 * QRコードから検索
	 */
	private void search(String enc, String rkey)
	{
		// Set before the request starts; the completion listener clears it on every outcome.
		mSearching = true;
		FragmentManager fm = getFragmentManager();
		// Shown under its tag so the completion listener can find and dismiss it.
		WaitingDialog.newInstance(getString(R.string.m_search_id_wait_for_search))
		.show(fm, WaitingDialog.DIALOG_TAG);

		CmsgFriendThread thread = new CmsgFriendThread(CmsgFriendThread.MODULE_SEARCHBYQRCODE);
		thread.addParam(CmsgFriendThread.CMSG_PARAM_ENC, enc);
		thread.addParam(CmsgFriendThread.CMSG_PARAM_RKEY, rkey);
		thread.setCompleteListener(new CmsgCompleteListener() {
			@Override
			public void onComplete(CocoResultModel result, Object object)
			{
				mSearching = false;
				final FragmentManager fm = getFragmentManager();
				// A null fragment manager means the fragment is detached, and nothing more is
				// done.
				if (fm == null) {
					return;
				}
				Fragment waitingFragment = fm.findFragmentByTag(WaitingDialog.DIALOG_TAG);
				// Dismisses while allowing state loss, because the response may arrive after the
				// activity has saved its state.
				if (waitingFragment instanceof DialogFragment) {
					((DialogFragment) waitingFragment).dismissAllowingStateLoss();
				}

				// A banned user is treated like no result and gets the not-found notice.
				if (result.isSuccess() && object != null && ((FriendModel) object).relation != FriendDataConstants.RELATION_BANNED) {
					final FriendModel searched = (FriendModel) object;
					Activity activity = getActivity();
					if (activity != null) {
						// The listener's thread is not assumed, so the fragment change is moved to
						// the UI thread.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								// 結果表示
								stopCamera();
								// The camera stops before the result screen replaces this one;
								// back returns here.
								FragmentTransaction ft = fm.beginTransaction();
								ft.replace(R.id.i_lay_content, FragmentSearchResult.newInstance(searched));
								ft.addToBackStack(FRAGMENT_TAG);
								ft.commitAllowingStateLoss();
							}
						});
					}
				} else {
					// 条件に一致するユーザーが見つかりません
					mHandler.post(new Runnable() {
						@Override
						public void run()
						{
							// Showing a dialog after the state is saved would throw, so the notice
							// is skipped then.
							if (fm.isStateSaved()) {
								return;
							}
							CmsgNotificationDialogFragment.newInstance(R.string.e_search_result_cannot_find_user)
							.show(fm, CmsgNotificationDialogFragment.DIALOG_TAG);
						}
					});
				}
			}
		});
		thread.start();
	}
}
