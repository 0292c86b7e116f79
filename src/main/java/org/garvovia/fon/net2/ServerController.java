/*
 * Owns the two listener threads and the shared running flag they poll. start creates both threads
 * and sets running before starting them, because each thread's loop exits as soon as it reads
 * false. stopAll clears the flag first, then shuts each thread down and drops it, so a later start
 * builds fresh threads.
 */
package org.garvovia.fon.net2;

import android.content.Context;

import org.garvovia.fon.exception.ErrorLogger;

public class ServerController {
	/** Amig igaz, a szerverek futnak. */
	public static boolean running;

	private static PeerListener peerListener;
	private static MessageServer messageServer;

	/**
	 * Starts the peer listener (TCP 16120) and the file server (TCP 21237).
	 */
	public static void start(Context context) {
		if (running) {
			return;
		}
		peerListener = new PeerListener(context);
		messageServer = new MessageServer(context);
		running = true;
		peerListener.start();
		messageServer.start();
	}

	public static void stopAll() {
		running = false;
		try {
			if (null != peerListener) {
				peerListener.shutdown();
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		try {
			if (null != messageServer) {
				messageServer.shutdown();
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		peerListener = null;
		messageServer = null;
	}

	public static void dispatchEvent(String address) {
		// Closes the reader thread held for that address, then passes the address on to the file
		// server.
		if (null != peerListener) {
			peerListener.disconnectPeer(address);
		}
		if (null != messageServer) {
			messageServer.onEvent(address);
		}
	}
}
