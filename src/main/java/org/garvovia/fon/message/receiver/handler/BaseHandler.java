package org.garvovia.fon.message.receiver.handler;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.garvovia.fon.activity.SleekActivity;
import org.garvovia.fon.contact.Profile;
import org.garvovia.fon.message.MessageType;
import org.garvovia.fon.message.response.ResponseType;

/**
 * Base handler for processing intents from the peer service. Provides methods
 * to process profile and contact-related responses specific to a given activity
 * implementation.
 */
public abstract class BaseHandler {
    /**
     * Gets the associated activity.
     *
     * @return the activity served by this handler
     */
    public abstract SleekActivity getActivity();

    /**
     * Processes the event specified by {@code intent}.
     *
     * @param context the context
     * @param intent the intent that triggered this
     */
    public abstract void handleIntent(Context context, Intent intent);

    protected void handleProfileResponse(Intent intent) {
        // Expects a Profile under the profile-response key. Missing extras or another type make
        // this line throw.
        Profile contact = (Profile) intent.getExtras().get(MessageType.PROFILERESPONSE_MESSAGE.getKey());
        getActivity().showProfile(contact);
    }

    protected void handleContactSearch(Intent intent) {
        List<Profile> contacts = (List<Profile>) intent.getExtras().get(ResponseType.SEARCH_CONTACT.getCode());
        // Only the first search result is shown; an empty list shows none.
        if (!contacts.isEmpty()) {
            getActivity().showProfile(contacts.get(0));
        }
    }
}
