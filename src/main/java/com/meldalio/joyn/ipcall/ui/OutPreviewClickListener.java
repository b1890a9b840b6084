/*
 * Passes a click on the outgoing preview to the controller's onOutPreviewClick. The Butter Knife
 * debouncing base drops rapid repeat clicks until the main thread allows clicks again.
 */
package com.meldalio.joyn.ipcall.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class OutPreviewClickListener extends DebouncingOnClickListener {
    final IpCallViewController_ViewBinding binding;
    final IpCallViewController controller;

    OutPreviewClickListener(IpCallViewController_ViewBinding binding_, IpCallViewController controller_) {
        binding = binding_;
        controller = controller_;
    }

    @Override
    public final void doClick(View view) {
        controller.onOutPreviewClick();
    }
}
