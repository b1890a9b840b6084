/*
 * Disables the retry and delete buttons while the button animation runs and enables them again at
 * its end, so neither can be pressed mid-animation. A cancelled animator also reports its end, so
 * a cancelled run re-enables them too.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Слушатель событий анимирования кнопки "Повторить" для сообщения.
 */
final class RetryButtonsAnimationListener extends AnimatorListenerAdapter {

    final RetryView retryView;

    RetryButtonsAnimationListener(RetryView parent) {
        retryView = parent;
    }

    @Override
    public void onAnimationEnd(Animator anim) {
        retryView.retryButton.setEnabled(true);
        retryView.deleteButton.setEnabled(true);
    }

    @Override
    public void onAnimationStart(Animator anim) {
        retryView.retryButton.setEnabled(false);
        retryView.deleteButton.setEnabled(false);
    }
}
