/*
 * Base item model shared by the shop and item lists. Public fields hold the server data, plus one
 * ui_ flag for screen state. The Y/N strings are read through null-safe helpers. Several key
 * builders join number, type, sequence, kind and category into the strings used to name files and
 * images.
 */
package jp.elbeza.pocketcolony.service.common;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

/**
 * ショップ・アイテム共通のアイテム情報。各ショップのアイテムはこれを継承する。
 * ui_ で始まるフィールドは画面側の状態で、サーバーからは来ない。
 */
public class CommonItemM extends ColonyBindResultModel {

	private static final long serialVersionUID = -2395630960712457095L;

	/** アイテム番号 */
	public int itemno;
	/** アイテム種類 */
	public String itemtype;
	/** アイテムシーケンス */
	public long itemseq;
	/** アイテム名 */
	public String itemname;
	/** アイテム説明 */
	public String itemdesc;
	/** アイテム区分 */
	public String itemkind;
	/** 購入区分 */
	public String btype;
	/** 価格 */
	public int price;
	/** 個数 */
	public int count;
	/** 所持数 */
	public int ownedcount;
	/** 新着 Y/N */
	public String newyn;
	/** プレゼント可否 Y/N */
	public String presentyn;
	/** プレミアム Y/N */
	public String premiumyn;
	/** 使用状態 */
	public String usestatus;
	/**
	 * cbfchksum and pngchksum are stored as given; nothing here computes or verifies them.
	 */
	public int cbfchksum;
	public int pngchksum;
	/** x5 表示 */
	public boolean x5view;
	/** 所持済み */
	public boolean isOwn;
	/** 料理か */
	public boolean isfood;
	/** 個数を変えられるか */
	public boolean changablecount;
	/** 支払い種別 */
	public int paymentType;

	// Ui共通
	public boolean ui_checked;

	/**
	 * Only "Y" marks an item as new; null counts as not new.
	 */
	public boolean isNew() {
		// Comparing from the literal avoids a NullPointerException when newyn was never set, and
		// any value other than "Y", such as "y" or "N", counts as not new.
		return "Y".equals(newyn);
	}

	/**
	 * Only "Y" lets the item be sent as a present.
	 */
	public boolean isPresent() {
		return "Y".equals(presentyn);
	}

	/**
	 * For example, itemno 12 and itemtype "top" give "12_top".
	 */
	public String buildFileName() {
		return this.itemno + "_" + this.itemtype;
	}

	/**
	 * buildFileName followed by the sequence, e.g. "12_top_3".
	 */
	public String buildFileNameAndSequence() {
		return this.itemno + "_" + this.itemtype + "_" + this.itemseq;
	}

	/**
	 * buildFileName followed by the kind and category joined by hyphens, e.g. "12_top-PB-V".
	 */
	public String buildKeyWithPng(String kind, String category) {
		// kind and category are inserted as given, so a null argument appears as "null" in the
		// key.
		return this.itemno + "_" + this.itemtype + "-" + kind + "-" + category;
	}

	/**
	 * 画面間で受け渡すアイテムリスト。
	 */
	public static class CommonItemList extends ArrayList<CommonItemM> {
		/**
		 * A named subclass of ArrayList gives the list its own type and serialVersionUID, so it
		 * can be handed over as one serializable object.
		 */
		private static final long serialVersionUID = 3994851027203318622L;
	}
}
