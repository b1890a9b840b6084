/*
 * Forwards a debounced click on its view to ActivityDozeMode.onActivateClick; it keeps the doze
 * screen's view binding and target activity it was built with.
 */
package com.meldalio.joyn.start.ui.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class DozeActivateClickListener extends DebouncingOnClickListener {
  final ActivityDozeMode_ViewBinding binding;

  final ActivityDozeMode mode;

  DozeActivateClickListener(ActivityDozeMode_ViewBinding binding, ActivityDozeMode target) {
    this.binding = binding;
    this.mode = target;
  }

  public final void doClick(View view) {
    mode.onActivateClick();
  }
}
