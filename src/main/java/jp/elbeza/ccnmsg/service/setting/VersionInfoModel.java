/*
 * Update check values for this build.
 */
package jp.elbeza.ccnmsg.service.setting;

/**
 * "data" of the version info response.
 */
public class VersionInfoModel
{
	/** lowest version code the server accepts; an older build must update */
	public int minVersion;
	public String marketUrl;
}
