/*
 * Touch listener that passes every touch event on its view to the held GestureDetector. It always
 * returns true, so the view itself never handles the touch.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class GestureTouchListener implements View.OnTouchListener {

    final GestureDetector detector;

    GestureTouchListener(GestureDetector detector) {
        this.detector = detector;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        this.detector.onTouchEvent(event);
        return true;
    }
}
