/*
 * After the shared three-second delay, switches the chat activity to its remote view, running on
 * the timer thread.
 */
package org.garvovia.fon.s.timer;

import org.garvovia.fon.activity.CanvasChatActivity;

public class CanvasChatTimer extends ActivityTimer {
    public CanvasChatTimer(CanvasChatActivity chatActivity) {
        super(chatActivity);
    }

    @Override
    protected ActionTask createTask() {
        return new SwitchRemoteTask();
    }

    public class SwitchRemoteTask extends ActivityTimer.ActionTask {

        @Override
        public void onTimeout() {
            ((CanvasChatActivity) voiceActivity).switchToRemoteView();
        }
    }
}
