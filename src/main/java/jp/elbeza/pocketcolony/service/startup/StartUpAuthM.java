/*
 * Gathers the logged-in user's startup data in one object: account fields, flags, ban state and
 * the attestation nonce. Nested models hold the notification settings, the general settings and
 * the dona premium, and further fields hold the concierge term state. Each nested model stays null
 * when it is not sent.
 */
package jp.elbeza.pocketcolony.service.startup;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

/**
 * Startup data of a logged-in user (the auth info the native engine hands over at start).
 */
public class StartUpAuthM extends ColonyBindResultModel {
	private static final long serialVersionUID = 4829104712385561001L;

	public int mid;
	public String invitecode;
	public boolean istutorialfinish;
	/** a gacha ticket is waiting */
	public boolean gticket;
	/** there is gacha news */
	public boolean gtopic;
	/** "A" or "L" when the user is banned */
	public String banFlag;
	/** nonce of the SafetyNet attestation; 0 for none */
	public long sna_nonce;
	public NotiSettingsM notiSettings;
	public Settings settings;
	public DonaPremiumM donaPremium;

	public boolean conciergeInService;
	public boolean conciergeTermExpired;
	public boolean conciergeExpireConfirmed;
	/**
	 * Nothing here compares the end time with the current time or derives the two expiry flags
	 * from it.
	 */
	public long conciergeTermEndTime;

	public static class Settings extends ColonyBindResultModel {
		private static final long serialVersionUID = 4829104712385561002L;

		/**
		 * The passcode is a string, so leading zeros survive, and null means none was sent.
		 */
		public String childlockpasscode;
		public boolean citta_off;
		public boolean isinvitecampaign;
		public String invitecampaignurl;
	}
}
