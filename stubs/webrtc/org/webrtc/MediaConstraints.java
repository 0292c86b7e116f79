// Stand-in for the native WebRTC library: connects two peers on this machine (one JVM or two) over loopback TCP.
package org.webrtc;

/**
 * Constraints for offers, answers and connections; the stand-in holds none.
 */
public class MediaConstraints {
}
