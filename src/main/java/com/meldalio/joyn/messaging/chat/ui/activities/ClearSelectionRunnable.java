/*
 * Leaves selection mode in the chat list: resets the bubble tap, turns off adapter selection,
 * drops the action mode and rebuilds the options menu.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

final class ClearSelectionRunnable implements Runnable {
    final BaseChatActivity activity;

    ClearSelectionRunnable(BaseChatActivity baseChatActivity) {
        this.activity = baseChatActivity;
    }

    @Override
    public final void run() {
        this.activity.chatList.resetBubbleTap();
        this.activity.chatAdapter.setSelectionMode(false);
        this.activity.actionMode = null;
        this.activity.invalidateOptionsMenu();
        // Every row is rebound so that stale selection highlights disappear.
        this.activity.chatAdapter.notifyItemRangeChanged(0, this.activity.chatAdapter.getItemCount());
    }
}
