/*
 * Holds the reply models that TimelineThread passes to postRpcData for its three timeline list
 * requests. TimelineList inherits the rowcnt, rowno and order paging fields from Paging and adds
 * Badge flags plus the list of entries.
 */
package jp.elbeza.pocketcolony.service.social;

import java.util.List;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

public class TimelineM extends ColonyBindResultModel {

	private static final long serialVersionUID = -8363790436380151242L;

	public static class TimelineList extends Paging{
		private static final long serialVersionUID = -2787883746877863046L;
		public Badge badge;
		/**
		 * Inside TimelineM the name Thread refers to the nested class below, not java.lang.Thread.
		 * These entries are therefore TimelineM.Thread objects.
		 */
		public List<Thread> timelineList;

	}

	public static class Paging extends ColonyBindResultModel{
		private static final long serialVersionUID = 8761431731622243820L;

		public int rowcnt;
		/**
		 * rowno is a long while rowcnt is an int, so the two paging fields differ in range.
		 */
		public long rowno;
		public String order;
	}

	public static class Badge extends ColonyBindResultModel{
		private static final long serialVersionUID = -784814209712772733L;

		public boolean follow;
		public boolean reaction;
		public boolean normal;
	}

	public static class Thread extends ColonyBindResultModel{
		private static final long serialVersionUID = -1431459750286275881L;

		public long ct;
		public int mid;
		public String invitationcode;
		public int tno;
		public int messageId;
		public String messageText;
		public boolean hasImg;
		public boolean friend;
		public String type;
		public int bbsthemeno;
		public String title;
		public int starsignid;
		public String nickname;
		public boolean ui_loader;
		public List<Integer> keyList;
	}
}
