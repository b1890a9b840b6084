/*
 * When playback ends, restarts the same player if looping; otherwise releases the owner's player
 * and surface, so the owner's next playFile builds a new one.
 */
package com.meldalio.joyn.ipcall.ui;

import android.media.MediaPlayer;

final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {

    final MediaFilePlayer owner;
    final boolean looping;

    PlayerCompletionListener(MediaFilePlayer owner, boolean looping) {
        this.owner = owner;
        this.looping = looping;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        if (looping && mp != null) {
            mp.start();
        } else {
            owner.release();
        }
    }

}
