/*
 * Expand and collapse listener for the CustomSearchView search modes. It treats a user collapse as
 * leaving the screen and can drop focus after each expand.
 */
package com.meldalio.joyn.contacts.contactlist.ui.activities;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.View;

import com.meldalio.joyn.common.ui.widget.actionbar.CustomSearchView;
import com.meldalio.rcslib.utils.ViewUtils;

final class SearchExpandActionListener implements MenuItemCompat.OnActionExpandListener {
    final ContactListActivity activity;
    final boolean expanding;
    final CustomSearchView searchView;

    SearchExpandActionListener(ContactListActivity arg, boolean expanding, CustomSearchView searchView) {
        super();
        activity = arg;
        this.expanding = expanding;
        this.searchView = searchView;
    }

    @Override
    public final boolean onMenuItemActionCollapse(MenuItem item) {
        // A collapse the user makes hides the keyboard and calls onBackPressed; collapses flagged
        // through ignoreCollapse skip this, and the flag is then reset so only one collapse is
        // skipped.
        if (!activity.ignoreCollapse) {
            ViewUtils.hideKeyboardAndFocus(searchView, (View) null);
            activity.onBackPressed();
        }

        activity.ignoreCollapse = false;
        return false;
    }

    @Override
    public final boolean onMenuItemActionExpand(MenuItem item) {
        // The flag comes from the first argument of setupSearchView; posting queues the focus
        // clearing behind the expand already under way.
        if (this.expanding) {
            searchView.post(new SearchFocusRunnable(this));
        }

        return true;
    }
}
