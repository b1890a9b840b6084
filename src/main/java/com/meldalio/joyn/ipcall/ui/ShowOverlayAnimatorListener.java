/*
 * Animator callback that sets the controller's call overlay to VISIBLE when the animation starts,
 * so the overlay can be seen throughout it. It is the counterpart of HideOverlayAnimatorListener.
 */
package com.meldalio.joyn.ipcall.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.meldalio.rcslib.utils.ViewUtils;

final class ShowOverlayAnimatorListener extends AnimatorListenerAdapter {
    final IpCallViewController controller;

    ShowOverlayAnimatorListener(IpCallViewController controller_) {
        controller = controller_;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        ViewUtils.setVisibilityIfChanged(controller.ipCallOverlay, View.VISIBLE);
    }
}
