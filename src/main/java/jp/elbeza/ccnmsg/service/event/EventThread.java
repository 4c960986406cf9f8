/*
 * Sends event RPC requests and delivers the raw result through an Android Handler instead of the
 * complete listener. The Module enum fixes the path and run() dispatches on it. Each request wraps
 * the result model and response JSON in a ResultMessage and posts it to the handler given at
 * construction; without a handler the reply is dropped. EventInfoThreadHander holds its activity
 * and listener weakly. It reads the first entry of the data array, stores its key and time window
 * in default SharedPreferences, then notifies its listener.
 */
package jp.elbeza.ccnmsg.service.event;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import jp.elbeza.ccnmsg.service.CmsgThread;
import jp.elbeza.ccnmsg.service.ResultMessage;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventThread extends CmsgThread {

    private static final String TAG = EventThread.class.getSimpleName();
    
    /**
     * Each constant carries the RPC path that becomes moduleName.
     */
    public enum Module {
        INFO("/rpc/event/info"),
        REGISTRATION("/rpc/event/registration");
        
        private String mUrl;
        private Module(String url) {
            mUrl = url;
        }
        
        public String getUrl() {
            return mUrl;
        }
    }
    
    /**
     * Request parameter keys, looked up in the thread's parameter map and sent under the same
     * name.
     */
    public enum Param {
        EVENT_KEY("eventKey"), 
        EVENT_LIST("eventList");
        private String mKey;
        private Param(String input) {
            mKey = input;
        }
        public String getKey() {
            return mKey;
        }
    }
    
    /**
     * Each constant wraps an event identifier string that is passed on unchanged.
     */
    public enum EventKey {
        FRIEND_INVITE("vjZCllVEy-46weV8vCtSnQ==");
        private String mKey;
        private EventKey(String input) {
            mKey = input;
        }
        public String getKey(){
            return mKey;
        }
    }
    
    private Module mModule;
    /**
     * Optional; when null, requests still run but their results are not delivered.
     */
    private Handler mHandler;

    public EventThread(Module module) {
        this(module, null);
    }
    
    public EventThread(Module module, Handler handler) {
        super();
        this.mModule = module;
        this.mHandler = handler;
        // Taking moduleName from the module makes the inherited URL getters and the moduleName
        // parameter match the chosen path.
        this.moduleName = module.getUrl();
    }

    @Override
    public void run() {
        // The base run() executes first, then the module's request.
        super.run();
        
        switch (mModule) {
        case INFO:
            requestInfo();
            break;

        case REGISTRATION:
            requestRegistration();
            break;
            
        default:
            break;
        }
    }

    private void requestInfo() {
        String url = super.getUrl();

        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(CmsgThread.COMMON_PARAM_MODULENAME, this.moduleName);
        // The event key comes from the caller-filled parameter map under the same key name.
        parameter.put(Param.EVENT_KEY.getKey(), this.parameter.get(Param.EVENT_KEY.getKey()));

        CocoResultModel result = new CocoResultModel();

        JSONObject obj = super.postRpcData(url, (Map<String, Object>) super.makeParameters(parameter, false), result);
        
        if (null != this.mHandler) {
            ResultMessage message = new ResultMessage();
            message.result = result;
            message.object = obj;
            // Message.obtain takes a pooled Message; the ResultMessage travels in obj and is
            // handled on the handler's thread.
            Message msg = Message.obtain();
            msg.obj = message;
            mHandler.sendMessage(msg);
        }
    }

    private void requestRegistration() {
        String url = super.getUrl();
        
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put(CmsgThread.COMMON_PARAM_MODULENAME, this.moduleName);
        // eventList is passed through from the parameter map as an object, in whatever form the
        // caller stored it.
        parameter.put(Param.EVENT_LIST.getKey(), this.parameter.get(Param.EVENT_LIST.getKey()));
        
        CocoResultModel result = new CocoResultModel();

        JSONObject obj = super.postRpcData(url, (Map<String, Object>) super.makeParameters(parameter, false), result);
        
        if (null != this.mHandler) {
            ResultMessage message = new ResultMessage();
            message.result = result;
            message.object = obj;
            Message msg = Message.obtain();
            msg.obj = message;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Serializable value holder; the fixed serialVersionUID keeps serialized forms compatible
     * across builds of this class.
     */
    public static class RegistrationItem implements Serializable
    {
        private static final long serialVersionUID = -1162916783062120716L;
        public long time;
        public String eventKey;
        public String info;
    }

    public static class EventInfoThreadHander extends Handler {

        /**
         * Weak references let the activity and listener be collected while a message is pending;
         * each is checked for null before use.
         */
        private WeakReference<Activity> mActivityReference;
        private WeakReference<OnHandleFinishListener> mListenerReference;
        
        public EventInfoThreadHander(Activity activity, OnHandleFinishListener listener) {
            mActivityReference = new WeakReference<Activity>(activity);
            mListenerReference = new WeakReference<OnHandleFinishListener>(listener);
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Expects obj to be a ResultMessage, as EventThread's requests post.
            ResultMessage message = (ResultMessage) msg.obj;
            CocoResultModel result = message.result;
            JSONObject obj = message.object;

            // On failure the preferences are left untouched, but the listener is still notified.
            if (result.isSuccess()) {
                try {
                    JSONArray jsonArray = obj.getJSONArray("data");
                    // Only the first event is used; an empty array stores nothing.
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String eventKey = jsonObject.getString("eventKey");
                        long startTime = jsonObject.getLong("startTime");
                        long endTime = jsonObject.getLong("endTime");
                        
                        Activity activity = mActivityReference.get();
                        if (null != activity) {

                            // SharedPreferences
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("jp.elbeza.ccnmsg.pref.event_key", eventKey);
                            editor.putLong("jp.elbeza.ccnmsg.pref.event_start_time", startTime);
                            editor.putLong("jp.elbeza.ccnmsg.pref.event_end_time", endTime);
                            // commit writes synchronously on the handler's thread; its boolean
                            // result is not checked.
                            editor.commit();
                        }
                    }
                } catch (JSONException e) {
                    // All fields are read before the editor opens, so a missing field writes
                    // nothing.
                    e.printStackTrace();
                }
            }
            
            // Reached after success, failure and JSON errors alike.
            OnHandleFinishListener listener = mListenerReference.get();
            if (null != listener) {
                listener.onHandleFinish();
            }
        }

        /**
         * Callback fired once the handler has processed a message.
         */
        public interface OnHandleFinishListener {
            public abstract void onHandleFinish();
        }
    }

}
