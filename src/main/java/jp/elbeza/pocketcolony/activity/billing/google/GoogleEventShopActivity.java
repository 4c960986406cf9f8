/*
 * Runs the paid purchase of an event shop item through Google Play billing. buyAction either
 * closes at once for a free item, or takes the billing flag kept by BillingUtility, shows a loader
 * and asks the server's registchargeinfo endpoint for an xcno transaction number. The UI-thread
 * callback then either reports the failure and releases the flag, or packs that number and the
 * item details into a JSON payload and opens the store purchase flow. The store's reply comes back
 * through onActivityResult and mPurchaseFinishedListener, and both hand it to BillingUtility.
 */
package jp.elbeza.pocketcolony.activity.billing.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Locale;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.billing.EventShopActivity;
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
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.billing.google.BillingUtility;

public class GoogleEventShopActivity extends EventShopActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			// Two separate cases hide the window background: the caller passed a true
			// ba_b_otonapack extra, or the loaded item's type is donabank. When both hold,
			// hideActivityBackground is called twice.
			if (getIntent().getExtras().containsKey("ba_b_otonapack") && getIntent().getExtras().getBoolean("ba_b_otonapack")) {
				hideActivityBackground();
			}
		}

		// ウィンドウの背景を消す
		if ("donabank".equals(data.purchaseInfo.itemtype)) {
			hideActivityBackground();
		}
	}

	/**
	 * 課金サービスへ接続
	 */
	@Override
	protected void initInApp() {
		// Connects to Google Play billing through BillingUtility, the same helper that the
		// purchase launch and result checks below use.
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
	public void buyAction() {
		// 無料の場合
		if (data.isfree) {
			// A free item skips the server and the store: the activity returns result code 16 to
			// its caller and closes without touching the billing flag.
			setResult(16);
			finish();
		} else {

			// 多重課金対策
			synchronized (this) {
				// The flag is checked and set under one lock on this activity, so a repeated tap
				// while a purchase is running returns without a second server request. This file
				// clears the flag only when the server call fails or returns no xcno.
				if (BillingUtility.isBilling()) {
					return;
				}
				BillingUtility.setBilling(true);
			}

			showLoading(true, "");

			// 購入処理をサーバーに依頼
			getClientTxID();
		}
	}

	/**
	 * getClientTxID
	 */
	private void getClientTxID() {

		// The charge is registered on the server before the store is contacted. The xcno it
		// returns goes into the store payload and is also passed to the purchase flow.
		BillThread subThread = new BillThread("/rpc/bill/registchargeinfo");
		subThread.addParam("donano", data.purchaseInfo.inappno);

		String itemtype = data.purchaseInfo.itemtype;
		// The server receives only four item types: ticketama, otonapack and donabank pass through
		// unchanged, and any other value, for example gacha, is sent as direct. The payload built
		// below still carries the unmapped type.
		if (!"ticketama".equals(itemtype) && !"otonapack".equals(itemtype) && !"donabank".equals(itemtype)) {
			itemtype = "direct";
		}

		subThread.addParam("itemtype", itemtype);
		subThread.addParam("agetype", age);
		subThread.addParam("planetno", PocketColonyDirector.getInstance().getPlanetType().ordinal());
		subThread.addParam("actionno", data.purchaseInfo.actionno);

		// itemseq is sent only when item details were supplied; otherwise the parameter is left
		// out.
		if (data.itemInfo != null) {
			subThread.addParam("itemseq", data.itemInfo.seq);
		}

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
							// A successful reply with a null or empty xcno still counts as a
							// failure. The loader and the flag are released, and unless the
							// activity is closing, failreason -3 shows the age-limit dialog while
							// any other reason shows the generic purchase failure dialog.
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
							payload.elbeza_itemno = data.purchaseInfo.inappno;
							payload.elbeza_xcno = xcno;
							payload.elbeza_purchasetype = data.purchaseInfo.itemtype;
							payload.elbeza_actionno = data.purchaseInfo.actionno;

							try {
								// If serialization throws, the stack trace is printed and the
								// purchase still opens with an empty payload string.
								payloadJson = JsonUtil.makeJson(payload);
								BillingUtility.makeFile(String.format(Locale.getDefault(), "billing / buyDonaAction [purchase info : %s]", payloadJson));

							} catch (Exception e) {
								e.printStackTrace();
							}

							launchPurchaseFlow(GoogleEventShopActivity.this, data.purchaseInfo.productid, makeUniqueReqCode(), mPurchaseFinishedListener, payloadJson, xcno);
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
		// mPurchaseFinishedListener, so the store result ends in
		// BillingUtility.onIabPurchaseFinished.
		BillingUtility.launchPurchaseFlow(avaScene, productId, requestCode, listener, extraData, xcno);
	}

	/**
	 * 購入完了リスナ
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = (IabResult result, Purchase purchase) -> BillingUtility.onIabPurchaseFinished(
			GoogleEventShopActivity.this,
			result,
			purchase
	);

}
