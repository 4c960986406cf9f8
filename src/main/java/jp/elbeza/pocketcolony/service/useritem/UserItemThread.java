/*
 * Runs the user-item, shop, coordination and pet-item RPCs on a worker chosen by module name. A
 * caller sets the module name through a constructor, fills parameter through addParam and starts
 * the thread. run then switches on the name and calls one builder, which copies selected parameter
 * entries into a command map under the server's keys and posts it with the result class to bind.
 * Only shopChkHaving and shopBuy do this setup in static helpers; for every other module the
 * caller supplies the keys the builder reads.
 */
package jp.elbeza.pocketcolony.service.useritem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.service.PocketColonyThread;
import jp.elbeza.pocketcolony.service.common.ChkHavingResultData;
import jp.elbeza.pocketcolony.service.common.ItemM;
import jp.elbeza.pocketcolony.service.pet.PetItemM;
import jp.elbeza.pocketcolony.service.planet.PetPlanetM;

public class UserItemThread extends PocketColonyThread {

    public static final String MODULE_USER_ITEM_LIST = "/rpc/useritem/item/list";
    public static final String MODULE_USER_ITEM_COORDINATE_INFO = "/rpc/useritem/coordinate/info";
    public static final String MODULE_USER_ITEM_COORDINATE_LIST = "/rpc/useritem/coordinate/list";
    public static final String MODULE_USER_ITEM_COORDINATE_DETAIL = "/rpc/useritem/coordinate/detail";
    public static final String MODULE_USER_ITEM_COORDINATE_ADD = "/rpc/useritem/coordinate/add";
    public static final String MODULE_USER_ITEM_COORDINATE_DELETE = "/rpc/useritem/coordinate/delete";
    /**
     * These two are private, unlike the other paths: other classes cannot use these constants and
     * start these modules through shopChkHaving and shopBuy.
     */
    private static final String MODULE_SHOP_CHKHAVING = "/rpc/useritem/shop/chkhaving";
    private static final String MODULE_SHOP_BUY = "/rpc/useritem/shop/buy";
    public static final String MODULE_ITEM_UPDATE = "/rpc/useritem/item/update";
    public static final String MODULE_SHOP_ITEMLIST = "/rpc/useritem/shop/itemlist";
    public static final String MODULE_SHOP_TUTORIALSHOP = "/rpc/useritem/shop/tutorialshop";

    /**
     * The pet paths sit under /rpc/pet rather than /rpc/useritem, but this same thread dispatches
     * them.
     */
    public static final String MODULE_SHOP_ITEM_PET_LIST = "/rpc/pet/useritem/pet/list";
    public static final String MODULE_SHOP_ITEM_PET_GA_SET = "/rpc/pet/ga/useritem/pet/set";
    public static final String MODULE_SHOP_ITEM_PET_GA_SETSHOW = "/rpc/pet/ga/useritem/pet/setshow";
    public static final String MODULE_SHOP_ITEM_PET_FOOD_LIST = "/rpc/pet/useritem/food/list";
    public static final String MODULE_SHOP_ITEM_PET_TOY_LIST = "/rpc/pet/useritem/toy/list";
    public static final String MODULE_SHOP_ITEM_PET_FASHION_LIST = "/rpc/pet/useritem/petitem/list";
    public static final String MODULE_SHOP_ITEM_PET_FASHION_SET = "/rpc/pet/useritem/petitem/set";

    /**
     * Only code in this class can attach a completion listener; the public constructor passes
     * null.
     */
    private UserItemThread(String moduleName, PocketColonyCompleteListener completeListener) {
        this.moduleName = moduleName;
        this.completeListener = completeListener;
    }


    /**
     * Creates a worker without a listener; the caller adds parameters through addParam before
     * starting it.
     */
    public UserItemThread(String moduleName) {
        this(moduleName, null);
    }

    @Override
    public void run() {
        // Switching on a String throws NullPointerException if moduleName is null. An unknown name
        // falls to default and posts nothing. Each case calls exactly one builder and breaks, so
        // one thread sends one request.
        switch (this.moduleName) {
            case MODULE_USER_ITEM_LIST: {
                this.userItemList();
                break;
            }

            case MODULE_USER_ITEM_COORDINATE_INFO: {
                this.coordiInfo();
                break;
            }

            case MODULE_USER_ITEM_COORDINATE_DELETE: {
                this.coordiDelete();
                break;
            }

            case MODULE_USER_ITEM_COORDINATE_ADD: {
                this.coordiAdd();
                break;
            }

            case MODULE_USER_ITEM_COORDINATE_DETAIL: {
                this.coordiDetail();
                break;
            }

            case MODULE_USER_ITEM_COORDINATE_LIST: {
                this.coordiList();
                break;
            }

            case MODULE_SHOP_CHKHAVING: {
                this.execShopChkHaving();
                break;
            }

            case MODULE_SHOP_BUY: {
                this.execShopBuy();
                break;
            }

            case MODULE_ITEM_UPDATE: {
                this.userItemUpdate();
                break;
            }

            case MODULE_SHOP_ITEMLIST: {
                this.shopItemList();
                break;
            }

            case MODULE_SHOP_TUTORIALSHOP: {
                this.tutorialshop();
                break;
            }

            case MODULE_SHOP_ITEM_PET_LIST: {
                this.showPetItemList();
                break;
            }

            case MODULE_SHOP_ITEM_PET_GA_SET: {
                this.setPetGAItem();
                break;
            }

            case MODULE_SHOP_ITEM_PET_GA_SETSHOW: {
                this.setShowPetGAItem();
                break;
            }

            case MODULE_SHOP_ITEM_PET_FOOD_LIST: {
                this.showPetFoodItem();
                break;
            }

            case MODULE_SHOP_ITEM_PET_TOY_LIST: {
                this.showPetToyItem();
                break;
            }

            case MODULE_SHOP_ITEM_PET_FASHION_LIST: {
                this.showPetFashionItemList();
                break;
            }

            case MODULE_SHOP_ITEM_PET_FASHION_SET: {
                this.setPetFashionItem();
                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * The food, toy, fashion and pet list builders all send the same six parameter keys: planetno,
     * categoryno and the paging fields rowposition, rowno, rowcnt and order. All four bind the
     * reply to PetItemM; only the module name, and so the server path, differs.
     */
    private void showPetFoodItem() {
        Map<String, Object> commandMap = new HashMap<String, Object>();

        commandMap.put("moduleName", moduleName);
        commandMap.put("planetno", parameter.get("planetno"));
        commandMap.put("categoryno", parameter.get("categoryno"));
        commandMap.put("rowposition", parameter.get("rowposition"));
        commandMap.put("rowno", parameter.get("rowno"));
        commandMap.put("rowcnt", parameter.get("rowcnt"));
        commandMap.put("order", parameter.get("order"));

        super.postRpcData(super.getUrl(), commandMap, PetItemM.class);
    }

    private void showPetToyItem() {
        Map<String, Object> commandMap = new HashMap<String, Object>();

        commandMap.put("moduleName", moduleName);
        commandMap.put("planetno", parameter.get("planetno"));
        commandMap.put("categoryno", parameter.get("categoryno"));
        commandMap.put("rowposition", parameter.get("rowposition"));
        commandMap.put("rowno", parameter.get("rowno"));
        commandMap.put("rowcnt", parameter.get("rowcnt"));
        commandMap.put("order", parameter.get("order"));

        super.postRpcData(super.getUrl(), commandMap, PetItemM.class);
    }

    private void showPetFashionItemList() {
        Map<String, Object> commandMap = new HashMap<String, Object>();

        commandMap.put("moduleName", moduleName);
        commandMap.put("planetno", parameter.get("planetno"));
        commandMap.put("categoryno", parameter.get("categoryno"));
        commandMap.put("rowposition", parameter.get("rowposition"));
        commandMap.put("rowno", parameter.get("rowno"));
        commandMap.put("rowcnt", parameter.get("rowcnt"));
        commandMap.put("order", parameter.get("order"));

        super.postRpcData(super.getUrl(), commandMap, PetItemM.class);
    }

    /**
     * Sends the planet number and the items value as passed, and binds the reply to PetPlanetM
     * rather than to an item list.
     */
    private void setPetFashionItem() {
        Map<String, Object> commandMap = new HashMap<String, Object>();

        commandMap.put("moduleName", moduleName);
        commandMap.put("planetno", parameter.get("planetno"));
        commandMap.put("items", parameter.get("items"));

        super.postRpcData(super.getUrl(), commandMap, PetPlanetM.class);
    }

    private void showPetItemList() {
        Map<String, Object> commandMap = new HashMap<String, Object>();

        commandMap.put("moduleName", moduleName);
        commandMap.put("planetno", parameter.get("planetno"));
        commandMap.put("categoryno", parameter.get("categoryno"));
        commandMap.put("rowposition", parameter.get("rowposition"));
        commandMap.put("rowno", parameter.get("rowno"));
        commandMap.put("rowcnt", parameter.get("rowcnt"));
        commandMap.put("order", parameter.get("order"));

        super.postRpcData(super.getUrl(), commandMap, PetItemM.class);
    }

    /**
     * planetno must be present and hold an Integer, since the cast unboxes it: a missing key
     * throws NullPointerException and another type throws ClassCastException.
     */
    private void setPetGAItem() {
        Map<String, Object> commandMap = new HashMap<String, Object>();

        commandMap.put("moduleName", moduleName);
        // Planet 3 maps to pettypeno 1 and every other planet to 2; for example, planetno 5 sends
        // pettypeno 2.
        if ((int) parameter.get("planetno") == 3) {
            commandMap.put("pettypeno", 1);
        } else {
            commandMap.put("pettypeno", 2);
        }
        // The caller's itemseq is sent under the name petseq, and the reply binds to
        // PetPlanetM.PetBasicInfo.
        commandMap.put("petseq", parameter.get("itemseq"));
        super.postRpcData(super.getUrl(), commandMap, PetPlanetM.PetBasicInfo.class);
    }

    /**
     * Forwards pettypeno and showyn unchanged and posts without a result class, unlike
     * setPetGAItem, which derives pettypeno from the planet.
     */
    private void setShowPetGAItem() {
        Map<String, Object> commandMap = new HashMap<String, Object>();

        commandMap.put("moduleName", moduleName);
        commandMap.put("pettypeno", parameter.get("pettypeno"));
        commandMap.put("showyn", parameter.get("showyn"));

        super.postRpcData(super.getUrl(), commandMap);
    }

    /**
     * Sends the same keys as shopItemList plus searchtype. The reply binds to ItemM, the same
     * model that shopItemList, tutorialshop and userItemUpdate use.
     */
    private void userItemList() {
        Map<String, Object> commandMap = new HashMap<String, Object>();

        commandMap.put("moduleName", moduleName);
        commandMap.put("category", parameter.get("category"));
        commandMap.put("itemtype", parameter.get("itemtype"));
        commandMap.put("rowcnt", parameter.get("rowcnt"));
        commandMap.put("rowno", parameter.get("rowno"));
        commandMap.put("order", parameter.get("order"));
        commandMap.put("searchtype", parameter.get("searchtype"));

        super.postRpcData(super.getUrl(), commandMap, ItemM.class);
    }

    private void shopItemList() {
        Map<String, Object> commandMap = new HashMap<String, Object>();

        commandMap.put("moduleName", moduleName);
        commandMap.put("category", parameter.get("category"));
        commandMap.put("itemtype", parameter.get("itemtype"));
        commandMap.put("rowcnt", parameter.get("rowcnt"));
        commandMap.put("rowno", parameter.get("rowno"));
        commandMap.put("order", parameter.get("order"));

        super.postRpcData(super.getUrl(), commandMap, ItemM.class);
    }

    /**
     * Sends the same keys as shopItemList but also passes requestTag to postRpcData. That key must
     * hold an Integer, or the unboxing cast throws.
     */
    private void tutorialshop() {
        Map<String, Object> commandMap = new HashMap<String, Object>();

        commandMap.put("moduleName", moduleName);
        commandMap.put("category", parameter.get("category"));
        commandMap.put("itemtype", parameter.get("itemtype"));
        commandMap.put("rowcnt", parameter.get("rowcnt"));
        commandMap.put("rowno", parameter.get("rowno"));
        commandMap.put("order", parameter.get("order"));

        super.postRpcData(super.getUrl(), commandMap, ItemM.class, (int) parameter.get("requestTag"));
    }

    /**
     * Forwards faceitems and items without conversion and binds the reply to ItemM; coordiAdd
     * sends the same two keys plus a photo path and a version.
     */
    private void userItemUpdate() {
        Map<String, Object> commandMap = new HashMap<String, Object>();

        commandMap.put("moduleName", moduleName);
        commandMap.put("faceitems", parameter.get("faceitems"));
        commandMap.put("items", parameter.get("items"));

        super.postRpcData(super.getUrl(), commandMap, ItemM.class);
    }

    /**
     * Sends only the module name, and the reply binds to CoordinationM.CoordiInfo.
     */
    private void coordiInfo() {
        Map<String, Object> commandMap = new HashMap<String, Object>();

        commandMap.put("moduleName", moduleName);

        super.postRpcData(super.getUrl(), commandMap, CoordinationM.CoordiInfo.class);
    }

    /**
     * Deletes by coordseq, and the reply binds to the outer CoordinationM, which declares no
     * instance fields of its own.
     */
    private void coordiDelete() {
        Map<String, Object> commandMap = new HashMap<String, Object>();

        commandMap.put("moduleName", moduleName);
        commandMap.put("coordseq", parameter.get("coordseq"));

        super.postRpcData(super.getUrl(), commandMap, CoordinationM.class);
    }

    private void coordiAdd() {
        Map<String, Object> commandMap = new HashMap<String, Object>();

        commandMap.put("moduleName", moduleName);
        commandMap.put("faceitems", parameter.get("faceitems"));
        commandMap.put("items", parameter.get("items"));
        commandMap.put("photopath", parameter.get("photopath"));
        commandMap.put("version", parameter.get("version"));

        // The reply binds to CoordiSeq, whose coordseq field matches the key that coordiDetail and
        // coordiDelete send.
        super.postRpcData(super.getUrl(), commandMap, CoordinationM.CoordiSeq.class);
    }

    /**
     * Fetches one saved coordination by coordseq. CoordiDetail holds its validyn flag together
     * with item and face lists in AvatarM's shapes.
     */
    private void coordiDetail() {
        Map<String, Object> commandMap = new HashMap<String, Object>();

        commandMap.put("moduleName", moduleName);
        commandMap.put("coordseq", parameter.get("coordseq"));

        super.postRpcData(super.getUrl(), commandMap, CoordinationM.CoordiDetail.class);
    }

    /**
     * Pages with rowcnt, rowno and order. CoordList has matching rowno, rowcnt and order fields
     * next to its thumbnail list.
     */
    private void coordiList() {
        Map<String, Object> commandMap = new HashMap<String, Object>();

        commandMap.put("moduleName", moduleName);
        commandMap.put("rowcnt", parameter.get("rowcnt"));
        commandMap.put("rowno", parameter.get("rowno"));
        commandMap.put("order", parameter.get("order"));

        super.postRpcData(super.getUrl(), commandMap, CoordinationM.CoordList.class);
    }

    /**
     * Builds the worker with the listener, stores the item numbers, then starts it. The order
     * matters because execShopChkHaving reads itemnolist only once run executes.
     */
    public static void shopChkHaving(List<Integer> itemnolist,
            PocketColonyCompleteListener completeListener) {
        UserItemThread worker = new UserItemThread(MODULE_SHOP_CHKHAVING, completeListener);
        worker.addParam("itemnolist", itemnolist);
        worker.start();
    }

    private void execShopChkHaving() {
        // Starts from getCommandMap instead of building a new HashMap with moduleName, as the
        // builders above do.
        Map<String, Object> commandMap = getCommandMap();

        // The list passed to shopChkHaving is forwarded under the same key.
        commandMap.put("itemnolist", parameter.get("itemnolist"));

        // Posts to getUrl and binds the reply to ChkHavingResultData.
        postRpcData(this.getUrl(), commandMap, ChkHavingResultData.class);
    }

    /**
     * Same setup as shopChkHaving, but with the buy module.
     */
    public static void shopBuy(List<Integer> itemnolist,
            PocketColonyCompleteListener completeListener) {
        UserItemThread worker = new UserItemThread(MODULE_SHOP_BUY, completeListener);
        worker.addParam("itemnolist", itemnolist);
        worker.start();
    }

    private void execShopBuy() {
        Map<String, Object> commandMap = getCommandMap();

        commandMap.put("itemnolist", parameter.get("itemnolist"));

        // Unlike the check, the buy posts to getSecureUrl and passes no result class.
        postRpcData(this.getSecureUrl(), commandMap);
    }
}
