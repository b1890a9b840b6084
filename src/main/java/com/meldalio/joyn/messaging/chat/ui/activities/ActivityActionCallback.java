/*
 * Deferred action stored as the activity's pending action; when run, it calls startGroupChat on
 * the activity given at construction.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

final class ActivityActionCallback implements ChatOne2OneActivity.PendingAction {
    final ChatOne2OneActivity activity;

    ActivityActionCallback(ChatOne2OneActivity chatOne2OneActivity) {
        this.activity = chatOne2OneActivity;
    }

    @Override
    public final void execute() {
        this.activity.startGroupChat();
    }
}
