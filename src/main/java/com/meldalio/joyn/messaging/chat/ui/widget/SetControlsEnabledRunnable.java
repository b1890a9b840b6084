/*
 * Runnable that applies one enabled value to the media and share buttons, the actions, the text
 * field and the transitions of the input view. It leaves the send button alone.
 * SetSendEnabledRunnable reads the text field's state, so running it after this one makes send
 * follow the new state.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

/**
 * Обработчик изменения состояния разрешения виджета ввода сообщения.
 */
final class SetControlsEnabledRunnable implements Runnable {

    final InputComposeView composeView;
    final boolean enabled;

    SetControlsEnabledRunnable(InputComposeView composeView, boolean enabled) {
        this.composeView = composeView;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        composeView.mediaButton.setEnabled(enabled);
        composeView.shareButton.setEnabled(enabled);
        composeView.setActionsEnabled(enabled);
        composeView.editText.setEnabled(enabled);
        composeView.setTransitionEnabled(enabled);
    }
}
