// Stand-in for the directory (main) server, which can't be had: accounts, login, search and contacts in memory.
package hosts;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the main (directory) server, which can't be had, written from the app's own protocol
 * code: it reads the lines message/request/* builds (U+30C4 code U+2069 payload U+001A, then the
 * request's fields) and writes the lines message/response/* parses (U+30C4 code U+2069 status
 * U+001A payload), one UTF-8 line each way, several per connection. Status 13 is success, the
 * others are its own. Accounts live in memory while it runs. Start:
 * {@code java stubs/hosts/hosts/MainServer.java [port]} (default 1234, 0 = any free port), or
 * {@link #start(int)} in a test.
 */
public class MainServer {

	public static final int OK = 13;
	public static final int EXISTS = 14;
	public static final int UNKNOWN_USER = 15;
	public static final int WRONG_PASSWORD = 16;
	public static final int BAD_REQUEST = 17;

	/** RequestStatus codes of a contact in a user's list. */
	private static final int PENDING = 1, ACCEPTED = 2;

	private static final String MARK = "\u30c4";
	private static final String SEPARATOR = "\u2069";
	private static final String END = "\u001a";
	private static final String ITEM = "\u001c";
	private static final String FIELD = "\u001d";

	/** One account: id (the number), password, nickname, last address and time, contacts. */
	private static class Account {
		String id;
		String password;
		String nickname;
		String address = "";
		long time = System.currentTimeMillis();
		Map<String, Integer> contacts = new LinkedHashMap<>();
	}

	private final Map<String, Account> accounts = new HashMap<>();
	/** Logged-in user id -> the socket the user logged in on. */
	private final Map<String, Socket> online = new HashMap<>();
	private final ServerSocket serverSocket;
	private final Thread acceptThread;

	private MainServer(int port) throws IOException {
		serverSocket = new ServerSocket(port);
		acceptThread = startDaemon(this::acceptLoop);
	}

	/** Starts listening on the port (0 = any free port) and returns the running server. */
	public static MainServer start(int port) throws IOException {
		return new MainServer(port);
	}

	public static void main(String[] args) throws Exception {
		MainServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 1234);
		System.out.println("MainServer (directory server stand-in) listening on 0.0.0.0:" + server.getPort());
		server.acceptThread.join();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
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

	private void serve(Socket socket) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			PrintStream writer = new PrintStream(socket.getOutputStream(), false, "UTF-8");
			String line;
			while ((line = reader.readLine()) != null) {
				String reply = answer(line, socket);
				if (reply != null) {
					writer.print(reply + "\n");
					writer.flush();
				}
			}
		} catch (IOException ignored) {
		} finally {
			logout(socket);
			closeQuietly(socket);
		}
	}

	/** Answers one request line; blank or unframed lines get no answer. */
	private synchronized String answer(String line, Socket socket) {
		int separator = line.indexOf(SEPARATOR);
		if (!line.startsWith(MARK) || separator < 0) {
			return null;
		}
		String code = line.substring(MARK.length(), separator);
		String[] frame = line.substring(separator + 1).split(END, 2);
		String payload = frame[0];
		String rest = frame.length > 1 ? frame[1] : "";
		Account account = accounts.get(payload);
		String address = socket.getInetAddress().getHostAddress();
		switch (code) {
			case "sr": {
				// payload = id, then password U+001A nickname U+001D srcId U+001D
				if (account != null) {
					return reply("nar", EXISTS, "");
				}
				String[] fields = rest.split(END, 2);
				account = new Account();
				account.id = payload;
				account.password = fields[0];
				account.nickname = fields.length > 1 ? fields[1].split(FIELD, -1)[0] : "";
				account.address = address;
				accounts.put(payload, account);
				return reply("nar", OK, "");
			}
			case "sv": {
				// payload = id, then password U+001A [s U+001A]
				if (account == null) {
					return reply("src", UNKNOWN_USER, "");
				}
				if (!account.password.equals(rest.split(END, -1)[0])) {
					return reply("src", WRONG_PASSWORD, "");
				}
				account.address = address;
				account.time = System.currentTimeMillis();
				online.put(account.id, socket);
				StringBuilder contacts = new StringBuilder();
				for (Map.Entry<String, Integer> contact : account.contacts.entrySet()) {
					Account other = accounts.get(contact.getKey());
					if (other != null) {
						// ContactsResponse reads number, rawNumber, displayName, time, geo (RequestStatus
						// code); the contact's last known address follows as a sixth field.
						contacts.append(String.join(FIELD, other.id, other.id, other.nickname, String.valueOf(other.time),
								String.valueOf(contact.getValue()), other.address)).append(ITEM);
					}
				}
				return reply("src", OK, contacts + END + profile(account));
			}
			case "sc": {
				// payload = user id, then id U+001D count U+001D text U+001D msg
				String[] fields = rest.split(FIELD, -1);
				String text = (fields.length > 2 ? fields[2] : "").toLowerCase();
				StringBuilder profiles = new StringBuilder();
				for (Account other : accounts.values()) {
					if (other.id.toLowerCase().contains(text) || other.nickname.toLowerCase().contains(text)) {
						profiles.append(profile(other)).append(ITEM);
					}
				}
				return reply("scr", OK, profiles.toString());
			}
			case "gc": {
				// payload = id, then number U+001C number U+001C ...
				StringBuilder contacts = new StringBuilder();
				for (String number : rest.split(ITEM)) {
					Account other = accounts.get(number);
					if (other != null) {
						// GetContactsResponse: number, displayName, time
						contacts.append(String.join(FIELD, other.id, other.nickname, String.valueOf(other.time))).append(ITEM);
					}
				}
				return reply("gcr", OK, contacts.toString());
			}
			case "si":
			case "sa":
			case "sac":
			case "sbc": {
				// payload = user id, then the contact's id (no end marker)
				Account other = accounts.get(rest);
				if (account == null || other == null) {
					return reply(code.equals("si") ? "acr" : code, UNKNOWN_USER, "");
				}
				if (code.equals("si")) {
					account.contacts.putIfAbsent(other.id, PENDING);
					return reply("acr", OK, other.id);
				} else if (code.equals("sac")) {
					account.contacts.put(other.id, ACCEPTED);
				} else {
					// remove and block both take the contact off the user's list
					account.contacts.remove(other.id);
				}
				return reply(code, OK, "");
			}
			case "st":
				// logout: sent without a payload, so the connection names the user
				logout(socket);
				return reply(code, OK, "");
			case "ch":
				// is the user id free
				return reply(code, account == null ? OK : EXISTS, "");
			case "up": {
				// payload, then Profile.toString: number U+001D rawNumber U+001D ip U+001D
				String[] fields = rest.split(FIELD, -1);
				Account owner = accounts.get(fields[0]);
				if (owner == null || fields.length < 3) {
					return reply(code, UNKNOWN_USER, "");
				}
				owner.address = fields[2];
				return reply(code, OK, "");
			}
			default:
				return reply(code, BAD_REQUEST, "");
		}
	}

	private synchronized void logout(Socket socket) {
		online.values().removeIf(s -> s == socket);
	}

	/**
	 * Profile's wire form: number, rawNumber, (ignored: the nickname), ip, selected. Selected (shown
	 * as online) is not blank while the user is logged in; a single space keeps the field in a split.
	 */
	private String profile(Account account) {
		return String.join(FIELD, account.id, account.id, account.nickname, account.address,
				online.containsKey(account.id) ? "1" : " ");
	}

	private static Thread startDaemon(Runnable runnable) {
		Thread thread = new Thread(runnable, "MainServer");
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	private static String reply(String code, int status, String payload) {
		return MARK + code + SEPARATOR + status + END + payload;
	}

	private static void closeQuietly(Closeable closeable) {
		try {
			closeable.close();
		} catch (IOException ignored) {
		}
	}
}
