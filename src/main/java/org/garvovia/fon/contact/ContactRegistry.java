package org.garvovia.fon.contact;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import org.garvovia.fon.db.ChatDatabase;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.model.Playlist;
import org.garvovia.fon.s.widget.ContactItemView;
import org.garvovia.fon.session.UserSession;
import org.garvovia.fon.util.RequestStatus;
import org.garvovia.fon.util.StringUtils;

/**
 * The contacts of the current user by user id, as the database keeps them and the server
 * replies restore them, with the row that shows each contact, the group chats and the text a
 * chat left unsent.
 */
public class ContactRegistry {

    private static final Hashtable<String, SmsContact> contacts = new Hashtable<String, SmsContact>();

    /** The row of each contact, by user id. */
    private static final Hashtable<String, ContactItemView> rows = new Hashtable<String, ContactItemView>();

    /** The group chats, by name. */
    private static final Hashtable<String, Playlist> groupChats = new Hashtable<String, Playlist>();

    /** The unsent text of each chat, by user id. */
    private static final Hashtable<String, String> drafts = new Hashtable<String, String>();

    /**
     * Fills the registry with the contacts the database keeps for the current user, in place of
     * those it held. Before the first login there is no user id, and nothing to load.
     */
    public static void load() {
        if (StringUtils.isBlank(UserSession.getUserId())) {
            return;
        }
        Hashtable<String, SmsContact> stored = ChatDatabase.getContacts();
        synchronized (contacts) {
            contacts.clear();
            contacts.putAll(stored);
        }
    }

    /**
     * Restores the contacts of a server reply. A contact the registry has takes the reply's
     * values; a new one is added and saved. A contact without a user id gets it from its
     * number.
     */
    public static void restoreContacts(Hashtable<String, Contact> restored) {
        for (Contact item : restored.values()) {
            if (StringUtils.isBlank(item.getNormalized())) {
                item.normalize();
            }
            String userId = item.getNormalized();
            if (StringUtils.isBlank(userId)) {
                continue;
            }
            SmsContact contact;
            boolean added = false;
            synchronized (contacts) {
                contact = contacts.get(userId);
                if (contact == null) {
                    contact = new SmsContact();
                    contact.setNormalized(userId);
                    contacts.put(userId, contact);
                    added = true;
                }
            }
            restore(contact, item);
            if (contact.isSmsOnly()) {
                // the server knows the contact: it runs the app
                contact.setSmsOnly(false);
                ChatDatabase.resetSmsOnly(userId);
            }
            if (added) {
                try {
                    // returns -1 when the database has the contact already
                    ChatDatabase.insertRow(ChatDatabase.contactValues(contact), "CONTACTS");
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        }
    }

    /**
     * Copies what the reply holds; a value the reply lacks is kept.
     */
    private static void restore(SmsContact contact, Contact item) {
        if (item.getNumber() != null) {
            contact.setNumber(item.getNumber());
        }
        if (item.getRawNumber() != null) {
            contact.setRawNumber(item.getRawNumber());
        }
        if (item.getDisplayName() != null) {
            contact.setDisplayName(item.getDisplayName());
        }
        contact.setSelected(item.isSelected());
        if (item.getLastOnline() != null) {
            contact.setLastOnline(item.getLastOnline());
        }
        if (item.getStatus() != null) {
            contact.setStatus(RequestStatus.fromCode(item.getStatus()));
        }
        if (StringUtils.isNotBlank(item.getIpAddress())) {
            contact.setIpAddress(item.getIpAddress());
        }
    }

    /**
     * The contact with the user id, or null.
     */
    public static SmsContact findContact(String userId) {
        return userId == null ? null : contacts.get(userId);
    }

    /**
     * A copy of the contacts, safe to walk while others change the registry.
     */
    public static Collection<SmsContact> getContacts() {
        synchronized (contacts) {
            return new ArrayList<SmsContact>(contacts.values());
        }
    }

    /**
     * The registry's own table: removing from it removes the contact.
     */
    public static Map<String, SmsContact> getContactTable() {
        return contacts;
    }

    /**
     * Registers the row that shows the contact.
     */
    public static void putRow(String userId, ContactItemView row) {
        rows.put(userId, row);
    }

    /**
     * The row that shows the contact, or null.
     */
    public static ContactItemView getRow(String userId) {
        return rows.get(userId);
    }

    /**
     * Registers the group chat under its name.
     */
    public static void putGroupChat(Playlist playlist) {
        groupChats.put(playlist.getName(), playlist);
    }

    /**
     * Keeps the text a chat left unsent, until the chat takes it back.
     */
    public static void putDraft(String userId, String text) {
        drafts.put(userId, text);
    }

    /**
     * The unsent text of the chat, or null; it is removed.
     */
    public static String takeDraft(String userId) {
        return drafts.remove(userId);
    }
}
