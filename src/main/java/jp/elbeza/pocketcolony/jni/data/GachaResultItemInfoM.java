/*
 * Holds one gacha result item as public fields that are all set in a single constructor call. The
 * constructor's parameters have the same names and types as the first ten fields of
 * BillM.GachaItem, so a parsed GachaItem's values can be passed across one by one.
 */
package jp.elbeza.pocketcolony.jni.data;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

/**
 * ガチャ結果のアイテム情報.
 */
public class GachaResultItemInfoM extends ColonyBindResultModel {

    private static final long serialVersionUID = -8873705900469485421L;

    /**
     * アイテムNO.
     */
    public int itemno;

    /**
     * アイテム種別.
     */
    public String itemtype;

    /**
     * アイテム種類.
     */
    public String itemkind;

    /**
     * アイテム名.
     */
    public String itemname;

    /**
     * レアリティ.
     */
    public int rarity;

    /**
     * アイテム向き.
     */
    public String direction;

    /**
     * エフェクトサイズ.
     */
    public float ef_scale;

    /**
     * エフェクトX位置.
     */
    public float ef_posx;

    /**
     * エフェクトY位置.
     */
    public float ef_posy;

    /**
     * ダミー.
     */
    public String dummy;

    /**
     * Stores every argument as given, with no checks, so null strings and any rarity or float
     * value are kept unchanged. Argument order follows field order, and ef_scale, ef_posx and
     * ef_posy are all float, so the compiler will not catch them being swapped.
     */
    public GachaResultItemInfoM(int itemno, String itemtype, String itemkind, String itemname, int rarity, String direction, float ef_scale, float ef_posx, float ef_posy, String dummy) {
        this.itemno = itemno;
        this.itemtype = itemtype;
        this.itemkind = itemkind;
        this.itemname = itemname;
        this.rarity = rarity;
        this.direction = direction;
        this.ef_scale = ef_scale;
        this.ef_posx = ef_posx;
        this.ef_posy = ef_posy;
        this.dummy = dummy;
    }
}
