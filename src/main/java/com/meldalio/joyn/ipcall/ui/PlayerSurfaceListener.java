/*
 * Defers the start for MediaFilePlayer.playWhenReady: when the view's texture becomes available,
 * it plays the stored path on that view, always looping. The other surface callbacks do nothing.
 */
package com.meldalio.joyn.ipcall.ui;

import android.graphics.SurfaceTexture;

import com.meldalio.joyn.camera.ui.widget.CameraTextureView;

final class PlayerSurfaceListener implements CameraTextureView.CameraSurfaceListener {

    final MediaFilePlayer owner;
    final String path;
    final CameraTextureView view;
    final boolean looping;

    PlayerSurfaceListener(MediaFilePlayer owner, String path, CameraTextureView view) {
        this.owner = owner;
        this.path = path;
        this.view = view;
        this.looping = true;
    }

    @Override
    public final void onSurfaceTextureAvailable2(SurfaceTexture surface, int width, int height) {
        // playFile is a no-op while the owner's player is already playing, so a repeated
        // availability does not restart the file.
        owner.playFile(path, view, looping);
    }

    @Override
    public final void onSizeChanged(int width, int height) {
    }

    @Override
    public final void onSurfaceTextureDestroyed2(SurfaceTexture surface) {
    }

    @Override
    public final void onSurfaceTextureUpdated2(SurfaceTexture surface) {
    }

}
