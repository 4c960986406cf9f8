/*
 * Runs one typed-shop RPC on a worker thread. The constructor fixes the module path, and run()
 * compares it with the two module constants to choose either the item-list request or the buy
 * request. Each request builds a map starting with moduleName, copies values from the inherited
 * parameter map, and hands it to postRpcData along with the class the result should bind to.
 */
package jp.elbeza.pocketcolony.service.typedshop;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.pocketcolony.common.service.PocketColonyThread;

public class TypedshopThread extends PocketColonyThread {

	public TypedshopThread(String method) {
		this.moduleName = method;
	}

	public static final String MODULE_TYPEDSHOP_ITEM_LIST = "/rpc/typedshop/daily/itemlist";

	public static final String MODULE_TYPEDSHOP_BUY_ITEM = "/rpc/typedshop/daily/buyitem";

	@Override
	public void run() {
		// A module path that matches neither constant makes run() return without sending anything.
		if(MODULE_TYPEDSHOP_ITEM_LIST.equals(this.moduleName)) {
			//お得デー
			typedshopList();
		}else if(MODULE_TYPEDSHOP_BUY_ITEM.equals(this.moduleName)) {
			typedshopBuy();
		}
	}

	/*
	 * 商品リスト＆残数
	 */

	private void typedshopList() {

		Map<String, Object> mapParam = new HashMap<String, Object>();
		mapParam.put("moduleName", this.moduleName);

		//お得ーID
		mapParam.put("shopid", this.parameter.get("shopid"));

		super.postRpcData(super.getUrl(), mapParam, TypedshopM.itemList.class);
	}

	/*
	 * 商品購入
	 */

	private void typedshopBuy() {

		Map<String, Object> mapParam = new HashMap<String, Object>();
		mapParam.put("moduleName", this.moduleName);

		//お得ーID
		mapParam.put("shopid", this.parameter.get("shopid"));

		//アイテムリスト
		mapParam.put("items", this.parameter.get("items"));

		// The buy request posts to the secure URL, while the item list uses the plain one; the
		// reply binds to buySucessList.
		super.postRpcData(super.getSecureUrl(), mapParam, TypedshopM.buySucessList.class);
	}
}
