/*
 * Settings screen with one checkbox that switches a server-side status value, psa, between 1 and
 * 2. initList fetches the current status; the checkbox then shows checked unless psa is 1. Each
 * click sends the opposite value, and on success stores it in the model and shows one of two
 * notices; on failure the checkbox is reset from the unchanged model. getBody also sets the box
 * from citta_off in the startup data and copies that flag to the director.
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
import jp.elbeza.pocketcolony.service.startup.StartUpAuthM;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil;

public class SettingMyBbsSetupHandler extends AbstractBaseListUIHandler
{
    /**
     * Base font size in design units, scaled by mFactorSW when applied.
     */
    private static final int FONT_SIZE = 25;
    /**
     * Null until the status fetch succeeds; clicks are ignored while it is null or psa is 0.
     */
    private SettingM.SettingMyBbsStatusResultData model = null;
    /**
     * Value sent in the latest request; the completion callback reads this field.
     */
    private int newPsa = 0;
    private CheckBox cbCitta;
    
    /**
     * Maps psa 1 to 2 and 2 to 1; for any other value it returns without sending anything.
     */
    private View.OnClickListener checkWatcher = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// ステータス未取得時は何もしない
			if(model == null || model.psa == 0) {
				return;
			} else if(model.psa == 1) {
				newPsa = 2;
			} else if(model.psa == 2) {
				newPsa = 1;
			} else {
				return;
			}
			
			SettingThread.setMybbsStatus(newPsa, new PocketColonyCompleteListener()
			{
				
				@Override
				public void onCompleteAction(final JsonResultModel result)
				{
					runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							if(result.success == true) {
								// The box is checked for any value but 1. For example, psa 1, then
								// a click, sends 2; on success the box is checked, psa becomes 2
								// and the second notice is shown.
								cbCitta.setChecked(newPsa != 1);
								model.psa = newPsa;
								if(newPsa == 1) {
									showDialog(58764
											, NotificationDialog.makeBundle(""
											,getString(R.string.l_setting_mybbs_dialog1)));
								} else {
									showDialog(58764
											, NotificationDialog.makeBundle(""
											,getString(R.string.l_setting_mybbs_dialog2)));
								}
							} else {
								showDialog(58764
										, NotificationDialog.makeBundle(""
										,ErrorMessageUtil.makeErrorMessage(result)));
								// model.psa was not changed on failure, so this puts the box back
								// to the server's last known state.
								cbCitta.setChecked(model.psa != 1);
							}
							
							showLoading(false, "");
						}
					});
				}
			});
			
			// Loading is shown after the request is started; the UI-thread callback hides it in
			// both outcomes.
			showLoading(true, "");
		}
	};
    
    @Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... params)
    {
    }

    @Override
    public void finalize()
    {
    }

    @Override
    public Bitmap getTitleBitmap()
    {
        return BitmapFactory.decodeResource(getResources(), R.drawable.bbs2_title_setting_mybbs);
    }

    @Override
    public void initList(ListView view, Bundle savedInstance)
    {
    	// Only the status fetch happens here; the list view is not used.
    	getMyBbsStatus();
    }

    @Override
    public View getHeader()
    {
        return null;
    }

    @Override
    public View getFooter()
    {
        return null;
    }

    @Override
    public View getTop() { return null; }

    @Override
    public View getBody(View body)
    {
        setBackgroundColor(-855310);

        mBtnHeaderBack.setVisibility(View.VISIBLE);
        
    	// 開いた時のアニメーション
    	overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        FrameLayout fl = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_setting_mybbssetup, new FrameLayout(getBaseContext()), false);

        // At factor 1.5 the row is 126 px high and the font 37 px (37.5 truncated by the cast).
        int cittaHeight = (int) (84*mFactorSW);
        int fontSize = (int) (FONT_SIZE * mFactorSW);
        View ll_citta; 
        TextView tv;
        ll_citta = fl.findViewById(R.id.i_layout_citta_1);
        LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, ll_citta, cittaHeight);
        StartUpAuthM model = PocketColonyDirector.getInstance().getStartUpAuth();
        // Startup data without settings is treated the same as missing data.
        if(model == null || model.settings == null) {
        	model = null;
        }
        // Defaults to unchecked when no startup data is available.
        boolean cittaOff = false;
        if(model != null) {
        	cittaOff = model.settings.citta_off;
        	PocketColonyDirector.getInstance().setNagusameCittaOff(cittaOff);
        }
        
        cbCitta = (CheckBox)fl.findViewById(R.id.i_checkbox_citta);
        // setChecked does not fire the OnClickListener, so the initial state set next sends no
        // request.
        cbCitta.setOnClickListener(checkWatcher);
        cbCitta.setChecked(cittaOff);
        tv = (TextView)fl.findViewById(R.id.i_txt_citta_1);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        tv = (TextView)fl.findViewById(R.id.i_txt_citta_2);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        
        return fl;
    }
    
    @Override
    public boolean onBackPressed()
    {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        return true;
    }

    @Override
    public View getBottom()
    {
        return null;
    }
    
    @Override
    public boolean handleButtons(View v)
    {
        return false;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}
	
	/**
	 * ナグサメのOFF/ONパラメータ設定処理
	 * @param on
	 */
	private void setCittaOffParam(boolean on)
	{
		String value;
		
        if(on)
        	value = "true";
        else
        	value = "false";
        
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_NAGUSAME_CITTA_OFF.value(), value);
        PocketColonyDirector.getInstance().setNagusameCittaOff(on);
	}
	
	/**
	 * 現在のマイ掲示板のステータスを取得する処理
	 */
	void getMyBbsStatus() {
		// Fetches the current status, stores it in model and sets the checkbox from psa. It runs
		// from initList, and the model is assigned only on success.
		SettingThread.getMybbsStatus(new PocketColonyCompleteListener()
		{
			
			@Override
			public void onCompleteAction(final JsonResultModel result)
			{
				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						if(result.success == true) {
							model = (SettingM.SettingMyBbsStatusResultData) result.getResultData();
							// Same mapping as the click handler: unchecked only for psa 1.
							if(model.psa == 1) {
								cbCitta.setChecked(false);
							} else {
								cbCitta.setChecked(true);
							}
						} else {
							showDialog(58764
									, NotificationDialog.makeBundle(""
									, ErrorMessageUtil.makeErrorMessage(result)));
						}
						
						showLoading(false, "");
					}
				});
			}
		});
		
		// Loading is shown after the request starts; the UI-thread callback hides it whether the
		// fetch succeeds or fails.
		showLoading(true, "");
	}
    
}
