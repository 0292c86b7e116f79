/*
 * Tracks in one static flag whether the device can reach the internet, and reacts when that state
 * changes. A static initializer sets the flag from a public-IP lookup on a background thread.
 * Later, system network callbacks (API 21 and up) and broadcasts delivered to onReceive each
 * schedule a check five seconds later, which repeats the lookup on a new thread. A non-blank IP
 * leads to the restore path and anything else leads to the loss path. Each path acts only on an
 * actual change of the flag, so repeated events in the same state cost only a lookup.
 */
package org.garvovia.fon.message.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;

import java.util.Timer;
import java.util.TimerTask;

import org.garvovia.fon.activity.MainActivity;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.message.sdp.PeerFacade;
import org.garvovia.fon.net.Broadcaster;
import org.garvovia.fon.net.SocketPool;
import org.garvovia.fon.session.UserSession;
import org.garvovia.fon.util.AppUtils;
import org.garvovia.fon.util.NetworkUtils;
import org.garvovia.fon.util.StringUtils;

/**
 * Broadcast receiver for network connection changes.
 */
public final class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * False until the first lookup succeeds. Written from the initializer thread and from
     * scheduled check threads, and read by isOnline.
     */
    private static boolean online;


    static {
        // The first lookup runs on its own thread so class loading does not wait for it; a blank
        // result or an exception leaves the flag false.
        new Thread() {
            public void run() {
                try {
                    online = StringUtils.isNotBlank(NetworkUtils.fetchPublicIp());
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        }.start();
    }

    public static void registerCallback(final Context context){
        // Below Lollipop nothing is registered here, and only broadcasts to onReceive trigger
        // checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Both callbacks schedule the same check because the lookup, not the callback that
            // fired, decides the new state.
            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), new ConnectivityManager.NetworkCallback() {

                @Override
                public void onAvailable(Network network) {
                    scheduleNetworkCheck(context);
                }

                @Override
                public void onLost(Network network) {
                    scheduleNetworkCheck(context);
                }
            });
        }
    }

    public static boolean isOnline() {
        // Last known state; it can lag a real change by the five-second delay plus the lookup
        // time.
        return online;
    }

	/**
	 * Marks the app online and restores the session once the network is reachable.
	 */
    private static void onNetworkRestored() {
        // A repeated restore while already online does nothing, so several checks close together
        // do not log in twice.
        if (!online) {
            try {
				// A failure here is only logged, so the rest of the restore still runs.
				AppUtils.openSiteHome(MainActivity.getContext());
			} catch (Exception e) {
				ErrorLogger.log(e);
			}

            online = true;
            // Order: sockets are reset, the local address is reloaded, login runs, then the
            // broadcast handlers run.
            SocketPool.resetAll();
            UserSession.loadLocalAddress();
            try {
				// A login failure is logged and does not stop Broadcaster.runAllHandlers below.
				MainActivity.loginUser();
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
            Broadcaster.runAllHandlers();
        }
    }

    // Checks connectivity after a 5 second delay on a background thread.
    private static final void scheduleNetworkCheck(final Context context){
        // Every event starts its own timer, so a burst of events gives several checks; the
        // transition guards make the extra ones no-ops.
        new Timer().schedule(new TimerTask() {

            @Override
            public void run() {
                // The timer task only starts a thread, so the lookup does not run on the timer's
                // own thread.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            if (StringUtils.isNotBlank(NetworkUtils.fetchPublicIp())) {
                                onNetworkRestored();
                                // Returning here keeps the loss path from running after a
                                // successful lookup.
                                return;
                            }
                        }catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                        // Reached for a blank IP and also when the lookup threw.
                        onNetworkLost(context);
                    }
                }.start();

            }
        }, 5000);
    }


	/**
	 * How to handle network loss.
	 */
	private static void onNetworkLost(Context context) {
	    // Only the online-to-offline transition clears the local address and reinitialises the peer
	    // facade.
	    if(online){
	        // Mirrors the restore path: the flag is cleared first, then sockets and the local
	        // address are reset before the peer facade is set up again.
	        online = false;
			SocketPool.resetAll();
			UserSession.setLocalAddress(null);
			PeerFacade.init(context);
	    }
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's contents are ignored; any broadcast just schedules a fresh check.
        scheduleNetworkCheck(context);
    }
}
