/*
 * Sends search text to the call log adapter's filter and, when the current fragment is a
 * FavouritesFragment, to the favourites filter. The same work happens on each text change and on
 * submit.
 */
package com.meldalio.joyn.calls.history.ui.fragments;

import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;

import com.meldalio.joyn.contacts.favourites.ui.fragments.FavouritesFragment;

/**
 * Listener for search query updates
 */
final class SearchQueryListener implements SearchView.OnQueryTextListener {

    final CallLogFragment fragment;
    final Fragment currentFragment;

    SearchQueryListener(CallLogFragment callLogFragment, Fragment fragment2) {
        this.fragment = callLogFragment;

        this.currentFragment = fragment2;
    }


    @Override
    public final boolean onQueryTextChange(String newText) {
        fragment.callLogAdapter.setFilter(newText);

        if (currentFragment instanceof FavouritesFragment) {
            ((FavouritesFragment) currentFragment).filterFavourites(newText);
        }
        // Returning true marks the text change as handled.
        return true;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        fragment.callLogAdapter.setFilter(query);

        if (currentFragment instanceof FavouritesFragment) {
            ((FavouritesFragment) currentFragment).filterFavourites(query);
        }
        // Returning true tells SearchView the submit was handled, so it does not run its default
        // search action.
        return true;
    }
}
