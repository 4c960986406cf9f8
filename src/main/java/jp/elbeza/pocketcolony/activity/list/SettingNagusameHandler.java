/*
 * Settings screen with one checkbox for the citta-off flag. getBody seeds the checkbox and the
 * director from the startup settings. Checking the box asks for confirmation through a popup,
 * unchecking sends the change directly. setCittaOffValue pushes the new value to native code and
 * the director at once, then to the server. When the server reports success the startup settings
 * are updated; on failure the previous value is restored in all three places.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.setting.SettingM;
import jp.elbeza.pocketcolony.service.setting.SettingThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;

public class SettingNagusameHandler extends AbstractBaseListUIHandler {

	/**
	 * Filled only by getNagusameStatus; null until that request succeeds.
	 */
	private SettingM.SettingNagusameStatusResultData model = null;
	/**
	 * The checkbox that both shows the flag and triggers saving; the listeners and callbacks below
	 * all read or reset it.
	 */
	private CheckBox cbCitta;
	private final static int FONT_SIZE = 25;
	
    /*
     *  title bitmap image
     */
    @Override
    public Bitmap getTitleBitmap() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.title_setting_nagusame);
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
    public View getFooter() {
        return null;
    }

    @Override
    public void finalize() {
        
    }

    @Override
    public View getBottom() { return null; }

    @Override
    public View getBody(View listView) {
        setBackgroundColor(0xFFF2F2F2);

        // header
        mBtnHeaderBack.setVisibility(View.VISIBLE);
        // Enter animation; onBackPressed plays the opposite slide on exit.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        
        // main
        FrameLayout main = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_setting_nagusame, new FrameLayout(getBaseContext()), false);
        
        if(true) {
            int btnHeight0 = (int) (84 * mFactorSW);
            int fontSize = (int) (FONT_SIZE * mFactorSW);
            
            View citta1= main.findViewById(R.id.i_layout_citta_1);
            LayoutUtil.setHeight(LayoutType.LINEAR, citta1, btnHeight0);
            
            // The startup settings are the source of truth here; copying them into the director
            // keeps isNagusameCittaOff in step before any click.
            boolean isCittaOff = PocketColonyDirector.getInstance().getStartUpAuth().settings.citta_off;
            PocketColonyDirector.getInstance().setNagusameCittaOff(isCittaOff);

            cbCitta = (CheckBox) main.findViewById(R.id.i_checkbox_citta);          
            // The listener is attached before setChecked; setChecked does not fire a click
            // listener, so seeding the state opens no confirmation dialog.
            cbCitta.setOnClickListener(checkWatcher);
            cbCitta.setChecked(isCittaOff);
            
            
	    	
            TextView lb1= (TextView)main.findViewById(R.id.i_txt_citta_1);
            lb1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            
            TextView lb2= (TextView)main.findViewById(R.id.i_txt_citta_2);
            lb2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
         
            
           
        }
        
        return main;
    }

    @Override
    public void initList(ListView listView, Bundle extras) { 
       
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


    
    /**
     * Runs after the click has already toggled the box, so isChecked is the new state. Turning on
     * needs confirmation via dialog 37774; turning off is saved immediately.
     */
    private View.OnClickListener checkWatcher = new View.OnClickListener() {
		@Override
                public void onClick(View v) {

                    if (cbCitta.isChecked() ) {
			Bundle bundle = NotificationDialog.makeBundle(
			getString(R.string.l_confirm),
			getString(R.string.m_setting_nagusame_citta_confirm),
			2, 37774);
			// The fourth argument 37774 is the dialogID that handlePopupButtons matches below.
			showDialog(58764, bundle);
		    }else{
			setCittaOffValue(false);
		    }	
                }
      };
      
         
    @Override
    public boolean handleButtons(View view) 
    {
    	
    	return false;
    }
    
    /**
     * Handles the confirmation raised by checkWatcher; any other dialog falls through to the base
     * class.
     */
    @Override
    public boolean handlePopupButtons(View view, int dialogID, Object attrs)
    {
		switch (dialogID)
		{

			case 37774:
			{
				// Only the positive button saves; any other button in that dialog unchecks the
				// box, undoing the click.
				if ( view.getId() == R.id.i_btn_positive )
				{
			        setCittaOffValue(true);
				} else {
					cbCitta.setChecked(false);  
				}
				return true;
			}
		}
		return super.handlePopupButtons(view, dialogID, attrs);
    }
    

	@Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... params) {
		
    }
	
	/**
	 * Applies the value locally first, so native code and the director change before the server
	 * answers.
	 */
	private void setCittaOffValue(boolean off) {
		setCittaOffParam(off);
		// サーバーにセット
		final boolean setvalue = off;
		SettingThread.updateNagusameCittaOff( off, new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if ( result.success == true ) {
							showDialog(58764, NotificationDialog.makeBundle("", "チッタの設定を保存しました。"));
							
							// Updated only on success, so the next getBody shows the saved value.
							PocketColonyDirector.getInstance().getStartUpAuth().settings.citta_off = setvalue;
							
						} else {
							showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							// setCittaOffParam already stored the new value, so negating it
							// restores the old one: unchecking sends false, and on failure !false
							// = true re-checks the box and resets native code and the director.
							boolean isCittaOff = !PocketColonyDirector.getInstance().isNagusameCittaOff();
							setCittaOffParam(isCittaOff);
					    	cbCitta.setChecked(isCittaOff);
						}
						showLoading(false, "");
					}
				});
			}
		});
		showLoading(true, "");
	}

	private void setCittaOffParam(boolean off) {
		// Native side receives the flag as the text "true" or "false".
		String param = (off == true ?"true":"false");
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_NAGUSAME_CITTA_OFF.value(), param);
		
		PocketColonyDirector.getInstance().setNagusameCittaOff(off);
	}


    
    /**
     * Reads the flag from the server and sets the checkbox from it, unchecking when the result
     * carries no data; error results show a dialog and leave the box unchanged.
     */
    void getNagusameStatus() {
		PocketColonyCompleteListener listener = new PocketColonyCompleteListener()
		{
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if ( result.success == true )
						{
							model = (SettingM.SettingNagusameStatusResultData) result.getResultData();
							if (model != null ) {
								cbCitta.setChecked(model.citta_off);
							} else {
								cbCitta.setChecked(false);
							}
							
						} else {
							showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
						}	
						showLoading(false, "");
					}
				});
				
			}
		};
		SettingThread.getNagusameCitta(listener);	
		showLoading(true, "");
	}
    
}
