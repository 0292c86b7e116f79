package org.garvovia.fon.message.response;

import java.util.Hashtable;

import org.garvovia.fon.contact.Contact;
import org.garvovia.fon.util.NumberParser;
import org.garvovia.fon.util.StringUtils;

public class GetContactsResponse extends Response {
    private String rawPayload;

    private Hashtable<String, Contact> contacts;

    public Hashtable<String, Contact> getContacts() {
        return contacts;
    }

    @Override
    public void parse(String s) {
        super.parse(s);
        rawPayload = payload;
        contacts = new Hashtable<>();

        String[] split = payload.split("\u001c");

        if (!StringUtils.isBlankArray(split)) {
            for (String item : split) {
                String[] innerSplit = item.split("\u001d");

                // A blank record stops parsing, so later records are not added.
                if (StringUtils.isBlankArray(innerSplit)) {
                    return;
                }

                Contact contact = new Contact<>();

                String number = innerSplit[0];

                // The number is stored as the normalized value and also used as the map key, so a
                // repeated number keeps the last record.
                contact.setNormalized(number);
                contact.setDisplayName(innerSplit[1]);
                contact.setSelected(StringUtils.isNotBlank(innerSplit[1]));
                try {
                    // Read inside a try, so a two-field record still yields a contact without last
                    // online. Fewer than two fields throws.
                    contact.setLastOnline(NumberParser.toLongOrNull(innerSplit[2]));
                } catch (Exception ignored) {
                }

                contacts.put(number, contact);
            }
        }
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder(super.toString());

        builder.append(rawPayload);

        return builder.toString();
    }
}
