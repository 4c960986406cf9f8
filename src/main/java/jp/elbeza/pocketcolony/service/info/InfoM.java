/*
 * Defines the data types for the info-service RPC results. InfoThread passes InfoList, FaqList and
 * InquiryFormData to postRpcData as result classes. InfoList and FaqList hold lists of the nested
 * Info and Faq entries, and every type extends ColonyBindResultModel with public fields and no
 * logic.
 */
package jp.elbeza.pocketcolony.service.info;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

/**
 * Groups the nested types and declares no fields of its own besides serialVersionUID.
 */
public class InfoM extends ColonyBindResultModel {

    public static class Info extends ColonyBindResultModel {
        private static final long serialVersionUID = 4542572846051594680L;
        public int infoseq;
        public int appid;
        public String title;
        public String detail;
        public String popupyn;
        public long starttime;
        public long endtime;
        public int iconid;
        public int npcid;
        public String npcname;
        public String url;
        public boolean ui_open;
        public boolean is_new;
        public int planetid;
    }

    public static class Faq extends ColonyBindResultModel {
        private static final long serialVersionUID = 1632356746441466881L;
        public int faqseq;
        public String title;
        public String detail;
        public String useyn;
        public int faqorder;
        public int faqsuborder;
        public long createtime;
        public long updatetime;
        public int appid;
        public boolean ui_visible;
    }

    /**
     * Result class of InfoThread.infoList; besides the Info list it carries a single fbbanner
     * string.
     */
    public static class InfoList extends ColonyBindResultModel {
        private static final long serialVersionUID = -1649117590274454402L;
        public ArrayList<Info> infolist;
        public String fbbanner;
    }

    /**
     * Result class of InfoThread.faqList.
     */
    public static class FaqList extends ColonyBindResultModel {
        private static final long serialVersionUID = 6186609770437144618L;
        public ArrayList<Faq> faqlist;
    }

    /**
     * Result class of InfoThread.inquiryData; the form data arrives in one string field.
     */
    public static class InquiryFormData extends ColonyBindResultModel {
        public String inquiry_form_data;
    }

    private static final long serialVersionUID = 3556025804735092436L;
}
