/*
 * Models the lazy medal info response: per-medal totals, the most recent medal entry with its
 * avatar, and the avatar tied to the last present. MedalThread binds both its lazymedalinfo and
 * its pushbell responses to this class.
 */
package jp.elbeza.pocketcolony.service.medal;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;
import jp.elbeza.pocketcolony.service.userinfo.AvatarM;

public class LazyMedalInfoM extends ColonyBindResultModel {

	
	/*******************************************************
	 * public property
	 *******************************************************/
	private static final long serialVersionUID = 8281865215629634736L;
	public Medal[] sumMedalList;
	/**
	 * The field has the same name as its type lastOne, which Java allows because type names and
	 * field names are kept apart.
	 */
	public lastOne lastOne;
	public AvatarM lastOneAvatar;
	public int lastOnePresent;
	public LastAvatarM lastOnePresentAvatar;
	/*******************************************************
	 * Define class
	 *******************************************************/
	public static class Medal extends ColonyBindResultModel {
		private static final long serialVersionUID = 3320979977534949555L;
		public int medalid;
		public String name;
		public int colonianid;
		public String colonianNickname;
		public long time;
		public String visitMessage;
		public int userCnt;
		public int userid;
	}
	/**
	 * Has the fields of Medal plus a status string.
	 */
	public static class lastOne extends ColonyBindResultModel {
		private static final long serialVersionUID = -3715895791885924021L;
		public int medalid;
		public String name;
		public int colonianid;
		public String colonianNickname;
		public String status;
		public long time;
		public String visitMessage;
		public int userCnt;
		public int userid;
	}
	/**
	 * Adds nickname, seq and message to what AvatarM provides.
	 */
	public static class LastAvatarM extends AvatarM {
		private static final long serialVersionUID = 7197412857708557707L;
		public String nickname;
		public int seq;
		public String message;
	}
}
