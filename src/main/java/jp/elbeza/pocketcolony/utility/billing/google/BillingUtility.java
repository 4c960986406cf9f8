/*
 * Connects Google Play in-app billing, driven through IabHelper, to the game server's charge
 * endpoints, and keeps a persistent queue of purchases the server has not yet credited. A finished
 * purchase reaches onIabPurchaseFinished, which consumes it and then either reports a failure
 * through sendBillFailLog or hands it to chargeDonaAction. chargeDonaAction queues the purchase
 * with addPurchasedDona before posting it, and removes it only when the server answers
 * CHARGE_SUCCESS. The queue is JSON stored in the preference under KEY_RETRY_CHARGE_DONA; add,
 * remove and load run under the shared lock. retryDonaChargeAction drains that queue one head
 * entry at a time through retryDonaCharge and failRetryChargeDona, and calls the listener when the
 * queue is empty. initGoogleInApp must run first, because it creates mIABHelper and, once setup
 * succeeds, publishes it as iabHelper for consuming purchases and looking up prices.
 */
package jp.elbeza.pocketcolony.utility.billing.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.IAbsoluteActivity;
import jp.elbeza.pocketcolony.activity.adapter.ShopItemsAdapter;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.AdjustSDKEventHelper;
import jp.elbeza.pocketcolony.common.CCUserDefault;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.Variables;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.security.Aes128CryptUtil;
import jp.elbeza.pocketcolony.common.util.ClipboardUtil;
import jp.elbeza.pocketcolony.common.util.CommonUtil;
import jp.elbeza.pocketcolony.common.util.DateUtil;
import jp.elbeza.pocketcolony.common.util.HttpUtils;
import jp.elbeza.pocketcolony.common.util.JsonUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.bill.BillM;
import jp.elbeza.pocketcolony.service.bill.BillThread;
import jp.elbeza.pocketcolony.service.bill.util.IABConsts;
import jp.elbeza.pocketcolony.service.bill.util.IabHelper;
import jp.elbeza.pocketcolony.service.bill.util.IabResult;
import jp.elbeza.pocketcolony.service.bill.util.Inventory;
import jp.elbeza.pocketcolony.service.bill.util.Purchase;
import jp.elbeza.pocketcolony.service.bill.util.SkuDetails;
import jp.elbeza.pocketcolony.service.common.AmountVo;
import jp.elbeza.pocketcolony.service.gacha.GachaM;
import jp.elbeza.pocketcolony.service.gacha.GachaThread;
import jp.elbeza.pocketcolony.utility.BadgeUtil;
import jp.elbeza.pocketcolony.utility.FileUtil;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.utility.StringUtil;
import jp.elbeza.pocketcolony.utility.billing.RetryBillingModel;

import org.apache.commons.io.IOUtils;

public class BillingUtility {
	public static final String TAG = BillingUtility.class.getSimpleName();

	/**
	 * Value of ChargeInfo.chargeresult that means the server credited the purchase;
	 * chargeDonaAction and retryDonaCharge compare the result against it before removing the queue
	 * entry.
	 */
	public static final int CHARGE_SUCCESS 		= 10;
	/**
	 * Server chargeresult for a sold-out pack; it is only checked in chargeDonaAction's failure
	 * branch for the wonder colony type, where it sends SET_DONAPACK_PURCHASE_SOLDOUT instead of
	 * the plain failure notice.
	 */
	public static final int E_CODE_DONAPACK_SOLDOUT = -14;
	/**
	 * failRetryChargeDona treats this code as final: it removes the queue entry by charge number
	 * and, when dialogs are allowed, shows BIILING_FAIL_ALREADY_PURCHASE.
	 */
	public static final int E_CODE2_1 				= 100; // ん～  再試行しても通らない.
	/**
	 * Also final in failRetryChargeDona: the entry is removed, the charge number is copied to the
	 * clipboard and BIILING_FAIL_INVALID_TXINFO is shown.
	 */
	public static final int E_CODE2_2 				= -6;
	
	//ﾍﾟﾝﾃﾞｨﾝｸﾞ購入ﾀｲﾌﾟ
	public static final String BILL_PURCHASE_TYPE_DONABOX 		= "donabank";  	//ドナーボックス
	/**
	 * These purchase-type strings are stored on Purchase, sent to the server as itemtype, and
	 * select the follow-up after a charge. On success only ticket, direct and otonapack get their
	 * own handling, and every other type takes the balance-update branch. On failure, wonder
	 * colony, art festival, special pack and donabox send pack- or box-specific failure notices to
	 * native code.
	 */
	public static final String BILL_PURCHASE_TYPE_WONDERCOLONY 	= "donawonder"; //ワンダーコロニー
	public static final String BILL_PURCHASE_TYPE_DIRECT 		= "direct";  	//メニューのドナプレゼントボタン
	public static final String BILL_PURCHASE_TYPE_DONA 			= "dona";		//ショップの査定しないのドナ
	public static final String BILL_PURCHASE_TYPE_OTONAPACK		= "otonapack"; 		//大人パック
	public static final String BILL_PURCHASE_TYPE_TICKET 		= "ticket";			//ガチャチケ
	public static final String BILL_PURCHASE_TYPE_ARTFESTIVAL 	= "donaartfestival";
	public static final String BILL_PURCHASE_TYPE_SPECIALDONAPACK = "donaspecialpack"; 	//ドナスペシャルパック
	public static final String BILL_PURCHASE_TYPE_TICKETEGG 	= "ticketama";

	// アイテム種類
	public static final int BILL_ITEM_TYPE_TICKET = 502;//ガチャチケット
	/**
	 * Item type codes derived from a product id by getProductItemType; that method returns 0 for
	 * ids it does not recognise.
	 */
	public static final int BILL_ITEM_TYPE_DIRECT = 503;//課金アイテム
	public static final int BILL_ITEM_TYPE_TICKETEGG = 504;

	/**
	 * Published only after setup succeeds in initGoogleInApp; cosnumeChargedDona and both
	 * getDonaListFromGoogle overloads use this reference, and destroyInApp nulls mIABHelper but
	 * leaves this one set.
	 */
	public static IabHelper iabHelper;
	/**
	 * Created by initGoogleInApp before setup finishes; the callbacks test it for null to stop
	 * early once destroyInApp has cleared it.
	 */
	public static IabHelper mIABHelper;
	//retry
	public static final String KEY_RETRY_CHARGE_DONA		= "retryChargeDona";

	/**
	 * Dialog ids handed to Activity.showDialog; the hosting activity must build a dialog for each
	 * of them from the bundle made by NotificationDialog.makeBundle.
	 */
	public static final int BIILING_FAIL_DIALOG				= 28770;
	public static final int	 BIILING_RETRY_FAIL_DIALOG		= 28771;
	/**
	 * Key under which failRetryChargeDona puts the failed Purchase into the
	 * BIILING_RETRY_FAIL_DIALOG bundle, so the dialog can offer that purchase again.
	 */
	public static final String BILLING_RETRY_FAIL_DATA 		= "data";
	public static final int BIILING_FAIL_ALREADY_PURCHASE	= 28772;
	
	public static final int BIILING_FAIL_INVALID_TXINFO		= 28773;
	public static final int BIILING_RETRY_FAIL_OVER_MAX 	= 28774;
	public static final int BIILING_RETRY_FAIL_UNEXPECTED	= 28775;
	public static final int BIILING_ERROR					= 28776;

	public static final int BIILING_SUCCESS					= 28777;
	public static final int BIILING_SUCCESS_GACHA_TICKET	= 28780;
	public static final int BIILING_SUCCESS_GACHA_TICKET_GO = 28781;
	
	public static final int BILLING_FAIL_OVER_LIMIT			= 28778;
	public static final int BILLING_USER_CANCEL				= 28779;

	/**
	 * validateRetryMaxCnt lets a queued purchase go to the server only while its stored count is
	 * below this value. Starting from a count of 0, the attempts run at counts 0, 1 and 2, each
	 * raising the count by one, and the call that sees 3 drops and consumes the entry.
	 */
	private static final int RETRY_MAX_CNT = 3;

	/**
	 * Log written by makeFile in append mode; uploadBillingLogFile zips it into logZipFile and
	 * deletes it only after an upload returns a URL, so lines pile up across failed uploads.
	 */
	private static final String logFile = FileUtil.getDownloadRscTmpDir() + "/retry.txt";
	private static final String logZipFile = FileUtil.getDownloadRscTmpDir() + "/plog.zip";

	/**
	 * Read and written only through the synchronized accessors below. While it is set,
	 * initGoogleInApp skips draining the queue, and retryDonaCharge(Activity) does nothing when
	 * the helper is ready. This class only ever clears it.
	 */
	private static boolean isBilling = false;

	/**
	 * Guards the load, modify and save of the queue preference in add, remove and load;
	 * havePurchasedDona reads the preference without taking it.
	 */
	public static  Object lock =  new Object();
	/**
	 * Holds the listener of the drain in progress; the code sets it back to null just before
	 * calling the listener with a result.
	 */
	public static RetryDonaChargeFinishedListener retryDonaChargeListener = null;
	/**
	 * Last list passed to getDonaListFromGoogle(ArrayList); its items are updated in place with
	 * Google prices.
	 */
	private static ArrayList<ShopItemsAdapter.ShopItemsListVo> donaList;

	/**
	 * Called with true when the queue has been drained, and with false when a retry ends on
	 * E_CODE2_1 or E_CODE2_2 and the drain stops there.
	 */
	public interface RetryDonaChargeFinishedListener {
		void onRetryDonaChargeFinished(boolean isFinish);
	}

	/**
	 * Raw billing response codes 0 to 8 are mapped into 20000 plus ten times the code; the two
	 * verification codes sit apart at 30040 and 30041. sendBillFailLog chooses its dialog by
	 * ranges of these values.
	 */
	public static final class AndroidMarketResult {

		public static final int RESULT_OK 						= 20000 + 0; //(BILLING_RESPONSE_RESULT_OK)

		public static final int RESULT_USER_CANCELED 			= 20000 + 10;//(BILLING_RESPONSE_RESULT_USER_CANCELED)

		public static final int RESULT_SERVICE_UNAVAILABLE 		= 20000 + 20;//(BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE)

		public static final int RESULT_BILLING_UNAVAILABLE 		= 20000 + 30;//(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE)

		public static final int RESULT_ITEM_UNAVAILABLE 		= 20000 + 40;//(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE)

		public static final int RESULT_DEVELOPER_ERROR 			= 20000 + 50;//(BILLING_RESPONSE_RESULT_DEVELOPER_ERROR)

		public static final int RESULT_ERROR 					= 20000 + 60;//(BILLING_RESPONSE_RESULT_ERROR)

		public static final int RESULT_ITEM_ALREADY_OWNED 		= 20000 + 70;//(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)

		public static final int RESULT_ITEM_NOT_OWNED 			= 20000 + 80;//(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED)


		public static final int VERIFY_FAIL_ON_SERVER 			= 30040;
		public static final int VERIFY_FAIL_ON_CLIENT 			= 30041;
	}



	/**
	 * Maps a raw response code to AndroidMarketResult. For example 7 becomes 20070, and -1003
	 * becomes VERIFY_FAIL_ON_CLIENT. Any other code, such as 9, returns RESULT_ERROR (20060) and
	 * also writes a log line, so callers cannot tell an unknown code from a real 6.
	 */
	public static int convertAndroidMarketReusltCode(int code) {

		int res = AndroidMarketResult.RESULT_ERROR;

		switch (code) {
			case 0: res = AndroidMarketResult.RESULT_OK; break; // //(BILLING_RESPONSE_RESULT_OK)
			case 1: res = AndroidMarketResult.RESULT_USER_CANCELED; break; // (BILLING_RESPONSE_RESULT_USER_CANCELED)
			case 2: res = AndroidMarketResult.RESULT_SERVICE_UNAVAILABLE; break; // (BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE)
			case 3: res = AndroidMarketResult.RESULT_BILLING_UNAVAILABLE; break; // (BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE)
			case 4: res = AndroidMarketResult.RESULT_ITEM_UNAVAILABLE; break; // (BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE)
			case 5: res = AndroidMarketResult.RESULT_DEVELOPER_ERROR; break; // (BILLING_RESPONSE_RESULT_DEVELOPER_ERROR)
			case 6: res = AndroidMarketResult.RESULT_ERROR; break; // (BILLING_RESPONSE_RESULT_ERROR)
			case 7: res = AndroidMarketResult.RESULT_ITEM_ALREADY_OWNED; break; // (BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)
			case 8: res = AndroidMarketResult.RESULT_ITEM_NOT_OWNED; break; // (BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED)
			case -1003: res = AndroidMarketResult.VERIFY_FAIL_ON_CLIENT; break;
			case -1012: res = AndroidMarketResult.VERIFY_FAIL_ON_SERVER; break;
			default: makeFile(String.format(Locale.getDefault(), "billing /response code from google :  : %s", code)); break;
		}
		return res;
	}

	/**
	 * Builds a log text from the raw code followed by its converted value, for example 1 gives
	 * "PURCHASE REQUEST TO ANDROID FAIL : RESULT_USER_CANCELED (20010)". An unknown code gets the
	 * UNKNOWN text and, through the conversion, a log line as well.
	 */
	public static String convertAndroidMarketReusltCodeToMsg(int code) {

		StringBuffer msg = new StringBuffer();

		switch (code) {
		case 0: msg.append("PURCHASE REQUEST TO ANDROID SUCCESS"); break; // //(BILLING_RESPONSE_RESULT_OK)
		case 1: msg.append("PURCHASE REQUEST TO ANDROID FAIL : RESULT_USER_CANCELED"); break; // (BILLING_RESPONSE_RESULT_USER_CANCELED)
		case 2: msg.append("PURCHASE REQUEST TO ANDROID FAIL : RESULT_SERVICE_UNAVAILABLE"); break; // (BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE)
		case 3: msg.append("PURCHASE REQUEST TO ANDROID FAIL : RESULT_BILLING_UNAVAILABLE"); break; // (BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE)
		case 4: msg.append("PURCHASE REQUEST TO ANDROID FAIL : RESULT_ITEM_UNAVAILABLE"); break; // (BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE)
		case 5: msg.append("PURCHASE REQUEST TO ANDROID FAIL : RESULT_DEVELOPER_ERROR"); break; // (BILLING_RESPONSE_RESULT_DEVELOPER_ERROR)
		case 6: msg.append("PURCHASE REQUEST TO ANDROID FAIL : RESULT_ERROR"); break; // (BILLING_RESPONSE_RESULT_ERROR)
		case 7: msg.append("PURCHASE REQUEST TO ANDROID FAIL : RESULT_ITEM_ALREADY_OWNED"); break; // (BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)
		case 8: msg.append("PURCHASE REQUEST TO ANDROID FAIL : RESULT_ITEM_NOT_OWNED"); break; // (BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED)
		case -1003: msg.append("VERIFY ANDROID RECIPE FAIL ON CLINENT"); break;
		case -1012: msg.append("VERIFY ANDROID RECIPE FAIL ON SERVER"); break;
		default: msg.append("PURCHASE REQUEST TO ANDROID FAIL : UNKNOWN");break;
		}

		msg.append(" (").append(convertAndroidMarketReusltCode(code)).append(")");
		return msg.toString();
	}

	/**
	 * Codes for purchase states, kept apart from the 20000 range. onIabPurchaseFinished passes
	 * PURCHASED_REQUESTED as the debug code, and sendBillFailLog shows its Google error dialog for
	 * values from CANCELED to REFUNDED.
	 */
	public static final class AndroidPurchaseState {
		public static final int PURCHASED = 30000;
		public static final int CANCELED  = 30010;
		public static final int REFUNDED  = 30020;
		public static final int PURCHASED_REQUESTED = 30030;
	}


	/**
	 * Only PURCHASED, CANCELED and REFUNDED are mapped. Any other state returns -1, which falls
	 * outside every range in sendBillFailLog, so no dialog is shown for it and only the loading
	 * view is hidden.
	 */
	public static int convertAndroidMarketPurchaseState(IABConsts.PurchaseState state) {

		int res = -1;

		switch ( state ) {
		case PURCHASED: res = AndroidPurchaseState.PURCHASED; break;
		case CANCELED: res = AndroidPurchaseState.CANCELED; break;
		case REFUNDED: res = AndroidPurchaseState.REFUNDED; break;
		default: break;
		}

		return res;
	}

	/**
	 * Pairs a fixed text with the converted state in parentheses, for example CANCELED gives
	 * "ANDROID  PURCHASE CANCELED (30010)".
	 */
	public static String convertAndroidMarketPurchaseStateToMsg (IABConsts.PurchaseState state) {

		StringBuffer msg = new StringBuffer();
		switch ( state ) {
		case PURCHASED: msg.append("ANDROID  PURCHASE SUCCESS"); break;
		case CANCELED: msg.append("ANDROID  PURCHASE CANCELED"); break;
		case REFUNDED: msg.append("ANDROID  PURCHASE REFUND"); break;
		default: msg.append("ANDROID  PURCHASE ERROR : UNKNOWN"); break;
		}

		msg.append(" (").append(convertAndroidMarketPurchaseState(state)).append(")");

		return msg.toString();
	}

	public static void makeFile(String desc) {
		makeFile(desc, true);
	}
	/**
	 * Each call opens the log for appending and writes one line of the form "[yyyy-MM-dd HH:mm:ss]
	 * : desc". Any write error is swallowed, so a logging failure does not interrupt the billing
	 * code that called it.
	 */
	public static void makeFile(String desc, boolean print) {

		if( print ) {
			DebugManager.printLog(TAG, desc);
		}

		BufferedWriter out = null;

		try {
			out = new BufferedWriter(new FileWriter(logFile, true));
			out.write("[" + DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss") + "] : " + desc);
			out.newLine();
			out.close();
			// Cleared after a successful close so the finally block does not close the writer a
			// second time.
			out = null;
		}
		catch (Exception e) {}
		finally {
			try {
				if( out != null )
					out.close();
			} catch (Exception ignore) {}
		}
	}

	/**
	 * Writes one entry into logZipFile, replacing any earlier zip. The entry is named after the
	 * part of the log path following its last slash, and the log is copied through a 2048-byte
	 * buffer. If the log file is missing, the exception is printed and only an empty zip, or none,
	 * is left.
	 */
	private static void zipFile() {

        ZipOutputStream zos = null;
        BufferedInputStream inStream = null;

        try {
            zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(logZipFile)));

            byte[] buffer = new byte[2048];

            String fname = logFile.substring( logFile.lastIndexOf("/") + 1);
            inStream = new BufferedInputStream(new FileInputStream(logFile));

            zos.putNextEntry(new ZipEntry(fname));

            int len = 0;
            while((len = inStream.read(buffer, 0, buffer.length)) != -1) {
                zos.write(buffer, 0, len);
            }
            zos.closeEntry();

        } catch (Exception e) {
			e.printStackTrace();
        } finally {
            // Either stream is still null when opening failed; the resulting exception is caught
            // here.
            try {inStream.close();} catch (Exception ignore) {}
            try {zos.close();} catch (Exception ignore) {}
        }
    }

	private static void removeZipfile() {

		try {
			File file =	new File(logZipFile);
			if (file.exists()) file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void removeTxtfile() {

		try {
			File file =	new File(logFile);
			if (file.exists()) file.delete();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the zip before the text log; each delete runs only if its file exists.
	 */
	public static void removeAllFiles() {
		removeZipfile(); removeTxtfile();
	}

	/**
	 * Synchronized on the class itself, which is a different monitor from lock, so the billing
	 * flag and the queue are guarded separately.
	 */
	public static synchronized boolean isBilling() {
		return isBilling;
	}

	public static synchronized void setBilling(boolean b) {
		BillingUtility.isBilling = b;
	}

	/**
	 * Returns true when the stored queue holds an entry whose developer payload equals that of
	 * addedDona. Comparison is by payload only, so the retry count is not considered. Any failure
	 * to read or parse the preference, or a queued entry with a null payload, ends in the catch
	 * block and returns false.
	 */
	public static boolean havePurchasedDona(Purchase addedDona) {

		Purchase searchedDona = null;
		RetryBillingModel retryBillingModel = null;

		try {
			makeFile("billing / searchedDona >>>>>>>>>>> " + addedDona.getDeveloperPayload());

			String retryDonaChargeData = ResourcesUtil.loadStringPreference(KEY_RETRY_CHARGE_DONA,  null);
			if ( retryDonaChargeData != null && !"".equals(retryDonaChargeData) ) {
				retryBillingModel = (RetryBillingModel) JsonUtil.parseJson(retryDonaChargeData, RetryBillingModel.class);
			}

			if (retryBillingModel != null && !retryBillingModel.retryList.isEmpty() ) {

				for (Purchase tmp : retryBillingModel.retryList) {

					if ( tmp.getDeveloperPayload().equals( addedDona.getDeveloperPayload() ) ) {
						searchedDona = tmp;
						break;
					}
				}
			}

			if (searchedDona != null) {
				makeFile("billing /  >> searched! : " + addedDona.getDeveloperPayload());
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		makeFile("billing /  >> NOT searched! : " + addedDona.getDeveloperPayload());
		return false;
	}

	/**
	 * Rewrites the queue with addedDona first, followed by the other stored entries. A stored
	 * entry with the same payload is not kept; its count, plus one, moves onto addedDona instead.
	 * For example, with [A count 1, B count 0] stored, adding A saves [A count 2, B count 0].
	 */
	public static void addPurchasedDona(Purchase addedDona) {

		Map<String, Object> map = new HashMap<String, Object>();
		// addedDona is placed at index 0, and retryDonaChargeAction always takes index 0, so the
		// purchase added last is the next one retried.
		ArrayList<Purchase> list = new ArrayList<Purchase>();
		list.add(addedDona);

		try {
			synchronized( lock ) {

				String retryDonaChargeData = ResourcesUtil.loadStringPreference(KEY_RETRY_CHARGE_DONA,  null);
				if ( retryDonaChargeData != null && !"".equals(retryDonaChargeData) ) {
					RetryBillingModel rbm = (RetryBillingModel) JsonUtil.parseJson(retryDonaChargeData, RetryBillingModel.class);

					if (rbm != null && !rbm.retryList.isEmpty() ) {

						for (Purchase tmp : rbm.retryList) {
							if ( tmp.getDeveloperPayload().equals( addedDona.getDeveloperPayload() ) ) {

								//add cnt
								tmp.setRetryCnt(tmp.getRetryCnt() + 1);
								// Only addedDona is written back, so the incremented count must be
								// copied onto it or it would be lost.
								addedDona.setRetryCnt(tmp.getRetryCnt());
							} else {

								if (!CommonUtil.isEmptyString( addedDona.getDeveloperPayload() ) )
									list.add(tmp);
							}
						}
					}
				}

				// The map key matches the field RetryBillingModel parses, so the saved JSON
				// reloads through JsonUtil.parseJson.
				map.put("retryList", list);
				String data = JsonUtil.makeJson(map);
				ResourcesUtil.saveStringPreference(KEY_RETRY_CHARGE_DONA, data);

				makeFile("billing / addPurchasedDona >>>>>>>>>>> " + data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps every entry whose payload differs from cnKey and saves the result, so all duplicates
	 * of that charge number go at once. A missing or empty preference is saved back as an empty
	 * list.
	 */
	public static void removePurchaseDonaWithCnkey(String cnKey) {

		try {
			synchronized( lock ) {
				Map<String, Object> map = new HashMap<String, Object>();
				String removedDonaList = ResourcesUtil.loadStringPreference(KEY_RETRY_CHARGE_DONA,  null);
				ArrayList<Purchase> remainList = new ArrayList<Purchase>();
				RetryBillingModel retryBillingModel = null;

				if ( removedDonaList != null && !"".equals(removedDonaList) ) {

					makeFile("billing / 11111 removePurchaseDonaWithCnkey : " + removedDonaList);

					retryBillingModel = (RetryBillingModel) JsonUtil.parseJson(removedDonaList, RetryBillingModel.class);

					if (retryBillingModel != null && !retryBillingModel.retryList.isEmpty() ) {

						for (Purchase tmp : retryBillingModel.retryList) {

							// - remove
							if ( !tmp.getDeveloperPayload().equals( cnKey )  ) {
								remainList.add(tmp);
							}
						}
					}
				}

				map.put("retryList", remainList);
				removedDonaList = JsonUtil.makeJson(map);
				ResourcesUtil.saveStringPreference(KEY_RETRY_CHARGE_DONA, removedDonaList);

				makeFile("billing / 22222 removePurchaseDonaWithCnkey : " + removedDonaList + "removed cnkey : " + cnKey);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops every entry whose payload is empty and keeps the rest; retryDonaChargeAction uses this
	 * to clear the queue head when that head has no charge number.
	 */
	public static void removeAllNoCnKeyPurchaseDona() {

		try {
			synchronized( lock ) {
				Map<String, Object> map = new HashMap<String, Object>();
				String removedDonaList = ResourcesUtil.loadStringPreference(KEY_RETRY_CHARGE_DONA,  null);
				ArrayList<Purchase> remainList = new ArrayList<Purchase>();
				RetryBillingModel retryBillingModel = null;

				if ( removedDonaList != null && !"".equals(removedDonaList) ) {

					makeFile("billing / 11111 removeAllNoCnKeyPurchaseDona : " + removedDonaList);

					retryBillingModel = (RetryBillingModel) JsonUtil.parseJson(removedDonaList, RetryBillingModel.class);

					if (retryBillingModel != null && !retryBillingModel.retryList.isEmpty() ) {

						for (Purchase tmp : retryBillingModel.retryList) {

							// - remove
							if ( !CommonUtil.isEmptyString( tmp.getDeveloperPayload() ) ) {
								remainList.add(tmp);
							}
						}
					}
				}

				map.put("retryList", remainList);
				removedDonaList = JsonUtil.makeJson(map);
				ResourcesUtil.saveStringPreference(KEY_RETRY_CHARGE_DONA, removedDonaList);

				makeFile("billing / 22222 removeAllNoCnKeyPurchaseDona : " + removedDonaList);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when there is no stored data, when parsing fails or when the list is empty, so
	 * callers must check for null before testing for empty. A non-null result is the parsed list
	 * itself.
	 */
	public static ArrayList<Purchase> loadRetryDonaChargeList() {

		RetryBillingModel retryBillingModel = null;
		ArrayList<Purchase> remainList = null;

		try {
			synchronized( lock ) {
				String retryDonaChargeData = ResourcesUtil.loadStringPreference(KEY_RETRY_CHARGE_DONA,  null);
				if ( retryDonaChargeData != null && !"".equals(retryDonaChargeData) ) {

					makeFile("billing / loadRetryDonaChargeList (get from file) : " + retryDonaChargeData);

					retryBillingModel = (RetryBillingModel) JsonUtil.parseJson(retryDonaChargeData, RetryBillingModel.class);

					makeFile(DebugManager.printObject(retryBillingModel, true, "billing / loadRetryDonaChargeList (json -> object) : "));

					if (retryBillingModel != null && !retryBillingModel.retryList.isEmpty() ) {
						remainList = retryBillingModel.retryList;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return remainList;
	}

	/**
	 * Reports a failed purchase to /rpc/bill/chargefail, clears the billing flag and shows a
	 * dialog chosen from the converted errorCode. 20010 shows the cancel notice. 20020 to 20080
	 * and 30010 to 30020 show the Google failure notice. The two verify codes copy the charge
	 * number to the clipboard and show it. Raw response codes fall in none of these ranges, so
	 * callers must pass converted values. The log upload then runs on the calling thread.
	 */
	public static void sendBillFailLog(final Activity activity, final String cnKey, final int errorCode, final String errorDesc, final int billingDebugErrorCode) {

		try {
			makeFile(String.format(Locale.getDefault(),"billing / sendBillFailLog chargeno : %s  / error code : %d / errordesc : %s, txstatux : %d ", cnKey, errorCode, errorDesc, billingDebugErrorCode));

			BillThread registBillThread = new BillThread("/rpc/bill/chargefail");
			registBillThread.addParam("xcno",cnKey);
			registBillThread.addParam("errcode",errorCode);
			registBillThread.addParam("errdesc",errorDesc);
			registBillThread.start();
			BillingUtility.setBilling(false);

			// Dialogs and the loading view must be touched on the UI thread, while this method may
			// be reached from billing callbacks on other threads.
			activity.runOnUiThread(() -> {
					
				if ( errorCode == AndroidMarketResult.RESULT_USER_CANCELED) {

					if ( !activity.isFinishing() ) {
						activity.showDialog(BillingUtility.BILLING_USER_CANCEL, NotificationDialog.makeBundle(activity.getString(R.string.l_buy_dona_cancel), activity.getString(R.string.l_buy_dona_cancel_msg)));
					}

				} else if ((errorCode > AndroidMarketResult.RESULT_USER_CANCELED && errorCode <= AndroidMarketResult.RESULT_ITEM_NOT_OWNED) || (errorCode >= AndroidPurchaseState.CANCELED && errorCode <= AndroidPurchaseState.REFUNDED)) {

					if ( !activity.isFinishing() ) {
						activity.showDialog(BillingUtility.BIILING_ERROR, NotificationDialog.makeBundle(activity.getString(R.string.l_buy_dona_error), activity.getString(R.string.m_buy_dona_fail_with_google)));
					}

				} else if ( errorCode == AndroidMarketResult.VERIFY_FAIL_ON_SERVER || errorCode == AndroidMarketResult.VERIFY_FAIL_ON_CLIENT) {

					ClipboardUtil.setText(activity, "chargeNo: " + cnKey + " \n" );
					if ( !activity.isFinishing() ) {
						activity.showDialog(BillingUtility.BIILING_ERROR, NotificationDialog.makeBundle(activity.getString(R.string.l_buy_dona_error), activity.getString(R.string.f_retry_dona_charge_fail_2, cnKey)));
					}
				}

				((IAbsoluteActivity)activity).showLoading(false,"");
			});
			// Runs after the dialog has been posted, and does the zip and the HTTP upload
			// synchronously on this thread.
			uploadBillingLogFile(errorCode);
		}
		catch (Exception e) {
			DebugManager.printLog(e.getLocalizedMessage());
			((IAbsoluteActivity)activity).showLoading(false,"");
		}
	}

	/**
	 * Zips the log and posts it to the upload domain under a name built by makeFileName. A
	 * non-empty returned URL deletes both files; otherwise only the zip is removed and the text
	 * log keeps growing for the next upload.
	 */
	public static void uploadBillingLogFile(int errorCode) {

		zipFile();
		String addr = PocketColonyDirector.getInstance().getServerUploadDomain() + "/rpc/uploadclientlog";
		DebugManager.printLog("-------------- sendBillFailLog addr = " + addr + " ----------------");

		try {
			String retUrl = HttpUtils.postS3FileLogData(addr, makeFileName(errorCode), IOUtils.toByteArray(new FileInputStream(logZipFile)));
			DebugManager.printLog("---------- retUrl = " + retUrl + " -----------");
			if (retUrl.length() > 0) removeAllFiles(); else removeZipfile();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a name of the form encryptedMid_C_yyyyMMddHHmmss.zip for a user cancel and
	 * encryptedMid_N_yyyyMMddHHmmss.zip for any other code, where encryptedMid is the player's mid
	 * run through Aes128CryptUtil.
	 */
	private static String makeFileName(int code) {

		final String time = DateUtil.dateToString(new Date(), "yyyyMMddHHmmss");
		//encryptedMid_tag(C,N)_yyyyMMddHHmmss.zip
		StringBuilder builder = new StringBuilder();

		builder.append(Aes128CryptUtil.encryptAes("REPLACE_WITH_KEY", String.valueOf(PocketColonyDirector.getInstance().getMyMid())));
		builder.append("_");
		builder.append((code == AndroidMarketResult.RESULT_USER_CANCELED ? "C" : "N"));
		builder.append("_");
		builder.append(time);
		builder.append(".zip");

		return builder.toString();
	}

	/**
	 * Queues the purchase, then posts it to /rpc/bill/startcharge with the charge number, item,
	 * order id, type, reservation and location data. Because the queue entry is written before the
	 * request, a request that fails or never returns leaves the purchase for
	 * retryDonaChargeAction. The completion handler clears the billing flag and, on the UI thread,
	 * removes the entry on success and updates game state for the purchase type.
	 */
	public static void chargeDonaAction(final Activity activity, final Purchase purchase, final String orderId) {

		try {
			makeFile("billing / addPurchasedDona - chargeDonaAction");
			addPurchasedDona(purchase);

			makeFile(String.format(Locale.getDefault(),"billing / startCharge chargeno : %s  / orderid : %s", purchase.getDeveloperPayload(), orderId));

			final BillThread startCharge = new BillThread("/rpc/bill/startcharge");
			
			startCharge.addParam("xcno",purchase.getDeveloperPayload());
			startCharge.addParam("donano",purchase.getItemno());
			startCharge.addParam("orderid", orderId); //google

			String purchaseType = purchase.getPurchaseType();
			startCharge.addParam("itemtype", purchaseType);
			startCharge.addParam("reserveid", purchase.getReserveid());
			startCharge.addParam("ownermid", PocketColonyDirector.getInstance().getPlanetInfo().targetMid);
			// Sent as a boolean telling the server whether the player is currently in a room.
			startCharge.addParam("isroom", PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM);
			startCharge.addParam("actionno", purchase.getActionno());
			startCharge.addParam("purchasetoken", purchase.getPurchaseToken());
			startCharge.addParam("packid", purchase.getPackid());

			startCharge.setCompleteListener(new PocketColonyListener(activity, false) {
				@Override
				protected void onComplete(JsonResultModel result, Object data) {

					// Cleared as soon as the server answers, before any UI work, so a new purchase
					// can start even if the dialog code below throws.
					BillingUtility.setBilling(false);
					activity.runOnUiThread(() -> {

						if (result.isSuccess()) {
							BillM.ChargeInfo chargeInfo = (BillM.ChargeInfo) data;

							// Echoes the server's chargeresult back through receiveserverresult
							// for every successful transport.
							if (chargeInfo != null) BillingUtility.sendResultCode(chargeInfo, purchase.getDeveloperPayload());

							if (chargeInfo.chargeresult == CHARGE_SUCCESS) {

								// Revenue is reported in JPY only for a positive price and only
								// for the dona and ticket types; the boolean argument is true for
								// dona and false for ticket.
								if (purchase.getPrice() > 0) {
									if (BILL_PURCHASE_TYPE_DONA.equals(purchaseType)) {
										AdjustSDKEventHelper.getInstance().adjustSdkSendRevenueEvent(purchase.getPrice(), "JPY", true);
									}
									else if (BILL_PURCHASE_TYPE_TICKET.equals(purchaseType)) {
										AdjustSDKEventHelper.getInstance().adjustSdkSendRevenueEvent(purchase.getPrice(), "JPY", false);
									}
								}

								// The queue entry is removed only on CHARGE_SUCCESS; other results
								// leave it in place or let failRetryChargeDona decide.
								BillingUtility.removePurchaseDonaWithCnkey(purchase.getDeveloperPayload());
								Bundle bundle = new Bundle();

								if (BILL_PURCHASE_TYPE_TICKET.equals(purchaseType)) {

									// The balance shown in the dialog is the paid plus the free
									// amount from the server, for example 300 paid and 50 free
									// shows 350.
									bundle.putInt("ba_dona_balance", chargeInfo.donapayamt + chargeInfo.donafreeamt);
									
									// Reservation -3 also refreshes the collabo ticket count on
									// both the native side and the director; -2 and -3 both skip
									// clearing the gticket flag and the badge merge.
									if ( purchase.getReserveid() == -3 ){							
										final String collaboTicketData = "{\"data\":{" + "\"collaboticketcnt\":" + chargeInfo.collaboticketcnt + "}}";
										JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_UPDATE_COLLABO_GACHA_TICKET.value(), collaboTicketData);
										PocketColonyDirector.getInstance().setTotalCollaboTicket(chargeInfo.collaboticketcnt);
									}
									
									if ( purchase.getReserveid() != -2 && purchase.getReserveid() != -3) {

										if (PocketColonyDirector.getInstance().getStartUpAuth() != null) {
											PocketColonyDirector.getInstance().getStartUpAuth().gticket = false;
										}
										BadgeUtil.getInstance().mergeToNative();
									}

									// Fetches the fresh ticket count asynchronously; the success
									// dialog below can appear before native code receives the new
									// count.
									GachaThread.ticketCnt(new PocketColonyListener(activity, false) {
										
										@Override
										protected void onComplete(JsonResultModel result, Object data) {
											
											if (result.isSuccess() && data != null) {
												
												GachaM.TicketCntResultData ticketCntResultData = (GachaM.TicketCntResultData) data;
												chargeInfo.ticketcnt = ticketCntResultData.cnt;

												PocketColonyDirector.getInstance().setGachaCount(chargeInfo.ticketcnt);
												String curdata = "{\"data\":{" + "\"visible_gticket\":false,\"ticketcnt\":" + chargeInfo.ticketcnt + "}}";
												JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COMPLETE_BUY_GACHA_TICKET.value(), curdata);
											}
										}
									});
									

									if ( !activity.isFinishing() ) {
										activity.showDialog(BillingUtility.BIILING_SUCCESS, bundle);
									}
								}
								else if ( BILL_PURCHASE_TYPE_DIRECT.equals(purchaseType)) {

									bundle.putInt("ba_dona_balance", chargeInfo.donapayamt + chargeInfo.donafreeamt);

									if ( !activity.isFinishing() ) {
										activity.showDialog(BillingUtility.BIILING_SUCCESS, bundle);
									}

								} else if ( BILL_PURCHASE_TYPE_OTONAPACK.equals(purchaseType)) {

									// Stores the returned pack gacha items as JSON with gachasetno
									// fixed at 1, for the native side to read later through the
									// director.
									if ( !chargeInfo.otonapackgachaitems.isEmpty() ){
										String data_tmp = "{\"gachasetno\":1, \"itemlist\":" + PocketColonyDirector.getInstance().makeStringWithObjValueWithoutData(chargeInfo.otonapackgachaitems) + "}";
										PocketColonyDirector.getInstance().setOtonaData(data_tmp);
									}

									if ( !activity.isFinishing() ) {
										activity.showDialog(BillingUtility.BIILING_SUCCESS, bundle);
									}

								} else {
									// Default branch for dona and pack types. The director's
									// amount is overwritten from chargeInfo only when the result
									// carried no amount of its own; either way the resulting
									// totals go to native code and into the dialog.
									AmountVo amount = PocketColonyDirector.getInstance().getAmount();
									if ( amount == null ) amount = new AmountVo();

									if ( result.getAmount() == null ) {
										amount.setDonapayamt(chargeInfo.donapayamt);
										amount.setDonafreeamt(chargeInfo.donafreeamt);
									}
									JNIInterface.donaPurchased(amount.getDonapayamt(), amount.getDonafreeamt());
									bundle.putInt("ba_dona_balance", amount.getDonapayamt() + amount.getDonafreeamt());

									if ( !activity.isFinishing() ) {
										activity.showDialog(BillingUtility.BIILING_SUCCESS, bundle);
									}
								}

								// Runs for every successful charge regardless of type, updating
								// the event menu whenever the server returned buttons.
								if ( !chargeInfo.evtbtns.isEmpty() ) {
									String evtbtnData = PocketColonyDirector.getInstance().makeStringWithObjValues(new String[] {"evtbtns"}, new Object[] {chargeInfo.evtbtns});
									JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_UPDATE_EVENT_MENU.value(), evtbtnData);
								}
							}
							else if ( chargeInfo.chargeresult == E_CODE2_1 || chargeInfo.chargeresult == BillingUtility.E_CODE2_2 ) { // 100 || -6
								
								// 100 and -6 go through the dialog-showing overload, which removes
								// the queue entry, so these codes are not retried.
								BillingUtility.failRetryChargeDona(activity, chargeInfo.chargeresult, purchase);

								if ( BILL_PURCHASE_TYPE_WONDERCOLONY.equals(purchaseType)
										|| BILL_PURCHASE_TYPE_ARTFESTIVAL.equals(purchaseType)) { //ワンダーコロニー || 芸術祭ドナ

									JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONAPACK_PURCHASE_FAIL.value(), "");

								} else if ( BILL_PURCHASE_TYPE_DONABOX.equals(purchaseType)) { //ドナーボックス

									JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONABOX_PURCHASE_FAIL.value(), "");
								}

							} else { // fail on elbeza
								
								// Any other chargeresult leaves the entry queued for a later retry
								// and shows the generic error, then sends the failure notice that
								// matches the pack or box type.
								if ( !activity.isFinishing() ) {
									activity.showDialog(BillingUtility.BIILING_FAIL_DIALOG, NotificationDialog.makeBundle(activity.getString(R.string.l_buy_dona_error), activity.getString(R.string.m_buy_dona_error_with_ccn)));
								}
									
								if ( BILL_PURCHASE_TYPE_WONDERCOLONY.equals(purchaseType) ) {
									
									if ( chargeInfo.chargeresult == E_CODE_DONAPACK_SOLDOUT ) {
										
										JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONAPACK_PURCHASE_SOLDOUT.value(), "");
										
									} else {
										
										JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONAPACK_PURCHASE_FAIL.value(), "");		
									}
									
								} else if ( BILL_PURCHASE_TYPE_ARTFESTIVAL.equals(purchaseType)) { // 芸術祭
									
									JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONAPACK_PURCHASE_FAIL.value(), "");		
								}
								else if ( BILL_PURCHASE_TYPE_SPECIALDONAPACK.equals(purchaseType)) { //スペシャルドナパック
									
									JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONAPACK_PURCHASE_FAIL.value(), "");		
								} 
								else if ( BILL_PURCHASE_TYPE_DONABOX.equals(purchaseType)) {
									
									JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DONABOX_PURCHASE_FAIL.value(), "");	
								}
							}
						} else { // connect error to elbeza
							// Transport or server-level failure: the queue entry stays, so the
							// next drain posts it again.
							if ( !activity.isFinishing() ) {
								activity.showDialog(BillingUtility.BIILING_FAIL_DIALOG, NotificationDialog.makeBundle(activity.getString(R.string.l_buy_dona_error), activity.getString(R.string.m_buy_dona_error_with_ccn)));
							}
						}
						
						((IAbsoluteActivity)activity).showLoading(false,"");
					});
				}
			});

			// The request runs asynchronously; the loading view shown next is hidden by the
			// completion handler or by the catch block.
			startCharge.start();
			((IAbsoluteActivity)activity).showLoading(true, "");
			
		} catch (Exception e) {

			// Reached when building or starting the request throws. If addPurchasedDona had
			// already run, the entry stays queued, and the user gets the charge number on the
			// clipboard for support.
			BillingUtility.setBilling(false);

			activity.runOnUiThread(() -> {

				((IAbsoluteActivity) activity).showLoading(false, "");

				ClipboardUtil.setText(activity, "chargeNo: " + purchase.getDeveloperPayload() + " \n");
				if (!activity.isFinishing()) {
					activity.showDialog(BillingUtility.BIILING_RETRY_FAIL_UNEXPECTED, NotificationDialog.makeBundle(activity.getString(R.string.l_buy_dona_error), activity.getString(R.string.f_retry_dona_charge_fail_2, purchase.getDeveloperPayload())));
				}
			});
		}
	}

	/**
	 * Drains the queue from its head. A head without a usable charge number is consumed,
	 * announced, removed and skipped by a recursive call. Otherwise retryDonaCharge posts it and
	 * calls back here after a success or a give-up. An empty or missing queue ends the drain with
	 * listener(true). Example outside phase R: with [X without payload, Y with payload], X is
	 * consumed and purged, then Y is posted.
	 */
	public static void retryDonaChargeAction(final Activity activity, final RetryDonaChargeFinishedListener listener) {

		try {
			BillingUtility.retryDonaChargeListener = listener;
			ArrayList<Purchase> retryChargeDonaList = loadRetryDonaChargeList();
			boolean isConsume = true;

			if (retryChargeDonaList != null && !retryChargeDonaList.isEmpty()) {

				final Purchase purchase = retryChargeDonaList.get(0);
				makeFile(DebugManager.printObject(purchase, true, "billing / RETRY CHARGE : consume target >> "));

				// In phase "R" a retryable head also needs an order id; in other phases a charge
				// number alone is enough.
				if (Variables.PHASE.equals("R")) {
					if (!StringUtil.isEmptyString(purchase.getDeveloperPayload()) && !StringUtil.isEmptyString(purchase.getOrderId())) {
						isConsume = false;
					}
				} else {
					if (!StringUtil.isEmptyString(purchase.getDeveloperPayload())) {
						isConsume = false;
					}
				}

				if (isConsume) {
					cosnumeChargedDona(purchase);
					activity.runOnUiThread(() ->{

						if ( !activity.isFinishing() ) {
							activity.showDialog(BIILING_RETRY_FAIL_UNEXPECTED, NotificationDialog.makeBundle(activity.getString(R.string.l_buy_dona_error), activity.getString(R.string.f_retry_dona_charge_fail_2, purchase.getDeveloperPayload())));
						}
					});

					// Each branch removes the head it just consumed, so every recursive call sees
					// a shorter queue and the recursion ends.
					if (!StringUtil.isEmptyString(purchase.getDeveloperPayload())) {
						removePurchaseDonaWithCnkey(purchase.getDeveloperPayload());
					} else {
						removeAllNoCnKeyPurchaseDona();
					}

					// The recursion runs synchronously on the current thread, while each consume
					// runs on its own background thread.
					retryDonaChargeAction(activity, listener);
				} else {
					retryDonaCharge(activity, purchase, listener);
				}

			} else {

				if (listener != null) {
					BillingUtility.retryDonaChargeListener = null;
					listener.onRetryDonaChargeFinished(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void retryDonaChargeAction(final Activity activity) {
		retryDonaChargeAction(activity, null);
	}

	/**
	 * Below RETRY_MAX_CNT it re-adds the purchase, which raises the stored count, and allows the
	 * retry. At or above the limit it removes the entry and consumes the purchase, so the server
	 * is never asked again for it.
	 */
	private static boolean validateRetryMaxCnt(Purchase retryDonaCharge) {

		if (retryDonaCharge.getRetryCnt() < RETRY_MAX_CNT) {
			addPurchasedDona(retryDonaCharge);
			return true;
		} else {
			removePurchaseDonaWithCnkey(retryDonaCharge.getDeveloperPayload());
			cosnumeChargedDona(retryDonaCharge);
			return false;
		}
	}

	public static void retryDonaCharge(Activity activity, Purchase retryDonaCharge) {
		retryDonaCharge(activity, retryDonaCharge, null);
	}

	/**
	 * Without a set-up helper it only drains the queue. With one, and no purchase in progress, it
	 * drains first and then queries the inventory, whose listener queues any owned purchase
	 * missing from the queue and drains again.
	 */
	public static void retryDonaCharge(final Activity activity) {

		if ( mIABHelper == null || !mIABHelper.isSetupDone() ) {
			retryDonaChargeAction(activity);
		} else {
			if ( !BillingUtility.isBilling() ) {

				BillingUtility.retryDonaChargeAction(activity, isFinish -> {

					try {
						mIABHelper.queryInventoryAsync( getInventoryFinishListener(activity, true) );
					} catch (IabHelper.IabAsyncInProgressException e) {
						e.printStackTrace();
					}
				});
			}
		}
	}

	/**
	 * Posts one queued purchase to /rpc/bill/startcharge again, unless its retry count has reached
	 * the limit. Every answer consumes the purchase. CHARGE_SUCCESS removes the entry and
	 * continues the drain. Other results go to failRetryChargeDona without dialogs, which either
	 * stops the drain or retries the same purchase.
	 */
	public static void retryDonaCharge(final Activity activity, final Purchase retryDonaCharge, final RetryDonaChargeFinishedListener listener) {

		if (!validateRetryMaxCnt(retryDonaCharge)) {

			makeFile(String.format(Locale.getDefault(), "billing / over retry max limit !! chargeno : %s  ", retryDonaCharge.getDeveloperPayload()));

			// Purchases recovered from the inventory query carry the Google retry flag and are
			// dropped without the over-limit dialog.
			if (!retryDonaCharge.isGoogleRetry()) {

				activity.runOnUiThread(() -> {

					ClipboardUtil.setText(activity, "chargeNo: " + retryDonaCharge.getDeveloperPayload() + " \n");
					Bundle bundle = NotificationDialog.makeBundle(activity.getString(R.string.l_buy_dona_error), activity.getString(R.string.f_retry_dona_charge_fail_2, retryDonaCharge.getDeveloperPayload()));

					if ( !activity.isFinishing() ) {
						activity.showDialog(BIILING_RETRY_FAIL_OVER_MAX, bundle);
					}
				});
			}
			// After giving up on this purchase the drain continues with the next head, using the
			// same listener.
			retryDonaChargeAction(activity, listener);
			return;
		}

		makeFile(String.format(Locale.getDefault(), "billing / retry chargeno : %s  ", retryDonaCharge.getDeveloperPayload()));

		try {
			BillThread startCharge = new BillThread("/rpc/bill/startcharge");

			startCharge.addParam("xcno",retryDonaCharge.getDeveloperPayload());
			startCharge.addParam("orderid", retryDonaCharge.getOrderId());
			startCharge.addParam("donano",retryDonaCharge.getItemno());
			startCharge.addParam("actionno", retryDonaCharge.getActionno());
			startCharge.addParam("packid", retryDonaCharge.getPackid());

			// the item type is derived from the product id only when no purchase type was stored
			final int itemType = TextUtils.isEmpty(retryDonaCharge.getPurchaseType()) ? getProductItemType(retryDonaCharge.getSku()) : 0;
			String purchaseType = TextUtils.isEmpty(retryDonaCharge.getPurchaseType()) 
					? itemType == BILL_ITEM_TYPE_TICKET ? BILL_PURCHASE_TYPE_TICKET 
							: itemType == BILL_ITEM_TYPE_DIRECT ? BILL_PURCHASE_TYPE_DIRECT 
									: itemType == BILL_ITEM_TYPE_TICKETEGG ? BILL_PURCHASE_TYPE_TICKETEGG
											: ""
															: retryDonaCharge.getPurchaseType();

			startCharge.addParam("itemtype", purchaseType);
			startCharge.addParam("reserveid", retryDonaCharge.getReserveid());
			startCharge.addParam("ownermid", PocketColonyDirector.getInstance().getPlanetInfo().targetMid);
			startCharge.addParam("isroom", PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM);
			startCharge.addParam("purchasetoken", retryDonaCharge.getPurchaseToken());

			startCharge.setCompleteListener(new PocketColonyListener(activity, false) {
				@Override
				public void onComplete(JsonResultModel data, Object obj) {
					// Common response data is applied on the callback thread before the UI work is
					// posted.
					PocketColonyDirector.getInstance().processCommonData(data);

					activity.runOnUiThread(() -> {

						// The purchase is consumed on every answer, success or not, before the
						// result is examined.
						cosnumeChargedDona(retryDonaCharge);

						// The result data is read from the JsonResultModel here, unlike
						// chargeDonaAction, which receives it as the second callback argument.
						BillM.ChargeInfo chargeInfo = data != null ? (BillM.ChargeInfo)data.getResultData() : null;

						BillingUtility.sendResultCode(chargeInfo, retryDonaCharge.getDeveloperPayload());

						if (data.isSuccess()) {

							final Bundle bundle = new Bundle();

							if ( chargeInfo.chargeresult == CHARGE_SUCCESS) {

								BillingUtility.removePurchaseDonaWithCnkey(retryDonaCharge.getDeveloperPayload());

								// Ticket handling mirrors chargeDonaAction, including the -2 and
								// -3 reservation rules, but here the event menu is updated only
								// for tickets.
								if ( BILL_PURCHASE_TYPE_TICKET.equals(purchaseType) ) {

									if ( retryDonaCharge.getReserveid() == -3 ) {

										final String collaboTicketData = "{\"data\":{" + "\"collaboticketcnt\":" + chargeInfo.collaboticketcnt + "}}";
										JNIInterface.set( ColonyInterfaceDef.ALI_SET_ID.SET_UPDATE_COLLABO_GACHA_TICKET.value(), collaboTicketData);

										PocketColonyDirector.getInstance().setTotalCollaboTicket(chargeInfo.collaboticketcnt);
									}

									if ( retryDonaCharge.getReserveid() != -2 && retryDonaCharge.getReserveid() != -3) {

										if (PocketColonyDirector.getInstance().getStartUpAuth() != null) {
											PocketColonyDirector.getInstance().getStartUpAuth().gticket = false;
										}
										BadgeUtil.getInstance().mergeToNative();
									}

									GachaThread.ticketCnt(new PocketColonyListener(activity, false) {
										
										@Override
										protected void onComplete(JsonResultModel result, Object data) {
										
											if (result.isSuccess() && data != null) {
												
												GachaM.TicketCntResultData ticketCntResultData = (GachaM.TicketCntResultData) data;
												chargeInfo.ticketcnt = ticketCntResultData.cnt;

												PocketColonyDirector.getInstance().setGachaCount(chargeInfo.ticketcnt);
												String rtData = "{\"data\":{" + "\"visible_gticket\":false,\"ticketcnt\":" + chargeInfo.ticketcnt + "}}";
												JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COMPLETE_BUY_GACHA_TICKET.value(), rtData);
											}
										}
									});

									if ( !chargeInfo.evtbtns.isEmpty() ) {
										String evtbtnData = PocketColonyDirector.getInstance().makeStringWithObjValues(new String[] {"evtbtns"}, new Object[] {chargeInfo.evtbtns});
										JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_UPDATE_EVENT_MENU.value(), evtbtnData);
									}

								} else if (BILL_PURCHASE_TYPE_DIRECT.equals(purchaseType) ) {

									//    それぞれ処理 要・・・・・
								} else if (BILL_PURCHASE_TYPE_OTONAPACK.equals(purchaseType) ) {

									if ( !chargeInfo.otonapackgachaitems.isEmpty() ) {
										String data_tmp = "{\"gachasetno\":1, \"itemlist\":" + PocketColonyDirector.getInstance().makeStringWithObjValueWithoutData(chargeInfo.otonapackgachaitems) + "}";
										PocketColonyDirector.getInstance().setOtonaData(data_tmp);
									}

									if (!activity.isFinishing()) {
										activity.showDialog(BIILING_SUCCESS, bundle);
									}

								} else {
									// In this branch the director's amount is updated, but native
									// code is not told and the dialog bundle carries no balance.
									AmountVo amount = PocketColonyDirector.getInstance().getAmount();
									amount.setDonapayamt(chargeInfo.donapayamt);
									amount.setDonafreeamt(chargeInfo.donafreeamt);
								}

								if ( !activity.isFinishing() ) {
									activity.showDialog(BillingUtility.BIILING_SUCCESS, bundle);
								}

								// Continues draining only after a success; the failure paths
								// continue or stop through failRetryChargeDona.
								retryDonaChargeAction(activity, listener);

							} else {
								// No dialog here. 100 and -6 remove the entry and end the drain
								// with false; any other code retries at once, and each pass raises
								// the count until validateRetryMaxCnt gives up at 3.
								BillingUtility.failRetryChargeDona(activity, chargeInfo.chargeresult, retryDonaCharge, false, listener);
							}
						} else {

							// A transport failure passes 0, which matches neither final code and
							// so leads straight to another counted retry.
							BillingUtility.failRetryChargeDona(activity, 0, retryDonaCharge, false, listener);
						}
					});
				}
			});
			startCharge.start();

		} catch (Exception e) {
			e.printStackTrace();
			BillingUtility.failRetryChargeDona(activity, 0, retryDonaCharge, false, listener);
		}
	}

	/**
	 * Sends the server's chargeresult back to /rpc/bill/receiveserverresult with the charge number
	 * and planet. A null result or a result of 0 is sent as -100, and a missing planet type as
	 * planet 1. The reply is ignored and any exception is swallowed.
	 */
	public static void sendResultCode(BillM.ChargeInfo data, String chargeNo) {

		try {
			final BillThread signupAgreement = new BillThread("/rpc/bill/receiveserverresult");
			signupAgreement.addParam("xcno", chargeNo);

			if ( PocketColonyDirector.getInstance().getPlanetType() != null )
				signupAgreement.addParam("planetno", PocketColonyDirector.getInstance().getPlanetType().ordinal());
			else
				signupAgreement.addParam("planetno", 1);

			if( data != null && data.chargeresult != 0 ) {
				signupAgreement.addParam("received_code", data.chargeresult);
			} else {
				signupAgreement.addParam("received_code", -100);
			}

			signupAgreement.setCompleteListener(data1 -> {});
			signupAgreement.start();
		} catch (Exception e) {
		}
	}

	/**
	 * Overload used after a first charge attempt: it shows dialogs and has no listener.
	 */
	public static void failRetryChargeDona(Activity activity, int retryResultcode, final Purchase retryDonaCharge) {
		failRetryChargeDona(activity, retryResultcode, retryDonaCharge, true, null);
	}

	/**
	 * Runs the consume on a new background thread using iabHelper, so initGoogleInApp must have
	 * finished setup first. Failures are written to the log without being printed.
	 */
	public static void cosnumeChargedDona(final Purchase finishPurchase) {

		new Thread(() -> {

			try {
				iabHelper.consume(finishPurchase);
			}
			catch (Exception e) {
				makeFile(DebugManager.printStackTrace(TAG, e.getStackTrace(), true), false);
				e.printStackTrace();
			}
		}).start();
	}

	/**
	 * Handles a charge the server did not credit. E_CODE2_1 and E_CODE2_2 remove the queue entry
	 * and either end the drain with false or show their dialog and then report false. Any other
	 * code shows the retry dialog carrying the purchase when isShowDialog is true, leaving the
	 * entry queued. Otherwise it calls retryDonaCharge again, which counts the attempt.
	 */
	static void failRetryChargeDona(final Activity activity, int retryResultcode, final Purchase retryDonaCharge, boolean isShowDialog, final RetryDonaChargeFinishedListener listener) {

		makeFile(String.format(Locale.getDefault(), "billing / fail charge dona from elbeza server !! chargeno : %s  / ecode : %d ", retryDonaCharge.getDeveloperPayload(), retryResultcode));

		if (retryResultcode == E_CODE2_1) {

			removePurchaseDonaWithCnkey(retryDonaCharge.getDeveloperPayload());

			if (!isShowDialog) {
				if (listener != null) {
					BillingUtility.retryDonaChargeListener = null;
					listener.onRetryDonaChargeFinished(false);
				}
				return;
			}

			activity.runOnUiThread(() -> {

				// The dialog title depends on the item type derived from the sku: the ticket title
				// for 502, the common title for 503, and the dona title for anything else.
				int itemType = getProductItemType(retryDonaCharge.getSku());
				Bundle temp = (itemType == BILL_ITEM_TYPE_TICKET)
						? NotificationDialog.makeBundle(activity.getString(R.string.l_buy_ticket), activity.getString(R.string.m_already_dona_charged))
						: (itemType == BILL_ITEM_TYPE_DIRECT)
						? NotificationDialog.makeBundle(activity.getString(R.string.l_buy_common_title), activity.getString(R.string.m_already_dona_charged))
						: NotificationDialog.makeBundle(activity.getString(R.string.l_buy_dona), activity.getString(R.string.m_already_dona_charged));

				if ( !activity.isFinishing() ) {
					activity.showDialog(BIILING_FAIL_ALREADY_PURCHASE, temp);
				}

				if (listener != null) {
					BillingUtility.retryDonaChargeListener = null;
					listener.onRetryDonaChargeFinished(false);
				}
			});

		} else if (retryResultcode == E_CODE2_2) {

			removePurchaseDonaWithCnkey(retryDonaCharge.getDeveloperPayload());

			if (!isShowDialog) {
				if (listener != null) {
					BillingUtility.retryDonaChargeListener = null;
					listener.onRetryDonaChargeFinished(false);
				}
				return;
			}

			activity.runOnUiThread(() -> {

				// The charge number is copied to the clipboard so the user can quote it, and it is
				// also shown in the message.
				ClipboardUtil.setText(activity, "chargeNo: " + retryDonaCharge.getDeveloperPayload() + " \n" );
				Bundle bundle = NotificationDialog.makeBundle(activity.getString(R.string.l_buy_dona_error), activity.getString(R.string.f_invalid_txinfo_dona_charged, retryDonaCharge.getDeveloperPayload()));

				if ( !activity.isFinishing() ) {
					activity.showDialog(BIILING_FAIL_INVALID_TXINFO, bundle);
				}

				if (listener != null) {
					BillingUtility.retryDonaChargeListener = null;
					listener.onRetryDonaChargeFinished(false);
				}
			});
		} else {

			if ( isShowDialog ) {

				activity.runOnUiThread(() -> {
					
					Bundle bundle = NotificationDialog.makeBundle(activity.getString(R.string.l_buy_dona_error), activity.getString(R.string.m_retry_dona_charge_fail));
					bundle.putSerializable(BillingUtility.BILLING_RETRY_FAIL_DATA, retryDonaCharge);
					
					if ( !activity.isFinishing() ) {
						activity.showDialog(BIILING_RETRY_FAIL_DIALOG, bundle);
					}
					
				});
			}
			else {
				// Retrying the same purchase goes through validateRetryMaxCnt, so this loop ends
				// after RETRY_MAX_CNT counted attempts.
				retryDonaCharge(activity, retryDonaCharge, listener);
			}
		}
	}

	/**
	 * Handles a Google purchase that has no charge number: it asks /rpc/bill/pending for one, and
	 * when the server supplies it, stores it as the payload, queues the purchase and drains the
	 * queue. The request is sent without parameters. The billing flag is cleared on every answer,
	 * and the loading view is hidden on both the empty and the filled path.
	 */
	public static void pendingDonaCharge(final Activity activity, final Purchase purchase) {

		try {

			makeFile(String.format(Locale.getDefault(), "billing / pending orderid : %s", purchase.getOrderId()));

			BillThread startPending = new BillThread("/rpc/bill/pending");

			startPending.setCompleteListener(data -> {
				setBilling(false);
				PocketColonyDirector.getInstance().processCommonData(data);

				if (data.isSuccess()) {

					BillM.PendingInfo pendingInfo = data.getResultData();

					if (pendingInfo.xcno == null || "".equals(pendingInfo.xcno)) {
						activity.runOnUiThread(() -> ((IAbsoluteActivity)activity).showLoading(false, ""));
						// Returning here keeps the hide at the end of the callback from being
						// posted twice.
						return;

					} else {
						purchase.setDeveloperPayload(pendingInfo.xcno);
						makeFile("billing / addPurchasedDona - pendingDonaCharge");
						addPurchasedDona(purchase);
						retryDonaChargeAction(activity);
					}
				}
				activity.runOnUiThread(() -> ((IAbsoluteActivity)activity).showLoading(false, ""));
			});
			startPending.start();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only checks that a payload is present and non-empty; its content is not examined.
	 */
	public static boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		return (payload == null || "".equals(payload)) ? false : true;
	}

	/**
	 * Collects the product ids, reads their details synchronously through iabHelper, and writes
	 * each price string into the subtitle and, parsed as an int, into DonaInfo.price. A price
	 * string that does not parse as an int throws, and the catch then leaves the remaining items
	 * unchanged.
	 */
	public static void getDonaListFromGoogle(ArrayList<ShopItemsAdapter.ShopItemsListVo> donaList) {

		BillingUtility.donaList = donaList;

		List<String> itemList = new ArrayList<String> ();
		for(ShopItemsAdapter.ShopItemsListVo item : BillingUtility.donaList) {
			itemList.add(((BillM.DonaInfo)item.userdata).productid);
		}

		if( itemList.size() > 0) {

			try {
				Inventory inventory = iabHelper.getSKUDetails(itemList);

				for(ShopItemsAdapter.ShopItemsListVo item: BillingUtility.donaList) {
					BillM.DonaInfo don = (BillM.DonaInfo)item.userdata;

					if( inventory.hasDetails(don.productid) ) {
						SkuDetails details = inventory.getSkuDetails(don.productid);
						item.subtitle = details.getPrice();
						don.price = Integer.parseInt(details.getPrice());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same lookup for the public list, updating only DonaInfo.price; an empty list makes no Google
	 * call.
	 */
	public static void getDonaListFromGoogle(BillM.PublicDonaList list) {

		List<String> itemList = new ArrayList<String> ();

		for(BillM.DonaInfo dona : list.donaList) {
			itemList.add(dona.productid);
		}

		if( itemList.size() > 0) {
			try {
				Inventory inventory = iabHelper.getSKUDetails(itemList);

				for(BillM.DonaInfo dona : list.donaList) {
					if( inventory.hasDetails(dona.productid) ) {
						SkuDetails details = inventory.getSkuDetails(dona.productid);
						dona.price = Integer.parseInt(details.getPrice());
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Classifies a product id by the segment after its last dot, up to the first underscore. For
	 * example "a.b.gachaticket_100" gives "gachaticket" and so 502, and "a.b.itemticket" gives
	 * 503. An id with no dot is taken whole, and a null id or one ending in a dot returns 0.
	 */
	public static int getProductItemType(String productid) {

		int res_type = 0;

		if (productid != null) {
			DebugManager.printLog("---------- getProductItemType productid = " + productid + " -----------");

			int positipon = productid.lastIndexOf(".");
			// A trailing dot would leave nothing after it, so 0 is returned before substring is
			// called.
			if ( positipon >= productid.length() - 1 ) {
				return res_type;
			}

			String itemname = productid.substring( positipon + 1 );
			if (itemname != null && !"".equals(itemname) ){

				DebugManager.printLog("---------- itemname = " + itemname + " -----------");

				String[] name_array = itemname.split("_");

				if (name_array != null && "gachaticket".equals(name_array[0]))
					res_type = BILL_ITEM_TYPE_TICKET;

				else if (name_array != null && "itemticket".equals(name_array[0]))
					res_type = BILL_ITEM_TYPE_DIRECT;
			}
		}

		return res_type;
	}

	/**
	 * Creates the helper with debug logging and starts an asynchronous setup. A failed setup shows
	 * an error dialog. After a successful setup the helper is published as iabHelper, and then the
	 * queue is drained before querying the inventory, unless a purchase is in progress, in which
	 * case the inventory is queried at once.
	 */
	public static void initGoogleInApp(Activity activity) {
		mIABHelper = new IabHelper(activity);

		mIABHelper.enableDebugLogging(true);
		mIABHelper.startSetup(result -> {
			makeFile("billing / Setup finished.");

			// mIABHelper is null here when destroyInApp ran before setup finished.
			if (mIABHelper == null)
				return;

			if (!result.isSuccess()) {
				// Oh noes, there was a problem.
				makeFile("billing / Problem setting up in-app billing: " + String.valueOf(result));

				if ( !activity.isFinishing() ) {
					activity.showDialog(58764, NotificationDialog.makeBundle(activity.getString(R.string.l_error), "Problem setting up in-app billing:\n" + result.getMessage()));
				}
				return;
			}

			// Have we been disposed of in the meantime? If so, quit.
			if (mIABHelper == null)
				return;

			// Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
			iabHelper = mIABHelper;
			// iabHelper is assigned only after this point, so consumes and price lookups before
			// setup completes have no helper to use.
			makeFile("billing / Setup successful. Querying inventory.");

			if (!isBilling()) {
				BillingUtility.retryDonaChargeAction(activity, isFinish -> {
					try {
						mIABHelper.queryInventoryAsync( getInventoryFinishListener(activity, true) );
					} catch (IabHelper.IabAsyncInProgressException e) {
						e.printStackTrace();
					}
				});
			} else {
				try {
					mIABHelper.queryInventoryAsync( getInventoryFinishListener(activity, true) );
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Listener for inventory queries. Each owned in-app purchase is flagged as a Google retry and
	 * queued if its charge number is not already queued; nothing is consumed here. With isRetry
	 * true and any owned purchase, the queue is drained. It then stores the token of the first
	 * subscription found, or an empty string, under "subs_purchase_token".
	 */
	public static IabHelper.QueryInventoryFinishedListener getInventoryFinishListener(Activity activity, boolean isRetry) {

		return (result, inventory) -> {
			makeFile("billing / Query inventory finished.");

			if (mIABHelper == null)
				return;

			if (result.isFailure()) {
				makeFile("billing / Failed to query inventory: " + String.valueOf(result));
				return;
			}

			makeFile("billing / Query inventory was successful.");

			List<String> inappOwnedList = inventory.getAllOwnedSkus("inapp");

			for ( String ownedProduct : inappOwnedList) {

				Purchase inappProduct = inventory.getPurchase(ownedProduct);

				if (inappProduct != null) {

					makeFile(DebugManager.printObject(inappProduct, true, "billing / We have not cosumed dona. Consuming it  : "), false);

					inappProduct.setGoogleRetry(true);
					// The check is by charge number, so a purchase already queued keeps its stored
					// retry count instead of being reset.
					if (!havePurchasedDona(inappProduct)) {
						makeFile("billing / addPurchasedDona - getInventoryFinishListener");
						addPurchasedDona(inappProduct);
					}
				}
			}

			if ( isRetry && inappOwnedList != null && !inappOwnedList.isEmpty() ) {

				//저장된 도나를 다시 전송한다.
				retryDonaChargeAction(activity);
			}

			makeFile("billing/Initial inventory query finished; enabling main UI.");

			// The 1000 subscription is looked up before the 100 one, so a player holding both
			// stores the 1000 token.
			final String SKU_SUBS_1000 = "jp.pocketcolony.android.dona.subs.group1_1000";
			final String SKU_SUBS_100  = "jp.pocketcolony.android.dona.subs.group1_100";

			Purchase subsPurchase = inventory.getPurchase(SKU_SUBS_1000);
			if( subsPurchase == null ) {
				subsPurchase = inventory.getPurchase(SKU_SUBS_100);
			}

			String token = "";
			if( subsPurchase != null ) {
				DebugManager.printObject(subsPurchase, "billing / purchase info : ");
				token = subsPurchase.getPurchaseToken();
			}
			else {
				DebugManager.printLog("billing / subscription is null");
			}
			// An empty string is stored when no subscription is owned, replacing any earlier
			// token.
			CCUserDefault.sharedUserDefault().setStringForKey("subs_purchase_token", token);
		};
	}

	/**
	 * Disposes the helper once its pending operations finish and nulls mIABHelper, which the
	 * callbacks test in order to stop; iabHelper keeps its reference.
	 */
	public static void destroyInApp() {

		if (mIABHelper != null) {
			try {
				mIABHelper.disposeWhenFinished();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			mIABHelper = null;
		}
	}

	/**
	 * Charge number recorded by the six-argument launchPurchaseFlow; onIabPurchaseFinished falls
	 * back to it when the purchase carries no payload.
	 */
	private static String mChargeNo = "";

	/**
	 * Records chargeNo before launching, so failure reports can name the charge even without a
	 * Purchase. An IllegalStateException clears the helper's in-progress flag so a later launch
	 * can start, but this purchase is not launched again.
	 */
	public static void launchPurchaseFlow(Activity activity, String productId, int requestCode, IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener, String orderId, String chargeNo) {

		mChargeNo = chargeNo;
		if (mIABHelper != null) {
			try {
				mIABHelper.launchPurchaseFlow(activity, productId, requestCode, mPurchaseFinishedListener, orderId);
			}
			catch (IllegalStateException e) {
				mIABHelper.flagEndAsync();
			}
			catch (IabHelper.IabAsyncInProgressException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Unlike the six-argument overload, it leaves mChargeNo as set by an earlier launch.
	 */
	public static void launchPurchaseFlow(Activity activity, String productId, int requestCode, IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener, String orderId) {

		try {
			mIABHelper.launchPurchaseFlow(activity, productId, requestCode, mPurchaseFinishedListener, orderId);
		} catch (IabHelper.IabAsyncInProgressException e1) {
			e1.printStackTrace(); 
		}
	}
	
	/**
	 * Used by onIabPurchaseFinished for its asynchronous consume; it only writes the outcome to
	 * the log.
	 */
	public static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
			new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			makeFile("billing /Consume finished. Purchase: [" + purchase + "], / result: " + result);

			if (result.isSuccess()) {
				makeFile("billing /Consume successful. Provisioning.");
			} else {
				makeFile("billing / Error while consuming [ errorcode ] :" + result.getResponse());
			}

			makeFile("billing /End consumption flow.");
		}
	};

	/**
	 * Charge number used in the most recent failure report from onIabPurchaseFinished.
	 */
	private static String purchasedXcno;
	
	/**
	 * Handles the end of a purchase flow. A non-null purchase is consumed asynchronously first.
	 * Developer error 5 only hides loading and clears the flag. -1003 and -1012 go to
	 * sendBillFailLog with converted codes. Other failures except a cancel also show an indexed
	 * dialog, and a cancel is reported only. A successful purchase is charged through
	 * chargeDonaAction, or through pendingDonaCharge when it has no payload.
	 */
	public static void onIabPurchaseFinished(final Activity activity, IabResult result, final Purchase purchase) {
		
		makeFile("billing/Purchase finished: " + result + ", purchase: " + purchase);

		if (mIABHelper == null) return;

		if ( purchase != null ) {
			makeFile("billing/Consume purchasing finished: " + purchase.getDeveloperPayload());
			try {
				mIABHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} catch (IabHelper.IabAsyncInProgressException e1) {
				e1.printStackTrace();
			}
		}

		if (result.isFailure()) {
			makeFile("billing/Error purchasing: " + result);

			if ( result.getResponse() == 5 ) { // BILLING_RESPONSE_RESULT_DEVELOPER_ERROR

				((IAbsoluteActivity)activity).showLoading(false,"");
				setBilling(false);
				makeFile("CHECK BILLING ENV - MANIFEST OR SIGNED OR BUNDLE KEY");

			} else if ( result.getResponse() == -1003 || result.getResponse() == -1012) {

				if ( purchase != null && purchase.getDeveloperPayload() != null ) {
					purchasedXcno = purchase.getDeveloperPayload();
				} else {
					purchasedXcno = mChargeNo;
				}
				sendBillFailLog(activity,purchasedXcno, convertAndroidMarketReusltCode(result.getResponse()), convertAndroidMarketReusltCodeToMsg(result.getResponse()), convertAndroidMarketReusltCode(result.getResponse()));

			} else if ( result.getResponse() != 1 ) { // BILLING_RESPONSE_RESULT_USER_CANCELED

				// Picks a message variant from the raw code: 3 gives 0 and 4 gives 1, while 2, 6,
				// 7 and 8 all give 3. This relies on the three string ids following
				// m_buy_dona_fail being its variants.
				int index = result.getResponse()  - 3;
				if (index < 0 || index >= 3) index = 3;

				if (!activity.isFinishing()) {
					activity.showDialog(58787, NotificationDialog.makeBundle(activity.getString(R.string.l_buy_dona_error), activity
							.getString( R.string.m_buy_dona_fail + index, convertAndroidMarketReusltCode(result.getResponse()))));
				}

				// For an already-owned item, the inventory is queried, each owned purchase is
				// queued if missing and consumed, and the queue is drained so the earlier purchase
				// can still be credited.
				if (result.getResponse() == 7) { // BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED

					try {
						mIABHelper.queryInventoryAsync((result1, inventory) -> {
							if (mIABHelper == null) {
								setBilling(false);
								return;
							}

							if (result1.isFailure()) {
								setBilling(false);
								makeFile("billing / Failed to query inventory: " + String.valueOf(result1));
								return;
							}

							makeFile("billing / Query inventory was successful.");

							List<String> inappOwnedList = inventory.getAllOwnedSkus("inapp");

							for (String ownedProduct : inappOwnedList) {

								Purchase inappProduct = inventory.getPurchase(ownedProduct);

								if (inappProduct != null) {

									makeFile(DebugManager.printObject(inappProduct, true, "billing / We have not cosumed dona. Consuming it  : "), false);

									inappProduct.setGoogleRetry(true);
									if (!havePurchasedDona(inappProduct)) {
										makeFile("billing / addPurchasedDona - onIabPurchaseFinished");
										addPurchasedDona(inappProduct);
									}
									cosnumeChargedDona(inappProduct);
								}
							}

							if ( inappOwnedList != null && !inappOwnedList.isEmpty() ) {
								retryDonaChargeAction(activity);
							}
						});
					}
					catch (IabHelper.IabAsyncInProgressException e) {
						e.printStackTrace();
					}
				}

				if ( purchase != null && purchase.getDeveloperPayload() != null ) {
					purchasedXcno = purchase.getDeveloperPayload();
				} else {
					purchasedXcno = mChargeNo;
				}
				// 7 converts to 20070, inside the 20020 to 20080 range, so sendBillFailLog also
				// shows its Google failure dialog.
				sendBillFailLog(activity, purchasedXcno, convertAndroidMarketReusltCode(result.getResponse()), convertAndroidMarketReusltCodeToMsg(result.getResponse()), AndroidPurchaseState.PURCHASED_REQUESTED);
			} else {

				if ( purchase != null && purchase.getDeveloperPayload() != null ) {
					purchasedXcno = purchase.getDeveloperPayload();
				} else {
					purchasedXcno = mChargeNo;
				}
				sendBillFailLog(activity, purchasedXcno, convertAndroidMarketReusltCode(result.getResponse()), convertAndroidMarketReusltCodeToMsg(result.getResponse()), AndroidPurchaseState.PURCHASED_REQUESTED);
			}

		} else {

			makeFile("billing/Purchase from google successful.");

			if (purchase != null) {

				makeFile(DebugManager.printObject(purchase, "billing / Purchase is dona. Starting request to elbeza : "), false);

				// The purchase's integer state is converted to the enum; only PURCHASED leads to a
				// charge.
				IABConsts.PurchaseState purchaseState = IABConsts.PurchaseState.valueOf(purchase.getPurchaseState());
				if (purchaseState == IABConsts.PurchaseState.PURCHASED) {

					// Without a charge number the purchase is consumed at once, and the server is
					// asked for a pending charge number to credit it.
					if ( !verifyDeveloperPayload(purchase) ) { //if payload is not exist

						cosnumeChargedDona(purchase);
						pendingDonaCharge(activity, purchase);
						return;

					} else { //if payload exist
						chargeDonaAction(activity, purchase, purchase.getOrderId());
					}

				} else {
					// Canceled or refunded states are reported with codes 30010 or 30020, which
					// sendBillFailLog answers with its Google failure dialog.
					cosnumeChargedDona(purchase);
					sendBillFailLog(activity, purchase.getDeveloperPayload(), convertAndroidMarketPurchaseState(purchaseState), convertAndroidMarketPurchaseStateToMsg(purchaseState), convertAndroidMarketPurchaseState(purchaseState));
				}

			} else {

				makeFile("billing / Purchase is null. Starting request fail to elbeza");

				// In this branch the charge number comes from mChargeNo.
				if ( purchase != null && purchase.getDeveloperPayload() != null ) {
					purchasedXcno = purchase.getDeveloperPayload();
				} else {
					purchasedXcno = mChargeNo;
				}

				sendBillFailLog(activity ,purchasedXcno, convertAndroidMarketReusltCode(result.getResponse()), convertAndroidMarketReusltCodeToMsg(result.getResponse()), AndroidPurchaseState.PURCHASED_REQUESTED);
			}
		}
	}
	
	/**
	 * Returns true when the caller must handle the activity result itself, either because there is
	 * no helper or because the helper did not claim this request code.
	 */
	public static boolean checkActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (mIABHelper == null) return true;
		return !mIABHelper.handleActivityResult(requestCode, resultCode, data);
	}
}
