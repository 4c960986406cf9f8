/*
 * Displays a portrait image clipped to a rounded rectangle at a size taken from a layout attribute
 * and scaled to screen width, with a frame image laid over it and three small status icons that
 * start hidden. The outer view forces its measured size to that square, and the inner Portrait
 * scales its bitmap with a matrix so a 64 px source fills it. The setters toggle each icon's
 * visibility and replace the bitmap.
 */
package jp.elbeza.pocketcolony.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.utility.Util;

/**
 * 顔グラ表示用ウィジット
 */
public class PortraitView extends FrameLayout {
	// 画面幅の比率(320基準)
	private static float x_rate	= (float)PC_Variables.getDisplayMetrics(null).screenWidth / (320.0f);

	/**
	 * ImageView that clips its drawing to a rounded rectangle and skips drawing once its bitmap
	 * has been recycled.
	 */
	static public class Portrait extends AppCompatImageView {
		private Path path;

		public Portrait(Context context) {
			super(context);
			init(context);
		}

		private void init(Context context) {
			// clipPath in onDraw is drawn through a software layer on API levels from Honeycomb up
			// to, but not including, Lollipop.
			if(Util.hasHoneycomb() && !Util.hasLollipop()) {
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// 破棄済みのビットマップは描画しない
			BitmapDrawable drawable = (BitmapDrawable)getDrawable();
			// Drawing a recycled bitmap throws, so the draw is skipped instead; the cast assumes
			// the drawable is a BitmapDrawable.
			if(drawable!=null) {
				Bitmap bitmap = drawable.getBitmap();
				if(bitmap!=null && bitmap.isRecycled()) {
					return;
				}
			}

			// クリップ領域を生成
			if (path == null) {
				// The clip path is built once, at the first draw, from the view's size at that
				// moment; the corner radius is 4% of screen width, 28.8 px on a 720 px screen,
				// inset by 1 px on every side.
				float radius = (float)((double)PC_Variables.getDisplayMetrics(null).screenWidth * 0.04);
				path = new Path();
				path.reset();
				path.addRoundRect(new RectF(1, 1, getWidth() - 1, getHeight() - 1), radius, radius, Path.Direction.CW);
			}
			canvas.clipPath(path, Region.Op.INTERSECT);

			super.onDraw(canvas);
		}
	};

	private Portrait portrait;
	private ImageView frameImg;
	private ImageView friendIcon;
	private ImageView didWaterIcon;
	private ImageView didTouchIcon;

	private int size;

	public PortraitView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PortraitView);
		// Default of 60 used when the attribute is absent.
		size = 60;

		if(a!=null) {
			// 属性index 0: 表示サイズ
			size = a.getInt(0, size);

			a.recycle();
		}

		init(context, size);
	}

	private void init(Context context, int size) {
		// 顔グラ 表示サイズに合わせて拡大縮小
		portrait = new Portrait(context);
		portrait.setScaleType(ImageView.ScaleType.MATRIX);
		Matrix mtx = new Matrix();
		// Maps a 64 px source to the displayed size: size 60 on a 640 px screen gives x_rate 2, a
		// side of 59 * 2 = 118 px and a scale of 118 / 64 = 1.84375.
		float scale = ((float)((int)((size - 1) * x_rate)) / 64.0f);
		mtx.setScale(scale, scale);
		mtx.postTranslate(0f, 0f);
		portrait.setImageMatrix(mtx);

		int display_width = PC_Variables.getDisplayMetrics(null).screenWidth;

		// 顔グラ 表示サイズ
		LayoutParams portraitParams = new LayoutParams((int)((size - 1) * x_rate), (int)((size - 1) * x_rate), Gravity.CENTER);
		// Uses the same side length as onMeasure, so the portrait fills the whole view.
		addView(portrait, portraitParams);

		frameImg = new ImageView(context);

		frameImg.setImageResource(R.drawable.img_notice_thumb_frame);

		// フレーム
		LayoutParams frameParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.CENTER);
		// Added after the portrait, so the frame is drawn over it.
		addView(frameImg, frameParams);

		//  友人アイコン
		friendIcon = new ImageView(context);
		friendIcon.setImageResource(R.drawable.ico_friend_mark2);
		// Icon sides are a fraction of screen width (0.0469 of 640 is 30 px), and the -14 px left
		// margin moves each icon out past the left edge.
		FrameLayout.LayoutParams friendParams = new FrameLayout.LayoutParams((int)(0.0469 * (double)display_width), (int)(0.0469 * (double)display_width), Gravity.START | Gravity.BOTTOM);
		friendParams.setMargins(-14, 0, 0, 0);

		addView(friendIcon, friendParams);
		friendIcon.setVisibility(View.GONE);

		//  お水アイコン
		didWaterIcon = new ImageView(context);
		didWaterIcon.setImageResource(R.drawable.ico_didwater);
		FrameLayout.LayoutParams waterParams = new FrameLayout.LayoutParams((int)(0.04377 * (double)display_width), (int)(0.04377 * (double)display_width), Gravity.START | Gravity.TOP);
		waterParams.setMargins(-14, 0, 0, 0);

		addView(didWaterIcon, waterParams);
		didWaterIcon.setVisibility(View.GONE);

		//  タッチアイコン
		didTouchIcon = new ImageView(context);
		didTouchIcon.setImageResource(R.drawable.ico_didtouch);
		FrameLayout.LayoutParams touchParams = new FrameLayout.LayoutParams((int)(0.04377 * (double)display_width), (int)(0.04377 * (double)display_width), Gravity.START | Gravity.CENTER_VERTICAL);
		touchParams.setMargins(-14, 0, 0, 0);

		addView(didTouchIcon, touchParams);
		didTouchIcon.setVisibility(View.GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 縦横とも顔グラの表示サイズに固定
		int size_param = View.MeasureSpec.makeMeasureSpec((int)((size - 1) * x_rate), View.MeasureSpec.EXACTLY);
		super.onMeasure(size_param, size_param);
	}

	public ImageView getPortraitImageView() {
		return portrait;
	}

	public void setFriend(boolean is_add) {
		friendIcon.setVisibility(is_add ? View.VISIBLE : View.GONE);
	}

	public void setDidWater(boolean is_on) {
		didWaterIcon.setVisibility(is_on ? View.VISIBLE : View.GONE);
	}

	public void setDidTouch(boolean is_on) {
		didTouchIcon.setVisibility(is_on ? View.VISIBLE : View.GONE);
	}

	public void setImageBitmap(Bitmap bitmap) {
		// A null bitmap is ignored and the current image stays.
		if(bitmap!=null) {
			portrait.setImageBitmap(bitmap);
		}
	}
};
