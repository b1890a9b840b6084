package com.meldalio.joyn.calls.incall.ui.fragments;

import android.view.View;

import com.meldalio.joyn.messaging.chat.ui.widget.DeliverStatusView;

/**
 * When the status animation ends, the play button is shown only once playback has ended; every other status callback
 * keeps the base no-op.
 */
final class VideoStatusListener extends DeliverStatusView.NoOpStatusListener {
  final InCallVideoFragment fragment;

  VideoStatusListener(InCallVideoFragment fragment) {this.fragment = fragment;}

  @Override
  public void onAnimationFinished(boolean shown) {
    if (fragment.playbackEnded) {
      fragment.mPlayBtn.setVisibility(View.VISIBLE);
    }
  }
}
