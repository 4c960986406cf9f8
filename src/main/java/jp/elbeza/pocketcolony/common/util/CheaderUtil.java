/*
 * Both methods return the whole ktime when it has 16 characters or fewer. A 20-character ktime
 * gives characters 0-15 for the parameter key and characters 4-19 for the response key.
 */
package jp.elbeza.pocketcolony.common.util;

/**
 * AES keys of the authenticated requests, taken from the login header's ktime (the value the
 * server hands out in "header"): the parameter key for xmid from its first 16 characters, the key
 * of encrypted responses from its last 16.
 */
public class CheaderUtil {

	private static final int KEY_LENGTH = 16;

	public static String getAesPramMIDKey(String ktime) {
		return ktime.length() <= KEY_LENGTH ? ktime : ktime.substring(0, KEY_LENGTH);
	}

	public static String getAesResponseKey(String ktime) {
		return ktime.length() <= KEY_LENGTH ? ktime : ktime.substring(ktime.length() - KEY_LENGTH);
	}
}
