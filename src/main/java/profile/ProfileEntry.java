package profile;

import java.io.Serializable;

/**
 * One entry of a service record, stored under its key.
 */
public class ProfileEntry implements Serializable {

    private String key;

    public ProfileEntry (String key) {
        this.key = key;
    }

    public Object getKey () {
        return key;
    }
}
