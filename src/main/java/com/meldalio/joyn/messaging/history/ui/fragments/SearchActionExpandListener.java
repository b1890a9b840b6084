package com.meldalio.joyn.messaging.history.ui.fragments;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

/**
 * Keeps the list and the adapter in step with the search action view as it opens and closes.
 */
final class SearchActionExpandListener implements MenuItemCompat.OnActionExpandListener {

    final MessagingThreadsFragment fragment;

    SearchActionExpandListener(MessagingThreadsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        fragment.onMenuSearchActionCollapse(menuItem);
        fragment.listView.onSearchCollapsed();
        fragment.adapter.setSearchMode(false);
        fragment.adapter.refresh();
        // Returning true lets the action view collapse; false would keep it expanded.
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        fragment.onMenuSearchActionExpand(menuItem);
        fragment.listView.onSearchExpanded();
        fragment.adapter.setSearchMode(true);
        fragment.adapter.refresh();
        // Returning true lets the action view expand.
        return true;
    }
}
