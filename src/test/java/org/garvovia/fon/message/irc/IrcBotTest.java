package org.garvovia.fon.message.irc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Vector;

import org.garvovia.fon.TestApp;
import org.garvovia.fon.message.MessageType;
import org.garvovia.fon.message.MultipartSmsMessage;
import org.garvovia.fon.message.PendingMessage;
import org.garvovia.fon.session.UserSession;
import org.garvovia.fon.util.Preferences;
import org.garvovia.fon.util.Preferences.PrefKey;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The IRC transport, against an IRC server played by a socket on this machine. */
@RunWith(RobolectricTestRunner.class)
public class IrcBotTest {

	/**
	 * The bot registers under the user id with a server that rejects an empty nick, once a first
	 * connection that closed before the login failed its send; a bound contact gets its messages
	 * as PRIVMSG lines to its nick, a long one in parts of at most 512 bytes a line, till the nick
	 * is bound to another contact.
	 */
	@Test
	public void messagesGoToTheBoundNickSplitWhenLong() throws Exception {
		final ServerSocket server = new ServerSocket(0);
		final List<String> lines = new Vector<String>();
		Thread irc = new Thread() {
			public void run() {
				try {
					server.accept().close();
				} catch (Exception e) {
					lines.add(e.toString());
				}
				try (Socket client = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
					OutputStream out = client.getOutputStream();
					for (String line = in.readLine(); line != null; line = in.readLine()) {
						if (line.trim().equals("NICK")) {
							out.write(":irc.local 431 * :No nickname given\r\n".getBytes(StandardCharsets.UTF_8));
							break;
						} else if (line.startsWith("USER ")) {
							out.write(":irc.local 001 b9 :Welcome\r\n:irc.local 004 b9 irc.local 1.0\r\n".getBytes(StandardCharsets.UTF_8));
							out.flush();
						} else {
							lines.add(line);
						}
					}
				} catch (Exception e) {
					lines.add(e.toString());
				}
			}
		};
		irc.setDaemon(true);
		irc.start();
		Preferences.putValue(PrefKey.IRCSERVER_KEY, "127.0.0.1:" + server.getLocalPort());
		UserSession.setUserId("b9user4");
		IrcBot.bind(" b9nick ", "b9peer4");

		PendingMessage hello = new PendingMessage("b9user4", "hello", 1L, null);
		assertThrows(IOException.class, () -> IrcBot.sendMessage("b9peer4", hello));
		IrcBot.sendMessage("b9peer4", hello);
		assertTrue(TestApp.waitFor(() -> lines.size() == 2, 5000));
		assertEquals("NICK b9user4", lines.remove(0));
		assertEquals("PRIVMSG b9nick :" + hello, lines.get(0));
		assertTrue(IrcBot.isLinked("b9peer4"));

		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 90; i++) {
			text.append("long text ");
		}
		PendingMessage longMessage = new PendingMessage("b9user4", text.toString(), 1L, null);
		IrcBot.sendMessage("b9peer4", longMessage);
		assertTrue(TestApp.waitFor(() -> lines.size() > 1 && lines.size() == 1 + part(lines.get(1)).getCount(), 5000));
		StringBuilder joined = new StringBuilder();
		for (String line : lines.subList(1, lines.size())) {
			assertTrue(line, line.startsWith("PRIVMSG b9nick :"));
			assertTrue(line, line.getBytes(StandardCharsets.UTF_8).length + 2 <= 512);
			joined.append(part(line).getChunk());
		}
		assertEquals(longMessage.toString(), joined.toString());
		IrcBot.bind("b9nick", "b9peer5");
		assertFalse(IrcBot.isLinked("b9peer4"));
		server.close();
	}

	/** The part a PRIVMSG line carries. */
	private static MultipartSmsMessage part(String line) throws Exception {
		return (MultipartSmsMessage) MessageType.parseMessage(line.substring("PRIVMSG b9nick :".length() + 1));
	}
}
