/*
 * Sends settings requests to the server, each on its own newly started SettingThread. Every public
 * static method creates a thread with one module path constant and a listener, attaches the
 * request values with addParam, and starts it. run() then switches on that same path to choose a
 * private exec method. Each exec method starts from getCommandMap(), copies the values back out of
 * parameter under the same keys, and posts them with postRpcData, usually naming a SettingM result
 * class. The only extra step after a reply is in the profile update, which passes a successful
 * nickname change on to CocoDirector.
 */
package jp.elbeza.pocketcolony.service.setting;

import android.text.TextUtils;

import java.util.Map;

import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.common.security.CryptUtil;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.service.PocketColonyThread;
import jp.elbeza.pocketcolony.service.startup.NotiSettingsM;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingThread extends PocketColonyThread {
	private static final String TAG = SettingThread.class.getSimpleName();

	/**
	 * Each path serves both as the module handed to the constructor and as a case label in run().
	 * A new endpoint needs a constant, a static starter, a case and an exec method; without the
	 * case, the thread starts but sends nothing.
	 */
	private static final String MODULE_MYPROFILE = "/rpc/setting/myprofile";
	private static final String MODULE_GET_ACCOUNT_SETTING = "/rpc/setting/getaccountsetting";
	private static final String MODULE_SET_ACCOUNT_INFO = "/rpc/setting/setaccountinfo";
	private static final String MODULE_VISIT_MESSAGE = "/rpc/setting/visitmessage";
	private static final String MODULE_EXIT_GOOGLE_ACCOUNT = "/rpc/setting/exitgoogleaccount";
	private static final String MODULE_UPDATE_VISIT_MESSAGE = "/rpc/setting/updatevisitmessage";
	private static final String MODULE_PUSH_NOTICE = "/rpc/setting/pushnotice";
	private static final String MODULE_UPDATE_PUSH_NOTICE = "/rpc/setting/updatepushnotice";
	private static final String MODULE_CHANGE_TO_GOOGLE_ACCOUNT = "/rpc/setting/changetogoogleaccount";
	private static final String MODULE_CHECK_INVITATION_CODE = "/rpc/setting/validinvitation";
	private static final String MODULE_APPLY_INVITATION_CODE = "/rpc/setting/invitecode";
	private static final String MODULE_NAGUSAME_CITTA_GET = "/rpc/nagusame/setting/get";
	private static final String MODULE_NAGUSAME_CITTA_SET = "/rpc/nagusame/setting/save";
	private static final String MODULE_MYBBS_SETUP_GET = "/rpc/setting/getmybbssetting";
	private static final String MODULE_MYBBS_SETUP_SET = "/rpc/setting/setmybbssetting";
	private static final String MODULE_JIBUNNEWS_SETUP_GET = "/rpc/setting/gettimelineflags";
	private static final String MODULE_JIBUNNEWS_SETUP_SET = "/rpc/setting/settimelineflags";
	private static final String MODULE_UPDATE_N_PROFILE = "/rpc/setting/profilechange";
	private static final String MODULE_UNREGIST_INFO_GET = "/rpc/setting/getunregistinfo";
	private static final String MODULE_GET_GACHAROOM_STATUS = "/rpc/setting/getgacharoomstatus";
	private static final String MODULE_SET_GACHAROOM_STATUS = "/rpc/setting/setgacharoomstatus";
	private static final String MODULE_SET_FOLLOW_INFO = "/rpc/setting/followinfo";
	private static final String MODULE_SET_FOLLOW_UPDATE = "/rpc/setting/followupdate";

	/**
	 * Get profile.
	 * 
	 * @param completeListener
	 */
	public static void myProfile(final PocketColonyCompleteListener completeListener) {
		// A read request with no values of its own, so the posted map holds only what
		// getCommandMap() supplies.
		SettingThread settingThread = new SettingThread(MODULE_MYPROFILE, completeListener);
		settingThread.start();
	}

	/**
	 * Update profile with birth params.
	 * 
	 * @param resultData
	 * @param completeListener
	 */
	public static void updateProfileInfoWithBirth(SettingM.MyProfileResultData resultData, final PocketColonyCompleteListener completeListener) {
		// These seven keys are exactly the ones execUpdateNProfile copies into the request. A
		// value added here under any other key is never sent, so the two lists must change
		// together.
		SettingThread settingThread = new SettingThread(MODULE_UPDATE_N_PROFILE, completeListener);
		settingThread.addParam("nickname", resultData.nickname);
		settingThread.addParam("profile", resultData.profile);
		settingThread.addParam("recommendyn", resultData.recommendyn);
		settingThread.addParam("birthdaystring", resultData.birthdaystring);
		settingThread.addParam("starsignid", resultData.starsignid);
		settingThread.addParam("birthdaypublicflag", resultData.birthdaypublicflag);
		settingThread.addParam("pname", resultData.pname);
		settingThread.start();
	}

	/**
	 * Get my account info.
	 * 
	 * @param completeListener
	 */
	public static void getAccountSetting(final PocketColonyCompleteListener completeListener) {
		// Reads the account settings; the reply is parsed as SettingM.AcountInfoResultData in
		// execGetAccountSetting.
		SettingThread settingThread = new SettingThread(MODULE_GET_ACCOUNT_SETTING, completeListener);
		settingThread.start();
	}

	/**
	 * Set our account info.
	 * 
	 * @param accountName
	 * @param accountPw
	 * @param isChange
	 * @param completeListener
	 */
	public static void setAccountInfo(final String accountName, final String accountPw, final boolean isChange, final PocketColonyCompleteListener completeListener) {
		// The password is stored here as given and is only replaced by its digest later, on the
		// worker thread, in execSetAccountInfo. isChange is sent as ischangemail without change.
		SettingThread settingThread = new SettingThread(MODULE_SET_ACCOUNT_INFO, completeListener);
		settingThread.addParam("email", accountName);
		settingThread.addParam("passwd", accountPw);
		settingThread.addParam("ischangemail", isChange);
		settingThread.start();
	}

	/**
	 * Set google account info.
	 * 
	 * @param accountName
	 * @param accountPw
	 * @param completeListener
	 */
	public static void setGoogleAccountInfo(final String accountName, final String accountPw, final PocketColonyCompleteListener completeListener) {
		SettingThread settingThread = new SettingThread(MODULE_CHANGE_TO_GOOGLE_ACCOUNT, completeListener);
		settingThread.addParam("email", accountName);
		// The second argument is sent under idtoken rather than passwd. Unlike setAccountInfo, it
		// is not hashed, and it is posted to getUrl() instead of getSecureUrl().
		settingThread.addParam("idtoken", accountPw);
		settingThread.start();
	}

	public static void exitGoogleAccount(final PocketColonyCompleteListener completeListener) {
		// Takes no values. The reply is parsed as the same AcountInfoResultData type that the
		// other account calls use.
		SettingThread settingThread = new SettingThread(MODULE_EXIT_GOOGLE_ACCOUNT, completeListener);
		settingThread.start();
	}

	/**
	 * Get my visit message info.
	 * 
	 * @param completeListener
	 */
	public static void visitMessage(final PocketColonyCompleteListener completeListener) {
		SettingThread settingThread = new SettingThread(MODULE_VISIT_MESSAGE, completeListener);
		settingThread.start();
	}

	/**
	 * Update my visit message.
	 * 
	 * @param message
	 * @param completeListener
	 */
	public static void updateVisitMessage(final String message, final PocketColonyCompleteListener completeListener) {
		SettingThread settingThread = new SettingThread(MODULE_UPDATE_VISIT_MESSAGE, completeListener);
		// The message is forwarded as given; nothing here checks its length or content.
		settingThread.addParam("message", message);
		settingThread.start();
	}

	/**
	 * Get push notice info.
	 * 
	 * @param completeListener
	 */
	public static void pushNotice(final PocketColonyCompleteListener completeListener) {
		SettingThread settingThread = new SettingThread(MODULE_PUSH_NOTICE, completeListener);
		settingThread.start();
	}

	/**
	 * Update push notice info.
	 * 
	 * @param pushNoticeObj
	 * @param completeListener
	 */
	public static void updatePushNotice(final NotiSettingsM pushNoticeObj, final PocketColonyCompleteListener completeListener) {
		SettingThread settingThread = new SettingThread(MODULE_UPDATE_PUSH_NOTICE, completeListener);
		// This key list must match execUpdatePushNotice one for one, since only the keys copied
		// there reach the server. Both lists go from p14 to p16 with no p15, so they stay
		// consistent.
		settingThread.addParam("pushngstart", pushNoticeObj.pushngstart);
		settingThread.addParam("pushngend", pushNoticeObj.pushngend);
		settingThread.addParam("p01", pushNoticeObj.p01);
		settingThread.addParam("p02", pushNoticeObj.p02);
		settingThread.addParam("p03", pushNoticeObj.p03);
		settingThread.addParam("p04", pushNoticeObj.p04);
		settingThread.addParam("p05", pushNoticeObj.p05);
		settingThread.addParam("p06", pushNoticeObj.p06);
		settingThread.addParam("p07", pushNoticeObj.p07);
		settingThread.addParam("p08", pushNoticeObj.p08);
		settingThread.addParam("p09", pushNoticeObj.p09);
		settingThread.addParam("p10", pushNoticeObj.p10);
		settingThread.addParam("p11", pushNoticeObj.p11);
		settingThread.addParam("p12", pushNoticeObj.p12);
		settingThread.addParam("p13", pushNoticeObj.p13);
		settingThread.addParam("p14", pushNoticeObj.p14);
		settingThread.addParam("p16", pushNoticeObj.p16);
		settingThread.addParam("p17", pushNoticeObj.p17);
		settingThread.addParam("p18", pushNoticeObj.p18);
		settingThread.addParam("p19", pushNoticeObj.p19);
		settingThread.addParam("p20", pushNoticeObj.p20);
		settingThread.addParam("p5p02", pushNoticeObj.p5p02);
		settingThread.addParam("p5p03", pushNoticeObj.p5p03);
		settingThread.addParam("p99p01", pushNoticeObj.p99p01);
		settingThread.addParam("p99p02", pushNoticeObj.p99p02);
		settingThread.addParam("p99p03", pushNoticeObj.p99p03);
		settingThread.addParam("p99p04", pushNoticeObj.p99p04);
		settingThread.start();
	}

	/**
	 * Check invitation code.
	 * 
	 * @param completeListener
	 */
	public static void checkInvitationCode(final PocketColonyCompleteListener completeListener) {
		// Takes no code; the server decides validity from the base request alone, and the reply is
		// read as CheckInvitationCodeResultData.
		SettingThread settingThread = new SettingThread(MODULE_CHECK_INVITATION_CODE, completeListener);
		settingThread.start();
	}

	/**
	 * Apply invitation code.
	 * 
	 * @param code
	 * @param path
	 * @param eventcodeonly
	 * @param completeListener
	 */
	public static void applyInvitationCode(final String code, final String path, final boolean eventcodeonly, final PocketColonyCompleteListener completeListener) {
		SettingThread settingThread = new SettingThread(MODULE_APPLY_INVITATION_CODE, completeListener);
		// Code, path and the eventcodeonly flag all pass through unchanged;
		// execApplyInvitationCode reads the reply as ApplyInvitationCodeResultData.
		settingThread.addParam("invitationcode", code);
		settingThread.addParam("path", path);
		settingThread.addParam("eventcodeonly", eventcodeonly);
		settingThread.start();
	}

	/**
	 * Get nagusame citta.
	 * 
	 * @param completeListener
	 */
	public static void getNagusameCitta(final PocketColonyCompleteListener completeListener) {
		SettingThread settingThread = new SettingThread(MODULE_NAGUSAME_CITTA_GET, completeListener);
		settingThread.start();
	}

	/**
	 * Set nagusame citta value.
	 * 
	 * @param isTurnOn
	 * @param completeListener
	 */
	public static void updateNagusameCittaOff(final boolean isTurnOn, final PocketColonyCompleteListener completeListener) {
		SettingThread settingThread = new SettingThread(MODULE_NAGUSAME_CITTA_SET, completeListener);
		// The isTurnOn flag is sent under citta_off exactly as given, without inversion. Callers
		// must pass the value they mean for citta_off.
		settingThread.addParam("citta_off", isTurnOn);
		settingThread.start();
	}

	/**
	 * Get my bbs status info.
	 * 
	 * @param completeListener
	 */
	public static void getMybbsStatus(final PocketColonyCompleteListener completeListener) {
		SettingThread settingThread = new SettingThread(MODULE_MYBBS_SETUP_GET, completeListener);
		settingThread.start();
	}

	/**
	 * Set my bbs status info.
	 * 
	 * @param psa
	 * @param completeListener
	 */
	public static void setMybbsStatus(final int psa, final PocketColonyCompleteListener completeListener) {
		SettingThread settingThread = new SettingThread(MODULE_MYBBS_SETUP_SET, completeListener);
		// psa is an int, stored and forwarded without any range check.
		settingThread.addParam("psa", psa);
		settingThread.start();
	}

	/**
	 * Get my jibunNews status info.
	 * 
	 * @param completeListener
	 */
	public static void getJibunNewsStatus(final PocketColonyCompleteListener completeListener) {
		SettingThread settingThread = new SettingThread(MODULE_JIBUNNEWS_SETUP_GET, completeListener);
		settingThread.start();
	}

	/**
	 * Set my jibunNews status info.
	 * 
	 * @param actionType
	 * @param flg
	 * @param completeListener
	 */
	public static void setJibunNewsStatus(final String actionType, final boolean flg, final PocketColonyCompleteListener completeListener) {
		SettingThread settingThread = new SettingThread(MODULE_JIBUNNEWS_SETUP_SET, completeListener);
		// actionType picks which timeline flag the boolean applies to. Both values are forwarded
		// untouched.
		settingThread.addParam("actionType", actionType);
		settingThread.addParam("flag", flg);
		settingThread.start();
	}

	/**
	 * Get my GachaRoom status info.
	 * 
	 * @param completeListener
	 */
	public static void getGachaRoomStatus(final PocketColonyCompleteListener completeListener) {
		SettingThread settingThread = new SettingThread(MODULE_GET_GACHAROOM_STATUS, completeListener);
		settingThread.start();
	}

	/**
	 * Set my GachaRoom status info.
	 * 
	 * @param online
	 * @param offline
	 * @param completeListener
	 */
	public static void setGachaRoomStatus(final int online, final int offline, final PocketColonyCompleteListener completeListener) {
		SettingThread settingThread = new SettingThread(MODULE_SET_GACHAROOM_STATUS, completeListener);
		// Both counts go to the server as plain ints in one request, so the two values are always
		// updated together.
		settingThread.addParam("online", online);
		settingThread.addParam("offline", offline);
		settingThread.start();
	}

	/**
	 * Get profile follow info.
	 * 
	 * @param completeListener
	 */
	public static void setProfileFollowInfo(final PocketColonyCompleteListener completeListener) {
		// Sends no values and reads the reply as SettingM.SettingFollowInfo, which makes this a
		// fetch despite its set prefix.
		SettingThread settingThread = new SettingThread(MODULE_SET_FOLLOW_INFO, completeListener);
		settingThread.start();
	}

	/**
	 * Update profile follow info.
	 * 
	 * @param flg
	 * @param completeListener
	 */
	public static void setProfileFollowUpdate(final boolean flg, final PocketColonyCompleteListener completeListener) {
		SettingThread settingThread = new SettingThread(MODULE_SET_FOLLOW_UPDATE, completeListener);
		// The boolean is sent under followflg, and the reply is not parsed into a result class.
		settingThread.addParam("followflg", flg);
		settingThread.start();
	}

	/**
	 * Private, so moduleName can only be one of the path constants above. That keeps every started
	 * thread matched by a case in run(). Both values go into fields inherited from
	 * PocketColonyThread.
	 */
	private SettingThread(String moduleName, PocketColonyCompleteListener completeListener) {
		this.moduleName = moduleName;
		this.completeListener = completeListener;
	}

	/**
	 * アンインストール情報取得(アンインストール画面表示用)
	 * 
	 * @param completeListener
	 */
	public static void getUnregistInfo(final PocketColonyCompleteListener completeListener) {
		// No values are added; the reply is parsed as SettingGetUnregistInfoResultData.
		SettingThread settingThread = new SettingThread(MODULE_UNREGIST_INFO_GET, completeListener);
		settingThread.start();
	}

	@Override
	public void run() {
		// The base class's run() is called before any request is built or sent.
		super.run();

		// A switch on a String compares with equals(). Any moduleName not listed matches no case,
		// so no request is posted from this class.
		switch (moduleName) {
			case MODULE_MYPROFILE:
				execMyProfile();
				break;
			case MODULE_UPDATE_N_PROFILE:
				execUpdateNProfile();
				break;
			case MODULE_GET_ACCOUNT_SETTING:
				execGetAccountSetting();
				break;
			case MODULE_SET_ACCOUNT_INFO:
				execSetAccountInfo();
				break;
			case MODULE_VISIT_MESSAGE:
				execVisitMessage();
				break;
			case MODULE_UPDATE_VISIT_MESSAGE:
				execUpdateVisitMessage();
				break;
			case MODULE_PUSH_NOTICE:
				execPushNotice();
				break;
			case MODULE_UPDATE_PUSH_NOTICE:
				execUpdatePushNotice();
				break;
			case MODULE_CHANGE_TO_GOOGLE_ACCOUNT:
				execChangeToGoogleAccount();
				break;
			case MODULE_EXIT_GOOGLE_ACCOUNT:
				execExitGoogleAccount();
				break;
			case MODULE_CHECK_INVITATION_CODE:
				execCheckInvitationCode();
				break;
			case MODULE_APPLY_INVITATION_CODE:
				execApplyInvitationCode();
				break;
			case MODULE_NAGUSAME_CITTA_GET:
				execNagusameCittaGet();
				break;
			case MODULE_NAGUSAME_CITTA_SET:
				execNagusameCittaSet();
				break;
			case MODULE_MYBBS_SETUP_GET:
				execGetMyBbsStatus();
				break;
			case MODULE_MYBBS_SETUP_SET:
				execSetMyBbsStatus();
				break;
			case MODULE_JIBUNNEWS_SETUP_GET:
				execGetJibunStatus();
				break;
			case MODULE_JIBUNNEWS_SETUP_SET:
				execSetJibunStatus();
				break;
			case MODULE_UNREGIST_INFO_GET:
				execGetUnregistInfo();
				break;
			case MODULE_GET_GACHAROOM_STATUS:
				execGetGachaRoomStatus();
				break;
			case MODULE_SET_GACHAROOM_STATUS:
				execSetGachaRoomStatus();
				break;
			case MODULE_SET_FOLLOW_INFO:
				execFollowInfo();
				break;
			case MODULE_SET_FOLLOW_UPDATE:
				execFollowUpdate();
				break;
		}
	}

	/**
	 * Get profile.
	 */
	private void execMyProfile() {
		// Builds only the base map and asks postRpcData to map the reply onto MyProfileResultData.
		Map<String, Object> param = getCommandMap();
		super.postRpcData(super.getUrl(), param, SettingM.MyProfileResultData.class);
	}

	/**
	 * Update profile. User inputed data.
	 */
	private void execUpdateProfile() {
		Map<String, Object> param = getCommandMap();

		param.put("nickname", parameter.get("nickname"));
		param.put("pname", parameter.get("pname"));
		param.put("profile", parameter.get("profile"));
		param.put("recommendyn", parameter.get("recommendyn"));

		super.postRpcData(super.getUrl(), param);
	}

	/**
	 * Update profile with birth params. User inputed data.
	 */
	private void execUpdateNProfile() {
		// Sends the full profile, including the birthday fields, using the keys set by
		// updateProfileInfoWithBirth.
		Map<String, Object> param = getCommandMap();

		param.put("nickname", parameter.get("nickname"));
		param.put("pname", parameter.get("pname"));
		param.put("profile", parameter.get("profile"));
		param.put("recommendyn", parameter.get("recommendyn"));
		param.put("birthdaystring", parameter.get("birthdaystring"));
		param.put("starsignid", parameter.get("starsignid"));
		param.put("birthdaypublicflag", parameter.get("birthdaypublicflag"));

		// This overload returns the raw response text, which is used only to decide whether to
		// notify cmsg. A null or empty result skips that step.
		String result = super.postRpcData(super.getUrl(), param);
		if (result != null && result.length() > 0) {
			execToCmsg(result);
		}
	}

	/**
	 * Get my account info.
	 */
	private void execGetAccountSetting() {
		Map<String, Object> param = getCommandMap();
		// The same result type is used for reading, setting and switching accounts, so one parser
		// serves every account reply.
		super.postRpcData(super.getUrl(), param, SettingM.AcountInfoResultData.class);
	}

	/**
	 * Set my account info.
	 */
	private void execSetAccountInfo() {
		Map<String, Object> param = getCommandMap();
		param.put("email", parameter.get("email"));
		// TextUtils.isEmpty is true for an empty string, so an empty password is sent as an
		// explicit null instead of a digest. A non-empty one is replaced by CryptUtil's MD5
		// digest, so the plain text never goes into the request map.
		if (TextUtils.isEmpty(parameter.get("passwd").toString())) {
			param.put("passwd", null);
		} else {
			param.put("passwd", CryptUtil.MD5(parameter.get("passwd").toString()));
		}

		param.put("ischangemail", parameter.get("ischangemail"));

		// This is the only request posted to getSecureUrl(); every other exec method uses
		// getUrl().
		super.postRpcData(super.getSecureUrl(), param, SettingM.AcountInfoResultData.class);
	}

	/**
	 * Set google account info.
	 */
	private void execChangeToGoogleAccount() {
		Map<String, Object> param = getCommandMap();
		param.put("email", parameter.get("email"));
		// The token is copied as stored, with no hashing.
		param.put("idtoken", parameter.get("idtoken"));

		super.postRpcData(super.getUrl(), param, SettingM.AcountInfoResultData.class);
	}

	private void execExitGoogleAccount() {
		Map<String, Object> param = getCommandMap();
		super.postRpcData(super.getUrl(), param, SettingM.AcountInfoResultData.class);
	}

	/**
	 * Get my visit message info.
	 */
	private void execVisitMessage() {
		Map<String, Object> param = getCommandMap();
		// Plain read of the visit message, parsed as VisitMessageResultData.
		super.postRpcData(super.getUrl(), param, SettingM.VisitMessageResultData.class);
	}

	/**
	 * Update my visit message.
	 */
	private void execUpdateVisitMessage() {
		Map<String, Object> param = getCommandMap();
		param.put("message", parameter.get("message"));
		// Uses the overload without a result class, so no parsed reply type is named for this
		// update.
		super.postRpcData(super.getUrl(), param);
	}

	/**
	 * Get push notice info.
	 */
	private void execPushNotice() {
		Map<String, Object> param = getCommandMap();
		// Reads the current notification settings as PushNoticeResultData, the counterpart of the
		// update below.
		super.postRpcData(super.getUrl(), param, SettingM.PushNoticeResultData.class);
	}

	/**
	 * Update push notice info.
	 */
	private void execUpdatePushNotice() {
		Map<String, Object> param = getCommandMap();
		// Every key is copied from parameter under the same name it was added with; a key missing
		// from this list is dropped even if updatePushNotice set it.
		param.put("pushngstart", parameter.get("pushngstart"));
		param.put("pushngend", parameter.get("pushngend"));
		param.put("p01", parameter.get("p01"));
		param.put("p02", parameter.get("p02"));
		param.put("p03", parameter.get("p03"));
		param.put("p04", parameter.get("p04"));
		param.put("p05", parameter.get("p05"));
		param.put("p06", parameter.get("p06"));
		param.put("p07", parameter.get("p07"));
		param.put("p08", parameter.get("p08"));
		param.put("p09", parameter.get("p09"));
		param.put("p10", parameter.get("p10"));
		param.put("p11", parameter.get("p11"));
		param.put("p12", parameter.get("p12"));
		param.put("p13", parameter.get("p13"));
		param.put("p14", parameter.get("p14"));
		param.put("p16", parameter.get("p16"));
		param.put("p17", parameter.get("p17"));
		param.put("p18", parameter.get("p18"));
		param.put("p19", parameter.get("p19"));
		param.put("p20", parameter.get("p20"));
		param.put("p5p02", parameter.get("p5p02"));
		param.put("p5p03", parameter.get("p5p03"));
		param.put("p99p01", parameter.get("p99p01"));
		param.put("p99p02", parameter.get("p99p02"));
		param.put("p99p03", parameter.get("p99p03"));
		param.put("p99p04", parameter.get("p99p04"));
		super.postRpcData(super.getUrl(), param);
	}

	/**
	 * Check invitation code.
	 */
	private void execCheckInvitationCode() {
		Map<String, Object> param = getCommandMap();
		super.postRpcData(super.getUrl(), param, SettingM.CheckInvitationCodeResultData.class);
	}

	/**
	 * Apply invitation code.
	 */
	private void execApplyInvitationCode() {
		Map<String, Object> param = getCommandMap();
		param.put("invitationcode", parameter.get("invitationcode"));
		param.put("path", parameter.get("path"));
		// eventcodeonly is forwarded as the boolean stored by applyInvitationCode.
		param.put("eventcodeonly", parameter.get("eventcodeonly"));
		super.postRpcData(super.getUrl(), param, SettingM.ApplyInvitationCodeResultData.class);
	}

	/**
	 * Get nagusame citta.
	 */
	private void execNagusameCittaGet() {
		Map<String, Object> param = getCommandMap();
		// The reply is read as SettingNagusameStatusResultData, which the setter below does not
		// parse.
		super.postRpcData(super.getUrl(), param, SettingM.SettingNagusameStatusResultData.class);
	}

	/**
	 * Set nagusame citta value.
	 */
	private void execNagusameCittaSet() {
		Map<String, Object> param = getCommandMap();
		param.put("citta_off", parameter.get("citta_off"));
		super.postRpcData(super.getUrl(), param);
	}

	/**
	 * Get my bbs status info.
	 */
	private void execGetMyBbsStatus() {
		Map<String, Object> param = getCommandMap();
		// Reads the bbs setting as SettingMyBbsStatusResultData; setMybbsStatus writes it back
		// through psa.
		super.postRpcData(super.getUrl(), param, SettingM.SettingMyBbsStatusResultData.class);
	}

	/**
	 * Set my bbs status info.
	 */
	private void execSetMyBbsStatus() {
		Map<String, Object> param = getCommandMap();
		param.put("psa", parameter.get("psa"));
		super.postRpcData(super.getUrl(), param);
	}

	/**
	 * Get my jibunNews status info.
	 */
	private void execGetJibunStatus() {
		Map<String, Object> param = getCommandMap();
		super.postRpcData(super.getUrl(), param, SettingM.SettingJibunNewsStatusResultData.class);
	}

	/**
	 * Set my jibunNews status info.
	 */
	private void execSetJibunStatus() {
		Map<String, Object> param = getCommandMap();
		param.put("actionType", parameter.get("actionType"));
		param.put("flag", parameter.get("flag"));
		// Unlike the other setters, this one parses its reply with the getter's type,
		// SettingJibunNewsStatusResultData, so the listener gets the updated flags.
		super.postRpcData(super.getUrl(), param, SettingM.SettingJibunNewsStatusResultData.class);
	}

	/**
	 * Get my gachaRoom status info.
	 */
	private void execGetGachaRoomStatus() {
		Map<String, Object> param = getCommandMap();
		// Reads the online and offline values as SettingGachaRoomStatusResultData.
		super.postRpcData(super.getUrl(), param, SettingM.SettingGachaRoomStatusResultData.class);
	}

	/**
	 * Set my GachaRoom status info.
	 */
	private void execSetGachaRoomStatus() {
		Map<String, Object> param = getCommandMap();
		param.put("online", parameter.get("online"));
		param.put("offline", parameter.get("offline"));
		// Both values are copied from the request under the same keys and posted without parsing a
		// result type.
		super.postRpcData(super.getUrl(), param);
	}

	/**
	 * Get profile follow info.
	 */
	private void execFollowInfo() {
		Map<String, Object> param = getCommandMap();
		// Reads the follow setting that setProfileFollowUpdate changes through followflg.
		super.postRpcData(super.getUrl(), param, SettingM.SettingFollowInfo.class);
	}

	/**
	 * Update profile follow info.
	 */
	private void execFollowUpdate() {
		Map<String, Object> param = getCommandMap();
		param.put("followflg", parameter.get("followflg"));
		super.postRpcData(super.getUrl(), param);
	}

	/**
	 * Send changed nickname to cmsg.
	 *
	 * @param response
	 */
	private void execToCmsg(String response) {
		// The nickname comes from the request values, not from the response, so cmsg receives the
		// name the user submitted. It is read before the response check, but it is used only after
		// a success.
		String nickname = (String) parameter.get("nickname");

		// Returns early on a null or empty reply, even though execUpdateNProfile already checks
		// for this.
		if (response == null || response.length() <= 0) {
			return;
		}

		DebugManager.printLog("cmsg debug", "exeChangeNickname : " + response);
		try {
			JSONObject json = new JSONObject(response);

			// Only an explicit true triggers the update. For example, {"success":true} calls
			// CmsgUpdateNickname, while {"success":false} or a reply without the key changes
			// nothing.
			if (json.has("success") && json.getBoolean("success")) {
				CocoDirector.getInstance().CmsgUpdateNickname(nickname);
			}
		} catch (JSONException e) {
			// A reply that is not a JSON object, or whose success value cannot be read as a
			// boolean, ends up here. It is only logged, so the cmsg nickname stays as it was and
			// nothing is reported back.
			DebugManager.printLog("-------exeption : " + e.getStackTrace() + " ------");
		}
	}

	/**
	 * アンインストール情報取得(アンインストール画面表示用)
	 */
	private void execGetUnregistInfo() {
		Map<String, Object> param = getCommandMap();
		// Fetches the data for the uninstall screen, parsed as SettingGetUnregistInfoResultData.
		super.postRpcData(super.getUrl(), param, SettingM.SettingGetUnregistInfoResultData.class);
	}
}
