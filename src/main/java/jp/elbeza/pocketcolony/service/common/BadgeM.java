/*
 * Groups the badge state into public fields: per-shop flags, notice flags, event flags, social
 * flags and counts, and gacha ticket data. Three nested models hold the shop versions, the ticket
 * campaign and the collab gacha schedule. The lists, the array and the campaign stay null until
 * filled, so readers must check them before iterating or reading.
 */
package jp.elbeza.pocketcolony.service.common;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

/**
 * バッジ情報（未読・新着のフラグ、ショップのバージョン）。BadgeUtil がファイルに保存して
 * ネイティブへ渡す。Flags read false and counts 0 until set.
 */
public class BadgeM extends ColonyBindResultModel {

	private static final long serialVersionUID = -1811064513716036540L;

	/** ショップごとのバージョン */
	public ArrayList<VersionList> versionList;
	/** ショップの表示可否（useyn） */
	public ArrayList<VersionList> shopinfo;
	/** ガチャチケットキャンペーン */
	public TicketCampaign gtcampaign;
	/** コラボガチャのスケジュール */
	public CollaboGacha[] gcollabolist;

	// ショップ
	public boolean fashionFlag;
	public boolean colonyFlag;
	public boolean plantFlag;
	public boolean dailyFlag;
	public boolean interiorFlag;
	public boolean gachaFlag;
	public boolean compFlag;
	public boolean luckyFlag;
	public boolean gticketFlag;
	public boolean gtopicFlag;
	public boolean scratchFlag;
	public boolean petFlag;
	public boolean viproomFlag;
	public boolean setitemFlag;
	public boolean pokemartFlag;
	public boolean collaboGachaNewFlag;
	public boolean collaboGachaOnFlag;
	public boolean designersweekFlag;
	public boolean gticketCampaignFlag;

	// お知らせ
	public boolean noticeFlag;
	public boolean faqFlag;
	public boolean updateInfo;
	public boolean bugInfo;

	// イベント
	public boolean eventflag;
	public boolean eventIsAlwaysVisible;
	public boolean eventKolinFlag;
	public boolean eventAprilfool2016Flag;
	public boolean characterExpoFlag;
	public boolean nagachaFlag;
	public boolean nagupresentFlag;
	public boolean mainfrewardFlag;
	public boolean mainIteriorFeverFlag;
	public boolean forceInvisibleFashionFeverMenuFlag;
	public boolean decoEvent;
	/**
	 * eventHash and newEventUri are the only strings among the event fields, and both stay null
	 * until set.
	 */
	public String eventHash;
	public String newEventUri;

	// 掲示板・ソーシャル
	public boolean recvDonaFlag;
	public boolean mybbsFlag;
	public boolean mynewsFlag;
	public boolean minimailFlag;
	public boolean postboxFlag;
	public boolean questFlag;
	public boolean questClearFlag;
	public boolean quest_fish;
	public boolean visitor_fish;
	/** 友達申請数 */
	public int frReqCnt;
	/** 取引完了数 */
	public int tradeCnt;

	// ガチャチケット
	public int ticketType;
	public int bonusTicketCnt;
	public boolean is_purchase_ticket_first_time;

	/**
	 * ショップのバージョン（version_id ごと）と表示可否。
	 */
	public static class VersionList extends ColonyBindResultModel {
		private static final long serialVersionUID = 4218820575001993213L;

		/**
		 * The same VersionList type serves both versionList and shopinfo; in shopinfo, useyn
		 * carries the visibility.
		 */
		public String version_id;
		public int version;
		/**
		 * useyn is a string, not a boolean, so a visibility check must compare its text and must
		 * also handle null.
		 */
		public String useyn;
	}

	/**
	 * ガチャチケットキャンペーン。Times are epoch milliseconds.
	 */
	public static class TicketCampaign extends ColonyBindResultModel {
		private static final long serialVersionUID = -6710396950612406046L;

		public int seqno;
		public int schid;
		/**
		 * The campaign keeps both bounds without checking that starttime comes before endtime; any
		 * "is it running now" test is left to the reader.
		 */
		public long starttime;
		public long endtime;
	}

	/**
	 * コラボガチャのスケジュール一件。
	 */
	public static class CollaboGacha extends ColonyBindResultModel {
		private static final long serialVersionUID = 1853410757823108519L;

		/**
		 * schid is the only field, so a schedule entry carries no times of its own.
		 */
		public int schid;
	}
}
