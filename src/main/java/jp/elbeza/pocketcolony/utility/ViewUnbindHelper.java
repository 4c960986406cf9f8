/*
 * Walks a view tree depth-first, detaching listeners and drawable callbacks and clearing
 * backgrounds and images, then removes each group's children after they are visited. Separate
 * entry points take one ImageView's image or one view's background off and recycle its bitmap.
 * Every method is static and changes views, so it belongs on the UI thread.
 */
package jp.elbeza.pocketcolony.utility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Lets go of a closing screen's views and bitmaps, so that they can be collected at once.
 */
public class ViewUnbindHelper {

	/**
	 * Unbinds the view with that id and everything below it.
	 */
	public static void unbindReferences(Activity activity, int viewId) {
		View view = activity.findViewById(viewId);
		if (view != null) {
			unbindReferences(view);
		}
	}

	/**
	 * Drops the drawables and listeners of view and its children and empties its view groups.
	 */
	public static void unbindReferences(View view) {
		try {
			unbindViewReferences(view);
			if (view instanceof ViewGroup) {
				unbindViewGroupReferences((ViewGroup) view);
			}
		} catch (Throwable e) {
			// a view that refuses a call (e.g. a listener on an AdapterView) keeps what it has
		}
	}

	private static void unbindViewGroupReferences(ViewGroup group) {
		// Children are unbound before removeAllViews, because after removal getChildCount is 0 and
		// they would be skipped.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			unbindViewReferences(child);
			if (child instanceof ViewGroup) {
				unbindViewGroupReferences((ViewGroup) child);
			}
		}
		// AdapterView throws UnsupportedOperationException on removeAllViews, so its children stay
		// attached.
		if (!(group instanceof AdapterView)) {
			group.removeAllViews();
		}
	}

	private static void unbindViewReferences(View view) {
		// AdapterView also refuses setOnClickListener, so only its touch listener is cleared.
		if (!(view instanceof AdapterView)) {
			view.setOnClickListener(null);
		}
		view.setOnTouchListener(null);
		Drawable d = view.getBackground();
		if (d != null) {
			// Clearing the callback stops the drawable from holding on to the view through its
			// invalidation callback.
			d.setCallback(null);
		}
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			Drawable image = imageView.getDrawable();
			if (image != null) {
				image.setCallback(null);
			}
			imageView.setImageDrawable(null);
		}
		view.setBackground(null);
	}

	/**
	 * Takes the bitmap off the ImageView with that id and recycles it.
	 */
	public static void recycleBitmapFromImageView(Activity activity, int viewId) {
		View view = activity.findViewById(viewId);
		if (!(view instanceof ImageView)) {
			return;
		}
		ImageView imageView = (ImageView) view;
		Drawable d = imageView.getDrawable();
		// The image is taken off before the bitmap is recycled, since drawing a recycled bitmap
		// throws.
		imageView.setImageDrawable(null);
		recycle(d);
	}

	/**
	 * Takes the background bitmap off the view with that id and recycles it.
	 */
	public static void recycleBitmapFromBackground(Activity activity, int viewId) {
		View view = activity.findViewById(viewId);
		if (view == null) {
			return;
		}
		Drawable d = view.getBackground();
		view.setBackground(null);
		recycle(d);
	}

	private static void recycle(Drawable d) {
		// Only a BitmapDrawable's bitmap is recycled; other drawables, null, and an already
		// recycled bitmap are left as they are.
		if (d instanceof BitmapDrawable) {
			d.setCallback(null);
			Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
}
