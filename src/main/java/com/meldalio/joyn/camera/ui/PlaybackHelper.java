/*
 * Plays audio or video files for chat items through one reused MediaPlayer and one inflated
 * preview TextureView, and reports progress to a single listener. Video needs the preview's
 * surface, so attachPreview and playFromPath either play at once or install a surface listener
 * that calls play when the texture appears. Playback starts asynchronously: PreparedListener
 * records the history id, starts the player and begins progress polling. CompletionListener calls
 * release at the end, which tears down the player, surface and preview and notifies the listener.
 */
package com.meldalio.joyn.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.meldalio.joyn.R;
import com.meldalio.joyn.messaging.chat.ui.ChatItem;
import com.meldalio.joyn.messaging.chat.ui.widget.VideoPlayerTextureView;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

import java.io.File;
import timber.log.Timber;

public class PlaybackHelper {
    /**
     * Inflated once and moved between parents; the same view is reused for every item.
     */
    private VideoPlayerTextureView previewView;
    /**
     * Set by each play call. While it is true, startProgressUpdates does nothing, so progress is
     * polled only for non-video playback.
     */
    private boolean isVideo;
    PlaybackListener listener;
    /**
     * Id of the item whose media finished preparing. It is set in PreparedListener and cleared in
     * release, so isCurrentId matches only after preparation.
     */
    HistoryId historyId;
    MediaPlayer player;
    Handler mainHandler;
    Runnable progressRunnable;
    /**
     * Handed to the preview before video playback. It starts at 1, and resetScaleMode sets it to
     * 0.
     */
    private int scaleMode = 1;
    /**
     * Wraps the preview's texture. The previous one is released before a new one is created, and
     * again in release.
     */
    private Surface surface;

    public PlaybackHelper(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        previewView = (VideoPlayerTextureView) inflater.inflate(R.layout.chat_item_content_video_preview, null);

        // Uses the constructing thread's looper, so the helper must be built on a thread that has
        // one.
        mainHandler = new Handler();
        progressRunnable = new PlaybackProgressRunnable(this);
    }

    final void startProgressUpdates() {
        if (!isVideo) {
            // Removes any queued tick before posting, so repeated calls never run two polling
            // chains at once.
            stopProgressUpdates();
            mainHandler.post(progressRunnable);
        }
    }

    private void stopProgressUpdates() {
        mainHandler.removeCallbacks(progressRunnable);
    }

    public final void resetScaleMode() {
        scaleMode = 0;
    }

    public final void setListener(PlaybackListener listener) {
        // A null listener also stops polling.
        if (listener == null) {
            this.listener = null;
            stopProgressUpdates();
        } else {
            this.listener = listener;
            startProgressUpdates();
        }
    }

    public final void attachPreview(ChatItem item, ViewGroup parent) {
        // addView throws if the preview already has a parent, so it must be detached first.
        // playFromPath does that step itself.
        parent.addView(previewView);
        if (previewView.isAvailable()) {
            play(item.getFile(), item.getHistoryId(), true);
        } else {
            previewView.setSurfaceTextureListener(new ItemSurfaceListener(this, item));
            previewView.invalidate();
        }
    }

    public final void play(File file, HistoryId item, boolean isVideo) {

        // Created lazily and reused across calls. release nulls it, so the next play builds a new
        // player.
        if (player == null) {
            player = new MediaPlayer();
        }

        this.isVideo = isVideo;
        if (isVideo) {
            // Reads one frame only to learn the video's width and height for the preview
            // transform. A failure here is logged and playback setup continues below.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getPath());
                Bitmap frame = retriever.getFrameAtTime();
                final int xSize = frame.getWidth(), ySize = frame.getHeight();
                frame.recycle();
                previewView.setVideoSize(xSize, ySize);
                previewView.setScaleMode(scaleMode);
                previewView.updateTransform();
            } catch (Exception e) {
                Timber.d(e, "File path is invalid: %s", file);
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    Timber.d(e, "Could not release the retriever");
                }
            }
        }

        // A player that is already playing is left untouched; the call then only updates isVideo
        // and the preview sizing.
        if (!player.isPlaying()) {
            try {

                // A missing file also has length 0. Either case returns before reset, so the
                // previous data source is kept.
                if (file == null || file.length() == 0) {
                    Timber.w("Could not load media content from path= %1$s", file);
                    return;
                }

                // reset returns the player to idle, so setDataSource is valid even after earlier
                // playback.
                player.reset();
                player.setDataSource(file.getPath());
                if (isVideo) {
                    // Only video gets a surface; audio plays without one.
                    if (surface != null) {
                        surface.release();
                    }
                    surface = new Surface(previewView.getSurfaceTexture());
                    player.setSurface(surface);
                }

                player.setOnPreparedListener(new PreparedListener(this, item));
                player.setOnCompletionListener(new CompletionListener(this));
                // Preparation is asynchronous, and playback actually starts in PreparedListener.
                player.prepareAsync();

            } catch (Exception e) {
                Timber.d(e, "Problem loading file %s", file.getAbsolutePath());
            }

        }

    }

    public final void playFromPath(String path, @Nullable HistoryId item, @NonNull ViewGroup parent) {

        // Detaching and removing first lets the single preview move to the new parent without
        // addView throwing.
        previewView.detachFromWindow();
        if (previewView.getParent() != null) {
            ((ViewGroup) previewView.getParent()).removeView(previewView);
        }
        parent.addView(previewView);
        if (previewView.isAvailable()) {
            play(new File(path), item, true);
            return;
        }

        previewView.setSurfaceTextureListener(new PathSurfaceListener(this, path, item));
        previewView.invalidate();
    }

    public final boolean isCurrentItem(ChatItem chatItem) {
        return isCurrentId(chatItem.getHistoryId());
    }

    public final boolean isCurrentId(HistoryId item) {
        return HistoryId.isSame(item, historyId);
    }


    /**
     * Releases the player, then the preview and surface, then notifies the listener. The listener
     * is cleared after onReleased, so a second release does not notify it again.
     */
    public final void release() {
        historyId = null;
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }

        if (previewView != null) {
            previewView.detachFromWindow();
            if (previewView.getParent() != null) {
                ((ViewGroup) previewView.getParent()).removeView(previewView);
            }
        }

        if (surface != null) {
            surface.release();
            surface = null;
        }

        if (listener != null) {
            listener.onReleased();
            listener = null;
        }

        // Drops pending ticks. PlaybackProgressRunnable would also stop on its own now that player
        // is null.
        mainHandler.removeCallbacks(progressRunnable);
    }

    public final void removeListener(PlaybackListener listener) {
        // Clears the listener only if it is still the registered one, so an outdated caller cannot
        // remove a newer listener.
        if (this.listener == listener) {
            setListener(null);
        }
    }

    public final boolean isItemPlaying(ChatItem item) {
        return isCurrentId(item.getHistoryId()) && player != null && player.isPlaying();
    }

    public final void togglePlayback() {
        // Requires a player. Before play, or after release, player is null and this throws
        // NullPointerException.
        final boolean isPlaying = player.isPlaying();
        if (isPlaying) {
            stopProgressUpdates();
            player.pause();
            if (listener != null) {
                listener.onPaused();
            }
        } else {
            startProgressUpdates();
            player.start();
            if (listener != null) {
                listener.onResumed();
            }
        }
    }

    public final boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public final View getPreviewView() {
        return previewView;
    }

    /**
     * Like togglePlayback, this and getPosition need a non-null player.
     */
    public final int getDuration() {
        return player.getDuration();
    }

    public final int getPosition() {
        return player.getCurrentPosition();
    }

    public interface PlaybackListener {
        void onReleased();

        void onProgress(int current, int total);

        void onPaused();

        void onResumed();
    }
}
