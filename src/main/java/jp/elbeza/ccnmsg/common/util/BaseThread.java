/*
 * Request threads extend it. A caller fills parameter through addParam before start(), and run()
 * reads those values. makeParameters merges them with RpcThread's common parameters. The
 * overridden posts then turn every key and value into a String before RpcThread sends the map.
 */
package jp.elbeza.ccnmsg.common.util;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.ccnmsg.common.model.CmsgJsonResultModel;
import jp.elbeza.ccnmsg.common.service.RpcThread;

import org.json.JSONObject;

/**
 * Base of the messenger's request threads: the module to call, the values the caller adds before
 * start(), and the request parameters built from them with the common ones of RpcThread.
 */
public abstract class BaseThread extends RpcThread
{
	/** module path, e.g. "/rpc/talk/msg/get"; each thread sets it in its constructor */
	protected String moduleName;

	/** values given through addParam, read by run() */
	protected Map<String, Object> parameter = new HashMap<String, Object>();

	public void addParam(String key, Object value) {
		// A later put with the same key replaces the earlier value; the map is not synchronized,
		// so values belong before start().
		parameter.put(key, value);
	}

	/**
	 * params plus the common parameters with cmsgauth (makeCommonParameters), or without it
	 * (makeBasicParameters) when withoutAuth is set. A value of params wins over a common one of the
	 * same key.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected Map makeParameters(Map params, boolean withoutAuth) {
		Map result = new HashMap();
		// If the common parameters fail, the stack trace is printed and the request goes out with
		// params alone.
		try {
			result.putAll(withoutAuth ? super.makeBasicCommonParameters() : super.makeCommonParameters());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Common entries go in first and params after them, so a key present in both keeps the
		// value from params.
		if (params != null) {
			result.putAll(params);
		}
		return result;
	}

	@SuppressWarnings("rawtypes")
	protected Map makeParameters(Map params) {
		return makeParameters(params, false);
	}

	@SuppressWarnings("rawtypes")
	protected Map makeBasicParameters(Map params) {
		return makeParameters(params, true);
	}

	/**
	 * Posts the parameters with every value as its String.valueOf (null stays null).
	 */
	@SuppressWarnings("rawtypes")
	@Override
	protected JSONObject postRpcData(String baseUrl, Map requestMap, CmsgJsonResultModel jsonModel) {
		return super.postRpcData(baseUrl, toStringMap(requestMap), jsonModel);
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected JSONObject postMultipartData(String baseUrl, MultipartType type, byte[] imageBtye, String fileParamName,
			Map requestMap, CmsgJsonResultModel jsonModel) {
		return super.postMultipartData(baseUrl, type, imageBtye, fileParamName, toStringMap(requestMap), jsonModel);
	}

	@SuppressWarnings("rawtypes")
	private static Map<String, String> toStringMap(Map map) {
		Map<String, String> result = new HashMap<String, String>();
		if (map != null) {
			for (Object key : map.keySet()) {
				Object value = map.get(key);
				// Values are converted with String.valueOf, for example Integer 5 gives "5" and
				// Boolean true gives "true". A null value stays null rather than becoming the text
				// "null".
				result.put(String.valueOf(key), value == null ? null : String.valueOf(value));
			}
		}
		return result;
	}
}
