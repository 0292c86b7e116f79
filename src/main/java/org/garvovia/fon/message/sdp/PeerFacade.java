/*
 * Thin entry points into PeerManager. init keeps the first context it receives and runs
 * PeerManager.init on a background thread. startCall, acceptOffer and acceptAnswer each start a
 * new thread, so the caller returns at once. Sending, candidate adding and the channel checks run
 * on the caller's thread.
 */
package org.garvovia.fon.message.sdp;

import android.content.Context;

import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.message.Message;

public class PeerFacade {

  private static Context appContext;

  public static void init(Context context) {
    // The appContext check makes init one-shot: a PeerManager.init that fails still leaves
    // appContext set, so this method does not retry it.
    if (appContext == null) {
      appContext = context;

      new Thread() {
        public void run() {
          try {
            PeerManager.init(appContext);
          } catch (Exception ex) {
            ErrorLogger.log(ex);
          }
        }
      }.start();
    }
  }

  public static void startCall(final String contactId) {
    new Thread() {
      public void run() {
        PeerManager.createOffer(contactId);
      }
    }.start();
  }
  
  public static void acceptOffer(final String contactId, final String sdp) {
    new Thread() {
      public void run() {
        PeerManager.handleOffer(contactId, sdp);
      }
    }.start();
  }

  public static void sendMessage(String contactId, Message data) {
    PeerManager.sendMessage(contactId, data);
  }

  public static boolean isChannelOpen(String contactId) {
    return PeerManager.isChannelOpen(contactId);
  }

  public static void addCandidates(String contactId, String candidates) {
    PeerManager.addIceCandidates(contactId, candidates);
  }
  
  public static void acceptAnswer(final String contactId, final String sdp) {
	    new Thread() {
	      public void run() {
	        PeerManager.handleAnswer(contactId, sdp);
	      }
	    }.start();
	  }

  public static boolean isChannelUsable(String contactId) {
    return PeerManager.isChannelUsable(contactId);
  }
}
