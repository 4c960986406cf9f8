/*
 * Draws its text rotated 45 degrees counterclockwise about the view centre, saving the canvas
 * first and restoring it after so later drawing is not rotated.
 */
package jp.elbeza.ccnmsg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class AngledTextView extends TextView
{

	public AngledTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	protected void onDraw (Canvas canvas)
	{
	    canvas.save();
	    canvas.rotate(-45, getWidth()/2, getHeight()/2);
	    super.onDraw(canvas);
	    canvas.restore();
	}
}
