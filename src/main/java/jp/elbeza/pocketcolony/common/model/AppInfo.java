/*
 * Holds one mutable record of this install's version codes, storage path and request header;
 * isForceUpdate compares the server's minimum with this build's code.
 */
package jp.elbeza.pocketcolony.common.model;

/**
 * This app's version data and session header: package data read at start, the server's request
 * header, and the lowest version the version check reports.
 */
public class AppInfo {
	public int appId;
	public String versionName;
	public int clientVersionCode;
	/** lowest version code the server accepts; negative until the version check reported it */
	public int serverMinVersionCode = -1;
	/** false while a version check runs */
	public boolean versionCheckCompleteFlag;

	private String externalPath;
	private Header header;

	public String getExternalPath() {
		return externalPath;
	}

	public void setExternalPath(String externalPath) {
		this.externalPath = externalPath;
	}

	/** null until a header is set */
	public Header getHeader() {
		return header;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	/** this build is older than the lowest version the server accepts */
	public boolean isForceUpdate() {
		// With the default of -1, no non-negative build is forced; a minimum of 12 against client
		// 10 gives true, and equal codes give false.
		return serverMinVersionCode > clientVersionCode;
	}
}
