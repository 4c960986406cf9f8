/*
 * Scroller that shows stamp images. Each slot's StampModel comes from the base class's data by
 * index, and its image is loaded at the stamp size through the icon cache, with a placeholder used
 * when none is returned.
 */
package jp.elbeza.ccnmsg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import jp.elbeza.ccnmsg.service.stamp.StampModel;
import jp.elbeza.ccnmsg.utility.IconImageCacheManager;
import jp.elbeza.pocketcolony.R;

public class StampScrollerView extends ScaledImageScrollerView<ScalableImageView> {

    /**
     * setImage reads from this without a check, so it must be set before any image is bound.
     */
    private IconImageCacheManager cacheManager;

    public StampScrollerView(Context context) {
        super(context);
    }

    public StampScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageCacheManager(IconImageCacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    @Override
    protected void setImage(ScalableImageView image, int index) {
        // The data at each index is assumed to be a StampModel; any other type fails the cast.
        StampModel stampModel = (StampModel) getData(index);

        int sizeInPixel = this.getContext().getResources().getDimensionPixelSize(R.dimen.cv_stamp_size);
        Bitmap bitmap = cacheManager.getImageBitmapFromUrlInSize(stampModel.image, image, sizeInPixel, sizeInPixel,
                false);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else {
            // The no-photo drawable fills in when the cache returns no bitmap.
            image.setImageResource(R.drawable.img_n_no_photo_large);
        }
    }

    @Override
    protected int getBaseMarginSize() {
        return 0;
    }

    @Override
    protected int getBaseImageSize() {
        return this.getContext().getResources().getDimensionPixelSize(R.dimen.cv_stamp_size);
    }

    @Override
    protected void initImageHolders() {
        // Creates a holder array with seven empty slots.
        images = new ScalableImageView[7];
    }

    @Override
    protected ScalableImageView newImageView(Context context) {
        return new ScalableImageView(context);
    }
}
