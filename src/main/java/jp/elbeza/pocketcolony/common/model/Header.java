/*
 * Holds the four header values exactly as passed to the constructor; there are no setters, so a
 * Header never changes after it is built and a changed header needs a new instance.
 */
package jp.elbeza.pocketcolony.common.model;

/**
 * Request header of the game server (mid, ktime, cheader, userkey), kept in the encrypted form the
 * server gives it.
 */
public class Header {
	private String encryptMid;
	private String encryptKtime;
	private String encryptCheader;
	private String userkey;

	public Header(String encryptMid, String encryptKtime, String encryptCheader, String userkey) {
		this.encryptMid = encryptMid;
		this.encryptKtime = encryptKtime;
		this.encryptCheader = encryptCheader;
		this.userkey = userkey;
	}

	public String getEncryptMid() {
		return encryptMid;
	}

	public String getEncryptKtime() {
		return encryptKtime;
	}

	public String getEncryptCheader() {
		return encryptCheader;
	}

	public String getUserkey() {
		return userkey;
	}
}
