/*
 * An image view that, when setInitial has given it a string, draws that string in light grey,
 * centred across the width near the bottom and under the image content; the paint is built on the
 * first draw that has a string.
 */
package jp.elbeza.ccnmsg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import jp.elbeza.pocketcolony.R;

public class InitialImageView extends AppCompatImageView {
	private final static int INITIAL_TEXT_COLOR = 0xFFC8C8C8;
	private String initial = null;
	private Paint initial_paint = null;
	
	public InitialImageView(Context context) {
		super(context);
	}
	
	public InitialImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) { 
		if( initial != null ) {
			if( initial_paint == null ) {
				initial_paint = new Paint();
				initial_paint.setColor(INITIAL_TEXT_COLOR);
				initial_paint.setTextAlign(Paint.Align.CENTER);
				float textsize = getContext().getResources().getDimension(R.dimen.cv_portrait_initial_text);
				initial_paint.setTextSize(textsize);
				initial_paint.setAntiAlias(true);
			}
			
			// The baseline is half a text size above the bottom edge: height 200 and text size 40
			// give 180.
			int base_y = (int)(getHeight() - initial_paint.getTextSize()/2f);
			canvas.drawText(initial, getWidth()/2, base_y, initial_paint);
		}
		// Drawn after the text, so the image lies on top of it.
		super.onDraw(canvas); 
	}
	
	public void setInitial(String initial) {
		this.initial = initial;
		invalidate();
	}
}
