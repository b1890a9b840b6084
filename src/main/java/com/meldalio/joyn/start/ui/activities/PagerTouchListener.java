/*
 * Feeds touches on the tutorial pager to a gesture detector, but only while the pager shows its
 * last page.
 */
package com.meldalio.joyn.start.ui.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class PagerTouchListener implements View.OnTouchListener {
  final TutorialActivity activity;

  final GestureDetector detector;

  PagerTouchListener(TutorialActivity activity, GestureDetector detector) {
    this.activity = activity;
    this.detector = detector;
  }

  public final boolean onTouch(View view, MotionEvent event) {
    // Example: with three pages only current item 2 passes; on other pages the short-circuit skips
    // the detector entirely, and the touch is reported consumed only when the detector says so.
    return activity.pagerView != null && activity.pagerView.getAdapter() != null && activity.pagerView.getCurrentItem() == activity.pagerView.getAdapter().getCount() - 1 && detector.onTouchEvent(event);
  }
}
