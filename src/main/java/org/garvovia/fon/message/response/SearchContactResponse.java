/*
 * Parses the whole payload as a profile list, which the dispatcher saves and puts in the
 * broadcast. toString appends the raw payload after the status header.
 */
package org.garvovia.fon.message.response;

import java.util.Vector;

import org.garvovia.fon.contact.Profile;

public class SearchContactResponse extends Response {
    private String rawPayload;

    private Vector<Profile> results;


    public Vector<Profile> getResults() {
        return results;
    }

    @Override
    public void parse(String s) {
        super.parse(s);
        rawPayload = payload;
        results = Profile.parseList(payload);
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder(super.toString());

        builder.append(rawPayload);


        return builder.toString();
    }
}
