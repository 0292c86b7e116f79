/*
 * Parses a contact list, optionally followed by the user's own profile. The dispatcher saves that
 * profile and hands the contact table to ContactRegistry.
 */
package org.garvovia.fon.message.response;

import java.util.Hashtable;
import java.util.List;

import org.garvovia.fon.contact.Contact;
import org.garvovia.fon.contact.Profile;
import org.garvovia.fon.util.NumberParser;
import org.garvovia.fon.util.RequestStatus;
import org.garvovia.fon.util.StringUtils;

public class ContactsResponse extends Response {
    /**
     * Kept so that toString can reproduce the received payload.
     */
    private String rawPayload;

    private Profile profile;

    private Hashtable<String, Contact> contacts;

    public Hashtable<String, Contact> getContacts() {
        return contacts;
    }


    @Override
    public void parse(String s) {
        super.parse(s);
        rawPayload = payload;
        contacts = new Hashtable<>();

        // contact list, optionally followed by a profile list
        String[] split = payload.split("\u001a");

        // Exactly two parts means a profile list is present, and only its first profile is kept.
        // String.split drops trailing empty parts, so a payload that ends in the marker has no
        // profile.
        if (split.length == 2) {
            List<Profile> ownProfiles = Profile.parseList(split[1]);

            if (ownProfiles != null && !ownProfiles.isEmpty()) {
                profile = ownProfiles.get(0);
            }
        }


        split = split[0].split("\u001c");

        if (!StringUtils.isBlankArray(split)) {
            for (String item : split) {
                String[] fields = item.split("\u001d");

                // A blank record ends parsing, so records after it are not added.
                if (StringUtils.isBlankArray(fields)) {
                    return;
                }

                Contact contact = new Contact<>();
                contact.setNumber(fields[0]);
                contact.setRawNumber(fields[1]);
                contact.setDisplayName(fields[2]);
                contact.setSelected(StringUtils.isNotBlank(fields[2]));

                // Fields 3 and 4 are read inside try blocks, so a record of three fields still
                // yields a contact; fewer than three throws out of parse.
                try {
                    contact.setLastOnline(NumberParser.toLongOrNull(fields[3]));
                } catch (Exception ignored) {
                }
                try {
                    contact.setStatus(RequestStatus.fromCode(NumberParser.toIntegerOrNull(fields[4])));
                } catch (Exception ignored) {
                }

                // Keyed by number, so a repeated number replaces the earlier contact.
                contacts.put(contact.getNumber(), contact);
            }
        }
    }

    public Profile getProfile() {
        return profile;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder(super.toString());

        builder.append(rawPayload);

        return builder.toString();
    }
}
