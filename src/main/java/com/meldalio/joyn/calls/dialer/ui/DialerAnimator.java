/*
 * Coordinates the dialer's entry and dialpad animations on views held through weak references, so
 * a pending animation does not keep a finished screen alive. startReveal grows a circular reveal
 * from a point and then slides the dialpad in, showDialpad slides it in again when it is hidden,
 * and hideDialpad slides it and the call button out together. Most of the work at each stage
 * happens in listener classes that read this object's package-private references.
 * HideActionBarListener runs when a slide-in starts and ends, DialpadSlideListener when a
 * slide-out starts and ends, and the two scale listeners swap the call and dialpad buttons.
 */
package com.meldalio.joyn.calls.dialer.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewPropertyAnimator;

import com.meldalio.joyn.R;
import com.meldalio.rcslib.ui.widget.RevealView;

import java.lang.ref.WeakReference;

/**
 * Class responsible for running all required animations in dialer.
 */
public final class DialerAnimator {

    /**
     * Package-private so the listener classes can read them; get() returns null once the referent
     * has been collected.
     */
    WeakReference<ActionBar> actionBarRef;
    WeakReference<View> listRef;
    WeakReference<View> fabDialpadRef;
    private WeakReference<View> dialpadRef;
    private WeakReference<View> fabCallRef;
    private WeakReference<RevealView> revealViewRef;

    public DialerAnimator(ActionBar actionBar, View container, RevealView revealView) {
        this.actionBarRef = new WeakReference<>(actionBar);
        this.revealViewRef = new WeakReference<>(revealView);
        // The views are looked up once here, so the container must already hold the dialpad, both
        // buttons and the list.
        this.dialpadRef = new WeakReference<>(container.findViewById(R.id.dialer_dialpad));
        this.fabCallRef = new WeakReference<>(container.findViewById(R.id.dialer_fab_call));
        this.fabDialpadRef = new WeakReference<>(container.findViewById(R.id.dialer_fab_dialpad));
        this.listRef = new WeakReference<>(container.findViewById(R.id.dialer_list));
    }

    /**
     * Snaps the view to startScale and animates both axes to endScale over 250 ms. Cancelling
     * first stops any property animation already running on the view before the new listener
     * replaces the old one.
     */
    static void animateScale(View view, int startScale, int endScale, AnimatorListenerAdapter listener) {
        view.setScaleX(startScale);
        view.setScaleY(startScale);
        ViewPropertyAnimator propertyAnimator = view.animate();
        propertyAnimator.cancel();
        propertyAnimator.scaleX(endScale).scaleY(endScale).setListener(listener);
        propertyAnimator.setDuration(250);
        propertyAnimator.start();
    }

    /**
     * Animator for sliding keypad up or left (depending on phone orientation).
     */
    private Animator createSlideAnimator(boolean isLandscape) {
        Animator animator;
        View dialpadView = dialpadRef.get();
        if (dialpadView != null) {
            // Starts one full width (landscape) or height (portrait) away and ends at 0, so the
            // dialpad slides in from the right or from the bottom; HideActionBarListener makes it
            // visible when the slide starts.
            animator = ObjectAnimator.ofFloat(dialpadView, isLandscape ? View.TRANSLATION_X : View.TRANSLATION_Y,
                    isLandscape ? dialpadView.getWidth() : dialpadView.getHeight(), 0f);
            animator.setDuration(400);
            animator.addListener(new HideActionBarListener(this, dialpadView, fabCallRef.get()));
        } else {
            // With no dialpad, an empty animator is returned so callers can start it without a
            // null check.
            animator = new ObjectAnimator();
        }
        return animator;
    }


    /**
     * Performs reveal animator.
     *
     * @param x            - reveal center horizontal offset
     * @param y            - reveal center vertical offset
     * @param startRadius  - starting reveal radius
     * @param endRadius    - finish reveal radius
     * @param isLandscape  - flag indicating landscape view
     */
    public final void startReveal(int x, int y, float startRadius, float endRadius, boolean isLandscape) {
        RevealView revealView = revealViewRef.get();
        if (revealView != null) {
            Animator revealAnimator;
            // API 21 and later use the platform circular reveal with its default duration. Older
            // versions animate RevealView through the "radius" property name, which ObjectAnimator
            // maps to a setRadius setter, over 300 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                revealAnimator = ViewAnimationUtils.createCircularReveal(revealView, x, y, startRadius, endRadius);
            } else {
                revealView.setCenter(x, y);
                revealAnimator = ObjectAnimator.ofFloat(revealView, "radius", startRadius, endRadius);
                revealAnimator.setDuration(300);
            }
            View list = listRef.get();
            // The list becomes visible only once the reveal has finished.
            revealAnimator.addListener(new VisibleOnEndListener(this, list));
            revealAnimator.start();

            View dialpadView = dialpadRef.get();
            if (dialpadView != null) {
                // Hidden so the dialpad does not appear at its final place before the slide
                // begins; the slide's start listener makes it visible again.
                dialpadView.setVisibility(View.GONE);
            }

            Animator animator = createSlideAnimator(isLandscape);
            animator.start();
        }
    }

    /**
     * Performs dialpad slide-in animation.
     *
     * @param isLandscape - flag indicating whether device is in landscape mode.
     */
    public final void showDialpad(boolean isLandscape) {
        final View dialpad = dialpadRef.get();
        // Nothing happens if the dialpad is gone or already visible, so a repeated tap does not
        // restart the slide.
        if (dialpad == null || dialpad.getVisibility() == View.VISIBLE) {
            return;
        }
        Animator animator = createSlideAnimator(isLandscape);
        animator.start();
    }

    /**
     * Performs dialpad slide-out animation.
     *
     * @param isLandscape - flag indicating whether device is in landscape mode.
     */
    public final void hideDialpad(boolean isLandscape) {
        final View dialpad = dialpadRef.get();
        // Only a visible dialpad is slid out; DialpadSlideListener sets it GONE when the slide
        // ends.
        if (dialpad == null || dialpad.getVisibility() != View.VISIBLE) {
            return;
        }
        final View fabCall = fabCallRef.get();
        ObjectAnimator dialpadAnimator;
        // Stays an empty animator when the call button is gone, so playTogether still receives two
        // non-null animators.
        ObjectAnimator fabAnimator = new ObjectAnimator();
        if (isLandscape) {
            // Translating by the view's own width or height moves it fully past the right or
            // bottom edge.
            dialpadAnimator = ObjectAnimator.ofFloat(dialpad, View.TRANSLATION_X, dialpad.getWidth());
            if (fabCall != null) {
                fabAnimator = ObjectAnimator.ofFloat(fabCall, View.TRANSLATION_X, fabCall.getWidth());
            }
        } else {
            dialpadAnimator = ObjectAnimator.ofFloat(dialpad, View.TRANSLATION_Y, dialpad.getHeight());
            if (fabCall != null) {
                fabAnimator = ObjectAnimator.ofFloat(fabCall, View.TRANSLATION_Y, fabCall.getHeight());
            }
        }
        AnimatorSet animatorSet = new AnimatorSet();
        // The set's duration overrides that of both children, so the dialpad and the call button
        // move in step over 400 ms.
        animatorSet.setDuration(400);
        animatorSet.addListener(new DialpadSlideListener(this, fabCall, dialpad));
        animatorSet.playTogether(dialpadAnimator, fabAnimator);
        animatorSet.start();
    }

}
