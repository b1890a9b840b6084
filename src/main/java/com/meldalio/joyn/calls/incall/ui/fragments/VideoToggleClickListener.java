/*
 * Debounced click handler wired through the video fragment's view binding that toggles playback on
 * the fragment; its base class filters rapid repeat clicks.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class VideoToggleClickListener extends DebouncingOnClickListener {
  final InCallVideoFragment_ViewBinding binding;
  final InCallVideoFragment fragment;

  VideoToggleClickListener(InCallVideoFragment_ViewBinding binding, InCallVideoFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override public void doClick(View view) {
    fragment.toggleVideoPlayback();
  }
}
