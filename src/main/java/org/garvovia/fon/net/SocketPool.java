package org.garvovia.fon.net;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;

import org.garvovia.fon.activity.SleekActivity;
import org.garvovia.fon.session.UserSession;
import org.garvovia.fon.util.NetworkUtils;

/**
 * Caches one socket per host and port together with the reader threads started for
 * the sockets it opens.
 */
public class SocketPool {

  private static Hashtable<String, Socket> sockets;

  private static ArrayList<ReaderThread> readers;

  /**
   * Returns the cached socket for the host, or opens a new one.
   */
  protected static synchronized Socket getSocket(String host, int port) throws IOException {
    Socket ret;
    if (sockets.containsKey(host + ":" + port)) {
      ret = sockets.get(host + ":" + port);
      ret = validateSocket(ret, host, port);
    } else {
      ret = createSocket(host, port);
    }
    return ret;
  }

  public static synchronized Socket putSocket(String host, Socket soc) {
    sockets.put(host, soc);
    return soc;
  }

  public static synchronized void reset() {
    sockets = new Hashtable<String, Socket>();
    readers = new ArrayList<ReaderThread>();
  }

  public static synchronized void removeSocket(String host) {
    if (sockets != null && host != null && sockets.containsKey(host)) {
      closeSocket(sockets.remove(host));
    }
  }

  public static void closeSocket(Socket s) {
    NetworkUtils.closeSocket(s);
  }

  private static synchronized Socket validateSocket(Socket s, String host, int port) throws IOException {
    Socket ret;
    if (s.isClosed() || s == null) {
      ret = createSocket(host, port);
    } else {
      String knownAddress = UserSession.getLocalAddress();
      String localAddress = NetworkUtils.getLocalIpAddress();
      if (localAddress == null) {
        // no route to tell the local address by: nothing shows it changed
        ret = s;
      } else if (!localAddress.equals(knownAddress)) {
        // local address changed: drop all sockets and reconnect
        UserSession.setLocalAddress(localAddress);
        resetAll();
        ret = createSocket(host, port);
        Broadcaster.runAllHandlers();
      } else {
        ret = s;
      }
    }
    return ret;
  }

  public static void connectSocket(Socket s, String ip, int port, int timeout) throws IOException {
    boolean ipv6 = (ip.indexOf(':') > 0);
    if (ipv6) {
      InetAddress ia = Inet6Address.getByName(ip);
      s.connect(new InetSocketAddress(ia, port), timeout);
    } else {
      s.connect(new InetSocketAddress(ip, port), timeout);
    }
  }

  private static synchronized Socket createSocket(String host, int port) throws IOException {
    Socket s = new Socket();
    connectSocket(s, host, port, 4000);
    putSocket(host + ":" + port, s);
    ReaderThread t = new ReaderThread(s, SleekActivity.getContext());
    t.start();
    readers.add(t);
    return s;
  }

  public static void resetAll() {
    ArrayList<ReaderThread> open;
    synchronized (SocketPool.class) {
      open = closeAll();
      reset();
    }
    // outside the lock: a closing reader may wait for the pool to drop its socket
    if (open != null) {
      for (ReaderThread reader : open) {
        reader.closeSocket();
      }
    }
  }

  /**
   * Closes the sockets and hands back the readers, for the caller to close once it no longer
   * holds the pool.
   */
  public static synchronized ArrayList<ReaderThread> closeAll() {
    if (sockets != null) {
        for (Socket s : sockets.values()) {
        sockets.remove(s);
        closeSocket(s);
      }
      }
      sockets = null;
      return readers;
    }
}
