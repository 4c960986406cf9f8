/*
 * Shows the message from the notification_dialog_activity_message extra in an alert, whose confirm
 * button dismisses the alert and finishes the activity. When the message is missing or empty, no
 * dialog is shown and the activity stays open.
 */
package jp.elbeza.ccnmsg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import jp.elbeza.pocketcolony.R;

public class CmsgNotificationDialogActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String message = getIntent().getStringExtra("notification_dialog_activity_message");
		if (message != null && !message.equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message);
			builder.setPositiveButton(R.string.l_common_confirm, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					CmsgNotificationDialogActivity.this.finish();
				}
			});
			
			builder.create().show();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
