/*
 * Holds the models that lucky bag responses are bound to: a remaining count, a bag list with a VIP
 * flag, and a purchase result that lists the items received. LuckyBagThread names CountResultData,
 * ListResultData and BuyResultData as its result classes, and each model extends
 * ColonyBindResultModel.
 */
package jp.elbeza.pocketcolony.service.luckybag;

import java.util.List;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;
import jp.elbeza.pocketcolony.service.common.CommonItemM;

public class LuckyBagM {

    private final static String TAG = LuckyBagM.class.getSimpleName();

    public final static String B_TYPE_L = "L";
    public final static String L_ITEM_TYPE = "gacha";

    public static class CountResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = -5906415594089700866L;
        public int remaincnt;
    }

    public static class ListResultData extends ColonyBindResultModel {

        private static final long serialVersionUID = 5512887171635966172L;

        /**
         * Starts as false and keeps that value until something assigns it.
         */
        public boolean allow_vip_yn = false;
        public List<Item> lucky_bags;


        public static class Item extends CommonItemM {
            private static final long serialVersionUID = -1559135436020923051L;

            public int bagid;
            public int categoryid;
            public String title;
            public String bagdesc;
            public int pngchksum;
            public int price;
            public int itemamt;
            public int totcnt;
            public int remaincnt;

            @Override
            public String buildKeyWithPng(String category, String png) {
                // Joins bagid, a fixed gacha tag, the category and the png name; bagid 12,
                // category "bg" and png "a.png" give "12_gacha-bg-a.png".
                return bagid + "_gacha-" + category +"-" + png;
            }
        }
    }

    public static class BuyResultData extends ColonyBindResultModel {

        private static final long serialVersionUID = 7654941829296319063L;
        public int remaincnt;

        public List<Item> items;
        /**
         * Extends ColonyBindResultModel rather than CommonItemM like the list item, so it does not
         * get the buildKeyWithPng override above.
         */
        public static class Item extends ColonyBindResultModel{

            private static final long serialVersionUID = 4781662010564113373L;
            public String itemtype;
            public String dummy;
            public String direction;
            public int ef_posx;
            public int ef_posy;
            public int rarity;
            public int itemno;
            public float ef_scale;
            public String itemkind;
            public String itemname;
            public int cbfchksum;
            public int bmcchksum;
            public int pngchksum;
        }

    }

}
