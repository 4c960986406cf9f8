/*
 * Holds one page of fashion reward shop items together with its paging counters, as returned for
 * the item list request. Each item reports whether it is new and which clothing slot its type
 * string names. Every check compares a fixed non-null constant to an inherited string with
 * TextUtils.equals, so a null newyn or itemtype simply answers false rather than throwing.
 */
package jp.elbeza.pocketcolony.service.fashionrewarditem;

import android.text.TextUtils;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;
import jp.elbeza.pocketcolony.service.common.CommonItemM;

public class FashionRewardItemM extends ColonyBindResultModel {

    private static final long serialVersionUID = 6903707957840193219L;
    /**
     * The items of the requested page. FashionRewardItemThread names this class as the result type
     * of its item list request.
     */
    public ArrayList<Item> items;
    public int total;
    /**
     * rowno and rowcnt match the request parameters of the same names: the current list count and
     * the number of items to fetch.
     */
    public long rowno;
    public int rowcnt;
    @SuppressWarnings("unused")
    public String order;


    public static class Item extends CommonItemM {
        private static final long serialVersionUID = -4188813241043596685L;

        public static final String ITEM_TYPE_HAIR = "hair";
        public static final String ITEM_TYPE_THAIR = "thair";
        public static final String ITEM_TYPE_TOP = "top";
        public static final String ITEM_TYPE_BOTTOM = "bottom";
        public static final String ITEM_TYPE_OP = "op";
        public static final String ITEM_TYPE_SHOES = "shoes";
        public static final String ITEM_TYPE_ACC = "acc"; // 装飾品, 持ち物

        /**
         * isNew needs an exact match with this value, so "y", "N" or null all count as not new.
         */
        public static final String NEW_YN = "Y";

        public long starttime;
        public long endtime;

        // Ui共通
        @SuppressWarnings("unused")
        public boolean ui_loader;

        @Override
        public boolean isNew(){
            // This overrides the base class check, so only the exact value "Y" marks an item as
            // new.
            return TextUtils.equals(NEW_YN, newyn);
        }

        // 髪
        public boolean isItemTypeHair(){
            // Each type check below accepts exactly one constant. Only an exact, case-sensitive
            // match returns true, so at most one check is true for a given item.
            return TextUtils.equals(ITEM_TYPE_HAIR, itemtype);
        }

        // 帽子(トップ)
        public boolean isItemTypeTHair(){
            return TextUtils.equals(ITEM_TYPE_THAIR, itemtype);
        }

        // トップ
        public boolean isItemTypeTop(){
            return TextUtils.equals(ITEM_TYPE_TOP, itemtype);
        }

        // ボトム
        public boolean isItemTypeBottom(){
            return TextUtils.equals(ITEM_TYPE_BOTTOM, itemtype);
        }


        // ワンピース
        public boolean isItemTypeOp(){
            return TextUtils.equals(ITEM_TYPE_OP, itemtype);
        }

        // 靴
        public boolean isItemTypeShoes(){
            return TextUtils.equals(ITEM_TYPE_SHOES, itemtype);
        }

        // 装飾品, 持ち物
        public boolean isItemTypeAcc(){
            return TextUtils.equals(ITEM_TYPE_ACC, itemtype);
        }
    }

}
