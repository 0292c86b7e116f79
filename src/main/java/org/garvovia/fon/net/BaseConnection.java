/*
 * Base for a client connection to one host and port. Construction connects at once, and every send
 * goes through the resulting SocketSession, which takes its socket from SocketPool. After close
 * the session is null, so ensureConnected must run before sending again. In this class the
 * callback is only stored, replaced and cleared.
 */
package org.garvovia.fon.net;

import android.content.Context;

import java.io.IOException;
import java.io.Serializable;

import org.garvovia.fon.exception.AddressProvider;
import org.garvovia.fon.exception.Callback;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.exception.SocketConnectException;
import org.garvovia.fon.message.MessageBase;
import org.garvovia.fon.util.NetworkUtils;

public abstract class BaseConnection implements Serializable {

  private String host;

  private int port;

    protected SocketSession session;

  private Callback callback;

    protected BaseConnection(String host, int port) throws IOException, SocketConnectException {
        this(host, port, AddressProvider.getCallback());
    }

    protected BaseConnection(String host, int port, Callback callback) throws IOException, SocketConnectException {
        super();
        this.callback = callback;
    this.host = host;
    this.port = port;
        connect(this.host, this.port);
    }

    private void connect(String host, int port) throws IOException, SocketConnectException {
        // When offline, construction or reconnection fails with SocketConnectException before any
        // socket is opened.
        if (!NetworkUtils.isOnline()) {
            throw new SocketConnectException(host, port);
        }
        session = new SocketSession(host, port);
    }

    /**
     * Reconnects only when close() has dropped the session. Since connect either assigns a session
     * or throws, a normal return is true.
     */
    public boolean ensureConnected() throws IOException, SocketConnectException {
        boolean ret = true;
        if (session == null) {
            connect(host, port);
            if (session == null) {
                ret = false;
            }
        }
        return ret;
    }

    public boolean isConnected() {
        return session != null;
    }

    public void close() {
        if (session != null) {
      session.close();
        }
        session = null;
    callback = null;
    }

    public void send(final Context ctx, final String pathName, final int type, final String fileName,
            final String groupId, final Long entryId, Long createdTime) throws IOException {
        // Uploads on the caller's thread; sendAsync is the background variant.
        session.sendWithFile(ctx, pathName, type, fileName, groupId, entryId, createdTime);
    }

  public void sendText(String msg) {
        session.writeLine(msg);
    }

    public void setAddressSource(Callback callback) {
        this.callback = callback;
    }

    public void sendMessage(MessageBase msg) {
        session.writeMessage(msg);
    }

    public void sendAsync(final Context ctx, final String pathName, final int type, final String fileName,
            final String groupId, final Long entryId, final Long createdTime) throws Exception {
        // The online and connection checks run on the caller's thread and fail with a plain
        // Exception. Once the thread starts, upload errors are only logged and never reach the
        // caller.
        if (!NetworkUtils.isOnline() || !ensureConnected()) {
            throw new Exception();
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    session.sendWithFile(ctx, pathName, type, fileName, groupId, entryId, createdTime);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

            }
        }.start();
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }
}
