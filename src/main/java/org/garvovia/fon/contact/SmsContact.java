package org.garvovia.fon.contact;

import org.garvovia.fon.db.ChatDatabase;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.message.sms.SmsSender;
import org.garvovia.fon.model.Caption;
import org.garvovia.fon.net.ConnectionPool;
import org.garvovia.fon.util.StringUtils;

/**
 * A contact as the chat uses it: its transport (getSender), and the state its row shows.
 */
public class SmsContact extends Contact {

    /** Made on first use, so a copy of the contact read back from an Intent gets its own. */
    private transient SmsSender sender;

    /** Time of the last message stored for the contact. */
    private long lastActivity;

    /** The last message shown on the contact's row. */
    private String lastMessage;

    /** The last action the contact took; a send clears it. */
    private String lastAction;

    public SmsContact() {
    }

    /**
     * The one transport to this contact.
     */
    public SmsSender getSender() {
        if (sender == null) {
            sender = new SmsSender(this);
        }
        return sender;
    }

    /**
     * Sends the frames held back for the contact (the PENDING rows) over its connection, and
     * drops each row that went out. A row without a frame only marks that the contact was to be
     * reached, and is dropped too. A failure is logged and leaves that row and the later ones
     * for the next time.
     */
    public void deliverPending() {
        try {
            for (Caption pending : ChatDatabase.getPending(getNormalized())) {
                if (StringUtils.isNotBlank(pending.getLabel())) {
                    ConnectionPool.getConnection(getIpAddress()).sendText(pending.getLabel());
                }
                // the height holds the row id
                ChatDatabase.deletePendingById(pending.getHeight());
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * True when the contact cannot be reached over the network: it is SMS-only, or no address is
     * known for it. What is sent to it is then rendered on this device.
     */
    public boolean isLocal() {
        return isSmsOnly() || StringUtils.isBlank(getIpAddress());
    }

    public void setLastActivity(long lastActivity) {
        this.lastActivity = lastActivity;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setLastAction(String lastAction) {
        this.lastAction = lastAction;
    }

    /**
     * The contact went offline: it is no longer active and its row message is cleared.
     */
    public void reset() {
        active = false;
        lastMessage = null;
    }

    /**
     * Orders contacts by their last activity, the latest first, and contacts with the same
     * activity by user id.
     */
    public static int compare(SmsContact first, SmsContact second) {
        int ret = Long.compare(second.lastActivity, first.lastActivity);
        if (ret == 0) {
            ret = StringUtils.nullToEmpty(first.getNormalized()).compareTo(StringUtils.nullToEmpty(second.getNormalized()));
        }
        return ret;
    }
}
