/*
 * Acts as a process-wide singleton that holds the Application, a loose global data map and login
 * and app state delegated to CommonServiceLocator, and that owns the one WebSocket client used for
 * request and response traffic. A caller passes a WebSocketOnMessage owner to sendWSMessage. That
 * method registers the owner in dispatcherMap under its payload string, makes sure a connection
 * exists through checkValidConnection, and writes a little-endian frame wrapped around a protobuf
 * WsHeader. Replies arrive in the client's binary onMessage, which parses the same frame layout
 * and finds the owner by the payload echoed in the header. It then deserializes the JSON response
 * with Jackson, hands the result to the owner and, when the owner is a PocketColonyThread, calls
 * notify on its LOCK. setApplication must run before onCreateApplication, which creates the map
 * that putData, getData and removeData use.
 */
package jp.elbeza.pocketcolony.common;

import android.app.Application;
import android.content.res.AssetManager;
import android.os.Build;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import jp.elbeza.colony.service.protocol.WsHeaderProtos;
import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.common.model.AppInfo;
import jp.elbeza.pocketcolony.common.model.Header;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.model.WebSocketOnMessage;
import jp.elbeza.pocketcolony.common.security.Aes128CryptUtil;
import jp.elbeza.pocketcolony.common.service.PocketColonyThread;
import jp.elbeza.pocketcolony.common.util.CheaderUtil;
import jp.elbeza.pocketcolony.common.util.CommonServiceLocator;
import jp.elbeza.pocketcolony.common.util.JsonUtil;
import jp.elbeza.pocketcolony.database.DatabaseOpenHelper;
import jp.elbeza.pocketcolony.service.startup.VersionInfoM;
import jp.elbeza.pocketcolony.utility.FileUtil;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

public class ServiceLocator {

	private static final String          tag = ServiceLocator.class.getSimpleName();
	/**
	 * Header name under which getWsAuthHeader places the JSON authentication blob sent with the
	 * WebSocket handshake.
	 */
	public static final String CA_HTTP_HEADER = "ca_http_header";

	/**
	 * Resolved once, when the eager singleton below is built at class load; most login, logout and
	 * app-info calls are forwarded to it.
	 */
	private CommonServiceLocator commlocator = CommonServiceLocator.getInstance();

	private final static ServiceLocator instance = new ServiceLocator();

	/**
	 * Each of the three wait loops in checkValidConnection polls every 50 ms for at most 300
	 * rounds, so one wait phase can block the caller for about 15 seconds.
	 */
	private static final int SLEEP_TERM_MILLI = 50;

	private static final int MAX_SOCKET_RETRY_COUNT = 300;

	public static final String WS_TAG = "CA-WebSocket";

	/**
	 * Upper bound of 16384 bytes on a whole outgoing frame, counting its 4-byte length prefix;
	 * sendWSMessage refuses larger frames and returns false.
	 */
	public static final int WS_BUFFER_SIZE = 16 * 1024;
	
	/**
	 * Key in a command map whose value, when present, must be a byte[]; sendWSMessage appends
	 * those bytes raw after the protobuf header.
	 */
	public static final String PARAM_OPTIONAL_BIN = "PARAM_OPTIONAL_BIN";


	/**
	 * The protocol type is the short written right after the length prefix; onMessage rejects any
	 * frame whose type differs from DEFAULT.
	 */
	public static class Protocol {

		// 標準プロトコル
		public static final short DEFAULT = 0;

	}

	/**
	 * Close code that interruptWebSocket passes to the client's close handler; onClose treats it
	 * as a timeout for the owner registered under the close reason string.
	 */
	public static final int INTERRUPT_TIMEOUT_CODE = 999999;

	// コネクション確立タイムアウト
	public static final int CONNECT_TIMEOUT_MILLISEC = 10 * 1000;

	/**
	 * Read only by isEnableWSTime; a value of zero or less means there is no disable deadline,
	 * otherwise it is an epoch time in milliseconds.
	 */
	private AtomicLong websocketDisabledAtTime = new AtomicLong(0);

	public CommonServiceLocator getCommonServicelocator() {
		return commlocator;
	}

	/**
	 * Maps a payload string to the owner waiting for that reply. It is concurrent because callers
	 * write it while the WebSocket client's own thread reads and removes entries. A duplicate
	 * payload overwrites the earlier owner.
	 */
	private final Map<String, WebSocketOnMessage> dispatcherMap = new ConcurrentHashMap<String, WebSocketOnMessage>();

	/**
	 * Null until the first connect and again after a release; connectWebSocket(boolean) replaces
	 * it with a new client on every reconnect.
	 */
	private WebSocketClient webSocketClient = null;

	// コンストラクタ
	private ServiceLocator() {

	}

	/**
	 * シングルトン取得窓口
	 * 
	 * @return
	 */
	public static ServiceLocator getInstance() {
		return instance;
	}

	private boolean isReviewVersion = false;

	/**
	 * リソース(アセット)の取得
	 * 
	 * @return リソース(アセット)
	 */
	public AssetManager getAssetManager() {
		// Needs setApplication to have run first, otherwise application is null here.
		return application.getApplicationContext().getAssets();
	}

	public boolean isReviewVersion() {
		return isReviewVersion;
	}

	public void setReviewVersion(boolean isReviewVersion) {
		this.isReviewVersion = isReviewVersion;
	}

	public void onTerminateApplication() {
		commlocator.onTerminateApplication();
	}

	public void onCreateApplication() {
		// Reads four string resources from the current Application and passes them, in this order,
		// to commlocator.
		commlocator.onCreateApplication(getApplication().getApplicationContext().getResources()
				.getString(R.string.APPID), getApplication().getApplicationContext().getResources()
				.getString(R.string.PHASE), getApplication().getApplicationContext().getResources()
				.getString(R.string.MARKETID), getApplication().getApplicationContext().getResources()
				.getString(R.string.MARKET_APPID_1));

		// The global map only exists from this point on; putData, getData and removeData fail on a
		// null map if they are called earlier. It is raw, so any key and value types are accepted.
		globalData = new HashMap();

		commlocator.bindUserAgent(getApplication().getString(R.string.app_name));

		// 初回起動の場合、設定値削除
		if (!CommonMessageStorage.getInstance().isExistCommonMessageStorage()) {
			// A missing common message storage is treated as a first launch, and every stored
			// preference is wiped.
			ResourcesUtil.removePreferenceAll();
		}
	}

	public void bindServerHost(VersionInfoM vim) {
		// Copies every server endpoint, plus the WebSocket on/off flag, from the version response
		// into commlocator.
		commlocator.bindServerHost(vim.rpcUrl, vim.rpcSslUrl, vim.billUrl, vim.billSslUrl, vim.downloadUrl,
				vim.websocketUrl, vim.websocketActive);
	}

	public static final boolean POOL_SKIP_BYTEBUFFER = false;

	public static final boolean POOL_SKIP_VECTOR2D = false;

	/**
	 * 指定容量のヒープByteBufferを確保する
	 * 
	 * @param cap
	 * @return
	 */
	public ByteBuffer getPooledHeapByteBuffer(final int cap) {
		// A new heap buffer is allocated on every call and nothing is pooled. Position 0 and limit
		// cap match what allocate already returns. A negative cap makes allocate throw
		// IllegalArgumentException.
		ByteBuffer _bb = ByteBuffer.allocate(cap);
		_bb.position(0);
		_bb.limit(cap);
		return _bb;
	}

	public int getMarketId() {
		return Variables.MARKETID;
	}

	/**
	 * バージョンチェックを行う。
	 * 
	 * 
	 * @param vim
	 *            チェック対象VO
	 * @return 常にtrue
	 */
	public boolean doVersionCheck(VersionInfoM vim) {
		// Stores the server's minimum version code but makes no comparison here, so the result is
		// true whatever the versions are.
		AppInfo appinfo = commlocator.getAppInfo();
		appinfo.serverMinVersionCode = vim.minVersionCode;
		// This global flag gates sendWSMessage; when false, messages are registered but never
		// sent.
		Variables.WEBSOCKET_ACTIVE = vim.websocketActive;
		DebugManager.printLog("client version code : " + appinfo.clientVersionCode + " server min version code : "
				+ appinfo.serverMinVersionCode);

		return true;
	}

	public void doLogout() {
		commlocator.doLogout();

		// メインプラネットのリソースをクリア
		String savedir = FileUtil.getDownloadRscDir() + "main_planet.png";
		// Each of the three cached planet images is removed by building its path under the
		// download resource directory.
		FileUtil.removeDir(new File(savedir));

		// 自国惑星のリソースをクリア
		savedir = FileUtil.getDownloadRscDir() + "na_planet.png";
		FileUtil.removeDir(new File(savedir));

		// 同盟惑星のリソースをキャッシュから削除
		savedir = FileUtil.getDownloadRscDir() + "dog_planet.png";
		FileUtil.removeDir(new File(savedir));

		// ＨＴＭＬキャッシュのリソースをクリア
		CommonWebViewHelper.removeWebcacheResource();

		// WebSocket解除・無効化
		releaseWebSocketConnection(false);

		PocketColonyDirector.getInstance().clearLoginInfo();

		// 自分のコロニアン情報を初期化
		PocketColonyDirector.getInstance().initMyColonian();

		// The login-related preferences are dropped only after the socket and login info are
		// cleared; the later removals are guarded by isContainPreference, so absent keys are
		// skipped.
		ResourcesUtil.removePreference("pk_id_source");

		ResourcesUtil.removePreference("pk_last_login_env");

		// 共通メッセージ復活期待
		ResourcesUtil.saveBoolPreference("pk_first_common_message", true);

		// 後にする
		if (ResourcesUtil.isContainPreference("pk_regist_later")) {
			ResourcesUtil.removePreference("pk_regist_later");
		}

		if (ResourcesUtil.isContainPreference("pk_user_status_chktime")) {
			ResourcesUtil.removePreference("pk_user_status_chktime");
		}

		if (ResourcesUtil.isContainPreference("pk_agreed_policy")) {
			ResourcesUtil.removePreference("pk_agreed_policy");
		}

		if (ResourcesUtil.isContainPreference("pk_register_reward_dona")) {
			ResourcesUtil.removePreference("pk_register_reward_dona");
		}

		if (ResourcesUtil.isContainPreference("pk_register_usedona")) {
			ResourcesUtil.removePreference("pk_register_usedona");
		}

		if (ResourcesUtil.isContainPreference("collabo_opened_helper2")) {
			ResourcesUtil.removePreference("collabo_opened_helper2");
		}

		// 共通メッセージクリア
		NotificationPopupStorage.getInstance().removeAll();

		// ローカルデータベースのすべてデータ削除
		DatabaseOpenHelper.removeDatabase(getApplication());
		
		// base_server_phase is removed only when base_server_host is present, so a phase stored
		// without a host survives logout.
		if (ResourcesUtil.isContainPreference("base_server_host")) {
			ResourcesUtil.removePreference("base_server_host");
			ResourcesUtil.removePreference("base_server_phase");
		}
		
		if (ResourcesUtil.isContainPreference("policy_agreement")) {
			ResourcesUtil.removePreference("policy_agreement");
		}
		
		if( ResourcesUtil.isContainPreference("policy_agreement_1to1")) {
			ResourcesUtil.removePreference("policy_agreement_1to1");
		}
		
		if (ResourcesUtil.isContainPreference("pk_key_bill_age_confirm")) {
			ResourcesUtil.removePreference("pk_key_bill_age_confirm");
		}
	}

	/**
	 * ログアウトは行わずに、リソースを全て削除する
	 */
	public void deleteAllResourceAndExitWithoutLogout() {
		// メインプラネットのリソースをクリア
		String savedir = FileUtil.getDownloadRscDir() + "main_planet.png";
		// Clears the same planet images, HTML cache and WebSocket as doLogout, but leaves login
		// info, preferences and the local database untouched.
		FileUtil.removeDir(new File(savedir));

		// 自国惑星のリソースをクリア
		savedir = FileUtil.getDownloadRscDir() + "na_planet.png";
		FileUtil.removeDir(new File(savedir));

		// 同盟惑星のリソースをキャッシュから削除
		savedir = FileUtil.getDownloadRscDir() + "dog_planet.png";
		FileUtil.removeDir(new File(savedir));

		// ＨＴＭＬキャッシュのリソースをクリア
		CommonWebViewHelper.removeWebcacheResource();

		// Web-Socket解除・無効化
		releaseWebSocketConnection(false);

	}

	/**
	 * ログイン完了後の処理を行う
	 */
	public void doSuccessLogin() {
		commlocator.doSuccessLogin();
	}

	/**
	 * ログイン成功処理完了チェック
	 */
	public boolean isLogined() {
		return commlocator.isLogined();
	}

	/**
	 * 自動ログインサポート状態であるか
	 * 
	 * @return true:自動ログイン対応 false:自動ログイン未対応
	 */
	public boolean isSupportAutoLogin() {
		return commlocator.isSupportAutoLogin();
	}

	public void setSupportAutoLogin(boolean flag) {
		commlocator.setSupportAutoLogin(flag);
	}

	/**
	 * Null until onCreateApplication creates it.
	 */
	private Map globalData = null;

	public void putData(Object keyStr, Object v) {
		globalData.put(keyStr, v);
	}

	public Object getData(Object keyStr) {
		return globalData.get(keyStr);
	}

	public Object removeData(Object keyStr) {
		return globalData.remove(keyStr);
	}

	private Application application;

	/**
	 * @return applicationcontext
	 */
	public Application getApplication() {
		return application;
	}

	/**
	 * @param application
	 *            セットする applicationcontext
	 */
	public void setApplication(final Application application) {
		// Forwarded so that this locator and commlocator both hold the same Application.
		this.application = application;
		commlocator.setApplication(application);
	}

	public void sendLogoutLog(int pageId) {
		commlocator.sendLogoutLog(pageId);
	}

	/**
	 * 起動時の情報を返す
	 * 
	 * @return
	 */
	public String getStartupInfo() {
		// 起動時に必要な情報をまとめたものを返す
		CommonServiceLocator commlocator = CommonServiceLocator.getInstance();

		// The startup JSON is assembled by hand with string appends rather than a JSON library.
		// Text values are inserted between quotes exactly as returned.
		AppInfo appinfo = commlocator.getAppInfo();
		int appid = appinfo.appId;
		int ver = appinfo.clientVersionCode;
		String versionName = appinfo.versionName;

		String ucid = commlocator.getUcid();
		String deviceToken =
				ResourcesUtil.loadStringPreference("ba_s_fcm_token", "");
		String appUuid = commlocator.getAppUUID();
		String versionCode = commlocator.getAppInfo().versionName;
		// An absent advertising ID becomes an empty string, so "adid" is always emitted.
		String adid = commlocator.getAdvertisingId() != null ? commlocator.getAdvertisingId() : "";
		// The device check runs before the two flag reads below. An emulator result wins over a
		// plain modified-device result, giving 2, then 1, then 0.
		commlocator.checkModifiedDevice();
		int isrooting = 0;
		if (commlocator.isModifiedEmulaorDevice()) {
			isrooting = 2;
		} else if (commlocator.isModifiedDevice()) {
			isrooting = 1;
		}
		String pase;
		// "R" maps to real and "B" to beta; any other phase value, for example "A", falls through
		// to alpha.
		if (Variables.PHASE.equals("R")) {
			pase = "real";
		} else if (Variables.PHASE.equals("B")) {
			pase = "beta";
		} else {
			pase = "alpha";
		}
		// This resource is appended unquoted at "select_server", so it must already be valid JSON
		// value text such as a number or an object.
		String colonyTestCommon = commlocator.getApplication().getResources().getString(R.string.COLONY_TEST_COMMON);
		String ex = FileUtil.getDownloadRscDir();
		String extenal = FileUtil.getExternalRscDir();
		StringBuffer buf = new StringBuffer();
		buf.append("{").append(
				"\"appid\":").append(appid);
		buf.append(",").append(
				"\"version_code\":").append(ver);
		buf.append(",").append(
				"\"version_name\":\"").append(versionName).append("\"");
		buf.append(",").append(
				"\"ucid\":\"").append(ucid).append("\"");
		buf.append(",").append(
				"\"device_token\":\"").append(deviceToken).append("\"");
		buf.append(",").append(
				"\"appuuid\":\"").append(appUuid).append("\"");
		buf.append(",").append(
				"\"adid\":\"").append(adid).append("\"");
		// Build.DEVICE is the device code name, not the marketing model name. The language and
		// constrycode entries that follow both carry the same Locale string, for example ja_JP.
		buf.append(",").append(
				"\"hardware\":\"").append(Build.DEVICE).append("\"");
		// Android version
		buf.append(",").append(
				"\"system_version\":\"").append(Build.VERSION.RELEASE).append("\"");
		// Language
		buf.append(",").append(
				"\"language\":\"").append(getApplication().getResources().getConfiguration().locale).append("\"");
		// Locale
		buf.append(",").append(
				"\"constrycode\":\"").append(getApplication().getResources().getConfiguration().locale).append("\"");
		// The local versionCode actually holds appinfo.versionName, so client_version and
		// version_name carry the same text.
		buf.append(",").append(
				"\"client_version\":\"").append(versionCode).append("\"");
		// The isrooting value is written as a bare number, unlike most fields.
		buf.append(",").append(
				"\"isrooting\":").append(isrooting);

		// download_path and doc_path are both filled from the download resource directory.
		buf.append(",").append(
				"\"download_path\":\"").append(ex).append("\"");
		buf.append(",").append(
				"\"external_path\":\"").append(extenal).append("\"");
		buf.append(",").append(
				"\"doc_path\":\"").append(ex).append("\"");
		buf.append(",").append(
				"\"environment\":\"").append(pase).append("\"");
		buf.append(",").append(
				"\"select_server\":").append(colonyTestCommon);
		buf.append("}");

		return buf.toString();
	}

	/**
	 * Builds the headers for the WebSocket handshake. If any step throws, the exception is printed
	 * and the map is returned with whatever entries were added before the failure, possibly none.
	 */
	public Map<String, String> getWsAuthHeader() {
		Map<String, String> wsheader = new HashMap<String, String>();
		try {
			Map<String, Object> postJson = new HashMap<String, Object>();
			Header header = CommonServiceLocator.getInstance().getAppInfo().getHeader();
			// The current time in milliseconds is AES-encrypted with the key argument passed here,
			// so each call yields a different utime value.
			String utime = Aes128CryptUtil.encryptAes("REPLACE_WITH_KEY", Long.toString(System.currentTimeMillis()));
			// A random UUID per call, so no two handshakes carry the same nonce.
			String nonce = UUID.randomUUID().toString();

			postJson.put("cheader", header.getEncryptCheader());
			postJson.put("ktime", header.getEncryptKtime());
			// The user key is encrypted under a key that CheaderUtil derives from the already
			// encrypted ktime.
			postJson.put("xmid", Aes128CryptUtil.encryptAes(CheaderUtil.getAesPramMIDKey(header.getEncryptKtime()),
					header.getUserkey()));
			postJson.put("utime", utime);
			postJson.put("nonce", nonce);
			postJson.put("appid", Variables.APPID);

			// The whole map is serialized to one JSON string and sent as a single header.
			wsheader.put(CA_HTTP_HEADER, JsonUtil.makeJson(postJson));
			wsheader.put("User-Agent", CommonServiceLocator.getInstance().getUserAgent());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return wsheader;
	}

	/**
	 * WebSocketコネクションの維持管理を行いながら、さらにサーバーへメッセージの送信を行う。
	 * 
	 * @param owner
	 * @param theCmd
	 * @param payload
	 * @return
	 */
	public boolean sendWSMessage(final WebSocketOnMessage owner, final Map<String, Object> theCmd,
			final String payload) {
		// Returns false only when the WebSocket flag is off or the frame exceeds WS_BUFFER_SIZE.
		// Any exception is printed and true is returned, even when nothing was sent. In the false
		// cases the owner stays registered in dispatcherMap.
		try {

			// 前回のpayloadに紐づくコールバックを解除
			if (owner.getPayload() != null && !"".equals(owner.getPayload())) {
				// An owner reused for a new request first drops its old payload entry. The entry
				// removed may be a different owner that was registered under that payload, and
				// that owner is the one notified, so it does not keep waiting on a superseded
				// request.
				WebSocketOnMessage ms = dispatcherMap.remove(owner.getPayload());
				if (ms != null) {
					notifyPocketColonyThread(ms);
				}
			}

			// callbackMap登録
			owner.setPayload(payload);

			// Registration happens before connecting and sending, so a reply handled on the client
			// thread right after send already finds its owner.
			dispatcherMap.put(payload, owner);

			// WebSocketのコネクションをチェック
			checkValidConnection(true);

			// This flag can be turned off by doVersionCheck or by checkValidConnection, after a
			// closing wait runs out.
			if (!Variables.WEBSOCKET_ACTIVE) {
				return false;
			}

			// -------------------------------------------------------
			/*
			 * Socket送信するヘッダー情報のセット Protocollbuffer
			 */
			WsHeaderProtos.WsHeader.Builder wsbuilder = WsHeaderProtos.WsHeader.newBuilder();
			// Every header carries the fixed protocol version from getProtocolVersion.
			wsbuilder.setVersion(this.getProtocolVersion());

			wsbuilder.setModuleName(owner.getModuleName());

			// The whole command map is serialized here, including any PARAM_OPTIONAL_BIN entry.
			wsbuilder.setRequestCmd(JsonUtil.makeJson(theCmd));

			wsbuilder.setPayload(payload);

			wsbuilder.setTxtime(System.currentTimeMillis());

			DebugManager.printLog(WS_TAG, "MODULE NAME [" + JsonUtil.makeJson(owner.getModuleName()) + "]");

			DebugManager.printLog(WS_TAG, "CMD [" + JsonUtil.makeJson(theCmd) + "]");

			// -------
			// 送信データ生成
			byte[] hbin = wsbuilder.build().toByteArray();

			// Worked example: a 100-byte header and a 50-byte binary give dataSize = 2 + 4 + 100 +
			// 50 = 156 and totalBuffSize = 160. The leading int counts only the bytes after
			// itself.
			int headerDataSize = hbin.length;
			byte[] bin = (byte[])theCmd.get(PARAM_OPTIONAL_BIN);
			int optionDataSize = bin != null ? bin.length : 0;

			// プロトコル種別(2) + ヘッダーサイズ(4) + ヘッダー + 付加バイナリ
			final int dataSize = 2 + 4 + headerDataSize + optionDataSize;
			final int totalBuffSize = 4 + dataSize;

			// バッファサイズ超過時は送信しない
			if (totalBuffSize > WS_BUFFER_SIZE) {
				return false;
			} else {
				// Frame layout, all little-endian: int dataSize, short protocol type, int header
				// size, header bytes, then optional raw binary. onMessage reads the same layout.
				ByteBuffer _bb = ByteBuffer.allocate(totalBuffSize);
				_bb.order(ByteOrder.LITTLE_ENDIAN);
				_bb.putInt(dataSize);
				_bb.putShort(Protocol.DEFAULT);
				_bb.putInt(headerDataSize);
				_bb.put(hbin);

				if (optionDataSize > 0) {
					_bb.put(bin);
				}

				/**
				 * 送信準備完了
				 */
				_bb.flip();
				
				// array() returns the entire backing array regardless of flip, and that array
				// equals the frame because it was allocated at exactly totalBuffSize.
				DebugManager.printLog(WS_TAG, "send dataSize  :" + totalBuffSize);

				// Socket送信
				webSocketClient.send(_bb.array());

				_bb.clear();
			}
		}

		catch (final Exception e) {
			e.printStackTrace();
		}
		return true;

	}

	/**
	 * PocketColonyThreadでユーザースレッドがあれば、待機を解除する
	 * 
	 * @param ms
	 */
	private void notifyPocketColonyThread(final WebSocketOnMessage ms) {

		// Only a PocketColonyThread is woken. notify is called while holding its LOCK monitor, as
		// Object.notify requires, and is skipped when the thread has ended or its interrupt flag
		// is set. notify wakes at most one thread waiting on LOCK.
		try {
			if (ms instanceof PocketColonyThread) {
				PocketColonyThread pct = (PocketColonyThread)ms;
				synchronized (pct.LOCK) {
					if (pct.isAlive() && pct.isInterrupted() == false) {
						DebugManager.printLog(WS_TAG, "Notify PocketColonyThread  :" + pct.getName());
						pct.LOCK.notify();
					}
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	public void removePocketColonyThread(final WebSocketOnMessage ms) {

		try {
			// Removes the owner's current payload entry without waking anything. A null payload
			// makes ConcurrentHashMap.remove throw, and that exception is caught and printed.
			dispatcherMap.remove(ms.getPayload());
		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * WebSocketオープン状態か否かのチェック
	 * 
	 * @return
	 */
	public boolean isWebSocketOpened() {

		// True only when a client exists and its connection object reports open; any exception
		// leaves the result false.
		boolean checkFlag = false;

		try {

			if (webSocketClient == null) {
				return checkFlag;
			}

			if (webSocketClient.getConnection() != null && webSocketClient.getConnection().isOpen()) {
				checkFlag = true;
			} else {
				return checkFlag;
			}

		} catch (final Exception e) {
			e.printStackTrace();
		}
		return checkFlag;
	}

	public boolean isEnableWSTime() {

		// Worked example: with a stored value of now + 5000 ms, the method returns false for the
		// next 5 seconds and true afterwards; a value of zero or less always returns true.
		final long _time = this.websocketDisabledAtTime.get();
		if (_time <= 0) {
			return true;
		} else if (_time >= System.currentTimeMillis()) {
			return false;
		} else
			return true;

	}

	/**
	 * WebSocketコネクションの状態を確認し、必要に応じて再接続する
	 */
	private synchronized void checkValidConnection(final boolean blocking) {
		// Synchronized on the singleton, like connectWebSocket(boolean), so concurrent senders
		// queue here. One caller can hold the lock through a full 15-second wait followed by a
		// blocking connect.
		try {

			if (webSocketClient == null) {
				// With no client yet, the connect is always blocking, whatever the blocking
				// argument says.
				connectWebSocket(true);
			} else {
				WebSocket socket = webSocketClient.getConnection();

				DebugManager.printLogConnectionDetail(WS_TAG, "Socket :" + socket);
				if (socket != null) {
					if (socket.isOpen()) {
						DebugManager.printLogConnectionDetail(WS_TAG, "socket.isOpen true");
					} else {

						DebugManager.printLogConnectionDetail(WS_TAG, "socket.isOpen false");
						// While the handshake has not started, the loop polls up to 300 times. If
						// the socket opened it returns; otherwise the states below are tested as
						// they stand after the wait.
						if (socket.getReadyState() == WebSocket.READYSTATE.NOT_YET_CONNECTED) {

							DebugManager.printLogConnectionDetail(WS_TAG,
									"socket READYSTATE.NOT_YET_CONNECTED ");
							int count = 0;
							while (socket.getReadyState() == WebSocket.READYSTATE.NOT_YET_CONNECTED) {

								++count;
								if (count <= MAX_SOCKET_RETRY_COUNT) {
									DebugManager.printLogConnectionDetail(WS_TAG,
											"socket READYSTATE.NOT_YET_CONNECTED - Waiting :" + count);
									Thread.sleep(SLEEP_TERM_MILLI);

								} else {

									break;
								}
							}

							if (socket.getReadyState() == WebSocket.READYSTATE.OPEN) {
								DebugManager.printLogConnectionDetail(WS_TAG, "socket READYSTATE.OPEN !!! ");
								return;
							}

						}

						// After waiting for the connect to finish, anything other than an open
						// socket leads to a fresh reconnect.
						if (socket.isConnecting()) {
							DebugManager.printLogConnectionDetail(WS_TAG, "socket.isConnecting ");

							int count = 0;
							while (socket.isConnecting()) {

								++count;
								if (count <= MAX_SOCKET_RETRY_COUNT) {
									DebugManager.printLogConnectionDetail(WS_TAG,
											"socket.isConnecting  - Waiting :" + count);
									Thread.sleep(SLEEP_TERM_MILLI);
								} else {

									break;
								}
							}

							if (socket.isOpen()) {
								return;
							}
							connectWebSocket(blocking);
						} else if (socket.isClosed()) {
							DebugManager.printLogConnectionDetail(WS_TAG, "socket.isClosed true");
							// A fully closed socket is replaced right away.
							connectWebSocket(blocking);
						} else if (socket.isClosing()) {
							DebugManager.printLogConnectionDetail(WS_TAG, "socket.isClosing true");
							int count = 0;
							while (socket.isClosing()) {

								++count;
								if (count <= MAX_SOCKET_RETRY_COUNT) {
									DebugManager.printLogConnectionDetail(WS_TAG,
											"socket.isClosing  - SLEEP Waiting :" + count);
									Thread.sleep(SLEEP_TERM_MILLI);
								} else {
									// When a close has still not finished after 300 polls,
									// WebSocket use is switched off globally and no reconnect is
									// tried.
									Variables.WEBSOCKET_ACTIVE = false;

									break;
								}
							}

							// count stays at 300 or less only when the closing state ended inside
							// the wait limit.
							if (count <= MAX_SOCKET_RETRY_COUNT) {
								connectWebSocket(blocking);
							}
						} else {
							// Any other state is only logged, and the current client is kept.
							DebugManager.printLogConnectionDetail(WS_TAG,
									"socket !!!!!!!!! " + socket.getReadyState() + ", " + socket);
						}
					}

				} else {
					// A client without a connection object is rebuilt.
					connectWebSocket(blocking);
				}
			}

		} catch (final Exception e) {
			e.printStackTrace();
			DebugManager.printLog(WS_TAG, "fatal error :" + e.getMessage());
		}
	}

	public void releaseWebSocketConnection(final boolean blocking) {
		releaseWebSocketConnectionInner(blocking);
	}

	private void releaseWebSocketConnectionInner(final boolean blocking) {

		// An already closed socket returns early and keeps its reference; otherwise the field is
		// nulled even when close throws.
		if (webSocketClient != null) {
			try {

				// closedでない場合のみソケット解除
				WebSocket socket = webSocketClient.getConnection();

				if (socket != null && socket.isClosed()) {
					return;
				}

				if (blocking) {
					// closeBlocking waits for the close handshake to finish, while close returns
					// at once.
					webSocketClient.closeBlocking();
				} else {
					webSocketClient.close();
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
			webSocketClient = null;
		}
	}

	public void connectAsyncWebSocket() {
		// The non-blocking mode applies only when a client already exists; with none,
		// checkValidConnection connects blocking.
		checkValidConnection(false);
	}

	public void connectWebSocket() {
		// A connection is attempted only when a loginid preference is stored.
		if (ResourcesUtil.loadStringPreference("loginid", null) != null) {
			// ログイン済みのみつないでみる。
			checkValidConnection(true);
		}
	}

	/**
	 * Each call tears down the old client, then builds a new one with the current URL and a fresh
	 * authentication header. Draft_17 is the RFC 6455 handshake, and the timeout is
	 * CONNECT_TIMEOUT_MILLISEC.
	 */
	private synchronized void connectWebSocket(final boolean blocking) {

		try {

			// 既存の接続を解除
			releaseWebSocketConnectionInner(blocking);

			final URI uri = new URI(Variables.WEBSOCKET_URL);

			final Map<String, String> headers = getWsAuthHeader();

			webSocketClient = new WebSocketClient(uri, new Draft_17(), headers, CONNECT_TIMEOUT_MILLISEC) {

				@Override
				public void onOpen(final ServerHandshake handshakedata) {

					DebugManager.printLogConnectionDetail(WS_TAG, "onOpen : " + handshakedata.getHttpStatusMessage());

				}

				@Override
				public void onMessage(final String message) {

					DebugManager.printLogConnectionDetail(WS_TAG, "onMessage : result is " + message);
				}

				@Override
				public void onMessage(final ByteBuffer result) {

					try {

						DebugManager.printLogConnectionDetail(WS_TAG,
								"onBinMessage : size [" + result.remaining() + "]");

						// ByteBuffer reads big-endian by default, so the order must be switched to
						// match the little-endian frames.
						result.order(ByteOrder.LITTLE_ENDIAN); // 規約としてLITTLE_ENDIANに。。。

						// データサイズ(未使用)
						result.getInt();
						// The leading int is skipped, and the frame length comes from the buffer's
						// remaining bytes instead.
						int protocolType = result.getShort();
						int headerDataSize = result.getInt();

						// A negative header size or one larger than the remaining bytes throws
						// here; the catch below then drops the frame and wakes no owner.
						byte[] headerData = new byte[headerDataSize];
						result.get(headerData);

						byte[] bin = null;

						// Every byte after the header becomes the optional binary attached to the
						// result model.
						if (result.remaining() > 0) {
							bin = new byte[result.remaining()];
							result.get(bin);
						}

						// Unsupported protocol types throw into the catch below, so the matching
						// owner is neither updated nor woken.
						if (protocolType != Protocol.DEFAULT) {
							DebugManager.printLog(WS_TAG, "NOT SUPPORTED Protocol [" + protocolType + "]");
							throw new UnsupportedOperationException("HeaderTypeIndex Error [" + protocolType + "]");
						}

						final WsHeaderProtos.WsHeader header = WsHeaderProtos.WsHeader.parseFrom(headerData);

						// The server echoes the request's payload in its header, and that payload
						// is how the waiting owner is found.
						final WebSocketOnMessage callback = dispatcherMap.get(header.getPayload());

						if (callback == null) {
							DebugManager.printLog(WS_TAG, "onMessage : callback is null. key[" + header.getModuleName()
									+ "]");
						}

						// ==============================
						final String thisResponse = header.getResponseCmd();

						final JSONObject obj = new JSONObject(thisResponse);

						// The "response" member of the response command is turned back into a
						// string, which Jackson parses below.
						final String rcd = obj.get("response").toString();

						DebugManager.printLogConnectionDetail(WS_TAG, "RESPONSE [" + rcd + "]");
						DebugManager.printLog(WS_TAG, "RESPONSE [" + rcd + "]");

						final ObjectMapper mapper = new ObjectMapper();

						callback.setResponseWsJson(rcd);

						JsonResultModel model = null;
						// When the owner names a result type, Jackson builds JsonResultModel<T> so
						// that the result data is mapped to that class rather than to generic
						// maps.
						if (callback.getJsonResultObjectType() != null) {
							model =
									mapper.readValue(rcd, mapper.getTypeFactory().constructParametricType(
											JsonResultModel.class, callback.getJsonResultObjectType()));
						} else {
							model = mapper.readValue(rcd, JsonResultModel.class);
						}

						model.setOptionalData(bin);

						if (model.getStomach() != null) {
							// Server time arrives in milliseconds, so dividing by 1000 stores the
							// regeneration base in seconds.
							model.getStomach().setRegenerateBaseTime(model.getTime() / 1000);
						}
						// 時間更新する
						if (model.getTime() > 0) {
							// Server time is saved together with the client's current time in
							// seconds, which pairs the two clocks.
							PocketColonyDirector.getInstance().setSystemTime(model.getTime());
							PocketColonyDirector.getInstance().setBindedClientTime(System.currentTimeMillis() / 1000l);
						}

						if (PocketColonyDirector.__QUEST_FIX_2017_ENABLED) {
							model.setOriginalResponse(rcd);
						}

						DebugManager.printLogConnectionDetail(WS_TAG, "resultModel [" + JsonUtil.makeJson(model)
								+ "]");
						DebugManager.printLog(WS_TAG, "resultModel [" + JsonUtil.makeJson(model) + "]");
						// The result is stored on the owner before its entry is removed and it is
						// notified, so the woken thread already sees the data.
						callback.setWsCallbackkData(model);

						DebugManager.printLogConnectionDetail(WS_TAG, "resultData [" + model.getResultData() + "]");
						DebugManager.printLog(WS_TAG, "resultData [" + model.getResultData() + "]");

						// ==============================
						removePocketColonyThread(callback);
						notifyPocketColonyThread(callback);

					} catch (final Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(final Exception e) {
					// Errors are only logged; waiting owners are not woken from here.
					e.printStackTrace();

					DebugManager.printLog(WS_TAG, "onError :" + e.getMessage());
				}

				@Override
				public void onClose(final int i, final String str, final boolean remote) {
					// Only the interrupt code is handled. Ordinary closes leave waiting owners
					// registered until they send again or are removed.
					DebugManager.printLogConnectionDetail(WS_TAG, "onClose : i is " + i);
					DebugManager.printLogConnectionDetail(WS_TAG, "onClose : str is " + str);
					DebugManager.printLogConnectionDetail(WS_TAG, "onClose : remote is " + remote);

					// タイムアウトの場合は受信できなかったこととして処理
					if (i == INTERRUPT_TIMEOUT_CODE) {
						DebugManager.printLog(tag, ">>> INTERRUPT_TIMEOUT check callback");
						// For an interrupt, the close reason string is the payload passed to
						// interruptWebSocket.
						WebSocketOnMessage ms = dispatcherMap.get(str);
						if (ms != null) {
							// A bare model marked unsuccessful is what the waiting owner receives
							// in place of a server reply.
							JsonResultModel model = new JsonResultModel<>();
							// 失敗扱いとして設定する
							model.setSuccess(false);

							ms.setWsCallbackkData(model);
							DebugManager.printLog(tag, ">>> INTERRUPT_TIMEOUT remove callbak and wakeup");
							// ==============================
							removePocketColonyThread(ms);
							notifyPocketColonyThread(ms);
						} else {
							DebugManager.printLog(tag, ">>> INTERRUPT_TIMEOUT callback is null");
						}
					}

				}

			};

			/** blocking指定時は接続完了まで待機 */
			if (blocking) {
				// connectBlocking waits until the handshake succeeds or fails; connect returns at
				// once.
				webSocketClient.connectBlocking();
			} else {
				webSocketClient.connect();
			}
		}

		catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * タイムアウト判定のためWebSocket接続を人為的に切る
	 */
	public void interruptWebSocket(String payload) {
		try {
			// Calls the client's close handler directly with a null WebSocket, the interrupt code
			// and the payload, which routes to onClose above. A null client throws, and the
			// exception is only logged.
			webSocketClient.onWebsocketClose(null, INTERRUPT_TIMEOUT_CODE, payload, false);
		} catch (Exception e) {
			// WebSocket接続解除に失敗した場合はそのまま復帰
			DebugManager.printLog(tag, ">>> interruptWebSocket error");
		}
	}

	/**
	 * プロトコルバージョン
	 * 
	 * @return
	 */
	public int getProtocolVersion() {
		// Fixed at 1 and written into every outgoing WsHeader.
		return 1;

	}

}
