/*
 * Drags a SwipeableLayout's first child horizontally under the finger and fades it by swipe
 * fraction.
 */
package com.meldalio.rcslib.ui.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

  final SwipeableLayout layout;

  @Override
  public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    // Proceeds once a swipe is under way, or when |distanceY| is below half of |distanceX|: dx 10
    // with dy 4 passes, while dy 6 does not.
    if (!(Math.abs(distanceY) < Math.abs(distanceX) / 2f) && !this.layout.swiped) {
      return false;
    }

    this.layout.getChildAt(0).setTranslationX(this.layout.getChildAt(0).getTranslationX() - distanceX);
    this.layout.getChildAt(0).setAlpha(1f - this.layout.getSwipeFraction());
    this.layout.updateSwiping();
    return true;
  }

  SwipeGestureListener(SwipeableLayout layout) {
    this.layout = layout;
  }

}
