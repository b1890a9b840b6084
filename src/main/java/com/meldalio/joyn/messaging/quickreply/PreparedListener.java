/*
 * Marks the owning video player prepared once asynchronous preparation finishes, and forwards the
 * event to the player's listener if one is still set.
 */
package com.meldalio.joyn.messaging.quickreply;

import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener {

    final VideoPlayer2 videoPlayer;

    PreparedListener(VideoPlayer2 videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        videoPlayer.prepared = true;
        if (videoPlayer.listener != null) {
            videoPlayer.listener.onPrepared();
        }
    }
}
