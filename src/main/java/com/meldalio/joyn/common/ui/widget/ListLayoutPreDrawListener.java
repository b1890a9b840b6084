/*
 * Pre-draw hook that animates list children from their old places to where the new layout put
 * them. topByItemId maps adapter item ids to each child's old top. While
 * CustomListView.isItemVisible returns true it does nothing. After that it removes itself,
 * animates each moved child from old top minus new top to translation 0 over 250 ms, and slides
 * children with no old top in from one row away. The first animation's listener turns the list
 * back on.
 */
package com.meldalio.joyn.common.ui.widget;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;

final class ListLayoutPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
  final CustomListView listView;
  final long startTime;
  final ViewTreeObserver observer;
  final HashMap topByItemId;

  ListLayoutPreDrawListener(CustomListView listView, long startTime, ViewTreeObserver observer, HashMap topByItemId) {
    this.listView = listView;
    this.startTime = startTime;
    this.observer = observer;
    this.topByItemId = topByItemId;
  }

  @Override
  public final boolean onPreDraw() {
    if (CustomListView.isItemVisible(listView, startTime)) {
      return true;
    }
    // Removing itself first means the animations are set up once, on the first pre-draw that gets
    // past the check.
    observer.removeOnPreDrawListener(this);
    int firstPosition = listView.getFirstVisiblePosition();
    int j = 1;
    for (int k = 0; k < listView.getChildCount(); k++) {
      View child = listView.getChildAt(k);
      long itemId = listView.getAdapter().getItemId(firstPosition + k);
      // Keys are item ids boxed as Long; a missing id yields null, meaning no old top was recorded
      // for that item.
      Integer oldTop = (Integer)topByItemId.get(itemId);
      int top = child.getTop();
      if (oldTop != null) {
        if (oldTop.intValue() == top) {
          continue;
        }
        // For example, an item that moved from top 300 to 180 gets translationY 120, so it is
        // drawn at its old place and then slides up.
        child.setTranslationY(oldTop.intValue() - top);
        child.animate().setDuration(250L).translationY(0.0F);
        // Only the first animated child, whether moved or new, gets a listener that turns the list
        // back on; j records whether that listener has been handed out.
        if (j != 0) {
          child.animate().setListener(new ListReenableOnEndListener(this));
          j = 0;
        }
      } else {
        // a child without a previous position slides in from one row above or below
        int offset = child.getHeight() + listView.getDividerHeight();
        // Only the child at index 0 comes from above, and every other new child comes from below;
        // for example, height 100 and divider 2 give a translation of -102 at index 0 and 102
        // elsewhere.
        if (k <= 0) {
          offset = -offset;
        }
         oldTop = offset + top;
        child.setTranslationY(oldTop.intValue() - top);
        child.animate().setDuration(250L).translationY(0.0F);
        if (j != 0) {
          child.animate().setListener(new ListReenableListener(this));
          j = 0;
        } else {
          child.animate().setListener(new ItemRemovalCancelListener(this, child));
        }
      }
    }
    // Clearing the map leaves no old tops behind for a later pass.
    topByItemId.clear();
    return true;
  }
}
