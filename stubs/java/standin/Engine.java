package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the native engine ElbezaPocketColony (not rebuilt): stubs/native/engine.c forwards to
 * {@link #call} the natives that hand data over, the getters, and the request path; every other native does
 * nothing in C.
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
 * (JNIInterface.receive -> remoteReceive) are kept by request id for received().
 */
public final class Engine {

	/** SET_PLANET_INFO of ColonyInterfaceDef.ALI_SET_ID: nativeGetPlanetInfo answers what was set under it */
	private static final int SET_PLANET_INFO = 33;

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
			case "remoteReceive":
				handed.put("received." + a[0], a[1] != null ? a[1] : new byte[0]);
				return null;
			case "nativeRequestWithPayload":
				request((String) a[0], (byte[]) a[1], (String) a[2]);
				return null;
			default:
				return null;
		}
	}

	/**
	 * The reply Java handed back for the engine's request requestId (JNIInterface.request, answered through
	 * JNIInterface.receive; empty for a null reply), or null while none came; read by the host that plays the
	 * engine's scenes.
	 */
	public static byte[] received(int requestId) {
		return (byte[]) handed.get("received." + requestId);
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
}
