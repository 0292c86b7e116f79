/*
 * Runs one voice call with a single peer address over TCP. The constructor starts the microphone
 * and a receiving thread that accepts the peer's connection and writes its bytes to the player;
 * startSending later dials the peer on the same port and streams recorded frames. Both threads
 * loop while running is true; close clears it, stops the devices and closes both sockets.
 */
package org.garvovia.fon.audio2;

import android.media.AudioRecord;
import android.media.AudioTrack;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.speech.SpeechPlayer;
import org.garvovia.fon.util.GeometryUtils;

public class VoiceSession {
	private InetAddress address;
	private int port;
	private boolean running;

	/**
	 * Static and taken from AudioDevices, so every session shares the same device objects.
	 */
	private static AudioRecord recorder;
	private static AudioTrack player;
	private Socket sendSocket;
	private ServerSocket listenSocket;

	private VoiceSession() {
	}

	protected VoiceSession(String address, int port) throws UnknownHostException {
		this.port = port;
		this.address = InetAddress.getByName(address);
		SpeechPlayer.enqueueSpeech("Voice talk talk");
		// Must be true before startReceiving, or the receive loop would exit at once.
		running = true;
		recorder = AudioDevices.getRecorder();
		player = AudioDevices.getPlayer();
		recorder.startRecording();
		startReceiving();
	}

	public void close() {
		SpeechPlayer.enqueueSpeech("close voice talk talk");
		running = false;
		// The devices are only stopped, not released, so a later session reuses them.
		if (recorder != null) {
			recorder.stop();
		}
		if (player != null) {
			player.stop();
		}
		if (sendSocket != null) {
			try {
				sendSocket.close();
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}
		if (listenSocket != null) {
			try {
				listenSocket.close();
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}
		sendSocket = null;
		listenSocket = null;
	}

	public void startSending() {
		new Thread() {
			public void run() {
				try {
					// The peer listens only once it has taken the call up, so the dial is tried
					// again until it answers or the session closes.
					while (running && sendSocket == null) {
						try {
							sendSocket = new Socket(address, port);
						} catch (IOException e) {
							Thread.sleep(200);
						}
					}
					int bytesRead;
					// Holds one frame of samples, matching the count asked of each read.
					short[] bufferRaw = new short[AudioDevices.getFrameSize()];
					byte[] buffer;
					while (running) {
						bytesRead = recorder.read(bufferRaw, 0, AudioDevices.getFrameSize());
						buffer = GeometryUtils.shortsToBytes(bufferRaw);
						// Error codes end the sending thread through the outer catch, which logs
						// the exception.
						if ((bytesRead == AudioRecord.ERROR_INVALID_OPERATION) || (bytesRead == AudioRecord.ERROR_BAD_VALUE)) {
							throw new Exception("Microphone error.");
						} else {
							sendSocket.getOutputStream().write(buffer, 0, buffer.length);
						}
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
			}
		}.start();
	}
	
	public void startReceiving() {
		new Thread() {
			public void run() {
				try {
					// Listens on the same port number the peer dials, so both ends share one port
					// setting.
					listenSocket = new ServerSocket(port);
					byte[] bufferRaw = new byte[AudioDevices.getPlayBufferSize()];
					DataInputStream dis;
					Socket clientSocket;
					int bytesread;
					// Playback starts before any data arrives, so each write streams straight out.
					player.play();
					while (running) {
						try {
							clientSocket = listenSocket.accept();
							// Connections from any other host are closed and accept is tried
							// again.
							if (!address.equals(clientSocket.getInetAddress())) {
								clientSocket.close();
								continue;
							}
							dis = new DataInputStream(clientSocket.getInputStream());
							// read returns -1 when the peer closes its stream, ending this
							// connection; the outer loop then waits for a reconnect.
							while ((bytesread = dis.read(bufferRaw, 0, bufferRaw.length)) >= 0) {
									player.write(bufferRaw, 0, bytesread);
							}
							dis.close();
						} catch (IOException e) {
							ErrorLogger.log(e);
						}
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
			}
		}.start();
	}

}
