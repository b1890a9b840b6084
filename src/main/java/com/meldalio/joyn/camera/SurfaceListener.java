/*
 * Passes a newly available surface texture to the controller's onSurfaceReady and each size change
 * to updateTransform; other texture events fall through to the empty base.
 */
package com.meldalio.joyn.camera;

import android.graphics.SurfaceTexture;

/* package */ final class SurfaceListener extends SimpleTextureListener {

    final Camera2Controller owner;

    /* package */ SurfaceListener(Camera2Controller owner) {
        this.owner = owner;
    }

    @Override
    public final void onSurfaceTextureAvailable2(SurfaceTexture surface, int width, int height) {
        owner.onSurfaceReady(surface);
    }

    @Override
    public final void onSizeChanged(int width, int height) {
        owner.updateTransform(width, height);
    }
}
