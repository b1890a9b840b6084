/*
 * Switches the options menu between its normal layout and its search layout as the search item
 * expands and collapses, and toggles full screen mode to match.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.meldalio.joyn.R;

final class SearchMenuExpandListener implements MenuItemCompat.OnActionExpandListener {
    final Menu menu;
    final BaseChatActivity activity;

    SearchMenuExpandListener(BaseChatActivity baseChatActivity, Menu menu) {
        this.activity = baseChatActivity;
        this.menu = menu;
    }

    @Override
    public final boolean onMenuItemActionExpand(MenuItem menuItem) {
        this.activity.enableFullScreenMode();
        this.activity.closeShareMenu();
        // Next and previous are made visible, the search item keeps its current state, and every
        // other item is hidden. For example, a menu of search, call and next leaves search and
        // next showing.
        int size = this.menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = this.menu.getItem(i);
            if (item.getItemId() == R.id.menu_item_next || item.getItemId() == R.id.menu_item_previous) {
                item.setVisible(true);
            } else if (item.getItemId() != R.id.menu_item_search) {
                item.setVisible(false);
            }
        }
        // Returning true allows the expand to proceed.
        return true;
    }

    @Override
    public final boolean onMenuItemActionCollapse(MenuItem menuItem) {
        // Collapse does not restore each item one by one; invalidateOptionsMenu rebuilds the whole
        // menu instead.
        this.activity.disableFullScreenMode();
        this.activity.invalidateOptionsMenu();
        return true;
    }
}
