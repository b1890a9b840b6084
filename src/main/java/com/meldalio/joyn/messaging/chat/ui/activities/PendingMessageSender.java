/*
 * Fills the compose field when a chat opens, from shared text or else from the thread's saved
 * draft, then refreshes the send button.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.rcslib.core.api.messaging.MessagingApi;
import com.meldalio.rcslib.utils.StringUtils2;

final class PendingMessageSender implements Runnable {
    final BaseChatActivity activity;

    PendingMessageSender(BaseChatActivity baseChatActivity) {
        this.activity = baseChatActivity;
    }

    @Override
    public final void run() {
        String draft = MessagingApi.getDraft(this.activity.getThreadId());
        // Shared text takes precedence over a stored draft
        if (!StringUtils2.isBlank(this.activity.sharedText)) {
            this.activity.setInputText(this.activity.sharedText);
        } else if (StringUtils2.isBlank(draft)) {
            this.activity.inputCompose.getEditText().requestFocus();
        } else {
            // A used draft is removed so it is not restored again; when shared text wins, the
            // draft stays stored. With both blank, the field just gets focus.
            this.activity.setInputText(draft);
            MessagingApi.removeDraft(this.activity.getThreadId());
        }
        this.activity.updateSendButton();
    }
}
