package com.meldalio.joyn.calls.incall.ui.fragments;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.meldalio.joyn.R;
import com.meldalio.joyn.calls.incall.ui.models.LocationShareViewModel;

/**
 * Maps the share state onto the view. Sending and failed states set an icon together with the
 * message, and a message state sets the placeholder text. The checks run in that order; null and
 * any other state change nothing.
 */
final class LocationShareStateObserver implements Observer<LocationShareViewModel.LocationShareState> {
  final LocationShareFragment fragment;

  LocationShareStateObserver(LocationShareFragment fragment) {this.fragment = fragment;}

  @Override
  public void onChanged(@Nullable LocationShareViewModel.LocationShareState locationShareState) {
    if (locationShareState  != null) {
      if (locationShareState.isSending()) {
        fragment.setSharingState(R.drawable.ic_execute, locationShareState.getMessageResId());
      } else if (locationShareState.isFailed()) {
        fragment.setSharingState(R.drawable.ic_failed, locationShareState.getMessageResId());
      } else if (locationShareState.isMessage()) {
        fragment.setSharePlaceholderMessage(locationShareState.getMessageResId());
      }
    }
  }
}
