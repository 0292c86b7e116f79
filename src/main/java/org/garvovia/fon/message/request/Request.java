/*
 * Base of every outgoing request: toString writes the common frame, and subclasses append their
 * own fields after its end marker. The type code in the frame is resolved in the constructor from
 * the runtime class.
 */
package org.garvovia.fon.message.request;

import org.garvovia.fon.message.MessageBase;

public abstract class Request extends MessageBase {
    /**
     * Looked up by exact runtime class, so each concrete subclass needs its own RequestType entry,
     * or getCode is called on null.
     */
    protected final String code;

    private String payload;


    public Request() {
        code = getType().getCode();
    }

    public Request(String payload) {
        code = getType().getCode();
        this.payload = payload;
    }

    protected final RequestType getType() {
        return RequestType.fromClass(this.getClass());
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();

        // start marker, type code, separator, payload, end marker
        builder
                .append("\u30c4")
                .append(code)
                .append("\u2069")
                .append(payload)
                .append("\u001a");

        return builder.toString();
    }
}
