/*
 * Shows a "pokeshot" photo bubble: the thumbnail is clipped to a bubble shape and tapping opens
 * the full image in a viewer screen. setContentData picks a mask for the sender side, reads the
 * "pokeshot" JSON and loads the thumbnail through ImageLoader. If the thumbnail URL is judged
 * empty, it uses a file in the cache's photo_temp folder instead. draw composes the image and mask
 * into an offscreen bitmap sized on the 640-wide scale, then overlays a spinning loading icon
 * while isLoading is set. onClicked hands the full-size URL, the local cache name and the lock and
 * expiry values to CmsgSimpleViewActivity.
 */
package jp.elbeza.ccnmsg.activity.talk.bubble;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.elbeza.ccnmsg.activity.etc.CmsgSimpleViewActivity;
import jp.elbeza.ccnmsg.activity.talk.CmsgTalkRoomUiSetting;
import jp.elbeza.ccnmsg.service.talk.TalkModels;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.utility.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BC_BubblePokeshot extends androidx.appcompat.widget.AppCompatImageView implements IBubbleContentView {
    public BC_BubblePokeshot(Context context) {
        super(context);
        // Center-crop fills the fixed bubble box, trimming whatever does not fit.
        this.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.setAdjustViewBounds(true);
    }

    private Path path = null;

    private NinePatchDrawable mask;

    /**
     * Ensures the photo_temp folder under the app cache exists and returns the target File without
     * creating it; the local-cache fallback in setContentData reads from this same folder.
     */
    public static File createTempPhotoThumbFile(Context context, String cachename) {
        File simpleCacheDir = new File(context.getCacheDir(), "photo_temp/");
        if (!simpleCacheDir.exists()) { simpleCacheDir.mkdirs(); }
        return new File(simpleCacheDir, cachename);
    }

    /**
     * Builds the same path without creating the folder.
     */
    public static File getTempPhotoThumbFile(Context context, String cachename){
        File simpleCacheDir = new File(context.getCacheDir(), "photo_temp/");
        return new File(simpleCacheDir, cachename);
    }

    /**
     * Writes bm as a JPEG at quality 80; returns false only when the stream cannot be opened, and
     * a failed close is just logged.
     */
    public static boolean createTempPhotoThumb(Context context, Bitmap bm, String filename) {
        File sd = createTempPhotoThumbFile(context, filename);
        try{
            FileOutputStream fos = new FileOutputStream(sd);
            try {
                bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            } finally {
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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is fixed at 420 and height capped at 320 on the 640 scale: a 1080-px screen gives
        // ratio 1.6875, so 708 px wide and at most 540 px high.
        double ratio = PC_Variables.getDisplayMetrics(null).screenWidth/640.0;

        int __w = (int)(420*ratio);
        int __h = (int)(320*ratio);
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(__w,MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(__h,MeasureSpec.AT_MOST));
    }

    @Override
    public BackgroundMode getBackgroundMode() { return BackgroundMode.NONE; }

    @Override
    public void setContentData(TT_TalkBubble parent, TalkModels.TalkMessageModel store, CmsgTalkRoomUiSetting.BubbleColorTheme colorTheme, boolean isMine) {
        this.my_data = store;
        this.isMine = isMine;

        // Picks the mine or other mask shape; draw needs it whenever an image is present, so
        // setContentData must run before the first draw with a drawable.
        if (isMine) mask = (NinePatchDrawable)this.getResources().getDrawable(R.drawable.bgi_n_photo_mask_mine);
        else mask = (NinePatchDrawable)this.getResources().getDrawable(R.drawable.bgi_n_photo_mask_other);
        mask.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the image already on the offscreen canvas only where the mask is opaque,
        // which cuts the photo to the bubble outline.
        mask.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        try {
            // Unlike the photo-link bubble, mdata holds the inner "pokeshot" object; onClicked
            // reads "imgurl" and "locachefile" from it.
            mdata = new JSONObject(store.mdata).getJSONObject("pokeshot");

            // A missing "t_imgurl" throws and skips everything below, including the image load and
            // the "W" check.
            String t_imgurl = mdata.getString("t_imgurl");

            // The local file is tried only when StringUtil.isEmptyString reports empty and the
            // length is under 5; a missing "locachefile" key then throws and skips the load.
            if (StringUtil.isEmptyString(t_imgurl) && t_imgurl.length() < 5) {
                // url is invalid. try read local cache
                String lcache_file = mdata.getString("locachefile");
                if (lcache_file != null) {
                    String path = getContext().getCacheDir().toString() + "/photo_temp/" + lcache_file;

                    // Used only if the file exists; otherwise the original t_imgurl is still
                    // passed to ImageLoader.
                    if ((new File(path)).exists() == true) {
                        t_imgurl = "file://" + path;
                    }
                }
            }

            // Clears the old bitmap; isLoading is unchanged, since only a non-null bitmap resets
            // it.
            setImageBitmap(null);

            ImageLoader.getInstance().displayImage(t_imgurl, this, imageOptions,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            isLoading = true;
                            BC_BubblePokeshot.this.invalidate();
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            isLoading = false;
                            BC_BubblePokeshot.this.invalidate();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            isLoading = false;
                            BC_BubblePokeshot.this.invalidate();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            isLoading = false;
                            BC_BubblePokeshot.this.invalidate();
                        }
                    });
            // Status "W" forces the spinner on after the load request, until a listener callback
            // or a non-null bitmap clears it.
            if (store.sta.equals("W")) {
                isLoading = true;
            }

        } catch (JSONException e) {

        }
    }

    /**
     * Offscreen buffer and its canvas, created on the first draw and reused, so the photo and mask
     * can be combined before they reach the screen.
     */
    private Bitmap sketcher = null;
    private Canvas sketch_book = null;

    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();
    private PorterDuffXfermode mode;
    private Rect storedRect;
    private boolean isLoading = false;
    private Bitmap loading_drawable = null;
    private Matrix matrix = null;

    @Override
    public void draw(Canvas canvas) {
        // Same 640-scale size as onMeasure, so the buffer matches the measured box.
        double ratio = PC_Variables.getDisplayMetrics(null).screenWidth/640.0;

        int __w = (int)(420*ratio);
        int __h = (int)(320*ratio);

        if (sketcher == null) {
            sketcher = Bitmap.createBitmap(__w, __h, Bitmap.Config.ARGB_8888);
            sketch_book = new Canvas(sketcher);
        }

        // Wipes the last frame's pixels to transparent so the mask composes over a fresh image.
        sketch_book.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        Drawable d = this.getDrawable();
        // With no drawable the buffer stays transparent; the mask is drawn only over a real image.
        if (d != null) {
            d.setBounds( 0, 0, this.getWidth(), this.getHeight());
            d.draw(sketch_book);

            mask.setBounds(0, 0, this.getWidth(), this.getHeight());
            mask.draw(sketch_book);
        }

        // super.draw is not called, so the photo appears only through this masked buffer.
        canvas.drawBitmap(sketcher, 0, 0, null);

        if (isLoading) {

            // Built once: the icon is centered on the canvas with integer division.
            if (loading_drawable == null) {
                loading_drawable = ((BitmapDrawable)this.getResources().getDrawable(R.drawable.ico_n_photo_loading)).getBitmap();
                matrix = new Matrix();
                matrix.setTranslate((canvas.getWidth() - loading_drawable.getWidth())/2, (canvas.getHeight() - loading_drawable.getHeight())/2);
            }
            // Rotation builds up 10 degrees per frame about the view center, and invalidate asks
            // for the next frame while loading lasts.
            matrix.postRotate(10f, getWidth() / 2 , getHeight() / 2);
            canvas.drawBitmap(loading_drawable, matrix, null);

            invalidate();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Any real bitmap ends the loading state.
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
        return 12;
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
     * Static cache built from the first instance's context and shared by all instances.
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
        // Index 0 is the only item, "delete", performed through the bubble from setBubble.
        switch(which) {
            case 0:
                bubble.deleteBubbleMessage(true, true);
                break;
        }
    }

    @Override
    public void onClicked(boolean aBoolean, long expire_time) {
        // mdata stays null when the message JSON had no "pokeshot" object on first bind, so taps
        // do nothing.
        if (mdata == null) return;
        String imgurl = null;
        try {
            imgurl = mdata.getString("imgurl");
        } catch (JSONException e) {
        }
        // Without a full-size URL there is nothing to view.
        if (imgurl == null) return;

        Intent it = new Intent(getContext(), CmsgSimpleViewActivity.class);
        it.putExtra("viewer_type", CmsgSimpleViewActivity.ViewType.IMAGE_VIEWER);

        // Open and close animation pairs passed as resource id arrays for the viewer to apply.
        it.putExtra("animation_init", new int[]{R.anim.enter_from_bottom, R.anim.exit_to_back});
        it.putExtra("animation_end", new int[]{R.anim.enter_from_back, R.anim.exit_to_bottom});

        it.putExtra("ba_url", imgurl);
        String cache_key;
        try {
            cache_key = mdata.getString("locachefile");
            // A value that reads as the text "null" is skipped, so the viewer only gets a real
            // cache file name.
            if (cache_key != null && cache_key.equals("null") == false) {

                it.putExtra("ba_local_uri", cache_key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        it.putExtra("ba_option", true);
        // Lock flag and expiry time come from the caller and are passed on unchanged.
        it.putExtra("ba_lock", aBoolean);
        it.putExtra("ba_expire_time", expire_time);

        it.putExtra("ba_title", getContext().getString(R.string.l_talk_photo_title));

        // Started from the bubble's activity, so setBubble must have been called first.
        bubble.getActivity().startActivity(it);
    }
}
