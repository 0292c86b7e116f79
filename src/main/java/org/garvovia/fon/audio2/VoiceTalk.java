/*
 * Static front end holding the current voice session with one host on port 16550: connect builds
 * it, start begins sending, disconnect closes and forgets it.
 */
package org.garvovia.fon.audio2;

import java.net.UnknownHostException;

public class VoiceTalk {
	private static String host;
	private static int port = 16550;
	private static VoiceSession session;

	public static void start() {
		// Requires an earlier connect; session is null otherwise.
		session.startSending();
	}
	
	public static void connect(String host) throws UnknownHostException {
		VoiceTalk.host = host;
		session = new VoiceSession(VoiceTalk.host, port);
	}

	public static void disconnect() {
		if (session != null) {
			session.close();
			session = null;
			host = null;
		}
	}

	public static void disconnectFrom(String host) {
		// Disconnects only when the named host is the current one.
		if (isConnected() && host.equals(VoiceTalk.host)) {
			disconnect();
		}
	}

	public static boolean isConnected() {
		return  (session != null);
	}
}
