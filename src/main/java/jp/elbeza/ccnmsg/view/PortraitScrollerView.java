/*
 * Supplies the scaled image scroller with friend portraits: each slot is filled from the
 * FriendModel at its list position through Universal Image Loader, and portraits of friends whose
 * relation is 0 are shown in greyscale.
 */
package jp.elbeza.ccnmsg.view;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.pocketcolony.R;

public class PortraitScrollerView extends ScaledImageScrollerView<CmsgPortraitView> {
	public PortraitScrollerView(Context context){
		this(context, null);
	}
	public PortraitScrollerView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	private ColorMatrixColorFilter gray_filter;
	@Override
	protected void setImage(ScalableImageView view, int index) {
		// List items must be FriendModel objects, since they are cast here.
		FriendModel m = (FriendModel) getData(index);

		String weburl = null;
		// Relation 200 always takes the thumbnail URL, even when it is null, in which case the
		// loader shows the empty-URI image; other relations fall back to the full photo when no
		// thumbnail exists.
		if(m.relation == 200){
			weburl = m.photothumburl;
		}else if(m.photothumburl!=null){
			weburl = m.photothumburl;
		}else{
			weburl = m.photourl;
		}
		ImageLoader.getInstance().displayImage(weburl, view, mDisplayImageOptions);

		if(m.relation==0){
			// One zero-saturation filter is built lazily and shared; the else branch clears it
			// because slots are reused for other friends.
			if(gray_filter==null){
				ColorMatrix matrix = new ColorMatrix();
				matrix.setSaturation(0.0f);
				gray_filter = new ColorMatrixColorFilter(matrix);
			}
			view.setColorFilter(gray_filter);
		}else{
			view.clearColorFilter();
		}
	}
	@Override
	protected int getBaseImageSize() {
		return getContext().getResources().getDimensionPixelSize(R.dimen.cv_portrait_size_large);
	}
	@Override
	protected int getBaseMarginSize() {
		return getContext().getResources().getDimensionPixelSize(R.dimen.cv_margin_portrait_scroller);
	}
	@Override
	protected void initImageHolders() {
		// Seven is three slots on each side plus the center slot that the base class fills.
		images = new CmsgPortraitView[7];
	}
	@Override
	protected CmsgPortraitView newImageView(Context context) {
		CmsgPortraitView img = new CmsgPortraitView(context);
		img.setImageResource(R.drawable.img_n_no_photo_large);	//最初は画像読み込み待ちになってほしくないので先に実施。
		return img;
	}
	/**
	 * Stub, empty-URI and failure all show the same no-photo image, and results are cached in
	 * memory and on disk.
	 */
	private DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisc(true)
		.displayer(new SimpleBitmapDisplayer())
		.showImageForEmptyUri(R.drawable.img_n_no_photo_large)
		.showImageOnFail(R.drawable.img_n_no_photo_large)
		.showStubImage(R.drawable.img_n_no_photo_large)
		.build();
}
