// Stand-in for the web hosts the app reaches (upload host, translation pages, public address check).
package hosts;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the web hosts the app reaches over HTTP, which can't be had here: the upload host
 * (share.ShareHelper), the translation pages (q/translation/Translator) and the public address
 * check (NetworkUtils.fetchPublicIp). The app is pointed at it by the WEBHOST_KEY setting; its
 * HttpClient then asks for WEBHOST/host/path, so each real host is the first path segment here.
 * POST /upload?name=N stores the body in memory and answers with the address that serves it back;
 * the translation paths answer in the form Translator parses, translating word by word from a
 * small English, Spanish and French table (other words stay as they are); /checkip.amazonaws.com
 * answers with the caller's address. One request per connection. Start:
 * {@code java stubs/hosts/hosts/WebServices.java [port]} (default 8089, 0 = any free port), or
 * {@link #start(int)} in a test.
 */
public class WebServices implements Closeable {

	/** The session id the Yandex page gives; the app sends each part reversed, then "-0-0". */
	private static final String SID = "1a2b3c4d.5e6f7a8b.9c0d1e2f";

	/** One row per word: English, Spanish, French. */
	private static final String[][] WORDS = {
		{ "hello", "hola", "bonjour" }, { "friend", "amigo", "ami" }, { "good", "bueno", "bon" },
		{ "morning", "mañana", "matin" }, { "night", "noche", "nuit" }, { "day", "día", "jour" },
		{ "my", "mi", "mon" }, { "the", "el", "le" }, { "cat", "gato", "chat" }, { "dog", "perro", "chien" },
		{ "house", "casa", "maison" }, { "i", "yo", "je" }, { "you", "tú", "tu" }, { "we", "nosotros", "nous" },
		{ "love", "amo", "aime" }, { "thanks", "gracias", "merci" }, { "yes", "sí", "oui" }, { "no", "no", "non" },
		{ "and", "y", "et" }, { "is", "es", "est" }, { "water", "agua", "eau" }, { "how", "cómo", "comment" },
		{ "where", "dónde", "où" }, { "what", "qué", "quoi" }, { "happy", "feliz", "heureux" },
		{ "big", "grande", "grand" }, { "small", "pequeño", "petit" }, { "red", "rojo", "rouge" },
		{ "blue", "azul", "bleu" }, { "green", "verde", "vert" }, { "black", "negro", "noir" },
		{ "white", "blanco", "blanc" }, { "bread", "pan", "pain" }, { "wine", "vino", "vin" },
		{ "book", "libro", "livre" }, { "city", "ciudad", "ville" }, { "time", "tiempo", "temps" },
		{ "eat", "comer", "manger" }, { "drink", "beber", "boire" }, { "very", "muy", "très" },
	};
	private static final String[] LANGUAGES = { "en", "es", "fr" };

	private static final Pattern WORD = Pattern.compile("\\p{L}+");

	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final AtomicInteger fileCount = new AtomicInteger();
	private final ServerSocket serverSocket;
	private final Thread acceptThread;

	private WebServices(int port) throws IOException {
		serverSocket = new ServerSocket(port);
		acceptThread = startDaemon(this::acceptLoop);
	}

	/** Starts listening on the port (0 = any free port) and returns the running server. */
	public static WebServices start(int port) throws IOException {
		return new WebServices(port);
	}

	public static void main(String[] args) throws Exception {
		WebServices server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("WebServices (web hosts stand-in) listening on 0.0.0.0:" + server.getPort()
				+ "; set WEBHOST_KEY to http://<this host>:" + server.getPort());
		server.acceptThread.join();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	@Override
	public void close() {
		try {
			serverSocket.close();
		} catch (IOException ignored) {
		}
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				startDaemon(() -> serve(socket));
			} catch (IOException closed) {
			}
		}
	}

	/** Reads one request (line, headers, a body of Content-Length bytes) and answers it. */
	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			String[] requestLine = readLine(in).split(" ");
			Map<String, String> headers = new HashMap<>();
			for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
				int colon = line.indexOf(':');
				headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
			}
			byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
			new DataInputStream(in).readFully(body);
			String target = requestLine[1];
			int question = target.indexOf('?');
			String path = question < 0 ? target : target.substring(0, question);
			Map<String, String> query = parseQuery(question < 0 ? "" : target.substring(question + 1));
			String host = headers.getOrDefault("host", "127.0.0.1:" + getPort());
			answer(s.getOutputStream(), requestLine[0], path, query, body, host, s.getInetAddress().getHostAddress());
		} catch (Exception ignored) {
		}
	}

	private void answer(OutputStream out, String method, String path, Map<String, String> query, byte[] body,
			String host, String caller) throws IOException {
		String text = query.getOrDefault("q", query.getOrDefault("text", ""));
		if (method.equals("POST") && path.equals("/upload")) {
			String id = Integer.toString(fileCount.incrementAndGet());
			files.put(id, body);
			String name = URLEncoder.encode(query.getOrDefault("name", "file"), "UTF-8");
			respond(out, 200, "text/plain", "http://" + host + "/files/" + id + "/" + name);
		} else if (path.startsWith("/files/") && files.containsKey(path.split("/")[2])) {
			respond(out, 200, "application/octet-stream", files.get(path.split("/")[2]));
		} else if (path.equals("/checkip.amazonaws.com") || path.equals("/checkip.amazonaws.com/")) {
			respond(out, 200, "text/plain", caller + "\n");
		} else if (path.equals("/www.apertium.org/apy/translate")) {
			String[] pair = query.getOrDefault("langpair", "").split("\\|");
			if (pair.length != 2 || language(pair[0]) < 0 || language(pair[1]) < 0) {
				respond(out, 400, "application/json", "{\"status\": \"error\", \"code\": 400, \"message\": \"Bad Request\", "
						+ "\"explanation\": \"That pair is not installed\"}");
			} else {
				respond(out, 200, "application/json", "{\"responseData\": {\"translatedText\": \""
						+ json(translate(text, pair[0], pair[1])) + "\"}, \"responseDetails\": null, \"responseStatus\": 200}");
			}
		} else if (path.equals("/translate.yandex.com") || path.equals("/translate.yandex.com/")) {
			respond(out, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><script>var config = {\n"
					+ "    SID: '" + SID + "',\n    lang: 'en'\n};</script></head><body></body></html>");
		} else if (path.equals("/translate.yandex.net/api/v1/tr.json/translate")) {
			String[] sessionParts = SID.split("\\.");
			String id = reverse(sessionParts[0]) + "." + reverse(sessionParts[1]) + "." + reverse(sessionParts[2]) + "-0-0";
			String[] pair = query.getOrDefault("lang", "").split("-");
			if (!id.equals(query.get("id")) || pair.length != 2) {
				respond(out, 403, "application/json", "{\"code\":403,\"message\":\"Invalid session or language\"}");
			} else {
				respond(out, 200, "application/json", "{\"code\":200,\"lang\":\"" + json(query.get("lang"))
						+ "\",\"text\":[\"" + json(translate(text, pair[0], pair[1])) + "\"]}");
			}
		} else if (path.equals("/translate.google.com/m")) {
			respond(out, 200, "text/html; charset=utf-8", "<html><body><div class=\"result-container\">"
					+ "<div dir=\"ltr\" class=\"t0\">" + html(translate(text, query.getOrDefault("sl", "auto"),
							query.getOrDefault("tl", "en"))) + "</div></div></body></html>");
		} else {
			// Among others the script path: no script has the code's id, so it is not found.
			respond(out, 404, "text/html; charset=utf-8", "<html><body>Sorry, unable to open the file at this time.</body></html>");
		}
	}

	/** Word by word from the table; unknown words and languages leave a word as it is. */
	static String translate(String text, String from, String to) {
		int source = language(from);
		int target = language(to);
		Matcher matcher = WORD.matcher(text);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String word = matcher.group();
			String translated = word;
			for (String[] row : WORDS) {
				if (source >= 0 && target >= 0 && row[source].equals(word.toLowerCase(Locale.ROOT))) {
					translated = row[target];
					if (Character.isUpperCase(word.charAt(0))) {
						translated = Character.toUpperCase(translated.charAt(0)) + translated.substring(1);
					}
					break;
				}
			}
			matcher.appendReplacement(result, Matcher.quoteReplacement(translated));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	private static int language(String code) {
		for (int i = 0; i < LANGUAGES.length; i++) {
			if (LANGUAGES[i].equals(code)) {
				return i;
			}
		}
		return -1;
	}

	private static Map<String, String> parseQuery(String query) throws IOException {
		Map<String, String> values = new HashMap<>();
		for (String parameter : query.split("&")) {
			int equals = parameter.indexOf('=');
			if (equals > 0) {
				values.put(parameter.substring(0, equals), URLDecoder.decode(parameter.substring(equals + 1), "UTF-8"));
			}
		}
		return values;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) >= 0 && b != '\n') {
			if (b != '\r') {
				line.write(b);
			}
		}
		return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private static void respond(OutputStream out, int status, String type, String body) throws IOException {
		respond(out, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
		String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
				+ "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	private static String json(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	private static String reverse(String text) {
		return new StringBuilder(text).reverse().toString();
	}

	private static Thread startDaemon(Runnable runnable) {
		Thread thread = new Thread(runnable, "WebServices");
		thread.setDaemon(true);
		thread.start();
		return thread;
	}
}
