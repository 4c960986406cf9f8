/*
 * Base activity that shows two kinds of popup: a server header error and an app update prompt. On
 * creation it registers a receiver for "CHEADER_E" broadcasts and shows each broadcast's message
 * in dialog 10000; confirming that dialog finishes the activity. sendCheckMessage and
 * sendCheckMessageWithoutDialog first check connectivity. Then updateDialogHandlerAction polls the
 * locator's CmsgVersion until it is loaded and shows DIALOG_MINVERSION_APP or DIALOG_VERSION_APP,
 * whose update button opens the store intent from CmsgMarketFactory. Every dialog uses one layout
 * whose resource ids are looked up by name through CmsgServiceLocator, and subclasses hook in
 * through onCreateUpdateDialog, onCancelBtn and doConfirmAction.
 */
package jp.elbeza.ccnmsg.common.service;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.ccnmsg.common.model.CmsgVersion;

import jp.elbeza.pocketcolony.Manifest;
public class CmsgBasicActivity extends Activity {
	protected static final int DIALOG_VERSION_APP = 0;
	protected static final int DIALOG_MINVERSION_APP = 3;

	private String progressTitle = "Wait";
	private String progressMessage = "Downloading...";
	private boolean popupDialog;
	private boolean downloadSuccessFlag;
	/**
	 * Counts retries in updateDialogHandlerAction while version data is missing. It is reset to 0
	 * only once a version is found, so after 10 failed retries later calls schedule no more.
	 */
	private int dialogTime;
	private ProgressDialog zipProgress;
	/**
	 * elbeza call cheader fail error message
	 */
	private BroadcastReceiver cheaderErrReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle data = new Bundle();
			data.putString("msg", intent.getStringExtra("msg"));
			// Id 10000 is the header error dialog; onCreateDialog reads its text from the "msg"
			// entry of this bundle.
			showDialog(10000, data);
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The overload with an export flag exists only from API 33. NOT_EXPORTED keeps this
		// receiver to broadcasts from this app, which matches RpcThread sending "CHEADER_E" with
		// setPackage. Below API 33 the manifest's signature permission, which only this app
		// holds, does the same.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(cheaderErrReceiver, new IntentFilter("CHEADER_E"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(cheaderErrReceiver, new IntentFilter("CHEADER_E"), Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
		
		// Hook for subclasses, called after the receiver is registered; empty here.
		onCreateUpdateDialog();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(cheaderErrReceiver);
		super.onDestroy();
	}

	/**
	 * error dialog confirm click listener
	 */
	protected class ComfirmClickListener implements android.view.View.OnClickListener {
		int dialogId;

		ComfirmClickListener(int dialodId) {
			this.dialogId = dialodId;
		}

		@Override
		public void onClick(View arg0) {
			// Dismisses before doConfirmAction, which for id 10000 finishes the activity.
			dismissDialog(dialogId);
			doConfirmAction(dialogId);
		}

	}

	/**
	 * dialog cancel button click action
	 */
	protected class UpdateCancelClickListener implements android.view.View.OnClickListener {
		int dialogId;

		UpdateCancelClickListener(int dialogId) {
			this.dialogId = dialogId;
		}

		@Override
		public void onClick(View arg0) {
			onCancelBtn();
			dismissDialog(dialogId);
		}
	}

	/**
	 * dialog update button click action
	 */
	protected class UpdateClickListener implements android.view.View.OnClickListener {
		int dialogId;

		UpdateClickListener(int dialogId) {
			this.dialogId = dialogId;
		}

		@Override
		public void onClick(View arg0) {
			dismissDialog(dialogId);
			// Dismisses first, then doUpdateAction opens the store for either update dialog id.
			doUpdateAction(dialogId);
		}

	}

	/**
	 * network smartphone device flag
	 */
	private boolean isActiveNetwork() {

		ConnectivityManager conn = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// Wi-Fi is checked before mobile data, so a device on both counts as Wi-Fi and popupDialog
		// ends false.
		if (wifi != null && wifi.isConnected()) {
			popupDialog = false;
		} else if (mobNetInfo != null && mobNetInfo.isConnected()) {
			popupDialog = true;
		} else {
			// With neither connected it shows a toast, broadcasts "app_finish" on the application
			// context and returns false so callers stop.
			Toast.makeText(
					this,
					getResources().getString(
							(Integer) CmsgServiceLocator.getInstance().getData(
									"R.string.common_version_network_notconnected")), Toast.LENGTH_LONG).show();
			CmsgServiceLocator.getInstance().getApplication().getApplicationContext()
					.sendBroadcast(new Intent("app_finish"));
			return false;
		}

		return true;
	}

	/**
	 * 버전 체크 서버에서 다운로드 체크 
	 */
	public void sendCheckMessage() {
		if (!isActiveNetwork()) {
			return;
		}

		updateDialogHandlerAction();
	}

	public void sendCheckMessageWithoutDialog() {
		CmsgServiceLocator locator = CmsgServiceLocator.getInstance();
		String title = (String) locator.getData("DownloadProgressTitle");
		String message = (String) locator.getData("DownloadProgressMessage");

		// A title or message that is missing from the locator or only whitespace falls back to the
		// current field, which holds the default text until the two-argument overload stores other
		// values.
		if (title == null || "".equals(title.trim()))
			title = progressTitle;
		if (message == null || "".equals(message.trim()))
			message = progressMessage;

		sendCheckMessageWithoutDialog(title, message);
	}

	// 버전 체크 서버에서 다운로드 체크 
	public void sendCheckMessageWithoutDialog(String progressTitle, String progressMessage) {
		if (!isActiveNetwork()) {
			return;
		}

		this.progressTitle = progressTitle;
		this.progressMessage = progressMessage;
		updateDialogHandlerAction();
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = new Dialog(this);
		// All dialogs share this no-title layout, with ids fetched by resource name through the
		// locator.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		CmsgServiceLocator locator = CmsgServiceLocator.getInstance();
		dialog.setContentView((Integer) locator.getData("R.layout.cmsg_common_version_dialog"));

		Button updateBtn = (Button) dialog.findViewById((Integer) locator.getData("R.id.common_btn_update"));
		Button cancelBtn = (Button) dialog.findViewById((Integer) locator.getData("R.id.common_btn_cancel"));

		// For every dialog id the cancel button is disabled and removed from the layout, leaving
		// only the update or confirm button.
		cancelBtn.setEnabled(false);
		cancelBtn.setVisibility(View.GONE);

		TextView txtView = (TextView) dialog.findViewById((Integer) locator.getData("R.id.common_version_txt"));
		String text = null;
		android.view.View.OnClickListener listener = null;

		// Both update ids get the same text and differ only in the id given to the listener. For
		// any id not listed here, text and listener stay null.
		switch (id) {
			case DIALOG_VERSION_APP:
				listener = new UpdateClickListener(DIALOG_VERSION_APP);
				text = getResources().getString((Integer) locator.getData("R.string.common_version_confirm_app"));
				break;
			case DIALOG_MINVERSION_APP:
				listener = new UpdateClickListener(DIALOG_MINVERSION_APP);
				text = getResources().getString((Integer) locator.getData("R.string.common_version_confirm_app"));
				break;
			case 10000:
				// The header error dialog relabels the update button as a confirm button and shows
				// the broadcast message taken from args.
				updateBtn.setText((Integer) locator.getData("R.string.l_confirm"));
				listener = new ComfirmClickListener(10000);
				text = args.getString("msg");
				break;
		}

		txtView.setText(text);
		CmsgVersion version = locator.getVersion();

		updateBtn.setOnClickListener(listener);

		return dialog;
	}

	/**
	 * OS market update page move update 확인
	 */
	public void doUpdateAction(int dialogId) {
		CmsgVersion version = CmsgServiceLocator.getInstance().getVersion();
		switch (dialogId) {
			case DIALOG_VERSION_APP:
			case DIALOG_MINVERSION_APP:
				// A null intent, as KrMarketServiceImpl returns for an unknown store id, does
				// nothing. The "MARKET_STARTSERVICE" extra chooses between starting a service and
				// starting an activity.
				Intent intent = CmsgMarketFactory.getMarketService(this).getMarketUpdateIntent();
				if (intent != null) {
					boolean b = intent.getBooleanExtra("MARKET_STARTSERVICE", false);
					if (b) startService(intent);
					else startActivity(intent);
				}

				break;
			default:
				break;
		}
	}

	public void onCreateUpdateDialog() {
	}

	public void onCancelBtn() {
	}

	/**
	 * Only the header error dialog 10000 finishes the activity here; subclasses can override this
	 * to handle other ids.
	 */
	public void doConfirmAction(int dialodId) {
		switch (dialodId) {
			case 10000:
				finish();
				break;
		}
	}

	/**
	 * 팝업 리스너
	 */
	public void updateDialogHandlerAction() {
		try {
			CmsgServiceLocator locator = CmsgServiceLocator.getInstance();
			CmsgVersion version = locator.getVersion();
			// A negative appVersion ends the check with no dialog. Any other nonzero value tries
			// the strict update dialog before the optional one; if neither check holds, no dialog
			// shows, but dialogTime is still reset.
			if (version != null && version.appVersion < 0) {
				return;
			} else if (version != null && !(version.appVersion == 0)) {
				if(version.isStrictlyUpdateAppVersion()) {
					showDialog(DIALOG_MINVERSION_APP, null);
				} else if(version.isUpdatableAppVersion()) {
					showDialog(DIALOG_VERSION_APP, null);
				}
				dialogTime = 0;
			} else {
				// version info not loaded yet: retry up to 10 times every 500ms
				if (dialogTime < 10) {
					dialogTime++;
					// Handler() binds to the calling thread's looper, so the caller needs one,
					// normally the main thread. Ten retries give about five seconds before it
					// stops silently.
					Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							updateDialogHandlerAction();
						}
					};
					handler.sendEmptyMessageDelayed(0, 500);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
