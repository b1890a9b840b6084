/*
 * Hides the helper view's lower tip; the helper posts it with a one-second delay each time that
 * tip is shown.
 */
package com.meldalio.joyn.panorama.ui.widget;

import android.view.View;

final class HideTipRunnable implements Runnable {
    final PanoramaCaptureHelperView helperView;

    HideTipRunnable(PanoramaCaptureHelperView helperView) {
        this.helperView = helperView;
    }

    @Override
    public final void run() {
        helperView.tipBelow.setVisibility(View.INVISIBLE);
    }
}
