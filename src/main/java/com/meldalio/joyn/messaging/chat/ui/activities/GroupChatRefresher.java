package com.meldalio.joyn.messaging.chat.ui.activities;

/**
 * Calls access$2400 on the activity each time it runs.
 */
final class GroupChatRefresher implements Runnable {
    final GroupChatActivity activity;

    GroupChatRefresher(GroupChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        GroupChatActivity.access$2400(this.activity);
    }
}
