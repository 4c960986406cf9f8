/*
 * Runs the cooking RPC on its own thread. The constructor fixes moduleName and run() dispatches on
 * it. complete() copies the recipe, skill and cook point values from parameter into the command
 * map, then posts to the module's URL with CookM as the result type.
 */
package jp.elbeza.pocketcolony.service.cook;

import java.util.Map;

import jp.elbeza.pocketcolony.common.service.PocketColonyThread;

/**
 * 料理の RPC。moduleName picks what run() sends; a module name not listed here sends nothing.
 */
public class CookThread extends PocketColonyThread {

	/** 料理完了 */
	public static final String MODULE_COOK_COMPLETE = "/rpc/cook/complete";

	public CookThread(final String moduleName) {
		this.moduleName = moduleName;
	}

	@Override
	public void run() {
		// Comparing from the constant avoids a NullPointerException when moduleName is null.
		if (MODULE_COOK_COMPLETE.equals(this.moduleName)) {
			complete();
		}
	}

	/**
	 * 料理完了：レシピ、スキル、クックポイントを送る。
	 */
	private void complete() {
		Map<String, Object> commandMap = super.getCommandMap();
		commandMap.put("recipeid", parameter.get("recipeid"));
		commandMap.put("skillid", parameter.get("skillid"));
		commandMap.put("cookpnt", parameter.get("cookpnt"));
		super.postRpcData(super.getUrl(), commandMap, CookM.class);
	}
}
