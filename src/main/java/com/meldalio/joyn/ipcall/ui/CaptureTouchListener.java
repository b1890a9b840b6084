/*
 * Hands every touch event on the capture control to the controller's onCaptureTouched. Its result
 * goes back to Android, where true means the event was consumed and no further handling follows.
 */
package com.meldalio.joyn.ipcall.ui;

import android.view.MotionEvent;
import android.view.View;

final class CaptureTouchListener implements View.OnTouchListener {
    final IpCallViewController_ViewBinding binding;
    final IpCallViewController controller;

    CaptureTouchListener(IpCallViewController_ViewBinding binding_, IpCallViewController controller_) {
        binding = binding_;
        controller = controller_;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return controller.onCaptureTouched(event);
    }
}
