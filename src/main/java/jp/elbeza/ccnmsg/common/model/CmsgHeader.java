/*
 * An immutable holder: all four values come in through the constructor and only getters exist, so
 * a changed header means a new CmsgHeader. Nothing here decrypts or checks the values.
 */
package jp.elbeza.ccnmsg.common.model;

/**
 * Request header of the messenger server (cheader, ktime, mid, userkey), kept in its encrypted
 * form as the server gives it; CmsgServiceLocator.bindHeaderData stores it in the preferences.
 */
public class CmsgHeader
{
	private String encryptCheader;
	private String encryptKtime;
	private String encryptMid;
	private String userkey;

	public CmsgHeader(String encryptCheader, String encryptKtime, String encryptMid, String userkey) {
		this.encryptCheader = encryptCheader;
		this.encryptKtime = encryptKtime;
		this.encryptMid = encryptMid;
		this.userkey = userkey;
	}

	public String getEncryptCheader() {
		return encryptCheader;
	}

	public String getEncryptKtime() {
		return encryptKtime;
	}

	public String getEncryptMid() {
		return encryptMid;
	}

	public String getUserkey() {
		return userkey;
	}
}
