/*
 * Runs room and shop RPCs on a background thread. Room actions are started through the public
 * constructor with one of the public module paths and no listener, and the parameters their
 * methods read, such as ownermid, have to be in parameter before start. The shop calls go through
 * shopBuy and shopChkhaving, which store the item number list and start the thread at once. run
 * sends each room path to a method that builds a new map holding moduleName and its parameters,
 * and each shop path to a method that starts from getCommandMap. Room results bind to RoomM, its
 * nested action models or ItemM, and the shop check binds to ChkHavingResultData.
 */
package jp.elbeza.pocketcolony.service.room;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.service.PocketColonyThread;
import jp.elbeza.pocketcolony.service.common.ChkHavingResultData;
import jp.elbeza.pocketcolony.service.common.ItemM;

/* 部屋各種スレッド
 - ユーザ操作
 */
public class RoomThread extends PocketColonyThread {
	
	public static final String MODULE_ROOM_SET_INFO = "/rpc/room/setinfo";
	public static final String MODULE_ROOM_ITEM_LIST = "/rpc/room/item/list";
	public static final String MODULE_ROOM_TOUCH = "/rpc/room/action/touch";
	public static final String MODULE_ROOM_SHOWER = "/rpc/room/action/shower";
	public static final String MODULE_ROOM_BED = "/rpc/room/action/bed";
	public static final String MODULE_ROOM_TOILET = "/rpc/room/action/toilet";
	private static final String MODULE_SHOP_BUY = "/rpc/room/shop/buy";
	private static final String MODULE_SHOP_CHKHAVING = "/rpc/room/shop/chkhaving";

	// アイテム購入
	public static void shopBuy(List<Integer> itemNoList, PocketColonyCompleteListener completeListener) {
		RoomThread thread = new RoomThread(MODULE_SHOP_BUY, completeListener);
		thread.addParam("itemnolist", itemNoList);
		thread.start();
	}
	// 所持判断
	public static void shopChkhaving(List<Integer> itemNoList, PocketColonyCompleteListener completeListener) {
		RoomThread thread = new RoomThread(MODULE_SHOP_CHKHAVING, completeListener);
		thread.addParam("itemnolist", itemNoList);
		thread.start();
	}
	
	private RoomThread(String moduleName,PocketColonyCompleteListener completeListener) {
		this.moduleName = moduleName;
		this.completeListener = completeListener;
	}

	public RoomThread(String moduleName) {
		this(moduleName, null);
	}

	@Override
	public void run() {
		if(MODULE_ROOM_SET_INFO.equals(moduleName)) {
			roomInfo();
		}
		else if(MODULE_ROOM_ITEM_LIST.equals(moduleName)) {
			itemList();
		}
		else if(MODULE_ROOM_SHOWER.equals(moduleName)) {
			shower();
		}
		else if(MODULE_ROOM_TOILET.equals(moduleName)) {
			toilet();
		}
		else if(MODULE_ROOM_BED.equals(moduleName)) {
			bed();
		}
		else if(MODULE_ROOM_TOUCH.equals(moduleName)) {
			touch();
		}
		
		// モジュール毎に処理を分岐
        switch (moduleName) {
            case MODULE_SHOP_BUY: execShopBuy(); break;
            case MODULE_SHOP_CHKHAVING: execShopChkhaving(); break;
        }
	}
	
	private void roomInfo() {
		Map<String,Object> paramMap = new HashMap<String,Object>();
		// The module path goes into the map under the moduleName key, whereas the shop methods
		// below start from getCommandMap instead.
		paramMap.put("moduleName",moduleName);
		paramMap.put("ownermid", parameter.get("ownermid"));
		paramMap.put("roomno", parameter.get("roomno"));
		super.postRpcData(super.getUrl(),paramMap,RoomM.class);
	}
	
	private void itemList() {
		Map<String,Object> paramMap = new HashMap<String,Object>();
		paramMap.put("moduleName",moduleName);
		paramMap.put("category", parameter.get("category"));		//アイテム種類
		paramMap.put("itemtype",parameter.get("itemtype"));			//アイテムタイプ
		// rowcnt and rowno page through the list: rowcnt items fetched starting at position rowno.
		paramMap.put("rowcnt",parameter.get("rowcnt"));				//一度に取得するアイテム数
		paramMap.put("rowno",parameter.get("rowno"));				//取得開始
		paramMap.put("order",parameter.get("order"));				//ソート
		super.postRpcData(super.getUrl(),paramMap,ItemM.class);
	}
	
	private void shower() {
		Map<String,Object> paramMap = new HashMap<String,Object>();
		paramMap.put("moduleName",moduleName);
		paramMap.put("ownermid",parameter.get("ownermid"));
		super.postRpcData(super.getUrl(),paramMap,RoomM.Bath.class);
	}
	
	private void toilet() {
		Map<String,Object> paramMap = new HashMap<String,Object>();
		paramMap.put("moduleName",moduleName);
		paramMap.put("ownermid",parameter.get("ownermid"));
		super.postRpcData(super.getUrl(),paramMap,RoomM.Toilet.class);
	}
	
	private void bed() {
		Map<String,Object> paramMap = new HashMap<String,Object>();
		paramMap.put("moduleName",moduleName);
		paramMap.put("ownermid",parameter.get("ownermid"));
		super.postRpcData(super.getUrl(),paramMap,RoomM.Sleep.class);
	}
	
	private void touch() {
		Map<String,Object> paramMap = new HashMap<String,Object>();
		paramMap.put("moduleName",moduleName);
		paramMap.put("ownermid",parameter.get("ownermid"));
		super.postRpcData(super.getUrl(),paramMap,RoomM.Touch.class);
	}
	
	private void execShopBuy() {
		Map<String,Object> paramMap = getCommandMap();
		paramMap.put("itemnolist", parameter.get("itemnolist"));			// ID
		// Posted to getSecureUrl with no result class, unlike the other calls in this class.
		postRpcData(getSecureUrl(), paramMap);
	}
	
	private void execShopChkhaving() {
		Map<String,Object> paramMap = getCommandMap();
		paramMap.put("itemnolist", parameter.get("itemnolist"));			// ID
		// The reply is bound to ChkHavingResultData.
		postRpcData(getUrl(), paramMap, ChkHavingResultData.class);
	}
}
