/*
 * Returns a new KrMarketServiceImpl for the activity on every call.
 */
package jp.elbeza.pocketcolony.common.service;

import android.app.Activity;

public class MarketFactory {

	public static MarketIService getMarketService(Activity activity) {
		return new KrMarketServiceImpl(activity);
	}
}
