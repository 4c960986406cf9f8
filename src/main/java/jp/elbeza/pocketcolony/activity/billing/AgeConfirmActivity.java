/*
 * Asks the buyer's age before a billing screen opens, then sends them to the matching shop
 * activity. onCreate reads routing flags and serialized purchase data from the launching intent
 * and dims the window behind this screen. If a stored age of 20 or more exists, it skips the
 * dialog; otherwise it inflates and scales the layout. Each age button stores 15, 16 or 20 in
 * preferences and calls goNextPhase, which picks a Google or AU shop class and starts it for a
 * result. onActivityResult then passes chosen result codes back to this screen's caller and
 * finishes whenever a child returns under request code 37745 or 37724.
 */
package jp.elbeza.pocketcolony.activity.billing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AbstractActivity;
import jp.elbeza.pocketcolony.activity.billing.au.AUCampaignTicketShopActivity;
import jp.elbeza.pocketcolony.activity.billing.au.AUCollaboTicketShopActivity;
import jp.elbeza.pocketcolony.activity.billing.au.AUDonaPackActivity;
import jp.elbeza.pocketcolony.activity.billing.au.AUDonaShopActivity;
import jp.elbeza.pocketcolony.activity.billing.au.AUEventShopActivity;
import jp.elbeza.pocketcolony.activity.billing.au.AUTicketShopListActivity;
import jp.elbeza.pocketcolony.activity.billing.google.GoogleCampaignTicketShopActivity;
import jp.elbeza.pocketcolony.activity.billing.google.GoogleCollaboTicketShopActivity;
import jp.elbeza.pocketcolony.activity.billing.google.GoogleDonaPackActivity;
import jp.elbeza.pocketcolony.activity.billing.google.GoogleDonaShopActivity;
import jp.elbeza.pocketcolony.activity.billing.google.GoogleEventShopActivity;
import jp.elbeza.pocketcolony.activity.billing.google.GoogleSubscriptionActivity;
import jp.elbeza.pocketcolony.activity.billing.google.GoogleTicketShopListActivity;
import jp.elbeza.pocketcolony.common.AdjustSDKEventHelper;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.bill.BillM;
import jp.elbeza.pocketcolony.service.plant.PlantM;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.utility.RmpManager;
import jp.elbeza.pocketcolony.utility.ViewUnbindHelper;

public class AgeConfirmActivity extends AbstractActivity
{
    /**
     * Text size as a fraction of display width in pixels; fitLayout multiplies it by 1.1, so a
     * 1080 px wide screen gets (int)(1080*0.039*1.1) = 46 px for the balance counter.
     */
    public static final double FONT_RATE = 0.039;

    /**
     * Boolean extra keys read in onCreate to choose the shop goNextPhase opens; DATA_KEY_B_ROOMINV
     * is read only when a 37724 result arrives, to pick the result code returned to the caller.
     */
    public static final String DATA_KEY_B_DONA           = "data_key_dona";
    public static final String DATA_KEY_B_EVENT          = "data_key_event";
    public static final String DATA_KEY_B_CAMPAIGN       = "data_key_campaign";
	public static final String DATA_KEY_B_COLLABO        = "data_key_collabo";
	public static final String DATA_KEY_B_ROOMINV        = "data_key_room_inv";
    public static final String DATA_KEY_B_DONAPACK       = "data_key_donapack";
    public static final String DATA_KEY_B_SPECIALDONAPACK = "data_key_specialdonapack";
    public static final String DATA_KEY_B_SUBSCRIPTION   = "data_key_subscription";

    /**
     * Age codes sent to the next screen as the "ba_age" extra; they differ from the 15, 16 and 20
     * that handleButtons writes to the "pk_key_bill_age_confirm" preference.
     */
    public final int AGE_UNDER_15 = 1;
    public final int AGE_OVER_16 = 2;
    public final int AGE_OVER_20 = 3;
    private RmpManager  rmpManager;
    protected ImageCacheManager imageManager;
    /**
     * Routing flags copied from intent extras; goNextPhase tests them in a fixed order, so when
     * several are true the earliest tested one wins, e.g. dona shop before subscription before
     * event.
     */
    private boolean isDonaShop = false;
    private boolean isFromDonaNotEnough = false;
    private boolean isEvent = false;
    private boolean isCampaign = false;
	private boolean isCollabo = false;
    private boolean isOtonaPack = false;
	private boolean isDonaPack = false;
	private boolean isSpecialDonaPack = false;
	private boolean isSubscription = false;
    private View    bannerView = null;
    private FrameLayout background;

    /**
     * Scale from the 640-wide design grid to the real screen width; fitLayout sets it before
     * computing any size.
     */
    private double mFactorSW = 0.0;

    /**
     * Purchase payload forwarded to the event and dona pack screens; onCreate may assign it up to
     * three times and the last present key wins, so a special dona pack key replaces a dona pack
     * or purchase value.
     */
    private PlantM.Data data = null;
    /**
     * Subscription payload, forwarded unchanged to the subscription screen.
     */
    private BillM.Data   info = null;


    public AgeConfirmActivity()
    {
        Log.w( "AgeConfirmActivity", "AgeConfirmActivity::alloc" );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        // Each field is read only when its key is present, so absent keys keep the defaults of
        // false and null.
        if (this.getIntent() != null)
        {
            if (this.getIntent().getExtras().containsKey( DATA_KEY_B_DONA )) {
				isDonaShop = this.getIntent().getExtras().getBoolean( DATA_KEY_B_DONA, false );
			}
			if (this.getIntent().getExtras().containsKey( "ba_dona_not_enough" )) {
				// Forwarded to the dona shop, event, campaign, collabo and default ticket screens,
				// but not to the subscription or dona pack screens.
				isFromDonaNotEnough = this.getIntent().getExtras().getBoolean( "ba_dona_not_enough", false );
			}
			if (this.getIntent().getExtras().containsKey( DATA_KEY_B_EVENT )) {
				isEvent = this.getIntent().getExtras().getBoolean( DATA_KEY_B_EVENT, false );
			}
            if (this.getIntent().getExtras().containsKey( "ba_o_purchase" ))
            {
                // The otonapack test reads purchaseInfo.itemtype, so a purchase extra must carry
                // both; isOtonaPack is forwarded only on the event route.
                this.data = (PlantM.Data)this.getIntent().getSerializableExtra( "ba_o_purchase" );
                if (this.data.purchaseInfo.itemtype.equals( "otonapack" )) {
                    this.isOtonaPack = true;
                }
            }
            if (this.getIntent().getExtras().containsKey( DATA_KEY_B_CAMPAIGN )) {
                isCampaign = this.getIntent().getExtras().getBoolean( DATA_KEY_B_CAMPAIGN );
            }
            if (this.getIntent().getExtras().containsKey( DATA_KEY_B_COLLABO )) {
                isCollabo = this.getIntent().getExtras().getBoolean( DATA_KEY_B_COLLABO );
            }
			if (this.getIntent().getExtras().containsKey( DATA_KEY_B_DONAPACK ))
			{
                isDonaPack = this.getIntent().getExtras().getBoolean( DATA_KEY_B_DONAPACK );
				this.data = (PlantM.Data)this.getIntent().getSerializableExtra( "ba_o_donapack" );
			}
			if (this.getIntent().getExtras().containsKey( DATA_KEY_B_SPECIALDONAPACK ))
			{
				isSpecialDonaPack = this.getIntent().getExtras().getBoolean( DATA_KEY_B_SPECIALDONAPACK );
				this.data = (PlantM.Data)this.getIntent().getSerializableExtra( "ba_o_specialdonapack" );
			}
			if (this.getIntent().getExtras().containsKey( DATA_KEY_B_SUBSCRIPTION ))
			{
				isSubscription = this.getIntent().getExtras().getBoolean( DATA_KEY_B_SUBSCRIPTION );
				this.info = (BillM.Data)this.getIntent().getSerializableExtra( "ba_o_subscription" );
			}
        }

        // requestWindowFeature must run before setContentView; the fresh LayoutParams replace the
        // window attributes and dim what lies behind with a dim amount of 0.8.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount=0.8f;
        getWindow().setAttributes(lp);
        
        // Only a stored age of 20 or more skips the dialog; a stored 15 or 16 still shows it, so
        // those users choose again on each visit. The skip path calls goNextPhase with AGE_OVER_20
        // and builds no layout.
        if(ResourcesUtil.isContainPreference("pk_key_bill_age_confirm")){
        	if(ResourcesUtil.loadIntPreference("pk_key_bill_age_confirm", 0) >= 20){
        		// No content view is set on this path, so rmpManager stays null and findViewById
        		// returns null.
        		goNextPhase(AGE_OVER_20);
        		return;
        	}
        }
        // Order matters: fitLayout and init look up views and use imageManager, so the content
        // view and image manager must exist first.
        this.setContentView( R.layout.scr_act_age_confirm_v2 );
    	this.rmpManager = new RmpManager( this, getWindow() );
    	imageManager = ImageCacheManager.getInstance(this);
    	fitLayout();
    	init();
    }
    
    private void init(){
        // Collabo routes show the collabo ticket balance in the header counter; every other route
        // shows the dona balance.
        if( isCollabo )
        {
            ((TextView)this.findViewById(R.id.i_txt_total_dona)).setText( String.valueOf(PocketColonyDirector.getInstance().getTotalCollaboTicket()) );
        }
        else
        {
            ((TextView)this.findViewById(R.id.i_txt_total_dona)).setText( String.valueOf(PocketColonyDirector.getInstance().getTotalDona()) );
        }
    }



    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // rmpManager is null when onCreate took the stored-age shortcut, which never creates it.
        if (this.rmpManager != null)
        {
            this.rmpManager.clear();
            this.rmpManager = null;
        }
        
        ViewUnbindHelper.unbindReferences( this.background );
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
    public void handleButtons( View view )
    {
        // Each age button saves its threshold before navigating so a later onCreate can read it;
        // close only finishes. super.handleButtons runs for every id after the switch.
        switch ( view.getId() )
        {
            case R.id.i_btn_close:
                finish();
                break;
            case R.id.i_btn_age_under_15:
    			ResourcesUtil.saveIntPreference("pk_key_bill_age_confirm", 15);
                goNextPhase( AGE_UNDER_15 );
                break;
            case R.id.i_btn_age_over_16:
    			ResourcesUtil.saveIntPreference("pk_key_bill_age_confirm", 16);
                goNextPhase( AGE_OVER_16 );
                break;
            case R.id.i_btn_age_over_20:
    			ResourcesUtil.saveIntPreference("pk_key_bill_age_confirm", 20);
                goNextPhase( AGE_OVER_20 );
                break;

        }

        super.handleButtons( view );
    }
    
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Results from screens started with 37745: codes 16 and 28 are returned to this screen's
        // caller unchanged, and any other code just finishes without setting a result; e.g. a
        // child returning 28 makes this activity return 28.
        if ( requestCode == 37745 ) {
            if ( resultCode != 16 ) {
                if ( resultCode == 28 ) {
                    this.setResult( 28 );
                    this.finish();
                }
                else {
                    this.finish();
                }
            }
            else {
                this.setResult( 16 );
                this.finish();
            }
        }
		else if (requestCode == 37724)
		{
			// Results from 37724 screens ignore the child's code: the caller gets 1 when it
			// launched this screen with DATA_KEY_B_ROOMINV true, otherwise 0.
			this.setResult( this.getIntent().getBooleanExtra(DATA_KEY_B_ROOMINV, false)?1:0 );
			this.finish();
		}
        // Runs for every request code, after any finish above; unknown codes reach only this call.
        super.onActivityResult( requestCode, resultCode, data );
    }
    
    //------------------------------------------------------------------------------
    // リストアイテムをタッチした際のイベント処理
    //------------------------------------------------------------------------------
    private void goNextPhase( int age )
    {
        // Subscription, event and both dona pack branches start their screen with 37745 and
        // CLEAR_TOP|SINGLE_TOP and return early. Dona shop, campaign, collabo and the default
        // ticket list fall through to the shared tail, which uses 37724.
        Intent intent;

        if( isDonaShop )
		{
            AdjustSDKEventHelper.getInstance().adjustSdkSendKpiPageViewDonaShop();
			// The Google class is used only when APPID equals APPID_GOOGLEMARKET, and any other
			// value selects the AU class; the same test repeats in each store-specific branch
			// below.
			if( this.getString(R.string.APPID).equals(this.getString(R.string.APPID_GOOGLEMARKET)) ){
				intent = new Intent( this, GoogleDonaShopActivity.class );
			}else{
				intent = new Intent( this, AUDonaShopActivity.class );
			}
			// Forwards the caller's hide-subscription-banner flag, defaulting to false when
			// absent.
			intent.putExtra( "ba_b_hidesubsbanner", this.getIntent().getExtras().getBoolean( "ba_b_hidesubsbanner", false) );
			
		}
		else if (this.isSubscription)
		{
			// The subscription screen has no AU counterpart here and opens whatever APPID is.
			intent = new Intent( this, GoogleSubscriptionActivity.class );
			intent.putExtra( "ba_age", age );
			intent.putExtra( "ba_o_subscription", this.info );
			intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
			this.startActivityForResult( intent, 37745 );
			return;
		}
        else if ( this.isEvent )
        {
            if( this.getString(R.string.APPID).equals(this.getString(R.string.APPID_GOOGLEMARKET)) ){
                intent = new Intent( this, GoogleEventShopActivity.class );
            }else{
                intent = new Intent( this, AUEventShopActivity.class );
            }
    		// isOtonaPack was set in onCreate from the purchase item type; only this route passes
    		// it on.
    		if (isOtonaPack)
				intent.putExtra( "ba_b_otonapack", true );
    		
            intent.putExtra( "ba_age", age );
            intent.putExtra( "ba_dona_not_enough", this.isFromDonaNotEnough );
            intent.putExtra( "ba_o_purchase", this.data );
            intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );

            // After the event shop starts, the dialog's background layout is hidden; the null
            // check covers the stored-age path.
            this.startActivityForResult( intent, 37745 );
            View bg = this.findViewById( R.id.i_lay_bg );
            if( bg != null ) bg.setVisibility( View.GONE );

            return;
        }
		else if (this.isCampaign)
		{
            if( this.getString(R.string.APPID).equals(this.getString(R.string.APPID_GOOGLEMARKET)) ){
			    intent = new Intent( this, GoogleCampaignTicketShopActivity.class );
            }else{
                intent = new Intent( this, AUCampaignTicketShopActivity.class );
            }
		}
        else if (this.isCollabo)
        {
            if( this.getString(R.string.APPID).equals(this.getString(R.string.APPID_GOOGLEMARKET)) ){
                intent = new Intent( this, GoogleCollaboTicketShopActivity.class );
            }else{
                intent = new Intent( this, AUCollaboTicketShopActivity.class );
            }
        }
		else if (this.isDonaPack)
		{
            if( this.getString(R.string.APPID).equals(this.getString(R.string.APPID_GOOGLEMARKET)) ){
                intent = new Intent( this, GoogleDonaPackActivity.class );
            }else{
                intent = new Intent( this, AUDonaPackActivity.class );
            }
			// Dona pack and special dona pack use the same target classes and differ only in the
			// extra key that carries data.
			intent.putExtra( "ba_age", age );
			intent.putExtra( "ba_o_donapack", this.data );
			intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
			this.startActivityForResult( intent, 37745 );
			return;
		}
		else if (this.isSpecialDonaPack)
		{
            if( this.getString(R.string.APPID).equals(this.getString(R.string.APPID_GOOGLEMARKET)) ){
                intent = new Intent( this, GoogleDonaPackActivity.class );
            }else{
                intent = new Intent( this, AUDonaPackActivity.class );
            }
			intent.putExtra( "ba_age", age );
			intent.putExtra( "ba_o_specialdonapack", this.data );
			intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
			this.startActivityForResult( intent, 37745 );
			return;
		}
        else if(this.isSubscription) {
            JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_SUBSCRIPTION.value(), "" );

            this.finish();
            return;
        }
        else
        {
            if( this.getString(R.string.APPID).equals(this.getString(R.string.APPID_GOOGLEMARKET)) ){
                intent = new Intent( this, GoogleTicketShopListActivity.class );
            }else{
                intent = new Intent( this, AUTicketShopListActivity.class );
            }
        }
        // Shared tail for the fall-through branches; their results come back under 37724.
        intent.putExtra( "ba_age", age );
        intent.putExtra( "ba_dona_not_enough", this.isFromDonaNotEnough );
        this.startActivityForResult( intent, 37724 );

    }

    //------------------------------------------------------------------------------
    // レイアウト調整
    //------------------------------------------------------------------------------
    private void fitLayout(){
		// All sizes are design pixels on a 640-wide grid times mFactorSW, truncated by the int
		// cast. E.g. on a 1080 px wide screen mFactorSW = 1.6875, so the 920 dialog height becomes
		// 1552 and the 67 header becomes 113.
		int displaywidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		int displayheight = PC_Variables.getDisplayMetrics(null).screenHeight;
    	//アイテムの各ファクター
		this.mFactorSW = (double)PC_Variables.getDisplayMetrics(null).screenWidth/(double)640;

    	{
    		LayoutUtil.setHeight(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_lay_age_confirm), (int)((920)*mFactorSW) );
    		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_lay_header), (int)(6*mFactorSW), (int)(0*mFactorSW), -100000, -100000, (int)(628*mFactorSW), (int)(67*mFactorSW));
    		LayoutUtil.setHeight(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_img_title), (int)(67*mFactorSW) );
            imageManager.findFromLocal( PC_ItemFolderPolicy.getImagePathAgeConfirmV2("header_neneri"), (ImageView)this.findViewById(R.id.i_img_title), false );
            LayoutUtil.setPositionAndSize( LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_txt_total_dona),
                    (int)(77 * mFactorSW), (int)(15 * mFactorSW), (int)(103 * mFactorSW), (int)(38 * mFactorSW) );
            ((TextView)this.findViewById(R.id.i_txt_total_dona)).setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)(displaywidth*FONT_RATE*1.1) );
            View closeBtn = this.findViewById(R.id.i_btn_close);
            // Collabo uses a drawable close button with its own size and margins; other routes
            // load the close image from the dona shop folder into the same view.
            if( this.isCollabo )
            {
                closeBtn.setBackgroundResource( R.drawable.btn_pop_close_collabo_x );
                LayoutUtil.setSize( LayoutUtil.LayoutType.FRAME, closeBtn, (int)(70 * mFactorSW), (int)(75 * mFactorSW) );
                LayoutUtil.setMargin( LayoutUtil.LayoutType.FRAME, closeBtn,
                        -100000, -100000, (int)(-1 * mFactorSW), (int)(-6 * mFactorSW) );
            }
            else
            {
                LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_btn_close), -100000, (int)(14*mFactorSW), (int)(26*mFactorSW), -100000, (int)(44*mFactorSW), (int)(44*mFactorSW));
                imageManager.findFromLocal( PC_ItemFolderPolicy.getImagePathDonaShopV3("btn_x"), (ImageView)this.findViewById(R.id.i_btn_close), false );

            }

    		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_lay_donashop_bg), (int)(6*mFactorSW), (int)(63*mFactorSW), -100000, -100000, (int)(628*mFactorSW), (int)(823*mFactorSW));
    
            // bannerView must be set before dispShopTopBanner, whose failure callback hides it.
            bannerView = this.findViewById(R.id.i_lay_banner);
            LayoutUtil.setMargin( LayoutUtil.LayoutType.LINEAR, this.findViewById(R.id.i_lay_banner), (int)(4*mFactorSW), (int)(0*mFactorSW), (int)(4*mFactorSW), (int)(0*mFactorSW) );
            LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, this.findViewById(R.id.i_lay_banner), (int)(190*mFactorSW));
            LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_img_banner_bg), (int)(564*mFactorSW), (int)(174*mFactorSW));
            LayoutUtil.setMargin( LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_img_banner_bg), -100000, (int)(8*mFactorSW), -100000, -100000 );
            LayoutUtil.setMargin( LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_img_dona_banner), (int)(9*mFactorSW), (int)(9*mFactorSW), (int)(9*mFactorSW), (int)(9*mFactorSW) );
            
            dispShopTopBanner();
            
    		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_lay_bottom), (int)(6*mFactorSW), (int)(885*mFactorSW), -100000, -100000, (int)(628*mFactorSW), (int)(34*mFactorSW));
    		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_img_bottom), (int)(628*mFactorSW), (int)(34*mFactorSW) );
            imageManager.findFromLocal( PC_ItemFolderPolicy.getImagePathAgeConfirmV2("footer"), (ImageView)this.findViewById(R.id.i_img_bottom), false );

            LayoutUtil.setMargin( LayoutUtil.LayoutType.LINEAR, this.findViewById( R.id.i_lay_list ), (int)(4 * mFactorSW), (int)(3 * mFactorSW), (int)(4 * mFactorSW), (int)(1 * mFactorSW) );
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, this.findViewById(R.id.i_img_notice_1), (int)(20*mFactorSW), (int)(5*mFactorSW), -100000, (int)(5*mFactorSW), (int)(578*mFactorSW), (int)(80*mFactorSW) );
            imageManager.findFromLocal( PC_ItemFolderPolicy.getImagePathAgeConfirmV2("img_caution_nenrei_"), (ImageView)this.findViewById(R.id.i_img_notice_1), false );
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, this.findViewById(R.id.i_img_notice_2), (int)(53*mFactorSW), (int)(12*mFactorSW), -100000, (int)(5*mFactorSW), (int)(511*mFactorSW), (int)(66*mFactorSW) );
            imageManager.findFromLocal( PC_ItemFolderPolicy.getImagePathAgeConfirmV2("img_caution02_nenrei_"), (ImageView)this.findViewById(R.id.i_img_notice_2), false );

            // The three age rows share one size and top margin, as do their caption images and
            // buttons below; the rows differ only in the images loaded into them.
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, this.findViewById(R.id.i_lay_list_1), -100000, (int)(5*mFactorSW), -100000, -100000, (int)(586*mFactorSW), (int)(146*mFactorSW));
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, this.findViewById(R.id.i_lay_list_2), -100000, (int)(5*mFactorSW), -100000, -100000, (int)(586*mFactorSW), (int)(146*mFactorSW));
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, this.findViewById(R.id.i_lay_list_3), -100000, (int)(5*mFactorSW), -100000, -100000, (int)(586*mFactorSW), (int)(146*mFactorSW));

            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_lay_list_1_comment), -100000, (int)(105*mFactorSW), -100000, -100000, (int)(193*mFactorSW), (int)(20*mFactorSW));
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_lay_list_2_comment), -100000, (int)(105*mFactorSW), -100000, -100000, (int)(193*mFactorSW), (int)(20*mFactorSW));
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_lay_list_3_comment), -100000, (int)(105*mFactorSW), -100000, -100000, (int)(193*mFactorSW), (int)(20*mFactorSW));
            
            imageManager.findFromLocal( PC_ItemFolderPolicy.getImagePathAgeConfirmV2("img_nenrei_15"), (ImageView)this.findViewById(R.id.i_lay_list_1_comment), false );
            imageManager.findFromLocal( PC_ItemFolderPolicy.getImagePathAgeConfirmV2("img_nenrei_16"), (ImageView)this.findViewById(R.id.i_lay_list_2_comment), false );
            imageManager.findFromLocal( PC_ItemFolderPolicy.getImagePathAgeConfirmV2("img_nenrei_20"), (ImageView)this.findViewById(R.id.i_lay_list_3_comment), false );
            
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_btn_age_under_15), -100000, (int)(22*mFactorSW), -100000, -100000, (int)(378*mFactorSW), (int)(74*mFactorSW));
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_btn_age_over_16),  -100000, (int)(22*mFactorSW), -100000, -100000, (int)(378*mFactorSW), (int)(74*mFactorSW));
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_btn_age_over_20),  -100000, (int)(22*mFactorSW), -100000, -100000, (int)(378*mFactorSW), (int)(74*mFactorSW));
    	}
        
    }
    
    private void dispShopTopBanner(){
		// Uses the non-caching load with a listener in which only the failure callback acts; it
		// relies on bannerView having been set in fitLayout.
		ImageView imgView = (ImageView)findViewById(R.id.i_img_dona_banner);
        
		// hide the whole banner area when the banner image cannot be loaded
		imageManager.findFromLocalWithoutCache(PC_ItemFolderPolicy.donaAgeConfirmV2BannerPng(), imgView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        bannerView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap originImg) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                }
		);
    }
}
