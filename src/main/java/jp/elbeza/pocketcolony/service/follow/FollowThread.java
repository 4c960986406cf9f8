/*
 * Background request thread for follow actions. A caller builds it with one of the module path
 * constants and an optional completion listener, puts targetmid into the inherited parameter map,
 * then starts it. run picks the action from moduleName, and execAddORRemoveFollow posts the module
 * name and the target to the URL from getUrl. Adding and removing send the same request body, and
 * only the module name tells them apart.
 */
package jp.elbeza.pocketcolony.service.follow;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.service.PocketColonyThread;

public class FollowThread extends PocketColonyThread {
    /** モジュール：フォロー追加 */
    public static final String MODULE_FOLLOW_ADDFOLLOW = "/rpc/follow/addfollow";

    /** モジュール：フォロー解除 */
    public static final String MODULE_FOLLOW_REMOVE = "/rpc/follow/removefollow";

    /** モジュール：フォローユーザー一覧取得 */
    public static final String MODULE_FOLLOW_FOLLOWLIST = "/rpc/follow/followlist";

    /** モジュール：フォロワーユーザー一覧取得 */
    public static final String MODULE_FOLLOW_FOLLOWERLIST = "/rpc/follow/followerlist";

    /**
     * @param moduleName  {@link FollowThread#MODULE_FOLLOW_ADDFOLLOW}等を指定する
     * @param completeListener  コンプリートリスナ
     */
    public FollowThread(String moduleName, PocketColonyCompleteListener completeListener) {
        this.moduleName = moduleName;
        this.completeListener = completeListener;
    }

    /**
     * @param moduleName  {@link FollowThread#MODULE_FOLLOW_ADDFOLLOW}等を指定する
     */
    public FollowThread(String moduleName) {
        this(moduleName, null);
    }

    @Override
    public void run() {
        // A switch on a String throws NullPointerException when moduleName is null. Only the add
        // and remove names lead to a post; any other name returns without a request.
        switch (moduleName) {
            case MODULE_FOLLOW_ADDFOLLOW:
            case MODULE_FOLLOW_REMOVE:{
                execAddORRemoveFollow();
            }
        }
    }

    /**
     * パラメータ targetmid：フォロー追加、フォロー解除したいユーザーのmid
     */
    public void execAddORRemoveFollow() {
        Map<String, Object> params = new HashMap<>();
        params.put("moduleName", moduleName);
        // targetmid is read from the inherited parameter map, so it has to be set before the
        // thread runs.
        params.put("targetmid", parameter.get("targetmid"));
        super.postRpcData(super.getUrl(), params);
    }
}
