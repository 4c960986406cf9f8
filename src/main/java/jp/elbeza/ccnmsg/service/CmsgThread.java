/*
 * Base class for this service's request threads. It holds the listener that subclasses call once a
 * request finishes. It also builds endpoint URLs through HttpUtils from the module path in
 * moduleName, with boolean flags choosing the variant. Subclasses set moduleName, and callers set
 * the listener, before the thread runs.
 */
package jp.elbeza.ccnmsg.service;

import java.util.Map;

import jp.elbeza.ccnmsg.common.model.CmsgJsonResultModel;
import jp.elbeza.ccnmsg.common.util.BaseThread;
import jp.elbeza.ccnmsg.common.util.HttpUtils;

import org.json.JSONObject;

public abstract class CmsgThread extends BaseThread
{
    public static final String tag = CmsgThread.class.getSimpleName();
    
	/**
	 * Request parameter key under which each subclass sends its module path.
	 */
	public static final String COMMON_PARAM_MODULENAME = "moduleName";

	/**
	 * Null unless set; subclasses check for null before calling it.
	 */
	protected CmsgCompleteListener completeListener;

	public void setCompleteListener(CmsgCompleteListener listener)
	{
		this.completeListener = listener;
	}

    protected String getUrl()
    {
		return HttpUtils.makeUrl(moduleName, false, true);
    }
    
    protected String getBillUrl(boolean isDebug)
    {
        return HttpUtils.makeUrl(moduleName, true, false);
    }
    
    protected String getSecureUrl()
    {
		return HttpUtils.makeUrl(moduleName, false, true);
    }
    
    protected String getSecureBillUrl()
    {
        return HttpUtils.makeUrl(moduleName, true, true);
    }
    
    protected String getChargeUrl()
    {
		return HttpUtils.makeChargeUrl(moduleName, false);
    }
    
    protected String getsecureChargeUrl()
    {
		return HttpUtils.makeChargeUrl(moduleName, true);
    }
  
    /**
     * Left empty, so no common message list is bound from responses on this path.
     */
    @Override
    protected void bindCommonMessageList(CmsgJsonResultModel result, JSONObject jobj)
    {
	}

    /**
     * Copies the string at key into parameter. It substitutes nullS when the value is null or
     * reading throws (for example, a missing key), so the key gets an entry either way.
     */
    private void bindNameLang(Map<String, Object> parameter, JSONObject obj, String key, String nullS)
    {
        try {
            String name = obj.getString(key);
            if (name == null) {
                name = nullS;
            }
            parameter.put(key, name);
        } catch (Exception e) {
            parameter.put(key, nullS);
        }
    }
    
    /**
     * Same fallback as bindNameLang: a missing or null value becomes nullS.
     */
    private void bindMsgBody(Map<String, Object> parameter, JSONObject obj, String key, String nullS)
    {
        try {
            String k = obj.getString(key);
            if (k == null) {
                k = nullS;
            }
            parameter.put(key, k);
        } catch (Exception e) {
            parameter.put(key, nullS);
        }
    }
    
}
