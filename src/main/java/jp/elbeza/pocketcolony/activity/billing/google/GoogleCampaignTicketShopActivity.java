/*
 * Google Play billing version of the campaign ticket shop. A purchase first registers the charge
 * with the server through a BillThread. It then starts the store purchase flow with the returned
 * xcno and a JSON extra built from the first ticket item. A billing flag, read and set through
 * BillingUtility, blocks a second purchase while one is under way. Each failure path clears that
 * flag, hides the loading view and shows a dialog, and store callbacks and activity results go to
 * BillingUtility.
 */
package jp.elbeza.pocketcolony.activity.billing.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Locale;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.billing.CampaignTicketShopActivity;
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

public class GoogleCampaignTicketShopActivity extends CampaignTicketShopActivity
{
    /**
     * Handed to the purchase flow below; when the store reports the outcome, this passes the
     * result and purchase to BillingUtility together with this activity.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info)
        {
            BillingUtility.onIabPurchaseFinished(GoogleCampaignTicketShopActivity.this, result, info);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initInApp()
    {
        // Overrides the parent's in-app setup hook; billing setup for this screen is left entirely
        // to BillingUtility.initGoogleInApp.
        BillingUtility.initGoogleInApp(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        DebugManager.printLog("AvatarActivity onActivityResult, " + requestCode + ", " + resultCode);

        /* IAB 콜백에서 Android의 Activity.onActivityResult(Activity.onActivityResult)로 받은 부분 처리 */
        if (BillingUtility.checkActivityResult(requestCode, resultCode, data))
        {
            // When checkActivityResult returns true, the result goes on to the parent class; when
            // it returns false, the billing helper has consumed it and it is only logged.
            super.onActivityResult(requestCode, resultCode, data);
        }
        else
        {
            BillingUtility.makeFile("billing / onActivityResult handled by IABUtil.");
        }
    }

    @Override
    public void buyTicketAction(GachaM.TicketShopListResultData model)
    {
        // The check and the set happen under one lock, so two quick taps cannot both see the flag
        // clear and start two charges; the later tap returns without showing anything.
        synchronized (this)
        {
            if (BillingUtility.isBilling())
            {
                return;
            }
            BillingUtility.setBilling(true);
        }

        // The loading view stays up during the server call; every failure path in the listener
        // hides it again.
        showLoading(true, "");

        getClientTxID(model);
    }

    private void getClientTxID(final GachaM.TicketShopListResultData ticketModel)
    {
        // First step of a purchase: register the charge on the server. Only the first
        // ticketEventItem entry is read, so the list must hold at least one item or get(0) throws
        // IndexOutOfBoundsException.
        BillThread thread = new BillThread("/rpc/bill/registchargeinfo");
        thread.addParam("donano", ticketModel.ticketEventItem.get(0).itemno);
        thread.addParam("itemtype", "ticket");
        thread.addParam("agetype", age);
        thread.addParam("reserveid", ticketModel.ticketEventItem.get(0).reserveid);
        // Sends the ordinal of the director's current planet type, so reordering that enum changes
        // the number sent.
        thread.addParam("planetno", PocketColonyDirector.getInstance().getPlanetType().ordinal());

        thread.setCompleteListener(new PocketColonyListener(this, false)
        {
            @Override
            protected void onComplete(final JsonResultModel model, final Object object)
            {
                // 서버 응답 처리는 UI 스레드에서 수행
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Stays empty if JSON building throws, and the purchase flow is then still
                        // launched with the empty string.
                        String jsonPurchaseInfo = "";

                        final boolean isResultSuccess = model.isSuccess();

                        // Both conditions must hold; a success flag without a result object falls
                        // to the generic error branch at the end.
                        if (isResultSuccess && object != null)
                        {
                            final BillM.RegistChargeInfo info = (BillM.RegistChargeInfo) object;
                            String donHashKey = info.xcno;

                            BillingUtility.makeFile("billing / xcno : " + donHashKey);

                            // A null or empty xcno ends the purchase here. The billing flag is
                            // cleared so another tap can start over, and failreason picks the
                            // dialog: -3 gives the age-limit message, any other value the generic
                            // Google purchase failure.
                            if (donHashKey == null || "".equals(donHashKey))
                            {
                                showLoading(false, "");
                                BillingUtility.setBilling(false);

                                // No dialog is shown while the activity is finishing, but the flag
                                // and loading view were already reset either way.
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

                            // Records item number, xcno, purchase type and reservation id from the
                            // same first item; the resulting JSON goes to the purchase flow
                            // alongside xcno.
                            PurchaseExtraM purchaseExtra = new PurchaseExtraM();
                            purchaseExtra.elbeza_itemno = ticketModel.ticketEventItem.get(0).itemno;
                            purchaseExtra.elbeza_xcno = donHashKey;
                            purchaseExtra.elbeza_purchasetype = "ticket";
                            purchaseExtra.elbeza_reserveid = ticketModel.ticketEventItem.get(0).reserveid;
                            try
                            {
                                jsonPurchaseInfo = JsonUtil.makeJson(purchaseExtra);
                                BillingUtility.makeFile(String.format(Locale.getDefault(), "billing / buyDonaAction [purchase info : %s]", jsonPurchaseInfo));
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            // The billing flag is still set at this point; the request code comes
                            // from makeUniqueReqCode and the listener field receives the outcome.
                            launchPurchaseFlow(GoogleCampaignTicketShopActivity.this, ticketModel.ticketEventItem.get(0).productid, makeUniqueReqCode(), mPurchaseFinishedListener, jsonPurchaseInfo, donHashKey);
                        }
                        else
                        {
                            showLoading(false, "");
                            // The request failed or returned no object: reset the flag and loading
                            // view, then show the message ErrorMessageUtil builds from the
                            // response model.
                            BillingUtility.setBilling(false);

                            if (!isFinishing())
                            {
                                showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(model)));
                            }
                        }
                    }
                });
            }
        });

        // The request runs on the BillThread, so buyTicketAction returns at once and everything
        // after it happens in the listener.
        thread.start();
    }

    private void launchPurchaseFlow(Activity activity, String productId, int requestCode, IabHelper.OnIabPurchaseFinishedListener listener, String purchaseInfo, String donHashKey)
    {
        // Forwards every argument unchanged to BillingUtility.
        BillingUtility.launchPurchaseFlow(activity, productId, requestCode, listener, purchaseInfo, donHashKey);
    }
}
