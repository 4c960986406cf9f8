package jp.elbeza.pocketcolony.common.util;

import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.Variables;
import jp.elbeza.pocketcolony.common.model.AppInfo;
import jp.elbeza.pocketcolony.common.model.Header;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.security.Aes128CryptUtil;
import jp.elbeza.pocketcolony.jni.AppHelper;
import jp.elbeza.pocketcolony.jni.RemoteServiceHelper;

import org.json.JSONObject;

/**
 * Base of the request threads: the request parameters and the HTTP request whose answer
 * ({"header":..., "resEncrypted":..., "response":{...}}) is bound into a JsonResultModel.
 */
public abstract class BaseThread extends Thread {
	private static final String tag = BaseThread.class.getSimpleName();

	/** RPC path of the request, e.g. "/rpc/usr/login" */
	protected String moduleName;

	/** values the caller hands the request before start() */
	protected Map<String, Object> parameter = new HashMap<String, Object>();

	public void addParam(String key, Object value) {
		parameter.put(key, value);
	}

	/**
	 * The caller's values with the header parameters of the logged-in user (cheader, ktime, utime,
	 * xmid) and the app's ids.
	 */
	protected Map<String, String> makeParameters(Map<String, Object> vars) {
		Map<String, String> paramMap = makeParametersNoAuth(vars);
		Header header = CommonServiceLocator.getInstance().getAppInfo().getHeader();
		if (header != null) {
			paramMap.put("cheader", header.getEncryptCheader());
			paramMap.put("ktime", header.getEncryptKtime());
			// the utime key as RpcThread.makeParameters has it
			paramMap.put("utime", Aes128CryptUtil.encryptAes("YOUR_AES_KEY_16B", Long.toString(System.currentTimeMillis())));
			paramMap.put("xmid",
					Aes128CryptUtil.encryptAes(CheaderUtil.getAesPramMIDKey(header.getEncryptKtime()), header.getUserkey()));
		}
		return paramMap;
	}

	/**
	 * The caller's values and the app's ids, without the user's header. Strings, numbers and
	 * booleans are sent as text, maps, lists and arrays as JSON; null values are left out.
	 */
	protected Map<String, String> makeParametersNoAuth(Map<String, Object> vars) {
		AppInfo appInfo = CommonServiceLocator.getInstance().getAppInfo();
		Map<String, String> paramMap = new HashMap<String, String>();
		if (vars != null) {
			for (Map.Entry<String, Object> e : vars.entrySet()) {
				Object v = e.getValue();
				if (v == null) {
					continue;
				}
				if (v instanceof String || v instanceof Number || v instanceof Boolean) {
					paramMap.put(e.getKey(), v.toString());
				} else {
					try {
						paramMap.put(e.getKey(), JsonUtil.makeJson(v));
					} catch (Exception ex) {
						DebugManager.printError(tag, "parameter " + e.getKey(), ex);
					}
				}
			}
		}
		paramMap.put("pappid", Integer.toString(Variables.APPID));
		paramMap.put("versioncode", Integer.toString(appInfo.clientVersionCode));
		return paramMap;
	}

	/**
	 * @return the "response" object, or null when the request failed
	 */
	protected JSONObject postRpcDataOld(String url, Map<String, String> param, JsonResultModel resultModel) {
		AppInfo appInfo = CommonServiceLocator.getInstance().getAppInfo();
		String jsonString;
		if (url.startsWith("https")) {
			jsonString = HttpUtils.postSSLData(url, param);
		} else {
			jsonString = HttpUtils.postData(url, param);
		}
		return this.downRpcJsonData(jsonString, appInfo, resultModel);
	}

	private String getString(JSONObject json, String key) {
		try {
			return json.isNull(key) ? null : json.getString(key);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Binds the answer into resultModel: the login header (also handed to the engine), success,
	 * message, moduleName, time (also the director's system time), ecode ("E_1234" gives 1234),
	 * disptp on failure, and what bindCommonMessageList takes. An empty answer is failure 9100; a
	 * cheader error (6002 to 6099) asks the engine for a new header.
	 *
	 * @return the "response" object, or null when there is none
	 */
	protected JSONObject downRpcJsonData(String jsonString, AppInfo appInfo, JsonResultModel resultModel) {
		JSONObject responseJson = null;
		try {
			if (jsonString == null || "".equals(jsonString.trim())) {
				DebugManager.printLog(tag, "result is empty : " + jsonString);
				resultModel.setSuccess(false);
				resultModel.setEcode(9100);
				resultModel.setMessage("Server Request Fail");
				return null;
			}
			DebugManager.printLog(tag, "server response json : " + jsonString);

			JSONObject jsonObj = new JSONObject(jsonString);

			JSONObject headObj = jsonObj.optJSONObject("header");
			Header header = null;
			if (headObj != null) {
				String xmid = getString(headObj, "xmid");
				String ktime = getString(headObj, "ktime");
				String cheader = getString(headObj, "cheader");
				String userkey = getString(headObj, "userkey");
				if (xmid != null && ktime != null && cheader != null && userkey != null
						&& !"null".equals(xmid) && !"null".equals(ktime) && !"null".equals(cheader) && !"null".equals(userkey)) {
					header = new Header(xmid, ktime, cheader, userkey);
					resultModel.setHeader(header);
					AppHelper.setAuthHeaderData(header.getEncryptCheader(), header.getEncryptKtime(), header.getEncryptMid(), header.getUserkey());
				}
			}

			resultModel.setResEncrypted(jsonObj.optBoolean("resEncrypted", false));
			resultModel.setElapsedTime(jsonObj.optInt("ElapsedTime", 0));

			if (!resultModel.isResEncrypted()) {
				responseJson = jsonObj.getJSONObject("response");
			} else {
				// the key is that of the header sent with this answer
				String decryptStr = Aes128CryptUtil.decryptAes(CheaderUtil.getAesResponseKey(header.getEncryptKtime()), jsonObj.getString("response"));
				responseJson = new JSONObject(decryptStr);
			}

			resultModel.setOriginalResponse(responseJson.toString());
			resultModel.setSuccess(responseJson.getBoolean("success"));
			resultModel.setMessage(getString(responseJson, "message"));
			resultModel.setModuleName(getString(responseJson, "moduleName"));

			try {
				resultModel.setReceiveClientTime(System.currentTimeMillis());
				resultModel.setTime(responseJson.getLong("time"));
				PocketColonyDirector.getInstance().setSystemTime(resultModel.getTime());
				PocketColonyDirector.getInstance().setBindedClientTime(System.currentTimeMillis() / 1000);
			} catch (Exception ex) {
				DebugManager.printErrorWithTopOfStackTrace(tag, "mapping systime error ", ex);
			}

			bindCommonMessageList(resultModel, responseJson);

			try {
				resultModel.setEcode(responseJson.getInt("ecode"));
			} catch (Exception ex) {
				String errCode = getString(responseJson, "ecode");
				if (errCode != null && errCode.startsWith("E_")) {
					resultModel.setEcode(Integer.parseInt(errCode.substring(2)));
				}
			}

			if (!resultModel.isSuccess()) {
				resultModel.setDisptp(getString(responseJson, "disptp"));
				if (resultModel.getEcode() > 6000 && resultModel.getEcode() < 6100) {
					if (resultModel.getEcode() == 6001) {
						Toast.makeText(CommonServiceLocator.getInstance().getApplication(), resultModel.getMessage(), Toast.LENGTH_LONG).show();
					} else {
						DebugManager.printLog(tag, "resetHeader because cheader error");
						RemoteServiceHelper.retryReqHeader();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return responseJson;
	}

	/**
	 * Hook for subclasses that bind the common values of the answer (amount, stomach, messages...).
	 * Called after the time is set.
	 */
	protected void bindCommonMessageList(JsonResultModel resultModel, JSONObject responseJson) {
	}
}
