/*
 * Response shapes that PlantThread binds its plant RPC replies into. The outer type carries the
 * setinfo and delete results: a seed event flag, purchase info, and the list of placed plants. The
 * nested Planting, Growpower and Crop types carry the replies to planting, growpower (also used
 * for enchant) and crop. Each of those three pairs a rewarddona value with its own nested Data
 * object.
 */
package jp.elbeza.pocketcolony.service.plant;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;
import jp.elbeza.pocketcolony.service.bill.BillM;

/**
 * 植物系のレスポンスをbindするためのクラス。
 * 
 */
public class PlantM extends ColonyBindResultModel {

	private static final long serialVersionUID = -3969075726036398206L;

	public boolean seedevent;
	public ArrayList<BillM.PurchaseInfo> purchaseInfo;
	/**
	 * One entry per placed plant, holding its grid position (gridx, gridy, gridz), its timers and
	 * flags for which actions are offered on it.
	 */
	public ArrayList<Item> items;
	
	/**
	 * Action info for a single plant item, made of an item reference plus its purchase details.
	 */
	public static class Data extends ColonyBindResultModel{
		private static final long serialVersionUID = 1278526466322574525L;
		public int act_lookup_type;
		public boolean isfree;
		public ItemInfo itemInfo;
		public BillM.PurchaseInfo purchaseInfo;
		public static class ItemInfo extends ColonyBindResultModel{
			private static final long serialVersionUID = 233855304595938167L;
			public long seq;
			public String itemtype;
			public int itemno;
		}
	}
	
	/**
	 * Full state of one placed plant as returned in the setinfo list; it repeats the seq, itemtype
	 * and itemno that identify an item elsewhere.
	 */
	public static class Item extends ColonyBindResultModel{
		private static final long serialVersionUID = -2438291081575031431L;
		public long seq;
		public String itemtype;
		public int itemno;
		public long createtime;
		public long growtime;
		public int gridx;
		public int gridy;
		public int gridz;
		public int act_lookup_type;
		public boolean has_rare;
		public int pngchksum;
		public int cbfchksum;
		public boolean can_give_magic_powder;
		public boolean can_give_magic_powder_for_free;
		public boolean show_give_magic_powder;
		public boolean can_harvest_quick;
		public boolean can_harvest_quick_for_free;
		public long powertime;
		public boolean can_present;
		public long bonustime;
	}

	/**
	 * Reply to the crop module: a reward amount plus details of the harvested item, including
	 * whether a rare result was hit.
	 */
	public static class Crop extends ColonyBindResultModel{

		private static final long serialVersionUID = -5344133596571133862L;
		public int rewarddona;
		public Data data;
		
		public static class Data extends ColonyBindResultModel{
			private static final long serialVersionUID = -3132364820406475132L;
			public String itemtype;
			public int itemno;
			public int pngchksum;
			public int cbfchksum;
			public String itemkind;
			public String itemname;
			public boolean is_hit_rare;
			public boolean has_rare;
		}		
	}

	/**
	 * Reply to the planting module, giving the new plant's seq and timers so the caller can place
	 * it without reloading setinfo.
	 */
	public static class Planting extends ColonyBindResultModel{

		private static final long serialVersionUID = -1612267231614814896L;
		public int rewarddona;
		public Data data;
		
		public static class Data extends ColonyBindResultModel{
			public long seq;
			public int act_lookup_type;
			public int growtime;
			public long createtime;
			public boolean has_rare;
			public boolean can_present;
		}		
	}
	
	/**
	 * Reply shape shared by the growpower and enchant modules, so both hand back updated powertime
	 * and bonustime values.
	 */
	public static class Growpower extends ColonyBindResultModel{

		private static final long serialVersionUID = -7479197187213235959L;
		public int rewarddona;
		public Data data;
		
		public static class Data extends ColonyBindResultModel{
			private static final long serialVersionUID = -8991138394551581969L;
			public long powertime;
			public int bonustime;
			public boolean can_present;
		}		
	}
}
