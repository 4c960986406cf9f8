/*
 * Runs one group-related RPC call on its own thread; the module path given to the constructor
 * decides which call. run maps that path to a single handler. Each handler copies the entries it
 * needs from the inherited parameter map into a request map with the module name, posts it to the
 * URL from getUrl and, on a successful result, decodes the reply. The result model and the decoded
 * value go to completeListener if one is set; a value that could not be decoded stays null or
 * false. The photo variants of make and edit reuse the plain handlers, which switch to a multipart
 * upload when an image is present.
 */
package jp.elbeza.ccnmsg.service.group;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.elbeza.ccnmsg.common.service.RpcThread;
import jp.elbeza.ccnmsg.service.CmsgThread;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;
import jp.elbeza.ccnmsg.service.friends.FriendModel;

import org.json.JSONObject;

public class GroupThread extends CmsgThread {
	// module
	public static final String MODULE_LIST = "/rpc/talk/group/list";
	public static final String MODULE_DETAILVIEW = "/rpc/talk/group/detailview";
	public static final String MODULE_MAKEGROUP = "/rpc/talk/group/makegroup";
	public static final String MODULE_MAKEGROUPWITHPHOTO = "/rpc/talk/group/makegroupwithphoto";
	public static final String MODULE_ATTENDGROUP = "/rpc/talk/group/attendgroup";
	public static final String MODULE_ADDMEMBER = "/rpc/talk/group/addmember";
	public static final String MODULE_DELETEMEMBER = "/rpc/talk/group/deletemember";
	public static final String MODULE_EDITGROUP = "/rpc/talk/group/editgroup";
	public static final String MODULE_EDITGROUPWITHPHOTO = "/rpc/talk/group/editgroupwithphoto";
	
	// parameters
	public static final String PARAM_LASTCHECK = "lastcheck";
	public static final String PARAM_IMAGES = "images";
	public static final String PARAM_GROUPNAME = "groupname";
	public static final String PARAM_GROUPID = "groupid";
	public static final String PARAM_ATTENDTYPE = "attendtype";
	public static final String PARAM_STATUS = "status";
	public static final String PARAM_USERKEYLIST = "userkeyList";

	/**
	 * moduleName must equal one of the MODULE constants, or run does nothing.
	 */
	public GroupThread(String moduleName) {
		this.moduleName = moduleName;
	}

	@Override
	public void run() {
		// The photo paths map to the same handler as the plain ones; the upload method is chosen
		// inside by checking for PARAM_IMAGES, not by the path.
		if(MODULE_LIST.equals(moduleName)){
			list();
		}else if(MODULE_DETAILVIEW.equals(moduleName)){
			detailview();
		}else if(MODULE_ADDMEMBER.equals(moduleName)){
			addmember();
		}else if(MODULE_MAKEGROUP.equals(moduleName)){
			makegroup();
		}else if(MODULE_MAKEGROUPWITHPHOTO.equals(moduleName)){
			makegroup();
		}else if(MODULE_ATTENDGROUP.equals(moduleName)){
			attendgroup();
		}else if(MODULE_DELETEMEMBER.equals(moduleName)){
			deletemember();
		}else if(MODULE_EDITGROUP.equals(moduleName)){
			editgroup();
		}else if(MODULE_EDITGROUPWITHPHOTO.equals(moduleName)){
			editgroup();
		}
	}
	
	/*
	 * Get group model list
	 */
	private void list() {
		String url = super.getUrl();
		
		Map params = new HashMap();
		params.put("moduleName", moduleName);
		params.put(PARAM_LASTCHECK, parameter.get(PARAM_LASTCHECK));

		CocoResultModel resultModel = new CocoResultModel();
		JSONObject resultObject = super.postRpcData(url, super.makeParameters(params, false), resultModel);
		Gson gson = new Gson();
		
		GroupModel[] groupArr = null;
		if(resultModel.isSuccess()){
			try	{
				// The text of the data field is parsed as a JSON array of groups; any error, such
				// as a missing field, is swallowed and leaves groupArr null, while the listener
				// still receives resultModel.
				String dataArrStr = resultObject.getString("data");
				groupArr = gson.fromJson(dataArrStr, GroupModel[].class);
			} catch(Exception e){}
		}
		
		if (completeListener != null){
			completeListener.onCompleteAction(resultModel, groupArr);
		}
	}
	
	/*
	 * Get member list in group
	 */
	private void detailview() {
		String url = super.getUrl();
		
		Map params = new HashMap();
		params.put("moduleName", moduleName);
		params.put(PARAM_LASTCHECK, parameter.get(PARAM_LASTCHECK));
		params.put(PARAM_GROUPID, parameter.get(PARAM_GROUPID));

		CocoResultModel resultModel = new CocoResultModel();
		JSONObject resultObject = super.postRpcData(url, super.makeParameters(params, false), resultModel);
		Gson gson = new Gson();
		
		ArrayList<FriendModel> memberList = null;
		if(resultModel.isSuccess()){
			try	{
				String dataArrStr = resultObject.getString("data");
				// The anonymous TypeToken subclass keeps the ArrayList<FriendModel> type that
				// erasure would otherwise lose, so Gson builds FriendModel elements.
				memberList = gson.fromJson(dataArrStr, new TypeToken<ArrayList<FriendModel>>(){}.getType());
			} catch(Exception e){}
		}
		
		if (completeListener != null){
			completeListener.onCompleteAction(resultModel, memberList);
		}
	}
	
	/*
	 * Add member to group
	 */
	private void addmember() {
		String url = super.getUrl();
		
		Map params = new HashMap();
		params.put("moduleName", moduleName);
		params.put(PARAM_GROUPID, parameter.get(PARAM_GROUPID));
		params.put(PARAM_USERKEYLIST, parameter.get(PARAM_USERKEYLIST));

		CocoResultModel resultModel = new CocoResultModel();
		JSONObject resultObject = super.postRpcData(url, super.makeParameters(params, false), resultModel);		
		boolean bResult = false;
		
		if(resultModel.isSuccess()){
			try {
				// bResult stays false when the call failed or when changeresult is missing or not
				// a boolean.
				bResult = resultObject.getBoolean("changeresult");
			} catch(Exception e){}			
		}
		
		if (completeListener != null){
			completeListener.onCompleteAction(resultModel, bResult);
		}
	}
	
	/*
	 * Make group
	 */
	private void makegroup() {
		String url = super.getUrl();
		
		Map params = new HashMap();
		
		params.put("moduleName", moduleName);
		params.put(PARAM_GROUPNAME, parameter.get(PARAM_GROUPNAME));
		params.put(PARAM_USERKEYLIST, parameter.get(PARAM_USERKEYLIST));
		
		CocoResultModel resultModel = new CocoResultModel();		
		Map headerParams = super.makeParameters(params, false);
		JSONObject resultObject = null;		
		// With an image, its bytes are sent as multipart data together with the same header
		// parameters; without one, a plain RPC post is made.
		if(parameter.containsKey(PARAM_IMAGES)){
			byte[] fileData = (byte[]) parameter.get(PARAM_IMAGES);
			String filename = "";
			resultObject = super.postMultipartData(url, RpcThread.MultipartType.IMAGE, fileData, filename, headerParams, resultModel);
		}else{
			resultObject = super.postRpcData(url, headerParams, resultModel);
		}
		
		GroupModel data = null;
		if(resultModel.isSuccess()){
			try	{
				Gson gson = new Gson();
				// The whole reply object, not a data field, is mapped onto GroupModel.
				data = gson.fromJson(resultObject.toString(), GroupModel.class);
			} catch(Exception e){}			
		}
		
		if (completeListener != null){
			completeListener.onCompleteAction(resultModel, data);
		}
	}
	
	/*
	 * Attend group
	 */
	private void attendgroup() {
		String url = super.getUrl();
		
		Map params = new HashMap();
		params.put("moduleName", moduleName);
		params.put(PARAM_GROUPID, parameter.get(PARAM_GROUPID));
		params.put(PARAM_ATTENDTYPE, parameter.get(PARAM_ATTENDTYPE));
				
		CocoResultModel resultModel = new CocoResultModel();
		JSONObject resultObject = super.postRpcData(url, super.makeParameters(params, false), resultModel);
		boolean bResult = false;

		if(resultModel.isSuccess()){
			try {
				// attendresult is read the same way addmember reads changeresult, defaulting to
				// false.
				bResult = resultObject.getBoolean("attendresult");
			} catch(Exception e){}			
		}
		
		if (completeListener != null){
			completeListener.onCompleteAction(resultModel, bResult);
		}
	}
	
	/*
	 * Delete member from group
	 */
	private void deletemember() {
		String url = super.getUrl();
		
		Map params = new HashMap();
		params.put("moduleName", moduleName);
		params.put(PARAM_GROUPID, parameter.get(PARAM_GROUPID));
		params.put(PARAM_USERKEYLIST, parameter.get(PARAM_USERKEYLIST));

		CocoResultModel resultModel = new CocoResultModel();
		JSONObject resultObject = super.postRpcData(url, super.makeParameters(params, false), resultModel);		
		boolean bResult = false;

		if(resultModel.isSuccess()){
			try {
				// This handler uses the same request shape and reply field as addmember; only the
				// module path differs.
				bResult = resultObject.getBoolean("changeresult");
			} catch(Exception e){}			
		}
		
		if (completeListener != null){
			completeListener.onCompleteAction(resultModel, bResult);
		}
	}
	
	/*
	 * Edit group
	 */
	private void editgroup() {
		String url = super.getUrl();
		
		Map params = new HashMap();
		params.put("moduleName", moduleName);
		params.put(PARAM_GROUPID, parameter.get(PARAM_GROUPID));
		params.put(PARAM_GROUPNAME, parameter.get(PARAM_GROUPNAME));
		params.put(PARAM_USERKEYLIST, parameter.get(PARAM_USERKEYLIST));
		params.put(PARAM_STATUS, parameter.get(PARAM_STATUS));
		
		CocoResultModel resultModel = new CocoResultModel();
		
		Map headerParams = super.makeParameters(params, false);
		JSONObject resultObject = null;
		
		// Same image switch as in makegroup, with the group id and status added to the header
		// parameters.
		if(parameter.containsKey(PARAM_IMAGES)){
			byte[] fileData = (byte[]) parameter.get(PARAM_IMAGES);
			String filename = "";
			resultObject = super.postMultipartData(url, RpcThread.MultipartType.IMAGE, fileData, filename, headerParams, resultModel);
		}else{
			resultObject = super.postRpcData(url, headerParams, resultModel);
		}
		
		GroupEditResultModel data = null;
		if(resultModel.isSuccess()){
			try	{
				Gson gson = new Gson();
				// The reply is decoded into GroupEditResultModel rather than GroupModel.
				data = gson.fromJson(resultObject.toString(), GroupEditResultModel.class);
			} catch(Exception e){}			
		}
		
		if (completeListener != null){
			completeListener.onCompleteAction(resultModel, data);
		}
	}
}
