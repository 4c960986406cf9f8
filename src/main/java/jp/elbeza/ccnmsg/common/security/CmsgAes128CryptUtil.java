/*
 * encryptAes and decryptAes reverse each other under the same key. Each call builds a fresh Cipher
 * through cipher(), so calls share no cipher state.
 */
package jp.elbeza.ccnmsg.common.security;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (CBC, PKCS5 padding, the key bytes as IV) over UTF-8 text; the cipher text is Base64.
 * The key is the caller's string: its UTF-8 bytes, cut or zero-padded to 16 bytes. Any failure
 * (bad input) gives null.
 */
public class CmsgAes128CryptUtil
{
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	public static String encryptAes(String key, String plain) {
		try {
			// A null plain or key throws inside the try, so the method returns null.
			byte[] enc = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(enc);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String decryptAes(String key, String encrypted) {
		try {
			// Text that is not Base64, or cipher text made under another key, usually fails here
			// and returns null.
			byte[] dec = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(encrypted));
			return new String(dec, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// copyOf truncates or pads with zero bytes, e.g. a 20-byte key keeps its first 16 bytes
		// and a 10-byte key gets 6 zero bytes appended.
		byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
		return cipher;
	}
}
