/*
 * onDraw paints the text twice with TextView's own drawing, switching the shared TextPaint to
 * stroke in the stroke color, then back to fill in the saved text color. The invalidate override
 * and the drawing flag keep those color swaps from scheduling another draw. The setters store
 * their value and redraw.
 */
package jp.elbeza.pocketcolony.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 縁取り文字の TextView。The text is drawn twice: first as a stroke of strokeWidth pixels in the
 * stroke color, then filled in the text color over it. A stroke width of 0 draws plain text.
 */
public class StrokeTextView extends TextView {

	private int strokeColor;
	private int strokeWidth;
	/** True while onDraw swaps the text color, so those changes do not invalidate again. */
	private boolean drawing;

	public StrokeTextView(Context context) {
		super(context);
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setStrokeColor(int color) {
		strokeColor = color;
		invalidate();
	}

	public void setStrokeWidth(int width) {
		strokeWidth = width;
		invalidate();
	}

	@Override
	public void invalidate() {
		if (drawing) {
			return;
		}
		super.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (strokeWidth <= 0) {
			super.onDraw(canvas);
			return;
		}
		drawing = true;
		// Saved before setTextColor changes it, so the fill pass can restore it.
		int textColor = getCurrentTextColor();
		TextPaint paint = getPaint();

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		// Half the stroke lies outside each glyph's outline, and the fill pass drawn afterwards
		// covers the inner half.
		paint.setStrokeWidth(strokeWidth);
		setTextColor(strokeColor);
		super.onDraw(canvas);

		// The paint is left in FILL with the real text color, as it was before this draw.
		paint.setStyle(Paint.Style.FILL);
		setTextColor(textColor);
		super.onDraw(canvas);
		drawing = false;
	}
}
