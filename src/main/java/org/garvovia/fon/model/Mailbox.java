/*
 * A named list type with an inner recipient type that exposes a read-only address.
 */
package org.garvovia.fon.model;

public class Mailbox<T> extends NamedList {
    public class Recipient {
        private String address;

        /**
         * @return the address
         */
        public String getAddress() {
            return address;
        }
    }


}
