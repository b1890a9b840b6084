/*
 * Animator listener for expanding the message input. Its start handling is the same as the
 * collapse listener's: it resets the input views, shows share and send, and shows the counter only
 * in SMS mode. At the end it sets searchVisible and then refreshes the buttons.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Обработчик оповщения при изменении состояния виджета ввода сообщения.
 */
final class ComposeExpandListener extends AnimatorListenerAdapter {

    final InputComposeView composeView;
    ComposeExpandListener(InputComposeView parent) {
        composeView = parent;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        composeView.searchVisible = true;
        composeView.updateButtons();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        composeView.resetInputViews();
        composeView.shareButton.setVisibility(View.VISIBLE);
        composeView.counterView.setVisibility(composeView.isSmsMode()
                ? View.VISIBLE
                : View.GONE
        );
        composeView.sendButton.setVisibility(View.VISIBLE);
    }
}
