/*
 * Pending action that, when run, opens the share menu of the one-to-one chat activity it holds.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

final class ChatOne2OneActivityListener implements ChatOne2OneActivity.PendingAction {
    final ChatOne2OneActivity activity;

    ChatOne2OneActivityListener(ChatOne2OneActivity chatOne2OneActivity) {
        this.activity = chatOne2OneActivity;
    }

    @Override
    public final void execute() {
        this.activity.openShareMenu();
    }
}
