/*
 * Shared network helpers for contacts and sockets. init stores the Context and ConnectivityManager
 * that the connectivity checks and getDeviceIpAddress read, so it must run before them. In
 * updateStatus, when a contact's address changes or is cleared, clearUserData tears down
 * everything tied to the old address; the new address is then stored and, when present, persisted
 * and connected. The remaining methods close streams and sockets by logging errors instead of
 * throwing, and find local or public addresses in several ways.
 */
package org.garvovia.fon.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

import org.garvovia.fon.contact.Contact;
import org.garvovia.fon.contact.ContactRegistry;
import org.garvovia.fon.db.ChatDatabase;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.net.ConnectionPool;
import org.garvovia.fon.net.SocketPool;
import org.garvovia.fon.net2.ServerController;
import org.garvovia.fon.audio2.VoiceTalk;

public class NetworkUtils {

    private static ConnectivityManager connectivityManager;
    private static Context appContext;


    public static void init(Context context) {
        appContext = context;
        // Both fields stay null until this runs; later calls replace them.
        connectivityManager = (ConnectivityManager)appContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);

    }

    /**
     * Any exception from closeStream is logged instead of thrown.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            StreamUtils.closeStream(closeable);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public static void clearUserData(String ipAddress) {
        // A blank address is skipped, so clearing a contact that never had one does nothing.
        if (!StringUtils.isBlank(ipAddress)) {
            disconnectPeer(ipAddress);

            // This runs after disconnectPeer, and each removal inside is guarded separately.
            closeConnections(ipAddress);


        }
    }

    public static void updateStatus(String phoneNumber, String newIp) {

        Contact contact = ContactRegistry.findContact(phoneNumber);


        if (contact != null) {
            String ip = contact.getIpAddress();
            // Example: stored A and incoming B clears A's connections, then stores B in memory and
            // in the database. Incoming blank clears A and leaves the contact with the blank value
            // in memory only. The same non-blank address skips this block. The isBlank test
            // short-circuits, so equals is reached only for a non-blank newIp.
            if (StringUtils.isBlank(newIp) || !newIp.equals(ip)) {
                clearUserData(ip);

                contact.setIpAddress(newIp);
                if (StringUtils.isNotBlank(newIp)) {
                    ChatDatabase.updateIpAddress(phoneNumber, newIp);
                }
            }



            // This runs even when the address did not change, so a repeated report still resets
            // the SMS-only flag and reconnects a dropped connection.
            if (!StringUtils.isBlank(newIp)) {
                // a contact that reaches us from an address runs the app: no longer SMS only
                contact.setSmsOnly(false);
                ChatDatabase.resetSmsOnly(phoneNumber);
                try {
                    if (!contact.getConnection().isConnected()) {
                        contact.connect(newIp);
                    }
                } catch (Exception e) {
                    // Connection failures are logged and do not stop the method.
                    ErrorLogger.log(e);
                }
            }
        }
    }

    public static void closeSocket(Socket socket) {
        try {
            // Null and already closed sockets are skipped, and a failing close is logged rather
            // than thrown.
            if (socket != null && !socket.isClosed()) {
                socket.close();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public static boolean isNetworkAvailable() {
        // Either a connected active network or a connected mobile network counts; isOnline below
        // applies the same test.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if ((activeNetworkInfo != null && activeNetworkInfo.isConnected()) ||
                isMobileConnected()) {
            return true;
        } else {
            return false;
        }
    }

    public static void disconnectPeer(String ipAddress) {
        ServerController.dispatchEvent(ipAddress);
    }

    public static boolean isMobileConnected() {
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_MOBILE);

        return mobNetInfo != null && mobNetInfo.isConnected();
    }

    public static void closeConnections(String ipAddress) {

        // Each of the three removals sits in its own try, so a failure in one still lets the
        // others run.
        try {
            ConnectionPool.remove(ipAddress);

        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        try {
            SocketPool.removeSocket(ipAddress);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        try {
            VoiceTalk.disconnectFrom(ipAddress);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

    }



    public static boolean isOnline() {

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if ((activeNetworkInfo != null && activeNetworkInfo.isConnected()) ||
                isMobileConnected()) {
            return true;
        } else {
            return false;
        }
    }

    public static String fetchPublicIp() throws IOException {
        // Returns the body of a public address-echo service fetched over plain HTTP, as HttpClient
        // gives it; any I/O failure propagates to the caller.
        return HttpClient.get("http://checkip.amazonaws.com");

    }

    public static String getLocalIpAddress() {
        String result = null;
        DatagramSocket datagramSocket = null;

        try {
            // connecting a UDP socket sends nothing but selects the outgoing local address
            try {
                datagramSocket = new DatagramSocket();
                // The host name is still resolved through DNS, so a lookup failure lands in the
                // catch and gives null.
                datagramSocket.connect(InetAddress.getByName("wikipedia.org"), 80);
                result = datagramSocket.getLocalAddress().getHostAddress();
            } finally {
                // The finally block closes the socket whether or not connect succeeded.
                StreamUtils.closeStream(datagramSocket);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            result = null;
        }


        return result;
    }

    public static String getDeviceIpAddress() {
        String result = null;
        int ipAddress;

        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_MOBILE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // With a connected active network, the Wi-Fi info is read; a 0 address means none is
        // assigned and leaves result null.
        if(activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            WifiManager wifiManager = (WifiManager) appContext.getSystemService(
                    Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ipAddress = wifiInfo.getIpAddress();

            // the address is packed little-endian, so it may be negative
            if (ipAddress != 0) {
                result = Formatter.formatIpAddress(ipAddress);
            }
        }

        // The fallback order is the Wi-Fi address if found, else IpAddressFinder when mobile data
        // is connected, else null.
        return result != null ? result :
                (mobNetInfo != null && mobNetInfo.isConnected()) ? IpAddressFinder.findLocalIpAddress() : result;
    }



}
