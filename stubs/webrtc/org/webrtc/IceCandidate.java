// Stand-in for the native WebRTC library: connects two peers on this machine (one JVM or two) over loopback TCP.
package org.webrtc;

/**
 * One candidate line, e.g. "candidate:1 1 tcp 1518280447 127.0.0.1 40000 typ host tcptype passive generation 0".
 */
public class IceCandidate {

  public final String sdpMid;
  public final int sdpMLineIndex;
  public final String sdp;

  public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
    this.sdpMid = sdpMid;
    this.sdpMLineIndex = sdpMLineIndex;
    this.sdp = sdp;
  }
}
