/*
 * Removes the sender's contact through MainActivity.removeContact, then broadcasts createIntent's
 * intent locally; removal happens before the broadcast.
 */
package org.garvovia.fon.message;

import android.content.Context;
import android.content.Intent;

import org.garvovia.fon.activity.MainActivity;
import org.garvovia.fon.util.AppInitializer;

public class RemoveContactMessage extends Message {

    @Override
    public void process(Context context) {
        MainActivity.removeContact(this.userId);
        Intent intent = createIntent();
        AppInitializer.getLocalBroadcastManager().sendBroadcast(intent);
    }
}
