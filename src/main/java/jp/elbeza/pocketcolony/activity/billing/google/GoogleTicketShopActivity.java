/*
 * Buys an event ticket through Google Play billing for the ticket shop screen. buyTicketAction
 * takes the billing flag kept by BillingUtility, shows a loader and registers the charge with the
 * server's registchargeinfo endpoint, using the first entry of the model's ticketEventItem list.
 * The UI-thread callback then either reports the failure and releases the flag, or builds a JSON
 * payload and opens the store purchase. The store's reply comes back through onActivityResult and
 * mPurchaseFinishedListener, and both hand it to BillingUtility.
 */
package jp.elbeza.pocketcolony.activity.billing.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Locale;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.billing.TicketShopActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.util.JsonUtil;
import jp.elbeza.pocketcolony.service.bill.BillM;
import jp.elbeza.pocketcolony.service.bill.BillThread;
import jp.elbeza.pocketcolony.service.bill.util.IabHelper;
import jp.elbeza.pocketcolony.service.bill.util.IabResult;
import jp.elbeza.pocketcolony.service.bill.util.Purchase;
import jp.elbeza.pocketcolony.service.bill.util.PurchaseExtraM;
import jp.elbeza.pocketcolony.service.gacha.GachaM;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.billing.google.BillingUtility;

public class GoogleTicketShopActivity extends TicketShopActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 課金サービスへ接続
	 */
	@Override
	protected void initInApp() {
		// Connects to Google Play billing through the same helper that the purchase launch and
		// result checks below use.
		BillingUtility.initGoogleInApp(this);
	}

	/*
	 * ライフサイクルメソッド
	 */

	/**
	 * activity破棄時
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/*
	 * 課金サービスのレスポンス処理
	 */

	/**
	 * onActivityResult
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugManager.printLog("AvatarActivity onActivityResult, " + requestCode + ", " + resultCode);
		// IABUtilで処理
		if (BillingUtility.checkActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			BillingUtility.makeFile("billing / onActivityResult handled by IABUtil.");
		}
	}

	/*
	 * 購入処理
	 */
	@Override
	public void buyTicketAction(GachaM.TicketShopListResultData model) {
		// 多重課金対策
		synchronized (GoogleTicketShopActivity.this) {
			// The flag is checked and set under one lock on this activity, so a repeated tap
			// during a purchase is ignored. This file releases the flag only on the failure paths
			// of the server call.
			if (BillingUtility.isBilling()) {
				return;
			}

			BillingUtility.setBilling(true);
		}

		showLoading(true, "");

		// 購入処理をサーバーに依頼
		getClientTxID(model);
	}

	/**
	 * getClientTxID
	 * 
	 * @param ticketModel
	 *            TicketShopListResultData
	 */
	private void getClientTxID(final GachaM.TicketShopListResultData ticketModel) {

		BillThread subThread = new BillThread("/rpc/bill/registchargeinfo");
		// Only the first ticketEventItem entry is used, for the item number, the reserve id and
		// the store product id. The list must hold at least one entry, or get(0) throws.
		subThread.addParam("donano", ticketModel.ticketEventItem.get(0).itemno);
		// The type is always ticket, and reserveid goes both to the server here and into the store
		// payload below.
		subThread.addParam("itemtype", "ticket");
		subThread.addParam("agetype", age);
		subThread.addParam("reserveid", ticketModel.ticketEventItem.get(0).reserveid);
		subThread.addParam("planetno", PocketColonyDirector.getInstance().getPlanetType().ordinal());

		subThread.setCompleteListener(new PocketColonyListener(this, false) {
			@Override
			protected void onComplete(final JsonResultModel errorModel, final Object response) {

				// Dialogs and the loader must be touched on the UI thread, so all of the result
				// handling is posted there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (errorModel.isSuccess() && response != null) {

							BillM.RegistChargeInfo chargeInfo = (BillM.RegistChargeInfo) response;
							String xcno = chargeInfo.xcno;
							BillingUtility.makeFile("billing / xcno : " + xcno);
							// A successful reply with a null or empty xcno still fails. The loader
							// and the flag are released, and unless the activity is closing,
							// failreason -3 shows the age-limit dialog while any other reason
							// shows the generic failure dialog.
							if (xcno == null || "".equals(xcno)) {
								showLoading(false, "");
								BillingUtility.setBilling(false);

								if (!isFinishing()) {
									if (chargeInfo.failreason == -3) {
										showDialog(28778,
												NotificationDialog.makeBundle(getString(R.string.l_age_over_limit_title), getString(R.string.m_age_over_limit_desc)));
									} else {
										showDialog(28770, NotificationDialog.makeBundle(getString(R.string.l_buy_dona), getString(R.string.m_buy_dona_fail_with_google)));
									}
								}
								return;
							}

							String payloadJson = "";
							PurchaseExtraM payload = new PurchaseExtraM();
							payload.elbeza_itemno = ticketModel.ticketEventItem.get(0).itemno;
							payload.elbeza_xcno = xcno;
							payload.elbeza_purchasetype = "ticket";
							payload.elbeza_reserveid = ticketModel.ticketEventItem.get(0).reserveid;

							try {
								// If serialization throws, the stack trace is printed and the
								// purchase still opens with an empty payload string.
								payloadJson = JsonUtil.makeJson(payload);
								BillingUtility.makeFile(String.format(Locale.getDefault(), "billing / buyDonaAction [purchase info : %s]", payloadJson));
							} catch (Exception e) {
								e.printStackTrace();
							}

							launchPurchaseFlow(GoogleTicketShopActivity.this, ticketModel.ticketEventItem.get(0).productid, makeUniqueReqCode(), mPurchaseFinishedListener, payloadJson, xcno);
						} else {
							// On a server error or an empty response, the loader and the flag are
							// released, and the server's error message is shown unless the
							// activity is finishing.
							showLoading(false, "");
							BillingUtility.setBilling(false);

							if (!isFinishing()) {
								showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(errorModel)));
							}
						}
					}
				});
			}
		});
		subThread.start();
	}

	/**
	 * 購入処理
	 * 
	 * @param avaScene
	 * @param productId
	 * @param requestCode
	 * @param listener
	 * @param extraData
	 * @param xcno
	 */
	private void launchPurchaseFlow(final Activity avaScene, final String productId, final int requestCode, final IabHelper.OnIabPurchaseFinishedListener listener, final String extraData, final String xcno) {
		// Delegates to BillingUtility with this activity as the scene; the caller passes
		// mPurchaseFinishedListener.
		BillingUtility.launchPurchaseFlow(avaScene, productId, requestCode, listener, extraData, xcno);
	}

	/**
	 * 購入完了リスナ
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// Hands the store result and this activity to BillingUtility.onIabPurchaseFinished,
			// the same handler the event shop uses, written here as an anonymous class.
			BillingUtility.onIabPurchaseFinished(GoogleTicketShopActivity.this, result, purchase);
		}
	};

}
