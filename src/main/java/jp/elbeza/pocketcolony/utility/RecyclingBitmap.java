package jp.elbeza.pocketcolony.utility;

import android.graphics.Bitmap;

import jp.elbeza.pocketcolony.DebugManager;

/**
 * Reference count around a bitmap. When the count reaches zero or below, the bitmap is recycled.
 */
public class RecyclingBitmap {
	protected Bitmap mBmp = null;
	protected int mCacheRefCount = 0;
	
	/**
	 * Create Recycling Bitmap class Constructor. Initial cached is set true (ref count 1).
	 */
	RecyclingBitmap(Bitmap bmp) {
		// Starts at one reference, held by the creator.
		mCacheRefCount++;
		mBmp = bmp;
	}
	/**
	 * Set cache state. If set true, increment ref count. If false, decrement it and recycle the bitmap once no longer referenced.
	 * @param isCache whether a new cache reference is added
	 */
	public void setIsCached(boolean isCache){
		synchronized (this) {			
			if (isCache)
				mCacheRefCount++;
			else
				mCacheRefCount--;
		}
		checkState();
	}
	public Bitmap getBitmap(){
		return mBmp;
	}
	// If ref count is zero and bitmap can be recycling, recycle.
	private synchronized void checkState(){
		if (mCacheRefCount <= 0 && hasValidBitmap()) {
			DebugManager.printLog("GC_ No longer being used or cached so recycling.");
			// Recycles only once, because isRecycled is checked. Afterwards getBitmap still
			// returns the recycled bitmap, and raising the count does not restore it.
			mBmp.recycle();
		}
	}
	private synchronized boolean hasValidBitmap(){
		return (mBmp != null && !mBmp.isRecycled()) ;
	}
}
