/*
 * A single static helper that hashes text with MD5 and returns it as hex; failures are printed and
 * give null.
 */
package jp.elbeza.ccnmsg.common.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class CmsgCryptUtil
{
	/**
	 * MD5 of the UTF-8 bytes as 32 lowercase hex characters, e.g. "" gives
	 * "d41d8cd98f00b204e9800998ecf8427e". null gives null.
	 */
	public static String MD5(String str) {
		if (str == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// & 0xff turns the byte into 0..255, e.g. -1 becomes 255 and prints "ff"; %02x
				// keeps the leading zero, so 5 prints "05".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
