/*
 * Sends block-related RPC requests on a background thread, one request per thread. Each static
 * entry point picks a module path, stores its arguments with addParam and starts the thread. run
 * then dispatches on that path to an exec method, which copies the stored arguments into the
 * command map and posts it. The two list calls let the parent bind the response into FriendM,
 * while the block-changing calls inspect the raw response and may notify CocoDirector. The static
 * isInfoCmsg flag, set by each block-changing entry point before start, decides whether the plain
 * block and unblock notification happens.
 */
package jp.elbeza.pocketcolony.service.block;

import java.util.Map;

import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.service.PocketColonyThread;
import jp.elbeza.pocketcolony.service.friend.FriendM;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockThread extends PocketColonyThread {
	private static final String TAG = BlockThread.class.getSimpleName();
	
	/**
	 * Shared by every instance rather than held per thread, so an exec method sees whatever value
	 * the latest entry point wrote when it reads the flag.
	 */
	private static boolean isInfoCmsg = false;

	// 일반 블락 리스트
	private static final String MODULE_LIST = "/rpc/block/list";

	// 일반 블락
	public static final String MODULE_DO_BLOCK = "/rpc/block/doBlock";
	
	// 일반 언블락
	public static final String MODULE_UN_BLOCK = "/rpc/block/unBlock";

	// 완전 블락 리스트
	public static final String MODULE_COMPLETEBLOCK_LIST = "/rpc/blacklist/list";

	// 완전 블락
	public static final String MODULE_DO_COMPLETEBLOCK = "/rpc/blacklist/add";

	// 완전 블락 해제
	public static final String MODULE_UN_COMPLETEBLOCK = "/rpc/blacklist/remove";
	
	/**
	 * rowno and rowcnt page the list. isCompleteBlock chooses the blacklist module instead of the
	 * plain block list, and both results bind to FriendM.
	 */
	public static void list(long rowno, int rowcnt, boolean isCompleteBlock, PocketColonyCompleteListener iCompleteListener) {
		String module;
		if (isCompleteBlock) {
			module = MODULE_COMPLETEBLOCK_LIST;
		} else {
			module = MODULE_LIST;
		}

		BlockThread thread = new BlockThread(module, iCompleteListener);
		thread.addParam("rowno", rowno);
		thread.addParam("rowcnt", rowcnt);

		thread.start();
	}

	/**
	 * Plain block with isInfoCmsg set, so a successful response is forwarded to execToCmsg for the
	 * CocoDirector notification.
	 */
	public static void doBlock(int mid, PocketColonyCompleteListener iCompleteListener) {
		isInfoCmsg = true;
		BlockThread thread = new BlockThread(MODULE_DO_BLOCK, iCompleteListener);
		thread.addParam("blockuserid", mid);

		thread.start();
	}

	public static void unBlock(int mid, PocketColonyCompleteListener iCompleteListener) {
		isInfoCmsg = true;
		BlockThread thread = new BlockThread(MODULE_UN_BLOCK, iCompleteListener);
		thread.addParam("blockuserid", mid);

		thread.start();
	}
	
	/**
	 * Same request as doBlock, and unBlockOnly mirrors unBlock, but with isInfoCmsg cleared so the
	 * response triggers no CocoDirector notification.
	 */
	public static void doBlockOnly(int mid, PocketColonyCompleteListener iCompleteListener) {
		isInfoCmsg = false;
		BlockThread thread = new BlockThread(MODULE_DO_BLOCK, iCompleteListener);
		thread.addParam("blockuserid", mid);

		thread.start();
	}

	public static void unBlockOnly(int mid, PocketColonyCompleteListener iCompleteListener) {
		isInfoCmsg = false;
		BlockThread thread = new BlockThread(MODULE_UN_BLOCK, iCompleteListener);
		thread.addParam("blockuserid", mid);

		thread.start();
	}

	/**
	 * Uses the blacklist endpoint and sends the id under targetmid rather than blockuserid. On a
	 * non-empty response, execDoCompleteBlock asks CocoDirector to unfollow the member.
	 */
	public static void doCompleteBlock(int mid, PocketColonyCompleteListener iCompleteListener) {
		isInfoCmsg = true;
		BlockThread thread = new BlockThread(MODULE_DO_COMPLETEBLOCK, iCompleteListener);
		thread.addParam("targetmid", mid);

		thread.start();
	}

	// 완전 블락 해제는 cmsg 를 보내지 않는다
	public static void unCompleteBlock(int mid, PocketColonyCompleteListener iCompleteListener) {
		isInfoCmsg = true;
		BlockThread thread = new BlockThread(MODULE_UN_COMPLETEBLOCK, iCompleteListener);
		thread.addParam("targetmid", mid);

		thread.start();
	}

	/**
	 * Private, so threads are only built through the static entry points, which add every
	 * parameter before starting.
	 */
	private BlockThread(String inStrModuleName, PocketColonyCompleteListener iCompleteListener) {
		moduleName = inStrModuleName;
		completeListener = iCompleteListener;
	}

	@Override
	public void run() {
		super.run();

		// Dispatch relies on the module strings being distinct. A path not listed here makes the
		// thread do nothing after super.run().
		switch (moduleName) {
			case MODULE_LIST:
				execList();
				break;
			case MODULE_DO_BLOCK:
				execDoBlock();
				break;
			case MODULE_UN_BLOCK:
				execUnBlock();
				break;
			case MODULE_COMPLETEBLOCK_LIST:
				execCompleteBlockList();
				break;
			case MODULE_DO_COMPLETEBLOCK:
				execDoCompleteBlock();
				break;
			case MODULE_UN_COMPLETEBLOCK:
				execUnCompleteBlock();
				break;
		}
	}

	private void execList() {
		Map<String, Object> param = getCommandMap();
		param.put("rowno", parameter.get("rowno"));
		param.put("rowcnt", parameter.get("rowcnt"));
		super.postRpcData(super.getUrl(), param, FriendM.class);
	}

	private void execCompleteBlockList() {
		Map<String, Object> param = getCommandMap();
		param.put("rowno", parameter.get("rowno"));
		param.put("rowcnt", parameter.get("rowcnt"));

		super.postRpcData(super.getUrl(), param, FriendM.class);
	}

	private void execDoBlock() {
		Map<String, Object> param = getCommandMap();
		param.put("blockuserid", parameter.get("blockuserid"));

		// Posting without a result class returns the raw JSON text. Only a non-empty response with
		// isInfoCmsg set goes on to execToCmsg.
		String result = super.postRpcData(super.getUrl(), param);
		if(this.isInfoCmsg && result != null && result.length() > 0)
			this.execToCmsg(result);
	}

	private void execUnBlock() {
		Map<String, Object> param = getCommandMap();
		param.put("blockuserid", parameter.get("blockuserid"));

		// Same flow as execDoBlock. execToCmsg passes moduleName on, so CocoDirector can tell an
		// unblock from a block.
		String result = super.postRpcData(super.getUrl(), param);
		if(this.isInfoCmsg && result != null && result.length() > 0)
			this.execToCmsg(result);
	}

	private void execDoCompleteBlock() {
		Map<String, Object> param = getCommandMap();
		param.put("targetmid", parameter.get("targetmid"));

		String result = super.postRpcData(super.getUrl(), param);
		// Any non-empty response triggers the unfollow, and the success field is not checked here
		// as it is in execToCmsg.
		if(this.isInfoCmsg && result != null && result.length() > 0)
			CocoDirector.getInstance().pokeFriendUnfollow((int)parameter.get("targetmid"));
	}

	private void execUnCompleteBlock() {
		Map<String, Object> param = getCommandMap();
		param.put("targetmid", parameter.get("targetmid"));
		// The response is not inspected, so no CocoDirector call follows.
		super.postRpcData(super.getUrl(), param);
	}
	
	/**
	 * Reads blockuserid, so it applies to doBlock and unBlock threads. An id of zero or less, or
	 * an empty response, stops it. Otherwise it parses the JSON and tells CocoDirector to apply
	 * the change to that one member by mid, passing along the module name.
	 */
	private void execToCmsg(String result) {
				
		int mid = (Integer) parameter.get("blockuserid");
		if (mid <= 0) 
			return;
		
		if (result != null) {
			if (result.length() > 0) {
				DebugManager.printLog("cmsg debug", "exeDoBlock : " + result);
			} else {
				return;
			}
		} else {
			return;
		}
		
		JSONObject retObj = null;
		try {
			retObj = new JSONObject(result);
			// A response without a success key, or with success false, is ignored with no
			// notification.
			if (retObj.has("success")) {
				boolean resultBool = retObj.getBoolean("success");

				if (resultBool) {
					DebugManager.printLog("cmsg debug", "this.moduleName" + this.moduleName + ". result bool : " + resultBool + ". mid : " + mid);
					CocoDirector.getInstance().pokeBlockSingleFriendByMid(mid, moduleName);
				}
			}
			
		} catch (JSONException e) {
			// Malformed JSON is only logged, and the caller gets no sign that the notification was
			// skipped.
			DebugManager.printLog("-------exeption : " + e.getStackTrace() + " ------");
		}
	}
}
