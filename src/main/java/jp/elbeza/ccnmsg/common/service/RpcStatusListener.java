/*
 * Callback for an RPC outcome: SUCCESS 1, ERROR_DATA 0, ERROR_NETWORK -1.
 */
package jp.elbeza.ccnmsg.common.service;

public interface RpcStatusListener {
	static final int SUCCESS = 1;
	static final int ERROR_NETWORK = -1;
	static final int ERROR_DATA = 0;
		
	void onCompleteRpcStatus(int result);
	
}
