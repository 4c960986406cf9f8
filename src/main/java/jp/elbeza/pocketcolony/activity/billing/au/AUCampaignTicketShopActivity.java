/*
 * Buys campaign-shop tickets through the ALML billing client. A buy request takes a global billing
 * flag in BillingUtility and registers the charge with the server on a BillThread to get an xcno.
 * It then asks the ALML client to issue a receipt. Receipt callbacks are moved to the UI thread,
 * where the receipt is parsed, verified and passed to ALMLManager.startChargeDona. At start, if no
 * purchase is running, earlier receipts are confirmed and follow the same path. mItemId and
 * mCommodityId carry the latest receipt's ids to handlePopupButtons, which invalidates the item.
 * Failure paths clear the flag and, unless the activity is finishing, show a dialog.
 */
package jp.elbeza.pocketcolony.activity.billing.au;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.kddi.market.alml.lib.ALMLClient;

import java.util.ArrayList;
import java.util.Map;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.billing.CampaignTicketShopActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.bill.BillM;
import jp.elbeza.pocketcolony.service.bill.BillThread;
import jp.elbeza.pocketcolony.service.bill.util.ReceiptM;
import jp.elbeza.pocketcolony.service.common.BadgeM;
import jp.elbeza.pocketcolony.service.gacha.GachaM;
import jp.elbeza.pocketcolony.utility.BadgeUtil;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.billing.au.ALMLManager;
import jp.elbeza.pocketcolony.utility.billing.google.BillingUtility;

/**
 * ALML variant of the campaign ticket shop; the superclass drives the shop UI and calls initInApp,
 * destroyInApp, buyTicketAction and handlePopupButtons.
 */
public class AUCampaignTicketShopActivity extends CampaignTicketShopActivity {

	/**
	 * Shared ALMLManager singleton, bound to this activity in initInApp.
	 */
	protected ALMLManager mAlmlMng;
	/**
	 * Client taken from the manager; every receipt request and unbind goes through it.
	 */
	protected ALMLClient mALMLClient;

	/**
	 * Item id of the latest parsed receipt, set by both the confirm and issue paths, and later
	 * used to invalidate the item.
	 */
	private String mItemId;
	/**
	 * Commodity id from the latest issued receipt; only the issue path sets it, so it stays null
	 * after a confirm-only flow.
	 */
	private String mCommodityId;
	/**
	 * Transaction id returned by the registchargeinfo call; it is passed to issueReceipt.
	 */
	private String xcno;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initInApp() {
		mAlmlMng = ALMLManager.getInstance();
		// The manager is a singleton, so the context is pointed at this activity before its client
		// is fetched and bound.
		mAlmlMng.setContext(this);
		mALMLClient = mAlmlMng.getALMLClient();
		// If binding fails, the load-failure dialog is shown and no pending receipts are
		// confirmed.
		if(!mAlmlMng.bind()) {
			BillingUtility.makeFile("[AU]AUTicketShopActivity === not initialized === ", true);
			if (!AUCampaignTicketShopActivity.this.isFinishing()) {
				showDialog(58764, NotificationDialog.makeBundle("", getString(R.string.m_load_item_fail)));
			}
			return;
		} else {
			BillingUtility.makeFile("[AU]AUTicketShopActivity === initialized === ", true);
		}
		
		// Pending receipts are only confirmed while no purchase is running, so a charge left over
		// from an earlier session goes through setConfirmReceiptResult.
		if (!BillingUtility.isBilling()) {
			mALMLClient.confirmReceipt(getPackageName(), mItemReceiptCallback, "", "", "", 1);
		}
	}
	
	@Override
	public void destroyInApp() {

		// Billing log files are deleted before the client is unbound.
		BillingUtility.removeAllFiles();
		mALMLClient.unbind();
	}
	
	@Override
	public void handlePopupButtons(View v, int controlId, Object bundle) {
		// Any popup button releases the billing flag first, so a new purchase can start
		// afterwards.
		BillingUtility.setBilling(false);
		// For 37675 the item from the last receipt is invalidated, its retry entry is dropped and
		// the campaign badge and banner are cleared; this branch returns without calling the
		// superclass.
		if (controlId == 37675) {
			BillingUtility.makeFile("[AU]AUTicketShopActivity === invalied item === ", true);
			
			
			BillingUtility.makeFile("[AU]AUTicketShopActivity invalidateItem invalidate item id  == : " + mItemId, true);
			mALMLClient.invalidateItem(getPackageName(), mItemReceiptCallback, mItemId, "", "");
			
			
			// Guarded because mCommodityId is only filled by the issue path.
			if(mCommodityId != null && mCommodityId.length() > 0) {
				mAlmlMng.deleteRetryList(mCommodityId);
			}
			
			BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
			// The badge is only rewritten when the campaign flag was actually set.
			if(badge != null && badge.gticketCampaignFlag) {
				badge.gticketCampaignFlag = false;
				BadgeUtil.getInstance().saveBadgeInfo(badge);
			}
			
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_HIDE_GTICKET_CAMPAIGN_BANNER.value(), "");
			
			// This flag picks between queuing the quest check and finishing, or re-reading stage
			// info and checking it with the ticket model's last-month stage number.
			if (PocketColonyDirector.__QUEST_FIX_2017_ENABLED) {
				
				
				DebugManager.printLog("------------ SET_CHECK_QUEST_QUEUE -----------");
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CHECK_QUEST_QUEUE_FOR_VIPSTAGE.value(), "");
				finish();
				
			} else {
				donaStageDataMessage = PocketColonyDirector.getInstance().getDonaStageInfoFromCommonMessage();
				donaStageDataMessage.data.last_month_stage_no = ticketModel.vipstage.last_month_stage_no;
				checkDonaStageFromCommonMessage(donaStageDataMessage);
			}
			return;
		} else if(controlId == 37743) {
			
			// For 37743 the item is invalidated and the log uploaded, then handling falls through
			// to the superclass.
			BillingUtility.makeFile("[AU]AUTicketShopActivity === already purchased -> go invalidateItem === ", true);
			mALMLClient.invalidateItem(getPackageName(), mItemReceiptCallback, mItemId, "", "");
			BillingUtility.uploadBillingLogFile(37743);
		} else if (controlId == 37674) {
			BillingUtility.uploadBillingLogFile(37674);
		}
		super.handlePopupButtons(v, controlId, bundle);
	}
	
	@Override
	public void buyTicketAction(GachaM.TicketShopListResultData ticketItemInfo) {
		
		// The check and the set run in one synchronized block, so a second tap during a purchase
		// returns here without starting another.
		synchronized(this) {
			if (BillingUtility.isBilling()) return;
			BillingUtility.setBilling(true);
		}
		BillingUtility.makeFile("[AU]AUTicketShopActivity === buy ticket to start === ", true);
		
		
		getClientTxID(ticketItemInfo);
	}
	
	private void getClientTxID(final GachaM.TicketShopListResultData ticketItemInfo) {
		
		BillingUtility.makeFile("[AU]AUTicketShopActivity === get xcno to start === ", true);
		BillThread registChargeInfoThread = new BillThread("/rpc/bill/registchargeinfo");
		// Only the first ticketEventItem is used, so the list must hold at least one entry or
		// get(0) throws.
		final int itemno = ticketItemInfo.ticketEventItem.get(0).itemno;
		final String product_id = ticketItemInfo.ticketEventItem.get(0).productid;
		final int reserveid = ticketItemInfo.ticketEventItem.get(0).reserveid;
		
		registChargeInfoThread.addParam("donano", itemno);
		registChargeInfoThread.addParam("itemtype", "ticket");
		registChargeInfoThread.addParam("agetype", age);
		// The planet is sent as its enum ordinal.
		registChargeInfoThread.addParam("planetno", PocketColonyDirector.getInstance().getPlanetType().ordinal());
		registChargeInfoThread.addParam("reserveid", ticketItemInfo.ticketEventItem.get(0).reserveid);
		
		registChargeInfoThread.setCompleteListener(new PocketColonyListener(AUCampaignTicketShopActivity.this, false) {
			
			@Override
			protected void onComplete(final JsonResultModel result, final Object dataObject) {
				// The completion listener may run off the UI thread, so dialogs and receipt calls
				// are posted to it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result.isSuccess() && dataObject != null) {
							showLoading(false, "");
							
							
							BillM.RegistChargeInfo registChargeInfo = (BillM.RegistChargeInfo) dataObject;
							xcno = registChargeInfo.xcno;
							// A successful call with no xcno still means no charge; the flag is
							// released and a dialog is chosen from failreason.
							if (TextUtils.isEmpty(xcno)) {
								BillingUtility.setBilling(false);
								showLoading(false, "");
								if (!AUCampaignTicketShopActivity.this.isFinishing()) {
									// failreason -3 shows the age-limit dialog; any other value
									// shows the generic purchase failure.
									if (registChargeInfo.failreason == -3) {
										showDialog(28778, NotificationDialog.makeBundle(getString(R.string.l_age_over_limit_title),  getString(R.string.m_age_over_limit_desc)));
									} else {
										showDialog(28770, NotificationDialog.makeBundle(getString(R.string.l_buy_dona),  getString(R.string.m_buy_dona_fail_with_google)));
									}
								}
								return;
							}
							
							BillingUtility.makeFile("[AU]AUTicketShopActivity getClientTxID == product id ==== : " + product_id + " ==== itemno ==== : " + mAlmlMng.concatItemInfo(itemno, false), true);
							// The last argument joins item number, "ticket" and reserve id with
							// underscores, e.g. itemno 12 and reserveid 5 give "12_ticket_5".
							mALMLClient.issueReceipt(getBaseContext().getPackageName(), mItemReceiptCallback, product_id, xcno, TextUtils.join("_", new String[] {itemno+"", "ticket", reserveid+""}));
						} else {
							BillingUtility.setBilling(false);
							showLoading(false, "");
							
							BillingUtility.makeFile("[AU]AUTicketShopActivity === failed to get xcno === ", true);
							if (!AUCampaignTicketShopActivity.this.isFinishing()) {
								showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							}
						}
					}
				});
			}
		});
		registChargeInfoThread.start();
		// The loading indicator is shown after the thread starts; each completion branch hides it.
		showLoading(true, "");
	}

	/**
	 * One callback object serves confirmReceipt, issueReceipt and invalidateItem; the receipt
	 * results are forwarded to the UI thread.
	 */
	private ALMLClient.IItemReceiptCallback mItemReceiptCallback = new ALMLClient.IItemReceiptCallback() {
		
		@Override
		public void onIssueReceiptResult(final int result, final String receipt, final String signature, final Map<String, Object> purchaseInfo) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					setIssueReceiptResult(result, receipt, signature, purchaseInfo);
				}
			});
			
		}
		
		@Override
		public void onInvalidateItemResult(int result, Map<String, Object> resultInfo) {
			BillingUtility.makeFile("[AU]AUTicketShopActivity onInvalidateItemResult === result code : ==== : " + result, true);
		}
		
		@Override
		public void onConfirmReceiptResult(final int result, final String receipt, final String signature, final Map<String, Object> purchaseInfo) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					setConfirmReceiptResult(result, receipt, signature, purchaseInfo);
				}
			});
		}
		
		@Override
		public void onUpdateReceiptResult(int result, String receipt, String signature, Map<String, Object> purchaseInfo) {
			
		}
	};
	
	/**
	 * Handles receipts found at start-up. For result 0 the receipt and signature must be
	 * non-empty, parse to at least one entry whose item id is non-empty, and pass verification
	 * before the charge starts. Only the first entry's item id is kept.
	 */
	private void setConfirmReceiptResult(int result, String receipt, String signature,
			Map<String, Object> purchaseInfo) {

		BillingUtility.makeFile("[AU]AUTicketShopActivity === confirm receipt result start === ", true);
		BillingUtility.makeFile("[AU]AUTicketShopActivity setConfirmReceiptResult receipt == result code : " + result + " === receipt : " + receipt + "==== ", true);
		
		switch(result) {
		case 0 :
			// Empty receipt or signature shows the error dialog whose button id 37674 later
			// uploads the billing log.
			if (TextUtils.isEmpty(receipt) || TextUtils.isEmpty(signature) ) {
				BillingUtility.setBilling(false);
				BillingUtility.makeFile("[AU]AUTicketShopActivity setConfirmReceiptResult == receipt or signature is null ==== ", true);
				if (!AUCampaignTicketShopActivity.this.isFinishing()) {
					showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.m_buy_dona_fail_with_google), 1, 37674));	
				}
				return;
			}

			ArrayList<ReceiptM> receiptList = mAlmlMng.parseReceipt(receipt);
			if (receiptList == null || receiptList.size() <= 0) {
				BillingUtility.setBilling(false);
				BillingUtility.makeFile("[AU]AUTicketShopActivity setConfirmReceiptResult == parsing receipts is null ==== ", true);
				if (!AUCampaignTicketShopActivity.this.isFinishing()) {
					showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.m_buy_dona_fail_with_google), 1, 37674));	
				}
				return;
			}
			
			mItemId = receiptList.get(0).item_id;
			// An empty item id releases the flag and returns without any dialog.
			if(TextUtils.isEmpty(mItemId)) {
				BillingUtility.setBilling(false);
				BillingUtility.makeFile("[AU]AUTicketShopActivity == setConfirmReceiptResult itemid is null ====", true);
				return; 
			}
			
			if(TextUtils.isEmpty(mItemId)) {
				BillingUtility.setBilling(false);
				BillingUtility.makeFile("[AU]AUTicketShopActivity == setConfirmReceiptResult itemid is null ====", true);
				return;
			}
			

			// Verification uses the raw receipt string and signature, not the parsed list.
			if (!mAlmlMng.verifyPurchase(receipt, signature)) {
				BillingUtility.setBilling(false);
				BillingUtility.makeFile("[AU]AUTicketShopActivity setConfirmReceiptResult == failed verify purchase ==== ", true);
				if (!AUCampaignTicketShopActivity.this.isFinishing()) {
					showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.f_buy_dona_error_5), 1, 37674));	
				}
				return;
			}
			
			BillingUtility.makeFile("[AU]AUTicketShopActivity setConfirmReceiptResult === charge start === ", true);
			
			// On success the billing flag is left set; this method does not release it.
			mAlmlMng.startChargeDona(this, receipt);
			break;

		case -24:
			// this result code needs no handling
			break;
		default:
			BillingUtility.setBilling(false);
			BillingUtility.makeFile("[AU]AUTicketShopActivity setConfirmReceiptResult == default error ==== ", true);
			if (!AUCampaignTicketShopActivity.this.isFinishing()) {
				// The message is built from the manager's text for the unhandled result code.
				showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.f_buy_dona_error_3, mAlmlMng.getResultMsg(result)), 1, 37674));	
			}
			break;
		}
	}
	
	/**
	 * Handles the result of a new purchase. For result 0 it runs the same empty, parse and verify
	 * checks as the confirm path, but it does not check the item id. It then records the first
	 * receipt entry in the retry list before starting the charge.
	 */
	private void setIssueReceiptResult(int result, String receipt, String signature,
			Map<String, Object> purchaseInfo) {

		BillingUtility.makeFile("[AU]AUTicketShopActivity === issue receipt result start === ", true);
		
		BillingUtility.makeFile("[AU]AUTicketShopActivity setIssueReceiptResult == receipt == result code : " + result + " === receipt : " + receipt + "==== ", true);
		switch(result) {
		case 0 :
			if (TextUtils.isEmpty(receipt) || TextUtils.isEmpty(signature) ) {
				BillingUtility.setBilling(false);
				BillingUtility.makeFile("[AU]AUTicketShopActivity setIssueReceiptResult == receipt or signature is null ==== ", true);
				if (!AUCampaignTicketShopActivity.this.isFinishing()) {
					showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.m_buy_dona_fail_with_google), 1, 37674));	
				}
				return;
			}
			
			
			ArrayList<ReceiptM> receiptList = mAlmlMng.parseReceipt(receipt);
			if (receiptList == null || receiptList.size() <= 0) {
				BillingUtility.setBilling(false);
				BillingUtility.makeFile("[AU]AUTicketShopActivity setIssueReceiptResult == parsing receipts is null ==== ", true);
				if (!AUCampaignTicketShopActivity.this.isFinishing()) {
					showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.m_buy_dona_fail_with_google), 1, 37674));	
				}
				return;
			}
			
			if (!mAlmlMng.verifyPurchase(receipt, signature)) {
				BillingUtility.setBilling(false);
				BillingUtility.makeFile("[AU]AUTicketShopActivity setIssueReceiptResult == failed verify purchase ==== ", true);
				if (!AUCampaignTicketShopActivity.this.isFinishing()) {
					showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.f_buy_dona_error_5), 1, 37674));	
				}
				return;
			}
			
			BillingUtility.makeFile("[AU]AUTicketShopActivity setIssueReceiptResult === charge start === ", true);
			mItemId = receiptList.get(0).item_id;
			// Kept so the 37675 popup can delete this entry from the retry list.
			mCommodityId = receiptList.get(0).commodity_id;
			
			// The receipt is saved to the retry list before charging, so it is already stored when
			// startChargeDona runs.
			mAlmlMng.saveRetryList(receiptList.get(0));
			mAlmlMng.startChargeDona(this, receipt);
			break;
		case -20:
			// purchase cancelled by the user
			BillingUtility.setBilling(false);
			BillingUtility.makeFile("[AU]AUTicketShopActivity setIssueReceiptResult == ALML_ITEM_BUY_CANCEL =========== ", true);
			// A cancelled purchase shows its own dialog without the 37674 log-upload button.
			if (!AUCampaignTicketShopActivity.this.isFinishing()) {
				showDialog(28776, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_cancel), getString(R.string.l_buy_dona_cancel_msg)));	
			}
			break;
		default:
			BillingUtility.setBilling(false);
			BillingUtility.makeFile("[AU]AUTicketShopActivity setIssueReceiptResult == default error =========== ", true);
			if (!AUCampaignTicketShopActivity.this.isFinishing()) {
				showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error), getString(R.string.f_buy_dona_error_3, mAlmlMng.getResultMsg(result)), 1, 37674));	
			}
			break;
		}
	}
}
