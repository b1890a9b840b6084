/*
 * Forwards tab selection changes from a TabLayout to the menu tab layout. Each change redraws that
 * tab's icon, with true for selected and false for unselected.
 */
package com.meldalio.joyn.messaging.sharemenu.ui.widget;

import android.support.design.widget.TabLayout;

/**
 * Updates the selection state of tabs in a {@link MenuTabLayout}
 */
final class MenuTabLayoutTabListener implements TabLayout.OnTabSelectedListener {
    final MenuTabLayout tabLayout;

    MenuTabLayoutTabListener(MenuTabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        tabLayout.updateTabIcon(tab, true);
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
        tabLayout.updateTabIcon(tab, false);
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
        // A reselected tab gets the selected icon again, the same as a fresh selection.
        onTabSelected(tab);
    }
}
