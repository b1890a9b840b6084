/*
 * Ties the incoming video player to the incoming preview's texture lifecycle. When the texture
 * becomes available, the player is started and given the view's surface; when it is destroyed, the
 * player is released.
 */
package com.meldalio.joyn.ipcall.ui;

import android.graphics.SurfaceTexture;

import com.meldalio.joyn.camera.SimpleTextureListener;

final class OutgoingSurfaceCallback extends SimpleTextureListener {

    final IpCallVideoController controller;

    OutgoingSurfaceCallback(IpCallVideoController controller) {
        this.controller = controller;
    }

    @Override
    public final void onSurfaceTextureDestroyed2(SurfaceTexture surface) {
        controller.videoPlayer.release();
    }

    @Override
    public final void onSurfaceTextureAvailable2(SurfaceTexture surface, int width, int height) {
        controller.videoPlayer.start();
        controller.videoPlayer.setSurface(controller.incomingPreview.getOrCreateSurface());
    }

}
