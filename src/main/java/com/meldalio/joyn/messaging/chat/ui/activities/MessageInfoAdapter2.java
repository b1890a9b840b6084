/*
 * Chat message adapter whose items, count and last position all come from the info activity's
 * chatItems list, read afresh on each call.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.app.Activity;

import com.meldalio.joyn.messaging.chat.ui.ChatItem;
import com.meldalio.joyn.messaging.chat.ui.adapters.ChatAdapter;
import com.meldalio.joyn.messaging.chat.ui.adapters.ChatMessageAdapter;

final class MessageInfoAdapter2 extends ChatMessageAdapter {
    final MessageInfoActivity messageInfoActivity;

    MessageInfoAdapter2(MessageInfoActivity messageInfoActivity, Activity activity, ChatAdapter.ChatItemListener chatItemListener) {
        super(activity, chatItemListener);
        this.messageInfoActivity = messageInfoActivity;
    }

    @Override
    public final ChatItem getItem(int i) {
        // Out-of-range indexes are clamped: negative ones return the first item and ones past the
        // end return the last; e.g. with 3 items, -1 gives item 0 and 5 gives item 2. An empty
        // list still throws.
        if (i < 0) {
            return this.messageInfoActivity.chatItems.get(0);
        }
        return i < this.messageInfoActivity.chatItems.size() ? this.messageInfoActivity.chatItems.get(i) : this.messageInfoActivity.chatItems.get(this.messageInfoActivity.chatItems.size() - 1);
    }

    @Override
    public final int getItemCount() {
        return this.messageInfoActivity.chatItems.size();
    }

    @Override
    protected final boolean isLastPosition(int i) {
        return i == this.messageInfoActivity.chatItems.size() - 1;
    }
}
