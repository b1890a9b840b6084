/*
 * Deferred action holding one string; when run as the activity's pending action, it passes that
 * string to sendFileMessage.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

final class NameUpdateCallback implements ChatOne2OneActivity.PendingAction {
    final ChatOne2OneActivity activity;
    final String text;

    NameUpdateCallback(ChatOne2OneActivity chatOne2OneActivity, String str) {
        this.activity = chatOne2OneActivity;
        this.text = str;
    }

    @Override
    public final void execute() {
        this.activity.sendFileMessage(this.text);
    }
}
