/*
 * Models gacha ticket, collection, purchase and listing results as plain public-field classes
 * nested under GachaM. Each class extends ColonyBindResultModel or CommonItemM and declares its
 * own serialVersionUID. The few methods only classify or format fields already set: exact
 * string-code checks through TextUtils.equals, an empty-endtime check, and a file name built from
 * itemno and itemtype. BuyResultData extends BuyWithTicketResultData, and Series.Item reuses
 * BuyWithTicketResultData.Item for its bonus map, so those shapes are shared.
 */
package jp.elbeza.pocketcolony.service.gacha;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;
import jp.elbeza.pocketcolony.service.common.CommonItemM;
import jp.elbeza.pocketcolony.service.common.CommonMessageM;

public class GachaM extends ColonyBindResultModel {

    /**
     * Under Java serialization, a fixed serialVersionUID lets stored instances still be read after
     * compatible field changes; every nested class keeps its own value.
     */
    private static final long serialVersionUID = -8120427203424393087L;

    private static final String TAG = GachaM.class.getSimpleName();


    /**
     * Groups ticket history items with the count, row and order fields held alongside them; row
     * values are long while cnt is int.
     */
    public static class TicketHistoryResult extends ColonyBindResultModel {

        private static final long serialVersionUID = 3061231526174130263L;

        public ArrayList<TicketItem> items;

        public static class TicketItem extends ColonyBindResultModel {

            private static final long serialVersionUID = -5396962855820520710L;

            public long createTime;

            public String gachaName;

            public boolean ui_loader;
        }

        public int cnt;

        public long browno;

        public long rowno;

        public long rowcnt;

        public long browcnt;

        public String order;
    }

    /**
     * Nests the VIP stage, campaign, event item and add-on types that only this result uses.
     */
    public static class TicketShopListResultData extends ColonyBindResultModel {

        private static final long serialVersionUID = -3346867464299312765L;

        public VipStage vipstage;

        public static class VipStage extends ColonyBindResultModel{

            private static final long serialVersionUID = 1576367688700213811L;

            public int cur_max_charging;

            public int cur_min_charging;

            public int last_month_charging;

            public int last_month_stage_no;

            public int max_stage_no;

            public boolean release_yn;

            public boolean star_stage_on;

            public int this_month_charging;

            public String this_month_stage_name;

            public int this_month_stage_no;

        }

        /**
         * Reuses the DonaVipstageplus type from CommonMessageM rather than a gacha-specific class.
         */
        public List<CommonMessageM.CommonMessageData.DonaVipstageplus> vipstageplus;

        public List<TicketEventItem> ticketEventItem;

        public TicketCampaign gtcampaign;

        public int bonusTicketCnt;

        /**
         * Starts false, so it stays false if never assigned.
         */
        public boolean is_purchase_ticket_first_time = false;

        public int hasGachaTicket;

        public String type;

        public static class TicketCampaign extends ColonyBindResultModel {

            private static final long serialVersionUID = 2239058794524263926L;
            public long starttime;
            public long endtime;
            public int tickettype;
            public int schid;
            public long seqno;

        }

        public static class TicketEventItem extends ColonyBindResultModel {

            private static final long serialVersionUID = 1052626230897127267L;
            public int tickettype;
            public int itemno;
            public String itemtype;
            public int price;
            public String productid;
            public int reserveid;
            public int disp_price;
            public String disp;
            public boolean available;
            /**
             * Each event item can carry a list of AddOnInfo entries; like every object field here,
             * it stays null if never set.
             */
            public List<AddOnInfo> addoninfo;
        }

        public static class AddOnInfo extends ColonyBindResultModel {

            private static final long serialVersionUID = -373238106526049013L;
            public int cbfchksum;
            public int bmcchksum;
            public int pngchksum;
            public int itemno;
            public int itemtypeno;
            public String itemkind;
            public String itemtype;
            public int itemcount;
        }
    }

    /**
     * Same paging field names as TicketHistoryResult, but rowcnt and browcnt are int here rather
     * than long.
     */
    public static class TicketListResultData extends ColonyBindResultModel {

        private static final long serialVersionUID = 3782719914329895440L;

        public int cnt;
        public long rowno;
        public int rowcnt;
        public long browno;
        public int browcnt;
        public String order;
        public String description;
        public List<Item> items;

        public static class Item extends ColonyBindResultModel {

            private static final long serialVersionUID = -2274811712618472797L;

            public int ticketid;
            public long ticketseq;

            public String ticketname;

            public long expiretime;

            public boolean ui_loader;
        }
    }

    /**
     * Holds only a ticket count, with no items.
     */
    public static class TicketCntResultData extends ColonyBindResultModel {

        private static final long serialVersionUID = 7862646196101928290L;

        public int cnt;
    }

    public static class CollectionResultData extends ColonyBindResultModel {

        private static final long serialVersionUID = 8980209919558697868L;

        public boolean showrate;

        public String rateurl;

        public int collectcnt;

        public List<Item> items;

        /**
         * Each isItemKind method compares itemkind with one constant using TextUtils.equals. That
         * returns false when itemkind is null, so a null or unknown code makes every one of them
         * false.
         */
        public static class Item extends CommonItemM {

            private static final long serialVersionUID = 2327118678970599159L;

            public static final String ITEM_KIND_USER_ITEM = "U";

            public static final String ITEM_KIND_PLANET = "P";

            public static final String ITEM_KIND_ROOM = "R";

            public static final String ITEM_KIND_DISH_FOOD = "F";

            /**
             * Matching is exact and whole-string, so "FP" counts as a face and never as dish food
             * "F".
             */
            public static final String ITEM_KIND_FACE = "FP";

            public static final String ITEM_KIND_FOOD_INGREDIENT = "I";

            public static final String ITEM_KIND_SEED = "S";

            // 버디

            public static final String ITEM_KIND_PLANET_NAGUSAME = "P2";

            public static final String ITEM_KIND_PLANET_DOG = "P3";

            public static final String ITEM_KIND_PLANET_CAT = "P4";

            /**
             * "S3" is distinct from "S", so isItemKindSeed does not match it.
             */
            public static final String ITEM_KIND_PET_ACTION = "S3";

            public static final String ITEM_KIND_PET_BODY = "B3";

            public static final String ITEM_KIND_PET_ITEM_DOG = "A3";

            public static final String ITEM_KIND_PET_ITEM_CAT = "A4";

            public static final String ITEM_KIND_PET_TOY = "T3";

            public static final String ITEM_KIND_PET_FOOD = "F3";

            public int collectcnt;

            public boolean has_collected;

            public int weight;

            public float odds;

            public int secret;
            
            public int rarity;

            public String itemkind;

            /**
             * Case-sensitive: "u" does not count as a user item.
             */
            public boolean isItemKindUserItem() {
                return TextUtils.equals(ITEM_KIND_USER_ITEM, this.itemkind);
            }

            public boolean isItemKindPlanet() {
                return TextUtils.equals(ITEM_KIND_PLANET, this.itemkind);
            }

            public boolean isItemKindRoom() {
                return TextUtils.equals(ITEM_KIND_ROOM, this.itemkind);
            }

            public boolean isItemKindDishFood() {
                return TextUtils.equals(ITEM_KIND_DISH_FOOD, this.itemkind);
            }

            public boolean isItemKindFace() {
                return TextUtils.equals(ITEM_KIND_FACE, this.itemkind);
            }

            public boolean isItemKindFoodIngredient() {
                return TextUtils.equals(ITEM_KIND_FOOD_INGREDIENT, this.itemkind);
            }

            public boolean isItemKindNagusamePlanet() {
                return TextUtils.equals(ITEM_KIND_PLANET_NAGUSAME, this.itemkind);
            }

            public boolean isItemKindDogPlanet() {
                return TextUtils.equals(ITEM_KIND_PLANET_DOG, this.itemkind);
            }

            public boolean isItemKindCatPlanet() {
                return TextUtils.equals(ITEM_KIND_PLANET_CAT, this.itemkind);
            }

            public boolean isItemKindPetAction() {
                return TextUtils.equals(ITEM_KIND_PET_ACTION, this.itemkind);
            }

            public boolean isItemKindPetBody() {
                return TextUtils.equals(ITEM_KIND_PET_BODY, this.itemkind);
            }

            public boolean isItemKindPetItemDog() {
                return TextUtils.equals(ITEM_KIND_PET_ITEM_DOG, this.itemkind);
            }

            public boolean isItemKindPetItemCat() {
                return TextUtils.equals(ITEM_KIND_PET_ITEM_CAT, this.itemkind);
            }

            public boolean isItemKindPetToy() {
                return TextUtils.equals(ITEM_KIND_PET_TOY, this.itemkind);
            }

            public boolean isItemKindPetFood() {
                return TextUtils.equals(ITEM_KIND_PET_FOOD, this.itemkind);
            }
            
            /**
             * Checks "S" only; "S3" items are reported by isItemKindPetAction instead.
             */
            public boolean isItemKindSeed() {
                return TextUtils.equals(ITEM_KIND_SEED, this.itemkind);
            }
        }
    }

    public static class ListForCollectionResultData extends ColonyBindResultModel {

        private static final long serialVersionUID = -6976253571456627269L;
        public List<Item> items;
        public long rowno;
        public int rowcnt;

        public static class Item extends ColonyBindResultModel {

            private static final long serialVersionUID = 2808881497228923106L;

            /**
             * Only the expired value is tested below, so any groupno other than 2, including 1,
             * makes hasTermExpired false.
             */
            public static final int GROUP_NO_TERM_IS_LEFT = 1;

            public static final int GROUP_NO_TERM_IS_EXPIRED = 2;

            public int itemno;
            public String itemtype;
            public String starttime;
            public int pngchksum;
            public String endtime;
            public String itemname;
            public int groupno;

            /**
             * True when endtime is null or empty, no matter what starttime or groupno hold.
             */
            public boolean isUnLimited() {
                return TextUtils.isEmpty(this.endtime);
            }
            
            public boolean hasTermExpired() {
                return this.groupno == GROUP_NO_TERM_IS_EXPIRED;
            }

            /**
             * Joins itemno and itemtype with an underscore: itemno 305 and itemtype "a" give
             * "305_a", and a null itemtype gives "305_null".
             */
            public String buildFileName() {
                return this.itemno + "_" + this.itemtype;
            }
        }
    }

    /**
     * Inherits item, bonus and ticketcnt from BuyWithTicketResultData and adds updateseries and
     * err, so it can be passed wherever BuyWithTicketResultData is expected.
     */
    public static class BuyResultData extends BuyWithTicketResultData {

        private static final long serialVersionUID = -4465963889427151402L;

        public UpdateSeries updateseries;

        public Err err;

        public static class Err extends ColonyBindResultModel {

            private static final long serialVersionUID = -656559868302621124L;

            public int errcode;
            public int price;
            public String errdes;
            public String errdetail;
        }

        /**
         * Uses the same seriesid and buycnt field names as ListResultData.Series.Item.
         */
        public static class UpdateSeries extends ColonyBindResultModel {

            private static final long serialVersionUID = 7175706181220394612L;

            public int seriesid;

            public int buycnt;
        }
    }

    public static class BuyWithTicketResultData extends ColonyBindResultModel {

        private static final long serialVersionUID = -7693288990345538631L;

        /**
         * item and bonus share the nested Item type; either is null when not set.
         */
        public Item item;

        public Item bonus;

        public int ticketcnt;

        public static class Item extends ColonyBindResultModel {

            private static final long serialVersionUID = 336371214615546314L;
            public float ef_posx;

            public int rarity;

            public String dummy;

            public int itemno;

            public String direction;

            public String itemname;

            public String itemtype;

            public String itemkind;

            public float ef_posy;

            public int pngchksum;

            public float ef_scale;

            /**
             * Same itemno_itemtype format as ListForCollectionResultData.Item.buildFileName.
             */
            public String buildFileName() {
                return this.itemno + "_" + this.itemtype;
            }
        }
    }

    public static class ListResultData extends ColonyBindResultModel {

        private static final long serialVersionUID = 8562129594897989226L;

        public boolean allow_vip_gacha_yn;

        public int categoryid;

        /**
         * serieslist and gachalist use the nested Series.Item and Gacha.Item types declared below.
         */
        public List<Series.Item> serieslist;

        public long rowno;

        public int totcnt;
        
        public int rowcnt;
        
        public String order;

        public List<Gacha.Item> gachalist;

        public long vip_gacha_txtime;

        public static class Gacha extends ColonyBindResultModel {

            private static final long serialVersionUID = -5402672603752382575L;

            public static class Item extends CommonItemM {

                private static final long serialVersionUID = 5126591889068690845L;

                public boolean cangacha;

                public String detail;

                public String speffectyn;

                public String denymsg;

                public int ticketcnt;

                public int colorno;

                public String limitalert;

                public int seriesid;

                public int dday;

                /**
                 * Only an exact "Y" counts; "y", "N" or null give false.
                 */
                public boolean isSPEffect() {
                    return TextUtils.equals("Y", this.speffectyn);
                }
            }
        }

        public static class Series extends ColonyBindResultModel {

            private static final long serialVersionUID = -3899599604314968806L;

            public static class Item extends ColonyBindResultModel {

                private static final long serialVersionUID = -724399488475939387L;

                /**
                 * isLimitDiscount tests only the Y value, so any limitdiscount other than "Y",
                 * including null, reads as false.
                 */
                public static final String LIMITDISCOUNT_N = "N";

                public static final String LIMITDISCOUNT_Y = "Y";

                public int turncnt;

                /**
                 * price and cutrate hold boxed Integer values, so an element can be null and fails
                 * if unboxed.
                 */
                public List<Integer> price;

                /**
                 * Keyed by String, with values reusing BuyWithTicketResultData.Item, so bonus
                 * entries have the same fields and buildFileName as purchased items.
                 */
                public Map<String, BuyWithTicketResultData.Item> bonus;

                public int buycnt;

                public String title;

                public List<Integer> cutrate;

                public int loopcnt;

                public int seriesid;

                public String limitdiscount;

                public boolean isLimitDiscount() {
                    return TextUtils.equals(this.limitdiscount, LIMITDISCOUNT_Y);
                }
            }
        }
    }

}
