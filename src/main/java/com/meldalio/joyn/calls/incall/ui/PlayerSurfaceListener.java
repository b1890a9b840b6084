/*
 * Ties the video player's lifecycle to the incoming preview's texture: the player is released when
 * the texture is destroyed, and started and attached to a surface when it becomes available.
 */
package com.meldalio.joyn.calls.incall.ui;

import android.graphics.SurfaceTexture;

import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoPlayer;
import com.meldalio.joyn.camera.SimpleTextureListener;

public final class PlayerSurfaceListener extends SimpleTextureListener {

    final InCallVideoController outer;

    PlayerSurfaceListener(InCallVideoController outer) {
        this.outer = outer;
    }

    @Override
    public void onSurfaceTextureDestroyed2(SurfaceTexture surface) {
        VideoPlayer player = outer.getPlayer();
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void onSurfaceTextureAvailable2(SurfaceTexture surface, int width, int height) {
        VideoPlayer player = outer.getPlayer();
        if (player != null) {
            player.start();
            // The surface is attached after start, taken from the preview the controller currently
            // holds.
            player.setSurface(InCallVideoController.getIncomingPreview(outer).getOrCreateSurface());
        }
    }
}
