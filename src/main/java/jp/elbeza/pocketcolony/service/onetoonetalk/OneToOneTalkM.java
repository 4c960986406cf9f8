/*
 * Holds the result models that the one-to-one talk responses are bound into: OneToOneTalkThread
 * passes each nested class to postRpcData as the target type for one call. FriendInfo is shared by
 * the talk list and the message history results. Flags arrive as "Y"/"N" strings and are read
 * through the is... helpers, which compare against "Y", so a null or any other value counts as
 * false. Talk and message items carry du and eu booleans that start false; nothing in these
 * classes sets them.
 */
package jp.elbeza.pocketcolony.service.onetoonetalk;

import android.text.TextUtils;

import java.util.List;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

/**
 * 1対1トークの通信結果Model.
 *
 */
public class OneToOneTalkM extends ColonyBindResultModel {

    private static final String TAG = OneToOneTalkM.class.getSimpleName();
    /** Serial Version UID */
    private static final long serialVersionUID = 6681568447165149749L;

    /** トークフレンドの情報 */
    public static class FriendInfo extends ColonyBindResultModel {

        /**
         * Serial Version UID
         */
        private static final long serialVersionUID = 7660823082628979457L;

        /** ユーザID */
        public long mid;

        /** 会員のニックネーム */
        public String nickname;

        /** 会員のST */
        public int starsignid;

        /** お気に入りフラグ(Y:お気に入り N:非お気に入り) */
        public String isfriend;

        /** ブロック会員フラグ(Y:ブロック N:非ブロック) */
        public String isblock;

        /** 退会会員フラグ(Y:退会 N:有効) */
        public String isretired;

        /** 会員種別（Y:システムユーザ N:システムユーザ以外） */
        public String issystemuser;

        /** お気に入りフラグが"Y"に設定されているかをチェック */
        public boolean isFriend() {
            // TextUtils.equals accepts null on either side, so an unset isfriend returns false
            // instead of throwing.
            return TextUtils.equals(isfriend, "Y");
        }

        /** 退会会員フラグが"Y"に設定されているかをチェック */
        public boolean isRetired() {
            // Only the exact uppercase "Y" counts; "y", "N" or null all give false.
            return TextUtils.equals(isretired, "Y");
        }

        /** ブロック会員フラグが"Y"に設定されているかをチェック */
        public boolean isBlock() {
            return TextUtils.equals(isblock, "Y");
        }

        /** システムユーザ会員かをチェック */
        public boolean isSystemUser() {
            // "Y" marks a system user, and any other value, including null, is treated as a normal
            // member.
            return TextUtils.equals(issystemuser, "Y");
        }
    }

    /** トークリストの取得 */
    public static class TalkListResultData extends ColonyBindResultModel {

        /** Serial Version UID */
        private static final long serialVersionUID = 5736594653736416621L;

        /**
         * One row of the talk list: the friend, the message number of the latest message with its
         * update time, and the unread count nmc.
         */
        public static class Item extends ColonyBindResultModel {

            /** Serial Version UID */
            private static final long serialVersionUID = -1245572347444058231L;

            /** トークフレンド */
            public FriendInfo friendinfo;

            /** メッセージ番号（PKEY） */
            public long msgno;

            /** メッセージ更新日時（UnixTime） */
            public long ut;

            /**
             * Kept as a raw String next to ut and never parsed in this class.
             */
            public String lmd;

            /** DBからアイテムの削除した時trueに設定 */
            public boolean du = false;

            /** DBにアイテムの編集した時trueに設定 */
            public boolean eu = false;

            /** 未読メッセージ件数 */
            public int nmc;
        }

        /** トークフレンド */
        public List<Item> usermsglist;
    }

    /** トークフレンドのメール履歴を取得 */
    public static class MessageListResultData extends ColonyBindResultModel {

        /** 昇順 */
        public static final String ORDER_ASC = "asc";

        /** 降順 */
        public static final String ORDER_DESC = "desc";

        /** Serial Version UID */
        private static final long serialVersionUID = 7074616415269199266L;

        /**
         * One message in the history with its author in mid; ln starts as an empty string, so an
         * item whose body was never filled holds "" rather than null.
         */
        public static class Item extends ColonyBindResultModel {

            /** Serial Version UID */
            private static final long serialVersionUID = 7799319805856986936L;

            /** メッセージ番号（PKEY） */
            public long mno;

            /** メッセージ登録日時（UnixTime） */
            public long ct;

            /**
             * Stored as a raw String alongside the numeric ct and not parsed here.
             */
            public String dt;

            /** 会員ID */
            public long mid;

            /** DBからアイテムの削除した時trueに設定 */
            public boolean du = false;

            /** DBにアイテムの編集した時trueに設定 */
            public boolean eu = false;

            /** メール本文 */
            public String ln = "";
        }

        /** 行数 */
        public int rowcnt;

        /** 行番号 */
        public long rowno;

        /** 並び順（asc:昇順 desc:降順） */
        public String order;

        /** トークフレンド */
        public FriendInfo friendinfo;

        /** 取得したメールの一覧 */
        public List<Item> usermaillist;

        /** アイテムが昇順か */
        public boolean isOrderAsc() {
            // The constant is the first argument, so a null order gives false, as does "desc" or
            // any other value.
            return TextUtils.equals(ORDER_ASC, order);
        }
    }

    /** トークフレンドを削除 */
    public static class DeleteTalkResultData extends ColonyBindResultModel {

        /** Serial Version UID */
        private static final long serialVersionUID = 4383601064293900905L;

        /** 削除されたフラグ(Y:削除済み) */
        public String isdel;

        /** トークが削除されたかのチェック */
        public boolean isDel() {
            // Any value other than exactly "Y", including null, means the talk was not reported as
            // deleted.
            return TextUtils.equals("Y", isdel);
        }
    }

    /** メッセージを削除 */
    public static class DeleteMessageResultData extends ColonyBindResultModel {

        /** Serial Version UID */
        private static final long serialVersionUID = 5620874227798497075L;

        /** メッセージ番号（PKEY） */
        public long msgno;

        /** メッセージ更新日時（UnixTime） */
        public long ut;

        /** 削除されたフラグ(Y:削除済み) */
        public String isdel;

        public String lmd;

        /** メッセージが削除されたかのチェック */
        public boolean isDel() {
            // Uses the same "Y" rule as DeleteTalkResultData; msgno and ut describe the message
            // the server reports back.
            return TextUtils.equals("Y", isdel);
        }
    }

    /** メールを送信 */
    public static class SendMessageResultData extends ColonyBindResultModel {

        /** Serial Version UID */
        private static final long serialVersionUID = -2419889298785546582L;

        public String dt;

        /** メッセージ番号（PKEY） */
        public long mno;

        /** メッセージ登録日時（UnixTime） */
        public long ct;

        /** 送信成功フラグ(Y:送信成功) */
        public String issent;

        /** メール送信成功したかのチェック */
        public boolean isSent() {
            // The send counts as successful only when issent is "Y"; mno and ct then describe the
            // newly stored message.
            return TextUtils.equals("Y", issent);
        }
    }

    /**
     * These "Y"/"N" constants match the flag strings, although the helpers above compare against
     * literals instead.
     */
    public static final String YES = "Y";
    public static final String NO = "N";
}
