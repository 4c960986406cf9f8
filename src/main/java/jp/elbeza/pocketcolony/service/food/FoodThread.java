/*
 * Background request thread for food actions: listing ingredients and dishes page by page,
 * fetching one ingredient, eating a dish and buying in the shop. A caller creates it with a module
 * path, fills the inherited parameter map and starts it. run matches moduleName against the
 * constants, and the chosen method builds a request map and posts it. The list and detail calls
 * name a FoodM class to parse the response into, while eat and buy post without one. Outside code
 * reaches the shop purchase only through shopBuy, because its module constant and the
 * listener-taking constructor are private.
 */
package jp.elbeza.pocketcolony.service.food;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.service.PocketColonyThread;

public class FoodThread extends PocketColonyThread {
	
    // リクエスト	①食材一覧取得	/rpc/food/ingredient/list	POST
	public static final String MODULE_INGREDIENT_LIST = "/rpc/food/ingredient/list";
	
	// リクエスト	②食材個別取得	/rpc/food/ingredient/detail	POST
	public static final String MODULE_INGREDIENT_DETAIL = "/rpc/food/ingredient/detail";
	
	// リクエスト	③料理一覧取得	/rpc/food/dish/list	POST
	public static final String MODULE_FOOD_DISH_LIST = "/rpc/food/dish/list";
	
	// リクエスト	④料理を食べる	/rpc/food/eat	POST
	public static final String MODULE_FOOD_EAT = "/rpc/food/eat";
	
	// リクエスト	⑤お店で買い物	/rpc/food/shop/buy	POST
	private static final String MODULE_FOOD_BUY = "/rpc/food/shop/buy";

    /**
     * Private, so a completion listener can be attached only from inside this class, as shopBuy
     * does. The public constructor passes null instead.
     */
    private FoodThread(String moduleName, PocketColonyCompleteListener completeListener) {
        this.moduleName = moduleName;
        this.completeListener = completeListener;
    }

    public FoodThread(String moduleName) {
        this(moduleName, null);
    }

	@Override
	public void run() {

		DebugManager.printLog("------------ run -----------");
		
		// equals is called on the constant, so a null moduleName matches nothing and run ends
		// without a request. An unknown name does the same.
		if(MODULE_INGREDIENT_LIST.equals(this.moduleName))
		{
			this.ingredientList();
		}
		else if(MODULE_INGREDIENT_DETAIL.equals(this.moduleName))
		{
			this.ingredientDetail();
		}
		else if(MODULE_FOOD_DISH_LIST.equals(this.moduleName))
		{
			this.dishList();
		}
		else if(MODULE_FOOD_EAT.equals(this.moduleName))
		{
			eatfood();
		}
		else if(MODULE_FOOD_BUY.equals(this.moduleName))
		{
			buyfood();
		}
	}
		
	/**
	 * // リクエスト	①食材一覧取得	/rpc/food/ingredient/list	POST
	 */
    private void ingredientList() {
        Map<String, Object> params = new HashMap<>();
        
        params.put("moduleName", this.moduleName);
        // The four keys have the same names as the FoodM.Paging fields of the IngredientPublicList
        // the response is parsed into.
        params.put("ordertype", this.parameter.get("ordertype"));
        params.put("order", this.parameter.get("order"));
        params.put("rowcnt", this.parameter.get("rowcnt"));
        params.put("rowno", this.parameter.get("rowno"));
        
        

        super.postRpcData(super.getUrl(), params, FoodM.IngredientPublicList.class);

    }

    // リクエスト	②食材個別取得	/rpc/food/ingredient/detail	POST
    private void ingredientDetail() {
        Map<String, Object> params = new HashMap<>();
        
        params.put("moduleName", this.moduleName);
        params.put("itemno", this.parameter.get("itemno"));

        // The detail response is parsed as IngredientInfo, the same type nested inside each
        // IngredientList entry.
        super.postRpcData(super.getUrl(), params, FoodM.IngredientInfo.class);

    }
    
	// リクエスト	③料理一覧取得	/rpc/food/dish/list	POST
    private void dishList() {
		DebugManager.printLog("----------- dishList ------------");
		
        Map<String, Object> params = new HashMap<>();

        params.put("moduleName", this.moduleName);
        params.put("ordertype", this.parameter.get("ordertype"));
        params.put("order", this.parameter.get("order"));
        params.put("rowcnt", this.parameter.get("rowcnt"));
        params.put("rowno", this.parameter.get("rowno"));
        
        super.postRpcData(super.getUrl(), params, FoodM.DishPublicList.class);
        
        
    }
    
	// リクエスト	④料理を食べる	/rpc/food/eat	POST
	private void eatfood() {
		
		Map<String, Object> params = new HashMap<>();
		
		params.put("moduleName", this.moduleName);
		params.put("itemno", this.parameter.get("itemno"));
		
		// itemno and count are passed through as given; nothing checks them here.
		params.put("count", this.parameter.get("count"));
		
		 super.postRpcData(super.getUrl(), params);
	}
	
	
	// リクエスト	⑤お店で買い物	/rpc/food/shop/buy	POST
	private void buyfood()
	{
	    // Unlike the other requests, this one starts from getCommandMap rather than a fresh map
	    // holding moduleName, and it posts to getSecureUrl instead of getUrl.
	    Map<String, Object> params = getCommandMap();
	    
	    params.put("itemnolist", this.parameter.get("itemnolist"));
	    
	    super.postRpcData(super.getSecureUrl(), params);
	}
	
	
    /**
     * Builds the buy thread with the listener, stores the item numbers under itemnolist for
     * buyfood to read on the new thread, and starts it. The method returns right after start,
     * without waiting for the request.
     */
    public static void shopBuy(List<Integer> itemNoList, PocketColonyCompleteListener completeListener) {
        FoodThread thread = new FoodThread(MODULE_FOOD_BUY, completeListener);
        thread.addParam("itemnolist", itemNoList);
        thread.start();
    }
}
