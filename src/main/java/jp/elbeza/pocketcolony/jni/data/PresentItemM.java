package jp.elbeza.pocketcolony.jni.data;

import jp.elbeza.pocketcolony.service.common.CommonItemM;

/**
 * プレゼントアイテム情報.
 */
public class PresentItemM {

    /**
     * アイテムが購入品目かどうか.
     */
    public boolean isShop;

    /**
     * 食材所持補完フラグ.
     */
    public boolean isSavedIngredient;

    /**
     * 料理所持補完フラグ.
     */
    public boolean isSavedCooking;

    /**
     * 調理後のアイテムかどうか.
     */
    public boolean isAfterCooking;

    /**
     * アイテム種別.
     */
    public String itemkind;

    /**
     * アイテムリスト.
     */
    public CommonItemM.CommonItemList items;
}
