/*
 * One eager singleton holds state shared across the app. onCreateApplication fills the static
 * Variables, AppInfo and the SharedPreferences file that every later setting method reads. Login
 * lives in two places: the header, in AppInfo and the preferences, and a LOGIN flag in the
 * in-memory globalData map; resetHeaderData clears both. Settings writes go through commit. The
 * server hosts and device flags are set by bindServerHost and checkModifiedDevice and read back by
 * HttpUtils and callers.
 */
package jp.elbeza.pocketcolony.common.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.Variables;
import jp.elbeza.pocketcolony.common.model.AppInfo;
import jp.elbeza.pocketcolony.common.model.Header;
import jp.elbeza.pocketcolony.common.security.CryptUtil;
import jp.elbeza.pocketcolony.service.logging.LoggingThread;

/**
 * App-wide state below the game's ServiceLocator: the application, its version and login header
 * (AppInfo), the saved settings (getConfig), the account, the server hosts and device checks.
 * setApplication and onCreateApplication must run before the rest.
 */
public class CommonServiceLocator {

	/**
	 * Created when the class loads, so getInstance never returns null, even before any setup has
	 * run.
	 */
	private static final CommonServiceLocator instance = new CommonServiceLocator();

	private Application application;
	private SharedPreferences config;
	private AppInfo appInfo = new AppInfo();
	/**
	 * Kept in memory only: it holds the LOGIN flag and the resource entries put by
	 * onCreateApplication, and is lost when the process ends.
	 */
	private final Map<Object, Object> globalData = new HashMap<Object, Object>();
	private String userAgent = "";
	private String advertisingId;
	private boolean modifiedDevice;
	private boolean modifiedEmulatorDevice;

	/** bill hosts from the version info (host[:port]); HttpUtils uses RPC hosts while they are empty */
	String billHost;
	String billSslHost;

	private CommonServiceLocator() {
	}

	public static CommonServiceLocator getInstance() {
		return instance;
	}

	public Application getApplication() {
		return application;
	}

	public void setApplication(Application application) {
		this.application = application;
	}

	/**
	 * Reads the app's ids, its version and the saved login header, and puts the resource ids the
	 * common screens read through getData.
	 */
	public void onCreateApplication(String appid, String phase, String marketid, String marketAppid1) {
		// A non-numeric appid or marketid throws NumberFormatException out of this method before
		// config is assigned.
		Variables.APPID = Integer.parseInt(appid);
		Variables.PHASE = phase;
		Variables.MARKETID = Integer.parseInt(marketid);
		Variables.MARKET_APPID_1 = marketAppid1;
		if (Variables.MARKET_APPID_1 == null || "".equals(Variables.MARKET_APPID_1)) {
			Variables.MARKET_APPID_1 = application.getPackageName();
		}

		// Every settings method reads this file, so they all need this line to have run first.
		config = application.getSharedPreferences("PocketColonyConfig", Context.MODE_PRIVATE);

		appInfo.appId = Variables.APPID;
		try {
			PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
			appInfo.versionName = packageInfo.versionName;
			// A failed package lookup is only printed, leaving the AppInfo version fields as they
			// were.
			appInfo.clientVersionCode = packageInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// the parent of the external cache dir, e.g. ".../Android/data/<pkg>"
		File dir = application.getExternalCacheDir();
		// getExternalCacheDir returns null when no external storage is available, and the path is
		// then left unset.
		if (dir != null) {
			appInfo.setExternalPath(dir.getParentFile().getAbsolutePath());
		}

		String cheader = config.getString("cheader", null);
		String ktime = config.getString("ktime", null);
		String xmid = config.getString("xmid", null);
		String userkey = config.getString("userkey", null);
		// The header is restored only when all four parts were saved; a partial set leaves AppInfo
		// without a header.
		if (cheader != null && ktime != null && xmid != null && userkey != null) {
			appInfo.setHeader(new Header(xmid, ktime, cheader, userkey));
		}

		// The common screens look up their resources by these string keys. The last two entries
		// store the text itself, not a resource id.
		putData("R.string.common_version_network_notconnected", R.string.common_version_network_notconnected);
		putData("R.layout.common_version_dialog", R.layout.common_version_dialog);
		putData("R.id.common_btn_update", R.id.common_btn_update);
		putData("R.id.common_btn_cancel", R.id.common_btn_cancel);
		putData("R.id.common_version_title", R.id.common_version_title);
		putData("R.id.common_version_txt", R.id.common_version_txt);
		putData("R.string.common_btn_update", R.string.common_btn_update);
		putData("R.string.common_btn_cancel", R.string.common_btn_cancel);
		putData("R.string.l_confirm", R.string.l_confirm);
		putData("R.string.common_min_version_check_title", application.getString(R.string.common_min_version_check_title));
		putData("R.string.common_min_version_confirm_app", application.getString(R.string.common_min_version_confirm_app));

		// the advertising id is asked for off the main thread and is null until it answers
		new Thread() {
			@Override
			public void run() {
				try {
					advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(application).getId();
				} catch (Exception e) {
					// Any failure in the lookup leaves the id null.
					advertisingId = null;
				}
			}
		}.start();
	}

	public void onTerminateApplication() {
	}

	/**
	 * "<app name> <versionName>[<versionCode>] (<device>; <release>; <locale>)"
	 */
	public void bindUserAgent(String appName) {
		try {
			// For example "Game 1.2[12] (dev; 9; en_US)". Any exception, such as application still
			// being null, leaves an empty agent.
			userAgent = appName + " " + appInfo.versionName + "[" + appInfo.clientVersionCode + "] (" + Build.DEVICE + "; "
					+ Build.VERSION.RELEASE + "; " + application.getResources().getConfiguration().locale + ")";
		} catch (Exception e) {
			userAgent = "";
		}
	}

	public String getUserAgent() {
		return userAgent;
	}

	/**
	 * Hosts from the version info's URLs ("http://host[:port]"): the RPC and bill hosts are kept
	 * without their scheme, as Variables holds them; an empty URL leaves the host as it is.
	 */
	public void bindServerHost(String rpcUrl, String rpcSslUrl, String billUrl, String billSslUrl, String downloadUrl,
			String websocketUrl, boolean websocketActive) {
		if (!CommonUtil.isEmptyString(rpcUrl)) {
			Variables.RPC_HOST = toHost(rpcUrl);
		}
		if (!CommonUtil.isEmptyString(rpcSslUrl)) {
			Variables.RPC_SSLHOST = toHost(rpcSslUrl);
		}
		if (!CommonUtil.isEmptyString(billUrl)) {
			billHost = toHost(billUrl);
		}
		if (!CommonUtil.isEmptyString(billSslUrl)) {
			billSslHost = toHost(billSslUrl);
		}
		if (!CommonUtil.isEmptyString(websocketUrl)) {
			Variables.WEBSOCKET_URL = websocketUrl;
		}
		// websocketActive is applied on every call, unlike the URLs, so false here turns the
		// WebSocket off even when no URL was given.
		Variables.WEBSOCKET_ACTIVE = websocketActive;
	}

	/** "http://host:port/" gives "host:port" */
	private static String toHost(String url) {
		String host = url.replaceFirst("^[A-Za-z]+://", "");
		return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public SharedPreferences getConfig() {
		return config;
	}

	/**
	 * Only mobile and Wi-Fi networks count.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager conMan = (ConnectivityManager) application.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network3g = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo networkWifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// && binds tighter than ||, so this reads as mobile connected or Wi-Fi connected; a null
		// NetworkInfo for a type counts as not connected.
		return network3g != null && network3g.isConnected() || networkWifi != null && networkWifi.isConnected();
	}

	public void putData(Object key, Object value) {
		globalData.put(key, value);
	}

	public Object getData(Object key) {
		return globalData.get(key);
	}

	/**
	 * commit writes synchronously, and any exception is dropped, so callers are never told whether
	 * a setting was saved.
	 */
	private void commit(SharedPreferences.Editor editor) {
		try {
			editor.commit();
		} catch (Exception e) {
		}
	}

	public void doSuccessLogin() {
		putData("LOGIN", true);
	}

	/**
	 * True after doSuccessLogin in this run, until logout or a header reset.
	 */
	public boolean isLogined() {
		// The flag is absent before doSuccessLogin, and the null check keeps the unboxing from
		// throwing.
		Boolean flag = (Boolean) getData("LOGIN");
		return flag != null && flag;
	}

	/**
	 * Forgets the header and the account.
	 */
	public void doLogout() {
		// Clearing the header also removes the LOGIN flag. The autologin choice is left as it was.
		resetHeaderData();
		SharedPreferences.Editor editor = config.edit();
		editor.remove("cid");
		editor.remove("cpw");
		commit(editor);
	}

	public boolean isSupportAutoLogin() {
		// Only the exact string "Y" counts; a missing key or "N" gives false.
		return "Y".equals(config.getString("autologin", null));
	}

	public void setSupportAutoLogin(boolean flag) {
		SharedPreferences.Editor editor = config.edit();
		editor.putString("autologin", flag ? "Y" : "N");
		commit(editor);
	}

	public void setElbezaAccount(String id, String password) {
		SharedPreferences.Editor editor = config.edit();
		editor.putString("cid", id);
		editor.putString("cpw", password);
		commit(editor);
	}

	/**
	 * Saves the account and whether it logs in by itself next time.
	 */
	public void bindElbezaAccount(String id, String password, boolean supportAutoLogin) {
		setElbezaAccount(id, password);
		setSupportAutoLogin(supportAutoLogin);
	}

	public String getCID() {
		return config.getString("cid", null);
	}

	public String getCPW() {
		return config.getString("cpw", null);
	}

	/**
	 * Saves the login header; AppInfo holds it for this run (AppHelper sets both).
	 */
	public synchronized void bindHeaderData(Header header) {
		// Leaves AppInfo and the LOGIN flag untouched. It is synchronized like resetHeaderData, so
		// a save and a reset never mix their edits.
		SharedPreferences.Editor editor = config.edit();
		editor.putString("cheader", header.getEncryptCheader());
		editor.putString("ktime", header.getEncryptKtime());
		editor.putString("xmid", header.getEncryptMid());
		editor.putString("userkey", header.getUserkey());
		commit(editor);
	}

	/**
	 * Forgets the login header, saved and in AppInfo, and the login of this run.
	 */
	public synchronized void resetHeaderData() {
		appInfo.setHeader(null);
		SharedPreferences.Editor editor = config.edit();
		editor.remove("cheader");
		editor.remove("ktime");
		editor.remove("xmid");
		editor.remove("userkey");
		commit(editor);
		globalData.remove("LOGIN");
	}

	/**
	 * MD5 of the device's ANDROID_ID, made once and saved under "ucid".
	 */
	public String getUcid() {
		// The first call computes and saves the value. Later calls return the saved one, so it
		// stays fixed across runs even if ANDROID_ID changes.
		String result = config.getString("ucid", null);
		if (result == null) {
			String androidId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
			result = CryptUtil.MD5(androidId == null ? "" : androidId);
			SharedPreferences.Editor editor = config.edit();
			editor.putString("ucid", result);
			commit(editor);
		}
		return result;
	}

	/**
	 * "<millis>_<uuid without dashes>", made once for this install and saved under "apuuid".
	 */
	public String getAppUUID() {
		String result = config.getString("apuuid", null);
		if (result == null) {
			// The UUID's 36 characters lose their four dashes, leaving 32 hex digits after the
			// underscore.
			result = System.currentTimeMillis() + "_" + UUID.randomUUID().toString().replaceAll("-", "");
			SharedPreferences.Editor editor = config.edit();
			editor.putString("apuuid", result);
			commit(editor);
		}
		return result;
	}

	public String getAdvertisingId() {
		return advertisingId;
	}

	/**
	 * Rooted: an su binary in one of the usual places. Emulator: the build's fingerprint or model
	 * says so.
	 */
	public void checkModifiedDevice() {
		// Both flags are recomputed on every call and stay false until this has run once.
		modifiedDevice = false;
		for (String path : new String[] { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
				"/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su" }) {
			// The first su path found is enough; only the file's existence is checked.
			if (new File(path).exists()) {
				modifiedDevice = true;
				break;
			}
		}
		// String.valueOf turns a null build field into "null", so the checks below never
		// dereference null.
		String fingerprint = String.valueOf(Build.FINGERPRINT);
		String model = String.valueOf(Build.MODEL);
		modifiedEmulatorDevice = fingerprint.startsWith("generic") || fingerprint.contains("emulator")
				|| model.contains("Emulator") || model.contains("Android SDK built for");
	}

	public boolean isModifiedDevice() {
		return modifiedDevice;
	}

	public boolean isModifiedEmulaorDevice() {
		return modifiedEmulatorDevice;
	}

	/**
	 * The saved sort choice, or 0 when none was saved.
	 */
	public int getOrderCriteriaIndex() {
		return config.getInt("order_criteria_index", 0);
	}

	public void setOrderCriteriaIndex(int index) {
		SharedPreferences.Editor editor = config.edit();
		editor.putInt("order_criteria_index", index);
		commit(editor);
	}

	/**
	 * Kept under its own key, apart from the general sort choice, and also 0 by default.
	 */
	public int getOrderCriteriaIndexFriendsOnly() {
		return config.getInt("order_criteria_index_friends_only", 0);
	}

	public void setOrderCriteriaIndexFriendsOnly(int index) {
		SharedPreferences.Editor editor = config.edit();
		editor.putInt("order_criteria_index_friends_only", index);
		commit(editor);
	}

	/**
	 * Sends the logout log (mid, the page or error code, cheader) without waiting for it.
	 */
	public void sendLogoutLog(int pageId) {
		LoggingThread thread = new LoggingThread(LoggingThread.MOUDLE_LOGOUT_LOGGING);
		Header header = appInfo.getHeader();
		thread.addParam("mid", PocketColonyDirector.getInstance().getMyMid());
		thread.addParam("ecode", pageId);
		// Without a header the cheader parameter is an empty string. The mid is read from the
		// director at the moment of the call.
		thread.addParam("cheader", header != null ? header.getEncryptCheader() : "");
		thread.start();
	}
}
