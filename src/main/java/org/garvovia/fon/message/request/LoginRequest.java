package org.garvovia.fon.message.request;

public class LoginRequest extends ArgumentRequest {

    private boolean enabled;

    public LoginRequest() {
        super();
    }

    public LoginRequest(String payload, String argument, boolean enabled) {
        super(payload, argument);
        this.enabled = enabled;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder(super.toString());

        // When enabled, an extra "s" field with its own end marker follows the argument. Otherwise
        // nothing is added.
        if (enabled) {
            builder.append("s");


            builder
                    .append("\u001a");
        }

        return builder.toString();
    }
}
