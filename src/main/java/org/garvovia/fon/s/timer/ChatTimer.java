/*
 * After the shared three-second delay, asks the chat activity to show its canvas activity, calling
 * it from the timer thread.
 */
package org.garvovia.fon.s.timer;

import org.garvovia.fon.activity.ChatActivity;

public class ChatTimer extends ActivityTimer {
    public ChatTimer(ChatActivity chatActivity) {
        super(chatActivity);
    }

    @Override
    protected ActivityTimer.ActionTask createTask() {
        return new ShowCanvasTask();
    }

    private class ShowCanvasTask extends ActionTask {
        @Override
        public void onTimeout() {
            ((ChatActivity) voiceActivity).showCanvasActivity();
        }
    }
}
