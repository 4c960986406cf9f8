/*
 * Shows a network notice screen scaled to the display width, and decides from the launching intent
 * whether the user may leave it freely. The canBackBtn flag is set once in onCreate and controls
 * both the back key and the reconnect button. When leaving is allowed, the button closes the
 * screen, first notifying native code if the ba_network extra is true. Otherwise the screen closes
 * only once the service locator reports a connection, and a support button opens the inquiry
 * screen.
 */
package jp.elbeza.pocketcolony.activity.sub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AbsoluteActivity;
import jp.elbeza.pocketcolony.activity.InquiryActivity;
import jp.elbeza.pocketcolony.common.util.CommonServiceLocator;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;

/**
 * 通信チェック
 *
 */
public class ConnectCheckActivity extends AbsoluteActivity {
	
	public static final String CLOSE_YN = "close_yn";
	
	/**
	 * True only when the intent carries close_yn explicitly set to false; a missing bundle or a
	 * missing key keeps leaving blocked.
	 */
	private boolean canBackBtn = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_act_chk_connect);
		
		_fitLayout();
		
		setBackgroundAssetFilename(findViewById(R.id.i_lay_background), PC_ItemFolderPolicy.getImagePathLoginWithFileName("bg_network_notice_ip5"));
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			boolean close_yn = bundle.getBoolean(CLOSE_YN, true);
			if (!close_yn) {
				canBackBtn = true;
			}
			else {
				canBackBtn = false;
			}

		}
		else {
			canBackBtn = false;
		}
	}
	
	public void checkAndReconnect(View view) {
		if(canBackBtn) {
			// Native code hears that the network check completed only on the freely closable path,
			// and only when ba_network is true.
			if(getIntent().getExtras()!=null && getIntent().getExtras().getBoolean("ba_network", false)) {
				JNIInterface.networkRestored(ColonyInterfaceDef.ALI_SET_ID.SET_CHECK_NETWORK_COMPLETE.value(),"");
			}
			finish();					
		}
		else {
			// While leaving is blocked, a tap with no connection does nothing, so the user stays
			// here until connectivity returns.
			if(CommonServiceLocator.getInstance().isNetworkConnected()) {							
				finish();
			}
		}
	}
	
	public void openSupport(View view) {		
		startActivity(new Intent(getBaseContext(), InquiryActivity.class));
	}
	
	@Override
	public void onBackPressed() {
		if(canBackBtn){
			finish();
		}
	}

	private void _fitLayout() {
		
		float displayWidth;
		if (PC_Variables.getDisplayMetrics(null) != null) {
			displayWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		}
		else {
			// Fallback used when the cached display metrics are unavailable.
			displayWidth = (float) ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		}
		
		// Sizes are given for a 640 pixel wide design and scaled by this ratio; for example, on a
		// 1080 pixel screen the ratio is 1.6875 and the 640x1136 background becomes 1080x1917.
		final double ratio = displayWidth / 640f; 
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_background), (int)(640 * ratio), (int)(1136 * ratio));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_scr_notice), (int)(560 * ratio), (int)(648 * ratio));
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_support), -100000, (int)(18 * ratio), (int)(94 * ratio),(int)(78 * ratio));
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_reconnect), -100000, (int)(18 * ratio), (int)(384 * ratio),(int)(104 * ratio));
	}

}
