/*
 * Debounced click handler wired through the image fragment's view binding that opens the shared
 * image full screen; its base class filters rapid repeat clicks.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class ImageShareClickListener extends DebouncingOnClickListener {
  final InCallImageFragment_ViewBinding binding;
  final InCallImageFragment fragment;

  ImageShareClickListener(InCallImageFragment_ViewBinding binding, InCallImageFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override public void doClick(View view) {
    fragment.openImageInFullScreen();
  }
}
