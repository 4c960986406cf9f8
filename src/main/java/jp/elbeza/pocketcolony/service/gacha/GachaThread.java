/*
 * Builds and sends the gacha RPC requests. Each static method picks a module path, stores its
 * arguments with addParam and calls start(). run() then matches the path to an exec method, which
 * copies those parameters into the command map and calls postRpcData with a URL and a GachaM
 * result class. For buy, buy-with-ticket, list and collection, the main and NAGUSAME planet
 * ordinals use /rpc/gacha routes and every other planet uses /rpc/pet/gacha routes. Setting
 * popularityFlg switches the collection calls to the box routes.
 */
package jp.elbeza.pocketcolony.service.gacha;

import java.util.Map;

import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.service.PocketColonyThread;

/**
 * Each instance carries one RPC path in moduleName, and run() chooses its exec method by that
 * path. A request is sent only when the path passed to the constructor equals one of the constants
 * below.
 */
public class GachaThread extends PocketColonyThread {
    private static final String TAG = GachaThread.class.getSimpleName();

    /** チケットガチャ実行API */
    private static final String MODULE_BUY_WITH_TICKET = "/rpc/gacha/buywithticket";

    /** ガチャリスト一覧API */
    private static final String MODULE_LIST = "/rpc/gacha/list";

    /** コレクションリスト一覧API */
    private static final String MODULE_LIST_FOR_COLLECTION = "/rpc/gacha/listforcollection";

    /** コレクションリスト詳細API */
    private static final String MODULE_COLLECTION = "/rpc/gacha/collection";

    /** チケット取得API */
    private static final String MODULE_TICKET_CNT = "/rpc/gacha/ticketcnt";

    /** ガチャ実行API */
    private static final String MODULE_BUY = "/rpc/gacha/buy";

    /** ガチャチケット一覧取得API */
    private static final String MODULE_TICKET_LIST = "/rpc/gacha/ticketlist";

    /** チケットショップ一覧取得API */
    private static final String MODULE_TICKET_SHOP_LIST = "/rpc/gacha/gticketlist";

    /** 使用チケット一覧取得 */
    public static final String MODULE_USED_TICKET_LIST = "/rpc/gacha/usedticketlist";

    //ボックスガチャ
    private static final String MODULE_BOX_LIST = "/rpc/gacha/box/list";
    private static final String MODULE_BOX_ITEM_LIST = "/rpc/gacha/box/item/list";

    /**
     * Pet versions of the buy, list, collection and buy-with-ticket routes. They are chosen when
     * planetno is neither the main nor the NAGUSAME ordinal, and each shares a case in run() with
     * its non-pet twin, so one exec method builds the command map for both.
     */
    static private final String MODULE_BUY_WITH_TICKET_PET = "/rpc/pet/gacha/buywithticket";
    static private final String MODULE_LIST_PET = "/rpc/pet/gacha/list";
    static private final String MODULE_LIST_FOR_COLLECTION_PET = "/rpc/pet/gacha/listforcollection";
    static private final String MODULE_COLLECTION_PET = "/rpc/pet/gacha/collection";
    static private final String MODULE_BUY_PET = "/rpc/pet/gacha/buy";

    /**
     * ガチャチケット使用ガチャ実行
     */
    public static void buyWithTicket(int itemNo, int planetno, PocketColonyCompleteListener completeListener) {
        // メイン惑星・なぐさめ惑星以外はペット用API
        String module = (planetno == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_MAIN.ordinal() || planetno == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_NAGUSAME.ordinal())
                ? MODULE_BUY_WITH_TICKET : MODULE_BUY_WITH_TICKET_PET;
        // Example: a planetno equal to PLANET_TYPE_MAIN.ordinal() or
        // PLANET_TYPE_NAGUSAME.ordinal() posts to /rpc/gacha/buywithticket, and any other value
        // posts to /rpc/pet/gacha/buywithticket.
        GachaThread thread = new GachaThread(module, completeListener);
        // The keys given to addParam must match the keys execBuyWithTicket reads back with
        // parameter.get, or the value is not carried into the request.
        thread.addParam("itemno", itemNo);
        thread.addParam("planetno", planetno);
        // Nothing is returned to the caller; the only handle for the outcome is the
        // completeListener given to the thread at construction.
        thread.start();
    }

    /**
     * ガチャリストを取得
     */
    public static void list(int categoryId, int rowCnt, long rowNo, int planetNo, PocketColonyCompleteListener completeListener) {
        // Uses the same main/NAGUSAME test as buyWithTicket, so only those two planet ordinals use
        // /rpc/gacha/list.
        String module = (planetNo == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_MAIN.ordinal() || planetNo == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_NAGUSAME.ordinal())
                ? MODULE_LIST : MODULE_LIST_PET;
        GachaThread thread = new GachaThread(module, completeListener);
        thread.addParam("categoryid", categoryId);
        thread.addParam("rowcnt", rowCnt);
        thread.addParam("rowno", rowNo);
        thread.addParam("planetno", planetNo);
        thread.start();
    }

    /**
     * コレクションリストを取得
     */
    public static void listForCollection(int planetno, long rowNo, int rowCnt, boolean popularityFlg, PocketColonyCompleteListener completeListener) {
        String module;
        // popularityFlg takes precedence over planetno. When it is set, the box list route is used
        // for every planet, and planetno is still added below even though execBoxGachaList copies
        // only rowno and rowcnt.
        if (popularityFlg) {
            module = MODULE_BOX_LIST;
        } else {
            module = (planetno == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_MAIN.ordinal() || planetno == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_NAGUSAME.ordinal())
                    ? MODULE_LIST_FOR_COLLECTION : MODULE_LIST_FOR_COLLECTION_PET;
        }
        GachaThread thread = new GachaThread(module, completeListener);
        thread.addParam("planetno", planetno);
        thread.addParam("rowno", rowNo);
        thread.addParam("rowcnt", rowCnt);
        thread.start();
    }

    /**
     * コレクション詳細を取得
     */
    public static void collection(int itemNo, int ownermid, int planetno, boolean popularityFlg, PocketColonyCompleteListener completeListener) {
        String module;
        // When popularityFlg is set, the box item list route is used whatever the planet is, and
        // that route's exec method reads only the id parameter.
        if (popularityFlg) {
            module = MODULE_BOX_ITEM_LIST;
        } else {
            module = (planetno == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_MAIN.ordinal() || planetno == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_NAGUSAME.ordinal())
                    ? MODULE_COLLECTION : MODULE_COLLECTION_PET;
        }
        GachaThread thread = new GachaThread(module, completeListener);
        thread.addParam("itemno", itemNo);
        thread.addParam("ownermid", ownermid);
        thread.addParam("planetno", planetno);
        // itemNo is stored twice because execCollection reads it as itemno while
        // execBoxGachaItemList reads it as id. That lets this one setup serve both routes.
        thread.addParam("id", itemNo);
        thread.start();
    }

    /**
     * ガチャチケットの枚数を取得
     */
    public static void ticketCnt(PocketColonyCompleteListener completeListener) {
        // No parameters are added here, so execTicketCnt posts the command map from getCommandMap
        // with nothing put into it.
        GachaThread thread = new GachaThread(MODULE_TICKET_CNT, completeListener);
        thread.start();
    }

    /**
     * コインを使ったガチャ実行
     */
    public static void buy(int itemNo, int price, int planetno, PocketColonyCompleteListener completeListener) {
        // The same planet test selects /rpc/gacha/buy or /rpc/pet/gacha/buy. price is forwarded
        // unchanged to execBuy.
        String module = (planetno == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_MAIN.ordinal() || planetno == PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_NAGUSAME.ordinal())
                ? MODULE_BUY : MODULE_BUY_PET;
        GachaThread thread = new GachaThread(module, completeListener);
        thread.addParam("itemno", itemNo);
        thread.addParam("price", price);
        thread.addParam("planetno", planetno);
        thread.start();
    }

    /**
     * ガチャチケット一覧取得
     */
    public static void ticketList(int rowCnt, long rowNo, int optionNo, long browNo, int browCnt, PocketColonyCompleteListener completeListener) {
        // The argument order is rowCnt, rowNo, optionNo, browNo, browCnt. Only the keys matter to
        // execTicketList, not the order of the addParam calls.
        GachaThread thread = new GachaThread(MODULE_TICKET_LIST, completeListener);
        thread.addParam("rowcnt", rowCnt);
        thread.addParam("rowno", rowNo);
        thread.addParam("browno", browNo);
        thread.addParam("optionno", optionNo);
        thread.addParam("browcnt", browCnt);
        // Here the planet number is not an argument. It is the ordinal of the planet type held by
        // the PocketColonyDirector singleton, read when this method runs and before the thread
        // starts.
        thread.addParam("planetno", PocketColonyDirector.getInstance().getPlanetType().ordinal());
        thread.start();
    }

    /**
     * ガチャチケットショップ一覧取得
     */
    public static void ticketShopList(boolean campaignyn, int collaboschId, PocketColonyCompleteListener completeListener) {
        GachaThread thread = new GachaThread(MODULE_TICKET_SHOP_LIST, completeListener);
        thread.addParam("campaignyn", campaignyn);
        thread.addParam("collaboschid", collaboschId);
        thread.start();
    }

    /**
     * Protected, so callers outside this package and its subclasses go through the static methods,
     * which also add the parameters each route's exec method reads.
     */
    protected GachaThread(final String moduleName, final PocketColonyCompleteListener completeListener) {
        this.moduleName = moduleName;
        this.completeListener = completeListener;
    }

    /**
     * This constructor takes no listener. It is the only way shown to target
     * MODULE_USED_TICKET_LIST, which has no static method; for that route, execUsedTicketList
     * reads rowcnt, rowno, optionno and planetno.
     */
    public GachaThread(String moduleName) {
        this.moduleName = moduleName;
    }

    @Override
    public void run() {
        super.run();
        // A switch on a String throws NullPointerException when moduleName is null. A non-null
        // path with no case falls to default and sends nothing.
        switch (this.moduleName) {
            case MODULE_BUY_WITH_TICKET:
            case MODULE_BUY_WITH_TICKET_PET://チケットガチャ実行
                execBuyWithTicket();
                break;
            case MODULE_LIST:
            case MODULE_LIST_PET:
                execList();//ガチャリストを取得
                break;
            case MODULE_LIST_FOR_COLLECTION:
            case MODULE_LIST_FOR_COLLECTION_PET:
                execListForCollection();//コレクションリストを取得
                break;
            case MODULE_COLLECTION:
            case MODULE_COLLECTION_PET:
                execCollection();//コレクション詳細を取得
                break;
            case MODULE_TICKET_CNT:
                execTicketCnt();//ガチャチケットの枚数を取得
                break;
            case MODULE_BUY:
            case MODULE_BUY_PET:
                execBuy();//コインを使ったガチャ実行
                break;
            case MODULE_TICKET_LIST:
                execTicketList();//ガチャチケット一覧取得
                break;
            case MODULE_TICKET_SHOP_LIST:
                execTicketShopList();//ガチャチケットショップ一覧取得
                break;
            case MODULE_USED_TICKET_LIST:
                execUsedTicketList();//使用チケット一覧取得
                break;
            case MODULE_BOX_LIST:
                execBoxGachaList();
                break;
            case MODULE_BOX_ITEM_LIST:
                execBoxGachaItemList();
                break;
            default:
                break;
        }
    }

    /**
     * チケットガチャ実行
     */
    private void execBuyWithTicket() {
        Map<String, Object> commandMap = getCommandMap();
        commandMap.put("itemno", parameter.get("itemno"));
        commandMap.put("planetno", parameter.get("planetno"));

        Class<?> result = GachaM.BuyWithTicketResultData.class;
        // This method, execBuy and execTicketShopList post to getSecureUrl(). The list, count and
        // collection reads use getUrl(), and execUsedTicketList uses getSecureBillUrl().
        postRpcData(getSecureUrl(), commandMap, result);
    }

    /**
     * コイン支払いガチャ実行
     */
    private void execBuy() {
        Map<String, Object> commandMap = getCommandMap();
        commandMap.put("itemno", parameter.get("itemno"));
        commandMap.put("price", parameter.get("price"));
        commandMap.put("planetno", parameter.get("planetno"));

        Class<?> result = GachaM.BuyResultData.class;
        postRpcData(getSecureUrl(), commandMap, result);
    }

    /**
     * コレクションリストを取得
     */
    private void execListForCollection() {
        Map<String, Object> commandMap = getCommandMap();
        commandMap.put("planetno", parameter.get("planetno"));
        commandMap.put("rowno", parameter.get("rowno"));
        commandMap.put("rowcnt", parameter.get("rowcnt"));
        commandMap.put("planetno", parameter.get("planetno"));

        Class<?> result = GachaM.ListForCollectionResultData.class;
        postRpcData(getUrl(), commandMap, result);
    }

    /**
     * コレクション詳細を取得
     */
    private void execCollection() {
        Map<String, Object> commandMap = getCommandMap();
        commandMap.put("itemno", parameter.get("itemno"));
        commandMap.put("ownermid", parameter.get("ownermid"));
        commandMap.put("planetno", parameter.get("planetno"));

        Class<?> result = GachaM.CollectionResultData.class;
        postRpcData(getUrl(), commandMap, result);
    }

    /**
     * ガチャチケットの枚数を取得
     */
    private void execTicketCnt() {
        Map<String, Object> commandMap = getCommandMap();

        Class<?> result = GachaM.TicketCntResultData.class;
        postRpcData(getUrl(), commandMap, result);
    }

    /**
     * ガチャリストを取得
     */
    private void execList() {
        Map<String, Object> commandMap = getCommandMap();
        commandMap.put("categoryid", parameter.get("categoryid"));
        commandMap.put("rowcnt", parameter.get("rowcnt"));
        commandMap.put("rowno", parameter.get("rowno"));
        commandMap.put("planetno", parameter.get("planetno"));

        Class<?> result = GachaM.ListResultData.class;
        postRpcData(getUrl(), commandMap, result);
    }

    /**
     * ガチャチケット一覧取得
     */
    private void execTicketList() {
        Map<String, Object> commandMap = getCommandMap();
        commandMap.put("rowcnt", parameter.get("rowcnt"));
        commandMap.put("rowno", parameter.get("rowno"));
        commandMap.put("optionno", parameter.get("optionno"));
        commandMap.put("browno", parameter.get("browno"));
        commandMap.put("browcnt", parameter.get("browcnt"));
        // For this route, planetno is the director's planet ordinal stored by ticketList, not a
        // caller argument.
        commandMap.put("planetno", parameter.get("planetno"));

        Class<?> result = GachaM.TicketListResultData.class;
        postRpcData(getUrl(), commandMap, result);
    }

    /**
     * ガチャチケットショップ一覧取得
     */
    private void execTicketShopList() {
        Map<String, Object> commandMap = getCommandMap();
        commandMap.put("campaignyn", parameter.get("campaignyn"));
        commandMap.put("collaboschid", parameter.get("collaboschid"));
        Class<?> result = GachaM.TicketShopListResultData.class;
        postRpcData(getSecureUrl(), commandMap, result);
    }

    /**
     * 使用チケット一覧を取得
     */
    public void execUsedTicketList() {
        // Reads rowcnt, rowno, optionno and planetno, which no static method in this class adds,
        // so they must be in the parameters before the thread runs.
        Map<String, Object> commandMap = getCommandMap();
        commandMap.put("rowcnt", parameter.get("rowcnt"));
        commandMap.put("rowno", parameter.get("rowno"));
        commandMap.put("optionno", parameter.get("optionno"));
        commandMap.put("planetno", parameter.get("planetno"));

        Class<?> result = GachaM.TicketHistoryResult.class;
        postRpcData(getSecureBillUrl(), commandMap, result);
    }

    //ボックスガチャリスト取得
    private void execBoxGachaList() {
        Map<String, Object> commandMap = getCommandMap();
        // planetno is not copied even when listForCollection added it, so the box list request is
        // the same for every planet.
        commandMap.put("rowno", parameter.get("rowno"));
        commandMap.put("rowcnt", parameter.get("rowcnt"));

        // Reuses the collection list result class, so both branches of listForCollection pass the
        // same result class to postRpcData.
        Class<?> result = GachaM.ListForCollectionResultData.class;
        postRpcData(getUrl(), commandMap, result);
    }

    //ボックスガチャアイテムリスト
    private void execBoxGachaItemList() {
        Map<String, Object> commandMap = getCommandMap();
        // Only id is copied; the itemno, ownermid and planetno that collection added are left out
        // of this request.
        commandMap.put("id", parameter.get("id"));

        // Uses the same result class as execCollection, so both branches of collection post with
        // one type.
        Class<?> result = GachaM.CollectionResultData.class;
        postRpcData(getUrl(), commandMap, result);
    }
}
