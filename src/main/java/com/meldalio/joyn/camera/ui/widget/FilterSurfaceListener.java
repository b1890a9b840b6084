/*
 * Relays the filter renderer's texture-ready notification to YuvPreviewRenderer.initYuvRenderer,
 * which builds the YUV renderer on that texture and replays any queued frame.
 */
package com.meldalio.joyn.camera.ui.widget;

import android.graphics.SurfaceTexture;

import com.meldalio.joyn.camera.CameraFilterRenderer;

final class FilterSurfaceListener implements CameraFilterRenderer.OnTextureReadyListener {
    final YuvPreviewRenderer owner;

    FilterSurfaceListener(YuvPreviewRenderer owner) {
        this.owner = owner;
    }

    @Override
    public final void onTextureReady(SurfaceTexture surfaceTexture) {
        YuvPreviewRenderer.initYuvRenderer(owner, surfaceTexture);
    }
}
