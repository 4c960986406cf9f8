/*
 * Writes margins and sizes into a view's existing layout params, casting them to the params class
 * named by the caller's LayoutType. Every convenience setter forwards to setMarginAndSize and
 * fills the fields it leaves alone with NONE_PARAM, so those keep their current values. The caller
 * must pass the LayoutType that matches the params the view actually holds, or the cast throws
 * ClassCastException.
 */
package jp.elbeza.pocketcolony.utility;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

/**
 * NONE_PARAM (-100000) marks a value to leave unchanged. It differs from MATCH_PARENT (-1) and
 * WRAP_CONTENT (-2), so those can still be passed as sizes, but a margin of exactly -100000 can
 * never be set.
 */
public class LayoutUtil {

	// const
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	public static final int NONE_PARAM = -100000;
	//////////////////////////////////////////////////////////////////////////////////////////////////////


	// enum
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	public enum LayoutType{
		/**
		 * Each constant selects which LayoutParams class setMarginAndSize casts to. VIEWGROUP uses
		 * the base class, which has no margins, so only width and height apply to it.
		 */
		FRAME,
		LINEAR,
		RELATIVE,
		TABLE,
		VIEWGROUP
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////


	// public method
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	public static void setPosition(LayoutType type, View target, int x, int y) {
		// x and y become the left and top margins; the right and bottom margins and the size keep
		// their values.
		LayoutUtil.setMarginAndSize(type, target, x, y, NONE_PARAM, NONE_PARAM, NONE_PARAM, NONE_PARAM);
	}
	public static void setSize(LayoutType type, View target, int x, int y) {
		LayoutUtil.setMarginAndSize(type, target, NONE_PARAM, NONE_PARAM, NONE_PARAM, NONE_PARAM, x, y);
	}
	public static void setWidth(LayoutType type, View target, int x) {
		LayoutUtil.setMarginAndSize(type, target, NONE_PARAM, NONE_PARAM, NONE_PARAM, NONE_PARAM, x, NONE_PARAM);
	}
	public static void setHeight(LayoutType type, View target, int y) {
		LayoutUtil.setMarginAndSize(type, target, NONE_PARAM, NONE_PARAM, NONE_PARAM, NONE_PARAM, NONE_PARAM, y);
	}
	public static void setMargin(LayoutType type, View target, int left, int top, int right, int bottom) {
		LayoutUtil.setMarginAndSize(type, target, left, top, right, bottom, NONE_PARAM, NONE_PARAM);
	}
	public static void setMargin(LayoutType type, View target, Rect r) {
		// The Rect's right and bottom are used as right and bottom margins, not as edge
		// coordinates.
		LayoutUtil.setMarginAndSize(type, target, r.left, r.top, r.right, r.bottom, NONE_PARAM, NONE_PARAM);
	}
	public static void setPositionAndSize(LayoutType type, View target, int x, int y, int w, int h) {
		LayoutUtil.setMarginAndSize(type, target, x, y, NONE_PARAM, NONE_PARAM, w, h);
	}

	/**
	 * Does nothing for a null view or a null type. The params are changed in place and then passed
	 * back through setLayoutParams, which makes the view request a new layout. A view with no
	 * params yet returns null from getLayoutParams, and the field writes then fail.
	 */
	public static void setMarginAndSize(LayoutType type, View target, int left, int top, int right, int bottom, int width, int height) {
		// ignore
		if(target == null)
			return;
		// type
		if(type == LayoutType.LINEAR) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)target.getLayoutParams();
			// margin
			if(left != NONE_PARAM)
				lp.leftMargin = left;
			if(top != NONE_PARAM)
				lp.topMargin = top;
			if(right != NONE_PARAM)
				lp.rightMargin = right;
			if(bottom != NONE_PARAM)
				lp.bottomMargin = bottom;
			// size
			if(width != NONE_PARAM)
				lp.width = width;
			if(height != NONE_PARAM)
				lp.height = height;
			// apply
			target.setLayoutParams(lp);
		}
		else if(type == LayoutType.FRAME) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)target.getLayoutParams();
			// margin
			if(left != NONE_PARAM)
				lp.leftMargin = left;
			if(top != NONE_PARAM)
				lp.topMargin = top;
			if(right != NONE_PARAM)
				lp.rightMargin = right;
			if(bottom != NONE_PARAM)
				lp.bottomMargin = bottom;
			// size
			if(width != NONE_PARAM)
				lp.width = width;
			if(height != NONE_PARAM)
				lp.height = height;
			// apply
			target.setLayoutParams(lp);
		}
		else if(type == LayoutType.RELATIVE) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)target.getLayoutParams();
			// margin
			if(left != NONE_PARAM)
				lp.leftMargin = left;
			if(top != NONE_PARAM)
				lp.topMargin = top;
			if(right != NONE_PARAM)
				lp.rightMargin = right;
			if(bottom != NONE_PARAM)
				lp.bottomMargin = bottom;
			// size
			if(width != NONE_PARAM)
				lp.width = width;
			if(height != NONE_PARAM)
				lp.height = height;
			// apply
			target.setLayoutParams(lp);
		}
		else if(type == LayoutType.TABLE) {
			TableLayout.LayoutParams lp = (TableLayout.LayoutParams)target.getLayoutParams();
			// margin
			if(left != NONE_PARAM)
				lp.leftMargin = left;
			if(top != NONE_PARAM)
				lp.topMargin = top;
			if(right != NONE_PARAM)
				lp.rightMargin = right;
			if(bottom != NONE_PARAM)
				lp.bottomMargin = bottom;
			// size
			if(width != NONE_PARAM)
				lp.width = width;
			if(height != NONE_PARAM)
				lp.height = height;
			// apply
			target.setLayoutParams(lp);
		}
		else if(type == LayoutType.VIEWGROUP) {
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			// size
			if(width != NONE_PARAM)
				lp.width = width;
			if(height != NONE_PARAM)
				lp.height = height;
			// apply
			target.setLayoutParams(lp);
		}
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	
}
