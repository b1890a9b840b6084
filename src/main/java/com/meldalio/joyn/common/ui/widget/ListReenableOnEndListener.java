/*
 * Turns the list back on only at animation end; ListLayoutPreDrawListener puts it on the first
 * child that moved from a recorded position.
 */
package com.meldalio.joyn.common.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class ListReenableOnEndListener extends AnimatorListenerAdapter {
  final ListLayoutPreDrawListener owner;

  ListReenableOnEndListener(ListLayoutPreDrawListener owner) {
    this.owner = owner;
  }

  @Override
  public final void onAnimationEnd(Animator animator) {
    owner.listView.setEnabled(true);
  }
}
