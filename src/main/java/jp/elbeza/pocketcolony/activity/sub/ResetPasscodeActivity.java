/*
 * A two-step popup that lets a guardian reset the child-lock passcode by confirming a birth year
 * and month. The first step reads both fields, checks the date and computes the age. Under 20, the
 * popup closes with a cancel result. At 20 or over, it moves to a second step that shows the age
 * and offers reset or cancel. Reset sends an unlock request on a worker thread, then clears the
 * cached passcode and returns success. The fields strYear, strMonth and age are set by
 * checkValidate and checkAge and are read later by secondPhase and sendChildUnlock.
 */
package jp.elbeza.pocketcolony.activity.sub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.util.DateUtil;
import jp.elbeza.pocketcolony.service.childlock.ChildLockThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.TimeUtil;

public class ResetPasscodeActivity extends AbstractSubActivity {

	/**
	 * Ratio that scales dimensions drawn for a 640-pixel-wide screen. For example, a 720-pixel
	 * screen gives 1.125, so a 478 design width becomes (int)537.75 = 537 px.
	 */
	private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;
	private TextView txtTitle, txtContent;
	private EditText edtYear, edtMonth;
	private String strYear, strMonth;
	/**
	 * Age in years set by checkAge and shown in the second step's text.
	 */
	private long age;
	/**
	 * Message code handled by phaseHandler to hide the soft keyboard.
	 */
	private final int EDITBOX_SOFTINPUT_HIDE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Fresh params replace the window's attributes so that only a dim of 0.8 behind the popup
		// is applied.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.8f;
		getWindow().setAttributes(layoutParams);

		// The layout must be set before fitLayout and init, because both look up views by id.
		setContentView(R.layout.scr_act_reset_passcode);

		fitLayout();
		init();

		// The delay lets the window and its edit fields settle before the keyboard is hidden.
		phaseHandler.sendEmptyMessageDelayed(EDITBOX_SOFTINPUT_HIDE, 300);

	}

	/**
	 * 컨트롤들을 초기화한다.
	 */
	private void init(){
		txtTitle = (TextView)findViewById(R.id.i_txt_title);
		txtContent = (TextView)findViewById(R.id.i_txt_content);
		edtYear = (EditText)findViewById(R.id.i_edt_passcode_year);
		edtMonth = (EditText)findViewById(R.id.i_edt_passcode_month);

		String strContent = "";
		// Html.fromHtml turns the font tags into colour spans, so the middle line renders red and
		// the others grey.
		strContent = "<font color=#4F4F4F>" + getString(R.string.m_setting_passcode_forget_01) + "</font><br><br>";
		strContent += "<font color=#FF0000>" + getString(R.string.m_setting_passcode_forget_02) + "</font><br><br>";
		strContent += "<font color=#4F4F4F>" + getString(R.string.m_setting_passcode_forget_03) + "</font><br>";

		txtContent.setText(Html.fromHtml(strContent));

		firstPhase();
	}

	/**
	 * 첫번째 화면 show
	 */
	private void firstPhase(){
		// 보호자 동의 화면 layout visible
		findViewById(R.id.i_lay_birth).setVisibility(View.VISIBLE);
		// The first step shows the date inputs with the agree and not-guardian buttons, and hides
		// the age text and reset/cancel buttons. secondPhase sets the exact opposite.
		findViewById(R.id.i_txt_birth).setVisibility(View.GONE);
		findViewById(R.id.i_txt_reset_confirm).setVisibility(View.GONE);
		findViewById(R.id.i_btn_passcode_reset_agree).setVisibility(View.VISIBLE);
		findViewById(R.id.i_btn_passcode_not_protector).setVisibility(View.VISIBLE);
		findViewById(R.id.i_btn_passcode_reset).setVisibility(View.GONE);
		findViewById(R.id.i_btn_passcode_change).setVisibility(View.GONE);
	}

	/**
	 * 두번째 화면 show
	 */
	private void secondPhase(){
		// The edit fields are about to be hidden, so the keyboard is dismissed shortly after.
		phaseHandler.sendEmptyMessageDelayed(EDITBOX_SOFTINPUT_HIDE, 200);

		// 화면Layout설정
		txtTitle.setText(getString(R.string.l_confirm));
		findViewById(R.id.i_lay_birth).setVisibility(View.GONE);
		findViewById(R.id.i_txt_birth).setVisibility(View.VISIBLE);
		findViewById(R.id.i_txt_reset_confirm).setVisibility(View.VISIBLE);
		findViewById(R.id.i_btn_passcode_reset_agree).setVisibility(View.GONE);
		findViewById(R.id.i_btn_passcode_not_protector).setVisibility(View.GONE);
		findViewById(R.id.i_btn_passcode_reset).setVisibility(View.VISIBLE);
		findViewById(R.id.i_btn_passcode_change).setVisibility(View.VISIBLE);

		TextView txtAge = (TextView)findViewById(R.id.i_txt_birth);
		// strYear, strMonth and age were filled by the agree click that led here. For example,
		// "1990", "4" and the computed age are inserted into the format string.
		txtAge.setText(getString(R.string.l_setting_passcode_age, strYear, strMonth, age));

		// Only the visible fields are cleared. strYear and strMonth keep their values, and the
		// reset button still needs them.
		edtYear.setText("");
		edtMonth.setText("");
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * btnClose의 동작을 처리한다.
	 */
	@Override
	public void onClose( View v ){
		super.onClose( v );
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/************************************************************************************************
	 * Button Event Handlers
	 ************************************************************************************************/
	@Override
	public void handleButtons(View v) {
		int id = v.getId();

		switch( id ){
		// 닫기 버튼(팝업 닫는 버튼들)
		case R.id.i_btn_confirm:
			finish();
			break;
		case R.id.i_btn_passcode_reset_agree:		// 부모님 동의버튼
			// Both checks must pass to advance. A valid date under 20 years old finishes with
			// RESULT_CANCELED plus the b_reset_fail extra.
			if(checkValidate()){
				if(checkAge()) {
					secondPhase();
				}
				else{
					Intent intent = new Intent();
					intent.putExtra("b_reset_fail", true);

					setResult(RESULT_CANCELED, intent);
					finish();
				}
			}
			break;
		case R.id.i_btn_passcode_not_protector:		// 보호자 아님
			// A cancel with no extras, so the caller can tell this apart from the under-age
			// cancel.
			setResult(RESULT_CANCELED);	// 결과를 현재 화면을 연 Activity에 돌려준다
			finish();
			break;
		case R.id.i_btn_passcode_reset:				// 비밀번호 리셋
			// Sends the year and month kept from the last successful agree click.
			sendChildUnlock();
			break;
		case R.id.i_btn_passcode_change:			// 취소
			// Returns to the input step with the fields already emptied by secondPhase.
			firstPhase();
			break;
		}
	}

	/**
	 * Rejects empty fields, years shorter than four characters, years after the current year, and
	 * months outside 1 to 12. Each failure clears the fields and shows the wrong-date dialog. For
	 * example, year "2010" with month "13" fails only the month test.
	 */
	private boolean checkValidate(){

		strYear = edtYear.getText().toString();
		strMonth = edtMonth.getText().toString();

		if(TextUtils.isEmpty(strYear) == true || TextUtils.isEmpty(strMonth) == true){
			showDateWrongDialog();
			return false;
		}

		if(strYear.length() < 4){
			showDateWrongDialog();
			return false;
		}

		Calendar cal = Calendar.getInstance();
		int curYear = cal.get(Calendar.YEAR);
		int inputYear = Integer.parseInt(strYear);
		if(inputYear > curYear){
			showDateWrongDialog();
			return false;
		}

		int month = Integer.parseInt(strMonth);
		if(month > 12 || month < 1){
			showDateWrongDialog();
			return false;
		}

		return true;
	}

	/**
	 * Rereads both fields and joins them, such as "1990" and "04" into "199004", for parsing with
	 * the yyyyMM pattern. It stores the resulting age and accepts 20 or more.
	 */
	private boolean checkAge(){
		strYear = edtYear.getText().toString();
		strMonth = edtMonth.getText().toString();

		String strBirth = strYear + strMonth;
		Date userBirth = DateUtil.stringToDate(strBirth, "yyyyMM");

		age = TimeUtil.getAgeFromDate(userBirth);

		if(age >= 20){
			return true;
		}
		else{
			return false;
		}

	}


	/**
	 * Clears both inputs so the user re-enters the whole date.
	 */
	private void showDateWrongDialog(){
		edtYear.setText("");
		edtMonth.setText("");

		// The dialog is only requested while the activity is not finishing.
		if(isFinishing() == false) {
			Bundle bundle = NotificationDialog.makeBundle("", getString(R.string.m_setting_passcode_wrong_date), 1);
			String[] strings = { getString(R.string.l_close) };
			bundle.putStringArray("buttonNames", strings);
			// The same dialog id is also used for the server error dialog in sendChildUnlock.
			showDialog(58764, bundle);
		}
	}

	private void sendChildUnlock(){
		// The request carries the birth year and month as integers parsed from the kept strings.
		ChildLockThread  thread = new ChildLockThread("/rpc/childlock/unlock");
		thread.addParam("passcode", "");
		thread.addParam("birthyear", Integer.parseInt(strYear));
		thread.addParam("birthmonth", Integer.parseInt(strMonth));

		thread.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(JsonResultModel result) {
				// UI Action
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Dismisses the loading indicator that was shown right after the thread
						// started.
						showLoading(false, "");

						if(result.success){
							// Clears the locally cached passcode so the app's settings match the
							// unlocked state.
							PocketColonyDirector.getInstance().getStartUpAuth().settings.childlockpasscode = "";
							Intent intent = new Intent();
							intent.putExtra("b_reset_success", true);

							// The caller receives RESULT_OK with b_reset_success set.
							setResult(RESULT_OK, intent);
							finish();
						}
						else{
							if(isFinishing() == false){
								// On failure the popup stays on the second step, so the user can
								// retry or cancel.
								Bundle bundle = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
								showDialog(58764, bundle);
							}
						}
					}
				});

			}
		});
		thread.start();

		// Shown after start(); the callback hides it whether the request succeeds or fails.
		showLoading(true, "");
	}

	/************************************************************************************************
	 * Layout Methods
	 ************************************************************************************************/
	private void fitLayout(){
		// Every size and margin here is a design-pixel value multiplied by mFactorSW and truncated
		// to int. For example, a 22 design corner at a factor of 1.5 becomes 33 px.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.bg_popup), (int)(12.0*mFactorSW), (int) (18.0*mFactorSW), (int)(12.0*mFactorSW), 0);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lt), (int)(22.0*mFactorSW), (int)(22.0*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mt), -100000, (int)(22.0*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_rt), (int)(22.0*mFactorSW), (int)(22.0*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_top_sub), -100000 , (int)(100*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_txt_title), (int)(572.0*mFactorSW), (int)(76.0*mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_txt_title), (int)(20.0*mFactorSW), 0, (int)(20.0*mFactorSW), 0);
		((TextView)findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(35.0*mFactorSW));

		((TextView)findViewById(R.id.i_txt_content)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(27.0*mFactorSW));
		findViewById(R.id.i_txt_content).setPadding((int)(10.0*mFactorSW), (int)(5.0*mFactorSW), (int)(10.0*mFactorSW), (int)(10.0*mFactorSW));


		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_ml), (int)(22.0*mFactorSW), -100000);
		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.bg_popup_ml_sub), (int)(22.0*mFactorSW), -100000);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mr), (int)(22.0*mFactorSW), -100000);
		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.bg_popup_mr_sub), (int)(22.0*mFactorSW), -100000);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lb), (int)(22.0*mFactorSW), (int)(46.0*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mb), -100000, (int)(46.0*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_rb), (int)(22.0*mFactorSW), (int)(46.0*mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_confirm), (int)(72.0*mFactorSW), (int)(78*mFactorSW));
		// Negative scaled margins shift the close button up and outward over the popup frame.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_confirm), -100000, -100000, (int)(-1.0*mFactorSW), (int) (-20.0*mFactorSW));


		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_passcode_reset_agree), (int)(478.0*mFactorSW), (int)(74.0*mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_passcode_reset_agree), -100000, (int)(8.0*mFactorSW), -100000, (int)(8.0*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_passcode_not_protector), (int)(478.0*mFactorSW), (int)(74.0*mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_passcode_not_protector), -100000, -100000, -100000, (int)(8.0*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_passcode_reset), (int)(478.0*mFactorSW), (int)(74.0*mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_passcode_reset), -100000, (int)(8.0*mFactorSW), -100000, (int)(8.0*mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_passcode_change), (int)(478.0*mFactorSW), (int)(74.0*mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_passcode_change), -100000, -100000, -100000, (int)(8.0*mFactorSW));

		((TextView)findViewById(R.id.i_txt_passcode_year)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (25.0 * mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_txt_passcode_year), (int)(10.0*mFactorSW), 0, (int)(10.0*mFactorSW), 0);

		((TextView)findViewById(R.id.i_txt_passcode_month)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (25.0 * mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_txt_passcode_month), (int)(10.0*mFactorSW), 0, (int)(10.0*mFactorSW), 0);

		((TextView)findViewById(R.id.i_txt_birth)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28.0*mFactorSW));

		// This overrides the bottom margin set for the same button a few lines above. The later
		// call wins, so the cancel button ends up with 20 rather than 8.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_passcode_change), -100000, -100000, -100000, (int)(20.0*mFactorSW));

		((TextView)findViewById(R.id.i_txt_reset_confirm)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(27.0*mFactorSW));
	}





	/**
	 * 에디트박스 소프트인풋창을 hide하기 위한 hnadler.
	 */

	private Handler phaseHandler = new Handler(){

		// The no-argument Handler binds to the looper of the thread that builds the activity, so
		// messages are handled where views may be touched.
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			//	에디트박스내의 소프트인풋을 hide한다.
			case EDITBOX_SOFTINPUT_HIDE:
				InputMethodManager immhide = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// The year field's window token stands for the whole popup window, so the keyboard
				// hides whichever field has focus.
				immhide.hideSoftInputFromWindow(edtYear.getWindowToken(), 0);
				break;
			}
		};
	};


}
