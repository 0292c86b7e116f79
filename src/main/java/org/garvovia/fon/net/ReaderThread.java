/*
 * Reads one pooled socket line by line on its own thread and routes each line by where it came
 * from and its shape. Lines from the main server go to ResponseDispatcher. Lines from peers are
 * either acknowledgements, which settle a contact's sent entry, or messages, which mark the sender
 * reachable, record its address and are then processed. When reading fails, the last sender's
 * status is updated with no address and the socket is closed.
 */
package org.garvovia.fon.net;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.net.Socket;

import org.garvovia.fon.contact.ContactRegistry;
import org.garvovia.fon.contact.SmsContact;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.message.Message;
import org.garvovia.fon.message.MessageType;
import org.garvovia.fon.message.response.ResponseDispatcher;
import org.garvovia.fon.util.NetworkUtils;
import org.garvovia.fon.util.NumberParser;
import org.garvovia.fon.util.StreamUtils;
import org.garvovia.fon.util.StringUtils;

public class ReaderThread extends Thread {
    private String  remoteAddress;
    private int remotePort;

    private Socket socket;

    private Context context;

    private String lastUserId;

    public ReaderThread(Socket soc, Context ctx) {
        super();
        socket = soc;
        context = ctx;
        remoteAddress = soc.getInetAddress().getHostAddress();
        remotePort = soc.getPort();
    }

    private void dispatch(String inLine) {
        try {
            if (StringUtils.isBlank(inLine)) {
                return;
            } else if (remoteAddress.equals(MainConnection.getServer()[0]) && String.valueOf(remotePort).equals(MainConnection.getServer()[1])) {
                ResponseDispatcher.dispatch(inLine.substring(1), context);
            } else {
                String[] ack = inLine.split("\u0482");
                if (ack.length > 1) {
                    Long createdTime = NumberParser.toLongOrNull(ack[0]);
                    SmsContact c = ContactRegistry.findContact(ack[1]);
                    if (c != null) {
                        c.getSender().acknowledge(createdTime);
                    }
                } else {
                    Message msg = MessageType.parseMessage(inLine.substring(1));
                    if (msg != null) {
                        SmsContact c = ContactRegistry.findContact(msg.getUserId());
                        if (c != null) {
                            c.getSender().markReachable(msg.getCreatedTime(), remoteAddress);
                            // A message from a known contact also flushes the entries waiting for
                            // that contact.
                            c.deliverPending();
                        }
            String srcId = msg.getUserId();
            updateStatus(srcId, remoteAddress);
            // The message is tagged with the sender's address and marked as not SMS before it
            // processes itself.
            msg.setIp(remoteAddress);
            msg.setSms(false);
            msg.process(context);
        }
            }
            }
        } catch (Exception ex) {
            // Logging the raw line next to the error keeps one bad line from ending the read loop.
            ErrorLogger.log(ex);
            ErrorLogger.log(new Exception(inLine));
        }
  }

    private void updateStatus(String srcId, String address) {
        if (!StringUtils.isBlank(srcId)) {
            this.lastUserId = srcId;
            NetworkUtils.updateStatus(srcId, address);
        }
    }

    public void closeSocket() {
        NetworkUtils.clearUserData(remoteAddress);
        NetworkUtils.closeSocket(socket);
        socket = null;
        try {
            // Closing the socket ends the blocking readLine in run. A join from the reader itself
            // would wait forever, so that case skips it.
            if (Thread.currentThread() != this) {
                join();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

  @Override
  public void run() {
        try {
            if (socket != null && !socket.isClosed()) {
                BufferedReader reader = StreamUtils.openUtf8Reader(new BufferedInputStream(socket.getInputStream()));
                String inLine = null;
                while ((inLine = reader.readLine()) != null) {
                    dispatch(inLine);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            // Reports the last known sender with no address.
            updateStatus(lastUserId, null);
    } finally {
      NetworkUtils.closeSocket(socket);
    }
  }

}
