/*
 * Keeps one WebRTC peer connection and data channel per contact, held in the static peers table
 * under the contact id. Offers, candidate batches and answers go out as RtcMessage types 1, 2 and
 * 3 through the contact's sender. Candidates go over the data channel instead once it is open. The
 * pending set marks negotiations in progress, and when both sides offer at once, isPriorityOver's
 * comparison of ids decides which offer is kept. On the channel, text messages are acked by
 * createdTime, and an unacked non-file message is resent through the contact's regular sender
 * after 60 s. Most methods read peers and pending without a null check, so init normally runs
 * first; createPeer calls init itself when the factory or table is missing.
 */
package org.garvovia.fon.message.sdp;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.garvovia.fon.activity.MainActivity;
import org.garvovia.fon.contact.ContactRegistry;
import org.garvovia.fon.contact.SmsContact;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.util.NumberParser;
import org.garvovia.fon.util.StringUtils;
import org.garvovia.fon.util.ThreadUtils;
import org.garvovia.fon.util.TimerUtils;
import org.garvovia.fon.message.BinaryFileMessage;
import org.garvovia.fon.message.ImageMessage;
import org.garvovia.fon.message.Message;
import org.garvovia.fon.message.MessageType;
import org.garvovia.fon.message.MultipartSmsMessage;
import org.garvovia.fon.message.RtcMessage;
import org.garvovia.fon.message.sms.SmsPartAssembler;
import org.garvovia.fon.session.UserSession;
import org.garvovia.fon.share.HostUploader;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnection.IceConnectionState;
import org.webrtc.PeerConnection.IceGatheringState;
import org.webrtc.PeerConnection.SignalingState;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public class PeerManager {

  /**
   * Contact id to its current PeerState. It is null before init and after reset, and createPeer
   * replaces entries.
   */
  private static Hashtable<String, PeerState> peers;
  private static PeerConnectionFactory factory;
  private static MediaConstraints offerConstraints;
  private static MediaConstraints peerConstraints;
  static Context appContext;
  /**
   * Contact ids with an offer or answer in progress. createOffer and handleOffer add to it. It is
   * cleared by an applied answer, by ICE reaching CHECKING or CONNECTED, and by a dropped
   * competing offer. It is a synchronized set because facade threads and WebRTC callbacks share
   * it.
   */
  private static Set<String> pending;

  /**
   * Closes and disposes every peer, then nulls the table, factory and pending set, so later work
   * needs init, or createPeer's call to it, to rebuild them.
   */
  public static void reset() {
    if (peers != null) {
      // release all existing wrappers
      for (PeerState peerState : peers.values()) {
        peerState.close(true);
      }
      peers.clear();
    }

    peers = null;
    factory = null;
    
    if(pending != null){
    	pending.clear();;
    	pending = null;
    }
  }

  public static void init(Context ctx) {
    try {
      // Closes and disposes peers from any earlier init before the tables are replaced.
      reset();

      peers = new Hashtable<String, PeerState>();
      pending = Collections.synchronizedSet(new HashSet<String>());
      
      appContext = ctx;

      // Runs before the PeerConnectionFactory constructor. Any exception is only logged, which
      // leaves factory null, so createPeer will call init again.
      PeerConnectionFactory.initializeAndroidGlobals(
          appContext.getApplicationContext(), true, false, false, null);
      factory = new PeerConnectionFactory();

      // Both constraint sets stay empty, so offers and connections use default settings.
      offerConstraints = new MediaConstraints();

      peerConstraints = new MediaConstraints();
    } catch (Exception e) {
      ErrorLogger.log(e);
    }
  }

  /**
   * Applies the contact's SDP answer to its existing connection. An answer for a contact with no
   * peer is dropped.
   */
  protected static void handleAnswer(String contactId, String sdp) {
    try {
      if (peers.get(contactId) == null) { return; }

      // With no local offer outstanding, the answer is ignored when the contact's id sorts after
      // ours.
      if(!hasLocalOffer(contactId)){
    	if(isPriorityOver(contactId)){
    		return;
    	}
      }

      PeerConnection peerConnection = peers.get(contactId).connection;
      
      // ready is set before the null check, which enables candidate flushing even when the
      // connection is gone.
      peers.get(contactId).ready = true;

      if (peerConnection == null) { return; }
     
      SessionDescription sessDescr = new SessionDescription(
          SessionDescription.Type.ANSWER, SdpConverter.buildActiveSdp(sdp));

      // Success needs no follow-up; a failure closes the peer through SdpFailureHandler.
      peerConnection.setRemoteDescription(
          new SdpFailureHandler(contactId) {
      }, sessDescr);
    } catch (Exception e) {
      ErrorLogger.log(e);
    }
    
    // Clears the in-progress mark after the answer is applied or has thrown. The early returns
    // above leave it set.
    pending.remove(contactId);
  }

  /**
   * A message for a contact without a peer is dropped without notice.
   */
  protected static void sendMessage(String contactId, Message data) {
    try {
      if (peers.get(contactId) == null) {

      } else {
        peers.get(contactId).sendMessage(contactId, data);
      }
    } catch (Exception e) {
      ErrorLogger.log(e);
    }
  }

  /**
   * The contact is looked up in ContactRegistry and its sender carries the signal. An unknown
   * contact throws inside the try, so the signal is only logged.
   */
  private static void sendSignal(String contactId, RtcMessage message) {
    try {
      SmsContact contact = ContactRegistry.findContact(contactId);
      HostUploader.sendMessage(contact.getSender(), contactId, message,
          appContext);
    } catch (Exception e) {
      ErrorLogger.log(e);
    }
  }

  /**
   * Plain lexicographic String comparison, not numeric. For example, contact "+2" against our
   * "+15" compares '2' with '1' and gives true, and equal ids give false.
   */
  protected static boolean isPriorityOver(String contactId) {

    String prefixedPhone = UserSession.getPrefixedPhone();
    int comparison = contactId.compareTo(prefixedPhone);

    return comparison > 0;
  }

  /**
   * Answers a remote offer. If a negotiation with this contact is mid-way and the contact's id
   * sorts after ours, the offer is dropped and the pending mark cleared. Otherwise a fresh peer
   * gets the offer.
   */
  protected static void handleOffer(final String contactId, final String sdp) {
    try
    {
        if(!canNegotiate(contactId)) {
            if(isPriorityOver(contactId)) {
                pending.remove(contactId);
                return;
            }
        }
        
        pending.add(contactId);
        // Always puts a new PeerState under this id, closing and replacing any earlier entry.
        createPeer(contactId);

        final PeerConnection connection = peers.get(contactId).connection;

        // createPeer only logs its failures, so the connection can be null, and the offer is then
        // ignored.
        if (connection != null) {
            peers.get(contactId).ready = true;

            // The callbacks nest, so answer creation starts only after the remote offer is set.
            // Its success then sets the local description and signals the answer.
            SessionDescription sessDescr = new SessionDescription(SessionDescription.Type.OFFER, SdpConverter.buildDataSdp(sdp));

            connection.setRemoteDescription( new SdpFailureHandler(contactId) {
                public void onSetSuccess() {


                connection.createAnswer( new SdpFailureHandler(contactId) {
                    public void onCreateSuccess(final SessionDescription sdp){
                        super.onCreateSuccess(sdp);

                        connection.setLocalDescription( new SdpFailureHandler(contactId), sdp);

                        // The answer goes out through sendAnswer, which tags it as RtcMessage type
                        // 3.
                        sendAnswer(contactId, sdp);

                    }
                }, new MediaConstraints());
            }
            }, sessDescr);
        }
    } 
    catch (Exception e) {
        ErrorLogger.log(e);
    }
  }

  /**
   * Returns false only when the contact is pending, has a connection, and that connection's
   * signaling state is not STABLE. For example, pending with HAVE_LOCAL_OFFER gives false.
   */
  protected static boolean canNegotiate(String contactId) {
      
      return !pending.contains(contactId) 
              || peers.get(contactId) == null 
              || peers.get(contactId).connection == null 
              || peers.get(contactId).connection.signalingState().equals(SignalingState.STABLE);
  }

  /**
   * Applies remote candidates joined by '~'. If no peer exists yet, one is created first so there
   * is a connection to add them to.
   */
  protected static void addIceCandidates(final String contactId,
      final String rawCandidates) {
    try {
      if (peers == null || peers.get(contactId) == null) {
        createPeer(contactId);
      }

      PeerConnection connection = peers.get(contactId).connection;
      if (connection != null) {

        // String.split drops trailing empty strings, so "a~b~" yields two pieces. A blank piece
        // ends the loop and skips any pieces after it.
        String[] splitCandidates = rawCandidates.split("~");

        for (String candidate : splitCandidates) {
          if (StringUtils.isBlank(candidate)) { return; }

          connection.addIceCandidate(SdpConverter.decodeCandidate(candidate));
        }
      }
    } catch (Exception e) {
      ErrorLogger.log(e);
    }
  }

  /**
   * Encodes the local offer's SDP with SdpConverter and signals it as RtcMessage type 1.
   */
  private static void sendOffer(final String contactId,
      SessionDescription sdp) {
    try {
      String sesHeader = SdpConverter.encodeSessionHeader(sdp.description);
      sendSignal(contactId, new RtcMessage((short) 1, sesHeader));
    } catch (Exception e) {
      ErrorLogger.log(e);
    }
  }

  /**
   * True only while this side's offer is set locally and no answer has been applied yet.
   */
  protected static boolean hasLocalOffer(String contactId) {
    if (peers.get(contactId) == null) { return false; }

    PeerConnection connection = peers.get(contactId).connection;

    return connection != null
        && connection.signalingState() == SignalingState.HAVE_LOCAL_OFFER;
  }

  /**
   * Raw text for the contact's channel, with none of sendMessage's ack and retry. It carries "$x$"
   * and candidate batches.
   */
  protected static void sendData(final String contactId, final String data) {
    try {
      if (peers.get(contactId) != null) {

        peers.get(contactId).sendPayload(contactId, data);
      }
    } catch (Exception e) {
      ErrorLogger.log(e);
    }
  }


  private static void sendAnswer(final String contactId,
      final SessionDescription sdp) {
    try {
      String sesHeader = SdpConverter.encodeSessionHeader(sdp.description);
      sendSignal(contactId, new RtcMessage((short) 3, sesHeader));
    } catch (Exception e) {
      ErrorLogger.log(e);
    }
  }

  /**
   * CONNECTING also counts here, while isChannelOpen accepts only OPEN.
   */
  protected static boolean isChannelUsable(String contactId) {
    if (peers == null) { return false; }

    if (peers.get(contactId) == null) { return false; }

    DataChannel channel = peers.get(contactId).channel;

    if (channel == null) { return false; }

    if (channel.state() == null) { return false; }

    return DataChannel.State.OPEN.equals(channel.state())
        || DataChannel.State.CONNECTING.equals(channel.state());

  }

  /**
   * Starts a call as the offering side. It marks the contact pending, replaces the peer, opens a
   * data channel, then creates and signals an offer.
   */
  protected static void createOffer(final String contactId) {
    try {
        // Unlike handleOffer, an offer request made during an unfinished negotiation is abandoned
        // whatever order the ids have.
        if(!canNegotiate(contactId)) {
            pending.remove(contactId);
            return;
        }
        
        pending.add(contactId);
        createPeer(contactId);
        
        final PeerConnection connection = peers.get(contactId).connection;

        if (connection != null) {

            DataChannel.Init dci = new DataChannel.Init();

            // The offering side creates the channel itself; the answering side gets it through
            // PeerObserver.onDataChannel.
            DataChannel channel = connection.createDataChannel("ass", dci);

            channel.registerObserver(new DataChannelListener(contactId));

            peers.get(contactId).channel = channel;

            connection.createOffer( new SdpFailureHandler(contactId) {
                public void onCreateSuccess(final SessionDescription sdp) {
                    super.onCreateSuccess(sdp);

                    connection.setLocalDescription( new SdpFailureHandler(contactId), sdp);

                    // The offer leaves as type 1 via sendOffer.
                    sendOffer(contactId, sdp); // send offer

                    // For 2 s, gathered candidates only queue. They are then flushed as one
                    // signal, and later candidates are sent directly. A peer closed meanwhile
                    // has no observer left.
                    new Thread() {
                        public void run() {
                            ThreadUtils.sleep(2000);
                            PeerState peer = peers.get(contactId);
                            if (peer != null && peer.observer != null) {
                                peer.observer.flushCandidates();
                                peer.ready = true;
                            }
                        }
                    }.start();
                }
            }, offerConstraints);
        }
    } 
    catch (Exception e) {
        ErrorLogger.log(e);
    }
  }

  /**
   * Per-contact bundle of connection, channel, queued candidates and timers. ready gates candidate
   * sending in PeerObserver.onIceCandidate.
   */
  private static class PeerState {
    PeerConnection connection;
    DataChannel channel;

    ArrayList<String> candidates;
    PeerObserver observer;
    boolean ready = false;
    private Timer flushTimer;
    private Timer idleTimer = new Timer();


    /**
     * Fallback timers keyed by a message's createdTime. An incoming ack carrying that time cancels
     * the matching one.
     */
    private Hashtable<Long, Timer> ackTimers;

    /**
     * Counts fallback resends. sendMessage closes the peer once it exceeds 10, and any ack resets
     * it to 0.
     */
    private int unackedCount;
    

    /**
     * The idle timer starts at construction. A peer that neither receives a message nor reaches
     * ICE CONNECTED is closed when it fires.
     */
    public PeerState() {

      idleTimer.schedule(new TimerTask() {
        public void run() {
          closeQuietly();
          TimerUtils.cancelTimer(idleTimer);
        }
      }, 300000); //Close inactive channels after 5 mins.
      
      ackTimers = new Hashtable<Long, Timer>();
      unackedCount = 0;
    }

    // Acknowledges a received message by its id.
    private void sendAck(String contactId, Long createdTime) {
        sendPayload(contactId, createdTime + "\u0482");
    }

    /**
     * Swaps in a new, unscheduled flush timer. It is called on every received buffer and on ICE
     * CONNECTED.
     */
    private void resetFlushTimer() {
      TimerUtils.cancelTimer(flushTimer);
      flushTimer = new Timer();
    }

    /**
     * Stops the fallback resend for the acked message and resets unackedCount to 0 outright.
     * Unknown times are ignored.
     */
    protected void cancelAck(Long createdTime) {
        Timer tmr = ackTimers.get(createdTime);
        if(tmr != null){
            TimerUtils.cancelTimer(tmr);
            unackedCount = 0; 
        }
    }

    /**
     * A body under 60000 UTF-8 bytes goes out as one text buffer, which the receiver needs because
     * it ignores binary ones. Larger bodies are split with MultipartSmsMessage and sent 200 ms
     * apart.
     */
    protected void sendPayload(String contactId, String data) {
      try {
        byte[] buf = data.getBytes(Charset.forName("UTF-8"));

        if (buf.length < 60000) {
          channel.send(new DataChannel.Buffer(ByteBuffer.wrap(buf), false));
        } else {
          MultipartSmsMessage[] parts = MultipartSmsMessage.split(data, 60000);

          for (MultipartSmsMessage part : parts) {
            ThreadUtils.sleep(200);
            byte[] partBuf = part.toString().getBytes(Charset.forName("UTF-8"));
            channel.send(new DataChannel.Buffer(ByteBuffer.wrap(partBuf), false));
          }
        }
      } catch (Exception e) {
        ErrorLogger.log(e);
      }
    }

    /**
     * Sends over the channel with a fallback through the contact's sender after 60 s. More than 10
     * unacked resends close the peer before this send.
     */
    protected void sendMessage(final String contactId, final Message message) {
      if(unackedCount > 10){
          closeQuietly();
      }

      // File and image messages get neither a fallback timer nor ack tracking.
      if(!(message instanceof BinaryFileMessage || message instanceof ImageMessage)){

          // Falls back to the contact's regular sender if no acknowledgement arrives.
          Timer retryTimer = new Timer();
          retryTimer.schedule(new TimerTask() {
            public void run() {
              try {
                SmsContact contact = ContactRegistry.findContact(contactId);
                if (contact != null) {
                  unackedCount++;
                  contact.getSender().send(appContext, contactId, message);
                }
              } catch (Exception e) {
                ErrorLogger.log(e);
              }
            }
          }, 60000);

          // The createdTime keys the fallback timer, so one is assigned now when missing. The
          // receiver acks with the createdTime of the message it parsed.
          Long createdTime = message.getCreatedTime();
          if(createdTime == null)
          {
              createdTime = (new Date()).getTime();
              message.setCreatedTime(createdTime);
          }
          ackTimers.put(createdTime, retryTimer);
      }

      sendPayload(contactId, message.toString());
    }


    /**
     * Tears down connection and channel, drops queued candidates, and cancels the idle, flush and
     * every ack timer. alsoDispose also frees the native objects; reset passes true.
     */
    public void close(boolean alsoDispose) {
      try {
        if (connection != null) {
          connection.close();
          if (alsoDispose) {
            connection.dispose();
          }

          try {
            peers.remove(connection);
          }
          catch(Exception ex) {
                ErrorLogger.log(ex);
          }
          
          try {
            pending.remove(connection);
          }
          catch(Exception ex) {
                ErrorLogger.log(ex);
          }
          
          connection = null;
        }
        if (channel != null) {
          try {
            channel.unregisterObserver();
          } catch (Exception e) {
            ErrorLogger.log(e);
          }
          channel.close();
          if (alsoDispose) {
            channel.dispose();
          }
          channel = null;
        }
        observer = null;

        if (candidates != null) {
          candidates.clear();
          candidates = null;
        }

        ready = false;
 
        TimerUtils.cancelTimer(idleTimer);
        TimerUtils.cancelTimer(flushTimer);

        TimerUtils.cancelAllTimers(ackTimers);
      } catch (Exception e) {
        ErrorLogger.log(e);
      }
    }

    public void cancelIdleTimer() {
      TimerUtils.cancelTimer(idleTimer);
      
    }

    /**
     * Closes without disposing. The idle timer, peer replacement and ICE loss or failure use this
     * path.
     */
    public void closeQuietly() {
      try {
        close(false);
      } catch (Exception ex) {
        ErrorLogger.log(ex);
      }

      connection = null;
    }
  }

  /**
   * Handles one contact's channel traffic. Any incoming buffer counts as activity and stops the
   * idle timer.
   */
  private static class DataChannelListener implements DataChannel.Observer {
    private String contactId;

    public DataChannelListener(String contactId) {
      this.contactId = contactId;
    }

    public void onStateChange() {
    }

    public void onBufferedAmountChange(long previousAmount) {
    }

    public void onMessage(DataChannel.Buffer buffer) {
        try {
            if (peers.get(contactId) != null) {
              peers.get(contactId).cancelIdleTimer();
              peers.get(contactId).resetFlushTimer();
            }
        } catch (Exception e) {
          ErrorLogger.log(e);
        }

        // Binary frames are dropped after counting as activity; only text frames carry messages.
        if(buffer.binary){
            return;
        }
        
        String message = null;

        try { 
            // Copies capacity() bytes starting at the buffer's current position.
            byte[] bytes = new byte[buffer.data.capacity()];
            buffer.data.get(bytes);
            message = StringUtils.bytesToUtf8(bytes);

            // "$x$" is dropped; it is what gets sent when a channel arrives and 20 s after ICE
            // connects. "$p$" is answered with "$x$".
            if (StringUtils.isBlank(message) || "$x$".equals(message)) {
              return;
            }
            if("$p$".equals(message)){
            	peers.get(contactId).sendPayload(contactId, "$x$");
            	return;
            }

            Message contentMessage;

            if (peers.get(contactId) != null) {

                String[] msgparts =  message.split("\u0482",2);


                if(msgparts.length == 2) {

                Long createdTime = NumberParser.toLongOrNull(msgparts[0]);
                if(createdTime != null) {
                   peers.get(contactId).cancelAck(createdTime);                   
                   return;
                }
              }
            }
            
            // Drops the first character before MessageType.parseMessage reads the rest. A null
            // result skips both processing and the ack.
            contentMessage = MessageType.parseMessage(message.substring(1));

            if (contentMessage != null) {
                // Multipart pieces go to SmsPartAssembler for reassembly; other messages are
                // processed right away.
                if (contentMessage instanceof MultipartSmsMessage) {
                    contentMessage.setUserId(contactId);
                    SmsPartAssembler.accumulate((MultipartSmsMessage) contentMessage,
                          contactId, false);
                } else {
                    contentMessage.setUserId(contactId);
                    contentMessage.process(appContext);
                }
                
                if (peers.get(contactId) != null) {
                    // Acks every processed content message with its createdTime.
                    peers.get(contactId).sendAck(contactId, contentMessage.getCreatedTime());
                  }
              }
            }catch (Exception ex) {

          ErrorLogger.log(ex);
          ErrorLogger.log(new Exception(message));
        }
      }
  }

  /**
   * Handles connection events for one contact. It batches local ICE candidates, adopts a data
   * channel created by the other side, and closes the peer on ICE loss.
   */
  private static class PeerObserver implements PeerConnection.Observer {
    public String contactId;
    private ArrayList<String> pendingCandidates;
    private Timer iceTimer;

    private PeerObserver(String contactId) {
      this.contactId = contactId;
    }

    /**
     * Joins and empties the queue, e.g. ["a","b"] is sent as "a~b~". Before the first candidate
     * there is no queue and nothing is sent.
     */
    private synchronized void flushCandidates() {
      if (pendingCandidates != null && !pendingCandidates.isEmpty()) {
        StringBuilder sb = new StringBuilder();
        while (!pendingCandidates.isEmpty()) {
          sb.append(pendingCandidates.remove(0)).append("~");
        }
        sendPreferChannel(contactId, sb.toString());
      }
    }

    public void onAddStream(MediaStream stream) {
    }

    /**
     * On the answering side the offerer's channel arrives here. It is stored in the PeerState, and
     * the "$x$" sent on it is dropped by the remote listener.
     */
    public void onDataChannel(DataChannel data) {
      try {
        data.registerObserver(new DataChannelListener(contactId));
        peers.get(contactId).channel = data;
        try {
          sendData(contactId, "$x$");
        } catch (Exception e) {
          ErrorLogger.log(e);
        }
      } catch (Exception ex) {
        ErrorLogger.log(ex);
      }
    }

    public void onIceCandidate(final IceCandidate candidate) {
      if (peers.get(contactId) == null) { return; }

      // The queue lives in the PeerState, so createOffer's delayed flush and this observer share
      // one list. It is created on the first candidate.
      pendingCandidates = peers.get(contactId).candidates;

      if (pendingCandidates == null) {
        pendingCandidates = new ArrayList<String>();
        peers.get(contactId).candidates = pendingCandidates;
      }

      pendingCandidates.add(SdpConverter.encodeCandidate(candidate));

      // Before ready, candidates only pile up. Once ready, two or more queued candidates are
      // flushed at once, while a lone one waits 2 s for others, and each new lone candidate
      // restarts that wait.
      if (peers.get(contactId).ready) {
        synchronized (pendingCandidates) {

          if (pendingCandidates.size() > 1) {
            TimerUtils.cancelTimer(iceTimer);
            flushCandidates();
          } else {
            TimerUtils.cancelTimer(iceTimer);
            iceTimer = new Timer();
            iceTimer.schedule(new TimerTask() {
              public void run() {
                flushCandidates();
              }
            }, 2000);
          }
        }
      }
    }

    /**
     * CONNECTED stops the idle timer, schedules a "$x$" 20 s later and shows an alert.
     * DISCONNECTED and FAILED close the peer. COMPLETED and the other states change nothing.
     */
    public void onIceConnectionChange(IceConnectionState state) {
      try {
    	  
        if (state == IceConnectionState.CONNECTED) {
          if (peers.get(contactId) != null) {
            peers.get(contactId).cancelIdleTimer();
            peers.get(contactId).resetFlushTimer();
          }
          
          (new Timer()).schedule(new TimerTask() {
        	public void run() {
        	  try {
        		sendData(contactId, "$x$");
        	  } catch (Exception ex) {
        	    ErrorLogger.log(ex);
        	  }
        	}
          }, 20000);
          
          
          // Clearing pending here and on CHECKING lets canNegotiate accept new offers for this
          // contact.
          pending.remove(contactId);
          
          MainActivity.showAlert("Connected");

        } else if (state == IceConnectionState.DISCONNECTED) {

          closePeer(contactId);
        } else if (state == IceConnectionState.FAILED) {

          closePeer(contactId);
        } else if (state == IceConnectionState.COMPLETED) {

        } else if (state == IceConnectionState.CHECKING) {
        	pending.remove(contactId);
        }
      } catch (Exception e) {
        ErrorLogger.log(e);
      }
    }

    public void onIceConnectionReceivingChange(boolean receiving) {

    }

    public void onIceGatheringChange(IceGatheringState state) {

    }

    public void onRemoveStream(MediaStream stream) {

    }

    public void onRenegotiationNeeded() {

    }

    public void onSignalingChange(SignalingState newState) {

    }
  }

  /**
   * Closes the contact's peer without disposing its native objects. A missing peer is ignored.
   */
  protected static void closePeer(final String contactId) {
    PeerState state = peers.get(contactId);
    if (state != null) {
      state.closeQuietly();
    }
  }
  
  
  /**
   * Sends a candidate batch as RtcMessage type 2. It uses the open data channel when there is one
   * and falls back to the signalling path.
   */
  private static void sendPreferChannel(final String contactId,
	      final String candidates) {
	    if (peers.get(contactId) == null) { return; }

	    if (isChannelOpen(contactId)) {
	      try {
	        sendData(contactId, new RtcMessage((short) 2, candidates).toString());
	        return;
	      } catch (Exception e) {
	        ErrorLogger.log(e);
	      }
	    }
	    sendSignal(contactId, new RtcMessage((short) 2, candidates));
	  }

  /**
   * Only OPEN counts. A null table, peer, channel or state each give false.
   */
  protected static boolean isChannelOpen(String contactId) {
    if (peers == null) { return false; }

    PeerState peer = peers.get(contactId);

    if (peer == null) { return false; }

    DataChannel channel = peer.channel;

    return channel != null && channel.state() != null
        && DataChannel.State.OPEN.equals(channel.state());

  }

  /**
   * Base SDP observer. Any create or set failure closes the contact's peer, and success does
   * nothing unless a subclass overrides it.
   */
  private static class SdpFailureHandler implements SdpObserver {

    private String contactId;

    public SdpFailureHandler(String contactId) {
      this.contactId = contactId;
    }

    public void onCreateFailure(String error) {
      closePeer(contactId);
    }

    public void onCreateSuccess(SessionDescription sdp) {

    }

    public void onSetFailure(String error) {
      closePeer(contactId);

    }

    public void onSetSuccess() {

    }
  }

  /**
   * Builds a new PeerConnection with the full ICE server list, a fresh observer and a new
   * PeerState. It runs init first when reset or a failed init left the manager empty.
   */
  private static void createPeer(String contactId) {
    try {
      if (factory == null || peers == null) {
        init(appContext);
      }

      PeerObserver observer = new PeerObserver(contactId);

      PeerConnection connection = factory.createPeerConnection(IceServerFactory.iceServers(),
          peerConstraints, observer);

      PeerState peerState = new PeerState();
      peerState.connection = connection;
      peerState.observer = observer;

      // the contact's earlier peer is closed with its channel and timers
      PeerState earlier = peers.put(contactId, peerState);
      if (earlier != null) {
        earlier.closeQuietly();
      }
      
    } catch (Exception e) {
        ErrorLogger.log(e);
      }
  }
}
