/*
 * Sets the group chat activity's title to its groupName field, which is read when the runnable
 * runs, not when it is posted.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

final class SetTitleRunnable implements Runnable {
    final GroupChatActivity activity;

    SetTitleRunnable(GroupChatActivity groupChatActivity) {
        this.activity = groupChatActivity;
    }

    @Override
    public final void run() {
        this.activity.setTitle(this.activity.groupName);
    }
}
