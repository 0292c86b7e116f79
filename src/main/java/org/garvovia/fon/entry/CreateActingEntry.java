/*
 * A delayed entry whose script call is createActing and whose text carries the action as an extra
 * argument.
 */
package org.garvovia.fon.entry;

import java.util.Date;

public class CreateActingEntry extends DelayedEntry {

    /**
     * action is passed up to DelayedEntry; getText reads it back from the inherited field, so a
     * null action is appended as the text null.
     */
    public CreateActingEntry(Date date, String userId, String chatId, int status, String text, boolean remote, String styleClasses, String color,
            Integer color2, String sound, String extraInfo, String action, Long remoteTime) {
        super(date, userId, chatId, status, text, remote, styleClasses, color, color2, sound, extraInfo, action, remoteTime);
    }

    @Override
    protected String getCommand() {
        return "createActing";
    }

    @Override
    public String getText() {
        // Adds the escaped action as one more quoted argument, so the call receives
        // ('text','action',...).
        return new StringBuilder(super.getText()).append("','").append(escapeJs(action)).toString();
    }

}
