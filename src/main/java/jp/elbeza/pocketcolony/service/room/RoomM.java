/*
 * Result model for the room info call, together with nested models for the room's parts and for
 * the replies to user actions. RoomThread binds setinfo to RoomM itself and binds the shower, bed,
 * toilet and touch actions to Bath, Sleep, Toilet and Touch, each of which carries rewarddona and
 * its own Data. After items are filled in, setupClientSeq gives each item a client-side sequence
 * number based on its position in the list.
 */
package jp.elbeza.pocketcolony.service.room;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;
import jp.elbeza.pocketcolony.service.startup.ConciergeM;

public class RoomM extends ColonyBindResultModel {
	private static final long serialVersionUID = 737116650512482664L;
	
	/* バッジ状態 */
	public static class Badge extends ColonyBindResultModel {
		private static final long serialVersionUID = -6107656425216321381L;
		public boolean bbsnewcount;		// BBSが未読か
		public boolean minimailnewcount;	// ミニメールが未読か
		public boolean newscount;			// Newsが未読か
		public boolean presentcount;		// プレゼントボックスが未読か
		public boolean newshopitem; // ショップに新しいアイテムが追加されたか
	}

	/* 部屋アイテム */
	public static class Item extends ColonyBindResultModel {
		private static final long serialVersionUID = 4946575298849545007L;
		public String itemtype;	// アイテムタイプID
		public int itemno;		// アイテム番号
		public int soundno;		// アイテムの鳴き声ID
		public int gridx;		// アイテムのx座標
		public int gridy;		// アイテムのy座標
		public int gridz;		// アイテムのz座標
		public long itemseq;	// アイテムseq
		public int pngchksum;
		public int cbfchksum;
		public int sdchksum;	// 鳴き声ファイルのチェックサム
		public boolean islock;
		public String dir; 	// アイテムの向き (ex. left, up)
		/**
		 * Filled by setupClientSeq with the item's 1-based position in items.
		 */
		public int clientseq;
	}

	/* イベント情報 */
	public static class EventInfo extends ColonyBindResultModel {
		public String eventid;		// イベントID
		public long completetime;	// イベント完了時間
		public String imageurl; 	// トップイベントボタンの画像URL
		public String linkurl;		// ロケーション先
		public String status;	 	// 状態
		public String target;	    // イベント種類
		public boolean fever;       // フィーバーか
	}

	/* 生活用 */
	public static class Living extends ColonyBindResultModel {
		public ActionSeqs actionseqs;	// 生活アクションSeq
		public int friendrank; 			// フレンド階級(整数値)

		public static class ActionSeqs extends ColonyBindResultModel {
			public ArrayList<Integer> idlling;
			public ArrayList<Integer> visiting;
		}
	}

	/* ユーザ操作リクエスト */
	public static class Toilet extends  ColonyBindResultModel {
		private static final long serialVersionUID = -622216137681677103L;
		/**
		 * Data holds stomach and a long field named for the action; Sleep and Bath repeat this
		 * shape with their own field.
		 */
		public Data data;
		public int rewarddona;
		public static class Data extends ColonyBindResultModel {
			private static final long serialVersionUID = 2672479685117118252L;
			public int stomach;
			public long updatetoilet;
		}
	}

	public static class Sleep extends  ColonyBindResultModel {
		private static final long serialVersionUID = -3789752924808002490L;
		public Data data;
		public int rewarddona;
		public static class Data extends ColonyBindResultModel {
			private static final long serialVersionUID = 2173549558405988085L;
			public int stomach;
			public long updatesleep;
		}
	}

	public static class Bath extends  ColonyBindResultModel {
		private static final long serialVersionUID = 7498866489109970239L;
		public Data data;
		public int rewarddona;
		public static class Data extends  ColonyBindResultModel {
			private static final long serialVersionUID = -3463462911534495073L;
			public int stomach;
			public long updatebath;
		}
	}

	/*ユーザ操作リクエスト */
	public static class Touch extends ColonyBindResultModel {
		private static final long serialVersionUID = 6540523236987757300L;
		public int rewarddona;
		public Data data;
		public static class Data extends ColonyBindResultModel {
			private static final long serialVersionUID = 6180370485166977923L;
			public boolean insert;
		}
	}

	// フィールド
	public boolean closeDoor;		// 入口を閉じたフラグ
	public Badge badge;				// バッジ状態
	public ArrayList<Item> items;	// アイテム
	public ArrayList<EventInfo> evtbtns;	// イベント情報
	public Living living;			// 生活用情報
	public ConciergeM concierge;	// コンシェルジュ
	public boolean canTouch;		// ターゲットリアクションの可否判定
	public boolean isMyColony;
	
	public boolean isAfterOpenShop = false; // ショップ視聴後のチェックのため必要
	
	/*
	 クライアント用シリアル値設定
	 */
	public void setupClientSeq() {
		// Numbering starts at 1 and follows list order, so three items get 1, 2 and 3. items must
		// be non-null, since the loop iterates it directly, and an empty list leaves nothing to
		// set.
		int seq = 1;
		for (Item item : items) {
			item.clientseq = seq++;
		}
	}
}
