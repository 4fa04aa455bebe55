// Stand-in for the outside definition servers (defservers.example, lexicon.example,
// mirror-*.example, dict-*.example), which cannot be reached here: an HTTP server on port 80 that
// answers from words.txt beside this file, in the answer formats the definition package parses.
// The hosts file beside it points those names at this machine (-Djdk.net.hosts.file in pom.xml).
// By hand: java stubs/com/example/definitions/DefinitionServer.java (as root, from the project root).
package com.example.definitions;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class DefinitionServer {
	private static final String WORDS = "stubs/com/example/definitions/words.txt";

	private final HttpServer server;
	// "en:CAT" -> definition
	private final Map<String, String> definitions = new HashMap<String, String>();

	private DefinitionServer(HttpServer server) throws IOException {
		this.server = server;
		for (String line : Files.readAllLines(Paths.get(WORDS), StandardCharsets.UTF_8)) {
			String[] fields = line.split(" ", 3);
			if (!line.startsWith("#") && fields.length == 3) definitions.put(fields[0] + ":" + fields[1], fields[2]);
		}
		server.createContext("/", this::answer);
		server.start();
	}

	/** Starts the server; while another one holds port 80 (a build beside this one), waits up to a minute. */
	public static DefinitionServer start() throws IOException {
		for (int attempt = 0; ; attempt++) {
			try {
				return new DefinitionServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0));
			} catch (BindException e) {
				if (attempt == 300) throw e;
				try {
					Thread.sleep(200);
				} catch (InterruptedException interrupted) {
					throw new IOException(interrupted);
				}
			}
		}
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * /classic-words/def_servers_LANG: the JSON list of servers for a language.
	 * .../getDef.php?l=LANG&w=WORD: "WORD definition" (en, fr), "word;WORD;definition" (others),
	 * 404 for a word it does not know.
	 */
	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
		}
		String body = null;
		if (path.startsWith("/classic-words/def_servers_")) {
			String language = path.substring("/classic-words/def_servers_".length());
			boolean uppercase = language.equals("en") || language.equals("fr");
			body = "[\"http://" + (uppercase ? "lexicon" : "dict-one") + ".example/getDef.php"
					+ (language.equals("de") ? "" : "?l=" + language + "&w=%s") + "\"]";
		} else if (path.endsWith("/getDef.php") && query.containsKey("w")) {
			String language = query.containsKey("l") ? query.get("l") : "";
			String word = query.get("w").toUpperCase();
			String definition = definitions.get(language + ":" + word);
			if (definition != null) {
				body = (language.equals("en") || language.equals("fr")) ? word + " " + definition
						: word.toLowerCase() + ";" + word + ";" + definition;
			}
		}
		byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Definition server on port 80: stop it with Ctrl-C");
	}
}
