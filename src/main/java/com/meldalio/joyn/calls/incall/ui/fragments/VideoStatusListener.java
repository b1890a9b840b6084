package com.meldalio.joyn.calls.incall.ui.fragments;

import android.view.View;

import com.meldalio.joyn.messaging.chat.ui.widget.DeliverStatusView;

/**
 * On replay, the play button is shown only once playback has ended; every other status callback
 * keeps the base no-op.
 */
final class VideoStatusListener extends DeliverStatusView.NoOpStatusListener {
  final InCallVideoFragment fragment;

  VideoStatusListener(InCallVideoFragment fragment) {this.fragment = fragment;}

  @Override
  public void onReplay(boolean isDelivered) {
    if (fragment.playbackEnded) {
      fragment.mPlayBtn.setVisibility(View.VISIBLE);
    }
  }
}
