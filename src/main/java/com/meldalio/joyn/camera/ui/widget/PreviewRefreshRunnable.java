/*
 * Posted task that reapplies the preview's transform when it runs.
 */
package com.meldalio.joyn.camera.ui.widget;

final class PreviewRefreshRunnable implements Runnable {
    final TransformableVideoPreview preview;

    PreviewRefreshRunnable(TransformableVideoPreview preview) {
        this.preview = preview;
    }

    @Override
    public final void run() {
        this.preview.applyTransform();
    }
}
