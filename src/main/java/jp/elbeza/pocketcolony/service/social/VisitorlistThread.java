/*
 * Sends the single visitor list request. run() acts only when the constructor received
 * MODULE_VISITORLIST. visitorlist() then forwards the rowcnt, rowno and order paging keys with
 * moduleName and reads the reply into VisitorlistM.VisitorList.
 */
package jp.elbeza.pocketcolony.service.social;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.pocketcolony.common.service.PocketColonyThread;

public class VisitorlistThread extends PocketColonyThread {

	final public static String MODULE_VISITORLIST = "/rpc/social/visitorlist";

	public VisitorlistThread(String moduleName) {
		super();
		this.moduleName = moduleName;
	}

	@Override
	public void run() {
		// Any other module path, including null, leaves run() without sending a request.
		if (MODULE_VISITORLIST.equals(moduleName)) {
			visitorlist();
		}
	}

	private void visitorlist() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("moduleName", moduleName);
		map.put("rowcnt", parameter.get("rowcnt"));
		map.put("rowno", parameter.get("rowno"));
		map.put("order", parameter.get("order"));

		super.postRpcData(super.getUrl(), map, VisitorlistM.VisitorList.class);
	}
}
