/*
 * Polling tick that reports position and duration to the helper's listener every 200 ms. It
 * reschedules itself only while the player exists, is playing and a listener is set; as soon as
 * one fails, the chain ends.
 */
package com.meldalio.joyn.camera.ui;

final class PlaybackProgressRunnable implements Runnable {

    final PlaybackHelper helper;

    PlaybackProgressRunnable(PlaybackHelper playbackHelper) {
        this.helper = playbackHelper;
    }

    @Override
    public final void run() {
        if (this.helper.player != null && this.helper.player.isPlaying() && this.helper.listener != null) {
            this.helper.listener.onProgress(this.helper.player.getCurrentPosition(), this.helper.player.getDuration());
            this.helper.mainHandler.postDelayed(this.helper.progressRunnable, 200L);
        }
    }
}
