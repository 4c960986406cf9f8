/*
 * Builds store intents for this app. The paid flag picks which pair of package ids to use, and
 * Variables.MARKETID picks the link format: 1 gives a market details URI with the package id, and
 * 2 gives a fixed web page. Any other market id, or any exception, gives null.
 */
package jp.elbeza.pocketcolony.common.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import jp.elbeza.pocketcolony.common.Variables;
import jp.elbeza.pocketcolony.common.model.AppInfo;
import jp.elbeza.pocketcolony.common.util.CommonServiceLocator;

public class KrMarketServiceImpl implements MarketIService {
	private Activity activity;
	private AppInfo appInfo;
	
	public KrMarketServiceImpl(Activity activity) {
		this.activity = activity;
		appInfo = CommonServiceLocator.getInstance().getAppInfo();
	}

	@Override
	public Intent getMarketPaidIntent() {
		Intent marketPaidIntent = null;

		// In the free build this points to the paid package ids; otherwise it is the same as the
		// update intent.
		if (Variables.APPFREE) {
			marketPaidIntent = getMarketUpdateIntent(true);
		} else {
			marketPaidIntent = getMarketUpdateIntent(false);
		}

		return marketPaidIntent;
	}

	@Override
	public Intent getMarketUpdateIntent() {
		return getMarketUpdateIntent(false);
	}
	
	private Intent getMarketUpdateIntent(boolean isPaid) {
		Intent marketUpdateIntent = null;
		try {
			String pkgName = null;
			String pkgName2 = null;
			if(isPaid) {
				pkgName = Variables.MARKET_PAID_APPID_1;
				pkgName2 = Variables.MARKET_PAID_APPID_2;
			}else{
				pkgName = Variables.MARKET_APPID_1;
				pkgName2 = Variables.MARKET_APPID_2;
			}
			switch (Variables.MARKETID) {
			// Google Play
			case 1:
				marketUpdateIntent = new Intent(Intent.ACTION_VIEW);
				// The URI ends with the first package id of the chosen pair.
				marketUpdateIntent.setData(Uri.parse("market://details?id=" + pkgName));
				break;
			// au Market
			case 2:
				marketUpdateIntent = new Intent(Intent.ACTION_VIEW);
				// A fixed page that ignores the package ids and the paid flag.
				marketUpdateIntent.setData(Uri.parse("http://pass.auone.jp/app/detail?app_id=9189400000001"));
				break;
			default:
				break;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		// Null when the market id is unknown; doUpdateAction then does nothing.
		return marketUpdateIntent;
	}

	
}
