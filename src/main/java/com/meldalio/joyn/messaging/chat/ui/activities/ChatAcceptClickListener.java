/*
 * Click handler for the info box that accepts SMS fallback for one message, identified by the chat
 * id and history id captured when the listener is built.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.view.View;

import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.HistoryId;

final class ChatAcceptClickListener implements View.OnClickListener {
    final ChatOne2OneActivity activity;
    final ChatId chatId;
    final HistoryId historyId;

    ChatAcceptClickListener(ChatOne2OneActivity chatOne2OneActivity, ChatId chatId, HistoryId historyId) {
        this.activity = chatOne2OneActivity;
        this.chatId = chatId;
        this.historyId = historyId;
    }

    @Override
    public final void onClick(View view) {
        // Marks user interaction, accepts the SMS fallback for the captured ids, then dismisses the
        // info box.
        this.activity.getActivityController().setExternalCallsHandled(true);
        // The ids come from construction, not from the clicked view, and true is passed through
        // unchanged to acceptSmsFallback.
        this.activity.chatManager.acceptSmsFallback(this.chatId, this.historyId, true);
        this.activity.infoBox.dismiss();
    }
}
