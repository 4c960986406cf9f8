/*
 * Displays a QR image view and lets the user save its bitmap to the shared Pictures folder,
 * optionally followed by sending it by e-mail. Tapping the image opens a two-choice dialog whose
 * result comes back through onActivityResult. Either choice sets the mShouldSaveAndEmail and
 * mSaved flags and starts SaveQrBitmapTaskLoacder, which writes the bitmap as a PNG and registers
 * it with MediaStore. onLoadFinished reads those flags to either launch an e-mail intent or post a
 * saved/failed dialog. It then destroys the loader so the next request runs afresh.
 */
package jp.elbeza.pocketcolony.activity.invite;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialogFrgment;
import jp.elbeza.pocketcolony.activity.dialog.NotificationVariableDialogFrgment;
import jp.elbeza.pocketcolony.activity.invite.view.MyQrImageView;
import jp.elbeza.pocketcolony.utility.LayoutUtil;

public class MyQrFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Uri> {
    private static final String TAG = MyQrFragment.class.getSimpleName();

    /**
     * Id of the save loader. It is distinct from id 1, which onActivityCreated uses for the image
     * view's own loader.
     */
    private static final int LODER_ID = 100;
    private static final int REQUEST_CODE_SAVED_QR_CODE = 200;
    private static final int REQUEST_CODE_MAIL_OR_LIBRARY = 201;
    private static final int REQUEST_CODE_SAVED_QR_CODE_FAIL = 300;

    private MyQrImageView mQrImageView;

    /**
     * True when the next finished save should be followed by an e-mail intent. Whichever save
     * method started the loader sets it.
     */
    private boolean mShouldSaveAndEmail = false;
    /**
     * Set after a save-only request succeeds. While it is true, a null result posts no failure
     * dialog. Both save methods reset it to false.
     */
    private boolean mSaved = false;
    /**
     * Created when the fragment is constructed. Dialogs posted to it run on that thread's looper
     * after the loader callback has returned.
     */
    private Handler mDialogHandler = new Handler();
    private double mFactorSW = 0;

    public static MyQrFragment newInstance() {
        return new MyQrFragment();
    }

    /**
     * Computes the 640-based scale factor from screen width before the fragment is attached to any
     * activity.
     */
    public MyQrFragment() {
        // Required empty public constructor
        mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_myqr, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mQrImageView = (MyQrImageView) view.findViewById(R.id.qr_image_view);
        mQrImageView.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The size handed to the QR view's loader is 1.5 times the screen width in pixels. For
        // example, 720 px gives 1080.
        int minSizeDp = (int) (metrics.widthPixels * 1.5f);


        // The on-screen view is a 400x400 design-pixel square scaled by mFactorSW, separate from
        // the loader size above.
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.RELATIVE, mQrImageView,
                -100000, (int) (50.0f * mFactorSW), (int) (400.0f * mFactorSW), (int) (400.0f * mFactorSW));
        Bundle argument = MyQrImageView.generateLoaderBundle(minSizeDp);
        // The image view itself receives the loader callbacks for id 1, so it fills in its own
        // bitmap.
        getLoaderManager().initLoader(1, argument, mQrImageView);
    }

    @Override
    public void onClick(View v) {
        // The result arrives in onActivityResult under REQUEST_CODE_MAIL_OR_LIBRARY. The mail
        // label is listed first and the library label second.
        NotificationVariableDialogFrgment.showMe(getFragmentManager(), this, REQUEST_CODE_MAIL_OR_LIBRARY, R.string.m_save_type,
                new String[]{getString(R.string.l_save_type_mail), getString(R.string.l_save_type_library)});
    }

    /** メールか保存どちらが選択されたかでコールバックされる。こちらから呼ぶな */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK starts save-then-mail and -3 starts save only. Any other result code does
        // nothing.
        if(requestCode == REQUEST_CODE_MAIL_OR_LIBRARY) {
            if(resultCode == Activity.RESULT_OK) {
                saveQrBitmapAndEmail();
            } else if (resultCode == -3) {
                saveQrBitmap();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Loader<Uri> onCreateLoader(int id, Bundle args) {
        // The loader reads the bitmap from the view at load time, so the view must already hold a
        // BitmapDrawable when a save starts.
        return new SaveQrBitmapTaskLoacder(getActivity(), mQrImageView);
    }

    @Override
    public void onLoadFinished(Loader<Uri> loader, Uri data) {
        // Destroying the finished loader makes the next initLoader with the same id create a new
        // loader and save again, instead of redelivering this Uri.
        getLoaderManager().destroyLoader(LODER_ID);
        if (data == null) {
            if (mSaved) return;
            mDialogHandler.post(new Runnable() {
                @Override
                public void run() {
                    NotificationDialogFrgment.showMe(getFragmentManager(), MyQrFragment.this, REQUEST_CODE_SAVED_QR_CODE, R.string.m_qr_code_save_failed, 1);
                }
            });
        } else {
            if (mShouldSaveAndEmail) {
                // In mail mode mSaved stays false and no saved dialog is shown; only the e-mail
                // intent follows.
                shareQrViaEmail(data);
            } else {
                mSaved = true;
                mDialogHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        NotificationDialogFrgment.showMe(getFragmentManager(), MyQrFragment.this, REQUEST_CODE_SAVED_QR_CODE, R.string.m_qr_code_saved, 1);
                    }
                });
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Uri> loader) {

    }

    private void onQrImageViewClick() {
        saveQrBitmapAndEmail();
    }

    private void saveQrBitmap() {
        mSaved = false;
        mShouldSaveAndEmail = false;
        // The flags must be set before this call because onLoadFinished reads them when the result
        // arrives.
        getLoaderManager().initLoader(LODER_ID, null, this);
    }

    private void saveQrBitmapAndEmail() {
        mShouldSaveAndEmail = true;
        mSaved = false;
        getLoaderManager().initLoader(LODER_ID, null, this);
    }

    private void shareQrViaEmail(Uri imageUri) {
        Intent emailIntent =  new Intent(Intent.ACTION_SEND);
        // message/rfc822 narrows the targets to mail-capable apps. The saved image Uri is attached
        // as the stream.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.m_qr_code_email_subject));
        emailIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(emailIntent);
    }

    /**
     * Writes the view's bitmap to a new file and returns its MediaStore Uri, or null when writing
     * the file fails.
     */
    private static class SaveQrBitmapTaskLoacder extends AsyncTaskLoader<Uri> {
        private ImageView mSourceImageView;

        public SaveQrBitmapTaskLoacder(Context context, ImageView imageView) {
            super(context);
            mSourceImageView = imageView;
        }

        @Override
        public Uri loadInBackground() {
            Bitmap bmp = ((BitmapDrawable) mSourceImageView.getDrawable()).getBitmap();
            String desName = getContext().getString(R.string.app_name);
            // Each file is named qr_ followed by the current time in milliseconds, so repeated
            // saves produce separate files.
            String finalFilename = String.format("qr_%s.png", Calendar.getInstance().getTimeInMillis());
            // The target is a subfolder of the public Pictures directory named after the app
            // label. It is created with any missing parents.
            File folderName = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), desName);
            if (!folderName.exists()) {
                folderName.mkdirs();
            }
            String filePath = folderName.getAbsolutePath() + File.separator + finalFilename;
            try {
                FileOutputStream os = new FileOutputStream(filePath);
                // PNG is lossless, so the quality value 100 does not change the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.flush();
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A write failure returns null, which onLoadFinished reports as a failed save
                // unless mSaved is set.
                return null;
            }

            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            image.put(MediaStore.Images.ImageColumns.TITLE, finalFilename);
            // The DATA column holds the absolute path of the file just written. The insert's Uri,
            // which may be null, becomes the loader result.
            image.put(MediaStore.Images.ImageColumns.DATA, filePath);

            return getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // AsyncTaskLoader does not load on its own, so every start of loading triggers
            // loadInBackground.
            forceLoad();
        }
    }
}
