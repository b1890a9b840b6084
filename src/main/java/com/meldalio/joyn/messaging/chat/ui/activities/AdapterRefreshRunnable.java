/*
 * Runnable that asks the group chat's list adapter to redraw every row, and does nothing while the
 * activity has no adapter yet.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

final class AdapterRefreshRunnable implements Runnable {
    final GroupChatActivity activity;

    AdapterRefreshRunnable(GroupChatActivity groupChatActivity) {
        this.activity = groupChatActivity;
    }

    @Override
    public final void run() {
        if (this.activity.chatAdapter != null) {
            this.activity.chatAdapter.notifyDataSetChanged();
        }
    }
}
