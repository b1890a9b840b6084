/*
 * Live-data observer that first stores each location response in the fragment's view model and
 * then shows it; a null response is passed to both calls unchanged.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.meldalio.joyn.location.LocationResponse;

final class LocationResponseObserver implements Observer<LocationResponse> {
  final LocationShareFragment fragment;

  LocationResponseObserver(LocationShareFragment fragment) {this.fragment = fragment;}

  @Override
  public void onChanged(@Nullable LocationResponse response) {
    fragment.viewModel.setLocation(response);
    fragment.showLocation(response);
  }
}
