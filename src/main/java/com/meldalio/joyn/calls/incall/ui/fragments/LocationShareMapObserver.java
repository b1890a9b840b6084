/*
 * Observer that passes a ready map to the fragment's setupMap; null values are skipped, so
 * setupMap is never called with null.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;

final class LocationShareMapObserver implements Observer<GoogleMap> {
  final LocationShareFragment fragment;

  LocationShareMapObserver(LocationShareFragment fragment) {this.fragment = fragment;}

  @Override
  public void onChanged(@Nullable GoogleMap map) {
    if (map != null) {
      fragment.setupMap(map);
    }
  }
}
