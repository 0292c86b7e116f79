/*
 * Runs the superclass's process first, then switches MainActivity to the contact tab for userId.
 */
package org.garvovia.fon.message;

import android.content.Context;

import org.garvovia.fon.activity.MainActivity;

public class SwitchTabMessage extends OnlineMessage {

    @Override
    public void process(Context context) {
        super.process(context);
        MainActivity.switchToContactTab(userId);
    }
}
