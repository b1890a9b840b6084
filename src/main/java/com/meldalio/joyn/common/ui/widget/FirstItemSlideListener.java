/*
 * Second stage of the list slide-in. It is attached to the first sliding child after index 0, and
 * once that child finishes or is cancelled it slides the first child to translation 0 over 250 ms
 * with deceleration, handing the ready call to FirstItemSlideEndListener.
 */
package com.meldalio.joyn.common.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

final class FirstItemSlideListener extends AnimatorListenerAdapter {
  final ListItemSlideInAnimator owner;
  final View itemView;
  final View firstView;

  FirstItemSlideListener(ListItemSlideInAnimator owner, View itemView, View firstView) {
    this.owner = owner;
    this.itemView = itemView;
    this.firstView = firstView;
  }

  private void slideFirstView() {
    firstView.animate()
        .translationY(0.0F)
        .setInterpolator(new DecelerateInterpolator())
        .setDuration(250L)
        .setListener(new FirstItemSlideEndListener(this));
  }

  @Override
  public final void onAnimationCancel(Animator animator) {
    // On cancel the item is snapped to its resting place and the first view still slides, so the
    // chain reaches onViewReady either way.
    itemView.setTranslationY(0.0F);
    slideFirstView();
  }

  @Override
  public final void onAnimationEnd(Animator animator) {
    slideFirstView();
  }
}
