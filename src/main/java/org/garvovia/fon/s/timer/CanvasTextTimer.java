/*
 * After the shared three-second delay, moves the canvas chat activity to its text activity; the
 * switch runs on the timer thread.
 */
package org.garvovia.fon.s.timer;

import org.garvovia.fon.activity.CanvasChatActivity;

public class CanvasTextTimer extends ActivityTimer {
    public CanvasTextTimer(CanvasChatActivity activity) {
        super(activity);
    }

    @Override
    protected ActivityTimer.ActionTask createTask() {
        return new SwitchTextTask();
    }

    private class SwitchTextTask extends ActionTask {
        @Override
        public void onTimeout() {
            ((CanvasChatActivity) voiceActivity).switchToTextActivity();
        }
    }
}
