/*
 * Sends recipe and cooking skill requests from a thread, choosing one of eight by the module path
 * given to the constructor. run matches that path and calls one private builder. Each builder
 * copies its entries from the inherited parameter map and posts them with the path through
 * postRpcData. Six builders name a RecipeM result class. The two master requests log a marker line
 * and call the postRpcData overload that takes no result class.
 */
package jp.elbeza.pocketcolony.service.recipe;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.common.service.PocketColonyThread;

public class RecipeThread extends PocketColonyThread {
	public static final String MODULE_RECIPE_LIST = "/rpc/recipe/list";
	public static final String MODULE_SKILL_LIST = "/rpc/recipe/skill/list";
	public static final String MODULE_RECIPE_INFO = "/rpc/recipe/info";
	public static final String MODULE_RECIPE_CONDITION = "/rpc/recipe/conditions";
	public static final String MODULE_SKILL_CONDITION = "/rpc/recipe/skill/conditions";
	
	public static final String MODULE_SKILL_MYLIST = "/rpc/recipe/skill/mylist";
	
	public static final String MODULE_RECIPE_MASTER = "/rpc/recipe/master";
	public static final String MODULE_SKILL_MASTER  = "/rpc/recipe/skill/master";
	
	/**
	 * The path chosen here is the only thing run uses to pick the request; the entries each
	 * builder needs are read from parameter later.
	 */
	public RecipeThread(String moduleName){
		this.moduleName = moduleName;
	}
	
	
	/**
	 * Any moduleName outside the eight constants falls through every branch and no request is
	 * sent.
	 */
	public void run(){
		if(MODULE_RECIPE_LIST.equals(this.moduleName)) {
			this.recipeList();
		}
		else if(MODULE_SKILL_LIST.equals(this.moduleName)){
			this.skillList();
		}
		else if(MODULE_RECIPE_INFO.equals(this.moduleName)){
			this.recipeinfo();
		}
		else if(MODULE_RECIPE_CONDITION.equals(this.moduleName)){
			this.recipecondition();
		}
		else if(MODULE_SKILL_CONDITION.equals(this.moduleName)){
			this.skillcondition();
		}
		else if(MODULE_SKILL_MYLIST.equals(this.moduleName)){
			this.skillmylist();
		}
		else if(MODULE_RECIPE_MASTER.equals(this.moduleName)){
			this.recipemaster();
		}
		else if(MODULE_SKILL_MASTER.equals(this.moduleName)){
			this.skillmaster();
		}
		
	}
	/**
	 * Copies listtype, order, rowcnt and rowno from parameter; a missing key is posted as null,
	 * since HashMap.get returns null. RecipePublicList is named as the result type.
	 */
	private void recipeList(){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("moduleName", this.moduleName);
		param.put("listtype", this.parameter.get("listtype"));
		param.put("order", this.parameter.get("order"));
		param.put("rowcnt", this.parameter.get("rowcnt"));
		param.put("rowno", this.parameter.get("rowno"));
		super.postRpcData(super.getUrl(), param, RecipeM.RecipePublicList.class);
	}
	/**
	 * Sends moduleName and recipeid; RecipeInfo is named as the result type.
	 */
	private void recipeinfo(){
		
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("moduleName", this.moduleName);
		param.put("recipeid", this.parameter.get("recipeid"));
		super.postRpcData(super.getUrl(), param, RecipeM.RecipeInfo.class);
	}
	/**
	 * Same entries as recipeinfo but names ConditionList as the result. The unqualified moduleName
	 * and parameter refer to the same inherited fields that this. refers to elsewhere.
	 */
	private void recipecondition(){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("moduleName", moduleName);
		param.put("recipeid", parameter.get("recipeid"));
		super.postRpcData(super.getUrl(), param, RecipeM.ConditionList.class);
	}
	
	/**
	 * Sends only moduleName, with no paging entries; SkillPublicList is named as the result type.
	 */
	private void skillList(){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("moduleName", this.moduleName);
		super.postRpcData(super.getUrl(), param, RecipeM.SkillPublicList.class);
	
	}
	/**
	 * Sends moduleName and skillid; SkillConditionList is named as the result type.
	 */
	private void skillcondition(){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("moduleName", moduleName);
		
		param.put("skillid", parameter.get("skillid"));
		super.postRpcData(super.getUrl(), param, RecipeM.SkillConditionList.class);
	}
	/**
	 * Like skillList it sends only moduleName, but names SkillMyPublicList as the result type.
	 */
	private void skillmylist(){
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("moduleName", this.moduleName);
		super.postRpcData(super.getUrl(), param, RecipeM.SkillMyPublicList.class);
		
	}
	/**
	 * Logs a marker through DebugManager, then posts recipeid with the two-argument postRpcData,
	 * which names no result class.
	 */
	private void recipemaster(){
		DebugManager.printLog("----------- recipemaster -----------");
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("moduleName", this.moduleName);
		param.put("recipeid", this.parameter.get("recipeid"));
		super.postRpcData(super.getUrl(), param);

	}
	
	/**
	 * Mirrors recipemaster with skillid in place of recipeid: it logs a marker and posts through
	 * the two-argument postRpcData.
	 */
	private void skillmaster(){
		DebugManager.printLog("----------- skillmaster -----------");
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("moduleName", this.moduleName);
		param.put("skillid", this.parameter.get("skillid"));
		super.postRpcData(super.getUrl(), param);
	}
	
	
}
