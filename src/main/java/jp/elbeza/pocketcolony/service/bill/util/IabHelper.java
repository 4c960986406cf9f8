/*
 * startSetup must finish (its listener reporting success) before anything else, because every
 * other operation checks mSetupDone and throws IllegalStateException otherwise. A purchase spans
 * two calls: launchPurchaseFlow stores the request code, listener and item type, and
 * handleActivityResult matches the activity result against them. Inventory and consume work runs
 * on new threads and posts results back through mHandler. One lock guards the async flag shared by
 * all operations, and dispose cuts the helper off from the store for good.
 */
package jp.elbeza.pocketcolony.service.bill.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.pocketcolony.DebugManager;

import org.json.JSONException;

import standin.PlayStore;

/**
 * Talks to the store's in-app billing service (version 3): setup, the owned purchases (inventory), SKU details,
 * purchases and consumption. Purchases the store returns are checked through {@link Security#verifyPurchase}.
 *
 * The store is a host that is not rebuilt: {@link #startSetup} takes the stand-in standin.PlayStore where it would
 * bind the service, and every call below goes to it. One async operation (inventory, purchase, consume) runs at a
 * time; a second one throws {@link IabAsyncInProgressException}. Listeners are called on the main thread.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";

	/**
	 * Passed to every store call below.
	 */
	private static final int API_VERSION = 3;

	// Response codes of the store (BILLING_RESPONSE_RESULT_*)
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	// The helper's own result codes
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;
	public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

	// Keys of the store's bundles and intents
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

	// Item types
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	boolean mDebugLog = false;
	boolean mSetupDone = false;
	boolean mDisposed = false;
	/**
	 * Set by disposeWhenFinished and acted on by flagEndAsync.
	 */
	boolean mDisposeAfterAsync = false;
	boolean mSubscriptionsSupported = false;
	boolean mAsyncInProgress = false;
	/**
	 * Name of the running operation, used only in log and exception messages.
	 */
	String mAsyncOperation = "";
	/**
	 * Guards mAsyncInProgress, mAsyncOperation and mDisposeAfterAsync, so a start and an end
	 * cannot interleave.
	 */
	final Object mAsyncInProgressLock = new Object();

	Context mContext;
	/**
	 * Null until startSetup, and null again after dispose.
	 */
	PlayStore mService;
	/**
	 * Bound to the main looper, so posted listener calls run on the main thread. Listener calls
	 * made directly in launchPurchaseFlow and handleActivityResult run on the caller's thread
	 * instead.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * The three purchase fields are set by launchPurchaseFlow and read by handleActivityResult; a
	 * non-null mPurchaseListener marks a purchase waiting for its result.
	 */
	int mRequestCode;
	String mPurchasingItemType;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** Thrown when an async operation is asked for while another one runs. */
	public static class IabAsyncInProgressException extends Exception {
		private static final long serialVersionUID = 1L;

		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	public IabHelper(Context ctx) {
		// Keeps the application context, so the helper never holds on to the activity it was
		// created from.
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public boolean isSetupDone() {
		return mSetupDone;
	}

	/**
	 * Connects to the store and checks that billing (and subscriptions) are supported; the listener gets the result
	 * on the main thread.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		checkNotDisposed();
		// Setup runs once per helper; a disposed helper already fails at checkNotDisposed.
		if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");

		logDebug("Starting in-app billing setup.");
		// The store's service is not bound: its stand-in answers in its place.
		mService = new PlayStore(mContext);
		// The check runs later on the main thread, so the listener is never called from inside
		// startSetup, and a dispose in between means no result is reported.
		mHandler.post(() -> {
			if (mDisposed) return;
			String packageName = mContext.getPackageName();
			// In-app billing is required: any other answer ends setup with that code and leaves
			// mSetupDone false.
			int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				if (listener != null) listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
				return;
			}
			// Subscriptions are optional; the answer only sets the flag that launchPurchaseFlow
			// and queryInventory read.
			mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
			mSetupDone = true;
			if (listener != null) listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
		});
	}

	/**
	 * Clears the store and any pending purchase listener. After this, checkNotDisposed makes every
	 * public operation throw, and the running threads skip their callbacks.
	 */
	public void dispose() {
		logDebug("Disposing.");
		mSetupDone = false;
		mDisposed = true;
		mService = null;
		mPurchaseListener = null;
	}

	/** Disposes now, or when the running async operation ends. */
	public void disposeWhenFinished() {
		// The flag is read under the same lock flagEndAsync takes, so an operation ending at this
		// moment cannot miss the request to dispose.
		synchronized (mAsyncInProgressLock) {
			if (mAsyncInProgress) {
				logDebug("Will dispose after async operation finishes.");
				mDisposeAfterAsync = true;
				return;
			}
		}
		dispose();
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
			throws IabAsyncInProgressException {
		// Defaults the item type to "inapp".
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
			throws IabAsyncInProgressException {
		launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
	}

	/**
	 * Asks the store for the buy intent and starts it; the store's answer comes back through
	 * {@link #handleActivityResult}. When the store refuses at once (for example RESPONSE_CODE 1, cancelled), the
	 * listener gets that code and no purchase.
	 */
	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
			throws IabAsyncInProgressException {
		checkNotDisposed();
		checkSetupDone("launchPurchaseFlow");
		// The flag is set before any check, so every early return below must call flagEndAsync;
		// otherwise the next operation would throw IabAsyncInProgressException.
		flagStartAsync("launchPurchaseFlow");

		if (itemType.equals(ITEM_TYPE_SUBS) && !mSubscriptionsSupported) {
			flagEndAsync();
			if (listener != null) listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."), null);
			return;
		}

		logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
		// extraData is handed to the store with the buy request.
		Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
		int response = getResponseCodeFromBundle(buyIntentBundle);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			logDebug("Unable to buy item, response: " + response);
			flagEndAsync();
			if (listener != null) listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
			return;
		}

		// On success the bundle carries the PendingIntent under BUY_INTENT.
		PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
		// Stored before the intent starts, because the result can only be matched through these
		// fields. The async flag stays set until handleActivityResult.
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		mPurchasingItemType = itemType;
		try {
			// The store's answer arrives in the activity's onActivityResult with this requestCode,
			// which has to be forwarded to handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (SendIntentException e) {
			flagEndAsync();
			// Clearing the listener makes a later result with the same request code return false.
			mPurchaseListener = null;
			if (listener != null) listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
	}

	/**
	 * Takes the store's answer to a purchase from the activity result. Returns false when the result is not the
	 * purchase's. A bought item is checked through {@link Security#verifyPurchase} on a thread of its own before
	 * the listener gets it.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes, or with no purchase pending, are left to the caller and
		// change no state.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;

		checkNotDisposed();
		checkSetupDone("handleActivityResult");
		// The purchase operation ends here, before verification, so another operation may start
		// while the purchase is being checked.
		flagEndAsync();

		final OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared first, so a repeated result for this request returns false.
		mPurchaseListener = null;

		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}

		// A missing RESPONSE_CODE counts as OK.
		int responseCode = getResponseCodeFromIntent(data);
		final String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		final String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

		// RESULT_OK with code 0 goes on to verification; RESULT_OK with any other code reports
		// that code; RESULT_CANCELED reports 1; any other result code reports
		// IABHELPER_UNKNOWN_PURCHASE_RESPONSE.
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			logDebug("Successful resultcode from purchase activity.");
			if (purchaseData == null || dataSignature == null) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature"), null);
				return true;
			}
			final Purchase purchase;
			try {
				// Parsed with the item type stored by launchPurchaseFlow.
				purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			// The listener always gets the parsed purchase, even when verification fails, so it
			// must check the IabResult before granting anything.
			new Thread(() -> {
				IabResult result;
				try {
					result = Security.verifyPurchase(purchaseData, dataSignature, purchase.getSku());
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to verify purchase data.");
				}
				final IabResult r = result;
				mHandler.post(() -> listener.onIabPurchaseFinished(r, purchase));
			}).start();
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchashing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	/**
	 * The owned purchases ("inapp", and "subs" when supported), each checked through {@link Security#verifyPurchase};
	 * the listener gets them on the main thread.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		checkNotDisposed();
		checkSetupDone("queryInventory");
		// "refresh inventory" is the name a second call sees in its IabAsyncInProgressException
		// message.
		flagStartAsync("refresh inventory");
		new Thread(() -> {
			IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
			Inventory inv = null;
			try {
				// On failure the exception's result is reported and inv stays null.
				inv = queryInventory();
			} catch (IabException ex) {
				result = ex.getResult();
			}
			// The flag is cleared before the callback is posted, so the listener can start the
			// next operation, such as consumeAsync, from inside its callback.
			flagEndAsync();
			final IabResult r = result;
			final Inventory i = inv;
			// Once disposed, no callback is posted.
			if (!mDisposed && listener != null) {
				mHandler.post(() -> listener.onQueryInventoryFinished(r, i));
			}
		}).start();
	}

	/** The store's details of the given "inapp" skus. Blocks: not for the main thread. */
	public Inventory getSKUDetails(List<String> skus) throws IabException {
		checkNotDisposed();
		checkSetupDone("getSKUDetails");
		Inventory inv = new Inventory();
		Bundle querySkus = new Bundle();
		// The skus are copied into an ArrayList because the Bundle takes only that type.
		querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(skus));
		Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
		if (!skuDetails.containsKey(RESPONSE_GET_SKU_DETAILS_LIST)) {
			int response = getResponseCodeFromBundle(skuDetails);
			// A bundle with no details list fails with its own code, or with
			// IABHELPER_BAD_RESPONSE when that code is OK or absent.
			throw new IabException(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE,
					"Error refreshing inventory (querying prices of items).");
		}
		try {
			// One detail that fails to parse fails the whole query.
			for (String json : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
				inv.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
			}
		} catch (JSONException e) {
			throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
		}
		return inv;
	}

	/** Consumes an owned purchase at the store. Blocks: not for the main thread. */
	public void consume(Purchase itemInfo) throws IabException {
		checkNotDisposed();
		checkSetupDone("consume");
		// Does not set the async flag, so it can run inside consumeAsync's thread.
		String token = itemInfo.getToken();
		String sku = itemInfo.getSku();
		// A null or empty token fails before the store is called.
		if (TextUtils.isEmpty(token)) {
			throw new IabException(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + sku + " " + itemInfo);
		}
		logDebug("Consuming sku: " + sku + ", token: " + token);
		int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			throw new IabException(response, "Error consuming sku " + sku);
		}
		logDebug("Successfully consumed sku: " + sku);
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		checkNotDisposed();
		checkSetupDone("consume");
		flagStartAsync("consume");
		new Thread(() -> {
			// The success result is replaced by the exception's result when consume throws.
			IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
			try {
				consume(purchase);
			} catch (IabException ex) {
				result = ex.getResult();
			}
			// Cleared before the callback, as in queryInventoryAsync.
			flagEndAsync();
			final IabResult r = result;
			if (!mDisposed && listener != null) {
				mHandler.post(() -> listener.onConsumeFinished(purchase, r));
			}
		}).start();
	}

	/** Ends the running async operation (and disposes when that was asked for meanwhile). */
	public void flagEndAsync() {
		synchronized (mAsyncInProgressLock) {
			logDebug("Ending async operation: " + mAsyncOperation);
			// Calling this when no operation runs is harmless: it only resets the flag.
			mAsyncOperation = "";
			mAsyncInProgress = false;
			if (mDisposeAfterAsync) {
				// mDisposeAfterAsync is never reset, but dispose has already made the helper
				// unusable.
				dispose();
			}
		}
	}

	void flagStartAsync(String operation) throws IabAsyncInProgressException {
		synchronized (mAsyncInProgressLock) {
			// For example, a consumeAsync during an inventory refresh throws, naming "consume" and
			// "refresh inventory".
			if (mAsyncInProgress) {
				throw new IabAsyncInProgressException("Can't start async operation (" + operation
						+ ") because another async operation (" + mAsyncOperation + ") is in progress.");
			}
			mAsyncOperation = operation;
			mAsyncInProgress = true;
			logDebug("Starting async operation: " + operation);
		}
	}

	/**
	 * Fills one Inventory with "inapp" purchases and then, when supported, "subs". The first
	 * non-OK code, including IABHELPER_VERIFICATION_FAILED, throws, so no partial inventory is
	 * returned.
	 */
	Inventory queryInventory() throws IabException {
		Inventory inv = new Inventory();
		try {
			int r = queryPurchases(inv, ITEM_TYPE_INAPP);
			if (r != BILLING_RESPONSE_RESULT_OK) {
				throw new IabException(r, "Error refreshing inventory (querying owned items).");
			}
			if (mSubscriptionsSupported) {
				r = queryPurchases(inv, ITEM_TYPE_SUBS);
				if (r != BILLING_RESPONSE_RESULT_OK) {
					throw new IabException(r, "Error refreshing inventory (querying owned subscriptions).");
				}
			}
		} catch (JSONException e) {
			throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
		}
		return inv;
	}

	/**
	 * Pages through the store's owned items with the continuation token. A purchase that fails
	 * verification is left out, but the rest are still added. For example, a page of 3 with one
	 * failing adds 2, and an empty token then ends the loop with IABHELPER_VERIFICATION_FAILED.
	 */
	int queryPurchases(Inventory inv, String itemType) throws JSONException {
		boolean verificationFailed = false;
		String continueToken = null;
		do {
			Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
			int response = getResponseCodeFromBundle(ownedItems);
			if (response != BILLING_RESPONSE_RESULT_OK) return response;
			// All three lists must be present; they are read in parallel by index.
			if (!ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST) || !ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
					|| !ownedItems.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
				return IABHELPER_BAD_RESPONSE;
			}
			ArrayList<String> ownedSkus = ownedItems.getStringArrayList(RESPONSE_INAPP_ITEM_LIST);
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			for (int i = 0; i < purchaseDataList.size(); i++) {
				String purchaseData = purchaseDataList.get(i);
				String signature = signatureList.get(i);
				if (Security.verifyPurchase(purchaseData, signature, ownedSkus.get(i)).isSuccess()) {
					inv.addPurchase(new Purchase(itemType, purchaseData, signature));
				} else {
					logDebug("Purchase signature verification FAILED. Not adding item: " + ownedSkus.get(i));
					verificationFailed = true;
				}
			}
			// A null or empty token means this was the last page.
			continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
		} while (!TextUtils.isEmpty(continueToken));
		return verificationFailed ? IABHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK;
	}

	/** RESPONSE_CODE of a bundle; absent counts as OK (the store may send it as int or long). */
	int getResponseCodeFromBundle(Bundle b) {
		Object o = b.get(RESPONSE_CODE);
		// Number covers both Integer and Long; a value of any other type throws
		// ClassCastException.
		return o == null ? BILLING_RESPONSE_RESULT_OK : ((Number) o).intValue();
	}

	int getResponseCodeFromIntent(Intent i) {
		// An intent with no extras counts as OK.
		Object o = i.getExtras() == null ? null : i.getExtras().get(RESPONSE_CODE);
		return o == null ? BILLING_RESPONSE_RESULT_OK : ((Number) o).intValue();
	}

	void checkNotDisposed() {
		if (mDisposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
	}

	void checkSetupDone(String operation) {
		if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
	}

	void logDebug(String msg) {
		if (mDebugLog) DebugManager.printLog(TAG, msg);
	}
}
