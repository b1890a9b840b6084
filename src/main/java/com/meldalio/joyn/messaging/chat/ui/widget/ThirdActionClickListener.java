/*
 * Click handler for the mic action. It forwards a click to the input listener's onMicClicked and
 * does nothing when no listener is set. Like the camera handler, it ignores sendAllowed.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.view.View;

/**
 * Обработчик действия по нажатию на кнопку виджета ввода сообщения.
 */
final class ThirdActionClickListener implements View.OnClickListener {

    final InputComposeView composeView;

    ThirdActionClickListener(InputComposeView parent) {
        composeView = parent;
    }

    @Override
    public void onClick(View view) {
        if (composeView.inputListener != null) {
            composeView.inputListener.onMicClicked();
        }
    }
}
