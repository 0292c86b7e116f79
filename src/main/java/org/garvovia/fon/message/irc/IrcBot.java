package org.garvovia.fon.message.irc;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import org.garvovia.fon.util.Preferences;
import org.garvovia.fon.util.Preferences.PrefKey;
import org.garvovia.fon.util.ThreadUtils;
import org.garvovia.fon.message.MessageBase;
import org.garvovia.fon.message.MultipartSmsMessage;
import org.garvovia.fon.session.UserSession;

/**
 * Keeps one static connection for the whole app, opened on the first send. nameToId and idToName
 * are kept as inverse maps, so each contact has one nick and each nick has one contact.
 */
public class IrcBot {
    private static BufferedWriter writer;
    private static BufferedReader reader;
    private static int nickSuffix;
    private static Hashtable<String, String> nameToId = new Hashtable<String, String>();
    private static Hashtable<String, String> idToName = new Hashtable<String, String>();
    private static String server;
    private static int port;
    private static String nick = "";

    public static Boolean connected = false;

    private static void connect() throws IOException {
        String[] address = ((String) Preferences.getValue(PrefKey.IRCSERVER_KEY)).split(":");
        server = address[0];
        port = Integer.parseInt(address[1]);
        Socket s = new Socket(server, port);
        writer = new BufferedWriter(new OutputStreamWriter(s.getOutputStream()));
        reader = new BufferedReader(new InputStreamReader(s.getInputStream()));
        nick = UserSession.getUserId();
    }

    public static void bind(String name, String contactId)
    {
        // Drops the contact's previous nick first, so the old nick no longer maps to this contact,
        // and the nick's previous contact, so it no longer maps to the nick. Both maps store the
        // trimmed name.
        if (idToName.containsKey(contactId))
        {
            String oldNick = idToName.get(contactId);
            nameToId.remove(oldNick);
        }
        if (nameToId.containsKey(name.trim()))
        {
            idToName.remove(nameToId.get(name.trim()));
        }
        nameToId.put(name.trim(), contactId);
        idToName.put(contactId, name.trim());
    }

    public static void sendMessage(String contactId, MessageBase message)
            throws IOException {
        if (idToName.get(contactId) != null) {
            String raw = "PRIVMSG " + idToName.get(contactId) + " :"
                    + message.toString();

            // IRC lines are limited to 512 bytes including CRLF. Longer bodies are split into
            // parts of at most 400 bytes in UTF-8 (a char takes up to 3) to leave room for the
            // "PRIVMSG nick :" prefix and the part header.
            if (raw.getBytes(StandardCharsets.UTF_8).length > 510) {

                MultipartSmsMessage[] parts = MultipartSmsMessage
                        .split(message.toString(), 400 / 3);
                for (MultipartSmsMessage part : parts) {
                    // A 200 ms pause before each part, so four parts take at least 800 ms.
                    ThreadUtils.sleep(200);
                    sendRaw("PRIVMSG " + idToName.get(contactId) + " :"
                            + part.toString());
                }

            } else {
                sendRaw(raw);
            }
        }
    }

    public static boolean isLinked(String contactId) {
        return connected && idToName.containsKey(contactId);
    }

    private static void login() throws IOException {
        writer.write("NICK " + nick + "\r\n");
        writer.write("USER " + nick + " 8 * : Blah\r\n");
        writer.flush();
        String line = null;
        while ((line = reader.readLine()) != null) {
            // 004 and 433 are the standard IRC numerics for "registered" and "nickname in use".
            // They are matched anywhere in the line.
            if (line.indexOf("004") >= 0) {
                // We are now logged in.
                connected = true;
                break;
            } else if (line.indexOf("433") >= 0) {
                // Nickname already in use: retry with a numbered nick.
                nick = nick + ++nickSuffix;
                login();
                break;
            }
        }
    }

    private static void sendRaw(String raw) throws IOException {
        // Connects and logs in on the first send. login blocks until 004, 433 or end of stream.
        // A login that fails or ends closes the socket, so the next send connects again.
        if (writer == null) {
            connect();
            try {
                login();
            } finally {
                if (!connected) {
                    writer.close();
                    writer = null;
                }
            }
            if (!connected) {
                throw new IOException("IRC login ended before 004");
            }
        }
        // CR and LF become spaces, so message text cannot end the IRC line early and start a
        // second command.
        writer.write(singleLine(raw) + "\r\n");

        writer.flush();
    }

    private static String singleLine(String raw) {
        return raw.replace('\r', ' ').replace('\n', ' ');
    }
}
