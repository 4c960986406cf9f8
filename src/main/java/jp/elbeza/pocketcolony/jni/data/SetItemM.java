/*
 * Adds selection, wearing, top and button flags to the item data of CommonItemM; SetItemResult
 * also records whether setting the item succeeded.
 */
package jp.elbeza.pocketcolony.jni.data;

import jp.elbeza.pocketcolony.service.common.CommonItemM;

/**
 * 洋服情報.
 */
public class SetItemM extends CommonItemM {

    /**
     * 選択されているか.
     */
    public boolean selected;

    /**
     * 着用しているかどうか.
     */
    public boolean isWearing;

    /**
     * トップスかどうか.
     */
    public boolean isTop;

    /**
     * ボタンが選ばれたか.
     */
    public boolean isButton;

    /**
     * A subclass, so one result object carries every SetItemM flag and item field plus setResult.
     */
    public static class SetItemResult extends SetItemM {

        /**
         * アイテムセット結果.
         */
        public boolean setResult;
    }
}
