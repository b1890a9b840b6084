/*
 * Snaps a list child back to translation 0 when its slide-in is cancelled; ListItemSlideInAnimator
 * attaches it to children from index 2 on, while the child at index 1 carries
 * FirstItemSlideListener instead.
 */
package com.meldalio.joyn.common.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ItemTranslationCancelListener extends AnimatorListenerAdapter {
  final ListItemSlideInAnimator owner;
  final View itemView;

  ItemTranslationCancelListener(ListItemSlideInAnimator owner, View itemView) {
    this.owner = owner;
    this.itemView = itemView;
  }

  @Override
  public final void onAnimationCancel(Animator animator) {
    itemView.setTranslationY(0.0F);
  }
}
