/*
 * Keeps two maps keyed by SKU, one for listed item details and one for owned purchases. The
 * package-private add methods fill them and the public getters read them, returning null for an
 * SKU that was never added.
 */
package jp.elbeza.pocketcolony.service.bill.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The items the store lists (SKU details) and the purchases it holds as owned.
 */
public class Inventory {
	Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }
	public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }
	public boolean hasDetails(String sku) { return mSkuMap.containsKey(sku); }

	/** The skus owned of one item type ("inapp" or "subs"). */
	public List<String> getAllOwnedSkus(String itemType) {
		List<String> result = new ArrayList<String>();
		for (Purchase p : mPurchaseMap.values()) {
			// The result's order follows HashMap iteration, not purchase order, so callers must
			// not rely on it.
			if (p.getItemType().equals(itemType)) result.add(p.getSku());
		}
		return result;
	}

	/**
	 * Adding a second entry with the same SKU replaces the first, so each SKU keeps only its
	 * latest details or purchase.
	 */
	void addSkuDetails(SkuDetails d) { mSkuMap.put(d.getSku(), d); }
	void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }
}
