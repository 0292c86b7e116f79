/*
 * Keeps a single connection to the server named by the MAINSERVER_KEY setting and sends account
 * and contact requests over it. Each request method builds one request message and writes it as a
 * line. Replies come back through a ReaderThread, which recognizes the server by getServer().
 */
package org.garvovia.fon.net;

import java.io.IOException;
import java.util.List;

import org.garvovia.fon.exception.AddressProvider;
import org.garvovia.fon.exception.SocketConnectException;
import org.garvovia.fon.message.request.AddContactRequest;
import org.garvovia.fon.message.request.GetContactsRequest;
import org.garvovia.fon.message.request.LoginRequest;
import org.garvovia.fon.message.request.RegisterRequest;
import org.garvovia.fon.message.request.SearchContactRequest;
import org.garvovia.fon.session.UserSession;
import org.garvovia.fon.util.Preferences;
import org.garvovia.fon.util.Preferences.PrefKey;

public class MainConnection extends BaseConnection {

  private static MainConnection instance;

    protected MainConnection() throws IOException, SocketConnectException {
        // The setting is split at ':' and its first two parts are taken as host and port, so
        // "host:7000" gives "host" and 7000. A non-numeric port throws NumberFormatException.
        super(getServer()[0], Integer.parseInt(getServer()[1]));
    }

    /**
     * Host and port of the directory server, as the setting MAINSERVER_KEY ("host:port") names them.
     */
    static String[] getServer() {
        return ((String) Preferences.getValue(PrefKey.MAINSERVER_KEY)).split(":");
    }

    /**
     * Synchronized so that concurrent callers share one instance. A reused instance gets the
     * current global callback.
     */
    public static synchronized MainConnection getInstance() throws IOException, SocketConnectException {
    if (instance == null) {
      instance = new MainConnection();
        } else {
      instance.setAddressSource(AddressProvider.getCallback());
    }
    return instance;
  }

    public void login(String id, String password) {
        // firstTime is true while UserSession holds no settings.
        boolean firstTime = UserSession.getSettings() == null;
        sendMessage(new LoginRequest(id, password, firstTime));
    }

    public void searchContact(String userId, String id, int quickLink, String text, String msg) {
        sendMessage(new SearchContactRequest(userId, id, quickLink, text, msg));
    }

    public void register(String id, String password, String nickname, String srcId) {
        sendMessage(new RegisterRequest(id, password, nickname, srcId));
    }

    public void getContacts(String id, List<String> contacts) {
        sendMessage(new GetContactsRequest(id, contacts));
    }

    public void addContact(String userId, String contactId) {
        sendMessage(new AddContactRequest(userId, contactId));
    }
}
