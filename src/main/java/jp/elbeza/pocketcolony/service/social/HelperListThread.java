/*
 * Background RPC worker for three social and quest calls, dispatched in run by comparing the
 * stored module path with each constant; a null or unmatched path sends nothing. Each method
 * builds a new map of moduleName plus values read from the inherited parameter map and posts it to
 * getUrl().
 */
package jp.elbeza.pocketcolony.service.social;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.pocketcolony.common.service.PocketColonyThread;
import jp.elbeza.pocketcolony.service.friend.FriendM;

public class HelperListThread extends PocketColonyThread {
	public static final String MODULE_HELPERLIST = "/rpc/social/helperlist";
	public static final String MODULE_MSG_SEND_COMPLETE = "/rpc/social/talk/msg/send/complete";
	public static final String MODULE_MSG_QUEST_COMPLETE = "/rpc/quest/r3/perform";

	public HelperListThread(String moduleName) {
		this.moduleName = moduleName;
	}

	@Override
	public void run() {
		if (MODULE_HELPERLIST.equals(moduleName)) {
			helperList();

		} else if (MODULE_MSG_SEND_COMPLETE.equals(moduleName)) {
			msgSendComplete();

		}else if(MODULE_MSG_QUEST_COMPLETE.equals(moduleName)) {
			msgQuestComplete();
		}
	}

	/**
	 * Forwards the paging keys unchanged and names FriendM as the result type.
	 */
	private void helperList() {
		Map requestParameter = new HashMap<String, Object>();
		requestParameter.put("moduleName", moduleName);
		requestParameter.put("rowcnt", parameter.get("rowcnt"));
		requestParameter.put("rowno", parameter.get("rowno"));
		requestParameter.put("order", parameter.get("order"));

		super.postRpcData(super.getUrl(), requestParameter, FriendM.class);
	}

	/**
	 * Sends only targetmid with the module, and passes no result type.
	 */
	private void msgSendComplete() {
		Map requestParameter = new HashMap<String, Object>();
		requestParameter.put("moduleName", moduleName);
		requestParameter.put("targetmid", parameter.get("targetmid"));

		super.postRpcData(super.getUrl(), requestParameter);
	}

	/**
	 * Although it sits beside the message call, this posts to the quest path, forwarding clearid,
	 * count and detail without checks.
	 */
	private void msgQuestComplete() {
        Map requestParameter = new HashMap<String, Object>();

        requestParameter.put("moduleName", moduleName);

        requestParameter.put("clearid", parameter.get("clearid"));

        requestParameter.put("count", parameter.get("count"));

        requestParameter.put("detail", parameter.get("detail"));

        super.postRpcData(super.getUrl(), requestParameter);

    }
}
