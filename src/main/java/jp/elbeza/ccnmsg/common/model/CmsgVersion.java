/*
 * A mutable holder of app state: callers write the public fields directly, while the header and
 * the external path go through accessors. Both version checks compare against this build's
 * versionCode.
 */
package jp.elbeza.ccnmsg.common.model;

/**
 * Version and session state of this app for the messenger: package data read at start, the
 * request header of the server, and the app versions the version check reports.
 */
public class CmsgVersion
{
	public String versionName;
	public int versionCode;
	public String packageName;

	public boolean supportAutoLogin;
	public String userphonekey;

	/** false while a version check runs, true once its server call returned */
	public boolean versionCheckCompleteFlag;

	/** newest app version code on the market: 0 not loaded yet, negative no check */
	public int appVersion;
	/** lowest app version code the server still accepts */
	public int minAppVersion;

	private String externalPath;
	private CmsgHeader cmsgHeader;

	public String getExternalPath() {
		return externalPath;
	}

	public void setExternalPath(String externalPath) {
		this.externalPath = externalPath;
	}

	/**
	 * null until a header is set, and again after resetHeaderData.
	 */
	public CmsgHeader getCmsgHeader() {
		return cmsgHeader;
	}

	public void resetHeaderData() {
		cmsgHeader = null;
	}

	public void logout() {
		// Only auto login and the header are cleared; the version data stays.
		supportAutoLogin = false;
		resetHeaderData();
	}

	/** this build is older than the lowest version the server accepts */
	public boolean isStrictlyUpdateAppVersion() {
		// e.g. minAppVersion 12 with versionCode 10 gives true; equal values give false.
		return minAppVersion > versionCode;
	}

	/** a newer version than this build is on the market */
	public boolean isUpdatableAppVersion() {
		// An appVersion of 0 or below never exceeds a positive versionCode, so no update is
		// reported before a check.
		return appVersion > versionCode;
	}
}
