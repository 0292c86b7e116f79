package org.garvovia.fon.message.request;

/**
 * Extends the argument frame with two options.
 */
public class RegisterRequest extends ArgumentRequest {

    private String nickname;
    private String srcId;

    public RegisterRequest() {
        super();
    }

    public RegisterRequest(String payload, String password, String nickname, String srcId) {
        super(payload, password);
        this.nickname = nickname;
        this.srcId = srcId;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder(super.toString());

        builder
                .append(nickname)
                .append("\u001d")
                .append(srcId)
                .append("\u001d");

        return builder.toString();
    }
}
