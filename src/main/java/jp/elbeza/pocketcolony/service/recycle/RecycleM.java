/*
 * Result models for the recycle RPCs, each a ColonyBindResultModel that RecycleThread names as the
 * type the server's reply is bound to. ItemInfo and HistoryList wrap lists of ItemInfoData and
 * RecycledItem, and HistoryList also carries the row number to pass back when asking for the next
 * page.
 */
package jp.elbeza.pocketcolony.service.recycle;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

/*
 リサイクルモデル
 */
public class RecycleM extends ColonyBindResultModel {
	private static final long serialVersionUID = -593985722007162024L;

	/* アイテム情報 */
	public static class ItemInfoData extends ColonyBindResultModel {
		private static final long serialVersionUID = 5049401635556748264L;
		public String itemkind;
		public int itemno;
		public String itemtype;
		public int freedona;
		public String itemname;
		public int pngchksum;
		public int cbfchksum;		
		public int feverfactor;
		public int count;		// 所持数
	}

	public static class ItemInfo extends ColonyBindResultModel {
		private static final long serialVersionUID = 7909804131896912372L;
		/**
		 * One entry per item returned by the getinfo call, each with its own held count.
		 */
		public ArrayList<ItemInfoData> datas;
	}

	/* リサイクル済みアイテム */
	public static class RecycledItem extends ColonyBindResultModel {
		private static final long serialVersionUID = 7417672982840545208L;
		public String item_name;	// アイテム名
		public long create_time;	// リサイクル日時
	}

	/* リサイクル履歴リスト */
	public static class HistoryList extends ColonyBindResultModel {
		private static final long serialVersionUID = 7972129567420602785L;
		public ArrayList<RecycledItem> items;	// リサイクルされたアイテム
		/**
		 * Passed back as rowNo to RecycleThread.recycleHistoryList so the next request continues
		 * the list from this point.
		 */
		public long rowno;						// 次の取得開始ID
	}

	/* アイテムリサイクル結果 */
	public static class responseDoRecycle extends ColonyBindResultModel {
		private static final long serialVersionUID = 947174103007257092L;
		public String itemkind;			// アイテム種類ID
		public int itemno;				// アイテムID
		public String itemtype;			// アイテムタイプID
		public int recycledcount;		// 削除したかず
		public ArrayList<Integer> itemseq;
		public int remaincount;			// 残ったかず
		public int freedona;		// リサイクルで貰ったコイン
	}
}
