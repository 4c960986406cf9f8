/*
 * Response models for the friend ranking and donation present calls. RankingList extends Paging
 * with a total count, FriendItem entries that carry a rank, a lastweek flag and a LeftinfoItem.
 * DonaUserList reuses the same FriendItem for the received-user list request. LeftInfo wraps a
 * LeftinfoItem alone, and FriendRankingThread parses the send-donation response into it. Each
 * FriendItem can nest a weeklypointItem.
 */
package jp.elbeza.pocketcolony.service.friend;

import java.util.List;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

public class FriendRankingM extends ColonyBindResultModel {

	private static final long serialVersionUID = -932867671138490213L;

	/**
	 * A ranked entry. rank, receiveddona, receivedtime and the donation flags set it apart from
	 * FriendM.FriendItem.
	 */
	public static class FriendItem extends ColonyBindResultModel {

		private static final long serialVersionUID = 7502378562494220345L;

		public int mid;

		public int rank;

		public String nickname;

		public String profile;

		public int lv;

		public boolean canwater;

		public boolean canharvest;

		public boolean cantouch;

		public int fno;

		public boolean ui_loader;

		public int receiveddona;

		public long receivedtime;

		public boolean cangivedonaflag;

		public int starsignid;

		public String starsignname;

		public boolean alreadygavedonaflag;

		public weeklypointItem weeklyfriendpoint;

		public boolean applyReceivedDona;
	}

	/**
	 * Holds pointSum next to six further int fields; nothing in this class ties the sum to them.
	 */
	public static class weeklypointItem extends ColonyBindResultModel {

		private static final long serialVersionUID = 269758249374418200L;

		public int pointSum;

		public int wp;

		public int pp;

		public int bp;

		public int tp;

		public int dp;

		public int mp;
	}

	public static class LeftinfoItem extends ColonyBindResultModel {

		private static final long serialVersionUID = 4695070487304191128L;

		public String timestring;

		public long timeseconds;

		public int freedonacnt;

		public int recvdonacnt;

		public int givingdonacnt;

	}

	public static class LeftInfo extends ColonyBindResultModel {

		private static final long serialVersionUID = 8721670365368832542L;

		public LeftinfoItem leftinfo;
	}

	public static class DonaUserList extends ColonyBindResultModel {

		private static final long serialVersionUID = 3089656742449413807L;

		public List<FriendItem> friendList;
	}

	/**
	 * Holds only order, rowcnt and rowno, the three values FriendRankingThread sends when it
	 * requests the ranking list.
	 */
	public static class Paging extends ColonyBindResultModel {

		private static final long serialVersionUID = 2028739444452904627L;

		public String order;

		public int rowcnt;
		/** 該当の result 一覧の行番号 */
		public long rowno;

	}

	public static class RankingList extends Paging {

		private static final long serialVersionUID = -5284412090052723515L;

		public int totalcnt;

		public List<FriendItem> friendList;

		public boolean lastweek;

		public LeftinfoItem leftinfo;
	}
}
