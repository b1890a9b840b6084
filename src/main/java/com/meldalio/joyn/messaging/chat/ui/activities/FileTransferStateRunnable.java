/*
 * Applies one file-transfer update to a chat item and redraws its row. It optionally replaces the
 * content, sets the state, may re-type the item, then notifies the adapter. For outgoing videos it
 * also refreshes the activity's empty state.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.messaging.chat.ui.ChatItem;
import com.meldalio.joyn.messaging.chat.ui.ImagePanoramaInfo;

import timber.log.Timber;

final class FileTransferStateRunnable implements Runnable {
    final BaseChatActivity activity;
    final ChatItem item;
    final int state;
    final String transferInfo;

    FileTransferStateRunnable(BaseChatActivity baseChatActivity, ChatItem chatItem, int i, String str) {
        this.activity = baseChatActivity;
        this.item = chatItem;
        this.state = i;
        this.transferInfo = str;
    }

    @Override
    public final void run() {
        Timber.d("Update file transfer state of item %s to %s ", this.item, Integer.valueOf(this.state));
        // A null transferInfo keeps the item's current content, so only the state changes.
        if (this.transferInfo != null) {
            this.item.setContent(this.transferInfo);
        }
        this.item.setState(this.state);
        // This runs after the content and state are set, so panorama detection reads the new
        // values. A match switches the item to a panorama.
        if (ImagePanoramaInfo.fromItem(this.item).isPanorama()) {
            this.item.setType(ChatItem.TYPE_PANORAMA);
        }
        // The row index is looked up through getPositionOf when this runs, not when the update was
        // created.
        this.activity.chatAdapter.notifyItemChanged(this.activity.chatAdapter.getPositionOf(this.item));
        if (this.item.isVideo() && this.item.isOutgoing()) {
            this.activity.updateEmptyState();
        }
    }
}
