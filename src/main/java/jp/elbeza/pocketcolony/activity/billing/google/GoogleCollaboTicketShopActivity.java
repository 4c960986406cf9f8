/*
 * Google Play billing version of the collaboration ticket shop, started from a buy button whose
 * view tag carries the ticket item. A purchase registers the charge with the server through a
 * BillThread, including actionno 15. It then launches the store purchase flow with the returned
 * xcno and a JSON extra built from that item. A billing flag, read and set through BillingUtility,
 * allows only one purchase at a time. Each failure path clears it, hides the loading view and
 * shows a dialog, and store callbacks and activity results go to BillingUtility.
 */
package jp.elbeza.pocketcolony.activity.billing.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.Locale;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.billing.CollaboTicketShopActivity;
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

public class GoogleCollaboTicketShopActivity extends CollaboTicketShopActivity
{
    /**
     * Given to the purchase flow; the store outcome is passed on to BillingUtility together with
     * this activity.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info)
        {
            BillingUtility.onIabPurchaseFinished(GoogleCollaboTicketShopActivity.this, result, info);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initInApp() {
        // Overrides the parent's in-app setup hook, leaving setup to
        // BillingUtility.initGoogleInApp.
        BillingUtility.initGoogleInApp(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugManager.printLog("GoogleCollaboTicketShopActivity onActivityResult, " + requestCode + ", " + resultCode);

        /* IAB 콜백에서 Android의 Activity.onActivityResult(Activity.onActivityResult)로 받은 부분 처리 */
        if (BillingUtility.checkActivityResult(requestCode, resultCode, data))
        {
            // A true result from checkActivityResult sends the result on to the parent; false
            // means the billing helper consumed it, and it is only logged.
            super.onActivityResult(requestCode, resultCode, data);
        }
        else
        {
            BillingUtility.makeFile("billing / onActivityResult handled by IABUtil.");
        }
    }

    @Override
    public void buyTicketAction(GachaM.TicketShopListResultData.TicketEventItem model)
    {
        // Check and set share one lock on this activity, so a repeated tap during a purchase
        // returns quietly instead of registering a second charge.
        synchronized (this)
        {
            if (BillingUtility.isBilling())
            {
                return;
            }
            BillingUtility.setBilling(true);
        }

        // Shown for the whole server round trip; each failure branch below hides it.
        showLoading(true, "");

        getClientTxID(model);
    }

    public void onBuyTicket(View view)
    {
        // Only the buy-ticket image is handled; clicks from any other view id fall through and do
        // nothing.
        switch (view.getId())
        {
            case R.id.i_img_buy_ticket: {
                // 아동 잠금 비번 요청
                super.checkChildLock();

                // Runs right after the parent's child-lock check; the view's tag must be a
                // TicketEventItem, or the cast throws ClassCastException.
                buyTicketAction((GachaM.TicketShopListResultData.TicketEventItem) view.getTag());
                break;
            }
            default:
                break;
        }
    }

    private void getClientTxID(final GachaM.TicketShopListResultData.TicketEventItem ticketModel)
    {
        BillThread thread = new BillThread("/rpc/bill/registchargeinfo");
        // Unlike the campaign shop, this item arrives directly rather than as the first entry of a
        // list.
        thread.addParam("donano", ticketModel.itemno);
        thread.addParam("itemtype", "ticket");
        thread.addParam("agetype", age);
        thread.addParam("reserveid", ticketModel.reserveid);
        // actionno 15 is sent only by this collaboration request, not by the campaign shop's
        // otherwise matching request.
        thread.addParam("actionno", 15);
        // The planet type goes out as its enum ordinal, so the enum's order is part of the
        // request.
        thread.addParam("planetno", PocketColonyDirector.getInstance().getPlanetType().ordinal());

        thread.setCompleteListener(new PocketColonyListener(this, false)
        {
            @Override
            protected void onComplete(final JsonResultModel model, final Object object)
            {
                // 서버 응답 처리는 UI 스레드에서 수행
                runOnUiThread(() -> {
                    // Left empty when JSON building throws; the purchase flow is then launched
                    // with the empty string.
                    String jsonPurchaseInfo = "";

                    final boolean isResultSuccess = model.isSuccess();

                    // A success without a result object is treated like a failure and reaches the
                    // generic error branch.
                    if (isResultSuccess && object != null)
                    {
                        final BillM.RegistChargeInfo info = (BillM.RegistChargeInfo) object;
                        String donHashKey = info.xcno;

                        BillingUtility.makeFile("billing / xcno : " + donHashKey);

                        // A null or empty xcno stops here: the billing flag is cleared so a new
                        // tap can retry, and failreason -3 selects the age-limit dialog while any
                        // other value selects the generic Google purchase failure.
                        if (donHashKey == null || "".equals(donHashKey))
                        {
                            showLoading(false, "");
                            BillingUtility.setBilling(false);

                            // The dialog is skipped for a finishing activity; the reset above has
                            // already happened.
                            if (!isFinishing())
                            {
                                if (info.failreason == -3)
                                {
                                    showDialog(28778, NotificationDialog.makeBundle(getString(R.string.l_age_over_limit_title), getString(R.string.m_age_over_limit_desc)));
                                }
                                else
                                {
                                    showDialog(28770, NotificationDialog.makeBundle(getString(R.string.l_buy_dona), getString(R.string.m_buy_dona_fail_with_google)));
                                }
                            }
                            return;
                        }

                        // Item number, xcno, purchase type and reservation id become the JSON
                        // extra passed to the purchase flow with xcno.
                        PurchaseExtraM purchaseExtra = new PurchaseExtraM();
                        purchaseExtra.elbeza_itemno = ticketModel.itemno;
                        purchaseExtra.elbeza_xcno = donHashKey;
                        purchaseExtra.elbeza_purchasetype = "ticket";
                        purchaseExtra.elbeza_reserveid = ticketModel.reserveid;
                        try
                        {
                            jsonPurchaseInfo = JsonUtil.makeJson(purchaseExtra);
                            BillingUtility.makeFile(String.format(Locale.getDefault(), "billing / buyCollaboTicket [purchase info : %s]", jsonPurchaseInfo));
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // The billing flag stays set on this path; the request code comes from
                        // makeUniqueReqCode and the outcome goes to the listener field.
                        launchPurchaseFlow(GoogleCollaboTicketShopActivity.this, ticketModel.productid, makeUniqueReqCode(), mPurchaseFinishedListener, jsonPurchaseInfo, donHashKey);
                    }
                    else
                    {
                        // The request failed or returned no object: reset the flag and loading
                        // view, then show ErrorMessageUtil's message for the response model.
                        showLoading(false, "");
                        BillingUtility.setBilling(false);

                        if (!isFinishing())
                        {
                            showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(model)));
                        }
                    }
                });
            }
        });

        // The network call runs on the BillThread; buyTicketAction returns immediately, and the
        // rest happens in the completion listener.
        thread.start();
    }

    private void launchPurchaseFlow(Activity activity, String productId, int requestCode, IabHelper.OnIabPurchaseFinishedListener listener, String purchaseInfo, String donHashKey)
    {
        // Passes every argument unchanged to BillingUtility.
        BillingUtility.launchPurchaseFlow(activity, productId, requestCode, listener, purchaseInfo, donHashKey);
    }
}
