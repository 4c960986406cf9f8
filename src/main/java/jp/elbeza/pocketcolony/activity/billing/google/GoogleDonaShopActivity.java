/*
 * Google billing version of the dona shop. A tap on a shop entry claims the shared billing flag
 * and registers the charge with the server on a BillThread. A reply carrying an xcno launches the
 * store purchase with a JSON payload. Store results come back through onActivityResult and
 * mPurchaseFinishedListener, which hand them to BillingUtility, and any failure before the launch
 * clears the flag and shows a dialog.
 */
package jp.elbeza.pocketcolony.activity.billing.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.Locale;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.billing.DonaShopActivityV2;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.util.JsonUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.bill.BillM;
import jp.elbeza.pocketcolony.service.bill.BillThread;
import jp.elbeza.pocketcolony.service.bill.util.IabHelper;
import jp.elbeza.pocketcolony.service.bill.util.PurchaseExtraM;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.billing.google.BillingUtility;

public class GoogleDonaShopActivity extends DonaShopActivityV2 {
	@Override
	protected void onCreate(final Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);

		// Clears the billing-in-progress flag so the first tap in this shop is accepted.
		BillingUtility.setBilling( false );
	}
	@Override
	protected void initInApp() {
		
		BillingUtility.initGoogleInApp(this);
		
	}

	@Override
	protected void onStart() {

		super.onStart();
	}
	@Override
	protected void onStop() {

		super.onStop();
	}
	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}
	
	@Override
	public void destroyInApp() {
		
		BillingUtility.destroyInApp();
	}

	@Override
	public void onBuyDona(final View aView) {

		// The price background and the dona icon both buy the entry stored in the view's tag after
		// the child lock check, and a view without a tag does nothing. The subscription icon
		// instead asks native code to open subscriptions and closes this shop.
		if(aView.getId() == R.id.i_img_cost_bg || aView.getId() == R.id.i_img_dona_ico) {
			super.checkChildLock();

			final BillM.DonaPageInfo indata = (BillM.DonaPageInfo)aView.getTag();

			if(indata != null) {

				buyDonaAction(indata);
			}
		} else if(aView.getId() == R.id.i_img_subs_ico) {
			JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_SUBSCRIPTION.value(), "" );
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    
		DebugManager.printLog("AvatarActivity onActivityResult, " + requestCode + ", " + resultCode);
		
		//Pass on the activity result to the BillingUtil for handling.
		if(BillingUtility.checkActivityResult(requestCode, resultCode, data)) {
	        super.onActivityResult(requestCode, resultCode, data);
		} else {
			BillingUtility.makeFile("billing / onActivityResult handled by IABUtil.");
	    }
	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = (result, purchase) -> BillingUtility.onIabPurchaseFinished(GoogleDonaShopActivity.this , result, purchase);

	public void buyDonaAction(final BillM.DonaPageInfo info) {
		
		// The flag is checked and set under one lock on this activity, so a tap made while a
		// purchase is in progress returns without doing anything.
		synchronized( this ) {

			if( BillingUtility.isBilling() )
				return;
			BillingUtility.setBilling( true );
		}

		showLoading(true, "");
		getClientTxID(info);
	} 
	private void getClientTxID(final BillM.DonaPageInfo info) {
		
		// Same registration request as the pack screen, but always with item type "dona" and no
		// pack id; a null planet type falls back to the main planet's ordinal.
		BillThread th = new BillThread("/rpc/bill/registchargeinfo");
		th.addParam( "donano", 	info.itemno );
		th.addParam( "itemtype", "dona" );
		th.addParam( "agetype", 			age);
		if( PocketColonyDirector.getInstance().getPlanetType() != null ) {
			th.addParam( "planetno", 		PocketColonyDirector.getInstance().getPlanetType().ordinal() );
		} else {
			th.addParam( "planetno", 		PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_MAIN.ordinal() );
		}

		th.setCompleteListener(new PocketColonyListener(this, false) {

			@Override
			protected void onComplete(final JsonResultModel result, final Object aObj) {

				// The reply is handled on the UI thread because it shows dialogs and starts the
				// purchase flow.
				GoogleDonaShopActivity.this.runOnUiThread(() -> {
				
					if(result.isSuccess() && aObj != null) {
					
						showLoading(false, "");
						
						BillM.RegistChargeInfo chargeInfo = (BillM.RegistChargeInfo)aObj;

						String xcno = chargeInfo.xcno;
						BillingUtility.makeFile( "billing / xcno : " + xcno);
						
						// No xcno means no purchase: the flag is cleared for a retry, failreason
						// -3 shows the age-limit dialog and any other value shows the generic
						// failure dialog.
						if( xcno == null || "".equals(xcno) ) {
							
							showLoading(false, "");
							BillingUtility.setBilling( false );

							if (!GoogleDonaShopActivity.this.isFinishing()) {
								if (chargeInfo.failreason == -3) {
									GoogleDonaShopActivity.this.showDialog(28778, NotificationDialog.makeBundle(GoogleDonaShopActivity.this.getString(R.string.l_age_over_limit_title), GoogleDonaShopActivity.this.getString(R.string.m_age_over_limit_desc)));
								} else {
									GoogleDonaShopActivity.this.showDialog(28770, NotificationDialog.makeBundle(GoogleDonaShopActivity.this.getString(R.string.l_buy_dona), GoogleDonaShopActivity.this.getString(R.string.m_buy_dona_fail_with_google)));
								}
							}
						} else {
							// Payload of item number, xcno, the fixed type "dona" and price as
							// JSON; if building it throws, the empty string is passed on and the
							// purchase still launches.
							String purchasePayload = "";
							
							PurchaseExtraM purchaseExtra = new PurchaseExtraM();
							purchaseExtra.elbeza_itemno 	= info.itemno;
							purchaseExtra.elbeza_xcno 		= xcno;
							purchaseExtra.elbeza_purchasetype 	= "dona";
							purchaseExtra.elbeza_price 		= info.price;
	
							try {
								
								// Create a payload string to pass xcno on a part of developer payload. 
								purchasePayload = JsonUtil.makeJson(purchaseExtra);
								
								BillingUtility.makeFile(String.format(Locale.getDefault(), "billing / buyDonaAction [purchase info : %s]", purchasePayload));
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							// Launches the store purchase for the tapped entry's product id with a
							// fresh request code.
							launchPurchaseFlow(GoogleDonaShopActivity.this, info.productid, makeUniqueReqCode(), mPurchaseFinishedListener, purchasePayload, xcno);
						}
					} else {
						// A failed request or empty reply clears the flag and, unless the activity
						// is finishing, shows the server's error message.
						showLoading(false, "");
						BillingUtility.setBilling( false );

						if( !GoogleDonaShopActivity.this.isFinishing() ) {
							GoogleDonaShopActivity.this.showDialog(58764, NotificationDialog.makeBundle("" , ErrorMessageUtil.makeErrorMessage(result), 1, 37763));
						}
					}
				});
			}
		});

		th.start();

		// Shown again after the thread starts; the reply handler hides it.
		showLoading(true, "");
	} 

	/**
	 * Forwards all arguments unchanged to BillingUtility.launchPurchaseFlow.
	 */
	private void launchPurchaseFlow(Activity activity, String itemNo, int requestCode, IabHelper.OnIabPurchaseFinishedListener listener, String purchasePayload, String transactionId) {
		
		BillingUtility.launchPurchaseFlow( activity, itemNo, requestCode, listener, purchasePayload, transactionId );
	}
}
