// Stand-in for the native WebRTC library: connects two peers on this machine (one JVM or two) over loopback TCP.
package org.webrtc;

/**
 * A media stream of the far side; the stand-in carries data channels only, so none is ever made.
 */
public class MediaStream {
}
