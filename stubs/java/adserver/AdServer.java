/*
 * Stand-in for the 5play ad server (SettingManager.baseUrl), an ad service that can't be had here.
 * It answers the ad library from the data files in stubs/adserver: POST /getads/config with the
 * config, POST /getads/5play with the ad of the posted event (banner or popup), POST /logging by
 * keeping the posted log, and GET /images/<file> with the images the ads name.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer {

	static final String BASE = "/adsservice-0.0.1-SNAPSHOT";
	static final File DATA = new File("stubs/adserver");
	static final Pattern EVENT = Pattern.compile("\"event\"\\s*:\\s*\"(\\w+)\"");
	static final Pattern IMAGE = Pattern.compile(BASE + "/images/([\\w.]+)");

	/** The bodies posted to /logging, oldest first. */
	public static final List<String> logs = new CopyOnWriteArrayList<>();

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(BASE + "/getads/config", exchange -> answer(exchange, "config.json"));
		server.createContext(BASE + "/getads/5play", exchange -> {
			Matcher event = EVENT.matcher(body(exchange));
			answer(exchange, event.find() ? event.group(1) + ".json" : null);
		});
		server.createContext(BASE + "/logging", exchange -> {
			logs.add(body(exchange));
			answer(exchange, "logged.json");
		});
		server.createContext(BASE + "/images/", exchange -> {
			Matcher image = IMAGE.matcher(exchange.getRequestURI().getPath());
			answer(exchange, image.matches() ? image.group(1) : null);
		});
		server.start();
		return server;
	}

	static String body(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Sends the data file of that name, or 404 when there is none. */
	static void answer(HttpExchange exchange, String name) throws IOException {
		File file = new File(DATA, name == null ? "" : name);
		if (name == null || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			byte[] data = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, data.length);
			exchange.getResponseBody().write(data);
		}
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
		start(port);
		System.out.println("ad server stand-in on http://127.0.0.1:" + port + BASE);
	}
}
