package com.meldalio.joyn.messaging.chat.ui.widget;

import android.view.View;

/**
 * Обработчик действия по нажатию на кнопку виджета ввода сообщения.
 */
final class FirstActionClickListener implements View.OnClickListener {

    final InputComposeView composeView;

    FirstActionClickListener(InputComposeView parent) {
        composeView = parent;
    }

    @Override
    public void onClick(View view) {
        // Clicks are checked against sendAllowed as well as the enabled state, because the
        // enabled state is applied later by a posted runnable. Without an input listener the
        // click does nothing.
        if (composeView.sendAllowed && composeView.inputListener != null) {
            composeView.inputListener.onSendClicked();
        }
    }
}
