/*
 * Shows a chat bubble holding a photo that, when tapped, opens a link carried in the message.
 * setContentData parses the message's "photolink" JSON into a link, its expiry, an image URL and a
 * size on a 640-wide scale, then starts the image load. onMeasure scales that size to the screen.
 * The load listener toggles isLoading, which draw uses to spin a loading icon over the photo.
 * onClicked checks the expiry against server time and either opens the link through the parent
 * bubble or shows an expiry dialog.
 */
package jp.elbeza.ccnmsg.activity.talk.bubble;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jp.elbeza.ccnmsg.activity.dialog.SimpleNotificationDialog;
import jp.elbeza.ccnmsg.activity.talk.CmsgTalkRoomUiSetting;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.common.DebugManager;
import jp.elbeza.ccnmsg.common.util.DateUtil;
import jp.elbeza.ccnmsg.service.talk.TalkModels;
import jp.elbeza.pocketcolony.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BC_BubblePhotoLink extends androidx.appcompat.widget.AppCompatImageView implements IBubbleContentView {


    public BC_BubblePhotoLink(Context context) {
        super(context);
    }

    private Path path = null;

    private NinePatchDrawable mask;

    /**
     * Ensures the photo_temp folder under the app cache exists and returns the target File; the
     * file itself is not created here.
     */
    public static File createTempPhotoThumbFile(Context context, String cachename) {
        File simpleCacheDir = new File(context.getCacheDir(), "photo_temp/");
        if (!simpleCacheDir.exists()) { simpleCacheDir.mkdirs(); }
        return new File(simpleCacheDir, cachename);
    }

    /**
     * Same path as createTempPhotoThumbFile but never creates the folder, so the returned File may
     * point into a folder that does not exist.
     */
    public static File getTempPhotoThumbFile(Context context, String cachename){
        File simpleCacheDir = new File(context.getCacheDir(), "photo_temp/");
        return new File(simpleCacheDir, cachename);
    }

    /**
     * Writes bm as a JPEG at quality 80 into photo_temp, creating the folder first; returns false
     * only when the output stream cannot be opened.
     */
    public static boolean createTempPhotoThumb(Context context, Bitmap bm, String filename) {
        File sd = createTempPhotoThumbFile(context, filename);
        try{
            FileOutputStream fos = new FileOutputStream(sd);
            try {
                bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            } finally {
                // A failed close is only logged, so the method still returns true.
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return true;
        } catch(FileNotFoundException ne){
            return false;
        }
    }

    private TalkModels.TalkMessageModel my_data;
    private boolean isMine;
    private JSONObject mdata = null;

    /**
     * Width and height on a 640-wide scale; the 480 defaults stay when the JSON lacks them or
     * setContentData fails before reading them.
     */
    private int wpx = 480, hpx = 480;
    private String _link = "";
    /**
     * Expiry compared with server time in chkLinkAvaliable; 0 (no "linket" key) counts as never
     * expiring.
     */
    private long _linket = 0;
    private String imgurl = "";

    private TT_TalkBubble _parent = null;



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A reported screen width under 200 is replaced by 480, e.g. wpx 480 then gives
        // 480*480/640 = 360 px.
        int max_w = CocoDirector.getInstance().getScreenWidth();
        if (max_w < 200) max_w = 480;

        // Integer scaling from the 640 scale: on a 1080-px screen, wpx 480 gives 480*1080/640 =
        // 810 and hpx 320 gives 540.
        int rw = (wpx*max_w)/640;
        int rh = (hpx*max_w)/640;

        super.onMeasure(
                MeasureSpec.makeMeasureSpec(rw,MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(rh,MeasureSpec.EXACTLY));
    }

    @Override
    public BackgroundMode getBackgroundMode() { return BackgroundMode.NONE; }

    @Override
    public void setContentData(TT_TalkBubble parent, TalkModels.TalkMessageModel store,
                               CmsgTalkRoomUiSetting.BubbleColorTheme colorTheme, boolean isMine) {
        this.my_data = store;
        this.isMine = isMine;
        this._parent = parent;



        try {
            // If this parse fails, mdata keeps its earlier value (null on first bind), which makes
            // onClicked do nothing; a missing "photolink" skips all field reads but the image load
            // below still runs.
            mdata = new JSONObject(store.mdata);
            JSONObject photo = mdata.getJSONObject("photolink");

            // Both reads share one try: if "wpx" is present but "hpx" is missing, only the width
            // changes.
            try{
                wpx = photo.getInt("wpx");
                hpx = photo.getInt("hpx");
            } catch (JSONException e){
                e.printStackTrace();
            }
            // link
            String tmp = "";
            // Each key is read in its own try so one missing key does not stop the rest; a missing
            // "link" leaves tmp empty, so _link decodes to "".
            try {
                tmp = photo.getString("link");
            } catch (JSONException e) {

            }
            try {
                _link = URLDecoder.decode(tmp,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // linkopt
            try {
                tmp = photo.getString("linkopt");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // linket
            try {
                _linket = photo.getLong("linket");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // img url
            try {
                imgurl = photo.getString("imgurl");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {

        }

        // Clears any earlier bitmap; isLoading is left as it was, because the override only resets
        // it for a non-null bitmap.
        setImageBitmap(null);

        // Every listener callback invalidates so draw shows or stops the spinner at once.
        ImageLoader.getInstance().displayImage(imgurl, this, imageOptions,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        isLoading = true;
                        BC_BubblePhotoLink.this.invalidate();
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        isLoading = false;
                        BC_BubblePhotoLink.this.invalidate();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        isLoading = false;
                        BC_BubblePhotoLink.this.invalidate();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        isLoading = false;
                        BC_BubblePhotoLink.this.invalidate();
                    }
                });
        // Status "W" turns the spinner on after the load request; only a later listener callback
        // or a non-null setImageBitmap turns it off again.
        if (store.sta.equals("W")) {
            isLoading = true;
        }
    }

    /**
     * Field initializers run during construction, so these options exist before setContentData
     * first uses them.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();

    private PorterDuffXfermode mode;
    private Rect storedRect;
    private Bitmap sketcher = null;
    private Canvas sketch_book = null;
    private boolean isLoading = false;
    private Bitmap loading_drawable = null;
    private Matrix matrix = null;

    @Override
    public void draw(Canvas canvas) {
        // The photo is drawn normally first; the spinner is then painted on top of it.
        super.draw(canvas);
        if (isLoading) {

            if (loading_drawable == null) {
                // Icon and matrix are created on the first loading frame only; the translation
                // centers the icon using integer division of the canvas size.
                loading_drawable = ((BitmapDrawable)this.getResources().getDrawable(R.drawable.ico_n_photo_loading)).getBitmap();
                matrix = new Matrix();
                matrix.setTranslate((canvas.getWidth() - loading_drawable.getWidth())/2, (canvas.getHeight() - loading_drawable.getHeight())/2);
            }
            // The rotation adds up across frames, 10 degrees about the view center each time, so
            // 36 frames make one full turn.
            matrix.postRotate(10f, getWidth() / 2 , getHeight() / 2);
            canvas.drawBitmap(loading_drawable, matrix, null);

            // Requests another frame at once, keeping the animation going for as long as isLoading
            // stays true.
            invalidate();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Any real bitmap, whether set by ImageLoader or by other code, ends the loading state.
        if (bm != null) isLoading = false;
    }


    @Override
    public void displayUnlockedState(FrameLayout accessary) {

    }

    @Override
    public boolean unlockContent(TalkModels.TalkMessageModel data) {
        return false;
    }

    @Override
    public int getType() {
        return 13;
    }

    @Override
    public View getInteractiveView() {
        return null;
    }

    private TT_TalkBubble bubble;

    @Override
    public void setBubble(TT_TalkBubble bubble) {
        this.bubble = bubble;
    }

    /**
     * Static, so the array is built once from the first instance's context and shared by every
     * instance.
     */
    private static CharSequence[] edit_items = null;

    @Override
    public CharSequence[] getEditItems() {
        if (edit_items == null) {
            edit_items = new CharSequence[1];
            edit_items[0] = getContext().getString(R.string.l_talk_edit_delete);
        }
        return edit_items;
    }

    @Override
    public void doEditButtonAction(int which) {
        // Index 0 is the single "delete" item from getEditItems; it goes through the bubble given
        // to setBubble, not the parent from setContentData.
        switch(which) {
            case 0:
                bubble.deleteBubbleMessage(true, true);
                break;
        }
    }

    @Override
    public void onClicked(boolean aBoolean, long expire_time) {
        // Also stops clicks before setContentData has run, since _parent would still be null.
        if (mdata == null) return;


        if (chkLinkAvaliable()) {
            // Opened through the parent given in setContentData.
            _parent.openCmsgInnerLink(_link);

            DebugManager.logd("cmsg", "need open inner link : " + _link);
        }
        else {
            // The dialog's button handler does nothing, so pressing it just closes the dialog.
            SimpleNotificationDialog dialog = new SimpleNotificationDialog(null, _parent.getActivity().getString(R.string.l_talk_cmsg_link_expired), new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which) {}
            });
            dialog.show(_parent.getActivity().getSupportFragmentManager(), null);
        }
    }

    private boolean chkLinkAvaliable() {
        long curTime = DateUtil.getCurrentServerTime();
        // Values under 100 mean no expiry; otherwise the link stays valid up to and including the
        // instant _linket, e.g. a curTime equal to _linket still passes.
        if (_linket < 100) return true;
        return curTime <= _linket;
    }
}
