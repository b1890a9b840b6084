/*
 * Starts playback once the asynchronous prepare begun in MediaFilePlayer.playFile has finished.
 */
package com.meldalio.joyn.ipcall.ui;

import android.media.MediaPlayer;

final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {

    final MediaFilePlayer owner;

    PlayerPreparedListener(MediaFilePlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        mp.start();
    }

}
