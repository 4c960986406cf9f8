/*
 * Bridges the native game core and the Android side during startup and login. Native code pushes
 * startup JSON into bindNoauthInfo and bindAuthInfo. These parse it into models held by the
 * PocketColonyDirector singleton, then start version checks, messaging setup and a throttled
 * SafetyNet attestation whose signed result goes back through JNIInterface.set. Screen changes
 * (maintenance, logout, inquiry, Google login) are posted to the UI thread using the activity from
 * JNIInterface.getActivity, while OpenID login is handed to native code on the GL thread. The
 * remaining static getters wrap native methods directly.
 */
package jp.elbeza.pocketcolony.jni;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.InquiryActivity;
import jp.elbeza.pocketcolony.activity.MaintenanceActivity;
import jp.elbeza.pocketcolony.activity.avatar.AbstractBaseUIHandler;
import jp.elbeza.pocketcolony.activity.avatar.StartupUIHandler;
import jp.elbeza.pocketcolony.activity.sub.LoginErrorActivity;
import jp.elbeza.pocketcolony.activity.sub.LogoutActivity;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.ServiceLocator;
import jp.elbeza.pocketcolony.common.util.CommonServiceLocator;
import jp.elbeza.pocketcolony.common.util.JsonUtil;
import jp.elbeza.pocketcolony.service.startup.MaintenanceM;
import jp.elbeza.pocketcolony.service.startup.SafetyNetM;
import jp.elbeza.pocketcolony.service.startup.StartUpAuthM;
import jp.elbeza.pocketcolony.service.startup.StartUpNoAuthM;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.utility.StringUtil;
import jp.elbeza.pocketcolony.utility.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class StartupHelper {

	/**
	 * Shows the maintenance screen only when success is true and outMsg is JSON with a non-null
	 * "messagehtml" or a "message". Any other input returns without touching preferences. When
	 * isFinish is set, the current activity is finished and an "activity_finish" broadcast is sent
	 * after the maintenance activity starts.
	 */
	static void showMaintenanceView(boolean success, String outMsg, boolean isFinish) {
		MaintenanceM m = null;

		if (!success) {
			return;
		}

		if (TextUtils.isEmpty(outMsg)) {
			return;
		}

		String msgToShow = null;
		m = new MaintenanceM();
		m.success = success;
		JSONObject jO = null;

		try {
			jO = new JSONObject(outMsg);
			// messagehtml takes precedence over message. If messagehtml is absent or JSON null and
			// "message" is also missing, getString throws, the catch swallows the exception, and
			// the check below returns because both fields stay null.
			if (!jO.isNull("messagehtml")) {
				m.messagehtml = jO.getString("messagehtml");
			} else {
				m.message = jO.getString("message");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// jO is null only when outMsg could not be parsed as JSON.
		if (jO == null || (m.message == null && m.messagehtml == null)) {
			return;
		}

		msgToShow = m.messagehtml == null ? m.message : m.messagehtml;

		// The value stored here is always true, since success was checked above.
		ResourcesUtil.saveBoolPreference("pk_now_maintenance", m.success);

		// These values are copied into finals so the Runnable, which runs later on the UI thread,
		// can capture them.
		final Activity a = JNIInterface.getActivity();
		final boolean finish = isFinish;
		final String mtncMsg = msgToShow;

		JNIInterface.runSafeOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(a, MaintenanceActivity.class);
				intent.putExtra("ba_mtnc_msg", mtncMsg);
				Util.addActivityFlagForSingleActivity(intent);
				a.startActivity(intent);
				if (finish) {
					a.finish();
					a.sendBroadcast(new Intent("activity_finish"));
				}
			}
		});
	}

	/**
	 * Parses the no-auth startup JSON and configures the director, then binds the server host,
	 * then runs the version check. The host is bound from the director's adjusted URL before
	 * doVersionCheck runs. Any exception, such as a parse failure or a null versioninfo, is only
	 * logged and skips every remaining step.
	 */
	public static void bindNoauthInfo(String json) {
		DebugManager.printLog("START INFO : NOAUTH :" + json);

		try {
			StartUpNoAuthM m = (StartUpNoAuthM) JsonUtil.parseJson(json, StartUpNoAuthM.class);

			PocketColonyDirector instance = PocketColonyDirector.getInstance();
			instance.setDeveloperServer(m);
			instance.setStartUpNoAuth(m);
			ServiceLocator.getInstance().bindServerHost(instance.modifyConnectUrl(m.versioninfo));
			ServiceLocator.getInstance().doVersionCheck(m.versioninfo);

			// The seasonal BGM setting is updated only when a sound option is already loaded;
			// otherwise it is left unchanged.
			if (SoundHelper.getSoundOption() != null) {
				boolean seasonalBgmEnabled = SoundHelper.getSoundOption().season_bgm_enable;
				SoundHelper.setSeasonBGMEnabled(seasonalBgmEnabled);
			}
			boolean useCmsg = false;
			try {
				useCmsg = m.open_cmsg;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The messaging RPC URL check runs only for a URL longer than 3 characters and only
			// when open_cmsg is true; for example, "abc" is skipped.
			if (!StringUtil.isEmptyString(m.versioninfo.rpcSslUrl) && m.versioninfo.rpcSslUrl.length() > 3) {
				if (useCmsg) {
					CmsgServiceLocator.getInstance().CmsgDoChkRPC_URL_5(m.versioninfo.rpcSslUrl, useCmsg);
				}
			}
		} catch (Exception e) {
			DebugManager.printLog("--------ON_SET_NOAUTH_INFO exeption : " + e.getStackTrace() + " ------");
		}
	}

	/**
	 * Parses the authenticated startup JSON into the director, then fetches the user profile,
	 * stores the quest-status push flag, possibly starts SafetyNet attestation, and finally runs
	 * the messaging version check. An exception at any step skips the rest and is only logged.
	 */
	public static void bindAuthInfo(String json) {
		DebugManager.printLog("START INFO : AUTH :" + json);

		try {
			StartUpAuthM m = (StartUpAuthM) JsonUtil.parseJson(json, StartUpAuthM.class);

			PocketColonyDirector instance = PocketColonyDirector.getInstance();
			DebugManager.printObject(m, new String[] { "-------- concierge ON_SET_AUTH_INFO data ---------" });
			instance.setStartUpAuth(m);
			// A mid of zero or below leaves the director's current mid unchanged.
			if (m.mid > 0) {
				instance.setMyMid(m.mid);
			}
			instance.fetchMyUserProfileData(null);
			// プッシュ通知 - クエスト状態が変わったときの通知のフラグ をセット
			if (m != null && m.notiSettings != null) {
				boolean pushFlag = m.notiSettings.p18;
				// The flag is taken from notiSettings.p18 and is saved only when notiSettings is
				// present.
				ResourcesUtil.saveBoolPreference("pk_notification_quest_status_flag", pushFlag);
			}
			// google safetyNetAttest API
			Activity a = JNIInterface.getActivity();
			// Attestation runs only when APPID matches APPID_GOOGLEMARKET, and it is skipped
			// whenever sna_nonce is 0.
			if (a.getString(R.string.APPID).equals(a.getString(R.string.APPID_GOOGLEMARKET)) && m.sna_nonce != 0) {
				checkSateNetAttest(m.sna_nonce);
			}
			// concierge

			CmsgServiceLocator.getInstance().CmsgDoVersionCheck_6(null);

		} catch (Exception e) {
			DebugManager.printLog("--------ON_SET_AUTH_INFO exeption : " + e.getStackTrace() + " ------");
		}
	}

	/**
	 * Only a true flag triggers the success-login handling; false does nothing.
	 */
	static void processAutoLogin(boolean v) {
		if (v) {
			CommonServiceLocator.getInstance().doSuccessLogin();
		}
	}

	/**
	 * Replaces the current screen with the login error activity. On the UI thread, the new
	 * activity starts first and then the current one is finished.
	 */
	static void showLogoutView() {

		final Activity a = JNIInterface.getActivity();
		JNIInterface.runSafeOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(a, LoginErrorActivity.class);
				a.startActivity(intent);
				a.finish();
			}
		});
	}

	/**
	 * The logout log carrying err_code is sent from the UI thread before LogoutActivity opens. Its
	 * result comes back to this activity's onActivityResult under request code 37719.
	 */
	static void showCertificationAlertView(final int err_code) {
		final Activity a = JNIInterface.getActivity();
		JNIInterface.runSafeOnUiThread(new Runnable() {
			@Override
			public void run() {
				ServiceLocator.getInstance().sendLogoutLog(err_code);
				Intent intent = new Intent(a, LogoutActivity.class);
				a.startActivityForResult(intent, 37719);
			}
		});
	}

	/**
	 * Chooses the inquiry UI from menusetting.newcsform: true opens InquiryActivity, while false
	 * shows dialog 58786 with a bundle marking it as coming from login. In both cases nothing
	 * opens if the activity is already finishing. The no-auth data must already be bound, because
	 * getStartUpNoAuth is dereferenced directly.
	 */
	static void showFirstInquery() {

		final Activity a = JNIInterface.getActivity();
		boolean flag = PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.newcsform;
		if (flag) {
			JNIInterface.runSafeOnUiThread(new Runnable() {
				@Override
				public void run() {

					final Intent intent = new Intent(a.getBaseContext(), InquiryActivity.class);
					if (!a.isFinishing()) {
						a.startActivity(intent);
					}
				}
			});

		} else {

			JNIInterface.runSafeOnUiThread(new Runnable() {
				@Override
				public void run() {

					final Bundle bun = new Bundle();
					bun.putInt("userdata", 58786);
					bun.putBoolean("fromLogin", true);
					if (!a.isFinishing()) {
						a.showDialog(58786, bun);
					}
				}
			});

		}

	}

	/**
	 * Runs on the UI thread and reaches the handler only when the current one is a
	 * StartupUIHandler; on any other screen the request is dropped.
	 */
	public static void startGoogleLogin() {
		JNIInterface.runSafeOnUiThread(new Runnable() {
			@Override
			public void run() {

				AbstractBaseUIHandler currentUIHandler = JNIInterface.getCurrentUIHandler();
				if (currentUIHandler instanceof StartupUIHandler) {
					((StartupUIHandler) currentUIHandler).startGoogleLogin();
				}
			}
		});
	}

	/**
	 * Passes the OpenID credentials to native code on the GL thread rather than on the caller's
	 * thread.
	 */
	public static void startOpenIdLogin(final String idsource, final String email, final String token) {
		JNIInterface.runSafeOnGLThread(new Runnable() {
			public void run() {
				nativeStartOpenIdLogin(idsource, email, token);
			}
		});

	}

	static void innerlogout() {
		DebugManager.printLog("-------- StartupHelper innerlogout -------");
		ServiceLocator.getInstance().doLogout();
		JNIInterface.getActivity().finish();
	}

	/**
	 * The current activity is finished first, and only then does the director restart the
	 * application.
	 */
	static void restartApplication() {
		DebugManager.printLog("-------- StartupHelper restartApplication -------");

		JNIInterface.getActivity().finish();
		PocketColonyDirector.getInstance().restartApplication();
	}

	public static String getNoAuthInfoFromNative() {
		DebugManager.printLog("---------- getNoAuthInfoFromNative ----------");

		return nativeGetNoAuthInfo();
	}

	public static String getAuthInfoFromNative() {
		DebugManager.printLog("---------- getAuthInfoFromNative ----------");

		return nativeGetAuthInfo();
	}

	public static String getAPIKey() {
		DebugManager.printLog("---------- getAPIKey ----------");

		return nativeGetAPIKey();
	}

	public static int getCurrentDona() {
		return nativeGetCurrentDona();
	}

	/**
	 * Defaults to the non-persistent mid.
	 */
	public static int getMyMid() {

		return getMyMid(false);
	}

	public static int getMyMid(boolean isPersistent) {
		return nativeGetMyMid(isPersistent);
	}

	/**
	 * mycode is only logged; just mid and nickname are passed on when registering the user with
	 * the messaging service.
	 */
	public static void onRegisterOrLoginCompleted(int mid, String mycode, String nickname) {

		DebugManager.printLog(String.format("888888 StartupHelper mid : %d , mycode : %s , nickname : %s", mid, mycode, nickname));
		CmsgServiceLocator.getInstance().doElbezaRegisterUser_1(mid, nickname, false);
	}

	/**
	 * Requests a SafetyNet attestation only when more than 86400 units of director system time
	 * have passed since the last success stored under KEY_LAST_CHECK_TIME. A failure leaves that
	 * time unchanged, so the next call tries again. Google Play Services must also report SUCCESS.
	 * On success, the JWS result is wrapped in a SafetyNetM, serialized by the director and handed
	 * to native code via SET_SAFETYNET_JWS.
	 */
	public static void checkSateNetAttest(long nonce) {
		final long KEY_LAST_CHECK_TIME = 86400; // 現在時刻 - 最終チェック時刻が１日を超えていなければ抜ける

		long lastCheckTime = ResourcesUtil.loadLongPreference("KEY_LAST_CHECK_TIME", 0);

		long snaSpan = PocketColonyDirector.getInstance().getSysTime() - lastCheckTime;

		// A span exactly equal to 86400 still returns, so the check needs strictly more than that.
		if (snaSpan <= KEY_LAST_CHECK_TIME) {
			return;
		}
		// Check Play Services

		final Activity a = JNIInterface.getActivity();
		int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(a);

		if (result == ConnectionResult.SUCCESS) {
			// The nonce is sent in its 8-byte form, together with the API key obtained from native
			// code.
			byte[] nonceByte = getMakeNonce(nonce);

			String apikey = getAPIKey();
			SafetyNetClient snClient = SafetyNet.getClient(a);

			Task<SafetyNetApi.AttestationResponse> task = snClient.attest(nonceByte, apikey);

			task.addOnSuccessListener(a, new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
				@Override
				public void onSuccess(SafetyNetApi.AttestationResponse response) {

					// Successfully communicated with SafetyNet API.
					// Use result.getJwsResult() to get the signed result data.
					String result = response.getJwsResult();

					// success only.
					ResourcesUtil.saveLongPreference("KEY_LAST_CHECK_TIME", PocketColonyDirector.getInstance().getSysTime());

					SafetyNetM snM = new SafetyNetM();
					snM.jws = result;

					String str = PocketColonyDirector.getInstance().makeStringWithObjValue(snM);
					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SAFETYNET_JWS.value(), str);
				}
			}).addOnFailureListener(a, new OnFailureListener() {
				// Failures are only logged, the same way for ApiException and for other errors,
				// and the stored check time stays as it was.
				@Override
				public void onFailure(Exception e) {
					// An error occurred while communicating with the service.
					if (e instanceof ApiException) {
						// An error with the Google Play Services API contains some
						// additional details.
						ApiException apiException = (ApiException) e;
						DebugManager.printLog("[SafetyNet ApiException -- : ] " + e.getMessage());
						DebugManager.printObject(e, new String[] { "[SafetyNet ApiException -- : ]" });
					} else {
						// A different, unknown type of error occurred.
						DebugManager.printLog("[SafetyNet ApiException -- : ] " + e.getMessage());
						DebugManager.printObject(e, new String[] { "[SafetyNet ApiException -- : ]" });
					}
				}
			});

		}

	}

	/**
	 * Encodes the long with DataOutputStream.writeLong into 8 bytes, most significant first; for
	 * example, 258 becomes 00 00 00 00 00 00 01 02. Returns null if writing throws IOException.
	 */
	private static byte[] getMakeNonce(long nonce) {
		ByteArrayOutputStream bytesA = new ByteArrayOutputStream();
		byte[] nonceByte;
		try {
			DataOutputStream dataOut = new DataOutputStream(bytesA);
			dataOut.writeLong(nonce);
			dataOut.close();

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		nonceByte = bytesA.toByteArray();
		return nonceByte;
	}

	private native static void nativeStartOpenIdLogin(String idsource, String email, String token);

	private native static String nativeGetAuthInfo();

	private native static String nativeGetNoAuthInfo();

	private native static String nativeGetAPIKey();

	private native static int nativeGetCurrentDona();

	private native static int nativeGetMyMid(boolean isPersistent);
}
