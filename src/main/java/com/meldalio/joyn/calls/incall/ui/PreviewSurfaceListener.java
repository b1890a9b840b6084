/*
 * A one-time hook that applies the incoming video rotation when the incoming preview's texture
 * first updates, meaning the first decoded frame has been drawn.
 */
package com.meldalio.joyn.calls.incall.ui;

import android.graphics.SurfaceTexture;

import com.meldalio.joyn.calls.incall.ui.widget.IncomingVideoPreview;
import com.meldalio.joyn.camera.SimpleTextureListener;

public final class PreviewSurfaceListener extends SimpleTextureListener {

    final InCallVideoController outer;

    PreviewSurfaceListener(InCallVideoController outer) {
        this.outer = outer;
    }

    @Override
    public void onSurfaceTextureUpdated2(SurfaceTexture surface) {
        IncomingVideoPreview preview = InCallVideoController.getIncomingPreview(outer);
        if (preview != null) {
            // Unregistering here keeps later frame updates from recomputing the transform on every
            // frame.
            preview.removeListener(this);
        }
        InCallVideoController.updateRotation(outer);
    }
}
