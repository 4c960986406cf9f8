/*
 * Runs one talk-related RPC call, chosen by the module path passed to the constructor, and reports
 * the outcome through the inherited completeListener. run() sends moduleName to one private
 * handler. Each handler copies the keys it needs from the inherited parameter map into a fresh
 * map, together with moduleName, and posts it to getUrl(). Only when resultModel.isSuccess() does
 * the handler read fields of the JSON reply with Gson. The caller must fill parameter with those
 * keys before run() executes. talkList also writes the shared static
 * CmsgVariables.DEFAULT_THREAD_MXM, so its effect outlives the call.
 */
package jp.elbeza.ccnmsg.service.talk;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.elbeza.ccnmsg.base.CmsgVariables;
import jp.elbeza.ccnmsg.common.service.RpcThread;
import jp.elbeza.ccnmsg.service.CmsgThread;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;
import jp.elbeza.ccnmsg.service.setting.UploadResponseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The PARAM_ keys and MODULE_ paths are public so callers use the same strings when filling
 * parameter and when choosing the constructor argument.
 */
public class TalkThread extends CmsgThread {
	// Parameters

	public static final String PARAM_ASC                    = "asc";
	public static final String PARAM_MD                     = "md";
	public static final String PARAM_TIT                    = "tit";
	public static final String PARAM_TYPE                   = "type";
	public static final String PARAM_MXM                    = "mxm";
	public static final String PARAM_SENDERS                = "senders";
	public static final String PARAM_TID                    = "tid";
	public static final String PARAM_PTYPE                  = "ptype";
	public static final String PARAM_BTYPE                  = "btype";
	public static final String PARAM_RTIME                  = "rtime";
	public static final String PARAM_LD                     = "ld";
	public static final String PARAM_LIMIT                  = "limit";
	public static final String PARAM_MIDS                   = "mids";
	public static final String PARAM_TXT                    = "txt";
	public static final String PARAM_MDATA                  = "mdata";
	public static final String PARAM_MTYPE                  = "mtype";
	/**
	 * Its value must be a byte[], because uploadtalkimage casts it directly; any other type throws
	 * ClassCastException before the upload starts.
	 */
	public static final String PARAM_IMAGES                 = "images";
    /**
     * Read only by msgMultiList.
     */
    public static final String PARAM_TID_INFOS              = "tidinfos";
	/**
	 * Its value must be a byte[], because uploadMovie casts it the same way.
	 */
	public static final String PARAM_VIDEO					= "video";

    // Modules
	public static final String MODULE_TALK_LIST             = "/rpc/talk/thread/get";
	public static final String MODULE_THREAD_CREATE         = "/rpc/talk/thread/create";
	public static final String MODULE_THREAD_LEAVE          = "/rpc/talk/thread/leave";
	public static final String MODULE_THREAD_INVITE         = "/rpc/talk/thread/invite";
	public static final String MODULE_THREAD_CONFIG         = "/rpc/talk/thread/config";

	public static final String MODULE_MESSAGE_LIST	        = "/rpc/talk/msg/get";
	/**
	 * This path is tested last in run(), and its reply is decoded as a list rather than a single
	 * message result.
	 */
	public static final String MODULE_MESSAGE_MULTI_LIST    = "/rpc/talk/msg/get/v2";
	public static final String MODULE_MESSAGE_ADD		    = "/rpc/talk/msg/add";
	public static final String MODULE_MESSAGE_REMOVE	    = "/rpc/talk/msg/remove";

	/**
	 * Both upload paths go through postMultipartData with the raw bytes rather than postRpcData.
	 */
	public static final String MODULE_UPLOAD_IMAGE		    = "/rpc/app/imagegateway/uploadtalkimage";
	public static final String MODULE_UPLOAD_VIDEO 			= "/rpc/app/imagegateway/uploadmovie";

	// methods
	public TalkThread(String moduleName) {
		// moduleName is the only state set here; it selects the handler in run() and is also sent
		// to the server as the "moduleName" parameter.
		this.moduleName = moduleName;
	}

	@Override
	public void run() {
		// Each comparison calls equals on the constant, so a null moduleName matches nothing and
		// does not throw; on no match run() returns without notifying the listener.
		if(MODULE_TALK_LIST.equals(moduleName)) {
			talkList();
		}else if(MODULE_THREAD_CREATE.equals(moduleName)) {
			create();
		}else if(MODULE_THREAD_LEAVE.equals(moduleName)) {
			leave();
		}else if(MODULE_THREAD_INVITE.equals(moduleName)) {
			invite();
        }else if(MODULE_THREAD_CONFIG.equals(moduleName)) {
            config();
        }else if(MODULE_MESSAGE_LIST.equals(moduleName)) {
            msgList();
		}else if(MODULE_MESSAGE_ADD.equals(moduleName)) {
            msgAdd();
		}else if(MODULE_MESSAGE_REMOVE.equals(moduleName)) {
            msgRemove();
		}else if(MODULE_UPLOAD_IMAGE.equals(moduleName)) {
            uploadtalkimage();
		}else if(MODULE_UPLOAD_VIDEO.equals(moduleName)) {
            uploadMovie();
		}else if(MODULE_MESSAGE_MULTI_LIST.equals(moduleName)) {
			msgMultiList();
		}
	}

	/**
	 * Posts the md value and decodes the reply's "threads" array into TalkRoomModel objects.
	 */
	private void talkList() {
		String url = super.getUrl();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("moduleName", moduleName);
		params.put(PARAM_MD, parameter.get(PARAM_MD));
		CocoResultModel resultModel = new CocoResultModel();
		JSONObject json = super.postRpcData(url, makeParameters(params, false), resultModel);
		ArrayList<TalkModels.TalkRoomModel> threads = null;
		Gson gson = new Gson();
		if(resultModel.isSuccess()) {
			try {
				// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
				// TalkRoomModel instances instead of generic maps.
				threads = gson.fromJson(json.getString("threads"), new TypeToken<ArrayList<TalkModels.TalkRoomModel>>(){}.getType());
			}catch(Exception ex) {
				threads = null;
			}
		}
		if(resultModel.isSuccess()) {
			try {
				// Overwrites the global default taken from the reply's "mxm" field; if reading or
				// converting it throws, the exception is swallowed and the previous global value
				// stays.
				CmsgVariables.DEFAULT_THREAD_MXM = gson.fromJson(json.getString("mxm"), Integer.class);
			}catch(Exception ex) {
			}
		}
		// The listener is called on failure too, with threads null, so callers must check
		// resultModel before using the list.
		if(completeListener!=null) {
			completeListener.onCompleteAction(resultModel, threads);
		}
	}

	/**
	 * Posts tit, type, mxm and senders and decodes the reply's single "thread" object; a missing
	 * or malformed field yields a null payload alongside a successful resultModel.
	 */
	private void create() {
		String url = super.getUrl();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("moduleName", moduleName);
		params.put(PARAM_TIT, parameter.get(PARAM_TIT));
		params.put(PARAM_TYPE, parameter.get(PARAM_TYPE));
		params.put(PARAM_MXM, parameter.get(PARAM_MXM));
		params.put(PARAM_SENDERS, parameter.get(PARAM_SENDERS));
		CocoResultModel resultModel = new CocoResultModel();
		JSONObject json = super.postRpcData(url, makeParameters(params, false), resultModel);
		TalkModels.TalkRoomModel thread = null;
		Gson gson = new Gson();
		if(resultModel.isSuccess()) {
			try {
				thread = gson.fromJson(json.getString("thread"), TalkModels.TalkRoomModel.class);
			}catch(Exception ex) {
				thread = null;
			}
		}
		if(completeListener!=null) {
			completeListener.onCompleteAction(resultModel, thread);
		}
	}

	/**
	 * The return value of postRpcData is ignored, so the listener gets only resultModel and a null
	 * payload.
	 */
	private void leave() {
		String url = super.getUrl();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("moduleName", moduleName);
		params.put(PARAM_TID, parameter.get(PARAM_TID));
		CocoResultModel resultModel = new CocoResultModel();
		super.postRpcData(url, makeParameters(params, false), resultModel);
		if(completeListener!=null) {
			completeListener.onCompleteAction(resultModel, null);
		}
	}

	/**
	 * Sends tid and senders; like leave, no reply body reaches the listener.
	 */
	private void invite() {
		String url = super.getUrl();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("moduleName", moduleName);
		params.put(PARAM_TID, parameter.get(PARAM_TID));
		params.put(PARAM_SENDERS, parameter.get(PARAM_SENDERS));
		CocoResultModel resultModel = new CocoResultModel();
		super.postRpcData(url, makeParameters(params, false), resultModel);
		if(completeListener!=null) {
			completeListener.onCompleteAction(resultModel, null);
		}
	}

	/**
	 * Sends tid with ptype, btype and rtime; like leave, the payload passed on is always null.
	 */
	private void config() {
		String url = super.getUrl();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("moduleName", moduleName);
		params.put(PARAM_TID, parameter.get(PARAM_TID));
		params.put(PARAM_PTYPE, parameter.get(PARAM_PTYPE));
		params.put(PARAM_BTYPE, parameter.get(PARAM_BTYPE));
		params.put(PARAM_RTIME, parameter.get(PARAM_RTIME));
		CocoResultModel resultModel = new CocoResultModel();
		super.postRpcData(url, makeParameters(params, false), resultModel);
		if(completeListener!=null) {
			completeListener.onCompleteAction(resultModel, null);
		}
	}

	/**
	 * msgResult is created as soon as the call succeeds, before parsing, so on success the
	 * listener always gets a non-null TalkMsgResult even if none of its fields could be filled.
	 */
	private void msgList() {
		String url = super.getUrl();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("moduleName", moduleName);
		params.put(PARAM_TID, parameter.get(PARAM_TID));
		params.put(PARAM_LD, parameter.get(PARAM_LD));
		params.put(PARAM_ASC, parameter.get(PARAM_ASC));
		params.put(PARAM_LIMIT, parameter.get(PARAM_LIMIT));
		CocoResultModel resultModel = new CocoResultModel();
		JSONObject json = super.postRpcData(url, makeParameters(params, false), resultModel);
		TalkModels.TalkMsgResult msgResult = null;
		Gson gson = new Gson();
		if(resultModel.isSuccess()) {
			msgResult = new TalkModels.TalkMsgResult();
			try {
				// The message data sits one level down, under "mexResponse". messages is assigned
				// before messagereadinfo, so a missing read-info field still leaves messages set.
				JSONObject subJson = json.getJSONObject("mexResponse");
				msgResult.messages = gson.fromJson(subJson.getString("messages"), new TypeToken<ArrayList<TalkModels.TalkMessageModel>>(){}.getType());
				msgResult.messagereadinfo = gson.fromJson(subJson.getString("messagereadinfo"), new TypeToken<ArrayList<TalkModels.TalkMsgReadInfo>>(){}.getType());
			}catch(Exception ex) {

			}
		}
		if(completeListener!=null) {
			completeListener.onCompleteAction(resultModel, msgResult);
		}
	}

	/**
	 * Sends tid, ld, txt, mdata and mtype. The reply carries the stored message and a nested
	 * refreshed message list.
	 */
	private void msgAdd() {
		String url = super.getUrl();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("moduleName", moduleName);
		params.put(PARAM_TID, parameter.get(PARAM_TID));
		params.put(PARAM_LD, parameter.get(PARAM_LD));
		params.put(PARAM_TXT, parameter.get(PARAM_TXT));
		params.put(PARAM_MDATA, parameter.get(PARAM_MDATA));
		params.put(PARAM_MTYPE, parameter.get(PARAM_MTYPE));
		CocoResultModel resultModel = new CocoResultModel();
		JSONObject json = super.postRpcData(url, makeParameters(params, false), resultModel);
		TalkModels.TalkMsgResult msgResult = null;
		Gson gson = new Gson();
		if(resultModel.isSuccess()) {
			msgResult = new TalkModels.TalkMsgResult();
			try {
				// The fields are filled in this order and the first exception ends the block. For
				// example, if "mex" is absent, msg is set but messages, messagereadinfo and
				// sysalert stay as constructed.
				msgResult.msg = gson.fromJson(json.getString("msg"), TalkModels.TalkMessageModel.class);
				JSONObject subJson = json.getJSONObject("mex");
				JSONObject subJson2 = subJson.getJSONObject("mexResponse");
				msgResult.messages = gson.fromJson(subJson2.getString("messages"), new TypeToken<ArrayList<TalkModels.TalkMessageModel>>(){}.getType());
				msgResult.messagereadinfo = gson.fromJson(subJson2.getString("messagereadinfo"), new TypeToken<ArrayList<TalkModels.TalkMsgReadInfo>>(){}.getType());
				// sysalert comes from the top level of the reply, not from the nested mex object.
				msgResult.sysalert = gson.fromJson(json.getString("sysalert"), Integer.class);
			}catch(Exception ex) {

			}
		}
		if(completeListener!=null) {
			completeListener.onCompleteAction(resultModel, msgResult);
		}
	}

	/**
	 * Sends tid and mids; only resultModel reaches the listener.
	 */
	private void msgRemove() {
		String url = super.getUrl();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("moduleName", moduleName);
		params.put(PARAM_TID, parameter.get(PARAM_TID));
		params.put(PARAM_MIDS, parameter.get(PARAM_MIDS));
		CocoResultModel resultModel = new CocoResultModel();
		super.postRpcData(url, makeParameters(params, false), resultModel);
		if(completeListener!=null) {
			completeListener.onCompleteAction(resultModel, null);
		}
	}

	/**
	 * Uses the single-argument makeParameters overload rather than the (params, false) form used
	 * by the plain RPC handlers, then posts the bytes as an IMAGE multipart body.
	 */
	private void uploadtalkimage() {
		String url = super.getUrl();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("moduleName", moduleName);
		CocoResultModel resultModel = new CocoResultModel();
		Map<String, Object> parameters = super.makeParameters(params);
		byte[] bt = (byte[]) parameter.get(PARAM_IMAGES);
		JSONObject json = super.postMultipartData(url, RpcThread.MultipartType.IMAGE, bt, "", parameters, resultModel);
		UploadResponseModel uploadResponeModel = null;
		Gson gson = new Gson();
		if(resultModel.isSuccess()) {
			try {
				// Decodes the "images" field inside the reply's "data" object into
				// UploadResponseModel; any missing level leaves the payload null.
				uploadResponeModel = gson.fromJson(json.getJSONObject("data").getString("images"), UploadResponseModel.class);
			}catch(Exception ex) {
				uploadResponeModel = null;
			}
		}
		if(completeListener!=null) {
			completeListener.onCompleteAction(resultModel, uploadResponeModel);
		}
	}

	/**
	 * Sends the bytes as a MOVIE multipart body and passes the listener the "mp4" string from the
	 * reply's "data" object, or null.
	 */
	private void uploadMovie() {
		String url = super.getUrl();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("moduleName", moduleName);
		CocoResultModel resultModel = new CocoResultModel();
		Map<String, Object> parameters = super.makeParameters(params);
		byte[] bt = (byte[]) parameter.get(PARAM_VIDEO);
		JSONObject json = super.postMultipartData(url, RpcThread.MultipartType.MOVIE, bt, "", parameters, resultModel);
		String filename = null;
		Gson gson = new Gson();
		if(resultModel.isSuccess()) {
			try {
				filename = gson.fromJson(json.getJSONObject("data").getString("mp4"), String.class);
			}catch(Exception ex) {
				filename = null;
			}
		}
		if(completeListener!=null) {
			completeListener.onCompleteAction(resultModel, filename);
		}
	}

    /**
     * Sends tidinfos, asc and limit and decodes the reply's "mexResponses" array into a list of
     * TalkMsgResult, the same type msgList builds one at a time.
     */
    private void msgMultiList() {
        String url = super.getUrl();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("moduleName", moduleName);
        params.put(PARAM_TID_INFOS, parameter.get(PARAM_TID_INFOS));
        params.put(PARAM_ASC, parameter.get(PARAM_ASC));
        params.put(PARAM_LIMIT, parameter.get(PARAM_LIMIT));
        CocoResultModel resultModel = new CocoResultModel();
        JSONObject json = super.postRpcData(url, makeParameters(params, false), resultModel);
        List<TalkModels.TalkMsgResult> msgResults = null;
        Gson gson = new Gson();
        if(resultModel.isSuccess()) {
            try {
                // A Gson syntax error, a missing JSON key or any other exception is printed and
                // leaves msgResults null; the listener is still called with that null list.
                msgResults = gson.fromJson(json.getString("mexResponses"), new TypeToken<List<TalkModels.TalkMsgResult>>(){}.getType());
            } catch(JsonSyntaxException e) {
				e.printStackTrace();
            } catch(JSONException e) {
                e.printStackTrace();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        if(completeListener!=null) {
            completeListener.onCompleteAction(resultModel, msgResults);
        }
    }
}
