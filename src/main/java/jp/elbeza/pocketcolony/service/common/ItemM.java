/*
 * Wraps the item list result. Item adds nothing to CommonItemM, so each entry carries exactly the
 * common item fields and helpers, and the list stays null until set.
 */
package jp.elbeza.pocketcolony.service.common;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

/**
 * アイテム一覧の結果。
 */
public class ItemM extends ColonyBindResultModel {

	private static final long serialVersionUID = 7306470186350123262L;

	/** アイテムリスト */
	public ArrayList<Item> items;

	public static class Item extends CommonItemM {
		private static final long serialVersionUID = -4417005418342590146L;
	}
}
