/*
 * Sends quest requests from a thread, choosing the request by the module path it was built with.
 * run matches that path against the regular quest paths and the galaxy alternative paths. Each
 * matched path goes to one of four private builders. Each builder reads values from the inherited
 * parameter map and posts them, along with the path, through postRpcData with a quest result
 * class.
 */
package jp.elbeza.pocketcolony.service.quest;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.pocketcolony.common.service.PocketColonyThread;

public class QuestThread extends PocketColonyThread {
	public static final String MODULE_QUEST_LIST_ACTIVE = "/rpc/quest/userquestlist";
	public static final String MODULE_QUEST_LIST_COMPLETE = "/rpc/quest/userquestlist/completed";
	public static final String MODULE_QUEST_DETAIL = "/rpc/quest/userquest";
	public static final String MODULE_QUEST_DONACLEAR = "/rpc/quest/donaclear";
	
	public static final String MODULE_FISH_QUEST_LIST_ACTIVE = "/rpc/galaxy/alternative/quest/getactivequestlist/p_5";
	public static final String MODULE_FISH_QUEST_LIST_COMPLETE = "/rpc/galaxy/alternative/quest/getcompletequestlist/p_5";
	public static final String MODULE_FISH_QUEST_DETAIL = "/rpc/galaxy/alternative/quest/getquestdetail/p_5";
	public static final String MODULE_FISH_QUEST_DONACLEAR = "/rpc/galaxy/alternative/quest/donaclear/p_5";
	
	/**
	 * moduleName is the only choice made here; the builders read the rest of the request from the
	 * inherited parameter map when run executes.
	 */
	public QuestThread(String moduleName) {
		this.moduleName = moduleName;
	}
	
	/**
	 * Each regular path and its galaxy counterpart go to the same builder. Because each builder
	 * sends moduleName, the chosen path still travels with the request. A moduleName that matches
	 * none of the eight constants sends nothing.
	 */
	@Override
	public void run() {
		if (MODULE_QUEST_LIST_ACTIVE.equals(this.moduleName)) {
			this.questListActive();
		} else if (MODULE_QUEST_LIST_COMPLETE.equals(this.moduleName)) {
			this.questListComplete();
		} else if (MODULE_QUEST_DETAIL.equals(this.moduleName)) {
			this.questDetail();
		} else if (MODULE_QUEST_DONACLEAR.equals(this.moduleName)) {
			this.questDonaClear();
		} else if (MODULE_FISH_QUEST_LIST_ACTIVE.equals(this.moduleName)) {
			this.questListActive();
		} else if (MODULE_FISH_QUEST_LIST_COMPLETE.equals(this.moduleName)) {
			this.questListComplete();
		} else if (MODULE_FISH_QUEST_DETAIL.equals(this.moduleName)) {
			this.questDetail();
		} else if (MODULE_FISH_QUEST_DONACLEAR.equals(this.moduleName)) {
			this.questDonaClear();
		}
	}
	
	/**
	 * Copies rowcnt, rowno and order unchanged from parameter. HashMap.get returns null for a
	 * missing key, so such an entry is posted as null.
	 */
	private void questListActive() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("moduleName", this.moduleName);
		param.put("rowcnt", this.parameter.get("rowcnt"));
		param.put("rowno", this.parameter.get("rowno"));
		param.put("order", this.parameter.get("order"));
		
		super.postRpcData(super.getUrl(), param, QuestM.QuestListActive.class);
	}
	
	/**
	 * Builds the same four entries as questListActive and names the same result class,
	 * QuestListActive; only moduleName tells the two requests apart.
	 */
	private void questListComplete() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("moduleName", this.moduleName);
		param.put("rowcnt", this.parameter.get("rowcnt"));
		param.put("rowno", this.parameter.get("rowno"));
		param.put("order", this.parameter.get("order"));
		
		super.postRpcData(super.getUrl(), param, QuestM.QuestListActive.class);
	}
	
	/**
	 * Sends only moduleName and questid; QuestDetail is named as the result type.
	 */
	private void questDetail() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("moduleName", this.moduleName);
		param.put("questid", this.parameter.get("questid"));
		super.postRpcData(super.getUrl(), param, QuestM.QuestDetail.class);
	}
	

	/**
	 * The only quest request that posts to getSecureUrl instead of getUrl; donaAmount is named as
	 * the result type.
	 */
	private void questDonaClear() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("moduleName", this.moduleName);
		param.put("questid", this.parameter.get("questid"));
		super.postRpcData(super.getSecureUrl(), param, QuestM.donaAmount.class);
	}
	
}
