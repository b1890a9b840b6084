package com.meldalio.joyn.messaging.chat.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.meldalio.rcslib.utils.ViewUtils;

final class ComposeMethodAnimationListener extends AnimatorListenerAdapter {
    final ComposeMethodView.SwipeTouchListener owner;

    ComposeMethodAnimationListener(ComposeMethodView.SwipeTouchListener owner) {
        this.owner = owner;
    }

    /**
     * When the animation ends, hides the label and resets the gradient for the
     * current compose method.
     */
    @Override public final void onAnimationEnd(Animator animation) {
        ViewUtils.setVisibilityIfChanged(owner.composeMethodView.label, View.INVISIBLE);
        owner.composeMethodView.gradient.updateGradient(owner.composeMethodView.composeMethod, 0.0F);
    }
}
