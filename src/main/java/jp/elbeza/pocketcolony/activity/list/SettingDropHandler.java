/*
 * A settings screen built entirely in code. getBody lays out the key text, a reason field and the
 * drop button, and initList starts loading the key. The button opens the confirm dialog,
 * handlePopupButtons sends a positive press to drop(), and drop's callback ends the screen with a
 * result. Both server calls complete on another thread, and each callback moves to the UI thread
 * with runOnUiThread before touching views. showLoading is turned on when each call starts and
 * turned off in its callback.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.service.setting.SettingM;
import jp.elbeza.pocketcolony.service.setting.SettingThread;
import jp.elbeza.pocketcolony.service.user.UserThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;

/**
 * 退会画面。Shows the account's recommend key from /rpc/setting/getunregistinfo, takes a reason,
 * and after the confirm dialog (request 37776) sends /rpc/usr/unregistuser with it. When the
 * server accepts, the screen closes with RESULT_OK and ba_unregist true, which the settings list
 * passes on to the main screen.
 */
public class SettingDropHandler extends AbstractBaseListUIHandler {

	/** Request code of the confirm dialog, the same as the settings list uses for this screen. */
	private static final int REQ_DROP_CONFIRM = 37776;

	/**
	 * Filled only when getUnregistInfo succeeds with data; it stays blank while loading and after
	 * a failure.
	 */
	private TextView txtRecommendKey;
	/**
	 * Whatever it holds when yes is pressed is sent as ureason, so an empty field sends "".
	 */
	private EditText edtReason;

	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_setting);
	}

	@Override
	public View getHeader() {
		return null;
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
	public View getFooter() {
		return null;
	}

	@Override
	public void finalize() {
	}

	@Override
	public View getBody(View listView) {
		// Every size below is a base value times mFactorSW; the field and the button both use 525
		// so their widths match.
		setBackgroundColor(0xfff2f2f2);
		mBtnHeaderBack.setVisibility(View.VISIBLE);

		LinearLayout body = new LinearLayout(getBaseContext());
		body.setOrientation(LinearLayout.VERTICAL);
		body.setGravity(Gravity.CENTER_HORIZONTAL);

		txtRecommendKey = new TextView(getBaseContext());
		// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is raw pixels: 26 times mFactorSW.
		txtRecommendKey.setTextSize(0, (int) (mFactorSW * 26));
		body.addView(txtRecommendKey);

		edtReason = new EditText(getBaseContext());
		body.addView(edtReason, new LinearLayout.LayoutParams((int) (mFactorSW * 525), LinearLayout.LayoutParams.WRAP_CONTENT));

		Button btnDrop = new Button(getBaseContext());
		btnDrop.setText(R.string.l_setting_drop_title);
		btnDrop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDrop();
			}
		});
		body.addView(btnDrop, new LinearLayout.LayoutParams((int) (mFactorSW * 525), (int) (mFactorSW * 91)));

		return body;
	}

	@Override
	public void initList(ListView listView, Bundle data) {
		// Slides in from the right; onBackPressed plays the mirror slide when the screen leaves.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		getUnregistInfo();
	}

	@Override
	public boolean onBackPressed() {
		// finish comes first so the transition set right after applies to this close.
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> l, View view, int position, long id) {
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... params) {
	}

	@Override
	public boolean handleButtons(View v) {
		return false;
	}

	@Override
	public boolean handlePopupButtons(View v, int requestCode, Object obj) {
		// Every button of the confirm dialog is consumed here by returning true, but only the
		// positive one unregisters. Other request codes go to the base handler.
		if (requestCode == REQ_DROP_CONFIRM) {
			if (v.getId() == R.id.i_btn_positive) {
				drop();
			}
			return true;
		}
		return super.handlePopupButtons(v, requestCode, obj);
	}

	private void getUnregistInfo() {
		SettingThread.getUnregistInfo(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A success without data leaves the key blank.
						if (result.success) {
							SettingM.SettingGetUnregistInfoResultData model = (SettingM.SettingGetUnregistInfoResultData) result.getResultData();
							if (model != null) {
								txtRecommendKey.setText(model.recommendkey);
							}
						} else {
							// On failure the server's error text is shown and the screen stays
							// open with no key.
							showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
						}
						showLoading(false, "");
					}
				});
			}
		});
		// Loading goes on after the request is handed off; the callback turns it off on both
		// outcomes.
		showLoading(true, "");
	}

	private void confirmDrop() {
		// Two buttons, no and yes; only yes unregisters.
		showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_setting_drop_title), "", 6, REQ_DROP_CONFIRM));
	}

	/**
	 * On failure the screen stays open, so the user can confirm again and a new request is built
	 * from the current reason text.
	 */
	private void drop() {
		UserThread thread = new UserThread(UserThread.MODULE_USR_UNREGIST);
		// The text is read on the UI thread at the moment yes is pressed, not when the request
		// finishes.
		thread.addParam("ureason", edtReason.getText().toString());
		thread.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Loading is cleared before either outcome, so neither the error dialog
						// nor the closing screen leaves it showing.
						showLoading(false, "");
						if (result.success) {
							// 退会結果を返す
							Intent res = new Intent();
							// ba_unregist is the extra the settings list checks to pass the
							// unregistration on.
							res.putExtra("ba_unregist", true);
							setResult(Activity.RESULT_OK, res);
							finish();
						} else {
							showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
						}
					}
				});
			}
		});
		showLoading(true, "");
		// start runs last, after the listener is attached, so a fast completion still reaches it.
		thread.start();
	}
}
