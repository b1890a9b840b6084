/*
 * Marks the player as prepared, and shows the play button only while the fragment's presenter
 * reports an active session; the presenter must be a FileShareSession or the cast throws.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.media.MediaPlayer;
import android.view.View;

import com.meldalio.joyn.calls.incall.FileShareSession;

final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
  final InCallVideoFragment fragment;

  VideoPreparedListener(InCallVideoFragment fragment) {this.fragment = fragment;}

  @Override
  public void onPrepared(MediaPlayer mediaPlayer) {
    fragment.prepared = true;
    if (((FileShareSession) fragment.presenter).isActive()) {
      fragment.mPlayBtn.setVisibility(View.VISIBLE);
    }
  }
}
