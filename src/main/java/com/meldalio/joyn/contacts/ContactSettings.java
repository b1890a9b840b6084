/*
 * Defines the contact sort order and its default, which is first-name ordering.
 */
package com.meldalio.joyn.contacts;

public final class ContactSettings {

    public static final SortOrder DEFAULT_SORT_ORDER = SortOrder.FirstName;

    public enum SortOrder {
        FirstName,
        LastName;

        /**
         * Matches "LastName" ignoring case; any other text, null included, gives FirstName.
         */
        public static SortOrder parse(String value) {
            if (LastName.name().equalsIgnoreCase(value)) {
                return LastName;
            }
            return FirstName;
        }
    }
}
