/*
 * Shows a general notification popup whose title, message and up to eight buttons all come from a
 * Bundle. The constructor inflates the layout and scales every piece to the screen width through
 * fitLayout. prepare then clears the eight buttons, shows one per supplied name, and applies the
 * optional colours, back-button mapping and close flags. When closing is disabled, the confirm
 * button is hidden and touches outside the window run confirmClickListener, which dismisses the
 * dialog and reports to the common listener. The not-cancelable flag stops that outside-touch
 * path.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.utility.LayoutUtil;

/**
 * お知らせを自由にフィギュアするためのダイアログ
 *
 */
public class NotificationVariableDialog extends AbstractCommonDialog {

	public static final String DATA_KEY_S_TITLE = "title";
	public static final String DATA_KEY_S_MESSAGE = "message";
	/**
	 * Names and tags are parallel arrays: entry i of each goes to the button at btnidArray[i], so
	 * the tags array must be at least as long as the names array.
	 */
	public static final String DATA_KEY_SA_BUTTON_NAMES = "buttonNames";
	public static final String DATA_KEY_SA_BUTTON_TAGS = "buttonTags";
	public static final String DATA_KEY_I_BUTTONNUM = "buttonnum";
	public static final String DATA_KEY_I_BACKBUTTON_INDEX = "backbuttonIndex";// 端末のバックボタンに紐づけるボタンのindex.
	// null or xml資源ID(color)
	public static final String DATA_KEY_IA_BUTTON_COLORS = "buttonColors";
	public static final String DATA_KEY_B_DISABLE_CLOSE = "disableClose";
	public static final String DATA_KEY_B_NOT_CANCELABLE = "notCancelable";
	
	public static final double FONT_RATE = 0.039;
	/**
	 * Must match the length of btnidArray, because prepare's reset loop and fitLayout's loop index
	 * btnidArray up to this count.
	 */
	private final static int MAX_BUTTON_NUM = 8;
	
	/**
	 * Stays null unless prepare sees disableClose set to true; dispatchTouchEvent only acts when
	 * it is non-null.
	 */
	private View.OnClickListener confirmClickListener = null;
	private int btnidArray[] = {R.id.i_btn_notification_1, R.id.i_btn_notification_2, R.id.i_btn_notification_3, R.id.i_btn_notification_4,
			R.id.i_btn_notification_5, R.id.i_btn_notification_6, R.id.i_btn_notification_7, R.id.i_btn_notification_8};
	/**
	 * Only prepare sets this, and only to true, so once a bundle marks the dialog not cancelable
	 * it stays that way for this instance.
	 */
	private boolean not_cancelable = false;

	public NotificationVariableDialog(Context activity) {
		super(activity);
		setContentView(R.layout.pop_notification_variable);
		fitLayout();
	}

	@Override
	public void prepare(Bundle user) {
		// A null bundle returns before super.prepare, so the dialog keeps whatever content an
		// earlier prepare left.
		if (user==null) {
			return;
		}
		super.prepare(user);
		((TextView)findViewById(R.id.i_txt_title)).setText(user.getString(DATA_KEY_S_TITLE));
		((TextView)findViewById(R.id.i_txt_noti_desc)).setText(user.getString(DATA_KEY_S_MESSAGE));
		
		// Forces an exact measure width of 450 px minus 28 scaled pixels; with scaledDensity 2.0
		// that is 450 - 56 = 394 px, and the height spec 0 is an unspecified height.
		findViewById(R.id.i_txt_noti_desc).measure(View.MeasureSpec.makeMeasureSpec(450-(int)(PC_Variables.displayMetrics.scaledDensity*28.0f), View.MeasureSpec.EXACTLY), 0);
		
		// Every button is blanked, hidden and untagged first, so buttons from a previous prepare
		// do not linger when fewer names are passed now.
		for (int i=0; i<MAX_BUTTON_NUM; i++) {
			Button b = (Button)findViewById(btnidArray[i]);
			b.setText("");
			b.setVisibility(View.GONE);
			b.setTag(null);
			this.registerButtons(btnidArray[i]);
		}
		
		final String[] buttonNames = user.getStringArray(DATA_KEY_SA_BUTTON_NAMES);
		final String[] buttonTags = user.getStringArray(DATA_KEY_SA_BUTTON_TAGS);
		if (buttonNames!=null) {
			for (int i=0; i<buttonNames.length; i++) {
				Button b = (Button)findViewById(btnidArray[i]);
				b.setText(buttonNames[i]);
				b.setTag(buttonTags[i]);
				b.setVisibility(View.VISIBLE);
			}
		}
		// A colour entry of 0 or less leaves that button's background as it is; positive entries
		// are used as drawable or colour resource ids.
		if (user.containsKey(DATA_KEY_IA_BUTTON_COLORS)) {
			int[] colors = user.getIntArray(DATA_KEY_IA_BUTTON_COLORS);
			for (int i=0; i<buttonNames.length; i++) {
				if (colors[i]>0) {
					((Button)findViewById(btnidArray[i])).setBackgroundResource(colors[i]);
				}
			}
		}
		
		if (user.containsKey(DATA_KEY_I_BACKBUTTON_INDEX)) {
			int i = user.getInt(DATA_KEY_I_BACKBUTTON_INDEX);
			try {
				setBackbuttonRefButton(btnidArray[i]);
			} catch (Exception e) {
				// 範囲外のindexは無視する
			}
		}
		
		// Both conditions are needed: the key must be present and its value true.
		if (user.containsKey(DATA_KEY_B_DISABLE_CLOSE)&&user.getBoolean(DATA_KEY_B_DISABLE_CLOSE)) {
			findViewById(R.id.i_btn_confirm).setVisibility(View.GONE);
			// Dismisses first and then reports userData and userData2 to the listener; the view
			// passed in is whatever dispatchTouchEvent supplies.
			confirmClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (mOnCommonDialogListener!=null) {
						mOnCommonDialogListener.onButtonClick(v, NotificationVariableDialog.this.userData, NotificationVariableDialog.this.userData2);
					}
				}
			};
		} else {
			// In the closable case the confirm button only dismisses and does not notify
			// mOnCommonDialogListener.
			findViewById(R.id.i_btn_confirm).setVisibility(View.VISIBLE);
			findViewById(R.id.i_btn_confirm).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		if (user.containsKey(DATA_KEY_B_NOT_CANCELABLE)) {
			if (user.getBoolean(DATA_KEY_B_NOT_CANCELABLE,false)) {
				not_cancelable = true;
			}
		}
	}
	
	
	/**
	 * Without button names or flags, a dialog prepared from this bundle shows no choice buttons
	 * and keeps the confirm button visible.
	 */
	public static Bundle makeBundle(String title, String message) {
		Bundle b = new Bundle();
		b.putString(DATA_KEY_S_TITLE, title);
		b.putString(DATA_KEY_S_MESSAGE, message);
		return b;
	}
	
	/**
	 * Every touch action is checked, not only the first press; a point outside the decor view's
	 * hit rectangle runs confirmClickListener with the i_btn_negative view, unless not_cancelable
	 * is set. The event always goes on to super afterwards.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Rect r = new Rect();
		getWindow().getDecorView().getHitRect(r);
		int x = (int)ev.getX();
		int y = (int)ev.getY();
		if (!r.contains(x, y)) {
            if (!not_cancelable) {
                View.OnClickListener onClickListener = confirmClickListener;
                if (onClickListener != null) {
                    onClickListener.onClick((Button) findViewById(R.id.i_btn_negative));
                }
            }
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * All sizes are given for a 640-pixel-wide screen and multiplied by F_X; on a 1080-pixel
	 * screen F_X is 1.6875, so the popup width becomes (int)(500 * 1.6875) = 843 px.
	 */
	private void fitLayout() {
		final double F_X = PC_Variables.getDisplayMetrics(null).screenWidth/640.0f;
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.bg_popup), (int)(500*F_X), -100000);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.bg_popup), (int)(12*F_X), (int)(18*F_X), (int)(12*F_X), (int)(12*F_X));
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lt), (int)(22*F_X), (int)(24*F_X));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mt), -100000, (int)(24*F_X));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_rt), (int)(22*F_X), (int)(24*F_X));
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_ml), (int)(22*F_X), -100000);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mr), (int)(22*F_X), -100000);
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lb), (int)(22*F_X), (int)(34*F_X));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mb), -100000, (int)(34*F_X));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_rb), (int)(22*F_X), (int)(34*F_X));
		

		((TextView)findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(30*F_X));
		((TextView)findViewById(R.id.i_txt_noti_desc)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(29*F_X));
		
		for (int i=0; i<MAX_BUTTON_NUM; i++) {
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(btnidArray[i]), (int)(378*F_X), (int)(78*F_X));
			((Button)findViewById(btnidArray[i])).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28*F_X));
			findViewById(btnidArray[i]).setPadding(0, 0, 0, (int)(12*F_X));
			
			// Only the last of the eight buttons gets the extra 20-unit margin argument.
			if (i==7) {
				LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(btnidArray[i]), -100000, -100000, -100000, (int)(20*F_X));
			}
		}
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_confirm), (int)(72*F_X), (int)(78*F_X));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_confirm), -100000, -100000, (int)(-1*F_X), (int)(-20*F_X));
	}
}
