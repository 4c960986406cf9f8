/*
 * Sends planet, tree, planet-shop and coordinate requests on a background thread. A thread is
 * built around one module path, receives its inputs through addParam and optionally a complete
 * listener, and is then started. run calls the base run first, then switches on the path to a
 * method that builds a command map from the stored parameters and posts it with the class the
 * reply binds to. The static helpers wrap this build, add and start order for shop checks,
 * purchases and coordinate count, detail, add and delete. The remaining paths need the public
 * constructor plus addParam.
 */
package jp.elbeza.pocketcolony.service.planet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.service.PocketColonyThread;
import jp.elbeza.pocketcolony.service.common.ChkHavingResultData;
import jp.elbeza.pocketcolony.service.common.ItemM;
import jp.elbeza.pocketcolony.service.useritem.CoordinationM;

public class PlanetThread extends PocketColonyThread {

	/**
	 * These two shop paths are private, so outside code reaches them through shopChkHaving and
	 * shopBuy rather than by name.
	 */
	private static final String MODULE_SHOP_CHKHAVING = "/rpc/planet/shop/chkhaving";
	private static final String MODULE_SHOP_BUY = "/rpc/planet/shop/buy";
	public static final String MODULE_PLANET_GETTREEFOOD 	= "/rpc/planet/gettreefood";
	public static final String MODULE_PLANET_GIVEWATER_AVT 	= "/rpc/planet/givewater";
	public static final String MODULE_PLANET_HELPER 		= "/rpc/galaxy/planet/helperrandom";
	public static final String MODULE_PLANET_HOME 			= "/rpc/planet/home";
	public static final String MODULE_PLANET_ITEM_LIST 		= "/rpc/planet/item/list";
	public static final String MODULE_PLANET_SHOP_LIST 		= "/rpc/planet/shop/itemlist";
	public static final String MODULE_PLANET_RANDOM 		= "/rpc/galaxy/planet/globalrandom";
	public static final String MODULE_PLANET_TREEINFO 		= "/rpc/planet/treeinfo";
	public static final String MODULE_PLANET_ITEM_UPDATE 	= "/rpc/planet/item/update";
	public static final String MODULE_PLANET_RESET_TREE_INFO = "/rpc/planet/resettreefruits";
	
	//Coord
	private static final String MODULE_PLANET_COORDI_COUNT	= "/rpc/planet/coordinate/info";
	/**
	 * These coordinate paths are private and used through the static helpers below; only the list
	 * path is public.
	 */
	private static final String MODULE_PLANET_COORDI_DETAIL	= "/rpc/planet/coordinate/detail";
	private static final String MODULE_PLANET_COORDI_ADD	= "/rpc/planet/coordinate/add";
	private static final String MODULE_PLANET_COORDI_DELETE	= "/rpc/planet/coordinate/delete";
	public static final String MODULE_PLANET_COORDI_LIST	= "/rpc/planet/coordinate/list";
	
	/**
	 * Unlike the private constructor, this one leaves the complete listener untouched, so callers
	 * attach it themselves.
	 */
	public PlanetThread(String moduleName)
	{
		super();
		this.moduleName = moduleName;
	}

	/**
	 * Posts the item number list to the chkhaving path; the reply binds to ChkHavingResultData.
	 */
	public static void shopChkHaving(List<Integer> list, PocketColonyCompleteListener completeListener) {
		PlanetThread thread = new PlanetThread(MODULE_SHOP_CHKHAVING, completeListener);
		thread.addParam("itemnolist", list);
		thread.start();
	}
	
	/**
	 * Takes the same item number list as shopChkHaving, but run sends it to the secure URL without
	 * a reply class.
	 */
	public static void shopBuy(List<Integer> list, PocketColonyCompleteListener completeListener) {
		PlanetThread thread = new PlanetThread(MODULE_SHOP_BUY, completeListener);
		thread.addParam("itemnolist", list);
		thread.start();
	}
	
	//Coordi MGR
	//Coordi Count 가져오기
	public static void getCoordiCount(PocketColonyCompleteListener completeListener) {
		// Needs no parameters: execCoordiCount sends only the base command map.
		PlanetThread thread = new PlanetThread(MODULE_PLANET_COORDI_COUNT, completeListener);
		thread.start();
	}
	
	//Coordi Detail 가져오기
	public static void getCoordiDetail(int coordseq, PocketColonyCompleteListener completeListener) {
		PlanetThread thread = new PlanetThread(MODULE_PLANET_COORDI_DETAIL, completeListener);
		thread.addParam("coordseq", coordseq);
		thread.start();
	}
	
	/**
	 * The items array is stored as given and sent unchanged together with the photo path.
	 */
	public static void addCoordi(String photopath, PlanetM.UpdateModel.UpdateItem[] items, PocketColonyCompleteListener completeListener) {
		PlanetThread thread = new PlanetThread(MODULE_PLANET_COORDI_ADD, completeListener);
		thread.addParam("photopath", photopath);
		thread.addParam("items", items);
		thread.start();
	}
	
	
	//Coordi 삭제
	public static void deleteCoordi(int coordseq, PocketColonyCompleteListener completeListener) {
		PlanetThread thread = new PlanetThread(MODULE_PLANET_COORDI_DELETE, completeListener);
		thread.addParam("coordseq", coordseq);
		thread.start();
	}
	
	
	/**
	 * Used by the static helpers. It sets the listener along with the path, so each helper only
	 * adds parameters and starts the thread.
	 */
	private PlanetThread(String moduleName, PocketColonyCompleteListener completeListener)
	{
		super();
		this.moduleName = moduleName;
		this.completeListener = completeListener;
	}

	@Override
	public void run()
	{
		// The base run executes before any request is chosen and posted.
		super.run();
		
		// Switching on a String needs every case to be a compile-time constant, so each path is a
		// static final literal. A path with no case falls to default and posts nothing.
		switch(moduleName)
		{
			case MODULE_PLANET_ITEM_LIST:
				ownedItemList();
				break;
			case MODULE_PLANET_GETTREEFOOD:
				getTreeFood();
				break;
			case MODULE_PLANET_HOME:
				planetHome();
				break;
			// The random and helper paths share one request: both send only the planet number and
			// bind the reply to PlanetM.
			case MODULE_PLANET_RANDOM:
			case MODULE_PLANET_HELPER:
				planetOther();
				break;		
			case MODULE_PLANET_SHOP_LIST:
				itemList();
				break;
			case MODULE_PLANET_GIVEWATER_AVT:
				giveWater();
				break;
			case MODULE_PLANET_ITEM_UPDATE:
				itemUpdate();
				break;
				
			case MODULE_SHOP_CHKHAVING:
				execShopChkHaving();
				break;
				
			case MODULE_SHOP_BUY:
				execShopBuy();
				break;
				
			case MODULE_PLANET_TREEINFO:
				treeInfo();
				break;
				
			case MODULE_PLANET_RESET_TREE_INFO:
				resettreeinfo();
				break;
				
			//Coordi Module
				
			case MODULE_PLANET_COORDI_COUNT:
				execCoordiCount();
				break;
				
			case MODULE_PLANET_COORDI_DELETE:
				execCoordiDelete();
				break;
				
			case MODULE_PLANET_COORDI_DETAIL:
				execCoordiDetail();
				break;
				
			case MODULE_PLANET_COORDI_ADD:
				execCoordiAdd();
				break;
				
			case MODULE_PLANET_COORDI_LIST:
				execCoordiList();
				break;
			default:
				break;
		}
	}

	
	
	private void planetHome()
	{
		Map<String, Object> command = new HashMap<String,Object>();
		command.put("moduleName", moduleName);
		command.put("ownermid", parameter.get("ownermid"));
		super.postRpcData(super.getUrl(), command, PlanetM.class);
	}
	
	private void planetOther()
	{
		Map<String, Object> command = new HashMap<String,Object>();
		command.put("moduleName",		moduleName);
		command.put("planetno",		parameter.get("planetno"));
		
		super.postRpcData(super.getUrl(), command, PlanetM.class);
	}
	
	private void itemList() {
		Map<String, Object> command = new HashMap<String,Object>();
		command.put("moduleName",		moduleName);
		command.put("category",			parameter.get("category"));
		command.put("itemtype",			parameter.get("itemtype"));
		command.put("rowcnt",			parameter.get("rowcnt"));
		command.put("rowno",			parameter.get("rowno"));
		command.put("order",			parameter.get("order"));
		
		super.postRpcData(super.getUrl(), command, ItemM.class);
	}
	
	/**
	 * Sends the same paging and filter values as itemList, plus searchtype.
	 */
	private void ownedItemList() {
		Map<String, Object> command = new HashMap<String,Object>();
		command.put("moduleName",		moduleName);
		command.put("category",			parameter.get("category"));
		command.put("itemtype",			parameter.get("itemtype"));
		command.put("rowcnt",			parameter.get("rowcnt"));
		command.put("rowno",			parameter.get("rowno"));
		command.put("order",			parameter.get("order"));
		command.put("searchtype",		parameter.get("searchtype"));

		super.postRpcData(super.getUrl(), command, ItemM.class);
	}
	
	private void giveWater() {
		Map<String, Object> command = new HashMap<String,Object>();
		command.put("moduleName", moduleName);
		command.put("ownermid", parameter.get("ownermid"));
		command.put("frommid", parameter.get("frommid"));
		command.put("usedonayn", parameter.get("usedonayn"));
		
		// The reply binds to PlanetM.GiveWater rather than PlanetM.
		super.postRpcData(super.getUrl(), command, PlanetM.GiveWater.class);
	}
	
	private void getTreeFood() {
		Map<String, Object> command = new HashMap<String,Object>();
		command.put("moduleName", moduleName);
		command.put("ownermid", parameter.get("ownermid"));
		command.put("frommid", parameter.get("frommid"));
		command.put("cnt", parameter.get("cnt"));
		
		super.postRpcData(super.getUrl(), command, PlanetM.GetTreeFood.class);
	}
	
	/**
	 * items is sent unchanged. The reply is read as a TargetPlanetInfo, the same type treeInfo
	 * uses.
	 */
	private void itemUpdate() {
		Map<String, Object> command = new HashMap<String,Object>();
		command.put("moduleName", moduleName);
		command.put("items", parameter.get("items"));
		super.postRpcData(super.getUrl(), command, PlanetM.TargetPlanetInfo.class);
	}
	
	//나무 정보 조회
	private void treeInfo() {
		Map<String, Object> command = new HashMap<String,Object>();
		command.put("moduleName", moduleName);
		command.put("ownermid", parameter.get("ownermid"));
		super.postRpcData(super.getUrl(), command, PlanetM.TargetPlanetInfo.class);
	}	
	
	
	
	
	private void execShopChkHaving() {
		// Starts from the base class's getCommandMap instead of a new HashMap with moduleName
		// added by hand, as the earlier builders do.
		Map<String,Object> command = this.getCommandMap();
		command.put("itemnolist",parameter.get("itemnolist"));
		
		this.postRpcData(this.getUrl(), command, ChkHavingResultData.class);
	}
	
	private void execShopBuy() {
		Map<String,Object> command = this.getCommandMap();
		command.put("itemnolist",parameter.get("itemnolist"));
		
		// This overload passes no reply class.
		this.postRpcData(this.getSecureUrl(), command);		
	}
	
	//나무 리셋
	private void resettreeinfo() {
		Map<String, Object> command = new HashMap<String,Object>();
		command.put("moduleName", moduleName);
		// requestTag must already be in the parameters as an Integer. The cast throws
		// ClassCastException for another type, and intValue throws NullPointerException when the
		// entry is absent. The tag goes to postRpcData as an extra argument.
		super.postRpcData(super.getUrl(), command, PlanetM.ResetTreeInfo.class, ((Integer)parameter.get("requestTag")).intValue());
	}
	
	
	//Coordi Info 
	private void execCoordiCount() {
		Map<String,Object> command = this.getCommandMap();
		this.postRpcData(this.getUrl(), command, PlanetM.CoordiInfo.class);
	}
	
	//Coordi 삭제
	private void execCoordiDelete() {
		Map<String,Object> command = this.getCommandMap();
		command.put("coordseq",parameter.get("coordseq"));
		// Posts without a reply class, like execShopBuy.
		this.postRpcData(this.getUrl(), command);		
	}
	
	
	//Coordi Detail
	private void execCoordiDetail() {
		Map<String,Object> command = this.getCommandMap();
		command.put("coordseq",parameter.get("coordseq"));
		this.postRpcData(this.getUrl(), command, PlanetM.CoordiDetail.class);
	}

	//Coordi ADD
	private void execCoordiAdd() {
		Map<String,Object> command = this.getCommandMap();
		command.put("photopath",parameter.get("photopath"));
		command.put("items",parameter.get("items"));
		// The reply binds to CoordinationM.CoordiSeq from the useritem package, not to a PlanetM
		// type.
		this.postRpcData(this.getUrl(), command, CoordinationM.CoordiSeq.class);
	}

	//Coordi List
	public void execCoordiList() {
		Map<String,Object> command = this.getCommandMap();
		command.put("rowcnt",parameter.get("rowcnt"));
		command.put("rowno",parameter.get("rowno"));
		command.put("order",parameter.get("order"));
		this.postRpcData(this.getUrl(), command, PlanetM.CoordiList.class);
	}

	

}
