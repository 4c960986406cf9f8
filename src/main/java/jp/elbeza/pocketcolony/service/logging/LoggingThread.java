/*
 * Sends a logout log record to the server without authentication. The constructor stores the
 * module path. run calls process, which builds a map of that path and the mid, ecode and cheader
 * values from the inherited parameter map, then posts it to the inherited URL.
 */
package jp.elbeza.pocketcolony.service.logging;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.pocketcolony.common.service.PocketColonyThread;

public class LoggingThread extends PocketColonyThread {

	/**
	 * ログアウトロギング
	 */	
	public static final String MOUDLE_LOGOUT_LOGGING="/rpc/logging/loginout/elogout";
	
	
	/**
	 * コンストラクタ
	 * @param moduleName
	 */
	public LoggingThread(String moduleName){
		this.moduleName = moduleName;
	}
	
	@Override
	public void run() {
		
		this.process();
		
	}
	
	private void process(){
		Map<String, Object> paramMap = new HashMap<String, Object>();
		
		//ModulerName
		paramMap.put("moduleName" ,this.moduleName);
		
		//mid
		paramMap.put("mid",this.parameter.get("mid"));
		//ecode
		paramMap.put("ecode",this.parameter.get("ecode"));
		//cHeader
		paramMap.put("cheader",this.parameter.get("cheader"));
	
		super.postNoAuthRpcData(super.getUrl(), paramMap, null);		
		
		
	}
}
