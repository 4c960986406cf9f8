/*
 * Same background hand-off as RecyclableButton, using its notifyDrawable.
 */
package jp.elbeza.pocketcolony.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * RadioButton whose background may be a recycling drawable, handled as in RecyclableButton.
 */
public class RecyclableRadioButton extends RadioButton {

	public RecyclableRadioButton(Context context) {
		super(context);
	}

	public RecyclableRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclableRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setBackgroundDrawable(Drawable background) {
		// Read before super replaces it; the new one is marked first so that a drawable set again
		// keeps its reference.
		Drawable previous = getBackground();
		super.setBackgroundDrawable(background);
		RecyclableButton.notifyDrawable(background, true);
		RecyclableButton.notifyDrawable(previous, false);
	}
}
