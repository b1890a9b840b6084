/*
 * Makes the call timer view visible when its show animation starts and gives it a
 * CallButtonClickListener; HideCallButtonAnimator removes both when the hide animation ends.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ShowCallButtonAnimator extends AnimatorListenerAdapter {
    final ChatOne2OneActivity activity;

    ShowCallButtonAnimator(ChatOne2OneActivity chatOne2OneActivity) {
        this.activity = chatOne2OneActivity;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        this.activity.callTimerView.setVisibility(View.VISIBLE);
        this.activity.callTimerView.setOnClickListener(new CallButtonClickListener(this));
    }
}
