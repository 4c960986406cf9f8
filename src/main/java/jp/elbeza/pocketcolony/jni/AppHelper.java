/*
 * Bridges the native layer and Java-side app state. The public setters pass login and auth header
 * data into native code, getNetworkStatus reports connectivity as an int code, and the Adjust
 * methods send tracking events on the UI thread. The package-private statics read and write login
 * data, header values, ids and tokens kept in preferences, PocketColonyDirector and
 * CommonServiceLocator, and most getters return an empty string instead of null.
 */
package jp.elbeza.pocketcolony.jni;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.model.AppInfo;
import jp.elbeza.pocketcolony.common.model.Header;
import jp.elbeza.pocketcolony.common.util.CommonServiceLocator;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;

public class AppHelper {
	//ネットワークのステータス。
	//Not Reachable
	public static final int kNetwork_Status_NotReachable = 0;
	//WIFIリーチャブル
	public static final int kNetwork_Status_WIFI = 1;
	//Cellularリーチャブル
	public static final int kNetwork_Status_WWAN = 2;
	//まだ判定できていない
	public static final int kNetwork_Status_Unknown = 1001;

	/* login data */
	public static void setLoginData(String sessionid, String idSource, String serverToken, int mid) {
		// Forwards straight to native code; the Java side keeps no copy of these values.
		nativeSetLoginData(sessionid, idSource, serverToken, mid);
	}

	/**
	 * ヘッダデータを設定
	 * @param cheader
	 * @param ktime
	 * @param xMid
	 * @param userkey
	 */
	public static void setAuthHeaderData(String cheader, String ktime, String xMid, String userkey) {
		nativeSetAuthHeaderData(cheader, ktime, xMid, userkey);
	}

	/**
	 * ネットワークのステータスを判定する
	 * @return ステータス情報。
	 */
	public static int getNetworkStatus() {
		// Without an activity there is no context for the ConnectivityManager, so the status is
		// Unknown rather than NotReachable.
		if (JNIInterface.getActivity() == null)
			return kNetwork_Status_Unknown;

		int res;
		ConnectivityManager cm = (ConnectivityManager) JNIInterface.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

		// A null network and a network that is neither connected nor connecting both map to
		// NotReachable. Among connected networks, WiFi gives WIFI and every other type gives WWAN.
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			res = kNetwork_Status_NotReachable;
		} else if (info.isConnectedOrConnecting()) {

			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				res = kNetwork_Status_WIFI;
			} else {
				res = kNetwork_Status_WWAN;
			}
		} else {
			res = kNetwork_Status_NotReachable;
		}

		return res;
	}

	/**
	 * The mid must be set on the director before bindLoginInfo, because that call reads it back
	 * through getMyMid. The login id and password go to CommonServiceLocator, and only idSource is
	 * written to preferences here.
	 */
	static void saveLoginData(String sessionid, String idSource, String loginid, String password, String server_token, int mid) {
		ResourcesUtil.saveStringPreference("pk_id_source", idSource);
		PocketColonyDirector.getInstance().setMyMid(mid);
		PocketColonyDirector.getInstance().bindLoginInfo(server_token, PocketColonyDirector.getInstance().getMyMid(), sessionid);

		CommonServiceLocator.getInstance().setElbezaAccount(loginid, password);
	}

	/**
	 * Builds a JSON object by hand from the stored login state, with server_token always empty and
	 * a null login id sent as "". Example: login id "abc", id source "x" and mid 12 give
	 * {"loginid":"abc","idsource":"x","server_token":"","mid":12}.
	 */
	static String loadLoginData() {
		String loginId = PocketColonyDirector.getInstance().getLoginid();
		if (loginId == null) {
			loginId = "";
		}

		String idSource = ResourcesUtil.loadStringPreference("pk_id_source", "");
		String server_token = "";

		int mid = PocketColonyDirector.getInstance().getMyMid(true);

		StringBuffer buffer = new StringBuffer();

		buffer.append("{");
		buffer.append("\"loginid\":\"").append(loginId).append("\",");
		buffer.append("\"idsource\":\"").append(idSource).append("\",");
		buffer.append("\"server_token\":\"").append(server_token).append("\",");

		buffer.append("\"mid\":").append(mid).append("}");
		return buffer.toString();
	}

	/**
	 * The four header getters read values from the config object and fall back to "" when a key is
	 * absent.
	 */
	static String getCHeader() {
		return CommonServiceLocator.getInstance().getConfig().getString("cheader", "");
	}

	static String getKTime() {
		return CommonServiceLocator.getInstance().getConfig().getString("ktime", "");
	}

	static String getXMid() {
		return CommonServiceLocator.getInstance().getConfig().getString("xmid", "");
	}

	static String getUserKey() {
		return CommonServiceLocator.getInstance().getConfig().getString("userkey", "");
	}

	static void resetHeaderData() {
		CommonServiceLocator.getInstance().resetHeaderData();
	}

	/**
	 * Locks the shared AppInfo so that setting the header and binding it in CommonServiceLocator
	 * happen together for any other code that synchronizes on the same object.
	 */
	static void saveHeaderData(String cheader, String ktime, String xMid, String userkey) {
		AppInfo info = CommonServiceLocator.getInstance().getAppInfo();
		synchronized (info) {
			Header header = new Header(xMid, ktime, cheader, userkey);
			info.setHeader(header);
			CommonServiceLocator.getInstance().bindHeaderData(header);
		}
	}

	static String getCid() {
		String id = CommonServiceLocator.getInstance().getCID();
		if (id == null) {
			id = "";
		}
		return id;
	}

	static String getCpw() {
		String cpw = CommonServiceLocator.getInstance().getCPW();
		if (cpw == null) {
			cpw = "";
		}
		return cpw;
	}

	static String getDeviceToken() {
		return ResourcesUtil.loadStringPreference("ba_s_fcm_token", "");
	}

	static String getAdvertisingId() {
		String id = CommonServiceLocator.getInstance().getAdvertisingId();
		if (id == null) {
			id = "";
		}
		return id;
	}


	/**
	 * Stores the cheader value as the last login environment; getLastLoginEnv returns "" until
	 * this has been called once.
	 */
	static void setLastLoginEnv(String cheader) {
		ResourcesUtil.saveStringPreference("LAST_LOGIN_ENV_KEY", cheader);
	}

	static String getLastLoginEnv() {
		return ResourcesUtil.loadStringPreference("LAST_LOGIN_ENV_KEY", "");
	}

	/**
	 * Passes empty page fields, which the longer overload leaves out, because it adds only
	 * non-null, non-empty values as callback parameters.
	 */
	public static void callAdjustSdkEvent(final String inName, final String inUcid, final String inMyCode) {
		callAdjustSdkEvent(inName, inUcid, inMyCode, "", "", "");
	}

	public static void callAdjustSdkEvent(final String inName, final String inUcid, final String inMyCode, final String inPage, final String inPageReferer, final String inPageParam) {
		// Runs on the UI thread, and any exception is caught and printed so that a tracking
		// failure does not reach the caller.
		JNIInterface.runSafeOnUiThread(() -> {
			try {
				DebugManager.printLog("AppHelper::callAdjustSdkEvent");

				AdjustEvent adjustEvent = new AdjustEvent(inName);
				if (inMyCode != null && inMyCode.length() > 0) {
					adjustEvent.addCallbackParameter("mycode", inMyCode);
				}
				if (inUcid != null && inUcid.length() > 0) {
					adjustEvent.addCallbackParameter("ucid", inUcid);
				}
				if (inPage != null && inPage.length() > 0) {
					adjustEvent.addCallbackParameter("page", inPage);
				}
				if (inPageReferer != null && inPageReferer.length() > 0) {
					adjustEvent.addCallbackParameter("page_referer", inPageReferer);
				}
				if (inPageParam != null && inPageParam.length() > 0) {
					adjustEvent.addCallbackParameter("page_param", inPageParam);
				}

				Adjust.trackEvent(adjustEvent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	public static void callAdjustSdkRevenueEvent(final String inName, final String inUcid, final String inMyCode, final double inRevenue, final String inCurrency) {
		JNIInterface.runSafeOnUiThread(() -> {
			try {
				DebugManager.printLog("AppHelper::callAdjustSdkCurrencyEvent");

				AdjustEvent adjustEvent = new AdjustEvent(inName);
				// A null currency becomes "JPY", while an empty string is passed through as given.
				adjustEvent.setRevenue(inRevenue, inCurrency != null ? inCurrency : "JPY");
				if (inMyCode != null && inMyCode.length() > 0) {
					adjustEvent.addCallbackParameter("mycode", inMyCode);
				}
				if (inUcid != null && inUcid.length() > 0) {
					adjustEvent.addCallbackParameter("ucid", inUcid);
				}

				Adjust.trackEvent(adjustEvent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	/**
	 * Implemented in native code; setLoginData and setAuthHeaderData are the Java entry points
	 * that call these.
	 */
	private native static void nativeSetLoginData(String sessionid, String idSource, String serverToken, int mid);

	private native static void nativeSetAuthHeaderData(String cheader, String ktime, String xMid, String userkey);
}
