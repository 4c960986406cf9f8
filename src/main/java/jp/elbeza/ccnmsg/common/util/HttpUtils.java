/*
 * Builds RPC URLs from the CmsgVariables hosts and performs GET, form POST and multipart POST
 * requests. Every request opens its connection through open(), which sets the timeouts, turns off
 * caches and adds the app's User-Agent. Request bodies are built fully in memory first so that a
 * fixed Content-Length can be sent. Responses are read whole by readBody. Any exception, including
 * an error status, is logged through DebugManager and turns into null, and the connection is
 * disconnected in every case.
 */
package jp.elbeza.ccnmsg.common.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.ccnmsg.base.CmsgVariables;
import jp.elbeza.ccnmsg.common.DebugManager;
import jp.elbeza.ccnmsg.common.service.RpcThread.MultipartType;

/**
 * HTTP calls of the messenger over HttpURLConnection. Every call returns the response body as a
 * UTF-8 string, or null when the request fails or the server answers with an error status.
 */
public class HttpUtils
{
	/**
	 * Applied separately to connecting and to each read, so a slow answer can take longer than 30
	 * seconds in total.
	 */
	private static final int TIMEOUT_MS = 30 * 1000;
	/**
	 * Ends every multipart header line and every part; two in a row end a part's headers.
	 */
	private static final String CRLF = "\r\n";
	/** form field of multipart uploads; every thread stores the data under PARAM_IMAGES = "images" */
	private static final String MULTIPART_FIELD = "images";

	/**
	 * URL of an RPC module: the billing host when billing, else RPC_SSLHOST when secure, else
	 * RPC_HOST, followed by the module path. The hosts are host[:port] without a scheme; the URL is
	 * built with http:// for the secure ones too, as the server this build talks to is a plain HTTP
	 * server (as the game's HttpUtils does). Example: module "/rpc/user/unregister" with
	 * RPC_SSLHOST "localhost:18080" gives "http://localhost:18080/rpc/user/unregister".
	 */
	public static String makeUrl(String moduleName, boolean billing, boolean secure) {
		String host;
		// The billing host wins over secure; secure only chooses between the two RPC hosts.
		if (billing) {
			host = CmsgVariables.RPC_HOST_BILLING;
		} else {
			host = secure ? CmsgVariables.RPC_SSLHOST : CmsgVariables.RPC_HOST;
		}
		return "http://" + host + moduleName;
	}

	/**
	 * URL of a module on the billing charge host (http://, as makeUrl).
	 */
	public static String makeChargeUrl(String moduleName, boolean secure) {
		return "http://" + CmsgVariables.RPC_HOST_BILLING_CHARGE + moduleName;
	}

	/**
	 * Plain GET; gives the body of a 2xx answer, or null after logging.
	 */
	public static String getData(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setRequestMethod("GET");
			return readBody(conn);
		} catch (Exception e) {
			DebugManager.logd("getData failed : " + url + " " + e);
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * Form post (application/x-www-form-urlencoded, UTF-8). A null value is sent as an empty one.
	 */
	public static String postData(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			// The body is encoded before the connection is opened, because
			// setFixedLengthStreamingMode needs its exact byte length.
			byte[] body = encodeForm(params).getBytes(StandardCharsets.UTF_8);
			conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The length sent must equal the bytes written; writing a different count makes the
			// stream throw.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			// The output must be closed before readBody, which sends the request and waits for the
			// answer.
			out.close();
			return readBody(conn);
		} catch (Exception e) {
			DebugManager.logd("postData failed : " + url + " " + e);
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * The same post; HttpURLConnection takes TLS from the URL's scheme.
	 */
	public static String postSSLData(String url, Map<String, String> params) {
		return postData(url, params);
	}

	/**
	 * Multipart post of a file under the form field fileParamName, with params as text fields.
	 */
	public static String postFileData(String url, File file, String fileParamName, Map<String, String> params) {
		try {
			// The whole file is read into memory before sending; a missing or unreadable file is
			// logged and gives null without opening any connection.
			return postMultipart(url, params, fileParamName, file.getName(), "application/octet-stream", readFile(file));
		} catch (Exception e) {
			DebugManager.logd("postFileData failed : " + url + " " + e);
			return null;
		}
	}

	/**
	 * Multipart post of image or movie bytes under the form field "images" with the given file
	 * name ("image.jpg" or "movie.mp4" when empty), with params as text fields.
	 */
	public static String postMultipartData(String url, MultipartType type, byte[] data, String fileName, Map<String, String> params) {
		// Any type other than MOVIE is sent as a JPEG image.
		boolean movie = type == MultipartType.MOVIE;
		if (fileName == null || fileName.length() == 0) {
			fileName = movie ? "movie.mp4" : "image.jpg";
		}
		return postMultipart(url, params, MULTIPART_FIELD, fileName, movie ? "video/mp4" : "image/jpeg", data);
	}

	private static String postMultipart(String url, Map<String, String> params, String fieldName, String fileName,
			String contentType, byte[] data) {
		HttpURLConnection conn = null;
		try {
			// A random boundary per request, "----cmsg" followed by 32 hex digits, keeps the
			// delimiter from occurring in the data.
			String boundary = "----cmsg" + UUID.randomUUID().toString().replace("-", "");
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Text fields come first, one part each, with a null value sent as an empty part.
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					String value = e.getValue() == null ? "" : e.getValue();
					write(body, "--" + boundary + CRLF);
					write(body, "Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + CRLF);
					write(body, "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF);
					write(body, value + CRLF);
				}
			}
			// With null data no file part is written, so the request carries the text fields only.
			if (data != null) {
				write(body, "--" + boundary + CRLF);
				write(body, "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + CRLF);
				write(body, "Content-Type: " + contentType + CRLF + CRLF);
				body.write(data);
				write(body, CRLF);
			}
			// The closing delimiter carries a trailing "--" to end the multipart body.
			write(body, "--" + boundary + "--" + CRLF);

			// The whole body is held in memory, so its exact length is known for fixed-length
			// streaming.
			byte[] bytes = body.toByteArray();
			conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			return readBody(conn);
		} catch (Exception e) {
			DebugManager.logd("postMultipart failed : " + url + " " + e);
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		conn.setUseCaches(false);
		String userAgent = CmsgServiceLocator.getInstance().getUserAgent();
		// An empty or null agent leaves the platform's default User-Agent in place.
		if (userAgent != null && userAgent.length() > 0) {
			conn.setRequestProperty("User-Agent", userAgent);
		}
		return conn;
	}

	/**
	 * Builds key=value pairs in the map's iteration order, for example {"a":"x y","b":null} gives
	 * "a=x+y&b=", since URLEncoder turns a space into "+".
	 */
	private static String encodeForm(Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// "&" goes only between pairs, so an empty or null map gives "".
				if (sb.length() > 0) sb.append('&');
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
				sb.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	/** body of a 2xx answer; an error status throws IOException from getInputStream */
	private static String readBody(HttpURLConnection conn) throws Exception {
		InputStream in = conn.getInputStream();
		try {
			return new String(readAll(in), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	private static byte[] readFile(File file) throws Exception {
		InputStream in = new FileInputStream(file);
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Reads 8192-byte chunks until read returns no bytes and gives everything as one array.
	 */
	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String s) throws Exception {
		// UTF-8, so non-ASCII field names, file names and values in part headers go out as UTF-8
		// bytes.
		out.write(s.getBytes(StandardCharsets.UTF_8));
	}
}
