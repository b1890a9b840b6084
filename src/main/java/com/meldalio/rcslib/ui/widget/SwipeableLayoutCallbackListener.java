/*
 * When its animation ends, tells the SwipeableLayout's swipeListener, if one is set, that the
 * swipe finished, via onSwiped.
 */
package com.meldalio.rcslib.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class SwipeableLayoutCallbackListener extends AnimatorListenerAdapter {

  final SwipeableLayout layout;

  @Override
  public final void onAnimationEnd(Animator animation) {
    if (this.layout.swipeListener != null) {
      this.layout.swipeListener.onSwiped();
    }
  }

  SwipeableLayoutCallbackListener(SwipeableLayout layout) {
    this.layout = layout;
  }

}
