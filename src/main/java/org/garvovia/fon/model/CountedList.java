/*
 * A named list of name-and-count pairs that also counts how many pairs were added. addEntry needs
 * the list made by the named constructor, since the no-argument one leaves items null.
 */
package org.garvovia.fon.model;

public class CountedList<T> extends NamedList {
    private int count = 0;

    public CountedList() {
    };

    public CountedList(String name) {
        super(name);
    };

    public void addEntry(String name, int count) {
        items.add(new Pair(name, count));
        // This is the number of pairs added, not a sum of their counts.
        this.count++;
    }

    public class Pair {
        private String name;

        private int count;

        public Pair(String name, int count) {
            this.name = name;
            this.count = count;
        }

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }

    };

}
