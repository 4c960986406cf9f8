/*
 * Models one common message: code picks the kind, and data carries its content. data is a single
 * flat type that holds the fields of every kind at once, from notices, quests and stomach energy
 * to popups, dona premium, login bonuses and VIP stages. Nested types model a login bonus row, a
 * VIP stage, a stage reward with its image key builder, the gold plus thresholds and a quest
 * reward.
 */
package jp.elbeza.pocketcolony.service.common;

import java.util.List;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

/**
 * 共通メッセージ（commonMessageList の一件）。code で種類が決まり、data にその内容が入る。
 * Only the fields of data that the message kind uses are set; the rest stay at their defaults.
 */
public class CommonMessageM extends ColonyBindResultModel {

	private static final long serialVersionUID = 6377437564962606236L;

	/** メッセージの種類 */
	public String code;
	/** 登録時間（ミリ秒） */
	public long regtime;
	/** 内容 */
	public CommonMessageData data;

	public static class CommonMessageData extends ColonyBindResultModel {

		private static final long serialVersionUID = -8386590549553659213L;

		// お知らせ
		public int infoseq;
		public String title;
		public String detail;
		public String url;
		public String popupyn;
		public long starttime;
		public int npcid;
		public String npcname;

		// クエスト
		public String startMsg;

		// エネルギー（胃袋）
		public int friendCnt;
		public int nextFriendCnt;
		public int afterStomachMax;
		public int stomachMaxLimit;

		// ポップアップ
		public int popkind;
		public String filename;
		public int eggid;

		// ドナプレミアム
		public int premiumno;
		public int premiumrate;

		// ログインボーナス
		public LoginBonusUnit[] bonuses;

		// VIPステージ
		public DonaStageInfo cur_stage;
		public DonaStageInfo bef_stage;
		public int delta_stage_up;
		public int last_month_stage_no;
		public DonaStageInfo[] stage_m_list;
		/**
		 * reward_list and b_rewards share the DonaStageReward type, and either array stays null
		 * when the server omits it.
		 */
		public DonaStageReward[] reward_list;
		public DonaStageReward[] b_rewards;
		public List<DonaVipstageplus> vipstageplus;

		/**
		 * ログインボーナスの一つ。stepno counts the cells already reached.
		 */
		public static class LoginBonusUnit extends ColonyBindResultModel {
			private static final long serialVersionUID = 3524609046390478307L;

			public int stepno;
			/** The cells are passed on to native code as they came. */
			public Object[] cells;
		}

		/**
		 * VIPステージ一段（課金額の範囲と初回報酬）。
		 */
		public static class DonaStageInfo extends ColonyBindResultModel {
			private static final long serialVersionUID = -2931771508637426474L;

			public int stage_no;
			/**
			 * min_charging and max_charging bound the stage's range and cur_charging holds the
			 * amount so far; nothing here checks that cur_charging lies inside the range.
			 */
			public int min_charging;
			public int max_charging;
			public int cur_charging;
			public boolean has_next_stage;
			public DonaStageReward[] f_reward;
		}

		/**
		 * VIPステージの報酬。A reward without itemkind is a benefit (benefit_type, benefit_value).
		 */
		public static class DonaStageReward extends ColonyBindResultModel {
			private static final long serialVersionUID = 5720940271931003866L;

			public int stage_no;
			public String reward_type;
			public String itemkind;
			public int itemno;
			public String itemtype;
			public String itemname;
			public String itemdesc;
			public int pngchksum;
			public int benefit_type;
			public int benefit_value;

			/**
			 * itemkindから種別を決め、該当しない場合はnullを返す。For example itemno 12, itemtype
			 * "top", itemkind "U" and category "T" give "12_top-A-T".
			 */
			public String buildKeyWithPng(String category) {
				// kind starts empty and stays empty for any itemkind not listed, including null,
				// which is what the null return below tests for.
				String kind = "";
				if ("FP".equals(this.itemkind)) {
					kind = "AB";
				} else if ("R".equals(this.itemkind) || "S".equals(this.itemkind) || "F".equals(this.itemkind) || "I".equals(this.itemkind)) {
					kind = "R";
				} else if ("U".equals(this.itemkind)) {
					kind = "A";
				} else if ("P".equals(this.itemkind)) {
					kind = "P";
				}

				// Returning null instead of a key lets callers skip rewards that have no image,
				// such as benefits that carry no itemkind.
				if (kind.equals("")) {
					return null;
				}
				// For example, itemkind "FP", itemno 5, itemtype "bg" and category "S" give
				// "5_bg-AB-S".
				return itemno + "_" + itemtype + "-" + kind + "-" + category;
			}
		}

		/**
		 * ゴールドプラス（through のとき charge を超えると rewards がもらえる）。
		 */
		public static class DonaVipstageplus extends ColonyBindResultModel {
			private static final long serialVersionUID = -7129164787930932040L;

			public int charge;
			public boolean through;
			/**
			 * rewards is a List here, unlike the arrays used elsewhere in this class, and it stays
			 * null until set.
			 */
			public List<DonaStageReward> rewards;
		}

		/**
		 * クエストの報酬。type is the reward kind ("F", "P", "D", "M", ...).
		 */
		public static class QuestReward extends ColonyBindResultModel {
			private static final long serialVersionUID = 1047281735601950062L;

			public String type;
			public int itemNo;
			public String itemType;
			public String itemName;
			public int value;
			public int rule1;
			public int rule2;
		}
	}
}
