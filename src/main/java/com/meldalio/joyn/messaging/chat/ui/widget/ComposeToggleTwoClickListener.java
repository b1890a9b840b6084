/*
 * Click handler for the media button. It flips the button's selected state through
 * setMediaSelected and then notifies the input listener if one is set. The toggle happens even
 * when there is no listener.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.view.View;

/**
 * Обработчик действия на выбор на виджете ввода сообщения, вторая кнопка.
 */
final class ComposeToggleTwoClickListener implements View.OnClickListener {

    final InputComposeView composeView;

    ComposeToggleTwoClickListener(InputComposeView parent) {
        composeView = parent;
    }

    @Override
    public void onClick(View view) {
        composeView.setMediaSelected(!composeView.mediaButton.isSelected());
        if (composeView.inputListener != null) {
            composeView.inputListener.onMediaClicked();
        }
    }
}
