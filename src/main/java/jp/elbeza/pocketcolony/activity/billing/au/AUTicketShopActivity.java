/*
 * Runs ticket purchases through the ALML client. initInApp binds the shared ALMLManager and, when
 * no purchase is running, asks the client to confirm a receipt. buyTicketAction claims the global
 * billing flag, and getClientTxID registers the charge with the server to get an xcno before
 * issueReceipt starts the purchase. Both receipt callbacks post to the UI thread, where
 * set*ReceiptResult parses and verifies the receipt, stores its item and commodity ids, saves a
 * retry entry and starts the charge. The dialog ids chosen there come back through
 * handlePopupButtons, which clears the flag; failure paths reset BillingUtility's billing flag
 * themselves.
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
import jp.elbeza.pocketcolony.activity.billing.TicketShopActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.bill.BillM;
import jp.elbeza.pocketcolony.service.bill.BillThread;
import jp.elbeza.pocketcolony.service.bill.util.ReceiptM;
import jp.elbeza.pocketcolony.service.gacha.GachaM;
import jp.elbeza.pocketcolony.utility.BadgeUtil;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.billing.au.ALMLManager;
import jp.elbeza.pocketcolony.utility.billing.google.BillingUtility;

// au市場　換金アイテム選択画面
public class AUTicketShopActivity extends TicketShopActivity {

	/**
	 * Singleton taken in initInApp; setContext(this) runs on it before the client is fetched and
	 * bound.
	 */
	protected ALMLManager mAlmlMng;
	protected ALMLClient mALMLClient;

	/**
	 * Transaction id returned by registchargeinfo; it is passed straight into issueReceipt and is
	 * not read anywhere else here.
	 */
	private String xcno;
	/**
	 * Commodity id from the first parsed receipt; handlePopupButtons uses it to delete the saved
	 * retry entry, and skips that when it is null or empty.
	 */
	private String mCommodityId;
	/**
	 * Item id from the first parsed receipt; passed to invalidateItem when dialog 37675 or 37743
	 * is answered, and null until a receipt has been parsed.
	 */
	private String mItemId;

	/**
	 * One callback object serves confirmReceipt, issueReceipt and invalidateItem; results that
	 * change state are posted with runOnUiThread so fields and dialogs are touched on the UI
	 * thread.
	 */
	private ALMLClient.IItemReceiptCallback mItemReceiptCallback = new ALMLClient.IItemReceiptCallback() {

		@Override
		public void onInvalidateItemResult(int resultCode, Map<String, Object> resultMap) {

			// The invalidate result is only logged; no field or flag changes here.
			BillingUtility.makeFile("[AU]AUTicketShopActivity onInvalidateItemResult === result code : ==== : " + resultCode, true);
		}

		@Override
		public void onIssueReceiptResult(final int resultCode, final String receipt, final String signature,
				final Map<String, Object> resultMap) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					setIssueReceiptResult(resultCode, receipt, signature, resultMap);
				}
			});
		}

		@Override
		public void onUpdateReceiptResult(final int resultCode, final String receipt, final String signature,
				final Map<String, Object> resultMap) {

		}

		@Override
		public void onConfirmReceiptResult(final int resultCode, final String receipt, final String signature,
				final Map<String, Object> resultMap) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					setConfirmReceiptResult(resultCode, receipt, signature, resultMap);
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initInApp() {

		// The manager's context is set before the client is taken from it and bound.
		mAlmlMng = ALMLManager.getInstance();
		mAlmlMng.setContext(this);
		mALMLClient = mAlmlMng.getALMLClient();

		// On a failed bind only dialog 58764 is shown, and no confirm request is made.
		if (!mAlmlMng.bind()) {

			BillingUtility.makeFile("[AU]AUTicketShopActivity === not initialized === ", true);
			if (!isFinishing())
				showDialog(58764, NotificationDialog.makeBundle("",
						getString(R.string.m_load_item_fail)));
		} else {

			BillingUtility.makeFile("[AU]AUTicketShopActivity === initialized === ", true);

			// Skipped while a purchase is in flight, so the confirm request cannot overlap one
			// started by buyTicketAction; its result is handled by setConfirmReceiptResult.
			if (!BillingUtility.isBilling()) {

				// 購入承認
				mALMLClient.confirmReceipt(getPackageName(), mItemReceiptCallback, "", "", "", 1);
			}
		}
	}

	@Override
	public void destroyInApp() {
		// Log files are removed before unbinding; mALMLClient is assigned only in initInApp, so
		// that must have run first.
		BillingUtility.removeAllFiles();
		mALMLClient.unbind();
	}

	@Override
	public void handlePopupButtons(View v, int dialogId, Object dialogResult) {

		// Every dialog button clears the billing flag first, so dismissing any dialog, errors
		// included, lets buyTicketAction run again.
		BillingUtility.setBilling(false);

		// After a charge, this branch invalidates the item, drops the retry entry, lowers the
		// gticket flag, queues the quest check and finishes, returning before the superclass
		// handler runs.
		if (dialogId == 37675) { // アイテム消費

			BillingUtility.makeFile("[AU]AUTicketShopActivity === invalied item === ", true);
			BillingUtility.makeFile("[AU]AUTicketShopActivity invalidateItem invalidate item id  == : " + mItemId, true);
			mALMLClient.invalidateItem(getPackageName(), mItemReceiptCallback, mItemId, "", "");

			if (mCommodityId != null && mCommodityId.length() > 0)
				mAlmlMng.deleteRetryList(mCommodityId);

			// With no start-up auth object, the flag change and the badge merge are both skipped.
			if (PocketColonyDirector.getInstance().getStartUpAuth() != null) {
				PocketColonyDirector.getInstance().getStartUpAuth().gticket = false; // gチケットフラグを下ろす
				BadgeUtil.getInstance().mergeToNative();
			}

			DebugManager.printLog("------------ SET_CHECK_QUEST_QUEUE -----------");
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CHECK_QUEST_QUEUE_FOR_VIPSTAGE.value(), "");
			finish();
			return;

		} else if (dialogId == 37743) {

			// This branch invalidates the item, uploads the log tagged 37743, then falls through
			// to the superclass handler.
			BillingUtility.makeFile("[AU]AUTicketShopActivity === already purchased -> go invalidateItem === ", true);
			mALMLClient.invalidateItem(getPackageName(), mItemReceiptCallback, mItemId, "", "");
			BillingUtility.uploadBillingLogFile(37743);

		} else if (dialogId == 37674) {

			// 37674 is the tag attached to the error dialogs in the receipt handlers; answering
			// one uploads the billing log.
			BillingUtility.uploadBillingLogFile(37674);
		}

		super.handlePopupButtons(v, dialogId, dialogResult);
	}

	@Override
	public void buyTicketAction(GachaM.TicketShopListResultData shopData) {
		// Locking on the activity makes the check and the set of the flag one step, so a second
		// call while billing returns without doing anything.
		synchronized (this) {

			// 既に課金処理中の場合処理させない
			if (BillingUtility.isBilling()) return;

			// 課金処理中開始
			BillingUtility.setBilling(true);
		}

		BillingUtility.makeFile("[AU]AUTicketShopActivity === buy ticket to start === ", true);
		getClientTxID(shopData);
	}

	// 取引ID取得
	private void getClientTxID(final GachaM.TicketShopListResultData shopData) {

		BillingUtility.makeFile("[AU]AUTicketShopActivity === get xcno to start === ", true);
		// Only the first ticketEventItem is used, so the list must hold at least one entry; its
		// itemno, productid and reserveid feed both this request and issueReceipt.
		BillThread thread = new BillThread("/rpc/bill/registchargeinfo");
		final int itemno = shopData.ticketEventItem.get(0).itemno;
		final String productid = shopData.ticketEventItem.get(0).productid;
		final int reserveid = shopData.ticketEventItem.get(0).reserveid;

		thread.addParam("donano", itemno);
		thread.addParam("itemtype", "ticket");
		thread.addParam("agetype", age);
		thread.addParam("planetno", PocketColonyDirector.getInstance().getPlanetType().ordinal());
		thread.addParam("reserveid", shopData.ticketEventItem.get(0).reserveid);

		// The listener runs its work on the UI thread; success needs both result.isSuccess() and
		// non-null response data.
		thread.setCompleteListener(new PocketColonyListener(this, false) {

			@Override
			protected void onComplete(final JsonResultModel result, final Object responseData) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (result.isSuccess() && responseData != null) {

							showLoading(false, "");

							BillM.RegistChargeInfo registModel = (BillM.RegistChargeInfo)responseData;
							xcno = registModel.xcno;

							// An empty xcno ends the purchase: the flag is cleared, and failreason
							// -3 picks the age-limit dialog 28778 while any other value picks
							// dialog 28770.
							if (TextUtils.isEmpty(xcno)) {
								BillingUtility.setBilling(false);
								showLoading(false, "");
								if (!isFinishing()) {
									if(registModel.failreason == -3){
										// 年齢制限超過
										showDialog(28778
												, NotificationDialog.makeBundle(getString(R.string.l_age_over_limit_title),getString(R.string.m_age_over_limit_desc)));
									}else {
										//購入失敗
										showDialog(28770
												, NotificationDialog.makeBundle(getString(R.string.l_buy_dona),
												getString(R.string.m_buy_dona_fail_with_google)));
									}
								}
								return;
							}

							// The last issueReceipt argument joins itemno, "ticket" and reserveid
							// with underscores, so itemno 12 and reserveid 3 give "12_ticket_3".
							BillingUtility.makeFile("[AU]AUTicketShopActivity getClientTxID == product id ==== : " + productid

									+ " ==== itemno ==== : " + mAlmlMng.concatItemInfo(itemno, false), true);

							// 課金開始
							mALMLClient.issueReceipt(getBaseContext().getPackageName(), mItemReceiptCallback, productid, xcno,
									TextUtils.join("_",
											new String[] {"" + itemno, "ticket", "" + reserveid}));
						} else {

							// A failed request clears the flag and shows dialog 58764 with the
							// message built from the result.
							BillingUtility.setBilling(false);
							showLoading(false, "");

							BillingUtility.makeFile("[AU]AUTicketShopActivity === failed to get xcno === ", true);
							if (!isFinishing())
								showDialog(58764, NotificationDialog.makeBundle("",
										ErrorMessageUtil.makeErrorMessage(result)));
						}
					}
				});
			}
		});
		// The loading view is shown after the thread starts and is hidden again on every branch of
		// the callback.
		thread.start();
		showLoading(true, "");
	}

	/**
	 * 購入承認結果
	 */
	private void setConfirmReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> resultMap) {
		BillingUtility.makeFile("[AU]AUTicketShopActivity === confirm receipt result start === ", true);
		BillingUtility.makeFile("[AU]AUTicketShopActivity setConfirmReceiptResult receipt == result code : " + resultCode
				+ " === receipt : " + receipt + "==== ", true);

		// Code 0 is checked in order: non-empty receipt and signature, a non-empty parse, a
		// non-empty item id, then verifyPurchase; any rejection clears the flag, and every one but
		// the item id check shows dialog 58764 tagged 37674.
		switch (resultCode) {

			case 0:
				// null チェック
				if (TextUtils.isEmpty(receipt) || TextUtils.isEmpty(signature)) {

					BillingUtility.setBilling(false);
					BillingUtility.makeFile("[AU]AUTicketShopActivity setConfirmReceiptResult == receipt or signature is null ==== ",
							true);
					if (!isFinishing())
						showDialog(58764,
								NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error),
										getString(R.string.m_buy_dona_fail_with_google), 1,
										37674));
					break;
				}

				// 課金情報の取得
				ArrayList<ReceiptM> paseReceipt = mAlmlMng.parseReceipt(receipt);

				if (paseReceipt == null || paseReceipt.size() <= 0) {
					BillingUtility.setBilling(false);
					BillingUtility.makeFile("[AU]AUTicketShopActivity setConfirmReceiptResult == parsing receipts is null ==== ",
							true);
					if (!isFinishing())
						showDialog(58764,
								NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error),
										getString(R.string.m_buy_dona_fail_with_google), 1,
										37674));
					break;
				}

				// The item id is stored before verification, so it stays set even if
				// verifyPurchase fails.
				mItemId = paseReceipt.get(0).item_id; // itemid

				if (TextUtils.isEmpty(mItemId) || TextUtils.isEmpty(mItemId)) {
					BillingUtility.setBilling(false);
					BillingUtility.makeFile("[AU]AUTicketShopActivity == setConfirmReceiptResult itemid is null ====", true);
					break;
				}

				if (!mAlmlMng.verifyPurchase(receipt, signature)) {

					BillingUtility.setBilling(false);
					BillingUtility.makeFile("[AU]AUTicketShopActivity setConfirmReceiptResult == failed verify purchase ==== ",
							true);
					if (!isFinishing())
						showDialog(58764,
								NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error),
										getString(R.string.f_buy_dona_error_5), 1,
										37674));
					break;
				}

				BillingUtility.makeFile("[AU]AUTicketShopActivity setConfirmReceiptResult === charge start === ", true);

				mCommodityId = paseReceipt.get(0).commodity_id; // commodityid

				// The retry entry is saved before the charge starts; handlePopupButtons removes it
				// by commodity id on dialog 37675.
				mAlmlMng.saveRetryList(paseReceipt.get(0));
				mAlmlMng.startChargeDona(this, receipt);
				break;

			// Code -24 leaves the billing flag as it is and shows nothing.
			case -24:
				// 何もしない
				break;
			// Any other code clears the flag and puts the manager's message for that code into the
			// error text.
			default:
				// エラー処理
				BillingUtility.setBilling(false);
				BillingUtility.makeFile("[AU]AUTicketShopActivity setConfirmReceiptResult == default error ==== ", true);
				if (!isFinishing())
					showDialog(58764,
							NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error),
									getString(R.string.f_buy_dona_error_3, mAlmlMng.getResultMsg(resultCode)),
									1, 37674));
				break;
		}
	}

	/**
	 * 購入結果
	 */
	private void setIssueReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> resultMap) {
		BillingUtility.makeFile("[AU]AUTicketShopActivity === issue receipt result start === ", true);
		BillingUtility.makeFile("[AU]AUTicketShopActivity setIssueReceiptResult == receipt == result code : " + resultCode
				+ " === receipt : " + receipt + "==== ", true);

		// Unlike the confirm handler, no item id check is made here, and both ids are stored only
		// after verifyPurchase passes.
		switch (resultCode) {
			case 0:

				// null チェック
				if (TextUtils.isEmpty(receipt) || TextUtils.isEmpty(signature)) {
					BillingUtility.setBilling(false);
					BillingUtility.makeFile("[AU]AUTicketShopActivity setIssueReceiptResult == receipt or signature is null ==== ",
							true);

					if (!isFinishing())
						showDialog(58764,
								NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error),
										getString(R.string.m_buy_dona_fail_with_google), 1,
										37674));
					break;
				}

				// 課金情報の取得
				ArrayList<ReceiptM> paseReceipt = mAlmlMng.parseReceipt(receipt);

				if (paseReceipt == null || paseReceipt.size() <= 0) {
					BillingUtility.setBilling(false);
					BillingUtility.makeFile("[AU]AUTicketShopActivity setIssueReceiptResult == parsing receipts is null ==== ",
							true);
					if (!isFinishing())
						showDialog(58764,
								NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error),
										getString(R.string.m_buy_dona_fail_with_google), 1,
										37674));
					break;
				}

				if (!mAlmlMng.verifyPurchase(receipt, signature)) {

					BillingUtility.setBilling(false);
					BillingUtility.makeFile("[AU]AUTicketShopActivity setIssueReceiptResult == failed verify purchase ==== ",
							true);
					if (!isFinishing())
						showDialog(58764,
								NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error),
										getString(R.string.f_buy_dona_error_5), 1,
										37674));
					break;
				}

				BillingUtility.makeFile("[AU]AUTicketShopActivity setIssueReceiptResult === charge start === ", true);

				mItemId = paseReceipt.get(0).item_id; // itemid
				mCommodityId = paseReceipt.get(0).commodity_id; // commodityid

				mAlmlMng.saveRetryList(paseReceipt.get(0));
				mAlmlMng.startChargeDona(this, receipt);

				break;

			// Code -20 is the cancel case: the flag is cleared and dialog 28776 has no 37674 tag,
			// so no log upload follows.
			case -20:
				// 課金キャンセル
				BillingUtility.setBilling(false);
				BillingUtility.makeFile("[AU]AUTicketShopActivity setIssueReceiptResult == ALML_ITEM_BUY_CANCEL =========== ", true);
				if (!isFinishing())
					showDialog(28776,
							NotificationDialog.makeBundle(getString(R.string.l_buy_dona_cancel),
									getString(R.string.l_buy_dona_cancel_msg)));
				break;

			// Any other code clears the flag and shows dialog 58764 with the manager's message for
			// that code.
			default:

				// エラー処理
				BillingUtility.setBilling(false);
				BillingUtility.makeFile("[AU]AUTicketShopActivity setIssueReceiptResult == default error =========== ", true);
				if (!isFinishing())
					showDialog(58764,
							NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error),
									getString(R.string.f_buy_dona_error_3, mAlmlMng.getResultMsg(resultCode)),
									1, 37674));
				break;
		}
	}
}
