/*
 * Runs one dona pack purchase through the au billing client (ALMLClient) and then reports the
 * outcome to the native game layer. onCreate reads the pack from the intent and calls
 * buyDonaAction after one second. That method asks the server /rpc/bill/registchargeinfo for a
 * transaction number (xcno), then calls issueReceipt. The client replies through
 * mItemReceiptCallback, whose results are parsed, verified, saved to ALMLManager's retry list and
 * charged with startChargeDona. handlePopupButtons then acts on the dialog outcome: it invalidates
 * the item, updates the dona total, signals complete, cancel or fail over JNIInterface, and
 * finishes. BillingUtility's shared billing flag stops a second purchase from starting while one
 * is in flight.
 */
package jp.elbeza.pocketcolony.activity.billing.au;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.kddi.market.alml.lib.ALMLClient;

import java.util.ArrayList;
import java.util.Map;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.billing.BillingCommonActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.bill.BillM;
import jp.elbeza.pocketcolony.service.bill.BillThread;
import jp.elbeza.pocketcolony.service.bill.util.ReceiptM;
import jp.elbeza.pocketcolony.service.plant.PlantM;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.utility.billing.au.ALMLManager;
import jp.elbeza.pocketcolony.utility.billing.google.BillingUtility;

public
class AUDonaPackActivity extends BillingCommonActivity
{
	//====================================================================================================
	// Fields
	//====================================================================================================
	protected PlantM.Data						data					= null;
	/**
	 * Set in onCreate when the pack's itemtype is "donaartfestival".
	 */
	protected boolean							isArtFestival			= false;
	/**
	 * Set when itemtype is "donaspecialpack". It makes the server request carry packid and
	 * itemtype, and builds the receipt's extra string with concatItemInfo.
	 */
	protected boolean							isSpecialDonaPack		= false;

	// au
	protected ALMLManager						mAlmlMng;
	/**
	 * Taken from the ALMLManager singleton in initInApp. It is the client that issues, confirms
	 * and invalidates receipts.
	 */
	protected ALMLClient						mALMLClient;
	/**
	 * Item id of the first parsed receipt. handlePopupButtons passes it to invalidateItem.
	 */
	private String								mItemId					= null;
	/**
	 * Commodity id of the first parsed receipt. The 37675 branch of handlePopupButtons uses it to
	 * delete the retry-list entry.
	 */
	private String								mCommodityId			= null;
	/**
	 * Transaction number returned by the server in getClientTxID and passed to issueReceipt. When
	 * it is empty, the purchase is not started.
	 */
	private String 								xcno                   	= null;

	//====================================================================================================
	// Methods Override
	//====================================================================================================

	@Override
	protected void
	onCreate
	(
		final Bundle savedInstanceState
	)
	{
		super.onCreate(savedInstanceState);
		super.init();
		// Clears the shared billing flag so that buyDonaAction's guard, and the pending-receipt
		// check in initInApp, start from a fresh state.
		BillingUtility.setBilling(false);

    	if (this.getIntent() != null)
    	{
    		// Only an intent carrying "ba_o_donapack" starts a purchase. Without it, the activity
    		// stays idle.
    		if (this.getIntent().getExtras().containsKey("ba_o_donapack") == true)
    		{
				this.data = (PlantM.Data) this.getIntent().getExtras().getSerializable("ba_o_donapack");
				this.isSpecialDonaPack = false;
				this.isArtFestival = false;

				if (this.data != null && this.data.purchaseInfo != null)
				{
					String itemtype = this.data.purchaseInfo.itemtype;

					// Itemtype picks the flow. For example, "donaspecialpack" sets
					// isSpecialDonaPack, and any other value leaves both flags false.
					if (itemtype.equals("donaartfestival") == true)
					{
						this.isArtFestival = true;
					}
					else if (itemtype.equals("donaspecialpack") == true)
					{
						this.isSpecialDonaPack = true;
					}
				}

				// The purchase starts one second after creation rather than inside onCreate.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						buyDonaAction();						
					}
				}, 1000);

				setChildContext(this);
    		}
    	}
	}

	@Override
	protected void initInApp() 
	{
		// Gives the manager this activity as its context before taking the client from it.
		mAlmlMng = ALMLManager.getInstance();
		mAlmlMng.setContext(this);
		mALMLClient = mAlmlMng.getALMLClient();

		// If binding fails, the failure is logged and a load-failure dialog is shown instead of
		// querying receipts.
		if (mAlmlMng.bind() == false)
		{
			BillingUtility.makeFile("[AU]AUWonderColonyDonaShopActivity === not initialized === ", true);
			if (isFinishing()==false)		showDialog(58764, NotificationDialog.makeBundle("", getString(R.string.m_load_item_fail))); 
		}
		else
		{
			BillingUtility.makeFile("[AU]AUWonderColonyDonaShopActivity === initialized === ", true);
			// When no purchase is in progress, asks the client for any outstanding receipt. The
			// reply arrives in setConfirmReceiptResult.
			if (BillingUtility.isBilling() == false)
			{
				mALMLClient.confirmReceipt(getPackageName(), mItemReceiptCallback, "", "", "", 1);
			}
		}
	}

	@Override
	public void
	destroyInApp()
	{
		// Deletes the billing log files and unbinds the client that initInApp bound.
		BillingUtility.removeAllFiles();
		mALMLClient.unbind();
	}

	@Override
	public void
	onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void handlePopupButtons(View v, int buttonId, Object object) 
	{
		// Every button clears the billing flag before any branch runs, so a new purchase can start
		// afterwards.
		BillingUtility.setBilling(false);

		if (buttonId == 37675)
		{
			{
				BillingUtility.makeFile("[AU]AUWonderColonyDonaShopActivity === invalied item === ", true);
				BillingUtility.makeFile("[AU]AUWonderColonyDonaShopActivity invalidateItem invalidate item id  == : "+mItemId, true);
				// Invalidates the receipt item recorded by setConfirmReceiptResult or
				// setIssueReceiptResult.
				this.mALMLClient.invalidateItem(this.getPackageName(), mItemReceiptCallback, mItemId, "", "");

				{
					// Removes the retry entry saved before startChargeDona, when a commodity id
					// was recorded.
					if( mCommodityId != null && mCommodityId.length() > 0 )
					{
						mAlmlMng.deleteRetryList(mCommodityId);
					}
				}

				// In this branch object must be an Integer. A nonzero value replaces the
				// director's total dona, while zero keeps the current total.
				if(((Integer)object).intValue()!= 0)
				{
					PocketColonyDirector.getInstance().setTotalDona(((Integer)object).intValue());
				}

				{
					PocketColonyDirector	pkInit 	= PocketColonyDirector.getInstance();

					// While the tutorial is unfinished, the new dona total is also stored in the
					// "pk_register_usedona" preference.
					if (pkInit.getStartUpAuth() != null && pkInit.getStartUpAuth().istutorialfinish == false)
					{
						ResourcesUtil.saveIntPreference("pk_register_usedona", pkInit.getTotalDona());
					}
				}

				if (PocketColonyDirector.getInstance().getDonaPremium() != null )
				{
					int donaGroupNum = PocketColonyDirector.getInstance().getDonaPremium().premiumno;
					
					// A premiumno of 10 is reset to 0. Any other value is left unchanged.
					if( donaGroupNum == 10 )
					{
						PocketColonyDirector.getInstance().getDonaPremium().premiumno = 0;
					}
				}
			}			

			// Tells the native layer that the purchase completed and asks it to check the quest
			// queue. This branch then returns before the superclass handler.
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONAPACK_PURCHASE_COMPLETE.value(), "");
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CHECK_QUEST_QUEUE_FOR_VIPSTAGE.value(), "");

			finish();
			return;

		}
		else if (buttonId == 37743)
		{
			BillingUtility.makeFile("[AU]AUWonderColonyDonaShopActivity === already purchased -> go invalidateItem === ", true);
			// Invalidates the item and uploads the billing log, then falls through to the
			// superclass handler after finish().
			mALMLClient.invalidateItem(this.getPackageName(), mItemReceiptCallback, mItemId, "", "");

			{
				BillingUtility.uploadBillingLogFile(37743);
			}
			finish();
		}
		else if (buttonId == 37674)
		{
			{
				// Uploads the billing log and signals a cancel to the native layer. Like the 37743
				// branch, it still reaches super.handlePopupButtons.
				BillingUtility.uploadBillingLogFile(37674);
			}

			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONAPACK_PURCHASE_CANCEL.value(), "");
			finish();
		}
		else
		{
			// Any other button id signals failure and returns without calling the superclass
			// handler.
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONAPACK_PURCHASE_FAIL.value(), "");
			finish();
			return;
		}

		super.handlePopupButtons(v, buttonId, object);
	}

	//====================================================================================================
	// Billing Methods
	//====================================================================================================

	public void
	buyDonaAction()
	{
		// The check and the set happen under this object's lock, so two calls on the activity
		// cannot both pass the guard and start two purchases.
		synchronized (this)
		{
			if (BillingUtility.isBilling() == true)	return;

			BillingUtility.setBilling(true);
		}

		this.showLoading(true,"");

		getClientTxID();
	}

	@Override
	public void 
	finish()
	{
		this.setChildContext(null);

		super.finish();
	}

	private void  getClientTxID()
	{   

		// get xcno
		BillingUtility.makeFile("[AU]AUWonderColonyDonaShopActivity === get xcno to start === ", true);
		BillThread pPacket = null;

		// Registers the charge with the server, sending donano, itemtype, agetype and planetno.
		// Special packs also send packid and their real itemtype.
		pPacket = new BillThread("/rpc/bill/registchargeinfo");
		pPacket.addParam("donano", this.data.purchaseInfo.itemno);
		if(this.isSpecialDonaPack == true)
		{
			pPacket.addParam("packid", this.data.purchaseInfo.packid);
			pPacket.addParam("itemtype", this.data.purchaseInfo.itemtype);
		}

		else
		{
			pPacket.addParam("itemtype", "");
		}

		pPacket.addParam("agetype", this.age);

		// 현재 행성을 세팅한다.
		if(PocketColonyDirector.getInstance().getPlanetType() != null)
		{
			// Sends the current planet's ordinal, falling back to the main planet's ordinal when
			// none is set.
			pPacket.addParam("planetno", PocketColonyDirector.getInstance().getPlanetType().ordinal());
		}
		else
		{
			pPacket.addParam("planetno", PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_MAIN.ordinal());
		}

		pPacket.setCompleteListener(new PocketColonyListener(this, false) 
		{
			@Override
			protected void
			onComplete
			(
				final JsonResultModel 	result,
				final Object 			obj
			)
			{
				// The server reply is handled on the UI thread because it shows dialogs and calls
				// finish().
				runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						// Success requires both a successful result and a non-null
						// RegistChargeInfo.
						if (result.isSuccess() && obj != null)
						{
							// loading 제거
							AUDonaPackActivity.this.showLoading(false,"");
							BillM.RegistChargeInfo		info = (BillM.RegistChargeInfo)obj;

							xcno = info.xcno;
							if (TextUtils.isEmpty(xcno) == true)
							{
								AUDonaPackActivity.this.showLoading(false,"");
								BillingUtility.setBilling(false);
								if (isFinishing()==false)
								{
									// An empty xcno is explained by failreason. A value of -3
									// shows the age-limit dialog, -14 finishes and reports sold
									// out to the native layer, and anything else shows the generic
									// purchase-failure dialog.
									if (info.failreason == -3)
									{
										showDialog(28778, NotificationDialog.makeBundle(getString(R.string.l_age_over_limit_title), getString(R.string.m_age_over_limit_desc)));
									}
									else if (info.failreason == -14)
									{
										finish();
										JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONAPACK_PURCHASE_SOLDOUT.value(), "");
									}
									else
									{
										showDialog(28770, NotificationDialog.makeBundle(getString(R.string.l_buy_dona), getString(R.string.m_buy_dona_fail_with_google)));
									}
								}
							}
							else
							{
								BillingUtility.makeFile("[AU]AUWonderColonyDonaShopActivity getClientTxID == product id ==== : "+data.purchaseInfo.productid + " ==== itemno ==== : "+mAlmlMng.concatItemInfo(data.purchaseInfo.itemno, true), true);

								if (isSpecialDonaPack == true)
								{
									// For special packs the extra string comes from
									// concatItemInfo, built from the item number, pack type and
									// pack id.
									mALMLClient.issueReceipt(getBaseContext().getPackageName(), mItemReceiptCallback, data.purchaseInfo.productid, xcno, mAlmlMng.concatItemInfo(data.purchaseInfo.itemno, ALMLManager.PURCHASE_TYPE.PURCHASE_DONASPECIALPACK, 0, data.purchaseInfo.packid));
								}
								else
								{
									// For other packs the extra string is the item number followed
									// by "_donawonder". For example, itemno 5 gives
									// "5_donawonder".
									mALMLClient.issueReceipt(getBaseContext().getPackageName(), mItemReceiptCallback, data.purchaseInfo.productid, xcno, "" + data.purchaseInfo.itemno + "_donawonder");
								}
							}
						}
						else
						{
							AUDonaPackActivity.this.showLoading(false,"");
							BillingUtility.setBilling(false);
							BillingUtility.makeFile("[AU]AUWonderColonyDonaShopActivity === failed to get xcno === ", true);
							if(isFinishing()==false)
							{
								// Shows the server's error message. Only special packs also signal
								// failure to the native layer here.
								showDialog(58764, NotificationDialog.makeBundle("", 
										ErrorMessageUtil.makeErrorMessage(result),
										1, 
										37763));	

								if(isSpecialDonaPack == true)
								{
									JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONAPACK_PURCHASE_FAIL.value(), "");
								}
							}

						}
					}
				});
			}
		});

		// The request runs on BillThread. The loading indicator shown next is hidden in the
		// completion handler.
		pPacket.start();

		// loading
		this.showLoading(true,"");
	}

	// Create a listener that responds to purchases
	private ALMLClient.IItemReceiptCallback mItemReceiptCallback = new ALMLClient.IItemReceiptCallback() {
		// -----------------------------------------------------
		@Override
		public void onConfirmReceiptResult(final int result, final String receipt, final String signature, Map<String, Object> extras) {
			// Both receipt results are re-posted to the UI thread because their handlers show
			// dialogs and change fields.
			AUDonaPackActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setConfirmReceiptResult(result, receipt, signature, extras);
				}
			});

		}

		// -----------------------------------------------------
		@Override
		public void onIssueReceiptResult(final int result, final String receipt, final String signature, Map<String, Object> extras) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setIssueReceiptResult(result, receipt, signature, extras);
				}
			});

		}

		// -----------------------------------------------------
		@Override
		public void onUpdateReceiptResult(int result, String receipt, String signature, Map<String, Object> extras) {
		}

		// -----------------------------------------------------
		@Override
		public void onInvalidateItemResult(int result, Map<String, Object> extras) {

			// The invalidate result is only logged. No state changes here.
			BillingUtility.makeFile("[AU]AUWonderColonyDonaShopActivity onInvalidateItemResult === result code : ==== : "+result, true);
		}
	};

	// -----------------------------------------------------
	private void setConfirmReceiptResult(int result, String receipt, String signature, Map<String, Object> extras) {

		BillingUtility.makeFile("[AU]AUWonderColonyDonaShopActivity === confirm receipt result start === ", true);
		BillingUtility.makeFile("[AU]AUWonderColonyDonaShopActivity setConfirmReceiptResult receipt == result code : "+result + " === receipt : "+receipt + "==== ", true);

		switch (result) {
		case 0: {
			// A missing receipt or signature clears the billing flag and shows the error dialog
			// with 37674, the value handlePopupButtons tests for its cancel branch.
			if (TextUtils.isEmpty(receipt) == true || TextUtils.isEmpty(signature) == true) 
			{
				BillingUtility.setBilling(false);
				BillingUtility.makeFile("[AU]AUWonderColonyDonaShopActivity setConfirmReceiptResult == receipt or signature is null ==== ", true);
				if (isFinishing()==false)
				{
					showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.m_buy_dona_fail_with_google), 1, 37674));
				}
				return;
			}

			// Only the first parsed receipt is used. A null or empty list is treated like a
			// missing receipt.
			ArrayList<ReceiptM> ret = mAlmlMng.parseReceipt(receipt);

			if (ret == null || ret.size() < 1)
			{
				BillingUtility.setBilling(false);
				BillingUtility.makeFile("[AU]AUWonderColonyDonaShopActivity setConfirmReceiptResult == parsing receipts is null ==== ", true);
				if (isFinishing()==false)
				{
					showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.m_buy_dona_fail_with_google), 1, 37674));	

				}
				return;
			}

			// The item id is recorded before verification, so it is already set when the
			// verify-failure dialog leads to handlePopupButtons.
			mItemId = ret.get(0).item_id;
			if (TextUtils.isEmpty(mItemId) == true || TextUtils.isEmpty(mItemId) == true)
			{
				BillingUtility.setBilling(false);
				BillingUtility.makeFile("[AU]AUWonderColonyDonaShopActivity == setConfirmReceiptResult itemid is null ====", true);
			}
			else if (mAlmlMng.verifyPurchase(receipt, signature) == false)
			{
				BillingUtility.setBilling(false);
				BillingUtility.makeFile("[AU]AUWonderColonyDonaShopActivity setConfirmReceiptResult == failed verify purchase ==== ", true);
				if (isFinishing()==false)
				{
					showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.f_buy_dona_error_5), 1, 37674));
				}
				return;
			}
			else
			{
				BillingUtility.makeFile("[AU]AUWonderColonyDonaShopActivity setConfirmReceiptResult === charge start === ", true);

				mItemId = ret.get(0).item_id;
				mCommodityId = ret.get(0).commodity_id;
				// The receipt is saved to the retry list before the charge starts. The 37675
				// branch of handlePopupButtons removes it by commodity id.
				mAlmlMng.saveRetryList(ret.get(0));
				mAlmlMng.startChargeDona(this, receipt);
			}
		}
		break;
		// Result -24 ends without a dialog and leaves the billing flag unchanged.
		case -24: 
			break;

		default:
			BillingUtility.setBilling(false);
			BillingUtility.makeFile("[AU]AUWonderColonyDonaShopActivity setConfirmReceiptResult == default error =========== ", true);
			if (isFinishing()==false)
			{
				// Other result codes show f_buy_dona_error_3, filled with the message that
				// getResultMsg maps from the code.
				showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.f_buy_dona_error_3, mAlmlMng.getResultMsg(result)), 1, 37674));
			}
			break;
		}
	}

	// -----------------------------------------------------
	private void setIssueReceiptResult(int result, String receipt, String signature, Map<String, Object> extras) 
	{
		BillingUtility.makeFile("[AU]AUWonderColonyDonaShopActivity === issue receipt result start === ", true);
		BillingUtility.makeFile("[AU]AUWonderColonyDonaShopActivity setIssueReceiptResult == receipt == result code : "+result + " === receipt : "+receipt + "==== ", true);
		switch (result) 
		{
		case 0: 
		{
			// Same validation chain as setConfirmReceiptResult: non-empty receipt and signature,
			// at least one parsed receipt, then verifyPurchase.
			if (TextUtils.isEmpty(receipt) == true || TextUtils.isEmpty(signature) == true) 
			{
				BillingUtility.setBilling(false);
				BillingUtility.makeFile("[AU]AUWonderColonyDonaShopActivity setIssueReceiptResult == receipt or signature is null ==== ", true);
				if (isFinishing()==false)
				{
					showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.m_buy_dona_fail_with_google), 1, 37674));	
				}
				return;
			}

			ArrayList<ReceiptM> ret = mAlmlMng.parseReceipt(receipt);

			if (ret == null || ret.size() < 1)
			{
				BillingUtility.setBilling(false);
				BillingUtility.makeFile("[AU]AUWonderColonyDonaShopActivity setIssueReceiptResult == parsing receipts is null ==== ", true);
				if (isFinishing()==false)
				{
					showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.m_buy_dona_fail_with_google), 1, 37674));
				}
				return;
			}
			if (mAlmlMng.verifyPurchase(receipt, signature) == false)
			{
				BillingUtility.setBilling(false);
				BillingUtility.makeFile("[AU]AUWonderColonyDonaShopActivity setIssueReceiptResult == failed verify purchase ==== ", true);
				if (isFinishing()==false)
				{
					showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.f_buy_dona_error_5), 1, 37674));
				}
				return;
			}
			else
			{
				BillingUtility.makeFile("[AU]AUWonderColonyDonaShopActivity setIssueReceiptResult === charge start === ", true);

				// Records the first receipt's ids, saves it for retry, then starts the server-side
				// charge with the raw receipt.
				mItemId = ret.get(0).item_id;
				mCommodityId = ret.get(0).commodity_id;
				mAlmlMng.saveRetryList(ret.get(0));
				mAlmlMng.startChargeDona(this, receipt);
			}
		}
		break;
		// Result -20 clears the billing flag and shows the cancel message with 37674.
		case -20:
			BillingUtility.setBilling(false);
			if (isFinishing()==false)
			{
				showDialog(58764, NotificationDialog.makeBundle("", getString(R.string.l_buy_dona_cancel_msg), 1, 37674));					
			}
			break;

		default:
			// Any other code clears the flag and shows the mapped result message, as in
			// setConfirmReceiptResult.
			BillingUtility.setBilling(false);
			BillingUtility.makeFile("[AU]AUWonderColonyDonaShopActivity setIssueReceiptResult == default error =========== ", true);
			if (isFinishing()==false)
			{
				showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.f_buy_dona_error_3, mAlmlMng.getResultMsg(result)), 1, 37674));
			}

			break;
		}
	}
}
