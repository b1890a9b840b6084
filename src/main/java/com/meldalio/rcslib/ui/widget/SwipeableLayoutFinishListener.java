/*
 * Calls the SwipeableLayout's swipeListener.onSwiped when its animation ends and does nothing if
 * no listener is set, just like SwipeableLayoutCallbackListener.
 */
package com.meldalio.rcslib.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class SwipeableLayoutFinishListener extends AnimatorListenerAdapter {

  final SwipeableLayout layout;

  @Override
  public final void onAnimationEnd(Animator animation) {
    if (this.layout.swipeListener != null) {
      this.layout.swipeListener.onSwiped();
    }
  }

  SwipeableLayoutFinishListener(SwipeableLayout layout) {
    this.layout = layout;
  }

}
