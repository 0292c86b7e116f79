// Stand-in for the native WebRTC library: connects two peers on this machine (one JVM or two) over loopback TCP.
package org.webrtc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One side of a link. Setting the local description opens a listening socket on the loopback
 * address, which is the side's only candidate. Once a side holds both descriptions and a candidate
 * of the far side it dials that candidate and names the far side's ufrag and pwd; the far side
 * takes the first such connection (when both dial at once, the one dialled by the lower ufrag).
 * The connection then carries the data channels as frames: kind, label, length, bytes. Every
 * observer callback runs in order on one callback thread of this connection.
 */
public class PeerConnection {

  /**
   * A STUN or TURN server; not asked, since both peers are on this machine.
   */
  public static class IceServer {

    /**
     * The uri is ignored in this stub, unlike WebRTC, where the IceServer keeps it and the
     * connection asks that STUN or TURN server for candidates.
     */
    public IceServer(String uri) {
    }

    /**
     * The uri, username and password are all ignored here, while WebRTC passes them to the TURN
     * server it uses for relay candidates.
     */
    public IceServer(String uri, String username, String password) {
    }
  }

  public interface Observer {

    void onSignalingChange(SignalingState newState);

    void onIceConnectionChange(IceConnectionState newState);

    void onIceGatheringChange(IceGatheringState newState);

    void onIceCandidate(IceCandidate candidate);

    void onDataChannel(DataChannel dataChannel);
  }

  public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

  public enum IceGatheringState { GATHERING, COMPLETE }

  public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED }

  static final int OPEN_FRAME = 0;
  static final int TEXT_FRAME = 1;
  static final int BINARY_FRAME = 2;

  private static final SecureRandom RANDOM = new SecureRandom();
  private static final String ICE_CHARS =
      "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

  private final Observer observer;
  private final ThreadPoolExecutor callbacks = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
      new LinkedBlockingQueue<Runnable>(), task -> daemon(task, "webrtc-callbacks"));
  private final String ufrag = randomText(8);
  private final String pwd = randomText(24);
  /**
   * The fingerprint is random and only written into the SDP; no certificate stands behind it and
   * the far side's fingerprint is never checked, whereas WebRTC verifies the DTLS certificate
   * against the remote description's fingerprint.
   */
  private final String fingerprint = randomFingerprint();
  private final Map<String, DataChannel> channels = new LinkedHashMap<String, DataChannel>();
  private final List<IceCandidate> remoteCandidates = new ArrayList<IceCandidate>();

  private SignalingState signalingState = SignalingState.STABLE;
  private IceConnectionState iceState = IceConnectionState.NEW;
  private String remoteUfrag;
  private String remotePwd;
  private int triedCandidates;
  private boolean dialing;
  private boolean connected;
  private boolean closed;
  private ServerSocket server;
  private Socket socket;
  private DataOutputStream out;

  PeerConnection(Observer observer) {
    this.observer = observer;
  }

  /**
   * The init argument is ignored, so every channel acts alike, unlike WebRTC, which applies the
   * Init options such as ordered, maxRetransmits, negotiated and id.
   */
  public DataChannel createDataChannel(String label, DataChannel.Init init) {
    final DataChannel channel = new DataChannel(this, label);
    synchronized (this) {
      channels.put(label, channel);
      if (connected) {
        callbacks.execute(() -> open(channel));
      }
    }
    return channel;
  }

  /**
   * The constraints are ignored in this stub, as they are in createAnswer; WebRTC reads them when
   * it builds the description.
   */
  public void createOffer(final SdpObserver sdpObserver, MediaConstraints constraints) {
    callbacks.execute(() -> {
      if (isClosed()) {
        sdpObserver.onCreateFailure("connection closed");
      } else {
        sdpObserver.onCreateSuccess(
            new SessionDescription(SessionDescription.Type.OFFER, describe("actpass")));
      }
    });
  }

  public void createAnswer(final SdpObserver sdpObserver, MediaConstraints constraints) {
    callbacks.execute(() -> {
      if (signalingState() != SignalingState.HAVE_REMOTE_OFFER) {
        sdpObserver.onCreateFailure("no remote offer to answer");
      } else {
        sdpObserver.onCreateSuccess(
            new SessionDescription(SessionDescription.Type.ANSWER, describe("active")));
      }
    });
  }

  public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
    callbacks.execute(() -> {
      String candidate;
      try {
        if (!move(sdp.type, true)) {
          sdpObserver.onSetFailure("local " + sdp.type + " in state " + signalingState());
          return;
        }
        candidate = listen();
      } catch (IOException e) {
        sdpObserver.onSetFailure(e.toString());
        return;
      }
      sdpObserver.onSetSuccess();
      if (candidate != null) {
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        observer.onIceCandidate(new IceCandidate("data", 0, candidate));
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
      }
      advance();
    });
  }

  public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
    callbacks.execute(() -> {
      String ufragLine = attribute(sdp.description, "a=ice-ufrag:");
      String pwdLine = attribute(sdp.description, "a=ice-pwd:");
      if (ufragLine == null || pwdLine == null) {
        sdpObserver.onSetFailure("remote description without ice-ufrag and ice-pwd");
        return;
      }
      if (!move(sdp.type, false)) {
        sdpObserver.onSetFailure("remote " + sdp.type + " in state " + signalingState());
        return;
      }
      synchronized (this) {
        remoteUfrag = ufragLine;
        remotePwd = pwdLine;
      }
      sdpObserver.onSetSuccess();
      advance();
    });
  }

  /**
   * Keeps a candidate of the far side; false when it is no "candidate:... address port ..." line.
   */
  public synchronized boolean addIceCandidate(IceCandidate candidate) {
    String[] fields = candidate.sdp.split(" ");
    if (closed || fields.length < 6 || !fields[5].matches("\\d+")) { return false; }

    remoteCandidates.add(candidate);
    advance();
    return true;
  }

  public synchronized SignalingState signalingState() {
    return signalingState;
  }

  /**
   * Closes the link; the far side's channels go CLOSED and its connection DISCONNECTED.
   */
  public void close() {
    final List<DataChannel> open;
    synchronized (this) {
      if (closed) { return; }
      closed = true;
      signalingState = SignalingState.CLOSED;
      closeQuietly(server);
      closeQuietly(socket);
      open = new ArrayList<DataChannel>(channels.values());
    }
    callbacks.execute(() -> {
      for (DataChannel channel : open) {
        channel.setState(DataChannel.State.CLOSED);
      }
      setIceState(IceConnectionState.CLOSED);
      observer.onSignalingChange(SignalingState.CLOSED);
    });
  }

  public void dispose() {
    close();
  }

  /**
   * Writes one frame; false when there is no link or it broke.
   */
  boolean write(int kind, String label, byte[] bytes) {
    DataOutputStream stream;
    synchronized (this) {
      stream = out;
    }
    if (stream == null) { return false; }

    try {
      synchronized (stream) {
        stream.writeByte(kind);
        stream.writeUTF(label);
        stream.writeInt(bytes.length);
        stream.write(bytes);
        stream.flush();
      }
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  private synchronized boolean isClosed() {
    return closed;
  }

  /**
   * Moves the signalling state for a description set here (local) or from the far side.
   */
  private boolean move(SessionDescription.Type type, boolean local) {
    SignalingState offered = local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
    SignalingState answered = local ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER;
    SignalingState next;
    synchronized (this) {
      if (type == SessionDescription.Type.OFFER
          ? signalingState != SignalingState.STABLE && signalingState != offered
          : signalingState != answered) {
        return false;
      }
      next = type == SessionDescription.Type.OFFER ? offered : SignalingState.STABLE;
      signalingState = next;
    }
    observer.onSignalingChange(next);
    return true;
  }

  /**
   * Opens the listening socket once; returns its candidate line, or null when it was open already.
   */
  private synchronized String listen() throws IOException {
    if (server != null) { return null; }

    // The loopback address is the only candidate in this stub, while WebRTC gathers host
    // candidates on the machine's network interfaces and, through its ICE servers, reflexive and
    // relay ones too.
    final ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    server = listener;
    daemon(() -> accept(listener), "webrtc-accept").start();
    return "candidate:" + RANDOM.nextInt(Integer.MAX_VALUE) + " 1 tcp 1518280447 "
        + listener.getInetAddress().getHostAddress() + " " + listener.getLocalPort()
        + " typ host tcptype passive generation 0";
  }

  /**
   * With both descriptions: reports the link once it is up, or else dials the next candidate.
   */
  private synchronized void advance() {
    if (closed || server == null || remoteUfrag == null) { return; }

    if (socket != null) {
      if (!connected) {
        connected = true;
        final List<DataChannel> local = new ArrayList<DataChannel>(channels.values());
        callbacks.execute(() -> {
          if (isClosed()) { return; }
          if (iceState == IceConnectionState.NEW) {
            setIceState(IceConnectionState.CHECKING);
          }
          setIceState(IceConnectionState.CONNECTED);
          for (DataChannel channel : local) {
            open(channel);
          }
        });
      }
    } else if (!dialing && triedCandidates < remoteCandidates.size()) {
      dialing = true;
      callbacks.execute(() -> {
        if (iceState == IceConnectionState.NEW) {
          setIceState(IceConnectionState.CHECKING);
        }
      });
      daemon(this::dial, "webrtc-dial").start();
    }
  }

  private void dial() {
    while (true) {
      String[] fields;
      String hello;
      synchronized (this) {
        if (closed || socket != null || triedCandidates >= remoteCandidates.size()) {
          dialing = false;
          return;
        }
        fields = remoteCandidates.get(triedCandidates++).sdp.split(" ");
        hello = remoteUfrag + " " + ufrag + " " + remotePwd;
      }
      Socket link = null;
      try {
        link = new Socket(fields[4], Integer.parseInt(fields[5]));
        new DataOutputStream(link.getOutputStream()).writeUTF(hello);
        link.setSoTimeout(5000);
        boolean taken = new DataInputStream(link.getInputStream()).readBoolean();
        link.setSoTimeout(0);
        synchronized (this) {
          dialing = false;
          if (taken && attach(link, false)) { return; }
          dialing = true;
        }
      } catch (IOException e) {
        // the next candidate is tried
      }
      closeQuietly(link);
    }
  }

  private void accept(ServerSocket listener) {
    while (true) {
      Socket link = null;
      try {
        link = listener.accept();
        link.setSoTimeout(5000);
        String[] hello = new DataInputStream(link.getInputStream()).readUTF().split(" ");
        link.setSoTimeout(0);
        synchronized (this) {
          if (hello.length == 3 && hello[0].equals(ufrag) && hello[2].equals(pwd)
              && (remoteUfrag == null || hello[1].equals(remoteUfrag))
              && !(dialing && hello[1].compareTo(ufrag) > 0)
              && attach(link, true)) {
            continue;
          }
        }
      } catch (IOException e) {
        if (listener.isClosed()) { return; }
      }
      closeQuietly(link);
    }
  }

  /**
   * Takes the connection as the link unless there is one already; the accepting side confirms it.
   */
  private synchronized boolean attach(Socket link, boolean confirm) throws IOException {
    if (closed || socket != null) { return false; }

    link.setTcpNoDelay(true);
    DataOutputStream stream = new DataOutputStream(new BufferedOutputStream(link.getOutputStream()));
    if (confirm) {
      stream.writeBoolean(true);
      stream.flush();
    }
    socket = link;
    out = stream;
    closeQuietly(server);
    final DataInputStream in = new DataInputStream(new BufferedInputStream(link.getInputStream()));
    daemon(() -> read(in), "webrtc-read").start();
    advance();
    return true;
  }

  private void read(DataInputStream in) {
    try {
      while (true) {
        final int kind = in.readByte();
        final String label = in.readUTF();
        final byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        if (kind == OPEN_FRAME) {
          final DataChannel channel = new DataChannel(this, label);
          synchronized (this) {
            channels.put(label, channel);
          }
          callbacks.execute(() -> {
            if (isClosed()) { return; }
            observer.onDataChannel(channel);
            channel.setState(DataChannel.State.OPEN);
          });
        } else {
          callbacks.execute(() -> {
            DataChannel channel;
            synchronized (this) {
              channel = closed ? null : channels.get(label);
            }
            if (channel != null) {
              channel.deliver(new DataChannel.Buffer(ByteBuffer.wrap(bytes), kind == BINARY_FRAME));
            }
          });
        }
      }
    } catch (IOException e) {
      callbacks.execute(this::lost);
    }
  }

  /**
   * The far side closed or the link broke.
   */
  private void lost() {
    List<DataChannel> open;
    synchronized (this) {
      if (closed) { return; }
      closeQuietly(socket);
      open = new ArrayList<DataChannel>(channels.values());
    }
    for (DataChannel channel : open) {
      channel.setState(DataChannel.State.CLOSED);
    }
    setIceState(IceConnectionState.DISCONNECTED);
  }

  private void open(DataChannel channel) {
    if (write(OPEN_FRAME, channel.label, new byte[0])) {
      channel.setState(DataChannel.State.OPEN);
    }
  }

  private void setIceState(IceConnectionState state) {
    iceState = state;
    observer.onIceConnectionChange(state);
  }

  /**
   * The SDP names DTLS/SCTP, but in this stub the channels travel as plain length-prefixed frames
   * on the TCP link with no DTLS encryption, unlike WebRTC.
   */
  private String describe(String setup) {
    return "v=0\r\n"
        + "o=- " + RANDOM.nextInt(Integer.MAX_VALUE) + " 2 IN IP4 127.0.0.1\r\n"
        + "s=-\r\n"
        + "t=0 0\r\n"
        + "a=msid-semantic: WMS\r\n"
        + "m=application 9 DTLS/SCTP 5000\r\n"
        + "c=IN IP4 0.0.0.0\r\n"
        + "a=ice-ufrag:" + ufrag + "\r\n"
        + "a=ice-pwd:" + pwd + "\r\n"
        + "a=fingerprint:sha-256 " + fingerprint + "\r\n"
        + "a=setup:" + setup + "\r\n"
        + "a=mid:data\r\n"
        + "a=sctpmap:5000 webrtc-datachannel 1024\r\n";
  }

  private static String attribute(String sdp, String name) {
    for (String line : sdp.split("\r?\n")) {
      if (line.startsWith(name) && line.length() > name.length()) {
        return line.substring(name.length()).trim();
      }
    }
    return null;
  }

  private static String randomText(int length) {
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < length; i++) {
      text.append(ICE_CHARS.charAt(RANDOM.nextInt(ICE_CHARS.length())));
    }
    return text.toString();
  }

  private static String randomFingerprint() {
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < 32; i++) {
      text.append(i == 0 ? "" : ":").append(String.format("%02X", RANDOM.nextInt(256)));
    }
    return text.toString();
  }

  private static Thread daemon(Runnable task, String name) {
    Thread thread = new Thread(task, name);
    thread.setDaemon(true);
    return thread;
  }

  private static void closeQuietly(Closeable closeable) {
    try {
      if (closeable != null) {
        closeable.close();
      }
    } catch (IOException e) {
      // already closed
    }
  }
}
