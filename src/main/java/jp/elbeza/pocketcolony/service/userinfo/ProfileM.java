/*
 * Holds one user's profile as bound from a server result and answers questions about it by
 * comparing its raw string and int fields with fixed codes. Friend and follow states arrive as
 * lowercase strings, which the FriendStatus and FollowStatus enums carry. The is-methods compare
 * them with TextUtils.equals, so a null field simply gives false.
 */
package jp.elbeza.pocketcolony.service.userinfo;

import android.text.TextUtils;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

public class ProfileM extends ColonyBindResultModel {

    private static final long serialVersionUID = -4099933111827989317L;

    /**
     * Each constant's value is the exact string friendstatus is compared with, and the match is
     * case-sensitive.
     */
    public enum FriendStatus {
        NONE("none"),
        FOLLOW("follow"),
        FOLLOWER("follower"),
        FRIEND("friend"),
        SUSPEND("suspend");

        private String mValue;

        private FriendStatus(String value) {
            this.mValue = value;
        }

        public String getValue() {
            return this.mValue;
        }
    }

    public static final String BLOCK_Y = "Y";
    public static final String BLOCK_N = "N";

    /**
     * システムユーザー
     */
    public static final String USERTYPE_SYSTEIM = "S";

    public int mid;
    public String pname;
    public int lv;
    public int exp;
    public int favLevel;
    public int followercount;
    public int followcount;
    public String nickname;
    public String treeitemtype;
    public String treeitemname;
    public int treeitemno;
    public int treepngchksum;
    public boolean followflg;
    public String friendstatus;
    public boolean hasnewfollower;
    public boolean isfollow;
    public String invitecode;
    public String profile;
    public String block;
    public String usertype;
    public String followstatus;
    /**
     * Starts at -1 rather than the int default of 0.
     */
    public int fishlv = -1;

    public boolean isinmyblacklist;
    /** 生年月日 */
    public String birthdaystring;
    /** バースデイ設定公開フラグ */
    public int birthdaypublicflag;
    /** 星座 */
    public int starsignid;
    /** 星座名 */
    public String starsignname;

    /** レベルアップ型モデルのフェイズ */
    public int modelphase = 0;

    public int officialmodel;

    /** クローズフラグ true:close false:open */
    public boolean modelprivacy;

    public String useyn;

    /** 完全に非表示になる場合はtrue */
    public boolean isCompleteBlock() {
        return isinmyblacklist;
    }

    /** 該当ユーザーのステータスがブロックであった場合はtrue */
    public boolean isBlock() {
        // Only the exact code "Y" counts; "N", a lowercase "y" or a null block all give false.
        return TextUtils.equals(block, BLOCK_Y);
    }

    /**
     * A null friendstatus gives false here too, not true, since NONE matches only the string
     * "none".
     */
    public boolean isFriendStatusNone() {
        return isFriendStatusWith(FriendStatus.NONE);
    }

    public boolean isFriendStatusFriend() {
        return isFriendStatusWith(FriendStatus.FRIEND);
    }

    public boolean isFriendStatusFollow() {
        return isFriendStatusWith(FriendStatus.FOLLOW);
    }

    public boolean isFriendStatusFollower() {
        return isFriendStatusWith(FriendStatus.FOLLOWER);
    }

    public boolean isFriendStausSupend() {
        return isFriendStatusWith(FriendStatus.SUSPEND);
    }

    /** 該当ユーザーのフレンドステータスがsampleStatusである場合はtrue */
    public boolean isFriendStatusWith(FriendStatus sampleStatus) {
        return TextUtils.equals(friendstatus, sampleStatus.getValue());
    }

    /** システムユーザーである場合、trueを返す
     *
     * @param type ユーザーのタイプ
     * @return システムユーザーならtrue、それ以外はfalse*/
    public boolean isSystemUser(String type) {
        // Checks the passed type, not this profile's usertype field, so a caller testing this user
        // passes usertype itself.
        return TextUtils.equals(USERTYPE_SYSTEIM, type);
    }

    public enum FollowStatus {
        NONE("none"),
        FOLLOW("follow"),
        FOLLOWER("follower"),
        MUTUAL("mutual");

        private String mValue;

        private FollowStatus(String value) {
            this.mValue = value;
        }

        public String getValue() {
            return this.mValue;
        }
    }
    /**
     * Compares followstatus with the enum's string. MUTUAL exists only in FollowStatus, while
     * FriendStatus has FRIEND and SUSPEND instead.
     */
    public boolean isFollowStatusWith(FollowStatus sampleStatus) {
        return TextUtils.equals(followstatus, sampleStatus.getValue());
    }

    /** 公式モデルが有効かどうかを判定する
     *
     * @return 公式モデルが有効ならTrue、そうでないならFalse */
    public boolean isActiveOfficialModel() {
        // Only the value 1 counts as active; 0 or any other number gives false.
        return officialmodel == 1;
    }

    /** 公式モデルのプライバシー設定が 公開かどうかを判定する
     *
     * @return 公開ならTrue、そうでないならFalse */
    public boolean isOpenPrivacyOfficialModel() {
        // True exactly when modelprivacy is false, which is the open case by the field's flag.
        return !modelprivacy;
    }
}
