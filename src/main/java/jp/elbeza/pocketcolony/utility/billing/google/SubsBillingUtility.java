/*
 * Runs subscription purchases through the in-app billing helper kept in BillingUtility's static
 * fields and reports each completed purchase to the game server. initGoogleInApp creates and sets
 * up the helper, then queries owned items; if either of two subscription products is owned, the
 * purchase saved in preferences is sent to the server again. launchPurchaseFlow starts the store
 * flow and remembers the charge number, and onIabPurchaseFinished handles the store's answer,
 * saving a purchased item to preferences before chargeDonaAction sends it. This code removes the
 * saved purchase only when the server answers 10 or 100. destroyInApp disposes of the helper and
 * clears it, and every callback checks for that before going on.
 */
package jp.elbeza.pocketcolony.utility.billing.google;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Locale;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.IAbsoluteActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.util.ClipboardUtil;
import jp.elbeza.pocketcolony.common.util.JsonUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.bill.BillM;
import jp.elbeza.pocketcolony.service.bill.BillThread;
import jp.elbeza.pocketcolony.service.bill.util.IABConsts;
import jp.elbeza.pocketcolony.service.bill.util.IabHelper;
import jp.elbeza.pocketcolony.service.bill.util.IabResult;
import jp.elbeza.pocketcolony.service.bill.util.Purchase;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;

public class SubsBillingUtility {
    public static final String BILL_PURCHASE_TYPE_SUBS = "subscription";
    /**
     * Charge number from the latest launchPurchaseFlow call; failure logs use it when the store
     * returns no purchase or no developer payload. One value is shared by all calls, so each
     * launch overwrites it.
     */
    private static String mChargeNo = "";
    /**
     * Key of the most recent failure log, written in onIabPurchaseFinished just before each
     * sendBillFailLog call.
     */
    private static String purchasedXcno = "";

    /**
     * サブスク課金のドナ購入アクション
     */
    public static void chargeDonaAction(final Activity activity, Purchase donaObj, String orderId) {
        // Any exception while building or starting the request, such as missing planet info, ends
        // in the catch. The catch clears the billing flag, copies the developer payload to the
        // clipboard and shows an error dialog. The developer payload acts as the charge number
        // (xcno) throughout.
        try {
            BillingUtility.makeFile(String.format(
                    Locale.getDefault(),
                    "billing / startCharge chargeno : %s  / orderid : %s",
                    donaObj.getDeveloperPayload(), orderId));

            // All request values come from the purchase object except ownermid, the planet's
            // target member id, and isroom, which is true only while the current place is a room.
            BillThread thread = new BillThread("/rpc/bill/startcharge");
            thread.addParam("xcno", donaObj.getDeveloperPayload());
            thread.addParam("donano", donaObj.getItemno());
            thread.addParam("orderid", orderId);
            thread.addParam("itemtype", BILL_PURCHASE_TYPE_SUBS);
            thread.addParam("reserveid", donaObj.getReserveid());
            thread.addParam("ownermid", PocketColonyDirector.getInstance().getPlanetInfo().targetMid);
            thread.addParam(
                    "isroom",
                    PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM);
            thread.addParam("actionno", donaObj.getActionno());
            thread.addParam("purchasetoken", donaObj.getPurchaseToken());
            thread.addParam("packid", donaObj.getPackid());

            thread.setCompleteListener(new PocketColonyListener(activity, false) {
                @Override
                protected void onComplete(JsonResultModel rModel, final Object lpSendData) {

                    // The billing flag is cleared on the listener's thread before any other work.
                    // Dialogs, preferences and the loading view are then handled on the UI thread.
                    BillingUtility.setBilling(false);
                    activity.runOnUiThread(() -> {
                        // lpSendData is cast to ChargeInfo, and its result code goes back to the
                        // server only when it is present.
                        final BillM.ChargeInfo resultData = (BillM.ChargeInfo) lpSendData;

                        // コロニーサーバへリザルトコード送信
                        if (resultData != null) {
                            BillingUtility.sendResultCode(
                                    resultData, donaObj.getDeveloperPayload());
                        }

                        // On 10 both saved copies of the purchase are dropped, and the balance
                        // dialog gets paid plus free dona; e.g. 300 paid and 50 free give 350.
                        if (resultData.chargeresult == 10) {
                            ResourcesUtil.removePreference(
                                    "subs_purchase_data");
                            ResourcesUtil.removePreference(
                                    "subs_purchase_restore_data");
                            // Dialogs are shown only while the activity is not finishing, here and
                            // in the other branches.
                            if (!activity.isFinishing()) {
                                Bundle bundle = new Bundle();
                                bundle.putInt(
                                        "ba_dona_balance",
                                        resultData.donapayamt + resultData.donafreeamt);

                                activity.showDialog(
                                        28777, bundle);
                            }

                        } else if (resultData.chargeresult == 100) {
                            // On 100 the saved copies are dropped and no dialog is shown.
                            ResourcesUtil.removePreference(
                                    "subs_purchase_data");
                            ResourcesUtil.removePreference(
                                    "subs_purchase_restore_data");
                        } else {
                            // Any other result keeps the saved purchase for a later retry, copies
                            // the charge number to the clipboard and shows a failure dialog that
                            // names it.
                            ClipboardUtil.setText(
                                    activity, "chargeNo: " + resultData.chargeno + " \n");

                            if (!activity.isFinishing()) {
                                activity.showDialog(
                                        28776,
                                        NotificationDialog.makeBundle(
                                                activity
                                                        .getString(
                                                                R.string
                                                                        .l_buy_dona_error),
                                                activity.getString(
                                                        R.string.f_retry_dona_charge_fail_2,
                                                        "" + resultData.chargeno)));
                            }
                        }

                        ((IAbsoluteActivity) activity).showLoading(false, "");
                    });
                }
            });

            // The request runs on its own thread, and the loading view is shown on the calling
            // thread right after it starts. The listener hides it again when the request ends.
            thread.start();
            ((IAbsoluteActivity) activity).showLoading(true, "");

        } catch (Exception e) {
            BillingUtility.setBilling(false);
            activity.runOnUiThread(() -> {
                ((IAbsoluteActivity) activity).showLoading(false, "");

                ClipboardUtil.setText(
                        activity,
                        "chargeNo: " + donaObj.getDeveloperPayload() + " \n");

                if (!activity.isFinishing()) {
                    activity.showDialog(
                            28775,
                            NotificationDialog.makeBundle(
                                    activity.getString(R.string.l_buy_dona_error),
                                    activity.getString(
                                            R.string.f_retry_dona_charge_fail_2,
                                            donaObj.getDeveloperPayload())));
                }
            });
        }
    }

    /**
     * サブスク決済を再試行する。
     */
    public static void retryChargeDonaAction(Activity activity) {
        // Reads the purchase that onIabPurchaseFinished saved and charges it again. An empty
        // preference does nothing, and a parse failure is only printed.
        final String jsonPurchaseData =
                ResourcesUtil.loadStringPreference(
                        "subs_purchase_data", "");

        if (!TextUtils.isEmpty(jsonPurchaseData)) {
            try {
                Purchase targetData =
                        (Purchase) JsonUtil.parseJson(jsonPurchaseData, Purchase.class);

                // The order id is taken from the saved purchase itself, so the retry repeats the
                // original request values.
                chargeDonaAction(activity, targetData, targetData.getOrderId());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * サブスク決済。プロダクト初期化。
     */
    public static void initGoogleInApp(final Activity activity) {

        // Create the helper, passing it our context
        BillingUtility.mIABHelper = new IabHelper(activity);

        // enable debug logging (for a production application, you should set
        // this to false).
        BillingUtility.mIABHelper.enableDebugLogging(true);

        // Setup finishes in a callback, and destroyInApp may clear the helper before it runs, so
        // the callback checks for null first. A failed setup shows an error dialog and returns, so
        // no inventory query runs.
        BillingUtility.mIABHelper.startSetup(
                new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        BillingUtility.makeFile("billing / Setup finished.");

                        if (BillingUtility.mIABHelper == null) return;

                        if (!result.isSuccess()) {
                            // Oh noes, there was a problem.
                            BillingUtility.makeFile(
                                    "billing / Problem setting up in-app billing: "
                                            + result);

                            if (!activity.isFinishing()) {
                                activity.showDialog(
                                        58764,
                                        NotificationDialog.makeBundle(
                                                activity.getString(R.string.l_error),
                                                "Problem setting up in-app billing:\n"
                                                        + result.getMessage()));
                            }
                            return;
                        }

                        // Have we been disposed of in the meantime? If so,
                        // quit.
                        if (BillingUtility.mIABHelper == null) return;

                        // The helper is copied to BillingUtility.iabHelper only after setup has
                        // succeeded.
                        BillingUtility.iabHelper = BillingUtility.mIABHelper;
                        // IAB is fully set up. Now, let's get an inventory of
                        // stuff we own.
                        BillingUtility.makeFile(
                                "billing / Setup successful. Querying inventory.");

                        try {
                            // If another async operation is running this throws; the error is only
                            // printed, and no retry happens.
                            BillingUtility.mIABHelper.queryInventoryAsync(
                                    getInventoryFinishListener(activity, true));
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Listener that's called when we finish querying the items and subscriptions we own
     */
    public static IabHelper.QueryInventoryFinishedListener getInventoryFinishListener(
            final Activity activity, final boolean isAutoRetry) {
        // After a successful query, the listener looks up the two subscription product ids, and
        // owning either one triggers retryChargeDonaAction, which does nothing when no purchase
        // was saved. A cleared helper or a failed query ends the listener with only a log entry.
        return (result, inventory) -> {
            BillingUtility.makeFile("billing / Query inventory finished.");

            if (BillingUtility.mIABHelper == null) return;

            if (result.isFailure()) {
                BillingUtility.makeFile(
                        "billing / Failed to query inventory: " + result);
                return;
            }

            BillingUtility.makeFile("billing / Query inventory was successful.");

            Purchase paid1000 =
                    inventory.getPurchase(
                            "jp.pocketcolony.android.dona.subs.group1_1000");

            Purchase paid100 =
                    inventory.getPurchase(
                            "jp.pocketcolony.android.dona.subs.group1_100");

            if (paid1000 != null || paid100 != null) {
                // 保存済みの購入データでサーバーへの課金を再試行する
                retryChargeDonaAction(activity);
            }
        };
    }

    /** サブスク決済。プロダクト削除。 */
    public static void destroyInApp() {

        // disposeWhenFinished lets a running operation end first. The field is cleared even when
        // the call throws, so later callbacks see null and return early.
        if (BillingUtility.mIABHelper != null) {
            try {
                BillingUtility.mIABHelper.disposeWhenFinished();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            BillingUtility.mIABHelper = null;
        }
    }

    public static void launchPurchaseFlow(
            Activity activity,
            String itemId,
            int requestCode,
            IabHelper.OnIabPurchaseFinishedListener listener,
            String developerPayload,
            String chargeNo) {

        // Stored before the helper check, so it changes even when no helper exists and nothing is
        // launched.
        mChargeNo = chargeNo;

        BillingUtility.makeFile("billing / launchPurchaseFlow.");

        // With no helper the call does nothing, and the listener is never called.
        if (BillingUtility.mIABHelper != null) {
            try {
                BillingUtility.makeFile("billing / launchSubscriptionPurchaseFlow.");
                BillingUtility.mIABHelper.launchSubscriptionPurchaseFlow(
                        activity,
                        itemId,
                        requestCode,
                        listener,
                        developerPayload);

            } catch (IllegalStateException e) {
                // flagEndAsync clears the helper's in-progress mark so a later call can start;
                // this purchase is not launched again.
                BillingUtility.mIABHelper.flagEndAsync();
            } catch (IabHelper.IabAsyncInProgressException e) {
                // The screen buys at once on opening: while the inventory query that follows the setup runs, try again shortly.
                new Handler(Looper.getMainLooper()).postDelayed(() -> launchPurchaseFlow(
                        activity, itemId, requestCode, listener, developerPayload, chargeNo), 100);
            }
        }
    }

    /**
     * Failures are sorted by response code, most of them are logged to the server, and all of them
     * end at the return below. A success whose state is PURCHASED is saved and then charged.
     */
    public static void onIabPurchaseFinished(
            final Activity activity, IabResult result, Purchase purchase) {
        BillingUtility.makeFile(
                String.format(
                        "billing/Purchase finished: %s, purchase: %s", result, purchase));

        if (BillingUtility.mIABHelper == null) return;

        if (result.isFailure()) {
            BillingUtility.makeFile("billing/Error purchasing: " + result);

            // Response 5 only hides the loading view, clears the billing flag and writes a local
            // log; no failure log goes to the server.
            if (result.getResponse() == 5) {
                ((IAbsoluteActivity) activity).showLoading(false, "");
                BillingUtility.setBilling(false);
                BillingUtility.makeFile(
                        "CHECK BILLING ENV - MANIFEST OR SIGNED OR BUNDLE KEY");

            } else if (result.getResponse() == -1003
                    || result.getResponse() == -1012) {
                // For -1003 and -1012 the converted code is passed again as the last argument,
                // while the other failures below pass 30030.
                purchasedXcno =
                        (purchase != null && purchase.getDeveloperPayload() != null)
                                ? purchase.getDeveloperPayload()
                                : mChargeNo;
                BillingUtility.sendBillFailLog(
                        activity,
                        purchasedXcno,
                        BillingUtility.convertAndroidMarketReusltCode(
                                result.getResponse()),
                        BillingUtility.convertAndroidMarketReusltCodeToMsg(
                                result.getResponse()),
                        BillingUtility.convertAndroidMarketReusltCode(
                                result.getResponse()));

            } else {
                // 決済中止or決済失敗の場合
                if (result.getResponse() == 1) {
                    // Response 1 is reported to the native side as a subscription cancel and shows
                    // no dialog.
                    JNIInterface.set(
                            ColonyInterfaceDef.ALI_SET_ID.SET_BUY_SUBSCRIPTION_CANCEL.value(), "");
                }

                if (result.getResponse() != 1) {
                    // エラーメッセージのリソースは連番で並んでいる
                    int errorId = result.getResponse() - 3;
                    if (errorId < 0 || errorId >= 3) {
                        errorId = 3;
                    }

                    if (!activity.isFinishing()) {
                        // The message takes the converted result code as its integer argument.
                        String br_error_message =
                                activity.getString(
                                        errorId + 2131558724,
                                        Integer.valueOf(BillingUtility
                                                .convertAndroidMarketReusltCode(
                                                        result.getResponse())));

                        activity.showDialog(
                                58787,
                                NotificationDialog.makeBundle(
                                        activity.getString(R.string.l_buy_dona_error),
                                        br_error_message));
                    }

                    // Response 7 also queries the inventory again; that listener only clears the
                    // billing flag on failure and logs on success, so it never resends a saved
                    // purchase.
                    if (result.getResponse() == 7) {
                        try {
                            BillingUtility.mIABHelper.queryInventoryAsync(
                                    (result1, inventory) -> {

                                        if (BillingUtility.mIABHelper == null) {
                                            BillingUtility.setBilling(false);
                                            return;
                                        }

                                        if (result1.isFailure()) {
                                            BillingUtility.setBilling(false);
                                            BillingUtility.makeFile(
                                                    "billing / Failed to query inventory: "
                                                            + result1);
                                            return;
                                        }

                                        BillingUtility.makeFile(
                                                "billing / Query inventory was successful.");
                                    });

                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Every failure except 5, -1003 and -1012, including 1, sends a failure log keyed
                // by the developer payload or, when there is none, by mChargeNo.
                purchasedXcno =
                        (purchase != null && purchase.getDeveloperPayload() != null)
                                ? purchase.getDeveloperPayload()
                                : mChargeNo;
                BillingUtility.sendBillFailLog(
                        activity,
                        purchasedXcno,
                        BillingUtility.convertAndroidMarketReusltCode(
                                result.getResponse()),
                        BillingUtility.convertAndroidMarketReusltCodeToMsg(
                                result.getResponse()),
                        30030);
            }

            return;

        } else {

            BillingUtility.makeFile("billing/Purchase from google successful.");

            // Purchase!!
            if (purchase != null) {

                BillingUtility.makeFile(
                        DebugManager.printObject(
                                purchase,
                                new String[] {
                                    "billing / Purchase is subscription. Starting request to elbeza : "
                                }),
                        false);

                // The numeric state is mapped through IABConsts.PurchaseState.valueOf. Only
                // PURCHASED reaches the server charge, and any other state sends a failure log
                // keyed by the developer payload.
                IABConsts.PurchaseState purchaseState =
                        IABConsts.PurchaseState.valueOf(purchase.getPurchaseState());

                // The purchase is saved before the request so that retryChargeDonaAction can send
                // it again when the server answers something other than 10 or 100.
                if (purchaseState == IABConsts.PurchaseState.PURCHASED) {
                    // 再購入処理を考慮して保存
                    ResourcesUtil.saveStringPreference(
                            "subs_purchase_data",
                            PocketColonyDirector.getInstance()
                                    .makeStringWithObjValueWithoutData(purchase));

                    // サーバーにリクエスト
                    chargeDonaAction(activity, purchase, purchase.getOrderId());

                } else {
                    // 失敗処理
                    BillingUtility.sendBillFailLog(
                            activity,
                            purchase.getDeveloperPayload(),
                            BillingUtility.convertAndroidMarketPurchaseState(
                                    purchaseState),
                            BillingUtility.convertAndroidMarketPurchaseStateToMsg(
                                    purchaseState),
                            BillingUtility.convertAndroidMarketPurchaseState(
                                    purchaseState));
                }

            } else {
                // A successful result without a purchase object is only written to the local log;
                // nothing is sent to the server.
                BillingUtility.makeFile(
                        "billing / Purchase is null. Starting request fail to elbeza");
            }
        }
    }
}
