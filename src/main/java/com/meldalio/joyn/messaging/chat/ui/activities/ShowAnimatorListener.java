/*
 * Start-of-animation hook for the show path of AnimateVisibilityTask: both participant views
 * become VISIBLE as the fade-in begins, so the animation plays on a view that is drawn.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ShowAnimatorListener extends AnimatorListenerAdapter {
    final AnimateVisibilityTask parent;

    ShowAnimatorListener(AnimateVisibilityTask animateVisibilityTask) {
        this.parent = animateVisibilityTask;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        this.parent.activity.participantsContainer.setVisibility(View.VISIBLE);
        this.parent.activity.participantsView.setVisibility(View.VISIBLE);
    }
}
