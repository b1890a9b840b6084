/*
 * Same deferred start as the chat-item listener, but for a raw file path.
 * PlaybackHelper.playFromPath installs it when the preview has no surface yet, and it starts video
 * playback once a surface appears.
 */
package com.meldalio.joyn.camera.ui;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.meldalio.rcslib.core.api.messaging.HistoryId;

import java.io.File;

final class PathSurfaceListener implements TextureView.SurfaceTextureListener {

    final PlaybackHelper helper;

    final String path;

    final HistoryId historyId;

    PathSurfaceListener(PlaybackHelper playbackHelper, String str, HistoryId historyId) {
        this.helper = playbackHelper;
        this.path = str;
        this.historyId = historyId;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The path becomes a File only at this point. The history id may be null, as playFromPath
        // allows.
        this.helper.play(new File(this.path), this.historyId, true);
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        return true;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
