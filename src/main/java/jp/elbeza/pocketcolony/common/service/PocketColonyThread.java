/*
 * Base class for request threads that send an RPC and block the calling thread until a reply
 * arrives. Every post overload except the JSONObject-returning postBillRpcData goes to
 * postRpcDataToNative. That method hands the request to RemoteServiceHelper under a fresh UUID key
 * and schedules a Timer that times the key out after the director's network timeout. It then waits
 * on LOCK until the reply side has stored a result through the setters of the two message
 * interfaces. A separate private path does the same over WebSocket and falls back to HTTP through
 * processHttpPostRpcData. Each path ends in doCompleteListener, which records server time and
 * calls the complete listener; the bind helpers copy common response fields into a
 * JsonResultModel.
 */
package jp.elbeza.pocketcolony.common.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.ServiceLocator;
import jp.elbeza.pocketcolony.common.Variables;
import jp.elbeza.pocketcolony.common.model.AppInfo;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.model.WebSocketOnMessage;
import jp.elbeza.pocketcolony.common.util.BaseThread;
import jp.elbeza.pocketcolony.common.util.CommonServiceLocator;
import jp.elbeza.pocketcolony.common.util.HttpUtils;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.RemoteServiceHelper;
import jp.elbeza.pocketcolony.jni.RemoteServiceOnMessage;
import jp.elbeza.pocketcolony.service.common.AmountVo;
import jp.elbeza.pocketcolony.service.common.CommonMessageM;
import jp.elbeza.pocketcolony.service.common.MedalVo;
import jp.elbeza.pocketcolony.service.common.StomachVo;
import jp.elbeza.pocketcolony.service.common.UserInfoVo;
import jp.elbeza.pocketcolony.service.common.UserLevelVo;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public abstract class PocketColonyThread extends BaseThread implements WebSocketOnMessage, RemoteServiceOnMessage {
    public static final String COMMON_PARAM_MODULENAME = "moduleName";
    public static final String tag = PocketColonyThread.class.getSimpleName();

    protected static String SERVER_P_KEY = "YOUR_SERVER_P_KEY";
    /**
     * Replaced by each request; cancelTimer acts on whichever timer was stored last, so two
     * requests running at once on one instance would share it.
     */
    private Timer timer;
    protected PocketColonyCompleteListener completeListener;
    /**
     * Set at the start of every request. It is the type parameter when HTTP replies are read into
     * JsonResultModel, and both getJsonResultObjectType and getJsonResultType return it.
     */
    protected Class jsonResultObjectType;
    /**
     * Written by both setPayload and setKey, so getPayload and getKey always return the same
     * value; the request methods use their own local UUID instead.
     */
    private String payload;
    private String responseWsJson;
    /**
     * Monitor that both blocking request paths wait on. It is public so the object delivering a
     * reply can synchronize and notify on it.
     */
    public final Object LOCK = new Object();
    /**
     * When true, doCompleteListener pushes the raw response text to native code.
     * postRpcDataToNative sets it false before each request, and nothing shown sets it back.
     */
    private boolean _needToSendResponseCommon = true;

    public void setNeedToSendResponseCommon(boolean arg){
        _needToSendResponseCommon = arg;
    }

    @Override
    public void setResponseWsJson(String arg) {
        responseWsJson = arg;
    }

    @Override
    public String getResponseWsJson() {
        return responseWsJson;
    }

    @Override
    public String getPayload() {
        return payload;
    }

    @Override
    public void setPayload(String payload) {
        this.payload = payload;
    }

    protected boolean isSupportWebSocket() {
        return Variables.WEBSOCKET_ACTIVE;
    }

    @Override
    public String getModuleName() {
        return this.moduleName;
    }

    @Override
    public Class getJsonResultObjectType() {
        return this.jsonResultObjectType;
    }

    /**
     * Result slot for the WebSocket path, filled through setWsCallbackkData; that path waits until
     * it is non-null.
     */
    private JsonResultModel wsCallbackkData;

    @Override
    public void setWsCallbackkData(final JsonResultModel wsCallbackkData) {
        this.wsCallbackkData = wsCallbackkData;
    }

    /**
     * Steps run in order: the optional native push of the raw response, the local receive time,
     * the server time from rm, and then the listener unless it is suppressed. With the push flag
     * on, a null rm throws at getOriginalResponse and the catch only prints it, so no timestamp is
     * set.
     */
    protected void doCompleteListener(JsonResultModel rm, boolean notExecuteCompleteListener) {
        try {
            if(this._needToSendResponseCommon) {
                String strOriginalResponse = rm.getOriginalResponse();
                if(strOriginalResponse != null) {
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_RESPONSE_COMMON.value(), strOriginalResponse);
                }
            }

            // Local wall-clock time, recorded even when rm is null.
            PocketColonyDirector.getInstance().setServerTimeStamp(System.currentTimeMillis());
            
            // レスポンスからサーバー時間を取得
            if (rm != null) {
                PocketColonyDirector.getInstance().setServerTime(rm.getTime());
            }

            // Suppression skips only the listener; both timestamps are already updated above.
            if (notExecuteCompleteListener) {
                return;
            }

            if (completeListener != null) {
                if (rm != null) {
                    completeListener.onCompleteAction(rm);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends request type 1; the Class overload of postBillRpcData sends 4.
     */
    protected String postNoAuthRpcData(String url, Map<String, Object> vars, Class jsonResultObjectType) {
        return this.postRpcDataToNative(url, vars, jsonResultObjectType, false, null, 1);
    }

    /**
     * Synchronous HTTP call outside the bridge: https URLs use postSSLData, others postData. The
     * body goes to downRpcJsonData with the app info and jsonResultModel2.
     */
    protected JSONObject postBillRpcData(String url, Map<String, String> commands, JsonResultModel jsonResultModel2) {
        AppInfo appinfo = CommonServiceLocator.getInstance().getAppInfo();
        return super.downRpcJsonData(url.startsWith("https") ? HttpUtils.postSSLData(url, commands) : HttpUtils.postData(url, commands),
                appinfo, jsonResultModel2);
    }

    protected String postBillRpcData(String url, Map<String, Object> vars, Class jsonResultObjectType) {
        return this.postRpcDataToNative(url, vars, jsonResultObjectType, false, null, 4);
    }

    /**
     * Passes no vars and no result type, only the caller's request type.
     */
    protected String postRpcData(String url, int reqType) {
        return this.postRpcDataToNative(url, null, null, false, null, reqType);
    }

    protected String postRpcData(String url, Map<String, Object> vars) {
        return this.postRpcDataToNative(url, vars, null, false, null, -1);
    }

    /**
     * The listener is skipped, but the reply still updates server time and is embedded into
     * jsonResultModel.
     */
    protected String postRpcDataWithoutCallback(String url, Map<String, Object> vars, final JsonResultModel jsonResultModel) {
        return this.postRpcDataToNative(url, vars, null, true, jsonResultModel, -1);
    }

    protected String postRpcData(String url, Map<String, Object> vars, Class jsonResultObjectType) {
        return this.postRpcDataToNative(url, vars, jsonResultObjectType, false, null, -1);
    }

    protected String postRpcData(String url, Map<String, Object> vars, Class jsonResultObjectType, int reqType) {
        return this.postRpcDataToNative(url, vars, jsonResultObjectType, false, null, reqType);
    }

    /**
     * If the socket is closed, this starts an async connect and answers this request over HTTP.
     * Otherwise it sends vars under a new UUID and waits for wsCallbackkData. It falls back to
     * HTTP when sending fails or when the result is a failed interrupt error.
     */
    private String postRpcData(String url, Map<String, Object> vars, Class jsonResultObjectType, boolean notExecuteCompleteListener, final JsonResultModel resultModel, int reqType) {
        String responseJson = null;

        try {
            this.jsonResultObjectType = jsonResultObjectType;
            ServiceLocator serviceLocator = ServiceLocator.getInstance();
            if (isSupportWebSocket()) {

                if (!serviceLocator.isWebSocketOpened()) {
                    DebugManager.printLog(tag, "isWebSocketOpened ( false ). Switching HTTP Request ===> Thread :" + Thread.currentThread().getName());

                    // WebSocket connectAsync
                    serviceLocator.connectAsyncWebSocket();
                    // If processHttpPostRpcData returns null, toString throws and the outer catch
                    // makes this call return null.
                    return processHttpPostRpcData(url, vars, jsonResultObjectType, notExecuteCompleteListener, resultModel, reqType).toString();
                } else {
                    // WebSockt Send.
                    final String payload = UUID.randomUUID().toString();

                    timer = new Timer();

                    // The timeout asks the socket layer to interrupt this payload; a result
                    // flagged as interrupt error is what leads to the HTTP retry below.
                    timer.schedule(new TimerTask() {
                        public void run() {
                            DebugManager.printLog(tag, ">>> interruptWebSocket timer execute");
                            serviceLocator.interruptWebSocket(payload);
                        }
                    }, PocketColonyDirector.getInstance().getNetworkTimeoutMS());

                    DebugManager.printLog(tag, ">>> isWebSocketOpened ( true ). ===> Thread :" + Thread.currentThread().getName());
                    // Cleared before sending so the wait cannot end on an earlier request's
                    // result.
                    wsCallbackkData = null;
                    if (!serviceLocator.sendWSMessage(this, vars, payload)) {
                        cancelTimer();

                        return processHttpPostRpcData(url, vars, jsonResultObjectType, notExecuteCompleteListener, resultModel, reqType).toString();
                    }

                    // Timer 처리
                    synchronized (LOCK) {
                        try {
                            // The wait has no timeout; it ends only through a notify on LOCK, or
                            // at once when the reply has already set wsCallbackkData.
                            while (wsCallbackkData == null) {
                                LOCK.wait();
                            }
                            cancelTimer();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    DebugManager.printLog(tag, ">>> Notified Thread.1 :" + Thread.currentThread().getName());
                    // Only a failed result flagged as interrupt error is retried over HTTP with
                    // the same arguments; other failures go to the listener as they are.
                    if ((wsCallbackkData != null && !wsCallbackkData.isSuccess()) && (wsCallbackkData.isInterruptError())) {
                        DebugManager.printLog(tag, ">>> Notified Thread.2 INTERRUPT_ERROR  ---> Switching HTTP URL[" + url + "] " + Thread.currentThread().getName());

                        return processHttpPostRpcData(url, vars, jsonResultObjectType, notExecuteCompleteListener, resultModel, reqType).toString();
                    }

                    wsCallbackkData.requestTag = reqType;
                    this.doCompleteListener(wsCallbackkData, notExecuteCompleteListener);
                    // A null resultModel throws here into the catch, after the listener has
                    // already run, and the call returns null.
                    resultModel.setEmbeddedReturnModel(wsCallbackkData);
                    
                    responseJson = getResponseWsJson();
                }
            } else {
                responseJson = processHttpPostRpcData(url, vars, jsonResultObjectType, notExecuteCompleteListener, resultModel, reqType).toString();
            }
        } catch (Exception e) {
            // The exception is dropped, and responseJson is returned as assigned so far.
            e.getMessage();
        }
        return responseJson;
    }

    /**
     * Catches everything, including the NullPointerException thrown when no timer has been created
     * yet; cancelling an already cancelled Timer has no effect.
     */
    private void cancelTimer() {
        try {
            timer.cancel();
        } catch (Exception e) {
        }
    }

    /**
     * Defaults: the listener runs, there is no caller result model, and the request type is -1.
     */
    private JSONObject processHttpPostRpcData(String url, Map<String, Object> vars, Class jsonResultObjectType) throws Exception {
        return this.processHttpPostRpcData(url, vars, jsonResultObjectType, false, null,-1);
    }

    /**
     * Posts makeParameters(vars) through BaseThread's postRpcDataOld, which fills rm. With a
     * result type, Jackson reads the raw JSON into JsonResultModel of the type held in the field,
     * carries rm's stomach over, and passes that typed model to the listener. Otherwise rm's
     * common fields are copied into resultModel and rm goes to the listener.
     */
    private JSONObject processHttpPostRpcData(String url, Map<String, Object> vars, Class jsonResultObjectType, boolean notExecuteCompleteListener, final JsonResultModel resultModel, int reqType) throws Exception {
        JSONObject result = null;

        DebugManager.printLogConnectionDetail(tag, "[J01_Debug] -------- HTTP / SSL : processHttpPostRpcData ----------  isEnableWSTime:" + ServiceLocator.getInstance().isEnableWSTime());
        JsonResultModel rm = new JsonResultModel();
        result = super.postRpcDataOld(url, super.makeParameters(vars), rm);

        if (jsonResultObjectType != null && result != null) {

            ObjectMapper mapper = new ObjectMapper();
            JavaType type = mapper.getTypeFactory().constructParametricType(JsonResultModel.class,
                    this.jsonResultObjectType);

            String strResult = result.toString();
            JsonResultModel auth = mapper.readValue(strResult, type);
            auth.requestTag = reqType;
            if(rm.hasStomach()) {
                auth.setStomach(rm.getStomach());
            }

            // The raw text is kept on the model only under this director flag; doCompleteListener
            // forwards it to native only when _needToSendResponseCommon is true.
            if(PocketColonyDirector.__QUEST_FIX_2017_ENABLED) {
                auth.setOriginalResponse(strResult);
            }

            this.doCompleteListener(auth, notExecuteCompleteListener);
        } else {
            // A null resultModel skips the copy, but rm still reaches doCompleteListener below.
            if (resultModel != null) {
                resultModel.setSuccess(rm.success);
                resultModel.setIncMedalList(rm.getIncMedalList());
                resultModel.setAmount(rm.getAmount());
                resultModel.setStomach(rm.getStomach());
                resultModel.setUserLevel(rm.getUserLevel());
                if (rm.hasCommonMessage()) {
                    resultModel.setCommonMessageList(rm.getCommonMessageList());
                }
                resultModel.setEmbeddedReturnModel(rm.getEmbeddedReturnModel());
                resultModel.setEcode(rm.getEcode());
            }

            this.doCompleteListener(rm, notExecuteCompleteListener);
        }
        return result;
    }

    public void setCompleteListener(PocketColonyCompleteListener listener) {
        this.completeListener = listener;
    }

    protected String getUrl() {
        return HttpUtils.makeUrl(this.moduleName, false, false);
    }

    protected String getSecureUrl() {
        return HttpUtils.makeUrl(this.moduleName, false, true);
    }

    @Deprecated
    protected String getSecureUrlWithAvtPathComponent() {
        return HttpUtils.makeUrlWithAvtPathComponent(this.moduleName, false, true, true);
    }

    protected String getBillUrl(boolean isSecure) {
        return HttpUtils.makeUrl(moduleName, true, isSecure);
    }

    protected String getSecureBillUrl() {
        return HttpUtils.makeUrl(moduleName, true, true);
    }

    @Deprecated
    protected String getChargeUrl() {
        return HttpUtils.makeChargeUrl(moduleName, false);
    }

    @Deprecated
    protected String getsecureChargeUrl() {
        return HttpUtils.makeChargeUrl(moduleName, true);
    }

    /**
     * Reads userLevel as a string and parses it as an object. The model is set only after all four
     * ints are read, so any missing key or parse error leaves the previous value untouched.
     */
    private void bindUserLevel(JsonResultModel m, JSONObject json) {
        try {
            String strUserLevel = json.getString("userLevel");
            if (strUserLevel == null) {
                return;
            }
            JSONObject json2 = new JSONObject(strUserLevel);
            UserLevelVo vo = new UserLevelVo();
            vo.setCurrentLevelMaxExp(json2.getInt("currentLevelMaxExp"));
            vo.setMaxLevelMaster(json2.getInt("maxLevelMaster"));
            vo.setUserLevelExp(json2.getInt("userLevelExp"));
            vo.setUserColonianLevel(json2.getInt("userColonianLevel"));
            m.setUserLevel(vo);
        } catch (Exception e) {
        }
    }

    private void bindUserInfo(JsonResultModel m, JSONObject json) {
        try {
            String strUserInfo = json.getString("userInfo");
            if (strUserInfo == null) {
                return;
            }
            JSONObject json2 = new JSONObject(strUserInfo);

            UserInfoVo vo = new UserInfoVo();
            vo.setNickname(json2.getString("nickname"));
            vo.setStarSignid(json2.getInt("starSignid"));
            vo.setCookPoint(json2.getInt("cookPoint"));
            vo.setModelphase(json2.getInt("modelphase"));
            m.setUserInfo(vo);
        } catch (Exception e) {
        }
    }

    private void bindStomach(JsonResultModel m, JSONObject json) {
        try {
            String strStomach = json.getString("stomach");
            if (strStomach == null) {
                return;
            }
            JSONObject json2 = new JSONObject(strStomach);
            StomachVo vo = new StomachVo();
            vo.setStomachMax(json2.getInt("stomachMax"));
            vo.setPast_second(json2.getLong("past_second"));
            vo.setRate(json2.getInt("rate"));
            vo.setStomach(json2.getInt("stomach"));
            // The base time is the response time divided by 1000, so the time must already be on
            // m. For example, a time of 1500000000123 gives 1500000000.
            vo.setRegenerateBaseTime(m.getTime() / 1000L);
            m.setStomach(vo);
        } catch (Exception e) {
        }
    }

    private void bindAmount(JsonResultModel m, JSONObject json) {
        try {
            String strAmount = json.getString("amount");
            if (strAmount == null) {
                return;
            }

            JSONObject json2 = new JSONObject(strAmount);

            AmountVo vo = new AmountVo();
            vo.setDonapayamt(json2.getInt("donapayamt"));
            vo.setDonafreeamt(json2.getInt("donafreeamt"));

            // The amount is kept when either value is non-negative. For example, donapayamt -1
            // with donafreeamt 0 is stored; only two negative values drop it.
            if (vo.getDonafreeamt() >= 0 || vo.getDonapayamt() >= 0) {
                m.setAmount(vo);
            }
        } catch (Exception e) {
        }
    }

    private void bindIncMedalList(JsonResultModel m, JSONObject json) {
        try {
            JSONArray incMedalArray = json.getJSONArray("incMedalList");
            if (incMedalArray == null) {
                return;
            }
            List<MedalVo> incMedalList = new ArrayList<MedalVo>();
            // The list is attached before it is filled, and each entry is added before its fields
            // are read. A bad entry therefore ends the loop but leaves the earlier medals plus
            // that half-filled entry.
            m.setIncMedalList(incMedalList);
            for (int i = 0; i < incMedalArray.length(); i++) {
                MedalVo vo = new MedalVo();
                incMedalList.add(vo);
                JSONObject medalJson = incMedalArray.getJSONObject(i);
                vo.setCnt(medalJson.getInt("cnt"));
                vo.setMeid(medalJson.getInt("meid"));
                vo.setUt(medalJson.getLong("ut"));
            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void bindCommonMessageList(JsonResultModel jsonResultModel, JSONObject json) {
        try {
            if (!(jsonResultModel instanceof JsonResultModel)) {
                return;
            }
            JsonResultModel m = jsonResultModel;
            this.bindAmount(m, json);
            this.bindStomach(m, json);
            this.bindUserInfo(m, json);
            this.bindUserLevel(m, json);
            this.bindIncMedalList(m, json);

            ArrayList<CommonMessageM> commonMessage = null;

            if (jsonResultModel.isSuccess()) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    String strCommonMessageList = json.getString("commonMessageList");
                    commonMessage = mapper.readValue(strCommonMessageList, new TypeReference<ArrayList<CommonMessageM>>() {
                    });

                } catch (Exception e) {
                    commonMessage = null;
                }
            }

            jsonResultModel.setCommonMessageList(commonMessage);
        } catch (Exception e) {
        }
    }

    /**
     * Returns a new mutable map that already holds moduleName under the moduleName key, so callers
     * only add their own parameters.
     */
    protected Map<String, Object> getCommandMap() {
        Map<String, Object> commands = new HashMap<String, Object>();
        commands.put(COMMON_PARAM_MODULENAME, moduleName);
        return commands;
    }

    private String responseJson;

    @Override
    public void setResponseJson(String responseJson) {
        this.responseJson = responseJson;
    }

    @Override
    public String getResponseJson() {
        return responseJson;
    }

    @Override
    public void setKey(String payload) {
        this.payload = payload;
    }

    @Override
    public String getKey() {
        return this.payload;
    }

    /**
     * Result slot for the native path, filled through setCallbackData; postRpcDataToNative waits
     * until it is non-null.
     */
    private JsonResultModel callbackData;

    @Override
    public void setCallbackData(JsonResultModel callback) {
        this.callbackData = callback;
    }

    public JsonResultModel getCallbackData() {
        return this.callbackData;
    }

    @Override
    public Class getJsonResultType() {
        return this.jsonResultObjectType;
    }

    /**
     * Set per request from the request type and read once the wait ends to decide whether the
     * result is delivered.
     */
    private boolean isMaintenance;

    @Override
    public void setIsMaintenance(boolean arg) {
        this.isMaintenance = arg;
    }

    @Override
    public boolean isMaintenance() { return this.isMaintenance; }
    /**
     * Blocking request through RemoteServiceHelper that returns the raw reply JSON, or null if an
     * exception occurs. In maintenance mode neither the listener nor resultModel is touched.
     */
    private String postRpcDataToNative(final String url, final Map<String, Object> vars, final Class jsonResultObjectType, final boolean notExecuteCompleteListener,
                                       final JsonResultModel resultModel, final int reqType) {
        String responseJson = null;
        this.setNeedToSendResponseCommon(false);
        // Only RequestTag_Maintenance starts as a maintenance request; the flag is read after wake-up to
        // skip the listener and the result model.
        this.setIsMaintenance(reqType == RemoteServiceHelper.RequestTag_Maintenance);

        try {
            this.jsonResultObjectType = jsonResultObjectType;

            // Fresh key per request; both the timeout and the reply identify the request by it.
            final String payload = UUID.randomUUID().toString();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    DebugManager.printLog(tag, ">>> timeout");
                    RemoteServiceHelper.timeoutRequest(payload);
                }
            }, PocketColonyDirector.getInstance().getNetworkTimeoutMS());
            // Cleared before sending, so the wait below ends only on this request's reply or timeout.
            callbackData = null;
            // A negative request type such as the -1 default is sent as 0, so postRpcData(url,
            // vars) sends 0 and postNoAuthRpcData sends 1.
            RemoteServiceHelper.request(this, url, vars, payload, (reqType < 0) ? 0 : reqType);

            // Timer 처리
            synchronized (LOCK) {
                try {
                    // A reply that came before this wait has already set callbackData; its notify
                    // found no waiter.
                    while (callbackData == null) {
                        LOCK.wait();
                    }
                    // If the wait is interrupted, the timer stays scheduled and execution
                    // continues with callbackData possibly null.
                    cancelTimer();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            DebugManager.printLog(tag, ">>> Notified Thread.1 :" + Thread.currentThread().getName());

            // メンテナンス時は doCompleteListener を実行しない
            if(!this.isMaintenance) {
                this.doCompleteListener(callbackData, notExecuteCompleteListener);
                if (resultModel != null){
                    resultModel.setEmbeddedReturnModel(callbackData);
                }
            }
            // Returns the text stored through setResponseJson, not anything derived from
            // callbackData.
            responseJson = getResponseJson();
        } catch (Exception e) {
            e.getMessage();
        }
        return responseJson;
    }
}
