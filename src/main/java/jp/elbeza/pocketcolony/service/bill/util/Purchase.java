/*
 * Holds one Google Play purchase, built from its purchase JSON. The constructor copies the
 * standard fields, then splits developerPayload into an item number and a payload string. The
 * payload is read either as a PurchaseExtraM JSON object or as the "itemno_payload" text form. The
 * outcome is logged to the billing file.
 */
package jp.elbeza.pocketcolony.service.bill.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;
import jp.elbeza.pocketcolony.common.util.JsonUtil;
import jp.elbeza.pocketcolony.utility.billing.google.BillingUtility;

import org.apache.commons.lang.math.NumberUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchase extends ColonyBindResultModel {
	private static final long serialVersionUID = -2064456411192381038L;
	
	private String orderId;			// google order id
	private String packageName;
	private String sku;
	private long purchaseTime;
	private int purchaseState;
	private String developerPayload;
	private String token;
	private String originalJson;
	private String signature;
	private String itemType;
	/**
	 * This is -1 for a payload in neither known form. It keeps its default 0 when the payload is
	 * empty or its JSON fails to parse.
	 */
	private int itemno;					// elbeza item number, if necessary
	/**
	 * This and isGoogleRetry are never read from the JSON; only their setters change them.
	 */
	private int retryCnt;
	private boolean isGoogleRetry;
	private int reserveid;
	private String purchaseType; //purchase type
	private int price;
	private int actionno;
	private int packid;
	private String purchaseToken;
	private boolean mIsAutoRenewing;
	 /**
	  * Every field keeps its Java default.
	  */
	 public Purchase() {
	    	
	 }

	    // Builds a purchase from the purchase JSON returned by Google Play.
	    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
	    	this.itemType = itemType;
	    	this.originalJson = jsonPurchaseInfo;
	    	JSONObject o = new JSONObject(this.originalJson);
	    	
	    	DebugManager.printObject(o, "billing / jsonp purchase info : ");
	    	
	    	// elbeza 결제 정보 설정
	    	this.orderId = o.optString("orderId");
	    	this.packageName = o.optString("packageName");
	    	this.sku = o.optString("productId");
	    	this.purchaseTime = o.optLong("purchaseTime");
	    	this.purchaseState = o.optInt("purchaseState");
	    	this.purchaseToken = o.optString("purchaseToken");
	    	this.mIsAutoRenewing = o.optBoolean("autoRenewing");
	    	
	    	String tempDeveloperPayload = o.optString("developerPayload");
	    	
	    	// A missing developerPayload gives optString an empty string, so parsing is skipped
	    	// and developerPayload stays null.
	    	if (TextUtils.isEmpty(tempDeveloperPayload) == false) {
	    		// JSON payload or "itemno_payload" format
	    		if (tempDeveloperPayload.startsWith("{")) {
	    			try {
	    				// A payload such as {"elbeza_itemno":12,"elbeza_xcno":"abc"} gives itemno
	    				// 12 and payload "abc" and fills the extra fields. A parse error is only
	    				// printed, leaving the fields at their defaults.
	    				PurchaseExtraM m = (PurchaseExtraM) JsonUtil.parseJson(tempDeveloperPayload, PurchaseExtraM.class);
	    				
	    				this.itemno = m.elbeza_itemno;
	    				this.setDeveloperPayload(m.elbeza_xcno);
	    				
	    				this.purchaseType = m.elbeza_purchasetype;
	    				this.reserveid = m.elbeza_reserveid;
	    				this.price = m.elbeza_price;
	    				this.actionno = m.elbeza_actionno;
	    				this.packid = m.elbeza_packid;
	    			} catch (Exception e) {
	    				e.printStackTrace();
	    			}
	    			
	    		} else {
	    			// Digits, an underscore, then at least one character. For example, "123_abc"
	    			// gives 123 and "abc", and "12_3_x" gives 12 and "3_x". A digit run beyond int
	    			// range makes parseInt throw NumberFormatException out of the constructor.
	    			String regExp = "^([0-9]+)_(.+)$";
		    		Pattern ptn = Pattern.compile(regExp);
		    		Matcher m = ptn.matcher(tempDeveloperPayload);
		    		
		    		if (m.find() && m.groupCount() == 2) {
		    			this.itemno = Integer.parseInt(m.group(1));
		    			this.setDeveloperPayload(m.group(2));
		    		} else {
		    			//새로만든 payload 포맷이 아닌경우
		    			if (NumberUtils.isNumber(tempDeveloperPayload)) {
		    				this.itemno = -1;
			    			this.setDeveloperPayload(tempDeveloperPayload);
		    			} else {
				    		this.itemno = -1;
				    		this.setDeveloperPayload("");
		    			}
			    		
		    		}
	    		}
	    	}
	    	
	    	// These lines run for every purchase built, after parsing, so they record the raw
	    	// payload beside the final itemno and payload.
	    	BillingUtility.makeFile("billing / " + "make Purchase ----------- original developerPayload = " + tempDeveloperPayload + " -------------");
	    	
	    	BillingUtility.makeFile("billing / " + "make Purchase ----------- itemno = " + itemno + " -------------");
	    	
	    	BillingUtility.makeFile("billing / " + "make Purchase ----------- this.DeveloperPayload = " + getDeveloperPayload() + " -------------");
	    	
	    	// This prefers a "token" key and falls back to purchaseToken. If neither key exists,
	    	// it is an empty string.
	    	this.token = o.optString("token", o.optString("purchaseToken"));
	    }

	    public String getItemType() { return itemType; }
	    public String getOrderId() { return orderId; }
	    public String getPackageName() { return packageName; }
	    public String getSku() { return sku; }
	    public long getPurchaseTime() { return purchaseTime; }
	    public int getPurchaseState() { return purchaseState; }
	    public String getDeveloperPayload() { return developerPayload; }
	    public void setDeveloperPayload(String developerPayload) { this.developerPayload = developerPayload; }
	    public String getToken() { return token; }
	    public String getOriginalJson() { return originalJson; }
	    public String getSignature() { return signature; }
	    public int getItemno() { return itemno; }
	    public int getRetryCnt() { return retryCnt; }
	    public void setRetryCnt(int cnt) { this.retryCnt = cnt; }
	    public boolean isGoogleRetry() { return isGoogleRetry; }
	    public void setGoogleRetry(boolean isRetry) { this.isGoogleRetry = isRetry; }
	    
	    public int getReserveid() { return reserveid; }
	    public String getPurchaseType() { return purchaseType; }
	    public int getPrice() { return price; }
	    public int getActionno() { return actionno; }
	    public int getPackid() { return packid; }
	    public String getPurchaseToken() { return purchaseToken; }
	    public boolean isAutoRenewing() { return mIsAutoRenewing; }
	    
	    @Override
	    public String toString() { return "PurchaseInfo(type:" + itemType + "):" + originalJson; }
}
