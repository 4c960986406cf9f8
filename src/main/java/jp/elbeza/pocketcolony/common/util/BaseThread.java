/*
 * Callers collect request values in parameter through addParam. makeParametersNoAuth flattens them
 * into the string map a form post needs and adds the app ids. makeParameters builds on that map
 * and lays the login header values over it.
 */
package jp.elbeza.pocketcolony.common.util;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.common.Variables;
import jp.elbeza.pocketcolony.common.service.RpcThread;
import jp.elbeza.pocketcolony.common.model.AppInfo;

/**
 * Base of the request threads: the request parameters on top of RpcThread, which posts the request
 * and binds its answer into a JsonResultModel.
 */
public abstract class BaseThread extends RpcThread {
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
		try {
			// The no-argument makeParameters is inherited; its entries are put after the caller's,
			// so a key present in both takes the header's value. A non-String value fails the cast
			// and stops the copy, keeping the entries already put.
			for (Map.Entry<String, Object> e : makeParameters().entrySet()) {
				paramMap.put(e.getKey(), (String) e.getValue());
			}
		} catch (Exception ex) {
			DebugManager.printError(tag, "header parameters", ex);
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
				// Plain values use toString, so 3 becomes "3" and true becomes "true". Anything
				// else goes through JsonUtil.makeJson, and a value it can't convert is logged and
				// left out.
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
		// These are put last, so pappid and versioncode override any caller value under the same
		// key.
		paramMap.put("pappid", Integer.toString(Variables.APPID));
		paramMap.put("versioncode", Integer.toString(appInfo.clientVersionCode));
		return paramMap;
	}
}
