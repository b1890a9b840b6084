/*
 * Defers playback of a chat item until the preview TextureView has a surface. When the texture
 * becomes available, it plays the item's file as video under the item's history id.
 */
package com.meldalio.joyn.camera.ui;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.meldalio.joyn.messaging.chat.ui.ChatItem;

final class ItemSurfaceListener implements TextureView.SurfaceTextureListener {

    final PlaybackHelper helper;

    final ChatItem item;

    ItemSurfaceListener(PlaybackHelper playbackHelper, ChatItem chatItem) {
        this.helper = playbackHelper;
        this.item = chatItem;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        this.helper.play(this.item.getFile(), this.item.getHistoryId(), true);
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the TextureView release the SurfaceTexture itself once it is
        // destroyed.
        return true;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
