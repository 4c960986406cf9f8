/*
 * Works like RecyclingBitmapDrawable for nine-patch images: it draws a bitmap with its nine-patch
 * chunk and shares the bitmap through a RecyclingBitmap reference count.
 */
package jp.elbeza.pocketcolony.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

public class RecyclingNinePatchDrawable extends NinePatchDrawable implements IRecyclingDrawable {
	
	@SuppressWarnings("unused")
	final static String TAG = "RecyclingNinePatchDrawable";
	
	private RecyclingBitmap recycleBitmap = null;

	/**
	 * This constructor creates no RecyclingBitmap, so for drawables built directly with it
	 * setIsCached does nothing and getRecyclingBitmap returns null.
	 */
	public RecyclingNinePatchDrawable(Resources res, Bitmap bitmap, byte[] chunk, Rect padding, String srcName) {
		super(res, bitmap, chunk, padding, srcName);
	}

	public RecyclingNinePatchDrawable(Resources res, RecyclingBitmap recycleBitmap) {
		// The chunk is read from the bitmap itself and the padding starts empty. The shared count
		// gains one reference once construction finishes.
		this(res, recycleBitmap.mBmp, recycleBitmap.mBmp.getNinePatchChunk(), new Rect(), null);
		this.recycleBitmap = recycleBitmap;

		this.recycleBitmap.setIsCached(true);	
	}
	
	public RecyclingNinePatchDrawable(Resources res, Bitmap bitmap) {
		this(res, bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
		recycleBitmap = new RecyclingBitmap(bitmap);
	}
	
	@Override
	public void setIsCached(boolean isCache){
		if (recycleBitmap != null)
			recycleBitmap.setIsCached(isCache);
	}
	
	@Override
	public RecyclingBitmap getRecyclingBitmap(){
		return recycleBitmap;
	}
	
	@Override
	public Drawable getDrawable(){
		return this;
	}

}
