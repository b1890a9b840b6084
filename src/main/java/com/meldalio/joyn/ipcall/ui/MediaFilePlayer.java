/*
 * Plays a local video file onto a TextureView with the platform MediaPlayer, which is created
 * lazily, kept between calls and prepared asynchronously. PlayerPreparedListener starts playback,
 * and PlayerCompletionListener loops it or releases the player. playWhenReady waits for
 * PlayerSurfaceListener when the view's texture is not yet available. release frees and nulls both
 * player and surface, so the next playFile starts from a new player.
 */
package com.meldalio.joyn.ipcall.ui;

import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import com.meldalio.joyn.camera.ui.widget.CameraTextureView;
import timber.log.Timber;

final class MediaFilePlayer {

    private MediaPlayer mediaPlayer;
    private Surface playerSurface;

    /**
     * Does nothing while the player is playing. A null or empty path is logged and skipped after
     * the player exists. Any exception during setup is logged and swallowed, leaving the player as
     * far along as it got.
     */
    final void playFile(String videoPath, TextureView captureVideoView, boolean loop) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        if (!mediaPlayer.isPlaying()) {
            try {
                if (videoPath == null || videoPath.length() == 0) {
                    Timber.w("Could not load media content from path= %1$s", videoPath);
                    return;
                }
                // The data source is set first: a player that already has one throws here, before
                // a new surface would replace the one it draws on.
                mediaPlayer.setDataSource(videoPath);
                playerSurface = new Surface(captureVideoView.getSurfaceTexture());
                mediaPlayer.setSurface(playerSurface);
                mediaPlayer.setOnPreparedListener(new PlayerPreparedListener(this));
                mediaPlayer.setOnCompletionListener(new PlayerCompletionListener(this, loop));
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                Timber.d(e, "Problem loading file %s", videoPath);
            }
        }
    }

    final void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playerSurface != null) {
            playerSurface.release();
            playerSurface = null;
        }
    }

    /**
     * Always requests looping, whether it plays at once or waits for the texture.
     */
    final void playWhenReady(final String path, CameraTextureView view) {
        final boolean flag = true;
        if (view.isAvailable()) {
            playFile(path, view, flag);
        } else {
            view.addListener(new PlayerSurfaceListener(this, path, view));
            view.invalidate();
        }
    }

    public final boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }
}
