/*
 * Holds the room-item list reply, its nested item and coordinate models, and builds the smaller
 * payload used for room updates. getUpdateModel copies exactly the fields that Item.equals
 * compares, so two items that compare equal give identical update entries. ItemList compares two
 * item lists as unordered collections, matching each element once, so a changed layout can be
 * detected whatever the ordering.
 */
package jp.elbeza.pocketcolony.service.roomitem;

import java.util.ArrayList;
import java.util.Iterator;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;
import jp.elbeza.pocketcolony.service.common.CommonItemM;

public class RoomItemM extends ColonyBindResultModel {
	private static final long serialVersionUID = -2526166096973958558L;
	/**
	 * The paging and filter fields share their names with request keys that RoomItemThread sends
	 * for the item list calls (rowcnt, rowno, order, itemtype, category).
	 */
	public int total;
	public int rowcnt;
	public int rowno;
	
	public String order;
	public String itemtype;
	public String category;
	public boolean validyn;
	public ArrayList<Item> items;

	/**
	 * Returns null for a null list; an empty list gives an UpdateModel whose items list is empty
	 * but not null.
	 */
	public static UpdateModel getUpdateModel(ArrayList<Item> items) {
		if (items==null) return null; 
		
		UpdateModel out = new UpdateModel();
		out.items = new ArrayList<UpdateModel.UpdateItem>();
		for (Item itm : items) {
			UpdateModel.UpdateItem ui = new UpdateModel.UpdateItem();
			
			ui.itemno		= itm.itemno;
			ui.gridx		= itm.gridx;
			ui.gridy		= itm.gridy;
			ui.gridz		= itm.gridz;
			ui.dir			= itm.dir;
			ui.islock		= itm.islock;
			ui.itemtype		= itm.itemtype;
			ui.soundno		= itm.soundno;
			ui.sdchksum		= itm.sdchksum;
			out.items.add(ui);
		}
		return out;
	}
	
	public static class Item extends CommonItemM {
		private static final long serialVersionUID = 6301970050809724318L;
		
		public boolean fixed;
		public boolean relocation;
		public int itemkind;
		public int gridx;
		public int gridy;
		public int gridz;
		public boolean islock;
		
		public int soundno;
		
		public int sdchksum;
		
		public String dir;
		
		/**
		 * Two items that differ only in fixed, relocation or itemkind still count as equal,
		 * because those fields are not compared.
		 */
		public boolean equals(Item item) {
			if (item.itemno != itemno)	return false;
			if (item.dir == null ? dir != null : !item.dir.equals(dir))	return false;
			if (!item.itemtype.equals(itemtype))	return false;
			if (item.gridx != gridx)	return false;
			if (item.gridy != gridy)	return false;
			if (item.gridz != gridz)	return false;
			if (item.islock != islock)	return false;
			if (item.soundno != soundno)	return false;
			if (item.sdchksum != sdchksum)	return false;
			
			return true;
		}
	}
	
	public static class UpdateModel {
		public ArrayList<UpdateItem> items;
		
		public static class UpdateItem {
			public int itemno;
			public int gridx;
			public int gridy;
			public int gridz;
			public String dir;
			public boolean islock;
			public String itemtype;
			public int soundno;
			public int sdchksum;
		}
	}
	
	public static class ItemList extends ArrayList<Item> {
		/**
		 * Each element of comare must use up a distinct match from a copy of this list, so
		 * duplicates count: [A, B, A] against [A, A, B] empties the copy and gives true, while [A,
		 * A, B] against [A, B, B] finds no second B and gives false.
		 */
		public boolean equals(ArrayList<Item> comare) {
			if (this.size() != comare.size())	return false;

			ItemList orginal = new ItemList();
			orginal.addAll(this);
			
			for (Item item : comare) {
				boolean found = false;
				for (Item orginItem : orginal) {
					// The argument is declared as Item, so the Item.equals(Item) overload with its
					// field-by-field comparison is the one chosen here.
					if (item.equals(orginItem)) {
						orginal.remove(orginItem);
						found = true;
						// Breaking right after remove stops the loop from iterating further over
						// the copy it has just modified.
						break;
					}
				}
				if (!found)		return false;
			}
			
			if (orginal.size()==0)
				return true;
			else
				return false;
		}
	}
	
	
	public static class CoordiInfo extends ColonyBindResultModel {
		private static final long serialVersionUID = -2301235158133847804L;
		public int coordicnt;
		public int price;
		public int maxcnt;
		public int freecnt;
		public int maxfreecnt;
	}
	
	public static class CoordiList extends ColonyBindResultModel {
		private static final long serialVersionUID = 4792100498862701464L;
		public int rowcnt;
		public int rowno;
		public int coordicnt;
		public String order;
		public ArrayList<CoordiThumb> coordinatelist;
	}
	
	public static class CoordiThumb extends ColonyBindResultModel {
		private static final long serialVersionUID = -8744657383813601110L;
		public int coordseq;
		public String photopath;
	}
}
