/*
 * Walks every network interface and its addresses and returns the first non-loopback one as text.
 * It returns null when none is found or when any exception occurs.
 */
package org.garvovia.fon.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class IpAddressFinder {

    public static String findLocalIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(
                    NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress inetAddress : Collections.list(
                        networkInterface.getInetAddresses())) {

                    // The order is whatever the enumeration gives, so an IPv6 address met first is
                    // returned even when an IPv4 address comes later.
                    if (!inetAddress.isLoopbackAddress()) {
                        String inetAddressString = inetAddress.getHostAddress();
                        // Only IPv6 text contains ':', so its absence marks IPv4.
                        boolean isIpv4 = inetAddressString.indexOf(':') < 0;
                        if (isIpv4) {
                            return inetAddressString;
                        } else {
                            // strip the IPv6 zone suffix
                            int delimeterIndex = inetAddressString.indexOf('%');
                            if (delimeterIndex >= 0) {
                                return inetAddressString.substring(0,
                                        delimeterIndex).toLowerCase();
                            }

                            // With no '%' present, the whole IPv6 text is returned in lower case.
                            return inetAddressString.toLowerCase();
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }
}
