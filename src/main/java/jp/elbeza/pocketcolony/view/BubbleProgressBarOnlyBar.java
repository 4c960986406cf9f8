/*
 * A horizontal LinearLayout of left cap, center view and right cap fills this FrameLayout; the
 * caps get a fixed width from the stored screen width, and only the center's width changes. setMax
 * and setBarWidth only store values that setProgress reads when it clamps, hides the bar at 0 and
 * sizes the center. setProgressAnimation calls setProgress on every frame. Both setters must run
 * before setProgress for the width to be right, since neither of them relays out the bar.
 */
package jp.elbeza.pocketcolony.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;

/**
 * プログレスバーコンポーネント（値バーのみ）
 *
 * The value bar of BubbleProgressBar2 without the background bar and the labels: the background
 * is drawn by the layout behind it. Left cap, middle and right cap come from the barLeft,
 * barCenter and barRight attributes; the middle is resized to show progress.
 */
public class BubbleProgressBarOnlyBar extends FrameLayout {

	/** setProgressAnimation の時間（ミリ秒） */
	private static final long ANIMATION_DURATION = 1000;

	private LinearLayout progressbar;
	private View center;
	/**
	 * Upper bound for progress; at 0, the default, every progress is clamped to 0, so the bar
	 * stays hidden.
	 */
	private int max;
	private int progress;
	/**
	 * Full bar width in pixels from setBarWidth, 0 until it is called.
	 */
	private int barWidth;
	/** Width of the two caps, subtracted from barWidth before scaling by progress. */
	private int extraWidth;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param attrs 属性値
	 */
	public BubbleProgressBarOnlyBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Reads the same styleable as BubbleProgressBar; an attribute that is not set gives a null
		// drawable, so that cap or the center shows nothing.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleProgressBar);
		Drawable barLeft = a.getDrawable(R.styleable.BubbleProgressBar_barLeft);
		Drawable barCenter = a.getDrawable(R.styleable.BubbleProgressBar_barCenter);
		Drawable barRight = a.getDrawable(R.styleable.BubbleProgressBar_barRight);
		// A TypedArray must be given back once read, so the drawables are taken out first.
		a.recycle();

		createViews(context, barLeft, barCenter, barRight);
	}

	private void createViews(Context context, Drawable barLeft, Drawable barCenter, Drawable barRight) {
		// Caps are 2.66% of screen width wide, as in BubbleProgressBar2.
		int capWidth = (int) (PC_Variables.getDisplayMetrics(null).screenWidth * 0.0266);

		progressbar = new LinearLayout(context);
		progressbar.setOrientation(LinearLayout.HORIZONTAL);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		flp.gravity = Gravity.CENTER_VERTICAL;
		addView(progressbar, flp);

		ImageView iv = new ImageView(context);
		iv.setImageDrawable(barLeft);
		iv.setScaleType(ScaleType.FIT_XY);
		progressbar.addView(iv, new LinearLayout.LayoutParams(capWidth, LinearLayout.LayoutParams.MATCH_PARENT));

		center = new View(context);
		center.setBackgroundDrawable(barCenter);
		// The width starts at 0 and is set by setProgress.
		progressbar.addView(center, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT));

		iv = new ImageView(context);
		iv.setImageDrawable(barRight);
		iv.setScaleType(ScaleType.FIT_XY);
		progressbar.addView(iv, new LinearLayout.LayoutParams(capWidth, LinearLayout.LayoutParams.MATCH_PARENT));

		// Example: screen width 1080 gives capWidth (int) 28.728 = 28, so extraWidth is 56.
		extraWidth = capWidth + capWidth;
	}

	/**
	 * 最大値設定
	 * @param max 最大値
	 */
	public void setMax(int max) {
		// Does not relayout; the next setProgress uses the new value.
		this.max = max;
	}

	/**
	 * 値設定。Progress is clamped into 0..max; at 0 the whole bar is hidden.
	 * Middle width = (barWidth - extraWidth) * progress / max.
	 * @param progress 値
	 */
	public void setProgress(int progress) {
		if (progress > max)
			progress = max;
		if (progress < 0)
			progress = 0;
		// GONE at 0 hides the caps too, which would otherwise still show around a zero-width
		// center.
		progressbar.setVisibility(progress == 0 ? View.GONE : View.VISIBLE);
		this.progress = progress;

		// Example: barWidth 300 minus extraWidth 56 gives 244; progress 30 of max 120 then sets
		// the center to 244 * 0.25 = 61 pixels.
		int width = barWidth - extraWidth;
		LinearLayout.LayoutParams llpCenter = (LinearLayout.LayoutParams) center.getLayoutParams();
		// The max check avoids dividing by zero, and the float ratio keeps progress / max from
		// truncating to 0 as integer division would.
		llpCenter.width = max > 0 ? (int) (width * ((float) progress / max)) : 0;
		center.setLayoutParams(llpCenter);
	}

	/**
	 * 値を from から to までアニメーションで変える。The listener gets the animation's start and
	 * end.
	 * @param from 開始値
	 * @param to 終了値
	 * @param listener リスナー
	 */
	public void setProgressAnimation(final int from, final int to, Animation.AnimationListener listener) {
		// The start value shows at once, before the first animation frame.
		setProgress(from);
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// interpolatedTime runs from 0 to 1, so e.g. from 20 to 80 at 0.5 sets 50; each
				// frame relays out the center.
				setProgress(from + (int) ((to - from) * interpolatedTime));
			}
		};
		animation.setDuration(ANIMATION_DURATION);
		animation.setAnimationListener(listener);
		// The Transformation is never changed, so the animation only drives setProgress and does
		// not move or scale this view.
		startAnimation(animation);
	}

	/**
	 * Takes the full bar width, caps included; it does not resize the current bar.
	 */
	public void setBarWidth(int width) {
		barWidth = width;
	}
}
