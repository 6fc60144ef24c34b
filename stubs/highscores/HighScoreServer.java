/*
 * Stand-in for the game's high-score server, for runs and tests on this machine: a small HTTP
 * server on localhost with only the two queries the game sends.
 *   ?gid=17&a=p&s=...  a submission, "name;score;country;player" encrypted by Crypto and URL-encoded
 *   ?gid=17&a=ls       the lowest of the ten best scores, or 1 while fewer than ten are stored
 * Run it alone with the port of the high_scores_url setting as its argument.
 */
package highscores;

import com.cyvirix.rockblaster.Crypto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HighScoreServer {
	private static final int TABLE_SIZE = 10;

	private final HttpServer server;
	private final List<Integer> scores = new ArrayList<Integer>();

	public HighScoreServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		int status = 404;
		String body = "unknown query";
		if ("17".equals(query.get("gid")) && "ls".equals(query.get("a"))) {
			status = 200;
			body = String.valueOf(lowest());
		} else if ("17".equals(query.get("gid")) && "p".equals(query.get("a")) && query.containsKey("s")) {
			try {
				submit(new Crypto().decryptString(query.get("s")));
				status = 200;
				body = "ok";
			} catch (RuntimeException | LinkageError e) {
				// LinkageError: run alone, Crypto's android.util.Log has no native side to log with
				status = 400;
				body = "bad submission";
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	// Keeps the ten best scores, best first
	private synchronized void submit(String plain) {
		String[] fields = plain.split(";");
		int score = Integer.parseInt(fields[1]);
		int at = 0;
		while (at < scores.size() && scores.get(at) >= score) {
			at++;
		}
		scores.add(at, score);
		if (scores.size() > TABLE_SIZE) {
			scores.remove(TABLE_SIZE);
		}
	}

	private synchronized int lowest() {
		return scores.size() < TABLE_SIZE ? 1 : scores.get(TABLE_SIZE - 1);
	}

	public static void main(String[] args) throws IOException {
		new HighScoreServer(Integer.parseInt(args[0])).start();
	}
}
