// Stand-in for the game's update server and its licence (full-version) server, which can't be had
// here: plain JDK HTTP on 127.0.0.1. It serves one folder of APKs of one version, answers the update
// check with that folder's URL when the asking version is older and else with an empty line, logs the
// exit notice, and answers every licence check "0" (not the full version).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class UpdateLicenceServer {

	public static final int PORT = 18765;

	private final File mApkDir;
	private final String mVersion;
	private HttpServer mServer;

	public UpdateLicenceServer(File apkDir, String version) {
		mApkDir = apkDir;
		mVersion = version;
	}

	public void start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		mServer.createContext("/update", this::update);
		mServer.createContext("/apks/", this::apk);
		mServer.createContext("/fullversion", exchange -> answer(exchange, "0"));
		mServer.start();
		System.out.println("stub server: serving " + mApkDir + " as version " + mVersion + " on port " + PORT);
	}

	public void stop() {
		mServer.stop(0);
	}

	private void update(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		if ("exit".equals(query.get("action"))) {
			System.out.println("stub server: exit notice from " + query.get("game") + " " + query.get("version"));
			answer(exchange, "");
		} else if (compareVersions(query.get("version"), mVersion) < 0) {
			answer(exchange, "http://127.0.0.1:" + PORT + "/apks/");
		} else {
			answer(exchange, "\n");
		}
	}

	private void apk(HttpExchange exchange) throws IOException {
		File file = new File(mApkDir, exchange.getRequestURI().getPath().substring("/apks/".length()));
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, file.length());
		try (OutputStream body = exchange.getResponseBody()) {
			Files.copy(file.toPath(), body);
		}
	}

	/** Compares dotted versions part by part as numbers; a missing part counts as 0. */
	static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int x = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
			int y = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
			if (x != y) {
				return Integer.compare(x, y);
			}
		}
		return 0;
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private static void answer(HttpExchange exchange, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Runs on its own: java -cp target/classes stubserver.UpdateLicenceServer APK_FOLDER VERSION */
	public static void main(String[] args) throws IOException {
		new UpdateLicenceServer(new File(args[0]).getAbsoluteFile(), args[1]).start();
	}
}
