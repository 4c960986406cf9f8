/*
 * Sends the three recycle RPCs (history, item info and recycle) on a background thread. Each
 * static method creates a thread bound to one module path and the caller's listener, stores its
 * arguments with addParam and starts it. run then picks the matching exec method by path, which
 * copies those parameters into the command map under the same keys and posts to getUrl with the
 * RecycleM class the reply is bound to. Parameters have to be added before start, because run
 * reads them on the new thread.
 */
package jp.elbeza.pocketcolony.service.recycle;

import java.util.ArrayList;
import java.util.Map;

import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.service.PocketColonyThread;

/*
 リサイクルスレッド
 */
public class RecycleThread extends PocketColonyThread {

	// リサイクル近況取得
	private static final String MODULE_RECYCLE_HISTORY = "/rpc/recycle/history";
	// アイテム情報取得
	private static final String MODULE_RECYCLE_GETINFO = "/rpc/recycle/getinfo";
	// アイテムリサイクル
	private static final String MODULE_RECYCLE_DORECYCLE = "/rpc/recycle/dorecycle";

	// ログ用
	private static final String TAG = RecycleThread.class.getSimpleName();

	/**
	 * スレッド開始(リサイクル履歴リスト)
	 * @param rowCount 1回で取得する最大件数
	 * @param rowNo 取得開始ID
	 * @param completeListener 結果を受け取るリスナー
	 */
	public static void recycleHistoryList(int rowCount, long rowNo, PocketColonyCompleteListener completeListener) {
		RecycleThread thread = new RecycleThread(MODULE_RECYCLE_HISTORY, completeListener);
		thread.addParam("rowcnt", rowCount);
		thread.addParam("rowno", rowNo);
		thread.start();
	}

	/**
	 * スレッド開始(アイテム情報)
	 * @param kind アイテム種類
	 * @param itemNoList アイテムのリスト
	 * @param completeListener 結果を受け取るリスナー
	 */
	public static void recycleInfo(String kind, ArrayList<Integer> itemNoList, PocketColonyCompleteListener completeListener) {
		RecycleThread thread = new RecycleThread(MODULE_RECYCLE_GETINFO, completeListener);
		thread.addParam("itemkind", kind);
		thread.addParam("itemnolist", itemNoList);
		thread.start();
	}

	/**
	 * リサイクル(1種類のみ)
	 * @param kind アイテム種類
	 * @param itemNo アイテム番号
	 * @param itemType アイテムタイプ
	 * @param count 渡すアイテム数
	 * @param completeListener 結果を受け取るリスナー
	 */
	public static void dorecycle(String kind, int itemNo, String itemType, int count, PocketColonyCompleteListener completeListener) {
		RecycleThread thread = new RecycleThread(MODULE_RECYCLE_DORECYCLE, completeListener);
		thread.addParam("itemkind", kind);
		thread.addParam("itemno", itemNo);
		thread.addParam("itemtype", itemType);
		thread.addParam("count", count);
		thread.start();
	}

	/**
	 * Private, so instances come only from the three static methods, each passing one of the paths
	 * the switch in run handles.
	 */
	private RecycleThread(String moduleName, PocketColonyCompleteListener completeListener) {
		this.moduleName = moduleName;
		this.completeListener = completeListener;
	}

	/*
	 スレッド本体
	 */
	@Override
	public void run() {
		super.run();
		// モジュール毎に処理を分岐
		switch (moduleName) {
			case MODULE_RECYCLE_HISTORY:
				execRecycleHistoryList();
				break;
			case MODULE_RECYCLE_GETINFO:
				execRecycleInfo();
				break;
			case MODULE_RECYCLE_DORECYCLE:
				execDoRecycle();
				break;
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// 以下,通信処理
	//////////////////////////////////////////////////////////////////////////////////////
	/*
	 リサイクル近況取得
	 */
	private void execRecycleHistoryList() {
		Map<String,Object> paramMap = getCommandMap();
		// Keys match the addParam keys in recycleHistoryList, so renaming one side means renaming
		// the other as well.
		paramMap.put("rowno", parameter.get("rowno"));					//取得開始位置
		paramMap.put("rowcnt", parameter.get("rowcnt"));				//データ数
		String url = getUrl();
		// The reply is bound to RecycleM.HistoryList, whose rowno feeds the next history request.
		postRpcData(url,paramMap,RecycleM.HistoryList.class);
	}
	/*
	 アイテム情報取得
	 */
	private void execRecycleInfo() {
		Map<String,Object> paramMap = getCommandMap();
		paramMap.put("itemkind", parameter.get("itemkind"));			//アイテム
		paramMap.put("itemnolist", parameter.get("itemnolist"));		//アイテムNoのリスト
		String url = getUrl();
		postRpcData(url,paramMap,RecycleM.ItemInfo.class);
	}
	/*
	 リサイクル
	 */
	private void execDoRecycle() {
		Map<String,Object> paramMap = getCommandMap();
		paramMap.put("itemkind", parameter.get("itemkind"));			//アイテム
		paramMap.put("itemno", parameter.get("itemno"));				//アイテムNo
		paramMap.put("itemtype", parameter.get("itemtype"));			//アイテムType
		paramMap.put("count", parameter.get("count"));					//数量
		String url = getUrl();
		// Bound to responseDoRecycle, which reports the removed and remaining counts and the coins
		// received.
		postRpcData(url,paramMap,RecycleM.responseDoRecycle.class);
	}
}
