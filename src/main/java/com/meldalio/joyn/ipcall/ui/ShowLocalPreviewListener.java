/*
 * Animator callback that makes the controller's answerView visible as soon as its animation
 * starts. This way the view is already shown for every frame of that animation.
 */
package com.meldalio.joyn.ipcall.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ShowLocalPreviewListener extends AnimatorListenerAdapter {
    final IpCallViewController controller;

    ShowLocalPreviewListener(IpCallViewController controller_) {
        controller = controller_;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        controller.answerView.setVisibility(View.VISIBLE);
    }
}
