/*
 * Runs the Google Play purchase of a gacha ticket from the ticket shop list. A tap passes through
 * onBuyDona to buyTicketAction, which sets the shared billing-in-progress flag in BillingUtility
 * so a second purchase cannot start. It then shows a loading state and asks the server to register
 * the charge, which returns a transaction number called xcno. With that number it builds a JSON
 * payload and hands the purchase to BillingUtility. The purchase result comes back through
 * onActivityResult and mPurchaseFinishedListener, both of which delegate to BillingUtility. Each
 * failure path before launch hides the loading state and clears the billing flag.
 */
package jp.elbeza.pocketcolony.activity.billing.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.Locale;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.billing.TicketShopListActivity;
import jp.elbeza.pocketcolony.activity.dialog.AbstractCommonDialog;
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

public class GoogleTicketShopListActivity extends TicketShopListActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
    }
    
    @Override 
    protected void initInApp() {
    	BillingUtility.initGoogleInApp(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
    	DebugManager.printLog("AvatarActivity onActivityResult, " + requestCode + ", " + resultCode);
        // A true result means the billing helper did not take this result, so it goes to the
        // superclass; false means billing consumed it and it is only logged to the billing file.
        if (BillingUtility.checkActivityResult(requestCode, resultCode,
                        data)) {
                super.onActivityResult(requestCode, resultCode, data);
        } else {
        	BillingUtility.makeFile("billing / onActivityResult handled by IABUtil.");	
        }
    }
    
    
    @Override
	public void buyTicketAction(GachaM.TicketShopListResultData.TicketEventItem ticketModel) {
		// Checking and setting the flag inside one synchronized block on the activity keeps two
		// quick taps from both starting a purchase; the later caller returns silently.
		synchronized (this) {
			if(BillingUtility.isBilling()) {
				return;
			}
			BillingUtility.setBilling(true);
        }
		// The loading state stays up until the server answers; every failure branch below hides it
		// again and clears the billing flag.
		showLoading(true, "");
		getClientTxID(ticketModel);
	}
    
    /**
     * チケット購入
     * @param ticketModel
     */
    private void getClientTxID(final GachaM.TicketShopListResultData.TicketEventItem ticketModel) {
		// Registering the charge must happen before the store purchase, because the xcno it
		// returns is attached to the purchase payload.
		final BillThread thread = new BillThread("/rpc/bill/registchargeinfo");
		thread.addParam("donano", ticketModel.itemno);
		thread.addParam("itemtype", "ticket");
		thread.addParam("agetype", age);
		thread.addParam("reserveid", ticketModel.reserveid);
		// The planet is sent as the enum ordinal, so reordering the planet type constants changes
		// the number the server receives.
		thread.addParam("planetno", PocketColonyDirector.getInstance().getPlanetType().ordinal());
		thread.setCompleteListener(new PocketColonyListener(this, false) {
			@Override
			protected void onComplete(final JsonResultModel result, final Object data) {
				// The dialogs and loading view are touched only from the UI thread, whichever
				// thread delivers onComplete.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						if(result.isSuccess() && data != null) {
							BillM.RegistChargeInfo regChargeInfo = (BillM.RegistChargeInfo)data;
							String xcno = regChargeInfo.xcno;
							BillingUtility.makeFile("billing / xcno : " + xcno);
							
							// A successful response with a null or empty xcno still counts as a
							// refusal; a failreason of -3 selects the age-limit dialog, and any
							// other value the generic Google purchase failure dialog.
							if(xcno == null || "".equals(xcno)) {
								showLoading(false, "");
								BillingUtility.setBilling(false);
								// No dialog is shown once the activity is finishing, but the flag
								// and loading state are still reset.
								if(!isFinishing()) {
									if(regChargeInfo.failreason == -3) {	// 年齢による購入制限
										showDialog(28778,
												NotificationDialog.makeBundle(getString(R.string.l_age_over_limit_title), getString(R.string.m_age_over_limit_desc)));
									} else {
										showDialog(28770,
												NotificationDialog.makeBundle(getString(R.string.l_buy_dona), getString(R.string.m_buy_dona_fail_with_google)));
									}
								}
								return;
							}
							
							// The payload ties the store purchase to this server registration:
							// item number, xcno, type "ticket", reserve id and price.
							PurchaseExtraM purchaseExtra = new PurchaseExtraM();   
							purchaseExtra.elbeza_itemno = ticketModel.itemno;
							purchaseExtra.elbeza_xcno = xcno;
							purchaseExtra.elbeza_purchasetype = "ticket";
							purchaseExtra.elbeza_reserveid = ticketModel.reserveid;
							purchaseExtra.elbeza_price = ticketModel.price;
							
							String purchaseInfo = "";
							// If serialization throws, the stack trace is printed and the purchase
							// still launches with an empty payload string.
							try {
								purchaseInfo = JsonUtil.makeJson(purchaseExtra);
								BillingUtility.makeFile(String.format(Locale.getDefault(), "billing / buyDonaAction [purchase info : %s]", purchaseInfo));
							} catch (Exception e) {	
								e.printStackTrace();
							}
							launchPurchaseFlow(GoogleTicketShopListActivity.this, ticketModel.productid, makeUniqueReqCode(), mPurchaseFinishedListener, purchaseInfo, xcno);
							
						} else {
							showLoading(false, "");
							BillingUtility.setBilling(false);
							if(!isFinishing()) {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION,
										NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							}
						}
					}
				});
			}
		});
		thread.start();

	}
    
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
        	BillingUtility.onIabPurchaseFinished(GoogleTicketShopListActivity.this, result, purchase);
        }
    };
    
    private void launchPurchaseFlow(Activity activity, String key, int reqcode, IabHelper.OnIabPurchaseFinishedListener listener, String pload, String xcno) {
    	BillingUtility.launchPurchaseFlow(activity, key, reqcode, listener, pload, xcno);
    }
    
    @Override
    public void onBuyDona(View view) {
		// Only taps on the cost background or the dona icon count, and the tapped view's tag must
		// carry the ticket item; a null tag is ignored.
		if(view.getId() == R.id.i_img_cost_bg || view.getId() == R.id.i_img_dona_ico) {   
			super.checkChildLock();
			GachaM.TicketShopListResultData.TicketEventItem ticket = (GachaM.TicketShopListResultData.TicketEventItem)view.getTag();
			if(ticket != null) {
				int itemno = -1;
				try {
					itemno = ticket.itemno;
				} catch (Exception e) {
				}
				buyTicketAction(ticket);
			}
		}
	}
    
    
}
