package org.garvovia.fon.util;

/**
 * Names shared by the app's components.
 */
public class AppLinks {

    /**
     * Intent extra keys; the key is the constant's toString().
     */
    public enum IntentKey {
        USERID_KEY,
        IP_KEY,
        GROUPCHAT_KEY,
        SMS_KEY,
        CONTACT_MSG_KEY,
        MESSAGEID_KEY,
        CHAT_FILE_KEY,
        GROUPLIST_KEY
    }
}
