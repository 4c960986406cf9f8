/*
 * Callback contract that reports an RPC outcome as network error, data error or success.
 */
package jp.elbeza.pocketcolony.common.service;

public interface RpcStatusListener {
	public static final int ERROR_NETWORK = -1;
	public static final int ERROR_DATA = 0;
	public static final int SUCCESS = 1;
	void onCompleteRpcStatus(int status);
}
