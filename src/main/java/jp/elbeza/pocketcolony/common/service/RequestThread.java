/*
 * Runs one RPC on its own thread on behalf of the native layer. run() turns the JSON parameter
 * string into a nested map, copies text from JniTextView inputs looked up by "viewaddr", builds
 * the endpoint URL and posts through one of three inherited paths chosen by m_noauth and m_usessl.
 * Almost every outcome ends in one JNIInterface.receive call for m_requestId with a UTF-8 JSON
 * body; when the server gives nothing usable or an exception occurs, a
 * {success:false,message,disptp} body is built locally instead. The static mapTextCache carries
 * text captured by a check request over to the matching post request. Set the fields through the
 * constructor or setters, then call runDelegator once.
 */
package jp.elbeza.pocketcolony.common.service;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.IAbsoluteActivity;
import jp.elbeza.pocketcolony.activity.JniTextView;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.ServiceLocator;
import jp.elbeza.pocketcolony.common.Variables;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestThread extends PocketColonyThread{
	public static final String tag = RequestThread.class.getSimpleName();
	private WeakReference<IAbsoluteActivity> mIAbsoluteActivityReference;

	private boolean mProcess;

	IAbsoluteActivity mActivity;
	int m_requestId = 0;
	String m_uri;
	String m_url;
	boolean m_usessl;
	String m_jsonContent;
	boolean m_noauth;

    /**
     * Shared by every instance and keyed by view address. The check and validname requests clear
     * it and store the text they send; the post requests read it back.
     */
    public static HashMap<Long, String> mapTextCache= new HashMap<Long, String>();

	public RequestThread(IAbsoluteActivity activity, String url, String uri, int requestId, String jsonContent, boolean noauth, boolean usessl) {
		super();
		// The inherited moduleName is copied into the request map as "moduleName" in run().
		this.moduleName = uri;
		mActivity = activity;
		m_requestId = requestId;
		m_url = url;
		m_uri = uri;
		m_jsonContent = jsonContent;
		m_noauth = noauth;
		m_usessl = usessl;
		this.setNeedToSendResponseCommon(false);
	}

	void setCompleteListener(PocketColonyListener listener) {
		super.completeListener = listener;
	}
	void setRequestId(int requestId) {
		this.m_requestId = requestId;
	}
	void setUrl(String url) {
		this.m_url = url;
	}
	void setUri(String uri) {
		this.m_uri = uri;
	}
	void setJsonContent(String jsonContent) {
		this.m_jsonContent = jsonContent;
	}


	/**
	 * Recursive counterpart of convJSONObjectToMap. Nested objects become Maps, nested arrays
	 * become Object[], and any other value is kept as org.json returned it. For example,
	 * [1,{"a":[2]}] becomes Object[]{1, Map{a=Object[]{2}}}.
	 */
	private Object[] convJSONArrayToArray(JSONArray param)throws JSONException {
		Object[] objArray = new Object[param.length()];
		for (int i=0; i<param.length(); i++) {
			Object obj = param.get(i);
			if (obj instanceof JSONObject) {
				objArray[i] = convJSONObjectToMap((JSONObject)obj);
			} else {
				if (obj instanceof JSONArray) {
					objArray[i] = convJSONArrayToArray((JSONArray)obj);
				} else {
					objArray[i] = obj;
				}
			}
		}
		return objArray;
	}

	/**
	 * Converts one level and recurses into children, so the result holds only Maps, Object[] and
	 * leaf values. Key order is not preserved because the result is a HashMap.
	 */
	private Map<String, Object> convJSONObjectToMap(JSONObject param) throws JSONException {
		Map<String, Object> result = new HashMap<String, Object>();
		for (Iterator<String> iter = param.keys(); iter.hasNext();) {
			String key = iter.next();
			Object value = param.get(key);
			if (value instanceof JSONArray)
				value = convJSONArrayToArray((JSONArray) value);
			else if (value instanceof JSONObject) {
				value = convJSONObjectToMap((JSONObject)value);
			}
			result.put(key, value);
		}
		return result;
	}


	//入力欄のテキストをリクエストパラメータに設定する。
	private void checkInputTextPrameter(Map<String, Object> map, String module) {

		// For check requests the text read now is cached, so the later post sends exactly what was
		// checked. Clearing first drops text from any earlier check.
		if(module.equals("/rpc/nagusame/letter/chk") || module.equals("/rpc/nagusame/letter/reply/chk")){
			mapTextCache.clear();
			// "viewaddr" must hold a number. If it is missing, String.valueOf gives "null",
			// parseLong throws, and run() answers with the m_common_server_error body.
			Long addr=Long.parseLong(String.valueOf(map.get("viewaddr")));
			JniTextView inputView=JNIInterface.mapTextView.get(addr);
			if(inputView!=null){
				String text=inputView.getText();
				map.put("content",text);
				mapTextCache.put(addr, text);
			}
		}else if(module.equals("/rpc/nagusame/letter/post") || module.equals("/rpc/nagusame/letter/reply/post")){
			// Prefers the cached text from the preceding check and falls back to the live view. If
			// neither exists, "content" is left as sent.
			Long addr=Long.parseLong(String.valueOf(map.get("viewaddr")));
			String cacheText=mapTextCache.get(addr);
			if(cacheText!=null){
				map.put("content",cacheText);
			}else{
				JniTextView inputView=JNIInterface.mapTextView.get(addr);
				if(inputView!=null){
					map.put("content", inputView.getText());
				}
			}
		}else if(module.equals("/rpc/usr/validname")){
			mapTextCache.clear();
			Long addr=Long.parseLong(String.valueOf(map.get("viewaddr")));
			JniTextView inputView=JNIInterface.mapTextView.get(addr);
			if(inputView!=null){
				String text=inputView.getText();
				map.put("nickname",text);
				mapTextCache.put(addr, text);
			}
		}else if(module.equals("/rpc/tutorialauth/named")){
			// No caching here, and a null text leaves any "nickname" already in the map untouched.
			Long addr=Long.parseLong(String.valueOf(map.get("viewaddr")));
			JniTextView inputView=JNIInterface.mapTextView.get(addr);
			if(inputView!=null){
				String text=inputView.getText();
				if(text!=null){
					map.put("nickname",text);
				}
			}
		}else if(module.equals("/rpc/happy/colony/tutorial/noauth/register")){
			Long addr=Long.parseLong(String.valueOf(map.get("viewaddr")));
			JniTextView inputView=JNIInterface.mapTextView.get(addr);
			if(inputView!=null){
				String text=inputView.getText();
				if(text!=null){
					map.put("nickname",text);
				}
			}
		}

        DebugManager.printLog(map + " : " + module);

	}


	/**
	 * Starts the thread, so run() executes off the caller's thread.
	 */
	public void runDelegator() {
		this.start();
	}

	public void run() {
		boolean sendResponerError = false;
		try {
			//リクエストパラメータ(json)をmapに変換
			JSONObject json = new JSONObject(m_jsonContent);
			// Malformed m_jsonContent throws JSONException here, which produces the
			// json_parse_exception body.
			Map<String, Object> reqParam = this.convJSONObjectToMap(json);
			reqParam.put("moduleName",moduleName);
			//入力欄のテキストをパラメータに反映する。
			this.checkInputTextPrameter(reqParam, m_uri);

			JsonResultModel resultModel = new JsonResultModel();
			StringBuilder sb = new StringBuilder();
			if (m_url.isEmpty()) {
				if (m_usessl) {
					sb.append("https://").append(Variables.RPC_SSLHOST).append(m_uri);
				} else {
					sb.append("http://").append(Variables.RPC_HOST).append(m_uri);
				}
			} else {
				sb.append(m_url).append(m_uri);
			}
			String jsonString;
			if (m_noauth) {
				JSONObject postResult = super.postRpcDataOld(sb.toString(), (Map) super.makeParametersNoAuth(reqParam), resultModel);
           	 	if (postResult == null) {
           	 		// 9100 is the ecode RpcThread.downRpcJsonData sets for an empty body. On this
           	 		// path the native side gets a null body with the flag true, and the method
           	 		// returns without any point update.
           	 		if (resultModel.getEcode() == 9100) {
		    			JNIInterface.receive(m_requestId, null, true);
		    			return;
           	 		} else {
           	 			String msg = ServiceLocator.getInstance().getApplication().getResources().getString(R.string.m_server_request_fail);
   		    			StringBuffer sbUrl = new StringBuffer().append("{\"success\":false,\"message\":\"").append(msg).append("\",\"disptp\":\"T\"}");
   		    			jsonString = sbUrl.toString();
           	 		}
           	 	} else {
           	 		jsonString = postResult.toString();
           	 	}
			} else {
           	 	// Authenticated requests use postRpcDataOld over SSL, and
           	 	// postRpcDataWithoutCallback otherwise; the latter returns the response text
           	 	// directly.
           	 	if (m_usessl) {
           	 		JSONObject postResult = super.postRpcDataOld(sb.toString(), (Map) super.makeParameters(reqParam), resultModel);
           	 		jsonString = postResult == null ? null : postResult.toString();
            	} else {
            		jsonString = super.postRpcDataWithoutCallback(sb.toString(), reqParam,resultModel);
            	}

        	 	// An embedded model replaces the outer one, so the ecode and success checks below
        	 	// read the embedded result.
        	 	if (resultModel.getEmbeddedReturnModel() != null) {
        	 		resultModel = resultModel.getEmbeddedReturnModel();
        	 	}
        	 	// An empty answer with ecode 9100 gets disptp "E" and an empty message. Any other
        	 	// empty answer gets disptp "T" with the localized failure text.
        	 	if (jsonString == null || "".equals(jsonString)) {
           	 		if (resultModel.getEcode() == 9100) {
	    	 			jsonString = "{\"success\":false,\"message\":\"\",\"disptp\":\"E\"}";
               	 	} else {
           	 			String msg = ServiceLocator.getInstance().getApplication().getResources().getString(R.string.m_server_request_fail);
   		    			StringBuffer sbUrl = new StringBuffer().append("{\"success\":false,\"message\":\"").append(msg).append("\",\"disptp\":\"T\"}");
   	                	jsonString = sbUrl.toString();
           	 		}
        	 	}
				DebugManager.printLog("## RECEIVED REQUEST THREAD : " + jsonString);
			}
			// Common data is processed only for successful authenticated calls.
			if (resultModel.success && !m_noauth) {
				PocketColonyDirector.getInstance().processCommonDataFromNative(resultModel);
			}

			byte[] responseBody = jsonString.getBytes("UTF-8");
			JNIInterface.receive(m_requestId, responseBody, false);
            // Set after the single receive, so a later exception, such as from the Activity cast
            // or the UI post, is only printed rather than sending a second response for the same
            // id.
            sendResponerError = true;
			//レスポンスがエラーでないときは、ユーザのポイント情報を更新する。
			if(!resultModel.success){
				return;
			}
			else{

				if(m_noauth){
					return;
				}

				//ゲームウィンドウのポイントを、アプリケーション共通ポイントと同期する。
				((Activity) mActivity).runOnUiThread(new Runnable(){
					@Override
					public void run() {
						mActivity.updateUserPointUI();
					}
				});
			}

		} catch (JSONException jex) {
 			// Reached only before any receive call, because every JSON parse happens earlier. The
 			// native side therefore gets exactly one failure body.
 			String msg = ServiceLocator.getInstance().getApplication().getResources().getString(R.string.json_parse_exception);
			StringBuffer sbUrl = new StringBuffer().append("{\"success\":false,\"message\":\"").append(msg).append("\",\"disptp\":\"T\"}");
			try {
				byte[] responseBody = sbUrl.toString().getBytes("UTF-8");
				JNIInterface.receive(m_requestId, responseBody, false);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {

            // If the response was already delivered, the error is just printed. Otherwise a
            // generic server-error body is sent.
            if(sendResponerError){
                e.printStackTrace();
            }
            else{
   			String msg = ServiceLocator.getInstance().getApplication().getResources().getString(R.string.m_common_server_error);
   			StringBuffer sbUrl = new StringBuffer().append("{\"success\":false,\"message\":\"").append(msg).append("\",\"disptp\":\"T\"}");
   			try {
   				byte[] responseBody = sbUrl.toString().getBytes("UTF-8");
   				JNIInterface.receive(m_requestId, responseBody, false);
   			} catch (UnsupportedEncodingException e1) {
   				e1.printStackTrace();
   			}
            }
        }
	}
}
