/*
 * Sells dona through the ALMLClient billing service, with a server step that issues a transaction
 * number before each purchase. A tap goes from onBuyDona to buyDonaAction, which sets the shared
 * BillingUtility busy flag, then to getClientTxID, which asks the server for xcno and passes it to
 * issueReceipt. The client answers through mItemReceiptCallback, which moves the issue and confirm
 * results to the UI thread; they are parsed, verified, saved to a retry list and handed to
 * startChargeDona. At start, initInApp also asks for receipts already purchased so their charge
 * can run again. A later popup button (37675) invalidates the item, applies the new dona total and
 * closes the screen.
 */
package jp.elbeza.pocketcolony.activity.billing.au;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.kddi.market.alml.lib.ALMLClient;

import java.util.ArrayList;
import java.util.Map;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.billing.DonaShopActivityV2;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.bill.BillM;
import jp.elbeza.pocketcolony.service.bill.BillThread;
import jp.elbeza.pocketcolony.service.bill.util.ReceiptM;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.utility.billing.au.ALMLManager;
import jp.elbeza.pocketcolony.utility.billing.google.BillingUtility;

public class AUDonaShopActivity extends DonaShopActivityV2
{

	/**
	 * Set in initInApp; destroyInApp calls mALMLClient.unbind(), so initInApp has to run before
	 * it.
	 */
	protected ALMLManager mAlmlMng;
	protected ALMLClient mALMLClient;
	
	/**
	 * Transaction number returned by registchargeinfo and passed as the fourth argument of
	 * issueReceipt.
	 */
	private String xcno;
	/**
	 * Set only from the first item of a parsed receipt, and used as the item to invalidate in
	 * handlePopupButtons.
	 */
	private String mItemId;
	/**
	 * Retry-list key from the first receipt item; handlePopupButtons deletes that entry only when
	 * this is non-empty.
	 */
	private String mCommodityId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the busy flag so that a true value left from before does not make buyDonaAction
		// return straight away.
		BillingUtility.setBilling(false);
	}
	
	@Override
	protected void initInApp()
	{
		mAlmlMng = ALMLManager.getInstance();
		mAlmlMng.setContext(this);
		mALMLClient = mAlmlMng.getALMLClient();
		// When bind returns false, only an error dialog is shown and no receipt query is made.
		boolean isAlml =  mAlmlMng.bind();
		// has not been initialized yet
		if (isAlml == false){
			BillingUtility.makeFile("[AU]AUDonaShopActivity === not initialized === ",true);
			if (isFinishing() == false) 
				showDialog(58764, NotificationDialog.makeBundle("", getString(R.string.m_load_item_fail)));
		} else  {
			BillingUtility.makeFile("[AU]AUDonaShopActivity === initialized === ",true);
			if (BillingUtility.isBilling() == false) {
				// Asks for items already purchased only while no purchase is running; the answer
				// comes to setConfirmReceiptResult through the callback.
				mALMLClient.confirmReceipt(getPackageName(), mItemReceiptCallback, "", "", "", 1);
			} 
		}
	}
	
	@Override
	public void destroyInApp() {
		// Deletes the billing log files before the client is unbound.
		BillingUtility.removeAllFiles();
		
		mALMLClient.unbind();
	}
	
	@Override
	public void handlePopupButtons( View v, int button, Object obj )
	{
		// Every popup button clears the busy flag first, whatever branch follows.
		BillingUtility.setBilling(false);
		// Purchase-finished branch: obj must be an Integer total, because the cast throws for any
		// other type and unboxing fails on null.
		if (button == 37675) {
			BillingUtility.makeFile("[AU]AUDonaShopActivity === invalied item === ",true);
			BillingUtility.makeFile("[AU]AUDonaShopActivity invalidateItem invalidate item id  == : " + mItemId ,true);
			mALMLClient.invalidateItem(getPackageName(), mItemReceiptCallback, mItemId, "", "");
			if (mCommodityId !=null && mCommodityId.length() > 0) 
				mAlmlMng.deleteRetryList(mCommodityId);
			int totalDona = (Integer) obj;
			// A total of 0 leaves the director's stored total unchanged.
			if(totalDona != 0)
				PocketColonyDirector.getInstance().setTotalDona(totalDona);
			
			PocketColonyDirector director= PocketColonyDirector.getInstance();
			// While the tutorial is not finished, the current total is also kept in a preference.
			if(director.getStartUpAuth()!= null && director.getStartUpAuth().istutorialfinish == false){
				ResourcesUtil.saveIntPreference("pk_register_usedona", director.getTotalDona()); 
			}
			if(PocketColonyDirector.getInstance().getDonaPremium()!= null){
				if(PocketColonyDirector.getInstance().getDonaPremium().premiumno == 10){
					PocketColonyDirector.getInstance().getDonaPremium().premiumno = 0;
				}
			}
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CHECK_QUEST_QUEUE_FOR_VIPSTAGE.value(),"");
			// finish() and return mean super.handlePopupButtons is never reached for this button.
			finish();
			return;
		}else if (button == 37743) {
			// Invalidates the stored item, uploads the log, then falls through to the parent
			// handler like the other buttons.
			BillingUtility.makeFile("[AU]AUDonaShopActivity === already purchased -> go invalidateItem === ",true);

			mALMLClient.invalidateItem(getPackageName(), mItemReceiptCallback, mItemId, "", "");
			BillingUtility.uploadBillingLogFile(37743);
		} else if (button == 37674) {
			BillingUtility.uploadBillingLogFile(37674);
		}
		
		super.handlePopupButtons(v, button, obj);
	}
	
	@Override
	public void onBuyDona(final View view){
		// Only the cost background or the dona icon starts a purchase; their tag has to hold a
		// DonaPageInfo.
		if((view.getId() == R.id.i_img_cost_bg) || (view.getId() == R.id.i_img_dona_ico)){
			super.checkChildLock();
			BillM.DonaPageInfo donaItem = (BillM.DonaPageInfo)view.getTag();
			if (donaItem != null) {
				int donaNo = 0;
				// If reading itemno throws, donaNo stays 0 and the purchase still goes ahead with
				// that number.
				try{
					donaNo = donaItem.itemno;
				}catch(Exception e){}
				buyDonaAction(donaItem.productid,donaNo);
			}
		}
	}
	
	public void buyDonaAction(final String productid, final int itemno) {
		// Check and set happen under one lock, so two quick taps cannot both start a purchase. The
		// flag stays true until an error, cancel or popup path clears it.
		synchronized (AUDonaShopActivity.this) {
			if (BillingUtility.isBilling())
				return;
			BillingUtility.setBilling(true);
		}
		BillingUtility.makeFile("[AU]AUDonaShopActivity === buy dona to start === ",true);

		getClientTxID(itemno, productid);
	}
	
	/**
	 * One callback is shared by issueReceipt, confirmReceipt and invalidateItem. The issue and
	 * confirm results are posted to the UI thread because their handlers show dialogs.
	 */
	private ALMLClient.IItemReceiptCallback mItemReceiptCallback = new ALMLClient.IItemReceiptCallback() {
		
		@Override
		public void onUpdateReceiptResult(int resultCode, String product_code, String item_id, Map<String, Object> resultInfoMap) {

		}
		
		@Override
		public void onInvalidateItemResult(int resultCode, Map<String, Object> resultInfoMap) {

			// The invalidate result is only logged and does not change any state.
			BillingUtility.makeFile("[AU]AUDonaShopActivity onInvalidateItemResult === result code : ==== : " + resultCode, true);

		}
		
		@Override
		public void onIssueReceiptResult(final int resultCode, final String receipt, final String signature, final Map<String, Object> resultInfoMap) {

			runOnUiThread(new Runnable(){
				
				@Override
				public void run()
				{
					setIssueReceiptResult(resultCode, receipt, signature,resultInfoMap);	
				}});
		}
		
		@Override
		public void onConfirmReceiptResult(final int resultCode,final String receipt,final String signature,final Map<String, Object> resultInfoMap) {
			runOnUiThread(new Runnable(){				
				@Override
				public void run()
				{
					setConfirmReceiptResult(resultCode, receipt, signature, resultInfoMap);	
				}});			
		}
	};
	
	
	/**
	 * This function is to get clienttxid from server
	 * @param itemno
	 */
    private void getClientTxID(final int itemno, final String productid) {
		BillingUtility.makeFile("[AU]AUDonaShopActivity === get xcno to start === ",true);
    	// Requests a transaction number for the chosen item: donano is the item number, agetype
    	// comes from the inherited age field, and planetno falls back to the main planet's ordinal
    	// when no planet type is set.
    	BillThread thread = new BillThread("/rpc/bill/registchargeinfo");
    	thread.addParam("donano", itemno);
    	thread.addParam("itemtype", "");
    	thread.addParam("agetype", age);
    	if (PocketColonyDirector.getInstance().getPlanetType() != null) {
    		thread.addParam("planetno", PocketColonyDirector.getInstance().getPlanetType().ordinal());
		} else {
			thread.addParam("planetno", PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_MAIN.ordinal());
		}
    	thread.setCompleteListener(new PocketColonyListener(this, false) {
			@Override
			protected void onComplete(JsonResultModel result, Object obj) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Success needs both a successful result and a non-null RegistChargeInfo
						// payload.
						if(result.isSuccess() && obj != null) {
		            		showLoading( false, "" );
		            		BillM.RegistChargeInfo info = (BillM.RegistChargeInfo) obj;
		            		xcno = info.xcno;
		            		// An empty xcno means the server refused the purchase: failreason -3
		            		// shows the age-limit dialog, and any other reason shows the generic
		            		// failure dialog.
		            		if(TextUtils.isEmpty(xcno)) {
								showLoading( false, "" );
								BillingUtility.setBilling(false);
		        			 	if (isFinishing() == false) {
		        			 		if(info.failreason == -3)
										showDialog(28778, NotificationDialog.makeBundle(
												getString(R.string.l_age_over_limit_title),
												getString(R.string.m_age_over_limit_desc)));
									else
										showDialog(28770, NotificationDialog.makeBundle(
												getString(R.string.l_buy_dona),
												getString(R.string.m_buy_dona_fail_with_google)));
								}
		        			 	return;
		            		}

		    				BillingUtility.makeFile("[AU]AUDonaShopActivity getClientTxID == product id ==== : " + productid + " ==== itemno ==== : "+ mAlmlMng.concatItemInfo(itemno, true),true);
		    				// The last argument joins the item number and "dona" with an
		    				// underscore, so item 5 gives "5_dona".
		    				mALMLClient.issueReceipt(getBaseContext().getPackageName(), mItemReceiptCallback, productid, xcno, TextUtils.join("_", new String[]{itemno + "", "dona"}));	

		                } else {
	                		// Request failure: hides loading, clears the busy flag and shows the
	                		// server's error message.
	                		showLoading( false, "" );
	                		BillingUtility.setBilling(false);
	        			 	BillingUtility.makeFile("[AU]AUDonaShopActivity === failed to get xcno === ",true);

	        			 	if (isFinishing() == false) 
								showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, 37763));
	                	}
					}
				});
			}   		
    	});
        thread.start();
        // Loading is shown after the thread starts and hidden in each branch of the completion
        // callback.
        showLoading( true, "" );
    }
    
	
    private void setIssueReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> resultInfoMap){
    	
    	BillingUtility.makeFile("[AU]AUDonaShopActivity === issue receipt result start === ",true);
    	BillingUtility.makeFile("[AU]AUDonaShopActivity setIssueReceiptResult == receipt == result code : " + resultCode + " === receipt : " + receipt + "==== ",true);
		// result code
		/*
		 * 0	処理が正常に終了したことを示す
		 * -20	ユーザが購入キャンセルしたことを示す。
		 */
		
		switch (resultCode) {
			case 0:
				
				// A success code with an empty receipt or signature is still treated as a failed
				// purchase.
				if(TextUtils.isEmpty(receipt) || TextUtils.isEmpty(signature)){
					BillingUtility.setBilling(false);
					BillingUtility.makeFile("[AU]AUDonaShopActivity setIssueReceiptResult == receipt or signature is null ==== ",true);

					if (isFinishing() == false ) 
						showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.m_buy_dona_fail_with_google),1,37674));
					break;
				}
				// parsing receipt
				ArrayList<ReceiptM> itemList = mAlmlMng.parseReceipt(receipt);

				if (itemList == null || itemList.size() <= 0) {
					BillingUtility.setBilling(false);
					BillingUtility.makeFile("[AU]AUDonaShopActivity setIssueReceiptResult == parsing receipts is null ==== ",true);
					if (isFinishing() == false) 
						showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.m_buy_dona_fail_with_google),1,37674));
					break;
				}
				
				//verify purchase
				if (mAlmlMng.verifyPurchase(receipt, signature)){
					BillingUtility.makeFile("[AU]AUDonaShopActivity setIssueReceiptResult === charge start === ",true);
					// Only the first parsed item is used, even if the receipt holds more than one.
					mItemId=itemList.get(0).item_id;
					mCommodityId = itemList.get(0).commodity_id;
					// The retry entry is saved before the charge starts; it is removed only in the
					// 37675 branch of handlePopupButtons.
					mAlmlMng.saveRetryList(itemList.get(0));
					mAlmlMng.startChargeDona(this, receipt);
				}  else{
					BillingUtility.setBilling(false);
					BillingUtility.makeFile("[AU]AUDonaShopActivity setIssueReceiptResult == failed verify purchase ==== ",true);
					if (isFinishing() == false ) 
						showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.f_buy_dona_error_5),1,37674));
				}
				break;

			case -20:
				BillingUtility.setBilling(false);
				// for buy dona cancel
				if (isFinishing() == false) 
					showDialog(28776, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_cancel), getString(R.string.l_buy_dona_cancel_msg)));
				break;
			// Any other code shows an error that includes the text getResultMsg gives for that
			// code.
			default:
				BillingUtility.setBilling(false);
				BillingUtility.makeFile("[AU]AUDonaShopActivity setIssueReceiptResult == default error =========== ",true);
				if (isFinishing() == false) 
					showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.f_buy_dona_error_3, mAlmlMng.getResultMsg(resultCode)),1,37674));
				break;
		}
	}

    /**
     * Handles receipts found by the startup query in initInApp. It follows the same checks as
     * setIssueReceiptResult and, on success, restarts the charge for the first item.
     */
    private void setConfirmReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> resultInfoMap){
    	
    	BillingUtility.makeFile("[AU]AUDonaShopActivity === confirm receipt result start === ",true);
	 	BillingUtility.makeFile("[AU]AUDonaShopActivity setConfirmReceiptResult receipt == result code : " + resultCode + " === receipt : " + receipt + "==== ",true);
		// result code
		/*
		 * 0	処理が正常に終了したことを示す
		 * -24	購入済みのアイテムが存在しないことを示す。
		 */
		
		switch (resultCode) {
			case 0:
				
				if(TextUtils.isEmpty(receipt) || TextUtils.isEmpty(signature)){
					BillingUtility.setBilling(false);
					BillingUtility.makeFile("[AU]AUDonaShopActivity setConfirmReceiptResult == receipt or signature is null ==== ",true);

					if (isFinishing() == false ) 
						showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.m_buy_dona_fail_with_google),1,37674));
					break;
				}
				
				ArrayList<ReceiptM> itemList = mAlmlMng.parseReceipt(receipt);

				if (itemList == null || itemList.size() <= 0) {
					BillingUtility.setBilling(false);
					BillingUtility.makeFile("[AU]AUDonaShopActivity setConfirmReceiptResult == parsing receipts is null ==== ",true);
					if (isFinishing() == false) 
						showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.m_buy_dona_fail_with_google),1,37674));
					break;
				}
				
					mItemId=itemList.get(0).item_id;
					// An empty item id clears the busy flag and logs it, but shows no dialog.
					if (TextUtils.isEmpty(mItemId) == false && TextUtils.isEmpty(mItemId) == false) { 
						if(mAlmlMng.verifyPurchase(receipt, signature))
						{
							BillingUtility.makeFile("[AU]AUDonaShopActivity setConfirmReceiptResult === charge start === ",true);
							mItemId=itemList.get(0).item_id;
							mCommodityId = itemList.get(0).commodity_id;
						
							mAlmlMng.saveRetryList(itemList.get(0));
							mAlmlMng.startChargeDona(this, receipt);

						}  else{
							BillingUtility.setBilling(false);
							BillingUtility.makeFile("[AU]AUDonaShopActivity setConfirmReceiptResult == failed verify purchase ==== ",true);
							if (isFinishing() == false ) 
								showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.f_buy_dona_error_5),1,37674));
						}
					} else {
						BillingUtility.setBilling(false);
						BillingUtility.makeFile("[AU]AUDonaShopActivity == setConfirmReceiptResult itemid is null ====",true);
					}
				break;

			// No purchased item exists (-24): nothing is done and the busy flag is left as it is.
			case -24:
				break;
			default:
				// Other codes clear the flag and report the code's message, as in the issue path.
				BillingUtility.setBilling(false);
				BillingUtility.makeFile("[AU]AUDonaShopActivity setConfirmReceiptResult == default error =========== ",true);
				if (isFinishing() == false) 
					showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.f_buy_dona_error_3, mAlmlMng.getResultMsg(resultCode)),1,37674));
				break;
		}
	}
}
