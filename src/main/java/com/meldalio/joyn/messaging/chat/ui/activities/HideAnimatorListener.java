/*
 * End-of-animation hook for the hide path of AnimateVisibilityTask: once the fade-out finishes,
 * both the participants container and the participants view become GONE and stop taking layout
 * space.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class HideAnimatorListener extends AnimatorListenerAdapter {
    final AnimateVisibilityTask parent;

    HideAnimatorListener(AnimateVisibilityTask animateVisibilityTask) {
        this.parent = animateVisibilityTask;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.parent.activity.participantsContainer.setVisibility(View.GONE);
        this.parent.activity.participantsView.setVisibility(View.GONE);
    }
}
