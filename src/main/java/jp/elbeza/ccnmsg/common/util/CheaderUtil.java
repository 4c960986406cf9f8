/*
 * Derives the AES response key from the ktime string of the request header.
 */
package jp.elbeza.ccnmsg.common.util;

/**
 * AES keys derived from the request header's ktime.
 */
public class CheaderUtil
{
	private static final int KEY_LENGTH = 16;

	/**
	 * Key of an encrypted response: the last 16 characters of ktime (ktime itself when shorter),
	 * as the game's CheaderUtil takes it.
	 */
	public static String getAesResponseKey(String ktime) {
		// ktime must not be null. Example: a 19-character ktime "1234567890123456789" gives
		// "4567890123456789".
		return ktime.length() <= KEY_LENGTH ? ktime : ktime.substring(ktime.length() - KEY_LENGTH);
	}
}
