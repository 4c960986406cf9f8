/*
 * Runs the app-level requests. The version check and the resource download list are posted as RPC
 * calls from run(). The maintenance check is fetched as a plain file from process(). Each request
 * picks its path from moduleName, turns the reply into a model with Gson and hands it to the
 * complete listener. The maintenance check passes a null result, so the listener skips its
 * error-code handling.
 */
package jp.elbeza.ccnmsg.service.app;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.ccnmsg.common.util.HttpUtils;
import jp.elbeza.ccnmsg.service.CmsgThread;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;
import jp.elbeza.pocketcolony.R;

import org.json.JSONObject;

public class AppThread extends CmsgThread
{
	/**
	 * Module paths; the constructor argument is compared against these to choose the request.
	 */
	public static final String MODULE_VERSION_CHECK       = "/rpc/app/version/versioninfo";
	public static final String MODULE_RSC_DONWLOAD_LIST   = "/rpc/app/downloadlist";
	public static final String MODULE_CHK_MAINTENANCE     = "/monitor/maintenance.txt";
	
	// param 키값에 대하여..
	public static final String PARAM_CLIENTVERSIONCODE	  = "clientVersionCode";
	public static final String PARAM_RSCID 				  = "rscid";
	public static final String PARAM_LANG  				  = "lang";
	
	/**
	 * Unless moduleName equals one of the MODULE_ paths, run() and process() do nothing.
	 */
	public AppThread(String moduleName)
	{
		super();
		this.moduleName = moduleName;
	}

	@Override
	public void run()
	{
        // The maintenance check is not dispatched here; it runs only through process().
        if (MODULE_VERSION_CHECK.equals(this.moduleName)) {
        	versionCheck();
        } else if (MODULE_RSC_DONWLOAD_LIST.equals(this.moduleName)) {
        	getRscDownloadList();
        }
	}
	
	public void process()
	{
        if (MODULE_CHK_MAINTENANCE.equals(this.moduleName)) {
        	checkMaintenace();
        }
	}
    /*=============
	 *
	 * 점검모드 체크
	 *
	 * ==============*/
    private void checkMaintenace()
    {
		// The host comes from a string resource, and the module path is appended as is, over plain
		// HTTP.
		String maintenanceSiteUrl= "http://" + CmsgServiceLocator.getInstance().getApplication().getApplicationContext().getResources().getString(R.string.CMSG_MTNC_HOST) + MODULE_CHK_MAINTENANCE;

        String resultStr = HttpUtils.getData(maintenanceSiteUrl);
        
        Gson gson = new Gson();
        MaintenanceModel maintenanceMd = null;
        
        try {
        	// A reply that Gson cannot parse leaves maintenanceMd null, and the listener then
        	// receives null.
        	maintenanceMd = gson.fromJson(resultStr, MaintenanceModel.class);
        } catch (Exception e) {
        	e.printStackTrace();
        	maintenanceMd = null;
        }
        
        if (completeListener != null) {
        	// With a null result, onCompleteAction treats the call as a success and skips the
        	// maintenance and update dialogs.
        	completeListener.onCompleteAction(null, maintenanceMd);
        }
    }
    
    /*============
     *
     * 버젼 체크
     *
     *============ */
    private void versionCheck()
    {
    	String url = super.getUrl();
    	
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(CmsgThread.COMMON_PARAM_MODULENAME, this.moduleName);
        // The client version code is read from the thread's parameter map, which the caller fills
        // before the thread runs.
        parameter.put(PARAM_CLIENTVERSIONCODE, this.parameter.get(PARAM_CLIENTVERSIONCODE));
        
        CocoResultModel result = new CocoResultModel();

        // postRpcData fills result with the success state and error code; obj is read only when
        // result reports success.
        JSONObject obj = super.postRpcData(url, (Map<String, Object>) super.makeParameters(parameter, false), result);
        
        Gson gson = new Gson();
        VersionModel version = null;
        
        if (result.isSuccess()) {
        	try {
        		// The payload is a JSON string under "data"; a missing key or bad JSON leaves
        		// version null.
        		version = gson.fromJson(obj.getString("data"), VersionModel.class);
            } catch (Exception e) {
            	e.printStackTrace();
            	version = null;
            }
        }
        
        if (completeListener != null) {
        	// Also called on failure, with a null model, so onCompleteAction can check the error
        	// code.
        	completeListener.onCompleteAction(result, version);
        }
		
    }
    
    /*============
     * 
     * 리소스 다운로드 목록 받기..
     * 
     =============*/
     private void getRscDownloadList()
     {
     	String url = super.getUrl();
         
         Map<String, Object> parameter = new HashMap<String, Object>();
         parameter.put(CmsgThread.COMMON_PARAM_MODULENAME, this.moduleName);
         parameter.put(PARAM_RSCID, CmsgServiceLocator.getInstance().getRscId());
         // The language is fixed to kr and does not depend on the device.
         parameter.put(PARAM_LANG, "kr");
         
         CocoResultModel result = new CocoResultModel();

         JSONObject obj = super.postRpcData(url, (Map<String, Object>) super.makeParameters(parameter, false), result);
         
         Gson gson = new Gson();
         RscDownloadModel downloadInfo = null;
         
         if (result.isSuccess()) {
        	 try {
        		 downloadInfo = gson.fromJson(obj.getString("data"), RscDownloadModel.class);
        	 } catch (Exception e) {
        		 // Unlike versionCheck, this path swallows the parse error without logging it.
        		 downloadInfo = null;
        	 }
         }
         
         if (completeListener != null) {
        	 completeListener.onCompleteAction(result, downloadInfo);
         }
     }
}
