/*
 * Counterpart of ShowCallButtonAnimator that hides the call timer view when its hide animation
 * ends.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class HideCallButtonAnimator extends AnimatorListenerAdapter {
    final ChatOne2OneActivity activity;

    HideCallButtonAnimator(ChatOne2OneActivity chatOne2OneActivity) {
        this.activity = chatOne2OneActivity;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        this.activity.callTimerView.setVisibility(View.GONE);
        // Dropping the CallButtonClickListener added on show leaves the hidden view with no click
        // action until it is shown again.
        this.activity.callTimerView.setOnClickListener(null);
    }
}
