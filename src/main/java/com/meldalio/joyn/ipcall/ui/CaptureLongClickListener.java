/*
 * Sends long presses on the capture control to the controller's onCaptureClicked. That method's
 * boolean becomes the return value, and Android reads true as "long click consumed".
 */
package com.meldalio.joyn.ipcall.ui;

import android.view.View;

final class CaptureLongClickListener implements View.OnLongClickListener {
    final IpCallViewController_ViewBinding binding;
    final IpCallViewController controller;

    CaptureLongClickListener(IpCallViewController_ViewBinding binding_, IpCallViewController controller_) {
        binding = binding_;
        controller = controller_;
    }

    @Override
    public final boolean onLongClick(View view) {
        return controller.onCaptureClicked();
    }
}
