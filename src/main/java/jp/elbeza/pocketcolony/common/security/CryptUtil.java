/*
 * Two independent static helpers, each building its Cipher or MessageDigest per call so nothing is
 * shared between calls. As in Aes128CryptUtil, every failure is printed and returned as null
 * instead of thrown.
 */
package jp.elbeza.pocketcolony.common.security;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with the caller's key (the first 8 bytes of its UTF-8 form), and MD5.
 */
public class CryptUtil {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * @param value Base64 of the cipher text
	 * @return the plain text, or null when it fails
	 */
	public static String decryptDes(String key, String value) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			// DESKeySpec reads only the first 8 bytes of the key; a key shorter than 8 bytes
			// throws InvalidKeyException, which ends in null.
			cipher.init(Cipher.DECRYPT_MODE,
					SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(UTF8))));
			return new String(cipher.doFinal(Base64.decode(value, Base64.NO_WRAP)), UTF8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @return the MD5 of the UTF-8 text as 32 lower-case hex digits, or null when it fails
	 */
	public static String MD5(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(UTF8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte such as -1 into 255, so it prints as
				// "ff" and every byte gives exactly two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
