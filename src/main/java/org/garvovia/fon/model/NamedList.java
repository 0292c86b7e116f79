/*
 * A serializable list of items with a name, ordered by name ignoring case; only the named
 * constructor creates the item list.
 */
package org.garvovia.fon.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class NamedList<T extends Object> implements Serializable, Comparable {
    private String name;
    protected List<T> items;

    protected int weight = 0;

    public NamedList() {
    }

    public NamedList(String name) {
        this.name = name;
        items = new ArrayList<T>();
    }

    public List<T> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int compareTo(Object b) {
        // Lower-casing both names puts alpha before Beta, which a plain compare would reverse
        // since capitals sort first. A null name, or an argument that is not a NamedList, throws.
        return getName().toLowerCase().compareTo(((NamedList<T>) b).getName().toLowerCase());
    }
}
