/*
 * Result of the pet and constellation item purchase checks; PetItemThread binds both check
 * responses into this class, which gives the planetno and a check count for each item number.
 */
package jp.elbeza.pocketcolony.service.pet;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

public class PetItemChkM extends ColonyBindResultModel{

    private static final long serialVersionUID = 1L;

    /** 星座番号 */
    public int planetno;

    /** アイテムリスト */
    public ArrayList<Item> items;


    public static class Item{

        /** シリアルバージョンUID */
        private static final long serialVersionUID = -7648324400210628171L;

        /** アイテム番号 */
        public int itemno;

        /** 交換チェック数 */
        public int count;
    }
}
