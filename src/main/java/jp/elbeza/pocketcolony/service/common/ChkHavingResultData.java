/*
 * Holds, for each requested item, how many the user owns. Each Item can also name itself as a file
 * key built from its number and type.
 */
package jp.elbeza.pocketcolony.service.common;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

/**
 * 所持チェック（chkhaving）の結果。指定したアイテムごとの所持数。
 */
public class ChkHavingResultData extends ColonyBindResultModel {

	private static final long serialVersionUID = -6061829339472516507L;

	/** With no initializer this is null when the server sends no list. */
	public ArrayList<Item> itemlist;

	public static class Item extends ColonyBindResultModel {

		private static final long serialVersionUID = 8200717957623315480L;

		public int itemno;
		public String itemtype;
		/** 所持数 */
		public int cnt;

		/**
		 * itemno and itemtype joined by an underscore, e.g. "12_thair".
		 */
		public String buildFileName() {
			// String concatenation turns a null itemtype into the text "null", so the key would
			// read "12_null".
			return this.itemno + "_" + this.itemtype;
		}
	}
}
