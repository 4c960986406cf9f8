/*
 * Draws a bitmap while sharing ownership of it through a RecyclingBitmap reference count, so the
 * bitmap is recycled only after every holder has released it with setIsCached(false).
 */
package jp.elbeza.pocketcolony.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class RecyclingBitmapDrawable extends BitmapDrawable implements IRecyclingDrawable {
	
	@SuppressWarnings("unused")
	final static String TAG = "RecyclingBitmapDrawable";
	
	private RecyclingBitmap recycleBitmap = null;

	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);

		recycleBitmap = new RecyclingBitmap(bitmap);
	}

	/**
	 * Wrapping an existing RecyclingBitmap adds one reference, while the Bitmap constructor starts
	 * a new count at one.
	 */
	public RecyclingBitmapDrawable(Resources res, RecyclingBitmap recycleBitmap) {
		super(res, recycleBitmap.mBmp);
		this.recycleBitmap = recycleBitmap;

		this.recycleBitmap.setIsCached(true);	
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
