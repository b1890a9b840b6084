/*
 * Runs once after the first layout pass of a CenteringScrollableTabLayout: it unregisters itself,
 * pins the scroll to the start or end when the first or last tab is selected, then reselects the
 * current tab.
 */
package com.meldalio.rcslib.ui.widget;

import android.support.design.widget.TabLayout;
import android.view.ViewTreeObserver;

final class CenterTabsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

  final CenteringScrollableTabLayout tabLayout;

  @Override
  public final void onGlobalLayout() {
    this.tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    if (this.tabLayout.getTabCount() > 0) {
      int tabIndex = this.tabLayout.getSelectedTabPosition();
      if (tabIndex == 0) {
        this.tabLayout.setScrollX(0);
      } else if (tabIndex == this.tabLayout.getTabCount() - 1) {
        this.tabLayout.setScrollX(this.tabLayout.getWidth());
      }

      // The null check covers a position that has no tab.
      TabLayout.Tab tab = this.tabLayout.getTabAt(tabIndex);
      if (tab != null) {
        tab.select();
      }
    }
  }

  CenterTabsLayoutListener(CenteringScrollableTabLayout tabLayout) {
    this.tabLayout = tabLayout;
  }

}
