/*
 * Starts message selection when a list item is clicked.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.messaging.chat.ui.ChatItem;
import com.meldalio.joyn.messaging.chat.ui.widget.list.ChatRecyclerView;

final class ItemLongClickListener implements ChatRecyclerView.ItemClickListener {
    final BaseChatActivity activity;

    ItemLongClickListener(BaseChatActivity baseChatActivity) {
        this.activity = baseChatActivity;
    }

    @Override
    public final void onItemClick(int i) {
        // While an action mode is running, further clicks do nothing here. Otherwise a mode starts
        // with the activity as its callback, and the clicked position becomes the first selection.
        if (this.activity.actionMode == null) {
            this.activity.actionMode = this.activity.startSupportActionMode(this.activity);
            this.activity.updateActionModeSelection(this.activity.actionMode, i);
            ChatItem item = this.activity.chatAdapter.getItem(i);
            // For web video items, the content is also passed to invokeSystemUI.
            if (item.isWebVideo()) {
                this.activity.invokeSystemUI(item.getContent());
            }
        }
    }
}
