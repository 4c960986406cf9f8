package jp.elbeza.pocketcolony.activity.avatar;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.FileProvider;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

import java.io.File;
import jp.elbeza.pocketcolony.activity.AvatarActivity;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.bill.BillThread;

public abstract class AbstractBaseUIHandler {

	/**
	 * Deferred call to initScreen. A run before prepareBaseData does nothing, since the handler is
	 * still null.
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
			if (handler != null) handler.initScreen(args);
		}
	}

	protected AvatarActivity mActivity;

	public abstract void initScreen(Bundle bundle);

	public abstract void finalizeScreen();

	public abstract View getView();

	public Dialog onCreateDialog(int id, Bundle savedInstanceState) {
		return null;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onByteBufferFromJNI(final JNIInterface.BYTE_BUFFER_FROM_JNI byteBufferFromJNI, byte[] buffer, int value1, int value2, int value3) {

	}

	/**
	 * message and shot_message must be non-null, and empty ones are left out of the intent. Only
	 * the last "/" segment of fileURL is used, resolved under filesDir/files, e.g. "a/b/shot.png"
	 * gives files/files/shot.png.
	 */
	public Intent getShareIntent(String message, String shot_message, String fileURL) {

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");

		if (message.length() > 0) intent.putExtra(Intent.EXTRA_SUBJECT, message);
		if (shot_message.length() > 0) intent.putExtra(Intent.EXTRA_TEXT, shot_message);

		String target = fileURL;
		String[] filePath = target.split("/");
		// split drops trailing empty parts, so a fileURL made only of slashes gives an empty array
		// and a null intent.
		if (filePath != null && filePath.length > 0) {
			File appDir = new File(getBaseContext().getFilesDir(), "files");
			File file = new File(appDir+"/"+filePath[filePath.length-1]);
			// The URI is built before the existence check, so a missing file still yields an
			// intent, just with no image stream.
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

	final void fetchDona() {
		BillThread thread = new BillThread("/rpc/bill/dona/myDonaBalance");
		thread.setCompleteListener(new PocketColonyListener(mActivity, false) {

			@Override
			protected void onComplete(JsonResultModel result, Object userData) {

			}
		});
		thread.start();
	}

	private TJPlacement tjPlacement;
	private void tapjoyCallPlacement(final String place) {
		// The loading indicator stays up until the placement either fails or reports content
		// ready.
		showLoading(true, "");
		PocketColonyDirector.getInstance().tapjoySetUserInfo();
		Tapjoy.setActivity(mActivity);

		runOnUiThread(() -> {
			try {
				// Kept in a field so the placement outlives this lambda while its content loads.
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
						// Hidden before the readiness check so an unready placement does not leave
						// the indicator showing.
						showLoading(false, "");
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
