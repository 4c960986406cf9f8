/*
 * Contract for a drawable that exposes its RecyclingBitmap and takes a cached flag.
 */
package jp.elbeza.pocketcolony.utility;

import android.graphics.drawable.Drawable;

public interface IRecyclingDrawable {
	public Drawable getDrawable();
	public RecyclingBitmap getRecyclingBitmap();
	public void setIsCached(boolean isCache);
}
