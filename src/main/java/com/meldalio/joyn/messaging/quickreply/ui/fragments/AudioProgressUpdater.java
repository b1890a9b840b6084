/*
 * Polling task that, while the fragment's player is playing, copies the playback position into the
 * progress bar and timer text, then schedules itself again on the fragment's handler after 200 ms.
 */
package com.meldalio.joyn.messaging.quickreply.ui.fragments;

import com.meldalio.rcslib.utils.ViewUtils;
import com.meldalio.rcslib.utils.media.MediaUtils;

final class AudioProgressUpdater implements Runnable {
    final FragmentAudioMessage audioMessage;
    AudioProgressUpdater (FragmentAudioMessage audioMessage) {
        this.audioMessage = audioMessage;
    }

    @Override
    public final void run() {
        if (this.audioMessage.player != null && this.audioMessage.player.isPlaying()) {
            int position = this.audioMessage.player.getCurrentPosition();
            if (this.audioMessage.progressBar != null) {
                // The position is in milliseconds and the bar takes seconds, so 4500 ms becomes
                // 4.5.
                this.audioMessage.progressBar.setProgress(position / 1000.0F);
                ViewUtils.setSwitcherText(this.audioMessage.timerSwitcher, MediaUtils.formatDuration(position), true);
            }
        }
        // Reposted on every run, so polling continues even when nothing was updated.
        this.audioMessage.handler.postDelayed(this, 200L);
    }
}
