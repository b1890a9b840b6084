package com.meldalio.joyn.messaging.history.ui.fragments;

import android.support.v7.widget.SearchView;

/**
 * Filters the history on every keystroke.
 */
final class SearchQueryListener implements SearchView.OnQueryTextListener {

    final MessagingThreadsFragment fragment;

    SearchQueryListener(MessagingThreadsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        fragment.adapter.changeCursorWithQuery(fragment.adapter.cursor, newText);
        return true;
    }

    /**
     * Filtering already follows each change, so submitting is left to the search view.
     */
    @Override
    public boolean onQueryTextSubmit(String filter) {
        return false;
    }
}
