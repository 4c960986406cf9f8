/*
 * Parses one store JSON entry into an SKU and a price and keeps the raw JSON for toString. A
 * malformed string makes the constructor throw JSONException.
 */
package jp.elbeza.pocketcolony.service.bill.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item's details as the store lists them (one entry of DETAILS_LIST).
 */
public class SkuDetails {
	String mItemType;
	String mSku;
	String mPrice;
	String mJson;

	public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
		mItemType = itemType;
		mJson = jsonSkuDetails;
		JSONObject o = new JSONObject(mJson);
		// optString yields an empty string when the key is absent, so a missing productId gives an
		// empty SKU rather than null.
		mSku = o.optString("productId");
		mPrice = o.optString("price");
	}

	public String getSku() { return mSku; }
	public String getPrice() { return mPrice; }

	@Override
	public String toString() { return "SkuDetails:" + mJson; }
}
