/*
 * Runs the lucky bag RPCs, each on its own thread. Each static entry point creates a thread for
 * one module path and listener, adds bagid when the call needs it, and starts the thread. run maps
 * the path to an action code and calls the matching exec method. That method copies bagid into the
 * inherited command map where needed and posts it with the result class for that call.
 */
package jp.elbeza.pocketcolony.service.luckybag;

import java.util.Map;

import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.service.PocketColonyThread;
import jp.elbeza.pocketcolony.service.gacha.GachaM;

public class LuckyBagThread extends PocketColonyThread {

    private final static String TAG = LuckyBagThread.class.getSimpleName();

    private final static String MODULE_BUY = "/rpc/luckybag/buy";
    private final static String MODULE_LIST = "/rpc/luckybag/list";
    private final static String MODULE_COLLECTION = "/rpc/luckybag/collection";
    private final static String MODULE_CNT = "/rpc/luckybag/cnt";

    public static void buy(int bagid, PocketColonyListener completeListener) {
        LuckyBagThread mThread = new LuckyBagThread(MODULE_BUY, completeListener);
        mThread.addParam("bagid", bagid);
        mThread.start();
    }

    public static void list(PocketColonyListener completeListener) {
        LuckyBagThread mThread = new LuckyBagThread(MODULE_LIST, completeListener);
        mThread.start();
    }

    public static void collection(int bagid, PocketColonyListener completeListener) {
        LuckyBagThread mThread = new LuckyBagThread(MODULE_COLLECTION, completeListener);
        mThread.addParam("bagid", bagid);
        mThread.start();
    }

    public static void count(int bagid, PocketColonyListener completeListener) {
        LuckyBagThread mThread = new LuckyBagThread(MODULE_CNT, completeListener);
        mThread.addParam("bagid", bagid);
        mThread.start();
    }

    /**
     * Private, so threads are created only through the four static entry points, and each one
     * passes one of the path constants.
     */
    private LuckyBagThread(String moduleName, PocketColonyListener completeLitener) {
        this.moduleName = moduleName;
        this.completeListener = completeLitener;
    }

    @Override
    public void run() {
        super.run();

        int actionCode;
        // A switch on a String throws on null, but moduleName is always one of the constants here
        // because the constructor is private.
        switch (this.moduleName) {
            case MODULE_BUY:
                actionCode = 0x00;
                break;
            case MODULE_LIST:
                actionCode = 0x01;
                break;
            case MODULE_CNT:
                actionCode = 0x02;
                break;
            case MODULE_COLLECTION:
                actionCode = 0x03;
                break;
            // An unknown path gets -1, which no case below matches, so nothing is posted.
            default:
                actionCode = -1;
                break;
        }

        switch (actionCode) {
            case 0x00:
                execBuy();
                break;
            case 0x01:
                execList();
                break;
            case 0x02:
                execCount();
                break;
            case 0x03:
                execCollection();
                break;
        }
    }

    private void execBuy() {
        Map<String, Object> paramMap = super.getCommandMap();

        // bagid was stored by buy through addParam and is read back here from the inherited
        // parameter map.
        paramMap.put("bagid", parameter.get("bagid"));

        super.postRpcData(super.getUrl(), paramMap, LuckyBagM.BuyResultData.class);
    }

    private void execList() {
        Map<String, Object> paramMap = super.getCommandMap();
        // The list call sends only the command map, with no extra keys.
        super.postRpcData(super.getUrl(), paramMap, LuckyBagM.ListResultData.class);
    }

    private void execCount() {
        Map<String, Object> paramMap = super.getCommandMap();

        paramMap.put("bagid", parameter.get("bagid"));

        super.postRpcData(super.getUrl(), paramMap, LuckyBagM.CountResultData.class);
    }

    private void execCollection() {
        Map<String, Object> paramMap = super.getCommandMap();
        paramMap.put("bagid", parameter.get("bagid"));

        // The collection response is bound to the gacha model GachaM.CollectionResultData, not to
        // a lucky bag model.
        super.postRpcData(super.getUrl(), paramMap, GachaM.CollectionResultData.class);
    }

}
