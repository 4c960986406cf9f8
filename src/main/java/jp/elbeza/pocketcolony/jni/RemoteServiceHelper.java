/*
 * Sends remote service requests through native code and hands the results back to waiting Java
 * callbacks. request registers the callback in dispatcherMap under keyid and gives the
 * JSON-encoded parameters to native code on the GL thread. Later, response or timeoutRequest looks
 * the callback up by the same key, sets a JsonResultModel on it, removes the entry and wakes the
 * PocketColonyThread waiting on it. setCommonData separately copies shared status (amount, time,
 * stomach, user level, messages) from a JSON string into PocketColonyDirector on the UI thread.
 */
package jp.elbeza.pocketcolony.jni;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.common.NotificationPopupStorage;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyThread;
import jp.elbeza.pocketcolony.common.util.JsonUtil;
import jp.elbeza.pocketcolony.service.common.AmountVo;
import jp.elbeza.pocketcolony.service.common.CommonMessageM;
import jp.elbeza.pocketcolony.service.common.StomachVo;
import jp.elbeza.pocketcolony.service.common.UserLevelVo;

import org.json.JSONObject;

public class RemoteServiceHelper {

	/**
	 * The three tags are distinct bits (4, 1 and 1<<21 = 2097152), so they can be OR-ed together
	 * into request's flag.
	 */
	public static final int RequestTag_BillSSL = 4;
	public static final int RequestTag_NoAuth = 1;
	public static final int RequestTag_Maintenance = 1<<21;
	public static final String RS_TAG = "RemoteService";

	/**
	 * Maps each pending key to its callback; it is concurrent because request writes it on the
	 * caller's thread while response removes entries on the UI thread.
	 */
	private static final Map<String, RemoteServiceOnMessage> dispatcherMap = new ConcurrentHashMap<String, RemoteServiceOnMessage>();

	/**
	 * Wakes one thread waiting on the callback's LOCK, and only if that thread is alive and not
	 * interrupted. notify must be called while holding LOCK. A callback that is not a
	 * PocketColonyThread fails the cast, and the caught exception means nothing is woken.
	 */
	private static void notifyPocketColonyThread(RemoteServiceOnMessage callback) {
		try {
			if (callback instanceof RemoteServiceOnMessage) {
				PocketColonyThread thr = (PocketColonyThread) callback;
				synchronized (thr.LOCK) {
					if (thr.isAlive() && !thr.isInterrupted()) {
						thr.LOCK.notify();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean request(RemoteServiceOnMessage callback, final String serviceName, Map<String, Object> params, final String keyid, final int flag) {
		try {
			DebugManager.printLog(RS_TAG, "request [" + serviceName + "]");
			// If this callback is still registered under an earlier key, that entry is dropped and
			// its waiting thread woken before the new key is stored.
			if (callback.getKey() != null && !"".equals(callback.getKey())) {
				RemoteServiceOnMessage oldCallback = dispatcherMap.remove(callback.getKey());
				if (oldCallback != null) {
					notifyPocketColonyThread(oldCallback);
				}
			}
			// The callback is registered before the native call is scheduled, so a fast response
			// can already find it in the map.
			callback.setKey(keyid);
			dispatcherMap.put(keyid, callback);


			// Null params send an empty payload; otherwise Jackson serializes the map to JSON and
			// the bytes are UTF-8.
			String req = params != null ? new ObjectMapper().writeValueAsString(params).toString() : "";
			final byte[] fparam = req.getBytes(Charset.forName("UTF-8"));
			// The maintenance state is read on the caller's thread; when it is true the flag is
			// sent as 0, so a RequestTag_NoAuth (1) request becomes flag 0 with isMaintenance
			// true.
			final boolean fIsMaintenance = callback.isMaintenance();

			JNIInterface.runSafeOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativeRequestWithPayload(serviceName, fparam, keyid, fIsMaintenance ? 0 : flag, fIsMaintenance);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns true in every case, including when an exception was caught above.
		return true;
	}

	/**
	 * Ends a pending request with a model whose success is false. If the response already arrived
	 * and removed the key, this only logs.
	 */
	public static void timeoutRequest(final String keyid) {
		try {
			DebugManager.printLog(RS_TAG, ">>> INTERRUPT_TIMEOUT check callback");
			RemoteServiceOnMessage callback = dispatcherMap.get(keyid);
			if (callback != null) {
				JsonResultModel resultModel = new JsonResultModel();
				resultModel.setSuccess(false);
				callback.setCallbackData(resultModel);
				DebugManager.printLog(RS_TAG, ">>> INTERRUPT_TIMEOUT remove callbak and wakeup");
				dispatcherMap.remove(keyid);
				notifyPocketColonyThread(callback);
			} else {
				DebugManager.printLog(RS_TAG, ">>> INTERRUPT_TIMEOUT callback is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Decoding and dispatch happen on the UI thread, and a null byte array is treated as an empty
	 * response.
	 */
	public static void response(final byte[] byteres, final String keyid) {

		JNIInterface.runSafeOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					String res = "";
					if (byteres != null) {
						res = new String(byteres,  Charset.forName("UTF-8"));
					}

					RemoteServiceOnMessage callback = dispatcherMap.get(keyid);
					if (callback == null) {
						DebugManager.printLog("Callback is nothing...");
					}

					JsonResultModel resultModel = null;
					String resString = res;
					// An envelope is unwrapped to its inner value, so
					// {"response":{"success":true}} is parsed as {"success":true}.
					if (res.contains("{\"response\":")) {
						JSONObject res_json = new JSONObject(res);
						resString = res_json.get("response").toString();
					}

					DebugManager.printLog(RS_TAG, "RESPONSE ["+resString+"]");

					ObjectMapper obj = new ObjectMapper();
					callback.setResponseJson(resString);
					// An empty body yields a failure model without any JSON parsing.
					if (resString.isEmpty()) {
						resultModel = new JsonResultModel<Object>();
						resultModel.success = false;
					}
					else {
						// getJsonResultType supplies T for JsonResultModel<T>; when it is null,
						// the data is parsed without a concrete type.
						if (callback.getJsonResultType() != null){
							resultModel = obj.readValue(resString, obj.getTypeFactory().constructParametricType(JsonResultModel.class, callback.getJsonResultType()));
						}
						else{
							resultModel = obj.readValue(resString, JsonResultModel.class);
						}

						resultModel.setOptionalData(byteres);
						resultModel.setOriginalResponse(resString);
						if (resultModel.getStomach() != null) {
							// The server time is in milliseconds and the stomach base is in
							// seconds, so a time of 5000 sets a base time of 5.
							resultModel.getStomach().setRegenerateBaseTime(resultModel.getTime() / 1000);
						}
						// Stores the server time together with the client's current time in
						// seconds, both taken at the same moment.
						if (resultModel.getTime() > 0) {
							PocketColonyDirector.getInstance().setSystemTime(resultModel.getTime());
							PocketColonyDirector.getInstance().setBindedClientTime(System.currentTimeMillis() / 1000);
						}

					}

					DebugManager.printLog(RS_TAG, "resultModel [" + JsonUtil.makeJson(resultModel) + "]");
					callback.setCallbackData(resultModel);

					// The result is set before the entry is removed and the thread notified, so
					// the woken thread already sees its data.
					dispatcherMap.remove(keyid);
					// wake the thread lock for synch request
					notifyPocketColonyThread(callback);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Each section is optional, but all of them share one try, so an error in one section (for
	 * example a stomach object without "rate") skips every section after it.
	 */
	public static void setCommonData(final String res) {
		JNIInterface.runSafeOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					PocketColonyDirector director = PocketColonyDirector.getInstance();

					DebugManager.printLog(RS_TAG, "setCommonData [" + res + "]");
					JSONObject res_json = new JSONObject(res);

					if (res_json.has("amount")) {
						String amount_json = res_json.getString("amount");
						if (amount_json != null) {
							JSONObject json = new JSONObject(amount_json);
							AmountVo amount = new AmountVo();
							amount.setDonapayamt(json.getInt("donapayamt"));
							amount.setDonafreeamt(json.getInt("donafreeamt"));
							// The amount is kept when at least one of the two values is
							// non-negative.
							if (amount.getDonafreeamt() >= 0 || amount.getDonapayamt() >= 0) {
								director.setAmount(amount);
							}
						}

					}

					// Time is read before stomach because the stomach base time uses it; when
					// "time" is absent the base time becomes 0.
					long systemTime = 0;
					if (res_json.has("time")) {
						systemTime = res_json.getLong("time");
						director.setSystemTime(systemTime);
						director.setBindedClientTime(System.currentTimeMillis() / 1000);
					}

					if (res_json.has("stomach")) {
						String stomach_json = res_json.getString("stomach");
						if (stomach_json != null) {
							JSONObject json = new JSONObject(stomach_json);
							StomachVo stomach = new StomachVo();

							stomach.setStomachMax(json.getInt("stomachMax"));
							stomach.setPast_second(json.getLong("past_second"));
							stomach.setRate(json.getInt("rate"));
							stomach.setStomach(json.getInt("stomach"));
							stomach.setRegenerateBaseTime(systemTime / 1000);

							director.setStomach(stomach);
						}
					}

					if (res_json.has("userLevel")) {
						String userLevel_json = res_json.getString("userLevel");
						if (userLevel_json != null) {
							JSONObject json = new JSONObject(userLevel_json);
							UserLevelVo userLevel = new UserLevelVo();

							userLevel.setCurrentLevelMaxExp(json.getInt("currentLevelMaxExp"));
							userLevel.setMaxLevelMaster(json.getInt("maxLevelMaster"));
							userLevel.setUserLevelExp(json.getInt("userLevelExp"));
							userLevel.setUserColonianLevel(json.getInt("userColonianLevel"));

							director.setUserLevel(userLevel);
						}
					}

					if (res_json.has("commonMessageList")) {
						ArrayList<CommonMessageM> comm_msgs = new ObjectMapper().readValue(res_json.getString("commonMessageList"), new TypeReference<ArrayList<CommonMessageM>>() {});
						if (comm_msgs != null) {
							// The messages are passed to NotificationPopupStorage first and then
							// stored on the director as the same list.
							NotificationPopupStorage.getInstance().moveAndSave(comm_msgs);
							director.setCommonMessageList(comm_msgs);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}// run
		});
	}

	private native static void nativeRequestWithPayload(String serviceName, byte[] params, String keyid, int flag, boolean isMaintenance);

	private native static void nativeRetryReqHeader();

	/**
	 * Runs the native header retry on the GL thread, the same thread that request uses for native
	 * calls.
	 */
	public static void retryReqHeader() {
		JNIInterface.runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeRetryReqHeader();
			}
		});
	}
}
