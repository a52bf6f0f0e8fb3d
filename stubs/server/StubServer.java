// A stand-in for the content CDN and the stats server: serves stubs/server/content under /cdn/ and records stats uploads.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class StubServer {
	public static final int PORT = 8765;
	public static final Path CONTENT = Path.of("stubs", "server", "content");
	public static final List<String> events = Collections.synchronizedList(new ArrayList<>());

	private static HttpServer server;
	private static ExecutorService executor;

	public static synchronized void start() throws IOException {
		if (server != null) return;
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		s.createContext("/cdn/", StubServer::cdn);
		s.createContext("/stats", StubServer::stats);
		executor = Executors.newCachedThreadPool();
		s.setExecutor(executor);
		s.start();
		server = s;
	}

	public static synchronized void stop() {
		if (server == null) return;
		server.stop(0);
		executor.shutdown();
		server = null;
		executor = null;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("StubServer on http://localhost:" + PORT);
	}

	static void cdn(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/cdn/".length());
		Path file = CONTENT.resolve(name);
		if (name.isEmpty() || name.contains("..") || !Files.isRegularFile(file)) {
			send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = "application/octet-stream";
		if (name.endsWith(".js")) type = "application/json";
		else if (name.endsWith(".jpg")) type = "image/jpeg";
		send(ex, 200, type, Files.readAllBytes(file));
	}

	static void stats(HttpExchange ex) throws IOException {
		List<String> got = new ArrayList<>();
		try {
			String data = null;
			String query = ex.getRequestURI().getRawQuery();
			for (String param : (query == null ? "" : query).split("&")) {
				if (param.startsWith("data=")) data = param.substring(5);
			}
			if (data == null) throw new IllegalArgumentException("no data");
			data = URLDecoder.decode(data, StandardCharsets.UTF_8);
			byte[] gz = Base64.getMimeDecoder().decode(data);
			String text;
			try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gz))) {
				text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			for (String line : text.split("\n")) {
				if (!line.isEmpty()) got.add(line);
			}
		} catch (Exception e) {
			send(ex, 400, "text/plain", ("Bad payload: " + e).getBytes(StandardCharsets.UTF_8));
			return;
		}
		for (String line : got) {
			events.add(line);
			System.out.println("stats event: " + line);
		}
		send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
