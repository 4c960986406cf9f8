/*
 * Marks the user as logged out through the service locator, then either finishes at once or shows
 * a message dialog that cannot be cancelled. Tapping the dialog's button opens an optional URI and
 * finishes every base activity through the close broadcast.
 */
package jp.elbeza.ccnmsg.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import jp.elbeza.ccnmsg.activity.dialog.SimpleNotificationDialog;
import jp.elbeza.ccnmsg.base.CmsgServiceLocator;

/**
 * 強制ログアウトメッセージを表示します。
 */
public class CmsgForceLogoutActivity extends
		CmsgBaseClass.CocoBaseFragmentActivity {

	public static final String PENDING_URI = "uri";
	public static final String ALARM_TITLE = "title";
	public static final String ALARM_MESSAGE = "message";

	public static final String KILL_AND_FINISH = "kill";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		final String uriString = getIntent().getStringExtra(PENDING_URI);
		final Uri pendingUri;
		if (uriString != null) {
			pendingUri = Uri.parse(uriString);
		} else {
			pendingUri = null;
		}
		
		// Runs before the kill check, so the logout happens even when no dialog is shown.
		CmsgServiceLocator.getInstance().setAsLoggedOut();
		
		if (getIntent().getBooleanExtra(KILL_AND_FINISH, false)) {
			finish();
			return;
		}

		String title = getIntent().getStringExtra(ALARM_TITLE);
		String message = getIntent().getStringExtra(ALARM_MESSAGE);

		SimpleNotificationDialog alert = new SimpleNotificationDialog(title,
				message, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						if (pendingUri != null) {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									pendingUri);
							startActivity(intent);
						}
						
						// The close broadcast also reaches this activity, so it finishes too.
						closeAll();
					}
				});

		alert.setCancelable(false);
		alert.show(getSupportFragmentManager(), null);

	}

}
