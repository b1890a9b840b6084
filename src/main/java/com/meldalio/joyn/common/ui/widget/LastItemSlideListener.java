/*
 * Listener that ListItemSlideInAnimator uses when the list has no child beyond the first: a cancel
 * resets that child's translation to 0, and the end reports it as ready to the list's
 * viewListener, when one is set.
 */
package com.meldalio.joyn.common.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class LastItemSlideListener extends AnimatorListenerAdapter {
  final ListItemSlideInAnimator owner;
  final View itemView;

  LastItemSlideListener(ListItemSlideInAnimator owner, View itemView) {
    this.owner = owner;
    this.itemView = itemView;
  }

  @Override
  public final void onAnimationCancel(Animator animator) {
    itemView.setTranslationY(0.0F);
  }

  @Override
  public final void onAnimationEnd(Animator animator) {
    if (owner.listView.viewListener != null) {
      owner.listView.viewListener.onViewReady(itemView);
    }
  }
}
