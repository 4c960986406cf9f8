/*
 * Background request thread for the friend ranking and donation present calls: the reset-day
 * check, the ranking list, the received-donation user list, accepting one or all donations, and
 * sending one. Callers fill the inherited parameter map and start the thread, and run dispatches
 * on moduleName to one method per constant. Each method posts the module name plus its own keys to
 * getUrl. The list, received-user and send calls name a FriendRankingM class to parse the response
 * into.
 */
package jp.elbeza.pocketcolony.service.friend;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.pocketcolony.common.service.PocketColonyThread;

public class FriendRankingThread extends PocketColonyThread {

	/** ランキング:リセット日チェック */
	public static final String MODULE_FRIEND_RANKING_CHECKLASTWEEK = "/rpc/friend/ranking/checklastweek";

	/** ランキング：取得 */
	public static final String MODULE_FRIEND_RANKING_LIST = "/rpc/friend/ranking/list";

	/** ドナーションプレゼントの受取ユーザー：一覧取得 */
	public static final String MODULE_FRIEND_RANKING_RECEIVE_DONA_USERLIST = "/rpc/donapresent/receiveduserlist";

	/** ドナーションプレゼントを受け取る */
	public static final String MODULE_FRIEND_RANKING_ACCEPT_DONA = "/rpc/donapresent/acceptdona";

	/** 全てのドナーションプレゼントを受け取る */
	public static final String MODULE_FRIEND_RANKING_ACCEPT_DONA_ALL = "/rpc/donapresent/acceptalldona";

	/** ドナーションプレゼントを贈る */
	public static final String MODULE_FRIEND_RANKING_SEND_DONA = "/rpc/donapresent/senddona";

	/** 並び替え条件 */
	public static final OrderStringPair ORDER_CRITERIA[] = { new OrderStringPair("colonianName", "desc"), // 名前順
			new OrderStringPair("updatetime", "desc"), // 更新日時：降順
			new OrderStringPair("updatetime", "asc"), // 更新日時：昇順
			new OrderStringPair("starSignid", "desc"), // 星座順
			new OrderStringPair("level", "desc"), // レベルが高い順
			new OrderStringPair("level", "asc"), // レベルが低い順
			new OrderStringPair("logintime", "desc")// 最終ログイン日時
	};

	/**
	 * Sets only moduleName. Unlike FoodThread and FollowThread, no constructor here takes or
	 * assigns a completion listener.
	 */
	public FriendRankingThread(String moduleName) {
		super();
		this.moduleName = moduleName;
	}

	@Override
	public void run() {
		// equals is called on the constants, so a null or unknown moduleName matches no branch and
		// run returns without posting.
		if (MODULE_FRIEND_RANKING_LIST.equals(this.moduleName)) {
			friendRankingList();
		} else if (MODULE_FRIEND_RANKING_CHECKLASTWEEK.equals(this.moduleName)) {
			friendChecklastWeek();
		} else if (MODULE_FRIEND_RANKING_RECEIVE_DONA_USERLIST.equals(this.moduleName)) {
			receiveDonaUserList();
		} else if (MODULE_FRIEND_RANKING_ACCEPT_DONA.equals(this.moduleName)) {
			acceptDona();
		} else if (MODULE_FRIEND_RANKING_ACCEPT_DONA_ALL.equals(this.moduleName)) {
			acceptDonaAll();
		} else if (MODULE_FRIEND_RANKING_SEND_DONA.equals(this.moduleName)) {
			sendDona();
		}

	}

	public void friendRankingList() {
		Map<String, Object> params = new HashMap<>();

		params.put("moduleName", this.moduleName);
		params.put("rowno", this.parameter.get("rowno"));
		params.put("rowcnt", this.parameter.get("rowcnt"));
		// Sends rowno, rowcnt and order as given. The response parses into RankingList, whose
		// inherited Paging part uses these same three names.
		params.put("order", this.parameter.get("order"));
		super.postRpcData(super.getUrl(), params, FriendRankingM.RankingList.class);

	}

	public void friendChecklastWeek() {
		Map<String, Object> params = new HashMap<>();

		params.put("moduleName", this.moduleName);
		super.postRpcData(super.getUrl(), params);

	}

	public void receiveDonaUserList() {
		Map<String, Object> params = new HashMap<>();

		params.put("moduleName", this.moduleName);
		super.postRpcData(super.getUrl(), params, FriendRankingM.DonaUserList.class);
	}

	public void acceptDona() {
		Map<String, Object> params = new HashMap<>();

		params.put("moduleName", this.moduleName);
		// Both values have to be in the parameter map before start. receivedtime has the same name
		// as the FriendItem field returned by the received-user list.
		params.put("frienduserid",
				parameter.get("frienduserid"));
		params.put("receivedtime",
				parameter.get("receivedtime"));
		super.postRpcData(super.getUrl(), params);
	}

	public void acceptDonaAll() {
		Map<String, Object> params = new HashMap<>();

		params.put("moduleName", this.moduleName);
		super.postRpcData(super.getUrl(), params);
	}

	public void sendDona() {
		Map<String, Object> params = new HashMap<>();

		params.put("moduleName", this.moduleName);
		// The response parses into LeftInfo, whose LeftinfoItem includes a freedonacnt field like
		// the one sent here.
		params.put("frienduserid",
				parameter.get("frienduserid"));
		params.put("freedonacnt",
				parameter.get("freedonacnt"));
		super.postRpcData(super.getUrl(), params, FriendRankingM.LeftInfo.class);
	}

	/**
	 * Pairs a sort field name with a direction. ORDER_CRITERIA holds seven fixed pairs, so one
	 * index into it picks both values at once.
	 */
	public static class OrderStringPair {
		public String orderby;
		public String order;

		public OrderStringPair(String orderby, String order) {
			this.orderby = orderby;
			this.order = order;
		}
	}

}
