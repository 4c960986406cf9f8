/*
 * Plain data holders for the typed-shop RPC results, with public fields and no logic. TSItem
 * describes one shop item, and itemList pairs a shop id with its items. buyItemList holds an array
 * of items, and buySucessList carries the bought items, an amount and any gifts. Every class
 * extends ColonyBindResultModel, and the thread in this package passes itemList and buySucessList
 * as the result classes of its two requests.
 */
package jp.elbeza.pocketcolony.service.typedshop;

import java.util.List;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;
import jp.elbeza.pocketcolony.service.common.AmountVo;

public class TypedshopM extends ColonyBindResultModel {

	private static final long serialVersionUID = -8535369706244707180L;

	public static class TSItem extends ColonyBindResultModel {

		private static final long serialVersionUID = -6522826561185709351L;
		//アイテムNO
		public int itemno;
		public String itemname;
		public String itemtype;
		public String itemkind;
		public String description;
		public String path;
		public int pngchksum;
		public boolean rareflg;
		public int remain;
		public int price;
		public int currentcnt;
		public int nextcnt;
	}

	public static class itemList extends ColonyBindResultModel {

		private static final long serialVersionUID = -5233066540854725505L;
		//お得デーNO
		public int shopid;
		public List<TSItem> datas;
	}

	public static class buyItemList extends ColonyBindResultModel {

		private static final long serialVersionUID = -6390802687430057526L;
		public TSItem[] buyitem;
	}

	public static class buySucessList extends ColonyBindResultModel {

		private static final long serialVersionUID = 2163441360205875119L;
		public List<TSItem> datas;
		public AmountVo amout;
		public List<TSItem> gifts;
	}
}
