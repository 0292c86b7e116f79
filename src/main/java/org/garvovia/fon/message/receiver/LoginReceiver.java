package org.garvovia.fon.message.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.garvovia.fon.login.LoginCallback;
import org.garvovia.fon.message.response.ResponseType;
import org.garvovia.fon.util.AppInitializer;

/**
 * Broadcast receiver that listens for login-related messages from the peer service
 * and notifies a login callback of the result.
 */
public final class LoginReceiver extends BroadcastReceiver {

    // Listener to notify when login succeeds or fails
    private LoginCallback loginListener;

    // Filter for intent actions that this receiver should respond to
    private static final IntentFilter intentFilter = new IntentFilter();
    static {
        intentFilter.addAction(ResponseType.CONTACTS.getCode());
    }

    /**
     * Constructs a receiver and registers it to listen on its
     * predefined intent filter.
     * 
     * @param loginListener listener to notify of login success or failure
     */
    public LoginReceiver(LoginCallback loginListener) {
        // Registers itself in the constructor, so creating an instance is enough to start
        // listening.
        AppInitializer.getLocalBroadcastManager().registerReceiver(this, intentFilter);
        this.loginListener = loginListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ResponseType.CONTACTS.getCode())) {
            // A missing status extra defaults to 1, which is handled as a failure.
            int responseCode = intent.getIntExtra("s", 1);
            // Only status 13 counts as success, and only then does the receiver unregister itself.
            // After a failure it stays registered for a later contacts response.
            if (responseCode == 13) {
                loginListener.loginSuccess();
                AppInitializer.getLocalBroadcastManager().unregisterReceiver(this);
            } else {
                loginListener.loginFailed(responseCode);
            }
        }
    }
}
