/*
 * Relays toolbar menu item clicks to CustomABActivity, which resolves the item id and treats
 * android.R.id.home as back navigation.
 */
package com.meldalio.joyn.common.ui.activities;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * OnMenuItemClickListener which forwards the clicked menu item to
 * {@link CustomABActivity#onOptionsItemSelected(MenuItem)}.
 */
final class ToolbarMenuClickListener implements Toolbar.OnMenuItemClickListener {

    final CustomABActivity activity;

    ToolbarMenuClickListener(CustomABActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The result tells the toolbar whether the activity handled the item.
        return activity.onOptionsItemSelected(item);
    }
}
