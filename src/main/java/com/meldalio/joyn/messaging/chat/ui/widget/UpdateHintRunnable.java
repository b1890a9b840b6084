/*
 * Runnable that applies the input view's current compose mode. It passes the mode to the compose
 * method view and sets the text field hint for IM, SMS, MMS and the two blocked channels. It then
 * refreshes the send state and the buttons.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import com.meldalio.joyn.R;
import com.meldalio.joyn.messaging.chat.ui.widget.compose.MessageChannel;

/**
 * Обработчик обновления подсказки в виджете ввода сообщения.
 */
final class UpdateHintRunnable implements Runnable {

    final InputComposeView composeView;

    UpdateHintRunnable(InputComposeView composeView) {
        this.composeView = composeView;
    }

    @Override
    public void run() {
        composeView.composeMethodView.setMessageChannel(composeView.composeMode);
        // Any other channel value keeps the previous hint, but the send state and the buttons are
        // still refreshed below.
        if (composeView.composeMode == MessageChannel.IM) {
            composeView.editText.setHint(R.string.chat_message_input_hint_joyn);
        } else if (composeView.composeMode == MessageChannel.SMS) {
            composeView.editText.setHint(R.string.chat_message_input_hint_sms);
        } else if (composeView.composeMode == MessageChannel.MMS) {
            composeView.editText.setHint(R.string.chat_message_input_hint_mms);
        } else if (composeView.composeMode == MessageChannel.SMS_BLOCKED) {
            composeView.editText.setHint(R.string.chat_message_input_hint_sms_blocked);
        } else if (composeView.composeMode == MessageChannel.IM_BLOCKED) {
            composeView.editText.setHint(R.string.chat_message_input_hint_im_blocked);
        }
        composeView.updateSendState();
        composeView.updateButtons();
    }
}
