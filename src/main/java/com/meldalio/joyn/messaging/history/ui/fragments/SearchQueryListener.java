package com.meldalio.joyn.messaging.history.ui.fragments;

import android.support.v7.widget.SearchView;

final class SearchQueryListener implements SearchView.OnQueryTextListener {

    final MessagingThreadsFragment fragment;

    SearchQueryListener(MessagingThreadsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Filters on every keystroke, so submit only applies the same text again.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        fragment.adapter.setFilter(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String filter) {
        fragment.adapter.setFilter(filter);
        // Returning true marks the submit as handled, so SearchView runs no default action.
        return true;
    }
}
