/*
 * Collects a four-digit passcode from an on-screen keypad and returns it in the
 * BUNDLE_ARG_PASSCODE extra with RESULT_OK. With BUNDLE_ARG_INPUT_FOR_PASS the code is checked
 * against CocoDirector and returned only if it matches. Otherwise a new code must be entered twice
 * and both entries must match; with BUNDLE_ARG_INPUT_FOR_CHANGE the current code must be verified
 * before that. Each entered digit fills one dot in the code panel, and resetFields clears the dots
 * and the index between attempts.
 */
package jp.elbeza.ccnmsg.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import jp.elbeza.ccnmsg.activity.dialog.SimpleNotificationDialog;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.pocketcolony.R;

public class CmsgInputPasscodeActivity extends FragmentActivity
{
	public static final String BUNDLE_ARG_PASSCODE = "ba_passcode";
	public static final String BUNDLE_ARG_INPUT_FOR_PASS = "ba_for_pass";
	public static final String BUNDLE_ARG_INPUT_FOR_CHANGE = "ba_for_change";
	/**
	 * First entry of a new code, held until the confirming entry; null while no first entry is
	 * pending.
	 */
	private String firstTry = null;
	private char[] passcode = new char[4];
	/**
	 * Number of digits entered so far, from 0 to 4; also the index of the next slot in passcode
	 * and in the panel.
	 */
	private int current_code_index;
	private boolean forPass, forChange;
	private LinearLayout i_lay_code_panel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		forPass = getIntent().getBooleanExtra(BUNDLE_ARG_INPUT_FOR_PASS, false);
		forChange = getIntent().getBooleanExtra(BUNDLE_ARG_INPUT_FOR_CHANGE, false);
		overridePendingTransition(R.anim.enter_from_bottom, R.anim.cmsg_stay_right_there);
		setContentView(R.layout.scr_n_passcode_panel);
		
		// set title
		if (forPass) {
			((TextView)findViewById(R.id.i_txt_passcode_msg)).setText(R.string.m_privacy_setting_input_passcode_for_pass);
		}
		else if (forChange) {
			((TextView)findViewById(R.id.i_txt_passcode_msg)).setText(R.string.m_privacy_setting_input_passcode_for_change);
		}
		else {
			((TextView)findViewById(R.id.i_txt_passcode_msg)).setText(R.string.m_privacy_setting_input_passcode_for_new);
		}
		firstTry = null;
		
		// panel holding one dot image per entered digit
		i_lay_code_panel = (LinearLayout)findViewById(R.id.i_lay_code_panel);
		resetFields();
	}
	
	public void deleteCode(View v)
	{
		// Nothing to delete at index 0; otherwise the last dot is cleared, and its digit is
		// overwritten by the next key.
		if (current_code_index <= 0) return;
		
		current_code_index--;
		((ImageView)i_lay_code_panel.getChildAt(current_code_index)).setImageDrawable(null);
	}
	
	public void handleKeypad(View v)
	{
		// Stays 0 for a view id that is not a digit button; that char is still stored and counted
		// as a digit.
		char c = 0;
		int id = v.getId();
		switch (id)
		{
			case R.id.i_btn_0:	c = '0';	break;
			case R.id.i_btn_1:	c = '1';	break;
			case R.id.i_btn_2:	c = '2';	break;
			case R.id.i_btn_3:	c = '3';	break;
			case R.id.i_btn_4:	c = '4';	break;
			case R.id.i_btn_5:	c = '5';	break;
			case R.id.i_btn_6:	c = '6';	break;
			case R.id.i_btn_7:	c = '7';	break;
			case R.id.i_btn_8:	c = '8';	break;
			case R.id.i_btn_9:	c = '9';	break;
		}
		passcode[current_code_index] = c;
		((ImageView)i_lay_code_panel.getChildAt(current_code_index)).setImageResource(R.drawable.ico_n_black_dot_x);
		current_code_index++;
		
		// The fourth digit completes the code, which is then handled according to the current
		// mode.
		if (current_code_index >= 4) {
			String code = "";
			for (int i=0; i<4; i++) {
				code += passcode[i];
			}
			if (!forPass) {
				// Second entry of a new code: a mismatch clears firstTry and restarts from the
				// first entry. For example, 1234 then 1243 shows a toast and the new-code prompt
				// again.
				if (firstTry != null) {
					if (!firstTry.equals(code)) {
						firstTry = null;
						Toast.makeText(getBaseContext(), R.string.e_privacy_setting_passcode_dont_match, Toast.LENGTH_LONG).show();
						((TextView)findViewById(R.id.i_txt_passcode_msg)).setText(R.string.m_privacy_setting_input_passcode_for_new);
						resetFields();
						return;
					}
					else {
						Intent intent = new Intent();
						intent.putExtra(BUNDLE_ARG_PASSCODE, code);
						setResult(RESULT_OK, intent);
						finish();
						overridePendingTransition(R.anim.cmsg_stay_right_there, R.anim.exit_to_bottom);
					}
				}
				else {
					// The current code is verified first; on success forChange is cleared, so the
					// next four digits start a new-code entry, and on failure the same step
					// repeats.
					if (forChange) {
						boolean verified = CocoDirector.getInstance().checkPasscode(code);
						if (!verified) {
							Toast.makeText(getBaseContext(), R.string.e_privacy_setting_passcode_dont_match, Toast.LENGTH_LONG).show();
						}
						else {
							((TextView)findViewById(R.id.i_txt_passcode_msg)).setText(R.string.m_privacy_setting_input_passcode_for_new);
							forChange = false;
						}
						resetFields();
					}
					else {
						// The first entry of a new code is stored, and the user is asked to enter
						// it again.
						firstTry = code;
						((TextView)findViewById(R.id.i_txt_passcode_msg)).setText(R.string.m_privacy_setting_confirm_passcode);
						resetFields();
					}
				}
			}
			else {
				boolean verified = CocoDirector.getInstance().checkPasscode(code);
				if (!verified) {
					// After a wrong code, the fields are reset only when the dialog is
					// acknowledged.
					new SimpleNotificationDialog(null, getString(R.string.e_E_wrong_passcode), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							resetFields();
						}
					}).show(getSupportFragmentManager(), null);
				}
				else {
					Intent intent = new Intent();
					intent.putExtra(BUNDLE_ARG_PASSCODE, code);
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.cmsg_stay_right_there, R.anim.exit_to_bottom);
				}
			}
		}
	}
	/**
	 * Clears all four dots; the passcode array is left as is and is overwritten by the next
	 * entries.
	 */
	private void resetFields()
	{
		current_code_index = 0;
		for (int i=0; i<4; i++) {
			((ImageView)i_lay_code_panel.getChildAt(i)).setImageDrawable(null);
		}
	}
	
	/**
	 * Closes without setting a result, so the caller receives the default canceled result.
	 */
	public void cancelInput(View v)
	{
		finish();
		overridePendingTransition(R.anim.cmsg_stay_right_there, R.anim.exit_to_bottom);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.cmsg_stay_right_there, R.anim.exit_to_bottom);
	}
}
