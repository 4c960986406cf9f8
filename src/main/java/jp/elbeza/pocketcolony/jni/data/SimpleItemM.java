package jp.elbeza.pocketcolony.jni.data;

/**
 * 簡略化のアイテム情報.
 */
public class SimpleItemM {

    /**
     * アイテム種別.
     */
    public String itemtype;

    /**
     * アイテムNO.
     */
    public int itemno;
}
