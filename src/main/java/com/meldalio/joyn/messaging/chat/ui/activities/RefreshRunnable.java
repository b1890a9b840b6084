/*
 * Rebinds the rows after a history load.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

final class RefreshRunnable implements Runnable {
    final BaseChatActivity.LoadHistoryTask task;
    final BaseChatActivity activity;

    RefreshRunnable(BaseChatActivity.LoadHistoryTask loadHistoryTask, BaseChatActivity baseChatActivity) {
        this.task = loadHistoryTask;
        this.activity = baseChatActivity;
    }

    @Override
    public final void run() {
        // The size of the range is taken from chatItems, not from the adapter's item count.
        this.activity.chatAdapter.notifyItemRangeChanged(0, this.activity.chatItems.getSize());
    }
}
