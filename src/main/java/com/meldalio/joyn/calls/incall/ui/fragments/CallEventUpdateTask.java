/*
 * Runnable that replaces the fragment's option grid state with the capabilities carried by one
 * call-state event; onEventReceived posts it to the fragment's handler.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import com.meldalio.rcslib.core.capability.CallStateEvent;

final class CallEventUpdateTask implements Runnable {
  final CallOptionsFragment fragment;

  final CallStateEvent event;

  CallEventUpdateTask(CallOptionsFragment fragment, CallStateEvent event) {
    this.fragment = fragment;
    this.event = event;
  }

  @Override
  public void run() {
    fragment.adapter.updateOptions(event.capabilities);
  }
}
