/*
 * One user entry in friend search results. It holds the member id, nickname, the user's
 * relationship to the current user as a status string, a user code and profile text, plus a
 * toString for logging.
 */
package jp.elbeza.pocketcolony.service.findfriends;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

public class FindFriendItemM extends ColonyBindResultModel {
    private static final long serialVersionUID = 1L;
    private static final String TAG = FindFriendItemM.class.getSimpleName();

    /**
     * These are the strings that friendstatus is expected to hold. Comparisons against them must
     * match each string exactly, including its spelling.
     */
    public static final String FRIEND_STATUS_NONE = "none"; // 非フレンド
    public static final String FRIEND_STATUS_MINE = "mine"; // 自分
    public static final String FRIEND_STATUS_FOLLOWER = "follower"; // 自分をフォローしてくれている
    public static final String FRIEND_STATUS_FOLLOW = "follow"; // 自分がフォローしている
    public static final String FRIEND_STATUS_FRIEND = "friend"; // 相互フォロー
    public static final String FRIEND_STATUS_SUSPEND = "susupend"; // 凍結中

    public int mid;
    public String nickname;
    public String friendstatus;
    public String mycode;
    public String profile;

    @Override
    public String toString() {
        return "FindFriendsM [mid=" + mid + ", nickname=" + nickname
                + ", friendstatus=" + friendstatus + ", mycode=" + mycode
                + ", profile=" + profile + "]";
    }
}
