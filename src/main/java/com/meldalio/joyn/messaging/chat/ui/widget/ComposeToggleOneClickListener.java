/*
 * Click handler for the share button. It flips the button's selected state through
 * setShareSelected and then notifies the input listener if one is set. The toggle happens even
 * when there is no listener.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.view.View;

/**
 * Обработчик действия на выбор на виджете ввода сообщения.
 */
final class ComposeToggleOneClickListener implements View.OnClickListener {

    final InputComposeView composeView;

    ComposeToggleOneClickListener(InputComposeView parent) {
        composeView = parent;
    }

    @Override
    public void onClick(View view) {
        composeView.setShareSelected(!composeView.shareButton.isSelected());
        if (composeView.inputListener != null) {
            composeView.inputListener.onShareClicked();
        }
    }
}
