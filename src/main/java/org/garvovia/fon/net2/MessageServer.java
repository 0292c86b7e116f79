/*
 * Accepts TCP connections on port 21237 while ServerController.running is true and gives each one
 * its own ClientHandler thread. A connection starts with a UTF header of six fields. Types 40 and
 * 41 carry a profile image that is decoded from the rest of the stream. Other types are copied
 * into the sender's media folder, after which a delivery notice goes out through Broadcaster and a
 * local broadcast carries the built entry to the app. shutdown closes the listening socket and
 * waits for the accept loop to end.
 */
package org.garvovia.fon.net2;

import android.content.Context;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;

import org.garvovia.fon.activity.MainActivity;
import org.garvovia.fon.contact.MediaCache;
import org.garvovia.fon.entry.AddAudioFileEntry;
import org.garvovia.fon.entry.FileEntry;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.message.MessageType;
import org.garvovia.fon.net.Broadcaster;
import org.garvovia.fon.util.AppInitializer;
import org.garvovia.fon.util.BitmapUtils;
import org.garvovia.fon.util.NetworkUtils;
import org.garvovia.fon.util.NumberParser;
import org.garvovia.fon.util.AppLinks.IntentKey;

/** Fileok fogadasa szocetekbol. */
public class MessageServer extends Thread {
	private Context context;
	private ServerSocket serverSocket;

	public MessageServer(Context context) {
		this.context = context;
	}

	class ClientHandler extends Thread {
		private Socket socket;
		private int remotePort;
		private String remoteAddress;

		public ClientHandler(Socket socket) {
			this.socket = socket;
			this.remoteAddress = socket.getInetAddress().getHostAddress();
			this.remotePort = socket.getPort();
		}

		private void receiveFile(InputStream is, String fromUserId, String fileName, String localFileName, int fileType,
				String groupId, Long entryId, Long createdTime) throws IOException {
			FileOutputStream out = null;
			try {
				// Each read writes one chunk of up to 3072 bytes; the loop ends at end of stream,
				// where read returns -1, or once the socket's input side is shut down.
				byte[] buffer = new byte[3072];
				int total = 0;

				out = new FileOutputStream(localFileName);
				int count = 0;
				while (!socket.isInputShutdown() && ((count = is.read(buffer)) >= 0)) {
					out.write(buffer, 0, count);
					total++;
				}
				// Closing here, before the notice and broadcast, puts the whole file on disk
				// before other code is told about it; the close in finally covers an exception
				// thrown on the way.
				out.flush();
				NetworkUtils.closeQuietly(out);

				Broadcaster.deliver(context, remoteAddress, entryId, fromUserId);

				dispatchMessage(fromUserId, fileName, localFileName, fileType, groupId);
			} finally {
				NetworkUtils.closeQuietly(out);
			}
		}

		private void dispatchMessage(String fromUserId, String fileName, String localFileName, int fileType,
				String groupId) throws IOException {
			// The action and the extra that carries the entry use the same TEXT_MESSAGE key, and
			// the intent goes through the local broadcast manager, so only receivers in this app
			// get it.
			Intent radio = new Intent(MessageType.TEXT_MESSAGE.getKey());
			radio.putExtra(IntentKey.USERID_KEY.toString(), fromUserId);
			radio.putExtra(IntentKey.IP_KEY.toString(), remoteAddress);
			radio.putExtra(IntentKey.GROUPCHAT_KEY.toString(), groupId);
			FileEntry result = buildMessage(localFileName, fromUserId, fileName, fileType, groupId);
			radio.putExtra(MessageType.TEXT_MESSAGE.getKey(), (Serializable) result);
			AppInitializer.getLocalBroadcastManager().sendBroadcast(radio);
		}

		private FileEntry buildMessage(String localFileName, String fromUserId, String fileName, int fileType,
				String groupId) throws IOException {
			FileEntry result = null;
			// Only types 3 and 4 build an entry; any other type leaves result null, and that null
			// is what the broadcast carries.
			switch (fileType) {
			case 3:
				result = MediaCache.saveThumbnailFile(localFileName, fromUserId, fileName, true, groupId);
				break;
			case 4:
				result = new AddAudioFileEntry(new Date(), fromUserId, fromUserId, 1, fileName,
						true, localFileName);
				break;
			}
			return result;
		}

		private boolean isSingleName(String name) {
			// A name passes only if File sees it as a single last part, so "a/b", "." and ".." are
			// refused, as are null and the empty string.
			return name != null && name.length() > 0 && !".".equals(name) && !"..".equals(name)
					&& name.equals(new File(name).getName());
		}

		/**
		 * Called from run's finally on the handler's own thread, where the join is skipped.
		 */
		public void close() {
			NetworkUtils.closeQuietly(socket);
			socket = null;
			try {
				// a thread cannot wait for its own end
				if (Thread.currentThread() != this) {
					join();
				}
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}

		@Override
		public void run() {
			try {
				InputStream is = new BufferedInputStream(socket.getInputStream());
				DataInputStream dis = new DataInputStream(is);
				// readUTF reads a two-byte length and then that many bytes, so the file or image
				// data begins on dis right after the header.
				String envelope = dis.readUTF();
				// header fields are separated by the group separator character
				String[] results = envelope.split("\u001d", 6);

				// The split limit of 6 keeps any extra separators inside the last field; a header
				// with fewer than six fields throws ArrayIndexOutOfBoundsException, which the
				// catch logs.
				String userId = results[0];
				Integer fileType = NumberParser.toIntegerOrNull(results[1]);
				// A type that does not parse ends the connection without reading the body.
				if (fileType == null) {
					return;
				}

				String groupId = results[2];
				String fileName = results[3];
				Long entryId = NumberParser.toLongOrNull(results[4]);
				Long createdTime = NumberParser.toLongOrNull(results[5]);

				// Type 40 saves the decoded image and hands its path to MainActivity; type 41 only
				// saves it.
				if (fileType == 40) {
					MainActivity.updateProfilePic(userId, BitmapUtils.saveToProfilePath(BitmapUtils.decodeStream(dis), userId));
				} else if (fileType != 41) {
					// the user's folder is named by a single path part
					if (!isSingleName(userId)) {
						return;
					}
					// keep only the last path part so the file stays in the user's folder
					String localFileName = MediaCache.getDirFor(userId).getPath() + "/" + new File(fileName).getName();
					receiveFile(dis, userId, fileName, localFileName, fileType, groupId, entryId, createdTime);
				} else {
					BitmapUtils.saveToProfilePath(BitmapUtils.decodeStream(dis), userId);
				}
			} catch (Exception e) {
				ErrorLogger.log(e);
			} finally {
				// close runs on every exit path, including the early returns.
				close();
			}
		}
	}

	private void bindSocket() throws IOException {
		// When running is already false nothing is bound, and run's loop is not entered.
		if (ServerController.running) {
			InetSocketAddress socketAddress = new InetSocketAddress(21237);
			serverSocket = new ServerSocket();
			serverSocket.bind(socketAddress);
		}
	}

	public void shutdown() {
		NetworkUtils.closeQuietly(serverSocket);
		serverSocket = null;
		try {
			// Waits for run to leave its loop, which only happens once running is false;
			// ServerController.stopAll clears the flag before calling this.
			join();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	public void onEvent(String address) {
	}

	public void run() {
		try {
			bindSocket();
		} catch (Exception e) {
			ErrorLogger.log(e);
			return;
		}
		while (ServerController.running) {
			try {
				Socket socket = serverSocket.accept();
				// Each accepted socket gets its own thread; accept errors, including the one
				// caused when shutdown closes the socket, are logged and the loop checks running
				// again.
				new ClientHandler(socket).start();
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}
	}
}
