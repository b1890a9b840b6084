/*
 * Wraps a call to updateButtons on the input view as a Runnable, for code that takes a task to run
 * later.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

/**
 * Обработчик обновления кнопок в виджете ввода сообщения.
 */
final class ComposeRefreshRunnable implements Runnable {

    final InputComposeView composeView;

    ComposeRefreshRunnable(InputComposeView composeView) {
        this.composeView = composeView;
    }

    @Override
    public void run() {
        composeView.updateButtons();
    }
}
