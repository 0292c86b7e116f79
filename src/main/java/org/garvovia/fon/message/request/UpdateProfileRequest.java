/*
 * Sends a profile update: the profile's own toString text follows the base end marker directly, so
 * the profile's text format defines the rest of the frame.
 */
package org.garvovia.fon.message.request;

import org.garvovia.fon.contact.Profile;

public class UpdateProfileRequest extends Request {

    private Profile profile;

    public UpdateProfileRequest() {
        super();
    }

    public UpdateProfileRequest(String payload, Profile profile) {
        super(payload);
        this.profile = profile;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(super.toString());

        builder.append(profile.toString());

        return builder.toString();
    }
}
