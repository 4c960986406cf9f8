/*
 * Models a paged list of dona records. DonaList combines the paging fields from Paging with a list
 * of DonaItem rows, and the outer class holds only its serial version.
 */
package jp.elbeza.pocketcolony.service.bill;

import java.util.List;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

/**
 * ドナ内容.
 */
public class DonaM extends ColonyBindResultModel {

    private static final long serialVersionUID = -2234484565958197550L;

    public static class DonaItem extends ColonyBindResultModel {

        private static final long serialVersionUID = -1281375604032112761L;

        public int donaamt;
        public long time;
        public int itemno;
        public String desc;
        public boolean payed;
        
        public boolean ui_loader;
    }

    public static class Paging extends ColonyBindResultModel {
        private static final long serialVersionUID = 699152763394827322L;

        /**
         * 次のページが存在する場合 true .
         */
        public boolean hasnext;
        public long nextrowno;
        /**
         * 取得した件数 .
         */
        public int rowcnt;
        public long nextfreerowno;
    }

    /**
     * Extends Paging, so one parsed object carries both a page of rows and hasnext, rowcnt and the
     * next row numbers.
     */
    public static class DonaList extends Paging {
        private static final long serialVersionUID = -6217046181310546370L;

        public List<DonaItem> resultlist;
    }
}
