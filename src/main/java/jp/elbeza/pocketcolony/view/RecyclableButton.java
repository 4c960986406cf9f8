/*
 * Every background change goes through the overridden setBackgroundDrawable, which marks the new
 * drawable as shown and the replaced one as no longer shown, looking inside LayerDrawable layers.
 * The four-id setBackground builds a StateListDrawable from resources and passes it through the
 * same path. notifyDrawable is package-level so RecyclableRadioButton shares it.
 */
package jp.elbeza.pocketcolony.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import jp.elbeza.pocketcolony.utility.IRecyclingDrawable;

/**
 * Button whose background may be a recycling drawable (RmpManager): the drawable it shows holds
 * one reference to its bitmap, which is given back when another background replaces it.
 */
public class RecyclableButton extends Button {

	public RecyclableButton(Context context) {
		super(context);
	}

	public RecyclableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclableButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 状態ごとの背景を設定する。A resource id of 0 leaves that state out; the normal image is used
	 * for every state not given.
	 *
	 * @param selectedId 選択時
	 * @param pressedId  押下時
	 * @param normalId   通常時
	 * @param disabledId 無効時
	 */
	@SuppressWarnings("deprecation")
	public void setBackground(int selectedId, int pressedId, int normalId, int disabledId) {
		// StateListDrawable picks the first matching state in the order added, so pressed beats
		// selected beats disabled, and the empty set, which matches anything, must come last.
		StateListDrawable states = new StateListDrawable();
		if (pressedId != 0) {
			states.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(pressedId));
		}
		if (selectedId != 0) {
			states.addState(new int[] { android.R.attr.state_selected }, getResources().getDrawable(selectedId));
		}
		if (disabledId != 0) {
			states.addState(new int[] { -android.R.attr.state_enabled }, getResources().getDrawable(disabledId));
		}
		if (normalId != 0) {
			states.addState(new int[0], getResources().getDrawable(normalId));
		}
		setBackgroundDrawable(states);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setBackgroundDrawable(Drawable background) {
		// Read before super replaces it. The new drawable is marked first so that a drawable set
		// twice never drops to zero references in between.
		Drawable previous = getBackground();
		super.setBackgroundDrawable(background);
		notifyDrawable(background, true);
		notifyDrawable(previous, false);
	}

	/**
	 * Adds (isShown true) or gives back (false) the reference of a recycling drawable, also inside
	 * a LayerDrawable.
	 */
	static void notifyDrawable(Drawable drawable, boolean isShown) {
		if (drawable instanceof IRecyclingDrawable) {
			((IRecyclingDrawable) drawable).setIsCached(isShown);
		} else if (drawable instanceof LayerDrawable) {
			LayerDrawable layerDrawable = (LayerDrawable) drawable;
			// Recursion also covers nested layers; any other drawable type is ignored.
			for (int i = 0, z = layerDrawable.getNumberOfLayers(); i < z; i++) {
				notifyDrawable(layerDrawable.getDrawable(i), isShown);
			}
		}
	}
}
