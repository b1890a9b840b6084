/*
 * Pinch listener for the shared-map canvas. Each pinch begins by refreshing the painting layer,
 * and each scale step is forwarded as onZoom only when it changes the size by at least 0.4
 * percent.
 */
package com.meldalio.joyn.calls.incall.ui.widget;

import android.view.ScaleGestureDetector;

final class SharedMapScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final SharedMapCanvasView view;

    SharedMapScaleListener(SharedMapCanvasView view) {
        this.view = view;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector scal) {
        // Relative change in percent: a factor of 1.003 gives 0.3 and is dropped, while 0.995
        // gives 0.5 and is sent.
        float percent = Math.abs(1 - scal.getScaleFactor()) * 100;

        if (percent >= 0.4f) {
            view.listener.onZoom(scal.getScaleFactor());
        }

        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector scal) {
        view.refreshPainting();
        return true;
    }
}
