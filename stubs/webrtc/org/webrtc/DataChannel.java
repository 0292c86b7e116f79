// Stand-in for the native WebRTC library: connects two peers on this machine (one JVM or two) over loopback TCP.
package org.webrtc;

import java.nio.ByteBuffer;

/**
 * A labelled channel of a connection. It is CONNECTING until the link is up and OPEN after; send
 * writes one frame to the far side, whose channel of the same label hands it to onMessage.
 */
public class DataChannel {

  public static class Init {
  }

  public static class Buffer {
    public final ByteBuffer data;
    public final boolean binary;

    public Buffer(ByteBuffer data, boolean binary) {
      this.data = data;
      this.binary = binary;
    }
  }

  public interface Observer {

    void onStateChange();

    void onMessage(Buffer buffer);
  }

  public enum State { CONNECTING, OPEN, CLOSED }

  final String label;
  private final PeerConnection connection;
  private volatile Observer observer;
  private volatile State state = State.CONNECTING;

  DataChannel(PeerConnection connection, String label) {
    this.connection = connection;
    this.label = label;
  }

  public void registerObserver(Observer observer) {
    this.observer = observer;
  }

  public void unregisterObserver() {
    observer = null;
  }

  public State state() {
    return state;
  }

  /**
   * Sends the buffer's remaining bytes; false unless the channel is OPEN and the frame was written.
   */
  public boolean send(Buffer buffer) {
    if (state != State.OPEN) { return false; }

    ByteBuffer data = buffer.data.duplicate();
    byte[] bytes = new byte[data.remaining()];
    data.get(bytes);
    return connection.write(buffer.binary ? PeerConnection.BINARY_FRAME : PeerConnection.TEXT_FRAME,
        label, bytes);
  }

  public void close() {
    setState(State.CLOSED);
  }

  public void dispose() {
    observer = null;
  }

  void setState(State state) {
    this.state = state;
    Observer current = observer;
    if (current != null) {
      current.onStateChange();
    }
  }

  void deliver(Buffer buffer) {
    Observer current = observer;
    if (current != null) {
      current.onMessage(buffer);
    }
  }
}
