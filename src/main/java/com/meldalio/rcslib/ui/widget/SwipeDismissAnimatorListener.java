package com.meldalio.rcslib.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Listener for Swipe animation which dismisses SwipeDismissView on completion.
 * */
final class SwipeDismissAnimatorListener extends AnimatorListenerAdapter {

  final SwipeDismissView swipeView;

  @Override
  public final void onAnimationEnd(Animator animation) {
    // Animator also calls onAnimationEnd after cancel, so a cancelled swipe still dismisses the
    // view.
    this.swipeView.dismiss();
  }

  /**
   * @param swipeView SwipeDismissView to be dismissed.
   * */
  SwipeDismissAnimatorListener(SwipeDismissView swipeView) {
    this.swipeView = swipeView;
  }

}
