/*
 * Fetches a list for the module path given at construction, on its own thread. It posts that path
 * with the rowno, rowcnt and freerowno values to the secure bill URL, then parses the reply into a
 * DonaM.DonaList. The result model then goes to the completion listener.
 */
package jp.elbeza.pocketcolony.service.bill;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyThread;
import jp.elbeza.pocketcolony.common.util.JsonUtil;

import org.json.JSONObject;

public class DonaThread extends PocketColonyThread {
	/**
	 * These module paths are passed to the constructor. The chosen one is sent as the moduleName
	 * parameter, not as the request URL.
	 */
	public static final String MODULE_DONA_SPEND 			= "/rpc/bill/dona/spentdonahistory";
	public static final String MODULE_DONA_GET 				= "/rpc/bill/dona/saveddonahistory";
	public static final String MODULE_DONA_OTHER 			= "/rpc/bill/inapp/list";
	
	public DonaThread(String aModule) {
		this.moduleName = aModule;
	}
	
	@Override
	public void run() {
		getDonaHis();
	}
	
	private void getDonaHis() {
		JsonResultModel aResulModel = null;
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("moduleName", this.moduleName);
		// The row values are copied from the inherited parameter holder, so the caller must set
		// them before the thread starts.
		mapParams.put("rowno", this.parameter.get("rowno"));
		mapParams.put("rowcnt", this.parameter.get("rowcnt"));
		mapParams.put("freerowno", this.parameter.get("freerowno"));
		
		aResulModel = new JsonResultModel();
		JSONObject resultObj = postBillRpcData(getSecureBillUrl(), this.makeParameters(mapParams), aResulModel);
		
		DonaM.DonaList aDonaList = null;
		// Parsing is tried only when the call reports success. A reply whose resultData cannot be
		// read as a DonaList ends with null data instead of an exception.
		if(aResulModel.isSuccess()) {
			try {
				aDonaList = (DonaM.DonaList) JsonUtil.parseJson(resultObj.getString("resultData")
						, DonaM.DonaList.class);
			} catch(Exception e) {
				e.printStackTrace();
				aDonaList = null;
			}
		}
		
		// This is set on every path, so the listener gets null data after a failed call or parse
		// and should check isSuccess first.
		aResulModel.setResultData(aDonaList);
		
		this.doCompleteListener(aResulModel, false);
	}
}
