/*
 * Ties the legacy camera to the texture's lifetime: the camera opens with the texture once it is
 * available, and preview stops when the texture is destroyed. Size and update events are ignored.
 */
package com.meldalio.joyn.camera;

import android.graphics.SurfaceTexture;

/** Listens to surface texture actions */
final class TextureListener extends SimpleTextureListener {

        final CameraController owner;

        /* package */ TextureListener(CameraController owner) {
            this.owner = owner;
        }

        @Override
        public final void onSurfaceTextureDestroyed2(SurfaceTexture surface) {
            owner.stopPreview();
        }

        @Override
        public final void onSurfaceTextureAvailable2(SurfaceTexture surface, int width, int height) {
            owner.openCamera(surface);
        }
    }
