/*
 * Finishes a ConfirmView accept animation. On start it disables both icons, so no second choice
 * can be made mid-animation. On end it hides the view and calls the listener's onAccept. On cancel
 * it only redraws, and because Animator still calls onAnimationEnd after a cancel, onAccept runs
 * then as well.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import timber.log.Timber;

final class ConfirmAnimationListener extends AnimatorListenerAdapter {
    final ConfirmView confirmView;

    ConfirmAnimationListener(ConfirmView confirmView) {
        this.confirmView = confirmView;
    }

    @Override public final void onAnimationEnd(Animator animation) {
        confirmView.setVisibility(View.GONE);
        confirmView.invalidate();

        if (confirmView.listener != null) {
            confirmView.listener.onAccept();
        }

        Timber.v("Action 'Accept' performed on animation end.", new Object[0]);
    }

    @Override public final void onAnimationStart(Animator animation) {
        confirmView.acceptIcon.setEnabled(false);
        confirmView.denyIcon.setEnabled(false);
    }

    @Override public final void onAnimationCancel(Animator animation) {
        confirmView.invalidate();
    }
}
