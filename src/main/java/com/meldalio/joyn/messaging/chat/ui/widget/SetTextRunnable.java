package com.meldalio.joyn.messaging.chat.ui.widget;

/**
 * Обработчик установки текста для счетчика введенных символов в виджете ввода сообщения.
 */
final class SetTextRunnable implements Runnable {

    final InputComposeView composeView;
    final String text;

    SetTextRunnable(InputComposeView composeView, String text) {
        this.composeView = composeView;
        this.text = text;
    }

    @Override
    public void run() {
        // Changes only the counter text, never its visibility.
        composeView.counterView.setText(text);
    }
}
