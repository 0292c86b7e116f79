package org.garvovia.fon.message.request;

/**
 * Extends the argument frame with two options.
 */
public class RegisterRequest extends ArgumentRequest {

    private String firstOption;
    private String secondOption;

    public RegisterRequest() {
        super();
    }

    public RegisterRequest(String payload, String argument, String firstOption, String secondOption) {
        super(payload, argument);
        this.firstOption = firstOption;
        this.secondOption = secondOption;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder(super.toString());

        builder
                .append(firstOption)
                .append("\u001d")
                .append(secondOption)
                .append("\u001d");

        return builder.toString();
    }
}
