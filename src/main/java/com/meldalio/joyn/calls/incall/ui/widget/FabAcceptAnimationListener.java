/*
 * Runs the view's accept callback when the fab's slide to the accept side finishes animating, so
 * the call is answered only after the motion has completed.
 */
package com.meldalio.joyn.calls.incall.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class FabAcceptAnimationListener extends AnimatorListenerAdapter {
    final FabTouchListener owner;

    FabAcceptAnimationListener(FabTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        owner.view.actionListener.onAccept();
    }
}
