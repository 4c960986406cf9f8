/*
 * Keeps the messaging state for the whole app in one singleton that is created as soon as the
 * class loads. That state covers server hosts and ids read from string resources, the version
 * record, the login status, and a private SharedPreferences file named CmsgConfig that stores
 * credentials, device ids and sync stamps. setApplication must run first, then
 * onCmsgCreateApplication_1, which loads the version, restores saved credentials and chooses the
 * first login status. startCmsg then acts on that status: it reruns the version check, starts the
 * registration chain (friend list, service token, member registration, friend upload), or opens
 * the tutorial or main screen. Worker threads report back through completion listeners that update
 * shared fields such as loginStatus, rpcStatus and the cached friend list.
 */
package jp.elbeza.ccnmsg.base;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import jp.elbeza.ccnmsg.activity.main.MainScreenWithPager;
import jp.elbeza.ccnmsg.activity.reg.CmsgTutorialActivity;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.common.CocoError;
import jp.elbeza.ccnmsg.common.DebugManager;
import jp.elbeza.ccnmsg.common.model.CmsgHeader;
import jp.elbeza.ccnmsg.common.model.CmsgJsonResultModel;
import jp.elbeza.ccnmsg.common.model.CmsgVersion;
import jp.elbeza.ccnmsg.common.security.CmsgAes128CryptUtil;
import jp.elbeza.ccnmsg.common.security.CmsgAesCryptUtil;
import jp.elbeza.ccnmsg.common.security.CmsgCryptUtil;
import jp.elbeza.ccnmsg.common.security.CmsgDesCryptUtil;
import jp.elbeza.ccnmsg.common.service.VersionCheckCompleteListener;
import jp.elbeza.ccnmsg.common.service.VersionCheckThread;
import jp.elbeza.ccnmsg.common.util.C2dmReceiver;
import jp.elbeza.ccnmsg.common.util.DateUtil;
import jp.elbeza.ccnmsg.common.util.LogUtil;
import jp.elbeza.ccnmsg.service.CmsgCompleteListener;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;
import jp.elbeza.ccnmsg.service.friends.CmsgFriendSocialM;
import jp.elbeza.ccnmsg.service.friends.CmsgFriendThread;
import jp.elbeza.ccnmsg.service.friends.CmsgUnuseFriendModel;
import jp.elbeza.ccnmsg.service.friends.FriendDataConstants;
import jp.elbeza.ccnmsg.service.friends.UpdateFriendModel;
import jp.elbeza.ccnmsg.service.push.CmsgPushLinkInfoModel;
import jp.elbeza.ccnmsg.service.registration.CMSGRegistData;
import jp.elbeza.ccnmsg.service.registration.ProfileData;
import jp.elbeza.ccnmsg.service.registration.RegistrationThread;
import jp.elbeza.ccnmsg.service.setting.CmsgSettingModel;
import jp.elbeza.ccnmsg.service.setting.SettingThread;
import jp.elbeza.ccnmsg.service.talk.TalkModels;
import jp.elbeza.ccnmsg.utility.DateFormatUtility;
import jp.elbeza.pocketcolony.PocketColonyApplication;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.service.friend.FriendSocialM;
import jp.elbeza.pocketcolony.service.friend.FriendThread;
import jp.elbeza.pocketcolony.service.social.HelperListThread;
import jp.elbeza.pocketcolony.service.startup.StartUpAuthM;
import jp.elbeza.pocketcolony.utility.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class CmsgServiceLocator {
    public static final String CMSG_STARTUP_BUNDLE_1_POKESHOT = "CMSG_1_POKESHOT";
    public static final String CMSG_STARTUP_BUNDLE_2_POKET_MID = "CMSG_2_POKETOMOMID";

    private static final String tag = CmsgServiceLocator.class.getSimpleName();

    /**
     * Set by CmsgDoChkRPC_URL_5; while it is false, startCmsg stops right after the ban check.
     */
    private boolean flag_cmsg_on = false;

    /**
     * Created when the class loads, so getInstance never returns null, but the object does nothing
     * useful until setApplication and onCmsgCreateApplication_1 have run.
     */
    public static final CmsgServiceLocator instance = new CmsgServiceLocator();
    public static final String DELIM = ";";

    /**
     * Default window for isDuplicateMessage(String): a second call for the same key within 3000 ms
     * counts as a duplicate.
     */
    private static final long DEF_INTERVAL_TIME = 3000; // 3 sec.

    /**
     * Stays empty until onCmsgCreateApplication_1 builds it, and is set back to empty if building
     * it throws.
     */
    private String userAgent = "";

    public static CmsgServiceLocator getInstance() {
        return instance;
    }

    private CmsgVersion version;

    private Application application;

    /**
     * In-memory key-value store behind putData, getData and removeData; it holds the LOGIN flag
     * and the start of the retry window used by retryReqHeader. It only exists after
     * onCmsgCreateApplication_1, so those accessors need that call first.
     */
    private Map globalData;

    /**
     * Counts header-error retries inside the current 10-minute window of retryReqHeader.
     */
    private int retryCnt;

    private CocoDirector mCocoDirector;
    private Map beans;
    /**
     * Private preference file CmsgConfig, opened in CmsgLoadMaster_2; every persisted flag,
     * credential, id and stamp in this class is read from and written to it.
     */
    private SharedPreferences config;

    /**
     * Listener from the most recent CmsgDoVersionCheck_6 call; a later call replaces it even while
     * a check is running, so the running check reports to the newer listener.
     */
    private LoginResultListener login_listener;

    private int errorCount;

    private int retryCount;

    public static interface LoginResultListener {
        void onLoginCompleted(LoginStatus loginStatus);
    }

    /**
     * WAITING marks a version check in flight, and while it is set CmsgDoVersionCheck_6 only swaps
     * the listener and returns.
     */
    public static enum RpcStatus {
        NORMAL, WAITING
    }

    /**
     * startCmsg acts only on CMSG_VERSION_CHK_FAILED (rerun the check), NEED_LOGIN (register) and
     * LOGGED_IN (open the screens); CMSG_VERSION_CHK_OK is only ever passed to listeners and never
     * stored in loginStatus.
     */
    public static enum LoginStatus {
        NEED_LOGIN, LOGGED_IN, LOGGED_IN_FIRST, NO_SUCH_USER, CMSG_VERSION_CHK_OK, CMSG_VERSION_CHK_FAILED, REG_ERROR
    }

    /**
     * Activity from the last startCmsg call; enterCmsg launches screens from it and does nothing
     * while it is null.
     */
    private Activity _starter = null;

    /**
     * Kept only for callers: bindCompleteDownloadFlag stores it, getCompleteDownloadFlag returns
     * it, and initCompleteDownloadFlag puts it back to 0.
     */
    private int completeDownloadFlag = 0;

    public void bindCompleteDownloadFlag(int completeDownloadFlag) {
        this.completeDownloadFlag = completeDownloadFlag;
    }

    public void initCompleteDownloadFlag() {
        this.completeDownloadFlag = 0;
    }

    public int getCompleteDownloadFlag()
    {
        return completeDownloadFlag;
    }

    /* check for uploading friendlist */
    public boolean onUploadingFriend = false;
    /**
     * onUploadingFriend above is true while CmsgUpPokeFriendlist_8 waits for its upload reply;
     * isLoadUnuse makes the unused-friend fetch in that method's empty-list branch run at most
     * once per process.
     */
    private boolean isLoadUnuse = false;

    /**
     * Private, so instance is the only object of this class.
     */
    private CmsgServiceLocator() {
    }

    public void setMaintenanceUrl(String maintTxtUrl) {
        this.maintenanceUrl = maintTxtUrl;
    }

    public String getMaintenanceUrl() {
        return maintenanceUrl;
    }

    private String maintenanceUrl;

    /**
     * Chosen at startup from the saved credentials, then changed by the version check, the
     * registration chain, setAutoLoginInfo and the logout and reset methods.
     */
    private LoginStatus loginStatus = LoginStatus.NEED_LOGIN;

    private RpcStatus rpcStatus = RpcStatus.NORMAL;
    /**
     * Latest reply of /rpc/social/talk/friend/list with the friend list and own info; a failed
     * request keeps the earlier value, and CmsgUpPokeFriendlist_8 uploads whatever is held here.
     */
    private FriendSocialM.FriendSocialInfo pokeFriendListAndMyInfo = null;
    /**
     * Largest update time seen in friend list replies; within the process it only grows, and it is
     * written to preferences after each successful upload.
     */
    private long pokeFriendListLastUT = 0;
    private CmsgFriendSocialM.CmsgFriendList cmsgFriendInfo = null;
    /**
     * True while the registration chain started by doElbezaRegisterUser_1 runs; each branch that
     * ends the chain sets it back to false.
     */
    private boolean onRegisiting = false;

    private C2dmReceiver c2dmReceiver;

    /** 네트워크가 다시 연결되면 버전 체크를 재시도한다. */
    private BroadcastReceiver networkChangeListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered by CmsgDoVersionCheck_6 after error code -1111; it acts only on a
            // broadcast where the active network is connected, and other broadcasts leave it
            // registered.
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = conMan.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                // It unregisters before retrying, so a retry that fails the same way can register
                // it again without a double registration.
                context.unregisterReceiver(CmsgServiceLocator.this.networkChangeListener);
                if (loginStatus == LoginStatus.CMSG_VERSION_CHK_FAILED || loginStatus == LoginStatus.NEED_LOGIN) {
                    // The retry passes a null listener, which replaces the stored one, so no
                    // caller is told the result; only loginStatus records it.
                    CmsgDoVersionCheck_6(null);
                }
            }
        }
    };

    public boolean isWifiConnected() {
        // Needs setApplication to have run; only the Wi-Fi network's state is read.
        ConnectivityManager conMan = (ConnectivityManager) CmsgServiceLocator.getInstance().getApplication()
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return network != null && network.isConnected();
    }

    public boolean is3GConnected() {
        ConnectivityManager conMan = (ConnectivityManager) CmsgServiceLocator.getInstance().getApplication()
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return network != null && network.isConnected();
    }

    public boolean isNetworkConnected() {

        ConnectivityManager conMan = (ConnectivityManager) CmsgServiceLocator.getInstance().getApplication()
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network3g = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo networkWifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // && binds tighter than ||, so this is true when either the mobile network or the Wi-Fi
        // network is connected; other network types are not checked.
        return network3g != null && network3g.isConnected() || networkWifi != null && networkWifi.isConnected();
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application pApplication) {
        application = pApplication;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Must run once, after setApplication and before the other methods. It copies the release (_R)
     * hosts and ids from string resources into CmsgVariables, creates the in-memory maps, then
     * loads the version and credentials through CmsgLoadMaster_2. Integer.parseInt throws
     * NumberFormatException if an id resource is not a number.
     */
    public void onCmsgCreateApplication_1() {

        String startRevText = application.getApplicationContext().getResources().getString(R.string.CMSG_APPID);
        String startRevSappText = application.getApplicationContext().getResources().getString(R.string.CMSG_SAPPID);
        String startRevScodeText = application.getApplicationContext().getResources().getString(R.string.CMSG_SCODE);
        String startRevText1 = application.getApplicationContext().getResources().getString(R.string.CMSG_PHASE_R);
        String startRevText2 = application.getApplicationContext().getResources().getString(R.string.CMSG_RPC_HOST_R);
        String startRevText3 = application.getApplicationContext().getResources().getString(R.string.CMSG_RPC_SSLHOST_R);
        String startRevText4 = application.getApplicationContext().getResources().getString(R.string.CMSG_RPC_HOST_BILLING_R);
        String startRevText5 = application.getApplicationContext().getResources().getString(R.string.CMSG_RPC_HOST_BILLING_CHARGE_R);
        String startRevText6 = application.getApplicationContext().getResources().getString(R.string.CMSG_MTNC_HOST_R);

        String startRevTextAccount = application.getApplicationContext().getResources().getString(R.string.CMSG_MARKETID);
        String startRevTextAppId_1 = application.getApplicationContext().getResources().getString(R.string.CMSG_MARKET_APPID_1);

        CmsgVariables.APPID = Integer.parseInt(startRevText);
        CmsgVariables.SAPPID = Integer.parseInt(startRevSappText);

        CmsgVariables.SCODE = startRevScodeText;

        // Release mode is on only when the phase resource is exactly "R".
        CmsgVariables.PHASE_RELEASE = "R".equals(startRevText1);
        CmsgVariables.RPC_HOST = startRevText2;
        CmsgVariables.RPC_SSLHOST = startRevText3;
        CmsgVariables.RPC_HOST_BILLING = startRevText4;
        CmsgVariables.RPC_HOST_BILLING_CHARGE = startRevText5;
        CmsgVariables.CMSG_MTNC_HOST = startRevText6;

        CmsgVariables.MARKETID = Integer.parseInt(startRevTextAccount);
        CmsgVariables.APPFREE = true;
        CmsgVariables.MARKET_APPID_1 = startRevTextAppId_1;
        // The free and paid market app ids both come from the same resource.
        CmsgVariables.MARKET_PAID_APPID_1 = startRevTextAppId_1;

        // An empty or missing market app id falls back to the package name.
        if (CmsgVariables.MARKET_APPID_1 == null || "".equals(CmsgVariables.MARKET_APPID_1)) {
            CmsgVariables.MARKET_APPID_1 = application.getApplicationContext().getPackageName();
        }

        // Created before CmsgLoadMaster_2 runs, so putData, getData and removeData work from here
        // on.
        globalData = new HashMap();
        beans = new HashMap();
        mCocoDirector = CocoDirector.getInstance();
        // The cast throws ClassCastException unless the Application is a PocketColonyApplication.
        mCocoDirector.setApplication((PocketColonyApplication) application);
        DateFormatUtility.init(application.getApplicationContext());

        CmsgLoadMaster_2();

        try {
            // Built after CmsgLoadMaster_2 because it reads version; for example, app name N with
            // versionName 1.2 and versionCode 12 gives "N 1.2[12] (device; release; locale)". Any
            // exception leaves it empty.
            userAgent = application.getString(R.string.cmsg_app_name) + " " + version.versionName + "["
                    + version.versionCode + "] (" + android.os.Build.DEVICE + "; "
                    + android.os.Build.VERSION.RELEASE + "; " + application.getResources().getConfiguration().locale
                    + ")";
        } catch (Exception e) {
            userAgent = "";
        }
    }

    private void CmsgLoadMaster_2() {
        // The preference file is opened before the try, so config is set even when the package
        // lookup below fails.
        config = application.getApplicationContext().getSharedPreferences("CmsgConfig", Context.MODE_PRIVATE);
        try {
            version = new CmsgVersion();
            // The returned value is not used here.
            DateUtil.getCurrentServerTime();
            Context context = application.getApplicationContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            version.versionName = packageInfo.versionName;
            version.versionCode = packageInfo.versionCode;
            version.packageName = packageInfo.packageName;

            // getExternalCacheDir returns null when external storage is unavailable, and then no
            // external path is set.
            File dir = context.getExternalCacheDir();

            if (dir != null) {
                String sPath = dir.getAbsolutePath();
                // Drops the last path segment, so /a/b/pkg/cache becomes /a/b/pkg.
                int idx = sPath.lastIndexOf(File.separator);
                version.setExternalPath(sPath.substring(0, idx));
            }

            // Auto-login support is on only when "Y" is stored; a missing key reads as off.
            version.supportAutoLogin = "Y".equals(config.getString("autologin", null));
            version.userphonekey = getUserphonekey();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Runs even after a failed package lookup; version then keeps only the fields set before
        // the failure.
        CmsgLoadAndAutoLogin_3();
    }

    public void CmsgLoadAndAutoLogin_3() {
        // Missing keys read as false or as an empty string, and an empty string fails the length
        // test below.
        CmsgVariables.CMSG_ISAUTOLOGINED = config.getBoolean("jp.elbeza.ccnmsg.pref.datasave.isautologin", false);
        CmsgVariables.CMSG_ISTUTORIALDONE = config.getBoolean("jp.elbeza.ccnmsg.pref.datasave.tutorialdone", false);
        CmsgVariables.CMSG_IS_SERVICE_AGREED = config.getBoolean("jp.elbeza.ccnmsg.pref.datasave.agree", false);

        CmsgVariables.CMSG_USERKEY = config.getString("jp.elbeza.ccnmsg.pref.datasave.userkey", "");
        CmsgVariables.CMSG_LOGINID = config.getString("jp.elbeza.ccnmsg.pref.datasave.loginid", "");
        CmsgVariables.CMSG_AUTHTOKEN = config.getString("jp.elbeza.ccnmsg.pref.datasave.authtoken", "");
        CmsgVariables.CMSG_AUTH = config.getString("jp.elbeza.ccnmsg.pref.datasave.auth", "");

        // The user counts as logged in only when the auto-login flag is set and each of the four
        // credentials is longer than 2 characters. Only then does CmsgDoLogin_5 run, which also
        // initializes the image loader. Util_1_UpdateLoginStatus uses the same test.
        if (CmsgVariables.CMSG_ISAUTOLOGINED && CmsgVariables.CMSG_USERKEY != null
                && CmsgVariables.CMSG_USERKEY.length() > 2 && CmsgVariables.CMSG_LOGINID != null
                && CmsgVariables.CMSG_LOGINID.length() > 2 && CmsgVariables.CMSG_AUTHTOKEN != null
                && CmsgVariables.CMSG_AUTHTOKEN.length() > 2 && CmsgVariables.CMSG_AUTH != null
                && CmsgVariables.CMSG_AUTH.length() > 2) {
            loginStatus = LoginStatus.LOGGED_IN;
            CmsgDoLogin_5();
        } else {
            loginStatus = LoginStatus.NEED_LOGIN;
        }

        SharedPreferences.Editor editor = config.edit();
        try {
            // Sets the friend-list check time to the device's current time on each startup,
            // replacing what setCheckFriendLastCheck stored last.
            editor.putLong("jp.elbeza.ccnmsg.pref.friend_list_get", System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // commit writes synchronously on the calling thread; a failure is swallowed, as in
                // every preference writer in this class.
                editor.commit();
            } catch (Exception e) {
            }
        }
    }

    public void CmsgDoChkRPC_URL_5(String url, boolean flag_cmsg_on) {
        // startCmsg needs this flag to be true before it does anything past the ban check.
        this.flag_cmsg_on = flag_cmsg_on;

        /*
         * 도메인 명칭에 alpha- 가 포함되어있으면 무조건 Alpha서버. */
        if (url.contains("alpha-")) {
            // A url containing alpha- loads the resources without the _R suffix; any other url
            // reloads the release (_R) set that onCmsgCreateApplication_1 wrote.
            String startRevText1 = application.getApplicationContext().getResources().getString(R.string.CMSG_PHASE);
            String startRevText2 = application.getApplicationContext().getResources().getString(R.string.CMSG_RPC_HOST);
            String startRevText3 = application.getApplicationContext().getResources().getString(R.string.CMSG_RPC_SSLHOST);
            String startRevText4 = application.getApplicationContext().getResources().getString(R.string.CMSG_RPC_HOST_BILLING);
            String startRevText5 = application.getApplicationContext().getResources().getString(R.string.CMSG_RPC_HOST_BILLING_CHARGE);
            String startRevText6 = application.getApplicationContext().getResources().getString(R.string.CMSG_MTNC_HOST);

            CmsgVariables.PHASE_RELEASE = "R".equals(startRevText1);
            CmsgVariables.RPC_HOST = startRevText2;
            CmsgVariables.RPC_SSLHOST = startRevText3;
            CmsgVariables.RPC_HOST_BILLING = startRevText4;
            CmsgVariables.RPC_HOST_BILLING_CHARGE = startRevText5;
            CmsgVariables.CMSG_MTNC_HOST = startRevText6;
        } else {
            String startRevText1 = application.getApplicationContext().getResources().getString(R.string.CMSG_PHASE_R);
            String startRevText2 = application.getApplicationContext().getResources().getString(R.string.CMSG_RPC_HOST_R);
            String startRevText3 = application.getApplicationContext().getResources().getString(R.string.CMSG_RPC_SSLHOST_R);
            String startRevText4 = application.getApplicationContext().getResources().getString(R.string.CMSG_RPC_HOST_BILLING_R);
            String startRevText5 = application.getApplicationContext().getResources().getString(R.string.CMSG_RPC_HOST_BILLING_CHARGE_R);
            String startRevText6 = application.getApplicationContext().getResources().getString(R.string.CMSG_MTNC_HOST_R);

            CmsgVariables.PHASE_RELEASE = "R".equals(startRevText1);
            CmsgVariables.RPC_HOST = startRevText2;
            CmsgVariables.RPC_SSLHOST = startRevText3;
            CmsgVariables.RPC_HOST_BILLING = startRevText4;
            CmsgVariables.RPC_HOST_BILLING_CHARGE = startRevText5;
            CmsgVariables.CMSG_MTNC_HOST = startRevText6;
        }
    }

    public void CmsgDoLogin_5() {
        // Saves auto-login support as "Y", then initializes the image loader that the caches in
        // the reset methods belong to.
        setSupportAutoLogin(true);
        initUniversalImageLoader();
    }

    /**
     * Runs at most one version check at a time: the WAITING test and set happen under the lock.
     * The callback maps the result onto loginStatus and reports to whichever listener is stored
     * when it finishes.
     */
    public void CmsgDoVersionCheck_6(LoginResultListener loginListener) {
        synchronized (CmsgServiceLocator.this) {
            login_listener = loginListener;
            // Returns without a callback of its own; the listener stored above gets the running
            // check's result instead.
            if (rpcStatus == RpcStatus.WAITING)
                return;
            rpcStatus = RpcStatus.WAITING;
        }

        doElbezaVersionCheckThenAutoLogin(model -> {
            if (model.isSuccess()) {
                // On success loginStatus is recomputed from the saved credentials, but the
                // listener first gets CMSG_VERSION_CHK_OK; startCmsg relies on that value to call
                // itself again.
                Util_1_UpdateLoginStatus();
                if (null != login_listener) {
                    login_listener.onLoginCompleted(LoginStatus.CMSG_VERSION_CHK_OK);
                }
            } else {

                // For this code the check is marked failed, the guard is released and
                // networkChangeListener is registered, so the check reruns once the network is
                // back; the listener is not called.
                if (model.getEcode() == -1111) {

                    synchronized (CmsgServiceLocator.this) {
                        loginStatus = LoginStatus.CMSG_VERSION_CHK_FAILED;
                    }
                    // 재연결 시 다시 체크할 수 있도록 대기 상태를 해제한다.
                    rpcStatus = RpcStatus.NORMAL;

                    IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                    getApplication().registerReceiver(networkChangeListener, filter);

                    return;
                }

                // For codes 6001 to 6099, retryReqHeader reruns the check up to four times per
                // 10-minute window. Only when it gives up is the status set to failed and the
                // listener told.
                if (model.getEcode() >= 6001 && model.getEcode() < 6100) {
                    // 요청 해더 에러
                    rpcStatus = RpcStatus.NORMAL;
                    if (retryReqHeader(model.getMessage()) == false) {
                        synchronized (CmsgServiceLocator.this) {
                            loginStatus = LoginStatus.CMSG_VERSION_CHK_FAILED;
                        }
                        if (null != login_listener) {
                            login_listener.onLoginCompleted(loginStatus);
                        }
                    }
                    return;
                } else if (model.getEcode() >= 6300 && model.getEcode() < 6400) {
                    // user error
                    synchronized (CmsgServiceLocator.this) {
                        // Codes 6300 to 6399 set NO_SUCH_USER, and the shared exit below then
                        // reports that status.
                        loginStatus = LoginStatus.NO_SUCH_USER;
                    }
                } else if (model.getEcode() == CocoError.MAINTENANCE) {
                    // The maintenance and force-update paths return without resetting rpcStatus or
                    // calling the listener, so rpcStatus stays WAITING and later calls to this
                    // method return at once.
                    CocoDirector.getInstance().showMaintenanceDialog();
                    return;
                } else if (model.getEcode() == CocoError.FORCE_UPDATE) {
                    // 업데이트 유도 창을 띄우자.
                    CocoDirector.getInstance().showForceUpdateDialog();
                    return;
                } else {
                    synchronized (CmsgServiceLocator.this) {
                        loginStatus = LoginStatus.CMSG_VERSION_CHK_FAILED;
                    }
                }

            }

            // Shared exit for success, user errors and other failures: release the guard, then
            // report the current status. On success the listener is therefore called twice, first
            // with CMSG_VERSION_CHK_OK and then here with the recomputed status.
            rpcStatus = RpcStatus.NORMAL;
            if (null != login_listener) {
                login_listener.onLoginCompleted(loginStatus);
            }

        });
    }

    private void doElbezaVersionCheckThenAutoLogin(VersionCheckCompleteListener listener) {
        // Clears the stored header data and the LOGIN flag, then runs VersionCheckThread on its
        // own thread; a null listener starts the check with no callback.
        resetHeaderData();
        removeData("LOGIN");
        VersionCheckThread thread = new VersionCheckThread(application, version
                , new CmsgJsonResultModel(), System.currentTimeMillis());
        if (listener != null) {
            thread.setOnCompleteListener(listener);
        }
        thread.start();
    }

    public boolean get_flag_cmsg_on() {
        return this.flag_cmsg_on;
    }

    /**
     * Entry point from the UI. The ban check runs first, then the flag_cmsg_on gate, then the
     * branch for the current loginStatus; the activity is kept for enterCmsg.
     */
    public void startCmsg(Activity activity) {
        _starter = activity;

        if (cmsgIdBanChk()) {
            // The dialog id 58764 and a bundle carrying the ban message go to Activity.showDialog,
            // and only while the activity is not finishing.
            Bundle params = NotificationDialog.makeBundle("", _starter.getString(R.string.cmsg_fail_id_ban), 1);
            if (!_starter.isFinishing()) {
                _starter.showDialog(58764, params);
            }

            return;
        }

        if (flag_cmsg_on == false) {
            return;
        }

        if (loginStatus == LoginStatus.CMSG_VERSION_CHK_FAILED) {
            // After a successful recheck startCmsg runs again, and by then loginStatus has been
            // recomputed to LOGGED_IN or NEED_LOGIN.
            this.CmsgDoVersionCheck_6(new LoginResultListener() {
                @Override
                public void onLoginCompleted(LoginStatus loginstatus) {
                    if (loginstatus == LoginStatus.CMSG_VERSION_CHK_OK) {
                        startCmsg(_starter);
                    }
                }
            });
        } else if (loginStatus == LoginStatus.NEED_LOGIN) {
            PocketColonyDirector director = PocketColonyDirector.getInstance();
            // Registers with the game's own mid and nickname; flagStartCmsg true makes the end of
            // the chain open the messaging screens.
            doElbezaRegisterUser_1(director.getMyMid(), director.getMyUserProfile().nickname, true);
        } else if (loginStatus == LoginStatus.LOGGED_IN) {
            // Opens the screens at once and syncs the friend list in the background.
            enterCmsg();
            this.CmsgForkPokeFriendList_UpdateOnly_6();
        }

    }

    public boolean cmsgIdBanChk() {
        // Returns true when banFlag is "A", and also when no startup auth is available.
        StartUpAuthM auth = PocketColonyDirector.getInstance().getStartUpAuth();

        if (auth != null) {
            if (TextUtils.equals(auth.banFlag, "A")) {
                return true;
            } else {
                return false;
            }
        }

        return true;
    }

    public boolean cmsgTalkBanChk() {
        // Returns true when banFlag is "L", and also when no startup auth is available.
        StartUpAuthM auth = PocketColonyDirector.getInstance().getStartUpAuth();

        if (auth != null) {
            if (TextUtils.equals(auth.banFlag, "L")) {
                return true;
            } else {
                return false;
            }
        }

        return true;
    }

    public void enterCmsg() {
        // Does nothing while _starter is null, for example before startCmsg has run; otherwise it
        // opens the tutorial until the tutorial flag is set, then the main pager.
        if (_starter != null) {
            if (CmsgVariables.CMSG_ISTUTORIALDONE) {
                Intent intent = new Intent(_starter.getBaseContext(), MainScreenWithPager.class);
                _starter.startActivity(intent);
            } else {
                Intent intent = new Intent(_starter.getBaseContext(), CmsgTutorialActivity.class);
                _starter.startActivity(intent);
            }
        }
    }

    public void startCmsgFromToturial(Activity activity) {
        // Used after the tutorial: starts a friend sync and opens the main pager without checking
        // the tutorial flag.
        CmsgForkPokeFriendList_UpdateOnly_6();
        activity.startActivity(new Intent(activity.getBaseContext(), MainScreenWithPager.class));
    }

    public void doElbezaRegisterUser_1(final int userId, final String nick, final boolean flagStartCmsg) {
        // A second call while the chain is running is ignored.
        if (onRegisiting)
            return;

        onRegisiting = true;
        // The saved friend stamp is reset to 0 and the fetch sends lastut 0. A failed fetch still
        // moves on to the token step, using whatever friend list is cached.
        this.setFriendLastUT(0);

        FriendThread thread = new FriendThread("/rpc/social/talk/friend/list");
        thread.addParam("lastut", (long) 0);
        thread.setCompleteListener(model -> {
            if (model.isSuccess()) {

                LogUtil.printLog("MODULE_SOCIAL_TALK_FRIENDLIST / OK / ");

                pokeFriendListAndMyInfo = model.getResultData();

                doElbezaRegisterUser_15_getAuthInfo(userId, nick, flagStartCmsg);
            } else {
                LogUtil.printLog("MODULE_SOCIAL_TALK_FRIENDLIST / NG / ");
                doElbezaRegisterUser_15_getAuthInfo(userId, nick, flagStartCmsg);
            }
        });
        thread.start();
    }

    public void doElbezaRegisterUser_15_getAuthInfo(final int nUserId, final String strNick,
            final boolean flagStartCmsg) {
        // Asks for a service token. A token longer than 3 characters moves on to registration;
        // anything else, or a failed call, ends the chain with NEED_LOGIN and clears onRegisiting.
        FriendThread thread = new FriendThread("/rpc/poketalk/auth/create");
        thread.setCompleteListener(model -> {

            if (model.isSuccess()) {

                LogUtil.printLog("MODULE_SOCIAL_TALK_FRIENDLIST / OK / ");

                FriendSocialM.ServiceTokenInfo info = model.getResultData();

                if (info != null && info.servicetoken != null && info.servicetoken.length() > 3) {
                    doElbezaRegisterUser_20(nUserId, strNick, info.servicetoken, flagStartCmsg);
                } else {
                    // error
                    loginStatus = LoginStatus.NEED_LOGIN;
                    onRegisiting = false;
                }
            } else {
                // error
                loginStatus = LoginStatus.NEED_LOGIN;
                onRegisiting = false;
            }
        });
        thread.start();
    }

    public void doElbezaRegisterUser_20(final int nUserId, final String strNick, final String servicetoken,
            final boolean flagStartCmsg) {
        RegistrationThread thread = new RegistrationThread("/rpc/user/registmember");
        String sArn = "";
        // The own ARN is sent only when the cached myinfo holds one longer than 2 characters;
        // otherwise an empty string goes out.
        if (pokeFriendListAndMyInfo != null && pokeFriendListAndMyInfo.myinfo != null
                && pokeFriendListAndMyInfo.myinfo.awsarn != null && pokeFriendListAndMyInfo.myinfo.awsarn.length() > 2) {
            sArn = pokeFriendListAndMyInfo.myinfo.awsarn;
        }

        thread.addParam("nickname", strNick);
        thread.addParam("serviceappid", String.valueOf(CmsgVariables.SAPPID));
        thread.addParam("servicecode", CmsgVariables.SCODE);
        thread.addParam("serviceuserid", nUserId);
        thread.addParam("serviceusertoken", servicetoken);
        thread.addParam("serviceawsarn", sArn);

        thread.addParam("clientVersionCode", String.valueOf(version.versionCode));

        // The device id comes from getDeviceid and is created and stored on first use; devicetoken
        // is always sent as NONE.
        thread.addParam("deviceid", getDeviceid());
        thread.addParam("devicetoken", "NONE");

        thread.setCompleteListener(new CmsgCompleteListener() {
            @Override
            public void onComplete(CocoResultModel result, Object obj) {
                if (result.isSuccess()) {
                    CMSGRegistData data = (CMSGRegistData) obj;

                    // region NOTE: 프로필 생성
                    {
                        // The profile is built from the reply, with the game user id as suid; a
                        // null reply skips both the profile and the credential save, but the
                        // friend upload below still runs.
                        if (data != null) {

                            ProfileData profileData = new ProfileData();
                            profileData.nickname = data.nickname;
                            profileData.comment = "";
                            profileData.photourl = data.photoPath;
                            profileData.photothumburl = data.photoThumbPath;
                            profileData.penName = "test path";
                            profileData.suid = nUserId + "";

                            CocoDirector.getInstance().saveProfileData(profileData);
                        }
                    }
                    // endregion

                    if (data != null)
                        setAutoLoginInfo(data);
                    // When the reply held data, setAutoLoginInfo has already set LOGGED_IN, and
                    // the upload's callback opens the screens if flagStartCmsg is true.
                    CmsgUpPokeFriendlist_8(flagStartCmsg);
                    onRegisiting = false;
                } else {
                    // error
                    loginStatus = LoginStatus.NEED_LOGIN;
                    onRegisiting = false;
                }
            }
        });
        thread.start();
    }

    public void CmsgForkPokeFriendList_UpdateOnly_6() {
        // Incremental sync: sends the saved stamp as lastut, then uploads whatever list is cached,
        // even when the fetch failed.
        long lastUT = getFriendLastUT();
        FriendThread thread = new FriendThread("/rpc/social/talk/friend/list");

        thread.addParam("lastut", lastUT);
        thread.setCompleteListener(model -> {
            if (model.isSuccess()) {

                LogUtil.printLog("MODULE_SOCIAL_TALK_FRIENDLIST / OK / ");

                pokeFriendListAndMyInfo = model.getResultData();
            } else {
                LogUtil.printLog("MODULE_SOCIAL_TALK_FRIENDLIST / NG / ");
            }

            CmsgUpPokeFriendlist_8(false);
        });

        thread.start();
    }

    /**
     * Uploads the cached game friend list to the messaging server, stores the returned friends and
     * suggestion list, and advances the saved stamps. When the list is empty or missing there is
     * no upload; only the unused-friend list is fetched, once per process. Both branches then
     * fetch app settings.
     */
    public void CmsgUpPokeFriendlist_8(boolean isStartCmsg) {
        if (pokeFriendListAndMyInfo != null && pokeFriendListAndMyInfo.friendlist != null
                && pokeFriendListAndMyInfo.friendlist.size() > 0) {

            int sz = pokeFriendListAndMyInfo.friendlist.size();

            UpdateFriendModel[] uFL = new UpdateFriendModel[sz];

            FriendSocialM.FriendItem item;
            for (int i = 0; i < sz; i++) {
                item = pokeFriendListAndMyInfo.friendlist.get(i);
                uFL[i] = new UpdateFriendModel();

                uFL[i].serviceuserid = String.valueOf(item.mid);
                uFL[i].awsarn = item.awsarn;
                uFL[i].serviceappid = String.valueOf(item.appid);
                uFL[i].nickname = item.nickname;

                // blocksta "BL" maps to blocked; "NM" and any other value map to friend.
                int relation = FriendDataConstants.RELATION_FRIEND;
                if (item.blocksta.equals("NM")) {
                    relation = FriendDataConstants.RELATION_FRIEND;
                } else if (item.blocksta.equals("BL")) {
                    relation = FriendDataConstants.RELATION_BLOCKED;
                }

                uFL[i].relation = relation;

            }

            JSONArray jArr = null;
            // The array is serialized with Gson and parsed back into a JSONArray for the request;
            // if parsing fails, the request carries a null friendList.
            String strJson = new Gson().toJson(uFL);

            try {
                jArr = new JSONArray(strJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The own nickname comes from the saved profile and is empty when none is saved.
            ProfileData profileData = CocoDirector.getInstance().getProfileData();

            String sNick = "";
            if (profileData != null) {
                sNick = profileData.nickname;

            }

            String sArn = "";
            if (pokeFriendListAndMyInfo != null && pokeFriendListAndMyInfo.myinfo != null
                    && pokeFriendListAndMyInfo.myinfo.awsarn != null && pokeFriendListAndMyInfo.myinfo.awsarn.length() > 2) {

                sArn = pokeFriendListAndMyInfo.myinfo.awsarn;
            }

            // Both stamps are read when the request is sent; getUnuseFriendLastUT gives 100 when
            // nothing is stored.
            long lastUT = getFriendLastUT();
            long lastUnuseUT = getUnuseFriendLastUT();

            // Set before the thread starts and cleared at the end of the callback, whatever the
            // result.
            onUploadingFriend = true;
            CmsgFriendThread thread = new CmsgFriendThread("/rpc/friends/registfriendinfo/v2");

            thread.addParam("nickname", sNick);
            thread.addParam("serviceappid", String.valueOf(CmsgVariables.SAPPID));
            thread.addParam("serviceawsarn", sArn);
            thread.addParam("lastut", lastUT);

            thread.addParam("lasttalkunusedut", lastUnuseUT);

            thread.addParam("friendList", jArr);

            thread.setCompleteListener(new CmsgCompleteListener() {

                public void onComplete(CocoResultModel result, Object obj) {
                    if (result.isSuccess()) {
                        cmsgFriendInfo = (CmsgFriendSocialM.CmsgFriendList) obj;

                        if (cmsgFriendInfo != null && cmsgFriendInfo.friendlist != null
                                && cmsgFriendInfo.friendlist.size() > 0) {
                            CocoDirector.getInstance().addNewFriendsToDb(cmsgFriendInfo.friendlist);
                        }

                        // The new stamp is the largest ut among myinfo and the friends; for
                        // example, myinfo 100 with friends at 150 and 120 gives 150. It is saved
                        // only after a successful upload.
                        updatePokeFriendListLastUT();
                        setFriendLastUT(pokeFriendListLastUT);

                        // talkunusedchanged - 사용자 친구 리스트가 변경 됨.
                        if (cmsgFriendInfo != null && cmsgFriendInfo.talkunusedchanged) {

                            // Touched only when the server flags a change. Entries with no user
                            // id, or already in the friend database, are dropped, and the rest get
                            // RELATION_NONE; if none remain, the stored list is cleared.
                            if (cmsgFriendInfo.talkunusedServiceFriendList != null
                                    && cmsgFriendInfo.talkunusedServiceFriendList.size() > 0) {

                                ArrayList<CmsgUnuseFriendModel> list = new ArrayList<CmsgUnuseFriendModel>();
                                for (CmsgUnuseFriendModel model : cmsgFriendInfo.talkunusedServiceFriendList) {

                                    // 이미 친구로 등록되어 있는 경우는 제외.
                                    if (model != null && model.serviceuserid != null
                                            && model.serviceuserid.length() > 0
                                            && CocoDirector.getInstance().findFriendByMidStr(model.serviceuserid) == null) {
                                        model.relation = FriendDataConstants.RELATION_NONE;
                                        list.add(model);
                                    }
                                }

                                if (list.size() > 0) {
                                    CocoDirector.getInstance().saveUnunseFriendList(list);
                                } else {
                                    CocoDirector.getInstance().clearUnunseFriendList();
                                }

                            } else {
                                CocoDirector.getInstance().clearUnunseFriendList();
                            }
                        }

                        setUnuseFriendLastUT(cmsgFriendInfo.lasttalkunusedut);

                    }

                    // The check time is stored even when the upload failed: the server time if it
                    // is above 0, otherwise the device clock.
                    setCheckFriendLastCheck(result.getServertime());

                    // The screens open only after the upload reply arrives, whether it succeeded
                    // or not.
                    if (isStartCmsg) {
                        enterCmsg();
                    }
                    onUploadingFriend = false;
                }

            });

            thread.start();
        } else {

            // isLoadUnuse is set when the request starts, not when it succeeds, so a failed fetch
            // is not retried in this process.
            if (isLoadUnuse == false) {
                // 시작 시만 받도록 한다.
                final long lastUTUnuse = getUnuseFriendLastUT();
                CmsgFriendThread thrd = new CmsgFriendThread("/rpc/friends/talkunused/servicefriendlist");
                thrd.addParam("lasttalkunusedut", lastUTUnuse);

                thrd.setCompleteListener(new CmsgCompleteListener() {

                    public void onComplete(CocoResultModel result, Object obj) {
                        if (result.isSuccess()) {
                            CmsgFriendSocialM.CmsgFriendList cmfInfo = (CmsgFriendSocialM.CmsgFriendList) obj;

                            if (cmfInfo != null) {
                                // Unlike the upload path, entries are stored without filtering
                                // against existing friends.
                                if (cmfInfo.talkunusedchanged) {

                                    if (cmfInfo.talkunusedServiceFriendList != null
                                            && cmfInfo.talkunusedServiceFriendList.size() > 0) {
                                        CocoDirector.getInstance().saveUnunseFriendList(cmfInfo.talkunusedServiceFriendList);
                                    } else {
                                        CocoDirector.getInstance().clearUnunseFriendList();
                                    }
                                }
                            }

                            setUnuseFriendLastUT(cmfInfo.lasttalkunusedut);
                        }
                    }
                });
                thrd.start();

                isLoadUnuse = true;
            }

            if (isStartCmsg) {
                // The screens open at once, without waiting for the request in this branch.
                enterCmsg();
            }
        }

        // Settings are fetched on every call, whichever branch ran; a failed fetch keeps the
        // earlier CmsgVariables.cmsgSetting.
        SettingThread thrdSettingInfo = new SettingThread("/rpc/app/config/info/v2");
        thrdSettingInfo.setCompleteListener(new CmsgCompleteListener() {
            @Override
            public void onComplete(CocoResultModel result, Object obj) {
                if (result.isSuccess()) {
                    CmsgSettingModel model = (CmsgSettingModel) obj;
                    CmsgVariables.cmsgSetting = model;
                }
            }
        });

        thrdSettingInfo.start();
    }

    public void saveTutorialDone() {
        // The in-memory flag is set first, so enterCmsg picks the main screen even if the commit
        // fails.
        CmsgVariables.CMSG_ISTUTORIALDONE = true;
        // save pref
        SharedPreferences.Editor editor = config.edit();
        try {
            editor.putBoolean("jp.elbeza.ccnmsg.pref.datasave.tutorialdone", true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                editor.commit();
            } catch (Exception e) {
            }
        }
    }

    public void saveServiceAgreeDone() {
        // Set in memory first so the agreement counts even if the commit fails; setAutoLoginInfo
        // sets both flags back to false.
        CmsgVariables.CMSG_IS_SERVICE_AGREED = true;
        SharedPreferences.Editor editor = config.edit();
        try {
            editor.putBoolean("jp.elbeza.ccnmsg.pref.datasave.agree", true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                editor.commit();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stores new credentials from a registration reply in CmsgVariables and preferences, and sets
     * LOGGED_IN. CMSG_AUTH holds the login id, auth token and device id written as a small JSON
     * object and encrypted with CmsgAesCryptUtil.encPrivateKey. The tutorial and agreement flags
     * start over as false for the new account. A null reply changes nothing.
     */
    public void setAutoLoginInfo(CMSGRegistData data) {
        if (data != null) {
            String strUserKey = "";
            String strLoginId = "";
            String strAuthToken = "";

            strUserKey = data.userkey;
            strLoginId = data.loginid;
            strAuthToken = data.authtoken;

            String strDpUuid = this.getDeviceid();

            String strBody = "{\"lid\":\"" + strLoginId + "\",\"atkn\":\"" + strAuthToken + "\",\"did\":\"" + strDpUuid + "\"}";
            String encAuthtoken = CmsgAesCryptUtil.encPrivateKey(strBody);

            DebugManager.logd("setAutoLoginInfo: auth info updated");

            CmsgVariables.CMSG_ISAUTOLOGINED = true;
            CmsgVariables.CMSG_USERKEY = strUserKey;
            CmsgVariables.CMSG_LOGINID = strLoginId;
            CmsgVariables.CMSG_AUTHTOKEN = strAuthToken;
            CmsgVariables.CMSG_AUTH = encAuthtoken;

            // Initialize basic setting.
            CmsgVariables.CMSG_ISTUTORIALDONE = false;
            CmsgVariables.CMSG_IS_SERVICE_AGREED = false;

            // save pref
            SharedPreferences.Editor editor = config.edit();
            try {
                editor.putBoolean("jp.elbeza.ccnmsg.pref.datasave.isautologin", CmsgVariables.CMSG_ISAUTOLOGINED);
                editor.putString("jp.elbeza.ccnmsg.pref.datasave.userkey", strUserKey);
                editor.putString("jp.elbeza.ccnmsg.pref.datasave.loginid", strLoginId);
                editor.putString("jp.elbeza.ccnmsg.pref.datasave.authtoken", strAuthToken);
                editor.putString("jp.elbeza.ccnmsg.pref.datasave.auth", encAuthtoken);

                // Initialize basic setting.
                editor.putBoolean("jp.elbeza.ccnmsg.pref.datasave.tutorialdone", false);
                editor.putBoolean("jp.elbeza.ccnmsg.pref.datasave.agree", false);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    editor.commit();
                } catch (Exception e) {
                }
            }

            loginStatus = LoginStatus.LOGGED_IN;
        }
    }

    public void setSupportAutoLogin(boolean flag) {
        // Does nothing before CmsgLoadMaster_2 has created version; otherwise it stores "Y" or
        // "N", which CmsgLoadMaster_2 reads back on the next start.
        if (version == null)
            return;
        SharedPreferences.Editor editor = config.edit();
        try {
            version.supportAutoLogin = flag;
            editor.putString("autologin", flag ? "Y" : "N");
        } catch (Exception e) {
        } finally {
            try {
                editor.commit();
            } catch (Exception e) {
            }
        }
    }

    public LoginStatus getLoginStatus() {
        return this.loginStatus;
    }

    public void setAsLoggedIn() {
        this.loginStatus = LoginStatus.LOGGED_IN;
    }

    public void setAsLoggedOut() {
        this.loginStatus = LoginStatus.NEED_LOGIN;
    }

    public void Util_1_UpdateLoginStatus() {
        // Same test as CmsgLoadAndAutoLogin_3, but it only sets the status and starts no login;
        // used after a successful version check.
        if (CmsgVariables.CMSG_ISAUTOLOGINED && CmsgVariables.CMSG_USERKEY != null
                && CmsgVariables.CMSG_USERKEY.length() > 2 && CmsgVariables.CMSG_LOGINID != null
                && CmsgVariables.CMSG_LOGINID.length() > 2 && CmsgVariables.CMSG_AUTHTOKEN != null
                && CmsgVariables.CMSG_AUTHTOKEN.length() > 2 && CmsgVariables.CMSG_AUTH != null
                && CmsgVariables.CMSG_AUTH.length() > 2) {

            loginStatus = LoginStatus.LOGGED_IN;
        } else {
            loginStatus = LoginStatus.NEED_LOGIN;
        }
    }

    public static boolean isEmptyString(final String s) {
        // True for null or for zero length; whitespace counts as content.
        return s == null || s.length() == 0;
    }

    private void initUniversalImageLoader() {

        // FIFO memory cache capped at 5 * 1024 * 1024 = 5,242,880 bytes, with the same number
        // passed as the memory cache size.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(application.getApplicationContext())
                .memoryCache(new FIFOLimitedMemoryCache(5 * 1024 * 1024)).memoryCacheSize(5 * 1024 * 1024).build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * globalData key holding the start of the current retry window.
     */
    private static final String GLB_MAP_KEY_RETRY_REQHEADER = "RETRY_REQHEADER";

    /**
     * Reruns the version check after a request-header error. isDuplicateMessage keeps the window
     * start for 10 minutes, and retryCnt resets only when a call falls outside that window. Calls
     * 1 to 4 in a window rerun the check and return true. The fifth call reaches retryCnt 5,
     * broadcasts CHEADER_E with the message and returns false, as does every later call until the
     * window ends.
     */
    public boolean retryReqHeader(String msg) {
        if (isDuplicateMessage(GLB_MAP_KEY_RETRY_REQHEADER, 10 * 60 * 1000L) == false)
            retryCnt = 0;
        retryCnt++;
        if (retryCnt < 5) {
            // Locks on the version object around the header reset and the check, so getVersion
            // must not be null here.
            synchronized (CmsgServiceLocator.getInstance().getVersion()) {
                CmsgServiceLocator.getInstance().resetHeaderData();

                VersionCheckThread thread = new VersionCheckThread(application, version, new CmsgJsonResultModel(),
                        System.currentTimeMillis());
                thread.process();
            }
            return true;
        }

        Intent i = new Intent("CHEADER_E");
        i.putExtra("msg", msg);
        getApplication().getApplicationContext().sendBroadcast(i);

        return false;
    }

    /**
     * Remembers, per key, when the last non-duplicate call happened. A call within intervalTime of
     * that stamp returns true and keeps the stamp; any other call moves the stamp to now and
     * returns false. With 3000 ms, calls at 0, 2000 and 3500 give false, true, false, because 3500
     * - 0 is not below 3000. Any exception returns false.
     */
    public boolean isDuplicateMessage(String key, long intervalTime) {
        boolean isDuplicate = false;
        try {
            Long currentTime = DateUtil.getCurrentServerTime();
            Long lastDate = (Long) getData(key);
            if (lastDate != null) {
                if ((currentTime - lastDate) < intervalTime) {
                    isDuplicate = true;
                }
            } else {
                // The first call for a key stores the time here and again just below, both with
                // the same value.
                putData(key, currentTime);
            }

            if (!isDuplicate) {
                putData(key, currentTime);
            }

        } catch (Exception e) {
            // do nothing
        }
        return isDuplicate;
    }

    public boolean isDuplicateMessage(String key) {
        return isDuplicateMessage(key, DEF_INTERVAL_TIME);
    }

    public void doLogout() {
        // Logs out of the version record, removes the stored account keys and clears the LOGIN
        // flag; loginStatus is not changed.
        getVersion().logout();
        resetAccountInfo();
        removeData("LOGIN");
    }

    public void doSuccessLogin() {
        // Only sets the in-memory flag; it is not persisted, so it is lost when the process ends.
        putData("LOGIN", true);
    }

    public boolean isLogined() {
        // False when the flag is missing, for example after resetHeaderData or doLogout.
        Boolean flag = (Boolean) getData("LOGIN");
        return flag != null && flag;
    }

    public SharedPreferences getConfig() {
        return config;
    }

    public CmsgVersion getVersion() {
        return version;
    }

    public void setElbezaAccount(String id, String password) {
        // Stored as given under cid and cpw; resetAccountInfo removes both.
        SharedPreferences.Editor editor = config.edit();
        try {
            editor.putString("cid", id);
            editor.putString("cpw", password);
        } catch (Exception e) {
        } finally {
            try {
                editor.commit();
            } catch (Exception e) {
            }
        }
    }

    public String getCID() {
        String result = null;
        try {
            result = config.getString("cid", null);
        } catch (Exception e) {
        }
        return result;
    }

    public String getCPW() {
        String result = null;
        try {
            result = config.getString("cpw", null);
        } catch (Exception e) {
        }
        return result;
    }

    public void setUserphonekey(String userphonekey) {
        // Updates version first, then persists it, so version must already exist.
        version.userphonekey = userphonekey;
        bindUserphonekey();
    }

    public String getUserphonekey() {
        String result = null;
        try {
            result = config.getString("userphonekey", null);
        } catch (Exception e) {
        }
        return result;
    }

    public void resetHeaderData() {
        // Clears the header both in version and in the four stored keys, and drops the LOGIN flag;
        // bindHeaderData writes the same four keys.
        if (version != null)
            version.resetHeaderData();
        SharedPreferences.Editor editor = config.edit();
        try {

            editor.remove("cheader");
            editor.remove("ktime");
            editor.remove("mid");
            editor.remove("userkey");

            removeData("LOGIN");

        } catch (Exception e) {
        } finally {
            try {
                editor.commit();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Synchronized on this instance, the same lock that CmsgDoVersionCheck_6 uses for its guard.
     */
    public synchronized void bindHeaderData(CmsgHeader header) {
        SharedPreferences.Editor editor = config.edit();
        try {
            editor.putString("cheader", header.getEncryptCheader());
            editor.putString("ktime", header.getEncryptKtime());
            editor.putString("mid", header.getEncryptMid());
            editor.putString("userkey", header.getUserkey());
        } catch (Exception e) {
        } finally {
            try {
                editor.commit();
            } catch (Exception e) {
            }
        }
    }

    public void bindUserphonekey() {
        // Skips the write while version or its phone key is null, so a stored key is never
        // overwritten with null.
        if (version == null || version.userphonekey == null)
            return;
        SharedPreferences.Editor editor = config.edit();
        try {
            editor.putString("userphonekey", version.userphonekey);
        } finally {
            try {
                editor.commit();
            } catch (Exception e) {
            }
        }
    }

    public void resetAccountInfo() {
        // Removes only kid, cid and cpw; every other key stays.
        SharedPreferences.Editor editor = config.edit();
        try {
            editor.remove("kid");
            editor.remove("cid");
            editor.remove("cpw");
        } catch (Exception e) {
        } finally {
            try {
                editor.commit();
            } catch (Exception e) {
            }
        }
    }

    private String getTeleDeviceId() {
        String deviceId = "";
        TelephonyManager telephonyManager = (TelephonyManager) application
                .getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = deviceId.trim();

        // An empty or blank id becomes null, and createDeviceId then moves on to its next source.
        if ("".equals(deviceId))
            deviceId = null;

        return deviceId;
    }

    /**
     * Uses the first id it can get: the Wi-Fi MAC address, then getTeleDeviceId, then ANDROID_ID,
     * which can itself be null.
     */
    private String createDeviceId() {
        WifiManager manager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = manager.getConnectionInfo();
        String macAddr = wifiinfo.getMacAddress();

        Log.w("###", "mac : " + macAddr);
        if (macAddr != null)
            return macAddr;

        macAddr = getTeleDeviceId();

        Log.w("###", "deviceId : " + macAddr);
        if (macAddr != null)
            return macAddr;

        macAddr = Secure.getString(application.getContentResolver(), Secure.ANDROID_ID);
        Log.w("###", "ANDROID_ID : " + macAddr);
        return macAddr;
    }

    /**
     * Builds A;<ucid>/<appuuid>;<APPID>;<pctstamp>;<versionCode>;<R or A> and encrypts it with
     * AES-128 and the private key. For example, ucid U, uuid X, APPID 5, stamp 1000 and version 12
     * in release mode give A;U/X;5;1000;12;R before encryption. Throws if encryption fails.
     */
    public String makeKey(long pctstamp) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("A").append(";");
        sb.append(getUcid()).append("/");
        sb.append(getAppUUID()).append(";");
        sb.append(CmsgVariables.APPID).append(";");
        sb.append(pctstamp).append(";");
        sb.append(version.versionCode).append(";");
        sb.append(CmsgVariables.PHASE_RELEASE ? "R" : "A").append("");
        System.out.println("key [" + sb.toString() + "]");

        return CmsgAes128CryptUtil.encryptAes(CmsgAesCryptUtil.getPrivateKey(), sb.toString());
    }

    public String makeAppUUID() throws Exception {
        // The current time in milliseconds, an underscore, then the random UUID with its dashes
        // removed, which leaves 32 hex digits.
        StringBuilder sb = new StringBuilder(Long.toString(System.currentTimeMillis()));
        sb.append("_").append(UUID.randomUUID().toString().replaceAll("-", ""));
        return sb.toString();
    }

    public String getAppUUID() {
        String result = null;
        // Created once and kept under apuuid; unregistProcess and registResetProcess remove it, so
        // the next call makes a new one. Returns null if generation throws before a value is set.
        try {
            result = config.getString("apuuid", null);
            if (result == null) {
                result = makeAppUUID();
                setAppUUID(result);
            }
        } catch (Exception e) {
        }
        return result;
    }

    public void unregistProcess() {
        // Clears the saved credentials, flags and sync stamps, then the header data, the LOGIN
        // flag and the account keys. The did and ucid device ids stay, as do the agreement key and
        // CMSG_IS_SERVICE_AGREED.
        SharedPreferences.Editor editor = config.edit();
        try {
            editor.remove("apuuid");

            editor.remove("jp.elbeza.ccnmsg.pref.datasave.isautologin");
            editor.remove("jp.elbeza.ccnmsg.pref.datasave.tutorialdone");
            editor.remove("jp.elbeza.ccnmsg.pref.datasave.userkey");
            editor.remove("jp.elbeza.ccnmsg.pref.datasave.loginid");
            editor.remove("jp.elbeza.ccnmsg.pref.datasave.authtoken");
            editor.remove("jp.elbeza.ccnmsg.pref.datasave.auth");

            editor.remove("jp.elbeza.ccnmsg.pref.friend.lastut");
            editor.remove("jp.elbeza.ccnmsg.pref.unusefriend.lastut");
            editor.remove("jp.elbeza.ccnmsg.pref.mrconnect");

        } catch (Exception e) {
        } finally {
            try {
                editor.commit();
            } catch (Exception e) {
            }
        }

        CmsgVariables.CMSG_ISAUTOLOGINED = false;
        CmsgVariables.CMSG_ISTUTORIALDONE = false;
        resetHeaderData();
        removeData("LOGIN");
        resetAccountInfo();
    }

    /**
     * Resets the registration: removes the saved login preferences, resets the
     * auto login and tutorial flags, header and account data, clears the
     * director and image caches, then marks the user as logged out.
     */
    public void registResetProcess() {
        // Removes the same keys as unregistProcess, so did, ucid and the agreement flag remain
        // here too.
        SharedPreferences.Editor editor = config.edit();
        try {
            editor.remove("apuuid");

            editor.remove("jp.elbeza.ccnmsg.pref.datasave.isautologin");
            editor.remove("jp.elbeza.ccnmsg.pref.datasave.tutorialdone");
            editor.remove("jp.elbeza.ccnmsg.pref.datasave.userkey");
            editor.remove("jp.elbeza.ccnmsg.pref.datasave.loginid");
            editor.remove("jp.elbeza.ccnmsg.pref.datasave.authtoken");
            editor.remove("jp.elbeza.ccnmsg.pref.datasave.auth");

            editor.remove("jp.elbeza.ccnmsg.pref.friend.lastut");
            editor.remove("jp.elbeza.ccnmsg.pref.unusefriend.lastut");
            editor.remove("jp.elbeza.ccnmsg.pref.mrconnect");

        } catch (Exception e) {
        } finally {
            try {
                editor.commit();
            } catch (Exception e) {
            }
        }

        CmsgVariables.CMSG_ISAUTOLOGINED = false;
        CmsgVariables.CMSG_ISTUTORIALDONE = false;
        resetHeaderData();
        removeData("LOGIN");
        resetAccountInfo();
        CocoDirector.getInstance().clearDirector();
        ImageLoader imageCache = ImageLoader.getInstance();
        imageCache.clearDiscCache();
        imageCache.clearMemoryCache();

        setAsLoggedOut();
    }

    private void setAppUUID(String uuid) {
        SharedPreferences.Editor editor = config.edit();
        try {
            editor.putString("apuuid", uuid);
        } catch (Exception e) {
        } finally {
            try {
                editor.commit();
            } catch (Exception e) {
            }
        }
    }

    public String makeDeviceid() throws Exception {
        // MD5 of the raw id from createDeviceId; getDeviceid stores it under did.
        String result = createDeviceId();

        result = CmsgCryptUtil.MD5(result);

        return result;
    }

    public String getDeviceid() {
        String result = null;
        try {
            // Generated and stored on first use; neither reset method here removes did. Returns
            // null if generation throws.
            result = config.getString("did", null);
            if (result == null) {
                result = makeDeviceid();
                setDeviceid(result);
            }
        } catch (Exception e) {
        }
        return result;
    }

    private void setDeviceid(String did) {
        SharedPreferences.Editor editor = config.edit();
        try {
            editor.putString("did", did);
        } catch (Exception e) {
        } finally {
            try {
                editor.commit();
            } catch (Exception e) {
            }
        }
    }

    public String makeUcid() throws Exception {
        // The raw id, encrypted with AES-128 and the private key; getUcid stores it under ucid,
        // and makeKey puts it into the key.
        String result = createDeviceId();

        result = CmsgAes128CryptUtil.encryptAes(CmsgAesCryptUtil.getPrivateKey(), result);

        return result;
    }

    public String getUcid() {
        String result = null;
        try {
            result = config.getString("ucid", null);
            if (result == null) {
                result = makeUcid();
                setUcid(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void setUcid(String ucid) {
        SharedPreferences.Editor editor = config.edit();
        try {
            editor.putString("ucid", ucid);
        } catch (Exception e) {
        } finally {
            try {
                editor.commit();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Brief. 친구 목록을 받을 때 필요한 업데이트 시간값을 얻어옴.
     *
     * @return 업데이트 시간
     */
    /* 친구리스트 */
    public long getFriendLastUT() {
        // Gives 0 when nothing is stored; doElbezaRegisterUser_1 also resets it to 0.
        long lastut = 0;
        try {

            lastut = config.getLong("jp.elbeza.ccnmsg.pref.friend.lastut", 0);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastut;
    }

    public void setFriendLastUT(long ut) {
        // Called with 0 before registration and with pokeFriendListLastUT after each successful
        // upload.
        DebugManager.logd("8888", "SAVE LAST UT : " + ut);
        SharedPreferences.Editor editor = config.edit();
        try {
            editor.putLong("jp.elbeza.ccnmsg.pref.friend.lastut", ut);
        } catch (Exception e) {
        } finally {
            try {
                editor.commit();
            } catch (Exception e) {
            }
        }
    }

    public long getUnuseFriendLastUT() {
        // Gives 100 when nothing is stored or the read throws.
        long lastut = 100;
        try {
            lastut = config.getLong("jp.elbeza.ccnmsg.pref.unusefriend.lastut", 100);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastut;
    }

    private void setUnuseFriendLastUT(long ut) {
        // Saved from the reply's lasttalkunusedut after each successful upload or suggestion-list
        // request.
        SharedPreferences.Editor editor = config.edit();
        try {
            editor.putLong("jp.elbeza.ccnmsg.pref.unusefriend.lastut", ut);
        } catch (Exception e) {
        } finally {
            try {
                editor.commit();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Brief. 마지막으로 체크한 시간을 얻는다.
     *
     * @return 마지막으로 체크한 시간.
     */
    public long getCheckFriendLastCheck() {
        long lastStamp = 0;
        try {

            lastStamp = config.getLong("jp.elbeza.ccnmsg.pref.friend_list_get", 0);

        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastStamp;
    }

    public void setCheckFriendLastCheck(long stamp) {
        SharedPreferences.Editor editor = config.edit();
        try {
            long newStamp = System.currentTimeMillis();
            // A stamp of 0 or less is replaced by the device's current time.
            if (stamp > 0) {
                editor.putLong("jp.elbeza.ccnmsg.pref.friend_list_get", stamp);
            } else {
                editor.putLong("jp.elbeza.ccnmsg.pref.friend_list_get", newStamp);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                editor.commit();
            } catch (Exception e) {
            }
        }
    }

    // mr 접속 여부
    public boolean getMrConnect() {
        boolean bconnect = false;
        try {
            // Gives false when the key is missing; unregistProcess and registResetProcess remove
            // it.
            bconnect = config.getBoolean("jp.elbeza.ccnmsg.pref.mrconnect", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bconnect;
    }

    public void setMrConnect(boolean bconnect) {
        SharedPreferences.Editor editor = config.edit();
        try {
            editor.putBoolean("jp.elbeza.ccnmsg.pref.mrconnect", bconnect);
        } catch (Exception e) {
        } finally {
            try {
                editor.commit();
            } catch (Exception e) {
            }
        }
    }

    public void putData(Object key, Object value) {
        // Needs globalData, which onCmsgCreateApplication_1 creates; keys are matched with equals,
        // and a new value replaces the old one.
        globalData.put(key, value);
    }

    public Object getData(Object key) {
        return globalData.get(key);
    }

    public Object removeData(Object key) {
        return globalData.remove(key);
    }

    public void setRscId(int rscId) {
        SharedPreferences.Editor editor = config.edit();
        try {
            editor.putInt("rscid", rscId);
        } catch (Exception e) {
        } finally {
            try {
                editor.commit();
            } catch (Exception e) {
            }
        }
    }

    public int getRscId() {
        int result = 0;
        try {
            result = config.getInt("rscid", 0);
        } catch (Exception e) {
        }
        return result;
    }

    public String getLid() {
        String result = null;
        try {
            result = config.getString("lid", null);
        } catch (Exception e) {
        }
        return result;
    }

    public void makeLid(String lid) {
        SharedPreferences.Editor editor = config.edit();
        try {
            // Decrypts the given value with CmsgDesCryptUtil and stores the result; if decryption
            // throws, nothing is written. makeRToken, makeExistlid and makeRegistToken follow the
            // same pattern.
            editor.putString("lid", CmsgDesCryptUtil.decryptData(lid));
        } catch (Exception e) {
        } finally {
            try {
                editor.commit();
            } catch (Exception e) {
            }
        }
    }

    public String getRToken() {
        String result = null;
        try {
            result = config.getString("rToken", null);
        } catch (Exception e) {
        }
        return result;
    }

    public void makeRToken(String Token) {
        SharedPreferences.Editor editor = config.edit();
        try {
            editor.putString("rToken", CmsgDesCryptUtil.decryptData(Token));
        } catch (Exception e) {
        } finally {
            try {
                editor.commit();
            } catch (Exception e) {
            }
        }
    }

    public String getExistlid() {
        String result = null;
        try {
            result = config.getString("existlid", null);
        } catch (Exception e) {
        }
        return result;
    }

    public void makeExistlid(String lid) {
        SharedPreferences.Editor editor = config.edit();
        try {
            editor.putString("existlid", CmsgDesCryptUtil.decryptData(lid));
        } catch (Exception e) {
        } finally {
            try {
                editor.commit();
            } catch (Exception e) {
            }
        }
    }

    public String getRegistToken() {
        String result = null;
        try {
            result = config.getString("registToken", null);
        } catch (Exception e) {
        }
        return result;
    }

    public void makeRegistToken(String lid) {
        SharedPreferences.Editor editor = config.edit();
        try {
            editor.putString("registToken", CmsgDesCryptUtil.decryptData(lid));
        } catch (Exception e) {
        } finally {
            try {
                editor.commit();
            } catch (Exception e) {
            }
        }
    }

    // java.util.uuid.randomUUID를 이용해서 UUID 만들기.
    public String generateUUID() {
        // Random UUID in its standard dashed form, unlike makeAppUUID.
        String uuid = UUID.randomUUID().toString();
        DebugManager.logd("uuid: " + uuid);
        return uuid;
    }

    /**
     * Brief. 친구 리스트폼 정보 중 업데이트 시간값이 중에서 가장 최근값을 저장한다.
     */
    private void updatePokeFriendListLastUT() {
        // #1 맨 처음 시도, 즉 받아온 내 정보에 있는 시간을 저장한다.
        if (pokeFriendListAndMyInfo != null && pokeFriendListAndMyInfo.myinfo != null) {
            // Considers myinfo.ut and then each friend's ut; pokeFriendListLastUT keeps the
            // largest, so it never moves backwards.
            updatePokeFriendLastUT(pokeFriendListAndMyInfo.myinfo.ut);
        }

        if (pokeFriendListAndMyInfo != null && pokeFriendListAndMyInfo.friendlist != null
                && pokeFriendListAndMyInfo.friendlist.size() > 0) {

            // #2. 새로운 친구의 변화에 따르는 업데이트 시간 중, 제일 최근 것을 찾아서 저장함.
            for (FriendSocialM.FriendItem item : pokeFriendListAndMyInfo.friendlist) {
                updatePokeFriendLastUT(item.ut);
            }
        }
    }

    private void updatePokeFriendLastUT(long lastUT) {
        // Equal or smaller values are ignored.
        if (lastUT > pokeFriendListLastUT) {
            pokeFriendListLastUT = lastUT;
        }
    }

    private CmsgPushLinkInfoModel _pushLinkInfo = null;

    public CmsgPushLinkInfoModel get_pushLinkInfo() {
        return _pushLinkInfo;
    }

    public void set_pushLinkInfo(CmsgPushLinkInfoModel data) {
        _pushLinkInfo = data;
    }

    public void chk_pushLinkInfo(String tidStr) {
        // Clears the pending push link when the given talk id matches it; an empty id on either
        // side leaves it in place.
        if (_pushLinkInfo != null && _pushLinkInfo.tidStr != null && _pushLinkInfo.tidStr.length() > 0
                && !StringUtil.isEmptyString(tidStr)) {
            if (_pushLinkInfo.tidStr.equals(tidStr)) {
                _pushLinkInfo = null;
            }
        }
    }

    public void CmsgUnregister(String reason) {

        // Only a successful reply clears the director and image caches, resets local data through
        // unregistProcess and marks the user logged out; a failure changes nothing.
        RegistrationThread thread = new RegistrationThread("/rpc/user/unregister");
        thread.addParam("ureason", reason);
        thread.setCompleteListener(new CmsgCompleteListener() {
            public void onComplete(CocoResultModel result, Object obj) {
                if (result.isSuccess()) {
                    CocoDirector.getInstance().clearDirector();
                    ImageLoader imageCache = ImageLoader.getInstance();
                    imageCache.clearDiscCache();
                    imageCache.clearMemoryCache();

                    unregistProcess();
                    setAsLoggedOut();
                }
            }
        });
        thread.start();
    }

    private int _unreadCnt = 0;

    public int get_unreadCnt() {
        return _unreadCnt;
    }

    public void set_unreadCnt(int cnt) {
        _unreadCnt = cnt;
    }

    public int get_unreadCnt_front() {
        // Returns the cached count when it is above 0. Otherwise, for each talk room, it adds the
        // ucnt of the first read entry whose uidenc matches the own user key, then caches and
        // returns the sum; rooms with 2 and 3 unread give 5. A count of 0 is recomputed on each
        // call, and a failed database read returns 0 without caching.
        if (_unreadCnt > 0) {
            return _unreadCnt;
        }

        int cnt = 0;
        ArrayList<TalkModels.TalkRoomModel> list = null;
        try {
            list = CocoDirector.getInstance().getTalkListDbManager().getTalkList();
        } catch (Exception ex) {
            ex.printStackTrace();

            return 0;
        }

        if (list != null && list.size() > 0) {
            String userkey = CocoDirector.getInstance().getMyUserkey();
            for (int i = 0, sz = list.size(); i < sz; i++) {
                TalkModels.TalkRoomModel roomModel = list.get(i);
                for (TalkModels.TalkMsgReadInfo readInfo : roomModel.rz) {
                    if (readInfo.uidenc.equals(userkey)) {
                        cnt += readInfo.ucnt;
                        break;
                    }
                }
            }
        }

        set_unreadCnt(cnt);

        return _unreadCnt;
    }

    /* Tutorial status. */
    public boolean isTUTORIALDONE() {
        return CmsgVariables.CMSG_ISTUTORIALDONE;
    }

    /** Startup information bundle. */
    private Bundle startUpBundle = null;

    /**
     * Return this service application's ccnmsg bundle.
     */
    public Bundle getStartUpBundle() {
        return startUpBundle;
    }

    /**
     * Bind startup bundle.
     */
    public void setStartUpBundle(Bundle bundle) {
        startUpBundle = bundle;
    }

    /**
     * Clear startup bundle.
     */
    public void clearStartupBundle() {
        startUpBundle = null;
    }

    /** 현재 채팅방 tid. */
    private String currentTid = null;

    public String getCurrentTid() {
        return currentTid;
    }

    public void setCurrentTid(String tid) {
        currentTid = tid;
    }

    public void clearCurrentTid() {
        currentTid = null;
    }

    private boolean isRefreshMRConnect = false;

    public boolean isRefreshMRConnect() {
        return isRefreshMRConnect;
    }

    public void setRefreshMRConnect(boolean isRefreshMRConnect) {
        this.isRefreshMRConnect = isRefreshMRConnect;
    }

    /** /rpc/social/talk/msg/send/complete 실행 여부 확인. */
    private boolean isOnSendingAction = false;

    public void onTalkMessageSentActioned(int targetMid) {
        // Only one send/complete request runs at a time; calls made while it runs are dropped, and
        // the callback clears the flag whatever the result.
        if (isOnSendingAction) {
            return;
        }

        isOnSendingAction = true;

        // A targetMid of 0 or less sends nothing and releases the flag at once.
        if (targetMid > 0) {
            HelperListThread thread = new HelperListThread("/rpc/social/talk/msg/send/complete");
            thread.addParam("targetmid", targetMid);

            thread.setCompleteListener(new PocketColonyCompleteListener() {
                @Override
                public void onCompleteAction(JsonResultModel model) {
                    if (model.isSuccess()) {
                        DebugManager.logd("MODULE_MSG_SEND_COMPLETE OK");
                    }

                    isOnSendingAction = false;
                }
            });

            thread.start();
        } else {
            isOnSendingAction = false;
        }

    }

    /**
     * Caches only true: once true has been read, getReqQuestR3PerformAction stops reading
     * preferences.
     */
    private boolean tempMessageSendFalg = false;

    public boolean getReqQuestR3PerformAction() {
        if (tempMessageSendFalg)
            return tempMessageSendFalg;

        boolean flag = false;
        try {
            // A stored false, or a missing key, is read again from preferences on each call.
            flag = config.getBoolean("send_quest_done", false);
        } catch (Exception e) {
        }
        tempMessageSendFalg = flag;

        return flag;
    }

    private void setReqQuestR3PerformAction() {
        SharedPreferences.Editor editor = config.edit();
        try {
            // Writes true under send_quest_done, the key getReqQuestR3PerformAction reads.
            editor.putBoolean("send_quest_done", true);
        } catch (Exception e) {
        } finally {
            try {
                editor.commit();
            } catch (Exception e) {
            }
        }
    }

    public void onTerminateApplication() {
    }

    public void showBaseLoading(boolean flag) {

    }

}
