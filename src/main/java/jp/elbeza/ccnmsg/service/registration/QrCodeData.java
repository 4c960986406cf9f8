/*
 * Holds the two values of the profile's QR code.
 */
package jp.elbeza.ccnmsg.service.registration;

import java.io.Serializable;

/**
 * QR code data of the profile: rkey and enc go into the QR payload
 * {"rkey":<rkey>,"enckey":"<enc>"}.
 */
public class QrCodeData implements Serializable
{
	private static final long serialVersionUID = 1L;

	public long rkey;
	public String enc;
}
