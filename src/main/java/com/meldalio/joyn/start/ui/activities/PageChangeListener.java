/*
 * Reports each newly selected tutorial page to TutorialActivity, which updates the indicator dots
 * and buttons; scroll progress and scroll state callbacks are ignored.
 */
package com.meldalio.joyn.start.ui.activities;

import android.support.v4.view.ViewPager;

final class PageChangeListener implements ViewPager.OnPageChangeListener {
  final TutorialActivity activity;

  PageChangeListener(TutorialActivity activity) {
    this.activity = activity;
  }

  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  public final void onPageSelected(int position) {
    TutorialActivity.notifyPageSelected(activity, position);
  }

  public final void onPageScrollStateChanged(int state) {
  }
}
