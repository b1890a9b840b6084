/*
 * Scrolls the chat to a search hit reported by the searcher.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.messaging.chat.ui.ChatItem;
import com.meldalio.joyn.messaging.chat.ui.ChatWordSearcher;

final class SendResultCallback implements ChatWordSearcher.ResultListener {
    final ProcessTextRunnable runnable;

    SendResultCallback(ProcessTextRunnable processTextRunnable) {
        this.runnable = processTextRunnable;
    }

    @Override
    public final void onResultUpdated(boolean z, Integer num) {
        // This needs a true flag and a non-null, non-negative index. The index is used as an
        // adapter position, and a null item at that position is skipped.
        if (z && num != null && num.intValue() >= 0) {
            ChatItem item = this.runnable.activity.chatAdapter.getItem(num.intValue());
            if (item != null) {
                this.runnable.activity.scrollToItem(item);
            }
        }
    }
}
