/*
 * Every call builds a fresh Cipher through makeCipher, so the two methods share no state between
 * calls. Failures are printed and turned into null instead of being thrown.
 */
package jp.elbeza.pocketcolony.common.security;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (CBC, PKCS5 padding, the key bytes as IV) of UTF-8 text, the cipher text as Base64.
 * The key is the caller's string: its UTF-8 bytes, cut or zero-padded to 16 bytes.
 */
public class Aes128CryptUtil {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static Cipher makeCipher(int mode, String key) throws Exception {
		// Arrays.copyOf both cuts and pads: a 20-byte key keeps its first 16 bytes, and a 10-byte
		// key gains six zero bytes.
		byte[] keyBytes = Arrays.copyOf(key.getBytes(UTF8), 16);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
		return cipher;
	}

	/**
	 * @return Base64 of the cipher text, or null when it fails
	 */
	public static String encryptAes(String key, String value) {
		try {
			// A null key or value throws NullPointerException inside the try, so it also ends as
			// null.
			return Base64.encodeToString(makeCipher(Cipher.ENCRYPT_MODE, key).doFinal(value.getBytes(UTF8)), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @return the plain text, or null when it fails
	 */
	public static String decryptAes(String key, String value) {
		try {
			// The Base64 is decoded before decryption, so bad Base64 or a padding that doesn't
			// check out lands in the catch and returns null.
			return new String(makeCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(value, Base64.NO_WRAP)), UTF8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
