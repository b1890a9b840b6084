/*
 * Shows the display name, elapsed timer and four control buttons as soon as a show animation
 * begins, so they are visible while it plays. It mirrors the hide listener, which makes four
 * buttons invisible only at animation end. The hangup button is not touched here.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Makes the caller info and the control buttons visible when the animation starts.
 */
final class VideoShareShowButtonsListener extends AnimatorListenerAdapter {
    private final VideoShareActivity activity;

    VideoShareShowButtonsListener(VideoShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        activity.displayName.setVisibility(View.VISIBLE);
        activity.elapsedTimer.setVisibility(View.VISIBLE);
        activity.speakerButton.setVisibility(View.VISIBLE);
        activity.muteButton.setVisibility(View.VISIBLE);
        activity.switchCameraButton.setVisibility(View.VISIBLE);
        activity.toggleCameraButton.setVisibility(View.VISIBLE);
    }
}
