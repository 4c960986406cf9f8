/*
 * Background RPC worker for the board: the constructor stores one module path, and run compares it
 * against the path constants and calls the matching private method. Each method builds a fresh map
 * holding moduleName plus the entries it copies from the inherited parameter map, then posts it to
 * getUrl() through postRpcData. List and detail calls pass a BbsM model class as the result type,
 * the reaction call passes Object.class, and the rest pass none. The parameter map must already
 * hold the needed keys when run executes, since every method reads it at that moment.
 */
package jp.elbeza.pocketcolony.service.social;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.pocketcolony.common.service.PocketColonyThread;

public class BbsThread extends PocketColonyThread {
	public static final String MODULE_BBS_LIST = "/rpc/social/bbs/list";
	public static final String MODULE_BBS_FAVORITE_ADD = "/rpc/social/bbs/favorite/add";
	public static final String MODULE_BBS_FAVORITE_DELETE = "/rpc/social/bbs/favorite/delete";

	public static final String MODULE_BBS_THREAD_LIST = "/rpc/social/bbs/thread/list";
	public static final String MODULE_BBS_THREAD_ADD = "/rpc/social/bbs/thread/add";
	public static final String MODULE_BBS_THREAD_DELETE = "/rpc/social/bbs/thread/delete";
	public static final String MODULE_BBS_THREAD_EXIST = "/rpc/social/bbs/thread/exist";
	public static final String MODULE_BBS_THREAD_DETAIL = "/rpc/social/bbs/thread/detail";
	public static final String MODULE_BBS_COMMENT_LIST = "/rpc/social/bbs/comment/list";
	public static final String MODULE_BBS_COMMENT_ADD = "/rpc/social/bbs/comment/add";
	public static final String MODULE_BBS_COMMENT_DELETE = "/rpc/social/bbs/comment/delete";

	public static final String MODULE_BBS_SEND_REACTION = "/rpc/social/bbs/reaction";
	public static final String MODULE_BBS_SUPPROT_VOTE = "/rpc/social/supporter/vote";
	public static final String MODULE_BBS_COMMENT_DELMINE = "/rpc/social/bbs/comment/delmine";

	/**
	 * Only the module is fixed here; the request values are read later from parameter inside run.
	 */
	public BbsThread(String moduleName) {
		this.moduleName = moduleName;
	}

	@Override
	public void run() {
		// Each comparison calls equals on the constant, so a null moduleName falls through every
		// branch without an exception; an unknown path also does nothing and sends no request.
		if (MODULE_BBS_LIST.equals(moduleName)) {
			bbsList();

		} else if (MODULE_BBS_FAVORITE_ADD.equals(moduleName)) {
			favoriteAdd();

		} else if (MODULE_BBS_FAVORITE_DELETE.equals(moduleName)) {
			favoriteDelete();

		} else if (MODULE_BBS_THREAD_LIST.equals(moduleName)) {
			threadList();

		} else if (MODULE_BBS_THREAD_ADD.equals(moduleName)) {
			threadAdd();

		} else if (MODULE_BBS_THREAD_DELETE.equals(moduleName)) {
			threadDel();

		} else if (MODULE_BBS_THREAD_DETAIL.equals(moduleName)) {
			threadDetail();

		} else if (MODULE_BBS_COMMENT_LIST.equals(moduleName)) {
			commentList();

		} else if (MODULE_BBS_COMMENT_ADD.equals(moduleName)) {
			commentAdd();

		} else if (MODULE_BBS_COMMENT_DELETE.equals(moduleName)) {
			commentDel();
		} else if(MODULE_BBS_COMMENT_DELMINE.equals(moduleName)){
			commentDelMine();

		} else if (MODULE_BBS_THREAD_EXIST.equals(moduleName)) {
			threadExist();
		} else if(MODULE_BBS_SEND_REACTION.equals(moduleName)){
			bbsSendReaction();
		} else if(MODULE_BBS_SUPPROT_VOTE.equals(moduleName)){
			supportVote();
		}
	}

	/**
	 * Needs no input beyond the module; BbsM.BbsPublicList is named as the result type, holding
	 * the favorites and category lists together.
	 */
	private void bbsList() {
		Map<String, Object> requestParameter = new HashMap<String, Object>();
		requestParameter.put("moduleName", moduleName);

		super.postRpcData(super.getUrl(), requestParameter, BbsM.BbsPublicList.class);
	}

	/**
	 * Add and delete send the same single catid key; only moduleName differs between the two
	 * requests.
	 */
	private void favoriteAdd() {
		Map requestParameter = new HashMap<String, Object>();
		requestParameter.put("moduleName", moduleName);
		requestParameter.put("catid", parameter.get("catid"));
		super.postRpcData(super.getUrl(), requestParameter);
	}

	private void favoriteDelete() {
		Map requestParameter = new HashMap<String, Object>();
		requestParameter.put("moduleName", moduleName);
		requestParameter.put("catid", parameter.get("catid"));
		super.postRpcData(super.getUrl(), requestParameter);
	}

	/**
	 * Paging keys are forwarded as they are, with no defaults or checks, and BbsM.ThreadList is
	 * named as the result type.
	 */
	private void threadList() {
		Map requestParameter = new HashMap<String, Object>();
		requestParameter.put("moduleName", moduleName);
		requestParameter.put("catid", parameter.get("catid"));
		requestParameter.put("rowcnt", parameter.get("rowcnt"));
		requestParameter.put("rowno", parameter.get("rowno"));
		requestParameter.put("order", parameter.get("order"));

		super.postRpcData(super.getUrl(), requestParameter, BbsM.ThreadList.class);
	}

	/**
	 * Copies the text, image and visibility settings for a new thread; none are checked here, and
	 * no result type is passed.
	 */
	private void threadAdd() {
		Map requestParameter = new HashMap<String, Object>();
		requestParameter.put("moduleName", moduleName);
		requestParameter.put("catid", parameter.get("catid"));
		requestParameter.put("text", parameter.get("text"));
		requestParameter.put("allow_push_msg", parameter.get("allow_push_msg"));
		requestParameter.put("closedtimelineflag", parameter.get("closedtimelineflag"));
		requestParameter.put("privacybounds", parameter.get("privacybounds"));
		requestParameter.put("img", parameter.get("img"));
		requestParameter.put("imgtype", parameter.get("imgtype"));
		requestParameter.put("pickuprg", parameter.get("pickuprg"));

		super.postRpcData(super.getUrl(), requestParameter);
	}

	/**
	 * A thread is identified by catid together with tno, the same pair sent by the detail, exist,
	 * comment, vote and reaction calls.
	 */
	private void threadDel() {
		Map requestParameter = new HashMap<String, Object>();
		requestParameter.put("moduleName", moduleName);
		requestParameter.put("catid", parameter.get("catid"));
		requestParameter.put("tno", parameter.get("tno"));

		super.postRpcData(super.getUrl(), requestParameter);
	}

	private void threadDetail() {
		Map requestParameter = new HashMap<String, Object>();
		requestParameter.put("moduleName", moduleName);
		requestParameter.put("catid", parameter.get("catid"));
		requestParameter.put("tno", parameter.get("tno"));

		super.postRpcData(super.getUrl(), requestParameter, BbsM.ThreadDetail.class);
	}

	/**
	 * Combines the thread key with the paging keys; BbsM.Comments is named as the result type,
	 * whose Comment items carry a long cno.
	 */
	private void commentList() {
		Map requestParameter = new HashMap<String, Object>();
		requestParameter.put("moduleName", moduleName);
		requestParameter.put("catid", parameter.get("catid"));
		requestParameter.put("tno", parameter.get("tno"));
		requestParameter.put("rowcnt", parameter.get("rowcnt"));
		requestParameter.put("rowno", parameter.get("rowno"));
		requestParameter.put("order", parameter.get("order"));

		super.postRpcData(super.getUrl(), requestParameter, BbsM.Comments.class);
	}

	private void commentAdd() {
		Map requestParameter = new HashMap<String, Object>();
		requestParameter.put("moduleName", moduleName);
		requestParameter.put("catid", parameter.get("catid"));
		requestParameter.put("tno", parameter.get("tno"));
		requestParameter.put("text", parameter.get("text"));

		super.postRpcData(super.getUrl(), requestParameter);
	}

	/**
	 * A comment is addressed by catid, tno and cno together.
	 */
	private void commentDel() {
		Map requestParameter = new HashMap<String, Object>();
		requestParameter.put("moduleName", moduleName);
		requestParameter.put("catid", parameter.get("catid"));
		requestParameter.put("cno", parameter.get("cno"));
		requestParameter.put("tno", parameter.get("tno"));

		super.postRpcData(super.getUrl(), requestParameter);
	}

	/**
	 * Unlike commentDel, this sends only delno, with no category, thread or comment number.
	 */
	private void commentDelMine() {
		Map requestParameter = new HashMap<String, Object>();
		requestParameter.put("moduleName", moduleName);
		requestParameter.put("delno", parameter.get("delno"));

		super.postRpcData(super.getUrl(), requestParameter);
	}
	/**
	 * Sends the same catid and tno pair as threadDetail but passes no result type.
	 */
	private void threadExist(){
		Map requestParameter = new HashMap<String, Object>();

		requestParameter.put("moduleName", moduleName);
		requestParameter.put("catid", parameter.get("catid"));
		requestParameter.put("tno", parameter.get("tno"));

		super.postRpcData(super.getUrl(), requestParameter);
	}

	/**
	 * Same request shape as bbsSendReaction minus typeno: the full comment key plus a cancel
	 * value, with no result type.
	 */
	private void supportVote(){
        Map jsonObject = new HashMap<String, Object>();

        jsonObject.put("moduleName", moduleName);

        jsonObject.put("catid", parameter.get("catid"));

        jsonObject.put("tno", parameter.get("tno"));

        jsonObject.put("cno", parameter.get("cno"));

        jsonObject.put("cancel", parameter.get("cancel"));

        super.postRpcData(super.getUrl(), jsonObject);
    }

	/**
	 * typeno selects the reaction and cancel is forwarded with it; Object.class is passed as the
	 * result type rather than a BbsM model.
	 */
	private void bbsSendReaction() {

        Map jsonObject = new HashMap<String, Object>();

        jsonObject.put("moduleName", moduleName);

        jsonObject.put("catid", parameter.get("catid"));

        jsonObject.put("tno", parameter.get("tno"));

        jsonObject.put("cno", parameter.get("cno"));

        jsonObject.put("typeno", parameter.get("typeno"));

        jsonObject.put("cancel", parameter.get("cancel"));

        super.postRpcData(super.getUrl(), jsonObject, Object.class);

    }
}
