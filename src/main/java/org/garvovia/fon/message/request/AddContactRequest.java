package org.garvovia.fon.message.request;

/**
 * Appends the value directly after the base end marker, with no marker of its own.
 */
public class AddContactRequest extends Request {

    private String value;

    public AddContactRequest() {
        super();
    }

    public AddContactRequest(String payload, String value) {
        super(payload);
        this.value = value;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder(super.toString());

        builder
                .append(value);


        return builder.toString();
    }
}
