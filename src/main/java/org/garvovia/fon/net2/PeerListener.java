/*
 * Accepts TCP connections on port 16120 while ServerController.running is true and hands each
 * socket to a ReaderThread. Each thread is remembered under the peer's host address so
 * disconnectPeer can close it later. A second connection from the same address replaces the
 * earlier entry in the table. shutdown closes the known peers and the listening socket, then waits
 * for this thread to end.
 */
package org.garvovia.fon.net2;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.net.ReaderThread;
import org.garvovia.fon.util.NetworkUtils;

/** Listens for connecting peers and starts a reader thread for each of them. */
class PeerListener extends Thread {
	private Context context;
	private ServerSocket serverSocket;
	private Hashtable<String, ReaderThread> peers = new Hashtable<String, ReaderThread>();

	PeerListener(Context context) {
		this.context = context;
	}

	public void shutdown() {
		try {
			for (ReaderThread peer : peers.values()) {
				peers.remove(peer);
				peer.closeSocket();
			}
			peers = null;
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		NetworkUtils.closeQuietly(serverSocket);
		serverSocket = null;
		try {
			join();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	public void disconnectPeer(String address) {
		// peers is null after shutdown, so a disconnect after that does nothing.
		if (peers != null && peers.containsKey(address)) {
			peers.remove(address).closeSocket();
		}
	}

	private void bindSocket() throws IOException {
		InetSocketAddress socketAddress = new InetSocketAddress(16120);
		serverSocket = new ServerSocket();
		serverSocket.bind(socketAddress);
	}

	public void startListening() {
		if (ServerController.running) {
			try {
				bindSocket();
				acceptLoop();
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}
	}

	private void acceptLoop() {
		while (ServerController.running) {
			try {
				Socket socket = serverSocket.accept();
				String address = socket.getInetAddress().getHostAddress();
				ReaderThread thread = new ReaderThread(socket, context);
				peers.put(address, thread);
				thread.start();
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}
		// When running turns false the loop ends, the socket is closed, and the nested
		// startListening returns at once because running is false.
		NetworkUtils.closeQuietly(serverSocket);
		startListening();
	}

	public void run() {
		startListening();
	}
}
