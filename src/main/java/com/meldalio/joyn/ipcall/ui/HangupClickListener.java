/*
 * Passes a click on the hang-up button to the controller's onCallHangupButtonClick. The Butter
 * Knife debouncing base drops rapid repeat taps until the main thread allows clicks again.
 */
package com.meldalio.joyn.ipcall.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class HangupClickListener extends DebouncingOnClickListener {
    final IpCallViewController_ViewBinding binding;
    final IpCallViewController controller;

    HangupClickListener(IpCallViewController_ViewBinding binding_, IpCallViewController controller_) {
        binding = binding_;
        controller = controller_;
    }

    @Override
    public final void doClick(View view) {
        controller.onCallHangupButtonClick();
    }
}
