package profile;

import java.io.Serializable;

/**
 * One entry of a service record, stored under its key.
 */
public class ProfileEntry implements Serializable {

    private String key;

    private String value;

    public ProfileEntry (String key, String value) {
        this.key = key;
        this.value = value;
    }

    public Object getKey () {
        return key;
    }

    public String getValue () {
        return value;
    }
}
