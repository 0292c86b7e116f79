package org.garvovia.fon.message.request;

/**
 * Appends the contact id directly after the base end marker, with no marker of its own.
 */
public class AddContactRequest extends Request {

    private String contactId;

    public AddContactRequest() {
        super();
    }

    public AddContactRequest(String payload, String contactId) {
        super(payload);
        this.contactId = contactId;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder(super.toString());

        builder
                .append(contactId);


        return builder.toString();
    }
}
