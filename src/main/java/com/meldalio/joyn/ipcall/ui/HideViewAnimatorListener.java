/*
 * Animator callback that sets the view it was given to GONE once the animation ends. The view
 * stays shown while animating, then is removed from layout; this is the counterpart of
 * ShowViewAnimatorListener.
 */
package com.meldalio.joyn.ipcall.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.meldalio.rcslib.utils.ViewUtils;

final class HideViewAnimatorListener extends AnimatorListenerAdapter {
    final IpCallViewController controller;
    final View view;

    HideViewAnimatorListener(IpCallViewController controller_, View view_) {
        controller = controller_;
        view = view_;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        ViewUtils.setVisibilityIfChanged(view, View.GONE);
    }
}
