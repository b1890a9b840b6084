/*
 * Finishes PlaybackHelper.play once the asynchronous prepare completes. It marks the item as
 * current, tells the listener playback resumed, starts the player and begins progress polling.
 */
package com.meldalio.joyn.camera.ui;

import android.media.MediaPlayer;

import com.meldalio.rcslib.core.api.messaging.HistoryId;

final class PreparedListener implements MediaPlayer.OnPreparedListener {

    final PlaybackHelper helper;

    final HistoryId historyId;

    PreparedListener(PlaybackHelper playbackHelper, HistoryId historyId) {
        this.helper = playbackHelper;
        this.historyId = historyId;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        // Set only here, so isCurrentId matches an item only after its media has prepared.
        this.helper.historyId = this.historyId;
        if (this.helper.listener != null) {
            this.helper.listener.onResumed();
        }
        this.helper.player.start();
        this.helper.startProgressUpdates();
    }
}
