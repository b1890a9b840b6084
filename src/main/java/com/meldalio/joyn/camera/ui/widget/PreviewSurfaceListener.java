/*
 * Starts the filter renderer once the hidden texture view's surface becomes available, passing the
 * surface and its size on; it is registered only when the surface was missing during initPreview.
 */
package com.meldalio.joyn.camera.ui.widget;

import android.graphics.SurfaceTexture;

import com.meldalio.joyn.camera.SimpleTextureListener;

import kotlin.jvm.internal.Intrinsics;

public final class PreviewSurfaceListener extends SimpleTextureListener {
    final YuvPreviewRenderer owner;

    PreviewSurfaceListener(YuvPreviewRenderer owner) {
        this.owner = owner;
    }

    @Override
    public final void onSurfaceTextureAvailable2(SurfaceTexture surface, int width, int height) {
        Intrinsics.checkParameterIsNotNull(surface, "surface");
        YuvPreviewRenderer.onSurfaceReady(owner, surface, width, height);
    }
}
