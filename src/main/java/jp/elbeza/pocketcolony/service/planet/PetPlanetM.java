/*
 * Holds the reply data for a pet planet: the pet's own record, the planet's item list, badge
 * strings, and several flags plus a snack count. The nested types cover a single planet item, a
 * pairing of planet number and pet record, an item reference used for pet actions, and the full
 * pet record with its item fields, nickname, carried items and six stat values.
 */
package jp.elbeza.pocketcolony.service.planet;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

public class PetPlanetM extends ColonyBindResultModel
{
	private static final long serialVersionUID = -9094878421601434199L;
	
	public PetItems petinfo;
	public ArrayList<PetPlanetItems> items;
	public ArrayList<String> badgeinfo;
	/**
	 * These flags and the snack count have no access modifier, so only code in this package can
	 * read them directly.
	 */
	boolean luckychance;
	boolean needclean;
	int snackcnt;
	boolean cansnack;
	boolean canstroke;
	
	public static class PetPlanetItems extends ColonyBindResultModel
	{
		private static final long serialVersionUID = -990480700275748722L;
		public String itemtype;
		public int itemno;
		public String itemname;
		public String itemdesc;
		public long itemseq;
		public String newyn;
		/**
		 * Starts as an empty string rather than null.
		 */
		public String usestatus = "";
		public int price;
		public int count;
		public int pngchksum;
		public int cbfchksum;
	}
	
	public static class PetBasicInfo extends ColonyBindResultModel {
		private static final long serialVersionUID = -990480700275748721L;
		public int planetno;
		public PetItems petinfo;
	}
	
	public static class PetAction extends ColonyBindResultModel{
		private static final long serialVersionUID = -6617898545578198772L;
		public String itemtype;
		public int itemno;
	}
	
	public static class PetItems extends ColonyBindResultModel {
		private static final long serialVersionUID = -6617898545578198773L;

		public String itemtype;
		public int itemno;
		public String itemname;
		public String itemdesc;
		public long itemseq;
		public String newyn;
		public String usestatus = "";
		public int count;
		public int price;
		public int pngchksum;
		public int cbfchksum;
		/**
		 * Both actions start as new objects, so they are not null until something replaces them.
		 */
		public PetAction emotion = new PetAction(); //감정
		public PetAction idle = new PetAction();

		public boolean showYn;
		public String petnickname;
		/**
		 * Starts as an empty list, so code can iterate it without a null check until it is
		 * reassigned.
		 */
		public ArrayList<PetPlanetItems> items = new ArrayList<PetPlanetItems>();
		
		/**
		 * Six plain int stats with no range enforced here.
		 */
		public int love;
		public int loneliness;
		public int anger;
		public int healthy;
		public int trust;
		public int willing;
	}
	
	
}
