/*
 * Receives word-search results for a chat screen. When the first flag is true it scrolls the chat
 * list to the given position, if there is one, and then updates the search reference.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.messaging.chat.ui.ChatWordSearcher;

final class ScrollPositionListener implements ChatWordSearcher.ResultListener {
    final BaseChatActivity activity;

    ScrollPositionListener(BaseChatActivity baseChatActivity) {
        this.activity = baseChatActivity;
    }

    @Override
    public final void onResultUpdated(boolean z, Integer num) {
        if (z) {
            if (num != null) {
                this.activity.chatList.scrollToPosition(num.intValue());
            }
            this.activity.updateSearchReference();
        }
    }
}
