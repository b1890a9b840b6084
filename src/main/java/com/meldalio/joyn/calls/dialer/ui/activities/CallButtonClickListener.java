/*
 * Click handler that DialerActivity_ViewBinding attaches to the call button.
 * DebouncingOnClickListener drops rapid repeat clicks, and each accepted click calls
 * startVoiceCall on the activity it was built with.
 */
package com.meldalio.joyn.calls.dialer.ui.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class CallButtonClickListener extends DebouncingOnClickListener {
  final DialerActivity_ViewBinding binding;

  final DialerActivity activity;

  CallButtonClickListener(final DialerActivity_ViewBinding binding, final DialerActivity activity_in) {
    this.binding = binding;
    this.activity = activity_in;
  }

  @Override
  public final void doClick(View p0) {
    activity.startVoiceCall();
  }
}
