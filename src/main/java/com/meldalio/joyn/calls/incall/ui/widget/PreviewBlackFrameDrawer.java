/*
 * Paints a single fully opaque black frame onto the preview's texture view, but only while the
 * preview's surfaceReady flag is set. The canvas is posted back only if lockCanvas actually
 * returned one.
 */
package com.meldalio.joyn.calls.incall.ui.widget;

import android.graphics.Canvas;

final class PreviewBlackFrameDrawer implements Runnable {
    final IncomingVideoPreview preview;

    PreviewBlackFrameDrawer(IncomingVideoPreview preview) {
        this.preview = preview;
    }

    @Override
    public final void run() {
        if (preview.surfaceReady.get()) {
            Canvas canvas = null;
            try {
                // If lockCanvas throws or returns null, canvas stays null, so the finally block
                // draws and posts nothing.
                canvas = preview.textureView.lockCanvas();
            } finally {
                if (canvas != null) {
                    canvas.drawARGB(255, 0, 0, 0);
                    preview.textureView.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
