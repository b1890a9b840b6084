/*
 * On a long press of the mic, tells the input listener and sets pending, which the touch release
 * listener checks before it reports onMicReleased. Without a listener, pending stays unset.
 * Returning false reports the long click as not consumed.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import android.view.View;

/**
 * Обработчик действия при долгом нажатии на виджет ввода сообщения.
 */
final class ComposeLongClickListener implements View.OnLongClickListener {

    final InputComposeView composeView;

    ComposeLongClickListener(InputComposeView parent) {
        composeView = parent;
    }

    @Override
    public boolean onLongClick(View view) {
        if (composeView.inputListener != null) {
            composeView.inputListener.onMicLongPressed();
            composeView.pending = true;
        }
        return false;
    }
}
