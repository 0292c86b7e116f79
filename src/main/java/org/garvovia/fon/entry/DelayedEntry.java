package org.garvovia.fon.entry;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Request whose inherited finish is postponed by getDelay() milliseconds.
 */
public abstract class DelayedEntry extends EntryRequest {

    /**
     * 8000 ms unless a subclass overrides getDelay.
     */
    protected int delay = 8000;

    private String soundName;

    protected DelayedEntry(Date date, String label, String source, int level, String text, boolean sent, String groupId, String encodingKey, Integer langCode, String lettersTable, String script, Long rowId) {
        this(date, label, source, level, text, sent, groupId, encodingKey, langCode, lettersTable, script, null, rowId);
    }

    public DelayedEntry(Date date, String label, String source, int level, String text, boolean sent, String groupId, String encodingKey, Integer langCode, String lettersTable, String script, String status, Long rowId) {
        super(date, label, source, level, text, sent, groupId, encodingKey, langCode, lettersTable, script, status, rowId);
        if(sent) {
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
        Timer timer = new Timer();
        // Each call creates its own Timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DelayedEntry.super.finish();
            }
        }, getDelay());
    }

    @Override
    public String getText() {
        // The sound name becomes the last "','"-separated field.
        return new StringBuilder(super.getText()).append("','").append(soundName). toString();
    }

    protected int getDelay() {
        return delay;
    }
}
