/*
 * Animator listener for collapsing the message input. At the start it resets the input views and
 * shows the share and send buttons, and it shows the counter only in SMS mode. At the end it
 * clears searchVisible and then refreshes the buttons.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Обработчик оповщения при закрытии виджета ввода сообщения.
 */
final class ComposeCollapseListener extends AnimatorListenerAdapter {

    final InputComposeView composeView;

    ComposeCollapseListener(InputComposeView parent) {
        composeView = parent;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        composeView.searchVisible = false;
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
