/*
 * Starts a Google Play subscription purchase as soon as the activity is created, with no shop
 * screen of its own. onCreate connects through SubsBillingUtility, takes the billing flag kept by
 * BillingUtility, reads the plan from the ba_o_subscription extra and asks the registchargeinfo
 * endpoint for an xcno transaction number. The UI-thread callback then either reports the failure
 * and tells the native layer the purchase was cancelled, or launches the subscription flow with a
 * JSON payload. closeActivity reports success to the native layer for response code 28777 before
 * closing.
 */
package jp.elbeza.pocketcolony.activity.billing.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.billing.BillingCommonActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.util.JsonUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.bill.BillM;
import jp.elbeza.pocketcolony.service.bill.BillThread;
import jp.elbeza.pocketcolony.service.bill.util.IabHelper;
import jp.elbeza.pocketcolony.service.bill.util.IabResult;
import jp.elbeza.pocketcolony.service.bill.util.Purchase;
import jp.elbeza.pocketcolony.service.bill.util.PurchaseExtraM;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.billing.google.BillingUtility;
import jp.elbeza.pocketcolony.utility.billing.google.SubsBillingUtility;

/**
 * GooglePlay サブスクリプション購入画面
 */
public class GoogleSubscriptionActivity extends BillingCommonActivity {

	/**
	 * Subscription item read from the intent in onCreate. getClientTxID reads its purchaseInfo, so
	 * the field has to be set before that call.
	 */
	private BillM.Data info;
	@Override
	protected void initInApp() {
		SubsBillingUtility.initGoogleInApp(this);
	}

	@Override
	protected void execInApp() {
		// Nothing to do.
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// GooglePlay 接続
		initInApp();

		// 多重課金対策
		synchronized (this) {
			// The flag lives in BillingUtility, not SubsBillingUtility, so it is shared with the
			// shop activities. If a purchase already holds it, onCreate returns here before the
			// item is read or the server is contacted.
			if (BillingUtility.isBilling()) {
				return;
			}

			BillingUtility.setBilling(true);
		}

		if (this.getIntent() != null) {
			// info stays null unless the caller put a ba_o_subscription extra into the intent.
			if (this.getIntent().getExtras().containsKey("ba_o_subscription")) {
				info = (BillM.Data) this.getIntent().getExtras().getSerializable("ba_o_subscription");
			}
		}

		setChildContext(this);

		// 購入処理をサーバーに依頼
		getClientTxID();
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

	/**
	 * closeActivity
	 */
	@Override
	public void closeActivity(int respondCode) {
		DebugManager.printLog("---------------- GoogleSubScription closeActivity ------------------");
		// Only code 28777 sends SET_BUY_SUBSCRIPTION_SUCCESS to the native layer; every code
		// finishes the activity before the base class handles it.
		if (respondCode == 28777) {
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_BUY_SUBSCRIPTION_SUCCESS.value(), "");
		}

		finish();

		super.closeActivity(respondCode);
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

	/**
	 * getClientTxID
	 */
	private void getClientTxID() {
		showLoading(true, "");

		BillThread subThread = new BillThread("/rpc/bill/registchargeinfo");
		subThread.addParam("donano", info.purchaseInfo.inappno);
		// Unlike the shop activities, this sends itemtype unchanged and fixes planetno at 1
		// instead of reading the current planet. It sends no actionno or itemseq.
		subThread.addParam("itemtype", info.purchaseInfo.itemtype);
		subThread.addParam("agetype", age);
		subThread.addParam("planetno", 1);

		subThread.setCompleteListener(new PocketColonyListener(this, false) {
			@Override
			protected void onComplete(final JsonResultModel errorModel, final Object response) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (errorModel.isSuccess() && response != null) {

							BillM.RegistChargeInfo chargeInfo = (BillM.RegistChargeInfo) response;
							String xcno = chargeInfo.xcno;
							// TextUtils.isEmpty treats null and empty alike, so both count as a
							// failed registration. The flag and loader are released, failreason -3
							// picks the age-limit dialog, and the native layer gets
							// SET_BUY_SUBSCRIPTION_CANCEL even when the dialog is skipped because
							// the activity is finishing.
							if (TextUtils.isEmpty(xcno)) {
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
								JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_BUY_SUBSCRIPTION_CANCEL.value(), "");
								return;
							}

							String payload = "";
							// The payload carries only the item number, the xcno and the item
							// type. A serialization error leaves it as an empty string, and the
							// flow still launches.
							PurchaseExtraM extra = new PurchaseExtraM();
							extra.elbeza_itemno = info.purchaseInfo.inappno;
							extra.elbeza_xcno = xcno;
							extra.elbeza_purchasetype = info.purchaseInfo.itemtype;

							try {
								payload = JsonUtil.makeJson(extra);
							} catch (Exception e) {
								e.printStackTrace();
							}
							launchPurchaseFlow(GoogleSubscriptionActivity.this, info.purchaseInfo.productid, makeUniqueReqCode(), mPurchaseFinishedListener, payload, xcno);
						} else {
							// On a server error, only the loader, the flag and the error dialog
							// are handled; the native layer is not sent the cancel notice here.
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
		// Subscriptions go through SubsBillingUtility rather than BillingUtility, and so does the
		// finish listener below.
		SubsBillingUtility.launchPurchaseFlow(avaScene, productId, requestCode, listener, extraData, xcno);
	}

	/**
	 * 購入完了リスナ
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = (IabResult result, Purchase purchase) -> SubsBillingUtility.onIabPurchaseFinished(
			GoogleSubscriptionActivity.this,
			result,
			purchase
	);
}
