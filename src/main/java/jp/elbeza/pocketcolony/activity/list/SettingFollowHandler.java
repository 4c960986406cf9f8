/*
 * A screen whose checkbox mirrors one server flag. initList reads the flag into the box, and each
 * tap sends the box's new state. A failed send puts the box back to its state before the tap. Both
 * server callbacks arrive off the UI thread and touch the box only inside runOnUiThread, and
 * showLoading covers each call.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.service.setting.SettingM;
import jp.elbeza.pocketcolony.service.setting.SettingThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;

/**
 * ユーザー情報設定（フォロー）。Opened from the profile settings; one checkbox holds the
 * server's followflg. The flag is read when the screen opens (/rpc/setting/followinfo) and each
 * tap saves it at once (/rpc/setting/followupdate); a failed save puts the box back.
 */
public class SettingFollowHandler extends AbstractBaseListUIHandler {

	/**
	 * The box's checked state is the client's only copy of the flag; it is changed only by the
	 * load, by a tap, or by the revert after a failed save.
	 */
	private CheckBox cbFollow;

	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_edit_profile);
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
		setBackgroundColor(0xFFF2F2F2);
		mBtnHeaderBack.setVisibility(View.VISIBLE);

		FrameLayout main = new FrameLayout(getBaseContext());
		cbFollow = new CheckBox(getBaseContext());
		// The box is pinned to the end and centred vertically; the minimum height of 84 times
		// mFactorSW keeps the row tall even though the box is small.
		main.addView(cbFollow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
		main.setMinimumHeight((int) (84 * mFactorSW));
		// setChecked does not fire the OnClickListener, so only taps save.
		cbFollow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// By the time onClick runs the box has already toggled, so isChecked is the new
				// value to save.
				setFollowValue(cbFollow.isChecked());
			}
		});
		return main;
	}

	@Override
	public void initList(ListView listView, Bundle extras) {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		getFollowStatus();
	}

	@Override
	public boolean onBackPressed() {
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public boolean handleButtons(View view) {
		return false;
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... params) {
	}

	private void getFollowStatus() {
		// The box starts unchecked and changes only once this returns.
		SettingThread.setProfileFollowInfo(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result.success) {
							SettingM.SettingFollowInfo model = (SettingM.SettingFollowInfo) result.getResultData();
							// A successful result without data is shown as unchecked.
							cbFollow.setChecked(model != null && model.followflg);
						} else {
							// On failure the box keeps its unchecked start state.
							showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
						}
						showLoading(false, "");
					}
				});
			}
		});
		showLoading(true, "");
	}

	/**
	 * flg is the state the box already shows, and it is captured so the failure branch knows what
	 * to undo.
	 */
	private void setFollowValue(final boolean flg) {
		SettingThread.setProfileFollowUpdate(flg, new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!result.success) {
							showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							// For example, a box that was off and was tapped on sent true; on
							// failure it goes back off.
							cbFollow.setChecked(!flg);
						}
						showLoading(false, "");
					}
				});
			}
		});
		// A second tap while a save is pending sends its own request; each callback reverts only
		// its own flg.
		showLoading(true, "");
	}
}
