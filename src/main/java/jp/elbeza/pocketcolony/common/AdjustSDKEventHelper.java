/*
 * A lazily created singleton that forwards analytics events to native code. Plain and revenue
 * events go through AppHelper with the device info and Util.getMyCodeForHockey attached. KPI
 * page-view events go through JNIInterface with a page name, a mode value and an extra string.
 * Exceptions from the AppHelper calls are printed and swallowed, so callers never see them; the
 * JNIInterface calls are not wrapped.
 */
package jp.elbeza.pocketcolony.common;

import jp.elbeza.pocketcolony.jni.AppHelper;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.utility.Util;

public class AdjustSDKEventHelper {
	private static volatile AdjustSDKEventHelper instance = null;
	
	/**
	 * These values are passed as the second argument of sendKPIPageViewEvent to choose how saved
	 * page state is used.
	 */
	private final int  ADJUSTSDK_USING_SAVED_NONE         = 0;
	private final int  ADJUSTSDK_USING_SAVED_CURRENT_PAGE = 1;
	private final int  ADJUSTSDK_USING_SAVED_LAST_ACTION  = 2;
	
	/**
	 * After this call, the next getInstance creates a new object.
	 */
	public static void clearInstance() {
		instance = null;
	}
	
	/**
	 * Creation happens under the class lock so that concurrent first calls share one instance.
	 */
	public static AdjustSDKEventHelper getInstance() {
		synchronized (AdjustSDKEventHelper.class)
		{
			if(instance == null) {
				instance = new AdjustSDKEventHelper();
			}
		}
		return instance;
	}
	
	public void adjustSdkSend(String eventKey) {
		// The three extra fields are sent as empty strings.
		adjustSdkSend(eventKey, "", "", "");
	}
	
	public void adjustSdkSend(String eventKey, String extra1, String extra2, String other) {
		try {
			AppHelper.callAdjustSdkEvent(eventKey, Util.getDeviceInfo(), Util.getMyCodeForHockey(), extra1, extra2, other);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void adjustSdkSendRevenueEvent(double amount, String currency, boolean isTest) {
		try {
			// A null currency defaults to "JPY", and isTest selects which of the two event tokens
			// is sent.
			if((currency == null))
				currency = "JPY";
			AppHelper.callAdjustSdkRevenueEvent( isTest ? "6g75kl" : "i6powl", Util.getDeviceInfo(), Util.getMyCodeForHockey(),  amount,currency);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void adjustSdkSendBuyGachaTicket() {
		adjustSdkSend("vbpj1j");
	}

	public void adjustSdkSendBuyPet() {
		adjustSdkSend("xzocnc");
	}

	public void adjustSdkSendKpiPageViewDonaShop() {
		// The shop page view uses the saved current page mode.
		JNIInterface.sendKPIPageViewEvent("shop.dona", ADJUSTSDK_USING_SAVED_CURRENT_PAGE, "");
	}
	
	public void adjustSdkSendKpiPageViewOneToOnePost() {
		JNIInterface.sendKPIPageViewEvent("ui.onetoonetalk.post", ADJUSTSDK_USING_SAVED_NONE, "");
	}
	
	public void adjustSdkSendKpiPageViewMyBBSOpen(boolean isTest) {
		// isTest true sends "typ=1"; false sends "typ=" with an empty value.
		JNIInterface.sendKPIPageViewEvent("ui.mybbs.open", ADJUSTSDK_USING_SAVED_NONE, "typ="+(isTest ? "1" : ""));
	}
	
	public void adjustSdkSendKpiPageViewMyBBSPost(boolean isTest) {
		JNIInterface.sendKPIPageViewEvent("ui.mybbs.post", ADJUSTSDK_USING_SAVED_NONE, "typ="+(isTest ? "1" : ""));
	}
	
	public void adjustSdkSendKpiPageViewMyBBSReply(boolean isTest) {
		JNIInterface.sendKPIPageViewEvent("ui.mybbs.reply", ADJUSTSDK_USING_SAVED_NONE, "typ="+(isTest ? "1" : ""));
	}
	
	public void adjustSdkSendKpiPageViewMyBBSReaction(boolean isTest) {
		JNIInterface.sendKPIPageViewEvent("ui.mybbs.reaction", ADJUSTSDK_USING_SAVED_NONE, "typ="+(isTest ? "1" : ""));
	}

	public void adjustSdkSendKpiPageViewBBSOpen() {
		// The board events, unlike the MyBBS ones, always send "typ=1".
		JNIInterface.sendKPIPageViewEvent("ui.bbs.open", ADJUSTSDK_USING_SAVED_NONE, "typ=1");
	}
	
	public void adjustSdkSendKpiPageViewBBSPost() {
		JNIInterface.sendKPIPageViewEvent("ui.bbs.post", ADJUSTSDK_USING_SAVED_NONE, "typ=1");
	}
	
	public void adjustSdkSendKpiPageViewBBSReply() {
		JNIInterface.sendKPIPageViewEvent("ui.bbs.reply", ADJUSTSDK_USING_SAVED_NONE, "typ=1");
	}
	
	public void adjustSdkSendKpiPageViewBBSReaction() {
		JNIInterface.sendKPIPageViewEvent("ui.bbs.reaction", ADJUSTSDK_USING_SAVED_NONE, "typ=1");
	}
	
	public void adjustSdkSendKpiPageViewProfileSelfEdit() {
		JNIInterface.sendKPIPageViewEvent("ui.profile.self.edit", ADJUSTSDK_USING_SAVED_NONE, "");
	}
	
	public void adjustSdkSendKpiPageViewGachaTicketShop(String placeName) {
		// placeName goes in the extra slot, with the saved current page mode.
		JNIInterface.sendKPIPageViewEvent("shop.gachaticket", ADJUSTSDK_USING_SAVED_CURRENT_PAGE, placeName);
	}

	/**
	 * Stores the last action on the native side for page-view events to use.
	 */
	public void adjustSdkSetKpiPageCurrentAction (String action){
		JNIInterface.setKPIPageViewLastAction(action);
	}
}
