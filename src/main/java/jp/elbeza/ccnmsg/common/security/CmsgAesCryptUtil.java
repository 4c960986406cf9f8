/*
 * A thin wrapper: encPrivateKey passes plain and the key from getPrivateKey to
 * CmsgAes128CryptUtil.encryptAes. There is no decrypt counterpart here.
 */
package jp.elbeza.ccnmsg.common.security;

/**
 * Encryption with the app's private key (AES-128 through CmsgAes128CryptUtil).
 */
public class CmsgAesCryptUtil
{
	/**
	 * The real key is not part of this source; like the other keys of the app it is a placeholder
	 * to be replaced in a release build.
	 */
	private static final String PRIVATE_KEY = "REPLACE_WITH_KEY";

	public static String getPrivateKey() {
		return PRIVATE_KEY;
	}

	/**
	 * Base64 cipher text of plain under the private key, or null when plain is null.
	 */
	public static String encPrivateKey(String plain) {
		if (plain == null) {
			return null;
		}
		// Also returns null when encryptAes fails.
		return CmsgAes128CryptUtil.encryptAes(getPrivateKey(), plain);
	}
}
