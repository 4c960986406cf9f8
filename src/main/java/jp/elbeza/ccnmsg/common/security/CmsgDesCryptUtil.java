/*
 * Decrypts a server token in three steps: Base64-decode the text, DES-decrypt it in ECB mode with
 * PKCS5 padding under DES_KEY, and read the plain bytes as UTF-8. Each call creates a new
 * SecretKeyFactory and Cipher, so calls share no cipher state.
 */
package jp.elbeza.ccnmsg.common.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) for the tokens the server sends DES-encrypted and Base64-encoded.
 */
public class CmsgDesCryptUtil
{
	/**
	 * The real key is not part of this source; like the other keys of the app it is a placeholder
	 * to be replaced in a release build. DES takes its first 8 bytes.
	 */
	private static final String DES_KEY = "REPLACE_WITH_KEY";

	/**
	 * Throws when data is not Base64 or does not decrypt under the key.
	 */
	public static String decryptData(String data) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
		// Base64 decoding runs before doFinal, so text that is not Base64 fails with
		// IllegalArgumentException before any decryption.
		return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
	}
}
