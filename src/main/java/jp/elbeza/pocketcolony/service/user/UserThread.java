/*
 * Runs one user-account RPC on a worker thread: the constructor stores a module path, and run()
 * matches it against the module constants to pick one private request method. Most methods build a
 * map starting with moduleName, add caller parameters or the device id, and post it through
 * makeParametersNoAuth and postRpcDataOld. On success they parse the resultData string into a
 * model, then hand the same JsonResultModel to completeListener if one is set. Registration and
 * login also decrypt the returned rtoken and bind it as the session before notifying.
 */
package jp.elbeza.pocketcolony.service.user;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.security.CryptUtil;
import jp.elbeza.pocketcolony.common.service.PocketColonyThread;
import jp.elbeza.pocketcolony.common.util.CommonServiceLocator;
import jp.elbeza.pocketcolony.common.util.JsonUtil;

import org.json.JSONObject;

public class UserThread extends PocketColonyThread {

	public UserThread(String method) {
		this.moduleName = method;
	}

	public static final String MODULE_USR_OFFER_LIST = "/rpc/usr/offerlist";

	public static final String MODULE_USR_REGIST_USER = "/rpc/usr/registuser";

	public static final String MODULE_USR_TUTORIAL_REGISTER = "/rpc/tutorialnoauth/registuser";

	public static final String MODULE_USR_VALID_INVITATION = "/rpc/usr/validinvitation";

	public static final String MODULE_USR_TUTORIAL_FINISH = "/rpc/usr/tutorial/finish";

	public static final String MODULE_USR_LOGIN = "/rpc/usr/login";

	public static final String MODULE_USR_RESET_PASSWORD = "/rpc/usr/resetpassword";

	public static final String MODULE_USR_UNREGIST = "/rpc/usr/unregistuser";

	public static final String MODULE_USR_VALIDNAME = "/rpc/usr/validname";

	@Override
	public void run() {
		// A module path matching none of the constants leaves run() with nothing to do, and no
		// listener is called.
		if (MODULE_USR_OFFER_LIST.equals(this.moduleName)) {
			//初期ユーザー情報
			offerList();
		} else if (MODULE_USR_REGIST_USER.equals(this.moduleName)
				|| MODULE_USR_TUTORIAL_REGISTER.equals(this.moduleName)) {
			//ニューゲーム
			registUser();
		} else if (MODULE_USR_TUTORIAL_FINISH.equals(this.moduleName)) {
			//チュートリアル完了
			tutorialFinish();
		} else if (MODULE_USR_LOGIN.equals(this.moduleName)) {
			//ログイン
			login();
		} else if (MODULE_USR_RESET_PASSWORD.equals(this.moduleName)) {
			//パスワード再設定
			resetPassword();
		} else if (MODULE_USR_VALID_INVITATION.equals(this.moduleName)) {
			//招待コード検証
			validInvitation();
		} else if (MODULE_USR_UNREGIST.equals(this.moduleName)) {
			//ユーザー削除
			unRegistUser();
		} else if (MODULE_USR_VALIDNAME.equals(this.moduleName)) {
			//ニックネームの検証
			validName();
		}
	}
	
	/*
	 * 初期ユーザー情報の取得
	 */

	@Deprecated
	private void offerList() {
		
		Map<String, Object> mapParam = new HashMap<String, Object>();
		mapParam.put("moduleName", this.moduleName);
		
		JsonResultModel jsonResultModel = new JsonResultModel();
		// postRpcDataOld fills jsonResultModel, including its success flag, and returns the raw
		// reply whose resultData field is read as a string and parsed separately.
		JSONObject jObj = super.postRpcDataOld(super.getUrl(),
				super.makeParametersNoAuth(mapParam), jsonResultModel);

		OfferListM resultM = null;
		if (jsonResultModel.success) {
			try {
				resultM = (OfferListM) JsonUtil.parseJson(
						jObj.getString("resultData"), OfferListM.class);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// 通信結果の応答の通知
		if (completeListener != null) {
			jsonResultModel.setResultData(resultM);
			completeListener.onCompleteAction(jsonResultModel);
		}
	}

	/*
	 * ニューゲーム
	 */

	@Deprecated
	private void registUser() {

		Map<String, Object> mapParam = new HashMap<String, Object>();
		mapParam.put("moduleName", this.moduleName);

		// The device id comes from CommonServiceLocator rather than from the caller's parameters,
		// unlike validInvitation.
		mapParam.put(
				"deviceid",
				CommonServiceLocator.getInstance()
						.getUcid());

		mapParam.put("nickname", this.parameter.get("nickname"));
		mapParam.put("idsrc", this.parameter.get("idsrc"));
		mapParam.put("starsignid", this.parameter.get("starsignid"));
		mapParam.put("birthday", this.parameter.get("birthday"));
		mapParam.put("setno", this.parameter.get("setno"));
		mapParam.put("invitationcode", this.parameter.get("invitationcode"));
		
		// Every registration sent from here asks for the new tutorial flag with a fixed "Y".
		mapParam.put("newtutyn", "Y");

		JsonResultModel jsonResultModel = new JsonResultModel();
		// Registration and login post to the secure URL; the other user requests in this class use
		// the plain one.
		JSONObject jObj = super.postRpcDataOld(super.getSecureUrl(),
				super.makeParametersNoAuth(mapParam), jsonResultModel);

		RegistUserM resultM = null;
		if (jsonResultModel.success) {
			try {
				resultM = (RegistUserM) JsonUtil.parseJson(
						jObj.getString("resultData"), RegistUserM.class);
				// The steps run in order: parse, decrypt rtoken with SERVER_P_KEY, bind the
				// session, then bind the account. A throw at any step lands in the catch, and
				// bindings already made before it are not undone.
				String token = CryptUtil.decryptDes(SERVER_P_KEY, resultM.rtoken);
				PocketColonyDirector.getInstance().bindLoginInfo(token, resultM.mid, resultM.loginid);

				//アカウント連携
				CommonServiceLocator.getInstance()
						.bindElbezaAccount(resultM.loginid, token, true);

			} catch (Exception ex) {
				// Clearing the result and forcing success to false makes the listener see a
				// failure even when the server itself reported success.
				ex.printStackTrace();
				resultM = null;
				jsonResultModel.success = false;
			}
		}
		// 通信結果の応答の通知
		if (completeListener != null) {
			jsonResultModel.setResultData(resultM);
			completeListener.onCompleteAction(jsonResultModel);
		}
	}

	/*
	 * チュートリアルの完了
	 */

	@Deprecated
	private void tutorialFinish() {

		Map<String, Object> mapParam = new HashMap<String, Object>();
		mapParam.put("moduleName", this.moduleName);

		mapParam.put("nickname", this.parameter.get("nickname"));
		mapParam.put("tutorialno", this.parameter.get("tutorialno"));
		mapParam.put("invitationcode", this.parameter.get("invitationcode"));
		mapParam.put("items", this.parameter.get("items"));
		mapParam.put("wearitems", this.parameter.get("wearitems"));

		JsonResultModel jsonResultModel = new JsonResultModel();
		JSONObject jObj = super.postRpcDataOld(super.getUrl(),
				super.makeParametersNoAuth(mapParam), jsonResultModel);

		// Copies the caller's requestTag onto the model passed to the listener, after the post and
		// before notification.
		jsonResultModel.requestTag = (Integer)this.parameter.get("requestTag");

		LoginM.TutorialM resultM = null;
		if (jsonResultModel.success) {
			try {
				resultM = (LoginM.TutorialM) JsonUtil.parseJson(
						jObj.getString("resultData"), LoginM.TutorialM.class);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// 通信結果の応答の通知
		if (completeListener != null) {
			jsonResultModel.setResultData(resultM);
			completeListener.onCompleteAction(jsonResultModel);
		}
	}

	/*
	 * ログイン
	 */

	@Deprecated
	private void login() {

		Map<String, Object> mapParam = new HashMap<String, Object>();
		mapParam.put("moduleName", this.moduleName);

		mapParam.put(
				"deviceid",
				CommonServiceLocator.getInstance()
						.getUcid());

		mapParam.put("loginid", this.parameter.get("loginid"));
		//ID同期
		if(this.parameter.get("idSource") != null && !"".equals(this.parameter.get("idSource"))) {
			mapParam.put("access_token", this.parameter.get("access_token"));
			mapParam.put("idSource", this.parameter.get("idSource"));
		} else {
			// The password is sent as its CryptUtil.MD5 form; a missing pw parameter throws a
			// NullPointerException out of run() before any request is made.
			mapParam.put("pw", CryptUtil.MD5(this.parameter.get("pw").toString()));
		}

		JsonResultModel jsonResultModel = new JsonResultModel();
		JSONObject jObj = super.postRpcDataOld(super.getSecureUrl(),
				super.makeParametersNoAuth(mapParam), jsonResultModel);

		LoginM resultM = null;
		if (jsonResultModel.success) {
			try {
				resultM = (LoginM) JsonUtil.parseJson(
						jObj.getString("resultData"), LoginM.class);
				//bind
				String token = CryptUtil.decryptDes(SERVER_P_KEY, resultM.rtoken);
				PocketColonyDirector.getInstance().bindLoginInfo(token, resultM.mid, resultM.loginid);

				//アカウント連携
				CommonServiceLocator.getInstance()
						.bindElbezaAccount(resultM.loginid, token, true);

			} catch (Exception ex) {
				ex.printStackTrace();
				resultM = null;
				jsonResultModel.success = false;
			}
		}
		// 通信結果の応答の通知
		if (completeListener != null) {
			jsonResultModel.setResultData(resultM);
			completeListener.onCompleteAction(jsonResultModel);
		}
	}

	/*
	 * パスワードの再設定リクエスト
	 */

	@Deprecated
	private void resetPassword() {

		Map<String, Object> mapParam = new HashMap<String, Object>();
		mapParam.put("moduleName", this.moduleName);

		mapParam.put(
				"deviceid",
				CommonServiceLocator.getInstance()
						.getUcid());

		mapParam.put("loginid", this.parameter.get("loginid"));

		JsonResultModel jsonResultModel = new JsonResultModel();
		JSONObject jObj = super.postRpcDataOld(super.getUrl(),
				super.makeParametersNoAuth(mapParam), jsonResultModel);

		LoginM resultM = null;
		if (jsonResultModel.success) {
			try {
				// Reset uses the LoginM shape for its reply; a parse failure leaves success
				// unchanged with a null result.
				resultM = (LoginM) JsonUtil.parseJson(
						jObj.getString("resultData"), LoginM.class);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// 通信結果の応答の通知
		if (completeListener != null) {
			jsonResultModel.setResultData(resultM);
			completeListener.onCompleteAction(jsonResultModel);
		}
	}

	/*
	 * 招待コードの検証
	 */

	@Deprecated
	private void validInvitation() {

		Map<String, Object> mapParam = new HashMap<String, Object>();
		mapParam.put("moduleName", this.moduleName);

		mapParam.put("deviceid", this.parameter.get("deviceid"));
		mapParam.put("invitationcode", this.parameter.get("invitationcode"));

		JsonResultModel jsonResultModel = new JsonResultModel();
		// The returned reply is ignored, so the listener gets only the status held in
		// jsonResultModel and no result data.
		super.postRpcDataOld(super.getUrl(),
				super.makeParametersNoAuth(mapParam), jsonResultModel);

		jsonResultModel.requestTag = (Integer)this.parameter.get("requestTag");
		// 通信結果の応答の通知
		if (completeListener != null) {
			completeListener.onCompleteAction(jsonResultModel);
		}
	}

	/*
	 * ユーザー削除
	 */

	@Deprecated
	private void unRegistUser() {

		Map<String, Object> mapParam = new HashMap<String, Object>();
		mapParam.put("moduleName", this.moduleName);

		mapParam.put("ureason", this.parameter.get("ureason"));

		// Unlike the other requests here, this one calls postRpcData with the bare map and no
		// result class, and this method notifies no listener itself.
		super.postRpcData(super.getUrl(), mapParam);
	}

	/*
	 * ニックネームの検証
	 */

	@Deprecated
	private void validName() {

		Map<String, Object> mapParam = new HashMap<String, Object>();
		mapParam.put("moduleName", this.moduleName);

		mapParam.put("nickname", this.parameter.get("nickname"));

		JsonResultModel jsonResultModel = new JsonResultModel();
		super.postRpcDataOld(super.getUrl(),
				super.makeParametersNoAuth(mapParam), jsonResultModel);

		// As in validInvitation, only the status and the caller's requestTag reach the listener;
		// the nickname check carries no result data.
		jsonResultModel.requestTag = (Integer)this.parameter.get("requestTag");
		// 通信結果の応答の通知
		if (completeListener != null) {
			completeListener.onCompleteAction(jsonResultModel);
		}
	}
}
