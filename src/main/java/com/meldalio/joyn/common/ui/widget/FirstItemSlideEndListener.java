/*
 * Listener on the first list child's slide back to its resting place: a cancel snaps the child to
 * translation 0, and the end reports the child as ready to the list's viewListener if one is set.
 */
package com.meldalio.joyn.common.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class FirstItemSlideEndListener extends AnimatorListenerAdapter {
  final FirstItemSlideListener owner;

  FirstItemSlideEndListener(FirstItemSlideListener owner) {
    this.owner = owner;
  }

  @Override
  public final void onAnimationCancel(Animator animator) {
    owner.firstView.setTranslationY(0.0F);
  }

  @Override
  public final void onAnimationEnd(Animator animator) {
    if (owner.owner.listView.viewListener != null) {
      owner.owner.listView.viewListener.onViewReady(owner.firstView);
    }
  }
}
