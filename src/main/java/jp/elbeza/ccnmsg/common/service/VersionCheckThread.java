/*
 * Background thread that posts the device language and device id to the version info endpoint and
 * reports the outcome through two optional listeners. Set the listeners before starting the
 * thread, since they are read only after the request. The completion listener gets the shared
 * result model; with no active network it still gets that model, failed, with ecode -1111. A set
 * status listener always hears from the finally block with SUCCESS, ERROR_DATA or ERROR_NETWORK.
 * versionCheckCompleteFlag on the given CmsgVersion stays false from construction until the post
 * returns.
 */
package jp.elbeza.ccnmsg.common.service;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.ccnmsg.common.model.CmsgJsonResultModel;
import jp.elbeza.ccnmsg.common.model.CmsgVersion;
import jp.elbeza.ccnmsg.common.util.BaseThread;
import jp.elbeza.ccnmsg.common.util.HttpUtils;

import org.json.JSONObject;

public class VersionCheckThread extends BaseThread {

	private static final String tag = VersionCheckThread.class.getSimpleName();

	private static final String REQ_HEADER_URL = "/rpc/secure/reqheader";
	private static final String MODULE_VERSION_CHECK = "/rpc/app/version/versioninfo";
	private CmsgJsonResultModel resultModel;
	private CmsgVersion version;
	private RpcStatusListener rpcStatusListener;
	private VersionCheckCompleteListener completeListener;
	private Application application;
	private long utime;

	private int downloadCheckTime;

	public VersionCheckThread(Application application, CmsgVersion version, CmsgJsonResultModel resultModel, long utime) {
		this.application = application;
		this.version = version;
		this.resultModel = resultModel;
		this.utime = utime;

		this.version.versionCheckCompleteFlag = false;
	}

	/**
	 * Set OnCompleteListener about default data. (VersionCheck)
	 * 
	 * @param listener
	 *            The callback that will run.
	 */
	public void setOnCompleteListener(VersionCheckCompleteListener listener) {
		this.completeListener = listener;
	}

	/**
	 * Set OnCompleteListener default data(RpcStatus)
	 */
	public void setOnCompleteListener(RpcStatusListener listener) {
		this.rpcStatusListener = listener;
	}

	private boolean isActiveNetwork() {

		Context ctx = CmsgServiceLocator.getInstance().getApplication();

		ConnectivityManager conn = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetworkInfo = conn.getActiveNetworkInfo();

		// With no active connection, the completion listener (if set) gets a failed model, and
		// returning false makes process stop before any request.
		if (null == activeNetworkInfo || !activeNetworkInfo.isConnected()) {
			if (completeListener != null) {
				resultModel.setSuccess(false);
				resultModel.setEcode(-1111);
				completeListener.onCompleteVersionCheck(resultModel);
			}
			return false;
		}
		return true;
	}

	@Override
	public void run() {
		process();
	}

	public void process() {
		int resultStatus = RpcStatusListener.ERROR_NETWORK; // default network error
		boolean responseReceived = false;

		try {
			try {

				// Returning here still runs the finally block, which reports ERROR_NETWORK.
				if (isActiveNetwork() == false) return;

				String url = HttpUtils.makeUrl(MODULE_VERSION_CHECK, false, true);

				CmsgServiceLocator serviceLocator = CmsgServiceLocator.getInstance();
				// If the locator reports no connection, nothing is posted and the completion
				// listener is not called; the status listener only hears ERROR_NETWORK.
				if (serviceLocator.isNetworkConnected()) {
					JSONObject json = null;

					String language = Locale.getDefault().getLanguage();
					String deviceid = CmsgServiceLocator.getInstance().getDeviceid();
					
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("lang", language);
					params.put("deviceid", deviceid);

					json = postRpcData(url, super.makeBasicParameters(params), resultModel);
					version.versionCheckCompleteFlag = true;
					// A null result counts as a data error and marks the model failed with
					// "network error"; the completion listener still receives that model.
					if (json == null) {
						resultStatus = RpcStatusListener.ERROR_DATA;
						resultModel.setSuccess(false);
						resultModel.setMessage("network error");
					} else {
						responseReceived = true;
					}

					if (completeListener != null) {
						serviceLocator.initCompleteDownloadFlag();
						completeListener.onCompleteVersionCheck(resultModel);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On any exception the version's header data is reset, and resultStatus keeps its
				// last value, ERROR_NETWORK or ERROR_DATA.
				version.resetHeaderData();
				responseReceived = false;
			}

		} finally {
			if (rpcStatusListener != null) {
				// SUCCESS requires a non-null response without an exception and a header being
				// present on the version.
				if (responseReceived && version.getCmsgHeader() != null) resultStatus = RpcStatusListener.SUCCESS;

				rpcStatusListener.onCompleteRpcStatus(resultStatus);
			}
		}

	}

}
