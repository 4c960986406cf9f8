/*
 * Edits the visitor welcome message. initList fetches the current message through
 * SettingThread.visitMessage, fills the EditText and keeps the result in model. Save sends the
 * text through SettingThread.updateVisitMessage only when it differs from model. Back and close
 * ask for confirmation when checkChanged reports unsaved edits; the confirmation dialog's type
 * routes the positive button in handlePopupButtons. Both network callbacks switch to the UI thread
 * before touching views, and they hide the loading indicator that was shown when the request
 * started.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.service.setting.SettingM;
import jp.elbeza.pocketcolony.service.setting.SettingThread;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;

public class SettingWelcomeMsgHandler extends AbstractBaseListUIHandler {

	public final static int FONT_SIZE = 25;
	
	private EditText ethello;
	/**
	 * True while the text has at most 30 characters; it arms the one-time length warning in the
	 * TextWatcher.
	 */
	private boolean isMaxMessage;
	private InputMethodManager imm;
	
	/**
	 * Stays null until the first load succeeds; checkChanged and saveWelcomMessage do nothing
	 * useful until then.
	 */
	private SettingM.VisitMessageResultData model;
	
	@Override
	public Bitmap getTitleBitmap() {
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_welcome_msg);
		return bm;
	}

	@Override
	public View getTop() {
		return null;
	}

	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public View getHeader() {
		return null;
	}

	@Override
	public View getBody(View v) {
		setBackgroundColor(0xfff2f2f2);
		mBtnHeaderBack.setVisibility(View.VISIBLE);
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		LayoutInflater lilist = LayoutInflater.from(getBaseContext());
		FrameLayout view1 = (FrameLayout) lilist.inflate(
						R.layout.bdy_setting_welcome_msg, new FrameLayout(
								getBaseContext()), false);

		double scaledDensity = mFactorSW;
		
		// At a factor of 1.5 the edit height is 126 px, the font 37 px and the save button 462x135
		// px.
		int heightEdit = (int) ( scaledDensity * 84 );
		int fontsize = (int) (scaledDensity * FONT_SIZE);

		/******** Hello Edit ********/
		TextView tvLabel = (TextView) view1.findViewById(R.id.i_lb_edit_hello);
		tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
		ethello = (EditText) view1
				.findViewById(R.id.i_edit_hello);
		ethello.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
		ethello.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
					// Warn once when the message first exceeds 30 characters
					if (s.length() > 30) {
						if (isMaxMessage) {
							showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_error), getString(R.string.m_setting_charactar_exceed), 1));
						}
						
						isMaxMessage = false;
					} else {
						isMaxMessage = true;
					}
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});

		/* Setting edittext height */
		LayoutUtil.setHeight(LayoutType.LINEAR, ethello, heightEdit);
		
		TextView tvHint = (TextView) view1.findViewById(R.id.i_lb_edit_hello_hint);
		tvHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);

		/******** Save button ********/
		Button btnLink = (Button) view1.findViewById(R.id.i_btn_save);
		int wbtnLink = (int) (scaledDensity * 308);
		int hbtnLink = (int) (scaledDensity * 90);
		LayoutUtil.setSize(LayoutType.LINEAR, btnLink, wbtnLink, hbtnLink);

		btnLink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				saveWelcomMessage();
			}
		});

		return view1;
	}

	@Override
	public View getFooter() {
		return null;
	}

	@Override
	public void initList(ListView listView, Bundle bundle) {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		_getVisitMessage();
	}

	@Override
	public void finalize() {
		if (imm != null) {
			// Hides the soft keyboard when the handler is torn down.
			imm.hideSoftInputFromWindow(ethello.getWindowToken(), 0);
		}
	}
	
	@Override
	public boolean onClosePressed() {
		// With unsaved edits, a confirm dialog of type 37676 defers closing to handlePopupButtons;
		// otherwise the keyboard is hidden and the screen closes at once.
		if (checkChanged()) {
			showDialog(58764, NotificationDialog.makeBundle("", getString(R.string.m_account_did_not_save), 2, 37676));
		} else {
			_hideInput();
			closeActivity();
		}
		
		return true;
	}

	@Override
	public boolean onBackPressed() {
		if (checkChanged()) {
			showDialog(58764, NotificationDialog.makeBundle("", getString(R.string.m_account_did_not_save), 2, 37685));
		} else {
			_hideInput();
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}

		return true;
	}
	
	private void _hideInput() {
		if (imm != null) {
			imm.hideSoftInputFromWindow(ethello.getWindowToken(), 0);
		}
	}
	
	/**
	 * Returns false when model is null or the field is empty. Otherwise it compares the text with
	 * model.message. For example, "hi" against a stored "hello" is a change, while an empty field
	 * never is.
	 */
	private boolean checkChanged() {
		if (model == null) {
			return false;
		}
		if (TextUtils.isEmpty(ethello.getText().toString())) {
			if (model.message.equals(getResources().getString(R.string.m_visitor_default_message))) {
				return false;
			}
		} else if (!TextUtils.equals(ethello.getText().toString(), model.message)) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean handlePopupButtons(View v, int type, Object data) {
		// The dialog type chooses the exit path: 37676 closes the activity and 37685 finishes with
		// the back animation. Both happen only on the positive button, and the super call still
		// runs for every popup.
		if (type == 37676) {
			int id = v.getId();
			if (id == R.id.i_btn_positive) {
				_hideInput();
				closeActivity();
			}
		} else if (type == 37685) {
			int id = v.getId();
			if (id == R.id.i_btn_positive) {
				_hideInput();
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		}
		
		return super.handlePopupButtons(v, type, data);
	}

	@Override
	public boolean handleButtons(View view) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}
	
	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID type, Object... params) {
		
	}
	
	private void _getVisitMessage() {
		SettingThread.visitMessage(new PocketColonyCompleteListener() {
			
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (result.success) {
							model = (SettingM.VisitMessageResultData) result.getResultData();
							ethello.setText(model.message);
							// Places the cursor after the loaded text.
							ethello.setSelection(ethello.length());
						} else {
							showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_error), result.getMessage(), 1 ));
						}
						
						showLoading(false, "");
					}
				});
			}
		});
		
		// The loading indicator stays up until the callback hides it on the UI thread, whether the
		// request succeeds or fails.
		showLoading(true, "");
	}
	
	public void saveWelcomMessage() {
		// Nothing is sent before the message is loaded or while the text equals the saved message.
		if (model != null && !ethello.getText().toString().equals(model.message)) {
			// An empty field is saved as the default visitor message resource.
			final String message = ethello.getText().toString() == null || "".equals(ethello.getText().toString())? getResources().getString(R.string.m_visitor_default_message) : ethello.getText().toString();
			
			SettingThread.updateVisitMessage(message, new PocketColonyCompleteListener() {
				
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (result.success) {
								// Updating model after success makes checkChanged report no
								// change, so back and close no longer ask for confirmation.
								model.message = message;
								Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_setting_hello_1), getString(R.string.l_setting_hello_saved));
								showDialog(58764, bundle);
							} else {
								showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_error), result.getMessage(), 1 ));
							}
							
							showLoading(false, "");
						}
					});
				}
			});
			
			showLoading(true, "");
		}
	}
}
