/*
 * Listener on an incoming geoloc session that records its outcome in
 * LocationAcceptFragment.sessionState. Abort and remote termination each set their state code and
 * close the overlay. A sharing error sets a code but leaves the overlay open. Start and transfer
 * events are only logged.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.brasavik.rcs.core.ims.service.richcall.ContentSharingError;
import com.meldalio.rcslib.core.api.richcall.GeolocSessionListener;
import timber.log.Timber;

final class LocationShareSessionListener implements GeolocSessionListener {
  final LocationAcceptFragment fragment;

  LocationShareSessionListener(LocationAcceptFragment fragment) {this.fragment = fragment;}

  @Override
  public void onSessionStarted() {
    Timber.d("Handle incoming event SessionStarted");
  }

  @Override
  public void onSessionAborted(int reason) {
    Timber.d("Handle incoming event SessionAborted. Reason: %s", reason);
    fragment.sessionState = 94;
    fragment.callback.onOverlayClosed();
  }

  @Override
  public void onSessionTerminatedByRemote() {
    Timber.d("Handle incoming event SessionTerminatedByRemote");
    fragment.sessionState = 95;
    fragment.callback.onOverlayClosed();
  }

  @Override
  public void onSharingError(int error) {
    Timber.d("Handle incoming event SharingError");
    // A declined initiation maps to the same code as remote termination; every other error maps to
    // the abort code.
    fragment.sessionState = error == ContentSharingError.SESSION_INITIATION_DECLINED ?
                    95 : 94;
  }

  @Override
  public void onGeolocTransferred(GeolocPush geoloc) {
    Timber.d("Handle incoming event GeolocTransfered");
  }
}
