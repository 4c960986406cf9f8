/*
 * Shows one remote image full screen and can save it to the device gallery. onCreate reads the
 * image URL, save and lock flags and expiry time from the fragment arguments and prepares decode
 * options. onViewCreated binds the save and exit buttons. onActivityCreated either finishes the
 * activity for an expired locked image or downloads and decodes the image on a background thread,
 * then posts it to the ImageView on the UI thread. The loader thread, the save path and onDestroy
 * all share the bitmap in abitmap, and a save tap does nothing until it is non-null.
 */
package jp.elbeza.ccnmsg.activity.etc;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import jp.elbeza.ccnmsg.activity.CmsgCommonBaseFragment;
import jp.elbeza.ccnmsg.activity.dialog.SimpleNotificationDialog;
import jp.elbeza.ccnmsg.activity.dialog.WaitingDialog;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.utility.PermissionUtil;
import jp.elbeza.pocketcolony.utility.Util;

public class CmsgFragmentImageViewer extends CmsgCommonBaseFragment implements View.OnClickListener {


    private static final String TAG = CmsgFragmentImageViewer.class.getSimpleName();

    private static final String PHOTO_SAVE_FOLDER = "Photo/";

    private String mTitle;
    private String mLocalImageUrl;
    private String mImageUrl;
    private boolean mHasSaveOption;
    private boolean mShouldLockImage;
    /**
     * Absolute expiry in epoch milliseconds, compared with System.currentTimeMillis(); the default
     * 0 never triggers the expiry check.
     */
    private long mExpaireTime;
    /**
     * Written by the loader thread and null until a download and decode succeed; onDestroy
     * recycles it and clears the field.
     */
    private Bitmap abitmap = null;
    private ImageView mImageView;
    private BitmapFactory.Options decodeOpt;
    private ProgressDialog progress;
    /**
     * Captured in onCreate so the save routine on its worker thread and the rationale dialog can
     * reach the activity.
     */
    private FragmentActivity mActivity = null;
    /**
     * Set while a save runs, so repeated taps start only one save thread; it is cleared on the UI
     * thread after the result is shown, or on the worker thread when no activity is left.
     */
    private boolean isOnSaveing = false;
    private WaitingDialog wait_dialog = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        final Bundle bba = this.getArguments();
        if (bba != null) {
            mTitle = bba.getString("ba_title");

            mLocalImageUrl = bba.getString("ba_local_uri");
            mImageUrl = bba.getString("ba_url");

            mHasSaveOption = bba.getBoolean("ba_option", false);
            mShouldLockImage = bba.getBoolean("ba_lock", false);
            mExpaireTime = bba.getLong("ba_expire_time", 0);


        }
        mActivity = getActivity();


        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Images are treated as xhdpi and scaled to the screen density
        decodeOpt = new BitmapFactory.Options();
        decodeOpt.inDensity = 320;
        // Example: on a 480 dpi screen, a 100-pixel-wide image decodes 150 pixels wide (480 / 320
        // = 1.5).
        decodeOpt.inTargetDensity = displayMetrics.densityDpi;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scr_n_etc_image_viewer, container , false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button saveBtn = (Button) view.findViewById(R.id.i_btn_save);
        saveBtn.setOnClickListener(this);
        // The button shows only for save-enabled, unlocked images, so a locked image cannot be
        // saved from this screen.
        if (mHasSaveOption && !mShouldLockImage) {
            saveBtn.setVisibility(View.VISIBLE);
        } else {
            saveBtn.setVisibility(View.GONE);
        }

        Button endBtn = (Button) view.findViewById(R.id.i_btn_exit);
        endBtn.setOnClickListener(this);

        mImageView = (ImageView) view.findViewById(R.id.i_img_image);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);


        // A locked image whose expiry time has passed is not shown
        if ((mShouldLockImage) && mExpaireTime > 60 * 1000 && (mExpaireTime - System.currentTimeMillis() < 0)) {
            this.getActivity().finish();
            return;
        }
        // The tag records the URL this view expects; the loader thread compares against it before
        // showing its result.
        mImageView.setTag(mImageUrl);


        new Thread() {
            @Override
            public void run() {
                InputStream is = null;
                try {
                    is = (InputStream) new URL(mImageUrl).openConnection().getInputStream();
                } catch (IOException e) {
                }
                // A null stream means the URL could not be parsed or the connection failed, and
                // the view is then left empty with no message.
                if (is == null)
                    return;
                // Decode returns null for data it cannot read, which leaves nothing to show or
                // save.
                abitmap = BitmapFactory.decodeStream(is, null, decodeOpt);
                if (abitmap == null)
                    return;
                if (mImageView.getTag() == null)
                    return;
                if (((String) mImageView.getTag()).equals(mImageUrl) == false) {
                    return;
                } else {
                    final FragmentActivity activity = getActivity();
                    // Once the fragment is detached the activity is null, so the result is dropped
                    // rather than posted.
                    if (activity == null)
                        return;
                    // The ImageView may only be touched on the UI thread, so the bitmap is handed
                    // over through runOnUiThread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mImageView.setImageBitmap(abitmap);
                            mImageView.invalidate();
                        }
                    });
                }
            }
        }.start();
    }


    @Override
    public void onDestroy() {
        // Recycling frees the pixel memory; clearing the field makes the null check in onClick
        // stop any later use of the recycled bitmap.
        if (abitmap != null && !abitmap.isRecycled()) {
            abitmap.recycle();
            abitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    protected void handleButtons(View v, int state) {
    }
    @Override
    protected int getLayoutResourceId() {
        return 0;
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.i_btn_save) {
            if (abitmap == null)
                return;

            // doPicSave runs here only when the check returns true; otherwise saving continues
            // from onRequestPermissionsResult under the same request code 108.
            if(Util.hasMarshmallow()){
                if(PermissionUtil.checkAndRequestPermmision(mActivity,108,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    doPicSave();
                }
            } else{
                doPicSave();
            }
        } else if (id == R.id.i_btn_exit) {
            getActivity().finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (permissions == null && grantResults == null) { return; }  // do nothing.

        // 108 matches the storage request made in onClick; a denial shows the rationale dialog
        // instead of saving.
        if (requestCode == 108) {
            if (PermissionUtil.verifyPermissions(grantResults)) {
                doPicSave();
            } else {
                showRationalDialog(requestCode);
            }
        }

    }

    /**
     * The positive button hands off to PermissionUtil with the base context and leaves this dialog
     * open; the negative and close buttons only dismiss it.
     */
    public void showRationalDialog(final int requestCode) {
        final NotificationDialog rationalDialog = new NotificationDialog(mActivity);
        rationalDialog.prepare(PermissionUtil.getRationalMessage(mActivity.getBaseContext(),requestCode));
        rationalDialog.show();

        ((View)rationalDialog.findViewById(R.id.i_btn_positive)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PermissionUtil.showRationalDialog(mActivity.getBaseContext());
            }
        });

        ((View)rationalDialog.findViewById(R.id.i_btn_negative)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                rationalDialog.dismiss();
            }
        });

        ((View)rationalDialog.findViewById(R.id.i_btn_dialog_close)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                rationalDialog.dismiss();
            }
        });
    }

    /**
     * The worker thread writes the file, then posts a UI-thread callback that dismisses the
     * waiting dialog, reports the outcome and clears isOnSaveing.
     */
    private void doPicSave(){
        if(isOnSaveing){
            return;
        }
        isOnSaveing = true;

        new Thread() {
            @Override
            public void run() {

                final String  result = savePhotoExternalAndInsertGallery();
                final FragmentActivity activity = getActivity();
                // With no activity there is no UI to report to, so only the flag is reset.
                if (activity == null) {
                    isOnSaveing = false;
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (wait_dialog != null) {
                            wait_dialog.dismiss();
                        }
                        wait_dialog = null;
                        // Any returned path longer than three characters counts as success; null
                        // shows the failure dialog.
                        if (result != null && result.length() > 3) {
                            Toast.makeText(getActivity(), R.string.m_talk_photo_saved, Toast.LENGTH_SHORT).show();
                        } else {
                            SimpleNotificationDialog notSave = new SimpleNotificationDialog(null, getString(R.string.e_talk_photo_save_failed), null);
                            notSave.show(getFragmentManager(), null);
                        }

                        isOnSaveing = false;
                    }
                });

            }

        }.start();

        // The dialog is created after start() but before the result callback can run. That
        // callback is queued on the UI thread, which stays busy in this method until it returns.
        wait_dialog = WaitingDialog.newInstance(getString(R.string.m_etc_saving_photo));
        wait_dialog.show(getFragmentManager(),null);

    }


    /**
     * Writes abitmap into DCIM, or into the app's external cache dir when storage is not mounted.
     * It then registers the file with the media store and broadcasts it. Returns null if
     * mActivity is null, if an I/O error occurs, or if another exception occurs before a path is chosen.
     */
    public String savePhotoExternalAndInsertGallery() {
        String path = null;

        try {
            if (mActivity != null) {

                // Mounted external storage selects the public DCIM folder; otherwise the file goes
                // to the app's external cache directory.
                boolean bExternalStorageEnabled = Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED);
                File etcFolder = null;

                String name;
                if (bExternalStorageEnabled && Build.VERSION.SDK_INT < 19) {
                    name = "pokecolo_captured_" + String.valueOf(System.currentTimeMillis()) + ".png";
                } else {
                    name = "pokecolo_captured_" + String.valueOf(System.currentTimeMillis()) + ".png";
                }
                if (bExternalStorageEnabled) {

                    if(Build.VERSION.SDK_INT<19){
                        String path2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
                        etcFolder = new File(path2);
                        if (!etcFolder.exists()) {
                            etcFolder.mkdir();
                        }

                        path = path2 + "/" + name;
                    } else {
                        String path2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
                        etcFolder = new File(path2);
                        if (!etcFolder.exists()) {
                            etcFolder.mkdir();
                        }

                        path = path2 + "/" + name;
                    }

                } else {
                    path = mActivity.getExternalCacheDir() + "/" + name;
                }

                // FileOutputStream truncates an existing file, so an old file with the same name
                // is overwritten.
                File myFile = new File(path);
                if(!myFile.exists())
                    myFile.createNewFile();

                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(myFile));

                // JPEG quality 80 on the 0–100 scale. The stream is flushed and closed before
                // myFile.length() is read below, so SIZE records the bytes actually written.
                abitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.flush();
                out.close();
                // Register the saved file with the media store
                ContentValues values = new ContentValues();
                ContentResolver iCr = mActivity.getContentResolver();
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                // Media-store dates are in seconds, hence the division by 1000.
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis() / 1000);
                values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                values.put(MediaStore.Images.Media.SIZE, myFile.length());
                values.put(MediaStore.Images.Media.TITLE, myFile.getName());
                values.put(MediaStore.Images.Media.DATA, myFile.getAbsolutePath());
                iCr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                // True on API levels above 13, which send a media-scanner scan request for the
                // file; lower levels broadcast ACTION_MEDIA_MOUNTED with the file URI instead.
                boolean beforeKITKAT = Build.VERSION.SDK_INT > 13;   // HONEYCOMB_MR2


                if (beforeKITKAT) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(myFile));
                    mActivity.sendBroadcast(intent);
                } else {
                    mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(myFile)));
                }
            }
        } catch (IOException e) {
            // I/O errors are logged and reported as a null result.
            e.printStackTrace();
            path = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return path;
    }

}
