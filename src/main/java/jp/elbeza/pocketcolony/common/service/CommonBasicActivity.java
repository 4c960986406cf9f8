/*
 * Base activity that shows two custom dialogs built from one shared layout: a forced-update dialog
 * and an error dialog. The error dialog is raised by a "CHEADER_E" broadcast receiver, which is
 * registered in onCreate and unregistered in onDestroy. The update dialog appears when a caller
 * runs sendCheckMessage or sendCheckMessageWithoutDialog. Each of these first checks the network
 * and then runs updateDialogHandlerAction, which polls for app info and shows the dialog if a
 * forced update is required. Pressing the update button goes to doUpdateAction, which asks
 * MarketFactory for a store intent and finishes the activity. Subclasses can hook in through
 * onCreateUpdateDialog and onCancelBtn.
 */
package jp.elbeza.pocketcolony.common.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.elbeza.pocketcolony.Manifest;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.common.model.AppInfo;
import jp.elbeza.pocketcolony.common.util.CommonServiceLocator;
import jp.elbeza.pocketcolony.receiver.AppClosingBroadcastReceiver;
import jp.elbeza.pocketcolony.utility.LayoutUtil;

public class CommonBasicActivity extends Activity {
	
	/**
	 * Dialog id passed to showDialog and matched in both onCreateDialog and doUpdateAction; the
	 * error dialog uses the literal 10000 instead.
	 */
	protected static final int DIALOG_MINVERSION_APP = 3;
	/**
	 * Fallback title and message; sendCheckMessageWithoutDialog(String, String) overwrites both
	 * each time it gets past the network check.
	 */
	private String progressTitle = "Wait";
	private String progressMessage = "Downloading...";
	/**
	 * Number of retries already scheduled while app info is missing; it goes back to 0 once app
	 * info is found.
	 */
	private int dialogTime;
	/**
	 * Copies the broadcast's "msg" extra into the bundle that case 10000 of onCreateDialog reads;
	 * nothing is shown while the activity is finishing.
	 */
	private BroadcastReceiver cheaderErrReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = new Bundle();
			bundle.putString("msg", intent.getStringExtra("msg"));
			if(!isFinishing()) {
				showDialog(10000, bundle);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From API 33, receivers registered at runtime must declare whether they are exported.
		// Older releases lack this overload; there the manifest's signature permission, which only
		// this app holds, keeps the receiver to this app's broadcasts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(cheaderErrReceiver, new IntentFilter("CHEADER_E"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(cheaderErrReceiver, new IntentFilter("CHEADER_E"), Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
		
		// Runs after the receiver is registered; the base version does nothing.
		onCreateUpdateDialog();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(cheaderErrReceiver);
		super.onDestroy();
	}

	/**
	 * When offline, shows a toast, broadcasts "app_finish" app-wide and returns false, so callers
	 * skip the version check.
	 */
	private boolean isActiveNetwork(){
		if (!CommonServiceLocator.getInstance().isNetworkConnected()) {
			Toast.makeText(this, getResources().getString((Integer)CommonServiceLocator.getInstance().getData("R.string.common_version_network_notconnected")), Toast.LENGTH_LONG).show();
			CommonServiceLocator.getInstance().getApplication().getApplicationContext().sendBroadcast(new Intent("app_finish"));
			return false;
		}
		return true;
	}
	
	/**
	 * Error-dialog button: dismisses the dialog first, then lets doConfirmAction act on its id.
	 */
	protected class ComfirmClickListener implements OnClickListener {
		int dialogId;
		
		ComfirmClickListener(int dialogId) {
			this.dialogId = dialogId;
		}

		@Override
		public void onClick(View v) {
			CommonBasicActivity.this.dismissDialog(this.dialogId);
			doConfirmAction(this.dialogId);
		}
	};
	
	protected class UpdateClickListener implements OnClickListener {
		int dialogId;
		
		UpdateClickListener(int dialogId) {
			this.dialogId = dialogId;
		}

		@Override
		public void onClick(View v) {
			CommonBasicActivity.this.dismissDialog(this.dialogId);
			doUpdateAction(this.dialogId);
		}
	};

	/**
	 * Unlike the other listeners, this one runs the subclass hook before dismissing the dialog.
	 */
	protected class UpdateCancelClickListener implements OnClickListener {
		int dialogId;
		
		UpdateCancelClickListener(int dialogId) {
			this.dialogId = dialogId;
		}

		@Override
		public void onClick(View v) {
			onCancelBtn();
			CommonBasicActivity.this.dismissDialog(this.dialogId);
		}
	};
	
	public void sendCheckMessage() {
		if(!isActiveNetwork())
			return;

		updateDialogHandlerAction();
	}
	
	/**
	 * A blank or whitespace-only locator value falls back to the current field; for example, a
	 * title of "  " becomes "Wait" on the first call.
	 */
	public void sendCheckMessageWithoutDialog() {
		CommonServiceLocator serviceLocator = CommonServiceLocator.getInstance();
		String progresstitle = (String)serviceLocator.getData("DownloadProgressTitle");
		String progressmessage = (String)serviceLocator.getData("DownloadProgressMessage");
		sendCheckMessageWithoutDialog(((progresstitle == null || "".equals(progresstitle.trim())) ? this.progressTitle : progresstitle),
				((progressmessage == null || "".equals(progressmessage.trim())) ? this.progressMessage : progressmessage));
	}
	
	public void sendCheckMessageWithoutDialog(String progresstitle, String progressmessage) {
		if(!isActiveNetwork())
			return;
		this.progressTitle = progresstitle;
		this.progressMessage = progressmessage;
		
		updateDialogHandlerAction();
	}
	
	/**
	 * Every id gets the same layout, whose view and string ids are looked up through the service
	 * locator; only ids 3 and 10000 are customized here, and any other id goes to the framework.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {

		boolean existDialogFlg = false;
		String titleTxt = null;
		String messageTxt = null;
		OnClickListener updateClickLitner = null;
		Dialog dialog = new Dialog(this);
		// Back and outside taps cannot close it, so only the buttons can.
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		CommonServiceLocator serviceLocator = CommonServiceLocator.getInstance();
		dialog.setContentView((Integer)serviceLocator.getData("R.layout.common_version_dialog"));
		Button okBtn = (Button)dialog.findViewById((Integer)serviceLocator.getData("R.id.common_btn_update"));
		okBtn.setText((Integer)serviceLocator.getData("R.string.common_btn_update"));
		Button cancelBtn = (Button)dialog.findViewById((Integer)serviceLocator.getData("R.id.common_btn_cancel"));
		cancelBtn.setText((Integer)serviceLocator.getData("R.string.common_btn_cancel"));
		cancelBtn.setEnabled(true);
		cancelBtn.setVisibility(Button.VISIBLE);
		TextView titleTxtView = (TextView)dialog.findViewById((Integer)serviceLocator.getData("R.id.common_version_title"));
		TextView messageTxtView = (TextView)dialog.findViewById((Integer)serviceLocator.getData("R.id.common_version_txt"));

		switch (id) {
		//Update dialog
		case DIALOG_MINVERSION_APP:
			existDialogFlg = true;
			updateClickLitner = new UpdateClickListener(id);
			cancelBtn.setEnabled(false);
			// The update dialog offers no way out except updating.
			cancelBtn.setVisibility(Button.GONE);
			titleTxt = (String)serviceLocator.getData("R.string.common_min_version_check_title");
			messageTxt = (String)serviceLocator.getData("R.string.common_min_version_confirm_app");
			break;
		//ErrorDialog
		case 10000:
			existDialogFlg = true;
			okBtn.setText(((Integer)serviceLocator.getData("R.string.l_confirm")).intValue());
			updateClickLitner = new ComfirmClickListener(id);
			// Title stays null here; args must carry "msg", which the CHEADER_E receiver supplies.
			messageTxt = args.getString("msg");
			break;
		default:
			break;
		}
		
		if(existDialogFlg) {

			titleTxtView.setText(titleTxt);
			messageTxtView.setText(messageTxt);
			
			// サイズ調整
			if(PC_Variables.getDisplayMetrics(null) != null) {
				// Sizes are scaled from a 640-pixel-wide design; for example, a 1080-pixel screen
				// gives 1.6875, so the title becomes 970×108 px with 47 px text.
				double scale = PC_Variables.getDisplayMetrics(null).screenWidth / (float)640;
				
				LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, titleTxtView,	(int)(scale * 575), (int)(scale * 64));
				titleTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(scale * 28));
				messageTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(scale * 26));
				okBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(scale * 28));
				cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(scale * 28));
				okBtn.setPadding(0, 0, 0, (int)(scale * 12));
				cancelBtn.setPadding(0, 0, 0, (int)(scale * 12));

				LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, okBtn,	(int)(scale * 228), (int)(scale * 80));
				LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, cancelBtn,	(int)(scale * 228), (int)(scale * 80));

				LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_ml), (int)(scale * 22), -100000);
				LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_mr), (int)(scale * 22), -100000);
				LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_ml_sub), (int)(scale * 22), -100000);
				LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_mr_sub), (int)(scale * 22), -100000);
				LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_lb), (int)(scale * 22), (int)(scale * 34));
				LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_mb), -100000, (int)(scale * 34));
				LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, dialog.findViewById(R.id.bg_popup_rb), (int)(scale * 22), (int)(scale * 34));
			}
			
			// Only the OK button gets a listener; what it does depends on the case chosen above.
			okBtn.setOnClickListener(updateClickLitner);
			return dialog;
		}
		return super.onCreateDialog(id, args);
	}

	public void doUpdateAction(int id) {

		Intent updateIntent = null;

		switch (id) {
		case DIALOG_MINVERSION_APP:
			// A null intent leaves the dialog dismissed and the activity running.
			updateIntent = MarketFactory.getMarketService(this).getMarketUpdateIntent();
			if(updateIntent != null) {
				// The MARKET_STARTSERVICE extra chooses between starting a service and opening a
				// screen; only the screen branch also broadcasts the app-closing and
				// "activity_finish" signals.
				if(updateIntent.getBooleanExtra("MARKET_STARTSERVICE", false)) {
					startService(updateIntent);
					CommonBasicActivity.this.finish();
				}else {
					startActivity(updateIntent);
					CommonBasicActivity.this.finish();
					LocalBroadcastManager.getInstance(CommonBasicActivity.this).sendBroadcast(AppClosingBroadcastReceiver.createAppClosingSenderIntent());
					sendBroadcast(new Intent("activity_finish"));
				}
			}
			break;
		}
	}

	public void updateDialogHandlerAction() {
		try {
			AppInfo appInfo = CommonServiceLocator.getInstance().getAppInfo();
			// A serverMinVersionCode of at least 0 means app info has been loaded; the dialog is
			// shown only when a forced update is needed.
			if(appInfo != null && appInfo.serverMinVersionCode >= 0) {
				if(appInfo.isForceUpdate()) {
					if(!isFinishing()) {
						showDialog(DIALOG_MINVERSION_APP, null);
					}
				}
				// Resets the counter so a later check gets a fresh set of 10 attempts.
				dialogTime = 0;
			}else {
				// App info not loaded yet: retry up to 10 times, every 500 ms
				if(dialogTime < 10) {
					dialogTime++;
					new Handler(){
						public void handleMessage(Message msg) {
							updateDialogHandlerAction();
						}
					}.sendEmptyMessageDelayed(0, 500);
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Confirming the error dialog closes this activity.
	 */
	public void doConfirmAction(int id) {
		switch (id) {
		case 10000:
			finish();
			break;
		}
	}

	/**
	 * Empty hooks for subclasses: the first runs at the end of onCreate, the second when a cancel
	 * listener is clicked.
	 */
	public void onCreateUpdateDialog() {};
	
	public void onCancelBtn() {};

}
