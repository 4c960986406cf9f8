/*
 * Sends the invitation event requests, each on its own thread. A static helper builds a thread
 * with the module and listener, adds any parameter and starts it. run() then matches moduleName
 * and posts with the result type that module binds to. Only the eventreview call adds a parameter,
 * and it posts with no result type.
 */
package jp.elbeza.pocketcolony.service.event;

import java.util.Map;

import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.service.PocketColonyThread;

/**
 * 友達招待イベントの RPC。One thread is made per request by the static helpers, which set the
 * listener; moduleName picks what run() sends.
 */
public class EventThread extends PocketColonyThread {

	/** 招待コードの取得 */
	public static final String MODULE_INVITATION_MYCODE = "/rpc/event/invitation/mycode";
	/** 招待の案内文の取得 */
	public static final String MODULE_INVITATION_GUIDETEXT = "/rpc/event/invitation/guidetext";
	/** マーケットレビュー */
	public static final String MODULE_INVITATION_MARKETREVIEW = "/rpc/event/invitation/marketreview";
	/** 招待イベントのレビュー */
	public static final String MODULE_INVITATION_EVENTREVIEW = "/rpc/event/invitation/eventreview";

	/**
	 * Unlike the private constructor the helpers use, this one sets no listener, so
	 * completeListener keeps whatever value the base class gives it.
	 */
	public EventThread(final String moduleName) {
		this.moduleName = moduleName;
	}

	private EventThread(final String moduleName, final PocketColonyCompleteListener listener) {
		this.moduleName = moduleName;
		this.completeListener = listener;
	}

	@Override
	public void run() {
		// A module name not listed here sends nothing.
		if (MODULE_INVITATION_MYCODE.equals(this.moduleName)) {
			// Comparing from the constants keeps a null moduleName from throwing; it then just
			// sends nothing.
			postRpcData(super.getUrl(), super.getCommandMap(), EventM.InvitaionMyCodeResultData.class);
		} else if (MODULE_INVITATION_GUIDETEXT.equals(this.moduleName)) {
			postRpcData(super.getUrl(), super.getCommandMap(), EventM.InvitaionGuideTextResultData.class);
		} else if (MODULE_INVITATION_MARKETREVIEW.equals(this.moduleName)) {
			postRpcData(super.getUrl(), super.getCommandMap(), EventM.InvitationMarketReviewResultData.class);
		} else if (MODULE_INVITATION_EVENTREVIEW.equals(this.moduleName)) {
			Map<String, Object> commandMap = super.getCommandMap();
			// rowcnt is read from the parameters that addParam stored before start(); a thread
			// started without it sends whatever parameter.get returns.
			commandMap.put("rowcnt", parameter.get("rowcnt"));
			// No result class is given here, unlike the three modules above.
			postRpcData(super.getUrl(), commandMap, null);
		}
	}

	/**
	 * 招待コードを取得する。
	 */
	public static void invitaionMyCode(PocketColonyCompleteListener listener) {
		// Each call makes a new thread, so two calls send two requests that may finish in either
		// order.
		new EventThread(MODULE_INVITATION_MYCODE, listener).start();
	}

	/**
	 * 招待の案内文を取得する。
	 */
	public static void invitaionGuideText(PocketColonyCompleteListener listener) {
		new EventThread(MODULE_INVITATION_GUIDETEXT, listener).start();
	}

	/**
	 * マーケットレビューを通知する。
	 */
	public static void invitaionMargetReview(PocketColonyCompleteListener listener) {
		new EventThread(MODULE_INVITATION_MARKETREVIEW, listener).start();
	}

	/**
	 * 招待イベントのレビューを通知する。
	 *
	 * @param rowcnt 件数
	 */
	public static void invitaionEventReview(int rowcnt, PocketColonyCompleteListener listener) {
		// The parameter is added between construction and start(), because run() reads it on the
		// new thread.
		EventThread thread = new EventThread(MODULE_INVITATION_EVENTREVIEW, listener);
		thread.addParam("rowcnt", rowcnt);
		thread.start();
	}
}
