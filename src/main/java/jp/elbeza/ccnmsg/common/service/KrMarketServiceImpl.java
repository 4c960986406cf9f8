package jp.elbeza.ccnmsg.common.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.ccnmsg.base.CmsgVariables;
import jp.elbeza.ccnmsg.common.model.CmsgVersion;

/** market service interface implementation class **/
public class KrMarketServiceImpl implements MarketIService {
	private CmsgVersion version;
	private Activity activity;

	public KrMarketServiceImpl(Activity activity) {
		this.activity = activity;
		this.version = CmsgServiceLocator.getInstance().getVersion();
	}

	/**
	 * paid version intent when this app is the free one
	 */
	@Override
	public Intent getMarketPaidIntent() {
		if (CmsgVariables.APPFREE)
			return getMarketUpdateIntent(true);
		else
			return getMarketUpdateIntent(false);
	}

	@Override
	public Intent getMarketUpdateIntent() {
		return getMarketUpdateIntent(false);
	}

	private Intent getMarketUpdateIntent(boolean freeFlag) {

		Intent intent = null;
		try {

			String MARKET_APPID_1 = freeFlag ? CmsgVariables.MARKET_PAID_APPID_1 : CmsgVariables.MARKET_APPID_1;
			String MARKET_APPID_2 = freeFlag ? CmsgVariables.MARKET_PAID_APPID_2 : CmsgVariables.MARKET_APPID_2;

			switch (CmsgVariables.MARKETID) {
				case 1: // google market
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=" + MARKET_APPID_1));
					break;
				case 31: // skt oneStore
					intent = new Intent();
					// The command is "PRODUCT_UPDATE/", then the first app id with every "OA"
					// replaced by "00", then "/0".
					String cmd = "PRODUCT_UPDATE/" + MARKET_APPID_1.replaceAll("OA", "00") + "/0";
					intent.addFlags(0x00400000/* FLAG_ACTIVITY_BROUGHT_TO_FRONT */);
					intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
					intent.setAction("COLLAB_ACTION");
					intent.putExtra("com.skt.skaf.COL.URI", cmd.getBytes());
					intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
					break;
				default:
					break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return intent;
	}

}
