/*
 * Draws a filled pie wedge that starts at the top and sweeps clockwise by an angle set from
 * outside; the bounding oval spans the size given at measure time.
 */
package jp.elbeza.ccnmsg.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import jp.elbeza.pocketcolony.R;

public class PieShapeView extends View {
	private Paint paint;
	private RectF oval = null;

	private float sweepAngle = 0.0f;
	
	public PieShapeView(Context context) {
		super(context);
		
		createPaint(Color.RED);
	}
	public PieShapeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PieShapeView);
		if(a!=null){
			
			// The fill color comes from the style attribute at index 0, red by default.
			createPaint(a.getColor(0, Color.RED));
			
			a.recycle();
		}
	}
	
	private void createPaint(int color){
		paint = new Paint();
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);	//これをやると面になる
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Right and bottom take the spec sizes whatever the spec mode, while left and top stay at
		// 0.
		int width  = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if(oval==null){
			oval = new RectF();
		}
		oval.right = width;
		oval.bottom = height;
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		//真上（-90度）から時計回りに扇形を描く
		canvas.drawArc(oval, -90, sweepAngle, true, paint);
	}
	/**
	 * Angle in degrees, for example 90 fills a quarter and 360 the whole oval; the view redraws at
	 * once.
	 */
	public void setAngle(float degree){
		sweepAngle = degree;
		invalidate();
	}
}
