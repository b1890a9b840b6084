/*
 * Handles the end of a row's close animation. When the content view finishes sliding back, it
 * hides both option groups and tells the owning swipe listener that the options are gone. Start,
 * repeat and cancel do nothing here; by the Animator contract a cancelled animation still reaches
 * onAnimationEnd.
 */
package com.meldalio.joyn.messaging.chat.ui.widget.options;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

final class OptionsAnimatorListener implements Animator.AnimatorListener {
    final SwipeOptionsTouchListener owner;
    final ViewGroup leftOptionsView;
    final ViewGroup rightOptionsView;
    final View contentView;

    OptionsAnimatorListener(SwipeOptionsTouchListener owner, ViewGroup leftOptionsView, ViewGroup rightOptionsView, View contentView) {
        this.owner = owner;
        this.leftOptionsView = leftOptionsView;
        this.rightOptionsView = rightOptionsView;
        this.contentView = contentView;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {

    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // hideGroup returns early on null, so rows with options on only one side finish the same
        // way.
        SwipeOptionsTouchListener.hideGroup(leftOptionsView);
        SwipeOptionsTouchListener.hideGroup(rightOptionsView);
        owner.onOptionsHidden();
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {

    }

    @Override
    public final void onAnimationStart(Animator animation) {

    }
}
