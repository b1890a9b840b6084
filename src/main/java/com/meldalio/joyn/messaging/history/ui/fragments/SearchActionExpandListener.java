package com.meldalio.joyn.messaging.history.ui.fragments;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

/**
 * Closing the search shows the whole history again.
 */
final class SearchActionExpandListener implements MenuItemCompat.OnActionExpandListener {

    final MessagingThreadsFragment fragment;

    SearchActionExpandListener(MessagingThreadsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        // The current cursor again, with no query, removes the filter.
        fragment.adapter.changeCursorWithQuery(fragment.adapter.cursor, null);
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        return true;
    }
}
