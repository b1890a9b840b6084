/*
 * Loads the vertical flip-in or flip-out view animation from resources and attaches a listener
 * before returning it, so callers only need to start it on a view. The listener base class
 * supplies empty callbacks, so callers override only the events they use.
 */
package com.meldalio.joyn.common.ui.animation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.meldalio.joyn.R;

public final class FlipAnimations {

    /**
     * Every callback is empty, so subclasses implement just the ones they need.
     */
    public static abstract class AnimationListenerAdapter implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            // no-op
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // no-op
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // no-op
        }
    }

    public static Animation flipOut(Context context, AnimationListenerAdapter listener) {
        return loadFlip(context, false, listener);
    }

    public static Animation flipIn(Context context, AnimationListenerAdapter listener) {
        return loadFlip(context, true, listener);
    }

    /**
     * A new Animation is loaded on each call, so separate flips never share a listener.
     */
    private static Animation loadFlip(Context context, boolean isIn, AnimationListenerAdapter listener) {
        final Animation animation = AnimationUtils.loadAnimation(context,
                                                                 isIn ? R.anim.vertical_flip_in
                                                                         : R.anim.vertical_flip_out);
        animation.setAnimationListener(listener);
        return animation;
    }

}
