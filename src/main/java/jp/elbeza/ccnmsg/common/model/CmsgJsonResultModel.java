/*
 * A plain bean of response fields: each one starts at its Java default (false, 0 or null) until a
 * setter fills it, and nothing in the class checks or links the values.
 */
package jp.elbeza.ccnmsg.common.model;

/**
 * Common fields of a messenger RPC response, filled by RpcThread from the JSON "response" object.
 */
public class CmsgJsonResultModel
{
	private boolean success;
	/**
	 * Stays 0 until setEcode is called; success and ecode are stored separately, so callers read
	 * both.
	 */
	private int ecode;
	private String message;
	private String moduleName;
	/** server time of the response */
	private long servertime;
	/** client time when the server time was received */
	private long receiveClientTime;
	private String targetUserkey;
	/** maintenance URL of the ecodes 6401..6409 */
	private String mturl;
	/** true when the "response" field is an encrypted string */
	private boolean resEncrypted = false;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getEcode() {
		return ecode;
	}

	public void setEcode(int ecode) {
		this.ecode = ecode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public long getServertime() {
		return servertime;
	}

	public void setServertime(long servertime) {
		this.servertime = servertime;
	}

	public long getReceiveClientTime() {
		return receiveClientTime;
	}

	public void setReceiveClientTime(long receiveClientTime) {
		this.receiveClientTime = receiveClientTime;
	}

	public String getTargetUserkey() {
		return targetUserkey;
	}

	public void setTargetUserkey(String targetUserkey) {
		this.targetUserkey = targetUserkey;
	}

	public String getMturl() {
		return mturl;
	}

	public void setMturl(String mturl) {
		this.mturl = mturl;
	}

	public boolean isResEncrypted() {
		return resEncrypted;
	}
}
