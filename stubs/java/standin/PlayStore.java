/*
 * Every purchase lives in static fields shared by all instances and guarded by the PlayStore.class
 * monitor, which the static synchronized test methods also hold, so every caller sees one store. A
 * test needs this order: answerNextPurchase, then the app's getBuyIntent, then purchaseResult.
 * reset clears the store between tests but leaves orders counting, so tokens stay unique.
 */
package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the Google Play in-app billing service (version 3), which is a host that is not rebuilt. IabHelper
 * of jp.elbeza.pocketcolony.service.bill.util talks to this object where it would bind the store's service; the
 * methods answer as the service's methods do (same names, arguments and Bundle keys: RESPONSE_CODE, DETAILS_LIST,
 * BUY_INTENT, INAPP_PURCHASE_ITEM_LIST, INAPP_PURCHASE_DATA_LIST, INAPP_DATA_SIGNATURE_LIST).
 *
 * It answers unpaid: billing is supported for "inapp" and "subs"; SKU details are answered for the skus asked
 * only, with the sku as title and no price; nothing is owned; and a purchase ends at once as cancelled by the user
 * (RESPONSE_CODE 1 from getBuyIntent).
 *
 * Only a test's own call answers a purchase: after {@link #answerNextPurchase(String)} the next getBuyIntent answers
 * OK with a buy intent and keeps the purchase as owned until it is consumed; the test then hands
 * {@link #purchaseResult()} to the activity's onActivityResult (as the store's screen would), and the app checks it
 * as it checks any purchase. The stand-in holds no key and signs nothing: the signature is the text the test gives.
 */
public final class PlayStore {

	private static final String ACTION_BUY = "standin.PlayStore.BUY";

	/** Signature text for the next purchase, set only by a test; null: purchases end as cancelled. */
	private static String nextSignature;
	/** Owned purchases by sku: {type, purchase data, signature, token}. */
	private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	private static String[] lastAnswer;
	private static int orders;

	private final Context context;

	public PlayStore(Context context) {
		this.context = context;
	}

	/**
	 * apiVersion and packageName are ignored, so every version is answered 0, whereas the Play
	 * billing service answers 3 for an API version it does not support.
	 */
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return "inapp".equals(type) || "subs".equals(type) ? 0 : 3;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle b = new Bundle();
		ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (skus == null) {
			b.putInt("RESPONSE_CODE", 5);
			return b;
		}
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String sku : skus) {
				details.add(new JSONObject().put("productId", sku).put("type", type).put("title", sku)
						.put("description", "").toString());
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("DETAILS_LIST", details);
		return b;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle b = new Bundle();
		synchronized (PlayStore.class) {
			if (nextSignature == null) {
				b.putInt("RESPONSE_CODE", 1);
				return b;
			}
			if (owned.containsKey(sku)) {
				b.putInt("RESPONSE_CODE", 7);
				return b;
			}
			orders++;
			String token = "standin-token-" + orders;
			String data;
			try {
				data = new JSONObject().put("orderId", "standin-order-" + orders).put("packageName", packageName)
						.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
						.put("developerPayload", developerPayload == null ? "" : developerPayload)
						.put("purchaseToken", token).put("autoRenewing", "subs".equals(type)).toString();
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
			lastAnswer = new String[] {type, data, nextSignature, token};
			owned.put(sku, lastAnswer);
			nextSignature = null;
		}
		b.putInt("RESPONSE_CODE", 0);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, new Intent(ACTION_BUY),
				PendingIntent.FLAG_IMMUTABLE));
		return b;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		synchronized (PlayStore.class) {
			for (Map.Entry<String, String[]> e : owned.entrySet()) {
				if (e.getValue()[0].equals(type)) {
					skus.add(e.getKey());
					data.add(e.getValue()[1]);
					signatures.add(e.getValue()[2]);
				}
			}
		}
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return b;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		synchronized (PlayStore.class) {
			for (Map.Entry<String, String[]> e : owned.entrySet()) {
				if ("inapp".equals(e.getValue()[0]) && e.getValue()[3].equals(purchaseToken)) {
					owned.remove(e.getKey());
					return 0;
				}
			}
		}
		return 8;
	}

	/** For tests: the next purchase is answered as bought, carrying this signature text. */
	public static synchronized void answerNextPurchase(String signature) {
		nextSignature = signature;
	}

	/** For tests: the result the store's screen returns for the purchase answered last (RESULT_OK). */
	public static synchronized Intent purchaseResult() {
		Intent i = new Intent();
		i.putExtra("RESPONSE_CODE", 0);
		if (lastAnswer != null) {
			i.putExtra("INAPP_PURCHASE_DATA", lastAnswer[1]);
			i.putExtra("INAPP_DATA_SIGNATURE", lastAnswer[2]);
		}
		return i;
	}

	/** For tests: back to unpaid, nothing owned. */
	public static synchronized void reset() {
		nextSignature = null;
		owned.clear();
		lastAnswer = null;
	}
}
