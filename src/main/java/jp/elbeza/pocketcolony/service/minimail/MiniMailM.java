/*
 * Collects the response models for the mini mail RPCs. MailList and MailDetail carry the send-box
 * and receive-box results, which are built from Mail. MessageListResultData and
 * MessageDetailResultData carry per-user message threads, each with its own nested Item type.
 * DeleteUserMessage, DeleteMiniMailResultData and SendMailResultData carry the results of deleting
 * and sending. Each model extends ColonyBindResultModel, and MiniMailThread names them as result
 * classes.
 */
package jp.elbeza.pocketcolony.service.minimail;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

public class MiniMailM extends ColonyBindResultModel {

    private static final long serialVersionUID = 7819579414499667590L;

    public static class MailList extends ColonyBindResultModel {
        private static final long serialVersionUID = -6907063500929493872L;
        /**
         * These have the same names as the rowcnt, rowno and order keys that sendList and revList
         * send.
         */
        public String order;
        public int rowcnt;
        public long rowno;
        /**
         * Declared as ArrayList, unlike the List fields of the other models.
         */
        public ArrayList<Mail> maillist;
    }

    public static class MailDetail extends ColonyBindResultModel {
        private static final long serialVersionUID = 6040583481335107014L;
        public Mail mail;
    }

    public static class Mail extends ColonyBindResultModel {
        private static final long serialVersionUID = -1291645761969675968L;
        public String title;
        public long ct;
        public int fid;
        public int tid;
        public String nickname;
        public int starsignid;
        public String friendstatus;
        public String readstatus;
        public int mno;
        public String content;
        public boolean ui_loader;
    }



    public static class MessageListResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = -1771313870078411293L;
        /**
         * Has no access modifier, so only classes in this package can reach it directly.
         */
        List<Item> usermsglist;

        public static class Item extends ColonyBindResultModel {
            private static final long serialVersionUID = -7234309475284232477L;
            public long msgno;
            public long ut;
            public int nmc;
            public String lmd;
            public FriendMsgInfo friendmsginfo;

            /**
             * Has the same six fields as FriendInf in MessageDetailResultData, but the two are
             * separate types.
             */
            public static class FriendMsgInfo extends ColonyBindResultModel {
                private static final long serialVersionUID = -8480058511586446602L;
                public long mid;
                public String nickname;
                public int startsingid;
                public boolean isretired;
                public boolean isblock;
                public boolean isfriend;
            }
        }
    }

    public static class MessageDetailResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = -3930602951489261110L;
        public String order;
        public int rowcnt;
        public long rowno;
        public FriendInf friendinf;
        public List<Item> usermaillist;

        public static class FriendInf extends ColonyBindResultModel {
            private static final long serialVersionUID = -5761103035803235732L;
            public long mid;
            public String nickname;
            public int startsingid;
            public boolean isretired;
            public boolean isblock;
            public boolean isfriend;
        }

        public static class Item extends ColonyBindResultModel {
            private static final long serialVersionUID = 5862514667321014592L;
            public long mno;
            public String dt;
            public long ct;
        }
    }

    /**
     * MiniMailThread uses this class as the result for both deleteUserMessage and deleteMinimail.
     */
    public static class DeleteUserMessage extends ColonyBindResultModel {
        private static final long serialVersionUID = 7562772578722452948L;
        public boolean del;
    }

    /**
     * Adds umsg, typed as MessageListResultData.Item, beside the del flag.
     */
    public static class DeleteMiniMailResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = 4232217678536101225L;
        public boolean del;
        public MessageListResultData.Item umsg;
    }


    /**
     * Result class for execSendmail; mno, dt and ct have the same names as the fields of
     * MessageDetailResultData.Item.
     */
    public static class SendMailResultData extends ColonyBindResultModel {
        private static final long serialVersionUID = -323502789987325113L;
        public boolean sent;
        public String dt;
        public long ct;
        public long mno;
    }

}
