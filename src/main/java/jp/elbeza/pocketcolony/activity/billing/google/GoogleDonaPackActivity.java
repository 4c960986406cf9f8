/*
 * Buys a single dona pack passed in through the "ba_o_donapack" intent extra, using the Google
 * in-app billing helpers in BillingUtility. onCreate sorts the pack by its itemtype into art
 * festival, special pack or the default kind, then after one second calls buyDonaAction, which
 * claims the shared billing flag and calls getClientTxID. That method registers the charge with
 * the server; a reply carrying an xcno leads to a JSON developer payload and the store purchase,
 * while an error clears the flag and shows a dialog. closeActivity turns the final result code
 * into an activity result and notifications to native code, then finishes.
 */
package jp.elbeza.pocketcolony.activity.billing.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import java.util.Locale;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.billing.BillingCommonActivity;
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
import jp.elbeza.pocketcolony.service.bill.util.IabResult;
import jp.elbeza.pocketcolony.service.bill.util.Purchase;
import jp.elbeza.pocketcolony.service.bill.util.PurchaseExtraM;
import jp.elbeza.pocketcolony.service.plant.PlantM;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.billing.google.BillingUtility;

public class GoogleDonaPackActivity extends BillingCommonActivity {
	
	/**
	 * Pack being bought, read from the "ba_o_donapack" extra; it stays null when that extra is
	 * absent, and then no purchase is scheduled. getClientTxID and the payload code need it and
	 * its purchaseInfo to be non-null.
	 */
	protected PlantM.Data data = null;
	/**
	 * At most one of these two flags is true: onCreate resets both and sets one by itemtype.
	 * Neither set means the request and payload use the item type "donawonder".
	 */
	protected boolean isArtFestival = false;
	protected boolean isSpecialDonaPack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Clears the billing-in-progress flag so buyDonaAction's guard accepts the first request
		// from this screen.
		BillingUtility.setBilling( false );

		DebugManager.printLog("-------- GoogleDonaPackActivity onCreate ----");

		super.init();

		DebugManager.printLog("-------- GoogleDonaPackActivity onCreate 2 ----");

		
		if( getIntent() != null ) {

			DebugManager.printLog("-------- GoogleDonaPackActivity onCreate 6 ----");

			if(getIntent().getExtras().containsKey("ba_o_donapack") == true) {
				this.data     = (PlantM.Data)getIntent().getExtras().getSerializable("ba_o_donapack");
				this.isSpecialDonaPack = false;
				this.isArtFestival = false;
				// Example: itemtype "donaartfestival" sets only isArtFestival, and itemtype equal
				// to BILL_PURCHASE_TYPE_SPECIALDONAPACK sets only isSpecialDonaPack. Any other
				// value, or a missing purchaseInfo, leaves both false.
				if( this.data != null && this.data.purchaseInfo != null ) {
					String itemtype = this.data.purchaseInfo.itemtype;
					DebugManager.printLog("--------- GoogleDonaPackActivity onCreate itemtype = " + itemtype + " BillingUtility.BILL_PURCHASE_TYPE_SPECIALDONAPACK = " + BillingUtility.BILL_PURCHASE_TYPE_SPECIALDONAPACK  + " --------");
					if( itemtype.equals("donaartfestival") ) {
						DebugManager.printLog("-------- GoogleDonaPackActivity onCreate aa ----");
						this.isArtFestival = true;
					} else if( itemtype.equals(BillingUtility.BILL_PURCHASE_TYPE_SPECIALDONAPACK) ) {
						DebugManager.printLog("-------- GoogleDonaPackActivity onCreate bb ----");
						this.isSpecialDonaPack = true;
					}
				}


				DebugManager.printLog("-------- GoogleDonaPackActivity onCreate 3 isSpecialDonaPack = " + (this.isSpecialDonaPack ? 1 : 0) + " ----");
				
				// The spinner shows at once while the purchase start waits one second on a
				// Handler.
				showLoading(true, "");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						
						buyDonaAction();
					}
				}, 1000);

				DebugManager.printLog("-------- GoogleDonaPackActivity onCreate 4 ----");

				// Registers this activity as the child context; finish undoes this by passing
				// null.
				setChildContext(this);
				DebugManager.printLog("-------- GoogleDonaPackActivity onCreate 5 ----");
				
			}

			DebugManager.printLog("-------- GoogleDonaPackActivity onCreate 7 ----");

		}

		DebugManager.printLog("-------- GoogleDonaPackActivity onCreate 8 ----");

	}

	@Override
	protected void initInApp() {
		
		BillingUtility.initGoogleInApp(this);
		
	}
	
	@Override
	public void destroyInApp() {
		
		BillingUtility.destroyInApp();
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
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
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			
	    	BillingUtility.onIabPurchaseFinished(GoogleDonaPackActivity.this , result, purchase);
	    }
	};

	@Override
	public void finish() {

		// Clears the child context registered in onCreate before the activity closes.
		setChildContext(null);
		
		super.finish();
	}
	@Override
	public void handlePopupButtons(View v, int notificationId, Object extra) {
		
		DebugManager.printLog("---------------- handlePopupButtons ------------------");

		// Either of these buttons on any popup closes the screen, so dismissing an error or
		// age-limit dialog ends the purchase attempt; other buttons go to the base handler.
		if( v.getId() == R.id.i_btn_negative || v.getId() == R.id.i_btn_ok) {
			finish();
			return;
		}
		
		super.handlePopupButtons(v, notificationId, extra);
	}

	@Override
	public void closeActivity(int extraCode) {
		
		DebugManager.printLog("---------------- wondercolony closeActivity ------------------");

		// 28777 takes the success path: result 28, then native notifications, where an art
		// festival purchase only queues the VIP stage quest check when __QUEST_FIX_2017_ENABLED is
		// on. 28779 also reports a cancel to native code, and it and every other code return
		// result 29.
		if(extraCode == 28777) {
			
			DebugManager.printLog("---------------- EventShopActivity closeActivity - BILLING SUCCESS------------------");

			PocketColonyDirector.getInstance().isNowNoCheckCommonMessage = true;
			setResult(28);

			if( this.isArtFestival ) {
				if( PocketColonyDirector.__QUEST_FIX_2017_ENABLED ) {
					DebugManager.printLog("------------ SET_CHECK_QUEST_QUEUE_FOR_VIPSTAGE in DonaShopActivity -----------");
					JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_CHECK_QUEST_QUEUE_FOR_VIPSTAGE.value(), "" );
				}
			} else {
				JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_DONAPACK_PURCHASE_COMPLETE.value(), "" );
				JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_CHECK_QUEST_QUEUE.value(), "" );
			}
			
		} else if(extraCode == 28779) {

			JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_DONAPACK_PURCHASE_CANCEL.value(), "" );
			setResult(29);

		} else {
			setResult(29);

		}
		// The activity is finished before the base closeActivity runs.
		finish();

		super.closeActivity(extraCode);
	}
	public void buyDonaAction() {
		
		// The flag is checked and set under one lock on this activity, so two calls on it cannot
		// both pass; a call made while the flag is set returns without doing anything.
		synchronized( this ) {

			if( BillingUtility.isBilling() )
				return;
			BillingUtility.setBilling( true );
		}

		showLoading(true, "");
		getClientTxID();
	} 
	private void getClientTxID() {

		DebugManager.printLog("-------- GoogleDonaPackActivity getClientTxID ----");

		// Registers the charge with the server to get a transaction number (xcno) before the store
		// purchase; the request runs on a BillThread and its reply reaches the listener below.
		BillThread th = new BillThread("/rpc/bill/registchargeinfo");
		th.addParam( "donano", 	data.purchaseInfo.itemno);
		if( this.isArtFestival == true ) {
			th.addParam( "itemtype", "donaartfestival");
		} else if( this.isSpecialDonaPack ) {
			th.addParam( "itemtype", BillingUtility.BILL_PURCHASE_TYPE_SPECIALDONAPACK);
			th.addParam( "packid",	data.purchaseInfo.packid );
		} else {
			th.addParam( "itemtype", "donawonder");
		}
		th.addParam( "agetype", 			age);
		// With no current planet type, the main planet's ordinal is sent.
		if( PocketColonyDirector.getInstance().getPlanetType() != null ) {
			th.addParam( "planetno", 		PocketColonyDirector.getInstance().getPlanetType().ordinal() );
		} else {
			th.addParam( "planetno", 		PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_MAIN.ordinal() );
		}

		th.setCompleteListener(new PocketColonyListener(this, false) {

			@Override
			protected void onComplete(JsonResultModel result, Object aObj) {

				// The reply is handled on the UI thread because it shows dialogs and launches the
				// purchase flow.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
		
						if(result.isSuccess() && aObj != null) {
						
							showLoading(false, "");
							
							BillM.RegistChargeInfo info = (BillM.RegistChargeInfo)aObj;
		
							String xcno = (info.xcno);
							BillingUtility.makeFile( "billing / xcno : " + xcno);
							
							// An empty or missing xcno means no purchase: the flag is cleared so a
							// retry is possible. Then failreason -3 shows the age-limit dialog,
							// -14 reports sold out to native code and closes, and any other value
							// shows the generic store failure dialog.
							if( xcno == null || "".equals(xcno) ) {
								
								showLoading(false, "");
								BillingUtility.setBilling( false );

								if( !GoogleDonaPackActivity.this.isFinishing() ) {
								    if (info.failreason == -3) {
								        GoogleDonaPackActivity.this.showDialog(28778, NotificationDialog.makeBundle(GoogleDonaPackActivity.this.getString(R.string.l_age_over_limit_title) , GoogleDonaPackActivity.this.getString(R.string.m_age_over_limit_desc)));
								    } else if (info.failreason == -14) {
											JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_DONAPACK_PURCHASE_SOLDOUT.value(), "" );
											finish();
								    } else {
								        GoogleDonaPackActivity.this.showDialog(28770, NotificationDialog.makeBundle(GoogleDonaPackActivity.this.getString(R.string.l_buy_dona) , GoogleDonaPackActivity.this.getString(R.string.m_buy_dona_fail_with_google)));
								    }
								}
								
							} else {
								// Payload of item number, xcno, purchase type, price and pack id
								// as JSON; if building it throws, the empty string is passed on
								// and the purchase still launches.
								String purchasePayload = "";
								
								PurchaseExtraM purchaseExtra = new PurchaseExtraM();
								purchaseExtra.elbeza_itemno 	= GoogleDonaPackActivity.this.data.purchaseInfo.itemno;
								purchaseExtra.elbeza_xcno 		= xcno;
								purchaseExtra.elbeza_purchasetype 	= "";
								if( GoogleDonaPackActivity.this.isArtFestival == true ) {
									purchaseExtra.elbeza_purchasetype 	= "donaartfestival";
								} else if( GoogleDonaPackActivity.this.isSpecialDonaPack ) {
									purchaseExtra.elbeza_purchasetype 	= BillingUtility.BILL_PURCHASE_TYPE_SPECIALDONAPACK;
								} else {
									purchaseExtra.elbeza_purchasetype 	= "donawonder";
								}
								purchaseExtra.elbeza_price 		= GoogleDonaPackActivity.this.data.purchaseInfo.price;
								purchaseExtra.elbeza_packid		= GoogleDonaPackActivity.this.data.purchaseInfo.packid;
		
								try {
									
									// Create a payload string to pass xcno on a part of developer payload. 
									purchasePayload = JsonUtil.makeJson(purchaseExtra);
									
									BillingUtility.makeFile(String.format(Locale.getDefault(), "billing / buyDonaAction [purchase info : %s]", purchasePayload));
									
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								// Starts the store purchase for the pack's product id with a fresh
								// request code; the outcome goes to mPurchaseFinishedListener,
								// which hands it to BillingUtility.
								launchPurchaseFlow(GoogleDonaPackActivity.this, GoogleDonaPackActivity.this.data.purchaseInfo.productid, makeUniqueReqCode(), mPurchaseFinishedListener, purchasePayload, xcno);
								
							}
		
		
						} else {
		
							// A failed request or empty reply also clears the flag and shows the
							// server error; only special packs also report the failure to native
							// code.
							showLoading(false, "");
							BillingUtility.setBilling( false );

							if( !GoogleDonaPackActivity.this.isFinishing() ) {
								GoogleDonaPackActivity.this.showDialog(58764, NotificationDialog.makeBundle("" , ErrorMessageUtil.makeErrorMessage(result), 1, 37763));
								
								if( GoogleDonaPackActivity.this.isSpecialDonaPack ) {
									JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_DONAPACK_PURCHASE_FAIL.value(), "" );
								}
								
							}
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
