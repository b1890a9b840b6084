/*
 * Runnable that enables the send button only when the requested value is true and the text field
 * is enabled at the moment it runs. For example, true with a disabled field leaves send disabled.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

/**
 * Обработчик изменения состояния разрешения кнопки отправки сообщения.
 */
final class SetSendEnabledRunnable implements Runnable {

    final InputComposeView composeView;
    final boolean enabled;

    SetSendEnabledRunnable(InputComposeView composeView, boolean enabled) {
        this.composeView = composeView;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        composeView.sendButton.setEnabled(enabled && composeView.editText.isEnabled());
    }
}
