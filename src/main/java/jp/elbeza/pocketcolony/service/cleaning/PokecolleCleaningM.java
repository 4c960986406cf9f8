/*
 * Response models for cleaning history. HistoryList holds a rowno and a list of CleaningItem
 * records, each with its clean time, item numbers, name and type, clean count and price. The outer
 * class has no fields of its own.
 */
package jp.elbeza.pocketcolony.service.cleaning;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

public class PokecolleCleaningM extends ColonyBindResultModel {

	public static class CleaningItem extends ColonyBindResultModel {

		private static final long serialVersionUID = -1240220669047500124L;
		public long cleantime;
		public int itemno;
		public int itemtypeno;
		public String itemname;
		public String itemtype;
		public int cleancnt;
		public int price;
	}

	public static class HistoryList extends ColonyBindResultModel {
		
		private static final long serialVersionUID = 8635367078662198718L;
		public long rowno;
		public ArrayList<CleaningItem> items;
	}

	private static final long serialVersionUID = -3677496269747078479L;

}
