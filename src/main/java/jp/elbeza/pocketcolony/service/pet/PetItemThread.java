/*
 * Runs the pet and planet shop requests on a worker thread. Each public static method creates a
 * thread for one RPC path, stores its arguments with addParam, sets the completion listener and
 * starts it. run picks the handler by comparing moduleName with the path constants. The handler
 * copies the named keys into a new map together with moduleName and posts it, binding the response
 * to the class it names. The info, list and nickname paths have no static starter here; their
 * handlers read planetno and the other keys from parameter, so those keys must be present before
 * the thread starts.
 */
package jp.elbeza.pocketcolony.service.pet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.service.PocketColonyThread;
import jp.elbeza.pocketcolony.service.common.PetBadgeM;
import jp.elbeza.pocketcolony.service.planet.PetPlanetM;

public class PetItemThread extends PocketColonyThread{

    /** 通信メソッド：ペットショップ一覧 */
    public static final String MODULE_INFO_PET_SHOP_LIST = "/rpc/pet/shop/pet/list";

    /** 通信メソッド: ペットのニックネーム変更 */
    public static final String MODULE_INFO_PET_NICKNAME_SET = "/rpc/pet/pet/nickname/set";

    /** 通信メソッド：ペット・プラネットショップ初期情報 */
    public static final String MODULE_INFO_PET_INFO = "/rpc/pet/shop/info";

    /** ペット・プラネットショップ・ペット購入チェック */
    public static final String MODUEL_INFO_PET_SHOP_CHK = "/rpc/pet/shop/pet/chk";

    /** 通信メソッド：星座アイテム購入チェック */
    public static final String MODUEL_INFO_PET_PLANET_SHOP_CHK = "/rpc/pet/shop/planetitem/chk";

    /** 通信メソッド：ペット・プラネットショップ・ペット購入 */
    public static final String MODULE_INFO_PET_SHOP_BUY = "/rpc/pet/shop/pet/buy";

    /** 通信メソッド：星座アイテム購入 */
    public static final String MODUEL_INFO_PET_PLANET_SHOP_BUY = "/rpc/pet/shop/planetitem/buy";


    /**
     * One entry of the items list sent by the buy calls: which item to buy and how many, passed
     * inside the list as given.
     */
    public static class PurchaseItem{
        /** 購入するモノアイテムの管理番号 */
        public int itemno;

        /** 購入するモノアイテムの個数 */
        public int count;
    }

    /**
     * The constructor is public and sets no listener; the static starters call setCompleteListener
     * after creating the thread.
     */
    public PetItemThread(String moduleName){
        this.moduleName = moduleName;
    }

    @Override
    public void run() {
        // Each comparison calls equals on the constant, so a null moduleName falls through every
        // branch and nothing is posted.
        if (MODULE_INFO_PET_INFO.equals(moduleName)) {
            petShopInfo();
        } else if (MODULE_INFO_PET_SHOP_LIST.equals(moduleName)) {
            petShopPetList();
        } else if (MODUEL_INFO_PET_SHOP_CHK.equals(moduleName)
                || MODUEL_INFO_PET_PLANET_SHOP_CHK.equals(moduleName)){
            // Both check paths share this handler; the path goes into the map as moduleName, and
            // both responses bind to PetItemChkM.
            exePetShopChk();
        } else if (MODULE_INFO_PET_SHOP_BUY.equals(moduleName)){
            exePetShopPetBuy();
        } else if (MODUEL_INFO_PET_PLANET_SHOP_BUY.equals(moduleName)){
            exePetShopPlanetItemBuy();
        } else if (MODULE_INFO_PET_NICKNAME_SET.equals(moduleName)) {
            exeChangePetNickname();
        }
    }

    /** ペット・プラネットショップ初期情報 */
    private void petShopInfo() {
        // moduleName is put into the request map next to the arguments, so each request body also
        // names its own path.
        final Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("moduleName", moduleName);
        parameterMap.put("planetno", parameter.get("planetno"));

        // The shop info response binds to PetBadgeM, not to the list model PetItemM.
        super.postRpcData(super.getUrl(), parameterMap, PetBadgeM.class);
    }


    /** ペット・プラネットショップ一覧画面 */
    private void petShopPetList() {
        final Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("moduleName", moduleName);
        parameterMap.put("planetno", parameter.get("planetno"));
        parameterMap.put("categoryno", parameter.get("categoryno"));
        parameterMap.put("rowposition", parameter.get("rowposition"));
        parameterMap.put("rowno", parameter.get("rowno"));
        parameterMap.put("rowcnt", parameter.get("rowcnt"));
        parameterMap.put("order", parameter.get("order"));

        // The list response binds to PetItemM, whose fields hold the same paging and filter keys
        // sent here.
        super.postRpcData(super.getUrl(), parameterMap, PetItemM.class);
    }


    /** ペット・プラネットショップ・ペット購入チェック */
    public static void petShopPetChk(int planetno, List<Integer> items, PocketColonyCompleteListener completeListener){
        // For the checks, items is a list of item numbers, whereas the buy calls send PurchaseItem
        // entries that include counts.
        PetItemThread thread = new PetItemThread(MODUEL_INFO_PET_SHOP_CHK);
        thread.addParam("planetno", planetno);
        thread.addParam("items", items);
        thread.setCompleteListener(completeListener);
        thread.start();
    }


    /** 星座アイテム購入チェック */
    public static void petShopPlanetItemChk(int planetno, List<Integer> items, PocketColonyCompleteListener completeListener){
        PetItemThread thread = new PetItemThread(MODUEL_INFO_PET_PLANET_SHOP_CHK);
        thread.addParam("planetno", planetno);
        thread.addParam("items", items);
        thread.setCompleteListener(completeListener);
        thread.start();
    }


    /** ペット・星座アイテム購入チェック */
    private void exePetShopChk() {
        final Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("moduleName", moduleName);
        parameterMap.put("planetno", parameter.get("planetno"));
        parameterMap.put("items", parameter.get("items"));

        super.postRpcData(super.getUrl(), parameterMap, PetItemChkM.class);
    }


    /** ペット・プラネットショップ・ペット購入 */
    public static void petShopPetBuy(int planetno, String petnickname,
            List<PurchaseItem> items, PocketColonyCompleteListener completeListener){
        // The nickname is sent in the same request as the pet purchase; the planet item purchase
        // sends no nickname.
        PetItemThread thread = new PetItemThread(MODULE_INFO_PET_SHOP_BUY);
        thread.addParam("planetno", planetno);
        thread.addParam("items", items);
        thread.addParam("petnickname", petnickname);
        thread.setCompleteListener(completeListener);
        thread.start();
    }


    /** ペット・プラネットショップ・ペット購入 */
    private void exePetShopPetBuy() {
        final Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("moduleName", moduleName);
        parameterMap.put("planetno", parameter.get("planetno"));
        parameterMap.put("items", parameter.get("items"));
        parameterMap.put("petnickname", parameter.get("petnickname"));

        // The pet purchase, the planet item purchase and the nickname change all bind their
        // responses to PetPlanetM.PetBasicInfo.
        super.postRpcData(super.getUrl(), parameterMap, PetPlanetM.PetBasicInfo.class);
    }


    /** 星座アイテム購入 */
    public static void petShopPlanetItemBuy(int planetno,
            List<PurchaseItem> items, PocketColonyCompleteListener completeListener){
        // This has the same shape as petShopPetBuy but sends no petnickname, so
        // exePetShopPlanetItemBuy reads only planetno and items.
        PetItemThread thread = new PetItemThread(MODUEL_INFO_PET_PLANET_SHOP_BUY);
        thread.addParam("planetno", planetno);
        thread.addParam("items", items);
        thread.setCompleteListener(completeListener);
        thread.start();
    }


    /** 星座アイテム購入 */
    private void exePetShopPlanetItemBuy() {
        final Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("moduleName", moduleName);
        parameterMap.put("planetno", parameter.get("planetno"));
        parameterMap.put("items", parameter.get("items"));

        super.postRpcData(super.getUrl(), parameterMap, PetPlanetM.PetBasicInfo.class);
    }


    /** ペットのニックネーム変更 */
    private void exeChangePetNickname() {
        final Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("moduleName", moduleName);
        parameterMap.put("planetno", parameter.get("planetno"));
        parameterMap.put("petnickname", parameter.get("petnickname"));
        // Only planetno and petnickname are read; no static starter sets them, so whatever creates
        // this thread has to add both before start.
        super.postRpcData(super.getUrl(), parameterMap, PetPlanetM.PetBasicInfo.class);
    }
}
