/*
 * Checks that SdpConverter shrinks WebRTC signalling and rebuilds it. encodeSessionHeader keeps
 * only an offer's ICE username fragment, password and fingerprint, and buildDataSdp and
 * buildActiveSdp expand that header back into full SDP. Candidates are packed and unpacked one
 * line at a time and must come back unchanged.
 */
package org.garvovia.fon.message.sdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.webrtc.IceCandidate;

/** The signalling's compression: session header and candidates, there and back. */
public class SdpConverterTest {

	private static final String OFFER = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
			+ "a=msid-semantic: WMS\r\nm=application 9 DTLS/SCTP 5000\r\nc=IN IP4 0.0.0.0\r\n"
			+ "a=ice-ufrag:Uf9z\r\na=ice-pwd:Pw0rdPw0rdPw0rdPw0rd12\r\n"
			+ "a=fingerprint:sha-256 0A:1B:2C:3D:4E:5F:60:71:82:93:A4:B5:C6:D7:E8:F9\r\n"
			+ "a=setup:actpass\r\na=mid:data\r\na=sctpmap:5000 webrtc-datachannel 1024\r\n";

	@Test
	public void sessionHeaderRebuildsTheIceAndFingerprintLines() {
		String header = SdpConverter.encodeSessionHeader(OFFER);
		// The header keeps the three values in SDP order, joined by one separator character, and
		// drops the fingerprint's colons: "0A:1B:…" becomes "0A1B…". The next assertion shows that
		// an extra attribute line placed before the fingerprint leaves the header unchanged.
		assertEquals("Uf9z\u30c4Pw0rdPw0rdPw0rdPw0rd12\u30c40A1B2C3D4E5F60718293A4B5C6D7E8F9", header);
		// another attribute line after the password's
		assertEquals(header, SdpConverter.encodeSessionHeader(OFFER.replace("a=fingerprint", "a=ice-options:trickle\r\na=fingerprint")));

		String offer = SdpConverter.buildDataSdp(header);
		String answer = SdpConverter.buildActiveSdp(header);
		// Both builders must restore the same ICE and fingerprint lines and the "data" media id.
		// Only the setup role differs: actpass in the offer and active in the answer.
		for (String sdp : new String[] { offer, answer }) {
			assertTrue(sdp, sdp.contains("a=ice-ufrag:Uf9z\r\na=ice-pwd:Pw0rdPw0rdPw0rdPw0rd12\r\n"
					+ "a=fingerprint:sha-256 0A:1B:2C:3D:4E:5F:60:71:82:93:A4:B5:C6:D7:E8:F9\r\n"));
			assertTrue(sdp, sdp.contains("a=mid:data\r\n"));
		}
		assertTrue(offer.contains("a=setup:actpass\r\n"));
		assertTrue(answer.contains("a=setup:active\r\n"));
	}

	@Test
	public void candidatesSurviveCompression() {
		String[] lines = { "candidate:842163049 1 udp 1677729535 127.0.0.1 40000 typ host generation 0",
				"candidate:1 1 udp 2122260223 203.0.113.7 9 typ srflx raddr 10.0.0.2 rport 51000 generation 0",
				"candidate:1998051617 1 tcp 1518280447 127.0.0.1 41234 typ host tcptype passive generation 0",
				"candidate:30 1 tcp 1518280447 127.0.0.1 9 typ host tcptype active generation 0" };
		for (String line : lines) {
			String packed = SdpConverter.encodeCandidate(new IceCandidate("data", 0, line));
			// Each packed form must be more than 20 characters shorter than its line. This holds
			// for host, srflx, passive tcp and active tcp candidates alike.
			assertTrue(packed, packed.length() < line.length() - 20);
			IceCandidate candidate = SdpConverter.decodeCandidate(packed);
			// Decoding must give back the exact candidate line and the media id "data".
			assertEquals(line, candidate.sdp);
			assertEquals("data", candidate.sdpMid);
		}
	}
}
