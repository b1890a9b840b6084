/*
 * Completion listener that releases the MediaPlayer once its playback ends.
 */
package com.meldalio.joyn.notifications;

import android.media.MediaPlayer;

final class ReleasePlayerOnCompletion implements MediaPlayer.OnCompletionListener {

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.release();
    }
}
