/*
 * Button that darkens its background and compound drawables while pressed and whitens its
 * background while disabled, using SRC_ATOP color filters. onTouchEvent applies the dark filter on
 * ACTION_DOWN and clears it on up, cancel or outside, then hands the event to the base class so
 * normal click handling still runs. An optional listener is told about each press of an enabled
 * button.
 */
package jp.elbeza.ccnmsg.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

public class AutoClickButton extends AppCompatButton
{
	@FunctionalInterface
	public interface OnTouchEventListener
	{
		public void onTouchEvent( View v );
	}
	/**
	 * Called on each ACTION_DOWN of an enabled button, before the base class handles the event;
	 * null means no callback.
	 */
	OnTouchEventListener mTouchEventListener = null;

	public AutoClickButton(Context context )
	{
		super(context);
	}

	public AutoClickButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void handleButtons( View v )
	{
	}

	public void setOnTouchEventListener(OnTouchEventListener listener)
	{
		mTouchEventListener = listener;
	}

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		// A disabled button keeps its whitening filter, because returning here skips the press
		// filter and its clearing.
		if( !isEnabled() )
		{
			return super.onTouchEvent(event);
		}

		// Set when any filter changed, so invalidate runs only when something will look different.
		boolean refresh = false;
		Drawable bg = getBackground();
		Drawable[] cdrawables = getCompoundDrawables();

		switch ( event.getAction() )
		{
			case MotionEvent.ACTION_DOWN:
				if( bg != null )
				{
					bg.setColorFilter(CLICK_OVERLAY_COLOR, PorterDuff.Mode.SRC_ATOP);
					refresh = true;
				}
				if( cdrawables != null )
				{
					for( Drawable d : cdrawables )
					{
						if( d != null )
						{
							d.setColorFilter(CLICK_OVERLAY_COLOR, PorterDuff.Mode.SRC_ATOP);
							refresh = true;
						}
					}
				}
				if( mTouchEventListener != null )
				{
					mTouchEventListener.onTouchEvent(this);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				if( bg != null )
				{
					bg.clearColorFilter();
					refresh = true;
				}
				if( cdrawables != null )
				{
					for( Drawable d : cdrawables )
					{
						if( d != null )
						{
							d.clearColorFilter();
							refresh = true;
						}
					}
				}
				break;
		}

		if( refresh )
		{
			invalidate();
		}
		// Always delegated, so the return value and click dispatch come from the base class
		// whatever the overlay did.
		return super.onTouchEvent(event);
	}

	/**
	 * Black at alpha 0x66 (about 40 percent), drawn over the drawable's own pixels by SRC_ATOP so
	 * transparent areas stay transparent.
	 */
	private static final int CLICK_OVERLAY_COLOR = 0x66000000;
	private static final int DISABLE_OVERLAY_COLOR = 0x66ffffff;

	@Override
	public void setEnabled( boolean enabled )
	{
		super.setEnabled(enabled);
		Drawable drawable = getBackground();
		// Only the background is whitened when disabled; compound drawables keep their colors.
		if( drawable == null )
		{
			return;
		}
		// enabled==falseの場合は弱くマスクをかける
		if( enabled )
		{
			drawable.clearColorFilter();
		}
		else
		{
			drawable.setColorFilter(DISABLE_OVERLAY_COLOR, PorterDuff.Mode.SRC_ATOP);
		}
		invalidate();
	}
}
