/*
 * Keeps one NodeConnection per host or ip in a static table, so repeated lookups reuse the same
 * connection and its socket. init must run before any lookup, and again after closeAll, which
 * leaves the table null.
 */
package org.garvovia.fon.net;

import java.io.IOException;
import java.util.Hashtable;

import org.garvovia.fon.exception.AddressProvider;
import org.garvovia.fon.exception.Callback;
import org.garvovia.fon.exception.SocketConnectException;
import org.garvovia.fon.session.UserSession;
import org.garvovia.fon.util.StringUtils;

public class ConnectionPool {

  private static Hashtable<String, NodeConnection> connections;

  /**
   * Every lookup, new or reused, resets the connection's address source to the global
   * AddressProvider callback.
   */
  public static NodeConnection getConnection(String host) throws IOException, SocketConnectException {
    NodeConnection ret = connections.get(host);
    if (ret == null) {
      ret = new NodeConnection(host);
      connections.put(host, ret);
    }
    ret.setAddressSource(AddressProvider.getCallback());
    return ret;
  }

  public static NodeConnection getOrCreateConnection(String ip, Callback callback)
      throws Exception {
    // Both checks fail before any connection is made. A reused connection takes the caller's
    // callback.
    if (StringUtils.isBlank(UserSession.getLocalAddress())) {
      throw new Exception("Not connected to network. ip: " + UserSession.getLocalAddress());
    }
    if (StringUtils.isBlank(ip)) {
      throw new Exception("Contact ip null " + ip);
    }
    NodeConnection ret = connections.get(ip);
    if (ret == null) {
      ret = new NodeConnection(ip, callback);
      connections.put(ip, ret);
    } else {
      ret.setAddressSource(callback);
    }
    return ret;
  }

  public static void init() {
    connections = new Hashtable<String, NodeConnection>();
  }

  public static void closeAll() {
    if (connections != null) {
        for (NodeConnection con : connections.values()) {
        connections.remove(con);
        con.close();
      }
      connections = null;
    }
  }

  public static boolean remove(String ip) {
    boolean ret;
    // Returns false when the pool is closed or holds no entry for ip.
    if (connections != null && connections.containsKey(ip)) {
      connections.remove(ip).close();
      ret = true;
    } else {
      ret = false;
    }
    return ret;
  }

}
