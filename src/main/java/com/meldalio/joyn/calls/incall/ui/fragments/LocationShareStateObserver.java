package com.meldalio.joyn.calls.incall.ui.fragments;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.meldalio.joyn.R;
import com.meldalio.joyn.calls.incall.ui.models.LocationShareViewModel;

/**
 * Maps the share state onto the view. Sending and failed states show a status dialog with their
 * icon and message, and a message state shows its message with the failed icon. The checks run in that order; null and
 * any other state change nothing.
 */
final class LocationShareStateObserver implements Observer<LocationShareViewModel.LocationShareState> {
  final LocationShareFragment fragment;

  LocationShareStateObserver(LocationShareFragment fragment) {this.fragment = fragment;}

  @Override
  public void onChanged(@Nullable LocationShareViewModel.LocationShareState locationShareState) {
    if (locationShareState  != null) {
      if (locationShareState.isSending()) {
        fragment.showError(R.drawable.ic_execute, locationShareState.getMessageResId());
      } else if (locationShareState.isFailed()) {
        fragment.showError(R.drawable.ic_failed, locationShareState.getMessageResId());
      } else if (locationShareState.isMessage()) {
        fragment.showError(R.drawable.ic_failed, locationShareState.getMessageResId());
      }
    }
  }
}
