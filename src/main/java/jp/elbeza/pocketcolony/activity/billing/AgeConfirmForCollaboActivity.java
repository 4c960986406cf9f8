/*
 * Shows an age-selection popup before the collaboration ticket shop, saves the chosen age as 15,
 * 16 or 20 in the "pk_key_bill_age_confirm" preference, and opens the shop. If that preference
 * already holds 20 or more, onCreate goes to the shop at once without building the popup.
 * goNextPhase picks the Google shop or the AU shop by the APPID string, passes "collabo_schid" and
 * an age code as "ba_age", and finishes this activity. The layout is sized in fitLayout by scaling
 * design values from a 640-pixel-wide screen.
 */
package jp.elbeza.pocketcolony.activity.billing;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AbstractActivity;
import jp.elbeza.pocketcolony.activity.billing.au.AUCollaboTicketShopActivity;
import jp.elbeza.pocketcolony.activity.billing.google.GoogleCollaboTicketShopActivity;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.utility.RmpManager;
import jp.elbeza.pocketcolony.utility.ViewUnbindHelper;

public class AgeConfirmForCollaboActivity  extends AbstractActivity {
	
    /**
     * Set only on the path that shows the popup; when onCreate skips to the shop it stays null.
     */
    private ImageCacheManager imageManager;
	
    /**
     * Root frame found and sized in fitLayout; onDestroy hands it to ViewUnbindHelper, so on the
     * skip path null is passed there.
     */
    private FrameLayout background;
    
	/**
	 * Screen width divided by 640, so a 1080-pixel-wide screen gives 1.6875; every size in
	 * fitLayout multiplies a design value by it.
	 */
	private double mFactorSW = 0;
	
    private RmpManager rmpManager;
    
    /**
     * Read from the "collabo_schid" extra, 0 when absent, and passed unchanged to the shop.
     */
    private int schid = 0;
    
    
    // ========================================================================
    // Constants
    // ========================================================================

    public final int AGE_UNDER_15 = 1;
    /**
     * With AGE_UNDER_15 these codes 1, 2 and 3 go to the shop as "ba_age"; they are not the ages
     * 15, 16 and 20 saved in the preference.
     */
    public final int AGE_OVER_16 = 2;
    public final int AGE_OVER_20 = 3;

    // ========================================================================
    // Initialize
    // ========================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // dim screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A fresh LayoutParams replaces the window attributes, keeping only the dim-behind flag
        // with 0.8 dimming on top of defaults.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.8f;
        getWindow().setAttributes(lp);
        
        setContentView(R.layout.scr_act_age_confirm);
        
        // Created once per activity and cleared in onDestroy.
        rmpManager = new RmpManager( this, getWindow());
        
        if (getIntent().getExtras() != null) {
        	schid = getIntent().getIntExtra("collabo_schid", 0);
        }
        
        // age already confirmed as 20 or over: skip straight to the shop
        if ( ResourcesUtil.isContainPreference("pk_key_bill_age_confirm") &&
                ResourcesUtil.loadIntPreference("pk_key_bill_age_confirm", 0) >= 20 )
            {
            // goNextPhase has already called finish; the return keeps fitLayout and init from
            // running on a closing activity.
            goNextPhase(AGE_OVER_20);
            return;
            }  

        imageManager = ImageCacheManager.getInstance(this);
        fitLayout();
        
        init();
    }
    
    /**
     * Runs after fitLayout so the scaled text size is already set when the collabo ticket total is
     * written into i_txt_dona.
     */
    private void init(){
        
        ((TextView)findViewById(R.id.i_txt_dona)).setTextColor(Color.parseColor("#CC911A"));
        ((TextView)findViewById(R.id.i_txt_dona)).setText(String.valueOf(PocketColonyDirector.getInstance().getTotalCollaboTicket()));
    }


    @Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		if (rmpManager != null)
		{
			rmpManager.clear();
			rmpManager = null;
		}
		
		ViewUnbindHelper.unbindReferences(background);
	}

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onUserLeaveHint()
    {
        super.onUserLeaveHint();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void handleButtons(View v){
        
        // Each age button stores its age before leaving, so a later launch with 20 stored skips
        // the popup while 15 or 16 shows it again.
        switch (v.getId()) {
            
        case R.id.i_btn_age_under_15:
            ResourcesUtil.saveIntPreference("pk_key_bill_age_confirm", 15);
            goNextPhase(AGE_UNDER_15);
            break;
        case R.id.i_btn_age_over_16:
            ResourcesUtil.saveIntPreference("pk_key_bill_age_confirm", 16);
            goNextPhase(AGE_OVER_16);
            break;
        case R.id.i_btn_age_over_20:
            ResourcesUtil.saveIntPreference("pk_key_bill_age_confirm", 20);
            goNextPhase(AGE_OVER_20);
            break;
        case R.id.i_btn_confirm:
            finish();
            break;

        default:
            break;
        }
        
        // Reached for every button, including after finish has been requested.
        super.handleButtons(v);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// forward a completed billing result to the caller
		if ( requestCode == 37745 && resultCode == 16 ) {
		    // Only request 37745 with result 16 is passed back; every other result still finishes
		    // without setting one.
		    setResult(16);
		}
		finish();
        super.onActivityResult(requestCode, resultCode, data);
	}

	private void goNextPhase( int birth_age ){
		
		Intent i = null;
		
		// Any APPID other than the Google market value goes to the AU shop.
		if( getString(R.string.APPID).equals(getString(R.string.APPID_GOOGLEMARKET)) ){
			i = new Intent(this, GoogleCollaboTicketShopActivity.class);
		}
		else {
			i = new Intent(this, AUCollaboTicketShopActivity.class);
		}
		
		i.putExtra( "collabo_schid", schid );
		i.putExtra("ba_age", birth_age);
		startActivity(i);
		
		// Finishing after startActivity removes the popup, so leaving the shop does not return
		// here.
		finish();
	}

	// ========================================================================
	// resize layout
	// ========================================================================
	
    
    private void fitLayout(){

        // With a 720-pixel width the factor is 1.125, giving the background 657 by 972 pixels from
        // 584 by 864.
        mFactorSW  = (double)PC_Variables.getDisplayMetrics(this).screenWidth  / 640.0;
		
		background = (FrameLayout)findViewById(R.id.i_lay_age_confirm);

		LayoutUtil.setSize( LayoutUtil.LayoutType.FRAME, background, (int)(584.0 * mFactorSW) , (int)(864.0 * mFactorSW) );
        
		View bgiTicket = findViewById(R.id.i_lay_bgi_ticket); 
        LayoutUtil.setSize( LayoutUtil.LayoutType.FRAME, bgiTicket, (int)(160.0 * mFactorSW) , (int)(40.0 * mFactorSW) );
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, bgiTicket, (int)(5 * mFactorSW), (int)(5 * mFactorSW), 0, 0);

        TextView txtDona = (TextView)findViewById(R.id.i_txt_dona);
        txtDona.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(25.0 * mFactorSW));
        LayoutUtil.setMargin( LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_dona), (int)(70 * mFactorSW) , (int)(7 * mFactorSW), -100000, -100000 );

        View ageBtn = findViewById(R.id.i_btn_age_under_15);
        // The first button gets 330 design pixels in the position argument where the next two get
        // 74; all three are 374 by 74.
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, ageBtn, -100000, (int)(330.0 * mFactorSW) , (int)(374.0 * mFactorSW) , (int)(74.0 * mFactorSW));
        
        ageBtn = findViewById(R.id.i_btn_age_over_16);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, ageBtn, -100000, (int)(74.0 * mFactorSW) , (int)(374.0 * mFactorSW) , (int)(74.0 * mFactorSW));
        ageBtn = findViewById(R.id.i_btn_age_over_20);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, ageBtn, -100000, (int)(74.0 * mFactorSW) , (int)(374.0 * mFactorSW) , (int)(74.0 * mFactorSW));

        View closeBtn = findViewById(R.id.i_btn_confirm);
        // The close button uses the collabo close image at 82 by 83, with small negative margins.
        closeBtn.setBackgroundResource(R.drawable.btn_pop_close_collabo_x);
        LayoutUtil.setSize( LayoutUtil.LayoutType.FRAME, closeBtn , (int)(82.0 * mFactorSW), (int)(83.0 * mFactorSW) );
        LayoutUtil.setMargin( LayoutUtil.LayoutType.FRAME, closeBtn , -100000, -100000, (int)(-1 * mFactorSW) , (int)(-6 * mFactorSW) );
        
    }
    
}
