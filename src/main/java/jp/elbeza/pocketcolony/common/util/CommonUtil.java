/*
 * Checks length only, so a string of spaces counts as non-empty.
 */
package jp.elbeza.pocketcolony.common.util;

public class CommonUtil {

	/**
	 * @return true for null and ""
	 */
	public static boolean isEmptyString(String str) {
		return str == null || str.length() == 0;
	}
}
