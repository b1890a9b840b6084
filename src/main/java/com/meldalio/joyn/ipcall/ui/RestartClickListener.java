/*
 * Passes a click on the restart control to the controller's onRestartClicked. The Butter Knife
 * debouncing base drops repeat clicks that arrive before the main thread allows clicks again.
 */
package com.meldalio.joyn.ipcall.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class RestartClickListener extends DebouncingOnClickListener {
    final IpCallViewController_ViewBinding binding;
    final IpCallViewController controller;

    RestartClickListener(IpCallViewController_ViewBinding binding_, IpCallViewController controller_) {
        binding = binding_;
        controller = controller_;
    }

    @Override
    public final void doClick(View view) {
        controller.onRestartClicked();
    }
}
