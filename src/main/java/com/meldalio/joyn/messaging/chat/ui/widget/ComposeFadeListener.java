/*
 * Keeps the input view's layoutSuspended flag true while a fade animation runs. When the animation
 * ends, it clears the flag and invalidates the view so the view redraws. A cancelled animator also
 * reports onAnimationEnd, so the flag is cleared then as well.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Слушатель анимации виджета ввода сообщения.
 */
final class ComposeFadeListener extends AnimatorListenerAdapter {

    final InputComposeView composeView;

    ComposeFadeListener(InputComposeView parent) {
        composeView = parent;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        composeView.layoutSuspended = false;
        composeView.invalidate();
    }

    @Override
    public void onAnimationStart(Animator animator) {
        composeView.layoutSuspended = true;
    }
}
