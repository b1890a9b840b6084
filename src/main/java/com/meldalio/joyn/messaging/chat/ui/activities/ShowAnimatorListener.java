package com.meldalio.joyn.messaging.chat.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class ShowAnimatorListener extends AnimatorListenerAdapter {
    final AnimateVisibilityTask parent;

    ShowAnimatorListener(AnimateVisibilityTask animateVisibilityTask) {
        this.parent = animateVisibilityTask;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        // Visibility is set at start, not end, otherwise the fade-in would run on a view that
        // cannot be seen.
        this.parent.activity.participantsContainer.setVisibility(0);
        this.parent.activity.participantsView.setVisibility(0);
    }
}
