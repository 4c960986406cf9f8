/*
 * Draws a progress gauge without text as two stacked rows of left, middle and right pieces, all
 * sized from screen width. The fill row is smaller than the background and inset from it.
 * setProgress clamps the value into 0..max, hides the fill pieces at 0 and sets the fill middle to
 * that share of the usable width. While the frame's width is unknown, setProgress also defers the
 * sizing to a one-shot layout listener. Call setMax before setProgress, and use setBarWidth if the
 * width is known before layout.
 */
package jp.elbeza.pocketcolony.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;

/**
 * プログレスバーコンポーネント
 *
 */
public class BubbleProgressBarCompose extends FrameLayout {
	private LinearLayout bgbar;
	private LinearLayout progressbar;
	/**
	 * After createViews this always holds the fill middle, because the background middle assigned
	 * first is replaced.
	 */
	private View center;
	private int max;
	private int progress;
	/**
	 * Stays 0 until setBarWidth or a layout pass sets it; 0 makes setProgress wait for layout.
	 */
	private int barWidth;
	/**
	 * Counts only the two background end widths.
	 */
	private int extraWidth;
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param attrs 属性値
	 */
	public BubbleProgressBarCompose( Context context, AttributeSet attrs ) {
		super( context, attrs );
		
		// Reads the same attribute set as BubbleProgressBar2 in the same way; any missing
		// dimension falls back to 0.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleProgressBar);
		int padding = (int)a.getDimension( R.styleable.BubbleProgressBar_android_padding, 0f );
		int barMarginTop = (int)a.getDimension( R.styleable.BubbleProgressBar_barMarginTop, 0f );
		int barMarginBottom = (int)a.getDimension( R.styleable.BubbleProgressBar_barMarginBottom, 0f );
		Drawable bgLeft= a.getDrawable( R.styleable.BubbleProgressBar_bgLeft );
		Drawable bgCenter = a.getDrawable( R.styleable.BubbleProgressBar_bgCenter );
		Drawable bgRight = a.getDrawable( R.styleable.BubbleProgressBar_bgRight);
		Drawable barLeft = a.getDrawable( R.styleable.BubbleProgressBar_barLeft );
		Drawable barCenter = a.getDrawable( R.styleable.BubbleProgressBar_barCenter );
		Drawable barRight = a.getDrawable( R.styleable.BubbleProgressBar_barRight );
		a.recycle();
		
		createViews( context, padding, barMarginTop, barMarginBottom, bgLeft, bgCenter, bgRight, barLeft, barCenter, barRight );
	}
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param padding 余白
	 * @param barMarginTop バー上部余白
	 * @param barMarginBottom バー下部余白
	 * @param bgLeft 背景左パーツ
	 * @param bgCenter 背景中央パーツ
	 * @param bgRight 背景右パーツ
	 * @param barLeft 値バー左パーツ
	 * @param barCenter 値バー中央パーツ
	 * @param barRight 値バー右パーツ
	 */
	public BubbleProgressBarCompose( Context context, int padding, int barMarginTop, int barMarginBottom,
			Drawable bgLeft, Drawable bgCenter, Drawable bgRight, Drawable barLeft, Drawable barCenter, Drawable barRight ) {
		super( context );
		createViews( context, padding, barMarginTop, barMarginBottom, bgLeft, bgCenter, bgRight, barLeft, barCenter, barRight );
	}
	
	/**
	 * View生成
	 * @param context コンテキスト
	 * @param padding 余白
	 * @param barMarginTop バー上部余白
	 * @param barMarginBottom バー下部余白
	 * @param bgLeft 背景左パーツ
	 * @param bgCenter 背景中央パーツ
	 * @param bgRight 背景右パーツ
	 * @param barLeft 値バー左パーツ
	 * @param barCenter 値バー中央パーツ
	 * @param barRight 値バー右パーツ
	 */
	private void createViews( Context context, int padding, int barMarginTop, int barMarginBottom,
			Drawable bgLeft, Drawable bgCenter, Drawable bgRight, Drawable barLeft, Drawable barCenter, Drawable barRight ) {
		
		// Read once here; every piece size below is a fraction of it.
		int width = PC_Variables.getDisplayMetrics( null ).screenWidth;
		bgbar = new LinearLayout( context );
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT );
		flp.gravity = Gravity.CENTER_VERTICAL;
		addView( bgbar, flp );
		bgbar.setPadding( padding, padding, padding, padding );
		ImageView iv = new ImageView( context );
		iv.setImageDrawable( bgLeft );
		iv.setScaleType( ScaleType.FIT_XY );
		// Background ends are 0.0313 by 0.0625 of screen width, truncated, so 20x40 px on a
		// 640-wide screen.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams( (int)( width * 0.0313), (int)( width * 0.0625) );
		llp.gravity = Gravity.CENTER_VERTICAL;
		llp.topMargin = barMarginTop;
		llp.bottomMargin = barMarginBottom;
		bgbar.addView( iv, llp );
		center = new View( context );
		center.setBackgroundDrawable( bgCenter );
		llp = new LinearLayout.LayoutParams( 0, (int)( width * 0.0625) );
		llp.gravity = Gravity.CENTER_VERTICAL;
		llp.weight = 1;
		llp.topMargin = barMarginTop;
		llp.bottomMargin = barMarginBottom;
		bgbar.addView( center, llp );
		iv = new ImageView( context );
		iv.setImageDrawable( bgRight );
		iv.setScaleType( ScaleType.FIT_XY );
		llp = new LinearLayout.LayoutParams( (int)( width * 0.0313), (int)( width * 0.0625) );
		llp.gravity = Gravity.CENTER_VERTICAL;
		llp.topMargin = barMarginTop;
		llp.bottomMargin = barMarginBottom;
		
		bgbar.addView( iv, llp );

		progressbar = new LinearLayout( context );
		progressbar.setOrientation( LinearLayout.HORIZONTAL );
		flp = new FrameLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT );
		flp.gravity = Gravity.CENTER_VERTICAL;
		addView( progressbar, flp );
		progressbar.setPadding( padding, padding, padding, padding );
		iv = new ImageView( context );
		iv.setImageDrawable( barLeft );
		iv.setScaleType( ScaleType.FIT_XY );
		// Fill ends are smaller, 0.0219 by 0.0438 (14x28 px on 640). The row's outer ends also get
		// a 0.01 margin each, so the fill sits inside the background.
		llp = new LinearLayout.LayoutParams( (int)( width * 0.0219), (int)( width * 0.0438) );
		llp.gravity = Gravity.CENTER_VERTICAL;
		llp.topMargin = barMarginTop;
		llp.bottomMargin = barMarginBottom;
		llp.leftMargin = (int)( width * 0.01);
		progressbar.addView( iv, llp );
		center = new View( context );
		center.setBackgroundDrawable( barCenter );
		// There is no weight here; setProgress sets this width in pixels.
		llp = new LinearLayout.LayoutParams( 0, (int)( width * 0.0438) );
		llp.gravity = Gravity.CENTER_VERTICAL;
		llp.topMargin = barMarginTop;
		llp.bottomMargin = barMarginBottom;
		progressbar.addView( center, llp );
		iv = new ImageView( context );
		iv.setImageDrawable( barRight );
		iv.setScaleType( ScaleType.FIT_XY );
		llp = new LinearLayout.LayoutParams( (int)( width * 0.0219), (int)( width * 0.0438) );
		llp.gravity = Gravity.CENTER_VERTICAL;
		llp.topMargin = barMarginTop;
		llp.bottomMargin = barMarginBottom;
		llp.rightMargin = (int)( width * 0.01);
		progressbar.addView( iv, llp );
		// On a 640-wide screen this is 20 + 20 = 40, the same total as the fill row's two 14-px
		// ends plus its two 6-px margins.
		extraWidth = (int)( width * 0.0313) + (int)( width * 0.0313);
		// Always 0 here, because nothing has been measured during construction.
		barWidth = getMeasuredWidth();
	}
	
	/**
	 * 最大値設定
	 * @param max 最大値
	 */
	public void setMax( int max ) {
		this.max = max;
	}
	
	/**
	 * 値設定
	 * @param progress 値
	 */
	public void setProgress( int progress ) {
		if( progress > max )
			progress = max;
		if( progress < 0 )
			progress = 0;
		// Hides the three fill pieces one by one while the fill row itself stays visible.
		if( progress == 0 ) {
			progressbar.getChildAt( 0 ).setVisibility( View.GONE );
			progressbar.getChildAt( 1 ).setVisibility( View.GONE );
			progressbar.getChildAt( 2 ).setVisibility( View.GONE );
		}
		else {
			progressbar.getChildAt( 0 ).setVisibility( View.VISIBLE );
			progressbar.getChildAt( 1 ).setVisibility( View.VISIBLE );
			progressbar.getChildAt( 2 ).setVisibility( View.VISIBLE );
		}
		this.progress = progress;
		// With no width yet, a listener measures the frame after layout and sizes the middle using
		// the progress captured now and max as it is when the listener runs.
		if( barWidth == 0 ) {
			final int pendingProgress = progress;
			getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					barWidth = getMeasuredWidth();
					int width = barWidth - extraWidth - progressbar.getPaddingLeft() - progressbar.getPaddingRight();
					LinearLayout.LayoutParams llpCenter = (LinearLayout.LayoutParams)center.getLayoutParams();
					
					llpCenter.width = (int) (width * ((float) pendingProgress / max ));
					center.setLayoutParams(llpCenter);
					// The listener removes itself after its first run, so later layouts keep
					// whatever width was set afterwards.
					getViewTreeObserver().removeGlobalOnLayoutListener( this );
				}
			});
		}
		
		// For example, with no padding (640 - 40) * 50 / 100 = 300 px for the middle piece.
		int width = barWidth - extraWidth - progressbar.getPaddingLeft() - progressbar.getPaddingRight();
		LinearLayout.LayoutParams llpCenter = (LinearLayout.LayoutParams)center.getLayoutParams();
		// The float cast avoids integer division; with max 0 the ratio is 0f/0, which is NaN and
		// casts to a width of 0.
		llpCenter.width = (int) (width * ((float) progress / max ));
		center.setLayoutParams(llpCenter);
	}

	/**
	 * 最大値取得
	 * @return 最大値
	 */
	public int getMax() {
		return max;
	}
	
	/**
	 * 現在値取得
	 * @return 値
	 */
	public int getProgress() {
		return progress;
	}
	
	/**
	 * A nonzero width lets the next setProgress size the fill immediately; the current fill does
	 * not change until then.
	 */
	public void setBarWidth( int width ) {
		barWidth = width;
	}
}
