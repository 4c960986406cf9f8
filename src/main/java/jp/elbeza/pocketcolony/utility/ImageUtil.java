/*
 * Makes rounded-corner copies of bitmaps and sets view backgrounds. It picks the newer or older
 * View background call by Util.hasJellyBean(). Each short overload forwards to its sized form,
 * passing the source bitmap's own size, or 154 by 136 when the source is null. The sized forms
 * fill a new ARGB_8888 bitmap with a rounded rectangle and then composite the source into it, so a
 * null source yields only the bare rounded shape. Two checks compare the screen size from
 * PC_Variables.getDisplayMetrics(null) against fixed ratios.
 */
package jp.elbeza.pocketcolony.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import jp.elbeza.pocketcolony.PC_Variables;

/**
 * Helper to manipulate images
 */
public class ImageUtil {
	//create image (with background)
	public static Bitmap createRoundedCornerBitmap (Bitmap oldbmp, int pixels) {
		if (oldbmp != null) {
			return createRoundedCornerBitmap(oldbmp, pixels, oldbmp.getWidth(), oldbmp.getHeight());
		} else {
			return createRoundedCornerBitmap(oldbmp, pixels, 154, 136);
		}
	}
	//create image (with background)
	public static Bitmap createRoundedCornerBitmap (Bitmap oldbmp, int pixels, int IMG_WIDTH, int IMG_HEIGHT) {
		Bitmap output = Bitmap.createBitmap (IMG_WIDTH, IMG_HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas (output);
		
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect (0, 0, IMG_WIDTH, IMG_HEIGHT);
		final RectF rectF = new RectF (rect);
		final float roundPx = pixels;
		
		paint.setAntiAlias (true);
		canvas.drawARGB (0, 0, 0, 0);
		paint.setColor (color);
		canvas.drawRoundRect (rectF, roundPx, roundPx, paint);
		
		if (oldbmp != null) {
			// SRC_IN keeps source pixels only where the rounded shape already has alpha, so the
			// grey never shows and only cuts the corners. With a null source, the grey shape
			// itself is what gets returned.
			paint.setXfermode (new PorterDuffXfermode (PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap (oldbmp, rect, rect, paint);
		}
		
		return output;
	}

	//create image (with background & border)
	public static Bitmap createRoundedCornerAndBorderBitmap (Bitmap oldbmp, int pixels, int lineSize, int borderColor) {
		if (oldbmp != null) {
			return createRoundedCornerAndBorderBitmap(oldbmp, pixels, lineSize, borderColor, oldbmp.getWidth(), oldbmp.getHeight());
		} else {
			return createRoundedCornerAndBorderBitmap(oldbmp, pixels, lineSize, borderColor, 154, 136);
		}
	}
	//create image (with background & border)
	public static Bitmap createRoundedCornerAndBorderBitmap (Bitmap oldbmp, int pixels, int lineSize, int borderColor, int IMG_WIDTH, int IMG_HEIGHT) {
		Bitmap output = Bitmap.createBitmap (IMG_WIDTH, IMG_HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas (output);
		
		Paint paint = new Paint();
		final Rect rect = new Rect (0, 0, IMG_WIDTH, IMG_HEIGHT);
		final RectF rectF = new RectF (rect);
		final float roundPx = pixels;
		
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias (true);
		canvas.drawARGB (0, 0, 0, 0);
		
		paint.setColor (0xFFFFFFFF);
		canvas.drawRoundRect (rectF, roundPx, roundPx, paint);
		
		if (oldbmp != null) {
			// SRC_ATOP draws the source only inside the white shape and keeps the white wherever
			// the source is transparent, which gives the image a white backing.
			paint.setXfermode (new PorterDuffXfermode (PorterDuff.Mode.SRC_ATOP));
			canvas.drawBitmap (oldbmp, rect, rect, paint);
		}

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor (borderColor);
		// Stroke width scales with screen width. For a 1080-pixel screen and lineSize 2, 1080 *
		// 0.1/64 * 2 = 3.375, which truncates to 3. The stroke is centred on the bitmap edge, so
		// its outer half falls outside the canvas.
		paint.setStrokeWidth((int)(PC_Variables.getDisplayMetrics(null).screenWidth * (0.1/64) * lineSize));
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		return output;
	}
	
	public static void setBackgroundWithDrawable(View target, Drawable dr) {
		if (Util.hasJellyBean()) {
			target.setBackground(dr);
        } else {
        	target.setBackgroundDrawable(dr);
        }
	}
	
	/**
	 * Decodes the resource and installs it as the background, then returns the decoded bitmap so
	 * the caller can keep or release it.
	 */
	public static Bitmap setBackground(Resources res, View target, int drawableId) {
		Bitmap bmp = BitmapFactory.decodeResource(res, drawableId);
		// set resource
		if (Util.hasJellyBean()) {
			target.setBackground(null);
			target.setBackground(new BitmapDrawable(res, bmp));
        } else {
        	target.setBackgroundDrawable(null);
        	target.setBackgroundDrawable(new BitmapDrawable(res, bmp));
        }
		return bmp;
	}
	
	public static void setBackground(Resources res, View target, Bitmap bmp) {
		// set resource
		if (Util.hasJellyBean()) {
			target.setBackground(null);
			target.setBackground(new BitmapDrawable(res, bmp));
        } else {
        	target.setBackgroundDrawable(null);
        	target.setBackgroundDrawable(new BitmapDrawable(res, bmp));
        }
	}
	
    public static boolean isLargeSizeImage() {
		final double w = PC_Variables.getDisplayMetrics(null).screenWidth;
		final double h = PC_Variables.getDisplayMetrics(null).screenHeight;
		
		// Compares height to width. A 1080x1920 screen gives (1.777 - 0.75) * 640 = 657, which is
		// above 540, so the result is true. A zero dimension returns false before any division.
		return w > 0.0 && h > 0.0 && (int)((h / w - 0.75) * 640.0) > 540;
    }
    
    public static boolean isAspectRatioLong() {
    	double screenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
    	// Measures against a 3:5 width-to-height screen. Width 1080 gives 1800, so a
    	// 1920-pixel-high screen counts as long, while an exact 3:5 screen does not.
    	double standardHeight = screenWidth/3*5;
    	
    	int screenHeight = PC_Variables.getDisplayMetrics(null).screenHeight;
    	return screenHeight > standardHeight;
    }
}
