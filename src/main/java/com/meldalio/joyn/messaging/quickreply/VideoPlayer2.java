/*
 * Wraps one MediaPlayer that plays a video file, optionally onto a TextureView's surface, and
 * reports start, pause, stop and preparation to a Listener. load or loadWithView creates the
 * player if needed, resets it and starts asynchronous preparation. PreparedListener then sets the
 * prepared flag, and CompletionListener calls stop when playback ends. stop releases the player
 * and surface and drops the player, so the next load builds a new one; release also clears the
 * listener. Calls made with no player do nothing or return 0 or false.
 */
package com.meldalio.joyn.messaging.quickreply;

import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.view.Surface;
import android.view.TextureView;

import java.io.File;
import timber.log.Timber;

public final class VideoPlayer2 {

    /**
     * Null after release, and every callback checks for that.
     */
    Listener listener;
    /**
     * Created lazily by prepareSource and set back to null by stop.
     */
    private MediaPlayer mediaPlayer;
    /**
     * False until PreparedListener runs. Each load and each stop reset it.
     */
    boolean prepared;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener;
    private Surface surface;

    public interface Listener {
        void onPlaybackStarted();
        void onPrepared();
        void onPlaybackPaused();
        void onPlaybackStopped();
    }

    public VideoPlayer2(Listener listener) {
        this.listener = listener;
    }

    public final void play() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.start();
        Listener myListener = listener;
        if (myListener != null) {
            myListener.onPlaybackStarted();
        }
    }

    public final void setVideoSizeListener(MediaPlayer.OnVideoSizeChangedListener l) {
        videoSizeListener = l;
    }

    public final void load(@NonNull File file) {
        prepareSource(file, null);
    }

    public final void loadWithView(@NonNull File file, @NonNull TextureView view) {
        prepareSource(file, view);
    }

    /**
     * A load while the player is playing is ignored entirely, and the current video keeps playing.
     */
    private void prepareSource(@NonNull File file, TextureView view) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        if (mediaPlayer.isPlaying()) {
            return;
        }

        // Cleared before the empty-file check, so an empty file leaves the player unprepared with
        // nothing new loaded.
        prepared = false;
        try {
            if (file.length() == 0) {
                Timber.w("Could not load media content from path= %1$s", file);
                return;
            }

            // MediaPlayer accepts setDataSource only in its idle state, which reset restores after
            // any earlier load.
            mediaPlayer.reset();
            // Frees the previous TextureView surface before a new one may replace it.
            releaseSurface();
            mediaPlayer.setDataSource(file.getPath());
            if (view != null) {
                surface = new Surface(view.getSurfaceTexture());
                mediaPlayer.setSurface(surface);
            }
            if (videoSizeListener != null) {
                mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            }
            mediaPlayer.setOnPreparedListener(new PreparedListener(this));
            mediaPlayer.setOnCompletionListener(new CompletionListener(this));
            // Returns at once; the prepared flag flips only when PreparedListener fires.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Timber.d(e, "Problem loading file %s", file.getAbsolutePath());
        }
    }

    public final void pause() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.pause();
        if (listener != null) {
            listener.onPlaybackPaused();
        }
    }

    /**
     * Releases the native player rather than keeping it for reuse, so a later play or pause does
     * nothing until another load.
     */
    public final void stop() {
        if (mediaPlayer == null) {
            return;
        }

        prepared = false;
        mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();
        releaseSurface();
        mediaPlayer = null;

        prepared = false;
        if (listener != null) {
            listener.onPlaybackStopped();
        }
    }

    private void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    /**
     * After this, later loads still work but report nothing, because the listener is gone.
     */
    public final void release() {
        stop();
        listener = null;
    }

    public final boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public final boolean isPrepared() {
        return prepared;
    }

    /**
     * Whole seconds, truncated; 95,500 ms gives 95.
     */
    public final int getDuration() {
        return mediaPlayer != null ? (mediaPlayer.getDuration() / 1000)
                : 0;
    }

    /**
     * Stays in milliseconds, unlike getDuration.
     */
    public final int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition()
                : 0;
    }
}
