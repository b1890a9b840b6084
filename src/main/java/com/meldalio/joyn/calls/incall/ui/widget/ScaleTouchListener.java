/*
 * Forwards every touch event on a view to a scale gesture detector and returns false, so the event
 * is not consumed and the view's own touch handling still runs.
 */
package com.meldalio.joyn.calls.incall.ui.widget;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

final class ScaleTouchListener implements View.OnTouchListener {
    final SharedMapCanvasView view;
    final ScaleGestureDetector scaleDetector;

    ScaleTouchListener(SharedMapCanvasView view, ScaleGestureDetector scaleDetector) {
        this.view = view;
        this.scaleDetector = scaleDetector;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        this.scaleDetector.onTouchEvent(event);
        return false;
    }
}
