/*
 * Runs on the UI handler after a frame is drawn, capturing the hidden preview view as a bitmap and
 * handing it to the stored result listener.
 */
package com.meldalio.joyn.camera.ui.widget;

import android.graphics.Bitmap;

final class CaptureResultRunnable implements Runnable {
    final RendererReadyListener renderer;

    CaptureResultRunnable(RendererReadyListener owner) {
        this.renderer = owner;
    }

    @Override
    public final void run() {
        Bitmap captureBitmap = YuvPreviewRenderer.captureBitmap(renderer.owner);
        YuvPreviewRenderer.getFilterListener(renderer.owner).invoke(captureBitmap);
    }
}
