package org.garvovia.fon.message.request;

public class LoginRequest extends ArgumentRequest {

    private boolean firstTime;

    public LoginRequest() {
        super();
    }

    public LoginRequest(String payload, String password, boolean firstTime) {
        super(payload, password);
        this.firstTime = firstTime;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder(super.toString());

        // When firstTime, an extra "s" field with its own end marker follows the password. Otherwise
        // nothing is added.
        if (firstTime) {
            builder.append("s");


            builder
                    .append("\u001a");
        }

        return builder.toString();
    }
}
