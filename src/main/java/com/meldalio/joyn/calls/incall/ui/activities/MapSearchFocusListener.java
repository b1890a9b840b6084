/*
 * When the search view loses focus, collapses the search menu item and clears the query text.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.support.v7.widget.SearchView;
import android.view.View;

final class MapSearchFocusListener implements View.OnFocusChangeListener {

    final InCallMapActivity activity;

    final SearchView searchView;

    MapSearchFocusListener(InCallMapActivity activity, SearchView searchView) {
        this.activity = activity;
        this.searchView = searchView;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            activity.searchMenuItem.collapseActionView();
            // Passing false sets the empty query without submitting it, so no location lookup
            // starts.
            searchView.setQuery("", false);
        }
    }
}
