/*
 * Maps each response type code to its class and back. The dispatcher uses fromCode and
 * createInstance to build a response from received text. Response's constructor uses fromClass to
 * recover its own code. Tables are filled once while the enum loads, and a repeated code ends the
 * process.
 */
package org.garvovia.fon.message.response;

import java.util.Hashtable;

public enum ResponseType {
    CONTACTS("src", ContactsResponse.class),
    NEW_ACCOUNT("nar", NewAccountResponse.class),
    LOGINSUCCESS("sls", LoginSuccessResponse.class),
    ADDCONTACT("acr", AddContactResponse.class),
    GETCONTACTS("gcr", GetContactsResponse.class),
    SEARCH_CONTACT("scr", SearchContactResponse.class);

    private static final Hashtable<Class, ResponseType> typeByClass = new Hashtable<>();
    private static final Hashtable<String, ResponseType> typeByCode = new Hashtable<>();
    private Class messageClass;
    private String code;

    static {
        ResponseType[] values = ResponseType.values();

        // Filled after all constants exist, since enum constants are built before these static
        // tables.
        for (ResponseType type : values) {
            // duplicate codes are fatal
            if (typeByCode.containsKey(type.getCode())) {
                System.exit(1);
            }

            typeByClass.put(type.getMessageClass(), type);
            typeByCode.put(type.getCode(), type);
        }
    }

    ResponseType(String code, Class messageClass) {
        this.messageClass = messageClass;
        this.code = code;
    }

    public static ResponseType fromClass(Class clazz) {
        return typeByClass.get(clazz);
    }

    public static ResponseType fromCode(String code) {
        return typeByCode.get(code);
    }

    public Class getMessageClass() {
        return messageClass;
    }

    public String getCode() {
        return code;
    }

    /**
     * Calls the mapped class's no-argument constructor, which runs Response's constructor and
     * looks this type up again by class.
     */
    public Response createInstance() throws IllegalAccessException, InstantiationException {
        return ((Response) messageClass.newInstance());
    }
}
