// Stand-in for the native WebRTC library: connects two peers on this machine (one JVM or two) over loopback TCP.
package org.webrtc;

import java.util.List;

/**
 * Makes connections; there are no native globals to set up, and the ICE servers are not asked
 * since both peers are on this machine.
 */
public class PeerConnectionFactory {

  public static boolean initializeAndroidGlobals(Object context, boolean initializeAudio,
      boolean initializeVideo, boolean videoCodecHwAcceleration, Object renderEGLContext) {
    return true;
  }

  public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers,
      MediaConstraints constraints, PeerConnection.Observer observer) {
    return new PeerConnection(observer);
  }
}
