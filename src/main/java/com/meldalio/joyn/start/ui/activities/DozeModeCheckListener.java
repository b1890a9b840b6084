/*
 * Passes the new checked state of a compound button to
 * ActivityDozeMode.setDontShowAgainCheckChange, ignoring which button changed; the binding and
 * activity are fixed at construction.
 */
package com.meldalio.joyn.start.ui.activities;

import android.widget.CompoundButton;

final class DozeModeCheckListener implements CompoundButton.OnCheckedChangeListener {
  final ActivityDozeMode_ViewBinding binding;

  final ActivityDozeMode mode;

  DozeModeCheckListener(ActivityDozeMode_ViewBinding binding, ActivityDozeMode target) {
    this.binding = binding;
    this.mode = target;
  }

  public final void onCheckedChanged(CompoundButton button, boolean checked) {
    mode.setDontShowAgainCheckChange(checked);
  }
}
