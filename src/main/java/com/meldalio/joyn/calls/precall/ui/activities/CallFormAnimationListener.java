/*
 * Fades the call form in. When the animation started in CallFormController.onDetach begins, the
 * form is made fully transparent and visible, and the animation then takes its alpha to 1.
 */
package com.meldalio.joyn.calls.precall.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class CallFormAnimationListener extends AnimatorListenerAdapter {

    private final CallFormController controller;

    CallFormAnimationListener(CallFormController controller) {
        this.controller = controller;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        controller.activity.enCallForm.setAlpha(0.0f);
        controller.activity.enCallForm.setVisibility(View.VISIBLE);
    }
}
