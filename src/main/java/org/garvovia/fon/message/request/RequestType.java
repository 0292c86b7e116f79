/*
 * Maps each request class to the short wire code written into its frame. Request's constructor
 * calls fromClass with its runtime class. Both lookup tables are filled once, while the enum is
 * initialized.
 */
package org.garvovia.fon.message.request;

import java.util.Hashtable;

public enum RequestType {
    LOGIN("sv", LoginRequest.class),
    LOGOUT("st", LogoutRequest.class),
    ADDCONTACT("si", AddContactRequest.class),
    REMOVECONTACT("sa", RemoveContactRequest.class),
    REGISTER("sr", RegisterRequest.class),
    SEARCHCONTACT("sc", SearchContactRequest.class),
    ACCEPTCONTACT("sac", AcceptContactRequest.class),
    BLOCKCONTACT("sbc", BlockContactRequest.class),
    GETCONTACTS("gc", GetContactsRequest.class),
    CHECKUSERID("ch", CheckUserIdRequest.class),
    UPDATEPROFILE("up", UpdateProfileRequest.class);

    private static final Hashtable<Class, RequestType> typeByClass = new Hashtable<>();
    private static final Hashtable<String, RequestType> typeByCode = new Hashtable<>();
    private Class messageClass;
    private String code;

    static {
        // Filled here rather than in the constructor, because enum constants are built before the
        // later static fields exist.
        RequestType[] values = RequestType.values();

        for (RequestType type : values) {
            // duplicate codes are fatal
            if (typeByCode.containsKey(type.getCode())) {
                // A repeated code ends the process while the enum loads, so codes must stay
                // unique.
                System.exit(1);
            }

            typeByClass.put(type.getMessageClass(), type);
            typeByCode.put(type.getCode(), type);
        }
    }

    RequestType(String code, Class messageClass) {
        this.messageClass = messageClass;
        this.code = code;
    }

    /**
     * Matches the exact class: AcceptContactRequest gets sac, not the si of AddContactRequest,
     * which it extends.
     */
    public static RequestType fromClass(Class clazz) {
        return typeByClass.get(clazz);
    }

    public Class getMessageClass() {
        return messageClass;
    }

    public String getCode() {
        return code;
    }
}
