/*
 * Click handler that reruns the overlay's onAccept, so a retry follows exactly the accept path.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.view.View;

final class ShareRetryClickListener implements View.OnClickListener {
  final AcceptOverlayFragment fragment;

  ShareRetryClickListener(AcceptOverlayFragment fragment) {this.fragment = fragment;}

  @Override
  public void onClick(View view) {
    fragment.onAccept();
  }
}
