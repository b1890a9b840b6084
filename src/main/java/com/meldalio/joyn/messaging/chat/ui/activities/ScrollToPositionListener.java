/*
 * Search result handler that scrolls the chat list to a match and updates the search reference.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.messaging.chat.ui.ChatWordSearcher;

final class ScrollToPositionListener implements ChatWordSearcher.ResultListener {
    final BaseChatActivity activity;

    ScrollToPositionListener(BaseChatActivity baseChatActivity) {
        this.activity = baseChatActivity;
    }

    @Override
    public final void onResultUpdated(boolean z, Integer num) {
        // A false flag ignores the result; a null position skips scrolling but still updates the
        // reference.
        if (z) {
            if (num != null) {
                this.activity.chatList.scrollToPosition(num);
            }
            this.activity.updateSearchReference();
        }
    }
}
