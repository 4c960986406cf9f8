/*
 * Shows a confirmation popup with negative and positive buttons and two tappable rule lines, which
 * open the terms and the privacy policy in a web dialog. The constructor sets the layout,
 * registers both buttons and makes the negative one the back-button reference. onAttachedToWindow
 * then scales the text and frame pieces to the screen and attaches the link listeners.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;

public class PolicyConfirmDialog extends AbstractCommonDialog {
	/**
	 * キー
	 */
	public static final String DATA_KEY_S_TITLE = "title";
	public static final String DATA_KEY_S_MESSAGE = "message";

	public static final double FONT_RATE = 0.039;

	/**
	 * Computed once at construction from the screen width over the 640-wide design grid.
	 */
	private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;
	/**
	 * Each assignment in onAttachedToWindow overwrites it, so it ends up holding the
	 * privacy-policy listener.
	 */
	private View.OnClickListener onClickListener;
	public PolicyConfirmDialog(Context context) {
		super(context);
		this.setContentView(R.layout.pop_policy_confirm);
		this.registerButtons(R.id.i_btn_negative, R.id.i_btn_positive);
		this.setBackbuttonRefButton(R.id.i_btn_negative);
		userData = 58815;
	}

	@Override
	public void prepare(Bundle bundle){
		// A null bundle returns before super.prepare runs.
		if(bundle == null){ return; }
		super.prepare(bundle);
	}


	private void showWebDialog(String s_url) {
		Bundle bundle = new Bundle();
		bundle.putString("url", s_url);
		// Both links send from_donashop set to true alongside the URL, to the owner activity's
		// dialog with this ID.
		bundle.putBoolean("from_donashop", true);
		getOwnerActivity().showDialog(58807, bundle);
	}

	@Override
	public void onAttachedToWindow() {

		super.onAttachedToWindow();

		this.fitLayout();

		// The first rule line opens the terms link, and the second opens the privacy-policy link.
		findViewById(R.id.i_txt_rules_01).setOnClickListener(onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showWebDialog(getString(R.string.l_link_term));
			}
		});
		findViewById(R.id.i_txt_rules_02).setOnClickListener(onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showWebDialog(getString(R.string.l_link_privacy_policy));
			}
		});

	}

	/**
	 * Text sizes are raw pixels, the design size times mFactorSW truncated, so on a 720-pixel
	 * screen 28 gives 31 px and 30 gives 33 px. Both buttons also get a scaled bottom padding of
	 * 12.
	 */
	private void fitLayout() {
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.i_txt_title),
				(int)(575 * mFactorSW), (int)(64 * mFactorSW));

		((TextView)findViewById(R.id.i_txt_title)).setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						(int)(30 * mFactorSW));

		((TextView)findViewById(R.id.i_txt_rules_01)).setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						(int)(28 * mFactorSW));

		((TextView)findViewById(R.id.i_txt_rules_02)).setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						(int)(28 * mFactorSW));

		((TextView)findViewById(R.id.i_txt_rules_03)).setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						(int)(28 * mFactorSW));

		((Button)findViewById(R.id.i_btn_negative)).setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						(int)(28 * mFactorSW));

		((Button)findViewById(R.id.i_btn_positive)).setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						(int)(28 * mFactorSW));

		((Button)findViewById(R.id.i_btn_negative)).setPadding(0, 0, 0, (int)(12 * mFactorSW));
		((Button)findViewById(R.id.i_btn_positive)).setPadding(0, 0, 0, (int)(12 * mFactorSW));

		// The side strips and bottom corners get a scaled width of 22, and the bottom row a scaled
		// height of 34.
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_ml),
				(int)(22 * mFactorSW), -100000);
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_mr),
				(int)(22 * mFactorSW), -100000);

		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_ml_sub),
				(int)(22 * mFactorSW), -100000);
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_mr_sub),
				(int)(22 * mFactorSW), -100000);

		// bottom
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_lb),
				(int)(22 * mFactorSW), (int)(34 * mFactorSW));
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_mb),
				-100000, (int)(34 * mFactorSW));
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_rb),
				(int)(22 * mFactorSW), (int)(34 * mFactorSW));

		// button
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.i_lay_buttons),
				-100000, (int)(80 * mFactorSW));
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.i_btn_negative),
				(int)(228 * mFactorSW), (int)(80 * mFactorSW));
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.i_btn_positive),
				(int)(228 * mFactorSW), (int)(80 * mFactorSW));

		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_buttom),
				(int)(575 * mFactorSW), (int)(34 * mFactorSW));
	}
}
