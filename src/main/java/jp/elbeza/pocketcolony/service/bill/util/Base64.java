/*
 * Wraps the JDK's MIME decoder.
 */
package jp.elbeza.pocketcolony.service.bill.util;

/**
 * Base64 decoding for {@link Security} (public key and signature text).
 */
public class Base64 {

	public static byte[] decode(String s) throws Base64DecoderException {
		try {
			// The MIME decoder skips line breaks and other characters outside the Base64 alphabet
			// instead of failing on them.
			return java.util.Base64.getMimeDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			// The unchecked IllegalArgumentException becomes the checked Base64DecoderException,
			// which keeps only its message.
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
