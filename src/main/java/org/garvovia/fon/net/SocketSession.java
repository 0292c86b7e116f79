/*
 * Wraps the pooled socket for one host and port and writes text lines to it, retrying once on a
 * fresh socket when a write fails. File uploads bypass the pool and use a short-lived socket on
 * port 21237. close drops the pooled socket, which also affects any other session using the same
 * host and port.
 */
package org.garvovia.fon.net;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.net.Socket;

import lombok.SneakyThrows;

import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.message.MessageBase;
import org.garvovia.fon.session.UserSession;
import org.garvovia.fon.util.NetworkUtils;
import org.garvovia.fon.util.StreamUtils;

public class SocketSession implements Closeable {

  private String host;

  private int port;

  private ObjectOutputStream objectStream;

  private PrintStream writer;

  protected SocketSession(String host, int port) throws IOException {
    this.host = host;
    this.port = port;
    // Opening eagerly makes a connect failure surface in the constructor rather than at the first
    // write.
    openSocket();
  }

  private synchronized Socket openSocket() throws IOException {
    return SocketPool.getSocket(host, port);
  }

  protected void sendWithFile(final Context ctx, final String pathName, final int type,
      final String fileName, final String groupId, final Long entryId, Long createdTime) throws IOException {

    Socket s = null;
    int size = 0;
    try {
      s = new Socket();
      SocketPool.connectSocket(s, host, 21237, 4000);
      DataOutputStream out =
          new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
      StringBuilder param =
          new StringBuilder(UserSession.getUserId()).append("\u001d").append(type)
              .append("\u001d").append(groupId).append("\u001d")
              .append(fileName).append("\u001d").append(entryId)
              .append("\u001d").append(createdTime);
      out.writeUTF(param.toString());
      out.flush();
      if (pathName != null) {
        InputStream is = null;
        try {
          is = new BufferedInputStream(new FileInputStream(pathName));
          // File bytes follow the header in chunks of up to 3072 bytes until read returns -1.
          byte[] buf = new byte[3072];
          int len;
          while ((len = is.read(buf)) >= 0) {
            out.write(buf, 0, len);
            size++;
          }
          out.flush();
        } finally {
          StreamUtils.closeStream(is);
        }
      }
      // Shutting down output tells the receiver that the file has ended.
      s.shutdownOutput();
    } finally {
      StreamUtils.endUpload(s);
    }

  }

  /**
   * Lets an IOException from opening the socket escape without being declared.
   */
  @SneakyThrows
  protected synchronized void writeLine(String text) {
    if (writer == null) {
      writer = StreamUtils.openPrintStream(openSocket().getOutputStream());
    }
    try {
      writer.println(text);
      writer.flush();
      if (writer != null && !writer.checkError()) {
        return;
      }
    } catch (Exception ex) {
      ErrorLogger.log(ex);
    }
    // the write failed: drop the cached socket and retry once on a new one
    NetworkUtils.closeQuietly(writer);
    // Removing the pooled entry closes the broken socket, so the next openSocket creates a new
    // socket and reader. A failure of this second write is not retried.
    SocketPool.removeSocket(host + ":" + port);
    writer = StreamUtils.openPrintStream(openSocket().getOutputStream());
    writer.println(text);
    writer.flush();
  }

  protected synchronized void writeMessage(MessageBase msg) {
    writeLine(msg.toString());
  }

  @Override
  public void close() {
    NetworkUtils.closeQuietly(objectStream);
    SocketPool.removeSocket(host + ":" + port);
    host = null;
    objectStream = null;
    writer = null;
  }

  @Override
  protected void finalize() throws Throwable {
    close();
    super.finalize();
  }

}
