/*
 * Builds a new list of ICE servers on each call, which PeerManager.createPeer hands to every new
 * PeerConnection. Most entries are STUN URLs with no credentials. Two TURN entries carry a
 * username and password, and one of them uses TCP on port 443.
 */
package org.garvovia.fon.message.sdp;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.PeerConnection.IceServer;

public class IceServerFactory {
  public static List<IceServer> iceServers() {
    List<IceServer> iceServers = new ArrayList<IceServer>();

    iceServers.add(new IceServer("stun:stun.l.google.com:19302"));
    iceServers.add(new IceServer("stun:stun.services.mozilla.com"));

    // TURN entries relay traffic when no direct or STUN-derived path works, so only they take
    // credentials.
    iceServers.add(new IceServer("turn:turn.bistri.com:80", "YOUR_TURN_USERNAME", "YOUR_TURN_PASSWORD"));
     
    iceServers.add(new IceServer("turn:turn.anyfirewall.com:443?transport=tcp", "YOUR_TURN_USERNAME", "YOUR_TURN_PASSWORD"));

    iceServers.add(new IceServer("stun:stun1.l.google.com:19302"));
    iceServers.add(new IceServer("stun:stun2.l.google.com:19302"));
    iceServers.add(new IceServer("stun:stun3.l.google.com:19302"));
    iceServers.add(new IceServer("stun:stun4.l.google.com:19302"));

    iceServers.add(new IceServer("stun:23.21.150.121"));
    iceServers.add(new IceServer("stun:stun01.sipphone.com"));
    iceServers.add(new IceServer("stun:stun.ekiga.net"));
    iceServers.add(new IceServer("stun:stun.fwdnet.net"));
    iceServers.add(new IceServer("stun:stun.ideasip.com"));
    iceServers.add(new IceServer("stun:stun.iptel.org"));
    iceServers.add(new IceServer("stun:stun.rixtelecom.se"));
    iceServers.add(new IceServer("stun:stun.schlund.de"));
    iceServers.add(new IceServer("stun:stunserver.org"));

    return iceServers;
  }

}
