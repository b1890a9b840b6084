/*
 * When playback completes, sets the playbackEnded flag that VideoStatusListener reads and shows
 * the play button again.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.media.MediaPlayer;
import android.view.View;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
  final InCallVideoFragment fragment;

  VideoCompletionListener(InCallVideoFragment fragment) {this.fragment = fragment;}

  @Override
  public void onCompletion(MediaPlayer mediaPlayer) {
    fragment.playbackEnded = true;
    fragment.mPlayBtn.setVisibility(View.VISIBLE);
  }
}
