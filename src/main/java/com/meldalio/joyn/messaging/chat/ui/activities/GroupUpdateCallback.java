/*
 * Deferred action holding one string; when run as the activity's pending action, it hands that
 * string to sendFilePreview.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

final class GroupUpdateCallback implements ChatOne2OneActivity.PendingAction {
    final ChatOne2OneActivity activity;
    final String text;

    GroupUpdateCallback(ChatOne2OneActivity chatOne2OneActivity, String str) {
        this.activity = chatOne2OneActivity;
        this.text = str;
    }

    @Override
    public final void execute() {
        this.activity.sendFilePreview(this.text);
    }
}
