/*
 * Pager listener that turns off the current page's options menu and both floating buttons while a
 * swipe is under way, and syncs the bottom navigation whenever a page is selected.
 */
package com.meldalio.joyn.start.ui.activities;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

/**
 * Page change event listener
 */
final class HomePageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    final HomeActivity activity;

    HomePageChangeListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // Only the idle state enables them; the dragging and settling states both disable them.
        boolean enabled = state == ViewPager.SCROLL_STATE_IDLE;
        Fragment current = activity.getCurrentFragment();
        if (current != null) {
            current.setHasOptionsMenu(enabled);
        }
        // The options menu is rebuilt so that the setHasOptionsMenu change above takes effect.
        activity.supportInvalidateOptionsMenu();
        activity.fab.setEnabled(enabled);
        activity.fam.setEnabled(enabled);
    }

    @Override
    public final void onPageSelected(int position) {
        activity.syncBottomNavigation();
        super.onPageSelected(position);
    }
}
