package org.garvovia.fon.message.request;

public class SearchContactRequest extends Request {
    private String firstValue;
    private String secondValue;
    private String thirdValue;
    private int count;

    public SearchContactRequest() {
        super();
    }

    /**
     * The argument order matches the order the fields are written in.
     */
    public SearchContactRequest(String payload, String firstValue, int count, String secondValue, String thirdValue) {
        super(payload);
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.count = count;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder(super.toString());

        builder
                .append(firstValue)
                .append("\u001d")
                .append(count)
                .append("\u001d")
                .append(secondValue)
                .append("\u001d")
                .append(thirdValue);


        return builder.toString();
    }
}
