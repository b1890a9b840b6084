/*
 * Touch listener that records each touch position on its view as the camera fragment's focus point
 * and lets the event carry on.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import kotlin.jvm.internal.Intrinsics;

final class FocusTouchListener implements View.OnTouchListener {

    final CameraFragment focusFragment;

    FocusTouchListener(CameraFragment fragment) {
        focusFragment = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        Intrinsics.checkExpressionValueIsNotNull(event, "event");
        // Coordinates are truncated to whole pixels for the Point.
        int x = (int) event.getX();
        int y = (int) event.getY();
        CameraFragment.setFocusPoint(focusFragment, new Point(x, y));
        // Returning false leaves the event unconsumed, so the view's other touch handling still
        // sees it.
        return false;
    }
}
