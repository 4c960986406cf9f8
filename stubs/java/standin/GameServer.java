/*
 * Binds an HttpServer to the loopback address and sends every path to handle, which reads the
 * whole body and appends the log line before doing anything else. It then writes a PUT body to
 * disk or serves a matching file. Both routes go through inside, which resolves the path against
 * the absolute, normalized data folder and rejects anything outside it or equal to it. So a
 * request with ../ that escapes the folder gets 404, and a PUT there is not stored; since file()
 * then fails too, it also answers 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/**
 * Stands in for the game's servers (RPC, the messenger's paths, uploads, image URLs): a plain HTTP server on
 * 127.0.0.1 that answers from files written by whoever runs it, and computes nothing itself.
 *
 * Rule: a PUT to /a/b/c keeps its body as the file <data>/a/b/c (making the folders) and answers 200, as S3 keeps
 * an upload. Any other request for /a/b/c (query ignored) answers the file <data>/a/b/c, else <data>/a/b/c.json,
 * with status 200 (e.g. POST /rpc/planet/home answers <data>/rpc/planet/home.json); when neither exists it
 * answers 404 with an empty body, which the code reads as a failure. Each request is appended to
 * <data>/requests.log as one line "METHOD URI BODY" (line breaks in the body written as \n; a body that is not
 * text, e.g. a multipart upload, written as "[N bytes]").
 *
 * Run: java standin.GameServer [port [data folder]], or the system properties pocketcolony.server.port (default
 * 18080) and pocketcolony.server.data (default "server-data"); from tests start(port, dir) and stop(). The app
 * reaches it through the system property pocketcolony.host (default "localhost:18080").
 */
public final class GameServer {

	private final HttpServer server;
	private final Path dir;

	private GameServer(HttpServer server, Path dir) {
		this.server = server;
		this.dir = dir;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("pocketcolony.server.port", 18080);
		String data = args.length > 1 ? args[1] : System.getProperty("pocketcolony.server.data", "server-data");
		GameServer s = start(port, new File(data));
		System.out.println("game server stand-in on 127.0.0.1:" + s.port() + ", data " + s.dir);
	}

	/** Port 0 takes a free port; port() tells which. */
	public static GameServer start(int port, File dir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		final GameServer s = new GameServer(server, dir.toPath().toAbsolutePath().normalize());
		Files.createDirectories(s.dir);
		server.createContext("/", s::handle);
		server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange x) throws IOException {
		byte[] body = x.getRequestBody().readAllBytes();
		log(x.getRequestMethod() + " " + x.getRequestURI() + " " + bodyText(x.getRequestHeaders().getFirst("Content-Type"), body));
		Path kept = x.getRequestMethod().equals("PUT") ? inside(x.getRequestURI().getPath()) : null;
		if (kept != null) {
			Files.createDirectories(kept.getParent());
			Files.write(kept, body);
			x.sendResponseHeaders(200, -1);
			x.close();
			return;
		}
		Path file = file(x.getRequestURI().getPath());
		if (file == null) {
			x.sendResponseHeaders(404, -1);
			x.close();
			return;
		}
		byte[] reply = Files.readAllBytes(file);
		String name = file.getFileName().toString();
		String type = name.endsWith(".json") ? "application/json; charset=UTF-8" : URLConnection.guessContentTypeFromName(name);
		x.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
		x.sendResponseHeaders(200, reply.length > 0 ? reply.length : -1);
		try (OutputStream out = x.getResponseBody()) {
			out.write(reply);
		}
	}

	/** <data>/path, else <data>/path.json; null when neither is a file inside the data folder. */
	private Path file(String path) {
		Path p = inside(path);
		if (p == null) {
			return null;
		}
		if (Files.isRegularFile(p)) {
			return p;
		}
		Path json = p.resolveSibling(p.getFileName() + ".json");
		return Files.isRegularFile(json) ? json : null;
	}

	/** <data>/path; null when it is not inside the data folder. */
	private Path inside(String path) {
		Path p = dir.resolve(path.replaceFirst("^/+", "")).normalize();
		return p.startsWith(dir) && !p.equals(dir) ? p : null;
	}

	private static String bodyText(String type, byte[] body) {
		if (type != null && !type.startsWith("text/") && !type.startsWith("application/json")
				&& !type.startsWith("application/x-www-form-urlencoded")) {
			return "[" + body.length + " bytes]";
		}
		return new String(body, StandardCharsets.UTF_8).replace("\r", "\\r").replace("\n", "\\n");
	}

	private synchronized void log(String line) throws IOException {
		Files.write(dir.resolve("requests.log"), (line + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}
}
