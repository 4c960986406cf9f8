/*
 * Contract for building a paid-version intent and an update intent.
 */
package jp.elbeza.pocketcolony.common.service;

import android.content.Intent;

public interface MarketIService {

	public Intent getMarketPaidIntent();
	public Intent getMarketUpdateIntent();
}
