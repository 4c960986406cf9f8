/*
 * Declares the reply models for the settings RPCs; each nested class extends ColonyBindResultModel
 * and exposes public fields for the reply values. Most are plain flag or value holders.
 * AcountInfoResultData and MyProfileResultData add small checks that turn a code string into a
 * boolean, and PushNoticeResultData wraps a NotiSettingsM instead of declaring its own fields.
 */
package jp.elbeza.pocketcolony.service.setting;

import android.text.TextUtils;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;
import jp.elbeza.pocketcolony.service.startup.NotiSettingsM;

public class SettingM extends ColonyBindResultModel {
	private final static String TAG = SettingM.class.getSimpleName();
	private static final long serialVersionUID = -5879434147902569283L;

	public static class SettingNagusameStatusResultData extends ColonyBindResultModel{
		private static final long serialVersionUID = 2404740785989055970L;
		public boolean citta_off;
	}
	
	public static class SettingJibunNewsStatusResultData extends ColonyBindResultModel{
		private static final long serialVersionUID = 2404740786349055970L;
		public boolean ap;
		public boolean cm;
		public boolean mp;
		public boolean re;
	}
	
	public static class SettingMyBbsStatusResultData extends ColonyBindResultModel{
		private static final long serialVersionUID = 2404740786349055970L;
		public int psa;
	}
	
	public static class SettingFollowInfo extends ColonyBindResultModel {
		private static final long serialVersionUID = -4332606434237007103L;
		public boolean followflg;
	}
	
	public static class SettingGetUnregistInfoResultData extends ColonyBindResultModel {

		private static final long serialVersionUID = -3089668278487171291L;
		public String recommendkey;

	}
	
	public static class SettingGachaRoomStatusResultData extends ColonyBindResultModel{
		private static final long serialVersionUID = 6987689361003999188L;
		public int online;
		public int offline;
	}
	
	/**
	 * idsource is compared against the ID_SOURCE_ constants; NR is declared but checked by neither
	 * helper, so an account whose idsource is NR answers false to both.
	 */
	public static class AcountInfoResultData extends ColonyBindResultModel{
		public static final String ID_SOURCE_NR = "NR";
		public static final String ID_SOURCE_PC = "PC";
		public static final String ID_SOURCE_GL = "GL";
		private static final long serialVersionUID = 1631111474339675248L;
		public String loginid;
		public String rtoken;
		public String idsource;
		public int mid;
		public boolean changeaccount;
		
		/**
		 * TextUtils.equals tolerates null, so a missing idsource gives false rather than throwing;
		 * only an exact, case-sensitive "PC" gives true.
		 */
		public boolean hasAccountSet() {
			return TextUtils.equals(idsource, ID_SOURCE_PC);
		}
		
		/**
		 * Follows the same rule as hasAccountSet but against "GL"; since idsource holds a single
		 * value, the two helpers can never both be true.
		 */
		public boolean hasGoogleAccountSet() {
			return TextUtils.equals(idsource, ID_SOURCE_GL);
		}
	}
	
	public static class MyProfileResultData extends ColonyBindResultModel {
		public static final String RECOMMEND_YN_Y = "Y";
		public static final String RECOMMEND_YN_N = "N";

		private static final long serialVersionUID = 361924196895109428L;
		
		public int mid;
		public String pname;
		public String nickname;
		public int starsignid;
		public String birthdaystring;
		public String starsignname;
		public String profile;
		public int birthdaypublicflag;
		public boolean israndombirthday;
		public boolean birthdaychanged;
		public String recommendyn;
		
		/**
		 * Only the exact string "Y" counts as permission; "N", null and any other text, including
		 * a lower-case "y", give false.
		 */
		public boolean hasPermitionToRecommend() {
			return TextUtils.equals(recommendyn, RECOMMEND_YN_Y);
		}
	}
	
	public static class CheckInvitationCodeResultData extends ColonyBindResultModel {
		private static final long serialVersionUID = 2404771886349055971L;
		public boolean caninvite;
		public boolean invited;
		public String inviteurl;
	}
	
	public static class ApplyInvitationCodeResultData extends ColonyBindResultModel {
		private static final long serialVersionUID = 2404771886349055970L;
		public boolean invited;
	}

	
	public static class VisitMessageResultData extends ColonyBindResultModel {
		private static final long serialVersionUID = 2404771886349055968L;
		public String message;
	}
	
	public static class PushNoticeResultData extends ColonyBindResultModel {
		private static final long serialVersionUID = -5387589591974530584L;
		/**
		 * The notification settings come back as one nested NotiSettingsM object rather than as
		 * flags on this class.
		 */
		public NotiSettingsM data;
	}
	
}
