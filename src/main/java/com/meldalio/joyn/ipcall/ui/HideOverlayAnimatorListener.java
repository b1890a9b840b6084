/*
 * Animator callback that sets the controller's call overlay to GONE when the animation ends. This
 * way the overlay stays visible for the whole animation and stops taking layout space only
 * afterwards.
 */
package com.meldalio.joyn.ipcall.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.meldalio.rcslib.utils.ViewUtils;

final class HideOverlayAnimatorListener extends AnimatorListenerAdapter {
    final IpCallViewController controller;

    HideOverlayAnimatorListener(IpCallViewController controller_) {
        controller = controller_;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        ViewUtils.setVisibilityIfChanged(controller.ipCallOverlay, View.GONE);
    }
}
