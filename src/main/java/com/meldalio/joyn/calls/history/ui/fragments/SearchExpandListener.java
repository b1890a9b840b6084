/*
 * Keeps the call log adapter's filter in step with the search menu item, and the favourites list
 * too when the current fragment is a FavouritesFragment. Expanding turns filtering on with an
 * empty query. Collapsing turns it off and clears it. Each handler first tells the fragment, then
 * updates the adapter.
 */
package com.meldalio.joyn.calls.history.ui.fragments;

import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.meldalio.joyn.contacts.favourites.ui.fragments.FavouritesFragment;

/**
 * When search view collapsed, set the data back to initial.
 */
final class SearchExpandListener implements MenuItem.OnActionExpandListener {

    final CallLogFragment fragment;

    final Fragment currentFragment;

    SearchExpandListener(final CallLogFragment callLogFragment, final Fragment fragment) {
        this.fragment = callLogFragment;

        this.currentFragment = fragment;
    }


    /**
     * Collapsing leaves search mode and clears the call log filter and the favourites filter.
     */
    @Override
    public final boolean onMenuItemActionCollapse(MenuItem menuItem) {
        fragment.onMenuSearchActionCollapse(menuItem);

        fragment.callLogAdapter.setFilterEnabled(false);
        fragment.callLogAdapter.clearFilter();

        if (currentFragment instanceof FavouritesFragment) {
            ((FavouritesFragment) currentFragment).filterFavourites("");
        }
        // Returning true lets the action view collapse.
        return true;
    }
    @Override
    public final boolean onMenuItemActionExpand(MenuItem menuItem) {
        fragment.onMenuSearchActionExpand(menuItem);

        // Filtering starts with an empty query, so the list looks unchanged until text is typed.
        fragment.callLogAdapter.setFilterEnabled(true);
        fragment.callLogAdapter.setFilter("");

        if (currentFragment instanceof FavouritesFragment) {
            ((FavouritesFragment) currentFragment).filterFavourites("");
        }
        // Returning true lets the action view expand.
        return true;
    }
}
