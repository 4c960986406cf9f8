/*
 * Forwards a custom web page's call to the named server. The constructor stores the server name,
 * the path and the parameters. run() merges the parameters into the base command map and posts to
 * a URL built from the server name and path.
 */
package jp.elbeza.pocketcolony.service.customweb;

import java.util.Map;

import jp.elbeza.pocketcolony.common.service.PocketColonyThread;

/**
 * カスタムWebページ（pokerpc://サーバー名/パス?id=..&rf=..&pr=..）からの RPC。
 * The page's parameters are sent with moduleName, and the result data is bound as plain JSON
 * (maps and lists) so that it can be handed back to the page. The request id (jid) and the
 * receive flag (rflag) stay with the caller, which answers the page with them.
 */
public class CustomWebRpcThread extends PocketColonyThread {

	/** サーバー名 */
	private final String serverName;
	/** apiリクエスト時のパラメータ */
	private final Map<String, Object> param;

	public CustomWebRpcThread(int jid, String serverName, String rpcPath, Map<String, Object> param, int rflag) {
		this.serverName = serverName;
		this.moduleName = rpcPath;
		this.param = param;
	}

	@Override
	public void run() {
		Map<String, Object> commandMap = super.getCommandMap();
		// A page without "pr" sends moduleName only.
		if (param != null) {
			// putAll lets a page parameter overwrite any base command entry with the same key.
			commandMap.putAll(param);
		}
		postRpcData("http://" + serverName + moduleName, commandMap, Object.class);
	}
}
