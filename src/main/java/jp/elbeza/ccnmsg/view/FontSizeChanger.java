/*
 * Provides an overlay control where holding a press grows a font size over time while an arrow
 * rotates around a semicircular track. startChanging resets the size to 14, records the start time
 * and starts a Handler loop that reposts itself, recomputing the size from elapsed time and
 * reporting each value through onFontChanging. When the loop reaches its end value the inner view
 * switches to a looping bounce. Lifting, cancelling or touching outside stops the loop, reports
 * the final size through onFontSet and hides the control.
 */
package jp.elbeza.ccnmsg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.elbeza.pocketcolony.R;

public class FontSizeChanger extends FrameLayout{

	private static final float ROTATION_ANGLE = 90;
	private static final long ANIMATION_DURATION = 700;
	/**
	 * Sizes run from 14 at the start to 14 + 34 = 48 at the end.
	 */
	private static final float FONT_SIZE_DIFFERENCE = 34;

	private OnFontSetListener listener;

	private RotatingImageView arrow;
	private TextView button;
	private Interpolator interpolator = new AnticipateOvershootInterpolator();
	private float size;
	private boolean changing = false;
	private long init_time;

	private int view_size;


	public interface OnFontSetListener {
		public void onFontChanging(float size);
		public void onFontSet(float size);
	}

	public FontSizeChanger(Context context) {
		super(context);
		init(context);
	}

	public FontSizeChanger(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setBackgroundResource(R.drawable.bgi_n_font_changer);
		// The background's intrinsic width sets the square side of the arrow view and the centring
		// offsets in setPosition.
		view_size = getBackground().getIntrinsicWidth();
		
		arrow = new RotatingImageView(context);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(view_size, view_size);
		this.addView(arrow,param);
	}

	public void setPosition(int[] _loc, Rect fSize, Rect pSize){
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.getLayoutParams();
		layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		// Positions the control centred on a target rectangle anchored to the bottom-right corner.
		// For example, with view_size 100, target width 40, parent width 500 and x 300, the target
		// is 160 from the right edge, the overhang is 30 per side, and rightMargin becomes 130.
		layoutParams.rightMargin = - (((view_size-fSize.width())/2) - (pSize.width()-_loc[0]-fSize.width()));
		layoutParams.bottomMargin = - (((view_size-fSize.height())/2) - (pSize.bottom-_loc[1]-fSize.height()));
		this.setLayoutParams(layoutParams);
	}


	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			// Clearing changing also stops the Handler loop at its next message.
			changing = false;
			if (listener != null) {
				listener.onFontSet(size);
			}
			this.setVisibility(GONE);
			break;
		}
		return super.onTouchEvent(e);
	}

	public void startChanging() {
		if (changing) {
			return;
		}
		changing = true;
		size = 14f;
		init_time = System.currentTimeMillis();
		arrow.beginAnimation();
		// The loop reposts a message on each pass until the rate reaches 1, then stops on its own.
		animationHandler.sendEmptyMessage(1);
	}
	
	public void setOnFontSetListener(OnFontSetListener listener) {
		this.listener = listener;
	}
	
	private Handler animationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!changing) {
				return;
			}
			long passed_time = System.currentTimeMillis() - init_time;
			// The rate grows linearly, then at half speed past 0.5 and at one sixth speed past
			// 0.75.
			float passed_rate = passed_time / (float)ANIMATION_DURATION;
			if (passed_rate > 0.5f) {
				passed_rate = 0.5f + (passed_rate - 0.5f)/2;
			}
			if (passed_rate > 3/(float)4) {
				// At 700 ms the raw rate 1 becomes 0.75 after the first step and is not changed by
				// this one, giving size 39.5; the rate reaches 1 at 1750 ms.
				passed_rate = 3/(float)4 + (passed_rate - 3/(float)4)/3;
			}
			if (passed_rate > 1f) {
				passed_rate = 1f;
			}
			size = passed_rate * FONT_SIZE_DIFFERENCE + 14f;
			if (passed_rate < 1f) {
				arrow.rotate(passed_rate * ROTATION_ANGLE);
				sendEmptyMessage(1);
				if (listener != null) {
					listener.onFontChanging(size);
				}
			} else {
				// Switches the arrow from step rotation to the bounce loop held at 90 degrees.
				arrow.finishAnimation();
			}
			
		}
	};
	

	/**
	 * Draws an arrow from the centre to the left edge plus a half-circle track, both defined in
	 * unit coordinates, scaled to view_size by bMatrix and then rotated by matrix about the
	 * centre.
	 */
	private class RotatingImageView extends View {
		private Paint arrowPaint;
		private Matrix matrix;
		private Path trace;
		private Path arrow;
		private float center;
		private Path dTrace, dArrow;
		private Paint tracePaint;
		private static final long BOUNCE_DURATION = 200;
		private long bounce_init_time = 0;
		private Matrix bMatrix;
		private static final float BOUNCE_ANGLE = 5;

		private Paint circlePaint;
		public RotatingImageView(Context context) {
			super(context);

			if (Build.VERSION.SDK_INT >= 11) {
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}

			// Integer division, so an odd view_size centres half a pixel off.
			center = view_size/2;

			bMatrix = new Matrix();
			bMatrix.setScale(view_size, view_size);

			dArrow = new Path();
			dTrace = new Path();

			arrow = new Path();
			arrow.moveTo(1/(float)2, 1/(float)2);
			arrow.lineTo(0.0f, 1/(float)2);

			arrowPaint = new Paint();
			arrowPaint.setColor(0xFF1572EF);
			arrowPaint.setStrokeWidth(8f);
			arrowPaint.setStyle(Paint.Style.STROKE);
			arrowPaint.setAntiAlias(true);

			trace = new Path();
			// Android arc angles run clockwise from the positive x axis, so sweeping 0 to 180
			// draws the lower half; the 0.02 inset keeps the stroke inside the bounds.
			trace.addArc(new RectF(0.02f , 0.02f , 1-0.02f, 1-0.02f), 0, 180);

			tracePaint = new Paint();
			tracePaint.setColor(0xFF1572EF);
			tracePaint.setStrokeWidth(8f);
			tracePaint.setStyle(Paint.Style.STROKE);
			tracePaint.setAntiAlias(true);
			
			circlePaint = new Paint();
			circlePaint.setColor(0xFF1572EF);
			circlePaint.setAntiAlias(true);

			matrix = new Matrix();
		}

		public void rotate(float angle) {
			matrix.setRotate(angle, center, center);
			invalidate();
		}

		public void beginAnimation() {
			matrix.setRotate(0, center, center);
			// A zero start time turns the bounce branch in draw off.
			bounce_init_time = 0;
		}

		public void finishAnimation() {
			bounce_init_time = System.currentTimeMillis();
			
			invalidate();
		}

		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);
			if (bounce_init_time > 0) {
				// The bounce repeats every 200 ms; the interpolator's deviation from linear,
				// scaled by 5 degrees, wobbles the arrow around 90 degrees, and postInvalidate
				// keeps redrawing until beginAnimation resets the start time.
				float passed = (System.currentTimeMillis() - bounce_init_time) % BOUNCE_DURATION;
				float rate = passed / (float)BOUNCE_DURATION;
				float inter = interpolator.getInterpolation(rate);
				float r = (inter - rate);
				matrix.setRotate(ROTATION_ANGLE - r * BOUNCE_ANGLE, center, center);
				postInvalidate();
			}
			// The unit paths are scaled into fresh copies on every draw, so the rotation never
			// accumulates on the stored paths.
			arrow.transform(bMatrix, dArrow);
			trace.transform(bMatrix, dTrace);
			dArrow.transform(matrix);
			dTrace.transform(matrix);
			canvas.drawPath(dArrow, arrowPaint);
			canvas.drawPath(dTrace, tracePaint);
			canvas.drawCircle(center, center, center/6, circlePaint);

		}
	}
}
