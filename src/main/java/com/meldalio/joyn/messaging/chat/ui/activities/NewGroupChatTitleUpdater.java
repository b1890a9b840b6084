/*
 * Recomputes the participant count, records whether it is above zero in startBlocked, and rewrites
 * the title and count subtitle when isShown returns false.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

final class NewGroupChatTitleUpdater implements Runnable {
    final NewGroupChatContactListActivity activity;

    NewGroupChatTitleUpdater(NewGroupChatContactListActivity newGroupChatContactListActivity) {
        this.activity = newGroupChatContactListActivity;
    }

    @Override
    public final void run() {
        int i = 0;
        // Without a participants widget the count stays 0, so startBlocked becomes false and the
        // subtitle shows 0.
        if (this.activity.participantsWidget != null) {
            i = this.activity.participantsWidget.getParticipantCount();
        }
        this.activity.startBlocked = i > 0;
        if (!this.activity.isShown()) {
            this.activity.setTitle(this.activity.showContent());
            this.activity.setSubTitle(this.activity.getString(this.activity.getParticipantsTitleId(), new Object[]{Integer.valueOf(i)}));
        }
    }
}
