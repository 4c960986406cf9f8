/*
 * Shows a photo message as a fixed-size thumbnail cut to a bubble shape by a nine-patch mask,
 * spins a loading icon while a load or send is pending, and opens an image viewer on click.
 * setContentData prefers a thumbnail file in cache/photo_temp named after "locachefile", falls
 * back to "t_imgurl", and hands the result to Universal Image Loader, whose callbacks flip
 * isLoading. draw composites image and mask in an offscreen bitmap, then overlays the spinner and
 * keeps redrawing while isLoading holds. The static helpers write and locate temp thumbnails in
 * that same directory.
 */
package jp.elbeza.ccnmsg.activity.talk.bubble;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import androidx.appcompat.widget.AppCompatImageView;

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
import jp.elbeza.pocketcolony.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写真送信メッセージ
 *  [ 表示部 ]
 *  ・サムネイル情報を使用して表示する
 *    ・t_imgurl
 *    ・locachefile
 */
public class BC_BubblePhoto extends AppCompatImageView implements IBubbleContentView
{
    /////////////////////
    // private variable
    private TalkModels.TalkMessageModel my_data;  ///< mydata
    private boolean isMine = false;               ///< 自分のメッセージかどうか
    private JSONObject mdata = null;
    private TT_TalkBubble bubble;               ///< 本メッセージを保持するバブルオブジェクト

    private Path path = null;
    private NinePatchDrawable mask = null;
    private Bitmap sketcher = null;
    private Rect storedRect;
    private PorterDuffXfermode mode;
    private Canvas sketch_book = null;
    private Bitmap loading_drawable = null;
    private Matrix matrix = null;
    private boolean isLoading = false;

    private DisplayImageOptions imageOptions;


    public BC_BubblePhoto(Context context)
    {
        super(context);
        imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();
    }


    /**
     * Writes src as JPEG at quality 80 to cache/photo_temp/filename. It returns false only when
     * the file cannot be opened or closed.
     */
    public static boolean createTempPhotoThumb(Context ctx,Bitmap src,String filename){
        // Getting the target through createTempPhotoThumbFile creates photo_temp first, so the
        // stream is not opened inside a missing directory.
        File parent = createTempPhotoThumbFile(ctx,filename);
        try (FileOutputStream fs = new FileOutputStream(parent)) {
            src.compress(Bitmap.CompressFormat.JPEG, 80, fs);
        }catch (IOException e){
           return false;
        }

        return true;
    }

    /**
     * Returns cache/photo_temp/filename, creating the directory when absent; the file itself is
     * left for the caller to write.
     */
    public static File createTempPhotoThumbFile(Context ctx,String filename){
        File file = new File(ctx.getCacheDir(),"photo_temp/");
        if(!file.exists())
            file.mkdirs();

        return new File(file,filename);
    }

    /**
     * Same path as createTempPhotoThumbFile but without touching the file system, for lookups
     * only.
     */
    public static File getTempPhotoThumbFile(Context ctx,String filename){
        File file = new File(ctx.getCacheDir(),"photo_temp/");
        return new File(file,filename);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored: width and height are always the two thumbnail
        // dimensions, which also fixes the size of the offscreen bitmap built in draw.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(getResources().getDimensionPixelSize(R.dimen.cv_talk_photo_thumb_width), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getResources().getDimensionPixelSize(R.dimen.cv_talk_photo_thumb_height), MeasureSpec.EXACTLY));
    }

    public BackgroundMode getBackgroundMode() {
        return BackgroundMode.NONE;
    }

    /// かわった内容でバブルを更新する。
    public void setContentData(TT_TalkBubble bubble, final TalkModels.TalkMessageModel my_data, final CmsgTalkRoomUiSetting.BubbleColorTheme theme, boolean isMine)
    {
        this.my_data = my_data;
        this.isMine = isMine;

        if(isMine){
            this.mask = (NinePatchDrawable)getResources().getDrawable(R.drawable.bgi_n_photo_mask_mine);
        }else{
            this.mask = (NinePatchDrawable)getResources().getDrawable(R.drawable.bgi_n_photo_mask_other);
        }
        this.mask.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the pixels already drawn only where the mask is opaque, so when draw paints
        // the mask over the photo, the photo takes the bubble's outline for this side.
        this.mask.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        try {
            mdata = new JSONObject(my_data.mdata).getJSONObject("photo");
            String url = null;

            //////////////////////////////////////////////////////////////
            // キャッシュが作られていたらそれを使う。
            String localpath = mdata.getString("locachefile");
            if ( localpath != null )
            {
                String filename = localpath.substring(localpath.lastIndexOf('/')+1);
                String cachetemppath = (this.getContext().getCacheDir().toString() + "/photo_temp/" + filename);

                File temp = new File(cachetemppath);
                if(temp.exists()){
                    url = "file://"+cachetemppath;
                }
            }

            // Without a local temp file, the remote thumbnail URL "t_imgurl" is used; a missing
            // key there ends the method in the empty catch before any load starts.
            if(url == null){
                url = mdata.getString("t_imgurl");
            }

            // Clearing the bitmap first keeps a previous photo from showing while the new one
            // loads, since setContentData can be called again on the same view.
            setImageBitmap(null);
            // The listener only toggles isLoading and redraws, which starts or stops the spinner
            // in draw. Because the status check for "W" runs after this call, a message still
            // waiting to send keeps the spinner on even if a callback already cleared it.
            ImageLoader.getInstance().displayImage(url,this,imageOptions,new ImageLoadingListener(){
                @Override
                public void onLoadingStarted(String s, View view) {
                    BC_BubblePhoto.this.isLoading = true;
                    BC_BubblePhoto.this.invalidate();
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    BC_BubblePhoto.this.isLoading = false;
                    BC_BubblePhoto.this.invalidate();
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    BC_BubblePhoto.this.isLoading = false;
                    BC_BubblePhoto.this.invalidate();
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    BC_BubblePhoto.this.isLoading = false;
                    BC_BubblePhoto.this.invalidate();
                }
            });

            // 送信待ちだったらグルグル表示をするようにする
            if(my_data.sta.equals("W"))this.isLoading = true;
        }catch(JSONException e){
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The offscreen bitmap is made once, at first draw, from the current size, which onMeasure
        // fixes; it is reused for every later frame.
        if(sketcher == null){
            sketcher = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            sketch_book = new Canvas(sketcher);
        }

        // Clearing to transparent each frame stops the previous composite from showing through.
        sketch_book.drawColor(0, PorterDuff.Mode.CLEAR);
        Drawable draw = getDrawable();
        // The mask is applied only when there is an image; with no drawable the cleared bitmap
        // stays fully transparent.
        if (draw != null) {
            draw.setBounds(0, 0, getWidth(), getHeight());
            draw.draw(sketch_book);
            mask.setBounds(0, 0, getWidth(), getHeight());
            mask.draw(sketch_book);
        }

        // super.draw is never called, so only this composite and the spinner reach the screen, not
        // the view's own background or its normal image drawing.
        canvas.drawBitmap(sketcher, 0, 0, null);

        if(isLoading){
            // The spinner bitmap and its centring translation are computed once; for example, a
            // 40-pixel icon on a 200-pixel canvas is offset by 80 on each axis.
            if(loading_drawable == null){
                loading_drawable = ((BitmapDrawable)getResources().getDrawable(R.drawable.ico_n_photo_loading)).getBitmap();
                matrix = new Matrix();
                int tx = (canvas.getWidth()-loading_drawable.getWidth())/2;
                int ty = (canvas.getHeight()-loading_drawable.getHeight())/2;
                matrix.setTranslate(tx,ty);
            }

            // postRotate adds 10 degrees about the view's centre to the saved matrix on every
            // frame, and invalidate asks for another frame, so the icon turns a full circle every
            // 36 frames while isLoading stays true.
            matrix.postRotate(10.0f,getWidth()/2,getHeight()/2);
            canvas.drawBitmap(loading_drawable,matrix,null);
            invalidate();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A real bitmap ends the spinner; the null passed from setContentData leaves isLoading
        // unchanged.
        super.setImageBitmap(bm);
        if(bm != null){
            isLoading = false;
        }
    }

    public void setBubble(TT_TalkBubble bubble)
    {
        this.bubble = bubble;
    }


    public int getType(){
        return 4;
    }

    public View getInteractiveView(){
        return null;
    }

    public boolean unlockContent(TalkModels.TalkMessageModel my_data){
        // 本クラスはアンロック対象外。
        return false;
    }
    public void displayUnlockedState(FrameLayout layer){
    }

    /////////////////
    // Edit / Unlock / ClickAction

    private static CharSequence edit_items[] = null;
    /**
     * Static array shared by every photo bubble and filled once from the first caller's context.
     */
    public CharSequence[] getEditItems(){
        if(edit_items == null){
            edit_items = new CharSequence[1];
            edit_items[0] = getContext().getString(R.string.l_talk_edit_delete);
        }

        return edit_items;
    }
    public void doEditButtonAction(int index){
        switch(index){
            case 0:
                this.bubble.deleteBubbleMessage(true,true);
                break;
        }
    }

    public void onClicked(boolean isLocked, long expiretime)
    {
        // mdata is only set once setContentData has parsed the "photo" object; before that, or
        // when that parse failed, a click does nothing.
        if(mdata == null)return;

        String url = null;

        try {
            // The full-size "imgurl", not the thumbnail URL, is handed to the viewer; if it is
            // missing, the click is dropped.
            url = mdata.getString("imgurl");
        }catch(JSONException e){
        }

        if(url == null)return;

        // 画像ビューアを表示
        Intent intent = new Intent(this.getContext(), CmsgSimpleViewActivity.class);
        intent.putExtra("viewer_type", CmsgSimpleViewActivity.ViewType.IMAGE_VIEWER);

        intent.putExtra("animation_init", new int[]{R.anim.enter_from_bottom, R.anim.exit_to_back});
        intent.putExtra("animation_end", new int[]{R.anim.enter_from_back, R.anim.exit_to_bottom});

        intent.putExtra("ba_url", url);
        try{
            String filepath = mdata.getString("locachefile");
            // The local file is passed only when the key holds a real path, since a JSON null read
            // through getString comes back as the text "null".
            if(filepath != null && !filepath.equals("null")){
                intent.putExtra("ba_local_uri",filepath);
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
        intent.putExtra("ba_option", true);
        intent.putExtra("ba_lock", isLocked);
        intent.putExtra("ba_expire_time", expiretime);
        intent.putExtra("ba_title", getContext().getString(R.string.l_talk_photo_title));

        // Uses the activity of the bubble set by setBubble, so setBubble must have run before any
        // click.
        bubble.getActivity().startActivity(intent);
    }
}
