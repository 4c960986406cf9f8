/*
 * Sends fashion reward shop requests. Each static helper builds a thread for one module path,
 * stores its arguments with addParam and starts it. run then picks the private method for that
 * path, which copies those parameters into the command map and posts it. Listing posts to the
 * plain URL and binds the reply to FashionRewardItemM. Buying and presenting post to the secure
 * URL with no result class.
 */
package jp.elbeza.pocketcolony.service.fashionrewarditem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.service.PocketColonyThread;

public class FashionRewardItemThread extends PocketColonyThread {
    /**
     * These paths serve both as the request module and as the keys that run compares against, so
     * each must match exactly.
     */
    public static final String MODULE_ITEMLIST = "/rpc/fashionrewarditem/shop/itemlist";
    public static final String MODULE_BUY = "/rpc/fashionrewarditem/shop/buy";
    public static final String MODULE_PRESENT = "/rpc/fashionrewarditem/shop/dopresent";


    /**
     * アイテムリストでアイテムを指定してプレゼントの種別
     */
    public enum PresentType {
        // アイテム屋: 自分の持っているアイテム
        MY_ITEM("M"),
        // アイテム屋: 購入してプレゼント
        BUY_AND_PRESENT("B"),
        // 実のなる木へのプレゼント
        TREE("T"),
        // 植物へのプレゼント
        PLANT("P"),
        // 料理へのプレゼント
        COOK("C");

        /**
         * The short code placed in the presenttype request field. Within this class, only
         * doPresent uses this enum, and it always sends BUY_AND_PRESENT.
         */
        private String mValue;

        PresentType(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * プレゼント可能アイテムIDの種別
     */
    public enum ItemKind {
        // 持ち物
        USER_ITEM("U"),
        // 惑星
        PLANET("P"),
        // 部屋
        ROOM("R"),
        // 料理
        DISH_FOOD("F"),
        // 食材
        FOOD_INGREDIENT("I"),
        // アイコン
        FACE_ITEM("FP");

        /**
         * doPresent takes itemKind as a plain String, so callers pass getValue(), for example "FP"
         * for FACE_ITEM, rather than the enum itself.
         */
        private String mValue;

        ItemKind(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * This constructor sets no completeListener, so the caller must add parameters and start the
     * thread itself.
     */
    public FashionRewardItemThread(final String module) {
        moduleName = module;
    }

    private FashionRewardItemThread(final String module, final PocketColonyCompleteListener listener) {
        moduleName = module;
        completeListener = listener;
    }

    @Override
    public void run() {
        // Comparing from the constant side means a null moduleName just falls through. An unknown
        // module does nothing, and no request is posted.
        if (MODULE_ITEMLIST.equals(moduleName)) {
            itemList();
        } else if (MODULE_BUY.equals(moduleName)) {
            buy();
        } else if (MODULE_PRESENT.equals(moduleName)) {
            present();
        }
    }

    /**
     * プレゼント
     *
     * @param itemNoList  プレゼントするアイテムIDリスト
     * @param itemKind    プレゼントするアイテムIDリストの種類
     * @param targetmid   送り先のmid
     * @param message     プレゼントメッセージ
     * @param listener    リスナー
     */
    @SuppressWarnings({"unchecked", "unused"})
    public static void doPresent(List<Integer> itemNoList, String itemKind, int targetmid,
                                 String message, PocketColonyCompleteListener listener) {
        FashionRewardItemThread thread = new FashionRewardItemThread(MODULE_PRESENT, listener);
        // The present type is fixed here, so every call to doPresent is sent as buy-and-present
        // whatever the caller intends.
        thread.addParam("presenttype", PresentType.BUY_AND_PRESENT.getValue());
        thread.addParam("itemnolist", itemNoList);
        thread.addParam("itemkind", itemKind);
        thread.addParam("targetmid", targetmid);
        thread.addParam("message", message);
        thread.start();
    }


    /**
     * FashionRewardItem list
     *
     * @param rowno    現在のリスト件数
     * @param rowcnt   取得する件数
     * @param order    並び順
     * @param listener リスナー
     */
    public static void getItemList(long rowno, int rowcnt, final String order, PocketColonyCompleteListener listener) {
        // rowno is the number of items already listed and rowcnt is the page size. Both are passed
        // through to the server unchanged, with no check on their range.
        FashionRewardItemThread thread = new FashionRewardItemThread(MODULE_ITEMLIST, listener);
        thread.addParam("rowno", rowno);
        thread.addParam("rowcnt", rowcnt);
        thread.addParam("order", order);
        thread.start();
    }

    /**
     * FashionRewardItem buy
     *
     * @param itemNoList アイテムのリスト
     * @param listener   リスナー
     */
    public static void doBuy(ArrayList<Integer> itemNoList, PocketColonyCompleteListener listener) {
        FashionRewardItemThread thread = new FashionRewardItemThread(MODULE_BUY, listener);
        thread.addParam("itemnolist", itemNoList);
        thread.start();
    }

    /**
     * FashionRewardItemList取得
     */
    private void itemList() {
        // Only keys copied here are sent, so a parameter added with addParam but not copied into
        // the command map never reaches the server.
        Map<String, Object> commandMap = super.getCommandMap();
        commandMap.put("rowno", parameter.get("rowno")); // 現在のリスト件数
        commandMap.put("rowcnt", parameter.get("rowcnt")); // 取得する件数
        commandMap.put("order", parameter.get("order")); // 並び順
        postRpcData(super.getUrl(), commandMap, FashionRewardItemM.class);
    }

    /**
     * FashionRewardItem 購入
     */
    private void buy() {
        Map<String, Object> commandMap = super.getCommandMap();
        commandMap.put("itemnolist", parameter.get("itemnolist")); // ショップの list で取得したアイテムNo
        // The item numbers should be those returned by the shop list. A null result class means no
        // model is bound from the reply.
        postRpcData(super.getSecureUrl(), commandMap, null);
    }

    /**
     * FashionRewardItem プレゼント
     */
    private void present() {
        Map<String, Object> commandMap = super.getCommandMap();
        // Five parameters are copied, matching the five that doPresent adds, so a new argument
        // needs both an addParam call and a put here.
        commandMap.put("itemnolist", parameter.get("itemnolist"));
        commandMap.put("presenttype", parameter.get("presenttype")); // プレゼント種別
        commandMap.put("itemkind", parameter.get("itemkind")); // プレゼントするアイテムIDリストの種類
        commandMap.put("targetmid", parameter.get("targetmid")); // プレゼントするユーザのMID
        commandMap.put("message", parameter.get("message")); // メッセージ
        postRpcData(super.getSecureUrl(), commandMap, null);
    }
}
