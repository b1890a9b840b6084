/*
 * Turns the list back on when the animation it is attached to ends or is cancelled;
 * ListLayoutPreDrawListener puts it on the first newly appearing child it animates.
 */
package com.meldalio.joyn.common.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class ListReenableListener extends AnimatorListenerAdapter {
  final ListLayoutPreDrawListener owner;

  ListReenableListener(ListLayoutPreDrawListener owner) {
    this.owner = owner;
  }

  @Override
  public final void onAnimationCancel(Animator animator) {
    owner.listView.setEnabled(true);
  }

  @Override
  public final void onAnimationEnd(Animator animator) {
    owner.listView.setEnabled(true);
  }
}
