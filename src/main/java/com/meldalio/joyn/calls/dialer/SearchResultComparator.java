/*
 * Orders search results by descending score, so for scores 3 and 1 compare returns -1 and the
 * higher score comes first. Equal scores fall back to ascending, case-sensitive String.compareTo
 * on the names.
 */
package com.meldalio.joyn.calls.dialer;

import java.util.Comparator;

/**
 * Comparator for sorting search result contact list.
 *
 */
final class SearchResultComparator implements Comparator {

    final ContactSearchLoader loader;

    SearchResultComparator(ContactSearchLoader loader) {
        this.loader = loader;
    }

    @Override
    public final int compare(final Object o, final Object o1) {
        ContactEntry contactSearchResult = (ContactEntry) o;
        ContactEntry contactSearchResult1 = (ContactEntry) o1;
        // More matches - bigger weight
        if (contactSearchResult.getScore() == contactSearchResult1.getScore()) {
            return contactSearchResult.getName().compareTo(contactSearchResult1.getName());
        } else if (contactSearchResult.getScore() > contactSearchResult1.getScore()) {
            return -1;
        } else {
            return 1;
        }
    }
}
