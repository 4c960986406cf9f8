/*
 * Performs friend-related RPC calls on a thread, one call per instance. The constructor fixes
 * moduleName, and run compares it with the MODULE_ constants to choose a handler. Each handler
 * follows the same path: it seeds a map with moduleName plus values copied from the inherited
 * parameter map, passes the map through makeParameters, and posts it with postRpcData, which fills
 * a fresh CocoResultModel and returns the JSON reply. On success Gson turns one field of the
 * reply, or the whole reply, into models. The result and that object then go to completeListener
 * when one is set.
 */
package jp.elbeza.ccnmsg.service.friends;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.elbeza.ccnmsg.service.CmsgThread;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;

import org.json.JSONObject;

public class CmsgFriendThread extends CmsgThread {
	
	// モジュール名
	// 友達リスト取得
	public static final String	MODULE_FRIEND_LIST					=   "/rpc/friends/list";
	// おすすめ友達リスト取得
	public static final String	MODULE_RECOMMENDLIST				=   "/rpc/friends/recommendlist";
	// 友達検索
	public static final String	MODULE_SEARCHFRIEND					=   "/rpc/friends/searchfriend";
	// QRコードで検索して追加
	public static final String	MODULE_SEARCHBYQRCODE				=   "/rpc/friends/searchbyqrcode";
	// アドレス帳更新
	public static final String	MODULE_UPDATEFRIENDINFO				=   "/rpc/friends/updatefriendinfo";
	// おすすめから
	public static final String	MODULE_CHANGERECOMMENDSTATE			=   "/rpc/friends/changerecommendstate";
	// 招待コード
	public static final String	MODULE_INVITECODE					=   "/rpc/friends/invitecode";
	// ブロック済みユーザ取得
	public static final String	MODULE_BLOCKLIST					=   "/rpc/friends/blocklist";
	// アドレス帳差分有無とスコアをチェック（タイムラインチェック用）
	public static final String	MODULE_CHECKFRIENDVERSION			=   "/rpc/friends/checkfriendversion";
	// アドレス帳更新
	public static final String MODULE_REGISTFRIENDINFO = "/rpc/friends/registfriendinfo/v2";
	// 友達状態の変更
	public static final String MODULE_CHANGEFRIENDSTATE = "/rpc/friends/changefriendstate/v2";

	//過滤本地未使用好友
	public static final String MODULE_CHK_UNUSE_FRIENDLIST = "/rpc/friends/talkunused/servicefriendlist";

	// 変数
	public static final String CMSG_PARAM_SEARCHID = "searchId";
	/**
	 * searchbyqrcode and invitecode both copy these two keys from parameter into the request under
	 * the same names.
	 */
	public static final String CMSG_PARAM_ENC = "enc";
	public static final String CMSG_PARAM_RKEY = "rkey";

	//CHANGEFRIENDSTATE 変数
	public static final String CMSG_PARAM_FRIENDSTATE = "friendstate";
	/**
	 * changefriendstate forwards friendstate and userkeyarr for both the recommend-screen module
	 * and the v2 state-change module.
	 */
	public static final String CMSG_PARAM_USERKEYARR = "userkeyarr";
	public static final String CMSG_PARAM_CHECKEDSUERIDLIST = "checkedsuseridlist";
	/**
	 * lastcheck is sent by updatefriendinfo and checkfriendversion; friendList is sent by
	 * updatefriendinfo and regFriendInfo.
	 */
	public static final String CMSG_PARAM_LASTCHECK = "lastcheck";
	public static final String CMSG_PARAM_FRIENDLIST = "friendList";

	// コンストラクタ
	public CmsgFriendThread(String moduleName) {
		// Only the module name is set here. Handlers that read the inherited parameter map need it
		// filled before run starts, and a listener set before run is the only way a handler
		// reports back.
		this.moduleName = moduleName;
	}
	// スレッド実行
	@Override
	public void run() {
		// 友達リスト取得
		if (MODULE_FRIEND_LIST.equals(moduleName)) {
			// Dispatch is by string equality on moduleName. A name matching no constant falls
			// through every branch, so run returns with no request and no listener call.
			list();
		// おすすめ友達リスト取得
		}else if (MODULE_RECOMMENDLIST.equals(moduleName)) {
			recommendlist();
		// 友達検索
		}else if (MODULE_SEARCHFRIEND.equals(moduleName)) {
			searchfriend();
		// QRコードで検索して追加
		}else if (MODULE_SEARCHBYQRCODE.equals(moduleName)) {
			searchbyqrcode();
		// アドレス帳更新
		}else if (MODULE_UPDATEFRIENDINFO.equals(moduleName)) {
			updatefriendinfo();
		// おすすめから(recommendlist画面)
		}else if (MODULE_CHANGERECOMMENDSTATE.equals(moduleName)) {
			// Shares changefriendstate with MODULE_CHANGEFRIENDSTATE. The handler puts moduleName
			// into params, so requests for "/rpc/friends/changerecommendstate" and
			// "/rpc/friends/changefriendstate/v2" differ in that value.
			changefriendstate();
		// 招待コード
		}else if (MODULE_INVITECODE.equals(moduleName)) {
			invitecode();
		// ブロック済みユーザ取得
		}else if (MODULE_BLOCKLIST.equals(moduleName)) {
			blocklist();
		// アドレス帳差分有無とスコアをチェック（タイムラインチェック用）
		}else if (MODULE_CHECKFRIENDVERSION.equals(moduleName)) {
			checkfriendversion();
		// レジストフレンドインフォ
		}else if (MODULE_REGISTFRIENDINFO.equals(moduleName)) {
			// regFriendInfo and checkunuse deliver a CmsgFriendSocialM.CmsgFriendList, where the
			// other handlers deliver FriendModel data.
			regFriendInfo();
		} else if (MODULE_CHANGEFRIENDSTATE.equals(moduleName)) {
			// 友達状態の変更
			changefriendstate();
		} else if (MODULE_CHK_UNUSE_FRIENDLIST.equals(moduleName)) {
			checkunuse();
		}
	}
	//------------------------------------------------------------------------------
	// 友達リスト取得
	//------------------------------------------------------------------------------
	private void list() {
		// URL取得
		String url = super.getUrl();
		// パラメーター作成
		Map<String,Object> params = new HashMap<String, Object>();
		// モジュール名格納
		params.put("moduleName", moduleName);
		// パラメーター追加
		params = super.makeParameters(params,false);
		// リクエスト結果
		CocoResultModel result = new CocoResultModel();
		// リクエスト実行(リクエスト)
		JSONObject jo = super.postRpcData(url, params, result);

		// responseの結果
		ArrayList<FriendModel> response = null;
		// 成功した場合
		if(result.isSuccess()){
			// Reads the "data" key as a JSON array of FriendModel. Any exception, such as a
			// missing key or malformed JSON, is swallowed, leaving response null even though
			// result reports success.
			try {
				// json结果
				Gson gson = new Gson();
				// 结果List
				response = gson.fromJson(jo.getString("data"), new TypeToken<ArrayList<FriendModel>>() {
				}.getType());
			} catch (Exception e) {
			}
		}
		// リクエスト完了リスナーを起動
		if (completeListener != null) {
			// The listener receives result and response together; response is null whenever the
			// request failed or parsing threw.
			completeListener.onCompleteAction(result, response);
		}
	}
	//------------------------------------------------------------------------------
	// おすすめ友達リスト取得
	//------------------------------------------------------------------------------
	private void recommendlist() {
		// URL取得
		String url = super.getUrl();
		// パラメーター作成
		Map<String,Object> params = new HashMap<String, Object>();
		// モジュール名格納
		params.put("moduleName", moduleName);

		// パラメーター追加
		params = super.makeParameters(params,false);

		// リクエスト結果
		CocoResultModel result = new CocoResultModel();

		// リクエスト実行(リクエスト)
		JSONObject jo = super.postRpcData(url, params, result);

		// responseの結果
		ArrayList<FriendModel> response  = null;

		// 成功した場合
		if(result.isSuccess()){
			// This reply carries its list under "friendlist", not "data"; the same
			// swallow-and-null rule applies.
			try {
				// json结果
				Gson gson = new Gson();
				// 结果List
				response = gson.fromJson(jo.getString("friendlist"), new TypeToken<ArrayList<FriendModel>>() {
				}.getType());
			} catch (Exception e) {
			}
		}

		// リクエスト完了リスナーを起動
		if (completeListener != null) {
			completeListener.onCompleteAction(result, response);
		}
	}

	//------------------------------------------------------------------------------
	// 友達検索
	//------------------------------------------------------------------------------
	private void searchfriend() {
		// URL取得
		String url = super.getUrl();
		// パラメーター作成
		Map<String,Object> params = new HashMap<String, Object>();
		// モジュール名格納
		params.put("moduleName", moduleName);
		// searchId is taken from parameter as it is; if the caller never set it, null goes into
		// params.
		params.put(CMSG_PARAM_SEARCHID, parameter.get(CMSG_PARAM_SEARCHID));
		// パラメーター追加
		params = super.makeParameters(params,false);

		// リクエスト結果
		CocoResultModel result = new CocoResultModel();

		// リクエスト実行(リクエスト)
		JSONObject jo = super.postRpcData(url, params, result);

		// responseの結果
		FriendModel response   = null;

		// 成功した場合
		if(result.isSuccess()){
			// Search replies hold a single FriendModel object under "data", so a plain class is
			// passed to Gson instead of a TypeToken.
			try {
				// json结果
				Gson gson = new Gson();
				// 结果
				response = gson.fromJson(jo.getString("data"), FriendModel.class);
			} catch (Exception e) {
			}
		}

		// リクエスト完了リスナーを起動
		if (completeListener != null) {
			completeListener.onCompleteAction(result, response);
		}
	}

	//------------------------------------------------------------------------------
	// QRコードで検索して追加
	//------------------------------------------------------------------------------
	private void searchbyqrcode() {
		// URL取得
		String url = super.getUrl();
		// パラメーター作成
		Map<String,Object> params = new HashMap<String, Object>();
		// モジュール名格納
		params.put("moduleName", moduleName);
		// enc and rkey come straight from parameter and are the only caller values in this
		// request.
		params.put(CMSG_PARAM_ENC, parameter.get(CMSG_PARAM_ENC));
		params.put(CMSG_PARAM_RKEY, parameter.get(CMSG_PARAM_RKEY));
		// パラメーター追加
		params = super.makeParameters(params,false);

		// リクエスト結果
		CocoResultModel result = new CocoResultModel();

		// リクエスト実行(リクエスト)
		JSONObject jo = super.postRpcData(url, params, result);

		// responseの結果
		FriendModel response   = null;

		// 成功した場合
		if(result.isSuccess()){
			// Same single-object shape as searchfriend; on any parse exception response stays
			// null.
			try {
				// json结果
				Gson gson = new Gson();
				// 结果
				response = gson.fromJson(jo.getString("data"), FriendModel.class);
			} catch (Exception e) {
			}
		}

		// リクエスト完了リスナーを起動
		if (completeListener != null) {
			completeListener.onCompleteAction(result, response);
		}
	}
	//-----------------------------------------------------------------------------
	// 招待コード
	//------------------------------------------------------------------------------
	private void invitecode() {
		// URL取得
		String url = super.getUrl();
		// パラメーター作成
		Map<String,Object> params = new HashMap<String, Object>();
		// モジュール名格納
		params.put("moduleName", moduleName);
		// Sends the same enc and rkey keys as searchbyqrcode and parses the same
		// single-FriendModel reply; only moduleName tells the two requests apart here.
		params.put(CMSG_PARAM_ENC, parameter.get(CMSG_PARAM_ENC));
		params.put(CMSG_PARAM_RKEY, parameter.get(CMSG_PARAM_RKEY));
		// パラメーター追加
		params = super.makeParameters(params,false);

		// リクエスト結果
		CocoResultModel result = new CocoResultModel();
		// リクエスト実行(リクエスト)
		JSONObject jo = super.postRpcData(url, params, result);

		// responseの結果
		FriendModel response   = null;

		// 成功した場合
		if(result.isSuccess()){
			try {
				// json结果
				Gson gson = new Gson();
				// 结果
				response = gson.fromJson(jo.getString("data"), FriendModel.class);
			} catch (Exception e) {
			}
		}

		// リクエスト完了リスナーを起動
		if (completeListener != null) {
			completeListener.onCompleteAction(result, response);
		}
	}
	//------------------------------------------------------------------------------
	// アドレス帳更新
	//------------------------------------------------------------------------------
	private void updatefriendinfo() {
		// URL取得
		String url = super.getUrl();
		// パラメーター作成
		Map<String,Object> params = new HashMap<String, Object>();
		// モジュール名格納
		params.put("moduleName", moduleName);

		// friendList and lastcheck are passed through in whatever form the caller stored them.
		params.put(CMSG_PARAM_FRIENDLIST, parameter.get(CMSG_PARAM_FRIENDLIST));
		params.put(CMSG_PARAM_LASTCHECK, parameter.get(CMSG_PARAM_LASTCHECK));
		// パラメーター追加
		params = super.makeParameters(params,false);

		// リクエスト結果
		CocoResultModel result = new CocoResultModel();
		// リクエスト実行(リクエスト)
		JSONObject jo = super.postRpcData(url, params, result);

		// responseの結果
		ArrayList<FriendModel> response   = null;

		// 成功した場合
		if(result.isSuccess()){
			// Parsed like list: a FriendModel array under "data", or null on any exception.
			try {
				// json结果
				Gson gson = new Gson();
				// 结果List
				response = gson.fromJson(jo.getString("data"), new TypeToken<ArrayList<FriendModel>>() {
				}.getType());
			} catch (Exception e) {
			}
		}
		// リクエスト完了リスナーを起動
		if (completeListener != null) {
			completeListener.onCompleteAction(result, response);
		}
	}

	//------------------------------------------------------------------------------
	// ブロック済みユーザ取得
	//------------------------------------------------------------------------------
	private void blocklist() {
		// URL取得
		String url = super.getUrl();
		// パラメーター作成
		Map<String,Object> params = new HashMap<String, Object>();
		// モジュール名格納
		params.put("moduleName", moduleName);
		// パラメーター追加
		params = super.makeParameters(params,false);

		// リクエスト結果
		CocoResultModel result = new CocoResultModel();
		// リクエスト実行(リクエスト)
		JSONObject jo = super.postRpcData(url, params, result);

		// responseの結果
		ArrayList<FriendModel> response   = null;

		// 成功した場合
		if(result.isSuccess()){
			// Blocked users arrive as a FriendModel array under "data", parsed the same way as
			// list.
			try {
				// json结果
				Gson gson = new Gson();
				// 结果List
				response = gson.fromJson(jo.getString("data"), new TypeToken<ArrayList<FriendModel>>() {
				}.getType());
			} catch (Exception e) {
			}
		}

		// リクエスト完了リスナーを起動
		if (completeListener != null) {
			completeListener.onCompleteAction(result, response);
		}
	}
	//------------------------------------------------------------------------------
	// アドレス帳差分有無とスコアをチェック（タイムラインチェック用）
	//------------------------------------------------------------------------------
	private void checkfriendversion() {
		// URL取得
		String url = super.getUrl();
		// パラメーター作成
		Map<String,Object> params = new HashMap<String, Object>();
		// モジュール名格納
		params.put("moduleName", moduleName);
		// lastcheck is the only caller-supplied value in this request.
		params.put(CMSG_PARAM_LASTCHECK, parameter.get(CMSG_PARAM_LASTCHECK));
		// パラメーター追加
		params = super.makeParameters(params,false);

		// リクエスト結果
		CocoResultModel result = new CocoResultModel();

		// リクエスト実行(リクエスト)
		JSONObject jo = super.postRpcData(url, params, result);

		// responseの結果
		ArrayList<FriendModel> response   = null;

		// 成功した場合
		if(result.isSuccess()){
			// The friend list is read from "friendlist"; other keys in the reply are not parsed
			// here.
			try {
				// json结果
				Gson gson = new Gson();
				// 结果List
				response = gson.fromJson(jo.getString("friendlist"), new TypeToken<ArrayList<FriendModel>>() {
				}.getType());
			} catch (Exception e) {
			}
		}

		// リクエスト完了リスナーを起動
		if (completeListener != null) {
			completeListener.onCompleteAction(result, response);
		}
	}
	
	/**
	 * 好友数据从模块
	 */
	private void regFriendInfo() {
		// Six caller values are forwarded under the same key names they have in parameter:
		// nickname, serviceappid, serviceawsarn, lastut, lasttalkunusedut and friendList.
		String url = super.getUrl();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("moduleName", moduleName);
		params.put("nickname",
				parameter.get("nickname"));
		params.put("serviceappid",
				parameter.get("serviceappid"));
		params.put("serviceawsarn",
				parameter.get("serviceawsarn"));
		params.put("lastut", parameter.get("lastut"));
		params.put("lasttalkunusedut", parameter.get("lasttalkunusedut"));
		params.put(CMSG_PARAM_FRIENDLIST,
				parameter.get(CMSG_PARAM_FRIENDLIST));
		params = super.makeParameters(params, false);
		CocoResultModel result = new CocoResultModel();
		JSONObject jo = super.postRpcData(url, params, result);
		// Prepared default. If the request fails, the listener still gets this object with empty
		// lists, talkunusedchanged false and lasttalkunusedut 0.
		CmsgFriendSocialM.CmsgFriendList cmsgFriendList = new CmsgFriendSocialM.CmsgFriendList();
		cmsgFriendList.friendlist = new ArrayList<FriendModel>();
		cmsgFriendList.talkunusedServiceFriendList = new ArrayList<>();
		Gson gson = new Gson();
		if (result.isSuccess()) {
			try {
				// Maps the whole reply object, not one key, onto CmsgFriendList, and the mapped
				// object replaces the prepared default. A key absent from the reply leaves its
				// field at Gson's default, so a list can be null here.
				cmsgFriendList = gson.fromJson(jo.toString(), CmsgFriendSocialM.CmsgFriendList.class);
			} catch (Exception e) {
				// On a parse exception the stack trace is printed and the method returns before
				// the listener block, so no callback is made for that request.
				e.printStackTrace();
				return;
			}
		}
		if (completeListener != null) {
			completeListener.onCompleteAction(result, cmsgFriendList);
		}
	}

	/**
	 * Follows regFriendInfo step for step, but sends only lasttalkunusedut besides moduleName.
	 */
	private void checkunuse() {
		String url = super.getUrl();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("moduleName", moduleName);
		params.put("lasttalkunusedut", parameter.get("lasttalkunusedut"));
		params = super.makeParameters(params, false);
		CocoResultModel result = new CocoResultModel();
		JSONObject jo = super.postRpcData(url, params, result);
		// Same empty default as regFriendInfo, delivered unchanged when the request fails.
		CmsgFriendSocialM.CmsgFriendList cmsgFriendList = new CmsgFriendSocialM.CmsgFriendList();
		cmsgFriendList.friendlist = new ArrayList<FriendModel>();
		cmsgFriendList.talkunusedServiceFriendList = new ArrayList<>();
		Gson gson = new Gson();
		if (result.isSuccess()) {
			try {
				// A successful reply fills friendlist, lasttalkunusedut, talkunusedchanged and
				// talkunusedServiceFriendList from top-level keys of the same names.
				cmsgFriendList = gson.fromJson(jo.toString(), CmsgFriendSocialM.CmsgFriendList.class);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		if (completeListener != null) {
			completeListener.onCompleteAction(result, cmsgFriendList);
		}
	}
	
	/**
	 * 好友状态的变更
	 */
	private void changefriendstate() {
		// Used by both MODULE_CHANGERECOMMENDSTATE and MODULE_CHANGEFRIENDSTATE; friendstate and
		// userkeyarr come from parameter unchanged.
		String url = super.getUrl();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("moduleName", moduleName);
		params.put(CMSG_PARAM_FRIENDSTATE,
				parameter.get(CMSG_PARAM_FRIENDSTATE));
		params.put(CMSG_PARAM_USERKEYARR,
				parameter.get(CMSG_PARAM_USERKEYARR));
		params = super.makeParameters(params, false);
		CocoResultModel result = new CocoResultModel();
		JSONObject jo = super.postRpcData(url, params, result);

		ArrayList<FriendModel> response = null;
		if (result.isSuccess()) {
			try {
				Gson gson = new Gson();
				// The updated list is read from "friendlist"; exceptions are swallowed and leave
				// response null.
				response = gson.fromJson(jo
						.getString("friendlist"),
						new TypeToken<ArrayList<FriendModel>>() {
						}.getType());
			} catch (Exception e) {
			}
		}

		// The listener gets result and the list, or null when the request or the parsing failed.
		if (completeListener != null) {
			completeListener.onCompleteAction(result, response);
		}
	}
}
