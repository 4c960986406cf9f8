/*
 * Holds the quest data carriers for the quest requests: every nested class extends
 * ColonyBindResultModel and has only public fields, with no behaviour of its own. QuestThread
 * names these classes as the result types of its requests. QuestListActive is used for both the
 * active and the completed list, QuestDetail for one quest, and donaAmount for the dona clear
 * call. QuestDetail builds on Quest, and both list classes inherit their paging fields from
 * Paging.
 */
package jp.elbeza.pocketcolony.service.quest;

import java.util.List;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

public class QuestM extends ColonyBindResultModel {

	private static final long serialVersionUID = 1729465466033507392L;

	/**
	 * Its rowno, order and rowcnt fields share their names with the paging entries that
	 * QuestThread sends in its list requests. rowno is a long and rowcnt is an int.
	 */
	public static class Paging extends ColonyBindResultModel {
		
		private static final long serialVersionUID = 5731672321453292033L;
		
		public long rowno;
		public String order;
		public int rowcnt;
		

	}
	/**
	 * QuestThread names this class for both the active and the completed list requests, so one
	 * type carries both lists next to the paging fields.
	 */
	public static class QuestListActive extends Paging {
		
		private static final long serialVersionUID = 760686635391533862L;
		public List<Quest> activeList;
		public List<Quest> completeList;
		

	}
	
	/**
	 * Wraps a donaAmount in one field. The dona clear request in QuestThread names donaAmount
	 * itself, not this wrapper.
	 */
	public static class QuestDonaAmount extends ColonyBindResultModel {
		
		private static final long serialVersionUID = 767726737774932367L;
		public donaAmount amount;
		

	}
	
	/**
	 * Has every Quest field, plus the lists of conditions and rewards, an int clear value and a
	 * start message.
	 */
	public static class QuestDetail extends Quest {
		
		private static final long serialVersionUID = 727679608273885915L;
		public List<condition> conditionList;
		
		public int donaClearValue;
		
		public List<reward> rewardList;
		public String startMsg;
	}
	
	public static class Quest extends ColonyBindResultModel {
		
		private static final long serialVersionUID = -6660776538333463474L;
		
		public int difficulty;
		
		public int questid;
		public String title;
		
		public boolean ui_loader;
				
		public long starttime;
		
		public boolean read;
		
		public long updatetime;
		public String status;
		
		public long endtime;
		public String npcNickname;
		public int npcid;
		
	}
	
	public static class condition extends ColonyBindResultModel {
		
		private static final long serialVersionUID = 3180675071970238297L;
		
		public String actionType;
		public String text;
		public String actionCmd;
		public int cid;
		public String hint;
		public String actionOpt;
		public boolean cfg;
		public int tcnt;
		public int ut;
		public int ucnt;
		
	}
	
	public static class reward extends ColonyBindResultModel {
		
		private static final long serialVersionUID = -5334848173782858192L;
		
		public String type;
		public String itemType;
		public int value;
		public String itemName;
		public int pngchksum;
		public int itemNo;
		
		public int rule1;
		
		public int rule2;
		
	}
	
	/**
	 * Holds a free amount and a paid amount as separate ints.
	 */
	public static class donaAmount extends ColonyBindResultModel {
		
		private static final long serialVersionUID = 8881150208059298266L;
		
		public int donafreeamt;
		public int donapayamt;
		
	}
	
	public static class actionPerformed extends ColonyBindResultModel {
		
		private static final long serialVersionUID = 8881150208059211266L;
		
	}
}
