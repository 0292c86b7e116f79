/*
 * Uses only the base status and payload parse. The dispatcher broadcasts its status.
 */
package org.garvovia.fon.message.response;

public class NewAccountResponse extends Response {

    @Override
    public void parse(String s) {
        super.parse(s);
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder(super.toString());


        return builder.toString();
    }
}
