/*
 * Holds the task data for a single quest: the quest's id, title and message, a list of Task
 * entries, and int numbers and boolean flags that go with them.
 */
package jp.elbeza.pocketcolony.service.quest;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

public class QuestTaskM extends ColonyBindResultModel{
	private static final long serialVersionUID = -2041091266039920611L;

	/**
	 * Each task carries an int got and an int need, next to a separate cleared flag.
	 */
	public static class Task extends ColonyBindResultModel {
		
		private static final long serialVersionUID = -352357053437944482L;
		
		public String name;
		public int got;
		public int need;
		public boolean cleared;
		
	}
	public boolean npc;
	public int questid;
	public ArrayList<Task> tasks;         
	public String message;
	public int imgno;
	public int frameno;
	public int eventno;
	public String title;
	public boolean ispush;
	public boolean gachagift;
}
