/*
 * Sends pet toy shop requests from a background thread, in the same way as the food shop thread
 * but with toy paths. The constructor's module path selects in run which command is built. The
 * command's values are read from the inherited parameter map and posted with the reply type to
 * bind. shopBuy fills the planet number, items and listener before start, because run reads them
 * only once the thread begins.
 */
package jp.elbeza.pocketcolony.service.pet.toy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.service.PocketColonyThread;
import jp.elbeza.pocketcolony.service.pet.PetItemM;

public class PetToyItemThread extends PocketColonyThread {
	public static final String MODUEL_INFO_PET_SHOP_CHK         = "/rpc/pet/shop/toy/chk";
	public static final String MODULE_INFO_PET_SHOP_BUY         = "/rpc/pet/shop/toy/buy";
	public static final String MODULE_INFO_PET_SHOP_LIST        = "/rpc/pet/shop/toy/list";
	
	/**
	 * Item number and quantity for one toy being bought; shopBuy sends a list of these unchanged
	 * under items.
	 */
	public static class PurchaseItem
	{
		public int itemno;
		public int count;	
	}
	
	public PetToyItemThread(String moduleName)
	{
		super();
		this.moduleName = moduleName;
	}
	
	@Override
	public void run()
	{
		// A thread built with any path other than list or buy finishes without sending anything.
		if(MODULE_INFO_PET_SHOP_LIST.equals(moduleName)) {
			petShopPetList();
		} else if(MODULE_INFO_PET_SHOP_BUY.equals(moduleName)) {
			petShopPetBuy();
		}
	}
	
	private void petShopPetList() {
		 Map<String, Object> command = new HashMap<String,Object>();
		 command.put("moduleName",		moduleName);
		 command.put("planetno",		parameter.get("planetno"));
		 command.put("categoryno",		parameter.get("categoryno"));
		 command.put("rowposition",		parameter.get("rowposition"));
		 command.put("rowno",			parameter.get("rowno"));
		 command.put("rowcnt",			parameter.get("rowcnt"));
		 command.put("order",			parameter.get("order"));
		 
		 super.postRpcData(super.getUrl(), command, PetItemM.class);
	}
	
	private void petShopPetBuy() {
		 Map<String, Object> command = new HashMap<String,Object>();
		 command.put("moduleName",		moduleName);
		 command.put("planetno",		parameter.get("planetno"));
		 command.put("items",			parameter.get("items"));
		 command.put("petnickname",		parameter.get("petnickname"));
		 // Buying uses getSecureUrl and binds to ColonyBindResultModel; listing uses getUrl and
		 // binds to PetItemM.
		 super.postRpcData(super.getSecureUrl(), command, ColonyBindResultModel.class);
	}
	
	/**
	 * Builds a buy thread and starts it at once. The listener is set before start so it is already
	 * attached when run begins.
	 */
	public static void shopBuy(int planetno, List<PurchaseItem> list, PocketColonyCompleteListener completeListener) {
		PetToyItemThread thread = new PetToyItemThread(MODULE_INFO_PET_SHOP_BUY);
		thread.addParam("planetno", planetno);
		thread.addParam("items", list);
		thread.setCompleteListener(completeListener);
		thread.start();
	}
}
