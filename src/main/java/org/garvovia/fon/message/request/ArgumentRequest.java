package org.garvovia.fon.message.request;

/**
 * Adds one argument after the base frame, closed by its own end marker.
 */
public class ArgumentRequest extends Request {
    private String argument;

    public ArgumentRequest() {
        super();
    }

    public ArgumentRequest(String payload, String argument) {
        super(payload);
        this.argument = argument;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder(super.toString());

        builder
                .append(argument)
                .append("\u001a");

        return builder.toString();
    }

}
