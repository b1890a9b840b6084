/*
 * Passes a click on the call screen to the controller's onCallScreenClick. The Butter Knife
 * debouncing base drops rapid repeat clicks that arrive before clicks are allowed again.
 */
package com.meldalio.joyn.ipcall.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class CallScreenClickListener extends DebouncingOnClickListener {
    final IpCallViewController_ViewBinding binding;
    final IpCallViewController controller;

    CallScreenClickListener(IpCallViewController_ViewBinding binding_, IpCallViewController controller_) {
        binding = binding_;
        controller = controller_;
    }

    @Override
    public final void doClick(View view) {
        controller.onCallScreenClick();
    }
}
