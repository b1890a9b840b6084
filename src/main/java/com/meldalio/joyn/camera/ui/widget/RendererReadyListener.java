/*
 * Reacts to the first drawn frame by unregistering itself from the filter renderer so later frames
 * trigger nothing, then posting the capture to the UI handler.
 */
package com.meldalio.joyn.camera.ui.widget;

import com.meldalio.joyn.camera.CameraFilterRenderer;

final class RendererReadyListener implements CameraFilterRenderer.OnFrameDrawnListener {
    final YuvPreviewRenderer owner;

    RendererReadyListener(YuvPreviewRenderer owner) {
        this.owner = owner;
    }

    @Override
    public final void onFrameDrawn() {
        YuvPreviewRenderer.getFilterRenderer(owner).setCallback((CameraFilterRenderer.OnFrameDrawnListener) null);
        YuvPreviewRenderer.getUiHandler(owner).post(new CaptureResultRunnable(this));
    }
}
