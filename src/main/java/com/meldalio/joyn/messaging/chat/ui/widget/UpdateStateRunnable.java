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
        // True always leaves search mode; false keeps whatever search mode is current.
        composeView.updateSearchMode(!enabled && composeView.searchMode);
    }
}
