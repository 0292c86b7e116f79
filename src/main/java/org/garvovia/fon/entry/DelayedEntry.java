/*
 * Moves the inherited finish step onto a timer and adds a sound name to the script text. finish
 * waits getDelay() milliseconds, which defaults to the delay field and which subclasses may
 * override. The sound name is fixed at construction from the remote flag.
 */
package org.garvovia.fon.entry;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public abstract class DelayedEntry extends EntryRequest {

    protected int delay = 8000;

    private String soundName;

    protected DelayedEntry(Date date, String userId, String chatId, int status, String text, boolean remote, String styleClasses, String color, Integer color2, String sound, String extraInfo, Long remoteTime) {
        // Delegates to the full constructor with a null action.
        this(date, userId, chatId, status, text, remote, styleClasses, color, color2, sound, extraInfo, null, remoteTime);
    }

    public DelayedEntry(Date date, String userId, String chatId, int status, String text, boolean remote, String styleClasses, String color, Integer color2, String sound, String extraInfo, String action, Long remoteTime) {
        super(date, userId, chatId, status, text, remote, styleClasses, color, color2, sound, extraInfo, action, remoteTime);
        if(remote) {
            soundName = "funki2";
        } else {
            soundName = "funki1";
        }
    }

    /**
     * Runs the inherited finish after the delay
     */
    @Override
    public void finish() {
        // Each call creates a new Timer, so the inherited finish runs on that timer's thread
        // rather than the caller's.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DelayedEntry.super.finish();
            }
        }, getDelay());
    }

    @Override
    public String getText() {
        // For a local entry, text x becomes x','funki1, which adds the sound as one more script
        // argument.
        return new StringBuilder(super.getText()).append("','").append(soundName). toString();
    }

    protected int getDelay() {
        return delay;
    }
}
