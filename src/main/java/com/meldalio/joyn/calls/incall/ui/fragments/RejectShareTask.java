/*
 * Runnable, run on a pool thread, that rejects the fragment's geoloc session; any exception it
 * throws is logged and swallowed.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import timber.log.Timber;

final class RejectShareTask implements Runnable {
  final LocationAcceptFragment fragment;

  RejectShareTask(LocationAcceptFragment fragment) {this.fragment = fragment;}

  @Override
  public void run() {
    try {
      fragment.session.rejectSession();
    } catch (Exception e) {
      Timber.i(e, "Fail to reject the location share");
    }
  }
}
