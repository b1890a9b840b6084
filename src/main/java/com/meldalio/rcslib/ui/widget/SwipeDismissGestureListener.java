/*
 * Turns a single tap on a SwipeDismissView into a call to its clickActionListener.
 */
package com.meldalio.rcslib.ui.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture Listener for SwipeDismissView.
 * */
final class SwipeDismissGestureListener extends GestureDetector.SimpleOnGestureListener {

  final SwipeDismissView swipeView;

  @Override
  public final boolean onSingleTapUp(MotionEvent e) {
    // Returns true to consume the tap only when a listener exists; with none set it returns false,
    // so the tap stays unhandled.
    if (this.swipeView.clickActionListener != null) {
      this.swipeView.clickActionListener.onClick(this.swipeView);
      return true;
    }

    return false;
  }

  /**
   * @param swipeView SwipeDismissView where action is based on.
   * */
  SwipeDismissGestureListener(SwipeDismissView swipeView) {
    this.swipeView = swipeView;
  }

}
