/*
 * Posts a content report on a background thread when its module name is the report path. Any other
 * module name makes run do nothing after super.run().
 */
package jp.elbeza.pocketcolony.service.cgm;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.pocketcolony.common.service.PocketColonyThread;
import jp.elbeza.pocketcolony.service.setting.SettingThread;

public class CGMThread extends PocketColonyThread {
	private static final String TAG = SettingThread.class.getSimpleName();
	
	//게시글 리포트 하기
	public static final String MODULE_CGM_REPORT 	= "/rpc/cgm/report";


	public CGMThread(String inStrModuleName) {
		moduleName = inStrModuleName;
	}

	@Override
	public void run() {
		super.run();
		if (MODULE_CGM_REPORT.equals(moduleName)) {
			report();
		}
	}

	/**
	 * Builds a new map instead of using getCommandMap. The caller must have stored type, parentid,
	 * childid and targetmid beforehand, since each is copied from parameter as is.
	 */
	private void report() {
		Map<String, Object> param = new HashMap<>();
		param.put("moduleName", moduleName);
		param.put("type", parameter.get("type"));
		param.put("parentid", parameter.get("parentid"));
		param.put("childid", parameter.get("childid"));
		param.put("targetmid", parameter.get("targetmid"));

		super.postRpcData(super.getUrl(), param);
	}
}
