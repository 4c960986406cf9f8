/*
 * Builds a one-button support notice on top of NotificationDialog. prepare chooses the message
 * text and hands NotificationDialog a bundle describing the dialog. Only after that does it rebind
 * the button so a tap sends the inquiry mail and then closes.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.common.util.CommonUtil;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.utility.Util;

/**
 * お問い合わせ（メール）の案内ダイアログ。
 * Shows the support notice (support_msg.txt when it can be read, the bundled text otherwise) with
 * one button that opens the inquiry mail; the close button only closes. The caller's "userdata"
 * comes back to its listener as with the other common dialogs.
 */
public class MailInfoDialog extends NotificationDialog {

	public MailInfoDialog(Context context) {
		super(context);
	}

	@Override
	public void prepare(Bundle data) {
		// 設定ファイルが開けた場合はそちらを優先
		String message = ResourcesUtil.getMessageFromFile("support_msg.txt");
		// An empty result, including a file that could not be read, falls back to the bundled
		// string.
		if (CommonUtil.isEmptyString(message)) {
			message = getString(R.string.m_inquiry_support_notice);
		}

		// The caller's request code comes from data under DATA_KEY_USER_DATA and a null data gives
		// 0; the 1 asks for a single button.
		Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_notice), message, 1,
				data == null ? 0 : data.getInt(DATA_KEY_USER_DATA));
		bundle.putStringArray(DATA_KEY_SA_BUTTON_NAMES, new String[] { getString(R.string.l_confirm_2) });
		bundle.putBoolean(DATA_KEY_B_SET_MARGIN, true);
		// This call has to come before the findViewById below, so the listener set there replaces
		// any listener the base dialog put on that button.
		super.prepare(bundle);

		// Only this button starts the inquiry mail.
		findViewById(R.id.i_btn_negative).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getContext().startActivity(Util.getLoginInquiryMailIntent(""));
				onCloseProc(view);
			}
		});
	}
}
