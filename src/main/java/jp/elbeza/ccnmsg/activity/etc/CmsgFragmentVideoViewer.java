/*
 * Plays a video from a URL passed in the arguments and can save it into a public Movies folder.
 * onCreate reads the arguments, and onViewCreated wires the views and the VideoView with its
 * MediaController. onActivityCreated then fixes the save file and starts playback behind a waiting
 * dialog that onPrepared or onError hides. The loader callbacks build a loader for one of two ids,
 * pausing playback and showing the same dialog while it runs. When the save loader finishes, the
 * file goes to the media scanner or is marked for deletion, and a toast reports the outcome.
 * SaveVideoTaskLoader copies the URL's bytes into mSavedFile on a background thread.
 */
package jp.elbeza.ccnmsg.activity.etc;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import jp.elbeza.ccnmsg.activity.CmsgCommonBaseFragment;
import jp.elbeza.ccnmsg.activity.dialog.WaitingDialog;
import jp.elbeza.ccnmsg.common.DebugManager;
import jp.elbeza.ccnmsg.utility.DateFormatUtility;
import jp.elbeza.pocketcolony.R;

public class CmsgFragmentVideoViewer extends CmsgCommonBaseFragment
        implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Boolean>,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {

    private static final String TAG = CmsgFragmentVideoViewer.class.getSimpleName();

    /**
     * Loader ids matched in onCreateLoader to pick which loader to build.
     */
    private static final int LOADER_ID_SAVE_VIDEO_TASK = 1000;
    private static final int LOADER_ID_LOAD_VIDEO_TASK = 1100;

    private String mTitle;
    private String mVideoUrl;
    /**
     * Target of a save; createSavedFile sets it once when the activity is created, so one
     * timestamped name serves the fragment's lifetime.
     */
    private File mSavedFile;

    private TextView mTitleTextView;
    private boolean mHasSaveOption;
    private Button mSaveButton;
    private VideoView mVideoView;

    @Override
    protected int getLayoutResourceId() {
        // The view comes from onCreateView, which inflates its own layout.
        return 0;
    }

    @Override
    protected void handleButtons(View view, int id) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mTitle = bundle.getString("ba_title");
            mVideoUrl = bundle.getString("ba_url");
            // Defaults to false, which hides the save button in onViewCreated.
            mHasSaveOption = bundle.getBoolean("ba_option", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.scr_n_etc_video_viewer, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();

        mTitleTextView = (TextView) view.findViewById(R.id.i_txt_title);
        if (!TextUtils.isEmpty(mTitle)) mTitleTextView.setText(mTitle);

        mSaveButton = (Button) view.findViewById(R.id.i_btn_save);
        mSaveButton.setOnClickListener(this);
        if (!mHasSaveOption) mSaveButton.setVisibility(View.GONE);

        // "ba_url" is required: Uri.parse throws NullPointerException on a null string.
        Uri videoUri = Uri.parse(mVideoUrl);
        MediaController mc = new MediaController(activity);
        mVideoView = (VideoView) view.findViewById(R.id.i_img_video);
        mVideoView.setVideoURI(videoUri);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setMediaController(mc);
        // Anchoring places the playback controls relative to the video view.
        mc.setAnchorView(mVideoView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before playback, so the save path exists before any save loader can be created.
        createSavedFile();
        mVideoView.start();

        String message = getString(R.string.l_common_loading);
        // Shown after start; whichever of onPrepared or onError fires first hides it.
        WaitingDialog.showMe(getChildFragmentManager(), message);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        WaitingDialog.hideMe(getChildFragmentManager());
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        DebugManager.loge("video error... what? " + what + ", extra? " + extra);
        WaitingDialog.hideMe(getChildFragmentManager());

        Toast.makeText(getActivity(), R.string.m_talk_video_load_failed,
                Toast.LENGTH_LONG).show();
        // Returning true marks the error handled, so VideoView shows no error dialog of its own
        // and the toast is the only message.
        return true;
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle bundle) {
        // Playback is paused whenever a loader is created, for either id.
        mVideoView.pause();

        Context context = getActivity();
        Loader<Boolean> task = null;

        // Any id other than the two constants returns a null loader.
        switch (id) {
            case LOADER_ID_SAVE_VIDEO_TASK:
                task = new SaveVideoTaskLoader(context, mVideoUrl, mSavedFile);
                break;

            case LOADER_ID_LOAD_VIDEO_TASK:
                task = new LoadVideoTaskLoader(context, mVideoUrl);
                break;
        }

        String message = context.getString(R.string.l_common_loading);
        WaitingDialog.showMe(getChildFragmentManager(), message);

        return task;
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean aBoolean) {
        WaitingDialog.hideMe(getChildFragmentManager());
        Context context = getActivity();

        if (loader instanceof SaveVideoTaskLoader) {
            int resId;
            // Unboxed directly; the save loader always returns a non-null result.
            if (aBoolean) {
                resId = R.string.m_talk_video_saved;
                // Asks the media scanner to index the new file so gallery apps can list it.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mSavedFile)));

            }
            else {
                resId = R.string.e_talk_video_save_failed;
                // deleteOnExit only marks the file for deletion when the VM exits; it stays on
                // disk until then.
                mSavedFile.deleteOnExit();
            }

            Toast.makeText(context, resId, Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
    }

    private void createSavedFile() {
        // Name is "ConnectVideo_" plus the current time string plus ".mp4", inside an app-named
        // folder under the public Movies directory.
        String fileName = "ConnectVideo_" + DateFormatUtility.getTimeStringOfNowWithoutMeta() + ".mp4";
        String appName = getString(R.string.cmsg_app_dir);

        File filePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), appName);
        if (!filePath.exists()) filePath.mkdirs();

        mSavedFile = new File(filePath, fileName);
    }

    @Override
    public void onPause() {
        super.onPause();

        mVideoView.pause();

    }

    private static class SaveVideoTaskLoader extends AsyncTaskLoader<Boolean> {

        private String mUrl;
        private File mSavedFile;

        public SaveVideoTaskLoader(Context context, String url, File saved) {
            super(context);
            mUrl = url;
            mSavedFile = saved;
        }

        @Override
        protected void onStartLoading() {

            super.onStartLoading();
            // An AsyncTaskLoader does not run loadInBackground on start by itself; forceLoad
            // starts it each time the loader is started, so a restarted loader downloads again.
            forceLoad();
        }

        @Override
        public Boolean loadInBackground() {

            boolean returnVal = false;

            // An empty or null URL returns false before any file is created.
            if (TextUtils.isEmpty(mUrl)) return returnVal;

            int count;
            InputStream input = null;
            FileOutputStream output = null;
            try {
                URL url = new URL(mUrl);
                URLConnection conexion = url.openConnection();
                conexion.connect();
                conexion.getContentLength();

                // download the file
                input = conexion.getInputStream();
                // Creates the file or truncates an existing one.
                output = new FileOutputStream(mSavedFile);

                byte data[] = new byte[2048];

                // Copies in chunks of at most 2048 bytes until read returns -1; a 5000-byte video
                // takes reads of 2048, 2048 and 904.
                while ((count = input.read(data, 0 , data.length)) != -1) {
                    if (count == 0) continue;

                    output.write(data, 0, count);

                }

                // Reached only after the whole stream was written; any exception above leaves the
                // result false.
                returnVal = true;

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                // Both streams are closed on success and failure, and close errors are swallowed
                // so they cannot change the result.
                if (input != null) try { input.close(); } catch (IOException ignored) {}
                if (output != null) try { output.close(); } catch (IOException ignored) {}

            }

            return returnVal;
        }
    }

    private static class LoadVideoTaskLoader extends AsyncTaskLoader<Boolean> {

        private String mUrl;

        public LoadVideoTaskLoader(Context context, String url) {
            super(context);
            mUrl = url;
        }

        @Override
        protected void onStartLoading() {

            super.onStartLoading();
            forceLoad();
        }

        @Override
        public Boolean loadInBackground() {
            return null;
        }
    }
}
