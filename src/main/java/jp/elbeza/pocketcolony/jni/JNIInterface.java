/*
 * Bridges Java and a native engine. Static methods called from native code hand work to the UI
 * thread through the stored AvatarActivity, and Java-side events are forwarded to native methods
 * on the activity's GL thread. setActivity must run before most calls; until then
 * runSafeOnUiThread and runSafeOnGLThread drop the work and return false. Native requests for
 * network calls, downloads, layer actions and captured byte buffers are wrapped in small value
 * objects and routed through dispatchMessage to the one static AvatarLayerStateListener. Text
 * fields created by native code are kept in mapTextView under a native long handle, and each edit
 * or keyboard call looks the view up there before posting to the UI thread.
 */
package jp.elbeza.pocketcolony.jni;

import android.os.Handler;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Stack;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.activity.AvatarActivity;
import jp.elbeza.pocketcolony.activity.JniTextView;
import jp.elbeza.pocketcolony.activity.avatar.AbstractBaseUIHandler;
import jp.elbeza.pocketcolony.activity.dialog.CP1MessageBox;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.Variables;
import jp.elbeza.pocketcolony.common.util.s3.UploadUtil;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;

public class JNIInterface {
	/**
	 * The constants 0, 2, 4, 5 and 6 are the _what codes that dispatchMessage switches on. Each
	 * code fixes the value-object type that _obj is cast to, so a caller must pair code and object
	 * exactly or a ClassCastException is thrown.
	 */
	public static final int LAYER_ACTION = 0;
	public static final int WHAT_BYTE_BUFFER_FROM_JNI = 2;
	public static final int CPP_REQUEST = 4;
	public static final int CPP_REQUEST_DOWNLOAD = 5;
	public static final int CPP_REQUEST_DOWNLOAD_COLONY_THUMB = 6;

	public static final int ACTI_DOWNLOAD = 3; /* url, targetPath, requestId */


	static {
		// The static initializer loads the native library when the class is first initialized, so
		// every native method below is bound before any can be called. If the library is missing,
		// class initialization fails with UnsatisfiedLinkError.
		System.loadLibrary("ElbezaPocketColony");
	}

	/**
	 * Single shared activity reference read by both runSafe helpers and by the UI-side callbacks
	 * that build dialogs or text views; it stays null until setActivity is called.
	 */
	private static AvatarActivity mActivity = null;	// AvatarActivity

	/**
	 * Java-side stack of pushed scene ids, changed only by addPuchedScene, popPuchedScene and
	 * clearPuchedScene; nothing in this class forwards it to native code.
	 */
	public static Stack<ColonyInterfaceDef.ALI_SCENE_ID>	mPushedSceneStack = new Stack<ColonyInterfaceDef.ALI_SCENE_ID>();

	/**
	 * Requires setActivity to have run first; there is no null check here, so an unset activity
	 * throws NullPointerException.
	 */
	public static AbstractBaseUIHandler getCurrentUIHandler() {
		return mActivity.getCurrentUIHandler();
	}

	/**
	 * Activity.runOnUiThread runs the action at once when already on the UI thread and queues it
	 * otherwise. With no activity the action is dropped and false is returned, and callers that
	 * ignore the result lose the work silently.
	 */
	public static boolean runSafeOnUiThread(Runnable _action) {

		if (mActivity == null)
			return false;

		mActivity.runOnUiThread(_action);
		return true;
	}

	/**
	 * Same pattern for the renderer thread through the activity's runOnGLThread, so every native
	 * call wrapped with this helper runs on that thread. With no activity nothing is posted and
	 * false is returned.
	 */
	public static boolean runSafeOnGLThread(Runnable _action) {

		if (mActivity == null)
			return false;

		mActivity.runOnGLThread(_action);
		return true;
	}

	/**
	 * Activity Init.
	 * @param _Context
	 */
	public static void setActivity(AvatarActivity _Context) {
		// Passing null turns every later runSafe call into a no-op that returns false.
		mActivity = _Context;
	}

	public static AvatarActivity getActivity() {
		return mActivity;
	}

	/**
	 * Push Scene(local) AddPuch
	 * @param _nSceneID
	 */
	public static void addPuchedScene(int _nSceneID) {
		// The native int is converted to ALI_SCENE_ID before the push, so the stack holds enum
		// values rather than raw ints.
		mPushedSceneStack.push(ColonyInterfaceDef.ALI_SCENE_ID.fromInteger(_nSceneID));
	}

	/**
	 * Pop Scene(local) PopPuchedScene
	 */
	public static void popPuchedScene() {
		// The size guard makes a pop on an empty stack do nothing instead of throwing
		// EmptyStackException.
		if (mPushedSceneStack.size() > 0)
			mPushedSceneStack.pop();
	}

	/**
	 * Scene Stack (local) ClearPuchedScene
	 */
	public static void clearPuchedScene() {
		mPushedSceneStack.clear();
	}

	/**
	 * JNI Function - ApplicationStart
	 */
	public static void applicationStarted(){
		// Like most forwarders below, this defers the native call to the GL thread; if no activity
		// is set yet, the notification is lost.
		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeApplicationStarted();
			}
		});
	}

	private static native void nativeApplicationStarted();

	/**
	 * JNI Function - ApplicationStop
	 */
	public static void applicationStopped(){
		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeApplicationStopped();
			}
		});
	}

	private static native void nativeApplicationStopped();

	/**
	 * JNI Function - Tapjoy result (1: video complete, 2: reward request with item id and quantity)
	 */
	public static void tapjoyCallback(final int type, final String itemId, final String currency, final int quantity,
			final int value1, final int value2, final int value3, final int value4) {
		// All eight arguments are captured as finals and passed to native unchanged; no Java-side
		// checking of type, item or quantity is done.
		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeTapjoyCallback(type, itemId, currency, quantity, value1, value2, value3, value4);
			}
		});
	}

	private static native void nativeTapjoyCallback(int type, String itemId, String currency, int quantity,
			int value1, int value2, int value3, int value4);

	/**
	 * JNI Function - HostName
	 * @param szUri Uri
	 * @param szTopUri Top Uri
	 * @param versionCode VersionCode
	 */
	public static void initializeHostName(final String szUri, final String szTopUri, final int versionCode) {
		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {
				int index = 0;

				// The phase string picks the host label: "R" gives index 0 ("real"), "B" gives 1
				// ("beta"), and any other value falls to 2 ("alpha"). A null PHASE would throw
				// NullPointerException from the string switch.
				switch(Variables.PHASE)
				{
					case "R":	index = 0;	break;
					case "B":	index = 1;	break;

					default:	index = 2;	break;
				}

				// The array order must match the indices chosen in the switch above.
				String szHost[] = {
						"real",
						"beta",
						"alpha",
				};

				nativeInitHostName(szHost[index], szUri, szTopUri, versionCode);
			}
		});
	}

	private static native void nativeInitHostName(String szHost, String szUri, String szTopUri, int versionCode);


	/**
	 * JNI Function - NDK 초기화
	 * @param nWidth 화면 Width
	 * @param nHeight 화면 Height
	 * @param szDocumentPath DocumentPath
	 * @param szCachePath CachePath
	 */
	public static void initializeNDK(final int nWidth, final int nHeight, final String szDocumentPath, final String szCachePath) {
		// Runs synchronously on the caller's thread with no activity check, so native
		// initialization has finished when this method returns.
		nativeInit(nWidth, nHeight, szDocumentPath, szCachePath);
	}

	private static native void nativeInit(int nWidth, int nHeight, String szDocumentPath, String szCachePath);

	/**
	 * JNI Function - End
	 */
	public static void endNDK() {
		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeEnd();
			}
		});
	}

	private static native void nativeEnd();

	/**
	 * JNI Function - BackPress
	 * @param bEnable
	 */
	public static void setEnableNativeBackPress(boolean bEnable) {
		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {
				// bEnable is not declared final but is effectively final, which is what lets the
				// anonymous Runnable capture it.
				nativeEnableBackPress(bEnable);
			}
		});
	}

	private static native void nativeEnableBackPress(boolean bEnable);

	/**
	 * JNI Function - DiskcheckFinished
	 * @param requestId
	 * @param szResponse
	 */
	public static void diskcheckFinished(final int requestId, final String szResponse) {
		// requestId and the response string go to native unchanged on the GL thread; the same
		// shape repeats in the download and network-restored forwarders below.
		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeDiskcheckFinished(requestId, szResponse);
			}
		});
	}

	private static native void nativeDiskcheckFinished(int requestId, String szResponse);

	/**
	 * JNI Function - Download
	 * @param requestId
	 * @param szResponse
	 */
	public static void nDownload(final int requestId, final String szResponse) {
		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeDownload(requestId, szResponse);
			}
		});
	}

	private static native void nativeDownload(int requestId, String szResponse);

	/**
	 * JNI Function - Download TreeThumb
	 * @param requestId
	 * @param szResponse
	 */
	public static void nDownloadTreeThumb(final int requestId, final String szResponse) {
		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeDownloadTreeThumb(requestId, szResponse);
			}
		});
	}

	private static native void nativeDownloadTreeThumb(int requestId, String szResponse);

	/**
	 * JNI Function - Download Compose
	 * @param requestId
	 * @param szResponse
	 */
	public static void nDownloadCompose(final int requestId, final String szResponse) {
		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeDownloadCompose(requestId, szResponse);
			}
		});
	}

	private static native void nativeDownloadCompose(int requestId, String szResponse);

	/**
	 * JNI Function - Download
	 * @param requestId
	 * @param szResponse
	 * @param type
	 */
	public static void nDownloadWithKey(final int requestId, final String szResponse, final int type) {
		// type is passed through with the id and response without being read on the Java side.
		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeDownloadWithKey(requestId, szResponse, type);
			}
		});
	}

	private static native void nativeDownloadWithKey(int requestId, String szResponse, int type);

	public static void networkRestored(final int requestId, final String szResponse) {
		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeNetworkRestored(requestId, szResponse);
			}
		});
	}

	private static native void nativeNetworkRestored(int requestId, String szResponse);

	/**
	 * JNI Function - Scene Manager(SM) PopScenes()
	 */
	public static void popScene() {
		// The no-argument form passes an empty string rather than null, so native code always
		// receives a non-null String here.
		popScene("");
	}
	public static void popScene(final String szJson) {
		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativePopScene(szJson);
			}
		});
	}
	private static native void nativePopScene(String szJson);

	/**
	 * JNI Function - Go()
	 * @param idx
	 * @param szResponse
	 */
	public static void go(final int idx, final String szResponse) {
		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeGo(idx, szResponse);
			}
		});
	}

	private static native void nativeGo(int idx, String szResponse);

	/**
	 * JNI Function - Set()
	 * @param type
	 * @param szResponse
	 */
	public static void set(final int type, final String szResponse) {
		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeSet(type, szResponse);
			}
		});
	}

	private static native void nativeSet(int type, String szResponse);

	/**
	 * JNI Function - SetConfig
	 * @param keyID
	 * @param szConfig
	 */
	public static void setConfig(final int keyID, final String szConfig) {
		// mActivity serves only as a readiness gate; the native call runs synchronously on the
		// caller's thread and is not posted to the GL thread.
		if (mActivity == null)
		{
			return;
		}

		nativeSetConfig(keyID, szConfig);
	}

	private static native void nativeSetConfig(int keyID, String szConfig);

	/**
	 * JNI Function - Pause
	 * @param interval
	 */
	public static void pauseScene(final float interval) {
		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativePauseScene(interval);
			}
		});
	}

	private static native void nativePauseScene(float interval);

	/**
	 * JNI Function - Resume
	 */
	public static void resumeScene() {
		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeResumeScene();
			}
		});
	}

	private static native void nativeResumeScene();

	private static native String nativeGetPlanetInfo();

	/**
	 * Planet Info 받아오기
	 * @return Planet Info
	 */
	public static String getPlanetInfoFromNative(){

		DebugManager.printLog("---------- getAuthInfoFromNative ----------");

		// Synchronous: the native call runs on the caller's thread, and its String result is
		// returned directly.
		return nativeGetPlanetInfo();
	}

	/**
	 * Layer - Avatar Layer State Listener
	 */
	public static interface AvatarLayerStateListener {
		/**
		 * Each callback matches one dispatchMessage code. onLayerAction receives the varargs as
		 * (sz, tag), in that order.
		 */
		void onLayerAction(ColonyInterfaceDef.ALSL_ACTION_ID _id, Object ...args);
		void byteBufferFromJNI(BYTE_BUFFER_FROM_JNI _id, byte[] _byte, int _nSize, int _nWidth, int _nHeight);
		void onCppRequest(String _requestUrl, String _reqMethod, int _requestId, String _jsonContent, boolean _noauth, boolean _usessl);
		void onCppRequestDownload(String _requestUrl, String _targetPath, int _requestId);
		void onCppRequestDownloadColonyThumb(int _Mid, String _suffix, String _targetPath, int _requestId);
	}

	/**
	 * A single static listener shared by every instance. While it is null, dispatchMessage skips
	 * delivery and the event is dropped.
	 */
	static AvatarLayerStateListener avatarLayerStateListener = null;

	/**
	 * Avatar Layer State Listner
	 * @param _listener
	 */
	public void setAvatarLayerStateListener(AvatarLayerStateListener _listener) {
		// An instance method writing a static field: any JNIInterface instance replaces the one
		// global listener, and the last call wins.
		avatarLayerStateListener = _listener;
	}
	/**
	 * Carries one layer action across threads: sz is the decoded payload, id an ALSL_ACTION_ID
	 * value, and tag an extra int passed through.
	 */
	public static class LayerActionObj {
		String sz;
		int id;
		int tag;

		public LayerActionObj(String _sz, int _id, int _tag) {
			this.sz = _sz;
			this.id = _id;
			this.tag = _tag;
		}
	}

	/**
	 * Runs on whichever thread calls it. The asynchronous paths call it from the UI thread through
	 * runSafeOnUiThread, while onLayerActionSyncWithByteFromJNI calls it directly on the native
	 * caller's thread. Codes outside the five cases fall through the switch with no effect.
	 */
	public static void dispatchMessage(int _what, Object _obj) {
		switch(_what){
		case CPP_REQUEST: {
			CppRequestVo CppRequestVo = (JNIInterface.CppRequestVo)_obj;
			if(avatarLayerStateListener != null){
				// The uri field holds the request method given to request(), and is passed in the
				// _reqMethod position of onCppRequest.
				avatarLayerStateListener.onCppRequest(CppRequestVo.url, CppRequestVo.uri, CppRequestVo.requestId, CppRequestVo.jsonContent, CppRequestVo.noauth, CppRequestVo.usessl);
			}
			break;
		}
		case CPP_REQUEST_DOWNLOAD:
			CppRequestDownloadVo CppRequestDownloadVo = (JNIInterface.CppRequestDownloadVo)_obj;

			if(avatarLayerStateListener != null){
				avatarLayerStateListener.onCppRequestDownload(CppRequestDownloadVo.url, CppRequestDownloadVo.targetPath, CppRequestDownloadVo.requestId);
			}
			break;
		case LAYER_ACTION: {
			LayerActionObj obj = (JNIInterface.LayerActionObj)_obj;
			// The id is converted to ALSL_ACTION_ID before delivery. For example, id 3, sz "{}"
			// and tag 1 become onLayerAction(fromInteger(3), "{}", 1).
			if (avatarLayerStateListener != null)
				avatarLayerStateListener.onLayerAction(ColonyInterfaceDef.ALSL_ACTION_ID.fromInteger(obj.id), obj.sz, obj.tag);

			break;
		}
		case CPP_REQUEST_DOWNLOAD_COLONY_THUMB: {
			CppRequestDownloadColonyThumbVo CppRequestDownloadColonyThumbVo = (JNIInterface.CppRequestDownloadColonyThumbVo) _obj;

			if (avatarLayerStateListener != null) {
				avatarLayerStateListener.onCppRequestDownloadColonyThumb(CppRequestDownloadColonyThumbVo.mid, CppRequestDownloadColonyThumbVo.suffix, CppRequestDownloadColonyThumbVo.targetPath, CppRequestDownloadColonyThumbVo.requestId);
			}
			break;
		}
		case WHAT_BYTE_BUFFER_FROM_JNI: {
			byteBuffer byteBuffer = (JNIInterface.byteBuffer) _obj;
			if (avatarLayerStateListener != null)
			{
				// BYTE_BUFFER_FROM_JNI.fromInteger indexes values() directly, so an id outside
				// 0..8 throws ArrayIndexOutOfBoundsException here on the UI thread.
				avatarLayerStateListener.byteBufferFromJNI(BYTE_BUFFER_FROM_JNI.fromInteger(byteBuffer.id), byteBuffer.bytes, byteBuffer.nSize, byteBuffer.nWidth, byteBuffer.nHeight);
			}

		}
		break;
		}
	}

	/**
	 * Value object for one request issued by native code; all six fields are handed unchanged to
	 * onCppRequest.
	 */
	static class CppRequestVo {
		String url;
		String uri;
		int requestId;
		String jsonContent;
		boolean noauth;
		boolean usessl;
		CppRequestVo(String _url, String _uri, int _requestId, String _jsonContent, boolean _noauth, boolean _usessl) {
			this.url = _url;
			this.uri = _uri;
			this.requestId = _requestId;
			this.jsonContent = _jsonContent;
			this.noauth = _noauth;
			this.usessl = _usessl;
		}
	}


	/**
	 * Value object for a file download request, delivered to onCppRequestDownload with url, target
	 * path and id in that order.
	 */
	static class CppRequestDownloadVo {
		String url;
		String targetPath;
		int requestId;
		CppRequestDownloadVo(String _url, String _targetPath, int _requestId) {
			this.url = _url;
			this.targetPath = _targetPath;
			this.requestId = _requestId;
		}
	}

	/**
	 * Value object for a thumbnail download; mid is passed as the first argument of
	 * onCppRequestDownloadColonyThumb.
	 */
	static class CppRequestDownloadColonyThumbVo {
		int mid;
		String suffix;
		String targetPath;
		int requestId;

		CppRequestDownloadColonyThumbVo(int _mid, String _suffix, String _targetPath, int _requestId) {
			this.mid = _mid;
			this.suffix = _suffix;
			this.targetPath = _targetPath;
			this.requestId = _requestId;
		}
	}

	/**
	 * Returns before decoding when no activity is set. Otherwise the UTF-8 bytes are decoded on
	 * the native caller's thread, and the string follows the onLayerActionFromJNI path.
	 */
	public static void onLayerActionWithByteFromJNI(byte[] _byte , final int _nID, int _nTag) {

		if(mActivity == null)
		{
			return;
		}

		// byte  to string
		String string = "";
		try {
			string = new String(_byte, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		DebugManager.printLog("onLayerActionWithByteFromJNI ... string:" + string);
		onLayerActionFromJNI(string, _nID, _nTag);
	}

	public static void onLayerActionFromJNI(final String _sz, final int _nID, final int _nTag) {

		// Two action ids are handled at once on the calling thread and never reach the listener.
		// ON_GOODSLEEP_MODE sets sleep mode to true only when _nTag is 1; any other tag, for
		// example 0 or 2, sets it to false. ON_CDMROOM_UPDATE passes the raw string to the room
		// manager. Neither branch checks mActivity.
		if(_nID == ColonyInterfaceDef.ALSL_ACTION_ID.ON_GOODSLEEP_MODE.value()){
			PocketColonyDirector.getInstance().setGoodSleepMode(_nTag == 1 ? true : false);
			return;
		}
		else if(_nID == ColonyInterfaceDef.ALSL_ACTION_ID.ON_CDMROOM_UPDATE.value()){
			PocketColonyDirector.getInstance().getCDMRoomManager().updateFromJni(_sz);
			return;
		}

		// Every other id is posted to the UI thread and delivered as LAYER_ACTION; with no
		// activity it is dropped.
		runSafeOnUiThread(new Runnable() {
			@Override
			public void run() {
				DebugManager.printLog("onLayerActionFromJNI( " + _sz + ", " + _nID + ")");

				JNIInterface.dispatchMessage(LAYER_ACTION, new LayerActionObj(_sz, _nID, _nTag));

				// Mainthread 처리
			}
		});
	}

	/**
	 * Synchronous variant: no activity check, no thread hop and no special handling of the
	 * sleep-mode or room-update ids. The listener runs on the native caller's thread before this
	 * method returns.
	 */
	public static void onLayerActionSyncWithByteFromJNI(byte[] _byte, int _id, int _nTag)
	{
		// byte  to string
		String string = "";
		try {
			string = new String(_byte, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		DebugManager.printLog("onLayerActionSyncWithByteFromJNI([" + string + "], " + _id  +")");
		dispatchMessage(LAYER_ACTION, new LayerActionObj(string, _id, _nTag));
	}

	/**
	 * ByteBuffer FromJNi
	 * @param _byte
	 * @param _nByteBufferSize
	 * @param _nWidth
	 * @param _nHeight
	 * @param _nID
	 */
	public static void ByteBufferFromJNI(final byte[] _byte, final int _nByteBufferSize, final int _nWidth, final int _nHeight, final int _nID) {

		// The copy is made inside the UI-thread runnable, not at call time, so it reflects the
		// array as it is when the runnable runs. Only the first _nByteBufferSize bytes are kept,
		// and a size larger than _byte.length throws ArrayIndexOutOfBoundsException on the UI
		// thread.
		runSafeOnUiThread(new Runnable() {
			@Override
			public void run() {
				//copy!!
				byte[] newByte = new byte[_nByteBufferSize];
				System.arraycopy(_byte, 0, newByte, 0, _nByteBufferSize);
				// UI처리
				dispatchMessage(WHAT_BYTE_BUFFER_FROM_JNI, new byteBuffer(newByte, _nByteBufferSize, _nWidth, _nHeight, _nID));
			}
		});
	}

	/**
	 * Holds a copied pixel buffer with its reported size and dimensions; id is a
	 * BYTE_BUFFER_FROM_JNI value.
	 */
	static class byteBuffer {
		byte[] bytes;
		int nSize;
		int nWidth;
		int nHeight;
		int id;

		byteBuffer(byte[] bytes, int nSize, int nWidth, int nHeight, int id) {
			this.bytes = bytes;
			this.nSize = nSize;
			this.nWidth = nWidth;
			this.nHeight = nHeight;
			this.id = id;
		}
	}

	/**
	 * Saves an int preference under the decoded key and skips an empty key. Unlike
	 * setSharedUserDataInt, it does not call back into native code.
	 */
	public static void onSetSharedUserDataFromJNI(byte[] _byte, int _nInt) {

		if(mActivity == null)
		{
			return;
		}
		DebugManager.printLog("onSetSharedUserDataFromJNI ... b");
		// byte to string
		String string = "";
		try {
			string = new String(_byte, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		DebugManager.printLog("onSetSharedUserDataFromJNI ... string:" + string);
		// UserData 저장
		if(!string.isEmpty()){
			ResourcesUtil.saveIntPreference(string, _nInt);
		}
		DebugManager.printLog("onSetSharedUserDataFromJNI ... c");
	}

	/**
	 * Hops to the UI thread before reaching the listener, so onCppRequest runs on the UI thread
	 * whenever an activity exists.
	 */
	public static void request(final String _requestUrl, final String _reqMethod, final int _requestId, final String _jsonContent, final boolean _noauth, final boolean _usessl) {

		runSafeOnUiThread(new Runnable() {
			@Override
			public void run() {
				JNIInterface.dispatchMessage(CPP_REQUEST, new CppRequestVo(_requestUrl, _reqMethod, _requestId, _jsonContent, _noauth, _usessl));
			}
		});
	}

	/**
	 * Reverse direction: the response bytes and success flag go to native on the GL thread through
	 * remoteReceive, and the array is passed as is.
	 */
	public static void receive(final int _requestId, final byte[] _response, final boolean _success) {
		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {
				remoteReceive(_requestId, _response, _success);
			}
		});
	}

	static private native void remoteReceive(int _requestId, byte[] _response, boolean _success);

	/**
	 * Like request, this posts to the UI thread and reaches onCppRequestDownload through
	 * dispatchMessage.
	 */
	public static void requestDownload(final String _requestUrl, final String _targetPath, final int _requestId) {
		runSafeOnUiThread(new Runnable() {
			@Override
			public void run() {
				JNIInterface.dispatchMessage(CPP_REQUEST_DOWNLOAD, new CppRequestDownloadVo(_requestUrl, _targetPath, _requestId));
			}
		});
	}

	public static void requestDownloadColonyThumb(final int _Mid, final String _suffix, final String _targetPath, final int _requestId) {
		runSafeOnUiThread(new Runnable() {
			@Override
			public void run() {
				JNIInterface.dispatchMessage(CPP_REQUEST_DOWNLOAD_COLONY_THUMB, new CppRequestDownloadColonyThumbVo(_Mid, _suffix, _targetPath, _requestId));
			}
		});
	}

	/**
	 * The upload runs synchronously on the calling thread, with the current time in milliseconds
	 * as one argument. A null result becomes an empty string, so native code always gets a
	 * non-null String.
	 */
	public static String requestEventUploadRequest(byte[] _thumbnail, int _thumbnailSize, int _eventId, int _format) {
		final String szResult = UploadUtil.sendCoordiEventImage(PocketColonyDirector.getInstance().getServerUploadPath(),_eventId, UploadUtil.CoodiPhotoSuffix._thumb, System.currentTimeMillis(), _thumbnail);

		if (szResult != null)
		{
			return szResult;
		}

		return "";
	}

	/**
	 * _notCapture, _eventId and _roomType go to the room upload, and a null result is again turned
	 * into an empty string.
	 */
	public static String requestRoomEventUploadRequest(byte[] _thumbnail, int _thumbnailSize, int _eventId, int _notCapture, boolean _roomType) {
		final String szResult = UploadUtil.sendRoomCoordiEventImage(PocketColonyDirector.getInstance().getServerUploadPath(), _notCapture, _eventId, _thumbnail, _roomType);

		if (szResult != null)
		{
			return szResult;
		}

		return "";
	}

	/**
	 * This and the three upload methods that follow share one shape: a synchronous upload to the
	 * server upload path, then null mapped to "".
	 */
	public static String requestBundleitemCoordiBookUploadRequest(byte[] _thumbnail, int _thumbnailSize, int _eventId) {
		final String szResult = UploadUtil.sendCoodiFashionImage(PocketColonyDirector.getInstance().getServerUploadPath(), UploadUtil.CoodiPhotoSuffix._thumb, System.currentTimeMillis(), _thumbnail);

		if (szResult != null)
		{
			return szResult;
		}

		return "";
	}

	public static String requestRoomItemCoordiBookUploadRequest(byte[] _thumbnail, int _thumbnailSize, int _eventId) {
		final String szResult = UploadUtil.sendCoordiRoomImage(PocketColonyDirector.getInstance().getServerUploadPath(), UploadUtil.CoodiPhotoSuffix._thumb, System.currentTimeMillis(), _thumbnail);

		if (szResult != null)
		{
			return szResult;
		}

		return "";
	}

	public static String requestColonyItemCoordiBookUploadRequest(byte[] _thumbnail, int _thumbnailSize, int _eventId) {
		final String szResult = UploadUtil.sendCoordiColonyImage(PocketColonyDirector.getInstance().getServerUploadPath(), UploadUtil.CoodiPhotoSuffix._thumb, System.currentTimeMillis(), _thumbnail);

		if (szResult != null)
		{
			return szResult;
		}

		return "";
	}

	public static String requestCalenderItemCoordiBookUploadRequest(byte[] _thumbnail, int _thumbnailSize, int _eventId) {
		final String szResult = UploadUtil.sendCalendarImage(PocketColonyDirector.getInstance().getServerUploadPath(), System.currentTimeMillis(), _thumbnail);

		if (szResult != null)
		{
			return szResult;
		}

		return "";
	}

	/**
	 * Maps the suffix text to an enum: "body", "profile" and "body_thumb" map to their constants,
	 * and any other value, for example "face", stays NONE and is still uploaded. suffix must be
	 * non-null because equals is called on it.
	 */
	public static String requestAvatarThumbnailUpload(byte[] _thumbnail, int _thumbnailSize, int _eventId, String suffix) {
		final String szResult;
		final String szServer	= PocketColonyDirector.getInstance().getServerUploadPath();

		DebugManager.printLog("requestAvatarThumbnailUpload suffix : " + suffix);
		UploadUtil.ColonyPhotoSuffix _eSuffix = UploadUtil.ColonyPhotoSuffix.NONE;

		if (suffix.equals("body"))
			_eSuffix = UploadUtil.ColonyPhotoSuffix._body;
		else if (suffix.equals("profile"))
			_eSuffix = UploadUtil.ColonyPhotoSuffix._profile;
		else if (suffix.equals("body_thumb"))
			_eSuffix = UploadUtil.ColonyPhotoSuffix._body_thumb;

		szResult	= UploadUtil.sendColonyPhotoImage(szServer, _eSuffix, _thumbnail);

		DebugManager.printLog("**** string path" + szResult);
		if (szResult != null)
		{
			return szResult;
		} else {
			return "";
		}
	}

	/**
	 * The target path arrives as a byte array and goes back to native unchanged on the GL thread.
	 */
	public static void receiveDownload(final int _requestId, final byte[] _targetPath) {
		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {
				remoteDownloadReceive(_requestId, _targetPath);
			}
		});
	}

	static private native void remoteDownloadReceive(int _requestId, byte[] _targetPath);


	/**
	 * Common Header Copy
	 * @param szCommonResponse
	 */
	public static void copyCommonHeader(String szCommonResponse) {
		// szCommonResponse is captured directly because it is effectively final.
		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeCopyCommonHeader(szCommonResponse);
			}
		});
	}

	private static native void nativeCopyCommonHeader(String _szCommonResponse);

	public static void receiveNotification(String _szFriendsToken, String _szAppGetNo, String _szGetId) {
		// Parameters are copied into final locals so the anonymous Runnable can capture them; the
		// same idiom repeats in the methods below.
		final String szFriendsToken = _szFriendsToken;
		final String szAppGetNo		= _szAppGetNo;
		final String szGetId		= _szGetId;

		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeReceiveNotification(szFriendsToken, szAppGetNo, szGetId);
			}
		});
	}

	private static native void nativeReceiveNotification(String _szFriendsToken, String _szAppGetNo, String _szGetId);

	public static void mergeBadgeInfo(String szJson)
	{
		// Synchronous, with no activity check, unlike the posted forwarders around it.
		nativeMergeBadgeInfo(szJson);
	}

	private static native void nativeMergeBadgeInfo(String szJson);

	/**
	 * 두나 구입 완료
	 * @param payment_dona
	 * @param free_dona
	 */
	public static void donaPurchased(int payment_dona, int free_dona) {

		final int nPaymentDona = payment_dona;
		final int nFreeDona = free_dona;
		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {
				// Both counts reach native on the GL thread in the order paid, then free.
				nativeDonaPurchased(nPaymentDona, nFreeDona);
			}
		});
	}

	private static native void nativeDonaPurchased(int payment_dona, int free_dona);

	public static void startLoginBonus(String szFilePath) {
		final String szPath = szFilePath;
		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeStartLoginBonus(szPath);
			}
		});
	}

	private static native void nativeStartLoginBonus(String szFilePath);

	/**
	 * Posts the same native call as reviewManagerInit further down.
	 */
	public static void InitReviewManager() {
		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeReviewManagerInit();
			}
		});
	}
	public static void InitReviewManagerWithTime(long _time) {
		final long endTime = _time;
		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeReviewManagerInitWithTime(endTime);
			}
		});
	}
	public static void InitReviewManagerInFirstLogin(boolean _newregist)
	{
		final boolean newregist = _newregist;
		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeReviewManagerInitInFirstLogin(newregist);
			}
		});
	}

	public static void countStartUpForReview() {
		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeReviewManagerCountUp();
			}
		});
	}

	public static void showReviewPopup(final int kind){
		// Returns early with no activity; execReview relies on this check, because it dereferences
		// mActivity without one.
		if (mActivity == null)
			return;

		execReview(kind);
	}

	// retries every 100ms until the activity is ready to draw
	private static void execReview(final int kind) {
		// When the activity is ready, the native popup is posted to the GL thread. Otherwise a
		// Handler on the current thread's Looper reschedules the check, with no limit on retries.
		// The no-argument Handler constructor requires the calling thread to have a Looper.
		if(mActivity.isReadyDraw()) {
			runSafeOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativeShowReviewPopup(kind);
				}
			});
			return;
		} else {
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					execReview(kind);
				}
			}, 100);
		}
	}

	public static void hideLoadingBlocker()
	{
		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeHideLoadingBlocker();
			}
		});
	}

	public static void reviewManagerInit()
	{
		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeReviewManagerInit();
			}
		});
	}

	/**
	 * The only public native method in the class, so outside code can call it directly, without a
	 * thread hop.
	 */
	public static native void nativeSetUpBreakpad(String basePath);
	private static native void nativeReviewManagerInit();
	private static native void nativeReviewManagerInitWithTime(long _endTime);
	private static native void nativeReviewManagerInitInFirstLogin(boolean _newregist);
	private static native void nativeReviewManagerCountUp();
	private static native void nativeHideLoadingBlocker();

	/**
	 * TextView
	 */
	public static HashMap<Long, JniTextView> mapTextView = new HashMap<Long, JniTextView>();
	/**
	 * Pending text for a handle that has no view yet. create_textView applies it to the next newly
	 * created view and then clears it. It is one slot shared by all handles.
	 */
	public static String tempText;

	public static JniTextView getJniTextView(long ptr)
	{
		// Returns null for an unknown handle, and every caller below checks for that before
		// posting work.
		return mapTextView.get(ptr);
	}

	public static void removeJniTextView(long ptr)
	{
		mapTextView.remove(ptr);
	}

	public static void showReviewPopup()
	{

		// No activity check here, unlike showReviewPopup(int); with no activity the post is simply
		// dropped.
		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeShowReviewPopupNew();
			}
		});
	}

	private static native void nativeShowReviewPopupNew();

	public static void regist_textView(long jviewaddr)
	{
		final long jtextviewaddr = jviewaddr;

		// Only an already created view is registered again; an unknown handle is ignored.
		final JniTextView textView = getJniTextView(jtextviewaddr);
		if(textView == null)
		{
			return;
		}

		runSafeOnUiThread(new Runnable() {
			@Override
			public void run() {

				textView.registCaller(jtextviewaddr);
			}
		});
	}

	public static void create_textView(long jviewaddr, int nType, float x, float y, float width, float height, int backgroundcolor, int fontcolor, int maxlength, int textSize, String font, String hint)
	{
		final long jtextviewaddr = jviewaddr;
		final int nCreateType = nType;
		final float fx = x;
		final float fy = y;
		final float fwidth = width;
		final float fheight = height;
		final int nbackgroundcolor = backgroundcolor;
		final String sfont = font;
		final int nfontcolor = fontcolor;
		final int nmaxlength = maxlength;
		final int ntextSize = textSize;
		final String shint = hint;

		// The lookup runs on the calling thread, but creation happens on the UI thread. If a view
		// already exists for the handle, it is only made visible again and the geometry, color,
		// font and hint arguments are ignored. Otherwise a new view is built, registered with the
		// handle and stored in mapTextView.
		JniTextView jniTextView = getJniTextView(jtextviewaddr);
		final JniTextView textView = jniTextView;

		runSafeOnUiThread(new Runnable() {
			@Override
			public void run() {

				if(textView != null)
				{
					textView.setVisible(true);
				}
				else
				{
					JniTextView text = new JniTextView();
					text.createTextView(mActivity, nCreateType, fx, fy, fwidth, fheight, nbackgroundcolor, nfontcolor, nmaxlength, ntextSize, sfont, shint);
					text.registCaller(jtextviewaddr);
					mapTextView.put(jtextviewaddr, text);

					// Consumes text that set_text_textView parked because it arrived before this
					// view existed.
					if(!TextUtils.isEmpty(tempText))
					{
						text.setText(tempText);
						tempText = "";
					}
				}
			}
		});
	}

	public static void set_visible_textView(long ptr, boolean bVisible)
	{
		// Pattern shared by the setters below: look up on the calling thread, return if absent,
		// then apply on the UI thread. The inner null check repeats the test already passed.
		JniTextView textView = getJniTextView(ptr);
		if(textView == null)
		{
			return;
		}

		final boolean visible = bVisible;

		runSafeOnUiThread(new Runnable() {
			@Override
			public void run() {

				if(textView != null)
				{
					textView.setVisible(visible);
				}
			}
		});
	}

	public static void set_size_textView(long ptr, float width, float height)
	{
		JniTextView textView = getJniTextView(ptr);
		if(textView == null)
		{
			return;
		}

		final float fwidth = width;
		final float fheight = height;

		runSafeOnUiThread(new Runnable() {
			@Override
			public void run() {

				if(textView != null)
				{
					textView.setSize(fwidth, fheight);
				}
			}
		});
	}

	public static void set_position_textView(long ptr, float x, float y)
	{
		JniTextView textView = getJniTextView(ptr);
		if(textView == null)
		{
			return;
		}

		final float fx = x;
		final float fy = y;

		runSafeOnUiThread(new Runnable() {
			@Override
			public void run() {

				if(textView != null)
				{
					textView.setPosition(fx, fy);
				}
			}
		});
	}

	public static void set_text_textView(long ptr, byte[] byteText)
	{
		// tempText is cleared on every call, even when the text is null.
		tempText = "";

		if(byteText == null)
		{
			return;
		}

		JniTextView textView = getJniTextView(ptr);
		if(textView == null)
		{
			try {
				// With no view yet, the decoded text is parked in tempText and replaces any
				// earlier pending text, so only the last one survives.
				tempText = new String(byteText, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return;
		}

		final byte[] bText = byteText;

		runSafeOnUiThread(new Runnable() {
			@Override
			public void run() {

				if(textView != null)
				{
					// byte  to string
					String string = "";
					try {
						// When the view exists, decoding is deferred to the UI thread and uses the
						// array as it is at that moment.
						string = new String(bText, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					textView.setText(string);
				}
			}
		});
	}

	public static void set_font_textView(long ptr, String path, int textSize)
	{
		// A null or empty path returns before the lookup and leaves the current font in place.
		if(path == null || path.length() == 0)
		{
			return;
		}

		JniTextView textView = getJniTextView(ptr);
		if(textView == null)
		{
			return;
		}

		final String fontName = path;
		final int nTextSize = textSize;

		runSafeOnUiThread(new Runnable() {
			@Override
			public void run() {

				if(textView != null)
				{
					textView.setFont(fontName, nTextSize);
				}
			}
		});
	}

	public static void set_fontcolor_textView(long ptr, int color)
	{
		JniTextView textView = getJniTextView(ptr);
		if(textView == null)
		{
			return;
		}

		final int nColor = color;

		runSafeOnUiThread(new Runnable() {
			@Override
			public void run() {

				if(textView != null)
				{
					textView.setFontColor(nColor);
				}
			}
		});
	}

	public static void set_maxlength_textView(long ptr, int maxlength)
	{
		JniTextView textView = getJniTextView(ptr);
		if(textView == null)
		{
			return;
		}

		final int nmaxlength = maxlength;

		runSafeOnUiThread(new Runnable() {
			@Override
			public void run() {

				if(textView != null)
				{
					textView.setTextLength(nmaxlength);
				}
			}
		});
	}

	public static void set_singleline_textView(long ptr, boolean singleLine)
	{
		JniTextView textView = getJniTextView(ptr);
		if(textView == null)
		{
			return;
		}

		final boolean bSingleLine = singleLine;

		runSafeOnUiThread(new Runnable() {
			@Override
			public void run() {

				if(textView != null)
				{
					textView.setSingleLine(bSingleLine);
				}
			}
		});
	}

	public static void set_maxlines_textView(long ptr, int lines)
	{
		JniTextView textView = getJniTextView(ptr);
		if(textView == null)
		{
			return;
		}

		final int nlines = lines;

		runSafeOnUiThread(new Runnable() {
			@Override
			public void run() {

				if(textView != null)
				{
					textView.setMaxLines(nlines);
				}
			}
		});
	}

	public static void set_backgroundcolor_textView(long ptr, int color)
	{
		JniTextView textView = getJniTextView(ptr);
		if(textView == null)
		{
			return;
		}

		final int nColor = color;

		runSafeOnUiThread(new Runnable() {
			@Override
			public void run() {

				if(textView != null)
				{
					textView.setBackgroundColor(nColor);
				}
			}
		});
	}

	public static void set_gravity_textView(long ptr, int gravity)
	{
		JniTextView textView = getJniTextView(ptr);
		if(textView == null)
		{
			return;
		}

		final int nGravity = gravity;

		runSafeOnUiThread(new Runnable() {
			@Override
			public void run() {

				if(textView != null)
				{
					textView.setGravity(nGravity);
				}
			}
		});
	}

	public static void onactivate_textView(long ptr, boolean onActivate)
	{
		JniTextView textView = getJniTextView(ptr);
		if(textView == null)
		{
			return;
		}

		final boolean bOnActivate = onActivate;

		runSafeOnUiThread(new Runnable() {
			@Override
			public void run() {

				if(textView != null)
				{
					textView.onActivate(bOnActivate);
				}
			}
		});
	}

	public static void destroy_textView(long jviewaddr)
	{
		final long jtextviewaddr = jviewaddr;

		JniTextView textView = getJniTextView(jtextviewaddr);
		if(textView == null)
		{
			return;
		}

		// The keyboard is closed before the view is destroyed, and the map entry is removed last,
		// on the UI thread. Lookups made before the runnable runs still find the view.
		runSafeOnUiThread(new Runnable() {
			@Override
			public void run() {
				// INPUT_METHOD_SERVICE is the Context constant, reached through AvatarActivity.
				InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(AvatarActivity.INPUT_METHOD_SERVICE);

				textView.closeKeyboard(imm);

				textView.destroyTextView();

				removeJniTextView(jtextviewaddr);
			}
		});
	}

	public static void open_keyboard(long jviewaddr)
	{
		final long jtextviewaddr = jviewaddr;

		JniTextView textView = getJniTextView(jtextviewaddr);
		if(textView == null)
		{
			return;
		}

		runSafeOnUiThread(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(AvatarActivity.INPUT_METHOD_SERVICE);

				textView.openKeyboard(imm);
			}
		});
	}

	public static void close_keyboard(long jviewaddr)
	{
		final long jtextviewaddr = jviewaddr;

		JniTextView textView = getJniTextView(jtextviewaddr);
		if(textView == null)
		{
			return;
		}

		runSafeOnUiThread(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(AvatarActivity.INPUT_METHOD_SERVICE);

				textView.closeKeyboard(imm);
			}
		});
	}

	public static void EndEditingText(long jviewaddr, byte[] nstext)
	{
		final long jtextviewaddr = jviewaddr;
		final byte[] bytetext = nstext;

		// Edits flow the other way here: the raw bytes and handle go to native on the GL thread.
		// The three methods below follow the same pattern.
		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {

				onEndEditingText(jtextviewaddr, bytetext);
			}
		});
	}

	public static void AfterTextChanged(long jviewaddr, byte[] nstext)
	{
		final long jtextviewaddr = jviewaddr;
		final byte[] bytetext = nstext;

		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {

				onAfterTextChanged(jtextviewaddr, bytetext);
			}
		});
	}

	public static void FocusChangeTextView(long jviewaddr, boolean hasFocus)
	{
		final long jtextviewaddr = jviewaddr;
		final boolean bhasFocus = hasFocus;

		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {

				onFocusChangeTextView(jtextviewaddr, bhasFocus);
			}
		});
	}

	public static void BackPressedTextView(long jviewaddr)
	{
		final long jtextviewaddr = jviewaddr;

		runSafeOnGLThread(new Runnable() {
			@Override
			public void run() {

				onBackPressedTextView(jtextviewaddr);
			}
		});
	}

	/**
	 * CP1MessageBoxFromJNI
	 * @param title
	 * @param message
	 * @param cancel
	 * @param buttons
	 * @param callbackId_
	 */
	public static void CP1MessageBoxFromJNI(byte[] title, byte[] message, byte[] cancel, byte[][] buttons, final int callbackId_)
	{
		// Without an activity, the callback fires at once with index -1, the same value used when
		// decoding or posting fails.
		if (mActivity == null) {
			nativeCallbackCP1MessageBox(callbackId_, -1);
			return;
		}

		// byte  to string
		String title_ = "";
		String message_ = "";
		String cancel_ = "";
		String[] buttons_ = null;

		try {
			// A null or empty title, message or cancel becomes "". A null or empty buttons array
			// becomes null, and each null or empty label becomes the literal "(null)". For
			// example, buttons {"OK", {}} gives ["OK", "(null)"].
			title_ = (title == null || title.length == 0) ? "" : new String(title, "UTF-8");
			message_ = (message == null || message.length == 0) ? "" : new String(message, "UTF-8");
			cancel_ = (cancel == null || cancel.length == 0) ? "" : new String(cancel, "UTF-8");
			buttons_ = (buttons == null || buttons.length == 0) ? null : new String[buttons.length];

			if (buttons_ != null) {
				for (int i=0;i<buttons_.length;i++) {
					buttons_[i] = (buttons[i] == null || buttons[i].length == 0) ? "(null)" : new String(buttons[i], "UTF-8");
				}
			}

			final String szTitle = title_;
			final String szMessage = message_;
			final String szCancel = cancel_;
			final String[] buttonNames = buttons_;

			runSafeOnUiThread(new Runnable() {
				@Override
				public void run() {
					CP1MessageBox dlg = new CP1MessageBox(mActivity);
					// The dialog is built and shown on the UI thread, and the clicked index goes
					// back to native with the same callbackId.
					dlg.prepare(szTitle, szMessage, szCancel, buttonNames, new CP1MessageBox.OnButtonListener() {
						@Override
						public void onClicked(int index) {
							nativeCallbackCP1MessageBox(callbackId_, index);
						}
					});
					dlg.show();
				}
			});
		} catch (Exception e) {
			// Any exception during decoding or posting reports -1. Exceptions thrown inside the
			// posted runnable are not caught here.
			e.printStackTrace();
			nativeCallbackCP1MessageBox(callbackId_, -1);
		}
	}

	/**
	 * 설정값 저장
	 * @param keyName
	 * @param value
	 */
	public static void setSharedUserDataInt(String keyName,int value)
	{
		// Writes the Java preference first, then mirrors the value to native synchronously on the
		// caller's thread.
		ResourcesUtil.saveIntPreference(keyName, value);
		nativeSetSharedUserDataInt(keyName, value);
	}

	public static void setKPIPageViewLastAction(String action)
	{
		// The three KPI methods log and then call native synchronously, with no activity check and
		// no thread hop.
		DebugManager.printLog("setKPIPageViewLastAction "+action);
		nativeSetKPIPageViewLastAction(action);
	}

	public static void setKPIPageViewCurrentPage(String currentPage)
	{
		DebugManager.printLog("setKPIPageViewCurrentPage "+currentPage);
		nativeSetKPIPageViewCurrentPage(currentPage);
	}

	public static void sendKPIPageViewEvent(String action,int result,String option)
	{
		DebugManager.printLog("sendKPIPageViewEvent page:"+action+" pageParam:"+option);
		nativeSendKPIPageViewEvent(action,result,option);
	}

	/**
	 * Values 0 to 7 are capture-completion kinds and BBFJ_MAX is 8. The declaration order must
	 * keep each ordinal equal to its value, because fromInteger indexes values() instead of
	 * searching by value.
	 */
	public enum BYTE_BUFFER_FROM_JNI {
		BBFJ_THUMB_CAPTURE_COMPLETE (0),             ///< Thumb->Capture 완료 처리됨
		BBFJ_THUMB_CAPTURE_BODY_COMPLETE (1),             ///< Thumb->Capture BodyThumb 완료 처리됨
		BBFJ_THUMB_CAPTURE_PROFILE_COMPLETE (2),             ///< Thumb->Capture Profile 완료 처리됨
		BBFJ_THUMB_CAPTURE_BODY_SUB_COMPLETE (3),          ///< Thumb->Capture BodySub 완료 처리됨
		BBFJ_THUMB_CAPTURE_CONTEST_COMPLETE (4),				 ///< CONTEST Thumb->Capture	완료 처리됨
		BBFJ_THUMB_CAPTURE_BODY_FAVORITE_COMPLETE (5),             ///< BodyFavorite Thumb->Capture 완료 처리됨
		BBFJ_THUMB_CAPTURE_ROOM_FAVORITE_COMPLETE (6),             ///< RoomFavorite Thumb->Capture 완료 처리됨
		BBFJ_THUMB_CAPTURE_BODY_CALENDAR_COMPLETE (7),             ///< BodyCalendar Thumb->Capture 완료 처리됨

		BBFJ_MAX (8);
		private final int value;
		BYTE_BUFFER_FROM_JNI (int value) { this.value = value;}

		public int value(){ return value; }

		public static BYTE_BUFFER_FROM_JNI fromInteger(int x)
		{
			// For example, fromInteger(2) returns BBFJ_THUMB_CAPTURE_PROFILE_COMPLETE, and 9 or -1
			// throws ArrayIndexOutOfBoundsException.
			return values()[x];
		}
	};

	/**
	 * Same ordinal rule as above: fromInteger(1) gives SUB_LAYER_COORDI, and anything outside 0..2
	 * throws.
	 */
	public enum ALI_SUB_LAYER_ID {
		SUB_LAYER_NONE(0),  ///< Empty
		SUB_LAYER_COORDI(1),  ///< CoordiSystem을 컨트롤하는 SubLayer

		SUB_LAYER_MAX(2);  ///< Max
		private final int value;
		ALI_SUB_LAYER_ID (int value) { this.value = value;}

		public int value(){ return value; }

		public static ALI_SUB_LAYER_ID fromInteger(int x)
		{
			return values()[x];
		}
	} ;

	// Native Call
	private static native void nativeSetSharedUserDataInt(String keyName, int value);
	private static native void nativeSetKPIPageViewLastAction(String action);
	private static native void nativeSetKPIPageViewCurrentPage(String currentPage);
	private static native void nativeSendKPIPageViewEvent(String page,int result,String pageParam);
	/**
	 * Receives the clicked button index, or -1 when no dialog could be shown.
	 */
	private static native void nativeCallbackCP1MessageBox(int callbackId, int buttonIndex);
	private static native void nativeShowReviewPopup(int kind);
	/**
	 * These four callbacks take the same long handle that keys mapTextView, so native code can
	 * match them to its own text view.
	 */
	private static native void onEndEditingText(long jviewaddr, byte[] nstext);
	private static native void onAfterTextChanged(long jviewaddr, byte[] nstext);
	private static native void onFocusChangeTextView(long jviewaddr, boolean hasFocus);
	private static native void onBackPressedTextView(long jviewaddr);
}
