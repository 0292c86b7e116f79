/*
 * Runs one delayed action for a voice activity, three seconds after start(), on a single timer
 * shared by every instance. Subclasses supply the action through createTask(), which returns a new
 * ActionTask each time. When the task fires it clears the pending-task field, so a later start()
 * can schedule again. stop() cancels a pending task. The java.util.Timer runs each task on its own
 * background thread, not the UI thread.
 */
package org.garvovia.fon.s.timer;

import java.util.Timer;
import java.util.TimerTask;

import org.garvovia.fon.activity.AbstractVoiceActivity;

public abstract class ActivityTimer {

    /**
     * One Timer, and so one background thread, serves all instances; a slow onTimeout delays every
     * other pending task.
     */
    private static Timer timer = new Timer();
    protected ActionTask task;
    protected AbstractVoiceActivity voiceActivity;

    public ActivityTimer(AbstractVoiceActivity voiceActivity) {
        this.voiceActivity = voiceActivity;
    }

    public static TimerTask cancelTask(TimerTask task) {
        if (task != null) {
            task.cancel();
            // purge() drops cancelled tasks from the timer's queue so they are not kept until
            // their time comes.
            timer.purge();
            task = null;
        }
        return task;
    }

    public static void scheduleTask(TimerTask task, int time) {
        timer.schedule(task, time);
    }

    /**
     * Does nothing while a task is pending. A new task is made each time because a TimerTask
     * cannot be scheduled twice.
     */
    public void start() {
        if (task == null) {
            task = createTask();
            scheduleTask(task, 3000);
        }
    }

    /**
     * Returns the field after clearing it, so the result is always null.
     */
    public TimerTask stop() {
        if (task != null) {
            task.cancel();
            timer.purge();
            task = null;
        }
        return this.task;
    }

    protected abstract ActionTask createTask();

    protected abstract class ActionTask extends TimerTask {
        @Override
        public void run() {
            // Clearing after the callback lets start() schedule again after the timeout.
            onTimeout();
            task = null;
        }

        protected abstract void onTimeout();
    }


}
