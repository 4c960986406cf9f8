/*
 * Builds and configures a notification popup from a Bundle. Callers create the arguments with one
 * of the static makeBundle overloads, and prepare reads them to set the title, message, button
 * labels, backgrounds and button placement. All sizes are scaled from a 640-pixel-wide design by
 * mFactorSW: first in fitLayout, then in a one-shot layout listener that resizes the message once
 * its line count is known. In modes 1 and 5 a shared confirm listener dismisses the dialog and
 * reports the click to the common dialog listener. dispatchTouchEvent reuses that listener for
 * touches outside the dialog, and the listed profile button codes are routed to
 * PocketColonyDirector.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.Serializable;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;

public class NotificationDialog extends AbstractCommonDialog {

	/**
	 * Inflates the popup layout first so the three button ids resolve in the content view, then
	 * sets the negative button as the back-button reference until prepare sees
	 * DATA_KEY_B_BACK_CANCEL.
	 */
	public NotificationDialog(Context context) {
		super(context);

		setContentView(R.layout.pop_notification);

		this.registerButtons(R.id.i_btn_negative, R.id.i_btn_positive, R.id.i_btn_dialog_close);
		this.setBackbuttonRefButton(R.id.i_btn_negative);

	}

	public static final String DATA_KEY_S_TITLE 		= "title";
	public static final String DATA_KEY_S_MESSAGE 		= "message";
	/**
	 * Button mode: 1 and 5 show one centred button, and 2, 3, 4 and 6 show two buttons with
	 * different label pairs. A missing key defaults to 1.
	 */
	public static final String DATA_KEY_I_BUTTONS 		= "buttons";

	public static final String DATA_KEY_SA_BUTTON_NAMES = "buttonNames";
	public static final String DATA_KEY_B_LEFT_POSITIVE 	= "left_positive";		// Whether display the positive button on the left side

	public static final String DATA_KEY_B_BACK_CANCEL 	= "back_cancel"; // pressing back will trigger the close button

	public static final String DATA_KEY_B_ALLIGN_LEFT 	= "msg_align_left";
	public static final String DATA_KEY_B_ALLIGN_RIGHT 	= "msg_align_right";
	/**
	 * When true, btn0 gets the positive background and btn1 the negative one. When present but
	 * false, neither background is changed at that step.
	 */
	public static final String DATA_KEY_B_BUTTON_COLORS	= "buttonColors";

	public static final double FONT_RATE	= 0.039;

	public static final String DATA_KEY_B_SET_MARGIN	= "set_margin";

	@Override
	public void prepare(Bundle argBundle) {
		// A null bundle leaves the dialog untouched, without even calling the parent prepare.
		if (argBundle == null) {
			return;
		}

		super.prepare(argBundle);
		
		// fitLayout runs before the measuring below because it sets the message text size that the
		// measurement depends on.
		fitLayout();
		
		// Set the title
		TextView txtTitle = (TextView) findViewById(R.id.i_txt_title);
		txtTitle.setText(argBundle.getString(DATA_KEY_S_TITLE));

		// Set the Description
		txtDesc = (TextView) findViewById(R.id.i_txt_noti_desc);
		txtDesc.setText(argBundle.getString(DATA_KEY_S_MESSAGE));
		
		// measure desc with a fixed width whatever the length is
		int width = 550 - (int)(PC_Variables.displayMetrics.scaledDensity * 40.0F);
		txtDesc.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);
		// getLineCount is only reliable after layout, so the height is set in a global layout
		// listener rather than right after measure.
		txtDesc.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// just change desc height, leave  title height as it is fixed.
				LayoutUtil.setHeight(LayoutType.LINEAR, txtDesc, (int)(40 * mFactorSW) * (txtDesc.getLineCount() + 1));
				txtDesc.setPadding(0, (int)(7 * mFactorSW), 0, (int)(7 * mFactorSW));
				
				// Removing itself makes this run only on the first layout pass; otherwise every
				// later pass would reset height and padding again.
				txtDesc.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});

		
		Button btn1 = (Button) findViewById(R.id.i_btn_positive);
		Button btn0 = (Button) findViewById(R.id.i_btn_negative);

		// An unknown value leaves buttonCount at 0, which takes the centred placement below and
		// changes neither btn1's visibility nor any label.
		final int buttons = argBundle.getInt(DATA_KEY_I_BUTTONS, 1);
		int buttonCount = 0;

		if (buttons == 1) {
			buttonCount = 1;
			btn1.setVisibility(View.GONE);
			btn0.setText(R.string.l_confirm);
			btn0.setBackgroundResource(R.drawable.btn_pop_positive_228_x);

			// Replaces the click handling on the negative and close buttons. It dismisses first,
			// then reports the click with userData and userData2 if a listener is set.
			confirmClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();

					if (mOnCommonDialogListener != null) {
						mOnCommonDialogListener.onButtonClick(view, userData, userData2);
					}
				}
			};
			findViewById(R.id.i_btn_negative).setOnClickListener(confirmClickListener);
			findViewById(R.id.i_btn_dialog_close).setOnClickListener(confirmClickListener);

		} else if (buttons == 2) {
			buttonCount = 2;
			btn1.setVisibility(View.VISIBLE);
			btn0.setText(R.string.l_no);
			btn1.setText(R.string.l_ok);

		} else if (buttons == 3) {
			buttonCount = 2;
			btn1.setVisibility(View.VISIBLE);
			btn0.setText(R.string.l_dont_save_and_close);
			btn1.setText(R.string.l_save_and_close);

		} else if (buttons == 4) {
			buttonCount = 2;
			btn1.setVisibility(View.VISIBLE);
			btn0.setText(R.string.l_goback_hira);
			btn1.setText(R.string.l_ok);

		} else if (buttons == 5) {
			buttonCount = 1;
			btn1.setVisibility(View.GONE);
			btn0.setText(R.string.l_ok);
			btn0.setBackgroundResource(R.drawable.btn_pop_positive_228_x);

			confirmClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();

					if (mOnCommonDialogListener != null) {
						mOnCommonDialogListener.onButtonClick(view, userData, userData2);
					}
				}
			};
			findViewById(R.id.i_btn_negative).setOnClickListener(confirmClickListener);
			findViewById(R.id.i_btn_dialog_close).setOnClickListener(confirmClickListener);

		} else if (buttons == 6) {
			buttonCount = 2;

			btn1.setVisibility(View.VISIBLE);
			btn0.setText(R.string.l_no);
			btn1.setText(R.string.l_yes);

		}

		// Custom names override the mode labels: the first goes to btn0 and the second to btn1.
		// Any further entries are ignored.
		if( argBundle.containsKey(DATA_KEY_SA_BUTTON_NAMES)) {
			final String[] btnNames = argBundle.getStringArray(DATA_KEY_SA_BUTTON_NAMES);
			if (btnNames.length > 0) {
				btn0.setText(btnNames[0]);
			}
			if (btnNames.length > 1) {
				btn1.setText(btnNames[1]);
			}
		}
		
		// Left alignment wins: if the left key is present, even as false, the right key is not
		// consulted.
		if(argBundle.containsKey(DATA_KEY_B_ALLIGN_LEFT)) {
			boolean left = argBundle.getBoolean(DATA_KEY_B_ALLIGN_LEFT);
			if(left) {
				txtDesc.setGravity(Gravity.START);
			}
		} else if(argBundle.containsKey(DATA_KEY_B_ALLIGN_RIGHT)) {
			boolean right = argBundle.getBoolean(DATA_KEY_B_ALLIGN_RIGHT);
			if(right) {
				txtDesc.setGravity(Gravity.END);
			}
		}
		
		if (argBundle.containsKey(DATA_KEY_B_BUTTON_COLORS)) {
			boolean colors= argBundle.getBoolean(DATA_KEY_B_BUTTON_COLORS);
			if (colors) {
				btn0.setBackgroundResource(R.drawable.btn_pop_positive_228_x);
				btn1.setBackgroundResource(R.drawable.btn_pop_negative_228_x);
			}
		}
		else if (buttons != 1) {
			btn0.setBackgroundResource(R.drawable.btn_pop_negative_228_x);	//No
			btn1.setBackgroundResource(R.drawable.btn_pop_positive_228_x);	//Yes
		}

		// Two-button modes push btn0 and btn1 to opposite sides of the frame, with btn0 at the
		// start by default. DATA_KEY_B_LEFT_POSITIVE swaps them so btn1 sits at the start.
		if (buttonCount > 1) {
			FrameLayout.LayoutParams paramsBtn0 = (FrameLayout.LayoutParams) btn0.getLayoutParams();
			FrameLayout.LayoutParams paramsBtn1 = (FrameLayout.LayoutParams) btn1.getLayoutParams();

			if (argBundle.containsKey(DATA_KEY_B_LEFT_POSITIVE) && argBundle.getBoolean(DATA_KEY_B_LEFT_POSITIVE)) {
				paramsBtn0.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
				btn0.setLayoutParams(paramsBtn0);
				paramsBtn1.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
				btn1.setLayoutParams(paramsBtn1);
			} else {
				paramsBtn0.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
				btn0.setLayoutParams(paramsBtn0);
				paramsBtn1.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
				btn1.setLayoutParams(paramsBtn1);
			}
		}
		else {
			FrameLayout.LayoutParams paramsBtn0 = (FrameLayout.LayoutParams) btn0.getLayoutParams();
			FrameLayout.LayoutParams paramsBtn1 = (FrameLayout.LayoutParams) btn1.getLayoutParams();

			paramsBtn0.gravity = Gravity.CENTER;
			btn0.setLayoutParams(paramsBtn0);
			paramsBtn1.gravity = Gravity.CENTER;
			btn1.setLayoutParams(paramsBtn1);
		}

		// Moves the back-button reference from the negative button set in the constructor to the
		// close button.
		if (argBundle.getBoolean(DATA_KEY_B_BACK_CANCEL, false)) {
			setBackbuttonRefButton(R.id.i_btn_dialog_close);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Set only in modes 1 and 5. While it is null, dispatchTouchEvent does nothing extra for
	 * outside touches.
	 */
	private View.OnClickListener confirmClickListener = null;

	/**
	 * Scale from a 640-pixel design width to this screen: a width of 1080 gives 1080 / 640 =
	 * 1.6875. It is computed once, when the dialog object is constructed.
	 */
	private double 	mFactorSW	= PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;

	/**
	 * Kept as a field so the anonymous layout listener can still reach it after prepare returns.
	 */
	private TextView txtDesc;

	/**
	 * No button mode is stored here, so prepare falls back to mode 1.
	 */
	public static Bundle makeBundle(String title, String message) {
		Bundle argBundle = new Bundle();

		argBundle.putString(DATA_KEY_S_TITLE, title);
		argBundle.putString(DATA_KEY_S_MESSAGE, message);

		return argBundle;
	}

	public static Bundle makeBundle(String title, String message, int buttons) {
		Bundle argBundle = makeBundle(title, message);

		argBundle.putInt(DATA_KEY_I_BUTTONS, buttons);

		return argBundle;
	}

	/**
	 * userData is stored under "userdata". The overloads that also take userData2 store it under
	 * "userdata2" with a type matching the parameter, and skip it when null.
	 */
	public static Bundle makeBundle(String title, String message, int buttons, int userData) {
		Bundle argBundle = makeBundle(title, message, buttons);
		argBundle.putInt("userdata", userData);
		return argBundle;
	}

	public static Bundle makeBundle(String title, String message, int buttons, int userData, String userData2) {
		Bundle argBundle = makeBundle(title, message, buttons);
		argBundle.putInt("userdata", userData);

		if (userData2 != null) {
			argBundle.putString("userdata2", userData2);
		}
		return argBundle;
	}

	public static Bundle makeBundle(String title, String message, int buttons, int userData, Integer userData2) {
		Bundle argBundle = makeBundle(title, message, buttons);
		argBundle.putInt("userdata", userData);

		if (userData2 != null) {
			argBundle.putInt("userdata2", userData2);
		}
		return argBundle;
	}

	public static Bundle makeBundle(String title, String message, int buttons, int userData, Integer userData2, int bbsType) {
		Bundle argBundle = makeBundle(title, message, buttons);
		argBundle.putInt("userdata", userData);

		if (userData2 != null) {
			argBundle.putInt("userdata2", userData2);
		}
		// bbstype is written only for positive values, so 0 or a negative value leaves the key
		// absent.
		if(bbsType > 0) {
			argBundle.putInt("bbstype", bbsType);
		}
		return argBundle;
	}

	public static Bundle makeBundle(String title, String message, int buttons, int userData, Long userData2) {
		Bundle argBundle = makeBundle(title, message, buttons);
		argBundle.putInt("userdata", userData);

		if (userData2 != null) {
			argBundle.putLong("userdata2", userData2);
		}
		return argBundle;
	}

	public static Bundle makeBundle(String title, String message, int buttons, int userData, Serializable userData2) {
		Bundle argBundle = makeBundle(title, message, buttons);
		argBundle.putInt("userdata", userData);

		if (userData2 != null) {
			argBundle.putSerializable("userdata2", userData2);
		}
		return argBundle;
	}

	public static Bundle makeBundle(String title, String message, int buttons, int userData, Bundle userData2) {
		Bundle argBundle = makeBundle(title, message, buttons);
		argBundle.putInt("userdata", userData);

		if (userData2 != null) {
			argBundle.putBundle("userdata2", userData2);
		}
		return argBundle;
	}

	@Override
	public boolean handlePopupButtons(View v, int nBtn, Object pData) {
		// The listed codes build profile parameters through the director and report the press as
		// handled. Any other code goes to the parent handler, whose result is returned.
		switch (nBtn) {
		// profile-related buttons
		case 48763:
		case 48765:
		case 48787:
		case 48788:
			makeParamsForProfile(nBtn);
			break;

		default:
			return super.handlePopupButtons(v, nBtn, pData);
		}

		return true;
	}

	public void makeParamsForProfile(int nBtn) {
		PocketColonyDirector.getInstance().makeParamsForProfile(nBtn, getOwnerActivity());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent motion) {
		Rect outRect = new Rect();
		getWindow().getDecorView().getHitRect(outRect);

		if (!outRect.contains((int) motion.getX(), (int) motion.getY())) {
			if (confirmClickListener != null) {
				confirmClickListener.onClick(findViewById(R.id.i_btn_negative));
			}
		}

		return super.dispatchTouchEvent(motion);
	}
	
	@SuppressWarnings("deprecation")
	private void fitLayout() {
		LayoutUtil.setMargin(LayoutType.FRAME, findViewById(R.id.bg_popup), (int)(12 * mFactorSW), (int)(18 * mFactorSW), (int)(12 * mFactorSW), (int)(12 * mFactorSW));
		
		View view01	= findViewById(R.id.i_txt_noti_desc);
		((TextView) view01).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28 * mFactorSW));
		view01.setVisibility(View.VISIBLE);
		
		Button view02	= (Button) findViewById(R.id.i_btn_negative);
		view02.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28 * mFactorSW));
		view02.setPadding(0, 0, 0, (int)(12 * mFactorSW));
		LayoutUtil.setSize(LayoutType.FRAME, view02, (int)(228 * mFactorSW), (int)(80 * mFactorSW));
		
		Button view03	= (Button) findViewById(R.id.i_btn_positive);
		view03.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28 * mFactorSW));
		view03.setPadding(0, 0, 0, (int)(12 * mFactorSW));
		LayoutUtil.setSize(LayoutType.FRAME, view03, (int)(228 * mFactorSW), (int)(80 * mFactorSW));
		
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_lt), (int)(22 * mFactorSW), (int)(24 * mFactorSW));
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_mt), -100000, (int)(24 * mFactorSW));
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_rt), (int)(22 * mFactorSW), (int)(24 * mFactorSW));
		
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_ml), (int)(22 * mFactorSW), -100000);
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_mr), (int)(22 * mFactorSW), -100000);
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_ml_sub), (int)(22 * mFactorSW), -100000);
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_mr_sub), (int)(22 * mFactorSW), -100000);
		
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_lb), (int)(22 * mFactorSW), (int)(34 * mFactorSW));
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_mb), -100000, (int)(34 * mFactorSW));
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_rb), (int)(22 * mFactorSW), (int)(34 * mFactorSW));
		
		LayoutUtil.setMarginAndSize(LayoutType.LINEAR, findViewById(R.id.i_lay_buttons), (int)(20 * mFactorSW), 0, (int)(20 * mFactorSW), 0, -100000, (int)(80 * mFactorSW));
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_buttom), (int)(550 * mFactorSW), (int)(34 * mFactorSW)); 
		
		View view04 = findViewById(R.id.i_btn_dialog_close);
		LayoutUtil.setSize(LayoutType.FRAME, view04, (int)(82 * mFactorSW), (int)(83 * mFactorSW)); 
		LayoutUtil.setMargin(LayoutType.FRAME, view04, -100000, -100000, (int)(-1 * mFactorSW), (int)(-20 * mFactorSW));
	}

}
