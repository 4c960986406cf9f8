package jp.elbeza.pocketcolony.jni.data;

/**
 * ガチャ用パラメータ.
 */
public class GachaShopM {

    /**
     * アイテムno
     */
    public int itemno;

    /**
     * ガチャ価格
     */
    public int gachaPrice;

    /**
     * ラッキーバッグか？
     */
    public boolean isLuckyBag;
    /**
     * カラーno
     */
    public int colorno;
}
