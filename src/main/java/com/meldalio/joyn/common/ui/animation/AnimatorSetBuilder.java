/*
 * Collects property animators for views and combines them into one AnimatorSet that plays them all
 * together. Each animator takes the current start delay and duration when it is added, so timing
 * calls must come before the animations they should affect. advanceDelay pushes later animations
 * past the current duration, which builds simple sequences. build returns null when nothing was
 * added, so callers must check before starting.
 */
package com.meldalio.joyn.common.ui.animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.meldalio.rcslib.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public final class AnimatorSetBuilder {

    /**
     * Filled in call order, and every entry keeps the timing it was given when it was added.
     */
    private List<ObjectAnimator> animators = new ArrayList<>();
    private int startDelay;
    private int duration;

    public AnimatorSetBuilder fadeAlpha(View view, float from, float to) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, from, to);
        applyTiming(objectAnimator);
        animators.add(objectAnimator);
        return this;
    }

    public AnimatorSetBuilder translateX(View view, float from, float to) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, from, to);
        applyTiming(objectAnimator);
        animators.add(objectAnimator);
        return this;
    }

    /**
     * Adds two animators, X then Y, with the same range and timing, so the view scales evenly.
     */
    public AnimatorSetBuilder scale(View view, float from, float to) {
        scaleX(view, from, to);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.SCALE_Y, from, to);
        applyTiming(objectAnimator);
        animators.add(objectAnimator);
        return this;
    }

    public AnimatorSetBuilder scaleX(View view, float from, float to) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.SCALE_X, from, to);
        applyTiming(objectAnimator);
        animators.add(objectAnimator);
        return this;
    }

    /**
     * Delays add up: calling addDelay(100) twice makes animations added afterwards wait 200 ms.
     */
    public AnimatorSetBuilder addDelay(int delay) {
        startDelay += delay;
        return this;
    }

    public AnimatorSetBuilder setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public AnimatorSet build() {
        if (CollectionUtils.isEmpty(animators)) {
            return null;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators.toArray(new ObjectAnimator[animators.size()]));
        return animatorSet;
    }

    private void applyTiming(ObjectAnimator animator) {
        animator.setStartDelay(startDelay);
        animator.setDuration(duration);
    }

    /**
     * Chains steps: with duration 300 and delay 0, animations added after this call start at 300,
     * just as the earlier ones end.
     */
    public AnimatorSetBuilder advanceDelay() {
        startDelay += duration;
        return this;
    }
}
