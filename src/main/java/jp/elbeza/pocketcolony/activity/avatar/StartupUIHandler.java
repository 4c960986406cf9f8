package jp.elbeza.pocketcolony.activity.avatar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.StartupActivity;
import jp.elbeza.pocketcolony.jni.StartupHelper;
import jp.elbeza.pocketcolony.utility.ViewUnbindHelper;

/**
 * Startup screen handler. It inflates the same layout as MainUIHandler but does no chat bar setup.
 */
public class StartupUIHandler extends AbstractBaseUIHandler {	
	
	
	@Override
	public View getView(){
		if(mMyScreen == null){
			mMyScreen = LayoutInflater.from(mActivity).inflate(R.layout.scr_aui_main, new LinearLayout(mActivity), false);		
		}
		
		return mMyScreen;
	}
	
	@Override
	public void initScreen(Bundle savedInstanceState){
		DebugManager.printLog("StartupUIHandler::initScreen - hello startup!!");
		
		// Layer Action Touch Receiver
		registerLayerActionListener();		
	}

	@Override
	public void finalizeScreen() {
		ViewUnbindHelper.recycleBitmapFromBackground(mActivity, R.id.i_bg_view);
		ViewUnbindHelper.unbindReferences(mActivity, R.id.i_lay_background);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Layer Action Touch Receiver
		registerLayerActionListener();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public boolean handlePopupButtons(View v, int id, Object data){
		return super.handlePopupButtons(v, id, data);
	}
	
	/**
	 * Intentionally empty. There is no keyboard mode to apply here.
	 */
	public void setUIKbMode(int uikb_mode) {
	}


	/** Send startup activity */
	public void startGoogleLogin(){
		Intent i = new Intent(mActivity, StartupActivity.class);
		// This request code must match the case in onActivityResult.
		startActivityForResult(i, 37778);
	}

	/** Receive the result of activity executed in this ui */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case 37778:
		{
			// A null result intent skips the login call.
			if(data != null)
				StartupHelper.startOpenIdLogin("GL", data.getStringExtra("email"), data.getStringExtra("idToken"));
			// This code is consumed here even when data is null.
			return false; // return false so the parent don't forward this event
		}
		}
	
		//If return false, this event will not forward to the parent;
		return super.onActivityResult(requestCode, resultCode, data);
	}
}
