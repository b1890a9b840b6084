/*
 * Reacts only to the animation's start. At that moment it brings the hangup button up from below
 * and shows the remaining controls; end and repeat events are ignored.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

/**
 * Slides the hangup button in and shows the controls when the animation starts.
 */
final class VideoShareAnimationListener implements Animation.AnimationListener {
    private final VideoShareActivity activity;

    VideoShareAnimationListener(VideoShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        int start = VideoShareActivity.getControlsMargin(activity);
        // The button starts offset by margin plus height. For example, a 24 px margin and a 120 px
        // controls height start it 144 px down before it eases to 0 over 300 ms.
        int traveled = VideoShareActivity.getControlsHeight(activity);
        activity.hangupButton.setVisibility(View.VISIBLE);
        activity.hangupButton.setTranslationY(start + traveled);
        activity.hangupButton.animate()
                .translationY(0)
                .setDuration(300L)
                .setInterpolator(new DecelerateInterpolator())
                .start();
        activity.showControls();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Do nothing.
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Do nothing.
    }
}
