/*
 * Reply to the offer-list request: two lists of Item entries, face parts and user items, plus a
 * total, parsed by UserThread from the resultData string.
 */
package jp.elbeza.pocketcolony.service.user;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

public class OfferListM extends ColonyBindResultModel {

	private static final long serialVersionUID = 4294526067085198154L;

	public static class Item extends ColonyBindResultModel {
		private static final long serialVersionUID = 5523194278319920492L;
		public String itemtype;
		public int itemno;
		public int coloridx;
		public String fname;
		public int setno;
	}

	public ArrayList<Item> facepartslist;
	public ArrayList<Item> useritemlist;
	public int total;
}
