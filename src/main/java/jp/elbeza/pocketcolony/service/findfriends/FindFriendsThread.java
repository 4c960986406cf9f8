/*
 * Runs the friend-finding requests: looking a user up from a QR code, registering a passing-by
 * position, and fetching nearby users. Each static helper builds a thread with a module path and a
 * listener, stores its arguments and starts it. run calls the base run first, then switches on the
 * path to a method that copies the parameters and posts to the plain URL. Each reply is bound to
 * FindFriendsM, GeoSendM or GeoNearM. The constructor and the module paths are private, so threads
 * can only come from these helpers.
 */
package jp.elbeza.pocketcolony.service.findfriends;

import java.util.Map;

import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.service.PocketColonyThread;

public class FindFriendsThread extends PocketColonyThread {
    private static final String TAG = FindFriendsThread.class.getSimpleName();
    private static final String MODULE_SEARCH_BY_QR_CODE = "/rpc/findfriends/searchbyqrcode";
    private static final String MODULE_GEO_SEND = "/rpc/findfriends/geo/send";
    private static final String MODULE_GEO_NEAR = "/rpc/findfriends/geo/near";

    /**
     * QRコード読み込み
     *
     * @param encMid   暗号化したMID
     * @param key      キー
     * @param listener リスナー
     */
    public static void searchByQrCode(String encMid, String key, PocketColonyListener listener) {
        // This call compiles only because a PocketColonyListener can be passed where the
        // constructor expects a PocketColonyCompleteListener. The request keys are enc and rkey,
        // not the parameter names.
        FindFriendsThread thread = new FindFriendsThread(MODULE_SEARCH_BY_QR_CODE, listener);
        thread.addParam("enc", encMid);
        thread.addParam("rkey", key);
        thread.start();
    }

    /**
     * すれ違い登録
     *
     * @param mid      MID
     * @param geoid    拡張のテーブルのid
     * @param x        x座標
     * @param y        y座標
     * @param listener リスナー
     */
    @SuppressWarnings("unchecked")
    public static void geoSend(int mid, String geoid, double x, double y, PocketColonyCompleteListener listener) {
        FindFriendsThread thread = new FindFriendsThread(MODULE_GEO_SEND, listener);
        thread.addParam("mid", mid);
        thread.addParam("geoid", geoid);
        thread.addParam("x", x);
        thread.addParam("y", y);
        thread.start();
    }

    /**
     * すれ違い数取得
     *
     * @param geoid    拡張のテーブルのid
     * @param x        x座標
     * @param y        y座標
     * @param listener リスナー
     */
    @SuppressWarnings("unused")
    public static void geoNear(String geoid, double x, double y, PocketColonyCompleteListener listener) {
        FindFriendsThread thread = new FindFriendsThread(MODULE_GEO_NEAR, listener);
        thread.addParam("geoid", geoid);
        thread.addParam("x", x);
        thread.addParam("y", y);
        thread.start();
    }

    /**
     * Every caller passes one of the three private module constants, so moduleName is never null
     * and always matches a case in run.
     */
    private FindFriendsThread(String moduleName, PocketColonyCompleteListener listener) {
        this.moduleName = moduleName;
        this.completeListener = listener;
    }

    @Override
    public void run() {
        super.run();

        // A String switch would throw NullPointerException on a null moduleName. Any other value
        // matches no case, so nothing is posted.
        switch (moduleName) {
            case MODULE_SEARCH_BY_QR_CODE:
                execSearchByQrCode();
                break;
            case MODULE_GEO_SEND:
                execGeoSend();
                break;
            case MODULE_GEO_NEAR:
                execGeoNear();
                break;
        }
    }

    private void execSearchByQrCode() {
        Map<String, Object> commandMap = getCommandMap();
        commandMap.put("enc", parameter.get("enc"));// 暗号化したMID
        commandMap.put("rkey", parameter.get("rkey"));// キー
        postRpcData(getUrl(), commandMap, FindFriendsM.class);
    }

    private void execGeoSend() {
        Map<String, Object> commandMap = getCommandMap();
        commandMap.put("geoid", parameter.get("geoid"));// 拡張のテーブルのid
        // x and y are sent as the doubles the caller gave, with no rounding or range check.
        commandMap.put("x", parameter.get("x"));
        commandMap.put("y", parameter.get("y"));
        // The geo send reply is bound to GeoSendM, which carries a geoid.
        postRpcData(getUrl(), commandMap, GeoSendM.class);
    }

    private void execGeoNear() {
        Map<String, Object> commandMap = getCommandMap();
        commandMap.put("geoid", parameter.get("geoid"));// 拡張のテーブルのid
        commandMap.put("x", parameter.get("x"));
        commandMap.put("y", parameter.get("y"));
        // The geo near reply is bound to GeoNearM, a list of the same FindFriendItemM entries the
        // QR search returns.
        postRpcData(getUrl(), commandMap, GeoNearM.class);
    }
}
