/*
 * Holds the reply model that VisitorlistThread reads a visitor list into. VisitorList inherits
 * rowcnt, rowno and order from Paging and adds the visitor entries and todayVisitorCount.
 */
package jp.elbeza.pocketcolony.service.social;

import java.util.List;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

public class VisitorlistM extends ColonyBindResultModel{

	private static final long serialVersionUID = 843651065136094686L;

	public static class VisitorList extends Paging {
		private static final long serialVersionUID = -1339130042996977492L;
		/**
		 * Thread here is VisitorlistM.Thread, which shadows java.lang.Thread inside this class and
		 * is a separate type from TimelineM.Thread.
		 */
		public List<Thread> visitorList;
		public int todayVisitorCount;
	}

	public static class Paging extends ColonyBindResultModel {
		private static final long serialVersionUID = -5222045675027746016L;
		public int rowcnt;
		public long rowno;
		public String order;
	}

	public static class Thread extends ColonyBindResultModel{
		private static final long serialVersionUID = -358775852090698130L;

		public int targetStarSignid;
		public long actiondate;
		public int type;
		public int targetMid;
		public String status;
		public boolean canwater;
		public boolean canharvest;
		public String targetNickname;
		public boolean ui_loader;
		public int mid;
	}
}
