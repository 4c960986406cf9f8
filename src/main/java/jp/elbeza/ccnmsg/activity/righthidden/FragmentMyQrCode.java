/*
 * Shows the user's own QR code and offers to mail it, save it to the public folder or regenerate
 * it. The bitmap is cached in app-private storage as my_qr.png; getAndDisplayQrCode reads that
 * file and, if it is absent, encodes a JSON string built from the profile's QR data and writes the
 * result back. The myQrCode field holds the bitmap currently shown and is the source for every
 * share and save path. Choices from the share list dialog come back through onActivityResult,
 * which dispatches on the selected index.
 */
package jp.elbeza.ccnmsg.activity.righthidden;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.jwetherell.quick_response_code.qrcode.QRCodeEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import jp.elbeza.ccnmsg.activity.CmsgBaseClass;
import jp.elbeza.ccnmsg.activity.dialog.SimpleListDialog;
import jp.elbeza.ccnmsg.common.COCO_Variables;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.service.registration.ProfileData;
import jp.elbeza.ccnmsg.utility.DateFormatUtility;
import jp.elbeza.pocketcolony.R;

/**
 * 右隠し 設定no.2 My QR CODE 画面.
 */
public class FragmentMyQrCode extends Fragment implements View.OnClickListener
{
	/** 自分のQR コードをギャラリーへ保存するフォルダ名. */
	private final static String QR_SAVE_FOLDER = "QR/";

	/** ダイアログ用 リクエストコード. */
	private static final int REQUEST_CODE_SELECT_LIST_ITEM = 9876;

	/** 画面表示用ImageView. */
	private ImageView mQrCodeImageView;

	/** QR Code bitmap. */
	private Bitmap myQrCode;

	/**
	 * Instance を返す.
	 * @return
	 */
	public static FragmentMyQrCode newInstance()
	{
		return new FragmentMyQrCode();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.scr_n_sec_my_qr_code, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Only the share button gets a listener; tapping it opens the option list, whose result
		// arrives later in onActivityResult.
		view.findViewById(R.id.i_btn_share).setOnClickListener(this);

		// Kept as a field because getAndDisplayQrCode is also called from the reset option and
		// must reach the view then.
		mQrCodeImageView = (ImageView) view.findViewById(R.id.i_img_my_qrcode);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Loading waits until here because the load needs getActivity() for display metrics and
		// for private file access.
		getAndDisplayQrCode();
	}

	/**
	 * 自身のQRコード画像を取得・表示する.
	 */
	private void getAndDisplayQrCode()
	{
		// Null here means the cached PNG is missing or could not be decoded, and either case leads
		// to a fresh encode.
		myQrCode = getMyQrCode();
		if (myQrCode == null) {
			// 新規画像生成
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int widthPixels = metrics.widthPixels;
			// The QR side is 80% of the screen width; a 1080 px wide display gives (int)(1080 *
			// 0.8f) = 864 px.
			int qrcode_size = (int)(widthPixels * 0.8f);

			try {
				// Any exception from encoding or saving is logged. If encoding fails, myQrCode
				// stays null and the view below is cleared.
				QRCodeEncoder qrEncoder = new QRCodeEncoder(getMyQrCodeString(), null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), qrcode_size);
				myQrCode = qrEncoder.encodeAsBitmap();

				// ファイルに保存しておく
				myQrCode.compress(Bitmap.CompressFormat.PNG, 100, getActivity().openFileOutput(MY_QR_PICTURE_NAME, Context.MODE_PRIVATE));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// Runs on every path, so when both the cache and the encode fail, the view is set to null
		// and cleared.
		mQrCodeImageView.setImageBitmap(myQrCode);
	}

	/*********************************************************************
	 * OnClick listener
	 * v
	 * OnActivityResult
	 ********************************************************************/

	/*
	 * ボタンクリックのリスナ
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.i_btn_share:
				// ListDialogを生成する (0: email, 1: Save to gallery, 2: reset QR picture
				SimpleListDialog.showMe(
						getChildFragmentManager(),
						this,
						REQUEST_CODE_SELECT_LIST_ITEM,
						"",
						R.array.a_qr_code_qr_share_options);
				break;
		}
	}

	/** 選択後ActivityResult 選択アドレスリスト Key */
	private static final String BUNDLE_PARAM_SELECTED_ADDRESS_LIST = "ba_friends_list";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results skip all handling and only reach the super call.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				// Reads a string list of addresses under BUNDLE_PARAM_SELECTED_ADDRESS_LIST;
				// toArray with a one-slot array turns an empty list into a single null element.
				case 37672:
					@SuppressWarnings("unchecked")
					ArrayList<String> selectedAddressList = (ArrayList<String>) data.getSerializableExtra(BUNDLE_PARAM_SELECTED_ADDRESS_LIST);
					String [] addresses = selectedAddressList.toArray(new String[1]);

					shareQrViaEmail(addresses);
					break;

				case REQUEST_CODE_SELECT_LIST_ITEM:
					// Defaults to -1 when the extra is absent; no case matches it, so nothing
					// happens.
					int selectedIndex = data.getIntExtra("bundle_param_which", -1);
					switch (selectedIndex) {
						case 1:
							// Save to Gallery
							saveToGallery();
							break;

						case 0:
							// Null leaves the recipient field of the mail empty.
							shareQrViaEmail(null);
							break;

						case 2:
							// reset QR Picture
							getActivity().deleteFile(MY_QR_PICTURE_NAME);
							// reget Qr Code
							getAndDisplayQrCode();
							// The file is deleted first so that getAndDisplayQrCode misses the
							// cache, encodes again at the current screen width and writes a new
							// my_qr.png.
							break;
					}
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*********************************************************************
	 * 各Intentの遷移へ
	 ********************************************************************/

	/**
	 * QRコード画像を Emailで送る.
	 * E-Mailを起動する.
	 * @param addresses アドレス.
	 */
	private void shareQrViaEmail(String[] addresses)
	{
		// With no bitmap there is nothing to attach, so the mail app is never opened.
		if (myQrCode == null) {
			return;
		}
		try {
			// The bitmap must be written before the intent is built, because EXTRA_STREAM points
			// at this file; if the file cannot be opened, no mail is sent.
			myQrCode.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(getTemporaryImageFile()));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}

		final Intent email = new Intent(android.content.Intent.ACTION_SEND);
		// The message/rfc822 type asks for apps that handle mail messages.
		email.setType("message/rfc822");

		// 宛先が選択されていれば、入力する.
		if (addresses != null) {
			email.putExtra(android.content.Intent.EXTRA_EMAIL, addresses);
		}

		// 件名
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.cmsg_m_qr_code_email_subject));

		// 添付ファイルのURI
		email.putExtra(Intent.EXTRA_STREAM, getTempPictureUri());

		startActivity(Intent.createChooser(email, getString(R.string.l_common_send_email_title)));

		// Lock状態を解除しておく.
		CmsgBaseClass.unlockTemporarily();
	}

	/**
	 * Gallery へ 画像を保存する.
	 */
	public void saveToGallery()
	{
		try {
			File saveFile = getGallerySaveFile();
			// Each save goes to a new file whose name carries the current time. Any exception,
			// including a write error, is printed and the method returns without notice.
			myQrCode.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(saveFile));

			// メディアライブラリを更新する
			getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(saveFile)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*********************************************************************
	 * File
	 ********************************************************************/

	/** QR画像保存ファイル名 */
	private static final String MY_QR_PICTURE_NAME = "my_qr.png";

	/**
	 * 一時保存したQRコード画像へのURIを取得する.
	 * @return URI
	 */
	private Uri getTempPictureUri()
	{
		// Uses the same path as getTemporaryImageFile, so the URI names the file that
		// shareQrViaEmail has just written.
		return Uri.fromFile(getTemporaryImageFile());
	}

	/**
	 * 一時的に画像保存しておくファイルを返す.
	 * @return
	 */
	private File getTemporaryImageFile()
	{
		// The name is fixed, so each share overwrites the previous temporary image.
		return new File(COCO_Variables.getTemporaryFolder(), "temp_qr.png");
	}

	/**
	 * Gallery保存用ファイルを返す.
	 * @return File
	 */
	private File getGallerySaveFile()
	{
		File dir = new File(COCO_Variables.getPublicFolder(), QR_SAVE_FOLDER);
		if (!dir.exists()) {
			// The result of mkdirs is not checked; if it fails, opening the output stream throws,
			// and saveToGallery catches that.
			dir.mkdirs();
		}
		return new File(dir, "ConnectQRCode_" + DateFormatUtility.getTimeStringOfNow() + ".png");
	}

	/**
	 * 自分のQRコードを取得する.
	 * @return bitmap
	 */
	private Bitmap getMyQrCode()
	{
		Bitmap qrCodeBitmap = null;
		try {
			final FileInputStream qrCodeImageStream = getActivity().openFileInput(MY_QR_PICTURE_NAME);
			// decodeStream returns null for data it cannot decode, so a damaged cache file is
			// treated the same as a missing one.
			qrCodeBitmap = BitmapFactory.decodeStream(qrCodeImageStream);
		} catch (FileNotFoundException e) {
			// 未保存の場合は null を返す
		}
		return qrCodeBitmap;
	}

	/**
	 * 自身のQRコードのJSONを返す.
	 * @return
	 */
	private String getMyQrCodeString()
	{
		ProfileData profile = CocoDirector.getInstance().getProfileData();
		// Without QR data in the profile, no JSON is built and null is returned.
		if (profile.qrcode == null) {
			return null;
		}

		// Builds a compact JSON object with four keys. rkey is appended without quotes and enckey
		// inside quotes, and both values go in as they are, with no escaping.
		StringBuilder qrCodeString = new StringBuilder("")
		.append("{")
		.append("\"appname\":\"connect\",")
		.append("\"version\":6,")
		.append("\"rkey\":").append(profile.qrcode.rkey).append(",")
		.append("\"enckey\":\"").append(profile.qrcode.enc).append("\"")
		.append("}");

		return qrCodeString.toString();
	}
}
