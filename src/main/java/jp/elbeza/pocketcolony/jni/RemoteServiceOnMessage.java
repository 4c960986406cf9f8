/*
 * Defines what a callback needs to be registered with RemoteServiceHelper: its dispatch key,
 * maintenance flag, expected result type, raw response string and parsed result.
 */
package jp.elbeza.pocketcolony.jni;

import jp.elbeza.pocketcolony.common.model.JsonResultModel;

public interface RemoteServiceOnMessage {

	public void setResponseJson(String mResponseJson);

	public String getResponseJson();

	public void setKey(String mKey);

	public String getKey();

	public void setCallbackData(JsonResultModel callbackData);

	public boolean isMaintenance();

	public void setIsMaintenance(boolean ismaintenance);

	public Class getJsonResultType();
}
