/*
 * Image button that darkens itself while pressed and whitens itself while disabled. onTouchEvent
 * and setEnabled pick the same target drawable, the background if set and otherwise the image.
 * Press and disable filters therefore land on one drawable, and clearing one filter removes the
 * other too.
 */
package jp.elbeza.ccnmsg.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class AutoClickImageButton extends ImageButton
{

	public AutoClickImageButton( Context context )
	{
		super(context);
	}

	public AutoClickImageButton( Context context, AttributeSet attrs )
	{
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		if( !isEnabled() )
		{
			return super.onTouchEvent(event);
		}

		boolean refresh = false;
		// Background wins over the image; with neither, there is nothing to tint and the event
		// goes straight to the base class.
		Drawable mask = getBackground();
		if( mask == null )
		{
			mask = getDrawable();
		}

		if( mask == null )
		{
			return super.onTouchEvent(event);
		}

		switch( event.getAction() )
		{
			case MotionEvent.ACTION_DOWN:
				mask.setColorFilter(CLICK_OVERLAY_COLOR, PorterDuff.Mode.SRC_ATOP);
				refresh = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				mask.clearColorFilter();
				refresh = true;
				break;
		}

		if( refresh )
		{
			invalidate();
		}
		// The base class still decides the return value and performs the click.
		return super.onTouchEvent(event);
	}

	private static final int CLICK_OVERLAY_COLOR = 0x66000000;
	private static final int DISABLE_OVERLAY_COLOR = 0x66ffffff;

	@Override
	public void setEnabled( boolean enabled )
	{
		super.setEnabled(enabled);
		Drawable mask = getBackground();
		if( mask == null )
		{
			mask = getDrawable();
		}

		// With no drawable, only the enabled state changes and nothing is repainted here.
		if( mask == null )
		{
			return;
		}
		// enabled==falseの場合は弱くマスクをかける
		if( enabled )
		{
			mask.clearColorFilter();
		}
		else
		{
			mask.setColorFilter(DISABLE_OVERLAY_COLOR, PorterDuff.Mode.SRC_ATOP);
		}
		invalidate();
	}
}
