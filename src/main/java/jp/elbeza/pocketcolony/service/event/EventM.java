/*
 * Nests one result type per invitation request: the player's own code, the guide texts for mail
 * and messages, and the review reward in dona. The outer class itself holds no fields.
 */
package jp.elbeza.pocketcolony.service.event;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

/**
 * 友達招待イベントの結果モデル。Each nested class is the type EventThread binds one request to.
 */
public class EventM extends ColonyBindResultModel {

	private static final long serialVersionUID = 2851339015473614526L;

	/**
	 * 自分の招待コード。
	 */
	public static class InvitaionMyCodeResultData extends ColonyBindResultModel {
		private static final long serialVersionUID = -3283880922706392316L;

		public String mycode;
	}

	/**
	 * 招待の案内文（メール・LINE の本文）。"%@" marks where the nickname, code and URL go.
	 */
	public static class InvitaionGuideTextResultData extends ColonyBindResultModel {
		private static final long serialVersionUID = 8893640716095283770L;

		/**
		 * The original and v2 mail body and guide are kept side by side, and any of them stays
		 * null when it is not sent.
		 */
		public String title;
		public String mailbody;
		public String mailbody_v2;
		public String guide_v2;
		public String shortinvitemsg;
		public String smsinvitemsg;
	}

	/**
	 * レビュー報酬。
	 */
	public static class InvitationMarketReviewResultData extends ColonyBindResultModel {
		private static final long serialVersionUID = -512604693412005624L;

		public int dona;
	}
}
