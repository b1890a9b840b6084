/*
 * Click handler that asks the location-share view model to start sharing; it ignores which view
 * was clicked.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.view.View;

final class LocationShareClickListener implements View.OnClickListener {
  final LocationShareFragment fragment;

  LocationShareClickListener(LocationShareFragment fragment) {this.fragment = fragment;}

  @Override
  public void onClick(View view) {
    fragment.viewModel.startSharing();
  }
}
