/*
 * Extends FriendModel with the state a friend-list row needs: update time, message and unread
 * counts, a Score that picks icon and text dimension resources, a thread id and type, participants
 * and a ViewMode. createFrom builds a row from an existing FriendModel. The setters then fill the
 * row-only fields.
 */
package jp.elbeza.ccnmsg.service.friends;

import java.util.List;

import jp.elbeza.pocketcolony.R;

public class FriendListItemModel extends FriendModel {

    private static final long serialVersionUID = -8607164212058378285L;

    private static final String TAG = FriendListItemModel.class.getSimpleName();

    public enum ViewMode {
        UI_NORMAL, // 正常
        UI_MINE, // 我的好友

        UI_TOP_UNUSE_FRIEND, // 不常相互聯繫好友提示 置頂狀態
        UI_NOR_UNUSE_FRIEND // 不常相互聯繫好友提示
    }

    /**
     * Each constant pairs an icon-size and a text-size dimension resource id. HIGHT uses the
     * default sizes, MIDDLE the middle sizes and LOW the small ones. The getters hand back these
     * resource ids, not pixel values.
     */
    public static enum Score {
        HIGHT(R.dimen.friend_list_item_image_size_default,R.dimen.friend_list_item_image_size_default_text),
        MIDDLE(R.dimen.friend_list_item_image_size_middle,R.dimen.friend_list_item_image_size_middle_text),
        LOW(R.dimen.friend_list_item_image_size_small,R.dimen.friend_list_item_image_size_small_text);

        private int mIconSizeDimenResourceId;
        private int mTextSizeDimenResourceId;
        private Score(int iconSizeDimenResourceId,int textSizeDimenResourceId) {
            mIconSizeDimenResourceId = iconSizeDimenResourceId;
            mTextSizeDimenResourceId = textSizeDimenResourceId;
        }
        /**
         * 採用されるイコンのサイズ
         */
        public int getIconSizeDimenResourceId() {
            return mIconSizeDimenResourceId;
        }
        /**
         * 採用される名前の文字のサイズ
         */
        public int getTextSizeDimenResourceId() {
            return mTextSizeDimenResourceId;
        }
    }

    private long mUpdated;
    private int mTotalMessageCount;
    /**
     * Null until setScore is called, including for rows made by createFrom, so callers of getScore
     * must handle null.
     */
    private Score mScore;
    private int mUnreadMeaageCount;
    private String mTid;
    private String mType;//"1",1:1聊    "2",多聊天
    /**
     * The getter returns the stored list itself, so changes made through it affect this row.
     */
    private List<FriendModel> participants;

    /**
     * Public and defaulting to UI_NORMAL, so rows built by createFrom are in normal mode until
     * changed.
     */
    public ViewMode mViewMode = ViewMode.UI_NORMAL;

    /**
     * Copies fields one by one from friendModel. uid, txid, txtime and otp are not copied and stay
     * 0 or null. The row-only fields such as mScore and mUpdated keep their defaults.
     */
    public static FriendListItemModel createFrom(FriendModel friendModel) {
        FriendListItemModel result = new FriendListItemModel();
        result.actiontype = friendModel.actiontype;
        result.changed = friendModel.changed;
        result.comment = friendModel.comment;
        result.frhist = friendModel.frhist;
        result.is_new_friend = friendModel.is_new_friend;
        result.local_nickname = friendModel.local_nickname;
        result.memberstatus = friendModel.memberstatus;
        result.nickname = friendModel.nickname;
        result.phonelist = friendModel.phonelist;

        result.photothumburl = friendModel.photothumburl;
        result.photourl = friendModel.photourl;
        result.portraitSize = friendModel.portraitSize;
        result.relation = friendModel.relation;
        result.ui_edit = friendModel.ui_edit;
        result.userkey = friendModel.userkey;
        result.versioncode = friendModel.versioncode;
        result.serviceuserid = friendModel.serviceuserid;
        return result;
    }

    public long getUpdated() {
        return mUpdated;
    }

    public void setUpdated(long updated) {
        mUpdated = updated;
    }

    public int getTotalMessageCount() {
        return mTotalMessageCount;
    }

    public void setTotalMessageCount(int totalMessageCount) {
        mTotalMessageCount = totalMessageCount;
    }

    public Score getScore() {
        return mScore;
    }

    public void setScore(Score score) {
        mScore = score;
    }
    public int getUnreadMeaageCount() {
        return mUnreadMeaageCount;
    }

    public void setUnreadMeaageCount(int unreadMeaageCount) {
        mUnreadMeaageCount = unreadMeaageCount;
    }

    public String getTid() {
        return mTid;
    }

    public void setTid(String tid) {
        mTid = tid;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public List<FriendModel> getParticipants() {
        return participants;
    }

    public void setParticipants(List<FriendModel> participants) {
        this.participants = participants;
    }
}
