/*
 * Thread that holds an application, app info, a result model and a timestamp, and runs process
 * when started. Two setOnCompleteListener overloads, told apart by parameter type, register a
 * ReqHeaderCompleteListener or an RpcStatusListener. The private network check shows a long toast
 * and broadcasts an app_finish intent when the device is offline.
 */
package jp.elbeza.pocketcolony.common.service;

import android.app.Application;
import android.content.Intent;
import android.widget.Toast;

import jp.elbeza.pocketcolony.common.model.AppInfo;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.util.BaseThread;
import jp.elbeza.pocketcolony.common.util.CommonServiceLocator;

public class ReqHeaderThread extends BaseThread {
    private static final String tag = ReqHeaderThread.class.getSimpleName();
    private static final String REQ_HEADER_URL = "/rpc/secure/reqheader";
    private Application application;
    private AppInfo version;
    private JsonResultModel resultModel;
    private ReqHeaderCompleteListener completeListener;
    private RpcStatusListener rpcStatusListener;
    private long utime;

    public ReqHeaderThread(Application application, AppInfo version, JsonResultModel resultModel, long utime) {
        super();
        this.application = application;
        this.version = version;
        this.resultModel = resultModel;
        this.utime = utime;
        // Clears the completion flag on the passed AppInfo, which is shared with the caller; a
        // null version throws here.
        this.version.versionCheckCompleteFlag = false;
    }

    public void setOnCompleteListener(final ReqHeaderCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    public void setOnCompleteListener(final RpcStatusListener rpcStatusListener) {
        this.rpcStatusListener = rpcStatusListener;
    }

    /**
     * ネットワークが通信可能かをチェック
     *
     * @return true:通信可能 false:通信不可能
     */
    private boolean isActiveNetwork() {
        Application application = CommonServiceLocator.getInstance().getApplication();
        if (!CommonServiceLocator.getInstance().isNetworkConnected()) {
            // The message resource id is looked up in the locator as an Integer under a string
            // key; a missing or non-Integer entry throws from the cast or the unboxing.
            Toast.makeText(application, application.getResources().getString(
                    ((Integer) CommonServiceLocator.getInstance().getData("R.string.common_version_network_notconnected")).intValue()), Toast.LENGTH_LONG)
                    .show();

            // The app_finish broadcast is sent on the application, then false tells the caller not
            // to continue.
            application.sendBroadcast(new Intent("app_finish"));
            return false;
        }
        return true;
    }

    @Override
    public void run() {
        // The thread's work is whatever process does, so subclasses override process.
        this.process();
    }

    public void process() {
    }
}
