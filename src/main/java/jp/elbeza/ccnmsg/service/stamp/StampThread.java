/*
 * Runs one stamp-related RPC per instance. The constructor fixes moduleName to one of the path
 * constants, and run() sends control to the matching private method. Each handler copies its
 * values from the inherited parameter map into a request map and posts it through the inherited
 * helpers. On success it decodes part of the JSON response with Gson, then hands the
 * CocoResultModel and the decoded object, or null, to completeListener. Callers fill parameter,
 * set the listener and then start the thread, as StampUploaderThread does for uploads.
 */
package jp.elbeza.ccnmsg.service.stamp;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.elbeza.ccnmsg.common.service.RpcThread;
import jp.elbeza.ccnmsg.service.CmsgThread;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;

import org.json.JSONException;
import org.json.JSONObject;

public class StampThread extends CmsgThread {

	/**
	 * The MODULE_ values serve both as the RPC paths and as the keys run() tests against. Each
	 * handler also sends its value to the server as the moduleName parameter.
	 */
	public static final String MODULE_LIST = "/rpc/stamp/zipranking";
	public static final String MODULE_INFO = "/rpc/stamp/info";
	public static final String MODULE_CHANGETYPE = "/rpc/stamp/changetype";
	public static final String MODULE_CACHEDMYLIST ="/rpc/stamp/cachedmylist";
	public static final String MODULE_UPLOADSTAMP = "/rpc/app/imagegateway/uploadstamp";
	public static final String MODULE_RECOMMEND = "/rpc/stamp/todayrecolist";
	public static final String MODULE_FRIEND_STAMP_LIST = "/rpc/stamp/frstamplist";
	public static final String MODULE_SUMTAGS = "/rpc/stamp/sumtags";
	public static final String MODULE_CLOUDTAGS = "/rpc/stamp/cloudtags";
	public static final String MODULE_FINDTAGS = "/rpc/stamp/findtags";

	public static final String MODULE_STAMP_NOTILIST = "/rpc/stamp/notilist";
	public static final String MODULE_COMMENT_LIST = "/rpc/stamp/cmtlist";
	public static final String MODULE_COMMENT_WRITE = "/rpc/stamp/cmtwrite";
	public static final String MODULE_COMMENT_DELETE = "/rpc/stamp/cmtdelete";

	/**
	 * The PARAM_ values are keys into both the inherited parameter map and the request map;
	 * handlers copy each value across under the same key.
	 */
	public static final String PARAM_TP = "tp";
	public static final String PARAM_PARAMS = "params";
	public static final String PARAM_SKEY = "skey";
	public static final String PARAM_ROWNUM="rowNum";
	public static final String PARAM_ROWINDEX="rowIndex";

	public static final String PARAM_RANKTYPE = "rankType";
	public static final String PARAM_PAGE = "page";
	public static final String PARAM_LIST_NUM = "listnum";
	public static final String PARAM_TXID = "txid";
	/**
	 * PARAM_ROW_NUM and PARAM_ROWNUM hold the same string "rowNum", so either constant names the
	 * same entry.
	 */
	public static final String PARAM_ROW_NUM = "rowNum";
	public static final String PARAM_UUID = "uuid";
	/**
	 * 업로드 이미지 Byte Data
	 */
	public final static String PARAM_IMAGES = "images";
	/**
	 * The caller sets executeid and it is passed through to the upload RPC. StampUploaderThread
	 * uses the stamp's index in its list and reads the value back from the result to find that
	 * stamp.
	 */
	public final static String PARAM_EXECUTEID ="executeid";
	/**
	 * run() compares this against "Y"; any other value, including a missing one, selects the plain
	 * ranking list.
	 */
	public static final String PARAM_WITH_COMMENT_COUNT = "cmtcountYn";
	public static final String PARAM_SEARCH = "search";
	public static final String PARAM_TIME = "time";
	public static final String PARAM_AFTER = "after";
	public static final String PARAM_COMMENT = "comment";

	/**
	 * moduleName is an inherited field that getUrl() and every handler read, so it fixes which
	 * request this instance makes.
	 */
	public StampThread(String moduleName) {
		this.moduleName = moduleName;
	}

	@Override
	public void run() {
		// The checks run in order and stop at the first match. A moduleName that matches none of
		// them does nothing, and the listener is not called.
		if(MODULE_LIST.equals(moduleName)) {
			// TextUtils.equals accepts null, so a missing flag falls through to list().
			if (TextUtils.equals("Y", (String) parameter.get(PARAM_WITH_COMMENT_COUNT))) {
				listWithCommentCount();
			} else {
				list();
			}
		} else if(MODULE_INFO.equals(moduleName)) {
			info();
		} else if(MODULE_CHANGETYPE.equals(moduleName)) {
			changetype();
		} else if(MODULE_CACHEDMYLIST.equals(moduleName)) {
			cachedmylist();
		} else if(MODULE_UPLOADSTAMP.equals(moduleName)) { 
			upload();
		} else if(MODULE_RECOMMEND.equals(moduleName)) {
			recommend();
		} else if(MODULE_FRIEND_STAMP_LIST.equals(moduleName)) {
			frstamplist();
		} else if(MODULE_SUMTAGS.equals(moduleName)) {
			sumtags();
		} else if(MODULE_CLOUDTAGS.equals(moduleName)) {
			cloudtags();
		} else if (MODULE_FINDTAGS.equals(moduleName)) {
			findtags();
		} else if (MODULE_COMMENT_LIST.equals(moduleName)) {
			getCommentList();
		} else if (MODULE_COMMENT_WRITE.equals(moduleName)) {
			writeComment();
		} else if (MODULE_COMMENT_DELETE.equals(moduleName)) {
			deleteComment();
		} else if (MODULE_STAMP_NOTILIST.equals(moduleName)) {
			getRecentActivities();
		}
	}

	/**
	 * Requests one page of the stamp ranking by rankType, rowIndex and rowNum, then passes a
	 * StampRankListModel, or null, to the listener.
	 */
	private void list() {

		String url = getUrl();

		Map<String, Object> urlParams = new HashMap<String, Object>();
		urlParams.put("moduleName", moduleName);
		urlParams.put(PARAM_RANKTYPE, parameter.get(PARAM_RANKTYPE));
		urlParams.put(PARAM_ROWINDEX, parameter.get(PARAM_ROWINDEX));
		urlParams.put(PARAM_ROWNUM, parameter.get(PARAM_ROWNUM));
		urlParams.put(PARAM_WITH_COMMENT_COUNT, parameter.get(PARAM_WITH_COMMENT_COUNT));
		
		CocoResultModel crm = new CocoResultModel();
		Map<String, String> params = super.makeParameters(urlParams,false);
		// postRpcData records the outcome in crm; jObj is read only when crm reports success.
		JSONObject jObj = super.postRpcData(url, params, crm);

		StampRankListModel data = null;

		if (crm.isSuccess()) {
			Gson gson = new Gson();
			try {
				// Any exception, such as a missing data key or malformed JSON, is swallowed. data
				// stays null while crm can still report success.
				data = gson.fromJson(jObj.getString("data"), StampRankListModel.class);
			} catch (Exception e) {
			}
		}

		if(completeListener != null) {
			completeListener.onCompleteAction(crm, data);
		}
	}

	/**
	 * Sends the same request as list(), but the result wraps the ranking together with the
	 * cmtcountlist array, which is read from the top level of the response beside data.
	 */
	private void listWithCommentCount() {

		String url = getUrl();

		Map<String, Object> urlParams = new HashMap<String, Object>();
		urlParams.put("moduleName", moduleName);
		urlParams.put(PARAM_RANKTYPE, parameter.get(PARAM_RANKTYPE));
		urlParams.put(PARAM_ROWINDEX, parameter.get(PARAM_ROWINDEX));
		urlParams.put(PARAM_ROWNUM, parameter.get(PARAM_ROWNUM));
		urlParams.put(PARAM_WITH_COMMENT_COUNT, parameter.get(PARAM_WITH_COMMENT_COUNT));

		CocoResultModel crm = new CocoResultModel();
		Map<String, String> params = super.makeParameters(urlParams,false);
		JSONObject jObj = super.postRpcData(url, params, crm);

		// The wrapper is created before the request outcome is checked, so the listener always
		// receives a non-null object; on failure its fields keep their defaults.
		StampRankListWithCommentCountModel result = new StampRankListWithCommentCountModel();

		Gson gson = new Gson();
		if (crm.isSuccess()) {

			try {

				StampRankListModel stampRankListModel = gson.fromJson(jObj.getString("data"), StampRankListModel.class);

				// Gson yields null for a JSON null, so an empty ranking model is substituted to
				// keep stampRankListModel non-null.
				if (stampRankListModel == null) {
					stampRankListModel = new StampRankListModel();
				}

				result.stampRankListModel = stampRankListModel;
				// If cmtcountlist is absent, getString throws after stampRankListModel has already
				// been set, so the caller gets the ranking with cmtcountlist left at its default.
				result.cmtcountlist = gson.fromJson(jObj.getString("cmtcountlist"), StampRankListWithCommentCountModel.Cmtcountlist[].class);

			} catch (Exception e) {
			}
		}

		if(completeListener != null) {
			completeListener.onCompleteAction(crm, result);
		}
	}
	
	/**
	 * Fetches one stamp's details by skey and decodes data as a single StampModel.
	 */
	private void info() {
		
		String url = getUrl();

		Map<String, Object> urlParams = new HashMap<String, Object>();
		urlParams.put("moduleName", moduleName);
		urlParams.put(PARAM_SKEY, parameter.get(PARAM_SKEY));
		
		CocoResultModel crm = new CocoResultModel();
		Map<String, String> params = super.makeParameters(urlParams,false);
		JSONObject jObj = super.postRpcData(url, params, crm);

		StampModel data = null;

		if (crm.isSuccess()) {
			Gson gson = new Gson();
			try {
				data = gson.fromJson(jObj.getString("data"), StampModel.class);
			} catch (Exception e) {
			}
		}

		if(completeListener != null) {
			completeListener.onCompleteAction(crm, data);
		}
	}

	/**
	 * Sends tp and params unchanged and decodes data as an array of StampChangeModel.
	 */
	private void changetype() {
		
		String url = getUrl();

		Map<String, Object> urlParams = new HashMap<String, Object>();
		urlParams.put("moduleName", moduleName);
		urlParams.put(PARAM_TP, parameter.get(PARAM_TP));
		urlParams.put(PARAM_PARAMS, parameter.get(PARAM_PARAMS));
		
		CocoResultModel crm = new CocoResultModel();
		Map<String, String> params = super.makeParameters(urlParams, false);
		
		JSONObject jObj = super.postRpcData(url, params, crm);
		
		StampChangeModel[] data = null;
		if (crm.isSuccess()) {
			Gson gson = new Gson();
			
			try {
				data = gson.fromJson(jObj.getString("data"), StampChangeModel[].class);
			} catch (Exception e) {}
		}
		
		if(completeListener != null) {
			completeListener.onCompleteAction(crm, data);
		}
	}
	
	/**
	 * Sends only moduleName, with no paging or filter values.
	 */
	private void cachedmylist() {
		String url = getUrl();
		
		Map<String, Object> urlParams = new HashMap<String, Object>();
		urlParams.put("moduleName", moduleName);
		
		CocoResultModel crm = new CocoResultModel();
		Map<String, String> params = super.makeParameters(urlParams, false);
		JSONObject jObj = super.postRpcData(url, params, crm);
		
		ArrayList<StampChangeModel.StampModifiedModel> data = null;
		
		if(crm.isSuccess()) {
			Gson gson  = new Gson();
			try {
				// The anonymous TypeToken keeps the generic element type, so Gson builds
				// StampModifiedModel items rather than plain maps.
				Type type = new TypeToken<ArrayList<StampChangeModel.StampModifiedModel>>(){}.getType();
				data = gson.fromJson(jObj.getString("data"), type);
			} catch (Exception e) {}
		}
		
		if(completeListener != null) {
			completeListener.onCompleteAction(crm, data);
		}
	}
	
	/**
	 * Sends the bytes stored under PARAM_IMAGES as an image multipart body, with executeid and
	 * uuid going as form parameters.
	 */
	private void upload() {
		String url = getUrl();
		
		Map<String, Object> urlParams = new HashMap<String, Object>();
		urlParams.put("moduleName", moduleName);
		urlParams.put(PARAM_EXECUTEID, parameter.get(PARAM_EXECUTEID));
		urlParams.put(PARAM_UUID, parameter.get(PARAM_UUID));
		
		CocoResultModel crm = new CocoResultModel();
		// Unlike the handlers above, this one calls the single-argument makeParameters overload.
		Map<String, String> params = super.makeParameters(urlParams);
		
		byte[] multipartData = (byte[]) parameter.get(PARAM_IMAGES);
		JSONObject jobj = super.postMultipartData(url, RpcThread.MultipartType.IMAGE, multipartData, "", params, crm);
		
		StampUploadResultModel data = null;
		if(crm.isSuccess()) {
			Gson gson = new Gson(); 
			
			try {
				// The whole response object is decoded, not a data field, so
				// StampUploadResultModel's fields are matched against top-level keys.
				data = gson.fromJson(jobj.toString(), StampUploadResultModel.class);
			} catch(Exception e) {}
		}
		
		if(completeListener != null) {
			completeListener.onCompleteAction(crm, data);
		}
	}

	/**
	 * Pages through recommendation lists by page and listnum; the array sits under the key list
	 * rather than data.
	 */
	private void recommend() {
		String url = this.getUrl();

		Map<String, Object> urlParams = new HashMap<String, Object>();
		urlParams.put("moduleName", moduleName);
		urlParams.put(PARAM_PAGE, parameter.get(PARAM_PAGE));
		urlParams.put(PARAM_LIST_NUM, parameter.get(PARAM_LIST_NUM));

		CocoResultModel crm = new CocoResultModel();
		Map<String, String> params = super.makeParameters(urlParams);
		JSONObject jobj = super.postRpcData(url, params, crm);

		List<StampRecommendListModel> data = null;

		// 리턴값이 배열이다.
		TypeToken<List<StampRecommendListModel>> token = new TypeToken<List<StampRecommendListModel>>(){};

		if (crm.isSuccess()) {
			Gson gson = new Gson();
			try {
				data = gson.fromJson(jobj.getString("list"), token.getType());
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (completeListener != null) {
			completeListener.onCompleteAction(crm, data);
		}
	}

	/**
	 * Fetches the friend stamp list for txid, paged by page and rowNum, and decodes data as one
	 * FriendStampListModel.
	 */
	private void frstamplist() {
		String url = this.getUrl();

		Map<String, Object> urlParams = new HashMap<String, Object>();
		urlParams.put("moduleName", moduleName);
		urlParams.put(PARAM_TXID, parameter.get(PARAM_TXID));
		urlParams.put(PARAM_PAGE, parameter.get(PARAM_PAGE));
		urlParams.put(PARAM_ROW_NUM, parameter.get(PARAM_ROW_NUM));

		CocoResultModel crm = new CocoResultModel();
		Map<String, String> params = super.makeParameters(urlParams);
		JSONObject jobj = super.postRpcData(url, params, crm);

		FriendStampListModel data = null;

		if (crm.isSuccess()) {
			Gson gson = new Gson();
			try {
				data = gson.fromJson(jobj.getString("data"), FriendStampListModel.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (completeListener != null) {
			completeListener.onCompleteAction(crm, data);
		}
	}

	/**
	 * Takes no parameters beyond moduleName and decodes data as a list of TaggedStampListModel.
	 */
	private void sumtags() {
		String url = this.getUrl();

		Map<String, Object> urlParams = new HashMap<String, Object>();
		urlParams.put("moduleName", moduleName);

		CocoResultModel crm = new CocoResultModel();
		Map<String, String> params = super.makeParameters(urlParams);
		JSONObject jobj = super.postRpcData(url, params, crm);

		ArrayList<TaggedStampListModel> data = null;

		if (crm.isSuccess()) {
			Gson gson = new Gson();
			try {
				Type type = new TypeToken<ArrayList<TaggedStampListModel>>(){}.getType();
				data = gson.fromJson(jobj.getString("data"), type);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (completeListener != null) {
			completeListener.onCompleteAction(crm, data);
		}
	}

	/**
	 * Takes no parameters beyond moduleName and decodes data as a list of StampTagCloudModel.
	 */
	private void cloudtags() {
		String url = this.getUrl();
		Map<String, Object> urlParams = new HashMap<String, Object>();
		urlParams.put("moduleName", moduleName);

		CocoResultModel crm = new CocoResultModel();
		Map<String, String> params = super.makeParameters(urlParams);
		JSONObject jobj = super.postRpcData(url, params, crm);

		ArrayList<StampTagCloudModel> data = null;

		if (crm.isSuccess()) {
			Gson gson = new Gson();
			try {
				Type type = new TypeToken<ArrayList<StampTagCloudModel>>(){}.getType();
				data = gson.fromJson(jobj.getString("data"), type);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (completeListener != null) {
			completeListener.onCompleteAction(crm, data);
		}
	}

	/**
	 * Searches tags with the search text, scoped by txid and paged by page and rowNum.
	 */
	private void findtags() {
		String url = this.getUrl();

		Map<String, Object> urlParams = new HashMap<String, Object>();
		urlParams.put("moduleName", moduleName);
		urlParams.put(PARAM_TXID, parameter.get(PARAM_TXID));
		urlParams.put(PARAM_PAGE, parameter.get(PARAM_PAGE));
		urlParams.put(PARAM_ROWNUM, parameter.get(PARAM_ROWNUM));
		urlParams.put(PARAM_SEARCH, parameter.get(PARAM_SEARCH));

		CocoResultModel crm = new CocoResultModel();
		Map<String, String> params = super.makeParameters(urlParams);
		JSONObject jobj = super.postRpcData(url, params, crm);

		StampTagSearchModel data = null;

		if (crm.isSuccess()) {
			Gson gson = new Gson();
			try {
				data = gson.fromJson(jobj.getString("data"), StampTagSearchModel.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (completeListener != null) {
			completeListener.onCompleteAction(crm, data);
		}
	}

	/**
	 * skey selects the stamp and rowNum caps the count, while time and after are passed through
	 * unchanged to the server.
	 */
	private void getCommentList() {
		String url = getUrl();

		Map<String, Object> urlParams = new HashMap<String, Object>();
		urlParams.put("moduleName", moduleName);
		urlParams.put(PARAM_SKEY, parameter.get(PARAM_SKEY));
		urlParams.put(PARAM_ROW_NUM, parameter.get(PARAM_ROW_NUM));
		urlParams.put(PARAM_TIME, parameter.get(PARAM_TIME));
		urlParams.put(PARAM_AFTER, parameter.get(PARAM_AFTER));

		CocoResultModel crm = new CocoResultModel();
		Map<String, String> params = super.makeParameters(urlParams);
		JSONObject jobj = super.postRpcData(url, params, crm);

		// The value stays null when the request fails or the data key is missing.
		List<StampCommentModel> data = null;

		// 리턴값이 배열이다.
		TypeToken<List<StampCommentModel>> token = new TypeToken<List<StampCommentModel>>(){};

		if (crm.isSuccess()) {
			Gson gson = new Gson();
			try {
				data = gson.fromJson(jobj.getString("data"), token.getType());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (completeListener != null) {
			completeListener.onCompleteAction(crm, data);
		}
	}

	/**
	 * The response has no decoded payload, so the listener always gets null and learns the outcome
	 * only from crm.
	 */
	private void writeComment() {
		String url = getUrl();

		Map<String, Object> urlParams = new HashMap<String, Object>();
		urlParams.put("moduleName", moduleName);
		urlParams.put(PARAM_SKEY, parameter.get(PARAM_SKEY));
		urlParams.put(PARAM_COMMENT, parameter.get(PARAM_COMMENT));

		CocoResultModel crm = new CocoResultModel();
		Map<String, String> params = super.makeParameters(urlParams);
		super.postRpcData(url, params, crm);

		if (completeListener != null) {
			completeListener.onCompleteAction(crm, null);
		}
	}

	/**
	 * Identifies the comment by skey and time; as with writeComment, the listener receives null
	 * and only crm carries the outcome.
	 */
	private void deleteComment() {
		String url = getUrl();

		Map<String, Object> urlParams = new HashMap<String, Object>();
		urlParams.put("moduleName", moduleName);
		urlParams.put(PARAM_SKEY, parameter.get(PARAM_SKEY));
		urlParams.put(PARAM_TIME, parameter.get(PARAM_TIME));

		CocoResultModel crm = new CocoResultModel();
		Map<String, String> params = super.makeParameters(urlParams);
		super.postRpcData(url, params, crm);

		if (completeListener != null) {
			completeListener.onCompleteAction(crm, null);
		}
	}

	/**
	 * Sends time and rowNum and decodes data as a list of StampRecentActivityModel.
	 */
	private void getRecentActivities() {
		String url = this.getUrl();

		Map<String, Object> urlParams = new HashMap<String, Object>();
		urlParams.put("moduleName", moduleName);
		urlParams.put(PARAM_TIME, parameter.get(PARAM_TIME));
		urlParams.put(PARAM_ROW_NUM, parameter.get(PARAM_ROW_NUM));

		CocoResultModel crm = new CocoResultModel();
		Map<String, String> params = super.makeParameters(urlParams);
		JSONObject jobj = super.postRpcData(url, params, crm);

		List<StampRecentActivityModel> data = null;

		// 리턴값이 배열이다.
		TypeToken<List<StampRecentActivityModel>> token = new TypeToken<List<StampRecentActivityModel>>(){};

		// Unlike the other handlers, decoding here is not gated on crm.isSuccess(), so data is
		// filled whenever the response carries a parseable data field.
		Gson gson = new Gson();
		try {
			data = gson.fromJson(jobj.getString("data"), token.getType());
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (completeListener != null) {
			completeListener.onCompleteAction(crm, data);
		}
	}
}
