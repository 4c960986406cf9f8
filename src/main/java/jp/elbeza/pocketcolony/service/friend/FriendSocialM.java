/*
 * Response models for a social friend list. FriendSocialInfo holds a friendlist and a separate
 * myinfo entry, both of the same FriendItem shape, and ServiceTokenInfo carries a single
 * servicetoken string. This FriendItem is a separate type from the FriendItem classes in FriendM
 * and FriendRankingM.
 */
package jp.elbeza.pocketcolony.service.friend;

import java.util.List;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

public class FriendSocialM extends ColonyBindResultModel {

	private static final long serialVersionUID = -932867671145498313L;

	public static class ServiceTokenInfo extends ColonyBindResultModel {
		private static final long serialVersionUID = -5284498065052723515L;
		public String servicetoken;
	}

	public static class FriendItem extends ColonyBindResultModel {

		private static final long serialVersionUID = 7502838562494220345L;

		public int mid;
		public long ut;
		public long ct;
		public int appid;
		public String awsarn;
		public String nickname;
		public String blocksta;
	}

	public static class FriendSocialInfo extends ColonyBindResultModel {

		private static final long serialVersionUID = -5284498090052723515L;

		public List<FriendItem> friendlist;
		public FriendItem myinfo;
	}
	
}
