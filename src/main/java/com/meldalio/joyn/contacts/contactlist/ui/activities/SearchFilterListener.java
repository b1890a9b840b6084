/*
 * Query listener for the CustomSearchView modes: each change and each submit filters the adapter
 * by the text, with highlighting on only when the query has non-blank text.
 */
package com.meldalio.joyn.contacts.contactlist.ui.activities;

import android.support.v7.widget.SearchView;

import com.meldalio.rcslib.utils.StringUtils2;

final class SearchFilterListener implements SearchView.OnQueryTextListener {
    final ContactListActivity activity;

    SearchFilterListener(ContactListActivity arg) {
        super();
        activity = arg;
    }

    @Override
    public final boolean onQueryTextChange(String s) {
        // A blank query, such as only spaces, still goes to applyFilter, but without highlighting.
        activity.adapter.setHighlightEnabled(!StringUtils2.isBlank((CharSequence) s));
        activity.adapter.applyFilter(s);

        return true;
    }

    @Override
    public final boolean onQueryTextSubmit(String s) {
        activity.adapter.setHighlightEnabled(!StringUtils2.isBlank((CharSequence) s));
        activity.adapter.applyFilter(s);

        return true;
    }
}
