/*
 * Builds the player's own QR code bitmap in the background and shows it in this image view. The
 * view acts as the loader callbacks: generateLoaderBundle packs the size, onCreateLoader turns it
 * into a MyQrLoader, and onLoadFinished shows the bitmap. The loader encrypts the invite code and
 * adds the app name, a fresh random numeric key and a version number. It writes those values as
 * JSON with Jackson and encodes that text as a QR code.
 */
package jp.elbeza.pocketcolony.activity.invite.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.jwetherell.quick_response_code.qrcode.QRCodeEncoder;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.invite.QrCodeVo;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.security.Aes128CryptUtil;

import org.apache.commons.lang.RandomStringUtils;

public class MyQrImageView extends AppCompatImageView implements LoaderManager.LoaderCallbacks<Bitmap> {

    private static final String TAG = MyQrImageView.class.getSimpleName();

    private static final String QRCODE_SERVERCHECK_PUBLIC_KEY = "REPLACE_WITH_KEY";
    /**
     * Loader id for use with LoaderManager when this view is passed as the callbacks.
     */
    public static final int LODER_ID = 1;

    /**
     * Number of random digits placed in the rkey field.
     */
    private static final int RKEY_LENGTH = 10;

    public MyQrImageView(Context context) {
        super(context);
    }

    public MyQrImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyQrImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static final String ARG_KEY_SIZE = "arg_key_size";

    /**
     * The value is stored as is and later handed to the QR encoder as its dimension.
     */
    public static Bundle generateLoaderBundle(int qrCodeInch) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_KEY_SIZE, qrCodeInch);
        return bundle;
    }

    @Override
    public Loader<Bitmap> onCreateLoader(int id, Bundle args) {
        // A missing bundle leaves the size at 0.
        int size = 0;
        if (args != null) {
            size = args.getInt(ARG_KEY_SIZE);
        }

        return new MyQrLoader(getContext(), size);

    }

    @Override
    public void onLoadFinished(Loader<Bitmap> loader, Bitmap data) {
        // A null bitmap means encoding failed; the view keeps whatever image it already had.
        if (data == null) {
            return;
        }

        setImageBitmap(data);
    }

    @Override
    public void onLoaderReset(Loader<Bitmap> loader) {
    }

    /**
     * Being static, the loader holds no reference to the view, only its context and the requested
     * size.
     */
    private static class MyQrLoader extends AsyncTaskLoader<Bitmap> {
        private int mSize;

        public MyQrLoader(Context context, int size) {
            super(context);
            mSize = size;
        }

        @Override
        public Bitmap loadInBackground() {

            String invitecode = PocketColonyDirector.getInstance().getMyUserProfile().invitecode;

            // A new key is drawn on every load, so each generated code differs even for the same
            // invite code.
            String rkey = RandomStringUtils.randomNumeric(RKEY_LENGTH);
            String enckey = Aes128CryptUtil.encryptAes(QRCODE_SERVERCHECK_PUBLIC_KEY, invitecode);
            String appname = getContext().getString(R.string.qr_app_name);

            final QrCodeVo qrCodeVo = new QrCodeVo();
            qrCodeVo.appname = appname;
            qrCodeVo.enckey = enckey;
            qrCodeVo.rkey = rkey;
            qrCodeVo.version = 6;

            ObjectMapper objectMapper = new ObjectMapper();

            try {
                // The value object becomes the QR payload as a JSON string.
                String elementChanged = objectMapper.writeValueAsString(qrCodeVo);

                // Encodes the JSON as plain text in QR format, at mSize pixels.
                QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(elementChanged, null,
                        "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), mSize);

                Bitmap bmp = qrCodeEncoder.encodeAsBitmap();
                return bmp;
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            } catch (WriterException e) {
                e.printStackTrace();
            }
            // Serialization or encoding errors are only printed, and the null result is ignored by
            // onLoadFinished.
            return null;
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();

            // No result is cached, so every start of the loader forces a new background run and a
            // new code.
            forceLoad();
        }
    }

}
