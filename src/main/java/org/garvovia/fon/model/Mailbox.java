package org.garvovia.fon.model;

/**
 * Email is a type parameter name here, not a class, and hides any type with that name.
 */
public class Mailbox<Email> extends NamedList {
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
