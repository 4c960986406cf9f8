package jp.elbeza.ccnmsg.common.service;

import android.content.Intent;

/**
 * Builds store intents. Callers must handle null, which the only implementation returns when no
 * store matches.
 */
public interface MarketIService {
	/**
	 * 내려받기 하는 유료 버전 Intent
	 */
	Intent getMarketPaidIntent();

	/**
	 * 내려 받기 업데이트
	 */
	Intent getMarketUpdateIntent();

}
