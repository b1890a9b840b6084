/*
 * Stops the owning video player when playback reaches the end, which releases its media player and
 * reports the stop to its listener.
 */
package com.meldalio.joyn.messaging.quickreply;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener {

    final VideoPlayer2 videoPlayer;

    CompletionListener(VideoPlayer2 videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        videoPlayer.stop();
    }
}
