/*
 * Stand-in for the provider's web service, which can't be had here. A small HTTP server that
 * answers from stubs/provider-data.txt (accounts and activation codes):
 *   .../beldazo_balance.php?e=LOGIN&p=PASSWORD      balance XML for a known account, 403 otherwise
 *   .../beldazo_fast_dialing.php?e=LOGIN&p=PASSWORD 200 for a known account, 403 otherwise
 *   /activation?protocol=1.0&activation=CODE         the code's configuration, 404 otherwise
 * and 404 for anything else. The app reaches it through the JVM's HTTP proxy setting, so the host
 * names in its URLs are not resolved. Run from the project's root:
 *   java stubs/ProviderServer.java <port> [data file]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProviderServer {
	static final Map<String, String[]> accounts = new HashMap<>();
	static final Map<String, Path> activations = new HashMap<>();

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		Path data = Path.of(args.length > 1 ? args[1] : "stubs/provider-data.txt");
		for (String line : Files.readAllLines(data)) {
			String[] f = line.trim().split("\\s+");
			if (f[0].equals("account"))
				accounts.put(f[1], f);
			else if (f[0].equals("activation"))
				activations.put(f[1], Path.of(f[2]));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ProviderServer::handle);
		server.start();
		System.out.println("Provider stand-in on 127.0.0.1:" + port);
	}

	static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String[] account = accounts.get(query.getOrDefault("e", ""));
		boolean known = account != null && account[2].equals(query.get("p"));
		int code = 404;
		String body = "";
		if (path.endsWith("/beldazo_balance.php")) {
			code = known ? 200 : 403;
			if (known)
				body = "<?xml version=\"1.0\"?>\n<balance><version>1.0</version><amount>" + account[3]
						+ "</amount><currency>" + account[4] + "</currency></balance>";
		} else if (path.endsWith("/beldazo_fast_dialing.php")) {
			code = known ? 200 : 403;
		} else if (path.equals("/activation") && activations.containsKey(query.get("activation"))) {
			code = 200;
			body = Files.readString(activations.get(query.get("activation")));
		}
		System.out.println(code + " " + exchange.getRequestURI());
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static Map<String, String> parseQuery(String query) {
		Map<String, String> values = new HashMap<>();
		if (query != null)
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return values;
	}
}
