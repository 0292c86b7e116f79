package org.garvovia.fon.util;

/**
 * Status of a contact. The CONTACTS table stores its code (STATUS, one character), and the
 * server sends the code with each contact.
 */
public enum RequestStatus {
    /**
     * No status known; also what an empty STATUS column reads as (0).
     */
    NONE(0),
    /**
     * The contact request is not answered yet.
     */
    PENDING(1),
    ACCEPTED(2);

    private final int code;

    RequestStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * An unknown code gives null.
     */
    public static RequestStatus fromCode(int code) {
        for (RequestStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return null;
    }
}
