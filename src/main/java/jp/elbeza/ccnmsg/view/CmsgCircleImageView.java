/*
 * Paints the view's drawable clipped to a circle through a BitmapShader and strokes an optional
 * ring around it. onDraw takes a bitmap from getBitmap, which converts the drawable and caches it
 * by identity. It then scales and centres that bitmap with shaderMatrix so it covers the circle's
 * square. The border setters only update borderPaint and borderWidth and invalidate, so the next
 * onDraw uses the new values.
 */
package jp.elbeza.ccnmsg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Draws its image as a circle (centre-cropped into the largest circle of the view), with an
 * optional ring of borderWidth pixels in borderColor around it.
 */
public class CmsgCircleImageView extends AppCompatImageView
{
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused on every draw. setScale resets it before the translate, so transforms do not pile up
	 * between frames.
	 */
	private final Matrix shaderMatrix = new Matrix();
	private int borderWidth = 0;

	/**
	 * The drawable last converted and its bitmap. getBitmap compares the drawable by reference to
	 * skip converting it again.
	 */
	private Drawable shaderDrawable;
	private Bitmap shaderBitmap;

	public CmsgCircleImageView(Context context) {
		super(context);
		init();
	}

	public CmsgCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CmsgCircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		borderPaint.setStyle(Paint.Style.STROKE);
		// Transparent by default, so a width set without a colour leaves a clear gap around the
		// image.
		borderPaint.setColor(Color.TRANSPARENT);
	}

	public void setBorderColor(int color) {
		borderPaint.setColor(color);
		invalidate();
	}

	public void setBorderWidth(int width) {
		borderWidth = width;
		// A stroke is centred on its path, which is why onDraw draws the ring half a width inside
		// the radius.
		borderPaint.setStrokeWidth(width);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap();
		if (bitmap == null) {
			super.onDraw(canvas);
			return;
		}

		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		// The circle fits the smaller side of the padded area: 200 by 100 gives radius 50.
		float radius = Math.min(width, height) / 2f;

		// centre crop of the bitmap onto the circle's square
		float size = radius * 2;
		// The larger ratio makes the bitmap cover the square and crops the longer side. A 400 by
		// 200 bitmap into a 100 square gets max(0.25, 0.5) = 0.5, so it becomes 200 by 100, and
		// the translate centres it with 50 cut from each side.
		float scale = Math.max(size / bitmap.getWidth(), size / bitmap.getHeight());
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);

		// The image circle shrinks by the whole border width. The ring, borderWidth wide at radius
		// - borderWidth / 2, spans the rest: radius 50 with width 4 gives an image radius of 46
		// and a ring from 46 to 50.
		canvas.drawCircle(cx, cy, radius - borderWidth, bitmapPaint);
		if (borderWidth > 0) {
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}

	/** the image as a bitmap, drawn once per new drawable; null without an image */
	private Bitmap getBitmap() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return null;
		}
		if (drawable == shaderDrawable) {
			return shaderBitmap;
		}
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// Drawables without an intrinsic size are rendered at the view's size, at least 1
			// pixel so createBitmap never gets zero.
			int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(getWidth(), 1);
			int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(getHeight(), 1);
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(c);
		}
		// A BitmapDrawable's own bitmap is used as it is, so only other drawables cost a new
		// bitmap when the drawable changes.
		shaderDrawable = drawable;
		shaderBitmap = bitmap;
		return bitmap;
	}
}
