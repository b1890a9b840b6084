/*
 * Debounced click handler wired through the video fragment's view binding; a click calls the
 * fragment's play. The binding reference is stored but not used in this class.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class VideoPlayClickListener extends DebouncingOnClickListener {
  final InCallVideoFragment_ViewBinding binding;
  final InCallVideoFragment fragment;

  VideoPlayClickListener(InCallVideoFragment_ViewBinding binding, InCallVideoFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override public void doClick(View view) {
    fragment.play();
  }
}
