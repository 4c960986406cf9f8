/*
 * Takes purchase receipts from the ALML market client and turns them into server charge requests.
 * It binds the client to a context and parses receipt XML into ReceiptM objects. It splits each
 * receipt's underscore-separated summary into item number, purchase type, reserve id or action
 * number, and pack id, and posts those values through a BillThread. When the charge completes, the
 * callback reports the result code back to the server. It then routes to one of three paths:
 * success handling, which updates native state through JNIInterface and shows a dialog; the retry
 * or invalidate path; or a generic error dialog, with UI work posted via runOnUiThread. Retry data
 * is kept as JSON in a string preference so the PurchaseExtraM overload can restart a charge.
 */
package jp.elbeza.pocketcolony.utility.billing.au;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.kddi.market.alml.lib.ALMLClient;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.IAbsoluteActivity;
import jp.elbeza.pocketcolony.activity.dialog.BillingSuccessDialog;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.util.ClipboardUtil;
import jp.elbeza.pocketcolony.common.util.JsonUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.bill.BillM;
import jp.elbeza.pocketcolony.service.bill.BillThread;
import jp.elbeza.pocketcolony.service.bill.util.PurchaseExtraM;
import jp.elbeza.pocketcolony.service.bill.util.ReceiptM;
import jp.elbeza.pocketcolony.service.common.AmountVo;
import jp.elbeza.pocketcolony.service.gacha.GachaM;
import jp.elbeza.pocketcolony.service.gacha.GachaThread;
import jp.elbeza.pocketcolony.utility.BadgeUtil;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.utility.billing.google.BillingUtility;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ALMLManager
{
    /**
     * Set by initAUInApp; destroyInApp calls through it, so initAUInApp must have run before
     * destroyInApp.
     */
    protected static ALMLManager mAlmlMng = null;
    /**
     * Created when the class loads, so getInstance normally returns it without entering the
     * synchronized block.
     */
    private static ALMLManager ins = new ALMLManager();

    /**
     * Static and shared by every caller; the constructor creates it, and bind, unbind and
     * invalidateItem all go through it.
     */
    protected static ALMLClient mALMLClient;
    private Context mContext;
    /**
     * Static binding flag that bind sets on success and unbind always clears, so the two stay in
     * step even if the client's unbind throws.
     */
    private static boolean mIsBinded = false;

    private static final String TAG = ALMLManager.class.getSimpleName();
	
    // XML parse tags
    private final String TAG_RECEIPT = "receipt" ;
    /**
     * Element names that parseReceipt matches against the current tag; these go through a string
     * switch, so unlike TAG_RECEIPT they are case-sensitive.
     */
    private final String TAG_ITEM_ID = "item_id" ;
    private final String TAG_PAY_INFO_NO = "pay_info_no" ;
    private final String TAG_VALIDITY_COUNT = "validity_count" ;
    private final String TAG_USED_COUNT = "used_count" ;
    private final String TAG_VALIDITY_TERM = "validity_term" ;
    private final String TAG_PAY_DATE = "pay_date" ;
    private final String TAG_ISSUE_DATE = "issue_date" ;
    private final String TAG_ISSUE_ID = "issue_id" ;
    private final String TAG_COMMODITY_ID = "commodity_id" ;
    private final String TAG_SUMMARY = "summary" ;
    
    //item type
    private final String ITEM_TYPE_DONA = "dona" ;
    /**
     * Purchase types stored as the second summary field; they pick the server itemtype and the
     * branch taken in sendToFail, onSuccessChargeDona and the charge callbacks.
     */
    private final String ITEM_TYPE_TICKET = "ticket" ;
    private final String ITEM_TYPE_EVENT = "direct" ;
    private final String ITEM_TYPE_TICKETEGG = "ticketama" ;	// ガチャ券タマゴ
    private final String ITEM_TYPE_OTONAPACK = "otonapack" ;
    private final String ITEM_TYPE_WONDERCOLONY = "donawonder" ;
    private final String ITEM_TYPE_FESTIVAL = "donaartfestival" ;
    private final String ITEM_TYPE_DONASPECIALPACK = "donaspecialpack";
    private final String ITEM_TYPE_DONABOX	= "donabank" ;
    
    /**
     * Used both as the preference key and as the single key of the JSON map stored under it.
     */
    public final String KEY_RETRY_CHARGE = "retryCharge";

    
    /**
     * Each constant maps to one ITEM_TYPE string in the four-argument concatItemInfo.
     */
    public enum PURCHASE_TYPE
	{
		PURCHASE_DONA,
		PURCHASE_TICKET,
		PURCHASE_EVENT,
		PURCHASE_TICKETEGG,
		PURCHASE_OTONAPACK,
		PURCHASE_DONASPECIALPACK,
		PURCHASE_DONABOX
	}
    
    
    // Singleton case
    private ALMLManager() 
    { 
    	// Runs once for the eagerly created instance, giving the shared static client and a
    	// cleared binding flag.
    	mALMLClient = new ALMLClient( );
    	mIsBinded = false;
  	}
    
    /**
     * Stores the activity as the context that bind later hands to the client; mALMLClient is
     * reassigned to the instance's own client.
     */
    public static void initAUInApp(Activity a)
    {
    	mAlmlMng = getInstance();
    	mAlmlMng.setContext(a);
    	mALMLClient = mAlmlMng.getALMLClient();
    }
	
	/**
	 * Unbinds through mAlmlMng, which is only non-null after initAUInApp.
	 */
	public static void destroyInApp() {
		mAlmlMng.unbind();
	}
    
    
    /**
     * Double-checked lazy creation; since ins is already built at class load, the synchronized
     * block is reached only if ins were cleared.
     */
    public static ALMLManager getInstance()
    {
        if (ins == null)
        {
            synchronized (ALMLManager.class)
            {
                if (ins == null) { 
                	ins = new ALMLManager();
                }
            }
        }
        return ins;
    }
    
    public ALMLClient getALMLClient( )
    {
    	return mALMLClient;
    }
    
    public void setContext( Context _context )
    {
    	mContext = _context;
    }

    /**
     * Any existing binding is dropped first so repeated calls do not stack bindings. Only result 0
     * marks the client bound; other codes are logged with a label and leave the flag false. For
     * example, a result of -2 logs "ALML_PERMISSION_ERROR(-2)" and returns false.
     */
    public boolean bind()
    {
    	String msg = "";
    	if( mIsBinded ) {
    		unbind( );
    	}

    	int result = mALMLClient.bind( this.mContext );
    	switch(result) {
    	case 0:
    		mIsBinded = true;
    		break;
    	case -1:
    		msg = "ALML_MARKET_APP_NOTHING("+result+")";
    		break;
    	case -2:
    		msg = "ALML_PERMISSION_ERROR("+result+")";
    		break;
    	case -99:
    		msg = "ALML_APPLICATION_ERROR("+result+")";
    		break;
    	default:
    		msg = "unknown result("+result+")";
    	}
    	// msg stays empty only on the success case, so nothing is logged when binding works.
    	if(msg.length() > 0) {
    		DebugManager.printLog(TAG, msg);
    	}
    	
    	return mIsBinded;
    }
    
    /**
     * Exceptions from the client are logged and swallowed, and the flag is cleared whether or not
     * the call succeeded.
     */
    public void unbind( )
    {
    	if( mIsBinded ) {
    		try {
				mALMLClient.unbind( );
			} catch (Exception e) {
				DebugManager.printLog("[AU] === unbind exception ===");
			}
    	}
    	mIsBinded = false;
    }

    /**
     * Maps an ALML result code to a Japanese label with the code appended in parentheses. Unknown
     * codes share the -99 label, so 7 yields that text with "(7)".
     */
    public String getResultMsg(int result)
    {
    	String msg = "";
    	switch(result) {
    	case -5:
    		msg = "バージョンアップ中("+result+")";
    		break;
    	case -6:
    		msg = "バージョンアップ未実施("+result+")";
    		break;
    	case -4:
    		msg = "ユーザ認証エラー("+result+")";
    		break;
    	case -3:
    		msg = "サーバメンテナンス("+result+")";
    		break;
    	case -1:
    		msg = "通信エラー("+result+")";
    		break;
    	case -2:
    		msg = "サーバエラー("+result+")";
    		break;
    	case -8:
    		msg = "入力値不正エラー("+result+")";
    		break;
    	case -98:
    		msg = "マーケットアプリ切断エラー("+result+")";
    		break;
    	case -24:
    		msg = "アイテム未登録("+result+")";
    		break;
    	case -25:
    		msg = "アイテム無効("+result+")";
    		break;
    	case -23:
    		msg = "更新不可("+result+")";
    		break;
    	case -20:
    		msg = "購入キャンセル("+result+")";
    		break;
    	case -21:
    		msg = "購入済み("+result+")";
    		break;
    	case -22:
    		msg = "使用キャンセル("+result+")";
    		break;
    	case -28:
    		msg = "更新回数不一致("+result+")";
    		break;
    	case -26:
    		msg = "更新対象外("+result+")";
    		break;
    	case -27:
    		msg = "設定変更対象外("+result+")";
    		break;
    	case -99:
    		msg = "予期しないエラー("+result+")";
    		break;
    	default:
    		msg = "予期しないエラー("+result+")";
    	}
    	return msg;
    }


    /**
     * Sends the signature and signed data to the verify endpoint and takes the response
     * synchronously from verThread.verifyPurchase. Any non-empty response counts as verified.
     * Empty input skips the request and returns false.
     */
    public boolean verifyPurchase(String signedData, String signature)
    {
        if (!TextUtils.isEmpty(signedData) && !TextUtils.isEmpty(signature)) {
            BillThread verThread = new BillThread("/rpc/bill/verifyaupurchase");
            verThread.addParam("signature", signature);
            verThread.addParam("signeddata", signedData);
            String res = verThread.verifyPurchase();
            DebugManager.printLog("[AU] ---------- verifiedData = " + res + " ----------");
            
			if(!TextUtils.isEmpty(res)) {
				return true;
			}
        }
        
        return false;
    }

    /**
     * Builds the charge request from the first receipt's summary. For "120_ticket_-3_0", donano is
     * 120, itemtype is "ticket", reserveid is -3 and packid is 0. For "5_otonapack_7_0", actionno
     * 7 is added because it is above zero.
     */
    public void startChargeDona(final Activity activity, String jsonArray) 
    {
    	// Although the parameter is named jsonArray, it is parsed as receipt XML and must yield at
    	// least one receipt element for get(0).
    	ArrayList<ReceiptM> list = parseReceipt(jsonArray );
    	ReceiptM m = list.get(0);
    	final String xcno = m.commodity_id ;
    	// Read from the third field for every type, but only sent for tickets and passed on to the
    	// success handler.
    	final int reserveId = getReserveId(m.summary);
    	BillThread chgThread = new BillThread("/rpc/bill/startcharge");
    	chgThread.addParam("xcno", xcno) ;
    	chgThread.addParam("donano", getItemno(m.summary)) ;
    	chgThread.addParam("orderid", m.issue_id) ;
    	final String purchaseType = getPurchaseType(m.summary) ;
    	chgThread.addParam("itemtype", getPurchaseType(m.summary)) ;
    	BillingUtility.makeFile("[AU]ALMLManager startChargeDona (new) === m.summary : " + m.summary + " === reserveid : " + getReserveId(m.summary) + " === purchasetype : " + purchaseType, true); 

    	if (purchaseType.equals(ITEM_TYPE_TICKET)) {
    		chgThread.addParam("reserveid", reserveId) ;
		} 
    	else if (purchaseType.equals(ITEM_TYPE_OTONAPACK)) {
			if (getActionNo(m.summary)>0) {
				chgThread.addParam("actionno", getActionNo(m.summary)) ;
			}
		}

		// Owner and room flags come from the director's state at the moment the request is built,
		// not when the charge completes.
		int mid = PocketColonyDirector.getInstance().getPlanetInfo().targetMid;
		chgThread.addParam("ownermid", mid) ;
		boolean bMyroom = (PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM);
		chgThread.addParam("isroom", bMyroom) ;
		// Always sent in this overload; it is 0 when the summary has fewer than four fields.
		chgThread.addParam("packid", getPackId(m.summary)) ;


        BillingUtility.makeFile("[AU]ALMLManager startChargeDona === xcno : " + xcno + " === issueId : " + m.issue_id + " === donano : " + getItemno(m.summary) +  " === itemid : " + m.item_id + " === packid : " + getPackId(m.summary), true);
        // The listener runs when the BillThread finishes. It casts the result data, lets the
        // director process common data, reports the result code, clears the billing flag, and only
        // then branches on the outcome.
        chgThread.setCompleteListener(new PocketColonyCompleteListener() {
                    @Override
                    public void onCompleteAction(JsonResultModel model) 
                    {
                    	BillM.ChargeInfo chargeinfo = null ;
                    	if (model != null) {
                    		chargeinfo = (BillM.ChargeInfo) model.getResultData() ;
                		} 
                    	PocketColonyDirector.getInstance().processCommonData(model) ;
                    	// Reports the charge result to the server in a separate request before any
                    	// branching, so the server sees the code even on failure paths.
                    	sendResultCode(chargeinfo, xcno) ;

						BillingUtility.setBilling(false);
                    	
                    	// A successful model with chargeresult 10 takes the success path; 100 or
                    	// -6 take the retry/invalidate path; every other case shows the error
                    	// dialog and sends the native failure signal.
                    	if (model.success) {
                            if (chargeinfo.chargeresult == 10) {
                            	onSuccessChargeDona(activity, chargeinfo, purchaseType, model.getAmount(), reserveId);
							} 
                            // 結果コードがここまできたらretry利用者対応の場合
                            else if (chargeinfo.chargeresult == 100 || chargeinfo.chargeresult == -6) {
                            	onfailChargeDona(activity, chargeinfo, m.issue_id, m.item_id);
                            	// On the retry path, pack and box types also get a native fail
                            	// signal so the native purchase screen leaves its pending state.
                            	if (purchaseType.equals(ITEM_TYPE_WONDERCOLONY) || purchaseType.equals(ITEM_TYPE_FESTIVAL) || purchaseType.equals(ITEM_TYPE_DONASPECIALPACK)) {
            						JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONAPACK_PURCHASE_FAIL.value(), "");
    							}
            					else if( purchaseType.equals(ITEM_TYPE_DONABOX) ) {
                					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONABOX_PURCHASE_FAIL.value(), "");
                				}
                            } 
                            else {
                            	showErrorMessage(activity) ;
                            	sendToFail(chargeinfo, purchaseType);
							}
						}
                    	else {
                        	showErrorMessage(activity) ;
                        	sendToFail(chargeinfo, purchaseType);
						}
                    	((IAbsoluteActivity)activity).showLoading( false , "") ; 
                	}
        		});
        // Starts the request and then shows the loading indicator; the listener's final
        // showLoading(false) closes it on every branch.
        chgThread.start() ;
    	//loading dialog 열기
        ((IAbsoluteActivity)activity).showLoading(true, "") ;
    }
    
    /**
     * Turns a failed charge into a native signal by purchase type. Wondercolony with result -14
     * sends the sold-out signal and otherwise the fail signal. Festival and special pack send the
     * pack fail signal, and donabox sends the box fail signal. Other types send nothing, and
     * chargeinfo is read only for wondercolony.
     */
    public void sendToFail(BillM.ChargeInfo chargeinfo, String purchaseType)
    {
    	if (purchaseType.equals(ITEM_TYPE_WONDERCOLONY) ) {
    		if (chargeinfo.chargeresult == -14) {
    			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONAPACK_PURCHASE_SOLDOUT.value(), "");
			} 
    		else {
    			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONAPACK_PURCHASE_FAIL.value(), "");
			}
		}
		else if (purchaseType.equals(ITEM_TYPE_FESTIVAL) || purchaseType.equals(ITEM_TYPE_DONASPECIALPACK)) {
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONAPACK_PURCHASE_FAIL.value(), "");
		}
		else if( purchaseType.equals(ITEM_TYPE_DONABOX) ) {
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONABOX_PURCHASE_FAIL.value(), "");
		}
    }
    
    /**
     * Retry overload that takes item number, type, reserve id, action number and pack id from a
     * stored PurchaseExtraM instead of the summary. packid is sent only for special packs. Unlike
     * the first overload, failures do not send native fail signals.
     */
    public void startChargeDona(final Activity activity, String jsonArray, final PurchaseExtraM purchase) 
    {
    	ArrayList<ReceiptM> list = parseReceipt(jsonArray);
    	ReceiptM m = list.get(0);
        final String xcno = m.commodity_id ;
        BillThread chgThread = new BillThread("/rpc/bill/startcharge");
        chgThread.addParam("xcno", xcno) ;
        chgThread.addParam("donano", purchase.elbeza_itemno) ;
    	chgThread.addParam("orderid", m.issue_id) ;
    	
    	if (purchase.elbeza_purchasetype.equals(ITEM_TYPE_TICKET)) {
    		// The logged reserve id is parsed from the receipt summary, while the request uses the
    		// stored value.
    		BillingUtility.makeFile("[AU]ALMLManager retry startChargeDona === m.summary : " + m.summary + " === reserveid : " + getReserveId(m.summary), true);
    		chgThread.addParam("reserveid", purchase.elbeza_reserveid) ;
		} 
    	else if (purchase.elbeza_purchasetype.equals(ITEM_TYPE_OTONAPACK)) {
			chgThread.addParam("actionno", purchase.elbeza_actionno) ;
		}
		else if(purchase.elbeza_purchasetype.equals(ITEM_TYPE_DONASPECIALPACK))
		{
			chgThread.addParam("packid", purchase.elbeza_packid) ;
		}
    	chgThread.addParam("itemtype", purchase.elbeza_purchasetype) ;
		int mid = PocketColonyDirector.getInstance().getPlanetInfo().targetMid;
		chgThread.addParam("ownermid", mid) ;
		boolean bMyroom = (PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM);
		chgThread.addParam("isroom", bMyroom) ;

        BillingUtility.makeFile("[AU]ALMLManager startChargeDona === xcno : " + xcno + " === issueId : " + m.issue_id + " === donano : " + getItemno(m.summary) +  " === itemid : " + m.item_id, true);
        chgThread.setCompleteListener(new PocketColonyCompleteListener() {
                    @Override
                    public void onCompleteAction(JsonResultModel model) 
                    {
                    	BillM.ChargeInfo chargeinfo = null ;
                    	if (model != null) {
                    		chargeinfo = (BillM.ChargeInfo) model.getResultData() ;
                		} 
                    	PocketColonyDirector.getInstance().processCommonData(model) ;
                    	sendResultCode(chargeinfo, xcno) ;

						BillingUtility.setBilling(false);

                    	if (model.success) {
                            if (chargeinfo.chargeresult == 10) {
                            	onSuccessChargeDona(activity, chargeinfo, purchase.elbeza_purchasetype, model.getAmount(), purchase.elbeza_reserveid);
							} 
                            // 結果コードがここまできたらretry利用者対応の場合
                            else if (chargeinfo.chargeresult == 100 || chargeinfo.chargeresult == -6) {
                            	// 論理ごとのretry
                            	onfailChargeDona(activity, chargeinfo, m.issue_id, m.item_id);
							} 
                            else {
                            	showErrorMessage(activity) ;
							}
						}
                    	else {
                        	showErrorMessage(activity) ;
						}
                    	((IAbsoluteActivity)activity).showLoading( false , "") ; 
                	}
        		});
        chgThread.start() ;
    	//loading dialog 열기
        ((IAbsoluteActivity)activity).showLoading( true , "") ;
    }
    
    
    /**
     * Fire-and-forget report to the receive-result endpoint; the completion listener ignores the
     * response.
     */
    private void sendResultCode(final BillM.ChargeInfo chargeinfo, final String xcno) {
    	BillThread thread = new BillThread("/rpc/bill/receiveserverresult");
    	thread.addParam("xcno", xcno);
    	// Defaults to 1 when no planet type is set; otherwise the 0-based enum ordinal, so the
    	// first planet type sends 0.
    	int planetno = 1 ;
    	if (PocketColonyDirector.getInstance().getPlanetType()	 != null) {
			planetno = (int) PocketColonyDirector.getInstance().getPlanetType().ordinal() ;
		}
    	thread.addParam("planetno", planetno);
    	
    	// A chargeresult of 0 is treated like a missing chargeinfo and both send -100; for
    	// example, -14 is sent as -14.
    	if (chargeinfo != null && chargeinfo.chargeresult != 0) {
    		thread.addParam("received_code", chargeinfo.chargeresult) ;
        } 
    	else {
            // chargeinfo 가 null 이거나 chargeresult 0 일때, -100 넘김
            thread.addParam("received_code", -100);
        }

        thread.setCompleteListener(new PocketColonyCompleteListener() {
                    
    		@Override
    		public void onCompleteAction(JsonResultModel model) {
    			// nothing
    		}
		});
        thread.start();
    }
    
    /**
     * Posts to the UI thread because charge callbacks arrive from the BillThread; the dialog is
     * skipped when the activity is finishing.
     */
    private void showErrorMessage(final Activity activity)
    {
    	activity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() 
    		{
    			if (!activity.isFinishing()) {
    				String title = activity.getString(R.string.l_buy_dona_error) ;
    				String message = activity.getString(R.string.m_buy_dona_error_with_ccn) ;
    				Bundle b =  NotificationDialog.makeBundle(title, message, 1, 37674);
    				activity.showDialog(58764, b) ;	
				}
			}

		});
    }
    
    /**
     * Applies a successful charge on the UI thread by purchase type, works out the amount shown in
     * the success dialog (bubblePayDona), and then refreshes event menu buttons for every type.
     */
    public void onSuccessChargeDona(final Activity activity, final BillM.ChargeInfo chargeinfo, final String purchaseType, final AmountVo amount, final int reserveId) 
    {
    	BillingUtility.makeFile("[AU]ALMLManager onSuccessChargeDona result no === " + chargeinfo.chargeresult, true);
    	
    	activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int bubblePayDona = 0 ;
				// Dona-type purchases use the director's AmountVo, or a new one if none exists. It
				// is filled from chargeinfo only when the amount argument is null. For a fresh
				// AmountVo with donapayamt 300 and donafreeamt 20, donaPurchased gets (300, 20)
				// and the bubble shows 320.
				if(purchaseType.equals(ITEM_TYPE_DONA) || purchaseType.equals(ITEM_TYPE_WONDERCOLONY) || purchaseType.equals(ITEM_TYPE_FESTIVAL) || purchaseType.equals(ITEM_TYPE_DONASPECIALPACK)){
					AmountVo amount_= PocketColonyDirector.getInstance().getAmount() ;
					if (amount_ == null) {
						amount_ = new AmountVo() ;
					}
					if (amount == null) {
						amount_.setDonapayamt(chargeinfo.donapayamt) ;
						amount_.setDonafreeamt(chargeinfo.donafreeamt);
					} 
					JNIInterface.donaPurchased(amount_.getDonapayamt(), amount_.getDonafreeamt()) ;

					bubblePayDona = amount_.getDonapayamt() + amount_.getDonafreeamt();
				}
				else if(purchaseType.equals(ITEM_TYPE_TICKET)) 
				{
					if (PocketColonyDirector.getInstance().getStartUpAuth() != null) {
						PocketColonyDirector.getInstance().getStartUpAuth().gticket = false ;
					}

					// Reserve id -3 pushes the collaboration ticket count to native; with a count
					// of 4 the argument is {"data":{"collaboticketcnt":4}}.
					if (reserveId == -3) {
						String arg = "{\"data\":{\"collaboticketcnt\":" + chargeinfo.collaboticketcnt + "}}" ;
						JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_UPDATE_COLLABO_GACHA_TICKET.value(), arg) ;

						PocketColonyDirector.getInstance().setTotalCollaboTicket(chargeinfo.collaboticketcnt);
					}

					// Reserve ids -2 and -3 skip the badge merge here; the ticket-count callback
					// below still merges once the count arrives.
					if (reserveId != -2 && reserveId != -3) {
						if (PocketColonyDirector.getInstance().getStartUpAuth() != null) {
							PocketColonyDirector.getInstance().getStartUpAuth().gticket = false ;
						}
						BadgeUtil.getInstance().mergeToNative() ;
					}

					// Fetches the gacha ticket count asynchronously. Only a successful response
					// with data updates the stored count, merges badges and tells native to hide
					// the ticket button with the new count.
					GachaThread.ticketCnt(new PocketColonyListener(activity, false) 
					{
						@Override
						protected void onComplete(JsonResultModel model, Object resultData) {
							if (model.isSuccess()) {
								if (resultData != null) {
									GachaM.TicketCntResultData data = (GachaM.TicketCntResultData)resultData ;
									chargeinfo.ticketcnt = data.cnt ;
									PocketColonyDirector.getInstance().setGachaCount(chargeinfo.ticketcnt);										
									BadgeUtil.getInstance().mergeToNative() ;
									
									String arg = "{\"data\":{\"visible_gticket\":false,\"ticketcnt\":" + chargeinfo.ticketcnt + "}}";
									JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COMPLETE_BUY_GACHA_TICKET.value(), arg) ;
								}
							}
						} 
					}) ;
				}
				else if(purchaseType.equals(ITEM_TYPE_OTONAPACK) )
				{
					// Otona packs store gacha item JSON only when items were returned, and leave
					// bubblePayDona at 0.
					if(!chargeinfo.otonapackgachaitems.isEmpty())
					{
						String json = "{\"gachasetno\":1, \"itemlist\":" + PocketColonyDirector.getInstance().makeStringWithObjValueWithoutData(chargeinfo.otonapackgachaitems ) + "}";
						DebugManager.printLog("otona::>>otonapackgachaitems json %s", json);
						PocketColonyDirector.getInstance().setOtonaData(json);
					}
				}
				else {
					// Remaining types such as direct, ticketama and donabox take the displayed
					// amount straight from chargeinfo.
					bubblePayDona = chargeinfo.donapayamt+chargeinfo.donafreeamt ;
				}
				
				// Runs for every purchase type; evtbtns must be non-null for the isEmpty check.
				if (!chargeinfo.evtbtns.isEmpty()) {
					String str = PocketColonyDirector.getInstance().makeStringWithObjValues( new String[]{"evtbtns"} , new Object[]{chargeinfo.evtbtns} );
					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_UPDATE_EVENT_MENU.value(), str) ;
				}
				
				// The bundle is built even for a finishing activity, but the dialog is only shown
				// when the activity is still alive.
				Bundle b = BillingSuccessDialog.makeBundle(37675, bubblePayDona) ;			// 正常的にデナが充電されました。
				if (!activity.isFinishing()) {
					activity.showDialog(58819 ,b ) ;
				}
				
			}
		});
    }
    
    /**
     * Handles charge results 100 and -6 on the UI thread; both startChargeDona overloads call it
     * only for those codes. Result 100 asks the ALML client to invalidate the item and shows no
     * dialog. The callback it passes ignores the outcome.
     */
    public void onfailChargeDona(final Activity activity, final BillM.ChargeInfo chargeinfo, final String issueId, final String itemId) 
    {
        BillingUtility.makeFile("[AU]ALMLManager onfailChargeDona error no === : " + chargeinfo.chargeresult + " ==== issueId : " + issueId, true);
        
    	activity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() 
    		{
    			String title = activity.getString(R.string.l_buy_dona_error) ;
    			String message = ""; 
    			switch (chargeinfo.chargeresult) {
				case -6:
					// The issue id is copied to the clipboard as "chargeNo: <issueId> \n" before
					// the dialog, even if the activity is finishing.
					ClipboardUtil.setText(activity, "chargeNo: "+issueId+" \n");
					message = activity.getString(R.string.f_invalid_txinfo_dona_charged, issueId) ;
					Bundle b =  NotificationDialog.makeBundle(title, message, 1, 37674);
					if (!activity.isFinishing()) {
						activity.showDialog(58764, b) ;
					}
					break;
				case 100:
					// The two trailing arguments are passed as empty strings.
					mALMLClient.invalidateItem(activity.getPackageName(), mItemReceiptCallback, itemId, "", "");
					break;
				default:
					ClipboardUtil.setText(activity, "chargeNo: "+issueId+" \n");
					if (!activity.isFinishing()) {
						message = activity.getString(R.string.f_retry_dona_charge_fail_2, issueId) ;
						Bundle bundle = NotificationDialog.makeBundle(title, message, 1, 37674);
						activity.showDialog(58764, bundle) ;
					}
					break;
				}
    		}

		});
    }
    
    /**
     * Walks the XML with a pull parser. A new ReceiptM begins at each receipt start tag, and text
     * events fill the field named by the current element. The receipt is added at its end tag.
     * "<receipt><item_id>A</item_id><summary>3_dona_0_0</summary></receipt>" yields one receipt
     * with item_id "A". Returns null if setup fails, or the receipts completed so far if parsing
     * fails later.
     */
    public ArrayList<ReceiptM> parseReceipt( String purchaseData )
    {
    	ArrayList<ReceiptM> receipt_list = null ;
    	try {
    		ReceiptM receipt = null ;
    		XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser() ;
    		xpp.setInput(new StringReader(purchaseData)) ;
    		// Moves past the start-of-document event before the loop reads the event type.
    		xpp.next() ;
    		int eventType = xpp.getEventType() ;
    		String curname = null;
    		
    		receipt_list = new ArrayList<ReceiptM>() ;
    		while (eventType != XmlPullParser.END_DOCUMENT) {
    			switch (eventType) {
					case XmlPullParser.START_DOCUMENT :
						
						break;
					case XmlPullParser.START_TAG :
						curname = xpp.getName() ;
						// Matched case-insensitively, while field names in the TEXT branch must
						// match exactly.
						if (curname.equalsIgnoreCase(TAG_RECEIPT)) {
							receipt= new ReceiptM() ;
						}
						break;
					case XmlPullParser.TEXT :
						// Text is taken only while inside an element; curname is cleared at each
						// end tag so whitespace between tags is ignored.
						if (!TextUtils.isEmpty(curname)) {
							switch (curname) {
							case TAG_ITEM_ID :
								receipt.item_id = xpp.getText() ;
								break;
							case TAG_PAY_INFO_NO :
								receipt.pay_info_no = xpp.getText() ;
								break;
							case TAG_VALIDITY_COUNT :
								receipt.validity_count = xpp.getText() ;
								break;
							case TAG_USED_COUNT :
								receipt.used_count = xpp.getText() ;
								break;
							case TAG_VALIDITY_TERM :
								receipt.validity_term = xpp.getText() ;
								break;
							case TAG_PAY_DATE :
								receipt.pay_date = xpp.getText() ;
								break;
							case TAG_ISSUE_DATE :
								receipt.issue_date = xpp.getText() ;
								break;
							case TAG_ISSUE_ID :
								receipt.issue_id = xpp.getText() ;
								break;
							case TAG_COMMODITY_ID :
								receipt.commodity_id = xpp.getText() ;
								break;
							case TAG_SUMMARY :
								receipt.summary = xpp.getText() ;
								break;
							default :
								break;
							}
						}
						break;
					case XmlPullParser.END_TAG :
						if(xpp.getName().equalsIgnoreCase(TAG_RECEIPT)){
							receipt_list.add(receipt) ;
    					}
						// Clearing here prevents text after a closing tag from overwriting the
						// field just read.
						curname = null;
						break;
					default :
						break;
				}
    			eventType = xpp.next();
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return receipt_list;
    }
    
    /**
     * Two-field summary form: (120, true) gives "120_dona" and (120, false) gives "120_ticket".
     * With no third or fourth field, getActionNo, getReserveId and getPackId return 0.
     */
    public String concatItemInfo(int donaNo, boolean isPay) 
    {
    	String purchaseType = isPay ? ITEM_TYPE_DONA : ITEM_TYPE_TICKET ;
    	
    	return donaNo + "_" + purchaseType ;
    }
    
    /**
     * Four-field summary form read back by the get methods: (50, PURCHASE_OTONAPACK, 7, 0) gives
     * "50_otonapack_7_0".
     */
    public String concatItemInfo(int donaNo, PURCHASE_TYPE type, int actionNo, int packId)
    {
    	String purchaseType = "" ;
    	
    	switch (type) {
		case PURCHASE_DONA:
			purchaseType = ITEM_TYPE_DONA ;
			break;
		case PURCHASE_TICKET:
			purchaseType = ITEM_TYPE_TICKET;
			break;
		case PURCHASE_EVENT:
			purchaseType = ITEM_TYPE_EVENT;
			break;
		case PURCHASE_TICKETEGG:
			purchaseType = ITEM_TYPE_TICKETEGG;
			break;
		case PURCHASE_OTONAPACK:
			purchaseType = ITEM_TYPE_OTONAPACK;
			break;
		case PURCHASE_DONASPECIALPACK:
			purchaseType = ITEM_TYPE_DONASPECIALPACK;
			break;
		case PURCHASE_DONABOX:
			purchaseType = ITEM_TYPE_DONABOX;
			break;
		default:
			break;
		}
    	
    	return donaNo + "_" + purchaseType + "_" + actionNo + "_" + packId;
    }
    
    /**
     * Returns the second field and expects the summary to have at least two fields; "120__3"
     * splits to ["120", "", "3"] and returns "".
     */
    public String getPurchaseType(String summary)
    {
        String summ [] = summary.split("_");
        if (summ.length > 0 && summ[1].length()>0) {
			return summ[1] ;
		}
        return "" ;
    }

    /**
     * Third field as an action number; missing, empty or non-numeric values give 0.
     */
    public int getActionNo(String summary)
    {
    	int actionno = 0;
    	String summ [] = summary.split("_");
    	try {
	    	if (summ.length > 2 && summ[2].length()>0) 
			{
	    		actionno = Integer.parseInt(summ[2]) ;
			}
    	} catch (Exception e) {
		}
    	return actionno;
    }
    
    /**
     * Fourth field as a pack id; missing, empty or non-numeric values give 0.
     */
    public int getPackId(String summary)
    {
    	int packId = 0;
    	String summ [] = summary.split("_");
    	try {
	    	if (summ.length > 3 && summ[3].length()>0) 
			{
	    		packId = Integer.parseInt(summ[3]) ;
			}
    	} catch (Exception e) {
		}
    	return packId;
    }
    
    /**
     * First field as the item number; there is no catch, so a non-numeric first field throws
     * NumberFormatException to the caller.
     */
    public int getItemno(String summary)
    {
    	String summ [] = summary.split("_");
        int value = Integer.parseInt(summ[0]) ;
        
        return value ;
    }
    
    /**
     * Third field as a reserve id; negative values parse, so "120_ticket_-3" gives -3, while a
     * missing or bad field gives 0.
     */
    public int getReserveId(String summary)
    {
    	int reserveId = 0;
    	String summ [] = summary.split("_");
    	try {
    		if (summ.length > 2) 
			{
    			reserveId = Integer.parseInt(summ[2]) ;
			}
		} catch (Exception e) {
		}
    	return reserveId;
    }

    /**
     * Stores one PurchaseExtraM built from the receipt, overwriting the whole preference, so only
     * the latest receipt remains retryable. Reserve id is filled only for tickets and action
     * number only for otona packs, each defaulting to 0 on a bad field.
     */
    public void saveRetryList(final ReceiptM receipt)
    {
    	try {
			ArrayList<PurchaseExtraM> purchaselist = new ArrayList<PurchaseExtraM>() ;
			String summary = receipt.summary ;
			String summ [] = summary.split("_");
			PurchaseExtraM ex = new PurchaseExtraM();
			ex.elbeza_xcno = receipt.commodity_id ;
			ex.elbeza_purchasetype = summ[1] ;
			int itemno = 0;
			try {
				itemno = Integer.parseInt(summ[0]) ;
			} catch (Exception e) {
			}
			ex.elbeza_itemno = itemno;

			if (ITEM_TYPE_TICKET.equals(ex.elbeza_purchasetype)) {
				int reserveId = 0;
				try {
					reserveId = Integer.parseInt(summ[2]) ;
				} catch (Exception e) {
				}
				ex.elbeza_reserveid = reserveId;
			}
			else if (ITEM_TYPE_OTONAPACK.equals(ex.elbeza_purchasetype)) {
				int actionNo = 0;
				try {
					actionNo = Integer.parseInt(summ[2]) ;
				} catch (Exception e) {
				}
				ex.elbeza_actionno = actionNo;
			}
			purchaselist.add(ex);

			HashMap<String, Object> retryObjects = new HashMap<String, Object>();
			retryObjects.put(KEY_RETRY_CHARGE, purchaselist);
			// Saved as {KEY_RETRY_CHARGE: [entry]} JSON so getRetryObject and deleteRetryList can
			// read it back under the same key.
			ResourcesUtil.saveStringPreference(KEY_RETRY_CHARGE, JsonUtil.makeJson(retryObjects));
		} catch(Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Loads the stored list, removes every entry whose xcno matches, and writes the list back;
     * missing or empty data leaves the preference untouched, and errors are only printed.
     */
    public void deleteRetryList(final String xcno)
    {
		try {
			String json = ResourcesUtil.loadStringPreference(KEY_RETRY_CHARGE, null);
			if (json!=null && json.length()>0) {
				Map<String, Object> retryMap = JsonUtil.parseJson(json);
				ArrayList<PurchaseExtraM> purchaseList = (ArrayList<PurchaseExtraM>) retryMap.get(KEY_RETRY_CHARGE);
				if (purchaseList!= null && purchaseList.size()>0) {
					for (Iterator<PurchaseExtraM> it = purchaseList.iterator(); it.hasNext(); ) {
						PurchaseExtraM purchase = it.next();
						if (purchase.elbeza_xcno.equals(xcno)) {
							it.remove() ;
						}
					}

					retryMap.put(KEY_RETRY_CHARGE, purchaseList);
					ResourcesUtil.saveStringPreference(KEY_RETRY_CHARGE, JsonUtil.makeJson(retryMap));

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Returns the first stored entry whose xcno matches, or null when nothing matches, nothing is
	 * stored or reading fails.
	 */
	public PurchaseExtraM getRetryObject(String xcno) {
    	try {
			String json = ResourcesUtil.loadStringPreference(KEY_RETRY_CHARGE, null);
			if (json != null && json.length()>0) {
				Map<String, Object> map = JsonUtil.parseJson(json);
				ArrayList<PurchaseExtraM> purchaseList = (ArrayList<PurchaseExtraM>) map.get(KEY_RETRY_CHARGE);
				if (purchaseList!= null && purchaseList.size()>0) {
					for (PurchaseExtraM purchaseExtraM : purchaseList) {
						if (purchaseExtraM.elbeza_xcno.equals(xcno)) {
							return purchaseExtraM ;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null ;
    }

	/**
	 * Receives the results of invalidateItem calls; every method is empty, so those results are
	 * not acted on.
	 */
	private ALMLClient.IItemReceiptCallback mItemReceiptCallback = new ALMLClient.IItemReceiptCallback() {

		@Override
		public void onUpdateReceiptResult(int resultCode, String invalidateItemId,
				String purchaseItemId, Map<String, Object> param) {
		}

		@Override
		public void onInvalidateItemResult(int resultCode, Map<String, Object> param) {
		}

		@Override
		public void onIssueReceiptResult(int resultCode, String invalidateItemId,
				String purchaseItemId, Map<String, Object> param) {
		}

		@Override
		public void onConfirmReceiptResult(int resultCode, String invalidateItemId,
				String purchaseItemId, Map<String, Object> param) {
		}
	};

	public static void confirmReceipt( ) {
	}
}
