package com.meldalio.joyn.messaging.chat.ui.activities;

/**
 * Refreshes the group's title, subtitle and state each time it runs.
 */
final class GroupChatRefresher implements Runnable {
    final GroupChatActivity activity;

    GroupChatRefresher(GroupChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.refreshGroupInfo();
    }
}
