/*
 * Listener for the retry animation. Both buttons are disabled while it runs. At the end it hides
 * and redraws the retry view and calls the listener's onRetry if one is set. Cancel only redraws
 * the view, but Android reports onAnimationEnd after a cancel, so a cancelled run still hides the
 * view and triggers the retry.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import timber.log.Timber;

/**
 * Слушатель событий анимирования действия по нажатию на кнопку 'Повторить'.
 */
final class RetryAnimationListener extends AnimatorListenerAdapter {

    final RetryView retryView;

    RetryAnimationListener(RetryView parent) {
        retryView = parent;
    }

    @Override
    public void onAnimationCancel(Animator anim) {
        retryView.invalidate();
    }

    @Override
    public void onAnimationEnd(Animator anim) {
        retryView.setVisibility(View.GONE);
        retryView.invalidate();
        if (retryView.listener != null) {
            retryView.listener.onRetry();
        }
        Timber.v("Action 'Retry' performed on animation end.", new Object[0]);
    }

    @Override
    public void onAnimationStart(Animator anim) {
        retryView.retryButton.setEnabled(false);
        retryView.deleteButton.setEnabled(false);
    }
}
