/*
 * Gives the current time that expiry and interval checks compare against.
 */
package jp.elbeza.ccnmsg.common.util;

public class DateUtil
{
	/**
	 * Current time in milliseconds, the clock that link expiry times (linket) and duplicate-message
	 * intervals are compared with. No server offset is recorded, so this is the device clock.
	 */
	public static long getCurrentServerTime() {
		return System.currentTimeMillis();
	}
}
