/*
 * Click handler that DialerActivity_ViewBinding attaches to the dialpad button.
 * DebouncingOnClickListener drops rapid repeat clicks, and each accepted click calls showDialpad
 * on the activity.
 */
package com.meldalio.joyn.calls.dialer.ui.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class DialpadButtonClickListener extends DebouncingOnClickListener {
  final DialerActivity_ViewBinding binding;

  final DialerActivity activity;

  DialpadButtonClickListener(final DialerActivity_ViewBinding binding, final DialerActivity activity_in) {
    this.binding = binding;
    this.activity = activity_in;
  }

  @Override
  public final void doClick(View p0) {
    activity.showDialpad();
  }
}
