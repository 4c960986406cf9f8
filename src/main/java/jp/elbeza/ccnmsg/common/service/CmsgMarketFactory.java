/*
 * Always returns a new KrMarketServiceImpl bound to the given activity.
 */
package jp.elbeza.ccnmsg.common.service;

import android.app.Activity;

public class CmsgMarketFactory {

	public static MarketIService getMarketService(Activity activity) {
		return new KrMarketServiceImpl(activity);
	}

}
