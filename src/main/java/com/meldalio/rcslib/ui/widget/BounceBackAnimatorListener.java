package com.meldalio.rcslib.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** Listener for animation to reset pull. */
public final class BounceBackAnimatorListener extends AnimatorListenerAdapter {

  final BounceBackViewPager.OverscrollState owner;

  /**
   * @param owner BounceBackViewPager offset state where pull is to be reset.
   * */
  BounceBackAnimatorListener(BounceBackViewPager.OverscrollState owner) {
    this.owner = owner;
  }

  @Override
  public final void onAnimationEnd(Animator animation) {
    // Animator also calls onAnimationEnd after cancel, so the pull is reset in that case too.
    this.owner.resetPull();
  }

}
