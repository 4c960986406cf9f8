/*
 * Runs one room-item RPC on a worker thread. The constructor fixes the module path, run picks the
 * matching request builder, and that builder copies values from the inherited parameter into a map
 * and posts it to getUrl(). The three item calls start from a fresh map carrying moduleName, while
 * the coordinate calls start from getCommandMap(). Calls that fetch data pass a result class for
 * reading the reply; the update, add and delete calls post without one.
 */
package jp.elbeza.pocketcolony.service.roomitem;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.pocketcolony.common.service.PocketColonyThread;

public class RoomItemThread extends PocketColonyThread {

	public static final String MODULE_ROOM_ITEM_LIST = "/rpc/room/item/list";
	public static final String MODULE_ROOM_SHOP_LIST = "/rpc/room/shop/itemlist";
	public static final String MODULE_ROOM_ITEM_UPDATEROOM = "/rpc/room/item/updateroom";
	
	public static final String MODULE_ROOM_COORDINATE_INFO = "/rpc/room/coordinate/info";
	public static final String MODULE_ROOM_COORDINATE_LIST = "/rpc/room/coordinate/list";
	public static final String MODULE_ROOM_COORDINATE_DETAIL = "/rpc/room/coordinate/detail";
	public static final String MODULE_ROOM_COORDINATE_ADD = "/rpc/room/coordinate/add";
	public static final String MODULE_ROOM_COORDINATE_DELETE = "/rpc/room/coordinate/delete";
	
	/**
	 * The name must equal one of the MODULE_ constants; any other value makes run return without
	 * sending anything.
	 */
	public RoomItemThread(String moduleName) {
		this.moduleName = moduleName;
	}
	

	@Override
	public void run() {
		// Calling equals on the constant rather than on moduleName means a null moduleName cannot
		// throw here; it simply matches no branch.
		if (MODULE_ROOM_ITEM_LIST.equals(moduleName)) {
			owendRoomitemList();
		} else if (MODULE_ROOM_SHOP_LIST.equals(moduleName)) {
			roomitemList();
			
		} else if (MODULE_ROOM_ITEM_UPDATEROOM.equals(moduleName)) {
			updateRoom();
			
		} else if (MODULE_ROOM_COORDINATE_INFO.equals(moduleName)) {
			coordinationInfo();
			
		} else if (MODULE_ROOM_COORDINATE_LIST.equals(moduleName)) {
			coordinationList();
			
		} else if (MODULE_ROOM_COORDINATE_DETAIL.equals(moduleName)) {
			coordinationDetail();
			
		} else if (MODULE_ROOM_COORDINATE_ADD.equals(moduleName)) {
			coordinationAdd();
			
		} else if (MODULE_ROOM_COORDINATE_DELETE.equals(moduleName)) {
			coordinationDelete();
		}
	}
	
	
	//Param:itemtype, category, order, rowcnt, rowno
	private void roomitemList() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("moduleName", moduleName);
		map.put("itemtype", 	parameter.get("itemtype"));
		map.put("category", 	parameter.get("category"));
		
		map.put("order", 		parameter.get("order"));
		map.put("rowcnt", 		parameter.get("rowcnt"));
		map.put("rowno", 		parameter.get("rowno"));
		
		super.postRpcData(super.getUrl(), 
				map, 
				RoomItemM.class);
	}
	
	
	
	/**
	 * Sends the same keys as roomitemList plus searchtype, and reads the reply into the same
	 * RoomItemM model, so both list screens can share one result type.
	 */
	private void owendRoomitemList() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("moduleName", moduleName);
		map.put("itemtype", 	parameter.get("itemtype"));
		map.put("category", 	parameter.get("category"));
		map.put("order",		parameter.get("order"));
		map.put("rowcnt", 		parameter.get("rowcnt"));
		map.put("rowno", 		parameter.get("rowno"));
		map.put("searchtype",	parameter.get("searchtype"));
		
		super.postRpcData(super.getUrl(), 
				map, 
				RoomItemM.class);
	}
	
	
	private void updateRoom() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("moduleName", moduleName);
		// The items value is forwarded exactly as the caller supplied it, with no conversion in
		// this class.
		map.put("items", 		parameter.get("items"));

		super.postRpcData(super.getUrl(), 
				map);
	}

	
	private void coordinationInfo() {
		Map<String, Object> map = getCommandMap();

		super.postRpcData(super.getUrl(), 
				map, 
				RoomItemM.CoordiInfo.class);
	}
	
	
	/**
	 * Uses the same paging keys as the item list calls, but reads the reply as CoordiList, whose
	 * coordinatelist carries one CoordiThumb per entry.
	 */
	private void coordinationList() {
		Map<String, Object> map = getCommandMap();
		map.put("order",		parameter.get("order"));
		map.put("rowcnt", 		parameter.get("rowcnt"));
		map.put("rowno", 		parameter.get("rowno"));
		
		super.postRpcData(super.getUrl(), 
				map, 
				RoomItemM.CoordiList.class);
	}
	
	
	/**
	 * Looks up one coordinate entry by coordseq and reads the reply with the full RoomItemM model,
	 * so the result carries an item list rather than a thumbnail.
	 */
	private void coordinationDetail() {
		Map<String, Object> map = getCommandMap();
		map.put("coordseq",		parameter.get("coordseq"));
		
		super.postRpcData(super.getUrl(), 
				map, 
				RoomItemM.class);
	}
	
	
	/**
	 * Bundles the photo path, thumbnail path and item list into a single add request on top of the
	 * common command map.
	 */
	private void coordinationAdd() {
		Map<String, Object> map = getCommandMap();
		map.put("photopath",	parameter.get("photopath"));
		map.put("thumbpath",	parameter.get("thumbpath"));
		map.put("items",		parameter.get("items"));
		
		super.postRpcData(super.getUrl(), 
				map);
	}
	
	
	/**
	 * Identifies the entry to remove only by coordseq, the same key the detail call uses.
	 */
	private void coordinationDelete() {
		Map<String, Object> map = getCommandMap();
		map.put("coordseq",		parameter.get("coordseq"));
		
		super.postRpcData(super.getUrl(), 
				map);
	}
}
