/*
 * Response shapes for PresentThread's present RPCs. InfoResultData takes the info replies,
 * DoPresentResultData the dopresent reply, PresentList the list replies and PresentDetail the
 * detail reply. ListType and Paging serve as base types: PresentDetail adds one PresentItem next
 * to listtype, and PresentList adds a list of PresentItem to the paging fields.
 */
package jp.elbeza.pocketcolony.service.present;

import java.util.List;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

/**
 * プレゼント系のレスポンスをbindするためのモデル
 *
 */
public class PresentM extends ColonyBindResultModel {
	private static final long serialVersionUID = -7182531086098595909L;

	public static class InfoResultData extends ColonyBindResultModel {
		private static final long serialVersionUID = 2220431180506369456L;
		/**
		 * One entry for each item asked about in the info request, along with a single deliveryfee
		 * for the whole request.
		 */
		public List<Item> datas;
		public int deliveryfee;

		public static class Item extends ColonyBindResultModel{
			private static final long serialVersionUID = -5709031382085047307L;
			public String itemkind;
			public String itemtype;
			public int itemno;
			public int pngchksum;
			public String presentyn;
			public String itemname;
			public int count;

			/**
			 * Joins item number and type with an underscore; for example, itemno 12 and itemtype
			 * "U" give "12_U".
			 */
			public String buildFileName() {
				return this.itemno + "_" + this.itemtype;
			}

			/**
			 * Extends the buildFileName form with planet and item name after hyphens; for example,
			 * 12, "U", "earth", "hat" give "12_U-earth-hat".
			 */
			public String buildKeyWithPng(String planetName, String itemName){
				return this.itemno + "_" + this.itemtype + "-" + planetName + "-" + itemName;
			}
		}
	}

	public static class DoPresentResultData extends ColonyBindResultModel {
		private static final long serialVersionUID = 1405540087922422632L;
		public static class Data extends ColonyBindResultModel {
			private static final long serialVersionUID = 6560905189965220995L;
			public int bbscatid;
			public boolean firstharvest;
			public int hours;
			public int leftfoodcnt;
			public int minutes;
			public String bbscatnm;
			public int treelv;
			public int usefoodcnt;
		}
		/**
		 * Outcome details of a dopresent call, such as food counts, tree level and remaining time
		 * in hours and minutes.
		 */
		public Data data;

	}

	public static class ListType extends ColonyBindResultModel{
		private static final long serialVersionUID = 6757457399503611233L;
		public String listtype;
	}

	/**
	 * Matches the keys PresentThread.presentList sends (rowno, rowcnt, order, listtype,
	 * lastobjectid), so a list reply echoes the paging position for the next request.
	 */
	public static class Paging extends ColonyBindResultModel{
		private static final long serialVersionUID = 4562668678692449101L;
		public long rowno;
		public int rowcnt;
		public String order;
		public String listtype;
		public String lastobjectid;
	}

	/**
	 * One received or sent present, giving the sender's mid and nickname, the item's identity and
	 * the attached message.
	 */
	public static class PresentItem extends ColonyBindResultModel{
		private static final long serialVersionUID = 184089402842061514L;
		public int mid;
		public String nickname;
		public long create_time;
		public String itemkind;
		public String itemtype;
		public int itemno;
		public int itemseq;
		public int pngchksum;
		public long seq;
		public String itemname;
		public String message;
		public int starsignid;
		public boolean checked;
		public boolean ui_loader;
	}

	/**
	 * Reply to a detail request: a single present along with the listtype it was read from.
	 */
	public static class PresentDetail extends ListType{
		private static final long serialVersionUID = 883605788482169219L;
		public PresentItem data;
	}

	/**
	 * Reply to a list request: one page of presents together with the paging fields inherited from
	 * Paging.
	 */
	public static class PresentList extends Paging{
		private static final long serialVersionUID = 5869632119073949098L;
		public List<PresentItem> presentlist;
	}
}
