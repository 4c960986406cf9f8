/*
 * Shows a code fetched from the server on a settings screen and lets the user copy it. initList
 * looks up the code view and starts _getCode, whose callback runs on the UI thread, stores the
 * response in model and writes model.mycode into tvcode. The copy button later reads model again
 * to put the code on the clipboard and confirm with a notification dialog. Only getBody builds
 * content: header, top, bottom and footer return null, and back navigation finishes with a reverse
 * slide.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.util.ClipboardUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.service.event.EventM;
import jp.elbeza.pocketcolony.service.event.EventThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;

public class SettingMyCodeHandler extends AbstractBaseListUIHandler {

	
    /**
     * Base font size before scaling; getBody multiplies it by mFactorSW and applies it in pixels,
     * e.g. a factor of 0.8 gives (int) 20.0 = 20 px.
     */
    public static final int FONT_SIZE = 25;    
    private TextView tvcode;
    /**
     * Set only by a successful _getCode response and stays null until then, which copyMyCode
     * relies on.
     */
    private EventM.InvitaionMyCodeResultData model;

    /*
     *  title bitmap image
     */
	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_mycode);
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
    public View getBottom() { return null; }

    @Override
    public View getBody(View listView) {
        setBackgroundColor(0xFFF2F2F2);

        // header
        mBtnHeaderBack.setVisibility(View.VISIBLE);

        
        // main
        FrameLayout main = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_setting_mycode, new FrameLayout(getBaseContext()), false);
        
        // Scaled pixel sizes; the int casts truncate, so with mFactorSW 0.5 the row height is 42
        // and the font 12.
        int btnHeight0 = (int) (84 * mFactorSW);
        int fontSize = (int) (FONT_SIZE * mFactorSW);
        
		TextView lb = (TextView)main.findViewById(R.id.i_lb_txt_code);
		lb.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		

		tvcode = (TextView)main.findViewById(R.id.i_txt_code);
		tvcode.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        // Fixes the height of the code text row so it matches the scaled row height.
        LayoutUtil.setHeight(LayoutType.LINEAR, tvcode, btnHeight0);
        
       
		((TextView)main.findViewById(R.id.i_lb_mycode_notice)).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		
		
		
		Button btnCopy = (Button)main.findViewById(R.id.i_btn_copy);
        // Sizes the copy button to 602 by 92 design units, scaled the same way as the text.
        LayoutUtil.setSize(LayoutType.LINEAR, btnCopy, (int) (602 * mFactorSW), (int) (92 * mFactorSW));

        btnCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				copyMyCode();
			}
		});
        
        
        return main;
		
		
    	
    }
	
	/**
	 * If no code has loaded yet, model is null, model.mycode throws, and the catch returns without
	 * showing a dialog; any clipboard failure also ends here silently.
	 */
	public void copyMyCode() {
		try {
			ClipboardUtil.setText(this.getActivity(), model.mycode);
		} catch(Exception e) {
			return;
		}
		Bundle bundle = NotificationDialog.makeBundle(
				"",
				getString(R.string.p_setting_mycode_3));
		// The confirmation dialog is only reached when the clipboard write did not throw.
		showDialog(58764, bundle);
	}
	

    @Override
    public View getFooter() {
        return null;
    }

    @Override
    public void finalize() {
        
    }

    @Override
    public void initList(ListView listView, Bundle extras) {
        // Enter animation for this screen; onBackPressed plays the opposite slide when leaving.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		// Looked up again through the activity, replacing the reference from getBody; the response
		// callback writes into whichever view this finds.
		tvcode = (TextView)findViewById(R.id.i_txt_code);
		
		_getCode();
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
	

	/**
	 * Starts the request and shows the loading indicator; the listener hides it again in both the
	 * success and the error branch.
	 */
	private void _getCode()
	{
		PocketColonyCompleteListener listener = new PocketColonyCompleteListener()
		{
			@Override
			public void onCompleteAction(final JsonResultModel result)
			{
				// The completion callback may arrive off the UI thread, so every view update is
				// posted back with runOnUiThread.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if ( result.success == true )
						{
							// The result data is cast to the invitation type; copyMyCode depends
							// on this assignment happening first.
							model = (EventM.InvitaionMyCodeResultData) result.getResultData();
							tvcode.setText(model.mycode);
						}
						else
						{
							// On failure the code view is left as it was and the error text built
							// from the result is shown instead.
							Bundle bundle = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
							showDialog(58764, bundle);
						}
						
						showLoading(false, "");
					}
				});
			}
		};
		
		EventThread.invitaionMyCode(listener);
		showLoading(true, "");

	}
	

}
