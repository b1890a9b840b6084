/*
 * Paints a single opaque black frame directly onto this texture view when its surfaceReady flag is
 * set. The canvas is unlocked and posted only when lockCanvas returned one.
 */
package com.meldalio.joyn.calls.incall.ui.widget;

import android.graphics.Canvas;

final class TextureBlackFrameDrawer implements Runnable {
    final IncomingVideoTextureView view;

    TextureBlackFrameDrawer(IncomingVideoTextureView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        if (view.surfaceReady.get()) {
            Canvas canvas = null;
            try {
                // If lockCanvas throws or returns null, canvas stays null and the finally block
                // skips drawing and posting.
                canvas = view.lockCanvas();
            } finally {
                if (canvas != null) {
                    canvas.drawARGB(255, 0, 0, 0);
                    view.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
