/*
 * Keeps the two bubble animations looping: when one run ends, both bubbles return to full scale,
 * zero vertical offset and zero alpha, and then startBubbleAnimations is called again.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class ConvergentAnimatorListener extends AnimatorListenerAdapter {
    final ConvergentMessagingIntegrationActivity activity;

    ConvergentAnimatorListener(ConvergentMessagingIntegrationActivity convergentMessagingIntegrationActivity) {
        this.activity = convergentMessagingIntegrationActivity;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.activity.bubble1.setScaleX(1.0f);
        this.activity.bubble1.setScaleY(1.0f);
        this.activity.bubble1.setTranslationY(0.0f);
        this.activity.bubble1.setAlpha(0.0f);
        this.activity.bubble2.setScaleX(1.0f);
        this.activity.bubble2.setScaleY(1.0f);
        this.activity.bubble2.setTranslationY(0.0f);
        this.activity.bubble2.setAlpha(0.0f);
        // The reset above runs before the restart, so each cycle begins from the same state:
        // invisible at scale 1.0.
        this.activity.startBubbleAnimations();
    }
}
