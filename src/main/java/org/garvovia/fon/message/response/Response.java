/*
 * Base of every incoming response. parse splits the text after the type code into a numeric status
 * and a payload, and subclasses parse that payload further. toString rebuilds the header up to the
 * status, and subclasses append their payload.
 */
package org.garvovia.fon.message.response;

import java.io.Serializable;

import org.garvovia.fon.util.NumberParser;

public abstract class Response implements Serializable {
    protected String payload;
    private int status;
    protected final String code;

    public Response() {
        code = getType().getCode();
    }


    public void parse(String s) {
        // status and payload are separated by the first end marker
        String[] split = s.split("\u001a", 2);

        status = NumberParser.toIntegerOrNull(split[0]);

        payload = split[1];
    }

    protected final ResponseType getType() {
        return ResponseType.fromClass(this.getClass());
    }

    public int getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }


    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();

        builder
                .append("\u30c4")
                .append(code)
                .append("\u2069")
                .append(status)
                .append("\u001a");

        return builder.toString();
    }


}
