/*
 * Runnable that scrolls the list toward the top and plays a slide-in. Every child after the first
 * starts one own height above its place and moves down to 0 in 250 ms. The listener on the first
 * such child then slides the first child to 0, and the chain ends in a viewListener ready call.
 */
package com.meldalio.joyn.common.ui.widget;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

final class ListItemSlideInAnimator implements Runnable {
  final CustomListView listView;

  ListItemSlideInAnimator(CustomListView view) {
    listView = view;
  }

  @Override
  public final void run() {
    listView.smoothScrollToPosition(0);
    View firstChild = listView.getChildAt(0);
    if (firstChild == null) {
      return;
    }
    int i = 1;
    for (int j = 1; j < listView.getChildCount(); j++) {
      View child = listView.getChildAt(j);
      // For example, a child 120 px tall starts at translationY -120 and ends at 0.
      child.setTranslationY(-child.getHeight());
      child.animate().translationY(0.0F).setDuration(250L);
      if (i != 0) {
        // the first animated child starts the first child's slide once it is done
        child.animate().setListener(new FirstItemSlideListener(this, child, firstChild));
        i = 0;
      } else {
        child.animate().setListener(new ItemTranslationCancelListener(this, child));
      }
    }
    // i is still 1 only if the loop found no child beyond the first, so the first child animates
    // alone and its own listener reports it ready.
    if (i != 0) {
      firstChild.animate()
          .translationY(0.0F)
          .setInterpolator(new DecelerateInterpolator())
          .setDuration(250L)
          .setListener(new LastItemSlideListener(this, firstChild));
    } else {
      // Otherwise FirstItemSlideListener starts the first child's slide later, and any listener
      // still set on the first child's animator is cleared here.
      firstChild.animate().setListener(null);
    }
  }
}
