/*
 * Query listener for INLINE search: changes and submits both pass the text to the adapter's
 * filter, and highlighting is left to SearchExpandListener. Returning true marks each event
 * handled.
 */
package com.meldalio.joyn.contacts.contactlist.ui.activities;

import android.support.v7.widget.SearchView;

final class SearchQueryListener implements SearchView.OnQueryTextListener {
    final ContactListActivity activity;

    SearchQueryListener(ContactListActivity arg) {
        super();
        activity = arg;
    }

    @Override
    public final boolean onQueryTextChange(String arg) {
        activity.adapter.applyFilter(arg);

        return true;
    }

    @Override
    public final boolean onQueryTextSubmit(String arg) {
        activity.adapter.applyFilter(arg);

        return true;
    }
}
