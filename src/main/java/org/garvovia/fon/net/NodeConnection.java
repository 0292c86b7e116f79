/*
 * Talks to another device on the fixed port 16120. Each method wraps its arguments into one
 * message type, such as ring, hangup, a vibration pattern, touch vectors, or drawing undo, redo
 * and clear, and writes it as a line through the shared SocketSession. No method waits for a
 * reply; incoming data is read by the socket's ReaderThread.
 */
package org.garvovia.fon.net;

import java.io.IOException;
import java.util.Vector;

import org.garvovia.fon.exception.Callback;
import org.garvovia.fon.exception.SocketConnectException;
import org.garvovia.fon.message.BroadcastMessage;
import org.garvovia.fon.message.CallConnectedMessage;
import org.garvovia.fon.message.ClearDrawMessage;
import org.garvovia.fon.message.HangupMessage;
import org.garvovia.fon.message.IntentMessage;
import org.garvovia.fon.message.OnlineMessage;
import org.garvovia.fon.message.ProfileMessage;
import org.garvovia.fon.message.ProfilePicMessage;
import org.garvovia.fon.message.ProfileRequestMessage;
import org.garvovia.fon.message.ReceiverMessage;
import org.garvovia.fon.message.RedoDrawMessage;
import org.garvovia.fon.message.RingMessage;
import org.garvovia.fon.message.UndoDrawMessage;
import org.garvovia.fon.message.VectorMessage;
import org.garvovia.fon.message.VibrateMessage;
import org.garvovia.fon.touch.TouchRecord;

public class NodeConnection extends BaseConnection {

    /**
     * Takes the global AddressProvider callback through BaseConnection. Connecting happens here,
     * so the constructor throws when offline.
     */
    public NodeConnection(String address) throws IOException, SocketConnectException {
        super(address, 16120);
    }

    /**
     * Protected so that ConnectionPool, in the same package, can pass a caller-specific callback.
     */
    protected NodeConnection(String address, Callback callback) throws IOException, SocketConnectException {
        super(address, 16120, callback);
    }

    public void sendIntent(String id, String extra) {
        sendMessage(new IntentMessage(id));
    }

    /**
     * Sends all recorded touch moves for id in one VectorMessage, so they travel as a single line.
     */
    public void sendTouches(String id, Vector<TouchRecord> moves) {
        sendMessage(new VectorMessage(id, moves));
    }

    public void vibrate(String id, long[] pattern) {
        sendMessage(new VibrateMessage(id, pattern));
    }

    /**
     * Profile and online messages take no id, unlike the other messages here.
     */
    public void sendProfile() {
        sendMessage(new ProfileMessage());
    }

    public void clearDraw(String id) {
        sendMessage(new ClearDrawMessage(id));
    }

    public void sendOnline() {
        sendMessage(new OnlineMessage());
    }

    public void sendReceiver(String id) {
        sendMessage(new ReceiverMessage(id));
    }

    public void redoDraw(String id) {
        sendMessage(new RedoDrawMessage(id));
    }

    public void requestProfile(String id) {
        sendMessage(new ProfileRequestMessage(id));
    }

    public void sendProfilePic(String id) throws IOException {
        sendMessage(new ProfilePicMessage(id));
    }

    public void broadcast(String id) {
        sendMessage(new BroadcastMessage(id));
    }

    public void hangup(String id) {
        sendMessage(new HangupMessage(id));
    }

    /**
     * Like every send here, this blocks the caller while SocketSession.writeLine holds its lock
     * and, after a failed write, reopens the socket.
     */
    public void ring(String id) {
        sendMessage(new RingMessage(id));
    }

    public void start(String id, String extra) {
        sendMessage(new CallConnectedMessage(id));
    }

    public void undo(String id) {
        sendMessage(new UndoDrawMessage(id));
    }
}
