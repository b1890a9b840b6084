/*
 * Resets one child's vertical translation to 0 when its layout-change slide is cancelled, so it is
 * not left offset; ListLayoutPreDrawListener attaches it to newly appearing children that do not
 * carry the list re-enable listener.
 */
package com.meldalio.joyn.common.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ItemRemovalCancelListener extends AnimatorListenerAdapter {
  final ListLayoutPreDrawListener owner;
  final View itemView;

  ItemRemovalCancelListener(ListLayoutPreDrawListener owner, View itemView) {
    this.owner = owner;
    this.itemView = itemView;
  }

  @Override
  public final void onAnimationCancel(Animator animator) {
    itemView.setTranslationY(0.0F);
  }
}
