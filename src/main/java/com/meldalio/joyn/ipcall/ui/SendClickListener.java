/*
 * Passes a click on the send control to the controller's onSendClicked. The Butter Knife
 * debouncing base drops repeat clicks until the main thread allows clicks again.
 */
package com.meldalio.joyn.ipcall.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class SendClickListener extends DebouncingOnClickListener {
    final IpCallViewController_ViewBinding binding;
    final IpCallViewController controller;

    SendClickListener(IpCallViewController_ViewBinding binding_, IpCallViewController controller_) {
        binding = binding_;
        controller = controller_;
    }

    @Override
    public final void doClick(View view) {
        controller.onSendClicked();
    }
}
