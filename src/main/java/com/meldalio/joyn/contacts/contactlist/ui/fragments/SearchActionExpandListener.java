/*
 * Forwards search expand and collapse to the fragment and, on collapse, also turns off
 * highlighting and clears the filter so the full list returns.
 */
package com.meldalio.joyn.contacts.contactlist.ui.fragments;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

final class SearchActionExpandListener implements MenuItemCompat.OnActionExpandListener {

    final ContactListFragment fragment;

    SearchActionExpandListener(ContactListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemActionCollapse(MenuItem menuItem) {
        fragment.onMenuSearchActionCollapse(menuItem);
        fragment.adapter.setHighlightEnabled(false);
        fragment.adapter.clearFilter();
        // Returning true lets the item collapse; false would keep it open.
        return true;
    }

    @Override
    public final boolean onMenuItemActionExpand(MenuItem menuItem) {
        fragment.onMenuSearchActionExpand(menuItem);
        return true;
    }

}
