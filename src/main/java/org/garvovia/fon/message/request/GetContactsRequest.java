package org.garvovia.fon.message.request;

import java.util.List;

public class GetContactsRequest extends Request {

    private List<String> values;

    public GetContactsRequest() {
        super();
    }

    public GetContactsRequest(String payload, List<String> values) {
        super(payload);
        this.values = values;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder(super.toString());

        for (String value : values) {
            builder.append(value);

            builder.append("\u001c");
        }


        return builder.toString();
    }
}
