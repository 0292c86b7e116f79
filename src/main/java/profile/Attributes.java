/*
 * Holds a record's metadata and a table of named string entries. Protected setters let package
 * code or subclasses fill it, while outside callers read only the version and the entries.
 */
package profile;

import java.util.Enumeration;
import java.util.Hashtable;

public class Attributes {

    private int version;

    private String name;

    private String title;

    private int size;

    private byte data[];

    private Hashtable entries;

    protected void setName (String s) {
        name = s;
    }

    protected void putEntry (String att, String value) {
        entries.put (att.toUpperCase(), value);
    }

    protected void setData (byte s[]) {
        data = s;
    }

    /**
     * Looks the name up exactly as given, but putEntry stores keys upper-cased, so a lower-case
     * name finds nothing.
     */
    public String getEntry (String name) {
        return (String) entries.get(name);
    }

    public Enumeration getKeys () {
        return entries.keys();
    }

    protected void setSize (int s) {
        size = s;
    }

    protected void setTitle (String s) {
        title = s;
    }

    public int getVersion () {
        return version;
    }

    protected void setVersion (int i) {
        version = i;
    }

    public Attributes () {
        entries = new Hashtable();
    }
}
