/*
 * Adds a password field to the base request: the password follows the base end marker and is
 * closed by an end marker of its own. Login and register requests build on this.
 */
package org.garvovia.fon.message.request;

public class ArgumentRequest extends Request {
    private String password;

    public ArgumentRequest() {
        super();
    }

    public ArgumentRequest(String payload, String password) {
        super(payload);
        this.password = password;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder(super.toString());

        builder
                .append(password)
                .append("\u001a");

        return builder.toString();
    }

}
