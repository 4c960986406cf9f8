/*
 * Result of the pet shop list call, which PetItemThread binds into this class. It holds the paging
 * and filter values (planetno, categoryno, rowposition, rowno, rowcnt, order) and returns the pets
 * in items, each a CommonItemM extended with pet attributes. petinfo uses the same Item type for a
 * single pet. rowposition is a String here, while rowno, rowcnt and order are ints.
 */
package jp.elbeza.pocketcolony.service.pet;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;
import jp.elbeza.pocketcolony.service.common.CommonItemM;

public class PetItemM extends ColonyBindResultModel {

    private static final long serialVersionUID = 1L;

    /** ペット・カテゴリ別一覧表示から参照された場合のカテゴリ番号 */
    public int categoryno;

    /** 並び順 */
    public int order;

    /** ロウポジション */
    public String rowposition;

    /** ページング用の開始 行番号 */
    public int rowno;

    /** ページング用の 行数 */
    public int rowcnt;

    /** 行数 */
    public int count;

    /** ペット・アイテム区分(pet) */
    public String itemkind;

    /** 星座番号 */
    public int planetno;

    /** petinfo */
    public Item petinfo;

    /** アイテムリスト */
    public ArrayList<Item> items;

    /** ペット詳細 */
    public static class Item extends CommonItemM {

        private static final long serialVersionUID = -7648324400210628171L;

        /** アイテム説明 */
        public String itemdesc;

        /** ペットの性別 */
        public String gender;

        /** ペットの種類 */
        public String petkind;

        /** ペットの寂しさ */
        public int loneliness;

        /** ペットの積極性 */
        public int willing;

        /** ペットの愛情 */
        public int love;

        /** ペットの怒り */
        public int anger;

        /** ペットの信頼 */
        public int trust;

        /** ペットの健康 */
        public int healthy;

        /** 愛情加算 */
        public int addlove;

        /** 加算怒り */
        public int addanger;

        /** 信頼加算 */
        public int addtrust;

        /** 健康加算 */
        public int addhealthy;

        /** ペットショップ用の表示位置 */
        public int petshoppos;

        /** ペットの表示順番 */
        public int orderidx;

        /** 使用状態 */
        public String usestatus;

        /** ペットのニックネーム */
        public String petnickname;
    }
}
