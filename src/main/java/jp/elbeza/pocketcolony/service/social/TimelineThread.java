/*
 * Sends timeline and mute requests for the module path given to the constructor. run() routes the
 * three list paths to timeline(), which reads replies into TimelineM.TimelineList, and sends the
 * mute list, mute and unmute paths to their own builders. Any other path sends nothing. Each
 * builder copies its keys from the inherited parameter map into a new map with moduleName and
 * posts it to getUrl().
 */
package jp.elbeza.pocketcolony.service.social;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.pocketcolony.common.service.PocketColonyThread;
import jp.elbeza.pocketcolony.service.friend.FriendM;

public class TimelineThread extends PocketColonyThread {

	final public static String MODULE_TIMELINE = "/rpc/social/timeline/newlist";
	final public static String MODULE_FOLLOWINGLIST = "/rpc/social/timeline/followinglist";
	final public static String MODULE_REACTIONLIST = "/rpc/social/timeline/reactionlist";
	final public static String MODULE_MUTELIST = "/rpc/social/timeline/mutelist";
	final public static String MODULE_DOMUTE = "/rpc/social/timeline/mute";
	final public static String MODULE_UNMUTE = "/rpc/social/timeline/unmute";

	public TimelineThread(String moduleName) {
		super();
		this.moduleName = moduleName;
	}

	@Override
	public void run() {
		// the three timeline lists share one request and response shape
		if (MODULE_TIMELINE.equals(moduleName)
		 || MODULE_FOLLOWINGLIST.equals(moduleName)
		 || MODULE_REACTIONLIST.equals(moduleName)) {
			timeline();
		} else if(MODULE_MUTELIST.equals(moduleName)) {
			mutelist();
		} else if(MODULE_DOMUTE.equals(moduleName)) {
			domute();
		} else if(MODULE_UNMUTE.equals(moduleName)) {
			unmute();
		}
	}

	private void timeline() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("moduleName", moduleName);
		map.put("rowcnt", parameter.get("rowcnt"));
		map.put("rowno", parameter.get("rowno"));
		map.put("order", parameter.get("order"));

		super.postRpcData(super.getUrl(), map, TimelineM.TimelineList.class);
	}

	/**
	 * Sends the same paging keys as timeline() but reads the reply into FriendM rather than a
	 * timeline model.
	 */
	private void mutelist() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("moduleName", moduleName);
		map.put("rowcnt", parameter.get("rowcnt"));
		map.put("rowno", parameter.get("rowno"));
		map.put("order", parameter.get("order"));

		super.postRpcData(super.getUrl(), map, FriendM.class);
	}

	/**
	 * Like unmute, this uses the postRpcData overload without a response class, and the two
	 * requests differ only in the moduleName sent.
	 */
	private void domute() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("moduleName", moduleName);
		map.put("targetmid", parameter.get("targetmid"));

		super.postRpcData(super.getUrl(), map);
	}

	private void unmute() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("moduleName", moduleName);
		map.put("targetmid", parameter.get("targetmid"));

		super.postRpcData(super.getUrl(), map);
	}
}
