package org.garvovia.fon.message.sdp;

import java.util.Hashtable;

import org.garvovia.fon.util.CollectionUtils;
import org.garvovia.fon.util.NibbleCodec;
import org.webrtc.IceCandidate;

public class SdpConverter {

    public static Hashtable<String, Character> codeByName = new Hashtable<String, Character>();
    public static Hashtable<Character,String> nameByCode = null;


    static{
        codeByName.put("udp", '\u0001');
        codeByName.put("typ", '\u0002');
        codeByName.put("generation", '\u0003');
        codeByName.put("tcp", '\u0004');
        codeByName.put("tcptype", '\u0005');
        codeByName.put("passive", '\u0006');
        codeByName.put("srflx", '\u0007');
        codeByName.put("raddr", '\u0008');
        codeByName.put("rport", '\u0009');
        codeByName.put("active", '\u0010');
        codeByName.put("so", '\u0011');
        codeByName.put("host", '\u0012');

        nameByCode = CollectionUtils.invertTable(codeByName);
    }

    public static String encodeSessionHeader(String sdp){
        String[] parts = sdp.split("a=ice-ufrag:")[1].split("a=ice-pwd:");
        String iceuFrag = parts[0].trim().replaceAll("\n", "");

        parts = parts[1].split("a=fingerprint:sha-256 ");
        // only the password's own line: other attribute lines may follow it
        String icePwd = parts[0].split("\n")[0].trim();

        String fingerPrint = parts[1].split("a=")[0].trim().replaceAll(":", "").replaceAll("\n", "");
        return iceuFrag + "\u30c4" + icePwd + "\u30c4" + fingerPrint;
    }

    public static String encodeCandidate(IceCandidate candidate){
        String[] pairs = candidate.sdp.split("candidate:")[1].split(" ");
        StringBuilder output = new StringBuilder();

        int index = -1;
        for (final String pair : pairs) {
            index++;
            if(index == 0 || index == 3){
                output.append(NibbleCodec.packDigitPairs(pair) + " ");
            }else{
                if(codeByName.containsKey(pair)){
                    output.append(codeByName.get(pair) + " ");
                }else {
                    output.append(pair + " ");
                }
            }
        }

        return output.toString().trim();
    }


    public static String buildDataSdp(String dataHeader) {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n");
        sdp.append("o=- 7449504598008896612 2 IN IP4 127.0.0.1\r\n");
        sdp.append("s=-\r\n");
        sdp.append("t=0 0\r\n");
        sdp.append("a=msid-semantic: WMS\r\n");

        sdp.append("m=application 9 DTLS/SCTP 5000\r\n");
        sdp.append("c=IN IP4 0.0.0.0\r\n");
        String[] pairs = dataHeader.split("\u30c4");
        sdp.append("a=ice-ufrag:");sdp.append(pairs[0]);sdp.append("\r\n");
        sdp.append("a=ice-pwd:");sdp.append(pairs[1]);sdp.append("\r\n");
        sdp.append("a=fingerprint:sha-256 ");
        int len = pairs[2].length();
        for (int i = 0; i < len; i++) {
            sdp.append(pairs[2].charAt(i));
            if(i + 1 < len && i % 2 == 1){
                sdp.append(":");
            }
        }
        sdp.append("\r\n");
        sdp.append("a=setup:actpass\r\n");
        sdp.append("a=mid:data\r\n");
        sdp.append("a=sctpmap:5000 webrtc-datachannel 1024\r\n");
        return sdp.toString();
    }


    public static String buildActiveSdp(String dataHeader) {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n");
        sdp.append("o=- 3780707807446589306 2 IN IP4 127.0.0.1\r\n");
        sdp.append("s=-\r\n");
        sdp.append("t=0 0\r\n");
        sdp.append("a=msid-semantic: WMS\r\n");
        sdp.append("m=application 9 DTLS/SCTP 5000\r\n");
        sdp.append("c=IN IP4 0.0.0.0\r\n");
        sdp.append("b=AS:30\r\n");
        String[] pairs = dataHeader.split("\u30c4");
        sdp.append("a=ice-ufrag:");sdp.append(pairs[0]);sdp.append("\r\n");
        sdp.append("a=ice-pwd:");sdp.append(pairs[1]);sdp.append("\r\n");
        sdp.append("a=fingerprint:sha-256 ");
        int len = pairs[2].length();
        for (int i = 0; i < len; i++) {
            sdp.append(pairs[2].charAt(i));
            if(i + 1 < len && i % 2 == 1){
                sdp.append(":");
            }
        }
        sdp.append("\r\n");
        sdp.append("a=setup:active\r\n");
        sdp.append("a=mid:data\r\n");
        sdp.append("a=sctpmap:5000 webrtc-datachannel 1024\r\n");
        return sdp.toString();
    }


    public static IceCandidate decodeCandidate(String line) {
        StringBuilder output = new StringBuilder();
        String[] pairs = line.split(" ");

        int index = -1;
        for (final String pair : pairs) {
            index++;
            if(index == 0 || index == 3){
                output.append(NibbleCodec.unpackToDigits(pair) + " ");
            }else if(pair.length()==1 && nameByCode.containsKey(pair.charAt(0))) {
                    output.append(nameByCode.get(pair.charAt(0)) + " ");
                 }else {
                     output.append(pair + " ");
                 }
        }
        return new IceCandidate("data", 0,"candidate:" +  output.toString().trim());
    }
}
