package com.meldalio.joyn.messaging.chat.ui.widget;

/**
 * Обработчик обновления состояния в виджете ввода сообщения.
 */
final class UpdateStateRunnable implements Runnable {

    final InputComposeView composeView;
    final boolean enabled;

    UpdateStateRunnable(InputComposeView composeView, boolean enabled) {
        this.composeView = composeView;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        // The share and action buttons slide in only while they are allowed and not turned off
        // here; otherwise send comes back.
        InputComposeView.animateActionSwitch(composeView, !enabled && composeView.searchMode);
    }
}
