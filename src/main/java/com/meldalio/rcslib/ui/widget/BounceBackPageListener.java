package com.meldalio.rcslib.ui.widget;

import android.support.v4.view.ViewPager;

/**
 * On Page Change Listener which updates BounceBackViewPager about scroll changes.
 * */
public final class BounceBackPageListener extends ViewPager.SimpleOnPageChangeListener {

  final BounceBackViewPager pager;

  /**
   * @param pager The pager to update about scrolling.
   * */
  BounceBackPageListener(BounceBackViewPager pager) {
    this.pager = pager;
  }

  @Override
  public final void onPageScrollStateChanged(int state) {
    // Once scrolling stops, the pull offset returns to 0.
    if (state == ViewPager.SCROLL_STATE_IDLE) {
      BounceBackViewPager.setPullOffset(this.pager, 0f);
    }
  }

  @Override
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // Page and offset are stored before the children redraw, so the redraw sees current values.
    BounceBackViewPager.setCurrentPage(this.pager, position);
    BounceBackViewPager.setPullOffset(this.pager, positionOffset);
    BounceBackViewPager.invalidateChildren(this.pager);
  }
}
