/*
 * Builds a horizontal progress gauge from six drawables and two text labels, with every piece
 * sized as a fraction of screen width. A background row and a fill row, each made of a left end, a
 * middle and a right end, are stacked in this frame, and the labels float over them. setProgress
 * clamps the value into 0..max and sets the fill middle to that share of the usable width. Until
 * the frame's width is known, setProgress also hands the sizing to a one-shot layout listener.
 * setBarWidth can supply the width up front, and setMax has to be called before setProgress.
 */
package jp.elbeza.pocketcolony.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;

/**
 * プログレスバーコンポーネント
 *
 */
public class BubbleProgressBar2 extends FrameLayout {
	/**
	 * Background row; its weight-1 middle stretches so the row always spans the frame.
	 */
	private LinearLayout bgbar;
	/**
	 * Fill row, added after bgbar so it is drawn on top; only its middle piece's width carries the
	 * value.
	 */
	private LinearLayout progressbar;
	/**
	 * createViews first points this at the background middle, then reassigns it, so afterwards it
	 * is always the fill middle.
	 */
	private View center;
	private TextView leftText;
	private TextView rightText;
	/**
	 * Starts at 0, and setProgress clamps every value to 0 until setMax is called.
	 */
	private int max;
	private int progress;
	/**
	 * Full frame width used to size the fill; 0 means it is not known yet.
	 */
	private int barWidth;
	/**
	 * Pixels of the fill row that the middle piece cannot use: both end widths plus the background
	 * right end's margin.
	 */
	private int extraWidth;

	/**
	 * Left label pixel size is this fraction of screen width and the right label uses 80% of it,
	 * so 24 px and 19 px on a 640-wide screen.
	 */
	public static final double FONT_RATE = 0.039;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param attrs 属性値
	 */
	public BubbleProgressBar2( Context context, AttributeSet attrs ) {
		super( context, attrs );
		
		// Reads the padding, both bar margins and the six pieces from the BubbleProgressBar
		// attributes; any missing dimension falls back to 0.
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
		// Every value has been read out by now, so the array is recycled before createViews runs.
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
	public BubbleProgressBar2( Context context, int padding, int barMarginTop, int barMarginBottom,
			Drawable bgLeft, Drawable bgCenter, Drawable bgRight, Drawable barLeft, Drawable barCenter, Drawable barRight ) {
		super( context );
		// Takes the same values already in pixels and drawables, for bars built in code instead of
		// from layout XML.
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
		
		bgbar = new LinearLayout( context );
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT );
		flp.gravity = Gravity.CENTER_VERTICAL;
		// Both rows match the frame and get the same padding, so they overlap exactly.
		addView( bgbar, flp );
		bgbar.setPadding( padding, padding, padding, padding );
		ImageView iv = new ImageView( context );
		iv.setImageDrawable( bgLeft );
		iv.setScaleType( ScaleType.FIT_XY );
		// Ends are 0.0266 and heights 0.0531 of screen width, truncated, so 17x33 px on a 640-wide
		// screen.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams( (int)( PC_Variables.getDisplayMetrics( null ).screenWidth * 0.0266), (int)( PC_Variables.getDisplayMetrics( null ).screenWidth * 0.0531) );
		llp.gravity = Gravity.CENTER_VERTICAL;
		llp.topMargin = barMarginTop;
		llp.bottomMargin = barMarginBottom;
		bgbar.addView( iv, llp );
		center = new View( context );
		center.setBackgroundDrawable( bgCenter );
		llp = new LinearLayout.LayoutParams( 0, (int)( PC_Variables.getDisplayMetrics( null ).screenWidth * 0.0531) );
		llp.gravity = Gravity.CENTER_VERTICAL;
		// Zero width with weight 1 lets the background middle take all the space between its ends.
		llp.weight = 1;
		llp.topMargin = barMarginTop;
		llp.bottomMargin = barMarginBottom;
		bgbar.addView( center, llp );
		iv = new ImageView( context );
		iv.setImageDrawable( bgRight );
		iv.setScaleType( ScaleType.FIT_XY );
		llp = new LinearLayout.LayoutParams( (int)( PC_Variables.getDisplayMetrics( null ).screenWidth * 0.0266), (int)( PC_Variables.getDisplayMetrics( null ).screenWidth * 0.0531) );
		llp.gravity = Gravity.CENTER_VERTICAL;
		llp.topMargin = barMarginTop;
		llp.bottomMargin = barMarginBottom;
		// This margin is included in extraWidth.
		llp.rightMargin = (int)( PC_Variables.getDisplayMetrics( null ).screenWidth * 0.01);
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
		llp = new LinearLayout.LayoutParams( (int)( PC_Variables.getDisplayMetrics( null ).screenWidth * 0.0266), (int)( PC_Variables.getDisplayMetrics( null ).screenWidth * 0.0531) );
		llp.gravity = Gravity.CENTER_VERTICAL;
		llp.topMargin = barMarginTop;
		llp.bottomMargin = barMarginBottom;
		progressbar.addView( iv, llp );
		center = new View( context );
		center.setBackgroundDrawable( barCenter );
		// There is no weight here; setProgress sets this width in pixels.
		llp = new LinearLayout.LayoutParams( 0, (int)( PC_Variables.getDisplayMetrics( null ).screenWidth * 0.0531) );
		llp.gravity = Gravity.CENTER_VERTICAL;
		llp.topMargin = barMarginTop;
		llp.bottomMargin = barMarginBottom;
		progressbar.addView( center, llp );
		iv = new ImageView( context );
		iv.setImageDrawable( barRight );
		iv.setScaleType( ScaleType.FIT_XY );
		llp = new LinearLayout.LayoutParams( (int)( PC_Variables.getDisplayMetrics( null ).screenWidth * 0.0266), (int)( PC_Variables.getDisplayMetrics( null ).screenWidth * 0.0531) );
		llp.gravity = Gravity.CENTER_VERTICAL;
		llp.topMargin = barMarginTop;
		llp.bottomMargin = barMarginBottom;
		progressbar.addView( iv, llp );
		// Uses the same truncations as the pieces, so on a 640-wide screen this is 17 + 17 + 6 =
		// 40.
		extraWidth = (int)( PC_Variables.getDisplayMetrics( null ).screenWidth * 0.0266) + (int)( PC_Variables.getDisplayMetrics( null ).screenWidth * 0.0266) + (int)( PC_Variables.getDisplayMetrics( null ).screenWidth * 0.01);
		
		leftText = new TextView( context );
		flp = new FrameLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT );
		// Labels sit at the start and end of the frame over both rows, each inset by 0.02 of
		// screen width.
		flp.gravity = Gravity.START|Gravity.CENTER_VERTICAL;
		flp.leftMargin = (int)( PC_Variables.getDisplayMetrics( null ).screenWidth * 0.02);
		leftText.setTextColor( Color.WHITE );
		// The pixel unit makes the size follow screen width rather than density.
		leftText.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)( PC_Variables.getDisplayMetrics( null ).screenWidth * FONT_RATE * 1.0 ) );
		leftText.setShadowLayer( 1f, 1f, 1f, Color.BLACK );
		this.addView( leftText, flp );
		
		rightText = new TextView( context );
		flp = new FrameLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		flp.gravity = Gravity.END|Gravity.CENTER_VERTICAL;
		flp.rightMargin = (int)( PC_Variables.getDisplayMetrics( null ).screenWidth * 0.02);
		rightText.setTextColor( Color.WHITE );
		rightText.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)( PC_Variables.getDisplayMetrics( null ).screenWidth * FONT_RATE * 0.8 ) );
		rightText.setShadowLayer( 1f, 1f, 1f, Color.BLACK );
		this.addView( rightText, flp );
		// The frame has not been measured during construction, so this stays 0 until setBarWidth
		// or the listener in setProgress sets it.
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
		// Clamps into 0..max; with max still 0 every value becomes 0.
		if( progress > max )
			progress = max;
		if( progress < 0 )
			progress = 0;
		// At 0 the whole fill row, both ends included, is hidden.
		if( progressbar != null ) {
			if( progress == 0 )
				progressbar.setVisibility( View.GONE );
			else
				progressbar.setVisibility( View.VISIBLE );
		}
		this.progress = progress;
		// With no width yet, a listener waits for layout, measures the frame and sizes the middle
		// piece. It uses the progress captured now and max as it is when the listener runs.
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
					// The listener removes itself after its first run, so later layouts do not
					// resize the fill with a stale value.
					getViewTreeObserver().removeGlobalOnLayoutListener( this );
				}
			});
		}
		
		// Middle width = (barWidth - extraWidth - horizontal padding) * progress / max, e.g. with
		// no padding (640 - 40) * 30 / 100 = 180.
		int width = barWidth - extraWidth - progressbar.getPaddingLeft() - progressbar.getPaddingRight();
		LinearLayout.LayoutParams llpCenter = (LinearLayout.LayoutParams)center.getLayoutParams();
		// The float cast avoids integer division; when max is 0 the ratio is 0f/0, which is NaN
		// and casts to a width of 0.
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
	 * 左側テキスト設定
	 * @param text テキスト
	 */
	public void setLeftText( String text ) {
		leftText.setText( text );
	}
	
	/**
	 * 左側テキスト設定
	 * @param id 文字列ID
	 */
	public void setLeftText( int id ) {
		leftText.setText( id );
	}
	
	/**
	 * 左側テキストサイズ設定
	 * @param size サイズ
	 */
	public void setLeftTextSize( float size ) {
		// Without a unit, TextView reads the size as sp, unlike the pixel sizes set in
		// createViews.
		leftText.setTextSize( size );
	}
	
	/**
	 * 左側テキストサイズ設定
	 * @param unite 単位
	 * @param size サイズ
	 */
	public void setLeftTextSize( int unite, float size ) {
		leftText.setTextSize( unite, size );
	}
	
	/**
	 * 右側テキスト設定
	 * @param text テキスト
	 */
	public void setRightText( String text ) {
		rightText.setText( text );
	}
	
	/**
	 * 右側テキスト設定
	 * @param id 文字列ID
	 */
	public void setRightText( int id ) {
		rightText.setText( id );
	}
	
	/**
	 * 右側テキストサイズ設定
	 * @param size サイズ
	 */
	public void setRightTextSize( float size ) {
		rightText.setTextSize( size );
	}
	
	/**
	 * 右側テキストサイズ設定
	 * @param unite 単位
	 * @param size サイズ
	 */
	public void setRightTextSize( int unite, float size ) {
		rightText.setTextSize( unite, size );
	}
	
	/**
	 * 右側テキスト配置設定
	 * @param gravity 配置
	 */
	public void setRightTextGravity( int gravity ) {
		// rightText was added with this frame's LayoutParams, so the cast holds and gravity places
		// it within the frame.
		LayoutParams lp = (LayoutParams)rightText.getLayoutParams();
		lp.gravity = gravity;
		rightText.setLayoutParams( lp );
	}
	
	/**
	 * 右側テキスト色設定
	 * @param color 色
	 */
	public void setRightTextColor( int color ) {
		rightText.setTextColor( color );
	}
	
	/**
	 * A nonzero width lets the next setProgress size the fill immediately instead of waiting for
	 * layout; the current fill does not change until then.
	 */
	public void setBarWidth( int width ) {
		barWidth = width;
	}
}
