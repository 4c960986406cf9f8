package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the native engine ElbezaPocketColony (not rebuilt): stubs/native/engine.c forwards to
 * {@link #call} the natives that hand data over, the getters, the request path, the downloads and those that start
 * the start scene (nativeInit, nativeStartOpenIdLogin); every other native does nothing in C.
 *
 * Handed data (host names, config, values set by nativeSet, shared user data, login and auth header data,
 * dona) is kept here and the getters answer from it. The getters of data Java never hands over (auth and
 * no-auth startup info, API key) answer "".
 *
 * RemoteServiceHelper.nativeRequestWithPayload(service, params, keyid, flag, isMaintenance) is sent, on a
 * thread of its own, as an HTTP POST of the params bytes (JSON) to the game server stand-in
 * (standin.GameServer), and the reply body goes back through RemoteServiceHelper.response(bytes, keyid), as the
 * engine would call it. The body is empty when the server can't be reached or answers other than 2xx; the code
 * maps that to a failed result. The path is taken from the service name: a URL ("http://any/rpc/planet/home")
 * gives its path ("/rpc/planet/home"), a name starting with "/" is used as it is, any other name gets "/rpc/" in
 * front ("usr.login" becomes "/rpc/usr.login"). The host is the one nativeInitHostName handed over when it is a
 * usable host (has a '.' or ':', e.g. "127.0.0.1:18080"; the code hands the phase names "real", "beta",
 * "alpha", which are not), else the system property "pocketcolony.host" (default "localhost:18080"). The URL's
 * own host, flag and isMaintenance do not change where it goes. Auth header data, once handed over, is sent as
 * the request headers cheader, ktime, xmid and userkey. The replies to the engine's own requests
 * (JNIInterface.receive -> remoteReceive) are kept by request id for the engine's scenes.
 *
 * The start scene runs on a thread of its own once the surface is initialised (JNIInterface.nativeInit, which
 * GLBaseRenderer.onSurfaceCreated reaches through initializeNDK; the startup info Java hands over as its third
 * argument is the body of the first request). Each step is an engine request through the code's own request path,
 * JNIInterface.request (the current screen's RequestThread, to the game server), whose reply comes back through
 * JNIInterface.receive; a reply that is not a success, or none within 15 s, ends the scene and the screen stays as
 * the app leaves it. The engine's own request paths are not in the Java code; these are the stand-in's:
 * /rpc/startup/noauth (no auth; its resultData goes to StartupHelper.bindNoauthInfo), /rpc/usr/login (no auth,
 * body {}), /rpc/startup/auth (resultData to StartupHelper.bindAuthInfo) and /rpc/planet/home (resultData to
 * JNIInterface.onLayerActionFromJNI as the layer action ON_SUCCESS_MOVE_PLANET, on which the current screen shows
 * the main screen). The entry points are called on the scene's thread, as the engine calls them from its own; they
 * post to the UI or GL thread as the code does. StartupHelper.nativeStartOpenIdLogin (the Google sign-in result)
 * goes on the same way from the login: /rpc/usr/login with {"idsource", "email", "token"} as Java handed them over,
 * then auth and home.
 *
 * The downloads (JNIInterface.nativeDownload, nativeDownloadCompose, nativeDownloadWithKey,
 * nativeDownloadTreeThumb; payload {"data": ...} as PocketColonyDirector.makeStringWith*Value writes it) run on a
 * thread of their own: each file the payload names is fetched with a GET of http://HOST/PATH from the game server
 * stand-in (same host rule as requests) and written to FileUtil.getDownloadRscDir() + PATH, the app's download
 * folder, where its screens look before their assets. PATH is where the app's own folder policy
 * (utility.PC_ItemFolderPolicy) puts the thumbnail its screens then read: a key "NAME-KIND-T" of
 * nativeDownloadWithKey's items gives getPathByBtype(KIND, NAME); an item of nativeDownload/nativeDownloadCompose
 * gives getPathByItemKind(itemkind, itemno + "_" + itemtype); the profile of nativeDownloadTreeThumb gives
 * getImagePathTree(treeitemno) (none for treeitemno 0). What the policy places nowhere (other key categories such
 * as "V", the engine's scene data, and kinds it doesn't know) is not fetched. When every file came (or none was
 * named) the engine's layer action ends the download, through JNIInterface.onLayerActionFromJNI(json, id, tag) as
 * the engine calls it: ON_DOWNLOAD_COMPLETE (nativeDownload, nativeDownloadCompose), ON_DOWNLOAD_WITH_KEY_COMPLETE
 * with the type as tag (nativeDownloadWithKey), ON_PROFILE_DOWNLOAD_COMPLETE (nativeDownloadTreeThumb), json "".
 * A file the server doesn't answer with 2xx (not in its data folder) or can't be reached for fails the download:
 * the remaining files are not fetched and the action is ON_RESOURCE_ERROR_DATA_NOT_READY with the file's PATH (or,
 * for a payload these rules can't read, the error) as json; the app handles no such action, so the screen that
 * waits for the download stays as it is.
 */
public final class Engine {

	/** SET_PLANET_INFO of ColonyInterfaceDef.ALI_SET_ID: nativeGetPlanetInfo answers what was set under it */
	private static final int SET_PLANET_INFO = 33;

	/** ColonyInterfaceDef.ALSL_ACTION_ID: the layer actions that end a download */
	private static final int ON_DOWNLOAD_COMPLETE = 64;
	private static final int ON_PROFILE_DOWNLOAD_COMPLETE = 72;
	private static final int ON_RESOURCE_ERROR_DATA_NOT_READY = 84;
	private static final int ON_DOWNLOAD_WITH_KEY_COMPLETE = 86;
	/** ColonyInterfaceDef.ALSL_ACTION_ID.ON_SUCCESS_MOVE_PLANET: the start scene's last step */
	private static final int ON_SUCCESS_MOVE_PLANET = 111;

	/** the ids of the engine's own requests (JNIInterface.request) */
	private static final AtomicInteger requestIds = new AtomicInteger();

	private static final Map<String, Object> handed = Collections.synchronizedMap(new HashMap<String, Object>());

	private Engine() {
	}

	/** Called from engine.c with the native method's name and its arguments (primitives boxed). */
	public static Object call(String name, Object[] a) {
		switch (name) {
			case "nativeInitHostName":
				handed.put("host", a[0]);
				handed.put("uri", a[1]);
				handed.put("topUri", a[2]);
				handed.put("versionCode", a[3]);
				return null;
			case "nativeSetLoginData":
				handed.put("sessionid", a[0]);
				handed.put("idsource", a[1]);
				handed.put("server_token", a[2]);
				handed.put("mid", a[3]);
				return null;
			case "nativeSetAuthHeaderData":
				handed.put("cheader", a[0]);
				handed.put("ktime", a[1]);
				handed.put("xmid", a[2]);
				handed.put("userkey", a[3]);
				return null;
			case "nativeSet":
				handed.put("set." + a[0], a[1]);
				return null;
			case "nativeSetConfig":
				handed.put("config." + a[0], a[1]);
				return null;
			case "nativeSetSharedUserDataInt":
				handed.put("shared." + a[0], a[1]);
				return null;
			case "nativeDonaPurchased":
				handed.put("dona", (Integer) a[0] + (Integer) a[1]);
				return null;
			case "nativeGetPlanetInfo":
				return orDefault("set." + SET_PLANET_INFO, "");
			case "nativeGetMyMid":
				return orDefault("mid", 0);
			case "nativeGetCurrentDona":
				return orDefault("dona", 0);
			case "nativeGetAuthInfo":
			case "nativeGetNoAuthInfo":
			case "nativeGetAPIKey":
				return "";
			case "nativeInit":
				scene((String) a[2], "{}");
				return null;
			case "nativeStartOpenIdLogin":
				scene(null, "{\"idsource\":" + JSONObject.quote((String) a[0]) + ",\"email\":" + JSONObject.quote((String) a[1])
						+ ",\"token\":" + JSONObject.quote((String) a[2]) + "}");
				return null;
			case "remoteReceive":
				handed.put("received." + a[0], a[1] != null ? a[1] : new byte[0]);
				return null;
			case "nativeRequestWithPayload":
				request((String) a[0], (byte[]) a[1], (String) a[2]);
				return null;
			case "nativeDownload":
			case "nativeDownloadCompose":
				download(name, (String) a[1], ON_DOWNLOAD_COMPLETE, 0);
				return null;
			case "nativeDownloadWithKey":
				download(name, (String) a[1], ON_DOWNLOAD_WITH_KEY_COMPLETE, (Integer) a[2]);
				return null;
			case "nativeDownloadTreeThumb":
				download(name, (String) a[1], ON_PROFILE_DOWNLOAD_COMPLETE, 0);
				return null;
			default:
				return null;
		}
	}

	/** Plays the start scene (rule in the top comment) from the no-auth request (startupInfo null: from the login). */
	private static void scene(final String startupInfo, final String login) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (startupInfo != null) {
						JSONObject noauth = request("/rpc/startup/noauth", startupInfo, true);
						if (!noauth.optBoolean("success"))
							return;
						java("StartupHelper", "bindNoauthInfo", noauth.getJSONObject("resultData").toString());
					}
					if (!request("/rpc/usr/login", login, true).optBoolean("success"))
						return;
					JSONObject auth = request("/rpc/startup/auth", "{}", false);
					if (!auth.optBoolean("success"))
						return;
					java("StartupHelper", "bindAuthInfo", auth.getJSONObject("resultData").toString());
					JSONObject planet = request("/rpc/planet/home", "{}", false);
					if (!planet.optBoolean("success"))
						return;
					java("JNIInterface", "onLayerActionFromJNI", planet.getJSONObject("resultData").toString(), ON_SUCCESS_MOVE_PLANET, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "engine-scene");
		t.setDaemon(true);
		t.start();
	}

	/** The engine's request through JNIInterface.request; the reply Java handed back, {} when none in 15 s. */
	private static JSONObject request(String uri, String json, boolean noauth) throws Exception {
		int id = requestIds.incrementAndGet();
		java("JNIInterface", "request", "", uri, id, json, noauth, false);
		for (long end = System.currentTimeMillis() + 15000; !handed.containsKey("received." + id) && System.currentTimeMillis() < end; )
			Thread.sleep(10);
		byte[] reply = (byte[]) handed.get("received." + id);
		return new JSONObject(reply == null || reply.length == 0 ? "{}" : new String(reply, StandardCharsets.UTF_8));
	}

	/** Calls the static method of the app's class jni.cls, looked up by name as the engine does (int and boolean arguments as such). */
	private static void java(String cls, String method, Object... args) throws ReflectiveOperationException {
		Class<?>[] types = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++)
			types[i] = args[i] instanceof Integer ? int.class : args[i] instanceof Boolean ? boolean.class : args[i].getClass();
		Class.forName("jp.elbeza.pocketcolony.jni." + cls, true, Engine.class.getClassLoader()).getMethod(method, types).invoke(null, args);
	}

	private static Object orDefault(String key, Object value) {
		Object v = handed.get(key);
		return v != null ? v : value;
	}

	private static void request(final String service, final byte[] params, final String keyid) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				respond(post(service, params), keyid);
			}
		}, "engine-request");
		t.setDaemon(true);
		t.start();
	}

	private static String host() {
		Object h = handed.get("host");
		if (h instanceof String && (((String) h).contains(".") || ((String) h).contains(":"))) {
			return (String) h;
		}
		return System.getProperty("pocketcolony.host", "localhost:18080");
	}

	private static String path(String service) {
		int scheme = service.indexOf("://");
		if (scheme >= 0) {
			int slash = service.indexOf('/', scheme + 3);
			return slash >= 0 ? service.substring(slash) : "/";
		}
		return service.startsWith("/") ? service : "/rpc/" + service;
	}

	private static byte[] post(String service, byte[] params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL("http://" + host() + path(service)).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			for (String key : new String[] {"cheader", "ktime", "xmid", "userkey"}) {
				Object v = handed.get(key);
				if (v != null) {
					conn.setRequestProperty(key, (String) v);
				}
			}
			try (OutputStream out = conn.getOutputStream()) {
				out.write(params != null ? params : new byte[0]);
			}
			if (conn.getResponseCode() / 100 != 2) {
				return new byte[0];
			}
			try (InputStream in = conn.getInputStream()) {
				return in.readAllBytes();
			}
		} catch (IOException e) {
			return new byte[0];
		}
	}

	/** Calls the static RemoteServiceHelper.response(byte[], String), looked up by name as the engine does. */
	private static void respond(byte[] body, String keyid) {
		try {
			Class.forName("jp.elbeza.pocketcolony.jni.RemoteServiceHelper", true, Engine.class.getClassLoader())
					.getMethod("response", byte[].class, String.class).invoke(null, body, keyid);
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
		}
	}

	/** Fetches the files the download native's payload names, then calls the layer action that ends it. */
	private static void download(final String name, final String json, final int action, final int tag) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String failed = null;
				try {
					for (String path : files(name, json)) {
						if (!fetch(path)) {
							failed = path;
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					failed = String.valueOf(e);
				}
				try {
					java("JNIInterface", "onLayerActionFromJNI", failed == null ? "" : failed,
							failed == null ? action : ON_RESOURCE_ERROR_DATA_NOT_READY, failed == null ? tag : 0);
				} catch (ReflectiveOperationException e) {
					e.printStackTrace();
				}
			}
		}, "engine-download");
		t.setDaemon(true);
		t.start();
	}

	/** The paths of the files the download's payload names (rule in the top comment). */
	private static List<String> files(String name, String json) throws Exception {
		JSONObject data = new JSONObject(json).getJSONObject("data");
		List<String> paths = new ArrayList<String>();
		if (name.equals("nativeDownloadTreeThumb")) {
			if (data.optInt("treeitemno") > 0) {
				paths.add(policy("getImagePathTree", String.valueOf(data.getInt("treeitemno"))));
			}
			return paths;
		}
		JSONArray items = data.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			String path = null;
			if (name.equals("nativeDownloadWithKey")) {
				String key = item.isNull("key") ? "" : item.getString("key");
				int category = key.lastIndexOf('-');
				int kind = key.lastIndexOf('-', category - 1);
				if (kind > 0 && key.endsWith("-T")) {
					path = policy("getPathByBtype", key.substring(kind + 1, category), key.substring(0, kind));
				}
			} else if (!item.isNull("itemkind")) {
				path = policy("getPathByItemKind", item.getString("itemkind"), item.getInt("itemno") + "_" + item.getString("itemtype"));
			}
			if (path != null) {
				paths.add(path);
			}
		}
		return paths;
	}

	/** PC_ItemFolderPolicy.method(args) of the app, all String arguments. */
	private static String policy(String method, String... args) throws ReflectiveOperationException {
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		return (String) Class.forName("jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy", true, Engine.class.getClassLoader())
				.getMethod(method, types).invoke(null, (Object[]) args);
	}

	/** GETs the path from the game server stand-in into the app's download folder; false unless it answered 2xx. */
	private static boolean fetch(String path) throws ReflectiveOperationException {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL("http://" + host() + "/" + path).openConnection();
			if (conn.getResponseCode() / 100 != 2) {
				return false;
			}
			String dir = (String) Class.forName("jp.elbeza.pocketcolony.utility.FileUtil", true, Engine.class.getClassLoader())
					.getMethod("getDownloadRscDir").invoke(null);
			File file = new File(dir + path);
			file.getParentFile().mkdirs();
			try (InputStream in = conn.getInputStream()) {
				Files.write(file.toPath(), in.readAllBytes());
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
