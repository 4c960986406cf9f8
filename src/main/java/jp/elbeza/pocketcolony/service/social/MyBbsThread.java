/*
 * Sends one request per instance for a personal message board, covering threads, comments,
 * reactions, owner deletions and a menu lookup. The constructor stores a module path, and run()
 * compares it against the path constants to pick one builder method; a path matching none of them
 * makes run() return without sending anything. Each builder copies the keys its endpoint needs
 * from the inherited parameter map into a fresh HashMap and adds the path under "moduleName". It
 * then passes that map to postRpcData with getUrl() and the class the reply is read into, using
 * Object.class where no typed model is needed.
 */
package jp.elbeza.pocketcolony.service.social;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.pocketcolony.common.service.PocketColonyThread;

public class MyBbsThread extends PocketColonyThread {
	
	/**
	 * Each constant is both the value a caller hands to the constructor and the string sent as
	 * "moduleName". run() matches them with equals, so only these exact strings select a request.
	 */
	final public static String MODULE_MYBBS_THREAD_LIST = "/rpc/social/mybbs/thread/list";
	final public static String MODULE_MYBBS_THREAD_ADD = "/rpc/social/mybbs/thread/add";
	final public static String MODULE_MYBBS_THREAD_DELETE = "/rpc/social/mybbs/thread/delete";
	final public static String MODULE_MYBBS_THREAD_DETAIL = "/rpc/social/mybbs/thread/detail";
	final public static String MODULE_MYBBS_COMMENT_LIST = "/rpc/social/mybbs/comment/list";
	final public static String MODULE_MYBBS_COMMENT_ADD = "/rpc/social/mybbs/comment/add";
	final public static String MODULE_MYBBS_COMMENT_DELETE = "/rpc/social/mybbs/comment/delete";
	final public static String MODULE_MYBBS_THREAD_EXIST = "/rpc/social/mybbs/thread/exist";
	final public static String MODULE_MYBBS_THREAD_CHANGEPSA = "/rpc/social/mybbs/thread/changepsa";
	/**
	 * This path lies outside the mybbs prefix shared by the other constants. run() still routes it
	 * to bbs2PopupPolicy, as the last branch checked.
	 */
	final public static String MODULE_BBS2_POPUP_POLICY = "/rpc/cgm/menulist";
	final public static String MODULE_MYBBS_SEND_REACTION = "/rpc/social/mybbs/reaction";
	final public static String MODULE_MYBBS_DEL_COMMENT_BY_OWNER = "/rpc/social/mybbs/comment/delbyowner";
	final public static String MODULE_MYBBS_DEL_THREAD_BY_OWNER = "/rpc/social/mybbs/thread/delbyowner";
	
	/**
	 * The stored moduleName is both the dispatch key in run() and an entry in every request map,
	 * so the value passed here decides which endpoint is built and what the server is told.
	 */
	public MyBbsThread(String moduleName) {
		super();
		this.moduleName = moduleName;
	}

	@Override
	public void run() {
		// equals is called on the constant rather than on moduleName, so a null moduleName fails
		// every branch instead of throwing. Because the constants are distinct strings, branch
		// order does not change which method runs.
		if (MODULE_MYBBS_THREAD_LIST.equals(moduleName)) {
			myBbsThreadList();
		} else if (MODULE_MYBBS_THREAD_ADD.equals(moduleName)) {
			myBbsThreadAdd();
		} else if (MODULE_MYBBS_THREAD_DELETE.equals(moduleName)) {
			myBbsThreadDelete();
		} else if (MODULE_MYBBS_THREAD_DETAIL.equals(moduleName)) {
			myBbsThreadDetail();
		} else if (MODULE_MYBBS_COMMENT_LIST.equals(moduleName)) {
			myBbsCommentList();
		} else if (MODULE_MYBBS_COMMENT_ADD.equals(moduleName)) {
			myBbsCommentAdd();
		} else if (MODULE_MYBBS_COMMENT_DELETE.equals(moduleName)) {
			myBbsCommentDelete();
		} else if (MODULE_MYBBS_THREAD_EXIST.equals(moduleName)) {
			myBbsThreadExist();
		} else if (MODULE_MYBBS_THREAD_CHANGEPSA.equals(moduleName)) {
			myBbsThreadChangePsa();
		} else if (MODULE_MYBBS_SEND_REACTION.equals(moduleName)) {
			myBbsSendReaction();
		} else if (MODULE_MYBBS_DEL_COMMENT_BY_OWNER.equals(moduleName)) {
			myBbsDelCommentByOwner();
		} else if (MODULE_MYBBS_DEL_THREAD_BY_OWNER.equals(moduleName)) {
			myBbsDelThreadByOwner();
		} else if (MODULE_BBS2_POPUP_POLICY.equals(moduleName)) {
			bbs2PopupPolicy();
		}
	}
	
	/**
	 * rowcnt, rowno and order are the same three paging keys that the timeline and visitor list
	 * requests forward. The reply is read into MyBbsM.ThreadList.
	 */
	private void myBbsThreadList() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("moduleName", moduleName);
		map.put("omid", parameter.get("omid"));
		map.put("rowcnt", parameter.get("rowcnt"));
		map.put("rowno", parameter.get("rowno"));
		map.put("order", parameter.get("order"));
		
		super.postRpcData(super.getUrl(), map, MyBbsM.ThreadList.class);
	}
	
	/**
	 * Forwards the post text, the image and imgtype, pickuprg, the p_-prefixed keys and
	 * closedtimelineflag exactly as found in parameter. No key is checked or defaulted here.
	 */
	private void myBbsThreadAdd() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("moduleName", moduleName);
		map.put("omid", parameter.get("omid"));
		map.put("text", parameter.get("text"));
		map.put("img", parameter.get("img"));
		map.put("imgtype", parameter.get("imgtype"));
		map.put("pickuprg", parameter.get("pickuprg"));
		map.put("p_tno", parameter.get("p_tno"));
		map.put("p_kbn", parameter.get("p_kbn"));
		map.put("p_uid", parameter.get("p_uid"));
		map.put("p_mid", parameter.get("p_mid"));
		map.put("closedtimelineflag", parameter.get("closedtimelineflag"));
		
		super.postRpcData(super.getUrl(), map, Object.class);
	}
	
	private void myBbsThreadDelete() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("moduleName", moduleName);
		map.put("omid", parameter.get("omid"));
		map.put("tno", parameter.get("tno"));
		
		super.postRpcData(super.getUrl(), map, Object.class);
	}
	
	/**
	 * Addresses one thread by omid plus tno and reads the reply into MyBbsM.ThreadDetail.
	 */
	private void myBbsThreadDetail() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("moduleName", moduleName);
		map.put("omid", parameter.get("omid"));
		map.put("tno", parameter.get("tno"));
		
		super.postRpcData(super.getUrl(), map, MyBbsM.ThreadDetail.class);
	}
	
	/**
	 * Sends the same paging keys as myBbsThreadList plus tno, which picks the thread whose
	 * comments are listed. The reply is read into MyBbsM.Comments.
	 */
	private void myBbsCommentList() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("moduleName", moduleName);
		map.put("omid", parameter.get("omid"));
		map.put("tno", parameter.get("tno"));
		map.put("rowcnt", parameter.get("rowcnt"));
		map.put("rowno", parameter.get("rowno"));
		map.put("order", parameter.get("order"));
		
		super.postRpcData(super.getUrl(), map, MyBbsM.Comments.class);
	}
	
	private void myBbsCommentAdd() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("moduleName", moduleName);
		map.put("omid", parameter.get("omid"));
		map.put("tno", parameter.get("tno"));
		map.put("text", parameter.get("text"));
		
		super.postRpcData(super.getUrl(), map, Object.class);
	}
	
	/**
	 * A comment is addressed by cno together with its thread's tno and the omid, not by cno alone.
	 */
	private void myBbsCommentDelete() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("moduleName", moduleName);
		map.put("omid", parameter.get("omid"));
		map.put("cno", parameter.get("cno"));
		map.put("tno", parameter.get("tno"));
		
		super.postRpcData(super.getUrl(), map, Object.class);
	}
	
	/**
	 * Only tno is sent here. Unlike the other thread requests, there is no omid.
	 */
	private void myBbsThreadExist() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("moduleName", moduleName);
		map.put("tno", parameter.get("tno"));
		
		super.postRpcData(super.getUrl(), map, Object.class);
	}
	
	/**
	 * Sends psa alone, with no omid or tno.
	 */
	private void myBbsThreadChangePsa() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("moduleName", moduleName);
		map.put("psa", parameter.get("psa"));
		
		super.postRpcData(super.getUrl(), map, Object.class);		
	}
	
	/**
	 * Sends targetmid as its only key besides moduleName and reads the reply into
	 * MyBbsM.Bbs2MenuList.
	 */
	private void bbs2PopupPolicy() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("moduleName", moduleName);
		map.put("targetmid", parameter.get("targetmid"));
		
		super.postRpcData(super.getUrl(), map, MyBbsM.Bbs2MenuList.class);
	}
	
	/**
	 * omid, tno, cno, typeno and cancel are all put on every call, whether or not the caller set
	 * each one in parameter.
	 */
	private void myBbsSendReaction() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("moduleName", moduleName);
		map.put("omid", parameter.get("omid"));
		map.put("tno", parameter.get("tno"));
		map.put("cno", parameter.get("cno"));
		map.put("typeno", parameter.get("typeno"));
		map.put("cancel", parameter.get("cancel"));
		
		super.postRpcData(super.getUrl(), map, Object.class);
	}
	
	/**
	 * Builds exactly the same map as myBbsDelThreadByOwner, with omid and delno. Only the module
	 * path under "moduleName" tells the two requests apart.
	 */
	private void myBbsDelCommentByOwner() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("moduleName", moduleName);
		map.put("omid", parameter.get("omid"));
		map.put("delno", parameter.get("delno"));
		
		super.postRpcData(super.getUrl(), map, Object.class);
	}
	
	private void myBbsDelThreadByOwner() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("moduleName", moduleName);
		map.put("omid", parameter.get("omid"));
		map.put("delno", parameter.get("delno"));
		
		super.postRpcData(super.getUrl(), map, Object.class);
	}
}
