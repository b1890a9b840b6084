/*
 * Filters the contact list and the favourites fragment as the search text changes or is submitted.
 * Non-blank text turns highlighting on and applies the filter; blank text turns it off and clears
 * the filter. The favourites fragment gets the raw text in both cases.
 */
package com.meldalio.joyn.contacts.contactlist.ui.fragments;

import android.support.v7.widget.SearchView;

import com.meldalio.joyn.R;
import com.meldalio.joyn.contacts.favourites.ui.fragments.FavouritesFragment;
import com.meldalio.rcslib.utils.StringUtils2;

final class SearchQueryListener implements SearchView.OnQueryTextListener {

    final ContactListFragment fragment;

    SearchQueryListener(ContactListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        if (!StringUtils2.isBlank(newText)) {
            // Highlighting is switched on only when it is off, so each extra character does not
            // set it again.
            if (!fragment.adapter.isHighlightEnabled()) {
                fragment.adapter.setHighlightEnabled(true);
            }
            fragment.adapter.applyFilter(newText);
        } else {
            fragment.adapter.setHighlightEnabled(false);
            fragment.adapter.clearFilter();
        }
        // The cast assumes any fragment under this id is a FavouritesFragment; when none is
        // present only the main list is filtered.
        final FavouritesFragment childFragment = (FavouritesFragment) fragment.getFragmentManager().findFragmentById(R.id.frag_contacts_favourites);
        if (childFragment != null) {
            childFragment.filterFavourites(newText);
        }
        return true;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Submit skips the blank check and leaves highlighting alone, so even a blank query goes
        // to applyFilter.
        fragment.adapter.applyFilter(query);
        final FavouritesFragment childFragment = (FavouritesFragment) fragment.getFragmentManager().findFragmentById(R.id.frag_contacts_favourites);
        if (childFragment != null) {
            childFragment.filterFavourites(query);
        }
        return true;
    }

}
