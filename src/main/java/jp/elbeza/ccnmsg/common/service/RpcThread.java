package jp.elbeza.ccnmsg.common.service;

import android.content.Intent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.ccnmsg.base.CmsgVariables;
import jp.elbeza.ccnmsg.common.DebugManager;
import jp.elbeza.ccnmsg.common.model.CmsgHeader;
import jp.elbeza.ccnmsg.common.model.CmsgJsonResultModel;
import jp.elbeza.ccnmsg.common.model.CmsgVersion;
import jp.elbeza.ccnmsg.common.security.CmsgAes128CryptUtil;
import jp.elbeza.ccnmsg.common.util.CheaderUtil;
import jp.elbeza.ccnmsg.common.util.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for threads that call the server and copy fields from the JSON "response" object into a
 * CmsgJsonResultModel.
 */
public abstract class RpcThread extends Thread {
	private static final String tag = RpcThread.class.getSimpleName();

	/**
	 * Same as makeBasicCommonParameters plus cmsgauth. Numeric ids are put in as strings.
	 */
	protected Map<String, Object> makeCommonParameters() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("appid", String.valueOf(CmsgVariables.APPID));

		// common param
		params.put("sappid", String.valueOf(CmsgVariables.SAPPID));
		params.put("scode", CmsgVariables.SCODE);
		params.put("cmsgauth", CmsgVariables.CMSG_AUTH);

		return params;
	}

	protected Map<String, Object> makeBasicCommonParameters() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("appid", String.valueOf(CmsgVariables.APPID));
		params.put("sappid", String.valueOf(CmsgVariables.SAPPID));
		params.put("scode", CmsgVariables.SCODE);
		return params;
	}

	/**
	 * get http call (request json data to server)
	 * 
	 * @param baseUrl
	 * @param jsonModel
	 */
	protected JSONObject getRpcData(String baseUrl, CmsgJsonResultModel jsonModel) {
		CmsgVersion version = CmsgServiceLocator.getInstance().getVersion();
		String result = HttpUtils.getData(baseUrl);
		return downRpcJsonData(result, version, jsonModel);
	}

	/**
	 * post http call (요청한 json data를 수신)
	 * 
	 * @return 결과 json 데이타
	 */
	protected JSONObject postRpcData(String baseUrl, Map<String, String> requestMap, CmsgJsonResultModel jsonModel) {
		CmsgVersion version = CmsgServiceLocator.getInstance().getVersion();
		String result = null;
		// https check
		if (baseUrl.startsWith("https"))
			result = HttpUtils.postSSLData(baseUrl, requestMap);
		else
			result = HttpUtils.postData(baseUrl, requestMap);
		return downRpcJsonData(result, version, jsonModel);
	}

	/**
	 * post http call (요청한 json data를 수신)
	 * 
	 * @param baseUrl
	 *            Request URL
	 * @param fileParamName
	 *            업로드할 파일의 파라미터 이름
	 * @param file
	 *            업로드할 파일
	 * @return 결과 json 데이타
	 */
	protected JSONObject postRpcFileData(String baseUrl, File file, String fileParamName, Map<String, String> requestMap,
			CmsgJsonResultModel jsonModel) {
		CmsgVersion version = CmsgServiceLocator.getInstance().getVersion();
		String retStr = null;
		retStr = HttpUtils.postFileData(baseUrl, file, fileParamName, requestMap);

		JSONObject jObject = downRpcJsonData(retStr, version, jsonModel);

		try {
			// deleteOnExit only schedules deletion at VM exit, so the uploaded file stays on disk
			// until then.
			file.deleteOnExit();
		} catch (Exception e) {

		}
		return jObject;
	}

	/**
	 * post http call (요청한 json data를 수신) image post
	 * 
	 * @param type
	 *            이미지인지 무비인지 타입
	 * @param requestMap
	 *            파라미터
	 * @return 결과 json 데이타
	 */
	protected JSONObject postMultipartData(String baseUrl, MultipartType type, byte[] imageBtye, String fileParamName,
			Map<String, String> requestMap, CmsgJsonResultModel jsonModel) {

		CmsgVersion version = CmsgServiceLocator.getInstance().getVersion();

		String result = HttpUtils.postMultipartData(baseUrl, type, imageBtye, fileParamName, requestMap);

		JSONObject jObject = downRpcJsonData(result, version, jsonModel);

		return jObject;
	}

	/**
	 * post http call (요청한 json data를 수신)
	 * 
	 * @return 결과 json 데이타
	 */
	protected JSONObject postRpcData(String baseUrl, Map<String, String> requestMap, CmsgVersion version, CmsgJsonResultModel jsonModel) {
		String url = HttpUtils.postData(baseUrl, requestMap);

		return downRpcJsonData(url, version, jsonModel);
	}

	/**
	 * get http call (request json data to server)
	 * 
	 * @param url
	 * @param jsonModel
	 */
	protected JSONObject getRpcData(String url, CmsgVersion version, CmsgJsonResultModel jsonModel) {
		String jsonStr = HttpUtils.getData(url); // json data
		return downRpcJsonData(jsonStr, version, jsonModel);
	}

	/**
	 * JSONObject 에서 각각의 value를 읽는 메소드
	 */
	private JSONObject getJSONObject(JSONObject jObject, String name) {
		JSONObject json = null;
		try {
			// A missing or JSON-null field gives the default (null, false or 0) instead of
			// throwing. The same holds for the helpers below.
			if (jObject.isNull(name)) return null;
			json = jObject.getJSONObject(name);
		} catch (Exception e) { // 없는 필드를 가져오면 에러발생
		}
		return json;
	}

	private boolean getBoolean(JSONObject jObject, String name) {
		boolean bool = false;
		try {
			if (jObject.isNull(name)) return bool;
			bool = jObject.getBoolean(name);
		} catch (Exception e) { // 없는 필드를 가져오면 에러발생
		}
		return bool;
	}

	private int getInt(JSONObject jObject, String name) { // int 형 데이터 읽기
		int num = 0;
		try {
			if (jObject.isNull(name)) return num;
			num = jObject.getInt(name);
		} catch (Exception e) { // 없는 필드를 가져오면 에러발생
		}
		return num;
	}

	private String getString(JSONObject jObject, String name) { // String 형 데이터 읽기
		String str = null;
		try {
			if (jObject.isNull(name)) return str;
			str = jObject.getString(name);
		} catch (Exception e) { // 없는 필드를 가져오면 에러발생
		}
		return str;
	}

	/*JSON Data로 생성하기 위한 RPC Thread Method 용도 모듈*/
	/**
	 * jsonstring 으로 변환한 json data http getdata call로 얻은 데이터를 json data로 생성
	 * 
	 * @param jsonString
	 *            : json string data
	 * @param version
	 *            : 버전 정보 객체
	 * @param resultModel
	 *            : 결과 객체 가져오기 위함(예 - UserInfoModel)
	 * @return
	 */
	private JSONObject downRpcJsonData(String jsonString, CmsgVersion version, CmsgJsonResultModel resultModel) {
		JSONObject responseJsonObj = null;
		try {
			CmsgServiceLocator serviceLocator = CmsgServiceLocator.getInstance();
			// A null or blank body, as on a timeout, is recorded as ecode 9100 with success false,
			// and null is returned.
			if (jsonString == null || "".equals(jsonString.trim())) { // 타임아웃 인 경우 nullpointer 발생 대비한 코드
				DebugManager.logd("result is empty : " + jsonString);
				resultModel.setSuccess(false);
				resultModel.setEcode(CmsgVariables.Error.ERR_SERVER_REQ_FAIL);
				resultModel.setMessage("Server Request Fail");
			} else {

				DebugManager.logd("server response json : " + jsonString);
				JSONObject resultObject = new JSONObject(jsonString);
				CmsgHeader cmsgHeader = null;

				// response 암호화 and 실패 log 확인용
				if (resultModel.isResEncrypted()) {
					try {
						// The key comes from the header stored on the version.
						cmsgHeader = version.getCmsgHeader();
						String jsonStr = resultObject.getString("response");
						DebugManager.logd("encResponse jsonStr : " + jsonStr);

						jsonStr = CmsgAes128CryptUtil.decryptAes(CheaderUtil.getAesResponseKey(cmsgHeader.getEncryptKtime()), jsonStr);
						DebugManager.logd("response (decrypt)jsonStr : " + jsonStr);
						responseJsonObj = new JSONObject(jsonStr);

					} catch (Exception e) {
						// Without a header, or with a response that does not decrypt, nothing more is
						// read and null is returned, as for a plain response without "response".
						e.printStackTrace();
						return null;
					}
				} else {
					// getJSONObject throws JSONException when "response" is absent. The outer
					// catch swallows it, so null is returned.
					responseJsonObj = resultObject.getJSONObject("response");
					DebugManager.logd("response jsonStr : " + resultObject.toString());
				}

				// Each field is read in its own try, so one bad field does not stop the rest.
				try {
					if (responseJsonObj.has("success")) resultModel.setSuccess(responseJsonObj.getBoolean("success"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (responseJsonObj.has("message")) resultModel.setMessage(responseJsonObj.getString("message"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (responseJsonObj.has("moduleName")) resultModel.setModuleName(responseJsonObj.getString("moduleName"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (responseJsonObj.has("servertime")) {
						// Client time is recorded at the same moment as server time, so later code
						// can compute the offset: server time = last server time + elapsed client
						// time.
						resultModel.setReceiveClientTime(System.currentTimeMillis());
						resultModel.setServertime(responseJsonObj.getLong("servertime")); //서버 시간과 클라이언트 시간의 Sinc를 맞추기 위해 사용.서버시간=최종수신 서버시간+클라이언트 시간차
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (responseJsonObj.has("targetUserkey")) resultModel.setTargetUserkey(responseJsonObj.getString("targetUserkey"));
				} catch (Exception e) {
				}

				bindCommonMessageList(resultModel, responseJsonObj);

				// ecode may arrive as a number or as a string such as "E_9999". The prefix is
				// stripped, so that example becomes 9999. A string without the prefix leaves ecode
				// unchanged.
				try {
					resultModel.setEcode(responseJsonObj.getInt("ecode"));
				} catch (Exception e) {
					String ecodeStr = responseJsonObj.getString("ecode");// E_9999 와 같은 형태로 오는 경우에 대한 처리
					if (ecodeStr != null && ecodeStr.startsWith("E_"))
						resultModel.setEcode(Integer.parseInt(ecodeStr.substring(2)));
				}

				// Ecodes 6001 to 6099 mean a header error. Header data is reset and CHEADER_E is
				// broadcast to this package only, where CmsgBasicActivity shows the message.
				if (!resultModel.isSuccess() && resultModel.getEcode() > 6000 && resultModel.getEcode() < 6100) {// L2 헤더 관련 에러
					serviceLocator.resetHeaderData();
					Intent i = new Intent("CHEADER_E");
					i.putExtra("msg", resultModel.getMessage());
					i.setPackage(serviceLocator.getApplication().getPackageName());
					serviceLocator.getApplication().getApplicationContext().sendBroadcast(i);
				}

				// Ecodes 6401 to 6409 carry a maintenance URL in "mturl", which is also stored on
				// the locator.
				if (!resultModel.isSuccess() && resultModel.getEcode() > 6400 && resultModel.getEcode() < 6410) { // 점검 URL
					resultModel.setMturl(getString(responseJsonObj, "mturl"));
					serviceLocator.setMaintenanceUrl(resultModel.getMturl());
				}
			}
		} catch (JSONException e) {
		}
		// After a JSONException, such as an unparsable body, this returns whatever response object
		// was built so far, possibly null.
		return responseJsonObj;
	}

	/**
	 * Hook for subclasses to read extra fields. It runs before ecode is parsed, so the model's
	 * ecode is not yet set.
	 */
	protected void bindCommonMessageList(CmsgJsonResultModel resultModel, JSONObject jsonObj) {
	}

	static public enum MultipartType {
		IMAGE, MOVIE
	};

}
