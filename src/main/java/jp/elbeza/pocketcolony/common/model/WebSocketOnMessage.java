/*
 * Describes a request sent over the WebSocket: the payload and module name go out, and the reply
 * comes back through setResponseWsJson as raw text and setWsCallbackkData once parsed.
 */
package jp.elbeza.pocketcolony.common.model;

/**
 * A request waiting on the WebSocket under its payload key; the reply fills the raw JSON and the
 * parsed result.
 */
public interface WebSocketOnMessage {

	public String getPayload();

	public void setPayload(String payload);

	public String getModuleName();

	/**
	 * The class the reply JSON is parsed into; it is declared as a raw Class.
	 */
	public Class getJsonResultObjectType();

	public void setResponseWsJson(String json);

	public String getResponseWsJson();

	public void setWsCallbackkData(JsonResultModel wsCallbackkData);
}
