/*
 * Waits for the app's version info and then either shows the forced-update dialog or closes. An
 * AppClosingBroadcastReceiver is registered on local broadcast from onCreate until onDestroy.
 * updateDialogHandlerAction polls CommonServiceLocator's AppInfo every 500 ms for up to 10
 * retries, and finishes if the info never arrives or no forced update is required.
 */
package jp.elbeza.pocketcolony.activity.sub;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.elbeza.pocketcolony.common.model.AppInfo;
import jp.elbeza.pocketcolony.common.service.CommonBasicActivity;
import jp.elbeza.pocketcolony.common.util.CommonServiceLocator;
import jp.elbeza.pocketcolony.receiver.AppClosingBroadcastReceiver;

public class VersionCheckActivity extends CommonBasicActivity {
	/**
	 * Counts polls made while AppInfo is not ready; it is reset to 0 once valid info is seen.
	 */
	private int retryCnt;
	private AppClosingBroadcastReceiver mAppClosingBroadcastReceiver;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppClosingBroadcastReceiver = new AppClosingBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppClosingBroadcastReceiver.ACTION_APP_CLOSE);
        LocalBroadcastManager.getInstance(this).registerReceiver(mAppClosingBroadcastReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mAppClosingBroadcastReceiver);
	}

    @Override
    protected void onResume() {
        super.onResume();

   }

    @Override
    public void onCreateUpdateDialog() {
        super.sendCheckMessage();
    }

    @Override
    public void doUpdateAction(int pos){
    	super.doUpdateAction(pos);
    	finish();
    }

	@Override
	public void onCancelBtn() {
    	finish();
	}

	@Override
	public void updateDialogHandlerAction() {
		try {
			AppInfo _appInfo = CommonServiceLocator.getInstance().getAppInfo();
	
			// Info counts as not ready while it is null or serverMinVersionCode is negative; 10
			// retries at 500 ms give up after about 5 seconds.
			if (_appInfo == null || _appInfo.serverMinVersionCode < 0) {
				if( retryCnt < 10 ) {
	        		retryCnt++;
	        		// This Handler re-runs the check after 500 ms on the looper of the calling
	        		// thread.
	        		new Handler() {
	        			@Override
	        			public void handleMessage(Message msg) {
	        				updateDialogHandlerAction();
	        			}
	        		}.sendEmptyMessageDelayed(0, 500);
	        		return;
				} else {
					finish();
					return;
				}
			}
			
			retryCnt = 0;
	
			if ( _appInfo.isForceUpdate() ) {
				// Dialog id 3 is shown only if the activity is not already finishing.
				if(!isFinishing()) showDialog(3,null);
			} else {
				finish();                                                                                                    
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
