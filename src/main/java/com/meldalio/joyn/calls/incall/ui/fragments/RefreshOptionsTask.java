/*
 * Runnable posted while the call is on hold; it calls disableAll on the fragment's adapter.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

final class RefreshOptionsTask implements Runnable {
  final CallOptionsFragment fragment;

  RefreshOptionsTask(CallOptionsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    fragment.adapter.disableAll();
  }
}
