package com.meldalio.joyn.calls.incall.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Listens for animation end to allow hiding some of the buttons, but keeping others visible.
 */
final class VideoShareHideButtonsListener extends AnimatorListenerAdapter {
    private final VideoShareActivity activity;

    VideoShareHideButtonsListener(VideoShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Caller info and the hangup button are left alone, so they stay on screen after the other
        // controls fade.
        activity.speakerButton.setVisibility(View.INVISIBLE);
        activity.muteButton.setVisibility(View.INVISIBLE);
        activity.switchCameraButton.setVisibility(View.INVISIBLE);
        activity.toggleCameraButton.setVisibility(View.INVISIBLE);
    }
}
