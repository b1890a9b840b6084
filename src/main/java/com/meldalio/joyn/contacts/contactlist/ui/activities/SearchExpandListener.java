/*
 * Expand and collapse listener for INLINE search: opening turns match highlighting on, closing
 * turns it off, and both clear any filter so the full list shows. Returning true lets each action
 * proceed.
 */
package com.meldalio.joyn.contacts.contactlist.ui.activities;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

final class SearchExpandListener implements MenuItemCompat.OnActionExpandListener {
    final ContactListActivity activity;

    SearchExpandListener(ContactListActivity arg) {
        super();
        activity = arg;
    }

    @Override
    public final boolean onMenuItemActionCollapse(MenuItem item) {
        activity.adapter.setHighlightEnabled( false );
        activity.adapter.clearFilter();

        return true;
    }

    @Override
    public final boolean onMenuItemActionExpand(MenuItem item) {
        activity.adapter.setHighlightEnabled(true);
        activity.adapter.clearFilter();

        return true;
    }
}
