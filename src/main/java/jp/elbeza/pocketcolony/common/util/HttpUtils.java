/*
 * The URL builders choose a host from the bill or RPC settings. Every post helper ends in post,
 * which sends through send and reads the body with readAll. Form posts URL-encode the parameter
 * map, and the multipart helpers build the whole body in memory first so its exact length can be
 * declared. post turns any non-200 status or exception into a logged null and always disconnects.
 */
package jp.elbeza.pocketcolony.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.UUID;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.Variables;

/**
 * HTTP requests of the game with HttpURLConnection, and the URLs of its RPC modules.
 * Every post returns the response body of a 200 answer, or null.
 */
public class HttpUtils {

	private static final String tag = HttpUtils.class.getSimpleName();
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String CRLF = "\r\n";

	/**
	 * The hosts (Variables.RPC_HOST, RPC_SSLHOST and the bill hosts of the version info) are
	 * host[:port] without a scheme; the URL is built with http:// for the secure ones too, as the
	 * game server this build talks to is a plain HTTP server.
	 */
	public static String makeUrl(String moduleName, boolean isBill, boolean isSecure) {
		return "http://" + getHost(isBill, isSecure) + moduleName;
	}

	@Deprecated
	public static String makeUrlWithAvtPathComponent(String moduleName, boolean isBill, boolean isSecure, boolean withAvt) {
		// withAvt puts "/avt" between the host and the module path.
		return "http://" + getHost(isBill, isSecure) + (withAvt ? "/avt" : "") + moduleName;
	}

	@Deprecated
	public static String makeChargeUrl(String moduleName, boolean isSecure) {
		return makeUrl(moduleName, true, isSecure);
	}

	private static String getHost(boolean isBill, boolean isSecure) {
		CommonServiceLocator locator = CommonServiceLocator.getInstance();
		if (isBill) {
			// Falls back to the RPC host of the same kind, secure or plain, when the version info
			// gave no bill host.
			String host = isSecure ? locator.billSslHost : locator.billHost;
			if (host != null && host.length() > 0) {
				return host;
			}
		}
		return isSecure ? Variables.RPC_SSLHOST : Variables.RPC_HOST;
	}

	/**
	 * Posts the parameters form-encoded.
	 */
	public static String postData(String url, Map<String, String> param) {
		// The body is a query string in UTF-8; for example, a="x y" is sent as "a=x+y".
		return post(url, "application/x-www-form-urlencoded; charset=UTF-8", makeQuery(param).getBytes(UTF8));
	}

	/**
	 * Same as postData: the URL's scheme decides between HTTPS and HTTP (HttpURLConnection takes
	 * the one the URL names). A URL without a scheme of its own is sent with http://.
	 */
	public static String postSSLData(String url, Map<String, String> param) {
		return postData(url, param);
	}

	public static String postMultipartData(String url, byte[] data, String requestParam, Map<String, String> param) {
		return postMultipartData(url, data, requestParam, requestParam, param);
	}

	public static String postMultipartData(String url, byte[] data, String requestParam, String filename, Map<String, String> param) {
		return postMultipartData(url, data, requestParam, filename, "application/octet-stream", "UTF-8", param);
	}

	/**
	 * multipart/form-data: the parameters as text parts in charset, then data as the file part
	 * requestName with the file name requestFileName and the type mimeType.
	 */
	public static String postMultipartData(String url, byte[] data, String requestName, String requestFileName, String mimeType, String charset,
			Map<String, String> param) {
		// A random UUID as the boundary makes a clash with the data unlikely without scanning it.
		String boundary = UUID.randomUUID().toString();
		Charset cs = Charset.forName(charset);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			if (param != null) {
				for (Map.Entry<String, String> e : param.entrySet()) {
					body.write(("--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + CRLF
							+ "Content-Type: text/plain; charset=" + charset + CRLF + CRLF).getBytes(cs));
					// String.valueOf sends a null parameter value as the text "null".
					body.write(String.valueOf(e.getValue()).getBytes(cs));
					body.write(CRLF.getBytes(cs));
				}
			}
			body.write(("--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + requestName + "\"; filename=\""
					+ requestFileName + "\"" + CRLF + "Content-Type: " + mimeType + CRLF + CRLF).getBytes(cs));
			body.write(data);
			// The CRLF ends the file data, and the closing delimiter carries two trailing dashes.
			body.write((CRLF + "--" + boundary + "--" + CRLF).getBytes(cs));
		} catch (IOException e) {
			return null;
		}
		return post(url, "multipart/form-data; boundary=" + boundary, body.toByteArray());
	}

	/**
	 * Multipart body made by the caller: head, body, tail and end are sent one after the other, the
	 * boundary being the first line of head without its leading "--"; the parameters go in the
	 * query string.
	 */
	public static String postMultipartDataNew(String url, byte[] head, byte[] body, byte[] tail, byte[] end, Map<String, String> param) {
		// Only the first line of head is read. A head starting "--abc\r\n" gives boundary "abc",
		// and a first line without "--" is used whole.
		String first = new String(head, UTF8).split(CRLF, 2)[0];
		String boundary = first.startsWith("--") ? first.substring(2) : first;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] b : new byte[][] { head, body, tail, end }) {
			if (b != null) {
				out.write(b, 0, b.length);
			}
		}
		String query = makeQuery(param);
		// Joins with & when url already has a query and with ? otherwise; an empty parameter map
		// leaves url unchanged.
		String target = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
		return post(target, "multipart/form-data; boundary=" + boundary, out.toByteArray());
	}

	/**
	 * Uploads a log file as the multipart part "file".
	 *
	 * @return the server's answer (the uploaded file's URL), or "" when the upload failed
	 */
	public static String postS3FileLogData(String url, String fileName, byte[] data) {
		String result = postMultipartData(url, data, "file", fileName, "application/zip", "UTF-8", null);
		// Surrounding whitespace is trimmed, and a failed post's null becomes "" so callers need
		// no null check.
		return result == null ? "" : result.trim();
	}

	private static String makeQuery(Map<String, String> param) {
		StringBuilder sb = new StringBuilder();
		if (param != null) {
			try {
				for (Map.Entry<String, String> e : param.entrySet()) {
					// & goes before every pair but the first, so there is no trailing separator.
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			} catch (IOException e) {
				// UTF-8 is always supported
			}
		}
		return sb.toString();
	}

	/**
	 * Timeouts are the director's network timeout.
	 */
	static String post(String url, String contentType, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = send(url, "POST", contentType, body);

			int status = conn.getResponseCode();
			// Any status other than 200, including other 2xx codes such as 201 or 204, gives null.
			if (status != HttpURLConnection.HTTP_OK) {
				DebugManager.printLog(tag, "HTTP " + status + " : " + url);
				return null;
			}
			return readAll(conn.getInputStream());
		} catch (Exception e) {
			DebugManager.printLog(tag, "request failed : " + url + " " + e);
			return null;
		} finally {
			// Runs on every path (success, non-200 or exception), and only after readAll has taken
			// the whole body.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Sends body to url (with http:// where it has no scheme of its own) with the director's network
	 * timeout as both timeouts; the caller reads the answer and disconnects.
	 */
	public static HttpURLConnection send(String url, String method, String contentType, byte[] body) throws IOException {
		if (!url.contains("://")) {
			url = "http://" + url;
		}
		// The director's millisecond timeout is cast to int, and both the connect and each read
		// may wait that long.
		int timeout = (int) PocketColonyDirector.getInstance().getNetworkTimeoutMS();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setDoOutput(true);
		conn.setRequestMethod(method);
		conn.setRequestProperty("Content-Type", contentType);
		String ua = CommonServiceLocator.getInstance().getUserAgent();
		if (ua != null) {
			conn.setRequestProperty("User-Agent", ua);
		}
		// Fixed-length streaming sends body.length as the Content-Length and streams the body
		// without chunking.
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		return conn;
	}

	static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		// Reads 8 KB at a time until read returns -1. The whole body is decoded as UTF-8 only at
		// the end, so a multi-byte character split across two reads still comes out whole.
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		in.close();
		return new String(buf.toByteArray(), UTF8);
	}
}
