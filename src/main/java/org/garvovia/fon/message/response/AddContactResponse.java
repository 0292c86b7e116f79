/*
 * The dispatcher only broadcasts this response's status. toString appends the extra field after
 * the status header.
 */
package org.garvovia.fon.message.response;

public class AddContactResponse extends Response {

    private String extra;

    @Override
    public void parse(String s) {
        super.parse(s);
        payload.split("\u001d");
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder(super.toString());

        builder.append(extra);

        return builder.toString();
    }
}
