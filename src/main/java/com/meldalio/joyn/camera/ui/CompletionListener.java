/*
 * Tears down the playback helper's player, surface and preview, and notifies its listener, once
 * the MediaPlayer reaches the end of its media.
 */
package com.meldalio.joyn.camera.ui;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener {
    final PlaybackHelper helper;

    CompletionListener(PlaybackHelper playbackHelper) {
        this.helper = playbackHelper;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        this.helper.release();
    }
}
