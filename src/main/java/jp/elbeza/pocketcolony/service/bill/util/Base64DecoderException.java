/*
 * Checked exception that keeps only a message; it does not wrap a cause.
 */
package jp.elbeza.pocketcolony.service.bill.util;

/**
 * Thrown by {@link Base64#decode} when its input is not valid Base64.
 */
public class Base64DecoderException extends Exception {
	private static final long serialVersionUID = 1L;

	public Base64DecoderException(String s) {
		super(s);
	}
}
