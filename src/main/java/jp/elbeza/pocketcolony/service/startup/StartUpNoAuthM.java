/*
 * Gathers the startup data available before login: version info, menu switches, activity
 * parameters and shared texts. Each sits in its own nested model, which stays null when the server
 * omits it.
 */
package jp.elbeza.pocketcolony.service.startup;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

/**
 * Startup data given before login: server URLs, menu switches, activity parameters and texts.
 */
public class StartUpNoAuthM extends ColonyBindResultModel {
	private static final long serialVersionUID = 4829104712385562001L;

	public VersionInfoM versioninfo;
	public MenuSetting menusetting;
	public ActivityParams activityparams;
	public Strings strings;
	public boolean open_cmsg;

	/** menu switches: true shows the menu */
	public static class MenuSetting extends ColonyBindResultModel {
		private static final long serialVersionUID = 4829104712385562002L;

		/**
		 * Every switch reads false until set, so a menu missing from the data stays hidden.
		 */
		public boolean shop;
		public boolean friend;
		public boolean friendlyranking;
		public boolean lastrankfix;
		public boolean timeline;
		public boolean visitorlist;
		public boolean presentlist;
		public boolean itemlist;
		public boolean stylebook;
		public boolean questr2;
		public boolean sukiquest;
		public boolean coordievent;
		public boolean coordiinterior;
		public boolean concentration;
		public boolean newcsform;
		public boolean newinvitationlink;
		public boolean noticeanalytics;
		public boolean fansitelink;
		public boolean bbsreaction;
		public boolean pokeshow;
		public boolean pickup;
	}

	public static class ActivityParams extends ColonyBindResultModel {
		private static final long serialVersionUID = 4829104712385562003L;

		public DonaCost dona_cost;
		public TimeOfTerm time_of_term;
	}

	public static class DonaCost extends ColonyBindResultModel {
		private static final long serialVersionUID = 4829104712385562004L;

		/**
		 * The two fees are separate ints, and nothing here picks between them.
		 */
		public int present_fee;
		public int p2_present_fee;
	}

	/** seconds before a post may be sent again */
	public static class TimeOfTerm extends ColonyBindResultModel {
		private static final long serialVersionUID = 4829104712385562005L;

		/**
		 * For example, a bbs_resubmit of 30 lets a post be sent again 30 seconds after the last
		 * one, and 0 means no wait.
		 */
		public int bbs_resubmit;
		public int bbs_comment_resubmit;
	}

	public static class Strings extends ColonyBindResultModel {
		private static final long serialVersionUID = 4829104712385562006L;

		/**
		 * The texts are used as given; nothing here fills in placeholders or checks for null.
		 */
		public String sharepostsubj;
		public String sharepostmsg;
		public String sharepostsavedcnfm;
	}
}
