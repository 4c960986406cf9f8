/*
 * The popup is zero wide and full height and resizes for input, so its visible frame shrinks when
 * the keyboard shows. Each layout pass of its content view recomputes the height as screen height
 * minus the frame's bottom and reports it with the orientation. The observer is the only shared
 * state, and close() clears it before dismissing.
 */
package jp.elbeza.pocketcolony.utility;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Measures the soft keyboard's height while the activity's window doesn't resize for it: an
 * invisible full-height popup that does resize is laid over the activity, and the part of the
 * screen it loses is the keyboard. start() once the activity's views are laid out, close() when
 * done; the observer hears every change.
 */
public class KeyboardHeightProvider extends PopupWindow {

	private final Activity activity;
	private final View popupView;
	private KeyboardHeightObserver observer;

	public KeyboardHeightProvider(Activity activity, KeyboardHeightObserver observer) {
		super(activity);
		this.activity = activity;
		this.observer = observer;

		popupView = new View(activity);
		setContentView(popupView);
		// ADJUST_RESIZE makes this popup, not the activity, shrink for the keyboard, and
		// INPUT_METHOD_NEEDED below lets it sit alongside the input method.
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		// Zero width keeps the popup from covering the activity or catching its touches.
		setWidth(0);
		setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new ColorDrawable(0));

		popupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				handleOnGlobalLayout();
			}
		});
	}

	/**
	 * Shows the measuring popup over the activity's window.
	 */
	public void start() {
		View parent = activity.findViewById(android.R.id.content);
		// showAtLocation needs the parent's window token, which is null before the activity is
		// attached, so start() does nothing then; a second start() while showing is ignored.
		if (!isShowing() && parent != null && parent.getWindowToken() != null) {
			setBackgroundDrawable(new ColorDrawable(0));
			showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
		}
	}

	public void close() {
		// Cleared first so that layout passes caused by dismiss() report nothing.
		observer = null;
		dismiss();
	}

	private void handleOnGlobalLayout() {
		Point screenSize = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
		Rect rect = new Rect();
		popupView.getWindowVisibleDisplayFrame(rect);

		int orientation = activity.getResources().getConfiguration().orientation;
		// Example: screen height 1920 and frame bottom 1200 give 720; a frame reaching past the
		// screen size is clamped to 0.
		int keyboardHeight = Math.max(0, screenSize.y - rect.bottom);
		if (observer != null) {
			// Any orientation other than portrait, undefined included, is reported as landscape.
			observer.onKeyboardHeightChanged(keyboardHeight, orientation == Configuration.ORIENTATION_PORTRAIT
					? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE);
		}
	}
}
