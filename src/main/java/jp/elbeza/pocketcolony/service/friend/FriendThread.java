/*
 * Sends friend-related RPC calls on a background thread. A static helper such as follow or
 * searchFriend builds a FriendThread for one module path, stores its arguments with addParam and
 * calls start. run then matches moduleName against the module constants and calls one method. That
 * method copies the expected keys from parameter into the map from getCommandMap and posts it to
 * getUrl through postRpcData. Some methods pass a result class to postRpcData and others do not,
 * and follow and unfollow also read the raw response to update friend status through CocoDirector.
 */
package jp.elbeza.pocketcolony.service.friend;

import java.util.Map;

import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.service.PocketColonyThread;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendThread extends PocketColonyThread {
    /**
     * Module paths double as dispatch keys: run compares moduleName to each with equals, so a path
     * that matches none of them runs no request method after super.run().
     */
    public static final String MODULE_FRIEND_SEARCH = "/rpc/friend/searchfriend";
    /**
     * Private, unlike the other paths, so code outside this class cannot name it and goes through
     * request instead.
     */
    private static final String MODULE_FRIEND_REQUEST = "/rpc/friend/request";
    public static final String MODULE_FRIEND_AUTOREQUEST = "/rpc/friend/autofriendrequest";
    public static final String MODULE_FRIEND_FOLLOW = "/rpc/friend/follow";
    public static final String MODULE_FRIEND_UNFOLLOW = "/rpc/friend/unfollow";
    /**
     * Suspend, list, search-user, recommend, ranking, search-by-string, fav-level and social-talk
     * modules have no static helper here. To use them, construct the thread with the path and add
     * the keys the matching method reads before calling start.
     */
    public static final String MODULE_FRIEND_SUSPEND = "/rpc/friend/suspend";
    public static final String MODULE_FRIEND_LIST = "/rpc/friend/list";
    public static final String MODULE_FRIEND_SEARCHUSER = "/rpc/friend/searchuser";
    public static final String MODULE_FRIEND_RECOMMEND = "/rpc/friend/recommenduser";
    public static final String MODULE_FRIEND_RANKING_LIST = "/rpc/friend/ranking/list";
    public static final String MODULE_FRIEND_RANKING_CHECKLASTWEEK = "/rpc/friend/ranking/checklastweek";
    public static final String MODULE_FRIEND_SEARCH_STR = "/rpc/friend/searchuserbystr";
    public static final String MODULE_FRIEND_COLOCHARACTER_LIST = "/rpc/friend/colocharacter/list";
    public static final String MODULE_FRIEND_COLOCHARACTER_REQUEST = "/rpc/friend/colocharacter/request";
    public static final String MODULE_SET_FAV_LEVEL = "/rpc/friend/fav";
    public static final String MODULE_SOCIAL_TALK_FRIENDLIST = "/rpc/social/talk/friend/list";
    public static final String MODULE_SOCIAL_TALK_AUTH_CREATE = "/rpc/poketalk/auth/create";

    /**
     * After a non-empty reply, execToCmsg uses the same frienduserid value stored here to update
     * friend status locally.
     */
    public static void unFollow(int mid, PocketColonyCompleteListener listener) {
        FriendThread thread = new FriendThread(MODULE_FRIEND_UNFOLLOW, listener);
        thread.addParam("frienduserid", mid);
        thread.start();
    }

    /**
     * Same flow as unFollow under the follow path, so execToCmsg sees the follow module name
     * instead.
     */
    public static void follow(int mid, PocketColonyCompleteListener listener) {
        FriendThread thread = new FriendThread(MODULE_FRIEND_FOLLOW, listener);
        thread.addParam("frienduserid", mid);
        thread.start();
    }

    /**
     * order must be non-null since both of its fields are read. ORDER_CRITERIA holds ready-made
     * pairs: ORDER_CRITERIA[1] sends orderby "updatetime" and order "desc". rowcount and rowno are
     * passed through unchanged.
     */
    public static void searchFriend(String search_word, int rowcount, long rowno,
                                    OrderStringPair order, PocketColonyCompleteListener listener) {
        FriendThread thread = new FriendThread(MODULE_FRIEND_SEARCH, listener);
        thread.addParam("search_word", search_word);
        thread.addParam("rowcnt", rowcount);
        thread.addParam("rowno", rowno);
        thread.addParam("orderby", order.orderby);
        thread.addParam("order", order.order);
        thread.start();
    }

    /**
     * Posts through the two-argument postRpcData, unlike the search and list calls, which pass
     * FriendM.class as a result type.
     */
    public static void request(int targetmid, String value, int fromValue,
                               PocketColonyCompleteListener listener) {
        FriendThread thread = new FriendThread(MODULE_FRIEND_REQUEST, listener);
        thread.addParam("frienduserid", targetmid);
        thread.addParam("message", value);
        thread.addParam("from", fromValue);
        thread.start();
    }

    /**
     * The reply is posted with FriendRequestWithMyCodeM.class rather than FriendM.class.
     */
    public static void requestWithMycode(String invitationCode, String path,
                                         PocketColonyCompleteListener listener) {
        FriendThread thread = new FriendThread(MODULE_FRIEND_AUTOREQUEST, listener);
        thread.addParam("invitationcode", invitationCode);
        thread.addParam("path", path);
        thread.start();
    }

    /**
     * Takes no arguments: friendNpcList sends only the base command map.
     */
    public static void npcList(PocketColonyCompleteListener listener) {
        FriendThread npc = new FriendThread(MODULE_FRIEND_COLOCHARACTER_LIST, listener);
        npc.start();
    }

    public static void requestFriendAsNpc(int mid, PocketColonyCompleteListener listener) {
        FriendThread thread = new FriendThread(MODULE_FRIEND_COLOCHARACTER_REQUEST, listener);
        thread.addParam("frienduserid", mid);
        thread.start();
    }

    /**
     * moduleName picks the branch run takes. A null rpc would make run throw at moduleName.equals,
     * because run reads it right after super.run().
     */
    public FriendThread(String rpc, PocketColonyCompleteListener listener) {
        super();
        this.moduleName = rpc;
        this.completeListener = listener;
    }

    /**
     * Passes a null listener through the main constructor.
     */
    public FriendThread(String rpc) {
        this(rpc, null);
    }

    /**
     * The base class's run executes first. The if-else chain then stops at the first equal path,
     * so at most one request method runs per thread.
     */
    public void run() {
        super.run();

        if (moduleName.equals(MODULE_FRIEND_SEARCH)) {
            execSesarchFriend();

        } else if (moduleName.equals(MODULE_FRIEND_REQUEST)) {
            friendRequest();

        } else if (moduleName.equals(MODULE_FRIEND_AUTOREQUEST)) {
            friendAutoRequest();

        } else if (moduleName.equals(MODULE_FRIEND_FOLLOW)) {
            friendFollow();

        } else if (moduleName.equals(MODULE_FRIEND_UNFOLLOW)) {
            execUnfollow();

        } else if (moduleName.equals(MODULE_FRIEND_SUSPEND)) {
            friendSuspend();

        } else if (moduleName.equals(MODULE_FRIEND_LIST)) {
            friendList();

        } else if (moduleName.equals(MODULE_FRIEND_SEARCHUSER)) {
            friendSearchUser();

        } else if (moduleName.equals(MODULE_FRIEND_RECOMMEND)) {
            friendRecommend();

        } else if (moduleName.equals(MODULE_FRIEND_RANKING_LIST)) {
            friendRankingList();
        } else if (moduleName.equals(MODULE_FRIEND_RANKING_CHECKLASTWEEK)) {
            friendChecklastWeek();

        } else if (moduleName.equals(MODULE_FRIEND_SEARCH_STR)) {
            friendSearchStr();

        } else if (moduleName.equals(MODULE_FRIEND_COLOCHARACTER_LIST)) {
            friendNpcList();

        } else if (moduleName.equals(MODULE_FRIEND_COLOCHARACTER_REQUEST)) {
            friendNpcRequest();
        } else if (moduleName.equals(MODULE_SET_FAV_LEVEL)) {
            setFavLevel();
        } else if (moduleName.equals(MODULE_SOCIAL_TALK_FRIENDLIST)) {
            getSocialTalkFriendlist();
        } else if (moduleName.equals(MODULE_SOCIAL_TALK_AUTH_CREATE)) {
            getSocialTalkAuthCreate();
        }
    }

    /**
     * Copies the five keys searchFriend stores and posts them with FriendM.class as the result
     * type.
     */
    public void execSesarchFriend() {

        Map<String, Object> data = getCommandMap();
        data.put("orderby", parameter.get("orderby"));
        data.put("rowcnt", parameter.get("rowcnt"));
        data.put("rowno", parameter.get("rowno"));
        data.put("order", parameter.get("order"));
        data.put("search_word", parameter.get("search_word"));
        this.postRpcData(this.getUrl(), data, FriendM.class);
    }

    public void friendRequest() {
        Map<String, Object> data = getCommandMap();
        data.put("frienduserid", parameter.get("frienduserid"));
        data.put("message", parameter.get("message"));

        this.postRpcData(this.getUrl(), data);
    }

    public void friendAutoRequest() {
        Map<String, Object> data = getCommandMap();
        data.put("invitationcode", parameter.get("invitationcode"));
        data.put("path", parameter.get("path"));
        this.postRpcData(this.getUrl(), data, FriendRequestWithMyCodeM.class);
    }

    /**
     * Keeps the raw response so execToCmsg can inspect it; a null or empty response skips the
     * local status update.
     */
    public void friendFollow() {
        Map<String, Object> data = getCommandMap();
        data.put("frienduserid", parameter.get("frienduserid"));

        String response = this.postRpcData(this.getUrl(), data);
        if (response != null && response.length() > 0) {
            this.execToCmsg(response);
        }

    }


    /**
     * Mirrors friendFollow under the unfollow path; execToCmsg gets moduleName so it can tell the
     * two apart.
     */
    public void execUnfollow() {
        Map<String, Object> data = getCommandMap();
        data.put("frienduserid", parameter.get("frienduserid"));

        String response = this.postRpcData(this.getUrl(), data);
        if (response != null && response.length() > 0) {
            this.execToCmsg(response);
        }

    }


    /**
     * The cast needs frienduserid stored as an Integer; a missing key fails when unboxed. The
     * update happens only when mid is positive, the body parses as JSON, and it holds success
     * true. For example, {"success":true} for mid 42 calls pokeModifyFriendStatusByMid(42,
     * moduleName), while {"success":false} or a body without success does nothing.
     */
    private void execToCmsg(String str) {
        // cmsg 동기화.
        int mid = (Integer) parameter.get("frienduserid");
        if (mid > 0 && (str != null && str.length() > 0)) {
            DebugManager.printLog("cmsg debug", "exeDoBlock : " + str);
            try {
                JSONObject json = new JSONObject(str);
                // Checking has first stops a reply without success from throwing in getBoolean. A
                // success value that is not a boolean still throws and lands in the catch.
                if (json.has("success")) {
                    boolean result = json.getBoolean("success");
                    if (result) {
                        DebugManager.printLog("cmsg debug",
                                "this.moduleName" + moduleName + ". result bool : " +
                                        result + ". mid : " + mid);
                        // moduleName goes along so the receiver can tell follow from unfollow for
                        // the same mid.
                        CocoDirector.getInstance()
                                .pokeModifyFriendStatusByMid(mid, moduleName);
                    }
                }
            } catch (JSONException e) {
                DebugManager.printLog("-------exeption : " + e.getStackTrace() + " ------");
            }
        }
    }


    /**
     * Sends only frienduserid, which no helper in this class stores for this path, so the caller
     * must add it.
     */
    public void friendSuspend() {
        Map<String, Object> data = getCommandMap();
        data.put("frienduserid", parameter.get("frienduserid"));

        this.postRpcData(this.getUrl(), data);
    }

    /**
     * Reads status, rowcnt and rowno, none of which a helper here stores, so the caller adds them
     * before start.
     */
    public void friendList() {
        Map<String, Object> data = getCommandMap();

        data.put("status", parameter.get("status"));
        data.put("rowcnt", parameter.get("rowcnt"));
        data.put("rowno", parameter.get("rowno"));

        this.postRpcData(this.getUrl(), data, FriendM.class);

    }

    /**
     * Same keys as friendSearchStr plus search_type; neither sends orderby.
     */
    public void friendSearchUser() {
        Map<String, Object> data = getCommandMap();

        data.put("rowcnt", parameter.get("rowcnt"));
        data.put("rowno", parameter.get("rowno"));
        data.put("order", parameter.get("order"));
        data.put("search_word", parameter.get("search_word"));
        data.put("search_type", parameter.get("search_type"));
        this.postRpcData(this.getUrl(), data, FriendM.class);
    }

    /**
     * Only rowcnt is forwarded beyond the base command map.
     */
    public void friendRecommend() {
        Map<String, Object> data = getCommandMap();

        data.put("rowcnt", parameter.get("rowcnt"));
        this.postRpcData(this.getUrl(), data, FriendM.class);
    }

    /**
     * Forwards rowno, rowcnt and order, the same trio as the search calls but without a search
     * word.
     */
    public void friendRankingList() {
        Map<String, Object> data = getCommandMap();

        data.put("rowno", parameter.get("rowno"));
        data.put("rowcnt", parameter.get("rowcnt"));
        data.put("order", parameter.get("order"));
        this.postRpcData(this.getUrl(), data, FriendM.class);
    }

    /**
     * Carries no module-specific keys; the posted map holds only what getCommandMap supplies.
     */
    public void friendChecklastWeek() {
        Map<String, Object> data = getCommandMap();
        this.postRpcData(this.getUrl(), data, FriendM.class);
    }

    public void friendSearchStr() {
        Map<String, Object> data = getCommandMap();

        data.put("rowcnt", parameter.get("rowcnt"));
        data.put("rowno", parameter.get("rowno"));
        data.put("order", parameter.get("order"));
        data.put("search_word", parameter.get("search_word"));
        this.postRpcData(this.getUrl(), data, FriendM.class);
    }

    public void friendNpcList() {
        Map<String, Object> data = getCommandMap();
        this.postRpcData(this.getUrl(), data, FriendM.class);
    }

    /**
     * Posted without a result class, unlike friendNpcList, which parses FriendM.
     */
    public void friendNpcRequest() {
        Map<String, Object> data = getCommandMap();
        data.put("frienduserid", parameter.get("frienduserid"));

        this.postRpcData(this.getUrl(), data);
    }

    /**
     * Uses the key targetmid rather than the frienduserid key used by the other per-friend calls.
     */
    public void setFavLevel() {
        Map<String, Object> data = getCommandMap();
        data.put("targetmid", parameter.get("targetmid"));
        data.put("level", parameter.get("level"));

        this.postRpcData(this.getUrl(), data);
    }

    /**
     * lastut is forwarded as stored, and the result type is FriendSocialM.FriendSocialInfo, not
     * FriendM.
     */
    public void getSocialTalkFriendlist() {
        Map<String, Object> data = getCommandMap();
        data.put("lastut", parameter.get("lastut"));
        this.postRpcData(this.getUrl(), data, FriendSocialM.FriendSocialInfo.class);
    }

    /**
     * Sends only the base command map and expects FriendSocialM.ServiceTokenInfo back.
     */
    public void getSocialTalkAuthCreate() {
        Map<String, Object> data = getCommandMap();
        this.postRpcData(this.getUrl(), data, FriendSocialM.ServiceTokenInfo.class);
    }

    /**
     * Ten preset sort pairs for searchFriend; one index picks both field and direction. For
     * example, index 4 is level desc and index 5 is level asc.
     */
    public static final OrderStringPair[] ORDER_CRITERIA = {
            new OrderStringPair("colonianName", "asc"),
            new OrderStringPair("updatetime", "desc"),
            new OrderStringPair("updatetime", "asc"), new OrderStringPair("starSignid", "asc"),
            new OrderStringPair("level", "desc"), new OrderStringPair("level", "asc"),
            new OrderStringPair("logintime", "desc"), new OrderStringPair("harvest", "asc"),
            new OrderStringPair("visited", "asc"), new OrderStringPair("favlevel", "asc")
    };

    /**
     * Holds the orderby field name and the order direction string that searchFriend sends as-is.
     */
    public static class OrderStringPair {
        public String orderby;
        public String order;

        public OrderStringPair(String by, String ord) {
            orderby = by;
            order = ord;
        }
    }
}
