/*
 * Base activity for billing screens: onCreate dims the window, reads the "ba_age" extra into age,
 * loads the APPID string and gets the image cache. Subclasses fill in empty hooks; init runs
 * fitLayout, initInApp and fetchItemList in that order, and onDestroy calls destroyInApp. It also
 * offers a child-lock popup, link dialogs for two info buttons, handling of a dona stage message
 * that stores premium data in PocketColonyDirector, and stage-number lookups for rank icons and
 * names.
 */
package jp.elbeza.pocketcolony.activity.billing;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.Random;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AbstractActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.util.JsonUtil;
import jp.elbeza.pocketcolony.jni.data.DownloadM;
import jp.elbeza.pocketcolony.service.common.CommonMessageM;
import jp.elbeza.pocketcolony.service.startup.DonaPremiumM;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;

public class BillingCommonActivity extends AbstractActivity {


    //***************************************
    // const
    //***************************************
	protected final int REQ_CODE_IS_CHILD_LOCK = 11;
	protected final int E_CODE_OVER_LIMIT = -3;
	
	
    //***************************************
    // variable
    //***************************************
    
    protected String localAppId;
    
    /**
     * Stays 0 unless the extras hold "ba_age"; coming from AgeConfirmForCollaboActivity it is one
     * of the codes 1 to 3.
     */
    protected int age = 0;

    protected ImageCacheManager imageManager;

    //***************************************
    // onCreate
    //***************************************
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // dim screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.80f;
        getWindow().setAttributes(lp);
        
        if ( getIntent().getExtras() != null && getIntent().getExtras().containsKey("ba_age") ) {
            age = getIntent().getExtras().getInt("ba_age");
        }
        
        // Kept for subclasses, for example to tell store builds apart.
        localAppId = getString(R.string.APPID);	//get local AppID
        
        // allocate/restore cache manager
        imageManager = ImageCacheManager.getInstance(this);
       
    }
    
    //***************************************
    // listener
    //***************************************
    
    @Override
    protected void handlePopupButtons(View v, int snsType, Object data)
    {
    	// A switch with only a default; the only action is finish when the negative button of the
    	// child-lock popup is pressed, and other popups and buttons do nothing here.
    	switch (snsType)
        {
        default:
            if(snsType == REQ_CODE_IS_CHILD_LOCK) {
                if(v.getId() == R.id.i_btn_negative){
                    finish();
                }
            }
            break;
        }
    }
    
    @Override
	public void handleButtons(View v) {
    	
    	// Stays empty for any button other than i_btn_tokutei and i_btn_shikin.
    	String url = "";
    	
    	if(v.getId()==R.id.i_btn_tokutei){
    		url = getString(R.string.l_link_specific);
    	}else if(v.getId()==R.id.i_btn_shikin){
    		url = getString(R.string.l_link_funds);
    	}

		// No dialog is shown while the activity is finishing; "from_donashop" is always true here.
		if (!isFinishing()) {
			Bundle b = new Bundle();
			b.putString("url", url);
			b.putBoolean("from_donashop", true);
			// URL link dialog
			showDialog(58807, b);
		}
	}
    
    /**
     * Not called from onCreate here, so a subclass must call it; layout comes first, then billing
     * setup, then the item fetch, and the base versions of all three do nothing.
     */
    protected void init(){

        fitLayout();
        initInApp();
        fetchItemList();
    }
    
    protected void fitLayout() {
        
    }

    /**
     * closeBehavior is ignored; every close just finishes.
     */
    @Override
	protected void closeActivity(int closeBehavior){

        finish();
	}
    
    protected void initInApp(){
        
    }
    
    protected void fetchItemList(){
        
    }
    
    protected void execInApp(){
    	
    }

    protected void checkChildLock(){
        
        // The popup appears only when startup settings exist and childlockpasscode is non-empty;
        // otherwise nothing happens.
        if( PocketColonyDirector.getInstance().getStartUpAuth().settings != null &&
                !TextUtils.isEmpty(PocketColonyDirector.getInstance().getStartUpAuth().settings.childlockpasscode)) {
            
            String strConfirm = "";
            strConfirm = getString(R.string.m_age_limit_child_lock);
            
            Bundle b = NotificationDialog.makeBundle("",  strConfirm , 1, REQ_CODE_IS_CHILD_LOCK);
            b.putStringArray("buttonNames", new String[]{getResources().getString(R.string.l_ok)});
            // notification dialog
            showDialog( 58764, b );
        }
    }
    
    protected int makeUniqueReqCode()
    {
        // nextInt(32767) gives 0 to 32766, so results range from 1 to 32767; each call uses a new
        // Random, so two codes can match.
        return new Random().nextInt(32767)+1;
    }

    @Override
    public void onDestroy() {
        // super.onDestroy runs before the destroyInApp hook.
        super.onDestroy();
        destroyInApp();
    }

    protected void destroyInApp(){
        
    }


    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }
   
    //**********************************************
    // common data event handler [start]
    //**********************************************
    
    protected void checkDonaStageFromCommonMessage(CommonMessageM commonMessageM) {

        // Loading is hidden again in both stage branches below, but the null-data branch finishes
        // without hiding it.
        showLoading( true, "" );
        DebugManager.printLog("---------- checkDonaStageFromCommonMessage -----------");
        DebugManager.printObject(commonMessageM, new String[]{"---------- donaStageDataMessage ----------"});
        
        // ドナステージのデータが取得できない場合
        if ( commonMessageM == null || commonMessageM.data == null ) {
            finish();
        } 
        else if(commonMessageM.code.equals(PocketColonyDirector.VIP_STAGE_RESULT_INFO)){
        	DonaPremiumM donaPremiumM = new DonaPremiumM();
	        
        	//ドナVIPの値を格納する
	        donaPremiumM.premiumno = commonMessageM.data.premiumno;
	        // Only premiumno and premiumrate come from the message; the banner fields are reset to
	        // 0, off and 0.
	        donaPremiumM.premiumrate = commonMessageM.data.premiumrate;
	        donaPremiumM.bannerdelay = 0;
	        donaPremiumM.banneron = false;
	        donaPremiumM.bannershowing = 0;
	        
            //ドナVIP情報を設定する
	        PocketColonyDirector.getInstance().setDonaPremium(donaPremiumM);

	        DebugManager.printLog("----------- stage_no = " + commonMessageM.data.bef_stage.stage_no + "   7 ------------");
	        
	        // ドナステージナンバーが7の場合
	        if ( commonMessageM.data.bef_stage.stage_no == 7 ) {
	            
	            // At stage 7 the stage is removed and the activity closes without setting the
	            // monthly stage flags.
	            PocketColonyDirector.getInstance().removeDonaStage(commonMessageM.data, commonMessageM.code);
	            showLoading( false, "" );
	            finish();
	            
	        } else {
	            // Stays empty if makeJson throws; the flags below are still set and the empty
	            // string is stored.
	            String json = "";
	            // シングルトンに値をセット
				try {
					json = JsonUtil.makeJson(commonMessageM.data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				DebugManager.printLog("[MonthlyStage] json + " + json);
				
				// All three director values are set before removeDonaStage and finish, so they are
				// in place when this activity closes.
				PocketColonyDirector.getInstance().setPleaseFinishAbstractActivity(true);
				PocketColonyDirector.getInstance().setPleaseActivateMonthlyStage(true);
				PocketColonyDirector.getInstance().setMonthlyStageJson(json);
	            
				PocketColonyDirector.getInstance().removeDonaStage(commonMessageM.data, commonMessageM.code);
	            showLoading( false, "" );
	            finish();
	        }
        }
    }
    
    protected String getRankIconFname(int stageNo) {
    	
    	String rankName = "";

        // Stages 1 to 8 map to image base names; any other number, including 0, gives an empty
        // string.
        switch (stageNo) {
            case 1:
                rankName = "img_whiteB";
                break;

            case 2:
                rankName = "img_bronzeB";
                break;

            case 3:
                rankName = "img_silverB";
                break;

            case 4:
                rankName = "img_goldB";
                break;

            case 5:
                rankName = "img_pltnmB";
                break;

            case 6:
                rankName = "img_royalB";
                break;
                
            case 7:
                rankName = "img_legndB";
                break;
                
            case 8:
                rankName = "img_starB";
                break;
                
            default:
                rankName = "";
                break;
        }
        
        return rankName;
    }
    
    // ドナステージの名前を取得する
    protected String getRankName( int stageNo ) {
        
        String rankName = "";

        // Uses the same 1 to 8 range as getRankIconFname, with l_donastage_rank_N strings; other
        // numbers give an empty string.
        switch (stageNo) {
            case 1:
                rankName = getResources().getString(R.string.l_donastage_rank_1);
                break;

            case 2:
                rankName = getResources().getString(R.string.l_donastage_rank_2);
                break;

            case 3:
                rankName = getResources().getString(R.string.l_donastage_rank_3);
                break;

            case 4:
                rankName = getResources().getString(R.string.l_donastage_rank_4);
                break;

            case 5:
                rankName = getResources().getString(R.string.l_donastage_rank_5);
                break;

            case 6:
                rankName = getResources().getString(R.string.l_donastage_rank_6);
                break;
                
            case 7:
                rankName = getResources().getString(R.string.l_donastage_rank_7);
                break;
                
            case 8:
                rankName = getResources().getString(R.string.l_donastage_rank_8);
                break;
                
            default:
                rankName = "";
                break;
                
        }
        
        return rankName;
    }
    
    
    // 報酬のダウンロードオブジェクトを生成します
    private DownloadM.Item makeDownloadStageRewardItem(CommonMessageM.CommonMessageData.DonaStageReward reward) {
        
        // A null or empty itemkind returns null before any key is built.
        if ( reward.itemkind == null || "".equals(reward.itemkind) ) return null;
        
        DownloadM.Item item = new DownloadM.Item();
        
        // The key comes from the reward with "T"; a null or empty key gives null, otherwise the
        // item carries the key and pngchksum.
        String key = reward.buildKeyWithPng("T");
        if ( key != null && !"".equals(key)) {
            item = new DownloadM.Item();
            item.key = key;
            item.chksum = reward.pngchksum;
        } else {
            item = null;
        }
        
        return item;
    }
    //**********************************************
    // common data event handler [end]
    //**********************************************
}
