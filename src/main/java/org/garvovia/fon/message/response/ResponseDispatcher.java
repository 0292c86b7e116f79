/*
 * Turns one received response string into a typed Response and publishes it as a local broadcast.
 * The broadcast's action is the type code, and its extra s holds the status. Search results and
 * contact lists are saved or restored before the broadcast.
 */
package org.garvovia.fon.message.response;

import android.content.Context;
import android.content.Intent;

import java.util.Vector;

import org.garvovia.fon.db.ChatDatabase;
import org.garvovia.fon.contact.ContactRegistry;
import org.garvovia.fon.contact.Profile;
import org.garvovia.fon.util.AppInitializer;

public class ResponseDispatcher {


    /**
     * Types with no branch below, such as LoginSuccessResponse, are parsed but not broadcast. The
     * context argument is not read.
     */
    public static void dispatch(String s, Context context) throws IllegalAccessException, InstantiationException {
        // type code, then the rest of the message
        String[] split = s.split("\u2069", 2);

        Response instance = ResponseType.fromCode(split[0]).createInstance();

        instance.parse(split[1]);

        Intent intent = new Intent(instance.getCode());

        intent.putExtra("s", instance.getStatus());

        if (instance instanceof SearchContactResponse) {
            Vector<Profile> results = ((SearchContactResponse) instance).getResults();

            // Results are stored under the type code as the extra key, then saved to the database.
            intent.putExtra(instance.getCode(), results);

            ChatDatabase.saveProfiles(results);

            AppInitializer.getLocalBroadcastManager().sendBroadcast(intent);
        } else if (instance instanceof ContactsResponse) {//handle contacts
            Profile profile = ((ContactsResponse) instance).getProfile();

            if (profile != null) {
                ChatDatabase.saveProfile(profile);
            }

            ContactRegistry.restoreContacts(((ContactsResponse) instance).getContacts());

            AppInitializer.getLocalBroadcastManager().sendBroadcast(intent);
        } else if (instance instanceof AddContactResponse) {//handle Add Contacts
            AppInitializer.getLocalBroadcastManager().sendBroadcast(intent);
        } else if (instance instanceof NewAccountResponse) {
            AppInitializer.getLocalBroadcastManager().sendBroadcast(intent);
        } else if (instance instanceof GetContactsResponse) {//handle Get Contacts
            // Contacts are restored only when the status is 13, but the broadcast is sent for
            // every status.
            if (instance.getStatus() == 13) {
                ContactRegistry.restoreContacts(((GetContactsResponse) instance).getContacts());
            }

            AppInitializer.getLocalBroadcastManager().sendBroadcast(intent);
        }

    }

}
