/*
 * Base thread for RPC calls. It builds the authentication parameters, posts plain or multipart
 * requests through HttpUtils, and parses every reply in downRpcJsonData. downRpcJsonData fills the
 * caller's JsonResultModel, forwards any new auth header to AppHelper, decrypts the "response"
 * body when flagged, and syncs server time into PocketColonyDirector. On an empty reply or a parse
 * failure the model is marked as failed and null is returned. Subclasses can add message handling
 * through bindCommonMessageList, which runs after the time has been mapped and before the ecode.
 */
package jp.elbeza.pocketcolony.common.service;

import android.os.Handler;
import android.os.Looper;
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
import jp.elbeza.pocketcolony.common.util.CheaderUtil;
import jp.elbeza.pocketcolony.common.util.CommonServiceLocator;
import jp.elbeza.pocketcolony.common.util.HttpUtils;
import jp.elbeza.pocketcolony.jni.AppHelper;
import jp.elbeza.pocketcolony.jni.RemoteServiceHelper;

import org.json.JSONObject;

public abstract class RpcThread extends Thread {
	private static final String tag = RpcThread.class.getSimpleName();
	/**
	 * ヘッダー関連パラメータを追加する。
	 */
	protected Map<String, Object> makeParameters() throws Exception {
		// Without a stored Header only "pappid" and "versioncode" are sent. With one, encrypted
		// auth values and the current time are added as well.
		AppInfo appInfo = CommonServiceLocator.getInstance().getAppInfo();
		Map<String, Object> paramMap = new HashMap<String, Object>();

		Header header = appInfo.getHeader();
		if (header != null) {
			paramMap.put("cheader", header.getEncryptCheader());
			paramMap.put("ktime", header.getEncryptKtime());
			paramMap.put("utime", Aes128CryptUtil.encryptAes("YOUR_AES_KEY_16B", Long.toString(System.currentTimeMillis())));
			// The user key is encrypted with a key derived by CheaderUtil from the encrypted
			// ktime.
			paramMap.put("xmid",
					Aes128CryptUtil.encryptAes(
							CheaderUtil.getAesPramMIDKey(header.getEncryptKtime()), header.getUserkey()));
		}
		paramMap.put("pappid", Integer.toString(Variables.APPID));
		paramMap.put("versioncode", Integer.toString(appInfo.clientVersionCode));

		return paramMap;
	}
	
	/**
     * @return JSONObject / null
	 */
	protected JSONObject postRpcDataOld(String url, Map<String, String> param, JsonResultModel resultModel)  {
		AppInfo appInfo = CommonServiceLocator.getInstance().getAppInfo();
		String jsonString;
		// A URL starting with "https" selects the SSL transport. The raw text then goes through
		// downRpcJsonData.
		if (url.startsWith("https")) {
			jsonString = HttpUtils.postSSLData(url, param);			
		} else {
			jsonString = HttpUtils.postData(url, param);
		}
		return this.downRpcJsonData(jsonString, appInfo, resultModel);
	}

    protected JSONObject postMultipartData(String url, byte[] data,	String requestParam, Map<String, String> param, JsonResultModel resultModel) {
    	AppInfo appInfo = CommonServiceLocator.getInstance().getAppInfo();
    	String jsonString = HttpUtils.postMultipartData(url, data, requestParam, param);
    	return this.downRpcJsonData(jsonString, appInfo, resultModel);
	}

    protected JSONObject postMultipartData(String url, byte[] data,	String requestParam, String filename, Map<String, String> param, JsonResultModel resultModel) {
    	AppInfo appInfo = CommonServiceLocator.getInstance().getAppInfo();
    	String jsonString = HttpUtils.postMultipartData(url, data, requestParam, filename, param);
    	return this.downRpcJsonData(jsonString, appInfo, resultModel);
	}


    protected JSONObject postMultipartDataWithMimeTypeAndFileName(String url, byte[] data, String requestName, String requestFileName, String mimeType, String charset, Map<String, String> param, JsonResultModel resultModel) {
    	AppInfo appInfo = CommonServiceLocator.getInstance().getAppInfo();
    	String jsonString = HttpUtils.postMultipartData(url, data, requestName, requestFileName, mimeType, charset, param);
    	return this.downRpcJsonData(jsonString, appInfo, resultModel);
	}


    protected JSONObject postMultipartData(String url, byte[] head, byte[] body, byte[] tail, byte[] end, Map<String, String> param, JsonResultModel resultModel) {
    	AppInfo appInfo = CommonServiceLocator.getInstance().getAppInfo();
    	String jsonString = HttpUtils.postMultipartDataNew(url, head, body, tail, end, param);
    	return this.downRpcJsonData(jsonString, appInfo, resultModel);
	}

    
	/**
	 * JSONObjectの指定キーのJSONObjectを正確に取得します
	 */
	private JSONObject getJSONObject(JSONObject json, String key) {
		// Returns null when the key is missing, is JSON null, or is not an object. All exceptions
		// are swallowed.
		JSONObject result = null;
		try {
			if (json.isNull(key))
				return null;

			result = json.getJSONObject(key);
		} catch (Exception ex) {
		}
		return result;
	}
	/**
	 * JSONObjectの指定キーのbooleanを正確に取得します
	 */
	private boolean getBoolean(JSONObject json, String key) {
		// Returns false for a missing, null or unreadable value, so an absent "resEncrypted" means
		// plain text.
		boolean result = false;
		try {
			if (json.isNull(key))
				return false;

			result = json.getBoolean(key);
		} catch (Exception ex) {
		}
		return result;
	}
	/**
	 * JSONObjectの指定キーのintを正確に取得します
	 */
	private int getInt(JSONObject json, String key) {
		// Returns 0 for a missing, null or non-numeric value.
		int result = 0;
		try {
			if (json.isNull(key))
				return 0;

			result = json.getInt(key);
		} catch (Exception ex) {
		}
		return result;
	}
	/**
	 * JSONObjectの指定キーのStringを正確に取得します
	 */
	private String getString(JSONObject json, String key) {
		// Returns null for a missing or JSON-null value.
		String result = null;
		try {
			if (json.isNull(key))
				return null;

			result = json.getString(key);
		} catch (Exception ex) {
		}
		return result;
	}

	protected JSONObject downRpcJsonData(String jsonString, AppInfo appInfo, JsonResultModel resultModel) {
		//レスポンスが正しく取得できていなかったらエラーとする。
		CommonServiceLocator serviceLocator = CommonServiceLocator.getInstance();
		JSONObject responseJson = null;
		try {

			// Whitespace-only text is also treated as empty: the model gets success false, ecode
			// 9100 and "Server Request Fail", and null is returned.
			if(jsonString==null || "".equals(jsonString.trim())) {
				if (jsonString == null) {
					DebugManager.printLog(tag, "result is empty : (null)");
				} else {
					DebugManager.printLog(tag, "result is empty : " + jsonString);
				}
				resultModel.setSuccess(false);
				resultModel.setEcode(9100);
				resultModel.setMessage("Server Request Fail");
				return responseJson;
			} else {
				DebugManager.printLog(tag, "server response json : " + jsonString);
			}

			JSONObject jsonObj = new JSONObject(jsonString);

			JSONObject headObj = this.getJSONObject(jsonObj, "header");
			Header header = null;
			// The header is accepted only when all four fields are present and none is the literal
			// text "null". A missing field makes getString throw, which ends parsing in the outer
			// catch.
			if (headObj != null
					&& headObj.getString("xmid") != null
					&& headObj.getString("ktime") != null
					&& headObj.getString("cheader") != null
					&& headObj.getString("userkey") != null
					&& !"null".equals(headObj.getString("xmid"))
					&& !"null".equals(headObj.getString("ktime"))
					&& !"null".equals(headObj.getString("cheader"))
					&& !"null".equals(headObj.getString("userkey"))) {
				header = new Header(headObj.getString("xmid"),
						headObj.getString("ktime"),
						headObj.getString("cheader"),
						headObj.getString("userkey"));
				resultModel.setHeader(header);
				AppHelper.setAuthHeaderData(header.getEncryptCheader(), header.getEncryptKtime(), header.getEncryptMid(), header.getUserkey());
			}

			resultModel.setResEncrypted(this.getBoolean(jsonObj, "resEncrypted"));
			resultModel.setElapsedTime(this.getInt(jsonObj, "ElapsedTime"));

			// A plain reply carries "response" as an object. An encrypted reply carries it as a
			// string, decrypted with a key derived from the header's encrypted ktime.
			if (!resultModel.isResEncrypted()) {
				responseJson = jsonObj.getJSONObject("response");
			} else {
				String encryptStr = jsonObj.getString("response");
				String decryptStr = Aes128CryptUtil.decryptAes(CheaderUtil.getAesResponseKey(header.getEncryptKtime()), encryptStr);
				DebugManager.printLog(tag, "response (decrypt)jsonStr : " + decryptStr);
				responseJson =  new JSONObject(decryptStr);
			}

			resultModel.setOriginalResponse(responseJson.toString());

			resultModel.setSuccess(responseJson.getBoolean("success"));
			resultModel.setMessage(responseJson.getString("message"));
			resultModel.setModuleName(responseJson.getString("moduleName"));

			// A missing "time" is only logged, so the remaining fields are still mapped.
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
				// A textual code drops its two-character prefix, so "E_6002" becomes 6002. A
				// string without the "E_" prefix leaves the ecode unchanged.
				String errCode = responseJson.getString("ecode");
				if (errCode != null && errCode.startsWith("E_")) {
					resultModel.setEcode(Integer.parseInt(errCode.substring(2)));
				}
			}


			// disptp is read only for failures.
			if (!resultModel.isSuccess()) {
				try {
					resultModel.setDisptp(responseJson.getString("disptp"));
				} catch (Exception ex) {
					DebugManager.printErrorWithTopOfStackTrace(tag, "mapping disptp error ", ex);
				}
				// Failure ecodes between 6001 and 6099 end processing here. For 6001 the server
				// message is shown as a long Toast posted to the main looper; any other code in
				// that range calls RemoteServiceHelper.retryReqHeader.
				if (resultModel.getEcode() > 6000 && resultModel.getEcode() < 6100) {
					if (resultModel.getEcode() == 6001) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(serviceLocator.getApplication(), resultModel.getMessage(), Toast.LENGTH_LONG).show();
							}
						});
					} else {
						DebugManager.printLog(" !!!! resetHeader because cheader error ");
						RemoteServiceHelper.retryReqHeader();
					}
					return responseJson;
				}
			}
		} catch(Exception jex){
			// The method returns responseJson as it was when the exception occurred. That is null
			// if the failure came before the response object was built, and otherwise the parsed
			// response even though later fields were not mapped.
			jex.printStackTrace();
		}
		return responseJson;
	}
	
	// サブクラスで共通メッセージを取り込むためのフック
	protected void bindCommonMessageList(JsonResultModel resultModel, JSONObject responseJson) {
	}
}
